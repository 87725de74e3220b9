package com.ralrotro.drawing.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Inserts a node into a graph.

 */
 public class TSInsertNodeCommand extends TSCommand {
     
     TSDGraph graph;
     TSDNode node;
     
     /**
      * This list is used to keep track of the nested graphs whose margins
      * are repaired on undo.
      */
     List nestedGraphs;
     
     /**
      * This list is used to keep track of the original values of the margins for
      * the graphs in the nested graph list.
      */
     List marginSnapshots;
     
     /**
      * Constructs a new insert-node command.
      *
      * @param graph The graph into which the node will be inserted.
      * @param node The node being inserted.
      */
     public TSInsertNodeCommand(TSDGraph graph, TSDNode node) {
         // Neither argument is checked here. A null graph fails with a NullPointerException when
         // doAction runs.
         this.graph = graph;
         this.node = node;
     }
     
     /**
      * Inserts the node.
      *
      * @exception Throwable If the operation encounters an error.
      */
     protected void doAction() throws Throwable {
         // No margin snapshot is taken here, so undo restores only what setMarginLists supplied.
         graph.insert(node);
     }
     
     /**
      * Removes the node.
      *
      * @exception Throwable If the operation encounters an error.
      */
     protected void undoAction() throws Throwable {
         // The node is removed before the margins are restored, so the saved values override the
         // changes the removal made.
         graph.remove(node);
         restoreMargins();
     }
     
     /**
      * Returns a list containing the node that will be affected by this command.
      *
      * @return A list containing the node that will be affected by this command.
      */
     public List getAffectedObjects() {
         // A new list is built on each call. It is empty when the node is null.
         List objects = new Vector();
         if (node != null) {
             objects.add(node);
             }
         return objects;
     }
     
     /**
      * Cleans up resources when this command is undone.
      */
     protected void undoCleanup() {
         node.dispose();
     }
     
     /**
      * Returns the graph into which the node will be inserted.
      *
      * @return The graph into which the node will be inserted.
      */
     public TSDGraph getGraph() {
         return graph;
     }
     
     /**
      * Returns the node to be inserted.
      *
      * @return The node to be inserted.
      */
     public TSDNode getNode() {
         return node;
     }

     		/**
     		 * This method will capture the constant margins of all of the graphs
     		 * that exist within the hierarchy of the graph this command inserts into
     		 */
     		private void captureMargins() {
     			// The command only does something if the graph has a graph manager.
     			TSDGraphManager gManager = (TSDGraphManager)graph.getOwnerGraphManager();
    			if (gManager != null) {
    				nestedGraphs = new Vector();
    				marginSnapshots = new Vector();

    				// The list is built from the main display graph so that all nested graphs of
    				// the manager are covered.
    				TSNestingManager.buildNestedGraphList(gManager.getMainDisplayGraph(), nestedGraphs, false);
    				if (nestedGraphs != null) {
    					Iterator iter = nestedGraphs.iterator();
    					while (iter.hasNext()) {
    						// store all of the margin's values so we can reset them when
    						// we undo the insertion.
    						double[] margins = new double[4];
    						TSGraphTailor t = ((TSDGraph)iter.next()).getTailor();
    						margins[0] = t.getLeftConstantMargin();
    						margins[1] = t.getRightConstantMargin();
    						margins[2] = t.getBottomConstantMargin();
    						margins[3] = t.getTopConstantMargin();
    						// The order is left, right, bottom, top, matching the indices read in
    						// restoreMargins.
    						marginSnapshots.add(margins);
    					}
    				}
    			}
    		}
    		
    		/**
    		 * This method will restore all of the margins for all of the captured
    		 * nested graphs.
    		 */
    		private void restoreMargins() {
    			// Here we recalculate the margins to undo any changes that the node
    			// removal made
    			if (nestedGraphs != null) {
    				// When no lists were set, undo only removes the node and restores no margins.
    				Iterator graphs = nestedGraphs.iterator();
    				Iterator margins = marginSnapshots.iterator();
    				while (graphs.hasNext()) {
    					TSDGraph graph = (TSDGraph)graphs.next();
    					TSGraphTailor t = graph.getTailor();
    					// The margin list must be at least as long as the graph list, or next()
    					// throws NoSuchElementException.
    					double[] margin = (double[])margins.next();
    					
    					// The original margins are held across the setters below and put back
    					// unchanged.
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
    					
    					// The bounds are recomputed after the margins so the graph size reflects
    					// them.
    					graph.updateBounds();
    				}
    			}
    		}
     
     /**
      * Sets the previously captured nested graphs and their margins, which
      * are restored when this command is undone.
      */
     public void setMarginLists(List graphSnapshot, List marginSnapshot) {
         // Copies are taken, so later changes to the caller's lists do not reach this command. A
         // null argument throws NullPointerException. Both lists must share the same order, one
         // array of left, right, bottom, top per graph.
         nestedGraphs = new Vector(graphSnapshot);
         marginSnapshots = new Vector(marginSnapshot);
     }
     
}
