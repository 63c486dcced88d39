/*
 * Undoes the last edit of the active note through the window's UndoManager, and beeps instead when
 * the text is read-only or nothing is left to undo.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Undoes the last edit of the active note, unless the note is read-only.
 */
public final class UndoAction extends NoteAction {

	public UndoAction() {
		super("undo");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		NoteWindowController c = NoteWindowController.getActive();
		UndoManager undoManager = c.getUndoManager();
		// Checking first keeps the common empty case a beep rather than an exception.
		if (!c.getTextComponent().isEditable() || !undoManager.canUndo()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		try {
			undoManager.undo();
		} catch (CannotUndoException ex) {
			log.error("Unable to undo", ex);
		}
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		// Menu shortcut plus Z.
		return KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
