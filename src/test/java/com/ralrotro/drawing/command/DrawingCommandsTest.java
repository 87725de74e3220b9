/*
 * Runs drawing commands through one command manager and checks that transmit, undo and redo leave
 * the graph as expected. The fixture is two nodes at (0, 0) and (200, 0) joined by one edge;
 * default nodes are ovals, and the edge is clipped by them at x 30 and 170. Each test rebuilds the
 * graph, and the history is fresh per test because JUnit makes a new instance for each test
 * method.
 */
package com.ralrotro.drawing.command;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrotro.drawing.*;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.command.TSCommand;
import com.ralrotro.util.command.TSCommandManager;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bend, connector, label and insert-node commands run through the undo history, and the
 * history itself.
 */
class DrawingCommandsTest {

    TSDGraphManager gm;
    TSDGraph g;
    TSDNode a, b;
    TSDEdge e;
    /**
     * Initialized with the field, so each test instance starts with an empty undo and redo
     * history.
     */
    TSCommandManager cm = new TSCommandManager();

    @BeforeEach
    void build() {
        gm = new TSDGraphManager();
        g = (TSDGraph) gm.addGraph();
        a = (TSDNode) g.addNode();
        b = (TSDNode) g.addNode();
        b.setLocalCenter(200, 0);
        e = (TSDEdge) g.addEdge(a, b);
    }

    static void at(double x, double y, TSConstPoint p) {
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
    }

    @Test
    void addAndDeleteBend() throws Throwable {
        cm.transmit(new TSAddPNodeCommand(100, 50, e.getSourceEdge()));
        TSPNode bend = (TSPNode) e.pathNodes().get(0);
        at(100, 50, bend.getLocalCenter());
        // A bend splits the single piece into two, so source and target pieces differ until undo
        // joins them again.
        assertNotSame(e.getSourceEdge(), e.getTargetEdge());
        cm.undo();
        assertTrue(e.pathNodes().isEmpty());
        assertSame(e.getSourceEdge(), e.getTargetEdge());
        cm.redo();
        assertEquals(List.of(bend), e.pathNodes());
        // Redo restores the same bend object, and the last piece still ends at b's default
        // connector.
        assertSame(b.getDefaultConnector(), e.getTargetEdge().getTargetNode());

        cm.transmit(new TSDeletePNodeCommand(bend));
        assertTrue(e.pathNodes().isEmpty());
        cm.undo();
        assertEquals(List.of(bend), e.pathNodes());
        // Undoing the delete puts the bend back at (100, 50), where the first piece ends.
        at(100, 50, e.getSourceEdge().getLocalTargetPoint());
        cm.redo();
        assertTrue(e.pathNodes().isEmpty());
        assertSame(e.getSourceEdge(), e.getTargetEdge());
    }

    @Test
    void addConnector() throws Throwable {
        TSAddConnectorCommand add = new TSAddConnectorCommand(a, 5, 0, 1, 0);
        cm.transmit(add);
        TSConnector c = add.getConnector();
        // The connector sits 5 past a's right side at x 30, so its center is (35, 0).
        at(35, 0, c.getLocalCenter());
        assertTrue(c.isSpecified() && !c.isMovable());
        e.setSourceConnector(c);
        at(35, 0, e.getLocalSourcePoint());
        cm.undo();
        assertFalse(a.connectors().contains(c));
        // Undo removes the connector and the edge falls back to a's default connector, so its
        // source point returns to the clipped x 30.
        assertSame(a.getDefaultConnector(), e.getSourceConnector());
        at(30, 0, e.getLocalSourcePoint());
        cm.redo();
        assertSame(c, e.getSourceConnector());
        // Redo reattaches the edge's source piece to the same connector.
        assertEquals(List.of(e.getSourceEdge()), c.disconnectedEdges());
    }

