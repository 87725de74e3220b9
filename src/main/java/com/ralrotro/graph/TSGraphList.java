package com.ralrotro.graph;

import com.ralrotro.util.TSDList;

/**
 * A {@link TSDList} of graphs; the cut/copy/paste control collects nested graphs in one.
 */
public class TSGraphList extends TSDList {

    /**
     * Constructs an empty list.
     */
    public TSGraphList() {
    }
}
