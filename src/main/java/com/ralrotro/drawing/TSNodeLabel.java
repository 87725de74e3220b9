package com.ralrotro.drawing;

import com.ralrotro.drawing.data.TSLabelData;
import com.ralrotro.drawing.data.TSLabelTopology;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSGraphObjectTable;
import com.ralrotro.graph.TSTailorMap;
import com.ralrotro.graph.TSTailorProperty;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSConstSize;
import com.ralrotro.util.TSParser;
import com.ralrotro.util.TSPoint;
import com.ralrotro.util.TSRect;
import com.ralrotro.util.TSSystem;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * A rectangular label owned by a node (TSDNode), which is in turn owned by a graph (TSDGraph). All
 * geometry is stored in the local frame. Expanded-form accessors map through the graph's expanded
 * transform only when the label is owned and its node is owned; otherwise they return local values
 * unchanged. Position is parameterized by proportional and constant offsets relative to the node.
 */
public class TSNodeLabel extends TSGraphObject implements TSSolidGeometricObject {

    /**
     * The single local-frame rectangle that every geometric getter reads. Direct changes to it
     * skip offset updates and node notification.
     */
    private TSRect bounds;
    /**
     * Constant offsets are extra distance beyond the node edge, in local units. assignCenter keeps
     * each one at zero unless the label center lies outside the node on that axis.
     */
    double constantOffsetX;
    double constantOffsetY;
    /**
     * Proportional offsets are multiples of the node's half-width and half-height measured from
     * the node center, so -1 and 1 are the node edges. The label center is nodeCenter +
     * nodeHalfSize * proportional + constant on each axis.
     */
    double proportionalOffsetX;
    double proportionalOffsetY;

    /**
     * Default constructor.
     */
    protected TSNodeLabel() {
        // A label built without an owner starts at the default size, centered on the origin, with
        // zero offsets.
        initialize();
    }

    /**
     * Constructor specifying the owner.
     */
    protected TSNodeLabel(TSGraphObject owner) {
        // The owner is set before initialize. initialize assigns bounds directly and leaves the
        // offsets at zero regardless of the owner.
        this.setOwner(owner);
        initialize();
    }

    private void initialize() {
        constantOffsetX = 0;
        constantOffsetY = 0;
        proportionalOffsetX = 0;
        proportionalOffsetY = 0;
        bounds = new TSRect();
        // This calls overridable methods from a constructor path, so a subclass override runs
        // before the subclass's own field initializers. The defaults of 16 x 10 give bounds (-8,
        // -5, 8, 5).
        double w = getLocalDefaultWidth() / 2;
        double h = getLocalDefaultHeight() / 2;
        // assignBounds changes the rectangle without touching the offsets or notifying any node.
        assignBounds(-w, -h, w, h);
    }

    /**
     * The TSGraphObject behavior that is executed during the insertion
     * of a label into its owner node.
     */
    protected void onInsert(TSGraphObject insertedObject) {
        super.onInsert(insertedObject);
    }

    /**
     * The TSGraphObject behavior that is executed during the removal
     * of a label from its owner node.
     */
    protected void onRemove(TSGraphObject removedObject) {
        super.onRemove(removedObject);
    }

    /**
     * The TSGraphObject behavior that is executed when a TSNodeLabel  is automatically
     * discarded.
     */
    protected void onDiscard(TSGraphObject discardedObject) {
        super.onDiscard(discardedObject);
    }

    /**
     * Returns the topological data of this TSNodeLabel, stored
     * in a topological data instance.
     */
    public TSLabelTopology getTopology(TSLabelTopology destinationTopology) {
        return getTopology(destinationTopology, null);
    }

    /**
     * Returns the topological data of this TSNodeLabel, stored
     * in a topological data instance. The given object table stores
     * the association between the current TSNodeLabels on this node owner
     * and the integer identifiers representing them within the label
     * topological data.
     */
    public TSLabelTopology getTopology(TSLabelTopology destinationTopology, TSDGraphObjectTable lgTable) {
        // For a null destination a new TSLabelData is filled and returned, so callers must use the
        // return value.
        if (destinationTopology == null) {
            destinationTopology = new TSLabelData();
        }

        long ID;
        // The table maps labels to IDs. A negative result means this label is not registered yet.
        if (lgTable != null) {
            // Find the ID associated with this label.
            ID = lgTable.getID(this);

            // If not found, store by integer value as the ID.
            if (ID < 0) {
                // The label is registered under its own ID, so later lookups through the same
                // table return the same value.
                ID = getID();
                lgTable.put(ID, this);
            }
        } else {
            ID = getID();
        }

        // Store the ID in the topology structure.
        destinationTopology.setID(ID);

        // Store the bounds data in the topology structure.
        destinationTopology.setBottom(getLocalBottom());
        destinationTopology.setLeft(getLocalLeft());
        destinationTopology.setRight(getLocalRight());
        destinationTopology.setTop(getLocalTop());

        // Store the text in the topology data structure.
        destinationTopology.setText(getText());

        // Store tailored properties in the topology data structure.
        TSTailorMap tailorMap = getTailorMap();

        // With no tailor map, the destination's tailor-property count and entries are not written.
        if (tailorMap != null) {
            // Store the tailor properties in an array.
            List tailorProperties = tailorMap.toList();
            // The count is set before the properties so indices 0 to size - 1 are valid slots.
            destinationTopology.setTailorPropertyCount(tailorProperties.size());

            // i advances together with the iterator in the loop update, so it stays the list index
            // of tp.
            int i = 0;

            // Insert the tailor-properties.
            for (Iterator iter = tailorProperties.iterator(); iter.hasNext(); i++) {
                TSTailorProperty tp = (TSTailorProperty) iter.next();
                destinationTopology.setTailorProperty(i, tp);
            }

            return destinationTopology;
        }

        return destinationTopology;
    }

    /**
     * Sets the topological data of this type TSNodeLabel to the
     * topological data stored in an instance of type TSLabelTopology.
     */
    public void setTopology(TSLabelTopology sourceTopology, TSDGraphObjectTable lgTable) {
        // Set the bounds data of this TSNodeLabel, either fixed bounds or
        // parameterized by proportional and constant offset values.
        if (sourceTopology.isRepositioned()) {
            // With explicit bounds the label goes through setLocalBounds, which notifies the node
            // and re-derives the offsets. Otherwise ltShiftBounds rebuilds the position from the
            // stored offsets without notifying.
            setLocalBounds(sourceTopology.getLeft(), sourceTopology.getBottom(), sourceTopology.getRight(), sourceTopology.getTop());
        } else {
            ltShiftBounds();
        }

        // Store text.
        if (sourceTopology.getText() != null) {
            // A null text in the topology keeps the current text.
            setText(sourceTopology.getText());
        }

        // Get the tailor map.
        TSTailorMap tailorMap = getTailorMap();

        if (tailorMap != null) {
            // The map is cleared before refilling, so afterwards it holds exactly the topology's
            // properties. A count of zero leaves it empty.
            tailorMap.clear();
        }

        // Now iterate over the array of tailor-properties and insert them into
        // the tailor map.
        for (int i = 0; i < sourceTopology.getTailorPropertyCount(); i++) {
            setTailorProperty(sourceTopology.getTailorProperty(i));
        }
    }

    /**
     * Returns <code>true</code> if this object is viewable; otherwise
     * returns <code>false</code>.
     */
    public boolean isViewable() {
        // See if this object is currently owned:
        if (isOwned()) {
            // If so, check whether the object's owner is viewable:
            return getOwner().isViewable();
        } else {
            // An unowned label is never viewable. An owned one is viewable exactly when its owner
            // is.
            return false;
        }
    }

