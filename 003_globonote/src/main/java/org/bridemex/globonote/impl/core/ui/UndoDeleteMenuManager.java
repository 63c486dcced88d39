package org.bridemex.globonote.impl.core.ui;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionListener;
import java.util.Vector;

import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * Manages the display of deleted notes in the undo delete menu
 * 
 */
public class UndoDeleteMenuManager extends AbstractNoteMenuManager {

	/**
	 * Deleted notes in the order they were added, oldest first. The menu shows them reversed,
	 * newest at the top.
	 */
	private Vector<NoteDescriptor> descriptors = new Vector<NoteDescriptor>();

	UndoDeleteMenuManager(Menu undoDelMenu, ActionListener selAction) {
		super(undoDelMenu, selAction);
	}

	/**
	 * Item 0 is a placeholder that reads "All Notes" while any note is listed. The first note also
	 * adds the separator at index 1.
	 */
	public void add(NoteDescriptor desc) {
		if (descriptors.isEmpty()) {
			MenuItem item = rootMenu.getItem(0);
			item.setLabel("All Notes");
			item.setEnabled(true);
			rootMenu.addSeparator();
		}
		MenuItem item = new MenuItem(getDisplayString(desc));
		item.addActionListener(selAction);
		// Inserting right after the separator puts the newest note first. E.g. [All Notes,
		// separator, n1, n0] with 2 notes: 4 - 2 = 2.
		rootMenu.insert(item, rootMenu.getItemCount() - descriptors.size());
		descriptors.addElement(desc);
	}

	public void remove(NoteDescriptor desc) {
		int indx = descriptors.indexOf(desc);
		if (indx > -1) {
			// List index i sits at menu position count - i - 1, so index 0, the oldest, is the
			// last item.
			rootMenu.remove(rootMenu.getItemCount() - indx - 1);
			descriptors.removeElementAt(indx);
		}

		// When the note was found and no notes are left, the placeholder returns to "(Empty)" and
		// the separator at index 1 is removed.
		if (indx > -1 && descriptors.isEmpty()) {
			MenuItem item = rootMenu.getItem(0);
			item.setLabel("(Empty)");
			item.setEnabled(false);
			rootMenu.remove(1);
		}
	}

	/*
	 * Groups are not shown in this menu
	 */
	public Menu add(Group group) {
		return null;
	}

	/*
	 * Groups are not shown in this menu
	 */
	public void remove(Group group) {
	}

	public void update(Group group, Group oldParent) {
	}

	/**
	 * Returns null if the item is not in this menu.
	 */
	public NoteDescriptor getDescriptor(MenuItem item) {
		int count = rootMenu.getItemCount();
		if (count <= 0)
			return null;
		int i = 0;
		for (; i < count; i++)
			if (rootMenu.getItem(i) == item)
				break;
		if (i >= count)
			return null;

		// Newest notes are at the top of the list, oldest at the bottom
		return (NoteDescriptor) descriptors.get(count - i - 1);
	}

	public boolean contain(NoteDescriptor desc) {
		return descriptors.contains(desc);
	}

	NoteDescriptor[] getDescriptors() {
		NoteDescriptor[] descs = new NoteDescriptor[descriptors.size()];
		return (NoteDescriptor[]) descriptors.toArray(descs);
	}

	public void updateNoteGroup(NoteDescriptor desc, Group oldGroup) {
	}

	@Override
	public void updatePreferences() {
		int count = rootMenu.getItemCount();
		if (count <= 0)
			return;
		// Only the trailing note items are relabelled; the placeholder and the separator are
		// skipped.
		for (int i = count - descriptors.size(); i < count; i++) {
			NoteDescriptor desc = (NoteDescriptor) descriptors.get(count - i - 1);
			rootMenu.getItem(i).setLabel(getDisplayString(desc));
		}
	}
}
