/*
 * Alt+Enter opens the preference dialog for the focused note at its Appearance section;
 * showPreference can also be called with any other section. While the dialog runs, roll-up and
 * highlight requests on the note shell are ignored and the tray is disabled. Both are restored
 * after the result is applied.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.impl.dialog.NotePreferenceDialog;

public class PreferenceNoteAction extends NoteAction {
	
	public PreferenceNoteAction() {
		super("notePreference", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
		        KeyEvent.ALT_DOWN_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		showPreference(NotePreferenceDialog.Section.Appearance);
	}

	public void showPreference(NotePreferenceDialog.Section sectionToDisplay) {
		AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();

		Note n = anw.getNote();
		anw.getShellController().setIgnoreRollUpRequest(true);
		anw.getShellController().setIgnoreHighlighRequest(true);
		
		// Copies the shell's current bounds into the note's preference before the dialog reads
		// that preference.
		n.getPreference().setBounds(anw.getShellController().getShellBounds());
		getNoteTray().setEnabled(false);
		
		NotePreferenceDialog prefDlg = new NotePreferenceDialog(
		        NoteResources.getParentFrame(),
		        n.getDescriptor(), n.getPreference());
		
		prefDlg.setNotebookController(getNotebookController());
		PreferenceProfile profile = prefDlg.showDialog(sectionToDisplay);

		// Only a non-null profile refreshes the window, passing along whether the note body was
		// changed.
		if (profile != null) {
			anw.updateProperties("all", null, prefDlg.isNoteBodyModified());
		}

		// The alarm is rescheduled even when the profile is null, as long as the dialog reports a
		// schedule change.
		if (prefDlg.isAlarmScheduleChanged()) {
			getNotebookController().updateNoteAlarm(n.getDescriptor());
		}

		prefDlg = null;
		getNoteTray().setEnabled(true);
		
		// The window is brought to the front before the shell goes back to handling roll-up and
		// highlight requests.
		anw.toFront();
		anw.getShellController().setIgnoreRollUpRequest(false);
		anw.getShellController().setIgnoreHighlighRequest(false);

	}
}
