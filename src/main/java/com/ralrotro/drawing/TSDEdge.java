package com.ralrotro.drawing;

import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A drawing edge: a path from its source connector to its target connector through bends,
 * made of straight pieces. Pieces are owned by the edge and end at connectors and bends.
 */
public class TSDEdge extends TSGEdge
{
    /** Set on a meta-edge: the edges it stands for. */
    public TSMetaEdgeExtension metaEdgeExtension;

    private final List<TSPNode> bends = new ArrayList<>();
    private final List<TSPEdge> pieces = new ArrayList<>();
    private final List<TSEdgeLabel> labels = new ArrayList<>();
    private TSConnector sourceConnector;
    private TSConnector targetConnector;

    /**
     * Creates a straight edge without ends.
     */
    protected TSDEdge()
    {
        TSPEdge piece = new TSPEdge();
        pieces.add(piece);
        own(piece);
    }

    /**
     * Returns true when this edge stands for other edges.
     */
    public boolean isMetaEdge()
    {
        return metaEdgeExtension != null;
    }

    /**
     * Returns the labels.
     */
    public List labels()
    {
        return new Vector(labels);
    }

    /**
     * Creates a label at the middle of the path, inserts it and returns it.
     */
    public TSEdgeLabel addLabel()
    {
        TSEdgeLabel label = new TSEdgeLabel(this);
        insert(label);
        label.setDistanceFromSource(0.5);
        return label;
    }

    /**
     * Inserts the label.
     */
    public void insert(TSEdgeLabel label)
    {
        labels.add(label);
        own(label);
        updateOwnerGraphBounds();
    }

    /**
     * Removes the label.
     */
    public void remove(TSEdgeLabel label)
    {
        labels.remove(label);
        disown(label);
        updateOwnerGraphBounds();
    }

    /**
     * Removes the label and ends its life.
     */
    public void discard(TSEdgeLabel label)
    {
        remove(label);
        discarded(label);
    }

    /**
     * Takes the piece out of the path and ends its life.
     */
    public void discard(TSPEdge piece)
    {
        pieces.remove(piece);
        disown(piece);
        discarded(piece);
    }

    /**
     * Returns the bends in path order.
     */
    public List pathNodes()
    {
        return new Vector(bends);
    }

    /**
     * Returns the centres of the bends in path order.
     */
    public List bendPoints()
    {
        List points = new Vector();
        for (TSPNode bend : bends)
        {
            points.add(new TSConstPoint(bend.getLocalCenterX(), bend.getLocalCenterY()));
        }
        return points;
    }

    /**
     * Returns the pieces in path order.
     */
    List<TSPEdge> pieces()
    {
        return new ArrayList<>(pieces);
    }

    /**
     * Returns the piece that leaves the bend.
     */
    TSPEdge pieceFrom(TSPNode bend)
    {
        for (TSPEdge piece : pieces)
        {
            if (piece.getSourceNode() == bend)
            {
                return piece;
            }
        }
        return null;
    }

    /** Returns the first piece. */
    public TSPEdge getSourceEdge()
    {
        return pieces.get(0);
    }

    /** Returns the last piece. */
    public TSPEdge getTargetEdge()
    {
        return pieces.get(pieces.size() - 1);
    }

    /**
     * Splits the piece with a new bend at the point and returns the bend.
     */
    public TSPNode addPathNode(TSPEdge piece, TSConstPoint point)
    {
        TSPNode bend = new TSPNode();
        bend.assignCenter(point.getX(), point.getY());
        TSPEdge after = new TSPEdge();
        after.setSourceNode(bend);
        after.setTargetNode(piece.getTargetNode());
        insertBend(pieces.indexOf(piece), bend, after);
        return bend;
    }

    /**
     * Takes the bend out: the piece before it now runs to the next end. Returns the piece that
     * left the bend, which insertPathSegment takes to put both back.
     */
    public TSPEdge removePathSegment(TSPNode bend)
    {
        int index = bends.indexOf(bend);
        TSPEdge before = pieces.get(index);
        TSPEdge after = pieces.get(index + 1);
        before.setTargetNode(after.getTargetNode());
        bends.remove(index);
        pieces.remove(index + 1);
        disown(bend);
        disown(after);
        ltUpdateBoundsOfLabels();
        return after;
    }

