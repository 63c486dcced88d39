package org.bridemex.globonote.manager;

/**
 * The type of the filter info/node
 */
public enum FilterType {
    /**
     * The constant names are saved as strings and read back with valueOf, so renaming one stops
     * saved state from loading.
     */
    Group,
    Tasks,
    Activity,
    Attribute
}
