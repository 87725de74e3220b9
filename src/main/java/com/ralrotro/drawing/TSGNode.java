package com.ralrotro.drawing;

import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSRect;

/**
 * A node with geometry: a drawing node, a bend of an edge or a connector. Local geometry is in
 * the coordinates of the graph that holds the node.
 */
public abstract class TSGNode extends TSNode
{
    /**
     * Creates a node.
     */
    protected TSGNode()
    {
    }

    /**
     * Returns the bounds in local coordinates.
     */
    public abstract TSConstRect getLocalBounds();

    /**
     * Moves the node so that its centre is at the point.
     */
    public abstract void setLocalCenter(double x, double y);

    /**
     * Returns the bounds in the coordinates of the top graph.
     */
    public TSConstRect getBounds()
    {
        TSRect bounds = new TSRect(getLocalBounds());
        TSDGraph graph = (TSDGraph) getOwnerGraph();
        if (graph != null)
        {
            graph.expandedTransformRect(bounds);
        }
        return bounds;
    }

    /**
     * Returns the centre in local coordinates.
     */
    public TSConstPoint getLocalCenter()
    {
        return getLocalBounds().getCenter();
    }

    /**
     * Moves the node so that its centre is at the point.
     */
    public void setLocalCenter(TSConstPoint center)
    {
        setLocalCenter(center.getX(), center.getY());
    }

    /** Returns the x of the centre in local coordinates. */
    public double getLocalCenterX()
    {
        return getLocalBounds().getCenterX();
    }

    /** Returns the y of the centre in local coordinates. */
    public double getLocalCenterY()
    {
        return getLocalBounds().getCenterY();
    }

    /** Returns the width. */
    public double getLocalWidth()
    {
        return getLocalBounds().getWidth();
    }

    /** Returns the height. */
    public double getLocalHeight()
    {
        return getLocalBounds().getHeight();
    }

    /** Returns the left side in local coordinates. */
    public double getLocalLeft()
    {
        return getLocalBounds().getLeft();
    }

    /** Returns the right side in local coordinates. */
    public double getLocalRight()
    {
        return getLocalBounds().getRight();
    }

    /** Returns the top side in local coordinates. */
    public double getLocalTop()
    {
        return getLocalBounds().getTop();
    }

    /** Returns the bottom side in local coordinates. */
    public double getLocalBottom()
    {
        return getLocalBounds().getBottom();
    }

    /**
     * Returns true for a connector.
     */
    public boolean isConnector()
    {
        return false;
    }
}
