/*
 * Tests folding and hiding through commands sent to one TSCommandManager, checking the graph after
 * each transmit, undo and redo. Each test starts from the same fields: a top graph with x at (0,
 * 0), y at (100, 0) and z at (50, 200), and edges xz, yz and xy. The fold helper wraps
 * TSFoldCommand. The assertFolded and assertUnfolded helpers check the two states that a fold
 * moves between, so a test can switch states with undo and redo and check each one. Some setup
 * steps call the nesting, folding and hiding managers directly, which changes the graphs without
 * putting a command on the undo stack.
 */
package com.ralrotro.complexity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.complexity.command.TSFoldCommand;
import com.ralrotro.complexity.command.TSHideCommand;
import com.ralrotro.complexity.command.TSUnfoldCommand;
import com.ralrotro.complexity.command.TSUnhideCommand;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.util.command.TSCommandManager;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Folding and hiding through the commands: x and y both joined to z, and x to y.
 */
class FoldingHidingTest
{
    TSDGraphManager gm = new TSDGraphManager();
    TSDGraph top = (TSDGraph) gm.addGraph();
    TSCommandManager commands = new TSCommandManager();
    /**
     * Field initializers run in order, so gm and top exist before node and edge use them, and
     * JUnit makes a new instance for each test, so no test sees another's graphs.
     */
    TSDNode x = node(top, 0, 0);
    TSDNode y = node(top, 100, 0);
    TSDNode z = node(top, 50, 200);
    TSDEdge xz = edge(x, z);
    TSDEdge yz = edge(y, z);
    TSDEdge xy = edge(x, y);

    static TSDNode node(TSDGraph graph, double cx, double cy)
    {
        TSDNode node = (TSDNode) graph.addNode();
        node.setLocalCenter(cx, cy);
        return node;
    }

    TSDEdge edge(TSDNode from, TSDNode to)
    {
        // The edge is made in top and then handed to gm.insert with the same ends; every edge in
        // these tests is built this way.
        TSDEdge edge = (TSDEdge) top.addEdge(from, to);
        gm.insert(edge, from, to);
        return edge;
    }

    static void same(List expected, List actual)
    {
        // Compares as sets, then by size, so order is ignored but a repeat is not: [xz, yz]
        // matches [yz, xz], while [xz, xz, yz] fails against [xz, yz] on size.
        assertEquals(new HashSet<>(expected), new HashSet<>(actual));
        assertEquals(expected.size(), actual.size());
    }

    /** Folds the nodes by a command and returns the folder. */
    TSDNode fold(TSDNode... nodes) throws Throwable
    {
        TSFoldCommand command = new TSFoldCommand(List.of(nodes));
        commands.transmit(command);
        // The folder is read from the command only after transmit has run it.
        return command.getFolderNode();
    }

    void assertFolded(TSDNode folder)
    {
        assertTrue(folder.isFolderNode() && folder.getOwner() == top && folder.isOwned());
        TSDGraph inside = (TSDGraph) folder.getChildGraph();
        // Only xy lies wholly inside the folder, so xz and yz become intergraph edges, and both
        // are shown by the one meta-edge from the folder to z.
        assertEquals(List.of(x, y), inside.nodes());
        assertEquals(List.of(xy), inside.edges());
        assertTrue(xz.isIntergraphEdge() && yz.isIntergraphEdge() && !xz.isViewable());
        same(List.of(xz, yz), gm.getMetaEdge(xz, folder, z).metaEdgeExtension.getAssignedEdges());
    }

    void assertUnfolded(TSDNode folder)
    {
        assertFalse(folder.isOwned());
        // After unfolding, x and y come back after z, and no intergraph edges remain.
        assertEquals(List.of(z, x, y), top.nodes());
        same(List.of(xz, yz, xy), top.edges());
        same(List.of(xz, xy), x.outEdges());
        assertTrue(gm.intergraphEdges().isEmpty());
    }

    @Test
    void foldAndUnfoldWithUndoAndRedo() throws Throwable
    {
        TSDNode folder = fold(x, y);
        assertFolded(folder);
        // The folder is centred between x at 0 and y at 100, which is 50.
        assertEquals(50, folder.getLocalCenterX(), 1e-9);
        commands.undo();
        assertUnfolded(folder);
        commands.redo();
        assertFolded(folder);

        // The folder is moved before the unfold, so the check after the undo shows that the undo
        // restores the folder's position as it was at the unfold, not as it was at the fold.
        folder.setLocalCenter(-300, 0);
        commands.transmit(new TSUnfoldCommand(folder));
        assertUnfolded(folder);
        commands.undo();
        assertFolded(folder);
        assertEquals(-300, folder.getLocalCenterX(), 1e-9);

        // A node put into the folder after the command was made is folded back by the undo too.
        TSUnfoldCommand unfold = new TSUnfoldCommand(folder);
        TSDNode w = node((TSDGraph) folder.getChildGraph(), 0, 0);
        commands.transmit(unfold);
        assertTrue(unfold.getAffectedObjects().contains(w));
        commands.undo();
        assertSame(folder.getChildGraph(), w.getOwner());
    }

