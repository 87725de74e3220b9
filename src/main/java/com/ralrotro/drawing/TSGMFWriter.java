package com.ralrotro.drawing;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSParser;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Writes a drawing graph manager as GMF text, which {@link TSGMFReader} reads back. The text is
 * one {@code graphManager:} block: the compress-meta-edges flag, a {@code graph:} block for each
 * root graph (the main display graph has {@code main: true}) and, when asked for, an
 * {@code intergraph:} block of edges. A graph block holds the graph's bounds, margins, nodes and
 * edges; a member's child graph is a {@code childGraph:} block inside the member's block. Objects
 * are referred to by the IDs of a table filled before anything is written.
 */
final class TSGMFWriter
{
    private final TSDGraphManager manager;
    private final Writer out;
    private final TSDGraphObjectTable table = new TSDGraphObjectTable();
    private final Set<TSGraph> graphs = Collections.newSetFromMap(new IdentityHashMap<>());
    private long nextID = 1;

    TSGMFWriter(TSDGraphManager manager, Writer out)
    {
        this.manager = manager;
        this.out = out;
        graphs.addAll(manager.graphs(true));
    }

    /**
     * Writes the manager; with writeIntergraph also the intergraph's edges.
     */
    void write(boolean writeIntergraph) throws IOException
    {
        List roots = manager.graphs(false);
        List intergraphEdges = writeIntergraph ? written(manager.intergraphEdges()) : new Vector();
        for (Object graph : roots)
        {
            assignIDs((TSDGraph) graph);
        }
        for (Object edge : intergraphEdges)
        {
            assignIDs((TSDEdge) edge);
        }
        out.write("graphManager:\n{\n");
        line("compressMetaEdges", manager.isCompressMetaEdges());
        for (Object graph : roots)
        {
            out.write("graph:\n{\n");
            if (graph == manager.getMainDisplayGraph())
            {
                line("main", true);
            }
            writeGraph((TSDGraph) graph);
            out.write("}\n");
        }
        if (writeIntergraph)
        {
            out.write("intergraph:\n{\n");
            for (Object edge : intergraphEdges)
            {
                writeEdge((TSDEdge) edge);
            }
            out.write("}\n");
        }
        out.write("}\n");
        out.flush();
    }

    /**
     * Returns the edges that are written: not meta-edges (they are made again after reading),
     * and with both ends in graphs that are written.
     */
    private List written(List edges)
    {
        List result = new Vector();
        for (Object e : edges)
        {
            TSDEdge edge = (TSDEdge) e;
            if (!edge.isMetaEdge() && isWritten(edge.getSourceNode())
                && isWritten(edge.getTargetNode()))
            {
                result.add(edge);
            }
        }
        return result;
    }

    private boolean isWritten(TSNode node)
    {
        return node != null && node.isOwned() && graphs.contains(node.getOwner());
    }

    private void assignIDs(TSDGraph graph)
    {
        table.put(nextID++, graph);
        for (Object n : graph.nodes())
        {
            TSDNode node = (TSDNode) n;
            table.put(nextID++, node);
            for (Object connector : node.connectors())
            {
                table.put(nextID++, (TSConnector) connector);
            }
            for (Object label : node.labels())
            {
                nextID = ((TSNodeLabel) label).assignIDs(table, nextID);
            }
            assignChildIDs(node);
        }
        for (Object edge : written(graph.edges()))
        {
            assignIDs((TSDEdge) edge);
        }
    }

    private void assignIDs(TSDEdge edge)
    {
        table.put(nextID++, edge);
        for (Object label : edge.labels())
        {
            nextID = ((TSEdgeLabel) label).assignIDs(table, nextID);
        }
        assignChildIDs(edge);
    }

    private void assignChildIDs(TSGraphMember member)
    {
        if (member.getChildGraph() != null)
        {
            assignIDs((TSDGraph) member.getChildGraph());
        }
    }

    /**
     * Writes the inside of a graph's block.
     */
    private void writeGraph(TSDGraph graph) throws IOException
    {
        writeBase(graph);
        TSConstRect bounds = graph.getLocalBounds();
        out.write("bounds:\n{\n");
        line("left", bounds.getLeft());
        line("bottom", bounds.getBottom());
        line("right", bounds.getRight());
        line("top", bounds.getTop());
        out.write("}\nmargins:\n{\n");
        TSGraphTailor tailor = graph.getTailor();
        line("left", tailor.getLeftConstantMargin());
        line("bottom", tailor.getBottomConstantMargin());
        line("right", tailor.getRightConstantMargin());
        line("top", tailor.getTopConstantMargin());
        line("originalLeft", tailor.getOriginalLeftConstantMargin());
        line("originalBottom", tailor.getOriginalBottomConstantMargin());
        line("originalRight", tailor.getOriginalRightConstantMargin());
        line("originalTop", tailor.getOriginalTopConstantMargin());
        out.write("}\n");
        for (Object node : graph.nodes())
        {
            writeNode((TSDNode) node);
        }
        for (Object edge : written(graph.edges()))
        {
            writeEdge((TSDEdge) edge);
        }
        graph.writeTailorProperties(table, out);
    }

