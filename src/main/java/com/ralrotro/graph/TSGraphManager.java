package com.ralrotro.graph;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Owns the graphs of one drawing: root graphs, the child graphs below them, the graphs that
 * hold what was hidden, and the intergraph, which owns the edges whose ends lie in different
 * graphs.
 */
public abstract class TSGraphManager extends TSGraphObject
{
    private final List<TSGraph> graphs = new ArrayList<>();
    private TSGraph intergraph;

    /**
     * Creates a manager without graphs.
     */
    protected TSGraphManager()
    {
    }

    /**
     * Makes a graph of the class this manager holds.
     */
    protected abstract TSGraph newGraph();

    /**
     * Creates a root graph, takes it in and returns it.
     */
    public TSGraph addGraph()
    {
        TSGraph graph = newGraph();
        adopt(graph);
        return graph;
    }

    /**
     * Takes the graph in, with the child graphs of its members at every depth.
     */
    protected void adopt(TSGraph graph)
    {
        if (graph.getOwner() != this || !graph.isOwned())
        {
            if (graph.isOwned())
            {
                ((TSGraphManager) graph.getOwner()).release(graph);
            }
            graphs.add(graph);
            own(graph);
        }
        List children = new ArrayList();
        graph.buildChildGraphList(children);
        for (Object child : children)
        {
            adopt((TSGraph) child);
        }
    }

    /**
     * Lets the graph go without ending its life.
     */
    protected void release(TSGraph graph)
    {
        graphs.remove(graph);
        disown(graph);
    }

    protected void discardPart(TSGraphObject part)
    {
        TSGraph graph = (TSGraph) part;
        graph.emptyTopology();
        if (graph == intergraph)
        {
            intergraph = null;
        }
        release(graph);
        discarded(graph);
    }

    /**
     * Returns true for a graph this manager shows at the top: a root graph or the intergraph.
     */
    protected boolean isRootGraph(TSGraph graph)
    {
        return graph == intergraph || isRoot(graph);
    }

    /**
     * Returns true for a graph that is one of the manager's roots; subclasses exclude the
     * graphs they keep for their own purposes.
     */
    protected boolean isRoot(TSGraph graph)
    {
        return graph != intergraph && graph.getParent() == null;
    }

    /**
     * Returns the root graphs and, with childGraphs, every child graph below them.
     */
    public List graphs(boolean childGraphs)
    {
        List result = new Vector();
        for (TSGraph graph : graphs)
        {
            if (isRoot(graph))
            {
                result.add(graph);
                if (childGraphs)
                {
                    graph.buildAllChildGraphList(result);
                }
            }
        }
        return result;
    }

    /**
     * Returns the graph that owns the edges between different graphs, made when first asked
     * for.
     */
    public TSGraph intergraph()
    {
        if (intergraph == null)
        {
            intergraph = newGraph();
            graphs.add(intergraph);
            own(intergraph);
        }
        return intergraph;
    }

    /**
     * Returns the intergraph if it was made, else null.
     */
    protected TSGraph intergraphOrNull()
    {
        return intergraph;
    }

    /**
     * Returns the edges owned by the intergraph.
     */
    public List intergraphEdges()
    {
        return intergraph == null ? new Vector() : intergraph.edges();
    }

    /**
     * Sets the ends of the edge, takes it out of its current owner and inserts it into the
     * graph that owns both ends, or else into the intergraph.
     */
    public void insert(TSEdge edge, TSNode source, TSNode target)
    {
        if (edge.isOwned())
        {
            ((TSGraph) edge.getOwner()).remove(edge);
        }
        if (edge.getSourceNode() != source)
        {
            edge.setSourceNode(source);
        }
        if (edge.getTargetNode() != target)
        {
            edge.setTargetNode(target);
        }
        TSGraphObject sourceOwner = source.getOwner();
        if (sourceOwner == target.getOwner() && sourceOwner instanceof TSGraph)
        {
            ((TSGraph) sourceOwner).insert(edge);
        }
        else
        {
            intergraph().insert(edge);
        }
    }

    /**
     * Removes the edge from the graph that owns it.
     */
    public void remove(TSEdge edge)
    {
        if (edge.isOwned())
        {
            ((TSGraph) edge.getOwner()).remove(edge);
        }
    }

    /**
     * Returns the deepest graph that holds both objects, or null.
     */
    public TSGraph getCommonOwnerGraph(TSGraphObject a, TSGraphObject b)
    {
        List<TSGraph> above = graphsAbove(a);
        for (TSGraph graph : graphsAbove(b))
        {
            if (above.contains(graph))
            {
                return graph;
            }
        }
        return null;
    }

    /**
     * Returns the deepest graph that holds both ends of the edge, or null.
     */
    public TSGraph getCommonOwnerGraph(TSEdge edge)
    {
        return getCommonOwnerGraph(edge.getSourceNode(), edge.getTargetNode());
    }

    /**
     * Returns the graphs that hold the object, climbing from a graph to its parent's owner
     * graph.
     */
    private static List<TSGraph> graphsAbove(TSGraphObject object)
    {
        List<TSGraph> result = new ArrayList<>();
        TSGraph graph = object instanceof TSGraph ? (TSGraph) object : object.getOwnerGraph();
        while (graph != null && !result.contains(graph))
        {
            result.add(graph);
            graph = graph.getParent() == null ? null : graph.getParent().getOwnerGraph();
        }
        return result;
    }

    /**
     * Returns every graph this manager owns.
     */
    protected List<TSGraph> allGraphs()
    {
        return new ArrayList<>(graphs);
    }

    /**
     * Returns every object of this manager: its graphs and all that they own.
     */
    protected List<TSGraphObject> allObjects()
    {
        List list = new ArrayList();
        for (TSGraph graph : graphs)
        {
            list.add(graph);
            graph.addParts(list);
        }
        return list;
    }

    /**
     * Returns true when any object of this manager is marked.
     */
    public boolean hasMarkedObject()
    {
        for (TSGraphObject object : allObjects())
        {
            if (object.isMarked())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any node of this manager is visited.
     */
    public boolean hasVisitedNodes()
    {
        for (TSGraphObject object : allObjects())
        {
            if (object instanceof TSNode && ((TSNode) object).isVisited())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any edge of this manager is traversed.
     */
    public boolean hasTraversedEdges()
    {
        for (TSGraphObject object : allObjects())
        {
            if (object instanceof TSEdge && ((TSEdge) object).isTraversed())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the utility objects of this manager and of every object it manages.
     */
    public void nullifyUtilityObject()
    {
        super.nullifyUtilityObject();
        for (TSGraphObject object : allObjects())
        {
            object.nullifyUtilityObject();
        }
    }

    /**
     * Discards every graph.
     */
    public void emptyTopology()
    {
        for (TSGraph graph : new ArrayList<>(graphs))
        {
            if (graph.isOwned() && graph.getOwner() == this)
            {
                discardPart(graph);
            }
        }
    }

    /**
     * A graph manager is the top of the owner chain and always viewable.
     */
    public boolean isViewable()
    {
        return true;
    }
}
