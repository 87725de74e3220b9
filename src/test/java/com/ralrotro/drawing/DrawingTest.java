/*
 * Builds one graph with two nodes, a 40 by 20 node centered on the origin and one centered at
 * (100, 0), and checks the drawing layer against it. The checks cover how the default oval shape
 * hits, clips and writes itself, and how node and edge labels keep their place as a node moves,
 * resizes or its edge gains a bend. They also cover how a bend splits an edge into pieces and how
 * an expanded node maps its nested drawing. Each test rebuilds the fixture, and the expected
 * numbers follow from the fixture's bounds.
 */
package com.ralrotro.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.data.TSLabelData;
import com.ralrotro.drawing.data.TSLabelTopology;
import com.ralrotro.graph.TSTailorProperty;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import java.io.StringWriter;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Node shapes, node and edge labels, and path pieces on graphs built through the API.
 */
class DrawingTest
{
    TSDGraphManager manager;
    TSDGraph graph;
    TSDNode a;
    TSDNode b;

    /**
     * Compares both coordinates with a tolerance of 1e-9, since clipped points and label centers
     * come out of floating-point arithmetic.
     */
    static void at(double x, double y, TSConstPoint p)
    {
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
    }

    @BeforeEach
    void build()
    {
        manager = new TSDGraphManager();
        graph = (TSDGraph) manager.addGraph();
        a = (TSDNode) graph.addNode();
        b = (TSDNode) graph.addNode();
        // Bounds are given as left, bottom, right, top, so a is 40 wide and 20 high and the two
        // nodes face each other across x 20 to 80.
        a.setLocalBounds(-20, -10, 20, 10);
        b.setLocalBounds(80, -10, 120, 10);
    }

    @Test
    void ovalShapeHitsClipsAndWritesItsBlock() throws Exception
    {
        TSNodeShape shape = a.getShape();
        assertTrue(shape.contains(0, 0));
        assertTrue(shape.contains(19, 0));
        // On the unit ellipse, (19/20)² + (9/10)² is about 1.71, so this corner point lies outside
        // the oval though inside its rectangle.
        assertFalse(shape.contains(19, 9));
        // Left, top, right and bottom of a rectangle across the node's top edge.
        assertTrue(shape.intersects(-5, 15, 5, 5));
        assertEquals(new TSConstRect(-20, -10, 20, 10).toString(), shape.getBounds().toString());
        TSConstPoint p = shape.intersection(0, 0, 30, 20);
        // Dividing by the half width 20 and half height 10 turns the oval into a unit circle, so a
        // point on the outline gives x² + y² = 1; the check after it puts the point on the ray
        // toward (30, 20).
        double x = p.getX() / 20;
        double y = p.getY() / 10;
        assertEquals(1, x * x + y * y, 1e-9);
        assertEquals(p.getY() / p.getX(), 20.0 / 30, 1e-9);

        TSDEdge edge = (TSDEdge) graph.addEdge(a, b);
        // Edge ends are clipped to the oval outlines: the right tip of a at x 20 and the left tip
        // of b at x 80.
        at(20, 0, edge.getLocalSourcePoint());
        at(80, 0, edge.getLocalTargetPoint());

        StringWriter out = new StringWriter();
        shape.write(null, out);
        assertEquals("shape:\n{\nname: com.ralrotro.drawing.TSOvalShape\n}\n", out.toString());
    }

    @Test
    void nodeLabelPlacedBySideFollowsTheNode() throws Exception
    {
        TSNodeLabel label = a.addLabel();
        label.setOffset(TSDNode.NODE_BOTTOM, 5);
        // The offset is proportional -1 of the half height plus constant -5, as the written block
        // below shows: 0 - 10 - 5 gives -15, which is 5 below the bottom edge.
        at(0, -15, label.getLocalCenter());
        a.setLocalCenter(100, 50);
        // Moving a to (100, 50) carries the label: 50 - 10 - 5 = 35.
        at(100, 35, label.getLocalCenter());
        a.setLocalSize(40, 40);
        // With height 40 the proportional part grows to -20: 50 - 20 - 5 = 25.
        at(100, 25, label.getLocalCenter());

        label.setText("A");
        label.setTailorProperty(new TSTailorProperty("color", "red"));
        TSLabelTopology topology = label.getTopology(null);
        TSNodeLabel other = b.addLabel();
        // The topology carries the label's bounds, text and tailor properties onto a label of
        // another node.
        other.setTopology(topology, null);
        assertEquals(label.getLocalBounds().toString(), other.getLocalBounds().toString());
        assertEquals("A", other.getText());
        assertEquals(1, other.getTailorMap().toList().size());

        TSDGraphObjectTable table = new TSDGraphObjectTable();
        label.assignIDs(table, 7);
        StringWriter out = new StringWriter();
        label.internalWrite(table, out);
        assertEquals("id: 7\ntext: \"A\"\ngeometry:\n{\nvisible: true\nwidth: 16.0\nheight: 10.0\n"
            + "proportionalOffsetX: 0.0\nproportionalOffsetY: -1.0\nconstantOffsetX: 0.0\n"
            + "constantOffsetY: -5.0\n}\ntailorProperties:\n{\ncolor: \"red\"\n}\n", out.toString());
    }

