package com.ralrotro.diagramming.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.diagramming.TSMoveControl;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSDList;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command to reposition a group of objects by delta and that can execute
 * the action, undo and redo.
 */
public class TSMoveGroupCommand extends TSCommand {
    /**
     * Nodes to move.
     */
    TSDList nodes;
    /**
     * Path nodes to move.
     */
    TSDList pathNodes;
    /**
     * The owners of path nodes that are being moved.  Required for undo/redo.
     */
    Vector pathEdges;
    /**
     * Edge labels to move.
     */
    TSDList edgeLabels;
    /**
     * Node labels to move.
     */
    TSDList nodeLabels;
    /**
     * The old starting location of mouse.
     */
    TSConstPoint oldPoint;
    /**
     * The new ending location of the mouse.
     */
    TSConstPoint newPoint;
    /**
     * The graphs in which items are to be moved.
     */
    List graphs;
    /**
     * The list of nested graphs.
     */
    List nestedGraphs;
    /**
     * The list of old nested graph margins.
     */
    List nestedGraphMargins;


    /**
     * Constructs a move group command.
     * @param  graphs   the graphs in which the move is to be performed.
     * @param  nodes    the list of nodes to move.
     * @param  paths    the list of path nodes to move.
     * @param  elabels  list of edge labels to move.
     * @param  nlabels  list of node labels  to move.
     * @param  oldPoint the initial point where the mouse is clicked to move.
     * @param  newPoint  the ending point of the mouse.
     */
    public TSMoveGroupCommand(List graphs, List nodes, List paths, List
            elabels, List nlabels, TSConstPoint oldPoint, TSConstPoint newPoint) {
        // Save old and new points.
        this.oldPoint = oldPoint;
        // Both points are kept by reference and replayed on every do, undo and redo.
        this.newPoint = newPoint;
        // Save list of nodes to move.
        this.nodes = new TSDList(nodes);
        // Save list of path nodes to move and also save the edges owning these
        // path nodes for handling undo/redo.
        this.pathNodes = new TSDList(paths);
        this.edgeLabels = new TSDList(elabels);
        this.nodeLabels = new TSDList(nlabels);
        pathEdges = new Vector();
        // The graphs list is kept as given, not copied.
        this.graphs = graphs;

        // Cache the edges that own the path nodes.
        for (Iterator i = pathNodes.iterator(); i.hasNext();) {
            // pathEdges runs parallel to pathNodes: entry i is the owner of path node i, and
            // preparePathNodeList walks both by the same index. Every element of paths must be a
            // TSPNode.
            pathEdges.add(((TSPNode) i.next()).getOwner());
        }
    }

    /**
     * Performs the action that is to be undone.
     * @exception  java.lang.Throwable
     */
    protected void doAction() throws Throwable {
        // Instantiate move control.
        TSMoveControl moveControl = new TSMoveControl();
        // A fresh move control replays the drag, so the move delta is newPoint - oldPoint. From
        // (10, 10) to (30, 5), the group moves by (20, -5).
        moveControl.init(graphs, nodes, pathNodes, edgeLabels, nodeLabels);

        moveControl.onStartAt(oldPoint.getX(), oldPoint.getY());
        moveControl.onDropAt(newPoint.getX(), newPoint.getY());
    }


    /**
     * Moves delta points to the opposite direction.
     */
    protected void undoAction() throws Throwable {
        // Before invoking undo, path nodes must be reestablished.
        // We compute the list of path nodes belonging to the graph based on the
        // nodes we are currently moving.
        preparePathNodeList();

        // instantiate move control
        TSMoveControl moveControl = new TSMoveControl();
        moveControl.init(graphs, nodes, pathNodes, edgeLabels, nodeLabels);

        // Start and drop are swapped, so in the same example the group moves by (-20, 5) and
        // returns to where it was.
        moveControl.onStartAt(newPoint.getX(), newPoint.getY());
        moveControl.onDropAt(oldPoint.getX(), oldPoint.getY());

        // Does nothing while nestedGraphs is null, that is, unless margin lists were supplied.
        restoreMargins();
    }


    /**
     * Redos the user action that was last undone.
     */
    protected void redoAction() throws Throwable {
        // Before invoking redo, path nodes must be reestablished.
        // We compute the list of path nodes belonging to the graph based on the
        // nodes we are currently moving.
        preparePathNodeList();

        // Redo replays doAction against the re-established path nodes.
        doAction();
    }

    /**
     * During undo/redo, all path node pointers are lost because of the
     * recreation of all TSEdge objects.
     * Thus before a relayout can occur, this method must be called to
     * reestablish the restored path nodes.  It prepares the list of path nodes
     * belonging to this graph based on the nodes we are currently moving.
     * This method semantically set the path node link to the nearby path
     * nodes that have been recreated.
     */
    void preparePathNodeList() {
        TSDList newList = new TSDList();
        Vector newEdges = new Vector();

        int i = 0;
        for (Iterator nodeIterator = pathNodes.iterator(); nodeIterator.hasNext();) {
            TSPNode pathNode = (TSPNode) nodeIterator.next();

            // Look through the owning edge's path nodes for the first one
            // lying inside the bounds of the cached path node.
            for (Iterator edgeIterator = ((TSDEdge) pathEdges.get(i++))
                    .pathNodes().iterator(); edgeIterator.hasNext();) {
                TSPNode edgePathNode = (TSPNode) edgeIterator.next();
                TSConstRect rect1 = pathNode.getLocalBounds();
                TSConstRect rect2 = edgePathNode.getLocalBounds();
                // A path node of the owning edge matches when its bounds, shrunk by 1 on every
                // side, lie inside the cached node's bounds. With cached bounds (0, 0, 10, 10), a
                // candidate at (0, 0, 10, 10) is tested as (1, 1, 9, 9) and matches.
                if (rect1.contains(rect2.getLeft() + 1, rect2.getBottom() + 1,
                        rect2.getRight() - 1, rect2.getTop() - 1)) {
                    // Only the first matching path node is taken.
                    newList.add(edgePathNode);
                    newEdges.add(pathEdges.get(i - 1));
                    break;
                }
            }
        }
        // Cached path nodes with no match are dropped, together with their edges, so both lists
        // stay parallel.
        pathNodes = newList;
        pathEdges = newEdges;
    }

