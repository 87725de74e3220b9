/*
 * Unhides hidden nodes and edges through the graph manager's hiding manager as an undoable
 * command. A constructor decides what to unhide: either the hidden objects that the hiding manager
 * reports for one graph, or for that graph and its nested graphs, or an explicit node and edge
 * list. doAction unhides them and records the unhidden objects and their incident edges, redo
 * unhides again and undo hides the same lists. Both redo and undo run with the compress-meta-edges
 * setting saved at construction and then put back the setting that was current. In multiple mode
 * the graphs, nodes and edges fields are parallel lists, where entry i of nodes and of edges
 * belongs to entry i of graphs.
 */
package com.ralrotro.complexity.command;

import com.ralrotro.complexity.TSHidingManager;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.util.TSDList;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.command.TSCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
* Unhides the selected element(s).
*/
public class TSUnhideCommand extends TSCommand
{
    /**
    * Initializes a new instance.
     */
    public TSUnhideCommand()
    {
    }

    /**
     * Constructs a new instance.
      *
     * @param g Parent graph of the selected element(s).
     * @param multiple A boolean parameter specifying whether multiple level
      *      of sub-graph should be unhidden.
     */
    public TSUnhideCommand(final TSDGraph g, boolean multiple)
    {
        graph = g;
        this.multiple = multiple;
        edges = null;
        nodes = null;
        incidentEdges = new Vector();
        
        // The compress-meta-edges setting at construction time is kept so that redo and undo can
        // run under it later, whatever the setting is then.
        compressMetaEdges = ((TSDGraphManager)(graph.
            getOwner())).isCompressMetaEdges();
        TSHidingManager manager = TSHidingManager.getManager(
             (TSDGraphManager)(graph.getOwner()));
        
        // In multiple mode nodes and edges become lists of lists, one inner list per graph;
        // otherwise they are flat lists of nodes and edges.
        if(multiple)
        {
            graphs = new TSDList();
            TSNestingManager.buildAllNestedGraphList(graph, graphs, true);

            // The parent graph is put at index 0, after the nested graphs are collected, so it is
            // processed first.
            graphs.add(0, graph);
        
            Iterator i = graphs.iterator();
        
            edges = new Vector();
            nodes = new Vector();
             
            while(i.hasNext())
            {
                List e = new Vector();
                List n = new Vector();
                TSDGraph graph_ = (TSDGraph)i.next();
            
                // This query fills the manager's result lists, which are read at once and copied
                // into new lists owned by this command.
                manager.getHiddenObjects(graph_);
            
                n.addAll(manager.getResultNodeList());
                e.addAll(manager.getResultEdgeList());
                // A graph with nothing hidden is removed through the iterator and gets no entries,
                // so graphs, nodes and edges stay index-aligned; a graph and two nested ones where
                // only one nested graph has hidden objects end with one entry in each list.
                if(e.size() == 0 && n.size() == 0)
                {
                    i.remove();
                    continue;
                }
                edges.add(e);
                nodes.add(n);
            }
        }
        else
        {
            graphs = null;
            manager.getHiddenObjects(graph);
            nodes = new Vector();
            edges = new Vector();
            nodes.addAll(manager.getResultNodeList());
            edges.addAll(manager.getResultEdgeList());
        }
    }
    

    /**
    * Constructs a new instance for a given list of nodes / edges.
    *
    * @param nodes List of nodes to be unhidden.
    * @param edges List of edges to be unhidden.
     */
    public TSUnhideCommand(
        List nodes,
        List edges)
    {
        // At least one of the two lists must be non-null and non-empty.
        TSSystem.tsAssert((nodes != null && nodes.size() > 0)
            || (edges != null && edges.size() > 0));

        incidentEdges = new Vector();            
        // The parameters shadow the fields, so a null list is replaced here by an empty list
        // before both are stored, and later loops never see null.
        if(nodes != null)
        {
            if (edges == null)
            {
                edges = new TSDList();
            }
        }
        else
        {
            nodes = new TSDList();
        }
        
        this.multiple = false;
        this.nodes = nodes;
        this.edges = edges;
        
        
        // With no nodes, the graph is the owner of the first edge; otherwise it comes from the
        // first node's owner graph through hideFromGraph.
        if (nodes == null || nodes.size() == 0)
        {
           this.graph = (TSDGraph)(((TSDEdge)edges.get(0)).getOwner());            
        }
        else
        {
            this.graph = ((TSDGraph)(((TSDNode)nodes.get(0)).getOwner())).
                hideFromGraph();
        }
        
        compressMetaEdges = ((TSDGraphManager)(graph.
            getOwner())).isCompressMetaEdges();
    }
    
