package com.ralrotro.complexity.command;

import com.ralrotro.complexity.TSFoldingManager;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.util.TSPoint;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.command.TSCommand;
import com.ralrotro.util.command.TSGroupCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Commands used to unfold folder nodes.
 * <p><b>Function: </b>This execution of this command unfolds
 * the given collection of folder nodes.
 */
public class TSUnfoldCommand extends TSCommand
{    
    
    /**
     * Default constructor.
     */
    public TSUnfoldCommand(){}
    
    /**
     * Initializes a new instance with the specified graph and
     * a flag indicating if the folder nodes of nested graphs should
     * be unfolded as well.
     * 
     * @param graph A reference to the supporting graph.
     * @param nested A boolean flag specifying whether
     *        folder nodes in nested graphs should be unfolded as well.
     */
    public TSUnfoldCommand(TSDGraph graph, boolean nested)
    {
        super();
        foldedNode = null;
        resultNodes = null;
        savedCenter = null;
        childCommands = new TSGroupCommand();
        
        // This is the top-level command; the child commands created below are flagged as children.
        setChildCommand(false);
                        
        List graphs = new Vector();
        graphs.add(graph);
        if(nested)
        {            
            TSNestingManager.buildAllNestedGraphList(graph, graphs, false);
        }
        
        // Graphs are taken from the front of this queue, and folder child graphs found along the
        // way are appended. That way, graphs reachable only through a folder are also scanned, and
        // every folder found gets its own child command.
        while(!graphs.isEmpty())
        {
            TSDGraph g = (TSDGraph) graphs.remove(0);
            for(TSDNode n: (List<TSDNode>) g.nodes())
            {
                if(n.isFolderNode())
                {
                    // A folder's child graph that is not nested is not in the list built from
                    // nesting, so it and all of its nested graphs are queued here.
                    if(n.getChildGraph() != null &&
                        !TSNestingManager.isNested(
                        (TSDGraph)n.getChildGraph()))
                    {
                        TSDGraph gr = (TSDGraph)
                            n.getChildGraph();
                        graphs.add(gr);
                        TSNestingManager.buildAllNestedGraphList(gr, graphs, false);
                    }
                    // The child command is built before anything unfolds, so it captures the
                    // folder's current child-graph nodes and the current compress-meta-edges
                    // option.
                    TSUnfoldCommand command = new TSUnfoldCommand(n);
                    command.setChildCommand(true);
                    childCommands.add(command);
                }
            }
        }
    }

    /**
     * Initializes a new instance with the given folder node.
     * 
     * @param folder A folder node to be unfolded.
     */
    public TSUnfoldCommand(TSDNode folder)
    {
        super();
        foldedNode = null;
        resultNodes = null;
        savedCenter = null;
        setChildCommand(false);
        
        // A node that is not a folder leaves foldedNode null. In this form childCommands is also
        // null, so doAction, redoAction and undoAction do nothing.
        if (folder.isFolderNode())
        {
            TSDGraphManager
                manager = (TSDGraphManager)(folder.
                getOwner().getOwner());
            // The option is captured at construction so that redo and undo replay with the value
            // in force when the command was created, not whatever it is at that later time.
            savedCompressMetaEdges = manager.isCompressMetaEdges();
        
            foldedNode = folder;
            if (foldedNode.getChildGraph() != null)
            {
                // The nodes are copied into a new list; doAction and redo replace it with the nodes
                // the folding manager reports as unfolded.
                resultNodes = new Vector(foldedNode.getChildGraph().nodes());
            }
        }
    }

    /**
     * Initializes a new instance with the given list of folder nodes.
     * 
     * @param folders List of folder nodes to be unfolded.
     */
    public TSUnfoldCommand(List folders)
    {
        super();
        // At least one entry is required. Entries that are not folder nodes are skipped, so the
        // group can still end up with no child commands.
        TSSystem.tsAssert(folders != null && folders.size() > 0);
        foldedNode = null;
        savedCenter = null;
        setChildCommand(false);
        childCommands = new TSGroupCommand();

        TSUnfoldCommand command;
        for (Iterator i = folders.iterator(); i.hasNext();)
        {
            TSDNode obj = (TSDNode) i.next();
            if (obj.isFolderNode())
            {
                command = new TSUnfoldCommand(obj);
                command.setChildCommand(true);
                childCommands.add(command);
            }
        }
    }

