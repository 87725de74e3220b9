/*
 * Tests collapsing and expanding nested nodes through commands on one TSCommandManager, and the
 * sizes, positions and meta-edges that follow from them. Edge e runs from a inside n's child graph
 * g out to c in top, so it crosses a nesting level. The mapped helper sends a point of g through
 * expandedTransformPoint, so a test can compare where g's contents land before and after a change.
 * Steps that only set up state call TSNestingManager.expand directly, so they stay off the undo
 * stack.
 */
package com.ralrotro.complexity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.complexity.command.TSCollapseCommand;
import com.ralrotro.complexity.command.TSExpandCommand;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.command.TSDeleteChildGraphCommand;
import com.ralrotro.util.TSPoint;
import com.ralrotro.util.command.TSCommand;
import com.ralrotro.util.command.TSCommandManager;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Collapsing and expanding nested nodes through the commands, and the rules behind them.
 */
class NestingTest
{
    TSDGraphManager gm = new TSDGraphManager();
    TSDGraph top = (TSDGraph) gm.addGraph();
    TSCommandManager commands = new TSCommandManager();
    /** Outside node c at (300, 0); node n at (100, 0) nests a at (0, 0) and b at (100, 50). */
    TSDNode c = node(top, 300, 0);
    TSDNode n = node(top, 100, 0);
    TSDGraph g = nest(n);
    TSDNode a = node(g, 0, 0);
    TSDNode b = node(g, 100, 50);
    /**
     * e joins a in g to c in top, so it is an intergraph edge.
     */
    TSDEdge e = edge(a, c);

    static TSDNode node(TSDGraph graph, double x, double y)
    {
        TSDNode node = (TSDNode) graph.addNode();
        node.setLocalCenter(x, y);
        return node;
    }

    TSDGraph nest(TSDNode node)
    {
        TSDGraph graph = (TSDGraph) gm.addGraph();
        node.setChildGraph(graph);
        return graph;
    }

    TSDEdge edge(TSDNode from, TSDNode to)
    {
        TSDEdge edge = (TSDEdge) top.addEdge(from, to);
        gm.insert(edge, from, to);
        return edge;
    }

    TSPoint mapped(TSDGraph graph, double x, double y)
    {
        // A new point is made on each call, so the results of earlier calls stay unchanged.
        TSPoint p = new TSPoint(x, y);
        graph.expandedTransformPoint(p);
        return p;
    }

    static void assertAt(TSPoint expected, TSPoint actual)
    {
        assertEquals(expected.getX(), actual.getX(), 1e-9);
        assertEquals(expected.getY(), actual.getY(), 1e-9);
    }

    void run(TSCommand command) throws Throwable
    {
        commands.transmit(command);
    }

    @Test
    void collapseAndExpandOneNodeWithUndoAndRedo() throws Throwable
    {
        // Until a nested graph is expanded, gm.deep is false, and it becomes false again once n
        // collapses.
        assertFalse(gm.deep());
        run(new TSExpandCommand(n));
        // The nested box (-40, -30)..(140, 80) with margins is centred on the node.
        assertEquals(180, n.getLocalWidth(), 1e-9);
        assertEquals(110, n.getLocalHeight(), 1e-9);
        // Expanding resizes n but keeps its centre.
        assertEquals(100, n.getLocalCenterX(), 1e-9);
        assertTrue(g.isViewable() && e.isViewable() && gm.deep());
        assertEquals(List.of(e), gm.intergraphEdges());
        TSPoint before = mapped(g, 0, 0);
        // The box centre in g has x = (-40 + 140) / 2 = 50, and it sits on n at 100, so g's origin
        // maps to 100 - 50 = 50.
        assertEquals(50, before.getX(), 1e-9);

        run(new TSCollapseCommand(n));
        assertEquals(60, n.getLocalWidth(), 1e-9);
        assertEquals(100, n.getLocalCenterX(), 1e-9);
        assertFalse(g.isViewable() || e.isViewable() || gm.deep());
        // Collapsing hides e, and a meta-edge from n to c in top stands for it.
        TSDEdge meta = gm.getMetaEdge(e, n, c);
        assertSame(top, meta.getOwner());
        assertEquals(List.of(e), meta.metaEdgeExtension.getAssignedEdges());

        commands.undo();
        assertTrue(n.isExpanded() && e.isViewable());
        assertNull(gm.getMetaEdge(e, n, c));
        assertTrue(meta.isDiscarded());
        // Undo discards the meta-edge and puts g back where it was.
        assertAt(before, mapped(g, 0, 0));
        commands.redo();
        assertFalse(n.isExpanded());
        assertNotNull(gm.getMetaEdge(e, n, c));

        run(new TSExpandCommand(n));
        // Expanding again places g exactly as before.
        assertAt(before, mapped(g, 0, 0));
        assertEquals(180, n.getLocalWidth(), 1e-9);
        commands.undo();
        assertFalse(n.isExpanded());
        gm.emptyTopology();
        // After emptyTopology, no nodes are left in the nesting tree.
        assertTrue(gm.nestingTree().nodes().isEmpty());
    }

