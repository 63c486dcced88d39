package org.bridemex.globonote.manager.event;

import org.bridemex.globonote.manager.ManagerState;

/**
 * Exposes a manager's internal state and lets callers ask it to refresh.
 */
public interface StatefulManager {

    /**
     * Returns internal state of manager component.
     */
    ManagerState getManagerState();
    
    void refresh();
    
}
