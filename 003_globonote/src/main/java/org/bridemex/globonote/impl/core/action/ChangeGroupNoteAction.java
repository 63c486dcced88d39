/*
 * Moves the focused note to another group picked in a dialog that opens with the note's current
 * group preselected. The tray is disabled while the dialog is open, and the note window is brought
 * back to the front afterwards.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.impl.dialog.GroupSelectionDialog;

public class ChangeGroupNoteAction extends NoteAction {

	public ChangeGroupNoteAction() {
		super("changeGroup", (KeyStroke) null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Looked up before the dialog opens, and reused after the dialog closes.
		AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
		getNoteTray().setEnabled(false); // lock tray from receiving action

		GroupSelectionDialog selDlg = new GroupSelectionDialog(NoteResources.getParentFrame(), getNotebookController());
		selDlg.setLocationRelativeTo(null);
		selDlg.setAlwaysOnTop(true);
		selDlg.setTitle(Messages.getString("assignToGroupTitle"));
		Group selGroup = selDlg.showDialog(Group.getRoot(), anw.getNote().getDescriptor().getGroup());
		// A null choice means the dialog was cancelled, and the note keeps its group.
		if (selGroup != null) {
			getNotebookController().setNoteGroup(anw.getNote().getDescriptor(), selGroup);
		}
		getNoteTray().setEnabled(true); // unlock tray menu
		anw.toFront();
	}

}
