/*
 * Ctrl+A selects all content in the focused note's editor.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;

public class SelectAllNoteAction extends NoteAction {

	public SelectAllNoteAction() {
		super("selectAll", KeyStroke.getKeyStroke(KeyEvent.VK_A,
		        KeyEvent.CTRL_DOWN_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		// This relies on a focused note window existing when the action fires.
		AbstractNoteWindow.getFocusedNoteWindow().getEditor().selectAll();
	}

}
