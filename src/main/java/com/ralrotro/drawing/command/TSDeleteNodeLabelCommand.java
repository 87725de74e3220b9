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
 * A command to delete a node label.
 *
 */
 public class TSDeleteNodeLabelCommand extends TSCommand {
     
     TSDNode node;
     TSNodeLabel nodeLabel;
    
     /**
      * This list is used to keep track of the nested graphs of the graph
      * manager that owns the node, so that their margins can be repaired
      * on undo.
      */
     List nestedGraphs;
    
     /**
      * This list is used to keep track of the original values of the margins for
      * the graphs in the nested graph list.
      */
     List marginSnapshots;
     
     /**
      * Constructs a new delete-node-label command.
      *
      * @param nodeLabel The node label to delete.
      * @exception IllegalArgumentException Method argument is {@code null}
      *                                      or is not owned by a node.
      */
     public TSDeleteNodeLabelCommand(
         TSNodeLabel nodeLabel) {
             
         if (nodeLabel == null || !nodeLabel.isOwned()) {
             throw new IllegalArgumentException();
         }
         // The owner is taken at construction, so later moves of the label do not change which
         // node this command acts on. An owner that is not a TSDNode fails this cast.
         node = (TSDNode)nodeLabel.getOwner();
         this.nodeLabel = nodeLabel;
     }
     
     /**
      * Performs the delete.
      *
      * @exception Throwable If an error occurs that prevents the operation
      *                      from executing.
      */
     protected void doAction() throws Throwable {
         // The capture comes before the remove, so the snapshot reflects the drawing with the
         // label still on the node.
         captureMargins();
         node.remove(nodeLabel);
     }
     
     /**
      * Undoes the delete.
      *
      * @exception Throwable If an error occurs that prevents the operation
      *                      from undoing.
      */
     protected void undoAction() throws Throwable {
         // The restore must follow the insert, since the insert may change margins that the
         // snapshot is meant to override.
         node.insert(nodeLabel);
         restoreMargins();
     }
     
     /**
      * Cleans up resources allocated by this command.
      */
     protected void doCleanup() {
         nodeLabel.dispose();
     }
     
     /**
      * Returns the label to be deleted.
      *
      * @return The label to be deleted.
      */
     protected TSNodeLabel getNodeLabel() {
         return nodeLabel;
     }
     
    /**
     * This method will capture the constant margins of all of the graphs
     * that exist within the hierarchy of graph that this node is contained within
     */
    private void captureMargins() {
    // The command only does something if this node is in a graph.
        if (node.getOwner() != null) {
            TSDGraphManager gManager = (TSDGraphManager)((TSDGraph)node.getOwner()).getOwnerGraphManager();
            if (gManager != null) {
                // New lists are made on every run, so a repeated doAction discards the previous
                // snapshot.
                nestedGraphs = new Vector();
                marginSnapshots = new Vector();
                // The list starts at the main display graph, not only the node's own graph, so
                // margins are saved for every nested graph of the manager.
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
                        // Each entry is left, right, bottom, top at indices 0 to 3.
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
        // Here we recalculate the margins to undo any changes that the node label
        // undeletion made
        if (nestedGraphs != null) {
            // A null list means no capture happened (no owning graph or manager), so undo leaves
            // the margins alone.
            Iterator graphs = nestedGraphs.iterator();
            Iterator margins = marginSnapshots.iterator();
            while (graphs.hasNext()) {
        	TSDGraph graph = (TSDGraph)graphs.next();
        	TSGraphTailor t = graph.getTailor();
        	// The snapshot list must hold at least one entry per graph. A shorter list makes
        	// next() throw NoSuchElementException.
        	double[] margin = (double[])margins.next();
			
        	// The originals are saved first and reapplied after the constant margins are set, so
        	// they end up as they were before this restore.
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

        	// The bounds are refreshed after all four margins are set so the graph size matches
        	// them.
        	graph.updateBounds();
            }
        }
    }
 }
