package com.ralrotro.drawing.data;

import com.ralrotro.graph.TSTailorProperty;

/**
 * The data of a label apart from its owner: ID, bounds, text and tailor properties.
 */
public interface TSLabelTopology
{
    /** Sets the ID. */
    void setID(long id);

    /** Sets the left side. */
    void setLeft(double left);

    /** Sets the right side. */
    void setRight(double right);

    /** Sets the top side. */
    void setTop(double top);

    /** Sets the bottom side. */
    void setBottom(double bottom);

    /** Returns the left side. */
    double getLeft();

    /** Returns the right side. */
    double getRight();

    /** Returns the top side. */
    double getTop();

    /** Returns the bottom side. */
    double getBottom();

    /** Sets the text. */
    void setText(String text);

    /** Returns the text, or null. */
    String getText();

    /** Returns true once bounds were set on this data. */
    boolean isRepositioned();

    /** Sets how many tailor properties there are. */
    void setTailorPropertyCount(int count);

    /** Returns how many tailor properties there are. */
    int getTailorPropertyCount();

    /** Sets the tailor property at the index. */
    void setTailorProperty(int index, TSTailorProperty property);

    /** Returns the tailor property at the index. */
    TSTailorProperty getTailorProperty(int index);
}
