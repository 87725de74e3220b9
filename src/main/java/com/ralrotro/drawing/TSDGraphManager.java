package com.ralrotro.drawing;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSNode;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The graph manager of a drawing: it holds the main display graph and keeps the meta-edges,
 * which stand for edges that are not viewable because an end lies inside a collapsed node or a
 * folder.
 */
public class TSDGraphManager extends TSGraphManager
{
    private TSDGraph mainDisplayGraph;
    private boolean compressMetaEdges = true;
    private boolean updatingMetaEdges;

    /**
     * Creates a manager without graphs.
     */
    public TSDGraphManager()
    {
    }

    protected TSGraph newGraph()
    {
        return new TSDGraph();
    }

    /**
     * Creates a root graph; the first one becomes the main display graph.
     */
    public TSGraph addGraph()
    {
        TSGraph graph = super.addGraph();
        if (mainDisplayGraph == null)
        {
            mainDisplayGraph = (TSDGraph) graph;
        }
        return graph;
    }

    /**
     * Makes a graph that holds hidden objects; it is owned by this manager but is no root.
     */
    TSDGraph addHideGraph()
    {
        TSDGraph graph = (TSDGraph) newGraph();
        adopt(graph);
        return graph;
    }

    protected boolean isRoot(TSGraph graph)
    {
        return super.isRoot(graph) && ((TSDGraph) graph).hideFromGraph() == null;
    }

    /**
     * Returns the main display graph.
     */
    public TSDGraph getMainDisplayGraph()
    {
        return mainDisplayGraph;
    }

    /**
     * Sets the main display graph.
     */
    public void setMainDisplayGraph(TSDGraph graph)
    {
        mainDisplayGraph = graph;
    }

    /**
     * Writes this manager as GMF text: every root graph with all that is below it, and with
     * writeIntergraph the intergraph's edges. Meta-edges, and edges with an end outside the
     * written graphs, are not written.
     */
    public void writeGMF(Writer writer, boolean writeIntergraph) throws Exception
    {
        new TSGMFWriter(this, writer).write(writeIntergraph);
    }

    /**
     * Empties this manager and rebuilds it from GMF text read from the reader's current
     * position; the meta-edges are made again. Text that is not GMF, or that names an unknown
     * class, throws an IOException.
     */
    public void readGMF(Reader reader) throws Exception
    {
        new TSGMFReader(this, reader).read();
    }

    /**
     * Returns the nesting tree the nesting manager keeps for this manager: a graph that mirrors
     * the nesting of expanded nodes.
     */
    public TSGraph nestingTree()
    {
        return TSNestingManager.nestingTree(this);
    }

    /**
     * Returns true while a node of this manager shows a nested graph: its nesting tree has an
     * edge.
     */
    public boolean deep()
    {
        return !nestingTree().edges().isEmpty();
    }

    /**
     * Discards every graph and empties the nesting tree.
     */
    public void emptyTopology()
    {
        super.emptyTopology();
        nestingTree().emptyTopology();
        mainDisplayGraph = null;
    }

    /**
     * Returns true when one meta-edge stands for all hidden edges between the same two nodes
     * in the same direction.
     */
    public boolean isCompressMetaEdges()
    {
        return compressMetaEdges;
    }

    /**
     * Sets whether meta-edges are compressed; it takes effect when the meta-edges are next
     * brought up to date.
     */
    public void setCompressMetaEdges(boolean compress)
    {
        compressMetaEdges = compress;
    }

    /**
     * Inserts the edge into the graph of both ends or the intergraph, then brings the
     * meta-edges up to date.
     */
    public void insert(TSEdge edge, TSNode source, TSNode target)
    {
        super.insert(edge, source, target);
        updateMetaEdges();
    }

    /**
     * Removes the edge, then brings the meta-edges up to date.
     */
    public void remove(TSEdge edge)
    {
        super.remove(edge);
        updateMetaEdges();
    }

