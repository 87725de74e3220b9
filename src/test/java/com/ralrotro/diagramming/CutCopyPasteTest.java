/*
 * Tests TSCutCopyPasteControl copying, cutting, pasting and duplicating nodes, edges and labels
 * through a clipboard. Before each test, a new graph is built with a at (0, 0) and b at (200, 0),
 * joined by e with one bend, and a and e each get a label. The four Vector fields are passed as
 * out-lists that paste and duplicate fill with what they add, in order. The assertPastedPair
 * helper checks these lists against the originals shifted by the expected offset. Most tests use a
 * clipboard named "local"; the last uses two controls sharing a "System" clipboard and pastes into
 * a second graph manager.
 */
package com.ralrotro.diagramming;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.*;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSRect;
import com.ralrotro.util.TSSize;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Cut, copy, paste and duplicate through a local clipboard, and copy and paste between two
 * controls through a "System" clipboard.
 */
class CutCopyPasteTest {

    TSDGraphManager gm;
    TSDGraph g;
    TSDNode a, b;
    TSDEdge e;
    TSNodeLabel nl;
    TSEdgeLabel el;
    TSPNode bend;
    /**
     * JUnit makes a new test instance for each test, so each test gets a new control and an empty
     * clipboard.
     */
    TSCutCopyPasteControl ccp = new TSCutCopyPasteControl(new Clipboard("local"));
    /**
     * These are the out-lists for paste and duplicate; they stay empty until a paste fills them.
     */
    List nodes = new Vector(), edges = new Vector(), nodeLabels = new Vector(), edgeLabels = new Vector();

    /** a at (0, 0) and b at (200, 0), joined by an edge bent at (100, 80); a and the edge have a label. */
    @BeforeEach
    void build() {
        gm = new TSDGraphManager();
        g = (TSDGraph) gm.addGraph();
        a = (TSDNode) g.addNode();
        b = (TSDNode) g.addNode();
        // a is left at its default centre, (0, 0).
        b.setLocalCenter(200, 0);
        a.setTag("A");
        e = (TSDEdge) g.addEdge(a, b);
        // The bend at (100, 80) is what stretches the clipboard bounds down to y = 80.
        bend = e.addPathNode(e.getSourceEdge(), new TSConstPoint(100, 80));
        nl = a.addLabel();
        nl.setText("a label");
        el = e.addLabel();
        el.setText("e label");
    }

    static void at(double x, double y, TSConstPoint p) {
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
    }

    static void shifted(TSConstPoint from, double dx, double dy, TSConstPoint p) {
        at(from.getX() + dx, from.getY() + dy, p);
    }

    /** The pasted pair in dest, checked against the originals shifted by (dx, dy). */
    void assertPastedPair(TSDGraph dest, double dx, double dy) {
        // The pasted edge must join the pasted copies, not the originals, and it must end on pb's
        // default connector.
        assertEquals(2, nodes.size());
        assertEquals(1, edges.size());
        TSDNode pa = (TSDNode) nodes.get(0), pb = (TSDNode) nodes.get(1);
        TSDEdge pe = (TSDEdge) edges.get(0);
        assertSame(dest, pa.getOwner());
        assertSame(dest, pe.getOwner());
        assertSame(pa, pe.getSourceNode());
        assertSame(pb, pe.getTargetNode());
        assertSame(pb.getDefaultConnector(), pe.getTargetConnector());
        assertEquals("A", pa.getText());
        // Each pasted position is the original shifted by the same (dx, dy), including the bend
        // and both labels.
        shifted(a.getLocalCenter(), dx, dy, pa.getLocalCenter());
        shifted(b.getLocalCenter(), dx, dy, pb.getLocalCenter());
        assertEquals(1, pe.pathNodes().size());
        shifted(bend.getLocalCenter(), dx, dy, ((TSPNode) pe.pathNodes().get(0)).getLocalCenter());
        TSNodeLabel pnl = (TSNodeLabel) pa.labels().get(0);
        TSEdgeLabel pel = (TSEdgeLabel) pe.labels().get(0);
        assertEquals("a label", pnl.getText());
        assertEquals("e label", pel.getText());
        shifted(nl.getLocalCenter(), dx, dy, pnl.getLocalCenter());
        shifted(el.getLocalCenter(), dx, dy, pel.getLocalCenter());
    }

    @Test
    void copyAndPasteIntoGraphAtPoint() throws Exception {
        // The four lists are nodes, edges, node labels and edge labels, in that order.
        ccp.copy(gm, List.of(a, b), List.of(e), List.of(), List.of());
        TSDGraph dest = (TSDGraph) gm.addGraph();
        ccp.paste(dest, 500, 300, nodes, edges, nodeLabels, edgeLabels);
        // The clipboard graph spans the nodes and the bent edge: (-30, -20) to (230, 80), centre
        // (100, 30); the offset moves it onto (500, 300).
        assertPastedPair(dest, 400, 270);
        // Copy and paste leave the source graph's two nodes where they were.
        assertEquals(2, g.nodes().size());
        // The lists of what was added are optional.
        ccp.paste(dest, 0, 0, null, null, null, null);
        // The second paste adds two more nodes to dest, which makes four.
        assertEquals(4, dest.nodes().size());
    }

