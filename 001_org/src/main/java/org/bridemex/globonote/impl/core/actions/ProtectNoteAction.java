package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Turns the password protection of the active note on or off. The note asks for the password
 * the next time it is opened.
 */
public final class ProtectNoteAction extends NoteAction {

	public ProtectNoteAction() {
		super("protectNote");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		NoteWindowController c = NoteWindowController.getActive();
		NoteDescriptor descriptor = c.getNote().getDescriptor();
		descriptor.setPasswordProtected(!descriptor.isPasswordProtected());
		// the window saves the note with its new protection
		c.setContentEditable(true);
	}
}
