/*
 * Asks the notebook controller to create a new group directly under the root group, with the
 * parent frame as the dialog owner. It has no default keystroke.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Group;

public class AddGroupNoteAction extends NoteAction {

	public AddGroupNoteAction() {
		super("addGroup", (KeyStroke) null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		getNotebookController().newGroup(NoteResources.getParentFrame(), Group.getRoot());
	}

}
