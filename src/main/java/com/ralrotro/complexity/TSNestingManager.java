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
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Nesting: a child graph of a node is nested in it unless the node is a folder. An expanded
 * node shows its nested graph inside itself.
 */
public class TSNestingManager
{
    /**
     * The nesting tree of each graph manager: a graph with a node for each graph shown and an
     * edge from a graph's node to the node of each graph expanded inside it.
     */
    private static final Map<TSDGraphManager, Tree> trees = new HashMap<>();

    /**
     * A nesting tree and the node that stands for each graph in it.
     */
    private static class Tree
    {
        final TSGraph graph = new TSDGraphManager().addGraph();
        final Map<TSDGraph, TSNode> nodes = new IdentityHashMap<>();

        /**
         * Returns the node of the graph, made if there is none (or the tree was emptied).
         */
        TSNode node(TSDGraph g)
        {
            TSNode node = nodes.get(g);
            if (node == null || !node.isOwned())
            {
                node = graph.addNode();
                nodes.put(g, node);
            }
            return node;
        }
    }

    /**
     * Returns true when the graph is the nested graph of a node.
     */
    public static boolean isNested(TSDGraph graph)
    {
        return graph.getParent() instanceof TSDNode && !((TSDNode) graph.getParent()).isFolderNode();
    }

    /**
     * Returns the nested child graph of the node, or null.
     */
    public static TSDGraph getNestedGraph(TSDNode node)
    {
        return node.isFolderNode() ? null : (TSDGraph) node.getChildGraph();
    }

    /**
     * Appends the nested graphs of the graph's nodes that are expanded, or of all of them with
     * includeCollapsed.
     */
    public static void buildNestedGraphList(TSDGraph graph, List list, boolean includeCollapsed)
    {
        for (Object n : graph.nodes())
        {
            TSDNode node = (TSDNode) n;
            TSDGraph nested = getNestedGraph(node);
            if (nested != null && (includeCollapsed || node.isExpanded()))
            {
                list.add(nested);
            }
        }
    }

    /**
     * Appends the nested graphs at every depth below the graph, parents before children.
     */
    public static void buildAllNestedGraphList(TSDGraph graph, List list, boolean includeCollapsed)
    {
        List nested = new ArrayList();
        buildNestedGraphList(graph, nested, includeCollapsed);
        for (Object child : nested)
        {
            list.add(child);
            buildAllNestedGraphList((TSDGraph) child, list, includeCollapsed);
        }
    }

    /**
     * Shows the nested graph inside the node: the nested drawing is centred on the node, which
     * takes its size. Does nothing to a node without a nested graph or already expanded.
     */
    public static void expand(TSDNode node)
    {
        TSDGraph nested = getNestedGraph(node);
        if (nested == null || node.isExpanded())
        {
            return;
        }
        // The nested bounds are brought up to date before the node follows them, so that the
        // offset centres what is there now.
        nested.updateBounds();
        TSRect bounds = new TSRect(nested.getLocalBounds());
        node.expandedNodeExtension().setOffset(-bounds.getCenterX(), -bounds.getCenterY());
        node.setExpanded(true);
        // The node takes the mapped bounds; its labels and owner graph follow.
        nested.updateBounds();
        update(node, nested, true);
    }

    /**
     * Hides the nested graph of the node, which takes its original size about its centre.
     * Does nothing to a node without a nested graph or already collapsed.
     */
    public static void collapse(TSDNode node)
    {
        TSDGraph nested = getNestedGraph(node);
        if (nested == null || !node.isExpanded())
        {
            return;
        }
        node.setExpanded(false);
        TSRect bounds = new TSRect(node.getLocalBounds());
        bounds.setSize(node.getLocalOriginalWidth(), node.getLocalOriginalHeight());
        node.setLocalBounds(bounds);
        update(node, nested, false);
    }

    /**
     * Adds or removes the nesting tree's edge from the node's owner graph to its nested graph,
     * then brings the meta-edges up to date.
     */
    private static void update(TSDNode node, TSDGraph nested, boolean expanded)
    {
        TSDGraph owner = (TSDGraph) node.getOwnerGraph();
        TSDGraphManager manager = owner == null ? null : (TSDGraphManager) owner.getOwnerGraphManager();
        if (manager == null)
        {
            return;
        }
        Tree tree = tree(manager);
        TSNode from = tree.node(owner);
        TSNode to = tree.node(nested);
        if (expanded)
        {
            tree.graph.addEdge(from, to);
        }
        else
        {
            for (Object edge : from.outEdges())
            {
                if (((TSEdge) edge).getTargetNode() == to)
                {
                    tree.graph.discard((TSEdge) edge);
                }
            }
            // A graph no longer shown inside another keeps no node of its own.
            for (TSNode n : new TSNode[] {from, to})
            {
                if (n.inEdges().isEmpty() && n.outEdges().isEmpty())
                {
                    tree.graph.discard(n);
                }
            }
        }
        manager.updateMetaEdges();
    }

    private static Tree tree(TSDGraphManager manager)
    {
        Tree tree = trees.get(manager);
        if (tree == null)
        {
            tree = new Tree();
            trees.put(manager, tree);
        }
        return tree;
    }

    /**
     * Returns the nesting tree of the graph manager, which TSDGraphManager.nestingTree() gives.
     */
    public static TSGraph nestingTree(TSDGraphManager manager)
    {
        return tree(manager).graph;
    }

    /**
     * Drops the nesting state kept for the graph manager.
     */
    public static void discardManager(TSDGraphManager manager)
    {
        trees.remove(manager);
    }
}
