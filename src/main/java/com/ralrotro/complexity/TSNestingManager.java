package com.ralrotro.complexity;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Nesting: a child graph of a node is nested in it unless the node is a folder. An expanded
 * node shows its nested graph inside itself.
 */
public class TSNestingManager
{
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
}
