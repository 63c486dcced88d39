package org.bridemex.globonote.manager.list;

import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.JTree;

import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.manager.event.ManagerListener;

/**
 * View component.
 */
public interface NoteManagerView {
	
	/**
	 * Sets manager listener for the view. It receives different user and
	 * system events:
	 * <ul>
	 * <li>when the tree view is expanding
	 * <li>when the notes selection is changed
	 * <li>when the the tree item selection is changed
	 * </ul>
	 *
	 * @param managerListener the listener
	 */
	void setManagerListener(final ManagerListener managerListener);

	/** Refresh state of all UI components */
	void refresh();

	/** Remove selection from all UI components */
	void clearSelection();

	/**
	 * Returns the tree which presents notes groups and types of notes.
	 */
	JTree getNoteTree();

	/**
	 * Returns the search toolbar of the view.
	 */
	SearchResultList getToolbar();

	/**
	 * Returns the toggle button of the view.
	 */
	JToggleButton getToggleButton();

	/** Expands all the nodes in the tree. */
	void expandAll();

	/** Returns selected note */
	Note getSelectedNote();

	/**
	 * Filters are identified by short values; isFilterEnabled reports whether a given one is on.
	 */
	void setFilter(short filter);

	boolean isFilterEnabled(short filter);

	/**
	 * Returns the text from the search field.
	 */
	String getSearchText();

	/** Collapses all the nodes in the tree. */
	void collapseAll();

	/** Returns the indices of all the selected items. */
	List<Integer> getSelectedIndices();

    /**
     * Returns the index of selected note.
     */
    int getSelectedIndex2();

	/**
	 * Counterpart of selectIndex that identifies the item by its note instead of its position.
	 */
	void selectNote(final Note note);

	/**
	 * Counterpart of removeIndex that identifies the item by its note instead of its position.
	 */
	void removeNote(final Note note);

	void setSearchText(String text);
	
	/**
	 * Adds a group identified only by its name.
	 */
	void addGroup(final String groupName);

	/** Selects an item specified by index in the list. */
	void selectIndex(final int index);

    /**
     * Removes an item at specified index.
     * 
     * @param index index of item to remove.
     */
    void removeIndex(final int index);
    
    /**
     * Inserts a new item at specified index.
     * 
     * @param note note to cache at specified index
     * @param index index where the item will be added
     */
    void insertNote(final Note note, final int index);
	
}