    @Test
    void edgeLabelRunsAlongThePath()
    {
        TSDEdge edge = (TSDEdge) graph.addEdge(a, b);
        TSEdgeLabel label = edge.addLabel();
        // A new edge label sits at the midpoint of the clipped segment from x 20 to x 80.
        at(50, 0, label.getLocalCenter());
        label.setCenter(new TSConstPoint(60, 10));
        assertEquals(0, label.getOffsetX(), 1e-9);
        assertEquals(10, label.getOffsetY(), 1e-9);
        // From the source point at 20 to 60 is 40 of the 60-unit segment, so the label keeps the
        // fraction 2/3 and an offset of 10 off the path.
        assertEquals(40.0 / 60, label.getDistanceFromSource(), 1e-9);

        edge.addPathNode(edge.getSourceEdge(), new TSConstPoint(50, 60));
        TSConstPoint attachment = label.getLocalAttachmentPoint();
        at(attachment.getX(), attachment.getY() + 10, label.getLocalCenter());
        // After the bend reshapes the path, the label stays at the same fraction of the new length
        // and at the same offset from its attachment point.
        assertEquals(edge.length() * 2 / 3, distanceAlong(edge, attachment), 1e-9);

        TSLabelData data = new TSLabelData();
        label.setText("E");
        TSEdgeLabel other = ((TSDEdge) graph.addEdge(b, a)).addLabel();
        other.setTopology(label.getTopology(data), null);
        assertEquals("E", other.getText());
        assertEquals(label.getLocalBounds().toString(), other.getLocalBounds().toString());
    }

    private static double distanceAlong(TSDEdge edge, TSConstPoint point)
    {
        // The projection's return value is taken as the distance along the path; the scratch point
        // only receives the projected point.
        return edge.getLocalProjectionPoint(point, new com.ralrotro.util.TSPoint());
    }

    @Test
    void bendSplitsTheEdgeIntoPieces()
    {
        TSDEdge edge = (TSDEdge) graph.addEdge(a, b);
        TSPNode bend = edge.addPathNode(edge.getSourceEdge(), new TSConstPoint(50, 40));
        TSPEdge first = edge.getSourceEdge();
        TSPEdge second = bend.getOutEdge();
        assertEquals(second, edge.getTargetEdge());
        assertEquals(edge.length(), first.length() + second.length(), 1e-9);
        at(50, 40, first.getLocalTargetPoint());
        // The first piece runs from a's boundary up to the bend at (50, 40) and so crosses this
        // rectangle, while the second starts at x 50, right of x 40.
        assertTrue(first.intersects(new TSConstRect(0, 0, 50, 40)));
        assertFalse(second.intersects(new TSConstRect(0, 0, 40, 40)));
        assertTrue(second.inside(new TSConstRect(40, -10, 90, 50)));
        assertFalse(first.inside(new TSConstRect(40, -10, 90, 50)));
        // Only the last piece ends on the target connector, so it alone is listed there.
        assertEquals(List.of(second), edge.getTargetConnector().disconnectedEdges());

        first.dispose();
        assertTrue(first.isDiscarded());
        // A disposed piece is dropped from the edge's piece list, leaving only the second.
        assertEquals(List.of(second), List.copyOf(pieces(edge)));
    }

    private static List<TSPEdge> pieces(TSDEdge edge)
    {
        return edge.pieces();
    }

    @Test
    void labelsAndPiecesMapThroughAnExpandedNode()
    {
        TSDGraph nested = (TSDGraph) manager.addGraph();
        a.setChildGraph(nested);
        TSDNode inner = (TSDNode) nested.addNode();
        TSNodeLabel label = inner.addLabel();
        a.setExpanded(true);
        a.expandedNodeExtension().setOffset(5, 5);
        // With a expanded, its nested node is drawn through a's transform and the extension offset
        // of 5, 5, which the nested label's world center also shows.
        assertEquals(new TSConstRect(-25, -15, 35, 25).toString(), inner.getBounds().toString());
        assertEquals(label.getLocalCenter().getY() + 5, label.getCenter().getY(), 1e-9);
        assertNotNull(label.getOwnerGraph());
    }
}