    @Test
    void unfoldByListAndByGraphAtOneOrAllNestingLevels() throws Throwable
    {
        // Each folder holds one node, so a single unfold by list must handle both.
        TSDNode f1 = fold(x);
        TSDNode f2 = fold(y);
        commands.transmit(new TSUnfoldCommand(List.of(f1, f2)));
        assertFalse(f1.isOwned() || f2.isOwned());
        assertSame(top, y.getOwner());
        commands.undo();
        assertTrue(f1.isOwned() && f2.isOwned());
        assertSame(f2.getChildGraph(), y.getOwner());

        TSDGraph nested = (TSDGraph) gm.addGraph();
        z.setChildGraph(nested);
        TSNestingManager.expand(z);
        TSDNode inner = node(nested, 0, 0);
        // The nested folder is made through the manager, so it is not on the undo stack and undo
        // never unfolds it.
        TSDNode innerFolder = TSFoldingManager.getManager(gm).fold(null, List.of(inner), true);
        // With false, only folders in top are unfolded, so innerFolder inside z's nested graph
        // stays.
        commands.transmit(new TSUnfoldCommand(top, false));
        assertFalse(f1.isOwned() || f2.isOwned());
        assertTrue(innerFolder.isOwned());
        commands.undo();
        // With true, the unfold also reaches the nested graph.
        commands.transmit(new TSUnfoldCommand(top, true));
        assertFalse(f1.isOwned() || f2.isOwned() || innerFolder.isOwned());
        assertSame(nested, inner.getOwner());
        commands.undo();
        assertTrue(f1.isOwned() && innerFolder.isOwned());
        assertSame(innerFolder.getChildGraph(), inner.getOwner());
    }

    @Test
    void hideANodeWithItsEdgesAndAnEdgeAloneThenUndo() throws Throwable
    {
        // Hiding x with a null edge list also moves its edges xz and xy into top's hide graph,
        // while yz stays.
        commands.transmit(new TSHideCommand(List.of(x), null));
        TSDGraph hidden = top.hideGraph();
        assertEquals(List.of(x), hidden.nodes());
        assertEquals(List.of(xz, xy), hidden.edges());
        assertFalse(x.isViewable() || xy.isViewable());
        assertEquals(List.of(yz), top.edges());
        // An edge can be hidden alone by passing a null node list.
        commands.transmit(new TSHideCommand(null, List.of(yz)));
        assertTrue(top.edges().isEmpty());
        // The two undos run in reverse order, and each node gets its out-edges back in their first
        // order.
        commands.undo();
        commands.undo();
        assertTrue(hidden.nodes().isEmpty() && hidden.edges().isEmpty());
        assertEquals(List.of(xz, xy), x.outEdges());
        assertEquals(List.of(yz), y.outEdges());
    }

    @Test
    void unhideByListsAndByGraphAtOneOrAllNestingLevels() throws Throwable
    {
        TSDGraph nested = (TSDGraph) gm.addGraph();
        z.setChildGraph(nested);
        TSDNode inner = node(nested, 0, 0);
        TSHidingManager hiding = TSHidingManager.getManager(gm);
        // The hidden state is set up through the manager, so the undo stack is still empty when
        // the commands below run.
        hiding.hide(top, List.of(x), List.of(yz));
        hiding.hide(nested, List.of(inner), List.of());
        TSDGraph hidden = top.hideGraph();

        // Unhiding x brings back its own edges, but yz, which was hidden separately, stays hidden.
        commands.transmit(new TSUnhideCommand(List.of(x), null));
        assertSame(top, x.getOwner());
        assertEquals(List.of(xz, xy), x.outEdges());
        assertEquals(List.of(yz), hidden.edges());
        commands.transmit(new TSUnhideCommand(null, List.of(yz)));
        assertEquals(List.of(yz), y.outEdges());
        commands.undo();
        commands.undo();
        // Undoing the yz unhide first hides yz again before xz and xy return, so yz comes first in
        // the hide graph.
        assertEquals(List.of(x), hidden.nodes());
        assertEquals(List.of(yz, xz, xy), hidden.edges());

        // With false, only top's hide graph is emptied, and inner stays in nested's hide graph.
        commands.transmit(new TSUnhideCommand(top, false));
        assertTrue(hidden.nodes().isEmpty() && hidden.edges().isEmpty());
        assertSame(nested.hideGraph(), inner.getOwner());
        commands.undo();
        commands.transmit(new TSUnhideCommand(top, true));
        assertSame(top, x.getOwner());
        assertSame(nested, inner.getOwner());
        commands.undo();
        assertSame(hidden, x.getOwner());
        assertSame(nested.hideGraph(), inner.getOwner());
    }

    @Test
    void hiddenEndsGetNoMetaEdgeAndFoldedOnesKeepTheirs() throws Throwable
    {
        TSDNode folder = fold(x, y);
        TSDEdge meta = gm.getMetaEdge(yz, folder, z);
        // The hide is made through the manager, and hiding z, the far end of the meta-edge,
        // discards the meta-edge, while xz and yz stay intergraph edges.
        TSHidingManager.getManager(gm).hide(top, List.of(z), List.of());
        assertTrue(meta.isDiscarded());
        assertTrue(top.edges().isEmpty());
        same(List.of(xz, yz), gm.intergraphEdges());
        TSHidingManager.getManager(gm).unhide(top, List.of(z), List.of(), true);
        // Unhiding z makes a new meta-edge, and it starts at the folder again.
        assertSame(folder, gm.getMetaEdge(yz, folder, z).getSourceNode());
    }
}
