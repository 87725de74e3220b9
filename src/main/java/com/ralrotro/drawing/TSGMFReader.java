/*
 * Parses GMF text item by item with a TSParser: read walks the top-level block and hands each
 * graph, node, edge, label, shape and value block to a matching private method, and each method
 * reads until the parser's next returns null for its block. All the methods share two pieces of
 * state: the ID table, so that edges and connector references can find objects read earlier in the
 * text, and the list of graphs whose geometry notification was switched off. The read method alone
 * restores notification, sets the main display graph and rebuilds meta-edges, after every block
 * has been read.
 */
package com.ralrotro.drawing;

import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSTailorProperty;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSParser;
import com.ralrotro.util.TSProperty;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds a drawing graph manager from the GMF text that {@link TSGMFWriter} writes. While
 * the graphs are built their geometry changes are not notified, so that the bounds read are
 * kept; the meta-edges are made again at the end.
 */
final class TSGMFReader
{
    private final TSDGraphManager manager;
    private final TSParser parser;
    /**
     * Maps each ID read from an id or connector line to the object built for it; lookups only find
     * objects whose blocks came earlier in the text.
     */
    private final TSDGraphObjectTable table = new TSDGraphObjectTable();
    /**
     * Every graph whose geometry notification was turned off, including child graphs and the
     * intergraph, so that read can turn it back on for each of them.
     */
    private final List<TSDGraph> graphs = new ArrayList<>();

    TSGMFReader(TSDGraphManager manager, Reader reader)
    {
        this.manager = manager;
        this.parser = new TSParser(reader);
    }

    /**
     * Empties the manager and rebuilds it from the text.
     *
     * @throws IOException if the text is not GMF or names an unknown class.
     */
    void read() throws IOException
    {
        TSProperty item = parser.next();
        // A block item has a null value, so the first item must be a bare graphManager block;
        // anything else is rejected before the manager is emptied.
        if (item == null || item.getValue() != null || !item.getName().equals("graphManager"))
        {
            throw new IOException("Not GMF text");
        }
        manager.emptyTopology();
        // Cleared first so that text with no graph marked main leaves the manager without a main
        // display graph.
        manager.setMainDisplayGraph(null);
        TSDGraph main = null;
        // Text without a compressMetaEdges line keeps the manager's current setting.
        boolean compress = manager.isCompressMetaEdges();
        try
        {
            while ((item = parser.next()) != null)
            {
                switch (item.getName())
                {
                    case "compressMetaEdges":
                        compress = Boolean.parseBoolean(item.getValue());
                        break;
                    case "graph":
                        TSDGraph graph = (TSDGraph) manager.addGraph();
                        if (readGraph(graph))
                        {
                            // If several graph blocks say main: true, the last one read wins.
                            main = graph;
                        }
                        break;
                    case "intergraph":
                        TSDGraph intergraph = (TSDGraph) manager.intergraph();
                        intergraph.setGeometryChangeNotified(false);
                        graphs.add(intergraph);
                        // Only edge blocks are read from the intergraph; any other item, such as
                        // an id line, is skipped, so intergraph edges are found by their end IDs
                        // alone.
                        while ((item = parser.next()) != null)
                        {
                            if (item.getName().equals("edge"))
                            {
                                readEdge(intergraph);
                            }
                            else
                            {
                                skip(item);
                            }
                        }
                        break;
                    default:
                        skip(item);
                }
            }
        }
        catch (RuntimeException e)
        {
            // A missing or malformed value, or an ID of nothing read, is text that is not GMF.
            throw new IOException("Not GMF text", e);
        }
        finally
        {
            // Runs on failure too, so that no graph is left with notification off after an
            // IOException.
            for (TSDGraph graph : graphs)
            {
                graph.setGeometryChangeNotified(true);
            }
        }
        if (main != null)
        {
            manager.setMainDisplayGraph(main);
        }
        // The flag is set before updateMetaEdges so that the rebuilt meta-edges follow the setting
        // read from the text.
        manager.setCompressMetaEdges(compress);
        manager.updateMetaEdges();
    }

