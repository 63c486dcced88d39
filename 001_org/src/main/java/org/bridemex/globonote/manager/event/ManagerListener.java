/*
 * Combines window, list-selection, tree-selection and tree-expansion listening with manager state
 * and note actions, so a single object can receive the manager window's events, lifecycle
 * callbacks and supply drag-and-drop transfer.
 */
package org.bridemex.globonote.manager.event;

import java.awt.event.WindowListener;

import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;

public interface ManagerListener extends 
        WindowListener,
        ListSelectionListener,
        TreeSelectionListener,
        TreeWillExpandListener,
        StatefulManager,
        NoteActions {
        
    void onWindowReady();
    
    void onWindowClosed();
    
    /**
     * Returns the TransferHandler provided by this listener.
     */
    TransferHandler getTransferHandler();

}
