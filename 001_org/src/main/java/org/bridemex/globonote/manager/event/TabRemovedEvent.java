/*
 * Holds the index and component of a tab removed from a tabbed pane, alongside the event source;
 * both values are fixed at construction and appear in the toString text.
 */
package org.bridemex.globonote.manager.event;

import java.awt.Component;
import java.util.EventObject;

public final class TabRemovedEvent extends EventObject {

    /**
     * Index of the removed tab
     */
    private int removedIndex;
    
    /**
     * Tab component removed from the JTabbedPane
     */
    private Component removedComponent;
    
    public TabRemovedEvent(Object source, int index, Component component) {
        super(source);
        removedComponent = component;
        removedIndex = index;
    }

    @Override
    public final String toString() {
        // Produces text such as the class name followed by [source=...; removedIndex=2;
        // removedComponent=...].
        return getClass().getName() + "[source=" + source + "; removedIndex="
                + removedIndex + "; removedComponent=" + removedComponent + "]";
    }
}
