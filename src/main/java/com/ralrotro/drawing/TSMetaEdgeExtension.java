package com.ralrotro.drawing;

import java.util.List;
import java.util.Vector;

/**
 * What makes a drawing edge a meta-edge: the edges it stands for.
 */
public class TSMetaEdgeExtension
{
    private final List assignedEdges = new Vector();

    /**
     * Returns the edges this meta-edge stands for; the list is the extension's own.
     */
    public List getAssignedEdges()
    {
        return assignedEdges;
    }
}
