package com.ralrotro.diagramming;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSConstSize;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The TSResizeControl class implements resizing diagram objects on the
 * diagramming canvas.  It really provides a state machine to control the
 * resizing.
 * It is not a graphics canvas listener.
 */
public class TSResizeControl {
    /**
     * The control is idle, ready to start resize object.
     */
    public final static int IDLE = 100;
    /**
     * A resize operation is in progress.
     */
    public final static int RESIZING = 200;
    /**
     * A resize operation is completed.
     */
    public final static int DONE = 300;
    /**
     * A resize operation is aborted.
     */
    public final static int ABORTED = 400;
    /**
     * Denotes an invalid grapple point 0
     */
    public final static int INVALID_GRAPPLE = 0;
    /**
     * Denotes the north grapple point 1
     */
    public final static int GRAPPLE_N = 1;
    /**
     * Denotes the south grapple point 2
     */
    public final static int GRAPPLE_S = 2;
    /**
     * Denotes the east grapple point 4
     */
    public final static int GRAPPLE_E = 4;
    /**
     * Denotes the west grapple point 8
     */
    public final static int GRAPPLE_W = 8;
    /**
     * Denotes the center grapple for moving 16
     */
    public final static int GRAPPLE_C = 16;
    /**
     * Denotes the north-east grapple point 5
     */
    public final static int GRAPPLE_NE = 5;
    /**
     * Denotes the north-west grapple point 9
     */
    public final static int GRAPPLE_NW = 9;
    /**
     * Denotes the south-east grapple point 6
     */
    public final static int GRAPPLE_SE = 6;
    /**
     * Denotes the south-west grapple point 10
     */
    public final static int GRAPPLE_SW = 10;
    /**
     * Reference to the object being resized.
     */
    TSSolidGeometricObject resizedObject;
    /**
     * A vector of all affected edges if the resized object is a node.
     */
    Vector affectedEdges;
    /**
     * A vector of all affected labels if the resized object is a node.
     */
    Vector affectedNodeLabels;
    /**
     * The current grapple seleced on the resized object.
     */
    int grapple;
    /**
     * The left bounds of the new size and position.
     */
    double left;
    /**
     * The right bounds of the new size and position.
     */
    double right;
    /**
     * The top bounds of the new size and position.
     */
    double top;
    /**
     * The bottom bounds of the new size and position.
     */
    double bottom;
    /**
     * The left bounds of the resized object before resize.
     */
    double startLeft;
    /**
     * The bottom bounds of the resized object before resize.
     */
    double startBottom;
    /**
     * The right bounds of the resized object before resize.
     */
    double startRight;
    /**
     * The top bounds of the resized object before resize.
     */
    double startTop;
    /**
     * The original width of the resized object if it is a node.
     */
    double originalWidth;
    /**
     * The original height of the resized object if it is a node.
     */
    double originalHeight;
    /**
     * The state of object. Valid states are IDLE, RESIZING, DONE and ABORTED.
     */
    int state;


    /**
     * Constructor.
     * Creates an empty control to perform the resizing actions.
     */
    public TSResizeControl() {
        // Initialize all the variables
        setGrapple(INVALID_GRAPPLE);
        // init with a null object only sets the state to DONE, so a new control starts in DONE
        // rather than IDLE. onStart does nothing until init succeeds with a real object.
        init(null, INVALID_GRAPPLE);
    }

