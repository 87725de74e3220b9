package com.ralrotro.drawing;

import java.util.Iterator;

/**
 * Walks the pieces of a drawing edge from its source to its target.
 */
public class TSPathEdgeIterator implements Iterator
{
    private final Iterator pieces;

    /**
     * Starts at the first piece of the edge.
     */
    public TSPathEdgeIterator(TSDEdge edge)
    {
        pieces = edge.pieces().iterator();
    }

    public boolean hasNext()
    {
        return pieces.hasNext();
    }

    /**
     * Returns the next piece, a {@link TSPEdge}.
     */
    public Object next()
    {
        return pieces.next();
    }
}
