package com.ralrotro.drawing;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSConstSize;
import com.ralrotro.util.TSRect;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A drawing node: a box with a shape, labels and connectors. An expanded node shows its
 * nested graph inside itself and takes that drawing's size; its original size is the size it
 * has when collapsed.
 */
public class TSDNode extends TSGNode implements TSSolidGeometricObject
{
    /** The direction that places a label below its node. */
    public static final String NODE_BOTTOM = "bottom";
    /** The direction that places a label left of its node. */
    public static final String NODE_LEFT = "left";
    /** The direction that places a label right of its node. */
    public static final String NODE_RIGHT = "right";
    /** The direction that places a label above its node. */
    public static final String NODE_TOP = "top";

    private final TSRect bounds = new TSRect(-30, -20, 30, 20);
    private double originalWidth = 60;
    private double originalHeight = 40;
    private final List<TSNodeLabel> labels = new ArrayList<>();
    private final List<TSConnector> connectors = new ArrayList<>();
    private final TSConnector defaultConnector = new TSConnector();
    private TSNodeShape shape;
    private TSExpandedNodeExtension expandedNodeExtension;
    private boolean folderNode;

    /**
     * Creates a 60 by 40 node at the origin with its default connector.
     */
    protected TSDNode()
    {
        own(defaultConnector);
    }

    /**
     * Returns the labels.
     */
    public List labels()
    {
        return new Vector(labels);
    }

    /**
     * Creates a label placed in the default direction and distance, inserts it and returns it.
     */
    public TSNodeLabel addLabel()
    {
        TSNodeLabel label = new TSNodeLabel(this);
        insert(label);
        label.setDefaultOffset();
        return label;
    }

    /**
     * Inserts the label.
     */
    public void insert(TSNodeLabel label)
    {
        labels.add(label);
        own(label);
        updateOwnerGraphBounds();
    }

    /**
     * Removes the label.
     */
    public void remove(TSNodeLabel label)
    {
        labels.remove(label);
        disown(label);
        updateOwnerGraphBounds();
    }

    /**
     * Removes the label and ends its life.
     */
    public void discard(TSNodeLabel label)
    {
        remove(label);
        discarded(label);
    }

    /**
     * Creates a connector at the node's centre, inserts it and returns it.
     */
    public TSConnector addConnector()
    {
        TSConnector connector = new TSConnector();
        insert(connector);
        return connector;
    }

    /**
     * Inserts the connector.
     */
    public void insert(TSConnector connector)
    {
        connectors.add(connector);
        own(connector);
    }

    /**
     * Removes the connector; the edges attached to it move to the default connector.
     */
    public void remove(TSConnector connector)
    {
        for (Object piece : connector.disconnectedEdges())
        {
            TSDEdge edge = (TSDEdge) ((TSPEdge) piece).getOwner();
            if (edge.getSourceConnector() == connector)
            {
                edge.setSourceConnector(null);
            }
            if (edge.getTargetConnector() == connector)
            {
                edge.setTargetConnector(null);
            }
        }
        connectors.remove(connector);
        disown(connector);
    }

    /**
     * Returns the connectors added to this node, without the default one.
     */
    public List connectors()
    {
        return new Vector(connectors);
    }

    /**
     * Returns the connector at the node's centre that edges use unless another is set.
     */
    public TSConnector getDefaultConnector()
    {
        return defaultConnector;
    }

    /**
     * Returns true when the folding manager made this node a folder.
     */
    public boolean isFolderNode()
    {
        return folderNode;
    }

    /**
     * Marks this node as a folder, or not; the folding manager calls it.
     */
    public void setFolderNode(boolean folderNode)
    {
        this.folderNode = folderNode;
    }

    /**
     * Returns what the node keeps about its nested drawing.
     */
    public TSExpandedNodeExtension expandedNodeExtension()
    {
        if (expandedNodeExtension == null)
        {
            expandedNodeExtension = new TSExpandedNodeExtension();
        }
        return expandedNodeExtension;
    }

    /**
     * Returns the shape, an oval unless another was set.
     */
    public TSNodeShape getShape()
    {
        if (shape == null)
        {
            setShape(new TSOvalShape());
        }
        return shape;
    }

    /**
     * Sets the shape, which this node then owns.
     */
    public void setShape(TSNodeShape shape)
    {
        this.shape = shape;
        shape.setOwner(this);
    }

    /**
     * Returns the direction in which new labels are placed.
     */
    public String getDefaultLabelDirection()
    {
        return NODE_BOTTOM;
    }

    /**
     * Returns the distance from the node at which new labels are placed.
     */
    public double getDefaultLabelDistance()
    {
        return 10;
    }

    public TSConstRect getLocalBounds()
    {
        return new TSConstRect(bounds);
    }

    /**
     * Returns the size the node has when collapsed.
     */
    public TSConstSize getOriginalSize()
    {
        return getLocalOriginalSize();
    }

    /**
     * Returns the size the node has when collapsed.
     */
    public TSConstSize getLocalOriginalSize()
    {
        return new TSConstSize(originalWidth, originalHeight);
    }

    /** Returns the width the node has when collapsed. */
    public double getLocalOriginalWidth()
    {
        return originalWidth;
    }

