package org.bridemex.globonote.manager;

import java.awt.Window;
import java.util.Date;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.bridemex.globonote.core.PasswordException;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.search.SearchOptions;

/**
 * Provides all the functions of notebook manager UI that can be used by clients.
 */
public interface ManagerFacade {

    /**
     * @return the tree model that's behind the notebook tree view
     */
    DefaultTreeModel getTreeModel();

    /**
     * Search for the text in all notes.
     */
    List<NoteMatch> search(String text, SearchOptions opt);

    /**
     * Notify any listeners that the node has been updated
     *
     * @param g the updated node
     */
    void refreshNode(DefaultMutableTreeNode g);

    /**
     * @param fi The filter info.
     * @return an array of parent TreeNode objects
     */
    TreeNode[] getNodesForFilter(IFilterInfo fi);

    /**
     * Gets the tree nodes for a group
     */
    TreeNode[] getNodesForGroup(Group group);

    /**
     * Get the subgroup nodes of a parent Group
     * @param group the parent group
     */
    TreeNode[] getSubgroupNodes(Group group);

    /**
     * Removes the tree node of a deleted group
     * @param group the deleted group
     */
    void reloadGroup(Group group);

    /**
     * @return an array of parent TreeNode objects
     */
    TreeNode[] getGroupPathNodes(Group group, Group topLevelGroup, Group rootGroup);

    List<NoteMatch> getFilterResults(Window parent, IFilterInfo fi);

    List<NoteMatch> getFilterResultsWithOption(Window parent, IFilterInfo fi, boolean loadRecent);

    /**
     * @param nm Result to be added.
     * @return boolean value indicating whether the result is added to current filter
     */
    boolean addResult(NoteMatch nm);

    Note openNote(Window parent, NoteDescriptor nd) throws PasswordException;

    List<Note> openNotes(Window parent, NoteDescriptor ... nds) throws PasswordException;

    /**
     * Ids are boxed Integers, the same type ManagerTabGroup keeps in its note id lists.
     */
    List<Note> openNotesById(Window parent, Integer ... ids) throws PasswordException;

    void setNoteModifiedDate(int noteId, Date date);

    void editNote(Window parent, NoteDescriptor nd);

    /**
     * @return current filter information
     */
    IFilterInfo getCurrentFilter();

    boolean canSelectFilter(IFilterInfo fi);

    void refresh();
    
    /**
     * Gets the state of the note manager
     */
    ManagerState getState();
    
    /**
     * Gets the currently selected group
     */
    Group getSelectedGroup();

    /**
     * Save the state of the note manager to memory.
     */
    void saveState();

    /**
     * Restores the state of note manager from memory.
     * @see #saveState()
     */
    void restoreState();

    /**
     * Updates the note count shown for a group
     */
    void removeGroup(Group group);
    
    /**
     * Sets or clears a flag field of a note.
     */
    void setNoteFlag(int noteId, boolean set, int field);
}
