/*
 * Checks writing and reading of GMF text through the graph manager. The round trip builds a
 * manager that uses many drawing features, writes it, reads the text into a fresh manager and
 * writes that again. Equal texts show that every written value is read back, and the checks after
 * that compare the read objects with the ones built. Malformed text, empty text and an unknown
 * shape class must each make reading throw IOException.
 */
package com.ralrotro.drawing;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrotro.graph.TSTailorProperty;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import org.junit.jupiter.api.Test;

class TSGMFTest
{
    private static String gmf(TSDGraphManager manager) throws Exception
    {
        StringWriter writer = new StringWriter();
        // The same true argument is used for both writes of a round trip, so the texts compared
        // come from the same writing mode.
        manager.writeGMF(writer, true);
        return writer.toString();
    }

    private static TSDGraphManager read(String text) throws Exception
    {
        TSDGraphManager manager = new TSDGraphManager();
        manager.readGMF(new StringReader(text));
        return manager;
    }

    /**
     * Nodes come back in the order they were listed in the graph, which the round trip relies on
     * to match a, b and f by index.
     */
    private static TSDNode node(TSDGraph graph, int i)
    {
        return (TSDNode) graph.nodes().get(i);
    }

    @Test
    void roundTripGivesBackTheManager() throws Exception
    {
        TSDGraphManager gm = new TSDGraphManager();
        TSDGraph g1 = (TSDGraph) gm.addGraph();
        TSDGraph g2 = (TSDGraph) gm.addGraph();
        // The second of two top-level graphs is made the main display graph, so the read copy must
        // restore a choice other than the first graph.
        gm.setMainDisplayGraph(g2);
        gm.setCompressMetaEdges(false);
        g1.getTailor().setLeftConstantMargin(3);
        g1.getTailor().setOriginalTopConstantMargin(7);
        g2.addNode().setTag("other");

        TSDNode a = (TSDNode) g1.addNode();
        // Quotes and a newline in the text exercise escaping in the written string.
        a.setTag("A \"quoted\"\nline");
        a.setLocalBounds(new TSConstRect(-100, -20, -40, 20));
        // The original size differs from the 60 by 40 bounds, so the two values are told apart on
        // reading.
        a.setLocalOriginalSize(50, 30);
        a.setShape(new TSOvalShape());
        TSNodeLabel nodeLabel = a.addLabel();
        nodeLabel.setText("a label");
        nodeLabel.setLocalSize(30, 12);
        nodeLabel.setLocalOffset(1, 0, 5, 2);
        nodeLabel.setTailorProperty(new TSTailorProperty("color", "red"));
        TSConnector connector = a.addConnector();
        connector.setProportionalXOffset(1);
        connector.setLocalConstantYOffset(4);
        connector.setSpecified(true);
        connector.setMovable(true);

        TSDNode b = (TSDNode) g1.addNode();
        b.setLocalCenter(100, 0);
        // The nested graph is created outside the manager; after reading, its copy must belong to
        // the read manager.
        TSDGraph nested = new TSDGraph();
        b.setChildGraph(nested);
        TSDNode c = (TSDNode) nested.addNode();
        b.setExpanded(true);
        b.expandedNodeExtension().setOffset(3, 4);
        // The bounds are assigned after expanding, so they and the offset 3, 4 are written as set.
        b.assignBounds(60, -30, 140, 30);

        TSDNode f = (TSDNode) g1.addNode();
        f.setLocalCenter(0, -200);
        // A folder node with a hidden node inside: the second intergraph edge below ends in this
        // graph, which is not drawn.
        f.setFolderNode(true);
        TSDGraph folder = new TSDGraph();
        f.setChildGraph(folder);
        TSDNode d = (TSDNode) folder.addNode();
        d.setVisible(false);

        TSDEdge bent = (TSDEdge) g1.addEdge(a, b);
        bent.setSourceConnector(connector);
        // Two bends give a path of three pieces starting at the specified connector.
        bent.reroute(List.of(new TSConstPoint(-20, 80), new TSConstPoint(60, 80)));
        TSEdgeLabel edgeLabel = bent.addLabel();
        edgeLabel.setText("e");
        edgeLabel.setDistanceFromSource(0.25);
        edgeLabel.setLocalOffset(2, 6);
        TSDEdge inter = new TSDEdge();
        gm.insert(inter, a, c);
        // The first intergraph edge ends in the expanded node's nested graph, the second in the
        // folder's graph.
        gm.insert(new TSDEdge(), a, d);
        g1.setLocalBounds(new TSConstRect(-500, -400, 600, 700));

        String text = gmf(gm);
        TSDGraphManager copy = read(text);
        // Writing the copy gives the same text: every value written was read back.
        assertEquals(text, gmf(copy));

        List graphs = copy.graphs(false);
        // graphs(false) lists the two top-level graphs only, not the nested and folder graphs.
        assertEquals(2, graphs.size());
        TSDGraph r1 = (TSDGraph) graphs.get(0);
        assertSame(graphs.get(1), copy.getMainDisplayGraph());
        assertFalse(copy.isCompressMetaEdges());
        assertEquals(new TSConstRect(-500, -400, 600, 700).toString(), r1.getLocalBounds().toString());
        // Reading leaves geometry change notification on for the read graph.
        assertTrue(r1.isGeometryChangeNotified());
        assertEquals(3, r1.getTailor().getLeftConstantMargin());
        assertEquals(7, r1.getTailor().getOriginalTopConstantMargin());

        TSDNode ra = node(r1, 0);
        assertEquals(a.getText(), ra.getText());
        assertEquals(a.getLocalBounds().toString(), ra.getLocalBounds().toString());
        assertEquals(50, ra.getLocalOriginalWidth());
        assertEquals(30, ra.getLocalOriginalHeight());
        assertEquals(TSOvalShape.class, ra.getShape().getClass());
        TSNodeLabel rLabel = (TSNodeLabel) ra.labels().get(0);
        assertEquals("a label", rLabel.getText());
        assertEquals(nodeLabel.getLocalBounds().toString(), rLabel.getLocalBounds().toString());
        assertEquals("red", ((TSTailorProperty) rLabel.getTailorMap().toList().get(0)).getValue());
        TSConnector rConnector = (TSConnector) ra.connectors().get(0);
        // The connector's center is compared, which follows from its proportional and constant
        // offsets, rather than the offsets themselves.
        assertEquals(connector.getLocalCenterX(), rConnector.getLocalCenterX());
        assertEquals(connector.getLocalCenterY(), rConnector.getLocalCenterY());
        assertTrue(rConnector.isSpecified() && rConnector.isMovable());

        TSDNode rb = node(r1, 1);
        assertTrue(rb.isExpanded());
        assertEquals(b.getLocalBounds().toString(), rb.getLocalBounds().toString());
        assertEquals(3, rb.expandedNodeExtension().getOffset().getWidth());
        assertEquals(4, rb.expandedNodeExtension().getOffset().getHeight());
        TSDGraph rNested = (TSDGraph) rb.getChildGraph();
        assertSame(copy, rNested.getOwnerGraphManager());
        assertEquals(nested.getLocalBounds().toString(), rNested.getLocalBounds().toString());
        TSDNode rf = node(r1, 2);
        assertTrue(rf.isFolderNode());
        TSDNode rd = node((TSDGraph) rf.getChildGraph(), 0);
        assertFalse(rd.isVisible());

        TSDEdge rBent = (TSDEdge) r1.edges().get(0);
        assertSame(ra, rBent.getSourceNode());
        assertSame(rb, rBent.getTargetNode());
        // The source connector must resolve to the read connector object, not to a default one.
        assertSame(rConnector, rBent.getSourceConnector());
        List bends = rBent.bendPoints();
        assertEquals(2, bends.size());
        TSConstPoint p0 = (TSConstPoint) bends.get(0), p1 = (TSConstPoint) bends.get(1);
        // Bends come back in path order with their exact coordinates.
        assertEquals(List.of(-20.0, 80.0, 60.0, 80.0), List.of(p0.getX(), p0.getY(), p1.getX(), p1.getY()));
        TSEdgeLabel rEdgeLabel = (TSEdgeLabel) rBent.labels().get(0);
        assertEquals(0.25, rEdgeLabel.getDistanceFromSource());
        assertEquals(edgeLabel.getLocalBounds().toString(), rEdgeLabel.getLocalBounds().toString());

        List rInter = copy.intergraphEdges();
        // Both intergraph edges are read into the manager's intergraph, in the order they were
        // inserted.
        assertEquals(2, rInter.size());
        TSDEdge rInterEdge = (TSDEdge) rInter.get(0);
        assertSame(node(rNested, 0), rInterEdge.getTargetNode());
        assertEquals(inter.getLocalBounds().toString(), rInterEdge.getLocalBounds().toString());
        // The edge into the folder is shown again by a meta-edge made after reading.
        assertNotNull(copy.getMetaEdge((TSDEdge) rInter.get(1), ra, rf));
    }

    @Test
    void textThatIsNotGMFThrows() throws Exception
    {
        assertThrows(IOException.class, () -> read("hello\n"));
        assertThrows(IOException.class, () -> read(""));
        TSDGraphManager gm = new TSDGraphManager();
        ((TSDGraph) gm.addGraph()).addNode();
        // Renaming the shape class in the written text makes reading fail with IOException.
        String text = gmf(gm).replace(TSOvalShape.class.getName(), "com.ralrotro.drawing.NoShape");
        assertThrows(IOException.class, () -> read(text));
    }
}
