package com.ralrotro.util;

/**
 * A point that callers cannot change. Coordinates grow upward.
 * {@link TSPoint} is its mutable subclass.
 */
public class TSConstPoint {

    // Package-private so that TSPoint can change them in place.
    double x;
    double y;

    /**
     * Constructs the point (0, 0); for the mutable subclass.
     */
    protected TSConstPoint() {
    }

    /**
     * Constructs a point.
     *
     * @param x the x coordinate.
     * @param y the y coordinate.
     */
    public TSConstPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the x coordinate.
     *
     * @return x.
     */
    public double getX() {
        return x;
    }

    /**
     * Returns the y coordinate.
     *
     * @return y.
     */
    public double getY() {
        return y;
    }

    /**
     * Returns the square of the distance between two points; cheaper than the distance
     * when only comparisons are needed.
     *
     * @param p the first point.
     * @param q the second point.
     * @return the squared distance.
     */
    public static double distanceSquared(TSConstPoint p, TSConstPoint q) {
        double dx = p.x - q.x;
        double dy = p.y - q.y;
        return dx * dx + dy * dy;
    }
}
