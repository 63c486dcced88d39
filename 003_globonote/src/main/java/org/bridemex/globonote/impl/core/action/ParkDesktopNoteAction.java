/*
 * Tray action, bound to Alt+Shift+P, that switches between parking every visible note and showing
 * the parked notes again. The event's action command picks the branch. After each run the action
 * rewrites its own NAME and ACTION_COMMAND_KEY values, so the next command can take the other
 * branch. The constructor starts it in park mode.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;

public class ParkDesktopNoteAction extends TrayAction {
	
	public ParkDesktopNoteAction() {
		super("parkDesktopNote",
		KeyStroke.getKeyStroke(KeyEvent.VK_P,
		        KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
		
		super.putValue(Action.ACTION_COMMAND_KEY, "parkDesktopNote");
	}

	// Toggles between parking all visible notes and showing the parked ones again.
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("parkDesktopNote")) {
			// The loop walks an array copied from the collection before any status is changed, not
			// the collection itself.
			Collection<? extends NoteDescriptor> descs = getNotebookController().getVisibleNoteDescriptors();
			
			if (descs.size() > 0) {
				NoteDescriptor[] descArr = new NoteDescriptor[descs.size()];
				descs.toArray(descArr);
				for (NoteDescriptor desc : descArr) {
					getNotebookController().setStatus(NoteDescriptor.Status.PARK, desc);
				}				
			}
			// Switches to show mode only when something is parked. For example, 3 visible notes
			// are parked, so parkedCount is at least 3 and the label flips. If nothing was visible
			// and nothing is parked, the action stays in park mode.
			if (getNotebookController().parkedCount() > 0) {
				super.putValue(Action.NAME, "showParkedNote");
				super.putValue(Action.ACTION_COMMAND_KEY, "showParkedNote");
			}
		}
		else if(actionCommand.equals("showParkedNote")){
			// There is no size check here: an empty collection gives an empty array and no status
			// changes, but the action still returns to park mode.
			Collection<? extends NoteDescriptor> descs = getNotebookController().getParkedNoteDescriptors();
			NoteDescriptor[] descArr = new NoteDescriptor[descs.size()];
			descs.toArray(descArr);
			for (NoteDescriptor desc : descArr) {
				getNotebookController().setStatus(NoteDescriptor.Status.SHOW, desc);
			}
			
			super.putValue(Action.NAME, "parkDesktopNote");
			super.putValue(Action.ACTION_COMMAND_KEY, "parkDesktopNote");
			
		}
	}

	
	
}
