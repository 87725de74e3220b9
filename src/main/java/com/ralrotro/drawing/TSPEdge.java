package com.ralrotro.drawing;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSPoint;
import com.ralrotro.util.TSRect;
import com.ralrotro.util.TSSystem;

/**
 * A path edge is one straight piece of a TSDEdge and is owned by that TSDEdge. The casts below
 * rely on this.
 */
public class TSPEdge extends TSGEdge
{

  /**
   * The constructor.
   */
  protected TSPEdge()
  {
    super();
  }


  public TSConstRect getBounds()
  {
    TSRect localRect=new TSRect(getLocalBounds());

    // The owning edge's owner is the containing graph. When it is null, the local bounds are
    // returned untransformed.
    TSDGraph containingGraph=(TSDGraph) getOwner().getOwner();
    if (containingGraph!=null)
    {
      getTransformGraph(containingGraph).expandedTransformRect(localRect);
    }
    return localRect;
  }


  public TSConstRect getLocalBounds()
  {
    return new TSConstRect(getLocalSourcePoint(),getLocalTargetPoint());
  }
  
  
  public TSConstPoint getLocalSourcePoint()
  {
    TSDEdge thisEdge = (TSDEdge) getOwner();
    TSGNode src = (TSGNode) getSourceNode();
    // The first piece uses the owning edge's own source point. Every other piece starts at the
    // centre of its source node.
    if (this == thisEdge.getSourceEdge()) {
      return thisEdge.getLocalSourcePoint();
    }
    
    TSPoint p1 = null;
    TSConstPoint p = src.getLocalCenter();
            
    // For an intergraph edge the node centre is in its owner graph's coordinates, so it is mapped
    // into the edge's transform graph. The point is copied first so the node's centre is not
    // changed.
    if (thisEdge.isIntergraphEdge()) {
      TSDGraph transformGraph = (TSDGraph) thisEdge.getTransformGraph();
      p1 = new TSPoint(p);
      TSDGraph ownerDGraph = (TSDGraph) src.getOwnerGraph();
      ownerDGraph.expandedTransformPoint(transformGraph, p1);
      p = p1;
    }
        
    return p;
  }


  public TSConstPoint getLocalTargetPoint()
  {
    TSDEdge thisEdge = (TSDEdge) getOwner();
    TSGNode tar = (TSGNode) getTargetNode();
    // The last piece uses the owning edge's own target point. Every other piece ends at the centre
    // of its target node.
    if (this == thisEdge.getTargetEdge()) {
      return thisEdge.getLocalTargetPoint();
    }

    // else draw center to center
    TSPoint p1 = null;
    TSConstPoint p = tar.getLocalCenter();
        
    if (thisEdge.isIntergraphEdge()) {
      TSDGraph transformGraph = (TSDGraph) thisEdge.getTransformGraph();
      p1 = new TSPoint(p);
      TSDGraph ownerDGraph = (TSDGraph) tar.getOwnerGraph();
      ownerDGraph.expandedTransformPoint(transformGraph, p1);
      p = p1;
    }
        
    return p;  
  }


  //Return true if this intersects the rectangle, false otherwise
  
  /**
   * This returns true if r intersects any part of the Edge.
   * The rectangle is first transformed into the local
   * coordinates of the Edge path.
   *
   * @param  r  The rectangle.
   *
   * @return True if the rectangle intersects the edge.
   */
  public boolean intersects(TSConstRect r)
  {
    TSRect rLocal=new TSRect(r);
    TSDGraph containingGraph=(TSDGraph) getOwner().getOwner();
    if (containingGraph!=null)
    {
      // The rectangle is mapped back into local coordinates rather than mapping the edge out, so
      // the test runs in the same space as the endpoints.
      getTransformGraph(containingGraph).inverseExpandedTransformRect(rLocal);
    }
    return locallyIntersects(rLocal);
  }


  public boolean locallyIntersects(TSConstRect r)
  {
    TSConstPoint sourcePoint = getLocalSourcePoint();
    TSConstPoint targetPoint = getLocalTargetPoint();
    return r.intersectsLine(sourcePoint.getX(), sourcePoint.getY(),
                            targetPoint.getX(), targetPoint.getY());
  }
  

  /**
   * A Returns true if some part of the edge intersects the given rectangle.
   *
   * @param  x1  The X-position of the left of the rectangle.
   * @param  y1  The Y-position of the top of the rectangle.
   * @param  x2  The X-position of the right of the rectangle.
   * @param  y2  The Y-position of the bottom of the rectangle.
   * @return True if the edge intersects the rectangle.
   */
  public boolean intersects(double x1,double y1,double x2,double y2)
  {
    TSRect rLocal=new TSRect(x1,y1,x2,y2);
    TSDGraph containingGraph=(TSDGraph) getOwner().getOwner();
    if (containingGraph!=null)
    {
      getTransformGraph(containingGraph).inverseExpandedTransformRect(rLocal);
    }
    return locallyIntersects(rLocal);
  }

  
  public boolean locallyIntersects(double x1, double y1,
                                   double x2, double y2)
  {
    return new TSConstRect(x1, y1, x2, y2).intersectsLine(getLocalSourceX(), getLocalSourceY(),
                                                          getLocalTargetX(), getLocalTargetY());
  }
  

