package org.bridemex.globonote.manager.event;

import javax.swing.event.ChangeListener;

/**
 * NoteTabbedPane.addTabRemovedListener stores it as a tab-removed listener and also as a change
 * listener.
 */
public interface TabChangeListener extends ChangeListener {

    /**
     * Event called when the tab is removed.
     */
    void onTabRemoved();
    
}
