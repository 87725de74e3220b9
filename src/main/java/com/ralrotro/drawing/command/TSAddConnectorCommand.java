package com.ralrotro.drawing.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command class for adding connectors to nodes.
 */
public class TSAddConnectorCommand extends TSCommand {

    /**
     * The constant x offset from the anchor point of the connector.
     */
    double constantXOffset;

    /**
     * The constant y offset from the anchor point of the connector.
     */
    double constantYOffset;

    /**
     * The proportional x offset from the anchor point of the connector.
     */
    double proportionalXOffset;

    /**
     * The proportional y offset from the anchor point of the connector.
     */
    double proportionalYOffset;

    /**
     * Set to true if this connector can be specified anchored.
     */
    boolean specified;

    /**
     * Set to true if this connector can be user moved.
     */
    boolean movable;

    /**
     * The node for which we are adding a connector, providing
     * direct and easy access to the node object.
     */
    TSDNode node;

    /**
     * The edges disconnected from the connector by undoAction().
     */
    List disconnectedEdges;

    /**
     * The connector that was created using the parameters provided.
     */
    TSConnector connector;

    /**
     * Set of graphs that may need to be updated.
     */
    List nestedGraphs;

    /**
     * The saved margins of nested graphs.
     */
    List savedMargins;

    /**
     * Constructor accepting the node to which the connector is added, and the
     * connector's offsets, fully qualifying the connector.
     *
     * @param node               the node to which the connector is added.
     * @param constantXOffset    the constant x-offset from the anchor point of
     *                           the connector.
     * @param constantYOffset    the constant y-offset from the anchor point of
     *                           the connector.
     * @param proportionalXOffset the proportional-offset from the anchor point
     *                           of the connector.
     * @param proportionalYOffset the proportional-offset from the anchor point
     *                           of the connector.
     * @param specified          set to true if this connector can be specified
     *                           anchored.
     * @param movable            set to true if this connector can be user
     *                           moved.
     */
    public TSAddConnectorCommand(TSDNode node,
                                 double constantXOffset,
                                 double constantYOffset,
                                 double proportionalXOffset,
                                 double proportionalYOffset,
                                 boolean specified,
                                 boolean movable) {
        super();

        // The node must be non-null; doAction, undoAction and redoAction call it directly, and
        // saveMargins reads its owner.
        this.node = node;
        this.connector = null;
        this.constantXOffset = constantXOffset;
        this.constantYOffset = constantYOffset;
        this.proportionalXOffset = proportionalXOffset;
        this.proportionalYOffset = proportionalYOffset;
        this.specified = specified;
        this.movable = movable;

        // Filled by undoAction with the edges detached when the connector is removed; redoAction
        // reconnects every edge in it to the same connector object.
        disconnectedEdges = new Vector();
    }

    /**
     * Constructor accepting the node to which the connector is added, and the
     * connector's offsets, and defauting the rest of the connector's
     * properties.
     *
     * @param node               the node to which the connector is added.
     * @param constantXOffset    the constant x-offset from the anchor point of
     *                           the connector.
     * @param constantYOffset    the constant y-offset from the anchor point of
     *                           the connector.
     * @param proportionalXOffset the proportional-offset from the anchor point
     *                           of the connector.
     * @param proportionalYOffset the proportional-offset from the anchor point
     *                           of the connector.
     */
    public TSAddConnectorCommand(TSDNode node,
                                 double constantXOffset,
                                 double constantYOffset,
                                 double proportionalXOffset,
                                 double proportionalYOffset) {
        // Defaults to a connector that can be specified anchored but cannot be moved by the user.
        this(node, constantXOffset, constantYOffset, proportionalXOffset, proportionalYOffset, true, false);
    }