    /**
     * Puts back a bend and the piece that left it, where removePathSegment took them from.
     */
    public void insertPathSegment(TSPNode bend, TSPEdge after)
    {
        for (int i = 0; i < pieces.size(); i++)
        {
            if (pieces.get(i).getTargetNode() == after.getTargetNode())
            {
                insertBend(i, bend, after);
                return;
            }
        }
    }

    /**
     * Makes the bend the end of the piece at the index, and the piece after it the next one.
     */
    private void insertBend(int index, TSPNode bend, TSPEdge after)
    {
        pieces.get(index).setTargetNode(bend);
        bends.add(index, bend);
        own(bend);
        pieces.add(index + 1, after);
        own(after);
        ltUpdateBoundsOfLabels();
    }

    /**
     * Replaces the bends with new bends at the points; null or empty makes a straight edge.
     */
    public void reroute(List points)
    {
        while (!bends.isEmpty())
        {
            TSPNode bend = bends.get(0);
            TSPEdge after = removePathSegment(bend);
            discarded(after);
            discarded(bend);
        }
        if (points != null)
        {
            for (Object point : points)
            {
                addPathNode(getTargetEdge(), (TSConstPoint) point);
            }
        }
    }

    /**
     * Returns the source connector: the one set, or the source node's default connector.
     */
    public TSConnector getSourceConnector()
    {
        if (sourceConnector != null)
        {
            return sourceConnector;
        }
        return getSourceNode() instanceof TSDNode
            ? ((TSDNode) getSourceNode()).getDefaultConnector() : null;
    }

    /**
     * Returns the target connector: the one set, or the target node's default connector.
     */
    public TSConnector getTargetConnector()
    {
        if (targetConnector != null)
        {
            return targetConnector;
        }
        return getTargetNode() instanceof TSDNode
            ? ((TSDNode) getTargetNode()).getDefaultConnector() : null;
    }

    /**
     * Sets the source connector; null means the source node's default connector.
     */
    public void setSourceConnector(TSConnector connector)
    {
        sourceConnector = connector;
        getSourceEdge().setSourceNode(getSourceConnector());
        ltUpdateBoundsOfLabels();
    }

    /**
     * Sets the target connector; null means the target node's default connector.
     */
    public void setTargetConnector(TSConnector connector)
    {
        targetConnector = connector;
        getTargetEdge().setTargetNode(getTargetConnector());
        ltUpdateBoundsOfLabels();
    }

    /**
     * Sets the source node; the edge then uses its default connector.
     */
    public void setSourceNode(TSNode node)
    {
        super.setSourceNode(node);
        setSourceConnector(null);
    }

    /**
     * Sets the target node; the edge then uses its default connector.
     */
    public void setTargetNode(TSNode node)
    {
        super.setTargetNode(node);
        setTargetConnector(null);
    }

    public TSConstPoint getLocalSourcePoint()
    {
        return endPoint((TSDNode) getSourceNode(), getSourceConnector(), getLocalTargetCenter(),
                        bends.isEmpty() ? null : bends.get(0));
    }

    public TSConstPoint getLocalTargetPoint()
    {
        return endPoint((TSDNode) getTargetNode(), getTargetConnector(), getLocalSourceCenter(),
                        bends.isEmpty() ? null : bends.get(bends.size() - 1));
    }

    /**
     * Returns the centre of the source end in the transform graph's coordinates.
     */
    private TSConstPoint getLocalSourceCenter()
    {
        return toTransformGraph((TSDNode) getSourceNode(), getSourceConnector().getLocalCenter());
    }

    /**
     * Returns the centre of the target end in the transform graph's coordinates.
     */
    private TSConstPoint getLocalTargetCenter()
    {
        return toTransformGraph((TSDNode) getTargetNode(), getTargetConnector().getLocalCenter());
    }

