package com.ralrotro.complexity;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Hiding: nodes and edges move out of their graph into its hide graph, which is not viewable,
 * and come back when unhidden.
 */
public class TSHidingManager
{
    private static final Map<TSDGraphManager, TSHidingManager> managers = new HashMap<>();

    private final TSDGraphManager graphManager;
    private List resultNodes = new Vector();
    private List resultEdges = new Vector();

    private TSHidingManager(TSDGraphManager graphManager)
    {
        this.graphManager = graphManager;
    }

    /**
     * Returns the hiding manager of the graph manager, making it if there is none.
     */
    public static TSHidingManager getManager(TSDGraphManager graphManager)
    {
        TSHidingManager manager = managers.get(graphManager);
        if (manager == null)
        {
            manager = new TSHidingManager(graphManager);
            managers.put(graphManager, manager);
        }
        return manager;
    }

    /**
     * Drops the hiding manager of the graph manager and its state.
     */
    public static void discardManager(TSDGraphManager graphManager)
    {
        managers.remove(graphManager);
    }

    /**
     * Moves the edges, and the connected edges of the nodes, then the nodes, from the graph (or
     * the graph of this hide graph) into its hide graph. Meta-edges on the nodes are discarded.
     */
    public void hide(TSDGraph graph, List nodes, List edges)
    {
        graph = shownGraph(graph);
        TSDGraph hideGraph = graph.hideGraph(true);
        List all = new ArrayList(edges);
        for (Object node : nodes)
        {
            all.addAll(((TSNode) node).inEdges());
            all.addAll(((TSNode) node).outEdges());
        }
        resultNodes = new Vector();
        resultEdges = new Vector();
        for (Object e : all)
        {
            TSEdge edge = (TSEdge) e;
            if (!in(edge, graph))
            {
                continue;
            }
            if (edge.isMetaEdge())
            {
                graph.discard(edge);
                continue;
            }
            graph.remove(edge);
            hideGraph.insert(edge);
            resultEdges.add(edge);
        }
        for (Object node : nodes)
        {
            if (in((TSNode) node, graph))
            {
                graph.remove((TSNode) node);
                hideGraph.insert((TSNode) node);
                resultNodes.add(node);
            }
        }
        graphManager.updateMetaEdges();
    }

    /**
     * Moves the hidden nodes and edges back into the graph (or the graph of this hide graph);
     * with withIncident also the hidden edges of those nodes whose other end is not hidden.
     * Edges are inserted again through the graph manager.
     */
    public void unhide(TSDGraph graph, List nodes, List edges, boolean withIncident)
    {
        graph = shownGraph(graph);
        TSDGraph hideGraph = graph.hideGraph();
        resultNodes = new Vector();
        resultEdges = new Vector();
        if (hideGraph == null)
        {
            return;
        }
        for (Object node : nodes)
        {
            if (in((TSNode) node, hideGraph))
            {
                hideGraph.remove((TSNode) node);
                graph.insert((TSNode) node);
                resultNodes.add(node);
            }
        }
        List all = new ArrayList(edges);
        if (withIncident)
        {
            for (Object e : hideGraph.edges())
            {
                TSEdge edge = (TSEdge) e;
                if (resultNodes.contains(edge.getSourceNode()) && !in(edge.getTargetNode(), hideGraph)
                    || resultNodes.contains(edge.getTargetNode()) && !in(edge.getSourceNode(), hideGraph))
                {
                    all.add(edge);
                }
            }
        }
        for (Object e : all)
        {
            TSEdge edge = (TSEdge) e;
            if (in(edge, hideGraph))
            {
                hideGraph.remove(edge);
                graphManager.insert(edge, edge.getSourceNode(), edge.getTargetNode());
                resultEdges.add(edge);
            }
        }
        graphManager.updateMetaEdges();
    }

    /**
     * Puts what is hidden from the graph (or the graph of this hide graph) into the result
     * lists.
     */
    public void getHiddenObjects(TSDGraph graph)
    {
        TSDGraph hideGraph = shownGraph(graph).hideGraph();
        resultNodes = hideGraph == null ? new Vector() : hideGraph.nodes();
        resultEdges = hideGraph == null ? new Vector() : hideGraph.edges();
    }

    /**
     * Returns the nodes the last call hid, unhid or found hidden.
     */
    public List getResultNodeList()
    {
        return new Vector(resultNodes);
    }

    /**
     * Returns the edges the last call hid, unhid or found hidden.
     */
    public List getResultEdgeList()
    {
        return new Vector(resultEdges);
    }

    /**
     * Returns the graph a hide graph belongs to, or the graph itself.
     */
    private static TSDGraph shownGraph(TSDGraph graph)
    {
        return graph.hideFromGraph() != null ? graph.hideFromGraph() : graph;
    }

    private static boolean in(TSGraphObject object, TSGraph graph)
    {
        return object.isOwned() && object.getOwner() == graph;
    }
}