    /**
     * Returns <code>true</code> if this object, in its expanded form, is
     * totally contained within the given [expanded] rectangle boundaries;
     * returns <code>false</code> otherwise.
     *
     * @see #contains(TSConstRect)
     * @see #locallyInside(TSConstRect)
     */
    public boolean inside(TSConstRect rect) {
        // Queries are answered in the local frame by mapping the query rectangle inversely, and
        // only a fresh TSRect is handed to the in-place transform. The caller's rectangle is never
        // passed to it.
        TSRect rect2 = new TSRect(rect);
        // Map the local geometry of this object to its expanded form:
        if (isOwned() && getOwner().isOwned()) {
            ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformRect(rect2);
        }
        return locallyInside(rect2);
    }

    /**
     * Returns <code>true</code> if this object, in its local form, is totally
     * contained within the given local-frame rectangle boundaries; returns
     * false otherwise.
     *
     * @see #inside(TSConstRect)
     * @see #contains(TSConstRect)
     */
    public boolean locallyInside(TSConstRect localRect) {
        return localRect.contains(getLocalBounds());
    }

    /**
     * Returns <code>true</code> if this object, in its expanded form,
     * contains the point described by the <code>testPoint</code> parameter;
     * returns <code>false</code> otherwise.
     *
     * @param testPoint the test point.
     * @see #contains(double, double)
     * @see #locallyContains(TSConstPoint)
     * @see #locallyContains(double, double)
     */
    public boolean contains(TSConstPoint testPoint) {
        TSPoint pt = new TSPoint(testPoint.getX(), testPoint.getY());
        // Map the local geometry of this object to its expanded form:
        if (isOwned() && getOwner().isOwned() == true) {
            ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformPoint(pt);
        }
        return locallyContains(pt);
    }

    /**
     * Returns <code>true</code> if this object, in its local form, contains
     * the point described by the <code>pt</code> parameter; returns
     * <code>false</code> otherwise.
     *
     * @param pt the test point.
     * @see #contains(TSConstPoint)
     * @see #contains(double, double)
     * @see #locallyContains(double, double)
     */
    public boolean locallyContains(TSConstPoint pt) {
        return bounds.contains(pt);
    }

    /**
     * Returns <code>true</code> if this object, in its expanded form,
     * contains the coordinates specified by the <code>x</code> and
     * <code>y</code> parameters; returns <code>false</code>otherwise.
     *
     * @param testPointX the x-coordinate of the test point.
     * @param testPointY the y-coordinate of the test point.
     * @see #contains(TSConstPoint)
     * @see #locallyContains(TSConstPoint)
     * @see #locallyContains(double, double)
     */
    public boolean contains(double testPointX, double testPointY) {
        TSConstPoint pt = new TSPoint(testPointX, testPointY);
        // Map the local geometry of this object to its expanded form:
        if (isOwned() && getOwner().isOwned() == true) {
            ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformPoint((TSPoint) pt);
        }
        return locallyContains(pt.getX(), pt.getY());
    }

    /**
     * Returns <code>true</code> if this object, in its local form, contains
     * the coordinates specified by the <code>x</code> and <code>y</code>
     * parameters; returns <code>false</code> otherwise.
     *
     * @param x the x-coordinate of the test point.
     * @param y the y-coordinate of the test point.
     * @see #contains(TSConstPoint)
     * @see #contains(double, double)
     * @see #locallyContains(TSConstPoint)
     */
    public boolean locallyContains(double x, double y) {
        return bounds.contains(x, y);
    }

    /**
     * Returns <code>true</code> if this object, in its expanded form,
     * totally contains the given [expanded] rectangle boundaries;
     * returns <code>false</code> otherwise.
     *
     * @see #inside(TSConstRect)
     * @see #locallyContains(TSConstRect)
     * @see #contains(double, double, double, double)
     * @see #locallyContains(double, double, double, double)
     */
    public boolean contains(TSConstRect rect) {
        TSRect rect2 = new TSRect(rect);
        // Map the local geometry of this object to its expanded form:
        if (isOwned() && getOwner().isOwned()) {
            ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformRect(rect2);
        }
        return locallyContains(rect2);
    }

    /**
     * Returns <code>true</code> if this object, in its local form, totally
     * contains the given local-frame rectangle boundaries; returns
     * false otherwise.
     *
     * @see #inside(TSConstRect)
     * @see #contains(TSConstRect)
     */
    public boolean locallyContains(TSConstRect localRect) {
        return bounds.contains(localRect);
    }

    /**
     * Returns <code>true</code> if this object, in its expanded form,
     * totally contains the given [expanded] rectangle geometry; returns
     * <code>false</code> otherwise. The rectangle coordinates are given
     * by the <code>left</code>, <code>bottom</code>, <code>right</code>,
     * and <code>top</code> parameters.
     *
     * @param left   the left coordinate of the test rectangle.
     * @param bottom the bottom coordinate of test rectangle.
     * @param right  the right coordinate of the test rectangle.
     * @param top    the top coordinate of the test rectangle.
     * @see #inside(TSConstRect)
     * @see #locallyContains(double, double, double, double)
     */
    public boolean contains(double left, double bottom, double right, double top) {
        TSRect testRect = new TSRect(left, bottom, right, top);
        if (isOwned() && getOwner().isOwned()) {
            ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformRect(testRect);
        }
        return locallyContains(testRect.getLeft(), testRect.getBottom(), testRect.getRight(), testRect.getTop());
    }

    /**
     * Returns <code>true</code> if this object, in its local form, totally
     * contains the given local-frame rectangle geometry; returns <code>false
     * </code> otherwise. The rectangle coordinates are given by the
     * <code>left</code>, <code>bottom</code>, <code>right</code>, and
     * <code>top</code> parameters.
     *
     * @see #inside(TSConstRect)
     * @see #contains(double, double, double, double)
     */
    public boolean locallyContains(double left, double bottom, double right, double top) {
        return bounds.contains(left, bottom, right, top);
    }

    /**
     * Returns <code>true</code> if this object, in its expanded form,
     * intersects the geometry of the given [expanded] rectangle, and
     * <code>false</code> otherwise.
     *
     * @param rect the given test rectangle.
     * @see #locallyIntersects(TSConstRect)
     * @see #intersects(double, double, double, double)
     * @see #locallyIntersects(double, double, double, double)
     */
    public boolean intersects(TSConstRect rect) {
        TSRect rect2 = new TSRect(rect);
        // Map the local geometry of this object to its expanded form:
        if (isOwned() && getOwner().isOwned()) {
            ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformRect(rect2);
        }
        return locallyIntersects(rect2);
    }

    /**
     * Returns <code>true</code> if this object, in its local form, intersects
     * the geometry of the given local-frame rectangle; returns <code>false
     * </code>otherwise.
     *
     * @param localRect the given test rectangle.
     * @see #intersects(TSConstRect)
     * @see #intersects(double, double, double, double)
     * @see #locallyIntersects(double, double, double, double)
     */
    public boolean locallyIntersects(TSConstRect localRect) {
        return bounds.intersects(localRect);
    }

    /**
     * Returns <code>true</code> if this object, in its expanded form,
     * intersects the geometry of the rectangle defined by the <code>left
     * </code>, <code>bottom</code>, <code>right</code>, and <code>top
     * </code> parameters; returns <code>false</code> otherwise.
     *
     * @param left   the left coordinate of the test rectangle.
     * @param bottom the bottom coordinate of test rectangle.
     * @param right  the right coordinate of the test rectangle.
     * @param top    the top coordinate of the test rectangle.
     * @see #intersects(TSConstRect)
     * @see #locallyIntersects(double, double, double, double)
     */
    public boolean intersects(double left, double bottom, double right, double top) {
        TSRect testRect = new TSRect(left, bottom, right, top);
        // Map the local geometry of this object to its expanded form:
        if (isOwned() && getOwner().isOwned()) {
            ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformRect(testRect);
        }
        return locallyIntersects(testRect.getLeft(), testRect.getBottom(), testRect.getRight(), testRect.getTop());
    }

    /**
     * Returns <code>true</code> if this object, in its local form, intersects
     * the geometry of the rectangle defined by the <code>left</code>,
     * <code>bottom</code>, <code>right</code>, and <code>top</code>
     * parameters; returns <code>false</code> otherwise.
     *
     * @see #intersects(TSConstRect)
     * @see #intersects(double, double, double, double)
     */
    public boolean locallyIntersects(double left, double bottom, double right, double top) {
        return bounds.intersects(left, bottom, right, top);
    }

