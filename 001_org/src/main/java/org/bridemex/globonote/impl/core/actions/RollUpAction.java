package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.core.swing.PanelState;

/**
 * Rolls the active note up to its title bar, or down again. Windows with the native decoration
 * have no roll-up, as the menus, which leave the item out.
 */
public final class RollUpAction extends NoteAction {

	public RollUpAction() {
		super("rollUp");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		if (FadingDialog.isDecorated()) {
			return;
		}
		PanelState window = NoteWindowController.getActive().getNoteWindow();
		window.setFloating(!window.isFloating());
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_R,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
