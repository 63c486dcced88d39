/*
 * Group-selection action with no shortcut. It supplies the show status and a localized dialog
 * title to AbstractSelectGroupAction.
 */
package org.bridemex.globonote.impl.core.action;

import java.util.Set;

import javax.swing.KeyStroke;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;

public class SelectShowGroupAction extends AbstractSelectGroupAction {

	public SelectShowGroupAction() {
		super("selectShowGroup", (KeyStroke) null);
	}

	/**
	 * Shows all chosen groups in one controller call, rather than one call per note.
	 */
	void executeSetStatus(Set<Group> groups) {
		getNotebookController().setStatus(
		        NoteDescriptor.Status.SHOW, groups);
	}
	
	String getDialogTitle() {
		return Messages.getString("selectShowGroupTitle");
	}
}
