/*
 * Cuts the selected text of the focused note to the system clipboard as plain text; bound to
 * Ctrl+X. A locked note gets a beep, and with no selection nothing happens.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;

public class CutTextNoteAction extends NoteAction {

	public CutTextNoteAction() {
		super("cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
		if (anw.getNote().getDescriptor().isLocked()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		String text = anw.getEditor().getSelectedText();
		if (text == null) {
			return;
		}
		// The text was read before the selection is removed. It goes on the clipboard with no
		// owner, so no notice arrives when another program replaces it.
		anw.getEditor().replaceSelection("");
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection ss = new StringSelection(text);
		clip.setContents(ss, null);
	}

}