    /**
     * Returns the meta-edge between the nodes to which the edge is assigned, or null.
     */
    public TSDEdge getMetaEdge(TSDEdge edge, TSDNode source, TSDNode target)
    {
        for (TSDEdge meta : metaEdges())
        {
            if (meta.getSourceNode() == source && meta.getTargetNode() == target
                && meta.metaEdgeExtension.getAssignedEdges().contains(edge))
            {
                return meta;
            }
        }
        return null;
    }

    /**
     * Returns the meta-edges of every graph.
     */
    private List<TSDEdge> metaEdges()
    {
        List<TSDEdge> result = new ArrayList<>();
        for (TSGraph graph : allGraphs())
        {
            for (Object edge : graph.edges())
            {
                if (((TSDEdge) edge).isMetaEdge())
                {
                    result.add((TSDEdge) edge);
                }
            }
        }
        return result;
    }

    /**
     * Brings the meta-edges up to date: every edge that is not hidden and not viewable is
     * shown by a meta-edge between the nearest viewable nodes that contain its ends, unless
     * both are the same node or an end has none. A meta-edge that still stands between the
     * same nodes is kept.
     */
    public void updateMetaEdges()
    {
        if (updatingMetaEdges)
        {
            return;
        }
        updatingMetaEdges = true;
        try
        {
            Map<List<Object>, List<TSDEdge>> wanted = new LinkedHashMap<>();
            for (TSGraph graph : allGraphs())
            {
                if (((TSDGraph) graph).hideFromGraph() != null)
                {
                    continue;
                }
                for (Object e : graph.edges())
                {
                    TSDEdge edge = (TSDEdge) e;
                    if (edge.isMetaEdge() || edge.isViewable())
                    {
                        continue;
                    }
                    TSNode source = viewableNode(edge.getSourceNode());
                    TSNode target = viewableNode(edge.getTargetNode());
                    if (source != null && target != null && source != target)
                    {
                        List<Object> key = key(source, target, edge);
                        List<TSDEdge> edges = wanted.get(key);
                        if (edges == null)
                        {
                            edges = new ArrayList<>();
                            wanted.put(key, edges);
                        }
                        edges.add(edge);
                    }
                }
            }
            for (TSDEdge meta : metaEdges())
            {
                List assigned = meta.metaEdgeExtension.getAssignedEdges();
                List<TSDEdge> edges = assigned.isEmpty() ? null : wanted.remove(
                    key(meta.getSourceNode(), meta.getTargetNode(), (TSDEdge) assigned.get(0)));
                if (edges == null)
                {
                    ((TSGraph) meta.getOwner()).discard(meta);
                }
                else
                {
                    assigned.clear();
                    assigned.addAll(edges);
                }
            }
            for (Map.Entry<List<Object>, List<TSDEdge>> entry : wanted.entrySet())
            {
                TSDEdge meta = new TSDEdge();
                meta.metaEdgeExtension = new TSMetaEdgeExtension();
                meta.metaEdgeExtension.getAssignedEdges().addAll(entry.getValue());
                super.insert(meta, (TSNode) entry.getKey().get(0), (TSNode) entry.getKey().get(1));
            }
        }
        finally
        {
            updatingMetaEdges = false;
        }
    }

    /**
     * Returns what tells meta-edges apart: their ends, and with no compression the edge.
     */
    private List<Object> key(TSNode source, TSNode target, TSDEdge edge)
    {
        return compressMetaEdges ? Arrays.asList(source, target)
            : Arrays.asList(source, target, edge);
    }

    /**
     * Returns the node itself when viewable, else the nearest viewable node that contains it,
     * or null when there is none (as for a hidden node).
     */
    private static TSNode viewableNode(TSNode node)
    {
        while (node != null && !node.isViewable())
        {
            TSGraph graph = node.getOwnerGraph();
            TSGraphMember parent = graph == null ? null : graph.getParent();
            node = parent instanceof TSNode ? (TSNode) parent : null;
        }
        return node;
    }
}