    /**
    * Unhides the hidden element(s) in this command.
    *
    * @exception java.lang.Throwable Any throwable object.
     */
    protected void doAction() throws Throwable
    {
        TSHidingManager manager = TSHidingManager.getManager(
            (TSDGraphManager)graph.getOwner());
        
       // In single mode the unhide result replaces nodes and edges, so undo, redo and
       // getAffectedObjects work on the objects the manager reports as unhidden rather than on the
       // requested ones.
       if(!multiple)
       {
            manager.unhide(graph, nodes, edges, true);
        
            nodes = new Vector();
            edges = new Vector();
        
            nodes.addAll(manager.getResultNodeList());
            edges.addAll(manager.getResultEdgeList());
            
            // get list of incident edges
            
            for(Iterator ni = nodes.iterator(); ni.hasNext();)
            {
                TSDNode node = (TSDNode)ni.next();
                // The contains check keeps each incident edge once, even when it touches several
                // unhidden nodes.
                List e = node.buildIncidentIntergraphEdgeList(true,
                    true, true, true);
                for (Iterator ei = e.iterator(); ei.hasNext();)
                {
                    TSDEdge edge = (TSDEdge)ei.next();
                    if (!incidentEdges.contains(edge))
                    {
                        incidentEdges.add(edge);
                    }
                }
            }
        }
        else
        {
            // The three iterators advance together, which relies on the index alignment set up by
            // the constructor.
            Iterator i = graphs.iterator();
            Iterator j = nodes.iterator();
            Iterator k = edges.iterator();
            
            TSDGraph g;
            List n, e;
            
            while(i.hasNext())
            {
                g = (TSDGraph)i.next();
                n = (List)j.next();
                e = (List)k.next();
                
                manager.unhide(g, n, e, true);
                // Here the result lists only feed the incident-edge scan; they are not stored
                // back, so redo and undo in multiple mode use the per-graph lists gathered in the
                // constructor.
                n = manager.getResultNodeList();
                e = manager.getResultEdgeList();
                
                // get list of incident edges
                
                for(Iterator ni = n.iterator(); ni.hasNext();)
                {
                    TSDNode node = (TSDNode)ni.next();
                    List ed = node.buildIncidentIntergraphEdgeList(true, true, 
                        true, true);
                    for (Iterator ei = ed.iterator(); ei.hasNext();)
                    {
                        TSDEdge edge = (TSDEdge)ei.next();
                        if (!incidentEdges.contains(edge))
                        {
                            incidentEdges.add(edge);
                        }
                    }
                }
            }
        }            
    }

    
    /**
    * Redoes the changes made by the command's doAction() method.
    *
    * @exception java.lang.Throwable Any throwable object.
    */
    protected void redoAction() throws Throwable
    {
        // The manager's current compress-meta-edges setting is saved, replaced by the one captured
        // at construction for the unhide, and put back at the end.
        TSDGraphManager manager = (TSDGraphManager)graph.
            getOwner();
        
        boolean bsave = manager.isCompressMetaEdges();
        manager.setCompressMetaEdges(compressMetaEdges);
        
        TSHidingManager mgr = TSHidingManager.getManager(manager);
        if (multiple)
        {
            Iterator i = graphs.iterator();
            Iterator j = edges.iterator();
            Iterator k = nodes.iterator();
            
            TSDGraph g;
            List e, n;
            
            // Each graph is unhidden with the node and edge lists at the same position; j walks
            // edges and k walks nodes.
            while (i.hasNext())
            {
                g = (TSDGraph)i.next();
                e = (List)j.next();
                n = (List)k.next();
                    
                mgr.unhide(g, n, e, false);
            }
        }
        else
        {
            mgr.unhide(graph, nodes, edges, false);
        }
        manager.setCompressMetaEdges(bsave);
    }
    
