/*
 * Immutable record of one notebook change: the action taken, the object it applied to, and an
 * earlier Group, which stays null when the two-argument constructor is used.
 */
package org.bridemex.globonote.core;

import org.bridemex.globonote.Constants;
import org.bridemex.globonote.core.dao.Group;

public class NotebookChangeEvent<T> {
    public final Constants.Action action;
    public final T changedObj;
    public final Group oldGroup;

    public NotebookChangeEvent(Constants.Action action, T changedObj) {
        this(action, changedObj, null);
    }
    
    public NotebookChangeEvent(Constants.Action action, T changedObj, Group oldGroup) {
        this.action = action;
        this.changedObj = changedObj;
        this.oldGroup = oldGroup;
    }
}