    @Test
    void addAndDeleteNodeLabels() throws Throwable {
        // A nested graph shown in an expanded node of the main display graph.
        TSDGraph nested = (TSDGraph) gm.addGraph();
        b.setChildGraph(nested);
        b.setExpanded(true);
        nested.addNode();
        nested.updateBounds();

        TSAddNodeLabelCommand byCenter = new TSAddNodeLabelCommand(a, 10, 50, "c");
        cm.transmit(byCenter);
        TSNodeLabel c = byCenter.getNodeLabel();
        at(10, 50, c.getLocalCenter());
        assertEquals("c", c.getText());
        TSAddNodeLabelCommand bySide = new TSAddNodeLabelCommand(a, TSDNode.NODE_TOP, 5, "t");
        cm.transmit(bySide);
        TSNodeLabel t = bySide.getNodeLabel();
        // By side, the label center is 5 beyond a's top edge: half height 20 plus 5 gives 25, and
        // after resizing to 60 high it is 30 + 5 = 35.
        at(0, 25, t.getLocalCenter());
        a.setLocalSize(60, 60);
        at(0, 35, t.getLocalCenter());

        nested.getTailor().setLeftConstantMargin(40);
        cm.undo();
        assertEquals(List.of(c), a.labels());
        // Undoing the top label also puts the nested graph's left margin back to 10, dropping the
        // 40 set after the command ran.
        assertEquals(10, nested.getTailor().getLeftConstantMargin());
        cm.redo();
        assertEquals(List.of(c, t), a.labels());

        cm.transmit(new TSDeleteNodeLabelCommand(c));
        assertEquals(List.of(t), a.labels());
        cm.undo();
        // Undoing a delete appends the label at the end of the list, and its center has followed
        // a's growth from 40 to 60 high: 50 moved up by 10 to 60.
        assertEquals(List.of(t, c), a.labels());
        at(10, 60, c.getLocalCenter());
    }

    @Test
    void addAndDeleteEdgeLabel() throws Throwable {
        TSAddEdgeLabelCommand add = new TSAddEdgeLabelCommand(e, 50, 30, "x");
        cm.transmit(add);
        TSEdgeLabel label = add.getEdgeLabel();
        // The ends are clipped by the ovals at x 30 and 170: the nearest point is 20 of 140.
        at(50, 0, label.getLocalCenter());
        // 20.0 / 140 is the nearest point's fraction of the clipped length from 30 to 170.
        assertEquals(20.0 / 140, label.getDistanceFromSource(), 1e-9);
        cm.undo();
        assertTrue(e.labels().isEmpty());
        cm.redo();
        assertEquals(List.of(label), e.labels());

        cm.transmit(new TSDeleteEdgeLabelCommand(label));
        assertTrue(e.labels().isEmpty());
        cm.undo();
        assertEquals(List.of(label), e.labels());
        at(50, 0, label.getLocalCenter());
    }

    @Test
    void insertNode() throws Throwable {
        TSDNode n = (TSDNode) g.addNode();
        // The node is taken out first so the command inserts a node that no graph owns.
        g.remove(n);
        cm.transmit(new TSInsertNodeCommand(g, n));
        assertTrue(g.nodes().contains(n) && n.isOwned());
        cm.undo();
        assertFalse(g.nodes().contains(n) || n.isOwned());
        cm.redo();
        assertTrue(g.nodes().contains(n) && n.isOwned());
    }

    @Test
    void undoHistory() throws Throwable {
        TSAddNodeLabelCommand first = new TSAddNodeLabelCommand(a, 0, 0, "1");
        cm.transmit(first);
        TSAddNodeLabelCommand off = new TSAddNodeLabelCommand(b, 0, 0, "off");
        // Kept off the undo stack, this command stays done and undo goes to the one before it.
        off.setAddToUndoStack(false);
        cm.transmit(off);
        cm.undo();
        assertEquals(TSCommand.DONE, off.getState());
        assertEquals(1, b.labels().size());
        assertEquals(TSCommand.UNDONE, first.getState());
        assertTrue(a.labels().isEmpty());

        // A new command ends the undone one: its label is disposed.
        cm.transmit(new TSInsertNodeCommand(g, (TSDNode) a.clone()));
        assertTrue(first.getNodeLabel().isDiscarded());
        cm.redo();
        // The new command cleared the redo history, so redo brings nothing back.
        assertTrue(a.labels().isEmpty());
    }
}
