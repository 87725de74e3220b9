package com.ralrotro.util;

/**
 * A named property with a string value, as written on a line of the GMF text format.
 */
public class TSProperty {

    private final String name;
    private final String value;

    /**
     * Constructs a property.
     *
     * @param name the name.
     * @param value the value, as text.
     */
    public TSProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the name.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the value.
     *
     * @return the value, as text.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the line form {@code name: value}.
     */
    @Override
    public String toString() {
        return name + ": " + value;
    }
}
