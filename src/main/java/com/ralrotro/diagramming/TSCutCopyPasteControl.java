/*
 * Cuts, copies, duplicates and pastes selected diagram nodes, edges and labels through an AWT
 * clipboard. A cut or copy expands the selection into affected lists, using graph utility objects
 * and object flags as scratch marks, then clones them into a separate clipboard graph manager
 * whose main graph keeps a hidden demo node and edge holding labels whose owner was not copied.
 * The manager goes to the clipboard as an object or, on the system clipboard, as time-stamped
 * text. Paste reads it back and clones it onto a graph, node or edge, nodes before edges so edges
 * find their cloned endpoints.
 */
package com.ralrotro.diagramming;

import com.ralrotro.complexity.TSFoldingManager;
import com.ralrotro.complexity.TSHidingManager;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graph.TSGraphList;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSDListCell;
import com.ralrotro.util.TSPoint;
import com.ralrotro.util.TSRect;
import com.ralrotro.util.TSSize;
import com.ralrotro.util.TSSystem;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

/**
 * Utility class that is used to perform cut, copy and paste operations on the
 * selected elements in a diagram.
 *
 */
public class TSCutCopyPasteControl  implements ClipboardOwner {

    /**
     * Destination structure for the information that is to be copied. It
     * contains nodes, edges, and subgraphs.
     */
    private TSDGraphManager clipboardGraphManager;

    /**
   * Source structure for the information that is about to be copied. It
   * contains nodes, edges, and subgraphs.
   */
    private TSDGraphManager originalGraphManager;

    /**
     * List of top level selected nodes.
     */
    private List inputNodeList;
    /**
     * List of top level selected edges.
     */
    private List inputEdgeList;
    /**
     * List of top level selected edge labels.
     */
    private List inputEdgeLabelList;
    /**
     * List of top level selected node labels.
     */
    private List inputNodeLabelList;
    /**
     * List of all graphs that contain highlighted objects to
     * be copied.
     */
    private List affectedGraphList = new Vector();

    /**
     * Complete list of all selected nodes, including recursive nodes
     * within expanded nodes.
     */
    private List affectedNodeList = new Vector();
    /**
     * Complete list of edges that are to be copied and inserted into
     * the clipboard.
     */
    private List affectedEdgeList = new Vector();

    /**
     * List of cloned edges with at least one endpoint that was not copied.
     */
    Vector partiallyAffectedEdgeList = new Vector();

    /**
     * Complete list of all selected edge labels, including recursive labels
     * within expanded edges.
     */
    private List affectedEdgeLabelList = new Vector();
    /**
     * Complete list of all selected node labels, including recursive labels
     * within expanded nodes.
     */
    private List affectedNodeLabelList = new Vector();

    /**
     * Cached class of TSDGraph used for the graph data flavor.
     */
    static Class tsdGraphClass;

    /**
     * Data flavor used to transfer a graph manager within the application.
     */
    public static final DataFlavor graphFlavor =
            new DataFlavor(tsdGraphClass == null ? (tsdGraphClass = classForName("com.ralrotro.drawing.TSDGraph"))
                    : tsdGraphClass,
                    DataFlavor.javaSerializedObjectMimeType);

    /**
     * The clipboard used for transfers.
     *
     */
    Clipboard clipboard;
    // Header that starts the text written to the system clipboard
    private static final String clipboardHeader = "k12rOD_a_334Si_S45EtaG:";
    /**
     * The time stamp of the currently cut or copied graph. The clipboard
     * contents are only read back in when their time stamp is newer.
     *
     */
    long timeStamp;



    /**
     * Size to offset locations of objects that are copied.
     */
    public final static TSSize shiftAmount = new TSSize(10, -10);
    /**
     * Hash table that keeps track of orginal edges which are assigned to meta-edges.
     */
    Hashtable assignedToMetaEdge = new Hashtable();



    /**
     * Create a CutCopyPaste control, given a clipboard.
     */
    public TSCutCopyPasteControl(Clipboard clp) {
        // On a new control clipboardGraphManager is still null, so init only resets the time stamp
        // and the input and affected lists; the clipboard is set afterwards and init never reads
        // it.
        init();
        clipboard = clp;
    }


    /**
     * Initialize internal data.
     */
    void init() {
        // Before an old clipboard manager is dropped, its nesting, folding and hiding managers are
        // discarded; getClipboardGraphManager then creates a fresh one lazily on the next copy.
        if (clipboardGraphManager != null) {
            TSNestingManager.discardManager(clipboardGraphManager);
            TSFoldingManager.discardManager(clipboardGraphManager);
            TSHidingManager.discardManager(clipboardGraphManager);
            clipboardGraphManager = null;
        }

        // A negative stamp means none has been taken: getClipboardGraphManager stamps the current
        // time on its next call, and readClipboard accepts any clipboard text whose stamp is above
        // this value.
        timeStamp = -1;
        originalGraphManager = null;
        // Empty vectors rather than null, so the input list getters and the loops over them work
        // before the first cut or copy.
        inputNodeList = new Vector();
        inputEdgeList = new Vector();
        inputEdgeLabelList = new Vector();
        inputNodeLabelList = new Vector();
        clearAffectedObjectLists();

    }


    // Methods to process copy, cut, and paste commands

    public void copy(TSDGraphManager oldGraphManager, List changedNodes,
                     List changedEdges, List nodeLabels, List edgeLabels) {
        // A null manager makes copy a no-op that leaves the clipboard as it was; otherwise the
        // selection is expanded into the affected lists and privateCopy clones them and writes the
        // clipboard.
        if (oldGraphManager != null) {
            setAffectedObjectLists(oldGraphManager, changedNodes,
                    changedEdges, nodeLabels, edgeLabels);
            privateCopy();
        }
    }

    public void cut(TSDGraphManager oldGraphManager, List changedNodes,
                    List changedEdges, List edgeLabels, List nodeLabels, List removedNodes, List removedEdges, List removedNodeLabels, List removedEdgeLabels) {

        // Nothing is cut without a manager or when all four selection lists are null; in that case
        // the removed lists are left untouched, not cleared.
        if (oldGraphManager == null || changedNodes == null && changedEdges == null && edgeLabels == null && nodeLabels == null) {
            return;
        }

        // Each removed list that is given is emptied so that afterwards it holds only what this
        // cut took out; a null list means the caller does not want that report.
        if (removedNodes != null) {
            removedNodes.clear();
        }
        if (removedEdges != null) {
            removedEdges.clear();
        }
        if (removedEdgeLabels != null) {
            removedEdgeLabels.clear();
        }
        if (removedNodeLabels != null) {
            removedNodeLabels.clear();
        }

        // From here the affected lists hold the expanded selection; every removal loop below reads
        // those lists, not the caller's lists.
        setAffectedObjectLists(oldGraphManager, changedNodes,
                changedEdges, edgeLabels, nodeLabels);

        TSEdgeLabel edgeLabel;
        TSDEdge edge;

        // The affected edge label list only holds labels whose owner edge is not itself in the
        // affected edge list, so these labels are detached one by one from edges that are not
        // being copied.
        Iterator itr = affectedEdgeLabelList().iterator();
        while (itr.hasNext()) {
            edgeLabel = (TSEdgeLabel) itr.next();
            ((TSDEdge) edgeLabel.getOwner()).remove(edgeLabel);
            if (removedEdgeLabels != null) {
                removedEdgeLabels.add(edgeLabel);
            }
        }

        TSNodeLabel nodeLabel;
        TSDNode node;
        // Node labels follow the same rule: only labels on nodes that are not being copied are
        // removed here.
        itr = affectedNodeLabelList().iterator();
        while (itr.hasNext()) {
            nodeLabel = (TSNodeLabel) itr.next();
            ((TSDNode) nodeLabel.getOwner()).remove(nodeLabel);
            if (removedNodeLabels != null) {
                removedNodeLabels.add(nodeLabel);
            }
        }

        // Flagging the nodes to be cut as visited lets the edge loop below test each edge's
        // endpoints directly.
        itr = affectedNodeList().iterator();
        while (itr.hasNext()) {
            node = (TSDNode) itr.next();
            node.setVisited(true);
        }

        itr = affectedEdgeList().iterator();
        TSDGraph edgeOwnerGraph;
        while (itr.hasNext()) {
            edge = (TSDEdge) itr.next();
            edgeOwnerGraph = (TSDGraph) edge.getOwner();
            // An affected edge is removed only when at least one endpoint is being cut; an edge
            // selected between two surviving nodes stays in the diagram, though privateCopy still
            // copies it. Edges go out through the graph manager before their nodes, so no
            // remaining edge is left pointing at a removed node.
            if ((edge.getSourceNode().isVisited()) ||
                    (edge.getTargetNode().isVisited())) {
                edgeOwnerGraph.getOwnerGraphManager().remove(edge);
                if (removedEdges != null) {
                    removedEdges.add(edge);
                }

            }
        }

        itr = affectedNodeList().iterator();
        // Remove the nodes from their graphs
        while (itr.hasNext()) {
            node = (TSDNode) itr.next();
            TSDGraph owner = (TSDGraph) node.getOwner();
            // Nodes leave their owner graph only after the incident affected edges are gone.
            owner.remove(node);
            if (removedNodes != null) {
                removedNodes.add(node);
            }
            node.setVisited(true);
        }

        // Unvisit
        itr = affectedNodeList().iterator();
        // Visited flags must be reset here, because computeAffectedObjectLists asserts that no
        // node is visited when the next cut or copy starts.
        while (itr.hasNext()) {
            node = (TSDNode) itr.next();
            node.setVisited(false);
        }


        // The copy runs after removal; the removed objects are still referenced by the affected
        // lists and are cloned from there into the clipboard.
        privateCopy();
    }