    @Test
    void collapseAListAndAWholeGraphAtOneOrAllLevels() throws Throwable
    {
        TSDNode m = node(g, 0, -100);
        TSDGraph h = nest(m);
        TSDNode d = node(h, 0, 0);
        TSDNode n2 = node(top, -200, 0);
        // Now m is nested inside n, and n2 is a second top-level node with a nested graph.
        node(nest(n2), 0, 0);
        // With true, every nesting level is expanded, including m, which lies two levels down.
        run(new TSExpandCommand(top, true));
        assertTrue(n.isExpanded() && m.isExpanded() && n2.isExpanded());
        assertTrue(h.isViewable());
        // With nothing to expand or collapse, a command changes nothing and stays off the stack.
        run(new TSExpandCommand(top, true));
        run(new TSCollapseCommand(List.of()));

        // Collapsing a list affects only the listed nodes, so m inside n stays expanded.
        run(new TSCollapseCommand(List.of(n, n2)));
        assertFalse(n.isExpanded() || n2.isExpanded());
        assertTrue(m.isExpanded());
        commands.undo();
        assertTrue(n.isExpanded() && n2.isExpanded());

        // With false, only top's nodes are collapsed, so m stays expanded here too.
        run(new TSCollapseCommand(top, false));
        assertFalse(n.isExpanded() || n2.isExpanded());
        assertTrue(m.isExpanded());
        commands.undo();

        // fromDeep starts at d, two nesting levels below top.
        TSDEdge fromDeep = edge(d, c);
        run(new TSCollapseCommand(top, true));
        assertFalse(n.isExpanded() || m.isExpanded() || n2.isExpanded());
        // These two commands change nothing and stay off the stack, so the undo below undoes the
        // all-levels collapse.
        run(new TSCollapseCommand(top, true));
        run(new TSExpandCommand(List.of()));
        // Both edges out of n's nesting are shown by one meta-edge from n.
        TSDEdge meta = gm.getMetaEdge(fromDeep, n, c);
        assertEquals(List.of(e, fromDeep), meta.metaEdgeExtension.getAssignedEdges());
        commands.undo();
        assertTrue(n.isExpanded() && m.isExpanded() && n2.isExpanded());
        assertNull(gm.getMetaEdge(fromDeep, n, c));
    }

    @Test
    void withoutCompressionEachHiddenEdgeHasItsOwnMetaEdge() throws Throwable
    {
        TSNestingManager.expand(n);
        TSDEdge e2 = edge(b, c);
        // With compression off, e and e2 each get their own meta-edge; turning it back on and
        // calling updateMetaEdges merges them into one.
        gm.setCompressMetaEdges(false);
        run(new TSCollapseCommand(n));
        TSDEdge m1 = gm.getMetaEdge(e, n, c);
        TSDEdge m2 = gm.getMetaEdge(e2, n, c);
        assertTrue(m1 != m2 && m1 != null && m2 != null);
        gm.setCompressMetaEdges(true);
        gm.updateMetaEdges();
        assertSame(gm.getMetaEdge(e, n, c), gm.getMetaEdge(e2, n, c));
    }

    @Test
    void edgeInsertedIntoACollapsedNodeGetsItsMetaEdgeAtOnce()
    {
        // n was never expanded in this test, so an edge from c to b inside it gets a meta-edge
        // from c to n at once.
        TSDEdge e2 = edge(c, b);
        assertNotNull(gm.getMetaEdge(e2, c, n));
    }

    @Test
    void deletingTheChildGraphOfAnExpandedNodeIsUndoneExpanded() throws Throwable
    {
        TSNestingManager.expand(n);
        // Deleting the child graph of an expanded node collapses the node first, so n shrinks back
        // to 60.
        run(new TSDeleteChildGraphCommand(n));
        assertNull(n.getChildGraph());
        assertFalse(n.isExpanded() || g.isViewable());
        assertEquals(60, n.getLocalWidth(), 1e-9);
        // The meta-edge the collapse made for e goes with the detached graph.
        assertTrue(top.edges().isEmpty());
        commands.undo();
        assertSame(g, n.getChildGraph());
        assertTrue(n.isExpanded() && g.isViewable());
        assertEquals(180, n.getLocalWidth(), 1e-9);
        // Undo brings g back expanded, and top stays without edges, since e is an intergraph edge.
        assertTrue(top.edges().isEmpty());
        commands.redo();
        assertTrue(top.edges().isEmpty());
    }

    @Test
    void undoPutsBackTheMarginsOfExpandedNestedGraphs() throws Throwable
    {
        TSNestingManager.expand(n);
        TSDNode n2 = node(top, -200, 0);
        node(nest(n2), 0, 0);
        run(new TSExpandCommand(n2));
        // Raising g's left margin from 10 to 30 widens n by 20, from 180 to 200.
        g.getTailor().setLeftConstantMargin(30);
        g.updateBounds();
        assertEquals(200, n.getLocalWidth(), 1e-9);
        // Undoing only n2's expand still puts g's margin back to 10 and n's width back to 180.
        commands.undo();
        assertFalse(n2.isExpanded());
        assertEquals(10, g.getTailor().getLeftConstantMargin(), 1e-9);
        assertEquals(180, n.getLocalWidth(), 1e-9);
    }
}
