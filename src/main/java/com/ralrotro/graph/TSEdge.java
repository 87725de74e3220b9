package com.ralrotro.graph;

/**
 * An edge from a source node to a target node. It is connected when the graph that owns it
 * also owns both ends; otherwise it is only registered with its ends as not connected.
 */
public abstract class TSEdge extends TSGraphMember
{
    private TSNode sourceNode;
    private TSNode targetNode;
    private boolean connected;
    private boolean traversed;

    /**
     * Creates an edge without ends.
     */
    protected TSEdge()
    {
    }

    /**
     * Returns the source node, or null.
     */
    public TSNode getSourceNode()
    {
        return sourceNode;
    }

    /**
     * Returns the target node, or null.
     */
    public TSNode getTargetNode()
    {
        return targetNode;
    }

    /**
     * Sets the source node; a connected edge is disconnected first.
     */
    public void setSourceNode(TSNode node)
    {
        disconnect();
        if (sourceNode != null && sourceNode != targetNode)
        {
            sourceNode.removeUnconnectedEdge(this);
        }
        sourceNode = node;
        if (node != null)
        {
            node.addUnconnectedEdge(this);
        }
    }

    /**
     * Sets the target node; a connected edge is disconnected first.
     */
    public void setTargetNode(TSNode node)
    {
        disconnect();
        if (targetNode != null && targetNode != sourceNode)
        {
            targetNode.removeUnconnectedEdge(this);
        }
        targetNode = node;
        if (node != null)
        {
            node.addUnconnectedEdge(this);
        }
    }

    /**
     * Returns true when the edge is owned by its graph manager's intergraph.
     */
    public boolean isIntergraphEdge()
    {
        TSGraphObject owner = getOwner();
        return isOwned() && owner instanceof TSGraph
            && ((TSGraph) owner).getOwnerGraphManager() != null
            && ((TSGraph) owner).getOwnerGraphManager().intergraphOrNull() == owner;
    }

    /**
     * Returns false: only the drawing edges that stand for others are meta-edges.
     */
    public boolean isMetaEdge()
    {
        return false;
    }

    /**
     * Returns the traversed flag.
     */
    public boolean isTraversed()
    {
        return traversed;
    }

    /**
     * Sets the traversed flag.
     */
    public void setTraversed(boolean traversed)
    {
        this.traversed = traversed;
    }

    /**
     * Returns true while the edge is connected to its ends.
     */
    protected boolean isConnected()
    {
        return connected;
    }

    /**
     * Sets the connected flag only.
     */
    protected void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    /**
     * Tells both ends (once for a self-loop) that the edge is connected.
     */
    public void connect()
    {
        if (!connected && sourceNode != null && targetNode != null)
        {
            sourceNode.onEdgeBecomesConnected(this);
            if (targetNode != sourceNode)
            {
                targetNode.onEdgeBecomesConnected(this);
            }
            connected = true;
        }
    }

    /**
     * Tells both ends (once for a self-loop) that the edge is no longer connected.
     */
    public void disconnect()
    {
        if (connected)
        {
            if (sourceNode != null)
            {
                sourceNode.onEdgeBecomesDisconnected(this);
            }
            if (targetNode != null && targetNode != sourceNode)
            {
                targetNode.onEdgeBecomesDisconnected(this);
            }
            connected = false;
        }
    }

    /**
     * Returns true when its ends are viewable and, unless it is an intergraph edge, its owner
     * graph is.
     */
    public boolean isViewable()
    {
        if (!isOwned() || sourceNode == null || targetNode == null
            || !sourceNode.isViewable() || !targetNode.isViewable())
        {
            return false;
        }
        return isIntergraphEdge() || getOwner().isViewable();
    }

    /**
     * Returns the common owner graph of the ends for an intergraph edge, else the owner graph.
     */
    public TSGraph getTransformGraph()
    {
        if (isIntergraphEdge())
        {
            return ((TSGraph) getOwner()).getOwnerGraphManager().getCommonOwnerGraph(this);
        }
        return getOwnerGraph();
    }

    /**
     * Copies the original's ends; the caller sets the ends it wants afterwards.
     */
    public void copy(Object original)
    {
        super.copy(original);
        TSEdge edge = (TSEdge) original;
        setSourceNode(edge.sourceNode);
        setTargetNode(edge.targetNode);
    }
}
