package com.ralrotro.util;

/**
 * A mutable rectangle. The graph transforms change such rectangles in place.
 */
public class TSRect extends TSConstRect {

    /**
     * Constructs the empty rectangle (0, 0, 0, 0).
     */
    public TSRect() {
    }

    /**
     * Constructs a copy of a rectangle.
     *
     * @param rect the rectangle to copy.
     */
    public TSRect(TSConstRect rect) {
        super(rect);
    }

    /**
     * Constructs a rectangle from two opposite corners given in any order.
     *
     * @param x1 the x of one corner.
     * @param y1 the y of one corner.
     * @param x2 the x of the opposite corner.
     * @param y2 the y of the opposite corner.
     */
    public TSRect(double x1, double y1, double x2, double y2) {
        super(x1, y1, x2, y2);
    }

    /**
     * Grows this rectangle to the union of itself and another.
     *
     * @param rect the rectangle to take in.
     */
    public void merge(TSConstRect rect) {
        setCorners(Math.min(left, rect.left), Math.min(bottom, rect.bottom),
            Math.max(right, rect.right), Math.max(top, rect.top));
    }

    /**
     * Copies the sides of another rectangle.
     *
     * @param rect the rectangle to copy.
     */
    public void setBounds(TSConstRect rect) {
        setCorners(rect.left, rect.bottom, rect.right, rect.top);
    }

    /**
     * Sets the sides from two opposite corners given in any order.
     *
     * @param x1 the x of one corner.
     * @param y1 the y of one corner.
     * @param x2 the x of the opposite corner.
     * @param y2 the y of the opposite corner.
     */
    public void setBounds(double x1, double y1, double x2, double y2) {
        setCorners(x1, y1, x2, y2);
    }

    /**
     * Moves this rectangle so that its centre is at (x, y), keeping its size.
     *
     * @param x the new centre x.
     * @param y the new centre y.
     */
    public void setCenter(double x, double y) {
        moveBy(x - getCenterX(), y - getCenterY());
    }

    /**
     * Resizes this rectangle around its centre.
     *
     * @param width the new width.
     * @param height the new height.
     */
    public void setSize(double width, double height) {
        double x = getCenterX();
        double y = getCenterY();
        setCorners(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
    }

    /**
     * Translates this rectangle.
     *
     * @param dx added to left and right.
     * @param dy added to bottom and top.
     */
    public void moveBy(double dx, double dy) {
        left += dx;
        right += dx;
        bottom += dy;
        top += dy;
    }
}
