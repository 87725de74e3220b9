package com.ralrotro.diagramming;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.util.TSConstPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves a group of nodes, bends and labels by a drag: everything listed moves by the drop
 * point less the start point. Nodes carry their labels, and expanded nodes their nested
 * drawings; each listed graph's bounds are then brought up to date.
 */
public class TSMoveControl {

    private List graphs;
    private List nodes;
    private List pathNodes;
    private List edgeLabels;
    private List nodeLabels;
    private TSConstPoint startPoint;

    /**
     * Where each listed object was, in the coordinates of the top graph, when the drag started.
     */
    private final Map<Object, TSConstPoint> startCenters = new IdentityHashMap<>();

    /**
     * Constructs a control with nothing to move.
     */
    public TSMoveControl() {
    }

    /**
     * Sets what the next drag moves.
     *
     * @param graphs     the graphs whose bounds are updated after the drop.
     * @param nodes      the drawing nodes to move.
     * @param pathNodes  the bends to move.
     * @param edgeLabels the edge labels to move.
     * @param nodeLabels the node labels to move.
     */
    public void init(List graphs, List nodes, List pathNodes, List edgeLabels, List nodeLabels) {
        this.graphs = graphs;
        this.nodes = nodes;
        this.pathNodes = pathNodes;
        this.edgeLabels = edgeLabels;
        this.nodeLabels = nodeLabels;
    }

    /**
     * Starts the drag at the point and notes where every listed object is.
     *
     * @param x the x of the start point.
     * @param y the y of the start point.
     */
    public void onStartAt(double x, double y) {
        startPoint = new TSConstPoint(x, y);
        startCenters.clear();
        for (Object node : nodes) {
            startCenters.put(node, ((TSDNode) node).getBounds().getCenter());
        }
        for (Object bend : pathNodes) {
            startCenters.put(bend, ((TSPNode) bend).getBounds().getCenter());
        }
        for (Object label : edgeLabels) {
            startCenters.put(label, ((TSEdgeLabel) label).getCenter());
        }
        for (Object label : nodeLabels) {
            startCenters.put(label, ((TSNodeLabel) label).getCenter());
        }
    }

    /**
     * Ends the drag at the point: every listed object is put where it was plus the drag vector,
     * whether or not moving its owner or an enclosing node already carried it part of the way.
     *
     * @param x the x of the drop point.
     * @param y the y of the drop point.
     */
    public void onDropAt(double x, double y) {
        double dx = x - startPoint.getX();
        double dy = y - startPoint.getY();

        // Outer nodes first: an expanded node carries its nested drawing, and a nested node
        // moved before it would make the enclosing node change its bounds under it.
        List sorted = new ArrayList(nodes);
        Collections.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                return depth((TSDNode) a) - depth((TSDNode) b);
            }
        });
        for (Object n : sorted) {
            TSDNode node = (TSDNode) n;
            TSConstPoint now = node.getBounds().getCenter();
            TSConstPoint start = startCenters.get(node);
            // The transforms only translate, so a move in top coordinates is the same locally.
            node.setLocalCenter(node.getLocalCenterX() + start.getX() + dx - now.getX(),
                                node.getLocalCenterY() + start.getY() + dy - now.getY());
        }
        for (Object b : pathNodes) {
            TSPNode bend = (TSPNode) b;
            TSConstPoint now = bend.getBounds().getCenter();
            TSConstPoint start = startCenters.get(bend);
            bend.setLocalCenter(bend.getLocalCenterX() + start.getX() + dx - now.getX(),
                                bend.getLocalCenterY() + start.getY() + dy - now.getY());
        }
        // Labels last, since moving nodes and bends already re-placed them.
        for (Object label : edgeLabels) {
            TSConstPoint start = startCenters.get(label);
            ((TSEdgeLabel) label).setCenter(start.getX() + dx, start.getY() + dy);
        }
        for (Object label : nodeLabels) {
            TSConstPoint start = startCenters.get(label);
            ((TSNodeLabel) label).setCenter(start.getX() + dx, start.getY() + dy);
        }

        for (Object graph : graphs) {
            ((TSDGraph) graph).updateBounds();
        }
    }

    /**
     * Returns how many nodes the node is nested in.
     */
    private static int depth(TSDNode node) {
        int depth = 0;
        for (TSGraph graph = node.getOwnerGraph();
                graph != null && graph.getParent() != null;
                graph = graph.getParent().getOwnerGraph()) {
            depth++;
        }
        return depth;
    }
}
