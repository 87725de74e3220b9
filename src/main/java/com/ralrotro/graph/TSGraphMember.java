package com.ralrotro.graph;

/**
 * A node or an edge: a member of a graph that may have a child graph of its own.
 */
public abstract class TSGraphMember extends TSGraphObject
{
    private TSGraph childGraph;
    private boolean expanded;

    /**
     * Creates a member without a child graph.
     */
    protected TSGraphMember()
    {
    }

    /**
     * Returns the child graph, or null.
     */
    public TSGraph getChildGraph()
    {
        return childGraph;
    }

    /**
     * Makes the graph this member's child graph. Null detaches the current child graph, which
     * keeps its contents and then belongs to nobody.
     */
    public void setChildGraph(TSGraph graph)
    {
        if (childGraph != null)
        {
            TSGraph old = childGraph;
            childGraph = null;
            old.setParent(null);
            if (old.isOwned())
            {
                ((TSGraphManager) old.getOwner()).release(old);
            }
        }
        childGraph = graph;
        if (graph != null)
        {
            graph.setParent(this);
            TSGraph ownerGraph = getOwnerGraph();
            if (ownerGraph != null && ownerGraph.getOwnerGraphManager() != null)
            {
                ownerGraph.getOwnerGraphManager().adopt(graph);
            }
        }
    }

    /**
     * Returns true while the member shows its child graph inside itself.
     */
    public boolean isExpanded()
    {
        return expanded;
    }

    /**
     * Sets the expanded flag only; the nesting manager does the rest of expanding.
     */
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    /**
     * Returns the graph whose coordinates hold this member's geometry.
     */
    public TSGraph getTransformGraph()
    {
        return getOwnerGraph();
    }

    /**
     * Copies the original and clones its child graph with everything in it. The clone is never
     * expanded.
     */
    public void copy(Object original)
    {
        super.copy(original);
        TSGraph graph = ((TSGraphMember) original).childGraph;
        if (graph != null)
        {
            setChildGraph((TSGraph) graph.clone());
        }
    }

    protected void onInsert(TSGraphObject owner)
    {
        super.onInsert(owner);
        // A child graph belongs to the graph manager of its parent.
        TSGraph ownerGraph = getOwnerGraph();
        if (childGraph != null && ownerGraph != null && ownerGraph.getOwnerGraphManager() != null)
        {
            ownerGraph.getOwnerGraphManager().adopt(childGraph);
        }
    }
}
