package com.ralrotro.util;

/**
 * A mutable point. The graph transforms change such points in place.
 */
public class TSPoint extends TSConstPoint {

    /**
     * Constructs the point (0, 0).
     */
    public TSPoint() {
    }

    /**
     * Constructs a point.
     *
     * @param x the x coordinate.
     * @param y the y coordinate.
     */
    public TSPoint(double x, double y) {
        super(x, y);
    }

    /**
     * Constructs a copy of a point.
     *
     * @param point the point to copy.
     */
    public TSPoint(TSConstPoint point) {
        super(point.x, point.y);
    }

    /**
     * Sets the x coordinate.
     *
     * @param x the new x.
     */
    public void setX(double x) {
        this.x = x;
    }

    /**
     * Sets the y coordinate.
     *
     * @param y the new y.
     */
    public void setY(double y) {
        this.y = y;
    }

    /**
     * Moves this point to the place of another.
     *
     * @param point the new location.
     */
    public void setLocation(TSConstPoint point) {
        x = point.x;
        y = point.y;
    }

    /**
     * Translates this point by a size used as a vector.
     *
     * @param offset the width is added to x, the height to y.
     */
    public void moveBy(TSConstSize offset) {
        x += offset.getWidth();
        y += offset.getHeight();
    }
}
