/*
 * Supplies separate popup menus for notes and for the tree, and stores a settable NoteActions
 * popup target.
 */
package org.bridemex.globonote.manager.list;

import javax.swing.JPopupMenu;

import org.bridemex.globonote.manager.event.NoteActions;

interface NotePopupProvider {

    void setPopupTarget(NoteActions target);
    
    NoteActions getPopupTarget();
    
    JPopupMenu getNotePopupMenu();
    
    JPopupMenu getTreePopupMenu();
    
}
