package com.ralrotro.complexity.command;

import com.ralrotro.complexity.TSHidingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.util.TSDList;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The base class for all hide commands that merely changes the manager call
 * with appropriate parameter values.
 */
public class TSHideCommand extends TSCommand {
    
    /**
     * The graph that the hiding operation is on.
     */
    TSDGraph graph;

    /**
     * The edges to be hidden by the hiding operation.
     */
    List edges;

    /**
     * Contains both the edges that are inputed to this hiding operation as well
     * as the incident edges of every node inputed that will also be hidden
     * when processing this hiding operation.
     */
    List allEdges;

    /**
     * The nodes that will be hidden by this hiding operation.
     */
    List nodes;

    /**
     * Contains the nodes that are inputed to this hiding operation.
     */
    List allNodes;

    /**
     * Whether meta-edges should be compressed or not.
     */
    boolean compressMetaEdges;

    /**
     * Basic constructor used for subclassing.
     */
    public TSHideCommand() {
    }

    /**
     * Constructor specifying the nodes and edges to hide.
     * 
     * @param nodeList
     *            The nodes to hide.
     * @param edgeList
     *            The edges to hide.
     */
    public TSHideCommand(List nodeList, List edgeList) {
        TSSystem.tsAssert(nodeList != null && nodeList.size() > 0 || edgeList != null && edgeList.size() > 0);
        // The assertion ensures that when nodeList is null, edgeList is not, so only a missing
        // list is replaced by an empty one.
        if (nodeList == null) {
            nodeList = new TSDList();
        } else if (edgeList == null) {
            edgeList = new TSDList();
        }
        this.nodes = nodeList;
        this.edges = edgeList;
        allEdges = new Vector();
        allNodes = new Vector();
        allEdges.addAll(edgeList);
        allNodes.addAll(nodeList);
        if (nodeList.size() != 0) {
            // The graph comes from the first node, or from the first edge when no nodes are given.
            graph = (TSDGraph) ((TSDNode) nodeList.get(0)).getOwner();
        } else {
            graph = (TSDGraph) ((TSDEdge) edgeList.get(0)).getOwner();
        }
        // Validate data and addAll edges incident to hidden nodes for retrieval
        // for undo.
        for (Iterator it = nodeList.iterator(); it.hasNext();) {
            TSDNode node = (TSDNode) it.next();
            // Incident edges of hidden nodes are collected so undo can unhide them too. A node
            // with 2 in-edges and 1 out-edge, plus 1 listed edge, gives allEdges 4 entries.
            allEdges.addAll(node.inEdges());
            allEdges.addAll(node.outEdges());
            // Every node and every edge must belong to that one graph, otherwise
            // IllegalArgumentException is thrown.
            if (node.getOwnerGraph() != graph) {
                throw new IllegalArgumentException();
            }
        }

        for (Iterator it = edgeList.iterator(); it.hasNext();) {
            // all edges must belong to the same graph
            if (((TSDEdge) it.next()).getOwnerGraph() != graph) {
                throw new IllegalArgumentException();
            }
        }

        // The meta-edge setting is captured here so redo and undo run with the value in force at
        // construction.
        compressMetaEdges = ((TSDGraphManager) graph.getOwner()).isCompressMetaEdges();
    }

    protected void doAction() throws Throwable {
        // The first run uses whatever compression the manager currently has. Only redo and undo
        // apply the captured setting.
        TSHidingManager.getManager((TSDGraphManager) graph.getOwner()).hide(graph, nodes, edges);
    }

    protected void redoAction() throws Throwable {
        TSDGraphManager manager = (TSDGraphManager) graph.getOwner();
        boolean savedCompressMetaEdgesFlag = manager.isCompressMetaEdges();
        manager.setCompressMetaEdges(compressMetaEdges);
        TSHidingManager.getManager(manager).hide(graph, nodes, edges);
        manager.setCompressMetaEdges(savedCompressMetaEdgesFlag);
    }

    protected void undoAction() throws Throwable {
        TSDGraphManager manager = (TSDGraphManager) graph.getOwner();
        boolean savedCompressMetaEdgesFlag = manager.isCompressMetaEdges();
        manager.setCompressMetaEdges(compressMetaEdges);
        // Undo unhides allNodes and allEdges, which include the incident edges gathered in the
        // constructor as well as those passed in.
        TSHidingManager.getManager(manager).unhide(graph, allNodes, allEdges, false);
        manager.setCompressMetaEdges(savedCompressMetaEdgesFlag);
    }

    /**
     * {@inheritDoc} 
     * <br>
     * @return Always <code>null</code>.
     */
    public List getAffectedObjects() {
        return null;
    }
}