    // Pastes the clipboard contents onto the given graph, node or edge,
    // centered at the given position
    public void paste(TSGraphObject target, long xpos, long ypos, List addedNodes, List addedEdges,
                      List addedNodeLabels, List addedEdgeLabels) throws java.io.IOException {

        // A null target pastes nothing and leaves the added lists as they were.
        if (target == null) {
            return;
        }

        // Each given added list is emptied so it ends up holding only the objects this paste
        // creates.
        if (addedNodes != null) {
            addedNodes.clear();
        }
        if (addedEdges != null) {
            addedEdges.clear();
        }
        if (addedEdgeLabels != null) {
            addedEdgeLabels.clear();
        }
        if (addedNodeLabels != null) {
            addedNodeLabels.clear();
        }

        // fetchClipboardGraphManager rebuilds the affected lists from the clipboard contents; it
        // may keep the current manager, replace it, or leave it null.
        fetchClipboardGraphManager();
        // With no graph on the clipboard there is nothing to paste.
        if (queryClipboardGraphManager() == null) {
            return;
        }

        TSConstPoint targetLocation = new TSPoint(xpos, ypos);
        TSConstPoint center = getCenterOfClipboardGraph();

        // The offset moves the clipboard graph's center onto the target point; for example a
        // target (300, 200) and a center (100, 50) give an offset (200, 150), which is added to
        // every pasted position.
        TSSize offset = new TSSize(targetLocation.getX() - center.getX(),
                targetLocation.getY() - center.getY());

        // Determine whether main graph, a node, or an edge has been
        // clicked and decide which paste method to call.
        if (target instanceof TSDGraph) {
            // A graph receives nodes and edges; a node or edge receives only the labels parked on
            // the clipboard's demo node or demo edge. Any other target type is ignored.
            pasteToGraph((TSDGraph) target, offset, addedNodes, addedEdges);
        } else if (target instanceof TSDNode) {
            pasteToNode((TSDNode) target, offset, addedNodeLabels);
        } else if (target instanceof TSDEdge) {
            pasteToEdge((TSDEdge) target, offset, addedEdgeLabels);
        }

    }


    public void duplicate(TSDGraphManager graphManager,
                          List changedNodes, List changedEdges, List changedNodeLabels,
                          List changedEdgeLabels, List addedNodes, List addedEdges, List addedNodeLabels, List addedEdgeLabels, TSSize offset) {
        // Same guard as cut: without a manager or any selection list nothing is duplicated and the
        // added lists are not cleared.
        if (graphManager == null || changedNodes == null &&
                changedEdges == null &&
                changedEdgeLabels == null &&
                changedNodeLabels == null) {
            return;
        }

        // The added lists are reset so they report only the duplicates made by this call.
        if (addedNodes != null) {
            addedNodes.clear();
        }
        if (addedEdges != null) {
            addedEdges.clear();
        }
        if (addedEdgeLabels != null) {
            addedEdgeLabels.clear();
        }
        if (addedNodeLabels != null) {
            addedNodeLabels.clear();
        }
        // copy to the clipboard
        copy(graphManager, changedNodes, changedEdges, changedNodeLabels,
                changedEdgeLabels);

        // move new nodes and tag
        Iterator itr = affectedNodeList().iterator();
        // copy has just ended with nullifyUtilityObject on this manager, so every utility object
        // is empty here; cloneNode stores each duplicate in its original's utility object, which
        // the edge loop below depends on. With isDuplicate true the clone stays in the original's
        // owner graph and is only shifted by offset, with no coordinate transform.
        while (itr.hasNext()) {
            TSDNode currentNode = (TSDNode) itr.next();
            // Clone the node and insert into the graph given by nodeOwner
            cloneNode((TSDGraph) currentNode.getOwner(), currentNode, offset, addedNodes, true);
        }


        // move (and clone) new edges
        itr = affectedEdgeList().iterator();
        // Nodes must be duplicated before edges. An edge whose endpoint was duplicated is attached
        // to that duplicate; an endpoint that was not duplicated keeps the original node. For
        // example, an edge A to B where only A was selected yields a new edge from A's duplicate
        // to B.
        while (itr.hasNext()) {
            TSDEdge currentEdge = (TSDEdge) itr.next();
            // Clone the edge and insert into the graph given by edgeOwner
            TSDGraph edgeOwner = (TSDGraph) currentEdge.getOwner();;
            // Search for and render saved node pointer.
            TSDNode sn =
                    (TSDNode) currentEdge.getSourceNode();
            TSDNode tn =
                    (TSDNode) currentEdge.getTargetNode();
            if (sn.getUtilityObject() != null) {
                sn = (TSDNode) sn.getUtilityObject();
            }
            if (tn.getUtilityObject() != null) {
                tn = (TSDNode) tn.getUtilityObject();
            }
            insertEdge(edgeOwner, currentEdge, sn, tn, offset, addedEdges, true);
        }

        // move new node labels
        itr = affectedNodeLabelList().iterator();
        // Only labels whose owner node was not itself selected are in this list, so the copy lands
        // on the same original node, shifted by offset.
        while (itr.hasNext()) {
            TSNodeLabel currentLabel = (TSNodeLabel) itr.next();
            TSDNode owner = (TSDNode) currentLabel.getOwner();;
            // Clone the label and insert into its owner node
            cloneNodeLabel(owner, currentLabel, offset, addedNodeLabels, true);
        }

        // move new edge labels
        itr = affectedEdgeLabelList().iterator();
        // Likewise each edge label is cloned onto its original owner edge, shifted by offset.
        while (itr.hasNext()) {
            TSEdgeLabel currentLabel = (TSEdgeLabel) itr.next();
            // Clone the label and insert into its owner edge
            TSDEdge owner = (TSDEdge) currentLabel.getOwner();;
            cloneEdgeLabel(owner, currentLabel, offset, addedEdgeLabels, true);
        }


        // nullify the utility objects of all graph objects
        // Clears the links to the duplicates, so the next cut or copy starts with no utility
        // objects set.
        graphManager.nullifyUtilityObject();

    }


    public void createClipboardGraph() {
        TSDEdge edge;
        TSDNode node;
        TSDGraph graph;

        // The assertion documents that a copy must have recorded an original manager, because
        // getClipboardGraphManager builds the clipboard manager from that manager's class.
        TSSystem.tsAssert(getOriginalGraphManager() != null);

        // emptyTopology drops what the last copy left, so the clipboard manager holds one copy at
        // a time.
        getClipboardGraphManager().emptyTopology();

        // The demo node and its self-loop are created first, so they are the first node and first
        // edge of the main graph; getDemoNode and getDemoEdge find them at index 0. They hold
        // labels whose owner was not copied.
        graph = (TSDGraph) getClipboardGraphManager().addGraph();
        node = (TSDNode) graph.addNode();
        edge = (TSDEdge) graph.addEdge(node, node);
        // Hidden so they are not drawn; calculateClipboardGraphBounds, cloneNode and insertEdge
        // also skip them explicitly.
        node.setVisible(false);
        edge.setVisible(false);
        // getClipboardGraph returns the main display graph, so this graph is where copied objects
        // go.
        getClipboardGraphManager().setMainDisplayGraph(graph);
    }

    public boolean canPaste() {
        boolean retVal = false;
        // A null content means the clipboard is empty and nothing can be pasted.
        Transferable contents = getClipboard().getContents(this);
        if (contents == null)
            return retVal;

        // On the system clipboard only text is checked: it is pasteable when it starts with the
        // header writeClipboard puts first. Any failure, such as an unsupported flavor, counts as
        // not pasteable. The time stamp is not compared here, so canPaste may be true even when a
        // fetch keeps the current manager.
        if (isUsingSystemClipboard()) {
            try {
                String cnts = (String) contents.getTransferData(DataFlavor.stringFlavor);
                retVal = cnts.startsWith(clipboardHeader);
            } catch (Exception e) {
                retVal = false;
            }
        } else
            retVal = contents.isDataFlavorSupported(graphFlavor);
        // Other clipboards must offer graphFlavor.
        return retVal;
    }

    public void clearAffectedObjectLists() {
        // Only the five affected lists are emptied; the input lists and partiallyAffectedEdgeList
        // keep their contents.
        affectedGraphList.clear();
        affectedNodeList.clear();
        affectedEdgeList.clear();
        affectedEdgeLabelList.clear();
        affectedNodeLabelList.clear();

    } // end clearAffectedObjectLists()

    /**
     * Provide read-only access to the reference the tsdGraphManager containing
     * the original selection.
     */
    TSDGraphManager getOriginalGraphManager() {
        return originalGraphManager;
    }


    public void setAffectedObjectLists(TSDGraphManager graphManager,
                                       List nodes, List edges, List nodeLabels,
                                       List edgeLabels) {

        // A null manager leaves the previous selection in place. The caller's lists are kept by
        // reference, and computeAffectedObjectLists reads them at once.
        if (graphManager != null) {
            originalGraphManager = graphManager;
            inputNodeList = nodes;
            inputEdgeList = edges;
            inputEdgeLabelList = edgeLabels;
            inputNodeLabelList = nodeLabels;
            computeAffectedObjectLists();
        }

    } // end setAffectedObjectLists()

    void computeAffectedObjectLists() {

        // The flags and utility objects of the original manager serve as scratch marks, so none
        // may be set on entry; leftover flags would be read as part of the selection.
        TSSystem.tsAssert(!getOriginalGraphManager().hasMarkedObject());
        TSSystem.tsAssert(!getOriginalGraphManager().hasVisitedNodes());
        TSSystem.tsAssert(!getOriginalGraphManager().hasTraversedEdges());
        // Cleared because computeAffectedGraphLists marks graphs through their utility objects.
        getOriginalGraphManager().nullifyUtilityObject();

        clearAffectedObjectLists();
        // Partial edges of an earlier copy are dropped, since copyEdge refills this list.
        partiallyAffectedEdgeList.clear();

        // The order matters: affected graphs are found first, then the selected objects inside
        // them are flagged, gathered graph by graph and from the intergraph, and finally every
        // gathered object is unflagged. At the marking call the affected lists are still empty, so
        // only input objects are flagged; at the unmarking call the affected lists are full.
        computeAffectedGraphLists();
        markGraphObjectsOfLists(true);
        Iterator graphItr = affectedGraphList().iterator();
        TSDGraph g;
        while (graphItr.hasNext()) {
            g = (TSDGraph) graphItr.next();
            addGraphAffectedObjectsToLists(g);
        }
        // Add edges to and from the intergraph
        addIntergraphAffectedObjectsToLists();
        markGraphObjectsOfLists(false);

    } // end computeAffectedObjectLists()


