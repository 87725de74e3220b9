package com.ralrotro.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A node: the end of edges. Connected edges are kept as in-edges and out-edges; edges that
 * name the node as an end but are not connected are kept apart.
 */
public abstract class TSNode extends TSGraphMember
{
    private final List<TSEdge> inEdges = new ArrayList<>();
    private final List<TSEdge> outEdges = new ArrayList<>();
    private final List<TSEdge> unconnectedEdges = new ArrayList<>();
    private boolean visited;

    /**
     * Creates a node without edges.
     */
    protected TSNode()
    {
    }

    /**
     * Returns the connected edges whose target is this node.
     */
    public List inEdges()
    {
        return new Vector(inEdges);
    }

    /**
     * Returns the connected edges whose source is this node.
     */
    public List outEdges()
    {
        return new Vector(outEdges);
    }

    /**
     * Returns the edges that name this node as an end but are not connected.
     */
    protected List unconnectedEdges()
    {
        return new Vector(unconnectedEdges);
    }

    /**
     * Returns a new list of the intergraph edges whose target (incoming) or source (outgoing)
     * is this node, or with nested a node in its child graph at any depth; meta-edges only when
     * metaEdges is true.
     */
    public List buildIncidentIntergraphEdgeList(boolean incoming, boolean outgoing,
                                                boolean nested, boolean metaEdges)
    {
        List result = new Vector();
        List<TSNode> nodes = new ArrayList<>();
        nodes.add(this);
        if (nested && getChildGraph() != null)
        {
            List graphs = new ArrayList();
            graphs.add(getChildGraph());
            getChildGraph().buildAllChildGraphList(graphs);
            for (Object g : graphs)
            {
                nodes.addAll(((TSGraph) g).nodes());
            }
        }
        for (TSNode node : nodes)
        {
            for (TSEdge edge : node.unconnectedEdges)
            {
                if (!edge.isIntergraphEdge() || result.contains(edge)
                    || (!metaEdges && edge.isMetaEdge()))
                {
                    continue;
                }
                if ((incoming && edge.getTargetNode() == node)
                    || (outgoing && edge.getSourceNode() == node))
                {
                    result.add(edge);
                }
            }
        }
        return result;
    }

    /**
     * Returns the visited flag.
     */
    public boolean isVisited()
    {
        return visited;
    }

    /**
     * Sets the visited flag.
     */
    public void setVisited(boolean visited)
    {
        this.visited = visited;
    }

    /**
     * Returns this node if its owner graph is the graph, else the same answer for the member
     * that owns its owner graph, up the nesting; null if the climb never reaches the graph.
     */
    public TSNode getViewableParentIn(TSGraph graph)
    {
        TSNode node = this;
        while (node != null)
        {
            TSGraph owner = node.getOwnerGraph();
            if (owner == null)
            {
                return null;
            }
            if (owner == graph)
            {
                return node;
            }
            TSGraphMember parent = owner.getParent();
            node = parent instanceof TSNode ? (TSNode) parent : null;
        }
        return null;
    }

    /**
     * Moves the edge from the unconnected list to the in- or out-edges.
     */
    public void onEdgeBecomesConnected(TSEdge edge)
    {
        unconnectedEdges.remove(edge);
        if (edge.getTargetNode() == this)
        {
            inEdges.add(edge);
        }
        if (edge.getSourceNode() == this)
        {
            outEdges.add(edge);
        }
    }

    /**
     * Moves the edge from the in- and out-edges to the unconnected list.
     */
    public void onEdgeBecomesDisconnected(TSEdge edge)
    {
        inEdges.remove(edge);
        outEdges.remove(edge);
        addUnconnectedEdge(edge);
    }

    /**
     * Registers an edge that names this node as an end but is not connected.
     */
    void addUnconnectedEdge(TSEdge edge)
    {
        if (!unconnectedEdges.contains(edge))
        {
            unconnectedEdges.add(edge);
        }
    }

    /**
     * Forgets an edge that no longer names this node.
     */
    void removeUnconnectedEdge(TSEdge edge)
    {
        unconnectedEdges.remove(edge);
    }

    /**
     * Returns the connected edges, each once.
     */
    protected List<TSEdge> connectedEdges()
    {
        List<TSEdge> edges = new ArrayList<>(inEdges);
        for (Iterator<TSEdge> iter = outEdges.iterator(); iter.hasNext();)
        {
            TSEdge edge = iter.next();
            if (!edges.contains(edge))
            {
                edges.add(edge);
            }
        }
        return edges;
    }
}
