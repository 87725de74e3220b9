package com.ralrotro.util;

/**
 * A line segment from (x1, y1) to (x2, y2) that callers cannot change.
 */
public class TSConstSegment {

    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    /**
     * Constructs a segment.
     *
     * @param x1 the x of the first end.
     * @param y1 the y of the first end.
     * @param x2 the x of the second end.
     * @param y2 the y of the second end.
     */
    public TSConstSegment(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Returns the x of the first end.
     *
     * @return x1.
     */
    public double getX1() {
        return x1;
    }

    /**
     * Returns the y of the first end.
     *
     * @return y1.
     */
    public double getY1() {
        return y1;
    }

    /**
     * Returns the x of the second end.
     *
     * @return x2.
     */
    public double getX2() {
        return x2;
    }

    /**
     * Returns the y of the second end.
     *
     * @return y2.
     */
    public double getY2() {
        return y2;
    }
}