    /**
     * Initializes the resize control with the object to resize.
     * @param  object the nearest geometric object to the point given by [x, y]
     * @param  newGrapple  the grapple on the object that should be used for resizing.
     * The grapple can be one of INVALID_GRAPPLE, GRAPPLE_N, GRAPPLE_S,
     * GRAPPLE_E, GRAPPLE_W, GRAPPLE_C, GRAPPLE_NE, GRAPPLE_NW, GRAPPLE_SE,
     * and GRAPPLE_SW.
     */
    public void init(TSSolidGeometricObject object, int newGrapple) {
        // A null object, an object that is not owned, or INVALID_GRAPPLE sets the state to DONE
        // and leaves the stored object, grapple and edge lists untouched. The object must also be
        // a TSAbstractGraphObject, because the cast fails otherwise.
        if (object == null || !((TSAbstractGraphObject) object).isOwned() || newGrapple == INVALID_GRAPPLE) {
            setState(DONE);
            return;
        }

        // The grapple is a bit mask: N=1, S=2, E=4, W=8, and each corner is the sum of its two
        // sides, e.g. NE = 1|4 = 5. GRAPPLE_C (16) shares no bit with these, so onDragTo changes
        // neither width nor height for it.
        setGrapple(newGrapple);
        resizedObject = object;

        // If the resized object is a node, save all edges and node labels
        // that will be affected with changing the node's size.
        if (object instanceof TSDNode) {
            TSDNode node = (TSDNode) object;
            // Store all intra-graph edges of the node.
            affectedEdges = new Vector<>();
			affectedEdges.addAll(node.inEdges());
			affectedEdges.addAll(node.outEdges());
            // Store any inter-graph edges, starting or ending at the node
            // as well, if they are visible.
            List intergraphEdges = node.getOwnerGraph().getOwnerGraphManager()
                    .intergraphEdges();
            // The inter-graph edges come from the whole graph manager. Only those that start or
            // end at this node and are viewable are kept.
            for (Iterator iterator = intergraphEdges.iterator(); iterator.hasNext();) {
                TSEdge edge = (TSEdge) iterator.next();
                if ((((TSDNode) edge.getSourceNode() == node)
                        || ((TSDNode) edge.getTargetNode() == node))
                        && edge.isViewable()) {
                    affectedEdges.add(edge);
                }
            }
            // Store all labels of the resized object.
            affectedNodeLabels = new Vector<>();
            affectedNodeLabels.addAll(node.labels());
        }

        // Only a successful init reaches IDLE, which onStart requires.
        setState(IDLE);
    }

    /**
     * Returns the grapple that is being manipulated.
     * @return int
     */
    public int getGrapple() {
        return grapple;
    }

    /**
     * Notifies the resize control that the user have started the resize
     * operation and stores the current bounds of the resized object.
     */
    public void onStart() {
        if ((getState() != IDLE) || (resizedObject == null)) {
            return;
        }

        // The start and current bounds both begin as the object's bounds. onDropAt and onCancel
        // reassign the start values.
        startLeft = left = resizedObject.getLocalLeft();
        startBottom = bottom = resizedObject.getLocalBottom();
        startRight = right = resizedObject.getLocalRight();
        startTop = top = resizedObject.getLocalTop();

        if (resizedObject instanceof TSDNode) {
            TSDNode node = (TSDNode) resizedObject;
            // Saved so that onCancel can put the node's original size back.
            originalWidth = node.getLocalOriginalWidth();
            originalHeight = node.getLocalOriginalHeight();
        }

        setState(RESIZING);
    }

