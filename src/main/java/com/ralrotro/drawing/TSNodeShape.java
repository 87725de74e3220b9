package com.ralrotro.drawing;

import com.ralrotro.graph.TSGraphObjectTable;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSConstSegment;
import com.ralrotro.util.TSProperty;
import com.ralrotro.util.TSShape;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  The abstract class for node shapes.
 */
public abstract class TSNodeShape implements TSShape
{
	/**
	 * Clones this object.
	 *
	 * @return   The clone
	 */
	public abstract Object clone();

	/**
	 * Returns the owner of this shape, which is a node.
	 *
	 * @return The owner.
	 */
	public abstract TSDNode getOwner();

	/**
	 * Sets the owner of this shape, which is a node.
	 *
	 * @param owner The owner.
	 */
	public abstract void setOwner(TSDNode owner);

	/**
	 * Returns true if the given point is contained inside the shape, false otherwise.
	 *
	 * @return   True if the point is contained, false otherwise.
	 * @param  point  The point.
	 */
	public abstract boolean contains(TSConstPoint point);

	/**
	 * Returns true if the given point is contained inside the shape, false otherwise.
	 *
	 * @return   True if the point is contained, false otherwise.
	 * @param  x  The X position of the point.
	 * @param  y  The Y position of the point.
	 */
	public abstract boolean contains(double x, double y);

	/**
	 * Returns true if the given rectangle is completely contained inside
	 * the shape, false otherwise.
	 *
	 * @return   True if the rectangle is completely contained, false otherwise.
	 * @param  r  The rectangle.
	 */
	public abstract boolean contains(TSConstRect r);

	/**
	 * Returns true if the given rectangle is completely contained inside
	 * the shape, false otherwise.
	 *
	 * @return   True if the rectangle is completely contained, false otherwise.
	 * @param  x1  The X position of the left of the rectangle.
	 * @param  y1  The Y position of the top of the rectangle.
	 * @param  x2  The X position of the right of the rectangle.
	 * @param  y2  The Y position of the bottom of the rectangle.
	 */
	public abstract boolean contains(double x1, double y1, double x2, double y2);

	/**
	 * Returns true if the given rectangle intersects with the shape, false otherwise.
	 *
	 * @return   True if the rectangle intersects the shape, false otherwise.
	 * @param  r  The rectangle.
	 */
	public abstract boolean intersects(TSConstRect r);

	/**
	 * Returns true if the given rectangle intersects with the shape, false otherwise.
	 *
	 * @return   True if the rectangle intersects the shape, false otherwise.
	 * @param  x1  The X position of the left of the rectangle.
	 * @param  y1  The Y position of the top of the rectangle.
	 * @param  x2  The X position of the right of the rectangle.
	 * @param  y2  The Y position of the bottom of the rectangle.
	 */
	public abstract boolean intersects(double x1, double y1, double x2, double y2);

	/**
	 * Returns the intersection point between this shape and the given segment. If there is no intersection,
	* the returned value is null.
	 *
	 * @return   The intersection point between this shape and the segment, or null if none exist.
	 * @param  segment  The segment.
	 */
	public abstract TSConstPoint intersection(TSConstSegment segment);

	/**
	 * Returns the intersection point between this shape and the given segment. If there are multiple
	 * intersections, any one may be returned. If there is no intersection, the returned value is null.
	 *
	 * @return   The intersection point between this shape and the segment, or null if none exist.
	 * @param  x1  The X position of one of the endpoints of the segment.
	 * @param  y1  The Y position of one of the endpoints of the segment.
	 * @param  x2  The X position of the other one of the endpoints of the segment.
	 * @param  y2  The Y position of the other one of the endpoints of the segment.
	 */
	public abstract TSConstPoint intersection(double x1, double y1, double x2, double y2);

