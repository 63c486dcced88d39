/*
 * Ctrl+P prints the focused note's text pane. Roll-up and highlight requests on the note shell are
 * ignored while printing.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.editor.GNTextPane;

public class PrintNoteAction extends NoteAction {
	
	public PrintNoteAction() {
		super("printNote", KeyStroke.getKeyStroke(KeyEvent.VK_P,
		        KeyEvent.CTRL_DOWN_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();

		anw.getShellController().setIgnoreRollUpRequest(true);
		anw.getShellController().setIgnoreHighlighRequest(true);
		GNTextPane txtCmp = (GNTextPane)anw.getEditor();
		
		try {
			// A PrinterException is only printed to the error stream and never reaches the caller.
			txtCmp.print();
		} catch (PrinterException e2) {
			e2.printStackTrace();
		}
		finally {
			// Clearing the flags in finally restores the shell even when printing throws.
			anw.getShellController().setIgnoreRollUpRequest(false);
			anw.getShellController().setIgnoreHighlighRequest(false);
		}
	}
}