    /** Returns the height the node has when collapsed. */
    public double getLocalOriginalHeight()
    {
        return originalHeight;
    }

    /** Stores the width the node has when collapsed. */
    public void setLocalOriginalWidth(double width)
    {
        originalWidth = width;
    }

    /** Stores the height the node has when collapsed. */
    public void setLocalOriginalHeight(double height)
    {
        originalHeight = height;
    }

    /** Stores the size the node has when collapsed. */
    public void setLocalOriginalSize(double width, double height)
    {
        originalWidth = width;
        originalHeight = height;
    }

    public TSConstSize getLocalSize()
    {
        return bounds.getSize();
    }

    /**
     * Sets the size and the original size about the centre of a collapsed node. An expanded
     * node keeps the size of its nested drawing, so only its original size is set.
     */
    public void setLocalSize(double width, double height)
    {
        setLocalOriginalSize(width, height);
        if (!isExpanded())
        {
            TSRect newBounds = new TSRect(bounds);
            newBounds.setSize(width, height);
            setLocalBounds(newBounds);
        }
    }

    /**
     * Moves the node; its labels follow.
     */
    public void setLocalCenter(double x, double y)
    {
        TSRect newBounds = new TSRect(bounds);
        newBounds.setCenter(x, y);
        setLocalBounds(newBounds);
    }

    /**
     * Moves or resizes the node; its labels follow.
     */
    public void setLocalBounds(TSConstRect rect)
    {
        setLocalBounds(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
    }

    public void setLocalBounds(double left, double bottom, double right, double top)
    {
        assignBounds(left, bottom, right, top);
        ltUpdateBoundsOfLabels();
        for (Object edge : incidentEdges())
        {
            ((TSDEdge) edge).ltUpdateBoundsOfLabels();
        }
        updateOwnerGraphBounds();
    }

    /**
     * Assigns the bounds only.
     */
    public void assignBounds(double left, double bottom, double right, double top)
    {
        bounds.setBounds(left, bottom, right, top);
    }

    /**
     * Re-places the labels from their offsets.
     */
    public void ltUpdateBoundsOfLabels()
    {
        for (TSNodeLabel label : labels)
        {
            label.updateBounds();
        }
    }

    /**
     * Updates the owner graph's bounds after a label moved.
     */
    void updateNodeBoundsOnLabelMove(TSConstRect oldBounds, TSConstRect newBounds)
    {
        updateOwnerGraphBounds();
    }

    /**
     * Updates the owner graph's bounds after a label was resized.
     */
    void updateNodeBoundsOnLabelResize(TSConstRect oldBounds, TSConstRect newBounds)
    {
        updateOwnerGraphBounds();
    }

    /**
     * Returns the drawing edges that end at this node: connected ones and intergraph ones, with
     * the intergraph edges that end inside it, whose ends move with it while it is expanded.
     */
    List incidentEdges()
    {
        List edges = new Vector(connectedEdges());
        edges.addAll(buildIncidentIntergraphEdgeList(true, true, true, true));
        return edges;
    }

    /**
     * Brings the owner graph's bounds up to date, unless it is being built.
     */
    void updateOwnerGraphBounds()
    {
        if (isOwned() && getOwner() instanceof TSDGraph
            && ((TSDGraph) getOwner()).isGeometryChangeNotified())
        {
            ((TSDGraph) getOwner()).updateBounds();
        }
    }

    /**
     * Sets or detaches the child graph, then brings the meta-edges up to date: edges with an
     * end in a detached graph are no longer shown by any.
     */
    public void setChildGraph(TSGraph graph)
    {
        super.setChildGraph(graph);
        TSGraph ownerGraph = getOwnerGraph();
        if (ownerGraph != null && ownerGraph.getOwnerGraphManager() != null)
        {
            ((TSDGraphManager) ownerGraph.getOwnerGraphManager()).updateMetaEdges();
        }
    }

    /**
     * Copies the geometry, shape, labels and connectors of the original; the clone of its
     * default connector is this node's default connector.
     */
    public void copy(Object original)
    {
        super.copy(original);
        TSDNode node = (TSDNode) original;
        bounds.setBounds(node.bounds);
        originalWidth = node.originalWidth;
        originalHeight = node.originalHeight;
        folderNode = node.folderNode;
        if (node.shape != null)
        {
            setShape((TSNodeShape) node.shape.clone());
        }
        if (isStoreCloneInUtilityObject())
        {
            node.defaultConnector.setUtilityObject(defaultConnector);
        }
        for (TSConnector connector : node.connectors)
        {
            insert((TSConnector) connector.clone());
        }
        for (TSNodeLabel label : node.labels)
        {
            TSNodeLabel clone = (TSNodeLabel) label.clone();
            labels.add(clone);
            own(clone);
        }
    }

    protected void discardPart(TSGraphObject part)
    {
        if (part instanceof TSNodeLabel)
        {
            discard((TSNodeLabel) part);
        }
        else
        {
            remove((TSConnector) part);
            discarded(part);
        }
    }

    protected void addParts(List list)
    {
        super.addParts(list);
        list.addAll(labels);
        list.add(defaultConnector);
        list.addAll(connectors);
    }
}
