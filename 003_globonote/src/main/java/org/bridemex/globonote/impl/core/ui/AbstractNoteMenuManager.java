/*
 * Declares what subclasses must do to keep a root AWT menu of notes and groups in step with the
 * notebook, and builds the label each note item shows. The constructor stores the root menu and
 * the listener that is told when an item is picked.
 */
package org.bridemex.globonote.impl.core.ui;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionListener;

import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;

public abstract class AbstractNoteMenuManager {
	/**
	 * Titles longer than this many characters are cut before they go into a label.
	 */
	final int MAX_TITLE_LENGTH_DISPLAY = 20;
	protected Menu rootMenu;
	protected ActionListener selAction;
	
	

	public abstract void add(NoteDescriptor desc);

	public abstract Menu add(Group group);

	public abstract void remove(NoteDescriptor desc);

	/**
	 * Remove the group from menu
	 */
	public abstract void remove(Group group);

	public abstract void update(Group oldGroup, Group group);

	public abstract NoteDescriptor getDescriptor(MenuItem item);

	public abstract void updateNoteGroup(NoteDescriptor desc, Group oldGroup);

	public abstract void updatePreferences();


	AbstractNoteMenuManager(Menu rootMenu, ActionListener selAction) {
		this.rootMenu = rootMenu;
		this.selAction = selAction;
	}

	/**
	 * Builds the menu label: the shortened title followed by the creation date.
	 */
	protected String getDisplayString(NoteDescriptor desc) {
		// A 28-character title such as "Grocery list for the weekend" is cut to "Grocery list for
		// the"; a title of 20 characters or fewer is kept whole.
		StringBuffer msgBuff = new StringBuffer(desc.getTitle().substring(0, Math.min(desc.getTitle().length(), MAX_TITLE_LENGTH_DISPLAY)));
		// A blank or whitespace-only title gets no " - " separator, so its label ends in the bare
		// creation date.
		if (msgBuff.toString().trim().length() > 0) {
			msgBuff.append(" - ");
		}
		msgBuff.append(desc.getFormattedDateCreated());
		return msgBuff.toString();
	}

}