    @Test
    void pasteLabelsOntoNodeAndEdge() throws Exception {
        ccp.copy(gm, List.of(), List.of(), List.of(nl), List.of(el));
        // The copied labels are placed as a group, so the expected offset moves the centre of
        // their merged bounds onto (50, 250).
        TSRect copied = new TSRect(nl.getLocalBounds());
        copied.merge(el.getLocalBounds());
        TSDNode c = (TSDNode) g.addNode();
        c.setLocalCenter(0, 300);
        TSDEdge f = (TSDEdge) g.addEdge(c, b);
        double dx = 50 - copied.getCenterX(), dy = 250 - copied.getCenterY();

        // Pasting onto a node attaches the copied node label to it, and no nodes are added.
        ccp.paste(c, 50, 250, nodes, edges, nodeLabels, edgeLabels);
        assertEquals(List.of(), nodes);
        assertEquals(1, nodeLabels.size());
        TSNodeLabel pnl = (TSNodeLabel) nodeLabels.get(0);
        assertSame(c, pnl.getOwner());
        assertEquals("a label", pnl.getText());
        shifted(nl.getLocalCenter(), dx, dy, pnl.getLocalCenter());

        ccp.paste(f, 50, 250, nodes, edges, nodeLabels, edgeLabels);
        // The second paste empties the node-label list before filling, so it holds nothing from
        // the first paste.
        assertEquals(List.of(), nodeLabels);
        TSEdgeLabel pel = (TSEdgeLabel) edgeLabels.get(0);
        assertSame(f, pel.getOwner());
        assertEquals("e label", pel.getText());
        shifted(el.getLocalCenter(), dx, dy, pel.getLocalCenter());
        // The originals keep exactly one label each.
        assertEquals(1, a.labels().size());
        assertEquals(1, e.labels().size());
    }

    @Test
    void cutTakesObjectsOutIntoRemovalLists() {
        TSDNode c = (TSDNode) g.addNode(), d = (TSDNode) g.addNode();
        TSDEdge f = (TSDEdge) g.addEdge(c, d);
        List rn = new Vector(), re = new Vector(), rnl = new Vector(), rel = new Vector();
        // Node labels fourth and edge labels fifth, as copy takes them.
        ccp.cut(gm, List.of(c, d), List.of(f), List.of(nl), List.of(el), rn, re, rnl, rel);
        // Each removal list holds the cut objects in the order given.
        assertEquals(List.of(c, d), rn);
        assertEquals(List.of(f), re);
        assertEquals(List.of(nl), rnl);
        assertEquals(List.of(el), rel);
        assertEquals(List.of(a, b), g.nodes());
        assertEquals(List.of(e), g.edges());
        assertEquals(List.of(), a.labels());
        assertEquals(List.of(), e.labels());
        // None of the cut objects is owned any more, labels included.
        assertFalse(c.isOwned() || d.isOwned() || f.isOwned() || nl.isOwned() || el.isOwned());
        // The removal lists are optional.
        ccp.cut(gm, List.of(b), List.of(e), List.of(), List.of(), null, null, null, null);
        // Cutting b together with e leaves a alone with no edges.
        assertEquals(List.of(a), g.nodes());
        assertEquals(List.of(), g.edges());
    }

    @Test
    void duplicateShiftsByOffset() {
        ccp.duplicate(gm, List.of(a, b), List.of(e), List.of(), List.of(), nodes, edges, nodeLabels,
                edgeLabels, new TSSize(15, -25));
        // The duplicates are shifted by the given size, (15, -25), instead of being pasted at a
        // point.
        assertPastedPair(g, 15, -25);
        assertEquals(4, g.nodes().size());
        assertEquals(2, g.edges().size());
        // Duplicate leaves no visited, traversed or marked flags behind on the manager.
        assertFalse(gm.hasVisitedNodes() || gm.hasTraversedEdges() || gm.hasMarkedObject());
        ccp.duplicate(gm, List.of(a), List.of(e), List.of(nl), List.of(el), null, null, null, null,
                new TSSize(0, 50));
        // Even with null out-lists, duplicating a adds a fifth node.
        assertEquals(5, g.nodes().size());
    }

    @Test
    void pasteWithNoGraphOnTheClipboardDoesNothing() throws Exception {
        // The first paste meets an empty clipboard and the second meets plain text; neither one
        // adds anything.
        ccp.paste(g, 0, 0, nodes, edges, nodeLabels, edgeLabels);
        ccp.getClipboard().setContents(new StringSelection("no graph"), null);
        ccp.paste(g, 0, 0, nodes, edges, nodeLabels, edgeLabels);
        assertEquals(List.of(a, b), g.nodes());
        assertEquals(List.of(), nodes);
    }

