package com.ralrotro.drawing;

import com.ralrotro.util.TSConstSize;

/**
 * What an expanded node keeps about its nested drawing: the offset that, added to the node's
 * centre, maps the nested graph's coordinates into the node's owner graph.
 */
public class TSExpandedNodeExtension
{
    private double offsetX;
    private double offsetY;

    /**
     * Returns the offset of the nested drawing.
     */
    public TSConstSize getOffset()
    {
        return new TSConstSize(offsetX, offsetY);
    }

    /**
     * Sets the offset of the nested drawing.
     */
    public void setOffset(double x, double y)
    {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Takes the other extension's offset.
     */
    public void copy(TSExpandedNodeExtension other)
    {
        setOffset(other.offsetX, other.offsetY);
    }
}
