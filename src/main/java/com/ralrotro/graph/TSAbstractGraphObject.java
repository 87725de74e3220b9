package com.ralrotro.graph;

/**
 * The root of every object of a graph: something that may be owned by another object.
 */
public abstract class TSAbstractGraphObject
{
    /**
     * Returns true while this object is held by its owner.
     */
    public abstract boolean isOwned();
}
