package com.ralrotro.graph;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A graph: it owns nodes and the edges between them. A graph is owned by its graph manager;
 * a child graph also has a parent, the member whose child graph it is.
 */
public abstract class TSGraph extends TSGraphObject
{
    private final List<TSNode> nodes = new ArrayList<>();
    private final List<TSEdge> edges = new ArrayList<>();
    private TSGraphMember parent;

    /**
     * Creates an empty graph.
     */
    protected TSGraph()
    {
    }

    /**
     * Makes a node of the class this graph holds.
     */
    protected abstract TSNode newNode();

    /**
     * Makes an edge of the class this graph holds.
     */
    protected abstract TSEdge newEdge();

    /**
     * Returns the nodes in insertion order.
     */
    public List nodes()
    {
        return new Vector(nodes);
    }

    /**
     * Returns the edges in insertion order.
     */
    public List edges()
    {
        return new Vector(edges);
    }

    /**
     * Creates a node, inserts it and returns it.
     */
    public TSNode addNode()
    {
        TSNode node = newNode();
        insert(node);
        return node;
    }

    /**
     * Creates an edge between the nodes, inserts it and returns it.
     */
    public TSEdge addEdge(TSNode source, TSNode target)
    {
        TSEdge edge = newEdge();
        edge.setSourceNode(source);
        edge.setTargetNode(target);
        insert(edge);
        return edge;
    }

    /**
     * Inserts the node.
     */
    public void insert(TSNode node)
    {
        nodes.add(node);
        own(node);
    }

    /**
     * Inserts the edge; it is connected when both ends are in this graph.
     */
    public void insert(TSEdge edge)
    {
        edges.add(edge);
        own(edge);
        TSNode source = edge.getSourceNode();
        TSNode target = edge.getTargetNode();
        if (source != null && target != null && source.isOwned() && target.isOwned()
            && source.getOwner() == this && target.getOwner() == this)
        {
            edge.connect();
        }
    }

    /**
     * Removes the node and the connected edges of this graph that touch it; those stay
     * unconnected, naming the node.
     */
    public void remove(TSNode node)
    {
        for (TSEdge edge : node.connectedEdges())
        {
            if (edge.getOwner() == this && edge.isOwned())
            {
                remove(edge);
            }
        }
        nodes.remove(node);
        disown(node);
    }

    /**
     * Removes the edge, which is disconnected.
     */
    public void remove(TSEdge edge)
    {
        edge.disconnect();
        edges.remove(edge);
        disown(edge);
    }

    /**
     * Removes the node with its edges and ends its life.
     */
    public void discard(TSNode node)
    {
        List<TSEdge> touching = node.connectedEdges();
        remove(node);
        for (TSEdge edge : touching)
        {
            discarded(edge);
        }
        discarded(node);
    }

    /**
     * Removes the edge and ends its life.
     */
    public void discard(TSEdge edge)
    {
        remove(edge);
        discarded(edge);
    }

    protected void discardPart(TSGraphObject part)
    {
        if (part instanceof TSNode)
        {
            discard((TSNode) part);
        }
        else
        {
            discard((TSEdge) part);
        }
    }

    /**
     * Discards all nodes and edges.
     */
    public void emptyTopology()
    {
        for (TSEdge edge : new ArrayList<>(edges))
        {
            discard(edge);
        }
        for (TSNode node : new ArrayList<>(nodes))
        {
            discard(node);
        }
    }

    /**
     * Appends the child graphs of the nodes and edges of this graph.
     */
    public void buildChildGraphList(List list)
    {
        for (TSNode node : nodes)
        {
            if (node.getChildGraph() != null)
            {
                list.add(node.getChildGraph());
            }
        }
        for (TSEdge edge : edges)
        {
            if (edge.getChildGraph() != null)
            {
                list.add(edge.getChildGraph());
            }
        }
    }

    /**
     * Appends the child graphs at every depth below this graph, parents before children.
     */
    public void buildAllChildGraphList(List list)
    {
        List children = new ArrayList();
        buildChildGraphList(children);
        for (Object child : children)
        {
            list.add(child);
            ((TSGraph) child).buildAllChildGraphList(list);
        }
    }

    /**
     * Returns the graph manager that owns this graph, or null.
     */
    public TSGraphManager getOwnerGraphManager()
    {
        return isOwned() ? (TSGraphManager) getOwner() : null;
    }

    /**
     * Returns the member whose child graph this is, or null for a root graph.
     */
    public TSGraphMember getParent()
    {
        return parent;
    }

    void setParent(TSGraphMember parent)
    {
        this.parent = parent;
    }

    /**
     * Returns true for a root graph, and for a child graph whose parent is viewable and
     * expanded.
     */
    public boolean isViewable()
    {
        if (!isOwned())
        {
            return false;
        }
        if (parent == null)
        {
            return getOwnerGraphManager().isRootGraph(this);
        }
        return parent.isExpanded() && parent.isViewable();
    }

    /**
     * Copies the original's nodes and edges; edges are joined to the cloned nodes.
     */
    public void copy(Object original)
    {
        super.copy(original);
        TSGraph graph = (TSGraph) original;
        Map<TSNode, TSNode> clones = new IdentityHashMap<>();
        for (TSNode node : graph.nodes)
        {
            TSNode clone = (TSNode) node.clone();
            clones.put(node, clone);
            insert(clone);
        }
        for (TSEdge edge : graph.edges)
        {
            // Meta-edges are made again by the graph manager that takes the clone in.
            if (edge.isMetaEdge())
            {
                continue;
            }
            TSEdge clone = (TSEdge) edge.clone();
            clone.setSourceNode(clones.get(edge.getSourceNode()));
            clone.setTargetNode(clones.get(edge.getTargetNode()));
            insert(clone);
        }
    }

    protected void addParts(List list)
    {
        for (TSNode node : nodes)
        {
            list.add(node);
            node.addParts(list);
        }
        for (TSEdge edge : edges)
        {
            list.add(edge);
            edge.addParts(list);
        }
    }
}
