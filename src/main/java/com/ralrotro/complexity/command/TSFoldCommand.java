package com.ralrotro.complexity.command;

import com.ralrotro.complexity.TSFoldingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The base class for all folding commands. It folds the given nodes
 * into a folder node and supports undoing and redoing the fold.
 */
public class TSFoldCommand extends TSCommand {

    /**
     * The graph owning the nodes to fold.
     */
    TSDGraph ownerGraph;

    /**
     * The nodes that are inputed to the folding operation.
     */
    List nodes;

    /**
     * The folder node the children are folding into
     */
    TSDNode folderNode;

    /**
     * Whether meta-edges should be compressed or not.
     */
    boolean compressMetaEdges;

    /**
     * Basic constructor used for subclassing.
     */
    public TSFoldCommand() {
    }

    /**
     * Constructor specifying the nodes to fold.
     * 
     * @param nodes The nodes to fold.
     */
    public TSFoldCommand(List nodes) {
        // At least one node is required, because the owner graph is taken from the first one.
        TSSystem.tsAssert(nodes != null && nodes.size() > 0);
        ownerGraph = (TSDGraph) ((TSDNode) nodes.get(0)).getOwner();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            // Every node must sit in the first node's graph, otherwise IllegalArgumentException is
            // thrown.
            if (((TSDNode) it.next()).getOwnerGraph() != ownerGraph) {
                throw new IllegalArgumentException();
            }
        }
        // The caller's list is kept by reference, not copied.
        this.nodes = nodes;

        // The meta-edge setting is captured here so redo and undo run with the value in force at
        // construction.
        compressMetaEdges = ((TSDGraphManager) ownerGraph.getOwner()).isCompressMetaEdges();
    }

    /**
     * {@inheritDoc}
     */
    protected void doAction() throws Throwable {
        // With no nodes nothing is folded and folderNode stays null, so redo, undo and cleanup
        // then do nothing.
        if (!nodes.isEmpty()) {
            // The returned folder node is kept. Redo passes this same node back instead of null.
            folderNode = TSFoldingManager.getManager((TSDGraphManager) ownerGraph.getOwner()).fold(null, nodes, true);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void redoAction() throws Throwable {
        if (folderNode != null) {
            TSDGraphManager manager = (TSDGraphManager) ownerGraph.getOwner();
            boolean savedCompressMetaEdgesFlag = manager.isCompressMetaEdges();
            manager.setCompressMetaEdges(compressMetaEdges);
            // The folder node is put back into the owner graph before folding into it again, so
            // redo reuses the same node object rather than a new one.
            ownerGraph.insert(folderNode);
            folderNode = TSFoldingManager.getManager((TSDGraphManager) ownerGraph.getOwner()).fold(folderNode, nodes, true);
            manager.setCompressMetaEdges(savedCompressMetaEdgesFlag);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void undoAction() throws Throwable {
        if (folderNode != null) {
            TSDGraphManager manager = (TSDGraphManager) ownerGraph.getOwner();
            boolean savedCompressMetaEdgesFlag = manager.isCompressMetaEdges();
            manager.setCompressMetaEdges(compressMetaEdges);
            // Unfolding runs under the captured compression setting, and the manager's own value
            // is restored afterwards.
            TSFoldingManager.getManager((TSDGraphManager) ownerGraph.getOwner()).unfold(folderNode, true);
            manager.setCompressMetaEdges(savedCompressMetaEdgesFlag);
        }
    }

    /**
     * {@inheritDoc} 
     */
    protected void undoCleanup() {
        // The folder node kept for redo is disposed here, and only if a fold produced one.
        if (folderNode != null) {
            folderNode.dispose();
        }
    }

    /**
     * {@inheritDoc} 
     */
    public List getAffectedObjects() {
        List aAffectedObjects = new Vector();
        List aEdges = new Vector();
        Iterator it = nodes.iterator();
        // Before the fold has run, folderNode is null and only the input nodes and their edges are
        // reported.
        if (folderNode != null) {
            aAffectedObjects.add(folderNode);
            aAffectedObjects.addAll(folderNode.labels());
            List temp = folderNode.buildIncidentIntergraphEdgeList(true, true, true, true);
            // the incident intergraph edge list may be null
            if (temp != null) {
                aEdges.addAll(temp); 
            }
            aEdges.addAll(folderNode.inEdges());
            aEdges.addAll(folderNode.outEdges());
        }
        while (it.hasNext()) {
            TSDNode aNode = (TSDNode) it.next();
            aAffectedObjects.add(aNode);
            aAffectedObjects.addAll(aNode.labels());
            List temp = aNode.buildIncidentIntergraphEdgeList(true, true, true, true);
            // the incident intergraph edge list may be null
            if (temp != null) {
                aEdges.addAll(temp); 
            }
            aEdges.addAll(aNode.inEdges());
            aEdges.addAll(aNode.outEdges());
        }
        for (Iterator edgeIt = aEdges.iterator(); edgeIt.hasNext();) {
            TSDEdge aEdge = (TSDEdge) edgeIt.next();
            aAffectedObjects.add(aEdge);
            aAffectedObjects.addAll(aEdge.labels());
        }

        return aAffectedObjects;
    }

    /** Returns the folder node created by the fold. 
     * This might be null.
     * @return The folder node created by the fold
     */
    public TSDNode getFolderNode() {
        return folderNode;
    }

}
