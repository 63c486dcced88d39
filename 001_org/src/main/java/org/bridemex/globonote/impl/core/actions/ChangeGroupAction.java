/*
 * Moves the active note into a group picked in a dialog rooted at the root group, which is also
 * given the note's current group. A null result leaves the note where it is.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.impl.dialogs.GroupSelectionDialog;

public final class ChangeGroupAction extends NoteAction {

	public ChangeGroupAction() {
		super("changeGroup");
	}

	public final void actionPerformed(ActionEvent e) {
		
		NoteWindowController c = NoteWindowController.getActive();
		
		// The note service stays disabled while the dialog is open. It is enabled again afterwards
		// whether or not a group was picked, and then the active note is brought to the front.
		getNoteService().setEnabledState(false);

		GroupSelectionDialog d = new GroupSelectionDialog(AppContext
				.getMainFrame(), getController());
		d.positionRelativeTo((Component) null);
		d.keepOnTop(true);
		d.setTitle2(Messages.getString("assignToGroupTitle"));		
		Group group = 
			d.selectGroup(Group.getRoot(), 
					c.getNote().getDescriptor().getGroup());
		
		if (group != null) {
			getController().moveNoteToGroup(c.getNote().getDescriptor(), group);
		}
		getNoteService().setEnabledState(true);
		
		c.bringToFront();
	}
}
