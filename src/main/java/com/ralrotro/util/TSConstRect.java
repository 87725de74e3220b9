package com.ralrotro.util;

/**
 * A rectangle that callers cannot change, stored as left, bottom, right and top.
 * Coordinates grow upward, so left &lt;= right and bottom &lt;= top always hold.
 * {@link TSRect} is its mutable subclass.
 */
public class TSConstRect {

    // Package-private so that TSRect can change them in place.
    double left;
    double bottom;
    double right;
    double top;

    /**
     * Constructs the empty rectangle (0, 0, 0, 0); for the mutable subclass.
     */
    protected TSConstRect() {
    }

    /**
     * Constructs a rectangle from two opposite corners given in any order. Callers pass
     * both (left, bottom, right, top) and (left, top, right, bottom), so the corners are
     * normalised.
     *
     * @param x1 the x of one corner.
     * @param y1 the y of one corner.
     * @param x2 the x of the opposite corner.
     * @param y2 the y of the opposite corner.
     */
    public TSConstRect(double x1, double y1, double x2, double y2) {
        setCorners(x1, y1, x2, y2);
    }

    /**
     * Constructs a copy of a rectangle.
     *
     * @param rect the rectangle to copy.
     */
    public TSConstRect(TSConstRect rect) {
        left = rect.left;
        bottom = rect.bottom;
        right = rect.right;
        top = rect.top;
    }

    /**
     * Constructs the rectangle spanned by two opposite corners, in any order.
     *
     * @param p one corner.
     * @param q the opposite corner.
     */
    public TSConstRect(TSConstPoint p, TSConstPoint q) {
        setCorners(p.getX(), p.getY(), q.getX(), q.getY());
    }

    /**
     * Sets the sides from two opposite corners given in any order.
     */
    final void setCorners(double x1, double y1, double x2, double y2) {
        left = Math.min(x1, x2);
        right = Math.max(x1, x2);
        bottom = Math.min(y1, y2);
        top = Math.max(y1, y2);
    }

    /**
     * Returns the smallest x.
     *
     * @return the left side.
     */
    public double getLeft() {
        return left;
    }

    /**
     * Returns the largest x.
     *
     * @return the right side.
     */
    public double getRight() {
        return right;
    }

    /**
     * Returns the largest y.
     *
     * @return the top side.
     */
    public double getTop() {
        return top;
    }

    /**
     * Returns the smallest y.
     *
     * @return the bottom side.
     */
    public double getBottom() {
        return bottom;
    }

    /**
     * Returns the width, right - left.
     *
     * @return the width.
     */
    public double getWidth() {
        return right - left;
    }

    /**
     * Returns the height, top - bottom.
     *
     * @return the height.
     */
    public double getHeight() {
        return top - bottom;
    }

    /**
     * Returns the x of the centre.
     *
     * @return the centre x.
     */
    public double getCenterX() {
        return (left + right) / 2;
    }

    /**
     * Returns the y of the centre.
     *
     * @return the centre y.
     */
    public double getCenterY() {
        return (bottom + top) / 2;
    }

    /**
     * Returns the centre as a new point.
     *
     * @return the centre.
     */
    public TSConstPoint getCenter() {
        return new TSConstPoint(getCenterX(), getCenterY());
    }

    /**
     * Returns the width and height as a new size.
     *
     * @return the size.
     */
    public TSConstSize getSize() {
        return new TSConstSize(getWidth(), getHeight());
    }

    /**
     * Tells whether a point lies inside or on the border.
     *
     * @param point the point.
     * @return true if it is contained.
     */
    public boolean contains(TSConstPoint point) {
        return contains(point.getX(), point.getY());
    }

    /**
     * Tells whether a point lies inside or on the border.
     *
     * @param x the x of the point.
     * @param y the y of the point.
     * @return true if it is contained.
     */
    public boolean contains(double x, double y) {
        return x >= left && x <= right && y >= bottom && y <= top;
    }

    /**
     * Tells whether a rectangle lies inside this one; shared borders count as inside.
     *
     * @param rect the other rectangle.
     * @return true if it is contained.
     */
    public boolean contains(TSConstRect rect) {
        return contains(rect.left, rect.bottom, rect.right, rect.top);
    }

    /**
     * Tells whether the rectangle with the given sides lies inside this one. The sides are
     * taken literally, not normalised: true when l &gt;= left, r &lt;= right, b &gt;= bottom
     * and t &lt;= top.
     *
     * @param l the left side.
     * @param b the bottom side.
     * @param r the right side.
     * @param t the top side.
     * @return true if it is contained.
     */
    public boolean contains(double l, double b, double r, double t) {
        return l >= left && r <= right && b >= bottom && t <= top;
    }

    /**
     * Tells whether a rectangle overlaps this one; touching borders count.
     *
     * @param rect the other rectangle.
     * @return true if they overlap.
     */
    public boolean intersects(TSConstRect rect) {
        return intersects(rect.left, rect.bottom, rect.right, rect.top);
    }

    /**
     * Tells whether the rectangle with the given sides, taken literally, overlaps this one;
     * touching borders count.
     *
     * @param l the left side.
     * @param b the bottom side.
     * @param r the right side.
     * @param t the top side.
     * @return true if they overlap.
     */
    public boolean intersects(double l, double b, double r, double t) {
        return l <= right && r >= left && b <= top && t >= bottom;
    }

    /**
     * Tells whether the segment from (x1, y1) to (x2, y2) touches this rectangle, a
     * segment wholly inside included.
     *
     * @param x1 the x of one end.
     * @param y1 the y of one end.
     * @param x2 the x of the other end.
     * @param y2 the y of the other end.
     * @return true if the segment meets the rectangle.
     */
    public boolean intersectsLine(double x1, double y1, double x2, double y2) {
        // Liang-Barsky clipping: narrow the parameter range [t0, t1] of the segment
        // x1 + t * dx against each side; the segment meets the rectangle while it stays
        // non-empty. Comparisons are inclusive so that touching a side or corner counts.
        double dx = x2 - x1;
        double dy = y2 - y1;
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {x1 - left, right - x1, y1 - bottom, top - y1};
        double t0 = 0;
        double t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                // Parallel to this side: outside its half-plane means no contact at all.
                if (q[i] < 0) {
                    return false;
                }
            } else {
                double t = q[i] / p[i];
                if (p[i] < 0) {
                    if (t > t1) {
                        return false;
                    }
                    t0 = Math.max(t0, t);
                } else {
                    if (t < t0) {
                        return false;
                    }
                    t1 = Math.min(t1, t);
                }
            }
        }
        return true;
    }

    /**
     * Returns the sides as {@code [left, bottom, right, top]}.
     */
    @Override
    public String toString() {
        return "[" + left + ", " + bottom + ", " + right + ", " + top + "]";
    }
}
