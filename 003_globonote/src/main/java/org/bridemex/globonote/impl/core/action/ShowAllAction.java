/*
 * Tray action, bound to Alt+Shift+S, that sets every hidden note back to SHOW, one descriptor at a
 * time.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;

public class ShowAllAction extends TrayAction {

	public ShowAllAction() {
		super("showAllNote",
		KeyStroke.getKeyStroke(KeyEvent.VK_S,
		        KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		// The loop runs over an array copied from this collection, not over the collection while
		// statuses change. An empty collection does nothing.
		Collection<? extends NoteDescriptor> descs = getNotebookController().getHiddenNoteDescriptors();
		NoteDescriptor[] descArr = new NoteDescriptor[descs.size()];
		descs.toArray(descArr);
		for (NoteDescriptor desc : descArr) {
			getNotebookController().setStatus(NoteDescriptor.Status.SHOW, desc);
		}
	}

}