    /**
     * Returns the point where the path leaves an end: the centre of a connector that was set,
     * else where the line from the node centre to the next point leaves the node's shape.
     */
    private TSConstPoint endPoint(TSDNode node, TSConnector connector, TSConstPoint otherEnd,
                                  TSPNode nextBend)
    {
        TSConstPoint center = node.getLocalCenter();
        if (connector != node.getDefaultConnector())
        {
            return toTransformGraph(node, connector.getLocalCenter());
        }
        TSPoint next = new TSPoint(nextBend != null ? nextBend.getLocalCenter() : otherEnd);
        TSDGraph transformGraph = (TSDGraph) getTransformGraph();
        if (isIntergraphEdge() && transformGraph != null)
        {
            transformGraph.expandedTransformPoint((TSDGraph) node.getOwnerGraph(), next);
        }
        TSConstPoint clip = null;
        if (!node.getShape().contains(next))
        {
            clip = node.getShape().intersection(center.getX(), center.getY(),
                                                next.getX(), next.getY());
        }
        return toTransformGraph(node, clip != null ? clip : center);
    }

    /**
     * Maps a point of the end node's graph into this edge's transform graph.
     */
    private TSConstPoint toTransformGraph(TSDNode node, TSConstPoint point)
    {
        TSDGraph transformGraph = (TSDGraph) getTransformGraph();
        if (!isIntergraphEdge() || transformGraph == null)
        {
            return point;
        }
        TSPoint mapped = new TSPoint(point);
        ((TSDGraph) node.getOwnerGraph()).expandedTransformPoint(transformGraph, mapped);
        return mapped;
    }

    protected List<TSConstPoint> localPathPoints()
    {
        List<TSConstPoint> points = new ArrayList<>();
        points.add(getLocalSourcePoint());
        for (TSPNode bend : bends)
        {
            points.add(bend.getLocalCenter());
        }
        points.add(getLocalTargetPoint());
        return points;
    }

    protected TSDGraph getTransformGraph(TSDGraph graph)
    {
        return isIntergraphEdge() ? (TSDGraph) getTransformGraph() : graph;
    }

    /**
     * Re-places the labels along the path.
     */
    public void ltUpdateBoundsOfLabels()
    {
        if (getSourceNode() == null || getTargetNode() == null)
        {
            return;
        }
        for (TSEdgeLabel label : labels)
        {
            label.updateBounds();
        }
    }

    /**
     * Updates the owner graph's bounds after a label moved.
     */
    void updateEdgeBoundsOnLabelMove(TSConstRect oldBounds, TSConstRect newBounds)
    {
        updateOwnerGraphBounds();
    }

    /**
     * Updates the owner graph's bounds after a label was resized.
     */
    void updateEdgeBoundsOnLabelResize(TSConstRect oldBounds, TSConstRect newBounds)
    {
        updateOwnerGraphBounds();
    }

    /**
     * Brings the owner graph's bounds up to date, unless it is being built.
     */
    private void updateOwnerGraphBounds()
    {
        if (isOwned() && ((TSDGraph) getOwner()).isGeometryChangeNotified())
        {
            ((TSDGraph) getOwner()).updateBounds();
        }
    }

    /**
     * Copies the original's ends, connectors, bends and labels.
     */
    public void copy(Object original)
    {
        super.copy(original);
        TSDEdge edge = (TSDEdge) original;
        setSourceConnector(edge.sourceConnector);
        setTargetConnector(edge.targetConnector);
        for (TSPNode bend : edge.bends)
        {
            TSPNode clone = (TSPNode) bend.clone();
            TSPEdge after = new TSPEdge();
            after.setSourceNode(clone);
            after.setTargetNode(getTargetEdge().getTargetNode());
            insertBend(pieces.size() - 1, clone, after);
        }
        for (TSEdgeLabel label : edge.labels)
        {
            TSEdgeLabel clone = (TSEdgeLabel) label.clone();
            labels.add(clone);
            own(clone);
        }
    }

    protected void discardPart(TSGraphObject part)
    {
        if (part instanceof TSEdgeLabel)
        {
            discard((TSEdgeLabel) part);
        }
        else if (part instanceof TSPEdge)
        {
            discard((TSPEdge) part);
        }
        else
        {
            TSPEdge after = removePathSegment((TSPNode) part);
            discarded(after);
            discarded(part);
        }
    }

    protected void addParts(List list)
    {
        super.addParts(list);
        list.addAll(labels);
        list.addAll(bends);
        list.addAll(pieces);
    }
}