    /**
     * Resize the object.
     * @param  x X-coordinate of the new location of the cursor.
     * @param  y Y-coordinate of the new location of the cursor.
     * @exception <B>Note :</B> must call <b>onStart</b> after <b>init</b> in
     * order for the drag to work properly.
     */
    public void onDragTo(double x, double y) {
        if ((getState() != RESIZING) || (resizedObject == null)) {
            return;
        }

        // Coordinates grow upward, so height is top - bottom. The side opposite the grapple stays
        // fixed: with bottom 0 and top 10, dragging GRAPPLE_N to y = 15 gives h = 15 and later top
        // = 0 + 15 = 15.
        double w = right - left;
        double h = top - bottom;
        int localGrapple = getGrapple();

        // Change height.
        if ((localGrapple & GRAPPLE_N) != 0) {
            h = y - bottom;
        } else if ((localGrapple & GRAPPLE_S) != 0) {
            h = top - y;
        }

        // Change width.
        if ((localGrapple & GRAPPLE_W) != 0) {
            // With left 0 and right 20, dragging GRAPPLE_W to x = -5 gives w = 25 and later left =
            // 20 - 25 = -5.
            w = right - x;
        } else if ((localGrapple & GRAPPLE_E) != 0) {
            w = x - left;
        }

        // Set the new size
        resizedObject.setLocalSize(w, h);
        // The new bounds use the size read back from the object rather than w and h. They
        // therefore match whatever size the object keeps, while the opposite side stays anchored.
        TSConstSize size = resizedObject.getLocalSize();

        // Compute the bounds for the new size.
        // Compute top or bottom of new bounds.
        if ((localGrapple & GRAPPLE_N) != 0) {
            top = bottom + size.getHeight();
        } else if ((localGrapple & GRAPPLE_S) != 0) {
            bottom = top - size.getHeight();
        }

        // Compute left or right of new bounds.
        if ((localGrapple & GRAPPLE_W) != 0) {
            left = right - size.getWidth();
        } else if ((localGrapple & GRAPPLE_E) != 0) {
            right = left + size.getWidth();
        }

        // Assign the new bounds to the object and, for a node, update the
        // labels of the node and of its affected edges.
        if (resizedObject instanceof TSDNode) {
            TSDNode node = (TSDNode) resizedObject;
            node.assignBounds(left, bottom, right, top);
            // The list holds the in-edges, the out-edges and the viewable inter-graph edges, and
            // each element is cast to TSDEdge. Edge labels are refreshed before the node's own
            // labels.
            for (TSDEdge edge : (List<TSDEdge>) getAffectedEdges()) {
                edge.ltUpdateBoundsOfLabels();
            }
            node.ltUpdateBoundsOfLabels();
        } else if (resizedObject instanceof TSNodeLabel) {
            ((TSNodeLabel) resizedObject).assignBounds(left, bottom, right, top);
        } else if (resizedObject instanceof TSEdgeLabel) {
            ((TSEdgeLabel) resizedObject).assignBounds(left, bottom, right, top);
        }

    }

    /**
     * Completes resizing the object in the diagram at the final drop location.
     * @param  x X-coordinate where cursor button released.
     * @param  y Y-coordinate where cursor button released.
     */
    public void onDropAt(double x, double y) {
        if ((getState() != RESIZING) || (resizedObject == null)) {
            return;
        }

        // The drop point is applied as a final drag, so left..top hold the final bounds before the
        // object is set back to its start bounds.
        onDragTo(x, y);

        // Set the node bounds back to their start values in order to have the
        // associated labels recompute their locations as if the object was
        // not resized.
        if (resizedObject instanceof TSDNode) {
            ((TSDNode) resizedObject).assignBounds(startLeft, startBottom,
                    startRight, startTop);
        } else if (resizedObject instanceof TSNodeLabel) {
            ((TSNodeLabel) resizedObject).assignBounds(startLeft, startBottom,
                    startRight, startTop);
        } else if (resizedObject instanceof TSEdgeLabel) {
            ((TSEdgeLabel) resizedObject).assignBounds(startLeft, startBottom,
                    startRight, startTop);
        }
        // Set the new node bounds.
        resizedObject.setLocalBounds(left, bottom, right, top);

        // The lists are cleared rather than replaced, so a list obtained earlier from
        // getAffectedEdges or getAffectedNodeLabels is empty after the drop.
        if (affectedEdges != null) {
            affectedEdges.clear();
        }
        if (affectedNodeLabels != null) {
            affectedNodeLabels.clear();
        }

        // With no object, onDragTo, onCancel and setLocalSize do nothing, and getOldOriginalSize
        // returns null until init is called again. getOldBounds and getNewBounds still report this
        // resize.
        resizedObject = null;
        setState(DONE);
    }

