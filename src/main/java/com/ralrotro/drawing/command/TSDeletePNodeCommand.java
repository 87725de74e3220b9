package com.ralrotro.drawing.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command to delete a path node.
 *
 */
public class TSDeletePNodeCommand extends TSCommand {

    TSDEdge edge;
    TSPNode pathNode;
    TSPEdge removedSegment;
    TSConstRect bounds;
    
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
     * Constructs a new delete-path-node command.
     *
     * @param pathNode The path node to delete.
     * @exception IllegalArgumentException Method argument is {@code null}
     *                                      or is not owned by an edge.
     */
    public TSDeletePNodeCommand(TSPNode pathNode) {
        if (pathNode == null || !pathNode.isOwned()) {
            throw new IllegalArgumentException();
        }
        // The owning edge is fixed here. An owner that is not a TSDEdge fails this cast.
        edge = (TSDEdge)pathNode.getOwner();
        this.pathNode = pathNode;
    }

    /**
     * Performs the delete.
     *
     * @exception Throwable If an error occurs that prevents the operation
     *                      from executing.
     */
    protected void doAction() throws Throwable {
        // The margins are captured before the segment is removed, so undo can return to the
        // pre-delete layout.
        captureMargins();
        // The removed segment is kept so undo can hand it back to insertPathSegment.
        removedSegment = edge.removePathSegment(pathNode);
        // The bounds are read after removal and used by redoAction to find the node again by
        // position.
        bounds = pathNode.getLocalBounds();
    }

    /**
     * Undoes the delete.
     *
     * @exception Throwable If an error occurs that prevents the operation
     *                      from undoing.
     */
    protected void undoAction() throws Throwable {
        // The segment is reinserted first, then the margins are restored, so the snapshot
        // overrides changes the insertion made.
        edge.insertPathSegment(pathNode, removedSegment);
        restoreMargins();
    }

    /**
     * Redoes the delete.
     *
     * @exception Throwable If an error occurs that prevents the operation
     *                      from redoing.
     */
    protected void redoAction() throws Throwable {
        // Redo does not call captureMargins, so the snapshot from the first doAction stays in use
        // for every later undo.
        Iterator pNodes=edge.pathNodes().iterator();
        while (pNodes.hasNext()) {
            TSPNode nextPNode = (TSPNode)pNodes.next();
            TSConstRect nextBounds = nextPNode.getLocalBounds();
            // A node matches when its bounds, shrunk by 1 on each side, lie inside the saved
            // bounds. For example, saved (0, 0, 10, 10) and a node at (-0.5, -0.5, 10.5, 10.5)
            // give (0.5, 0.5, 9.5, 9.5), which is inside.
            if (bounds.contains(nextBounds.getLeft()+1, nextBounds.getBottom()+1,
                    nextBounds.getRight()-1, nextBounds.getTop()-1)) {
                // The first match wins. If no node matches, the previously held pathNode is
                // removed.
                pathNode = nextPNode;
                break;
            }
        }
        removedSegment = edge.removePathSegment(pathNode);
        
    }

    /**
     * Cleans up resources allocated by this command.
     */
    protected void doCleanup() {
        pathNode.dispose();
    }
    
    /**
     * Returns the path node to delete.
     *
     * @return The path node to delete.
     */
    protected TSPNode getPathNode() {
        return pathNode;
    }
    
    /**
     * This method will capture the constant margins of all of the graphs
     * that exist within the hierarchy of graph that the owning edge is contained within
     */
    private void captureMargins() {
    // The command only does something if the owning edge is in a graph.
        if (edge.getOwner() != null) {
            TSDGraphManager gManager = (TSDGraphManager)((TSDGraph)edge.getOwner()).getOwnerGraphManager();
            if (gManager != null) {
                nestedGraphs = new Vector();
                marginSnapshots = new Vector();
                // The graph list comes from the main display graph, so every nested graph under
                // the manager gets a snapshot.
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
                        // The values are stored as left, right, bottom, top.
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
        // Here we recalculate the margins to undo any changes that the node deletion
        // made
        if (nestedGraphs != null) {
            Iterator graphs = nestedGraphs.iterator();
            // The nth margin array belongs to the nth graph, so both lists must keep the same
            // order.
            Iterator margins = marginSnapshots.iterator();
            while (graphs.hasNext()) {
                TSDGraph graph = (TSDGraph)graphs.next();
                TSGraphTailor t = graph.getTailor();
                double[] margin = (double[])margins.next();

                // The originals are saved before the constant margins are set and restored after,
                // leaving them unchanged.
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

                // The bounds are updated once all four margins are back.
                graph.updateBounds();
            }
        }
    }
}
