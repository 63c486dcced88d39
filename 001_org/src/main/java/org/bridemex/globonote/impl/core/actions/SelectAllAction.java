/*
 * Selects all the text of the active note's text component, with menu shortcut plus A as its key.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;

public final class SelectAllAction extends NoteAction {

	public SelectAllAction() {
		super("selectAll");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Selecting changes no text, so locked or read-only notes are selected as well.
		NoteWindowController.getActive().getTextComponent().selectAll();
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_A,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
