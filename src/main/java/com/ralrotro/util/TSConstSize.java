package com.ralrotro.util;

/**
 * A width and a height that callers cannot change. {@link TSSize} is its mutable subclass.
 * Sizes also serve as offsets, so negative values are kept as given.
 */
public class TSConstSize {

    // Package-private so that TSSize can set them.
    double width;
    double height;

    /**
     * Constructs the size 0 by 0; for the mutable subclass.
     */
    protected TSConstSize() {
    }

    /**
     * Constructs a size.
     *
     * @param width the width.
     * @param height the height.
     */
    public TSConstSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the width.
     *
     * @return the width.
     */
    public double getWidth() {
        return width;
    }

    /**
     * Returns the height.
     *
     * @return the height.
     */
    public double getHeight() {
        return height;
    }
}
