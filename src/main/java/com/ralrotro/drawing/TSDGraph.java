package com.ralrotro.drawing;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSConstSize;
import com.ralrotro.util.TSPoint;
import com.ralrotro.util.TSRect;
import com.ralrotro.util.TSSize;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A drawing graph: it holds drawing nodes and edges, has bounds grown by its tailor's margins,
 * and maps its coordinates into those of the graphs above it while it is shown inside an
 * expanded node.
 */
public class TSDGraph extends TSGraph
{
    private final TSGraphTailor tailor = new TSGraphTailor();
    private TSRect bounds = new TSRect();
    private boolean geometryChangeNotified = true;
    private TSDGraph hideGraph;
    private TSDGraph hideFromGraph;

    /**
     * Creates an empty drawing graph.
     */
    protected TSDGraph()
    {
    }

    protected TSNode newNode()
    {
        return new TSDNode();
    }

    protected TSEdge newEdge()
    {
        return new TSDEdge();
    }

    /**
     * Returns the tailor that holds this graph's margins.
     */
    public TSGraphTailor getTailor()
    {
        return tailor;
    }

    /**
     * Makes the bounds the box of the nodes, edges and their labels, grown by the constant
     * margins. The expanded node that shows this graph then takes the mapped bounds; its offset
     * is corrected so that the drawing does not move.
     */
    public void updateBounds()
    {
        TSRect box = null;
        for (Object n : nodes())
        {
            TSDNode node = (TSDNode) n;
            box = merge(box, node.getLocalBounds());
            for (Object label : node.labels())
            {
                box = merge(box, ((TSNodeLabel) label).getLocalBounds());
            }
        }
        for (Object e : edges())
        {
            TSDEdge edge = (TSDEdge) e;
            if (edge.getSourceNode() == null || edge.getTargetNode() == null)
            {
                continue;
            }
            box = merge(box, edge.getLocalBounds());
            for (Object label : edge.labels())
            {
                box = merge(box, ((TSEdgeLabel) label).getLocalBounds());
            }
        }
        if (box == null)
        {
            box = new TSRect();
        }
        bounds = new TSRect(box.getLeft() - tailor.getLeftConstantMargin(),
                            box.getBottom() - tailor.getBottomConstantMargin(),
                            box.getRight() + tailor.getRightConstantMargin(),
                            box.getTop() + tailor.getTopConstantMargin());
        TSDNode node = expandedParent();
        if (node != null)
        {
            TSConstSize offset = node.expandedNodeExtension().getOffset();
            double dx = node.getLocalCenterX() + offset.getWidth();
            double dy = node.getLocalCenterY() + offset.getHeight();
            TSRect mapped = new TSRect(bounds);
            mapped.moveBy(dx, dy);
            node.expandedNodeExtension().setOffset(dx - mapped.getCenterX(),
                                                   dy - mapped.getCenterY());
            node.setLocalBounds(mapped);
        }
    }

    private static TSRect merge(TSRect box, TSConstRect rect)
    {
        if (box == null)
        {
            return new TSRect(rect);
        }
        box.merge(rect);
        return box;
    }

    /**
     * Returns the expanded node that shows this graph nested inside it, or null.
     */
    TSDNode expandedParent()
    {
        TSGraphMember parent = getParent();
        if (parent instanceof TSDNode && parent.isExpanded() && !((TSDNode) parent).isFolderNode())
        {
            return (TSDNode) parent;
        }
        return null;
    }

    /**
     * Returns the bounds in local coordinates.
     */
    public TSConstRect getLocalBounds()
    {
        return new TSConstRect(bounds);
    }

    /**
     * Sets the bounds; they are kept as given until the next updateBounds.
     */
    public void setLocalBounds(TSConstRect rect)
    {
        bounds = new TSRect(rect);
    }

    /**
     * Returns true unless the graph is being built from text, when labels do not report
     * their moves.
     */
    public boolean isGeometryChangeNotified()
    {
        return geometryChangeNotified;
    }

    void setGeometryChangeNotified(boolean notified)
    {
        geometryChangeNotified = notified;
    }

    /**
     * Returns the edges of this graph that are not connected.
     */
    public List disconnectedEdges()
    {
        List result = new Vector();
        for (Object e : edges())
        {
            TSEdge edge = (TSEdge) e;
            if (edge.getSourceNode() == null || !edge.getSourceNode().outEdges().contains(edge))
            {
                result.add(edge);
            }
        }
        return result;
    }

