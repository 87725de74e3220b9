/*
 * Holds a label's ID, four sides, text and tailor properties as plain fields behind the label
 * topology interface, with no checks between the values. Setting any of the four sides marks the
 * data as repositioned, and nothing here clears that mark again.
 */
package com.ralrotro.drawing.data;

import com.ralrotro.graph.TSTailorProperty;

/**
 * A plain record of a label's topology.
 */
public class TSLabelData implements TSLabelTopology
{
    private long id;
    private double left;
    private double right;
    private double top;
    private double bottom;
    private String text;
    private boolean repositioned;
    private TSTailorProperty[] tailorProperties = new TSTailorProperty[0];

    /**
     * Creates empty data: no bounds set, no text, no tailor properties.
     */
    public TSLabelData()
    {
    }

    public void setID(long id)
    {
        this.id = id;
    }

    public void setLeft(double left)
    {
        this.left = left;
        // Every side setter raises the flag, even when the value does not change, so a reader can
        // tell set bounds from the zero defaults.
        repositioned = true;
    }

    public void setRight(double right)
    {
        this.right = right;
        repositioned = true;
    }

    public void setTop(double top)
    {
        this.top = top;
        repositioned = true;
    }

    public void setBottom(double bottom)
    {
        this.bottom = bottom;
        repositioned = true;
    }

    public double getLeft()
    {
        return left;
    }

    public double getRight()
    {
        return right;
    }

    public double getTop()
    {
        return top;
    }

    public double getBottom()
    {
        return bottom;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public boolean isRepositioned()
    {
        return repositioned;
    }

    public void setTailorPropertyCount(int count)
    {
        // Replaces the array with a new one of null entries, so any properties set before are
        // lost; call this before setTailorProperty.
        tailorProperties = new TSTailorProperty[count];
    }

    public int getTailorPropertyCount()
    {
        return tailorProperties.length;
    }

    public void setTailorProperty(int index, TSTailorProperty property)
    {
        // An index outside zero to count minus one throws ArrayIndexOutOfBoundsException.
        tailorProperties[index] = property;
    }

    public TSTailorProperty getTailorProperty(int index)
    {
        return tailorProperties[index];
    }
}
