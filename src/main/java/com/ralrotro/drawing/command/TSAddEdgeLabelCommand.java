package com.ralrotro.drawing.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.util.TSConstSize;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command class for adding edge labels to edges.
 */
public class TSAddEdgeLabelCommand extends TSCommand {

    /**
     * The displacement on the x-axis of the center of the label from the
     * center of the edge.
     */
    double x;

    /**
     * The displacement on the y-axis of the center of the label from the
     * center of the edge.
     */
    double y;

    /**
     * The text of the label.
     */
    String text;

    /**
     * The edge which this command acts on, providing direct and easy access to
     * the edge object.
     */
    TSDEdge edge;

    /**
     * The label that was created using the parameters provided, providing
     * direct and easy access to the x and y coordinate of the center of the
     * label .
     */
    TSEdgeLabel edgeLabel;

    /**
     * Set of graphs that may need to be updated.
     */
    List nestedGraphs;

    /**
     * The saved margins of nested graphs.
     */
    List savedMargins;

    /**
     * Constructor accepting the edge to which the label is added, and the
     * x and y center of the label, and the name of the label.
     *
     * @param edge the edge to which the label is added.
     * @param x    the x-center of the label.
     * @param y    the y-center of the label.
     * @param text the name of the label.
     */
    public TSAddEdgeLabelCommand(TSDEdge edge, double x, double y, String text) {
        super();

        // The edge must be non-null; doAction, undoAction and redoAction call it directly.
        this.edge = edge;
        this.x = x;
        this.y = y;
        this.text = text;
    }

    /**
     * The actual label addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void doAction() throws Throwable {
        // Margins are captured before the label exists, so undo can put every nested graph back as
        // it was.
        saveMargins();

        edgeLabel = edge.addLabel();

        // keep the label's local offset unchanged while setting its center
        TSConstSize localOffset = edgeLabel.getLocalOffset();
        edgeLabel.setText(text);
        edgeLabel.setCenter(x, y);
        edgeLabel.setLocalOffset(localOffset);
    }

    /**
     * Undoes the label addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void undoAction() throws Throwable {
        // The label is removed before restoreMargins, so the recomputed bounds no longer include
        // it.
        edge.remove(edgeLabel);

        restoreMargins();
    }

    /**
     * Redoes the label addition.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void redoAction() throws Throwable {
        // Reinserts the same label object, keeping its text, center and offset. Margins are not
        // saved again here.
        edge.insert(edgeLabel);
    }

    /**
     * Returns a list of affected objects.
     *
     * @return a list of affected objects.
     */
    public List getAffectedObjects() {
        List affectedObjects = new Vector();

        // The list is empty until doAction has created the label.
        if (edgeLabel != null) {
            affectedObjects.add(edgeLabel);
        }

        return affectedObjects;
    }

    /**
     * Cleanup that either undo or redo performed at the end of the end
     * of every operation.
     */
    protected void undoCleanup() {
        // The edgeLabel field is null until doAction has run.
        edgeLabel.dispose();
    }

    /**
     * Returns the displacement on the x-axis of the center of the label
     * from the center of the edge.
     *
     * @return The displacement on the x-axis of the center of the label
     *        from the center of the edge.
     */
    public double getX() {
        return x;
    }

    /**
     * Returns the displacement on the y-axis of the center of the label
     * from the center of the edge.
     *
     * @return The displacement on the y-axis of the center of the label
     *        from the center of the edge.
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
     * Returns the edge that has the label.
     *
     * @return The edge that has the label.
     */
    public TSDEdge getEdge() {
        return edge;
    }

    /**
     * Returns the label added by this command.
     *
     * @return the label added be this command.
     */
    public TSEdgeLabel getEdgeLabel() {
        return edgeLabel;
    }

    /**
     * Iterates through all the affected graphs and saves their margins.
     */
    private void saveMargins() {
        // Margins are saved only when the edge has an owning graph with a graph manager; otherwise
        // nestedGraphs stays null and undo leaves margins alone.
        if (edge.getOwner() != null &&
            (TSDGraphManager) ((TSDGraph) edge.getOwner()
            ).getOwnerGraphManager() != null) {
            TSDGraphManager gMgr =
                    (TSDGraphManager) ((TSDGraph) edge.getOwner()
                ).getOwnerGraphManager();

            nestedGraphs = new Vector();
            savedMargins = new Vector();

            // All nested graphs under the main display graph are collected, not only the edge's
            // own graph.
            TSNestingManager.buildNestedGraphList(gMgr.getMainDisplayGraph(), nestedGraphs, false);
            if (nestedGraphs != null) {
                Iterator iterator = nestedGraphs.iterator();

                while (iterator.hasNext()) {
                    // Order is left, right, bottom, top, matching the indices read in
                    // restoreMargins.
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
            // The two lists run in step, because saveMargins added one margin array per graph in
            // the same order.
            Iterator margIter = savedMargins.iterator();

            while (iter.hasNext()) {
                TSDGraph displayGraph = (TSDGraph) iter.next();
                TSGraphTailor tailor = displayGraph.getTailor();

                double[] margins = (double[]) margIter.next();

                // Original margins are read first and written back after the constant margins.
                // This restore changes only the constant margins.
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

                // Bounds are recomputed once this graph's margins are back.
                displayGraph.updateBounds();
            }
        }
    }

}
