package com.ralrotro.drawing.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command class for adding node labels to nodes.
 */
public class TSAddNodeLabelCommand extends TSCommand {

    /**
     * The displacement on the x-axis of the center of the label from the
     * center of the node, provided a node center-based label was required.
     */
    double x;

    /**
     * The displacement on the y-axis of the center of the label from the
     * center of the node, provided a node center-based label was required.
     */
    double y;

    /**
     * The anchor of the label.
     */
    String anchor;

    /**
     * The distance of the anchor from the node.
     */
    double distance;

    /**
     * Indicates whether to maintain a label center or edge position.
     */
    boolean useCenter;

    /**
     * The text of the label.
     */
    String text;

    /**
     * The node which this command acts on, providing direct and easy access to
     * the node object.
     */
    TSDNode node;

    /**
     * The label that was created using the parameters provided, providing
     * direct and easy access to the x and y coordinate of the center of the
     * label .
     */
    TSNodeLabel nodeLabel;

    /**
     * Set of graphs that may need to be updated.
     */
    List nestedGraphs;

    /**
     * The saved margins of nested graphs.
     */
    List savedMargins;

    /**
     * Constructor accepting the node to which the label is added, and the names
     * of the label.
     *
     * @param node the node to which the label is added.
     * @param x    the displacement on the x-axis of the center of the label
     *             from the center of the node.
     * @param y    the y-coordinate of the center of the label.
     * @param text the name of the label.
     */
    public TSAddNodeLabelCommand(TSDNode node,
                                 double x, double y,
                                 String text) {
        super();

        this.node = node;
        this.x = x;
        this.y = y;
        this.text = text;
        // With this constructor anchor stays null and distance stays 0; doAction uses only x and
        // y.
        useCenter = true;
    }

    /**
     * Constructor accepting the node to which the label is added, and the
     * anchor and offset of the label, and the name of the label.
     *
     * @param node     the node to which the label is added.
     * @param anchor   the anchor of the label.
     * @param distance the distance of the anchor from the node.
     * @param text     the name of the label.
     */
    public TSAddNodeLabelCommand(TSDNode node,
                                 String anchor,
                                 double distance,
                                 String text) {
        super();

        this.node = node;
        this.anchor = anchor;
        this.distance = distance;
        this.text = text;
        // Here x and y stay 0, so getX and getY return 0 for an anchored label.
        useCenter = false;
    }

    /**
     * The actual label addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void doAction() throws Throwable {
        // Margins are captured before the label exists, so undo can return every nested graph to
        // its earlier margins.
        saveMargins();

        nodeLabel = node.addLabel();
        nodeLabel.setText(text);
        // useCenter is fixed by the constructor used. It picks between a center position and an
        // anchor with distance, and only the chosen pair is applied.
        if (useCenter) {
            nodeLabel.setCenter(x, y);
        } else {
            nodeLabel.setOffset(anchor, distance);
        }
    }

    /**
     * Undoes the label addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void undoAction() throws Throwable {
        // The label is removed before margins are restored, so updateBounds sees the node without
        // it.
        node.remove(nodeLabel);

        restoreMargins();
    }

    /**
     * Redoes the label addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void redoAction() throws Throwable {
        // Reinserts the same label object with its text and position. Margins are not saved again.
        node.insert(nodeLabel);
    }

    /**
     * Returns a list of affected objects.
     *
     * @return The list of affected objects.
     */
    public List getAffectedObjects() {
        List affectedObjects = new Vector();

        // The list is empty until doAction has created the label.
        if (nodeLabel != null) {
            affectedObjects.add(nodeLabel);
        }

        return affectedObjects;
    }

    /**
     * Cleanup that either undo or redo performed at the end of the end
     * of every operation.
     */
    protected void undoCleanup() {
        // The nodeLabel field is null until doAction has run.
        nodeLabel.dispose();
    }

    /**
     * Returns the displacement on the x-axis of the center of the label
     * from the center of the node.
     *
     * @return The displacement on the x-axis of the center of the label
     *        from the center of the node.
     */
    public double getX() {
        return x;
    }

    /**
     * Returns the displacement on the y-axis of the center of the label
     * from the center of the node.
     *
     * @return The displacement on the y-axis of the center of the label
     *        from the center of the node.
     */
    public double getY() {
        return y;
    }

    /**
     * Returns the name of the label.
     *
     * @return The name of the label.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the node that has the label.
     *
     * @return The node that has the label.
     */
    public TSDNode getNode() {
        return node;
    }

    /**
     * Returns the label added by this command.
     *
     * @return the label added by this command.
     */
    public TSNodeLabel getNodeLabel() {
        return nodeLabel;
    }

    /**
     * Iterates through all the affected graphs and saves their margins.
     */
    private void saveMargins() {
        // Margins are saved only when the node has an owning graph with a graph manager; otherwise
        // nestedGraphs stays null and restoreMargins skips everything.
        if (node.getOwner() != null &&
            (TSDGraphManager) ((TSDGraph) node.getOwner()
            ).getOwnerGraphManager() != null) {
            TSDGraphManager gMgr =
                    (TSDGraphManager) ((TSDGraph) node.getOwner()
                ).getOwnerGraphManager();

            nestedGraphs = new Vector();
            savedMargins = new Vector();

            // Collects every nested graph under the main display graph, not only the one holding
            // this node.
            TSNestingManager.buildNestedGraphList(gMgr.getMainDisplayGraph(), nestedGraphs, false);
            if (nestedGraphs != null) {
                Iterator iterator = nestedGraphs.iterator();

                while (iterator.hasNext()) {
                    // Slot order is left, right, bottom, top; restoreMargins depends on the same
                    // indices.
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
            // Margin arrays were added in the same order as the graphs, so both iterators advance
            // together.
            Iterator margIter = savedMargins.iterator();

            while (iter.hasNext()) {
                TSDGraph displayGraph = (TSDGraph) iter.next();
                TSGraphTailor tailor = displayGraph.getTailor();

                double[] margins = (double[]) margIter.next();

                // Originals are read before the constant margins are set and written back
                // afterwards, so only the constant margins change.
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

                // Bounds are recomputed per graph after its margins are restored.
                displayGraph.updateBounds();
            }
        }
    }


}
