package com.ralrotro.graph;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Maps IDs to graph objects and back, as the text format needs them to refer to objects.
 */
public class TSGraphObjectTable
{
    private final Map<Long, TSGraphObject> objects = new HashMap<>();
    private final Map<TSGraphObject, Long> ids = new IdentityHashMap<>();

    /**
     * Registers the object under the given ID.
     */
    public void put(long id, TSGraphObject object)
    {
        objects.put(id, object);
        ids.put(object, id);
    }

    /**
     * Returns the ID of the object, or a negative value when it is not registered.
     */
    public long getID(TSGraphObject object)
    {
        Long id = ids.get(object);
        return id == null ? -1 : id;
    }

    /**
     * Returns the object registered under the ID, or null.
     */
    public TSGraphObject get(long id)
    {
        return objects.get(id);
    }
}