    public TSDGraphManager getClipboardGraphManager() {

        // The manager is made lazily, with the original manager's runtime class through its
        // no-argument constructor; if that fails a plain TSDGraphManager is used. With no original
        // manager it stays null.
        if (clipboardGraphManager == null) {
            TSSystem.tsAssert(getOriginalGraphManager() != null);
            if (getOriginalGraphManager() != null) {
                try {
                    clipboardGraphManager =
                            getOriginalGraphManager().getClass().newInstance();
                } catch (Exception e) {

                    // this will always work, but not necessarily give a
                    // graph manager of the right subtype
                    clipboardGraphManager = new TSDGraphManager();
                }
            }
        }

        // The first call after a reset records the time; privateCopy resets the stamp before
        // createClipboardGraph calls this method, so each copy carries a new stamp.
        if (timeStamp < 0) {
            timeStamp = System.currentTimeMillis();
        }

        return clipboardGraphManager;
    } // end getClipboardGraphManager()


    /**
     * Determines the lists of graphs affected by a cut or copy operation.
     */
    public void computeAffectedGraphLists() {
        // Graph utility objects serve as markers here: "2L" for graphs nested under a selected
        // node, "1L" for graphs that own selected objects and for the ancestors of selected nodes.
        // Only "1L" graphs end up in the affected list.
        TSSystem.tsAssert(getOriginalGraphManager() != null);
        Iterator itr;
        TSDGraphManager gman = getOriginalGraphManager();
        TSDGraph mainGraph = gman.getMainDisplayGraph();
        TSDGraph g;
        TSDNode n;
        itr = inputNodeList().iterator();
        // mark the successor graphs
        while (itr.hasNext()) {
            n = (TSDNode) itr.next();
            g = (TSDGraph) n.getOwnerGraph();
            Object utilityObject = g.getUtilityObject();
            if (g.isViewable() && utilityObject == null) {
                // mark the successor graphs of each destination node
                TSDGraph nestedGraph = TSNestingManager.getNestedGraph(n);
                // markSuccessors ignores a null nested graph, which covers a node without nesting.
                markSuccessors(nestedGraph, "2L");
            }
        }
        // Mark the owner graphs of the selected edges and labels
        TSDEdge edge;
        Object utilityObject;
        // Graphs already marked "2L" keep that mark, so edges and labels inside a selected node's
        // nesting are not gathered on their own.
        itr = inputEdgeList().iterator();
        while (itr.hasNext()) {
            edge = (TSDEdge) itr.next();
            utilityObject = edge.getOwnerGraph().getUtilityObject();
            if (edge.getOwnerGraph().isViewable() && utilityObject == null) {
                edge.getOwnerGraph().setUtilityObject("1L");
            }
        }

        TSNodeLabel nlabel;
        itr = inputNodeLabelList().iterator();
        while (itr.hasNext()) {
            nlabel = (TSNodeLabel) itr.next();
            utilityObject = nlabel.getOwnerGraph().getUtilityObject();;
            if (nlabel.getOwnerGraph().isViewable() && utilityObject == null) {
                nlabel.getOwnerGraph().setUtilityObject("1L");
            }

        }

        TSEdgeLabel elabel;
        itr = inputEdgeLabelList().iterator();
        while (itr.hasNext()) {
            elabel = (TSEdgeLabel) itr.next();
            utilityObject = elabel.getOwnerGraph().getUtilityObject();;
            if (elabel.getOwnerGraph().isViewable() && utilityObject == null) {
                elabel.getOwnerGraph().setUtilityObject("1L");
            }

        }

        // For each selected node in an unmarked graph, every graph on the path up to the main
        // graph is marked "1L", so those graphs join the affected list; an owner already marked
        // "2L" is skipped.
        itr = inputNodeList().iterator();
        while (itr.hasNext()) {
            n = (TSDNode) itr.next();
            g = (TSDGraph) n.getOwnerGraph();
            utilityObject = g.getUtilityObject();
            if (g.isViewable() && utilityObject == null) {
                // mark the predecessor graphs of each destination node
                while (g != mainGraph) {
                    g.setUtilityObject("1L");
                    // A nested graph's parent owns it, and the parent's owner graph is the next
                    // step up. The assertion states that every chain reaches the main graph.
                    g = (TSDGraph) g.getParent().getOwnerGraph();
                    TSSystem.tsAssert(g != null);
                }
                // The main graph is marked too unless it already carries a mark.
                if (g == mainGraph && g.getUtilityObject() == null) {
                    g.setUtilityObject("1L");
                }
            }
        }
        // The list starts with the main graph followed by all of its nested graphs.
        TSGraphList list = new TSGraphList();
        TSNestingManager.buildAllNestedGraphList(gman.getMainDisplayGraph(),
                list, false);
        list.add(0, gman.getMainDisplayGraph());
        TSDListCell cell;

        // Build the list of affected graphs by running backwards through the list of nested graphs,
        // construted above
        cell = list.lastCell();
        for (; cell != null; cell = cell.getPrevious()) {
            g = (TSDGraph) cell.getObject();
            if (g.getUtilityObject() != null) {
                // add to the list of affected graphs
                if (g.getUtilityObject().equals("1L")) {
                    affectedGraphList().add(g);
                }
                g.nullifyUtilityObject();
            }
        }

    }

    /**
     * Sets objects in the four lists to visited or unvisited as determined
     * by the Boolean parameter.
     */
    public void markGraphObjectsOfLists(boolean value) {
        String v;
        Iterator itr;
        TSDGraph g;
        TSDNode n;
        TSDEdge e;

        // "1L" marks and "0L" unmarks; the same string is written to the affected graphs and
        // compared against owner graphs below.
        if (value == true) {
            v = "1L";
        } else {
            v = "0L";
        }

        // Check all the graphs
        itr = affectedGraphList().iterator();
        // When marking, each affected graph gets "1L"; when unmarking, a graph with no marker
        // stays null and any other marker becomes "0L".
        while (itr.hasNext()) {
            g = (TSDGraph) itr.next();
            Object obj = g.getUtilityObject();
            if (((obj == null && v != "0L") ||
                    (obj != null && !obj.equals(v)))) {
                g.setUtilityObject(v);

            }
        }

        // A selected node is flagged only if its owner graph is viewable and carries the current
        // marker, which when marking means its owner is an affected graph.
        itr = inputNodeList().iterator();
        while (itr.hasNext()) {
            n = (TSDNode) itr.next();
            g = (TSDGraph) n.getOwnerGraph();
            Object obj = g.getUtilityObject();
            if (g != null && g.isViewable()) {
                if ((((obj == null && v == "0L")) ||
                        (obj != null && obj.equals(v))) &&
                        n.isVisited() != value) {
                    n.setVisited(value);
                }
            }
        }

        // Since && binds tighter than ||, a viewable intergraph edge is set to value whatever its
        // owner's marker; any other edge needs a viewable owner carrying the current marker and a
        // flag that differs from value.
        itr = inputEdgeList().iterator();
        while (itr.hasNext()) {
            e = (TSDEdge) itr.next();
            g = (TSDGraph) e.getOwnerGraph();
            Object obj = g.getUtilityObject();
            if ((e.isIntergraphEdge() && e.isViewable()) ||
                    (g != null && g.isViewable()) &&
                    ((obj == null && v == "0L") ||
                            (obj != null && obj.equals(v))) &&
                    e.isTraversed() != value) {
                e.setTraversed(value);
            }
        }

        // On the marking call these four lists are empty; on the unmarking call they hold
        // everything gathered, including meta-edge assigned edges and labels marked during
        // gathering, so all those flags are cleared.
        List list = affectedNodeList();
        itr = list.iterator();
        while (itr.hasNext()) {
            n = (TSDNode) itr.next();
            if (n.isVisited() != value) {
                n.setVisited(value);
            }
        }

        list = affectedEdgeList();
        itr = list.iterator();
        while (itr.hasNext()) {
            e = (TSDEdge) itr.next();
            if (e.isTraversed() != value) {
                e.setTraversed(value);
            }
        }

        list = affectedNodeLabelList();
        itr = list.iterator();
        while (itr.hasNext()) {
            TSNodeLabel label = (TSNodeLabel) itr.next();
            if (label.isMarked() != value) {
                label.setMarked(value);
            }
        }

        list = affectedEdgeLabelList();
        itr = list.iterator();
        while (itr.hasNext()) {
            TSEdgeLabel label = (TSEdgeLabel) itr.next();
            if (label.isMarked() != value) {
                label.setMarked(value);
            }
        }

    } // end markGraphObjectsOfLists()


    public List affectedGraphList() {
        return affectedGraphList;
    }

    /**
     * Adds nodes, edges, node labels, and edge labels appearing in a graph
     * to the affected lists of the cut/copy paste control.
     */
    void addGraphAffectedObjectsToLists(TSDGraph g) {

        // Only selected nodes were flagged visited, so this picks the selected nodes of g.
        TSNode n;
        Iterator itr = g.nodes().iterator();
        while (itr.hasNext()) {
            n = (TSNode) itr.next();
            if (n.isVisited()) {
                affectedNodeList.add(n);
            }
        }
        TSDEdge e;
        itr = g.edges().iterator();
        while (itr.hasNext()) {
            e = (TSDEdge) itr.next();
            // A traversed meta edge stands for its assigned edges, which are listed instead, each
            // once. The first assigned edge newly added is mapped to the meta edge in
            // assignedToMetaEdge, so the rebuilt meta edge can be rerouted later. Example: for
            // assigned edges E1 and E2 with E1 already listed, E2 becomes the mapped one.
            if (e.isTraversed()) {
                if (e.isMetaEdge()) {
                    TSDEdge newE;
                    Iterator itr2 = e.metaEdgeExtension.getAssignedEdges().iterator();
                    boolean first = true;
                    while (itr2.hasNext()) {
                        newE = (TSDEdge) itr2.next();
                        if (!affectedEdgeList.contains(newE)) {
                            affectedEdgeList.add(newE);
                            if (first) {
                                assignedToMetaEdge.put(newE, e);
                            }
                            first = false;
                        }
                    }
                } else {
                    affectedEdgeList.add(e);
                }
            }
        }
        // Edge label marks are cleared on every call, so the repeat check below works within one
        // graph.
        itr = inputEdgeLabelList().iterator();
        TSEdgeLabel elabel;
        while (itr.hasNext()) {
            elabel = (TSEdgeLabel) itr.next();
            elabel.setMarked(false);
        }

        itr = inputEdgeLabelList().iterator();
        while (itr.hasNext()) {
            elabel = (TSEdgeLabel) itr.next();
            // A label is taken only if it sits in g, its owner edge is not traversed, and it was
            // not already taken in this call, so repeated entries in the input list count once.
            if (elabel.getOwnerGraph() == g &&
                    !((TSDEdge) elabel.getOwner()).isTraversed() &&
                    !elabel.isMarked()) {
                elabel.setMarked(true);
                affectedEdgeLabelList.add(elabel);
            }
        }

        itr = inputNodeLabelList().iterator();
        TSNodeLabel nlabel;
        while (itr.hasNext()) {
            nlabel = (TSNodeLabel) itr.next();
            // Node labels are handled the same way, except that their marks are not reset per
            // graph; they stay set until the unmarking pass.
            if (nlabel.getOwnerGraph() == g &&
                    !nlabel.isMarked() &&
                    !((TSDNode) nlabel.getOwner()).isVisited()) {

                nlabel.setMarked(true);
                affectedNodeLabelList.add(nlabel);
            }
        }

    } // end addGraphAffectedObjectsToLists

