/*
 * Builds a small drawing with three nodes, a nested graph, a bent edge and an edge into the nested
 * graph, then prints counts and bounds after each step. Expand, collapse, fold and label commands
 * go through one command manager, so undo reverses the latest of them. The example ends by copying
 * two nodes and their edge to a clipboard and pasting them back into the same graph.
 */
package com.ralrotro.example;

import com.ralrotro.complexity.command.TSCollapseCommand;
import com.ralrotro.complexity.command.TSExpandCommand;
import com.ralrotro.complexity.command.TSFoldCommand;
import com.ralrotro.diagramming.TSCutCopyPasteControl;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.command.TSAddNodeLabelCommand;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.command.TSCommandManager;
import java.awt.datatransfer.Clipboard;
import java.util.List;
import java.util.Vector;

/**
 * A short program that uses the library as a caller would: it builds a graph with a nested
 * graph, runs commands through an undo history, and copies and pastes through a clipboard.
 */
public class DiagramExample
{
    /**
     * Runs the example and prints what changed.
     */
    public static void main(String[] args) throws Throwable
    {
        TSDGraphManager manager = new TSDGraphManager();
        TSDGraph graph = (TSDGraph) manager.addGraph();
        TSDNode a = (TSDNode) graph.addNode();
        TSDNode b = (TSDNode) graph.addNode();
        TSDNode group = (TSDNode) graph.addNode();
        a.setLocalCenter(-150, 0);
        b.setLocalCenter(150, 0);
        group.setLocalCenter(0, 150);
        a.addLabel().setText("a");
        b.addLabel().setText("b");

        // The nested graph is made by the same manager and then hung under group, so inner is not
        // a node of the top graph.
        TSDGraph nested = (TSDGraph) manager.addGraph();
        group.setChildGraph(nested);
        TSDNode inner = (TSDNode) nested.addNode();
        inner.addLabel().setText("inner");

        TSDEdge ab = (TSDEdge) graph.addEdge(a, b);
        // Puts a bend at (0, -80) on the edge's first piece, so the straight line from a to b
        // bends upward.
        ab.addPathNode(ab.getSourceEdge(), new TSConstPoint(0, -80));
        ab.addLabel().setText("a to b");
        TSDEdge toInner = (TSDEdge) graph.addEdge(a, group);
        // Hands the edge to the manager with ends a and inner; since inner sits in another graph,
        // the intergraph count printed next covers this edge.
        manager.insert(toInner, a, inner);
        System.out.println("built: " + graph.nodes().size() + " nodes, " + graph.edges().size()
            + " edges (meta-edges: " + metaEdges(graph) + "); intergraph edges: "
            + manager.intergraphEdges().size());

        TSCommandManager history = new TSCommandManager();
        history.transmit(new TSExpandCommand(group));
        System.out.println("expanded group: " + group.getLocalBounds());
        history.transmit(new TSCollapseCommand(group));
        System.out.println("collapsed group: " + group.getLocalBounds() + ", meta-edges: "
            + metaEdges(graph));
        // Undo reverses only the latest command, the collapse, so group shows its expanded bounds
        // again.
        history.undo();
        System.out.println("undo collapse: " + group.getLocalBounds());

        // Wraps the nodes in a Vector because List.of alone gives an unmodifiable list.
        List folded = new Vector(List.of(a, b));
        history.transmit(new TSFoldCommand(folded));
        System.out.println("folded a and b: " + graph.nodes().size() + " nodes in the graph");
        history.undo();
        System.out.println("undo fold: " + graph.nodes().size() + " nodes in the graph");

        history.transmit(new TSAddNodeLabelCommand(b, TSDNode.NODE_TOP, 5, "top"));
        System.out.println("labels of b: " + b.labels().size());

        // Uses a private Clipboard instead of the system clipboard.
        TSCutCopyPasteControl control = new TSCutCopyPasteControl(new Clipboard("local"));
        control.copy(manager, new Vector(List.of(a, b)), new Vector(List.of(ab)), new Vector(),
                     new Vector());
        // Passed in empty, so their sizes after paste are the nodes and edges it added.
        List addedNodes = new Vector();
        List addedEdges = new Vector();
        control.paste(graph, 0, -300, addedNodes, addedEdges, new Vector(), new Vector());
        System.out.println("pasted " + addedNodes.size() + " nodes and " + addedEdges.size()
            + " edges; graph now has " + graph.nodes().size() + " nodes");
    }

    /**
     * Walks the copy that edges() returns and counts the edges whose isMetaEdge is true.
     */
    private static int metaEdges(TSDGraph graph)
    {
        int count = 0;
        for (Object edge : graph.edges())
        {
            count += ((TSDEdge) edge).isMetaEdge() ? 1 : 0;
        }
        return count;
    }
}
