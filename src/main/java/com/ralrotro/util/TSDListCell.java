package com.ralrotro.util;

/**
 * A cell of a {@link TSDList}: one element and the links to its neighbours. Callers walk a
 * list backwards from {@link TSDList#lastCell()} with {@link #getPrevious()}.
 */
public class TSDListCell {

    // Package-private: only TSDList links and unlinks cells.
    Object object;
    TSDListCell previous;
    TSDListCell next;

    TSDListCell(Object object) {
        this.object = object;
    }

    /**
     * Returns the cell before this one.
     *
     * @return the previous cell, or null for the first cell.
     */
    public TSDListCell getPrevious() {
        return previous;
    }

    /**
     * Returns the element held in this cell.
     *
     * @return the element.
     */
    public Object getObject() {
        return object;
    }
}