    /**
     * Reads the inside of a graph's block into the graph; returns true if it is marked as the
     * main display graph.
     */
    private boolean readGraph(TSDGraph graph) throws IOException
    {
        // readMember may already have turned notification off; the graph is still added to the
        // list here so that it is turned back on.
        graph.setGeometryChangeNotified(false);
        graphs.add(graph);
        boolean main = false;
        for (TSProperty item; (item = parser.next()) != null;)
        {
            Map<String, String> values;
            switch (item.getName())
            {
                case "main":
                    main = Boolean.parseBoolean(item.getValue());
                    break;
                case "bounds":
                    values = readValues();
                    graph.setLocalBounds(new TSConstRect(number(values, "left"),
                        number(values, "bottom"), number(values, "right"), number(values, "top")));
                    break;
                case "margins":
                    values = readValues();
                    TSGraphTailor tailor = graph.getTailor();
                    tailor.setLeftConstantMargin(number(values, "left"));
                    tailor.setBottomConstantMargin(number(values, "bottom"));
                    tailor.setRightConstantMargin(number(values, "right"));
                    tailor.setTopConstantMargin(number(values, "top"));
                    tailor.setOriginalLeftConstantMargin(number(values, "originalLeft"));
                    tailor.setOriginalBottomConstantMargin(number(values, "originalBottom"));
                    tailor.setOriginalRightConstantMargin(number(values, "originalRight"));
                    tailor.setOriginalTopConstantMargin(number(values, "originalTop"));
                    break;
                case "node":
                    // The node is added to the graph before its block is read, so its geometry and
                    // connectors are set on a node the graph already owns.
                    readNode((TSDNode) graph.addNode());
                    break;
                case "edge":
                    readEdge(graph);
                    break;
                default:
                    // Items the graph itself does not know, such as id, text, visible and
                    // tailorProperties, go to readBase, which skips anything else.
                    readBase(graph, item);
            }
        }
        return main;
    }

    private void readNode(TSDNode node) throws IOException
    {
        for (TSProperty item; (item = parser.next()) != null;)
        {
            Map<String, String> values;
            switch (item.getName())
            {
                case "geometry":
                    values = readValues();
                    node.assignBounds(number(values, "left"), number(values, "bottom"),
                        number(values, "right"), number(values, "top"));
                    node.setLocalOriginalSize(number(values, "originalWidth"),
                        number(values, "originalHeight"));
                    break;
                case "shape":
                    node.setShape(readShape());
                    break;
                case "connector":
                    values = readValues();
                    TSConnector connector = node.addConnector();
                    // The connector is registered under its ID here, because edges name
                    // non-default connectors by ID and edge blocks come after the node blocks of
                    // their graph.
                    table.put(Long.parseLong(values.get("id")), connector);
                    connector.setLocalConstantXOffset(number(values, "constantXOffset"));
                    connector.setLocalConstantYOffset(number(values, "constantYOffset"));
                    connector.setProportionalXOffset(number(values, "proportionalXOffset"));
                    connector.setProportionalYOffset(number(values, "proportionalYOffset"));
                    connector.setSpecified(Boolean.parseBoolean(values.get("specified")));
                    connector.setMovable(Boolean.parseBoolean(values.get("movable")));
                    break;
                case "label":
                    readLabel(node.addLabel());
                    break;
                case "folder":
                    node.setFolderNode(Boolean.parseBoolean(item.getValue()));
                    break;
                case "expandedOffset":
                    values = readValues();
                    // The writer emits this block only for expanded nodes; for other nodes the
                    // extension's offset is left as it is.
                    node.expandedNodeExtension().setOffset(number(values, "x"), number(values, "y"));
                    break;
                default:
                    readMember(node, item);
            }
        }
    }

