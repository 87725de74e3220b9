package com.ralrotro.drawing.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command to delete an edge label.
 *
 */
public class TSDeleteEdgeLabelCommand extends TSCommand {
    
    TSDEdge edge;
    TSEdgeLabel edgeLabel;
    
    /**
     * This list is used to keep track of the nested graphs of the graph
     * manager that owns the edge, so that their margins can be repaired
     * on undo.
     */
    List nestedGraphs;
    
    /**
     * This list is used to keep track of the original values of the margins for
     * the graphs in the nested graph list.
     */
    List marginSnapshots;

    /**
     * Constructs a new delete-edge-label command.
     *
     * @param edgeLabel The edge label to delete.
     * @exception IllegalArgumentException Method argument is {@code null}
     *                                      or is not owned by an edge.
     */
    public TSDeleteEdgeLabelCommand(
        TSEdgeLabel edgeLabel) {
            
        if (edgeLabel == null || !edgeLabel.isOwned()) {
            throw new IllegalArgumentException();
        }
        // The owner is read once here, so do and undo act on this edge even if the label later
        // moves. An owner that is not a TSDEdge fails this cast with a ClassCastException.
        edge = (TSDEdge)edgeLabel.getOwner();
        this.edgeLabel = edgeLabel;
    }
    
    /**
     * Performs the delete.
     *
     * @exception Throwable If an error occurs that prevents the operation
     *                      from executing.
     */
    protected void doAction() throws Throwable {
        // The snapshot must be taken before the remove so that it holds the margins as they were
        // while the label was present.
        captureMargins();
        edge.remove(edgeLabel);
    }
    
    /**
     * Undoes the delete.
     *
     * @exception Throwable If an error occurs that prevents the operation
     *                      from undoing.
     */
    protected void undoAction() throws Throwable {
        // The label is reinserted first and the margins are restored after it, so the saved values
        // override whatever the insertion changed.
        edge.insert(edgeLabel);
        restoreMargins();
    }
    
    /**
     * Cleans up resources allocated by this command.
     */
    protected void doCleanup() {
        edgeLabel.dispose();
    }
    
    /**
     * Returns the label to be deleted.
     *
     * @return The label to be deleted.
     */
    protected TSEdgeLabel getEdgeLabel() {
        return edgeLabel;
    }

	/**
	 * This method will capture the constant margins of all of the graphs
	 * that exist within the hierarchy of the graph that this edge is contained within
	 */
	private void captureMargins() {
		// The command only does something if this edge is in a graph.
		if (edge.getOwner() != null) {
			TSDGraphManager gManager = (TSDGraphManager)((TSDGraph)edge.getOwner()).getOwnerGraphManager();
			if (gManager != null) {
				// Fresh lists are made on each run, so a repeated doAction replaces the older
				// snapshot instead of adding to it.
				nestedGraphs = new Vector();
				marginSnapshots = new Vector();

				TSNestingManager.buildNestedGraphList(gManager.getMainDisplayGraph(), nestedGraphs, false);
				if (nestedGraphs != null) {
					Iterator iter = nestedGraphs.iterator();
					while (iter.hasNext()) {
						// store all of the margin's values so we can reset them when
						// we undo the deletion.
						double[] margins = new double[4];
						TSGraphTailor t = ((TSDGraph)iter.next()).getTailor();
						margins[0] = t.getLeftConstantMargin();
						margins[1] = t.getRightConstantMargin();
						margins[2] = t.getBottomConstantMargin();
						margins[3] = t.getTopConstantMargin();
						// The array order is left, right, bottom, top, and restoreMargins reads it
						// in that same order.
						marginSnapshots.add(margins);
					}
				}
			}
		}
	}
	
	/**
	 * This method will restore all of the margins for all of the captured
	 * nested graphs.
	 */
	private void restoreMargins() {
		// Here we recalculate the margins to undo any changes that the edge label
		// undeletion made
		if (nestedGraphs != null) {
			// nestedGraphs stays null when the edge had no graph or graph manager at delete time,
			// and then nothing is restored.
			Iterator graphs = nestedGraphs.iterator();
			// Both lists are walked in step, so the nth array belongs to the nth graph.
			Iterator margins = marginSnapshots.iterator();
			while (graphs.hasNext()) {
				TSDGraph graph = (TSDGraph)graphs.next();
				TSGraphTailor t = graph.getTailor();
				double[] margin = (double[])margins.next();
				
				// The original margins are read before the constant margins are set and written
				// back afterwards, so the setters leave them unchanged.
				double oLeft = t.getOriginalLeftConstantMargin();
				double oRight = t.getOriginalRightConstantMargin();
				double oBottom = t.getOriginalBottomConstantMargin();
				double oTop = t.getOriginalTopConstantMargin();
				
				t.setLeftConstantMargin(margin[0]);
				t.setRightConstantMargin(margin[1]);
				t.setBottomConstantMargin(margin[2]);
				t.setTopConstantMargin(margin[3]);
				
				t.setOriginalLeftConstantMargin(oLeft);
				t.setOriginalRightConstantMargin(oRight);
				t.setOriginalBottomConstantMargin(oBottom);
				t.setOriginalTopConstantMargin(oTop);
				
				// The bounds are recomputed so that the graph reflects the restored margins.
				graph.updateBounds();
			}
		}
	}

}
