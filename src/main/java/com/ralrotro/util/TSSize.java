package com.ralrotro.util;

/**
 * A mutable size; also used as an offset vector (see {@link TSPoint#moveBy(TSConstSize)}).
 */
public class TSSize extends TSConstSize {

    /**
     * Constructs the size 0 by 0.
     */
    public TSSize() {
    }

    /**
     * Constructs a size.
     *
     * @param width the width.
     * @param height the height.
     */
    public TSSize(double width, double height) {
        super(width, height);
    }

    /**
     * Constructs a copy of a size.
     *
     * @param size the size to copy.
     */
    public TSSize(TSConstSize size) {
        super(size.width, size.height);
    }
}