    /**
     * Reads an edge's block: the edge is made once its ends were read.
     */
    private void readEdge(TSDGraph graph) throws IOException
    {
        TSDNode source = null;
        TSDNode target = null;
        TSDEdge edge = null;
        for (TSProperty item; (item = parser.next()) != null;)
        {
            if (item.getName().equals("source"))
            {
                // An unknown ID gives null, which newEdge rejects; an ID of something other than a
                // node fails the cast, which read reports as text that is not GMF.
                source = (TSDNode) table.get(Long.parseLong(item.getValue()));
                continue;
            }
            if (item.getName().equals("target"))
            {
                target = (TSDNode) table.get(Long.parseLong(item.getValue()));
                continue;
            }
            // The edge is made at the first item that is not an end, because addEdge needs both
            // ends; the writer puts the source and target lines first for this reason.
            if (edge == null)
            {
                edge = newEdge(graph, source, target);
            }
            switch (item.getName())
            {
                case "sourceConnector":
                    edge.setSourceConnector(connector(item.getValue()));
                    break;
                case "targetConnector":
                    edge.setTargetConnector(connector(item.getValue()));
                    break;
                case "bend":
                    Map<String, String> values = readValues();
                    // Each bend is added on the edge's target edge, in the order the bend blocks
                    // appear.
                    edge.addPathNode(edge.getTargetEdge(),
                        new TSConstPoint(number(values, "x"), number(values, "y")));
                    break;
                case "label":
                    readLabel(edge.addLabel());
                    break;
                default:
                    readMember(edge, item);
            }
        }
        // A block holding only its ends still makes the edge; an empty block fails in newEdge.
        if (edge == null)
        {
            newEdge(graph, source, target);
        }
    }

    private TSDEdge newEdge(TSDGraph graph, TSDNode source, TSDNode target) throws IOException
    {
        if (source == null || target == null)
        {
            throw new IOException("An edge without its ends");
        }
        return (TSDEdge) graph.addEdge(source, target);
    }

    private TSConnector connector(String id) throws IOException
    {
        // A missing ID or an ID of a node, graph or label fails the instanceof test, because null
        // is never an instance either.
        TSGraphObject connector = table.get(Long.parseLong(id));
        if (!(connector instanceof TSConnector))
        {
            throw new IOException("No connector " + id);
        }
        return (TSConnector) connector;
    }

    /**
     * Reads the inside of a label's block. The label was made in its default place; it is
     * placed again from the offsets read, once it has its size.
     */
    private void readLabel(TSGraphObject label) throws IOException
    {
        for (TSProperty item; (item = parser.next()) != null;)
        {
            if (!item.getName().equals("geometry"))
            {
                readBase(label, item);
                continue;
            }
            Map<String, String> values = readValues();
            label.setVisible(Boolean.parseBoolean(values.get("visible")));
            // Only node labels and edge labels are expected here; any other object fails the edge
            // label cast, which read reports as text that is not GMF.
            if (label instanceof TSNodeLabel)
            {
                TSNodeLabel nodeLabel = (TSNodeLabel) label;
                // The size is set before the offsets so that the label is placed from its final
                // size.
                nodeLabel.setLocalSize(number(values, "width"), number(values, "height"));
                nodeLabel.setLocalOffset(number(values, "proportionalOffsetX"),
                    number(values, "proportionalOffsetY"), number(values, "constantOffsetX"),
                    number(values, "constantOffsetY"));
            }
            else
            {
                TSEdgeLabel edgeLabel = (TSEdgeLabel) label;
                edgeLabel.setLocalSize(number(values, "width"), number(values, "height"));
                // The distance along the path is set before the offset, since the offset is taken
                // from that point on the edge's path.
                edgeLabel.setDistanceFromSource(number(values, "distanceFromSource"));
                edgeLabel.setLocalOffset(number(values, "offsetX"), number(values, "offsetY"));
            }
        }
    }