    /**
     * Adds traversed intergraph edges and their labels, as well as the
     * intergraph itself, to the affected lists.
     */
    public void addIntergraphAffectedObjectsToLists() {

        TSGraphManager gman = getOriginalGraphManager();
        // Without an intergraph there are no cross-graph edges to add.
        if (gman == null || gman.intergraph() == null) {
            return;
        }
        TSDEdge e;

        TSDGraph intergraph = (TSDGraph) gman.intergraph();
        // Copy in intergraph edges which are traversed.
        TSDEdge edge;
        // Traversed intergraph edges are added like graph edges, meta edges expanded into their
        // assigned edges, but no entry is made in assignedToMetaEdge here.
        Iterator itr = gman.intergraphEdges().iterator();
        while (itr.hasNext()) {
            edge = (TSDEdge) itr.next();
            if (edge.isTraversed()) {
                if (edge.isMetaEdge()) {
                    Iterator itr2 = edge.metaEdgeExtension.getAssignedEdges().iterator();
                    while (itr2.hasNext()) {
                        e = (TSDEdge) itr2.next();
                        if (!affectedEdgeList.contains(e)) {
                            affectedEdgeList.add(e);
                        }
                    }
                } else {
                    affectedEdgeList.add(edge);
                }
            }
        }

        // Labels on intergraph edges that are not traversed are added and marked, so the unmarking
        // pass clears them.
        itr = inputEdgeLabelList().iterator();
        TSEdgeLabel elabel;
        while (itr.hasNext()) {
            elabel = (TSEdgeLabel) itr.next();
            if (elabel.getOwnerGraph() == intergraph &&
                    !((TSDEdge) elabel.getOwner()).isTraversed()) {
                affectedEdgeLabelList.add(elabel);
                elabel.setMarked(true);
            }
        }
        // Add the intergraph
        if (!affectedGraphList().contains(intergraph)) {
            affectedGraphList().add(intergraph);
        }

    } // end addIntergraphAffectedObjectsToLists

    public List affectedNodeLabelList() {
        return affectedNodeLabelList;
    }

    public List affectedEdgeLabelList() {
        return affectedEdgeLabelList;
    }

    /**
     * Return the graph contained within the clipboard graph manager.
     */
    public TSDGraph getClipboardGraph() {
        // Uses queryClipboardGraphManager, so it neither creates a manager nor takes a time stamp,
        // and returns null when there is none.
        TSDGraphManager cGman = queryClipboardGraphManager();
        TSDGraph retVal = null;
        if (cGman != null) {
            retVal = cGman.getMainDisplayGraph();
        }
        return retVal;
    }

    private void writeClipboard() {
        try {
            Transferable gmSel;
            // Text layout: the header immediately followed by the time stamp on the first line,
            // the manager's class name on the second, then the GMF body; readClipboard reads these
            // back in the same order.
            if (isUsingSystemClipboard()) {
                StringWriter writer = new StringWriter();
                writer.write(clipboardHeader);
                writer.write(Long.toString(timeStamp));
                writer.write('\n');
                writer.write(clipboardGraphManager.getClass().getName());
                writer.write('\n');
                clipboardGraphManager.writeGMF(writer, true);
                writer.close();
                gmSel = new StringSelection(writer.toString());
            } else {
                // Other clipboards get the manager object itself wrapped in a selection.
                gmSel = new TSGraphManagerSelection(clipboardGraphManager);
            }

            // This control is named owner; its lostOwnership does nothing.
            getClipboard().setContents(gmSel, this);
        } catch (Exception e) {
            // A failure is only printed; the clipboard keeps its previous contents and the caller
            // is not told.
            e.printStackTrace();
        }
    } // end writeClipboard()

    public List affectedNodeList() {
        return affectedNodeList;
    }

    public List affectedEdgeList() {
        return affectedEdgeList;
    }

    public List partiallyAffectedEdgeList() {
        // Holds clones made by the last copy whose other endpoint was not copied; pasteToGraph
        // pastes them along with the clipboard graph.
        return partiallyAffectedEdgeList;
    }

    public TSDEdge getDemoEdge() {
        TSDEdge retEdge = null;
        // getClipboardGraphManager may create a manager and take a time stamp as a side effect.
        // The demo edge is taken as the first edge of the main graph, as createClipboardGraph
        // arranges.
        if (getClipboardGraphManager() != null) {
            TSGraph graph = getClipboardGraphManager().getMainDisplayGraph();
            if (graph != null) {
                retEdge = (TSDEdge) graph.edges().get(0);
            }
        }
        return retEdge;
    }

    public TSDNode getDemoNode() {
        TSDNode retNode = null;
        // Same as getDemoEdge, with the demo node as the main graph's first node.
        if (getClipboardGraphManager() != null) {
            TSGraph graph = getClipboardGraphManager().getMainDisplayGraph();
            if (graph != null) {
                retNode = (TSDNode) graph.nodes().get(0);
            }
        }
        return retNode;
    }

    // Recomputes the bounds of the clipboard graph from its edges, nodes
    // and the labels of the demo edge and node.
    void calculateClipboardGraphBounds() {

        // The result is the union of the local bounds of every non-demo edge and node and of every
        // label parked on the demo edge and node. The first rectangle found seeds it and later
        // ones are merged; with nothing found the graph gets an empty TSRect. Example: nodes
        // spanning (0, 0) to (40, 20) and (100, 50) to (140, 90) give (0, 0) to (140, 90), whose
        // center (70, 45) paste moves onto the target point.
        TSDGraph clipboardGraph = getClipboardGraph();
        TSRect retVal = new TSRect();
        TSRect lrect = new TSRect();
        boolean haveValidRect = false;
        TSDEdge e;
        Iterator itr = clipboardGraph.edges().iterator();

        TSDNode n;
        while (itr.hasNext()) {
            e = (TSDEdge) itr.next();
            if (e != getDemoEdge()) {
                lrect = new TSRect(e.getLocalBounds());
                if (!haveValidRect) {
                    retVal = new TSRect(lrect);
                    haveValidRect = true;
                } else {
                    retVal.merge(lrect);
                }
            }
        }
        itr = clipboardGraph.nodes().iterator();
        while (itr.hasNext()) {
            n = (TSDNode) itr.next();
            if (n != getDemoNode()) {
                lrect = new TSRect(n.getLocalBounds());
                if (!haveValidRect) {
                    retVal = new TSRect(lrect);
                    haveValidRect = true;
                } else {
                    retVal.merge(lrect);
                }
            }
        }

        TSEdgeLabel elabel;
        // Labels parked on the demo objects count even though their hidden owners do not.
        itr = getDemoEdge().labels().iterator();
        while (itr.hasNext()) {
            elabel = (TSEdgeLabel) itr.next();
            lrect = new TSRect(elabel.getLocalBounds());
            if (!haveValidRect) {
                retVal = new TSRect(lrect);
                haveValidRect = true;
            } else {
                retVal.merge(lrect);
            }
        }

        TSNodeLabel nlabel;
        itr = getDemoNode().labels().iterator();
        while (itr.hasNext()) {
            nlabel = (TSNodeLabel) itr.next();
            lrect = new TSRect(nlabel.getLocalBounds());
            if (!haveValidRect) {
                retVal = new TSRect(lrect);
                haveValidRect = true;
            } else {
                retVal.merge(lrect);
            }
        }

        // getCenterOfClipboardGraph reads these bounds, so paste offsets depend on this step.
        clipboardGraph.setLocalBounds(retVal);

    } // end calculateClipboardGraphBounds()

    public TSDGraphManager queryClipboardGraphManager() {
        // Unlike getClipboardGraphManager it never creates a manager or takes a time stamp.
        return clipboardGraphManager;
    }

    public List inputNodeList() {
        return inputNodeList;
    }

    public List inputEdgeList() {
        return inputEdgeList;
    }

    public List inputNodeLabelList() {
        return inputNodeLabelList;
    }

    public List inputEdgeLabelList() {
        return inputEdgeLabelList;
    }

    void markSuccessors(TSDGraph g, String value) {
        // A null graph is ignored. A graph already holding value is not visited again, which also
        // ends the recursion.
        if (g != null) {
            Object obj = g.getUtilityObject();
            if ((obj == null && value != "0L") ||
                    (obj != null && !obj.equals(value))) {
                g.setUtilityObject(value);
                List list = new Vector();
                TSNestingManager.buildNestedGraphList(g, list, false);
                // The hide graph, when present, is marked along with the nested graphs.
                if (g.hideGraph() != null) {
                    list.add(g.hideGraph());
                }
                Iterator itr = list.iterator();
                while (itr.hasNext()) {
                    TSDGraph nestedGraph = (TSDGraph) itr.next();
                    markSuccessors(nestedGraph, value);
                }
            }
        }
    } // end markSuccessors()

