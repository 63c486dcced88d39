/*
 * Copies the active note's selection to the system clipboard as a GNoteTransferable. The
 * transferable carries both the plain selected text and a PasteContent built from the note's id
 * and the selection as GloboNote text, so a paste can use either form. The default key is C with
 * the menu modifier.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.GNoteTransferable;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.editor.PasteContent;

public final class CopyAction extends NoteAction {

	public CopyAction() {
		super("copy");
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		
		NoteWindowController c = NoteWindowController.getActive();
		NoteTextPane textPane = (NoteTextPane) c.getTextComponent();
		
		String selectedText = textPane.getSelectedText();
		String contentXML = textPane.getSelectedGloboNoteText();
		
		Clipboard sc = Toolkit.getDefaultToolkit().getSystemClipboard();
		PasteContent pc = new PasteContent(
				c.getNote().getDescriptor().getId(), contentXML);
		// No clipboard owner is passed, so nothing is told when other contents later replace
		// these.
		sc.setContents(
				new GNoteTransferable(selectedText, pc), 
				null);
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_C, 
				Toolkit.getDefaultToolkit()
		                .getMenuShortcutKeyMask());
	}
}