    /**
     * Reads a shape's block: the shape is made from its class name and given each property line.
     */
    private TSNodeShape readShape() throws IOException
    {
        String name = null;
        List<TSProperty> properties = new ArrayList<>();
        for (TSProperty item; (item = parser.next()) != null;)
        {
            if (item.getName().equals("name"))
            {
                // The name may come anywhere in the block, because the other lines are kept and
                // applied only after the shape exists.
                name = item.getValue();
            }
            else
            {
                properties.add(item);
            }
        }
        TSNodeShape shape;
        try
        {
            // A block without a name passes null to Class.forName, which throws
            // NullPointerException, and read turns that into an IOException.
            Class<?> c = Class.forName(name);
            if (!TSNodeShape.class.isAssignableFrom(c))
            {
                throw new IOException("Not a node shape: " + name);
            }
            Constructor<?> constructor = c.getDeclaredConstructor();
            // The constructor may be non-public, so access is forced; the class must still have a
            // no-argument constructor, or the lookup throws and an IOException is raised.
            constructor.setAccessible(true);
            shape = (TSNodeShape) constructor.newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IOException("Unknown shape class: " + name, e);
        }
        for (TSProperty property : properties)
        {
            // Properties are applied in the order they were read.
            shape.setProperty(property);
        }
        return shape;
    }

    /**
     * Reads the items a node and an edge share: the expanded flag and the child graph.
     */
    private void readMember(TSGraphMember member, TSProperty item) throws IOException
    {
        switch (item.getName())
        {
            case "expanded":
                member.setExpanded(Boolean.parseBoolean(item.getValue()));
                break;
            case "childGraph":
                TSDGraph graph = new TSDGraph();
                // Notification is off before the graph is attached to the member, so attaching and
                // filling it do not set off geometry updates.
                graph.setGeometryChangeNotified(false);
                member.setChildGraph(graph);
                // The main flag of a child graph is ignored; only root graph blocks can set the
                // main display graph.
                readGraph(graph);
                break;
            default:
                readBase(member, item);
        }
    }

    /**
     * Reads the items every object has: ID, text, visibility and tailor properties. Anything
     * else is skipped.
     */
    private void readBase(TSGraphObject object, TSProperty item) throws IOException
    {
        switch (item.getName())
        {
            case "id":
                // A later id line with the same number replaces the earlier object in the table.
                table.put(Long.parseLong(item.getValue()), object);
                break;
            case "text":
                // The text is decoded with fromSafeString, the counterpart of the toSafeString the
                // writer uses.
                object.setTag(TSParser.fromSafeString(item.getValue()));
                break;
            case "visible":
                object.setVisible(Boolean.parseBoolean(item.getValue()));
                break;
            case "tailorProperties":
                for (TSProperty p; (p = parser.next()) != null;)
                {
                    // Each line of the block becomes one tailor property, named as the line and
                    // with its value decoded like the text line.
                    object.setTailorProperty(
                        new TSTailorProperty(p.getName(), TSParser.fromSafeString(p.getValue())));
                }
                break;
            default:
                skip(item);
        }
    }

    private void skip(TSProperty item) throws IOException
    {
        // A value line has already been consumed by next; only a block has to have its contents
        // skipped.
        if (item.getValue() == null)
        {
            parser.skipBlock();
        }
    }

    /**
     * Reads a block of name and value lines.
     */
    private Map<String, String> readValues() throws IOException
    {
        Map<String, String> values = new HashMap<>();
        for (TSProperty item; (item = parser.next()) != null;)
        {
            // Value blocks must be flat, so a nested block is an error rather than being skipped.
            if (item.getValue() == null)
            {
                throw new IOException("A block where a value was expected: " + item.getName());
            }
            // A repeated name keeps the last value read.
            values.put(item.getName(), item.getValue());
        }
        return values;
    }

    private static double number(Map<String, String> values, String name)
    {
        // A missing name passes null to Double.parseDouble, which throws NullPointerException;
        // read turns that into an IOException.
        return Double.parseDouble(values.get(name));
    }
}