    /**
     * Copies the original's margins and contents. Joining the cloned edges to the cloned nodes
     * gave them the default connectors, so each then takes the clone of the connector its
     * original used.
     */
    public void copy(Object original)
    {
        super.copy(original);
        TSDGraph graph = (TSDGraph) original;
        tailor.copy(graph.tailor);
        Iterator clones = edges().iterator();
        for (Object e : graph.edges())
        {
            TSDEdge edge = (TSDEdge) e;
            // The meta-edges were not cloned.
            if (!edge.isMetaEdge())
            {
                TSDEdge clone = (TSDEdge) clones.next();
                clone.setSourceConnector(counterpart(edge.getSourceNode(), edge.getSourceConnector(),
                                                     clone.getSourceNode()));
                clone.setTargetConnector(counterpart(edge.getTargetNode(), edge.getTargetConnector(),
                                                     clone.getTargetNode()));
            }
        }
    }

    /**
     * Returns the connector of the cloned node that stands where the connector stands among the
     * connectors of the node, or null (the default connector) for a default one.
     */
    private static TSConnector counterpart(TSNode node, TSConnector connector, TSNode clonedNode)
    {
        int i = node == null || clonedNode == null ? -1 : ((TSDNode) node).connectors().indexOf(connector);
        return i < 0 ? null : (TSConnector) ((TSDNode) clonedNode).connectors().get(i);
    }

    /**
     * Returns the graph that holds what was hidden from this graph, or null.
     */
    public TSDGraph hideGraph()
    {
        return hideGraph;
    }

    /**
     * Returns the hide graph, first making it and handing it to the graph manager if there is
     * none and make is true.
     */
    public TSDGraph hideGraph(boolean make)
    {
        if (hideGraph == null && make)
        {
            hideGraph = ((TSDGraphManager) getOwnerGraphManager()).addHideGraph();
            hideGraph.hideFromGraph = this;
        }
        return hideGraph;
    }

    /**
     * For a hide graph, returns the graph it belongs to; else null.
     */
    public TSDGraph hideFromGraph()
    {
        return hideFromGraph;
    }

    /**
     * Returns the translation from this graph's coordinates into those of the top graph, up
     * through the expanded nodes that show it.
     */
    private double[] offsetToTop()
    {
        double[] offset = new double[2];
        TSDGraph graph = this;
        TSDNode node;
        while (graph != null && (node = graph.expandedParent()) != null)
        {
            TSConstSize nodeOffset = node.expandedNodeExtension().getOffset();
            offset[0] += node.getLocalCenterX() + nodeOffset.getWidth();
            offset[1] += node.getLocalCenterY() + nodeOffset.getHeight();
            graph = (TSDGraph) node.getOwnerGraph();
        }
        return offset;
    }

    /**
     * Maps the point from this graph's coordinates into the top graph's, in place.
     */
    public void expandedTransformPoint(TSPoint point)
    {
        double[] offset = offsetToTop();
        point.setX(point.getX() + offset[0]);
        point.setY(point.getY() + offset[1]);
    }

    /**
     * Maps the point from this graph's coordinates into the target graph's, in place.
     */
    public void expandedTransformPoint(TSDGraph target, TSPoint point)
    {
        expandedTransformPoint(point);
        target.inverseExpandedTransformPoint(point);
    }

    /**
     * Maps the rectangle from this graph's coordinates into the top graph's, in place.
     */
    public void expandedTransformRect(TSRect rect)
    {
        double[] offset = offsetToTop();
        rect.moveBy(offset[0], offset[1]);
    }

    /**
     * Maps the x from this graph's coordinates into the top graph's.
     */
    public double expandedTransformX(double x)
    {
        return x + offsetToTop()[0];
    }

    /**
     * Maps the y from this graph's coordinates into the top graph's.
     */
    public double expandedTransformY(double y)
    {
        return y + offsetToTop()[1];
    }

    /**
     * Maps the point from the top graph's coordinates into this graph's, in place.
     */
    public void inverseExpandedTransformPoint(TSPoint point)
    {
        double[] offset = offsetToTop();
        point.setX(point.getX() - offset[0]);
        point.setY(point.getY() - offset[1]);
    }

    /**
     * Maps the rectangle from the top graph's coordinates into this graph's, in place.
     */
    public void inverseExpandedTransformRect(TSRect rect)
    {
        double[] offset = offsetToTop();
        rect.moveBy(-offset[0], -offset[1]);
    }

    /**
     * Leaves the size as it is: the transforms only translate.
     */
    public void inverseExpandedTransformSize(TSSize size)
    {
    }
}
