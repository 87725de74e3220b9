package com.ralrotro.diagramming.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command used to reconnect an edge to a new node.
 */
public class TSReconnectEdgeCommand extends TSCommand {
    /**
     * The old node to which the edge was connected.
     */
    TSDNode oldNode = null;
    /**
     * The new node to which the edge is to be reconnected.
     */
    TSDNode newNode;
    /**
     * The old connector.
     */
    TSConnector oldConnector = null;
    /**
     * The new connector.
     */
    TSConnector newConnector;
    /**
     * Determines if the source must be reconnected, or the target.
     */
    boolean reconnectSource;
    /**
     * The graph in which we are reconnecting.
     */
    TSDGraph graph;
    /**
     * The current edge that we are reconnecting.
     */
    TSDEdge edge = null;
    /**
     * The list of control points.
     */
    List pointList;
    /**
     * The undo point list of the edge which contains all the user defined
     * points of the old bends.
     */
    List undoPointList;
    /**
     * The list of nested graphs.
     */
    List nestedGraphs;
    /**
     * The list of old nested graph margins.
     */
    List nestedGraphMargins;


    /**
     * Constructs a reconnect edge command.
     * @param  graph            the owner graph of the edge being reconnected.
     * @param  edge             the edge that is to be reconnected to some other node.
     * @param  node             the node that the edge is to reconnect with.
     * @param  connector        the connector of the node that will be the new
     * endpoint.
     * @param  reconnectSource  determines if the edge source must be reconnect
     * @param  pointList        the list of user defined points that must be used to
     * recreate the bends of the edge.  Setting to null will cause the edge to
     * recompute the bends.
     * @param  undoPointList    A cached list of user defined points of the edge set
     * before the reconnection would begin.  This list contains the original
     * points that are to be used when this command is undone.
     */
    public TSReconnectEdgeCommand(TSDGraph graph, TSDEdge edge, TSDNode node,
                                  TSConnector connector, boolean reconnectSource, List pointList,
                                  List undoPointList) {
        // All arguments are stored by reference. oldNode and oldConnector stay null until doAction
        // runs.
        this.graph = graph;
        this.edge = edge;
        this.newNode = node;
        this.newConnector = connector;
        this.reconnectSource = reconnectSource;
        this.pointList = pointList;
        this.undoPointList = undoPointList;
    }

    /**
     * Performs the action that is to be undone.
     * @exception Throwable
     */
    protected void doAction() throws Throwable {
        // Margins are captured only here. redoAction does not capture them again, so every undo
        // restores the margins seen before the first execution.
        captureMargins();

        //save the oldNode and set the new node
        if (mustReconnectSource()) {
            // The current endpoint is saved before it is overwritten, because undo needs both the
            // node and the connector.
            oldNode = (TSDNode) edge.getSourceNode();
            oldConnector = edge.getSourceConnector();

            edge.setSourceNode(newNode);
            edge.setSourceConnector(newConnector);
        } else {
            oldNode = (TSDNode) edge.getTargetNode();
            oldConnector = edge.getTargetConnector();

            edge.setTargetNode(newNode);
            edge.setTargetConnector(newConnector);
        }
        //insert the edge
        getGraph().getOwnerGraphManager().insert(edge, edge.getSourceNode(),
                edge.getTargetNode());

        //reroute
        edge.reroute(pointList);
    }

    /**
     * Undoes the reconnectsource or reconnecttarget.
     * @exception Throwable
     */
    protected void undoAction() throws Throwable {
        // Only undo if an old node was recorded.
        if (getOldNode() != null) {
            // Remove the edge.
            getGraph().getOwnerGraphManager().remove(edge);

            // Reset the old connector.
            if (oldConnector.isDiscarded()) {
                // If the old connector was discarded in the meantime, the old node's default
                // connector is used instead. The field keeps that replacement for later calls and
                // for getOldConnector.
                oldConnector = oldNode.getDefaultConnector();
            }

            // Re-establish the edges source or target connection.
            if (mustReconnectSource()) {
                // reset the source node and source connector
                edge.setSourceNode(oldNode);
                // The edge is removed before its endpoint changes and inserted again afterwards,
                // using the endpoints read back from the edge.
                edge.setSourceConnector(oldConnector);              
            } else {
                // reset the target node and target connector
                edge.setTargetNode(oldNode);
                edge.setTargetConnector(oldConnector);              
            }

            // Insert the edge.
            getGraph().getOwnerGraphManager().insert(edge, edge.getSourceNode(),
                    edge.getTargetNode());

            // Restore the original list of user defined points.
            edge.reroute(undoPointList);

            // Runs after the reroute, and does nothing if nestedGraphs was never filled.
            restoreMargins();
        }
    }

