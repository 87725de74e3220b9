package com.ralrotro.drawing;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSPoint;
import com.ralrotro.util.TSRect;
import java.util.ArrayList;
import java.util.List;

/**
 * An edge with geometry: a polyline from a source point to a target point. A drawing edge runs
 * through its bends; one of its pieces is a single straight segment.
 */
public abstract class TSGEdge extends TSEdge
{
    /**
     * Creates an edge.
     */
    protected TSGEdge()
    {
    }

    /**
     * Returns the graph whose coordinates hold this edge's points, given the graph that
     * contains it.
     */
    protected TSDGraph getTransformGraph(TSDGraph graph)
    {
        if (getOwner() instanceof TSDEdge)
        {
            return ((TSDEdge) getOwner()).getTransformGraph(graph);
        }
        return graph;
    }

    /**
     * Returns the source point in local coordinates.
     */
    public abstract TSConstPoint getLocalSourcePoint();

    /**
     * Returns the target point in local coordinates.
     */
    public abstract TSConstPoint getLocalTargetPoint();

    /** Returns the x of the source point. */
    public double getLocalSourceX()
    {
        return getLocalSourcePoint().getX();
    }

    /** Returns the y of the source point. */
    public double getLocalSourceY()
    {
        return getLocalSourcePoint().getY();
    }

    /** Returns the x of the target point. */
    public double getLocalTargetX()
    {
        return getLocalTargetPoint().getX();
    }

    /** Returns the y of the target point. */
    public double getLocalTargetY()
    {
        return getLocalTargetPoint().getY();
    }

    /**
     * Returns the points of the polyline from source to target.
     */
    protected List<TSConstPoint> localPathPoints()
    {
        List<TSConstPoint> points = new ArrayList<>();
        points.add(getLocalSourcePoint());
        points.add(getLocalTargetPoint());
        return points;
    }

    /**
     * Returns the box of the polyline's points.
     */
    public TSConstRect getLocalBounds()
    {
        List<TSConstPoint> points = localPathPoints();
        TSRect bounds = new TSRect(new TSConstRect(points.get(0), points.get(0)));
        for (TSConstPoint point : points)
        {
            bounds.merge(new TSConstRect(point, point));
        }
        return bounds;
    }

    /**
     * Returns the length of the polyline.
     */
    public double length()
    {
        List<TSConstPoint> points = localPathPoints();
        double length = 0;
        for (int i = 1; i < points.size(); i++)
        {
            length += Math.sqrt(TSConstPoint.distanceSquared(points.get(i - 1), points.get(i)));
        }
        return length;
    }

    /**
     * Returns the point at the fraction of the length, measured from the source.
     */
    public TSConstPoint getLocalPointOnEdge(double fraction)
    {
        List<TSConstPoint> points = localPathPoints();
        double left = length() * fraction;
        for (int i = 1; i < points.size(); i++)
        {
            TSConstPoint p = points.get(i - 1);
            TSConstPoint q = points.get(i);
            double segment = Math.sqrt(TSConstPoint.distanceSquared(p, q));
            if (left <= segment || i == points.size() - 1)
            {
                double t = segment > 0 ? Math.min(1, left / segment) : 0;
                return new TSConstPoint(p.getX() + (q.getX() - p.getX()) * t,
                                        p.getY() + (q.getY() - p.getY()) * t);
            }
            left -= segment;
        }
        return points.get(0);
    }

    /**
     * Sets the result to the point of the polyline nearest to the point, and returns the
     * distance along the polyline from the source to it.
     */
    public double getLocalProjectionPoint(TSConstPoint point, TSPoint result)
    {
        List<TSConstPoint> points = localPathPoints();
        double best = Double.POSITIVE_INFINITY;
        double bestDistance = 0;
        double walked = 0;
        result.setLocation(points.get(0));
        for (int i = 1; i < points.size(); i++)
        {
            TSConstPoint p = points.get(i - 1);
            TSConstPoint q = points.get(i);
            double dx = q.getX() - p.getX();
            double dy = q.getY() - p.getY();
            double lengthSquared = dx * dx + dy * dy;
            double t = 0;
            if (lengthSquared > 0)
            {
                t = ((point.getX() - p.getX()) * dx + (point.getY() - p.getY()) * dy) / lengthSquared;
                t = Math.max(0, Math.min(1, t));
            }
            TSConstPoint foot = new TSConstPoint(p.getX() + dx * t, p.getY() + dy * t);
            double d = TSConstPoint.distanceSquared(point, foot);
            if (d < best)
            {
                best = d;
                bestDistance = walked + Math.sqrt(lengthSquared) * t;
                result.setLocation(foot);
            }
            walked += Math.sqrt(lengthSquared);
        }
        return bestDistance;
    }
}