    @Test
    void copyAndPasteExpandedNestedNode() throws Exception {
        TSDGraph nested = (TSDGraph) gm.addGraph();
        b.setChildGraph(nested);
        // The margin of 40 makes the nested box, and so b, larger than the default size.
        nested.getTailor().setLeftConstantMargin(40);
        TSDNode inner = (TSDNode) nested.addNode();
        TSDNode inner2 = (TSDNode) nested.addNode();
        inner2.setLocalCenter(100, 30);
        TSDEdge ie = (TSDEdge) nested.addEdge(inner, inner2);
        ie.setSourceConnector(inner.addConnector());
        // b is expanded, so the paste must rebuild the nested graph and keep it expanded.
        TSNestingManager.expand(b);
        ccp.copy(gm, List.of(b), List.of(), List.of(), List.of());
        ccp.paste(g, 0, 500, nodes, edges, nodeLabels, edgeLabels);

        TSDNode pb = (TSDNode) nodes.get(0);
        assertTrue(pb.isExpanded());
        // The copy is centred on the point and as large as b.
        TSRect was = new TSRect(b.getLocalBounds());
        was.setCenter(0, 500);
        assertEquals(was.toString(), pb.getLocalBounds().toString());
        TSDGraph pNested = (TSDGraph) pb.getChildGraph();
        TSDNode pInner = (TSDNode) pNested.nodes().get(0);
        // The copy is centred at (0, 500) instead of b's centre, so the inner nodes move by (0 -
        // bx, 500 - by).
        shifted(new TSRect(inner.getBounds()).getCenter(), -b.getLocalCenterX(), 500 - b.getLocalCenterY(),
                new TSRect(pInner.getBounds()).getCenter());
        TSDEdge pie = (TSDEdge) pNested.edges().get(0);
        // The nested edge's ends and its source connector map to the copies inside the pasted
        // nested graph.
        assertSame(pNested.nodes().get(1), pie.getTargetNode());
        assertSame(pInner.connectors().get(0), pie.getSourceConnector());
    }

    @Test
    void pasteTakesEachEdgeOnce() throws Exception {
        // b is collapsed: the edge from a into it is shown by a meta-edge, and that is selected;
        // the edge to c, which is not copied, keeps c as its end.
        b.setChildGraph(gm.addGraph());
        TSDNode inner = (TSDNode) ((TSDGraph) b.getChildGraph()).addNode();
        TSDEdge in = (TSDEdge) g.addEdge(a, inner);
        gm.insert(in, a, inner);
        TSDEdge meta = gm.getMetaEdge(in, a, b);
        TSDNode c = (TSDNode) g.addNode();
        TSDEdge f = (TSDEdge) g.addEdge(a, c);
        // Only a and b are copied, so f is copied while its end c is not.
        ccp.copy(gm, List.of(a, b), List.of(e, meta, f), List.of(), List.of());
        ccp.paste(g, 100, 500, nodes, edges, nodeLabels, edgeLabels);

        // Three edges are pasted: e, the edge behind the meta-edge, and f.
        assertEquals(3, edges.size());
        TSDNode pa = (TSDNode) nodes.get(0), pb = (TSDNode) nodes.get(1);
        // The edge behind the selected meta-edge is pasted as a real intergraph edge into pb's
        // nested node.
        TSDEdge pin = (TSDEdge) edges.stream().filter(x -> ((TSDEdge) x).isIntergraphEdge()).findFirst().get();
        assertSame(pb.getChildGraph().nodes().get(0), pin.getTargetNode());
        // The pasted intergraph edge gets its own meta-edge from pa to pb.
        assertNotNull(gm.getMetaEdge(pin, pa, pb));
        // f is pasted exactly once.
        assertEquals(1, edges.stream().filter(x -> ((TSDEdge) x).getTargetNode() == c).count());
    }

    @Test
    void systemClipboardCarriesGMFBetweenControls() throws Exception {
        Clipboard system = new Clipboard("System");
        TSCutCopyPasteControl from = new TSCutCopyPasteControl(system);
        TSCutCopyPasteControl to = new TSCutCopyPasteControl(system);
        from.copy(gm, List.of(a, b), List.of(e), List.of(), List.of());
        assertTrue(to.canPaste());
        TSDGraphManager other = new TSDGraphManager();
        TSDGraph dest = (TSDGraph) other.addGraph();
        to.paste(dest, 500, 300, nodes, edges, nodeLabels, edgeLabels);
        // Each control reads its own graph manager from the shared clipboard, so the paste works
        // across graph managers.
        assertNotSame(from.queryClipboardGraphManager(), to.queryClipboardGraphManager());
        assertPastedPair(dest, 400, 270);
    }
}
