package com.ralrotro.drawing;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSRect;

/**
 * A bend of a drawing edge: a 10 by 10 box about its centre, owned by the edge. Its centre is
 * in the coordinates of the edge's transform graph.
 */
public class TSPNode extends TSGNode
{
    private final TSRect bounds = new TSRect(-5, -5, 5, 5);

    /**
     * Creates a bend at the origin.
     */
    protected TSPNode()
    {
    }

    /**
     * Returns the piece of the edge that leaves this bend.
     */
    public TSPEdge getOutEdge()
    {
        return isOwned() ? ((TSDEdge) getOwner()).pieceFrom(this) : null;
    }

    public TSConstRect getLocalBounds()
    {
        return new TSConstRect(bounds);
    }

    /**
     * Moves the bend only.
     */
    public void assignCenter(double x, double y)
    {
        bounds.setCenter(x, y);
    }

    /**
     * Moves the bend and re-places the labels of its edge.
     */
    public void setLocalCenter(double x, double y)
    {
        assignCenter(x, y);
        if (isOwned())
        {
            ((TSDEdge) getOwner()).ltUpdateBoundsOfLabels();
        }
    }

    /**
     * Returns the transform graph of the edge, which holds the bend's coordinates.
     */
    public TSGraph getOwnerGraph()
    {
        return getOwner() == null ? null : ((TSDEdge) getOwner()).getTransformGraph();
    }

    public void copy(Object original)
    {
        super.copy(original);
        bounds.setBounds(((TSPNode) original).bounds);
    }
}