     /**
     * Undoes the changes made by the command's doAction() method.
     *
     * @exception java.lang.Throwable Any throwable object.
     */
    protected void undoAction() throws Throwable
    {
         // Undo mirrors redo: the same lists are hidden again under the saved compress-meta-edges
         // setting, and the current setting is put back afterwards.
         TSDGraphManager manager = (TSDGraphManager)graph.
             getOwner();
         
        boolean bsave = manager.isCompressMetaEdges();
         manager.setCompressMetaEdges(compressMetaEdges);
         
         TSHidingManager mgr = TSHidingManager.getManager(manager);
        if (multiple)
        {
            Iterator i = graphs.iterator();
            Iterator j = edges.iterator();
            Iterator k = nodes.iterator();
                 
            TSDGraph g;
            List e, n;
                 
            while (i.hasNext())
            {
                g = (TSDGraph)i.next();
                e = (List)j.next();
                n = (List)k.next();
                    
                mgr.hide(g, n, e);
            }
        }
        else
       {
             mgr.hide(graph, nodes, edges);
        }
        manager.setCompressMetaEdges(bsave);
     }
    
    
    /**
     * Returns a list of objects that are affected by this command. The objects
     * returned in the list may be processed or reported differently.
     *
     * @return A list of objects that are affected by this command.
     */
     public List getAffectedObjects()
     {
        List objects = new Vector();
 
        // Labels are added before their owning node or edge; in multiple mode the inner per-graph
        // lists are flattened into one result.
        if(!multiple)
        {
            for (Iterator j = nodes.iterator(); j.hasNext();)
            {
                TSDNode node = (TSDNode)j.next();
                objects.addAll(node.labels());
                objects.add(node);
            }
            
            for (Iterator j = edges.iterator(); j.hasNext();)
            {
                TSDEdge edge = (TSDEdge)j.next();
                objects.addAll(edge.labels());
                objects.add(edge);
            }
        }
        else
        {
            for (Iterator i = nodes.iterator(); i.hasNext();)
            {
                for (Iterator j = ((List)i.next()).iterator();
                    j.hasNext();)
                {
                    TSDNode node = (TSDNode)j.next();
                    objects.addAll(node.labels());
                    objects.add(node);
                }
             }
                 
            for (Iterator i = edges.iterator(); i.hasNext();)
            {
                for (Iterator j = ((List)i.next()).iterator();
                     j.hasNext();)
                {
                    TSDEdge edge = (TSDEdge)j.next();
                    objects.addAll(edge.labels());
                    objects.add(edge);
                }
            }
        }
        // incidentEdges is only filled by doAction, so before execution only the nodes and edges
        // themselves are reported; incident edges that are not viewable are left out.
        for(Iterator i = incidentEdges.iterator(); i.hasNext();)
        {
            TSDEdge edge = (TSDEdge)i.next();
            if (edge.isViewable())
            {
                objects.addAll(edge.labels());
                objects.add(edge);
            }
        }
        return objects;
     }
 
     
     
    public boolean isCoalesced()
    {
        return true;
    }
    
    /**
    * List containing the parent graph and its nested graphs.
    */
    List graphs;
    
     /**
     * Unhides single or multiple levels of nested sub-graph.
     */
     boolean multiple;
     
     /**
     * The parent graph in which the selected element is contained.
     */
     
    TSDGraph graph;
    
    /**
     * List of edges to be unhidden.
     */
    
    List edges;
    
    /**
     * List of nodes to be unhidden.
     */
    
    List nodes;
     
    /**
     * List of nodes' incident edges.
     */
     
    List incidentEdges;
    
    /**
     * Compress meta edges flag.
     */
     
     boolean compressMetaEdges;
 }