    /**
     * Sets the height of this label. This sets the height of this
     * object to <code>height</code>.
     *
     * @param height the new height.
     */
    public void setHeight(double height) {
        // This needs to update the node bounds, so calls it. The node bounds
        // are adjusted by the call to the local method.
        this.setLocalHeight(height);
    }

    /**
     * Sets the height of this label. This sets the height of this
     * object to <code>height</code>.
     *
     * @param height the new height.
     */
    public void setLocalHeight(double height) {
        setLocalSize(getLocalWidth(), height);
    }

    /**
     * Sets the size of this object to the size value given by the
     * <code>size</code> parameter.
     *
     * @param size the new size value.
     * @see #setLocalSize(TSConstSize)
     * @see #setLocalSize(double, double)
     */
    public void setSize(TSConstSize size) {
        setLocalSize(size);
    }

    /**
     * Sets the size of this object to the size value given by the
     * <code>size</code> parameter.
     *
     * @param size the new size value.
     * @see #setSize(TSConstSize)
     * @see #setLocalSize(double, double)
     */
    public void setLocalSize(TSConstSize size) {
        setLocalSize(size.getWidth(), size.getHeight());
    }

    /**
     * Sets the size of this object to the size value given by the
     * <code>width</code> and <code>height</code> parameters.
     *
     * @param width  the new <code>width</code> value.
     * @param height the new <code>height</code> value.
     * @see #setSize(TSConstSize)
     * @see #setLocalSize(TSConstSize)
     */
    public void setSize(double width, double height) {
        setLocalSize(width, height);
    }

    /**
     * Sets the size of this object to the size value given by the
     * <code>width</code> and <code>height</code> parameters.
     *
     * @param width  the new <code>width</code> value.
     * @param height the new <code>height</code> value.
     * @see #setSize(TSConstSize)
     * @see #setLocalSize(TSConstSize)
     */
    public void setLocalSize(double width, double height) {
        // The old bounds are captured before assignSize so the node receives a before/after pair.
        // Notification happens only when the label's node is owned by a graph whose
        // geometry-change notification is enabled.
        TSConstRect oldBounds = getLocalBounds();
        assignSize(width, height);
        if (isOwned() && getOwner().isOwned() && ((TSDGraph) getOwner().getOwner()).isGeometryChangeNotified()) {
            notifyNodeOnResize(oldBounds);
        }
    }

    /**
     * Sets the width of this label. This sets the width of this
     * object to <code>width</code>.
     *
     * @param width the new width.
     */
    public void setWidth(double width) {
        setLocalWidth(width);
    }

    /**
     * Sets the width of this label. This sets the width of this
     * object to <code>width</code>.
     *
     * @param width the new width.
     */
    public void setLocalWidth(double width) {
        // This needs to update the node bounds, so calls it. The node bounds
        // are adjusted by the call to the local method.
        setLocalSize(width, getLocalHeight());
    }

    /**
     * Sets the bounds of this object to the {@linkplain TSConstRect rectangle}
     * bounds given by the <code>value</code> parameter.
     *
     * @param value the new bounds value.
     * @see #setLocalBounds(TSConstRect)
     * @see #setLocalBounds(double, double, double, double)
     */
    public void setBounds(TSConstRect value) {
        TSRect bounds = new TSRect(value);
        // The expanded-frame rectangle is mapped back into the local frame before it is applied.
        if (isOwned() && getOwner().isOwned()) ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformRect(bounds);
        setLocalBounds(bounds);
    }

    /**
     * Sets the local bounds of this object to the {@linkplain TSConstRect
     * rectangle} bounds given by the <code>value</code> parameter.
     *
     * @param value the new bounds value.
     * @see #setBounds(TSConstRect)
     * @see #setBounds(double, double, double, double)
     */
    public void setLocalBounds(TSConstRect value) {
        // Size is applied before center, so the final rectangle has the requested center wherever
        // setSize anchors the resize. The node gets a resize notification and then a move
        // notification. Example: (0, 0, 10, 4) becomes size 10 x 4 centered at (5, 2).
        setLocalSize(value.getWidth(), value.getHeight());
        setLocalCenter(value.getCenterX(), value.getCenterY());
    }

