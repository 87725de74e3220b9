/*
 * Tests three editing operations: a group move and an edge reconnect sent through a
 * TSCommandManager with undo and redo, and a node resize driven step by step through the states of
 * TSResizeControl. Before each test, a new graph is built with a at (0, 0) and b at (200, 0),
 * joined by edge e. The at helper and the box helper compare points within 1e-9 and rectangles by
 * their text form.
 */
package com.ralrotro.diagramming;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrotro.diagramming.command.TSMoveGroupCommand;
import com.ralrotro.diagramming.command.TSReconnectEdgeCommand;
import com.ralrotro.drawing.*;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.command.TSCommandManager;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Moving a group, reconnecting an edge and resizing a node, with undo and redo. */
class MoveReconnectResizeTest {

    TSDGraphManager gm;
    TSDGraph g;
    TSDNode a, b;
    TSDEdge e;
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

    static void box(double l, double b, double r, double t, TSConstRect rect) {
        // Rectangles are compared by toString, with arguments in the order left, bottom, right,
        // top.
        assertEquals(new TSConstRect(l, b, r, t).toString(), rect.toString());
    }

    @Test
    void moveGroup() throws Throwable {
        TSPNode bend = e.addPathNode(e.getSourceEdge(), new TSConstPoint(100, 50));
        TSNodeLabel nl = a.addLabel();
        TSEdgeLabel el = e.addLabel();
        TSConstPoint elAt = el.getLocalCenter();
        // Moving from (10, 10) to (30, 5) shifts by (20, -5), so a goes from (0, 0) to (20, -5),
        // the bend from (100, 50) to (120, 45), and the node label from (0, -30) to (20, -35).
        cm.transmit(new TSMoveGroupCommand(List.of(g), List.of(a), List.of(bend), List.of(el),
                List.of(nl), new TSConstPoint(10, 10), new TSConstPoint(30, 5)));
        at(20, -5, a.getLocalCenter());
        at(120, 45, bend.getLocalCenter());
        at(20, -35, nl.getLocalCenter());
        at(elAt.getX() + 20, elAt.getY() - 5, el.getLocalCenter());
        // g is in the move too, so its bounds are updated to still contain a.
        assertTrue(g.getLocalBounds().contains(a.getLocalBounds()));
        cm.undo();
        at(0, 0, a.getLocalCenter());
        at(100, 50, bend.getLocalCenter());
        at(0, -30, nl.getLocalCenter());
        at(elAt.getX(), elAt.getY(), el.getLocalCenter());
        cm.redo();
        at(120, 45, bend.getLocalCenter());
        at(20, -5, a.getLocalCenter());

        // A bend gone before the undo is dropped; the bend of another edge still moves on redo.
        TSDEdge f = (TSDEdge) g.addEdge(a, b);
        TSPNode bend2 = f.addPathNode(f.getSourceEdge(), new TSConstPoint(100, -80));
        cm.transmit(new TSMoveGroupCommand(List.of(g), List.of(), List.of(bend, bend2), List.of(),
                List.of(), new TSConstPoint(0, 0), new TSConstPoint(10, 0)));
        // Rerouting e removes bend, so on undo and redo only bend2 moves, from (100, -80) to (110,
        // -80).
        e.reroute(null);
        cm.undo();
        at(100, -80, bend2.getLocalCenter());
        cm.redo();
        at(110, -80, bend2.getLocalCenter());
    }

    @Test
    void reconnectTargetIntoNestedGraph() throws Throwable {
        TSDGraph nested = (TSDGraph) gm.addGraph();
        b.setChildGraph(nested);
        // b is expanded with c inside, and e ends on b's own connector, old, which undo must put
        // back.
        b.setExpanded(true);
        TSDNode c = (TSDNode) nested.addNode();
        nested.updateBounds();
        TSConnector old = b.addConnector();
        e.setTargetConnector(old);

        cm.transmit(new TSReconnectEdgeCommand(g, e, c, null, false, null, null));
        assertSame(c, e.getTargetNode());
        assertSame(c.getDefaultConnector(), e.getTargetConnector());
        assertTrue(e.isIntergraphEdge());
        // After the reconnect, e's transform graph is g, and g no longer lists e among its edges.
        assertSame(g, e.getTransformGraph());
        assertFalse(g.edges().contains(e));
        // The target end is c's oval, seen from a, in g's coordinates.
        at(200 - 30, 0, e.getLocalTargetPoint());
        cm.undo();
        assertSame(b, e.getTargetNode());
        assertSame(old, e.getTargetConnector());
        assertFalse(e.isIntergraphEdge());
        // Undo puts e back among b's in-edges.
        assertEquals(List.of(e), b.inEdges());
        cm.redo();
        assertSame(c, e.getTargetNode());
        assertEquals(List.of(e), gm.intergraphEdges());
    }

    @Test
    void resizeAndCancel() {
        TSNodeLabel label = a.addLabel();
        TSResizeControl rc = new TSResizeControl();
        // NE drags the right and top sides; dropping at (50, 40) keeps left -30 and bottom -20.
        rc.init(a, TSResizeControl.GRAPPLE_NE);
        assertEquals(TSResizeControl.IDLE, rc.getState());
        rc.onStart();
        assertEquals(TSResizeControl.RESIZING, rc.getState());
        rc.onDragTo(50, 40);
        rc.onDropAt(50, 40);
        assertEquals(TSResizeControl.DONE, rc.getState());
        box(-30, -20, 50, 40, a.getLocalBounds());
        // The original width becomes the new width, 50 - (-30) = 80.
        assertEquals(80, a.getLocalOriginalWidth());
        // The label follows the new centre x, (-30 + 50) / 2 = 10.
        at(10, -30, label.getLocalCenter());
        box(-30, -20, 50, 40, rc.getNewBounds());

        rc.init(a, TSResizeControl.GRAPPLE_SW);
        rc.onStart();
        // SW drags the left and bottom sides, and a's bounds change while the drag is still going
        // on.
        rc.onDragTo(-100, -100);
        box(-100, -100, 50, 40, a.getLocalBounds());
        rc.onCancel();
        assertEquals(TSResizeControl.ABORTED, rc.getState());
        // Cancel goes back to the bounds from before this drag, and the original height stays 40 -
        // (-20) = 60.
        box(-30, -20, 50, 40, a.getLocalBounds());
        assertEquals(60, a.getLocalOriginalHeight());
        at(10, -30, label.getLocalCenter());
    }
}
