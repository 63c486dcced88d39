package org.bridemex.globonote.manager;

/**
 * IDs used by filters
 */
public final class FilterIds {

    /**
     * Indicates a filter without an ID (the parent node)
     */
    public static short NO_ID = -1;

}