    void privateCopy() {
        // The previous clipboard contents are emptied; if no clipboard manager exists yet, this
        // call creates one.
        getClipboardGraphManager().emptyTopology();
        // Reset the time stamp so that a new one is taken for this copy.
        timeStamp = -1;
        // createClipboardGraph must run before copyToClipboard so the demo node and edge exist to
        // receive labels, and writeClipboard runs last so it writes the finished graph.
        createClipboardGraph();
        copyToClipboard();
        writeClipboard();
    }

    void copyToClipboard() {

        // Zero offset: the clipboard keeps the original positions, and paste applies the real
        // shift later.
        TSSize offset = new TSSize(0, 0);
        TSSystem.tsAssert(getOriginalGraphManager() != null);

        // A deep manager also needs its nesting tree emptied, the expansions of copied nodes
        // rebuilt, and the bounds recomputed to include them.
        if (!getOriginalGraphManager().deep()) {
            copyAffectedObjects(getClipboardGraph(), offset);
        } else {
            getClipboardGraphManager().nestingTree().emptyTopology();
            copyAffectedObjects(getClipboardGraph(), offset);
            copyNestedExpansions(getClipboardGraphManager(), offset);
            calculateClipboardGraphBounds();
        }
        // The links from originals to their clones are cleared so that later marking and duplicate
        // start with empty utility objects.
        getOriginalGraphManager().nullifyUtilityObject();
    } // end copyToClipboard

    private void copyAffectedObjects(TSDGraph clipboardGraph, TSSize offset) {
        TSDNode origNode, newNode;
        TSDEdge origEdge;
        TSDGraph parentGraph;
        Iterator itr;
        // While this is on, each clone call leaves the clone in the original's utility object;
        // later steps here and in copyEdge look up cloned nodes, graphs and connectors that way.
        TSGraphObject.setStoreCloneInUtilityObject(true);
        TSRect rect = new TSRect();
        // Clone for local parsing in the point.moveBy routine
        TSPoint center = new TSPoint();

        itr = affectedNodeList().iterator();

        while (itr.hasNext()) {
            origNode = (TSDNode) itr.next();
            // With a clipboard graph every node goes straight into it, whatever graph it came
            // from; only a null graph keeps the node's own owner.
            if (clipboardGraph != null) {
                parentGraph = clipboardGraph;
            } else {
                parentGraph = (TSDGraph) origNode.getOwnerGraph();
            }
            // Clone the node and insert into the graph given by nodeOwner
            newNode = (TSDNode) origNode.clone();
            parentGraph.insert(newNode);
            if (newNode != null) {
                // The clone takes the original's getBounds rectangle, not its local one, as its
                // local bounds and center.
                rect = new TSRect(origNode.getBounds());
                center.setLocation(rect.getCenter());
                newNode.setLocalCenter(center.getX(), center.getY());
                newNode.setLocalBounds(rect);
            }
        }

        TSDEdge edge;
        TSDGraph commonOwnerGraph;
        boolean isParentMarked;
        // Disconnected edges of the intergraph are added when some graph enclosing both endpoints,
        // walking up from their common owner, was cloned in this copy (its utility object holds a
        // TSDGraph) or has a parent already in the affected edge list. The walk stops at a graph
        // with no parent. Meta edges are added as their assigned edges.
        itr = ((TSDGraph) getOriginalGraphManager().intergraph()).disconnectedEdges().iterator();
        while (itr.hasNext()) {
            edge = (TSDEdge) itr.next();
            TSGraphObject sourceNode = (TSDNode) edge.getSourceNode();
            TSGraphObject targetNode = (TSDNode) edge.getTargetNode();
            TSDGraph g1 = (TSDGraph) sourceNode.getOwner();
            TSDGraph g2 = (TSDGraph) targetNode.getOwner();
            commonOwnerGraph = (TSDGraph) g2.getOwnerGraphManager().getCommonOwnerGraph(g1, g2);
            isParentMarked = false;
            while (!isParentMarked && commonOwnerGraph != null) {
                // The single | evaluates both tests each time and |= keeps the flag once set, so
                // the loop ends right after the first enclosing graph that qualifies.
                isParentMarked |=
                        (commonOwnerGraph.getUtilityObject() instanceof TSDGraph) |
                                (commonOwnerGraph.getParent() != null && affectedEdgeList.contains(commonOwnerGraph.getParent()));
                if (commonOwnerGraph.getParent() != null) {
                    commonOwnerGraph = (TSDGraph) commonOwnerGraph.getParent().getTransformGraph();
                } else {
                    commonOwnerGraph = null;
                }
            }
            if (isParentMarked) {
                if (!affectedEdgeList().contains(edge)) {
                    if (edge.isMetaEdge()) {

                        Iterator eitr = edge.metaEdgeExtension.getAssignedEdges().iterator();
                        while (eitr.hasNext()) {
                            TSDEdge newEdge = (TSDEdge) eitr.next();
                            if (!affectedEdgeList.contains(newEdge)) {
                                affectedEdgeList.add(newEdge);
                            }
                        }
                    } else {
                        affectedEdgeList().add(edge);
                    }
                }
            }

        }

        TSDGraph edgeOwner;
        TSDNode sn, tn;
        // move new edges
        itr = affectedEdgeList().iterator();
        while (itr.hasNext()) {
            origEdge = (TSDEdge) itr.next();
            sn = (TSDNode) origEdge.getSourceNode();
            tn = (TSDNode) origEdge.getTargetNode();
            // An edge with no cloned endpoint has nothing on the clipboard to attach to and is
            // skipped; one cloned endpoint is enough, and copyEdge then records a partial edge.
            if (sn.getUtilityObject() == null && tn.getUtilityObject() == null) {
                continue;
            }
            if (clipboardGraph != null) {
                edgeOwner = clipboardGraph;
            } else {
                edgeOwner = (TSDGraph) origEdge.getOwnerGraph();
            }

            // Add a cloned edge to the cliboard graph
            copyEdge(origEdge, sn, tn, edgeOwner, offset);
        }

        TSEdgeLabel newElabel, elabel;
        // move new edge labels
        itr = affectedEdgeLabelList().iterator();
        // When copying to the clipboard graph every affected edge label is parked on the demo
        // edge, since these labels belong to edges that were not copied; pasteToEdge later takes
        // them from there.
        TSDEdge elabelOwner = getDemoEdge();

        while (itr.hasNext()) {
            elabel = (TSEdgeLabel) itr.next();
            if (clipboardGraph == null) {
                elabelOwner = (TSDEdge) elabel.getOwner();
                ;
            }
            // Clone the label and insert into its owner edge
            newElabel = (TSEdgeLabel) elabel.clone();
            elabelOwner.insert(newElabel);
            if (newElabel != null) {
                // As with nodes, the label's getBounds rectangle becomes its local bounds.
                rect = new TSRect(elabel.getBounds());
                // Get the point in local coordinates for assignment
                center.setLocation(rect.getCenter());
                newElabel.setLocalCenter(center);
                newElabel.setLocalBounds(rect);
            }
        }

        TSNodeLabel newNlabel, nlabel;
        // move new node labels
        itr = affectedNodeLabelList().iterator();
        // Node labels are parked on the demo node in the same way, for pasteToNode.
        TSDNode nlabelOwner = getDemoNode();
        while (itr.hasNext()) {
            nlabel = (TSNodeLabel) itr.next();
            if (clipboardGraph == null) {
                nlabelOwner = (TSDNode) nlabel.getOwner();
                ;
            }
            // Clone the label and insert into its owner node
            newNlabel = (TSNodeLabel) nlabel.clone();
            nlabelOwner.insert(newNlabel);
            if (newNlabel != null) {
                rect = new TSRect(nlabel.getBounds());
                // Get the point in local coordinates for assignment
                center.setLocation(rect.getCenter());
                newNlabel.setLocalCenter(center);
                newNlabel.setLocalBounds(rect);
            }
        }

        // Bounds are recomputed so the center used for paste offsets covers the copied objects and
        // parked labels.
        if (clipboardGraph != null) {

            // Do an adjustment of the clipboard bounds
            calculateClipboardGraphBounds();

        }

        // Turned off so later clone calls elsewhere do not overwrite utility objects.
        TSGraphObject.setStoreCloneInUtilityObject(false);

        return;
    } // end copyAffectedObjects

    private boolean isInsideMarkedGraph(TSDGraph g) {
        TSDGraph og = g;
        TSGraphObject parent;
        while (og != null) {
            if (og.getUtilityObject() instanceof TSDGraph) {
                return true;
            }
            parent = og.getParent();
            if (parent == null) {
                return false;
            }
            og = (TSDGraph) parent.getOwner();
        }
        return false;
    }


    private void copyNestedExpansions(TSDGraphManager clipboardGraphManager, TSSize offset) {
        TSSystem.tsAssert(getOriginalGraphManager() != null);
        TSGraphMember gm;
        TSDGraph childGraph;

        if (getOriginalGraphManager() != null) {

            // Nodes and edges are walked together because both may own a child graph with
            // expansions to copy.
            List cList = new Vector(affectedNodeList());

            cList.addAll(affectedEdgeList());
            Iterator itr = cList.iterator();

            while (itr.hasNext()) {

                gm = (TSGraphMember) itr.next();
                childGraph = (TSDGraph) gm.getChildGraph();
                // Each member's utility object must still hold its clone, so this runs before
                // copyToClipboard clears the utility objects.
                TSGraphMember clonedGM = (TSGraphMember) gm.getUtilityObject();
                TSDGraph clonedChildGraph = null;
                if (childGraph != null) {
                    clonedChildGraph = (TSDGraph) childGraph.getUtilityObject();
                }

                // Inner expansions are handled before this member's own clone is expanded.
                copyExpansions(childGraph);
                // Handle expanded node case

                if (gm instanceof TSDNode) {
                    TSDNode n = (TSDNode) gm;
                    TSDNode clonedNode = (TSDNode) clonedGM;
                    // An expanded original gets an expanded clone, whose expanded-node extension
                    // copies the original's.
                    if (n.isExpanded()) {
                        TSNestingManager.expand(clonedNode);
                        // Copy over the important properties of this expanded node.
                        clonedNode.expandedNodeExtension().copy(n.expandedNodeExtension());

                    }

                }
            }
        }

    }

