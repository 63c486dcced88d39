/*
 * Toggles the lock flag of the active note. The descriptor is flipped first, then its new state
 * goes to the window controller as the lockNote property.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Makes the active note read-only, or editable again.
 */
public final class LockNoteAction extends NoteAction {

	public LockNoteAction() {
		super("lockNote");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		NoteWindowController c = NoteWindowController.getActive();
		NoteDescriptor descriptor = c.getNote().getDescriptor();
		// This must run before setProperty, so the controller receives the state just set: a
		// locked note sends false.
		descriptor.setLocked(!descriptor.isLocked());
		c.setProperty("lockNote", descriptor.isLocked(), true);
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		// Ctrl+L, or Command+L where Command is the menu shortcut key.
		return KeyStroke.getKeyStroke(KeyEvent.VK_L,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
