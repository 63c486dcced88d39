/*
 * Note action registered under "sendTo" with Ctrl+Enter as its shortcut. Handling an event reads
 * nothing from the note or the event and writes one fixed line to standard output.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;

public class SendNoteAction extends NoteAction {

	public SendNoteAction() {
		super("sendTo", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
		        KeyEvent.CTRL_DOWN_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		System.out.println("send action");
	}

}
