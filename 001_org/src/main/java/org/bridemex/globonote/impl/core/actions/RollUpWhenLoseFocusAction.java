package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Turns on or off that the active note rolls up when it loses the focus. Windows with the native
 * decoration have no roll-up.
 */
public final class RollUpWhenLoseFocusAction extends NoteAction {

	public RollUpWhenLoseFocusAction() {
		super("rollUpWhenLoseFocus");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		if (FadingDialog.isDecorated()) {
			return;
		}
		NoteWindowController c = NoteWindowController.getActive();
		c.setProperty("rollUpWhenLoseFocus", !c.getNote().getPreference().isRollUpWhenLoseFocus(), true);
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_R,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_DOWN_MASK);
	}
}
