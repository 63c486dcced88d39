/*
 * Rolls the active note window into or out of compact form. The action returns without any change
 * when FadingDialog is decorated or widthFollowsMinimum is set. Alt+R is the default key.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * The action to toggle the compact state of the active note,
 * stored in the "compactNote" property.
 */
public final class CompactRollNoteAction extends NoteAction {

	public CompactRollNoteAction() {
		super("compactRollNote");
	}

	public final void actionPerformed(final ActionEvent e) {

		if (FadingDialog.isDecorated()) {
			return;
		}
		if (FadingDialog.widthFollowsMinimum) {
			return;
		}
		NoteWindowController c = NoteWindowController.getActive();
		// The new compact value is the inverse of the window's visible state, and the window's
		// floating flag is set to the same value.
		Boolean compact = !c.getNoteWindow().isVisibleState();
		c.setProperty("compactNote", compact, true);
		if (compact) {
			c.getNoteWindow().setFloating(true);
		}
		else {
			c.getNoteWindow().setFloating(false);
		}
	}
	
	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_R,
				KeyEvent.ALT_DOWN_MASK);
	}
}
