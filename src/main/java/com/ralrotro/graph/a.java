package com.ralrotro.graph;

import com.ralrotro.util.TSDList;

/**
 * A plain {@link TSDList}; the cut/copy/paste control collects nested graphs in one.
 */
public class a extends TSDList {

    /**
     * Constructs an empty list.
     */
    public a() {
    }
}