    // Copies the expansions of the parent to the clone, through
    // their utility objects.
    private void copyExpansions(TSDGraph parent) {
        // A null graph means the member has no child graph and there is nothing to copy.
        if (parent != null) {
            List cList = new Vector(parent.nodes());
            cList.addAll(parent.edges());
            Iterator itr = cList.iterator();
            TSGraphMember gm;
            TSGraphMember clonedGM;

            while (itr.hasNext()) {

                gm = (TSGraphMember) itr.next();
                // The clone is read from the utility object, so every expanded node in the subtree
                // must have been cloned while clones were stored there.
                clonedGM = (TSGraphMember) gm.getUtilityObject();

                TSDGraph childGraph = (TSDGraph) gm.getChildGraph();
                if (childGraph != null) {
                    // Depth first: the child graph is done before the member itself.
                    copyExpansions(childGraph);
                }
                // Handle expanded node case
                if (gm instanceof TSDNode) {
                    TSDNode n = (TSDNode) gm;
                    TSDNode clonedNode = (TSDNode) clonedGM;
                    // See whether child graph is an expansion
                    if (n.isExpanded()) {
                        TSNestingManager.expand(clonedNode);
                        // Copy over the important properties of this expanded node.
                        clonedNode.expandedNodeExtension().copy(n.expandedNodeExtension());
                    }
                }
            }
        }
    }




    /**
     * Copy edge into target location, using the cloned endpoints where
     * they exist.
     */
    private void copyEdge(TSDEdge edge, TSDNode sn, TSDNode tn, TSDGraph target, TSSize offset) {

        // Kept on for the whole method so the edge clone and whatever it clones are linked through
        // utility objects.
        TSGraphObject.setStoreCloneInUtilityObject(true);

        TSDNode sourceNode, targetNode;
        boolean savedEdge = false;
        TSPoint newPathPoint = new TSPoint();

        TSDEdge clonedEdge;
        clonedEdge = (TSDEdge) edge.clone();

        // An endpoint without a clone keeps the original node and marks the result as a partial
        // edge. Example: for an edge A to B with only A copied, the clone runs from A's clone to
        // B.
        if (sn.getUtilityObject() == null) {
            sourceNode = sn;
            if (sn == null)
                System.out.println("sourceNode null clone edge");
            clonedEdge.setSourceNode(sourceNode);
            savedEdge = true;
        } else {
            // An endpoint that was copied is replaced by its clone.
            sourceNode = (TSDNode) sn.getUtilityObject();
            clonedEdge.setSourceNode(sourceNode);
        }

        if (tn.getUtilityObject() == null) {
            targetNode = tn;
            if (tn == null)
                System.out.println("target null targetNode");
            clonedEdge.setTargetNode(targetNode);
            savedEdge = true;
        } else {
            targetNode = (TSDNode) tn.getUtilityObject();
            clonedEdge.setTargetNode(targetNode);
        }

        if (clonedEdge != null) {

            TSGraphObject go1 = (TSDNode) edge.getSourceNode();
            TSGraphObject go2 = (TSDNode) edge.getTargetNode();
            TSDGraph g1 = (TSDGraph) go1.getOwner();
            TSDGraph g2 = (TSDGraph) go2.getOwner();

            // Bend and label positions are taken in the common owner graph of the endpoints'
            // graphs.
            TSDGraph commonOwnerGraph = (TSDGraph) g1.getOwnerGraphManager().getCommonOwnerGraph(g1, g2);

            // Assign path points appropriately
            if (commonOwnerGraph != null && !(commonOwnerGraph.getUtilityObject() instanceof TSDGraph)) {

                Iterator itr1 = edge.pathNodes().iterator();
                Iterator itr2 = clonedEdge.pathNodes().iterator();
                while (itr1.hasNext() && itr2.hasNext()) {
                    TSPNode p1 = (TSPNode) itr1.next();
                    newPathPoint = new TSPoint(p1.getLocalCenter());
                    // transform the point to global coordinates
                    commonOwnerGraph.expandedTransformPoint(newPathPoint);
                    newPathPoint.moveBy(offset);
                    TSPNode p2 = (TSPNode) itr2.next();
                    p2.assignCenter(newPathPoint.getX(),
                            newPathPoint.getY());
                }
                TSSystem.tsAssert(!itr2.hasNext() || !itr1.hasNext());
                // clone edge labels
                TSEdgeLabel el1, el2;

                // Edge labels of the clone are placed the same way as the path nodes.
                itr1 = edge.labels().iterator();
                itr2 = clonedEdge.labels().iterator();
                while (itr1.hasNext() && itr2.hasNext()) {
                    el1 = (TSEdgeLabel) itr1.next();
                    newPathPoint = new TSPoint(el1.getLocalCenter());
                    // transform the point to global coordinates
                    commonOwnerGraph.expandedTransformPoint(newPathPoint);
                    newPathPoint.moveBy(offset);

                    el2 = (TSEdgeLabel) itr2.next();
                    el2.assignCenter(newPathPoint.getX(),
                            newPathPoint.getY());
                }

            }
        }

        // A partial edge is inserted straight into the target graph and remembered in
        // partiallyAffectedEdgeList so pasteToGraph pastes it as well.
        if (savedEdge) {
            // Insert into the memento. Note that both endpoints do not
            // represent copied nodes.
            target.insert(clonedEdge);
            partiallyAffectedEdgeList.add(clonedEdge);
        } else {
            // The insertion automatically properly deals with edges between
            // nodes in different subgraphs.
            ((TSDGraphManager) target.getOwner()).insert(clonedEdge,
                    clonedEdge.getSourceNode(),
                    clonedEdge.getTargetNode());
        }

        // A hidden intergraph clone whose original was mapped to a meta edge may now be
        // represented by a meta edge between the viewable parents of its endpoints in their common
        // owner graph; if one is found, it is rerouted to match the old one.
        if (clonedEdge.isIntergraphEdge() && !clonedEdge.isViewable()) {
            // Attempt to find a meta edge edge going between the corresponding saved
            // source and target nodes
            if (assignedToMetaEdge.containsKey(edge)) {
                TSDEdge metaEdge;
                TSDGraphManager target_man = (TSDGraphManager) target.getOwnerGraphManager();
                TSGraph par = target_man.getCommonOwnerGraph(sourceNode, targetNode);
                metaEdge = target_man.getMetaEdge(clonedEdge,
                        (TSDNode) sourceNode.getViewableParentIn(par),
                        (TSDNode) targetNode.getViewableParentIn(par));
                if (metaEdge != null) {

                    TSDEdge oldMetaEdge = (TSDEdge) assignedToMetaEdge.get(edge);
                    if (oldMetaEdge != null) {

                        // This routine resets the endpoints of the new meta edge according
                        // to the endpoints used by the old meta edge.
                        rerouteMetaEdge(metaEdge, oldMetaEdge, offset);
                    }
                }
            }
        }

        // A connector of the original that was cloned is replaced by its clone; otherwise the
        // original connector is kept. Example: if the source node was copied together with its
        // connectors, the clone attaches to the copied connector.
        if (edge.getSourceConnector() != null) {
            Object obj = edge.getSourceConnector().getUtilityObject();
            if (obj != null) {
                clonedEdge.setSourceConnector((TSConnector) obj);
            } else {
                clonedEdge.setSourceConnector(edge.getSourceConnector());
            }
        }
        if (edge.getTargetConnector() != null) {
            Object obj = edge.getTargetConnector().getUtilityObject();
            if (obj != null) {
                clonedEdge.setTargetConnector((TSConnector) obj);
            } else {
                clonedEdge.setTargetConnector(edge.getTargetConnector());
            }
        }

        TSGraphObject.setStoreCloneInUtilityObject(false);


    }

    void pasteToGraph(TSDGraph dest, TSSize offset,
                      List addedNodes, List addedEdges) throws java.io.IOException {
        // On while cloning so each pasted node is stored in its clipboard node's utility object,
        // which the edge loop uses to find endpoints.
        TSGraphObject.setStoreCloneInUtilityObject(true);

        // The clipboard is read again; on the system clipboard the manager is only replaced when
        // the stored stamp is newer than timeStamp.
        fetchClipboardGraphManager();

        TSDNode clipboardNode;

        List edgeList = new Vector();
        // All nodes go into dest; cloneNode skips the demo node.
        Iterator itr = getClipboardGraph().nodes().iterator();
        while (itr.hasNext()) {
            clipboardNode = (TSDNode) itr.next();
            cloneNode(dest, clipboardNode, offset, addedNodes, false);
        }
        TSDEdge clipboardEdge;

        // assignedToMetaEdge is rebuilt below from the clipboard's own meta edges, so entries made
        // during copy, which key original edges, do not apply here.
        List clipboardEdges = getClipboardGraph().edges();
        itr = clipboardEdges.iterator();
        // Reset assignedToMetaEdge hashtable
        assignedToMetaEdge.clear();
        // Initialize edgeList with meta-edges and their assigned rectilinear edges
        while (itr.hasNext()) {
            clipboardEdge = (TSDEdge) itr.next();
            // Set-up edge-list and cloned edges
            if (clipboardEdge.isMetaEdge()) {
                // As in copy, each assigned edge is listed once and the first one newly added is
                // mapped to its meta edge.
                Iterator itr2 = clipboardEdge.metaEdgeExtension.getAssignedEdges().iterator();
                boolean first = true;
                while (itr2.hasNext()) {
                    TSDEdge newE = (TSDEdge) itr2.next();
                    if (!edgeList.contains(newE)) {
                        edgeList.add(newE);
                        if (first) {
                            assignedToMetaEdge.put(newE, clipboardEdge);
                        }
                        first = false;
                    }
                }
            } else {
                edgeList.add(clipboardEdge);
            }
        }
        // Add in the intergraph edges of the clipboard
        edgeList.addAll(getClipboardGraphManager().intergraphEdges());
        // Add in the partially affected edges in the clipboard
        edgeList.addAll(partiallyAffectedEdgeList());
        // LinkedHashSet keeps first-seen order but drops repeats, so an edge found both among the
        // graph's edges and in the intergraph or partial lists is pasted once.
        itr = new LinkedHashSet(edgeList).iterator();
        while (itr.hasNext()) {
            clipboardEdge = (TSDEdge) itr.next();
            // Search for and render saved node pointer.
            TSDNode sn =
                    (TSDNode) clipboardEdge.getSourceNode();
            TSDNode tn =
                    (TSDNode) clipboardEdge.getTargetNode();
            // Endpoints that were pasted are swapped for their new clones; an endpoint with no
            // clone, such as the original node kept by a partial edge, is used as is, so the
            // pasted edge reconnects to it.
            if (sn.getUtilityObject() != null) {
                sn = (TSDNode) sn.getUtilityObject();
            }
            if (tn.getUtilityObject() != null) {
                tn = (TSDNode) tn.getUtilityObject();
            }
            insertEdge(dest, clipboardEdge, sn, tn, offset, addedEdges, false);
        }

        TSGraphObject.setStoreCloneInUtilityObject(false);

        return;
    } // end pasteToGraph