    /**
     * The actual connector addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void doAction() throws Throwable {
        // Margins are captured before the connector exists, so undo can return every nested graph
        // to its state before this command.
        saveMargins();

        // Offsets and flags go onto the new connector right after creation; only its reference is
        // kept, so redo reinserts this same object with these settings.
        connector = node.addConnector();
        connector.setLocalConstantXOffset(constantXOffset);
        connector.setLocalConstantYOffset(constantYOffset);
        connector.setProportionalXOffset(proportionalXOffset);
        connector.setProportionalYOffset(proportionalYOffset);
        connector.setSpecified(specified);
        connector.setMovable(movable);
    }

    /**
     * Undoes the connector addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void undoAction() throws Throwable {
        // Edges are gathered before the connector is removed from the node. Each path edge is
        // replaced by the drawing edge that owns it, because redo reconnects whole edges.
        for (TSPEdge edge : (List<TSPEdge>) connector.disconnectedEdges()) {
            disconnectedEdges.add((TSDEdge) edge.getOwner());
        }

        node.remove(connector);

        // Margins are restored after the removal, so the updateBounds calls in restoreMargins see
        // the node without the connector.
        restoreMargins();
    }

    /**
     * Redoes the connector addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void redoAction() throws Throwable {
        // The same connector object is reinserted, so a reference obtained through getConnector
        // stays valid across undo and redo.
        node.insert(connector);

        for (Object edge: disconnectedEdges) {
            // The end is chosen by comparing the source node with this node. An edge whose source
            // and target are both this node is reconnected at its source end only.
            if (((TSEdge) edge).getSourceNode() == node) {
                ((TSDEdge) edge).setSourceConnector(connector);
            } else {
                ((TSDEdge) edge).setTargetConnector(connector);
            }
        }
    }

    /**
     * Cleanup that either undo or redo performed at the end of the end
     * of every operation.
     */
    protected void undoCleanup() {
        // The connector field is null until doAction has run.
        connector.dispose();
    }

    /**
     * Returns the constant x offset from the anchor point.
     *
     * @return The constant x offset from the anchor point.
     */
    public double getConstantXOffset() {
        return constantXOffset;
    }

    /**
     * Returns the constant y offset from the anchor point.
     *
     * @return The constant y offset from the anchor point.
     */
    public double getConstantYOffset() {
        return constantYOffset;
    }

    /**
     * Returns the proportional x offset from the node center.
     *
     * @return The proportional x offset from the node center.
     */
    public double getMagnifiedXOffset() {
        return proportionalXOffset;
    }

    /**
     * Returns the proportional x offset from the node center.
     *
     * @return The proportional x offset from the node center.
     */
    public double getProportionalXOffset() {
        return proportionalXOffset;
    }

    /**
     * Returns the proportional y offset from the node center.
     *
     * @return The proportional y offset from the node center.
     */
    public double getMagnifiedYOffset() {
        return proportionalYOffset;
    }

    /**
     * Returns the proportional y offset from the node center.
     *
     * @return The proportional y offset from the node center.
     */
    public double getProportionalYOffset() {
        return proportionalYOffset;
    }

    /**
     * Returns true if the connector is movable by the user.
     *
     * @return True if the connector is movable by the user.
     */
    public boolean isMovable() {
        return movable;
    }

    /**
     * Returns true if the connector can be specified as a connector for
     * attaching edges.
     *
     * @return True if the connector can be specified as a connector for
     *        attaching edges.
     */
    public boolean isSpecified() {
        return specified;
    }

    /**
     * Returns the node that has the connector added.
     *
     * @return The node that has the connector added.
     */
    public TSDNode getNode() {
        return node;
    }

    /**
     * Returns the connector added by this command.
     *
     * @return the connector added by this command.
     */
    public TSConnector getConnector() {
        return connector;
    }

    /**
     * Iterates through all the affected graphs and saves their margins.
     */
    private void saveMargins() {
        // Margins are saved only when the node sits in a graph that has a graph manager; otherwise
        // nestedGraphs stays null and restoreMargins does nothing.
        if (node.getOwner() != null &&
            (TSDGraphManager) ((TSDGraph) node.getOwner()
            ).getOwnerGraphManager() != null) {
            TSDGraphManager gMgr =
                    (TSDGraphManager) ((TSDGraph) node.getOwner()
                ).getOwnerGraphManager();

            nestedGraphs = new Vector();
            savedMargins = new Vector();

            // The list covers every nested graph reachable from the main display graph, not only
            // the node's own graph, so all of them are restored on undo.
            TSNestingManager.buildNestedGraphList(gMgr.getMainDisplayGraph(), nestedGraphs, false);
            if (nestedGraphs != null) {
                Iterator iterator = nestedGraphs.iterator();

                while (iterator.hasNext()) {
                    // Slots hold left, right, bottom and top in that order; restoreMargins reads
                    // them back by the same indices.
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
            // Both lists were filled in the same order by saveMargins, so the n-th margin array
            // belongs to the n-th graph.
            Iterator margIter = savedMargins.iterator();

            while (iter.hasNext()) {
                TSDGraph displayGraph = (TSDGraph) iter.next();
                TSGraphTailor tailor = displayGraph.getTailor();

                double[] margins = (double[]) margIter.next();

                // The original margins are read before the constant margins are set and written
                // back afterwards. Whatever the setters do to them, the originals come out of this
                // restore unchanged.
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

                // Bounds are recomputed after each graph's margins change.
                displayGraph.updateBounds();
            }
        }
    }
}
