/*
 * Gives access to the note manager's list frame view.
 */
package org.bridemex.globonote.manager;

import org.bridemex.globonote.manager.list.BaseManagerFrame;

public interface ManagerProvider {
    public BaseManagerFrame getManagerView();
}
