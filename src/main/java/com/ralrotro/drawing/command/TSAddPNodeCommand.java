package com.ralrotro.drawing.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command class for adding new segments to edges.
 */
public class TSAddPNodeCommand extends TSCommand {

    /**
     * The edge to which the new segment is added.
     */
    TSDEdge edge;

    /**
     * The newly added path node.
     */
    TSPNode pathNode;

    /**
     * This path node's local bounds.
     */
    TSConstRect bounds;

    /**
     * The point added on the edge.
     */
    TSConstPoint point;

    /**
     * The path edge on which the new node is added.
     */
    TSPEdge pathEdge;

    /**
     * The out edge of the new path node.
     */
    TSPEdge outEdge;

    /**
     * Set of graphs that may need to be updated.
     */
    List nestedGraphs;

    /**
     * The saved margins of nested graphs.
     */
    List savedMargins;

    /**
     * Constructor accepting the edge to which to add the segment, and the
     * x and y location at which to add the segment.
     *
     * @param xPos the x-position of the segment.
     * @param yPos the y-position of the segment.
     * @param pathEdge the path edge on which to add the node.
     */
    public TSAddPNodeCommand(double xPos, double yPos, TSPEdge pathEdge) {
        super();

        // The drawing edge comes from the path edge's owner at construction, so the path edge must
        // already belong to a drawing edge.
        this.edge = (TSDEdge) pathEdge.getOwner();
        this.point = new TSConstPoint(xPos, yPos);
        this.pathEdge = pathEdge;
    }

    /**
     * The actual addition of the segment.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void doAction() throws Throwable {
        saveMargins();

        // The new path node splits pathEdge at the point. Its out edge and local bounds are
        // recorded for undo.
        pathNode = edge.addPathNode(pathEdge, point);
        outEdge = pathNode.getOutEdge();
        bounds = pathNode.getLocalBounds();
    }

    /**
     * Undoes the segment addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void undoAction() throws Throwable {
        // The path node is found again by location. The first path node whose bounds, shrunk by 1
        // on each side, fit inside the recorded bounds is taken. Example: recorded bounds left 0,
        // bottom 0, right 10, top 10; a node at 0.5, 0.5, 10.5, 10.5 shrinks to 1.5, 1.5, 9.5, 9.5
        // and matches. If none matches, the previously stored node is kept.
        for (TSPNode node : (List<TSPNode>) edge.pathNodes()) {
            TSConstRect nodeBounds = node.getLocalBounds();
            if (bounds.contains(nodeBounds.getLeft() + 1,
                                nodeBounds.getBottom() + 1,
                                nodeBounds.getRight() - 1,
                                nodeBounds.getTop() - 1)) {
                pathNode = node;
                break;
            }
        }

        // removePathSegment returns the out edge that redo hands back to insertPathSegment.
        outEdge = edge.removePathSegment(pathNode);

        restoreMargins();
    }

    /**
     * Redoes the segment addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void redoAction() throws Throwable {
        edge.insertPathSegment(pathNode, outEdge);
    }

    /**
     * Returns a list of affected objects.
     *
     * @return a list of affected objects.
     */
    public List getAffectedObjects() {
        List affectedObjects = new Vector();

        // The list is empty before doAction. Afterwards it holds all labels and path nodes of the
        // edge plus the edge itself.
        if (pathNode != null) {
            affectedObjects.addAll(edge.labels());
            affectedObjects.addAll(edge.pathNodes());
            affectedObjects.add(edge);
        }

        return affectedObjects;
    }

    /**
     * Cleanup that either undo or redo performed at the end of the end
     * of every operation.
     */
    protected void undoCleanup() {
        // The pathNode field is null until doAction has run.
        pathNode.dispose();
    }

    /**
     * Returns the x-position of the new path node.
     *
     * @return The x-position of the new path node.
     */
    public double getX() {
        return point.getX();
    }

    /**
     * Returns the y-position of the new path node.
     *
     * @return The y-position of the new path node.
     */
    public double getY() {
        return point.getY();
    }

    /**
     * Returns the path edge on which the path node was added.
     *
     * @return the path edge on which the path node was added.
     */
    public TSPEdge getPathEdge() {
        return this.pathEdge;
    }

    /**
     * Returns the added path node.
     *
     * @return The added path node.
     */
    public TSPNode getPathNode() {
        return this.pathNode;
    }

    /**
     * Replaces the nested graph list and the saved margins list with copies
     * of the given lists.
     */
    public void setMarginLists(List xNestedGraphs, List xSavedMargins) {
        // saveMargins in doAction replaces these lists whenever the edge has an owning graph with
        // a graph manager. Lists set before doAction survive only when it does not.
        nestedGraphs = new Vector(xNestedGraphs);
        savedMargins = new Vector(xSavedMargins);
    }

    /**
     * Iterates through all the affected graphs and saves their margins.
     */
    private void saveMargins() {
        // Without an owning graph and graph manager, nestedGraphs keeps its current value and
        // nothing is saved.
        if (edge.getOwner() != null &&
            (TSDGraphManager) ((TSDGraph) edge.getOwner()
            ).getOwnerGraphManager() != null) {
            TSDGraphManager gMgr =
                    (TSDGraphManager) ((TSDGraph) edge.getOwner()
                ).getOwnerGraphManager();

            nestedGraphs = new Vector();
            savedMargins = new Vector();

            TSNestingManager.buildNestedGraphList(gMgr.getMainDisplayGraph(), nestedGraphs, false);
            if (nestedGraphs != null) {
                Iterator iterator = nestedGraphs.iterator();

                while (iterator.hasNext()) {
                    // Slot order is left, right, bottom, top, matching restoreMargins.
                    double[] margins = new double[4];
                    TSDGraph displayGraph = (TSDGraph) iterator.next();

                    TSGraphTailor tailor = displayGraph.getTailor();

                    margins[0] = tailor.getLeftConstantMargin();
                    margins[1] = tailor.getRightConstantMargin();
                    margins[2] = tailor.getBottomConstantMargin();
                    margins[3] = tailor.getTopConstantMargin();

                    savedMargins.add(margins);
                }
            }
        }
    }

    /**
     * Iterates through all the affected graphs and restores their margins.
     */
    private void restoreMargins() {
        if (nestedGraphs != null) {
            Iterator iter = nestedGraphs.iterator();
            // The two lists must have matching order and length; the n-th array belongs to the
            // n-th graph.
            Iterator margIter = savedMargins.iterator();

            while (iter.hasNext()) {
                TSDGraph displayGraph = (TSDGraph) iter.next();
                TSGraphTailor tailor = displayGraph.getTailor();

                double[] margins = (double[]) margIter.next();

                // Originals are read first and written back after the constant margins, so only
                // the constant margins change.
                double origLeftM = tailor.getOriginalLeftConstantMargin();
                double origRightM = tailor.getOriginalRightConstantMargin();
                double origBottomM = tailor.getOriginalBottomConstantMargin();
                double origTopM = tailor.getOriginalTopConstantMargin();

                tailor.setLeftConstantMargin(margins[0]);
                tailor.setRightConstantMargin(margins[1]);
                tailor.setBottomConstantMargin(margins[2]);
                tailor.setTopConstantMargin(margins[3]);

                tailor.setOriginalLeftConstantMargin(origLeftM);
                tailor.setOriginalRightConstantMargin(origRightM);
                tailor.setOriginalBottomConstantMargin(origBottomM);
                tailor.setOriginalTopConstantMargin(origTopM);

                displayGraph.updateBounds();
            }
        }
    }
}
