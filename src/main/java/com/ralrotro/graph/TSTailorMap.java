package com.ralrotro.graph;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The tailor properties of one graph object, by name, in the order they were first set.
 */
public class TSTailorMap
{
    private final Map<String, TSTailorProperty> properties = new LinkedHashMap<>();

    /**
     * Adds the property, replacing one of the same name.
     */
    public void put(TSTailorProperty property)
    {
        properties.put(property.getName(), property);
    }

    /**
     * Returns the properties as a new list.
     */
    public List toList()
    {
        return new Vector(properties.values());
    }

    /**
     * Removes every property.
     */
    public void clear()
    {
        properties.clear();
    }
}
