package com.ralrotro.drawing;

import com.ralrotro.util.TSConstRect;
import java.util.Iterator;
import java.util.List;

/**
 * A point of a drawing node where edges attach. Its centre is the node's centre moved by half
 * the node's size times the proportional offsets, then by the constant offsets.
 */
public class TSConnector extends TSGNode
{
    private double constantXOffset;
    private double constantYOffset;
    private double proportionalXOffset;
    private double proportionalYOffset;
    private boolean specified;
    private boolean movable;

    /**
     * Creates a connector at its node's centre.
     */
    protected TSConnector()
    {
    }

    public TSConstRect getLocalBounds()
    {
        TSDNode node = (TSDNode) getOwner();
        double x = constantXOffset;
        double y = constantYOffset;
        if (node != null)
        {
            x += node.getLocalCenterX() + node.getLocalWidth() / 2 * proportionalXOffset;
            y += node.getLocalCenterY() + node.getLocalHeight() / 2 * proportionalYOffset;
        }
        return new TSConstRect(x, y, x, y);
    }

    /**
     * Moves the connector by changing its constant offsets.
     */
    public void setLocalCenter(double x, double y)
    {
        constantXOffset += x - getLocalCenterX();
        constantYOffset += y - getLocalCenterY();
    }

    public boolean isConnector()
    {
        return true;
    }

    /** Returns the constant x offset. */
    public double getLocalConstantXOffset()
    {
        return constantXOffset;
    }

    /** Returns the constant y offset. */
    public double getLocalConstantYOffset()
    {
        return constantYOffset;
    }

    /** Returns the proportional x offset. */
    public double getProportionalXOffset()
    {
        return proportionalXOffset;
    }

    /** Returns the proportional y offset. */
    public double getProportionalYOffset()
    {
        return proportionalYOffset;
    }

    /** Sets the constant x offset. */
    public void setLocalConstantXOffset(double offset)
    {
        constantXOffset = offset;
    }

    /** Sets the constant y offset. */
    public void setLocalConstantYOffset(double offset)
    {
        constantYOffset = offset;
    }

    /** Sets the proportional x offset, in half widths of the node. */
    public void setProportionalXOffset(double offset)
    {
        proportionalXOffset = offset;
    }

    /** Sets the proportional y offset, in half heights of the node. */
    public void setProportionalYOffset(double offset)
    {
        proportionalYOffset = offset;
    }

    /** Returns true if the connector is anchored where it was specified. */
    public boolean isSpecified()
    {
        return specified;
    }

    /** Sets whether the connector is anchored where it was specified. */
    public void setSpecified(boolean specified)
    {
        this.specified = specified;
    }

    /** Returns true if the user may move the connector. */
    public boolean isMovable()
    {
        return movable;
    }

    /** Sets whether the user may move the connector. */
    public void setMovable(boolean movable)
    {
        this.movable = movable;
    }

    /**
     * Returns the path pieces that end at this connector.
     */
    public List disconnectedEdges()
    {
        List pieces = unconnectedEdges();
        // A piece taken out of a path with its bend still names its ends; it does not count.
        for (Iterator iter = pieces.iterator(); iter.hasNext();)
        {
            if (!((TSPEdge) iter.next()).isOwned())
            {
                iter.remove();
            }
        }
        return pieces;
    }

    public void copy(Object original)
    {
        super.copy(original);
        TSConnector connector = (TSConnector) original;
        constantXOffset = connector.constantXOffset;
        constantYOffset = connector.constantYOffset;
        proportionalXOffset = connector.proportionalXOffset;
        proportionalYOffset = connector.proportionalYOffset;
        specified = connector.specified;
        movable = connector.movable;
    }
}
