package com.ralrotro.complexity.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.util.TSDList;
import com.ralrotro.util.command.TSCommand;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The base class for all collapse commands that merely changes the manager call
 * with appropriate parameter values.
 * 
 * <p>
 * The storeOldMargins() and restoreMargins() methods are used to reset the
 * margins of the nested graphs of the main display graph after an undo.
 * </p>
 */
public class TSCollapseCommand extends TSCommand {
    /**
     * TSDNodes to collapse.
     */
    List nodes;

    /**
     * Whether meta-edges need to be compressed.
     */
    protected boolean compressMetaEdges;

    /**
     * List of nested TSDGraphs for restoring their margins.
     */
    List nestedGraphs;

    /**
     * List of saved margins for restoring margins.
     */
    List savedMargins;

    /**
     * Default constructor.
     */
    public TSCollapseCommand() {
        // Starts empty. doAction, undoAction and storeOldMargins all read the first element, so at
        // least one node must be in the list before the command runs.
        nodes = new Vector();
    }

    /**
     * Constructor that takes TSDGraph. Collapses everything within the
     * given TSDGraph.
     * <br>
     * @param graph <code>TSDGraph</code> whose all contained nested graphs will
     *            be collapsed.
     * @param allLevels <code>true</code> to collapse nested graphs of all levels
     *            of nesting in the specified <code>graph</code>.
     */
    public TSCollapseCommand(TSDGraph graph, boolean allLevels) {
        nodes = new Vector();
        List nestedGraphList = new TSDList();
        // With allLevels false, only the nested graphs directly inside graph are gathered.
        // Otherwise graphs at every nesting level are gathered.
        if (!allLevels) {
            TSNestingManager.buildNestedGraphList(graph, nestedGraphList, false);
        } else {
            TSNestingManager.buildAllNestedGraphList(graph, nestedGraphList, false);
        }
        for (Iterator iter = nestedGraphList.iterator(); iter.hasNext();) {
            TSDGraph nestedGraph = (TSDGraph) iter.next();
            // Only nested graphs whose parent is a node give a node to collapse. Graphs with any
            // other parent are skipped.
            if (nestedGraph.getParent() instanceof TSDNode) {
                TSDNode node = (TSDNode) nestedGraph.getParent();
                nodes.add(node);
            }
        }
        // this is needed because all constructors may be called with lists of
        // size()=0
        if (nodes.size() == 0) {
            // An empty command stays off the undo stack, so undo never reaches undoAction, which
            // reads the first node.
            setAddToUndoStack(false);
        }
        // The manager's current meta-edge setting is captured here, so later do and undo run with
        // the value in force when the command was built.
        compressMetaEdges = ((TSDGraphManager) graph.getOwner()).isCompressMetaEdges();
    }

    /**
     * Constructor that takes a list of TSDNodes to collapse. All these should
     * be owned by the same TSDGraphManager.
     * 
     * @param nodes List of TSDNodes to collapse.
     */
    public TSCollapseCommand(List nodes) {

        // A null list is replaced by an empty one so the size check below cannot fail.
        if (nodes != null) {
            // The caller's list is kept by reference, so later changes to it change what this
            // command collapses.
            this.nodes = nodes;
        } else {
            this.nodes = new Vector();
        }

        // this is needed because all constructors may be called with lists of
        // size()=0
        if (this.nodes.size() == 0) {
            setAddToUndoStack(false);
            // With no node there is no manager to ask, so compression defaults to true.
            compressMetaEdges = true;
        } else {
            // The first node's owner graph's owner serves as the manager for the whole list, which
            // is why all nodes must share one manager.
            compressMetaEdges = ((TSDGraphManager) ((TSDNode) this.nodes.get(0)).getOwner().getOwner()).isCompressMetaEdges();
        }

    }

    /**
     * Constructor that takes a single TSDNode.
     * 
     * @param node <code>TSDNode</code> that will be collapsed.
     */
    public TSCollapseCommand(TSDNode node) {

        // Delegating with null gives an empty list and turns undo recording off. The next lines
        // correct both.
        this((List) null);
        nodes.add(node);
        // The list now holds one node, so recording is turned back on.
        setAddToUndoStack(true);
        compressMetaEdges = ((TSDGraphManager) node.getOwner().getOwner()).isCompressMetaEdges();

    }

