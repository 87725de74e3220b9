package com.ralrotro.graph;

/**
 * A named value that tailors one graph object. Its value is kept as text, the form in which
 * the graph manager's text format stores it.
 */
public class TSTailorProperty
{
    private final String name;
    private final String value;

    /**
     * Creates a property with the given name and value.
     */
    public TSTailorProperty(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the name of this property.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the value of this property.
     */
    public String getValue()
    {
        return value;
    }
}