    /**
     * Writes a node's block. Its geometry comes before its labels, which are placed from it.
     */
    private void writeNode(TSDNode node) throws IOException
    {
        out.write("node:\n{\n");
        writeBase(node);
        TSConstRect bounds = node.getLocalBounds();
        out.write("geometry:\n{\n");
        line("left", bounds.getLeft());
        line("bottom", bounds.getBottom());
        line("right", bounds.getRight());
        line("top", bounds.getTop());
        line("originalWidth", node.getLocalOriginalWidth());
        line("originalHeight", node.getLocalOriginalHeight());
        out.write("}\n");
        node.getShape().write(table, out);
        for (Object c : node.connectors())
        {
            TSConnector connector = (TSConnector) c;
            out.write("connector:\n{\n");
            connector.write(table, out);
            line("constantXOffset", connector.getLocalConstantXOffset());
            line("constantYOffset", connector.getLocalConstantYOffset());
            line("proportionalXOffset", connector.getProportionalXOffset());
            line("proportionalYOffset", connector.getProportionalYOffset());
            line("specified", connector.isSpecified());
            line("movable", connector.isMovable());
            out.write("}\n");
        }
        for (Object label : node.labels())
        {
            out.write("label:\n{\n");
            ((TSNodeLabel) label).internalWrite(table, out);
            out.write("}\n");
        }
        line("folder", node.isFolderNode());
        if (node.isExpanded())
        {
            out.write("expandedOffset:\n{\n");
            line("x", node.expandedNodeExtension().getOffset().getWidth());
            line("y", node.expandedNodeExtension().getOffset().getHeight());
            out.write("}\n");
        }
        writeMember(node);
        out.write("}\n");
    }

    /**
     * Writes an edge's block. Its ends come first, since the reader needs them to make the
     * edge; its connectors and bends come before its labels, which are placed on its path.
     */
    private void writeEdge(TSDEdge edge) throws IOException
    {
        TSDNode source = (TSDNode) edge.getSourceNode();
        TSDNode target = (TSDNode) edge.getTargetNode();
        out.write("edge:\n{\n");
        line("source", table.getID(source));
        line("target", table.getID(target));
        writeBase(edge);
        // A default connector is not written: a new edge uses its ends' default connectors.
        if (edge.getSourceConnector() != source.getDefaultConnector())
        {
            line("sourceConnector", table.getID(edge.getSourceConnector()));
        }
        if (edge.getTargetConnector() != target.getDefaultConnector())
        {
            line("targetConnector", table.getID(edge.getTargetConnector()));
        }
        for (Object p : edge.bendPoints())
        {
            TSConstPoint point = (TSConstPoint) p;
            out.write("bend:\n{\n");
            line("x", point.getX());
            line("y", point.getY());
            out.write("}\n");
        }
        for (Object label : edge.labels())
        {
            out.write("label:\n{\n");
            ((TSEdgeLabel) label).internalWrite(table, out);
            out.write("}\n");
        }
        writeMember(edge);
        out.write("}\n");
    }

    /**
     * Writes the expanded flag and the child graph of a node or an edge, and its tailor
     * properties.
     */
    private void writeMember(TSGraphMember member) throws IOException
    {
        line("expanded", member.isExpanded());
        if (member.getChildGraph() != null)
        {
            out.write("childGraph:\n{\n");
            writeGraph((TSDGraph) member.getChildGraph());
            out.write("}\n");
        }
        member.writeTailorProperties(table, out);
    }

    /**
     * Writes the ID, the text and the visibility of a graph, a node or an edge.
     */
    private void writeBase(TSGraphObject object) throws IOException
    {
        object.write(table, out);
        if (object.getText() != null)
        {
            line("text", TSParser.toSafeString(object.getText()));
        }
        line("visible", object.isVisible());
    }

    private void line(String name, Object value) throws IOException
    {
        out.write(name + ": " + value + "\n");
    }
}
