package org.wellenex.core;

/**
 * The records of one page of a query.
 */
public class Ls {

    private final Rs[] items;

    public Ls(Rs[] items) {
        this.items = items;
    }

    public Rs[] getItems() {
        return items;
    }
}