    private void cloneNode(TSDGraph dest, TSDNode clipboardNode, TSSize offset, List addedNodes,
                           boolean isDuplicate) {
        TSGraphObject.setStoreCloneInUtilityObject(true);
        TSDNode nClone = null;
        TSPoint newPathPoint = new TSPoint();

        // The demo node is never pasted.
        if (getDemoNode() != clipboardNode) {
            nClone = (TSDNode) clipboardNode.clone();
            if (addedNodes != null) {
                // The clone is reported before it is inserted and positioned.
                addedNodes.add(nClone);
            }
            dest.insert(nClone);
            // Position comes from the clipboard node's local bounds center and size from its local
            // original size.
            TSRect nRect = new TSRect(clipboardNode.getLocalBounds());
            TSSize nSize = new TSSize(clipboardNode.getLocalOriginalSize());
            newPathPoint.setLocation(nRect.getCenter());
            newPathPoint.moveBy(offset);
            // isDuplicate means the clone stays in the original's owner graph (duplicate), so no
            // transform is needed. A paste converts from clipboard coordinates into dest's local
            // ones. Example: center (40, 30) and offset (150, 80) give (190, 110) before the
            // inverse transform.
            if (!isDuplicate) {
                dest.inverseExpandedTransformPoint(newPathPoint);
                dest.inverseExpandedTransformSize(nSize);
                dest.inverseExpandedTransformRect(nRect);
            }

            // Only the center and the original width and height are set on the clone.
            nClone.setLocalCenter(newPathPoint.getX(), newPathPoint.getY());
            nClone.setLocalOriginalWidth(nSize.getWidth());
            nClone.setLocalOriginalHeight(nSize.getHeight());
            // The clipboard node's nested expansions are copied onto the clones just made, then
            // the clone itself is expanded if the clipboard node was.
            copyExpansions((TSDGraph) clipboardNode.getChildGraph());

            // Handle expanded node case
            if (clipboardNode.isExpanded()) {
                TSNestingManager.expand(nClone);
                // Copy over the important properties of this expanded node.
                nClone.expandedNodeExtension().copy(clipboardNode.expandedNodeExtension());

            }
        }
        TSGraphObject.setStoreCloneInUtilityObject(false);
    }

    private void insertEdge(TSDGraph target, TSDEdge clipboardEdge, TSDNode sn, TSDNode tn,
                            TSSize offset, List addedEdges, boolean isDuplicate) {
        TSGraphObject.setStoreCloneInUtilityObject(true);
        TSPoint newPathPoint = new TSPoint();
        TSDEdge eClone;
        // The demo edge is not pasted, and meta edges are skipped because their assigned edges are
        // pasted instead. The store flag is reset before this early return.
        if (getDemoEdge() == clipboardEdge || clipboardEdge.isMetaEdge()) {
            TSGraphObject.setStoreCloneInUtilityObject(false);
            return;
        }
        TSDGraphManager target_man = (TSDGraphManager) target.getOwnerGraphManager();

        // The clone is reported as added before it is inserted.
        eClone = (TSDEdge) clipboardEdge.clone();
        if (addedEdges != null) {
            addedEdges.add(eClone);
        }
        if (sn == null)
            System.out.println("sourceNode null cloneinsert");
        else if (tn == null)
            System.out.println("target null targetNode");

        // The given endpoints are either pasted clones or nodes left in place.
        eClone.setSourceNode(sn);
        eClone.setTargetNode(tn);

        // The path node coordinates are set
        // for the case when both endpoints are pasted
        TSGraphObject go1 = ((TSDNode) clipboardEdge.getSourceNode());
        TSGraphObject go2 = ((TSDNode) clipboardEdge.getTargetNode());
        TSDGraph g1 = (TSDGraph) go1.getOwner();
        TSDGraph g2 = (TSDGraph) go2.getOwner();
        TSDGraph commonOwnerGraph = (TSDGraph) g2.getOwnerGraphManager().getCommonOwnerGraph(g1, g2);
        // Path nodes and labels are placed only when the endpoints' common owner graph was not
        // cloned; otherwise the cloned graph brings them. Each point is shifted by offset and,
        // unless duplicating, moved into target's local frame. Example: a bend at (60, 20) with
        // offset (200, 150) becomes (260, 170) before that inverse transform.
        if (commonOwnerGraph != null && !(commonOwnerGraph.getUtilityObject() instanceof TSDGraph)) {
            // Assign path points appropriately
            Iterator itr1 = clipboardEdge.pathNodes().iterator();
            Iterator itr2 = eClone.pathNodes().iterator();
            while (itr1.hasNext() && itr2.hasNext()) {
                TSPNode p1 = (TSPNode) itr1.next();
                newPathPoint = new TSPoint(p1.getLocalCenter());
                newPathPoint.moveBy(offset);
                // Transform point into target coordinates
                if (!isDuplicate) {
                    target.inverseExpandedTransformPoint(newPathPoint);
                }
                TSPNode p2 = (TSPNode) itr2.next();
                p2.assignCenter(newPathPoint.getX(),
                        newPathPoint.getY());
            }

            TSEdgeLabel el1, el2;;
            // Labels of the clone are placed like the path nodes, pairing them in order.
            itr1 = clipboardEdge.labels().iterator();
            itr2 = eClone.labels().iterator();
            while (itr1.hasNext() && itr2.hasNext()) {
                el1 = (TSEdgeLabel) itr1.next();
                newPathPoint = new TSPoint(el1.getLocalCenter());
                newPathPoint.moveBy(offset);
                // Transform point into target coordinates
                if (!isDuplicate) {
                    target.inverseExpandedTransformPoint(newPathPoint);
                }
                el2 = (TSEdgeLabel) itr2.next();
                el2.assignCenter(newPathPoint.getX(),
                        newPathPoint.getY());
            }
        }
        // The insertion automatically properly deals with edges between
        // nodes in different subgraphs.

        target_man.insert(eClone, eClone.getSourceNode(), eClone.getTargetNode());

        // See whether this edge was an intergraph edge
        if (eClone.isIntergraphEdge() && !eClone.isViewable()) {
            // Attempt to find a meta edge edge going between the corresponding saved
            // source and target nodes
            if (assignedToMetaEdge.containsKey(clipboardEdge)) {
                // As in copyEdge, a hidden intergraph clone whose clipboard edge represented a
                // meta edge leads to the new meta edge, which is rerouted after the old one.
                TSDEdge metaEdge;
                TSGraph par = target_man.getCommonOwnerGraph(sn, tn);
                metaEdge = target_man.getMetaEdge(eClone,
                        (TSDNode) sn.getViewableParentIn(par),
                        (TSDNode) tn.getViewableParentIn(par));
                if (metaEdge != null) {
                    TSDEdge oldMetaEdge = (TSDEdge) assignedToMetaEdge.get(clipboardEdge);
                    if (oldMetaEdge != null) {
                        // This routine resets the endpoints of the new meta edge according
                        // to the endpoints used by the old meta edge.
                        rerouteMetaEdge(metaEdge, oldMetaEdge, offset);
                    }
                }
            }
        }

        // Connectors are mapped to their clones when cloned, else the clipboard edge's connector
        // is kept.
        if (clipboardEdge.getSourceConnector() != null) {
            Object obj = clipboardEdge.getSourceConnector().getUtilityObject();
            if (obj != null) {
                eClone.setSourceConnector((TSConnector) obj);
            } else {
                eClone.setSourceConnector(clipboardEdge.getSourceConnector());
            }
        }

        if (clipboardEdge.getTargetConnector() != null) {
            Object obj = clipboardEdge.getTargetConnector().getUtilityObject();
            if (obj != null) {
                eClone.setTargetConnector((TSConnector) obj);
            } else {
                eClone.setTargetConnector(clipboardEdge.getTargetConnector());
            }
        }
        // Expansions inside the clipboard edge's child graph are copied onto their clones.
        copyExpansions((TSDGraph) clipboardEdge.getChildGraph());


        TSGraphObject.setStoreCloneInUtilityObject(false);
    } // end insertEdge


    /**
      * After meta-edge has been inserted, match up the appropriate connectors
      * and positon any remaining bend points appropriately.
      */
    private void rerouteMetaEdge(TSDEdge metaEdge, TSDEdge oldMetaEdge, TSSize offset) {
        // Only connectors other than the endpoint's default are carried over, taken from the clone
        // stored in each old connector's utility object.
        TSDNode sourceNode = (TSDNode) oldMetaEdge.getSourceNode();
        TSDNode targetNode = (TSDNode) oldMetaEdge.getTargetNode();
        if (oldMetaEdge.getSourceConnector() != sourceNode.getDefaultConnector()) {
            metaEdge.setSourceConnector((TSConnector) oldMetaEdge.getSourceConnector().getUtilityObject());
        }
        if (oldMetaEdge.getTargetConnector() != targetNode.getDefaultConnector()) {
            metaEdge.setTargetConnector((TSConnector) oldMetaEdge.getTargetConnector().getUtilityObject());
        }
        // Each bend point is shifted by offset without any coordinate transform. Example: (10, 20)
        // with offset (5, -3) becomes (15, 17). The shifted list replaces the meta edge's route.
        Iterator itr2 = oldMetaEdge.bendPoints().iterator();
        List pathPoints = new Vector();
        while (itr2.hasNext()) {
            TSConstPoint p = (TSConstPoint) itr2.next();
            double x = p.getX() + offset.getWidth();
            double y = p.getY() + offset.getHeight();
            TSConstPoint pn = new TSConstPoint(x, y);
            pathPoints.add(pn);
        }
        metaEdge.reroute(pathPoints);
    } // end rerouteMetaEdge