    /**
     * Sets the bounds of this object to the {@linkplain TSConstRect
     * rectangle} boundaries given by the <code>left</code>, <code>bottom</code>,
     * <code>right</code> and <code>top</code> parameters.
     *
     * @param left   the new left coordinate value.
     * @param bottom the new bottom coordinate value.
     * @param right  the new right coordinate value.
     * @param top    the new top coordinate value.
     * @see #setLocalBounds(TSConstRect)
     * @see #setLocalBounds(double, double, double, double)
     */
    public void setBounds(double left, double bottom, double right, double top) {
        TSRect bounds = new TSRect(left, bottom, right, top);
        if (isOwned() && getOwner().isOwned()) ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformRect(bounds);
        setLocalBounds(bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
    }

    /**
     * Sets the local bounds of this object to the {@linkplain TSConstRect
     * rectangle} boundaries given by the <code>left</code>, <code>bottom</code>,
     * <code>right</code> and <code>top</code> parameters.
     *
     * @param left   the new left coordinate value.
     * @param bottom the new bottom coordinate value.
     * @param right  the new right coordinate value.
     * @param top    the new top coordinate value.
     * @see #setBounds(TSConstRect)
     * @see #setBounds(double, double, double, double)
     */
    public void setLocalBounds(double left, double bottom, double right, double top) {
        // The same size-then-center order applies here. Arguments are left, bottom, right, top;
        // the center is the midpoint on each axis.
        setLocalSize(right - left, top - bottom);
        setLocalCenter((left + right) / 2, (bottom + top) / 2);
    }

    /**
     * Sets the center of this object to the point given by the
     * <code>value</code> parameter.
     *
     * @param value the point whose coordinates are to be mapped
     *              to the new center.
     * @see #setLocalCenter(TSConstPoint)
     * @see #setLocalCenter(double, double)
     */
    public void setCenter(TSConstPoint value) {
        TSPoint pt = new TSPoint(value);
        if (isOwned() && getOwner().isOwned()) ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformPoint(pt);
        setLocalCenter(pt);
    }

    /**
     * Sets the local center of this object to the point given by the
     * <code>value</code> parameter.
     *
     * @param value the point whose coordinates are to be mapped
     *              to the new center.
     * @see #setCenter(TSConstPoint)
     * @see #setCenter(double, double)
     */
    public void setLocalCenter(TSConstPoint value) {
        setLocalCenter(value.getX(), value.getY());
    }

    /**
     * Sets the center x-coordinate of this object to the value given by
     * the <code>value</code> parameter.
     *
     * @param value the value to be mapped to the x-coordinate
     *              of the center of this object's bounds.
     * @see #setLocalCenterX(double)
     */
    public void setCenterX(double value) {
        TSPoint pt = new TSPoint(value, value);
        if (isOwned() && getOwner().isOwned()) ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformPoint(pt);
        setLocalCenterX(pt.getX());
    }

    /**
     * Sets the local center x-coordinate of this object to the value given by
     * the <code>value</code> parameter.
     *
     * @param value the value to be mapped to the x-coordinate
     *              of the center of this object's bounds.
     * @see #setCenterX(double)
     */
    public void setLocalCenterX(double value) {
        setLocalCenter(value, getLocalCenterY());
    }

    /**
     * Sets the center y-coordinate of this object to the value given by
     * the <code>value</code> parameter.
     *
     * @param value the value to be mapped to the y-coordinate
     *              of the center of this object's bounds.
     * @see #setLocalCenterY(double)
     */
    public void setCenterY(double value) {
        TSPoint pt = new TSPoint(value, value);
        if (isOwned() && getOwner().isOwned()) ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformPoint(pt);
        setLocalCenterY(pt.getY());
    }

    /**
     * Sets the local center y-coordinate of this object to the value given by
     * the <code>value</code> parameter.
     *
     * @param value the value to be mapped to the y-coordinate
     *              of the center of this object's bounds.
     * @see #setCenterY(double)
     */
    public void setLocalCenterY(double value) {
        setLocalCenter(getLocalCenterX(), value);
    }

    /**
     * Sets the center of this object to the point given by the
     * <code>x</code> and <code>y</code> parameters.
     *
     * @param x the x-coordinate of the new center.
     * @param y the y-coordinate of the new center.
     * @see #setCenter(TSConstPoint)
     * @see #setLocalCenter(double, double)
     */
    public void setCenter(double x, double y) {
        TSPoint pt = new TSPoint(x, y);
        if (isOwned() && getOwner().isOwned()) ((TSDGraph) getOwner().getOwner()).inverseExpandedTransformPoint(pt);
        setLocalCenter(pt.getX(), pt.getY());
    }

    /**
     * Sets the center of this object to the point given by the
     * <code>x</code> and <code>y</code> parameters.
     *
     * @param x the x-coordinate of the new center.
     * @param y the y-coordinate of the new center.
     * @see #setCenter(TSConstPoint)
     * @see #setCenter(double, double)
     */
    public void setLocalCenter(double x, double y) {
        // assignCenter also recomputes the offsets, so every move through here keeps the offsets
        // consistent with the new position.
        TSConstRect oldBounds = getLocalBounds();
        assignCenter(x, y);
        if (isOwned() && getOwner().isOwned() && ((TSDGraph) getOwner().getOwner()).isGeometryChangeNotified()) {
            notifyNodeOnMove(oldBounds);
        }
    }

    /**
     * Sets the proportional and constant offset values of this label,
     * which parameterize the position of this object with respect
     * to the node it is associated with. The
     * <code>proportionalOffset</code> values represent the fraction
     * of the node's width and height used to position the label, while
     * the <code>constantOffset</code> values represent the distance that
     * the label is positioned away from the node.
     *
     * @param newProportionalOffsetX  the fraction width of the node used
     *                                to position the label.
     * @param newProportionalOffsetY  the fraction height of the node used
     *                                to position the label.
     * @param newConstantOffsetX the x-coordinate of the distance that
     *                                the label is positioned away from the node.
     * @param newConstantOffsetY the y-coordinate of the distance that
     *                                the label is positioned away from the node.
     * @see #setLocalOffset(String, double)
     * @see #setLocalOffset(double, double, double, double)
     */
    public void setOffset(double newProportionalOffsetX, double newProportionalOffsetY, double newConstantOffsetX, double newConstantOffsetY) {
        setLocalOffset(newProportionalOffsetX, newProportionalOffsetY, newConstantOffsetX, newConstantOffsetY);
    }

    /**
     * Sets the local proportional and constant offset values of this label,
     * which parameterize the position of this object with respect
     * to the node it is associated with. The
     * <code>proportionalOffset</code> values represent the fraction
     * of the node's width and height used to position the label, while
     * the <code>constantOffset</code> values represent the distance that
     * the label is positioned away from the node.
     *
     * @param newProportionalOffsetX the fraction width of the node used to position the label.
     * @param newProportionalOffsetY the fraction height of the node used to position the label.
     * @param newConstantOffsetX     the x-coordinate of the distance that the label is
     *                               positioned away from the node.
     * @param newConstantOffsetY     the y-coordinate of the distance that the label is
     *                               positioned away from the node.
     * @see #setOffset(String, double)
     * @see #setOffset(double, double, double, double)
     */
    public void setLocalOffset(double newProportionalOffsetX, double newProportionalOffsetY, double newConstantOffsetX, double newConstantOffsetY) {
        // The old bounds are captured before anything changes so the node receives a before/after
        // pair.
        TSConstRect oldBounds = getLocalBounds();
        setLocalConstantOffset(newConstantOffsetX, newConstantOffsetY);
        setProportionalOffset(newProportionalOffsetX, newProportionalOffsetY);
        // An owner node is required; the node's geometry is read unconditionally.
        TSDNode node = (TSDNode) getOwner();
        // This writes the center through bounds.setCenter rather than assignCenter, so the offsets
        // stay exactly as given instead of being renormalized. Example: node center (0, 0), size
        // 40 x 20, proportional (0, -1), constant (0, -5) gives center (0, -10 - 5) = (0, -15).
        bounds.setCenter((node.getLocalCenterX() + (node.getLocalWidth() / 2.0 * proportionalOffsetX)) + constantOffsetX, (node.getLocalCenterY() + (node.getLocalHeight() / 2.0 * proportionalOffsetY)) + constantOffsetY);
        if (isOwned() && getOwner().isOwned() && ((TSDGraph) getOwner().getOwner()).isGeometryChangeNotified()) {
            notifyNodeOnMove(oldBounds);
        }
    }

    /**
     * Offsets the bounds of this object from the center bounds of its
     * associated {@linkplain TSNode node} by the specified distance in one
     * of the following directions: <br>
     * <br>
     * <b>TSDNode.NODE_BOTTOM</b><br>
     * <b>TSDNode.NODE_LEFT</b><br>
     * <b>TSDNode.NODE_RIGHT</b><br>
     * <b>TSDNode.NODE_TOP</b><br>
     * <p>
     * The direction is compared case-insensitively. Any other direction
     * sets the default offset of the owner node.
     *
     * @param direction the proportional offset associated with the position
     *                  of this object.
     * @param distance  the constant offset associated with the position
     * @see #setLocalOffset(double, double, double, double)
     * @see #setOffset(double, double, double, double)
     */
    public void setOffset(String direction, double distance) {
        setLocalOffset(direction, distance);
    }

    /**
     * Offsets the local bounds of this object from the center bounds of its
     * associated {@linkplain TSNode node} by the specified distance in one
     * of the following directions: <br>
     * <br>
     * <b>TSDNode.NODE_BOTTOM</b><br>
     * <b>TSDNode.NODE_LEFT</b><br>
     * <b>TSDNode.NODE_RIGHT</b><br>
     * <b>TSDNode.NODE_TOP</b><br>
     * <p>
     * The direction is compared case-insensitively. Any other direction
     * sets the default offset of the owner node.
     *
     * @param direction the proportional offset associated with the position
     *                  of this object.
     * @param distance  the constant offset associated with the position
     * @see #setOffset(double, double, double, double)
     * @see #setLocalOffset(double, double, double, double)
     */

    public void setLocalOffset(String direction, double distance) {
        TSDNode node = (TSDNode) getOwner();
        // The input is lowercased before comparison, so it matches only if a constant equals that
        // lowercased form. A null direction throws here.
        direction = direction.toLowerCase();

        if (direction.equals(TSDNode.NODE_BOTTOM)) {
            // Proportional -1 puts the label center on the node's bottom edge, and the constant
            // moves it a further distance down. The label's center, not its edge, ends up at that
            // distance. Example: node height 20 centered at y 0 with distance 5 gives y = -10 - 5
            // = -15.
            setLocalOffset(0.0, -1.0, 0.0, -distance);
        } else if (direction.equals(TSDNode.NODE_LEFT)) {
            setLocalOffset(-1.0, 0.0, -distance, 0.0);
        } else if (direction.equals(TSDNode.NODE_RIGHT)) {
            setLocalOffset(1.0, 0.0, distance, 0.0);
        } else if (direction.equals(TSDNode.NODE_TOP)) {
            setLocalOffset(0.0, 1.0, 0.0, distance);
        }
        else {
            // The node's default direction must be one of the four constants matched above.
            // Otherwise this method and setDefaultOffset call each other without end.
            setDefaultOffset();
        }
    }

    /**
     * Sets this label's position to the default label direction and
     * distance of its owner node.
     */
    public void setDefaultOffset() {
        setLocalOffset(((TSDNode) getOwner()).getDefaultLabelDirection(), ((TSDNode) getOwner()).getDefaultLabelDistance());
    }

    /**
     * Sets the x-coordinate and y-coordinate distance offsets of this
     * object to the values given in the <code>x</code> and <code>y</code>
     * parameters.
     *
     * @param x the distance offset applied along the horizontal axis
     *          of this item.
     * @param y the distance offset applied along the vertical axis of
     *          this object.
     * @see #setDistanceOffset(double, double)
     * @see #setLocalConstantOffset(double, double)
     * @see #setLocalDistanceOffset(double, double)
     */
    public void setConstantOffset(double x, double y) {
        setLocalConstantOffset(x, y);
    }

    /**
     * Sets the x-coordinate and y-coordinate distance offsets of this
     * object to the values given in the <code>x</code> and <code>y</code>
     * parameters.
     *
     * @param x the distance offset applied along the horizontal axis
     *          of this item.
     * @param y the distance offset applied along the vertical axis of
     *          this object.
     * @see #setConstantOffset(double, double)
     * @see #setLocalConstantOffset(double, double)
     * @see #setLocalDistanceOffset(double, double)
     */
    public void setDistanceOffset(double x, double y) {
        setLocalConstantOffset(x, y);
    }

    /**
     * Sets the x-coordinate and y-coordinate distance offsets of this
     * object to the values given in the <code>x</code> and <code>y</code>
     * parameters.
     *
     * @param x the distance offset applied along the horizontal axis
     *          of this item.
     * @param y the distance offset applied along the vertical axis of
     *          this object.
     * @see #setDistanceOffset(double, double)
     * @see #setConstantOffset(double, double)
     * @see #setLocalDistanceOffset(double, double)
     */
    public void setLocalConstantOffset(double x, double y) {
        // This only stores the values. The label does not move until something such as
        // updateBounds or ltShiftBounds applies them, and the next assignCenter overwrites them.
        this.constantOffsetX = x;
        this.constantOffsetY = y;
    }

    /**
     * Sets the local distance offset of this label.
     *
     * @param x the x-component of the local distance offset.
     * @param y the y-component of the local distance offset.
     * @see #setDistanceOffset(double, double)
     * @see #setConstantOffset(double, double)
     * @see #setLocalConstantOffset(double, double)
     */
    public void setLocalDistanceOffset(double x, double y) {
        this.constantOffsetX = x;
        this.constantOffsetY = y;
    }

    /**
     * Sets the x-coordinate and y-coordinate fraction offsets of this
     * object to the values given in the <code>x</code> and <code>y</code>
     * parameters. These values represent the positional offset of this
     * object as a fraction of the amount of enclosing space provided
     * in the corresponding x-dimension or y-dimension of the object bounds.
     *
     * @param x the fraction offset of this object with respect to the
     *          x-axis of the space provided for an object in its bounds.
     * @param y the fraction offset of this object with respect to the
     *          y-axis of the space provided for an object in its bounds.
     * @see #setFractionOffset(double, double)
     */
    public void setProportionalOffset(double x, double y) {
        // This only stores the values. The label does not move, and the next assignCenter
        // overwrites them.
        this.proportionalOffsetX = x;
        this.proportionalOffsetY = y;
    }

    /**
     * Sets the x-coordinate and y-coordinate fraction offsets of this
     * object to the values given in the <code>x</code> and <code>y</code>
     * parameters. These values represent the positional offset of this
     * object as a fraction of the amount of enclosing space provided
     * in the corresponding x-dimension or y-dimension of the object bounds.
     *
     * @param x the fraction offset of this object with respect to the
     *          x-axis of the space provided for an object in its bounds.
     * @param y the fraction offset of this object with respect to the
     *          y-axis of the space provided for an object in its bounds.
     * @see #setProportionalOffset(double, double)
     */
    public void setFractionOffset(double x, double y) {
        setProportionalOffset(x, y);
    }

    /**
     * Shifts the geometric location of this object in the center direction by
     * the deltas specified by the <code>delta</code> parameter, which is in
     * the expanded coordinate frame.
     *
     * @param delta the desired amount to shift by.
     * @see #moveByLocal(TSConstSize)
     * @see #moveBy(double, double)
     * @see #moveByLocal(double, double)
     */
    public void moveBy(TSConstSize delta) {
        moveBy(delta.getWidth(), delta.getHeight());
    }

    /**
     * Shifts the geometric location of this object in the center direction by
     * the deltas specified by the <code>delta</code> parameter, which is in
     * the local coordinate frame.
     *
     * @param delta the desired amount to shift by.
     * @see #moveBy(TSConstSize)
     * @see #moveBy(double, double)
     * @see #moveByLocal(double, double)
     */
    public void moveByLocal(TSConstSize delta) {
        moveByLocal(delta.getWidth(), delta.getHeight());
    }

    /**
     * Shifts the geometric location of this object in the center direction by
     * the deltas <code>dx</code> and <code>dy</code>, which are in the
     * expanded coordinate frame.
     *
     * @param dx the amount to shift by in the x-component.
     * @param dy the amount to shift by in the y-component.
     * @see #moveBy(TSConstSize)
     * @see #moveByLocal(TSConstSize)
     * @see #moveByLocal(double, double)
     */
    public void moveBy(double dx, double dy) {
        moveByLocal(dx, dy);
    }

    /**
     * Shifts the geometric location of this object in the center direction by
     * the deltas <code>dx</code> and <code>dy</code>, which are in the local
     * coordinate frame.
     *
     * @param dx the amount to shift by in the x-component.
     * @param dy the amount to shift by in the y-component.
     * @see #moveBy(TSConstSize)
     * @see #moveByLocal(TSConstSize)
     * @see #moveBy(double, double)
     */
    public void moveByLocal(double dx, double dy) {
        // Routed through setLocalCenter so the offsets are recomputed and the node is notified.
        setLocalCenter(getLocalCenterX() + dx, getLocalCenterY() + dy);
    }

    /**
     * Returns the point in the expanded form where the node label is attached
     * to the node's shape.
     *
     * @see #getLocalAttachmentPoint()
     */
    public TSConstPoint getAttachmentPoint() {
        // The point is computed in the local frame and then mapped forward into the expanded frame
        // when the node is owned by a graph.
        TSPoint pt = new TSPoint(getLocalAttachmentPoint());
        if (isOwned() && getOwner().isOwned()) ((TSDGraph) getOwner().getOwner()).expandedTransformPoint(pt);
        return pt;
    }

    /**
     * Returns the point in the local frame where the node label is attached
     * to the node's shape.
     *
     * @see #getAttachmentPoint()
     */
    public TSConstPoint getLocalAttachmentPoint() {
        TSConstPoint pt;
        // Requires an owner node.
        TSSystem.tsAssert(getOwner() != null);

        // A label center inside the node shape attaches at the node center. Otherwise the
        // attachment is where the shape's outline meets the segment from the node center to the
        // label center.
        TSDNode node = (TSDNode) getOwner();
        // Check whether the label center lies within the node shape.
        if (node.getShape().contains(this.getLocalCenter())) {
            // Use the center of the node as the attachment point.
            pt = node.getLocalBounds().getCenter();
        } else {
            // If the label is outside the bounds of the node shape, just use the center
            // of the node to compute the opposite attachment point on the shape.
            pt = node.getShape().intersection(node.getLocalBounds().getCenterX(), node.getLocalBounds().getCenterY(), this.getLocalCenterX(), this.getLocalCenterY());
        }
        return pt;
    }

    /**
     * Returns the x-coordinate of the attachment point in the expanded form.
     *
     * @see #getLocalAttachmentX()
     * @see #getAttachmentY()
     * @see #getLocalAttachmentY()
     */
    public double getAttachmentX() {
        return getAttachmentPoint().getX();
    }

    /**
     * Returns the x-coordinate of the attachment point in the local form.
     *
     * @see #getAttachmentX()
     * @see #getAttachmentY()
     * @see #getLocalAttachmentY()
     */
    public double getLocalAttachmentX() {
        return getLocalAttachmentPoint().getX();
    }

    /**
     * Returns the y-coordinate of the attachment point in the expanded form.
     *
     * @see #getAttachmentX()
     * @see #getLocalAttachmentX()
     * @see #getLocalAttachmentY()
     */
    public double getAttachmentY() {
        return getAttachmentPoint().getY();
    }

    /**
     * Returns the y-coordinate of the attachment point in the local form.
     *
     * @see #getAttachmentY()
     * @see #getAttachmentX()
     * @see #getLocalAttachmentX()
     */
    public double getLocalAttachmentY() {
        return getLocalAttachmentPoint().getY();
    }

    /**
     * Returns the x-coordinate and y-coordinate absolute distance offsets
     * of this object.
     *
     * @see #getDistanceOffset()
     */
    public TSConstSize getConstantOffset() {
        return getLocalConstantOffset();
    }

    /**
     * Returns the x-coordinate and y-coordinate absolute distance offsets
     * of this object.
     */
    public TSConstSize getDistanceOffset() {
        return getLocalConstantOffset();
    }

    /**
     * Returns the x-coordinate and y-coordinate absolute distance offsets
     * of this object.
     */
    public TSConstSize getLocalConstantOffset() {
        // A new TSConstSize is built on each call; changing it does not affect this label.
        return new TSConstSize(constantOffsetX, constantOffsetY);
    }

    /**
     * Returns the local distance offset of this label.
     */
    public TSConstSize getLocalDistanceOffset() {
        return getLocalConstantOffset();
    }

    /**
     * Returns the x-coordinate distance offset of this object.
     *
     * @see #getLocalConstantOffsetX()
     * @see #getLocalDistanceOffsetX()
     */
    public double getConstantOffsetX() {
        return getLocalConstantOffsetX();
    }

    /**
     * Returns the x-coordinate distance offset of this object.
     *
     * @see #getConstantOffsetX()
     * @see #getLocalConstantOffsetX()
     * @see #getLocalDistanceOffsetX()
     */
    public double getDistanceOffsetX() {
        return getConstantOffsetX();
    }

    /**
     * Returns the x-coordinate distance offset of this object.
     *
     * @see #getConstantOffsetX()
     * @see #getDistanceOffsetX()
     * @see #getLocalDistanceOffsetX()
     */
    public double getLocalConstantOffsetX() {
        return constantOffsetX;
    }

    /**
     * Returns the local distance offset of this label with respect to the
     * x-axis of a node with which it is associated.
     *
     * @see #getConstantOffsetX()
     * @see #getDistanceOffsetX()
     * @see #getLocalConstantOffsetX()
     */
    public double getLocalDistanceOffsetX() {
        return getLocalConstantOffsetX();
    }

    /**
     * Returns the y-coordinate distance offset of this object.
     *
     * @see #getConstantOffsetX()
     * @see #getDistanceOffsetX()
     * @see #getLocalConstantOffsetX()
     */
    public double getConstantOffsetY() {
        return getLocalConstantOffsetY();
    }

    /**
     * Returns the y-coordinate distance offset of this object.
     *
     * @see #getConstantOffsetY()
     * @see #getLocalConstantOffsetX()
     * @see #getLocalDistanceOffsetX()
     */
    public double getDistanceOffsetY() {
        return getConstantOffsetY();
    }

    /**
     * Returns the y-coordinate distance offset of this object.
     *
     * @see #getConstantOffsetY()
     * @see #getDistanceOffsetY()
     * @see #getLocalDistanceOffsetY()
     */
    public double getLocalConstantOffsetY() {
        return constantOffsetY;
    }

    /**
     * Returns the local distance offset of this label with respect to the
     * y-axis of a node with which it is associated.
     *
     * @see #getConstantOffsetY()
     * @see #getDistanceOffsetY()
     * @see #getLocalConstantOffsetY()
     */
    public double getLocalDistanceOffsetY() {
        return getLocalConstantOffsetY();
    }

    /**
     * Returns the x-coordinate and y-coordinate fractional offsets of
     * this object. These values represent the positional offset of this
     * object as a fraction of the amount of enclosing space
     * provided in the corresponding x-dimension or y-dimension of
     * the object bounds.
     *
     * @see #getFractionOffset()
     */
    public TSConstPoint getProportionalOffset() {
        return new TSConstPoint(proportionalOffsetX, proportionalOffsetY);
    }

    /**
     * Returns the x-coordinate and y-coordinate fractional offsets of
     * this object. These values represent the positional offset of this
     * object as a fraction of the amount of enclosing space
     * provided in the corresponding x-dimension or y-dimension of
     * the object bounds.
     *
     * @see #getProportionalOffset()
     */
    public TSConstPoint getFractionOffset() {
        return getProportionalOffset();
    }

    /**
     * Returns the fraction offset of this object with respect to the
     * x-axis of the space provided for an object in its bounds.
     */
    public double getProportionalOffsetX() {
        return proportionalOffsetX;
    }

    /**
     * Returns the fraction offset of this object with respect to the
     * x-axis of the space provided for an object in its bounds.
     *
     * @see #getProportionalOffsetX()
     */
    public double getFractionOffsetX() {
        return getProportionalOffsetX();
    }

    /**
     * Returns the fraction offset of this object with respect to the
     * y-axis of the space provided for an object in its bounds.
     */
    public double getProportionalOffsetY() {
        return proportionalOffsetY;
    }

    /**
     * Returns the fraction offset of this object with respect to the
     * y-axis of the space provided for an object in its bounds.
     *
     * @see #getProportionalOffsetY()
     */
    public double getFractionOffsetY() {
        return getProportionalOffsetY();
    }

    /**
     * Returns the bounds of this object. In this implementation, the
     * bounds returned represent the [expanded] rectangular location
     * and dimensions of this object.
     *
     * @return a rectangle that represents the bounds of this
     *         object in its [expanded] form.
     * @see #getLocalBounds()
     */
    public TSConstRect getBounds() {
        TSRect value = new TSRect(getLocalBounds());
        // The result is expanded only when the node is owned by a graph; otherwise it equals the
        // local bounds.
        if (isOwned() && getOwner().isOwned()) {
            ((TSDGraph) getOwner().getOwner()).expandedTransformRect(value);
        }
        return value;
    }

    /**
     * Returns the local form bounds of this object. In this implementation,
     * the bounds returned represents the rectangular location
     * and dimensions of this object in local coordinates.
     *
     * @return a {@linkplain TSConstRect rectangle} that represents the local
     *         form bounds of this object.
     * @see #getBounds()
     */
    public TSConstRect getLocalBounds() {
        return new TSConstRect(bounds);
    }

    /**
     * Returns the center of this object in its [expanded] form.
     *
     * @return the point which is expanded transform of the center of this object.
     * @see #getLocalCenter()
     */
    public TSConstPoint getCenter() {
        TSPoint pt = new TSPoint(getLocalCenter());
        if (isOwned() && getOwner().isOwned()) {
            ((TSDGraph) getOwner().getOwner()).expandedTransformPoint(pt);
        }
        return pt;
    }

    /**
     * Returns the local form center of this object.
     *
     * @return the value of the center of this object's bounds.
     * @see #getCenter()
     */
    public TSConstPoint getLocalCenter() {
        return bounds.getCenter();
    }

    /**
     * Returns the size of this object, which is its local size.
     *
     * @see #getLocalSize()
     */
    public TSConstSize getSize() {
        return getLocalSize();
    }

    /**
     * Returns the size of this object in its local form.
     *
     * @return the size of this object in its local coordinate frame.
     * @see #getSize()
     */
    public TSConstSize getLocalSize() {
        return bounds.getSize();
    }

    /**
     * Shortcut for getting the value of the bottom coordinate of this
     * object's bounds. The bottom value is returned in its [expanded] form.
     *
     * @return the bottom coordinate value.
     * @see #getLocalBottom()
     * @see #getTop()
     * @see #getLocalTop()
     */
    public double getBottom() {
        double result;
        result = getLocalBottom();

        if (isOwned() && getOwner().isOwned()) {
            result = ((TSDGraph) getOwner().getOwner()).expandedTransformY(result);
        }

        return result;
    }

    /**
     * Shortcut for getting the value of the bottom coordinate of this
     * object's local bounds. The bottom value is returned in its local form.
     *
     * @return the bottom coordinate value of this object's bounds in
     *         its local form.
     * @see #getBottom()
     * @see #getTop()
     * @see #getLocalTop()
     */
    public double getLocalBottom() {
        return bounds.getBottom();
    }

    /**
     * Shortcut for getting the x-coordinate value of the center of this
     * object's local bounds. The center x-coordinate value is returned
     * in its [expanded] form.
     *
     * @see #getLocalCenterX()
     * @see #getCenterY()
     * @see #getLocalCenterY()
     */
    public double getCenterX() {
        double result;
        result = getLocalCenterX();

        if (isOwned() && getOwner().isOwned()) {
            result = ((TSDGraph) getOwner().getOwner()).expandedTransformX(result);
        }

        return result;
    }

    /**
     * Shortcut for getting the x-coordinate value of the center of
     * this object's local bounds. The center x-coordinate value
     * is returned in its local form.
     *
     * @see #getCenterX()
     * @see #getCenterY()
     * @see #getLocalCenterY()
     */
    public double getLocalCenterX() {
        return bounds.getCenterX();
    }

    /**
     * Shortcut for getting the y-coordinate value of the center of this
     * object's local bounds. The center y-coordinate value is returned
     * in its [expanded] form.
     *
     * @see #getLocalCenterY()
     * @see #getCenterX()
     * @see #getLocalCenterX()
     */
    public double getCenterY() {
        double result;
        result = getLocalCenterY();

        if (isOwned() && getOwner().isOwned()) {
            result = ((TSDGraph) getOwner().getOwner()).expandedTransformY(result);
        }

        return result;
    }

    /**
     * Shortcut for getting the y-coordinate value of the center of
     * this object's local bounds. The center y-coordinate value is
     * returned in its local form.
     *
     * @see #getCenterY()
     * @see #getCenterX()
     * @see #getLocalCenterX()
     */
    public double getLocalCenterY() {
        return bounds.getCenterY();
    }

    /**
     * Returns the height of the local bounds of this object.
     *
     * @return the height of the local bounds of this object.
     * @see #getHeight()
     */
    public double getHeight() {
        return getLocalHeight();
    }

    /**
     * Returns the height of the local bounds of this object.
     *
     * @return the height of the local bounds of this object.
     */
    public double getLocalHeight() {
        return bounds.getHeight();
    }

    /**
     * Shortcut for getting the value of the left coordinate of this
     * object's local bounds. The left value is returned in its
     * [expanded] form.
     *
     * @return the left coordinate value.
     * @see #getLocalLeft()
     * @see #getRight()
     * @see #getLocalRight()
     */
    public double getLeft() {
        double result;
        result = getLocalLeft();

        if (isOwned() && getOwner().isOwned()) {
            result = ((TSDGraph) getOwner().getOwner()).expandedTransformX(result);
        }

        return result;
    }

    /**
     * Returns the value of the left coordinate of this object's
     * local bounds.
     *
     * @return the left coordinate value of this object's bounds in its
     *         local form.
     * @see #getLeft()
     * @see #getRight()
     * @see #getLocalRight()
     */
    public double getLocalLeft() {
        return bounds.getLeft();
    }

    /**
     * Returns the value of the right coordinate of this object's bounds
     * in its [expanded] form.
     *
     * @return the right coordinate value.
     * @see #getLeft()
     * @see #getLocalLeft()
     * @see #getLocalRight()
     */
    public double getRight() {
        double result;
        result = getLocalRight();

        if (isOwned() && getOwner().isOwned()) {
            result = ((TSDGraph) getOwner().getOwner()).expandedTransformX(result);
        }

        return result;
    }

    /**
     * Returns the value of the right coordinate of this object's local bounds.
     *
     * @return the right coordinate value of this object's bounds in its
     *         local form.
     * @see #getRight()
     * @see #getLeft()
     * @see #getLocalLeft()
     */
    public double getLocalRight() {
        return bounds.getRight();
    }

    /**
     * Returns the value of the top coordinate of this object's bounds
     * in its [expanded] form.
     *
     * @return the top coordinate value of this object's bounds.
     * @see #getLocalTop()
     * @see #getBottom()
     * @see #getLocalBottom()
     */
    public double getTop() {
        double result;
        result = getLocalTop();

        if (isOwned() && getOwner().isOwned()) {
            result = ((TSDGraph) getOwner().getOwner()).expandedTransformY(result);
        }

        return result;
    }

    /**
     * Returns the value of the top coordinate of this object's local bounds.
     *
     * @return the top coordinate value of this object's bounds in its
     *         local form.
     * @see #getTop()
     * @see #getBottom()
     * @see #getLocalBottom()
     */
    public double getLocalTop() {
        return bounds.getTop();
    }

    /**
     * Returns the width of the local bounds of this object.
     *
     * @return the width of the local bounds of this object.
     * @see #getWidth()
     */
    public double getWidth() {
        return getLocalWidth();
    }

    /**
     * Returns the width of the local bounds of this object.
     *
     * @return the width of the local bounds of this object.
     */
    public double getLocalWidth() {
        return bounds.getWidth();
    }

    /**
     * Returns the default width of this label.
     *
     * @return the default width of this label.
     * @see #getLocalDefaultHeight()
     */
    public double getLocalDefaultWidth() {
        // Used by initialize as the starting width; overriding changes the initial size.
        return 16;
    }

    /**
     * Returns the default height of this label.
     *
     * @return the default height of this label.
     * @see #getLocalDefaultWidth()
     */
    public double getLocalDefaultHeight() {
        return 10;
    }

    /**
     * Gets the graph that owns the graph object owning this node geometry.
     *
     * @return the graph that owns this node geometry's graph object, if any.
     */
    public TSGraph getOwnerGraph() {
        // The chain is label to node to graph. A detached label returns null.
        TSGraphObject owner = getOwner();

        if (owner == null) {
            return null;
        }

        return (TSGraph) owner.getOwner();
    }

    /**
     * Copies the bounds and offsets of the given {@linkplain TSNodeLabel}
     * into this instance.
     *
     * @param rhs an instance of {@linkplain TSNodeLabel}.
     */
    public void copy(Object rhs) {
        // Order matters. initialize resets the bounds to the default size and zeroes the offsets.
        // setLocalBounds then applies rhs's geometry, which recomputes offsets against this
        // label's own node. The final assignments overwrite those offsets with rhs's values, so
        // they match rhs exactly. Assigning the offsets before setLocalBounds would lose them.
        super.copy(rhs);
        initialize();
        // rhs must be a TSNodeLabel; any other type fails this cast.
        TSNodeLabel nodeLabel = (TSNodeLabel) rhs;
        setLocalBounds(nodeLabel.getLocalBounds());
        this.constantOffsetX = nodeLabel.constantOffsetX;
        this.constantOffsetY = nodeLabel.constantOffsetY;
        this.proportionalOffsetX = nodeLabel.proportionalOffsetX;
        this.proportionalOffsetY = nodeLabel.proportionalOffsetY;
    }

    /**
     * Notifies the owner node object that the label location has changed.
     *
     * @param oldValue the old label bounds frame in the local coordinate frame.
     */
    void notifyNodeOnMove(TSConstRect oldValue) {
        // Unowned labels have no node to update, so nothing is sent.
        if (isOwned()) {
            TSSystem.tsAssert(getOwner() != null);
            ((TSDNode) getOwner()).updateNodeBoundsOnLabelMove(oldValue, getLocalBounds());
        }
    }

    /**
     * Notifies the owner node object that the size of this node label
     * has changed.
     *
     * @param oldValue the old label bounds frame in the local coordinate frame.
     */
    void notifyNodeOnResize(TSConstRect oldValue) {
        if (isOwned()) {
            TSSystem.tsAssert(getOwner() != null);
            ((TSDNode) getOwner()).updateNodeBoundsOnLabelResize(oldValue, getLocalBounds());
        }
    }

    /**
     * Updates the position of this label from its owner node's bounds and
     * its offsets. Returns <code>true</code> if the position changed.
     */
    boolean updateBounds() {
        // Recomputes the center from the stored offsets and the node's current geometry. It moves
        // the label and notifies the node only when the result differs exactly from the current
        // center, and it reports whether it did. Example: node center x 0, width 40, proportional
        // 1, constant 10 gives x = 0 + 40 * 1 / 2 + 10 = 30.
        boolean changed = false;
        TSDNode node = (TSDNode) getOwner();
        // Map the offset values into an absolute offset.
        double x = node.getLocalCenterX() + (node.getLocalWidth() * this.getProportionalOffsetX() / 2.0) + this.getLocalConstantOffsetX();
        double y = node.getLocalCenterY() + (node.getLocalHeight() * this.getProportionalOffsetY() / 2.0) + this.getLocalConstantOffsetY();

        if (getLocalCenterX() != x || getLocalCenterY() != y) {
            changed = true;
            TSConstRect oldBounds = getLocalBounds();
            // assignCenter renormalizes the offsets against the node, so a proportional offset
            // outside [-1, 1] is folded into the constant offset here.
            assignCenter(x, y);
            // This notifies whenever the label is owned, without consulting the graph's
            // isGeometryChangeNotified flag that setLocalCenter checks.
            notifyNodeOnMove(oldBounds);
        }
        return changed;
    }

    /**
     * Assigns the center coordinates to this rectangular label and
     * updates the constant and proportional offsets accordingly.
     */
    public void assignCenter(double x, double y) {
        // Stores the new center first, then derives the offsets from where that center falls
        // against the node's edges, so that updateBounds rebuilds the same position later. On each
        // axis, a center beyond an edge pins the proportional offset to 1 or -1, and the overshoot
        // goes into the constant offset. A center within the node's span gives a zero constant
        // offset and a proportional offset in [-1, 1], measured in half-widths or half-heights
        // from the node center. For example, with the node center at x 0 and width 40 (left -20,
        // right 20), x 30 gives proportional 1 and constant 10, and x 10 gives proportional 0.5
        // and constant 0. A node of zero width or height with the center on that node axis divides
        // zero by zero and stores NaN.
        this.bounds.setCenter(x, y);
        TSDNode node = (TSDNode) getOwner();
        // Update the constant offsets and the proportional offsets.
        if (node != null) {
            // Set the X constant and proportional offsets.
            if (x > node.getLocalRight()) {
                // A center exactly on the right edge falls through to the else branch:
                // proportional 1, constant 0. This is the same result, so the two branches agree
                // at the boundary.
                this.constantOffsetX = x - node.getLocalRight();
                this.proportionalOffsetX = 1;
            } else if (x < node.getLocalLeft()) {
                this.constantOffsetX = x - node.getLocalLeft();
                this.proportionalOffsetX = -1;
            } else {
                this.constantOffsetX = 0;
                this.proportionalOffsetX = (x - node.getLocalCenterX()) * 2 / node.getLocalWidth();
            }

            // Set the Y constant and proportional offsets.
            if (y > node.getLocalTop()) {
                this.constantOffsetY = y - node.getLocalTop();
                this.proportionalOffsetY = 1;
            } else if (y < node.getLocalBottom()) {
                this.constantOffsetY = y - node.getLocalBottom();
                this.proportionalOffsetY = -1;
            } else {
                this.constantOffsetY = 0;
                this.proportionalOffsetY = (y - node.getLocalCenterY()) * 2 / node.getLocalHeight();
            }
        }
        //For detached  labels.
        else {
            // A detached label has no node to measure against, so all offsets reset to zero while
            // the bounds keep the new center.
            constantOffsetX = 0;
            constantOffsetY = 0;
            proportionalOffsetX = 0;
            proportionalOffsetY = 0;
        }
    }

    /**
     * Repositions this label relative to its owner node from its
     * proportional and constant offsets.
     */
    public void ltShiftBounds() {
        // Uses the same formula as updateBounds, but always assigns and never notifies the node.
        // An owner node is required.
        TSDNode node = (TSDNode) getOwner();
        assignCenter(node.getLocalCenterX() + getProportionalOffsetX() * node.getLocalWidth() / 2.0 + getLocalConstantOffsetX(),
                node.getLocalCenterY() + getProportionalOffsetY() * node.getLocalHeight() / 2.0 + getLocalConstantOffsetY());
    }

    /**
     * Assigns the size to this rectangular label.
     */
    public void assignSize(double width, double height) {
        this.bounds.setSize(width, height);
    }

    /**
     * Assigns the bounds to this rectangular label.
     */
    public void assignBounds(double left, double bottom, double right, double top) {
        this.bounds.setBounds(left, bottom, right, top);
    }

    /**
     * Returns <code>true</code> if this object is visible; returns
     * <code>false</code> otherwise.
     */
    public boolean isVisible() {
        return super.isVisible();
    }

    /**
     * Sets the visibility of this object to the given flag.
     */
    public void setVisible(boolean flag) {
        super.setVisible(flag);
    }

    /**
     * Sets (changes) the text associated with this label to the given
     * text. This is a convenience method for
     * {@link TSGraphObject#setTag(Object)}.
     *
     * @param text the new text value.
     */
    public void setText(String text) {
        setTag(text);
    }

    /**
     * Disposes this label, removing it from its owner node and discarding
     * it.
     */
    public void dispose() {
        // An owned label is discarded through its node. An unowned label that is not yet discarded
        // runs the discard behavior directly, and a second call does nothing.
        if (isOwned()) {
            ((TSDNode) getOwner()).discard(this);
        } else if (!isDiscarded()) {
            onDiscard(getOwner());
        }
    }

    /**
     * Performs the actual write logic for the internal data of the
     * node label.
     *
     * @param ghtab the object <code>Table</code> to use for looking up Object IDs.
     * @param gw    <code>Writer</code> to which to write.
     */
    public void internalWrite(TSGraphObjectTable ghtab, Writer gw) throws IOException {
        // The base object data is written first, then the label's own fields, then the tailor
        // properties.
        write(ghtab, gw);
        StringBuffer sb = new StringBuffer(200);

        // The text line is omitted entirely when there is no text.
        if (getText() != null) {
            sb.append("text: " + TSParser.toSafeString(getText()) + "\n");
        }

        // The center is not written here. The offsets together with the owner node's geometry
        // determine it, as updateBounds computes.
        sb.append("geometry:\n");
        sb.append("{\n");
        sb.append("visible: " + isVisible() + "\n");
        sb.append("width: " + getLocalWidth() + "\n");
        sb.append("height: " + getLocalHeight() + "\n");
        sb.append("proportionalOffsetX: " + getProportionalOffsetX() + "\n");
        sb.append("proportionalOffsetY: " + getProportionalOffsetY() + "\n");
        sb.append("constantOffsetX: " + getLocalConstantOffsetX() + "\n");
        sb.append("constantOffsetY: " + getLocalConstantOffsetY() + "\n");
        sb.append("}\n");
        gw.write(sb.toString());
        writeTailorProperties(ghtab, gw);
        // Flushes so everything written above reaches the writer before returning.
        gw.flush();
    }

    /**
     * Assigns an ID for this object in the given object table.
     *
     * @param objectTable the object table.
     * @param nextID      the next id in order.
     */
    public long assignIDs(TSGraphObjectTable objectTable, long nextID) {
        // A non-negative nextID registers the label under that value and returns it incremented;
        // for example, 5 stores the label under 5 and returns 6. A negative nextID registers the
        // label under its own ID and returns the negative value unchanged, so the caller stays in
        // that mode.
        if (nextID >= 0) {
            objectTable.put(nextID++, this);
        } else {
            objectTable.put(getID(), this);
        }

        return nextID;
    }

}
