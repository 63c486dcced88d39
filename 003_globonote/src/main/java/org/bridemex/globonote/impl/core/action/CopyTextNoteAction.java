/*
 * Copies the selected text of the focused note window's editor to the system clipboard as a plain
 * string, and is bound to Ctrl+C under the name "copy". When nothing is selected, it does nothing.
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

public class CopyTextNoteAction extends NoteAction {

	public CopyTextNoteAction() {
		super("copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The window is used without a null check, so a note window must have focus.
		AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
		// As with cut, the clipboard receives plain text only.
		String text = anw.getEditor().getSelectedText();
		if (text == null) {
			return;
		}
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// A null owner means no lost-ownership notification.
		clip.setContents(new StringSelection(text), null);
	}

}
