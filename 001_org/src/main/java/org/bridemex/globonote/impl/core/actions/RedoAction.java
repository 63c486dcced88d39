/*
 * Redoes the last undone edit of the active note through the window's shared UndoManager, and
 * beeps instead when there is nothing to redo.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Redoes the last undone edit of the active note, unless the note is read-only.
 */
public final class RedoAction extends NoteAction {

	public RedoAction() {
		super("redo");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		NoteWindowController c = NoteWindowController.getActive();
		UndoManager undoManager = c.getUndoManager();
		// Both conditions are checked before redo, so a read-only note or an empty redo list beeps
		// rather than throwing.
		if (!c.getTextComponent().isEditable() || !undoManager.canRedo()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		try {
			undoManager.redo();
		} catch (CannotRedoException ex) {
			log.error("Unable to redo", ex);
		}
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		// Menu shortcut plus Y.
		return KeyStroke.getKeyStroke(KeyEvent.VK_Y,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