    /**
     * Returns the old or the original point on the drawing area.
     * @return oldPoint
     */
    public TSConstPoint getOldPoint() {
        return oldPoint;
    }

    /**
     * Returns the new point on the drawing area.
     * @return newPoint
     */
    public TSConstPoint getNewPoint() {
        return newPoint;
    }

    /**
     * Returns the graphs in which the nodes are moved.
     * @return graphs
     */
    public List getGraphs() {
        return graphs;
    }

    /**
     * Returns the list of nodes that are being moved.
     * @return nodes
     */
    public List getNodes() {
        return nodes;
    }

    /**
     * Returns the list of edge labels that are being moved.
     * @return edgeLabels
     */
    public List getEdgeLabels() {
        return edgeLabels;
    }

    /**
     * Returns the list of node labels that are being moved.
     * @return nodeLabels
     */
    public List getNodeLabels() {
        return nodeLabels;
    }

    /**
     * Returns the list of path nodes that are being moved.
     * @return pathNodes
     */
    public List getPathNodes() {
        return pathNodes;
    }

    /**
     * Captures the constant margins for each graph in which items are moved
     * and builds the list of nested graphs of the current main graph.
     */
    private void captureMargins() {
        // Each graph's margins are stored as {left, right, bottom, top}, the order in which
        // restoreMargins reads m[0] to m[3].
        TSDGraphManager manager = (TSDGraphManager) ((TSDGraph) graphs.get(0))
                .getOwnerGraphManager();

        if (manager != null) {
            nestedGraphs = new Vector();
            nestedGraphMargins = new Vector();
            // Get the set of nested graphs.
            TSNestingManager.buildNestedGraphList(
                    manager.getMainDisplayGraph(),
                    nestedGraphs, false
            );
            if (graphs != null) {
                for (Iterator graphIterator = graphs.iterator();
                        graphIterator.hasNext();) {
                    double[] margins = new double[4];
                    TSGraphTailor tailor =
                            ((TSDGraph) graphIterator.next()).getTailor();

                    margins[0] = tailor.getLeftConstantMargin();
                    margins[1] = tailor.getRightConstantMargin();
                    margins[2] = tailor.getBottomConstantMargin();
                    margins[3] = tailor.getTopConstantMargin();

                    nestedGraphMargins.add(margins);
                }
            }
        }
    }

    /**
     * Restores the constant margins for each nested graph if necessary.
     */
    private void restoreMargins() {
        if (nestedGraphs != null) {
            // Restore the constant margins currently in place.
            Iterator margins = nestedGraphMargins.iterator();

            for (Iterator graphIterator = nestedGraphs.iterator();
                    graphIterator.hasNext();) {
                TSDGraph nestedGraph = (TSDGraph) graphIterator.next();
                TSGraphTailor tailor = nestedGraph.getTailor();
                // One margin array is consumed per nested graph. nestedGraphMargins therefore
                // needs at least as many entries as nestedGraphs, in the same order.
                double[] m = (double[]) margins.next();

                // The original margins are read before the constant-margin setters and written
                // back after them, so they end as they were whatever those setters do to them.
                double leftOriginalMargin =
                        tailor.getOriginalLeftConstantMargin();
                double rightOriginalMargin =
                        tailor.getOriginalRightConstantMargin();
                double bottomOriginalMargin =
                        tailor.getOriginalBottomConstantMargin();
                double topOriginalMargin =
                        tailor.getOriginalTopConstantMargin();

                tailor.setLeftConstantMargin(m[0]);
                tailor.setRightConstantMargin(m[1]);
                tailor.setBottomConstantMargin(m[2]);
                tailor.setTopConstantMargin(m[3]);

                tailor.setOriginalLeftConstantMargin(leftOriginalMargin);
                tailor.setOriginalRightConstantMargin(rightOriginalMargin);
                tailor.setOriginalBottomConstantMargin(bottomOriginalMargin);
                tailor.setOriginalTopConstantMargin(topOriginalMargin);

                // Bounds are recomputed only once all four margins are in place.
                nestedGraph.updateBounds();
            }
        }
    }

    /**
     * Sets the nested graph list and its corresponding margins before
     * commencing the command.
     * The margins are restored in the undo operation.
     * @param nestedGraphs  the new nested graph list.
     * @param nestedGraphMargins  the new set of nested graph margins.
     */
    public void setMarginLists(List nestedGraphs, List nestedGraphMargins) {
        // Both lists are copied into new vectors, so later changes to the caller's lists do not
        // reach the command. Each margin entry must be a double[4] in left, right, bottom, top
        // order.
        this.nestedGraphs = new Vector(nestedGraphs);
        this.nestedGraphMargins = new Vector(nestedGraphMargins);
    }
}