	/**
	 * Returns the X value of the intersection point between this shape and the given line. If there is no intersection,
	 * the returned value is Double.NaN. If there are multiple
	 * intersection points, one of their X values may be returned.
	 *
	 * @return   The X value of the intersection point, or Double.NaN there if is no intersection.
	 * @param  x1  The X position of one of the endpoints of the segment.
	 * @param  y1  The Y position of one of the endpoints of the segment.
	 * @param  x2  The X position of the other one of the endpoints of the segment.
	 * @param  y2  The Y position of the other one of the endpoints of the segment.
	 */
	public abstract double xIntersection (double x1, double y1, double x2, double y2);

	/**
	 * Returns the Y value of the intersection point between this shape and the given line. If there is no intersection,
	 * the returned value is Double.NaN. If there are multiple
	 * intersection points, one of their Y values may be returned.
	 *
	 * @return   The Y value of the intersection point, or Double.NaN there if is no intersection.
	 * @param  x1  The X position of one of the endpoints of the segment.
	 * @param  y1  The Y position of one of the endpoints of the segment.
	 * @param  x2  The X position of the other one of the endpoints of the segment.
	 * @param  y2  The Y position of the other one of the endpoints of the segment.
	 */
	public abstract double yIntersection(double x1, double y1, double x2, double y2);

	/**
	 * Returns the bounding box of the shape.
	 *
	 * @return   Returns a rectangle represented by a TSConstRect instance.
	 */
	public abstract TSConstRect getBounds();

	/**
	 * Returns the left X position of the shape.
	 */
	public abstract double getLeft();

	/**
	 * Returns the right X position of the shape.
	 */
	public abstract double getRight();

	/**
	 * Returns the top Y position of the shape.
	 */
	public abstract double getTop();

	/**
	 * Returns the bottom Y position of the shape.
	 */
	public abstract double getBottom();

	/**
	 * Returns the width of the shape.
	 */
	public abstract double getWidth();

	/**
	 * Returns the height of the shape.
	 */
	public abstract double getHeight();

	/**
	 * Returns a list of the changed properties to be written to file.
	 *
	 * @return   List of changed properties.
	 */
	public List getChangedProperties()
	{
		// Returns a new empty list on every call, so the base class writes only the name line;
		// callers may modify the result without changing the shape. Subclasses override this to
		// add their own property lines.
		return new Vector();
	}

	/**
	 * Writes out the shape.
	 *
	 * @exception IOException   for I/O exceptions
	 *
	 * @param table        The graph object table.
	 * @param write        The writer to write to.
	 */
	protected void write(TSGraphObjectTable table, Writer write) throws IOException
	{
		// The initial capacity of 200 characters only sizes the buffer. Longer output grows it.
		StringBuffer buff = new StringBuffer(200);

		//add tag and name
		buff.append("shape:\n");
		// The block format is "shape:", "{", a "name:" line, one line per changed property, then
		// "}". The name is the runtime class's fully qualified name, so each subclass writes its
		// own name without overriding this method.
		buff.append("{\n");

		//add shape's name
		buff.append("name: " + getClass().getName() + "\n");

		//add properties original to this shape that has changed if any
		Iterator iter = getChangedProperties().iterator();

		// An empty property list yields a block with only the name line between the braces.
		while (iter.hasNext())
		{
			// Each changed property is written as its toString() on its own line, in list order. A
			// null element throws a NullPointerException before anything is written.
			buff.append(iter.next().toString() + "\n");
		}

		//add end tag
		buff.append("}\n");
		// The whole block is built in memory first and written in a single call. Nothing reaches
		// the writer if building fails.
		write.write(buff.toString());
		// Flushing after each shape pushes its block through even when the writer buffers. The
		// writer is never closed here; the caller keeps ownership of it.
		write.flush();
	}

	/**
	 * Sets properties in the shape.  Each shape can override this method to get the
	 * properties for this shape.
	 */
	public void setProperty(TSProperty gmlProperty)
	{}
}
