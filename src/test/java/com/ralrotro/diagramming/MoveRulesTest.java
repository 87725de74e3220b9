package com.ralrotro.diagramming;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrotro.diagramming.command.TSReconnectEdgeCommand;
import com.ralrotro.drawing.*;
import com.ralrotro.drawing.command.TSDeletePNodeCommand;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.command.TSCommandManager;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the move, reconnect and bend commands rest on: transforms and path order. */
class MoveRulesTest {

    TSDGraphManager gm;
    TSDGraph g, nested;
    TSDNode a, b, c, d;
    TSDEdge e;

    @BeforeEach
    void build() {
        gm = new TSDGraphManager();
        g = (TSDGraph) gm.addGraph();
        a = (TSDNode) g.addNode();
        b = (TSDNode) g.addNode();
        b.setLocalCenter(200, 0);
        nested = (TSDGraph) gm.addGraph();
        b.setChildGraph(nested);
        b.setExpanded(true);
        c = (TSDNode) nested.addNode();
        d = (TSDNode) nested.addNode();
        d.setLocalCenter(0, 100);
        // An intergraph edge from a to c, nested in b.
        e = (TSDEdge) g.addEdge(a, b);
        gm.insert(e, a, c);
    }

    static void at(double x, double y, TSConstPoint p) {
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
    }

    static void move(List graphs, List nodes, List bends, double dx, double dy) {
        TSMoveControl mc = new TSMoveControl();
        mc.init(graphs, nodes, bends, List.of(), List.of());
        mc.onStartAt(0, 0);
        mc.onDropAt(dx, dy);
    }

    @Test
    void expandedNodeCarriesItsNestedDrawing() {
        TSEdgeLabel label = e.addLabel();
        TSConstPoint cAt = c.getBounds().getCenter();
        TSConstPoint end = e.getLocalTargetPoint();
        // Moving b carries c, and the end and label of the edge into it.
        move(List.of(g), List.of(b), List.of(), 30, 0);
        at(cAt.getX() + 30, cAt.getY(), c.getBounds().getCenter());
        at(0, 0, c.getLocalCenter());
        at(end.getX() + 30, end.getY(), e.getLocalTargetPoint());
        at(e.getLocalPointOnEdge(0.5).getX(), e.getLocalPointOnEdge(0.5).getY(),
                label.getLocalCenter());
        // Listed with its parent, c still moves once.
        move(List.of(g, nested), List.of(c, b), List.of(), 30, 0);
        at(cAt.getX() + 60, cAt.getY(), c.getBounds().getCenter());

        // Moving a nested node alone resizes b but does not move the rest of its drawing.
        TSConstPoint dAt = d.getBounds().getCenter();
        move(List.of(nested), List.of(c), List.of(), -50, 0);
        at(dAt.getX(), dAt.getY(), d.getBounds().getCenter());
        at(cAt.getX() + 10, cAt.getY(), c.getBounds().getCenter());
        assertTrue(b.getLocalBounds().contains(c.getBounds()));
    }

    @Test
    void bendsOfAnIntergraphEdgeAndTheirOrder() throws Throwable {
        e.reroute(List.of(new TSConstPoint(50, 50), new TSConstPoint(100, 50),
                new TSConstPoint(150, 50)));
        List bends = e.pathNodes();
        TSPNode middle = (TSPNode) bends.get(1);
        // A bend is held in the transform graph: moving it by a drag moves it by the drag.
        move(List.of(g), List.of(), List.of(middle), 0, 10);
        at(100, 60, middle.getLocalCenter());
        assertSame(g, middle.getOwnerGraph());

        TSCommandManager cm = new TSCommandManager();
        cm.transmit(new TSDeletePNodeCommand(middle));
        assertEquals(List.of(bends.get(0), bends.get(2)), e.pathNodes());
        cm.undo();
        assertEquals(bends, e.pathNodes());
        assertSame(middle, ((TSPNode) bends.get(0)).getOutEdge().getTargetNode());
        assertSame(e.getTargetConnector(), e.getTargetEdge().getTargetNode());

        // Reconnecting to a plain node makes a plain edge with the bends asked for.
        cm.transmit(new TSReconnectEdgeCommand(g, e, b, null, false,
                List.of(new TSConstPoint(1, 2)), null));
        assertFalse(e.isIntergraphEdge());
        assertEquals(1, e.bendPoints().size());
        at(1, 2, (TSConstPoint) e.bendPoints().get(0));
        cm.undo();
        assertTrue(e.isIntergraphEdge());
        assertTrue(e.pathNodes().isEmpty());
        assertSame(c.getDefaultConnector(), e.getTargetEdge().getTargetNode());
    }
}