    /**
     * Unfolds the folder node(s) in this command.
     * 
     * @exception java.lang.Throwable Any throwable object.
     */
    protected void doAction() throws Throwable
    {
        // When foldedNode is set, this is the single-folder form; otherwise the command acts
        // through the group of child commands.
        if (foldedNode != null)
        {
            TSFoldingManager manager = TSFoldingManager.getManager((
                TSDGraphManager)(((TSDGraph)(foldedNode).getOwnerGraph()).
                getOwner()));
            // The center is copied before unfolding so that undo can put the folder node back at
            // the same place.
            savedCenter = new TSPoint(foldedNode.getLocalCenter());
            manager.unfold(foldedNode, true);
            resultNodes = manager.getResultNodeList();
        }
        else if (childCommands != null)
        {
            childCommands.execute();
        }
    }
    
    
    /**
     * Redoes the changes made by the command's action.
     * 
     * @exception java.lang.Throwable Any throwable object.
     */
    protected void redoAction() throws Throwable
    {
        if (foldedNode != null)
        {
            TSDGraphManager
                manager = (TSDGraphManager)(((TSDGraph)(foldedNode).
                getOwnerGraph()).getOwner());
            boolean compressMetaEdges = manager.isCompressMetaEdges();
            // The saved option is applied only for this unfold, and the current value is restored
            // afterwards.
            manager.setCompressMetaEdges(savedCompressMetaEdges);

            TSFoldingManager foldingManager = TSFoldingManager.getManager(manager);
            foldingManager.unfold(foldedNode, true);
            // The result list is refreshed, as in doAction, because both undo and
            // getAffectedObjects read this list.
            resultNodes = foldingManager.getResultNodeList();
            manager.setCompressMetaEdges(compressMetaEdges);
        }
        else if (childCommands != null)
        {
            childCommands.redo();
        }
    }
    
    
    /**
     * Undoes the changes made by the command's action.
     * 
     * @exception java.lang.Throwable Any throwable object.
    */
    protected void undoAction() throws Throwable
    {
        if (foldedNode != null)
        {
            TSDGraph graph = (TSDGraph) foldedNode.
                getOwner();
            TSDGraphManager manager = (TSDGraphManager)(graph.getOwner());
             
             boolean compressMetaEdges = manager.isCompressMetaEdges();
             manager.setCompressMetaEdges(savedCompressMetaEdges);
             
             // The folder node is put back into its owner graph before fold is asked to collapse
             // resultNodes into it.
             graph.insert(foldedNode);
             TSFoldingManager.getManager(manager).fold(
                foldedNode, resultNodes, true);
             foldedNode.setLocalCenter(savedCenter);
             manager.setCompressMetaEdges(compressMetaEdges);
        }
        else if (childCommands != null)
        {
            childCommands.undo();
        }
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
        List edges = new Vector();
        if (foldedNode != null)
        {
			// if the command has been successfully executed
			// (or redone) then the result node(s) will be valid
            //
            if (getState() == TSCommand.DONE)
            {
                // Get a list of affected edges
                //
                // After doAction or redo this is the result list reported by the folding manager.
                for (Iterator nodeIterator = resultNodes.iterator();
                     nodeIterator.hasNext();)
                {
					// Add the nested node and its labels
					//
                    TSDNode node = (TSDNode)nodeIterator.next();
                    objects.add(node);
                    objects.addAll(node.labels());
                    			
					edges.addAll(node.buildIncidentIntergraphEdgeList(
						true, true, false, true));
					
					// Add folder resulting edges to the list of edges
					//
					edges.addAll(node.inEdges());    							
	                edges.addAll(node.outEdges());
	                
                }
            }
			// If command has not been successfully executed
			// (or redone) then the foldedNode should be used
			//
            else
            {
				// Add folder node and its labels
				//
                objects.add(foldedNode);
                objects.addAll(foldedNode.labels());
                        
                edges.addAll(foldedNode.
                	buildIncidentIntergraphEdgeList(
						true, true, false, true));
				// Add folder resulting edges to the list of edges
				//
				edges.addAll(foldedNode.inEdges());    							
                edges.addAll(foldedNode.outEdges());
               
            }
            
            // Edges are added without checking for duplicates, so an edge reported by more than
            // one of the lists above is listed more than once, along with its labels.
            for(Iterator e = edges.iterator(); e.hasNext();)
            {
            	TSDEdge edge = (TSDEdge) e.next();
				objects.add(edge);
				objects.addAll(edge.labels());
            }
			
            return objects;
        }
        else
        {
            // In the group form, the affected objects are the union reported by the child
            // commands.
            objects = childCommands.getAffectedObjects();
        }
        
        return objects;
    }
    
    public boolean isCoalesced()
    {
        return true;
    }
    
    /**
     * Returns true if this is a "child" command to another grouping
     * command (e.g., the grouping command for unfolding a folder node would
     * be the <code>TSUnfoldCommand</code>).
     */
    protected boolean isChildCommand() 
    { 
        return childCommand; 
    }

     /**
      * Sets a flag indicating whether this command is a "child" to 
      * another (grouping) command.
      * 
      * @param arg <code>true</code> if this is a sub-command to another command.
      */
     protected void setChildCommand(boolean arg) 
     {
        childCommand = arg; 
     }
     
    /**
     * Disposes the internal data structures allocated in the
     * constructor.
     */
    protected void doCleanup()
    {
        // Only the single-folder form has a node to dispose here.
        if (foldedNode != null)
        {
            foldedNode.dispose();
        }
    }

   /**
     * A reference to the folder node to be unfolded.
     */
    TSDNode                                           foldedNode;

    /**
     * A list of resulting nodes after unfolding the folded node.
     */
    List                                        resultNodes;

    /**
     * A group command used to unfold the  folder nodes in this list.
     */
    TSGroupCommand                              childCommands;

    /**
     * A saved compress meta edges option for undoing and redoing.
     */
    boolean                                      savedCompressMetaEdges;

    /**
     * A flag to indicate whether this is a "child" command to another
     * command, e.g., to a grouping action that executes this command.
     */
    boolean                                      childCommand;

    /**
    * Saves the center of the folded node to restore when undone.
     */
    TSPoint                                      savedCenter;

}
