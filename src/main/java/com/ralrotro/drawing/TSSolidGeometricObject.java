package com.ralrotro.drawing;

import com.ralrotro.util.TSConstSize;

/**
 * An object with a solid box that can be resized: a drawing node or a label.
 */
public interface TSSolidGeometricObject
{
    /**
     * Returns the left side in local coordinates.
     */
    double getLocalLeft();

    /**
     * Returns the right side in local coordinates.
     */
    double getLocalRight();

    /**
     * Returns the top side in local coordinates.
     */
    double getLocalTop();

    /**
     * Returns the bottom side in local coordinates.
     */
    double getLocalBottom();

    /**
     * Returns the size.
     */
    TSConstSize getLocalSize();

    /**
     * Sets the size; the object may keep another size than the one asked for.
     */
    void setLocalSize(double width, double height);

    /**
     * Sets the bounds in local coordinates.
     */
    void setLocalBounds(double left, double bottom, double right, double top);
}