  /**
   * Returns true if this entire edge is inside the given rectangle.
   * The rectangle is assumed to be in super-graph coordinates.
   *
   * @param   r  The rectangle.
   * @return  True if the edge is completely contained, false otherwise.
   */
  public boolean inside(TSConstRect r)
  {
    TSRect rLocal=new TSRect(r);
    TSDGraph containingGraph=(TSDGraph) getOwnerGraph();

    if (containingGraph!=null)
    {
      getTransformGraph(containingGraph).inverseExpandedTransformRect(rLocal);
    }
    return locallyInside(rLocal);
  }


  public boolean locallyInside(TSConstRect r)
  {
    // A piece is a straight segment, so it is inside exactly when the box spanned by its two
    // endpoints is inside.
    return r.contains(getLocalBounds());
  }
  

  /**
   * Checks whether this path edge can be attached to the given potentialOwner,
   * which must be a TSDEdge. The conditions are: both end nodes must be owned,
   * this edge must already be owned by potentialOwner, and each end node must
   * be owned by potentialOwner, or, for a connector, by the matching end node
   * of potentialOwner.
   *
   * @param   potentialOwner  The potential owner of the edge.
   * @return  True if all the conditions are satisfied.
   */
  protected boolean isAttachableTo(TSGraphObject potentialOwner)
  {
    TSSystem.tsAssert(potentialOwner!=null,
                      "null potential owner");

    TSGNode n0=(TSGNode) getSourceNode();
    TSGNode n1=(TSGNode) getTargetNode();

    // Returns false when either end node is missing or unowned, or when this edge is not already
    // owned by potentialOwner.
    if ((n0==null) || (!n0.isOwned()) ||
        (n1==null) || (!n1.isOwned()))
    {
      return false;
    }
    else if (isOwned() && (getOwner()==potentialOwner))
    {
      if (n0.isConnector())
      {
        // A connector end must belong to the matching end node of the owning edge. Any other end
        // node must belong to the owning edge itself.
        if (n0.getOwner()!=((TSDEdge)potentialOwner).getSourceNode())
        {
          return false;
        }
      }
      else if (n0.getOwner()!=potentialOwner)
      {
        return false;
      }

      if (n1.isConnector())
      {
        if (n1.getOwner()!=((TSDEdge)potentialOwner).getTargetNode())
        {
          return false;
        }
      }
      else if (n1.getOwner()!=potentialOwner)
      {
        return false;
      }
    }
    else
    {
      return false;
    }

    return true;
  }


  /**
   * Returns the length of the edge in local coordinates.
   *
   * @return   The length.
   */
  public double length()
  {
    return Math.sqrt(lengthSquared());
  }


  /**
   * Returns the length squared of the edge in local coordinates.  Use
   * this instead of length() for speed.
   *
   * @return   The length squared.
   */
  public double lengthSquared()
  {
    // This avoids the square root; callers that only compare lengths can use it directly.
    return TSConstPoint.distanceSquared(getLocalSourcePoint(), getLocalTargetPoint());
  }


  /**
   * Always returns true for TSPEdge.
   */
  public boolean isPathEdge()
  {
    return true;
  }


  public void connect()
  {
    TSSystem.tsAssert(getSourceNode() != null);
    TSSystem.tsAssert(getTargetNode() != null);

    if (!isConnected())
    {
      if (getSourceNode() != null)
      {
        getSourceNode().onEdgeBecomesConnected(this);
      }

      // For a self-loop the source and target are the same node, so it is notified only once.
      if (getTargetNode() != null && getSourceNode() != getTargetNode())
      {
        getTargetNode().onEdgeBecomesConnected(this);
      }

      setConnected(true);
    }
  }


  public void disconnect()
  {
    if (isConnected())
    {
      if (getSourceNode() != null)
      {
        getSourceNode().onEdgeBecomesDisconnected(this);
      }

      if (getTargetNode() != null && getSourceNode() != getTargetNode())
      {
        getTargetNode().onEdgeBecomesDisconnected(this);
      }

      setConnected(false);
    }
  }


  /**
   * Dispose of this edge.  Called if an edge is not needed.
   */
  public void dispose()
  {
    // An owned piece is discarded through its owning edge. An unowned one is discarded at most
    // once, guarded by isDiscarded().
    if (isOwned())
    {
      ((TSDEdge)getOwner()).discard(this);
    }
    else  // if not owned
    {
      if (!isDiscarded())
      {
        onDiscard(getOwner());
      }
    }
  }


  /**
   * Returns true if the edge is visible.  For TSPEdge, the visibility
   * is the visibility of the owning edge.
   */
   public boolean isVisible()
   {
    // Requires an owner; visibility is always taken from the owning edge.
    return ((TSDEdge)getOwner()).isVisible();
   }

}