    /**
     * Redoes the user action that was last undone.
     * @exception Throwable
     */
    protected void redoAction() throws Throwable {
        // Only redo if an old node was recorded.
        if (getOldNode() != null) {
            // Remove the edge.
            getGraph().getOwnerGraphManager().remove(edge);

            if (mustReconnectSource()) {
                // Taken from the edge, which after undo holds the old node again. oldConnector is
                // not refreshed here, so any default connector chosen during undo stays.
                oldNode = (TSDNode) edge.getSourceNode();
                //reset the source node and source connector
                edge.setSourceNode(newNode);
                edge.setSourceConnector(newConnector);
            } else {
                oldNode = (TSDNode) edge.getTargetNode();
                //reset the target node and target connector
                edge.setTargetNode(newNode);
                edge.setTargetConnector(newConnector);
            }

            // Insert the edge.
            getGraph().getOwnerGraphManager().insert(edge, edge.getSourceNode(),
                    edge.getTargetNode());

            // Reroute accordingly the user defined points.
            edge.reroute(pointList);
        }
    }

    /**
     * Returns the old node the edge was connected to. Returns null before
     * the action has been performed.
     * @return oldNode
     */
    public TSDNode getOldNode() {
        return oldNode;
    }

    /**
     * Returns the new node.
     * @return newNode
     */
    public TSDNode getNewNode() {
        return newNode;
    }

    /**
     * Returns the old connector.
     * @return oldConnector
     */
    public TSConnector getOldConnector() {
        return oldConnector;
    }

    /**
     * Returns the new connector.
     * @return newConnector
     */
    public TSConnector getNewConnector() {
        return newConnector;
    }

    /**
     * Returns true if the edge source must be reconnected, false if the
     * target must be reconnected.
     */
    public boolean mustReconnectSource() {
        return reconnectSource;
    }

    /**
     * Returns the graph.
     * @return graph
     */
    public TSDGraph getGraph() {
        return graph;
    }

    /**
     * Returns the edge being reconnected.
     * @return edge
     */
    public TSDEdge getEdge() {
        return edge;
    }

    /**
     * Returns the list of points to routing (bends) of this edge on the
     * drawing area as the command is about to be performed.
     * @return pointList
     */
    public List getPointList() {
        return pointList;
    }

    /**
     * Captures the constant margins for each nested graph found in the
     * current main graph.
     */
    private void captureMargins() {
        TSDGraphManager manager;

        // Without a graph manager both lists keep their previous contents, which are null on the
        // first run.
        if ((manager = (TSDGraphManager) graph.getOwnerGraphManager()) != null) {
            nestedGraphs = new Vector();
            nestedGraphMargins = new Vector();
            // Get the set of nested graphs.
            TSNestingManager.buildNestedGraphList(
                    manager.getMainDisplayGraph(),
                    nestedGraphs, false
            );
            if (nestedGraphs != null) {
                for (Iterator graphIterator = nestedGraphs.iterator();
                        graphIterator.hasNext();) {
                    double[] margins = new double[4];
                    TSGraphTailor tailor =
                            ((TSDGraph) graphIterator.next()).getTailor();

                    // Stored as {left, right, bottom, top}, the order in which restoreMargins
                    // reads m[0] to m[3].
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
                // captureMargins fills one array per nested graph in the same iteration order, so
                // both iterators stay in step.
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
}