    /*
     * Collapses the nodes in the given nodes list
     * 
     * @see com.ralrotro.util.command.TSCommand#doAction()
     */
    protected void doAction() throws Throwable {
        if (nodes.size() == 0) {
            return;
        }
        // Margins are saved before any collapse so undo can put them back.
        storeOldMargins();
        TSDGraphManager manager = (TSDGraphManager) ((TSDNode) nodes.get(0)).getOwner().getOwner();
        boolean oldCompMetaEdges = manager.isCompressMetaEdges();
        // The command's own setting applies only while collapsing. The manager's prior value is
        // put back afterwards.
        manager.setCompressMetaEdges(compressMetaEdges);
        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            TSDNode node = (TSDNode) iter.next();
            // Nodes without a child graph, or already collapsed, are skipped, so a node listed
            // twice is collapsed once.
            if (node.getChildGraph() != null) {
                if (node.isExpanded()) {
                    TSNestingManager.collapse(node);
                }
            }
        }
        manager.setCompressMetaEdges(oldCompMetaEdges);
    }

    /*
     * Expands the collapsed nodes in reverse order, undoing the operation.
     * 
     * @see com.ralrotro.util.command.TSCommand#undoAction()
     */
    protected void undoAction() throws Throwable {
        TSDGraphManager manager = (TSDGraphManager) ((TSDNode) nodes.get(0)).getOwner().getOwner();
        boolean oldCompMetaEdges = manager.isCompressMetaEdges();
        manager.setCompressMetaEdges(compressMetaEdges);
        List reverseNodes = new Vector();
        reverseNodes.addAll(nodes);
        // Expansion runs in the reverse of the collapse order. For nodes [A, B], doAction
        // collapses A then B, and undo expands B then A.
        Collections.reverse(reverseNodes);
        for (Iterator iter = reverseNodes.iterator(); iter.hasNext();) {
            TSDNode node = (TSDNode) iter.next();
            if (node.getChildGraph() != null) {
                if (!node.isExpanded()) {
                    TSNestingManager.expand(node);
                }
            }
        }
        manager.setCompressMetaEdges(oldCompMetaEdges);
        // Margins are restored after all expansions, so whatever the expand calls changed is
        // overwritten with the values saved in doAction.
        restoreMargins();
    }

    /*
     * Returns the nodes, edges and labels affected by collapsing the nodes.
     */
    public List getAffectedObjects() {
        List affected = new Vector();
        affected.addAll(nodes);
        List edges = new Vector();
        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            TSDNode node = (TSDNode) iter.next();
            // add the labels from the nodes being collapsed
            affected.addAll(node.labels());
            // Intergraph edges touching the node are gathered besides its in and out edges. An
            // edge joining two listed nodes is added once per end, so the result can hold
            // duplicates.
            edges.addAll(node.buildIncidentIntergraphEdgeList(true, true, false, true));
            edges.addAll(node.inEdges());
            edges.addAll(node.outEdges());
        }
        // add the in and out edges connected to the collapsed nodes
        for (Iterator iter = edges.iterator(); iter.hasNext();) {
            TSDEdge edge = (TSDEdge) iter.next();
            affected.add(edge);
            affected.addAll(edge.labels());
        }
        return affected;
    }

    public boolean isCoalesced() {
        return true;
    }

    /**
     * @return Returns the nodes.
     */
    protected List getNodeList() {
        return nodes;
    }

    /**
     * @return Returns the compressMetaEdges.
     */
    protected boolean isCompressMetaEdges() {
        return compressMetaEdges;
    }

    /**
     * Store the original margins to be reset after performing an undo.
     */
    protected void storeOldMargins() {
        // The manager comes from the first node's owner chain, so the list must not be empty here.
        TSDGraphManager manager = (TSDGraphManager) ((TSDNode) nodes.get(0)).getOwner().getOwner();
        if (manager != null) {
            nestedGraphs = new Vector();
            savedMargins = new Vector();
            // Only nested graphs of the main display graph are recorded. Graphs elsewhere keep
            // whatever margins the operation leaves them.
            TSNestingManager.buildNestedGraphList(manager.getMainDisplayGraph(), nestedGraphs, false);
            if (nestedGraphs == null) {
                return;
            }
            for (Iterator graphIter = nestedGraphs.iterator(); graphIter.hasNext();) {
                // Fixed slots: 0 left, 1 right, 2 bottom, 3 top. restoreMargins reads them in the
                // same order.
                double[] oldMargins = new double[4];
                TSDGraph currGraph = (TSDGraph) graphIter.next();
                TSGraphTailor tailor = currGraph.getTailor();
                oldMargins[0] = tailor.getLeftConstantMargin();
                oldMargins[1] = tailor.getRightConstantMargin();
                oldMargins[2] = tailor.getBottomConstantMargin();
                oldMargins[3] = tailor.getTopConstantMargin();
                // save the current margins so they can be reset later
                savedMargins.add(oldMargins);
            }
        }
    }

    /**
     * Reset the saved margins after an undo, keeping the current original
     * constant margins of each graph.
     */
    protected void restoreMargins() {

        if (nestedGraphs != null) {
            // Graphs and saved margins are walked in step. storeOldMargins filled both lists
            // together, one array per graph.
            for (Iterator graphIter = nestedGraphs.iterator(), marginIter = savedMargins.iterator(); graphIter.hasNext();) {
                TSDGraph currGraph = (TSDGraph) graphIter.next();
                TSGraphTailor tailor = currGraph.getTailor();
                double[] oldMargins = (double[]) marginIter.next();
                // The original margins are read before the constant margins are set and written
                // back afterwards, so whatever the setters do to them, the originals end as they
                // were.
                double leftOriginalMargin = tailor.getOriginalLeftConstantMargin();
                double rightOriginalMargin = tailor.getOriginalRightConstantMargin();
                double bottomOriginalMargin = tailor.getOriginalBottomConstantMargin();
                double topOriginalMargin = tailor.getOriginalTopConstantMargin();
                tailor.setLeftConstantMargin(oldMargins[0]);
                tailor.setRightConstantMargin(oldMargins[1]);
                tailor.setBottomConstantMargin(oldMargins[2]);
                tailor.setTopConstantMargin(oldMargins[3]);
                tailor.setOriginalLeftConstantMargin(leftOriginalMargin);
                tailor.setOriginalRightConstantMargin(rightOriginalMargin);
                tailor.setOriginalBottomConstantMargin(bottomOriginalMargin);
                tailor.setOriginalTopConstantMargin(topOriginalMargin);
                // update the graph bounds based on the new margins
                currGraph.updateBounds();
            }
        }
    }

}
