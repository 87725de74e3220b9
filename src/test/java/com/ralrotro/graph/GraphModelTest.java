/*
 * Checks the graph model's ownership and connection rules on managers built through the API: where
 * the manager puts an edge depending on the graphs of its two ends, what the intergraph lists, and
 * what removing and disposing objects leaves behind.
 */
package com.ralrotro.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSNodeLabel;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The rules of the graph model: ownership, connection and the intergraph.
 */
class GraphModelTest
{
    @Test
    void managerInsertsEdgesIntoTheGraphOfBothEndsOrTheIntergraph()
    {
        TSDGraphManager manager = new TSDGraphManager();
        TSDGraph graph = (TSDGraph) manager.addGraph();
        TSDNode a = (TSDNode) graph.addNode();
        TSDNode b = (TSDNode) graph.addNode();
        TSDGraph child = (TSDGraph) manager.addGraph();
        b.setChildGraph(child);
        b.setExpanded(true);
        TSDNode c = (TSDNode) child.addNode();
        assertEquals(List.of(graph), manager.graphs(false));
        // graphs(false) lists only top-level graphs, graphs(true) also those nested in nodes.
        assertEquals(List.of(graph, child), manager.graphs(true));

        TSDEdge edge = (TSDEdge) graph.addEdge(a, b);
        assertEquals(List.of(edge), a.outEdges());
        // Ends in different graphs make the edge an intergraph edge: it leaves a's and b's edge
        // lists and is held by the manager, with the top graph as common owner and transform
        // graph.
        manager.insert(edge, a, c);
        assertTrue(edge.isIntergraphEdge());
        assertEquals(List.of(edge), manager.intergraphEdges());
        assertTrue(a.outEdges().isEmpty());
        assertTrue(b.inEdges().isEmpty());
        assertSame(graph, manager.getCommonOwnerGraph(edge));
        assertSame(graph, edge.getTransformGraph());
        assertEquals(List.of(edge), a.buildIncidentIntergraphEdgeList(true, true, false, true));
        assertEquals(List.of(edge), b.buildIncidentIntergraphEdgeList(true, false, true, true));
        // c is seen in the top graph through its expanded parent b, which is why b lists the edge
        // among its incident intergraph edges.
        assertSame(b, c.getViewableParentIn(graph));

        // Reinserting with both ends in the child graph moves the edge there and out of the
        // intergraph.
        manager.insert(edge, c, c);
        assertSame(child, edge.getOwner());
        assertEquals(List.of(edge), c.inEdges());
        assertEquals(List.of(edge), c.outEdges());
        assertTrue(manager.intergraphEdges().isEmpty());
    }

    @Test
    void removingANodeTakesItsEdgesOutAndDisposeEndsObjectsOnce()
    {
        TSDGraphManager manager = new TSDGraphManager();
        TSDGraph graph = (TSDGraph) manager.addGraph();
        TSDNode a = (TSDNode) graph.addNode();
        TSDNode b = (TSDNode) graph.addNode();
        TSDEdge edge = (TSDEdge) graph.addEdge(a, b);
        // Removing a node unowns its edges too, but the edge keeps its ends.
        graph.remove(a);
        assertFalse(a.isOwned());
        assertFalse(edge.isOwned());
        assertTrue(graph.edges().isEmpty());
        assertTrue(b.inEdges().isEmpty());
        assertSame(a, edge.getSourceNode());

        TSNodeLabel label = b.addLabel();
        label.dispose();
        assertTrue(label.isDiscarded());
        assertTrue(b.labels().isEmpty());
        // Disposing the removed node, then the remaining one, discards each and leaves the graph
        // empty.
        a.dispose();
        assertTrue(a.isDiscarded());
        b.dispose();
        assertTrue(b.isDiscarded());
        assertTrue(graph.nodes().isEmpty());
        // A top-level graph has no parent.
        assertNull(graph.getParent());
    }
}
