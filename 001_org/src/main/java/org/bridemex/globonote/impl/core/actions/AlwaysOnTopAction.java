/*
 * Toggles the active note's always-on-top setting by negating the value in the note's preference
 * and passing the result to the window controller as the alwaysOnTop property.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Keeps the active note above other windows, or stops doing so.
 */
public final class AlwaysOnTopAction extends NoteAction {

	public AlwaysOnTopAction() {
		super("alwaysOnTop");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		NoteWindowController c = NoteWindowController.getActive();
		c.setProperty("alwaysOnTop", !c.getNote().getPreference().isAlwaysOnTop(), true);
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		// The menu shortcut mask makes the default key Ctrl+T, or Command+T where Command is the
		// menu key.
		return KeyStroke.getKeyStroke(KeyEvent.VK_T,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
