package com.ralrotro.complexity;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSRect;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Folding: nodes move into the child graph of a folder node, which stands for them; the edges
 * between them and the rest are then shown by meta-edges on the folder.
 */
public class TSFoldingManager
{
    private static final Map<TSDGraphManager, TSFoldingManager> managers = new HashMap<>();

    private final TSDGraphManager graphManager;
    private List resultNodes = new Vector();

    private TSFoldingManager(TSDGraphManager graphManager)
    {
        this.graphManager = graphManager;
    }

    /**
     * Returns the folding manager of the graph manager, making it if there is none.
     */
    public static TSFoldingManager getManager(TSDGraphManager graphManager)
    {
        TSFoldingManager manager = managers.get(graphManager);
        if (manager == null)
        {
            manager = new TSFoldingManager(graphManager);
            managers.put(graphManager, manager);
        }
        return manager;
    }

    /**
     * Drops the folding manager of the graph manager and its state.
     */
    public static void discardManager(TSDGraphManager graphManager)
    {
        managers.remove(graphManager);
    }

    /**
     * Moves the nodes into the folder's child graph, made if it has none; with a null folder a
     * new node of the nodes' graph becomes the folder. With center the folder is centred on
     * the folded nodes' bounds. Returns the folder.
     */
    public TSDNode fold(TSDNode folder, List nodes, boolean center)
    {
        TSDGraph graph = (TSDGraph) (folder != null ? folder : (TSNode) nodes.get(0)).getOwnerGraph();
        if (folder == null)
        {
            folder = (TSDNode) graph.addNode();
        }
        folder.setFolderNode(true);
        TSDGraph folderGraph = (TSDGraph) folder.getChildGraph();
        if (folderGraph == null)
        {
            folderGraph = (TSDGraph) graphManager.addGraph();
            folder.setChildGraph(folderGraph);
        }
        TSRect bounds = null;
        for (Object node : nodes)
        {
            if (bounds == null)
            {
                bounds = new TSRect(((TSDNode) node).getLocalBounds());
            }
            bounds.merge(((TSDNode) node).getLocalBounds());
        }
        move(nodes, graph, folderGraph);
        if (center && bounds != null)
        {
            folder.setLocalCenter(bounds.getCenterX(), bounds.getCenterY());
        }
        graphManager.updateMetaEdges();
        return folder;
    }

    /**
     * Moves the folder's nodes back into the folder's graph; with remove the folder node is
     * then removed from that graph, but not discarded.
     */
    public void unfold(TSDNode folder, boolean remove)
    {
        TSDGraph graph = (TSDGraph) folder.getOwnerGraph();
        TSGraph folderGraph = folder.getChildGraph();
        List nodes = folderGraph == null ? new Vector() : folderGraph.nodes();
        move(nodes, folderGraph, graph);
        // The folder's meta-edges go before it does, since a removed node's are not seen again.
        graphManager.updateMetaEdges();
        if (remove)
        {
            graph.remove(folder);
        }
        resultNodes = new Vector(nodes);
    }

    /**
     * Returns the nodes the last unfold moved out of its folder.
     */
    public List getResultNodeList()
    {
        return new Vector(resultNodes);
    }

    /**
     * Moves the nodes between the graphs and inserts the edges that touch them again through
     * the graph manager, which puts each into the graph of both ends or the intergraph. The
     * meta-edges on them are discarded; the graph manager makes the ones still needed again.
     */
    private void move(List nodes, TSGraph from, TSGraph to)
    {
        List<TSEdge> edges = new ArrayList<>();
        for (Object n : nodes)
        {
            TSNode node = (TSNode) n;
            List touching = node.inEdges();
            touching.addAll(node.outEdges());
            touching.addAll(node.buildIncidentIntergraphEdgeList(true, true, false, false));
            for (Object e : touching)
            {
                if (!edges.contains(e))
                {
                    edges.add((TSEdge) e);
                }
            }
        }
        for (TSEdge edge : edges)
        {
            if (edge.isMetaEdge())
            {
                ((TSGraph) edge.getOwner()).discard(edge);
            }
        }
        for (Object node : nodes)
        {
            from.remove((TSNode) node);
            to.insert((TSNode) node);
        }
        for (TSEdge edge : edges)
        {
            if (!edge.isMetaEdge())
            {
                graphManager.insert(edge, edge.getSourceNode(), edge.getTargetNode());
            }
        }
    }
}
