package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Prints the text of the active note through the print dialog.
 */
public final class PrintNoteAction extends NoteAction {

	public PrintNoteAction() {
		super("printNote");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		NoteWindowController c = NoteWindowController.getActive();
		Window window = c.getWindowFrame();
		// The note must neither hide the print dialog nor roll up while it is open.
		boolean onTop = window.isAlwaysOnTop();
		window.setAlwaysOnTop(false);
		c.getNoteWindow().setDetached(true);
		try {
			c.getTextComponent().print();
		} catch (PrinterException ex) {
			log.error("Failed to print note", ex);
		} finally {
			c.getNoteWindow().setDetached(false);
			window.setAlwaysOnTop(onTop);
		}
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_P,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