    /**
     * Aborts the resize operation of the diagram object.
     */
    public void onCancel() {
        if ((getState() != RESIZING) || (resizedObject == null)) {
            return;
        }

        if (resizedObject instanceof TSDNode) {
            TSDNode node = (TSDNode) resizedObject;
            // The original size is restored before the start bounds are reassigned.
            node.setLocalOriginalSize(originalWidth, originalHeight);
            node.assignBounds(startLeft, startBottom, startRight, startTop);
            for (TSDEdge edge : (List<TSDEdge>) getAffectedEdges()) {
                edge.ltUpdateBoundsOfLabels();
            }
            node.ltUpdateBoundsOfLabels();
        } else if (resizedObject instanceof TSNodeLabel) {
            ((TSNodeLabel) resizedObject).assignBounds(startLeft, startBottom,
                    startRight, startTop);
        } else if (resizedObject instanceof TSEdgeLabel) {
            ((TSEdgeLabel) resizedObject).assignBounds(startLeft, startBottom,
                    startRight, startTop);
        }

        // The object and edge lists are kept on cancel. ABORTED is neither IDLE nor RESIZING, so
        // only a new init makes the control usable again; reset merely moves it to DONE.
        setState(ABORTED);
    }

    /**
     * Sets the local size of the resized object and updates the width and
     * height of the local bounding rectangle (LBR) of it accordingly.
     * Note that the local position of the node may also change as a result of
     * changing its size. The method can be used in
     * cases where a diagramming application provides the user with bounding
     * grapples and allows resize nodes by dragging the grapples without using
     * resize control. This method allows the application to perform the resize
     * and redisplay it while in the RESIZING state.
     * @param  width The new width of the node.
     * @param  height The new height of the node.
     */
    public void setLocalSize(double width, double height) {
        if ((getState() != RESIZING) || (resizedObject == null)) {
            return;
        }

        // The bounds are read back because changing the size can also move the object, as the
        // method comment notes.
        resizedObject.setLocalSize(width, height);
        left = resizedObject.getLocalLeft();
        top = resizedObject.getLocalTop();
        right = resizedObject.getLocalRight();
        bottom = resizedObject.getLocalBottom();
    }

    /**
     * Resets the resize control to DONE state from ABORTED state
     */
    public void reset() {
        // Any state other than ABORTED is left unchanged.
        if (getState() == ABORTED) {
            setState(DONE);
        }
    }

    /**
     * Sets the state of this object.
     * Valid states are IDLE, RESIZING, DONE and ABORTED.
     * @param  value the new state
     */
    private void setState(int value) {
        state = value;
    }

    /**
     * Sets the current grapple selected on the resized object.
     * @param  value the new grapple
     */
    private void setGrapple(int value) {
        grapple = value;
    }

    /**
     * Returns a vector of edges (including the inter-graph edges) that
     * incident to the resized node.
     * If the resized object is not a node, the vector will always be null.
     */
    public List getAffectedEdges() {
        return affectedEdges;
    }

    /**
     * Returns all labels of the resized object if it is a node.
     * If the resized object is not a node, the vector will always be null.
     */
    public List getAffectedNodeLabels() {
        return affectedNodeLabels;
    }

    /**
     * Returns the state.
     */
    public int getState() {
        return state;
    }

    /**
     * Returns the bounds before resizing an object was started.
     * @return old bounds.
     */
    public TSConstRect getOldBounds() {
        // The arguments go in the order left, top, right, bottom, unlike the left, bottom, right,
        // top order used with assignBounds.
        return new TSConstRect(startLeft, startTop, startRight, startBottom);
    }

    /**
     * Returns the bounds after resizing an object was started.
     * @return new bounds.
     */
    public TSConstRect getNewBounds() {
        return new TSConstRect(left, top, right, bottom);
    }

    /**
     * Returns the old original size of the resized node before
     * resizing.
     * @return  The old original size if the resized object is a node,
     * null otherwise.
     */
    public TSConstSize getOldOriginalSize() {
        if (resizedObject instanceof TSDNode) {
            return new TSConstSize(originalWidth, originalHeight);
        }
        return null;
    }
}