    /**
     * Clone a node label into a local context, applying the appropriate
     * affineTransforms
     */
    private void cloneNodeLabel(TSDNode nodeOwner, TSNodeLabel nlabel, TSSize offset, List addedNodeLabels,
                                boolean isDuplicate) {

        TSGraphObject.setStoreCloneInUtilityObject(true);
        // The position is the label's local center plus offset; for example (12, 8) with offset
        // (200, 150) gives (212, 158).
        TSPoint newPathPoint = new TSPoint(nlabel.getLocalCenter());
        newPathPoint.moveBy(offset);
        TSNodeLabel newNlabel;
        newNlabel = (TSNodeLabel) nlabel.clone();
        if (addedNodeLabels != null) {
            addedNodeLabels.add(newNlabel);
        }
        // Insert into the parent
        nodeOwner.insert(newNlabel);
        if (newNlabel != null) {
            // For a paste the shifted point is moved into the local frame of the owner's transform
            // graph; a duplicate stays in the original frame.
            TSDGraph g = (TSDGraph) nodeOwner.getTransformGraph();
            if (!isDuplicate) {
                g.inverseExpandedTransformPoint(newPathPoint);
            }
            newNlabel.setLocalCenter(newPathPoint);
        }
        TSGraphObject.setStoreCloneInUtilityObject(false);

    } // end cloneNodeLabel

    /**
     * Clone an edge label into a local context, applying the appropriate
     * affineTransforms
     */
    private void cloneEdgeLabel(TSDEdge edgeOwner, TSEdgeLabel elabel, TSSize offset, List addedEdgeLabels,
                                boolean isDuplicate) {

        TSGraphObject.setStoreCloneInUtilityObject(true);
        // Edge labels are placed like node labels: local center plus offset, then, unless
        // duplicating, into the owner edge's transform graph.
        TSPoint newPathPoint = new TSPoint(elabel.getLocalCenter());
        newPathPoint.moveBy(offset);
        TSEdgeLabel newElabel;
        newElabel = (TSEdgeLabel) elabel.clone();
        if (addedEdgeLabels != null) {
            addedEdgeLabels.add(newElabel);
        }
        // Insert into the parent
        edgeOwner.insert(newElabel);
        if (newElabel != null) {
            TSDGraph g = (TSDGraph) edgeOwner.getTransformGraph();
            if (!isDuplicate) {
                g.inverseExpandedTransformPoint(newPathPoint);
            }
            newElabel.setLocalCenter(newPathPoint);
        }
        TSGraphObject.setStoreCloneInUtilityObject(false);

    } // end cloneEdgeLabel

    void pasteToNode(TSDNode n, TSSize offset, List addedNodeLabels) throws java.io.IOException {
        // A null node pastes nothing.
        if (n == null) {
            return;
        }

        // Re-reads the clipboard, so the demo node below belongs to the current clipboard manager.
        fetchClipboardGraphManager();

        TSNodeLabel clipboardNlabel;

        // Only labels parked on the demo node are pasted; clipboard nodes, edges and edge labels
        // are ignored for a node target.
        List nodeLabels = getDemoNode().labels();

        // Add the node labels
        Iterator itr = nodeLabels.iterator();
        while (itr.hasNext()) {
            clipboardNlabel = (TSNodeLabel) itr.next();
            cloneNodeLabel(n, clipboardNlabel, offset, addedNodeLabels, false);
        }
    } // end pasteToNode

    void pasteToEdge(TSDEdge e, TSSize offset, List addedEdgeLabels) throws java.io.IOException {

        if (e == null) {
            return;
        }

        fetchClipboardGraphManager();
        TSEdgeLabel clipboardElabel;
        // Only labels parked on the demo edge are pasted onto e.
        List edgeLabels = getDemoEdge().labels();

        // Add the edge labels
        Iterator itr = edgeLabels.iterator();
        while (itr.hasNext()) {
            clipboardElabel = (TSEdgeLabel) itr.next();
            cloneEdgeLabel(e, clipboardElabel, offset, addedEdgeLabels, false);
        }
    } // end pasteToEdge()


    public TSPoint getCenterOfClipboardGraph() {
        // Reads the bounds set by calculateClipboardGraphBounds; a missing clipboard graph raises
        // NullPointerException, so paste checks for a manager first.
        return new TSPoint(getClipboardGraph().getLocalBounds().getCenter());
    }

    public void setClipboard(Clipboard cp) {
        clipboard = cp;
    }

    public java.awt.datatransfer.Clipboard getClipboard() {
        return clipboard;
    }

    public boolean isUsingSystemClipboard() {
        // The system clipboard is told apart only by its name, which selects between the text
        // format and the object flavor.
        return getClipboard().getName().equals("System");
    }

    /**
     * Losing ownership leaves clipboardGraphManager in place; the next fetch decides whether it is
     * replaced.
     */
    public void lostOwnership(Clipboard c, Transferable t) {
        // Nothing to do when ownership is lost

    } // end lostOwnership()

    String getLine(Reader reader) throws IOException {
        // Returns one line without its newline. End of input with nothing read throws
        // EOFException, but an empty line before a newline returns an empty string. Example: the
        // text ab, newline, cd yields "ab", then "cd", then EOFException.
        StringBuffer buffer = new StringBuffer(80);
        int ch;
        while ((ch = reader.read()) != -1) {
            if (ch == '\n') {
                break;
            }
            buffer.append((char) ch);
        }
        if (ch == -1 && buffer.length() <= 0) {
            throw new EOFException();
        }
        return buffer.toString();
    }

    private void readClipboard(String s) throws IOException {
        try {
            StringReader reader = new StringReader(s);
            String str = getLine(reader);
            // Text that does not start with the header is rejected; that IOException is caught
            // below and reported as a reading error.
            if (!str.startsWith(clipboardHeader)) {
                throw new IOException("Not a graph Manager");
            }

            // The stamp is taken as the text after the first occurrence of the header's last
            // character.
            String tStampS = str.substring(1 + str.indexOf(clipboardHeader.charAt(clipboardHeader.length() - 1)));
            long tstp = Long.parseLong(tStampS);
            // Only a newer stamp replaces the manager. Text written by this control carries its
            // own stamp, equal to timeStamp, so it is skipped and the current manager is kept.
            if (timeStamp < tstp) {

                String cls = getLine(reader);
                // The old clipboard manager's helper managers are discarded before it is replaced.
                if (clipboardGraphManager != null) {
                    TSNestingManager.discardManager(clipboardGraphManager);
                    TSFoldingManager.discardManager(clipboardGraphManager);
                    TSHidingManager.discardManager(clipboardGraphManager);
                }
                // Only graph manager classes named on the clipboard may be instantiated
                Class c = Class.forName(cls, false, TSCutCopyPasteControl.class.getClassLoader());
                // The class is loaded without running its static initializers and must be
                // TSDGraphManager or a subtype before any instance is made.
                if (!TSDGraphManager.class.isAssignableFrom(c)) {
                    throw new ClassCastException(cls);
                }
                clipboardGraphManager = (TSDGraphManager) c.newInstance();
                // The rest of the reader, after the two header lines, is the GMF body.
                clipboardGraphManager.readGMF(reader);
            }
            reader.close();
        } catch (NumberFormatException e) {
            throw new IOException("Time stamp error");
        } catch (IOException e) {
            throw new IOException("Graph Manager reading error");
        } catch (ClassNotFoundException e) {
            throw new IOException("Class specification exception");
        } catch (ClassCastException e) {
            throw new IOException("Class cast error");
        } catch (Exception e) {
            throw new IOException(e.getClass().getName());
        }

    }

    public void fetchClipboardGraphManager() throws java.io.IOException {
        // Affected lists are cleared first and refilled below from whatever the clipboard now
        // holds.
        clearAffectedObjectLists();
        Transferable cbTransferable =
                getClipboard().getContents(this);
        // We hope this will not consume too much memory
        if (cbTransferable != null) {
            try {

                // The system clipboard path needs text; if the text is absent or its stamp is not
                // newer, the current manager stays.
                if (isUsingSystemClipboard()) {
                    if (cbTransferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        String cnts = (String) cbTransferable.getTransferData(DataFlavor.stringFlavor);
                        readClipboard(cnts);
                    }
                } else {
                    // Elsewhere the manager object is taken from the transferable, after the
                    // helper managers of the old one are discarded.
                    if (cbTransferable.isDataFlavorSupported(graphFlavor)) {
                        if (clipboardGraphManager != null) {
                            TSNestingManager.discardManager(clipboardGraphManager);
                            TSFoldingManager.discardManager(clipboardGraphManager);
                            TSHidingManager.discardManager(clipboardGraphManager);
                        }
                        clipboardGraphManager = (TSDGraphManager) cbTransferable.getTransferData(graphFlavor);
                    }
                }
                // With no manager the affected lists stay empty.
                if (clipboardGraphManager == null) {
                    return;
                }
                // The lists are refilled from the clipboard: all graphs, the main graph's nodes
                // and edges including the demo node and edge, the intergraph edges, and the labels
                // parked on the demo objects.
                affectedGraphList.addAll(clipboardGraphManager.graphs(true));
                affectedNodeList.addAll(getClipboardGraph().nodes());
                affectedEdgeList.addAll(getClipboardGraph().edges());
                affectedEdgeList.addAll(clipboardGraphManager.intergraphEdges());

                affectedEdgeLabelList.addAll(getDemoEdge().labels());
                affectedNodeLabelList.addAll(getDemoNode().labels());
            } catch (UnsupportedFlavorException e) {
                // An unsupported flavor after the support check becomes InternalError; read errors
                // from readClipboard pass through as IOException.
                throw new InternalError();
            }
        }
    }

    /**
     * Wraps Class.forName so the static graphFlavor initializer can use it: the checked
     * ClassNotFoundException becomes NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
