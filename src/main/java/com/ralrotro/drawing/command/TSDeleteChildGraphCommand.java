package com.ralrotro.drawing.command;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.command.TSCommand;

import java.util.List;
import java.util.Vector;

/**
 * A command class for removing child graphs from nodes or edges.
 */
public class TSDeleteChildGraphCommand extends TSCommand {

    /**
     * The graph member from which the child graph is removed.
     */
    TSGraphMember member;

    /**
     * The child graph being removed.
     */
    TSGraph childGraph;

    /**
     * Temporarily contains the expanded status of the graph member while this
     * operation executes.
     */
    boolean expanded;

    /**
     * Holds the compress meta edges flag of the graph manager at the time
     * this command was created.
     */
    boolean compressFlag;

    /**
     * Constructor accepting the graph member from which the link to the child
     * graph will be removed.
     *
     * @param member the graph member from which the child graph is removed.
     * @throws IllegalArgumentException if the node or edge or child graph is
     *                                  null.
     */
    public TSDeleteChildGraphCommand(TSGraphMember member) {
        super();

        // Throws IllegalArgumentException for a null member or one with no child graph.
        if (member == null ||
            member.getChildGraph() == null) {
            throw new IllegalArgumentException();
        }

        this.member = member;
        childGraph = null;
        expanded = false;
        // The member's owner's owner must be a TSDGraphManager. doAction and undoAction both run
        // with this flag as captured here, then put back whatever flag the manager had.
        compressFlag =
            ((TSDGraphManager) this.member.getOwner().
                                                        getOwner()
            ).isCompressMetaEdges();
    }

    /**
     * The actual deletion of the graph member link.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void doAction() throws Throwable {
        boolean oldState = ((TSDGraphManager) member.getOwner().
                                              getOwner()
            ).isCompressMetaEdges();
        ((TSDGraphManager) member.getOwner().getOwner()).
                setCompressMetaEdges(compressFlag);

        // The child graph and expanded state are recorded before collapsing and detaching, so undo
        // can reattach and re-expand.
        childGraph = member.getChildGraph();
        expanded = member.isExpanded();
        if (expanded) {
            // Collapsing happens while the child graph is still attached.
            TSNestingManager.collapse((TSDNode) member);
        }
        member.setChildGraph(null);

        ((TSDGraphManager) member.getOwner().getOwner()).
                setCompressMetaEdges(oldState);
    }

    /**
     * Undoes the removal of the child graph from the member.
     *
     * @throws Throwable thrown by overriding methods, but never by this method.
     */
    protected void undoAction() throws Throwable {
        boolean oldState = ((TSDGraphManager) member.getOwner().
                                              getOwner()
            ).isCompressMetaEdges();
        ((TSDGraphManager) member.getOwner().getOwner()).
                setCompressMetaEdges(compressFlag);

        member.setChildGraph(childGraph);

        if (expanded) {
            // Expansion happens only after the child graph is reattached.
            TSNestingManager.expand((TSDNode) member);
        }

        ((TSDGraphManager) member.getOwner().getOwner()).
                setCompressMetaEdges(oldState);
    }

    /**
     * Returns a list of affected objects.
     *
     * @return A list of affected objects.
     */
    public List getAffectedObjects() {
        Vector affectedObjects = new Vector();

        if (member instanceof TSNode) {
            TSNode node = (TSNode) member;

            List edges = new Vector();
            edges.addAll(node.inEdges());
            edges.addAll(node.outEdges());

            // Edges are cast to TSDEdge to add each one's labels.
            for (TSDEdge edge : (List<TSDEdge>) edges) {
                affectedObjects.addAll(edge.labels());
            }

            affectedObjects.addAll(edges);
        }

        affectedObjects.add(member);
        return affectedObjects;
    }

    /**
     * Perform cleanup of the command's resources before being discarded at the
     * end of its life cycle.
     */
    protected void doCleanup() {
        // Disposed only at the end of the command's life, because undo reattaches this same graph.
        childGraph.dispose();
    }

    /**
     * Returns the graph member on which the graph is modified.
     *
     * @return The graph member on which the graph is modified.
     */
    protected TSGraphMember getGraphMember() {
        return member;
    }
}
