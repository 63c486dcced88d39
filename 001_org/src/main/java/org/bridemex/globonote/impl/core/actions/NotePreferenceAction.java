package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.impl.dialogs.NotePreferenceDialog;

/**
 * Opens the preferences of the active note.
 */
public final class NotePreferenceAction extends NoteAction {

	public NotePreferenceAction() {
		super("notePreference");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		editPreference(NotePreferenceDialog.Choice.FIRST);
	}

	/**
	 * Shows the dialog on the given tab (NotePreferenceDialog.Choice) and applies what was
	 * confirmed to the note window.
	 */
	public final void editPreference(final int tab) {
		NoteWindowController c = NoteWindowController.getActive();
		Note note = c.getNote();
		// The dialog starts from the window's real bounds; the window holds still while it is open.
		note.getPreference().setBounds(c.getNoteWindow().getNormalBounds());
		c.getNoteWindow().setDetached(true);
		try {
			NotePreferenceDialog dialog = new NotePreferenceDialog(AppContext.getMainFrame(),
					note.getDescriptor(), note.getPreference());
			dialog.setController(getController());
			dialog.setDataSource(c.getNoteWindow());
			if (dialog.showPreferences(tab) != null) {
				c.setProperty("bounds", note.getPreference().getBounds(), false);
				c.setProperty("all", null, true);
			}
			if (dialog.isChanged()) {
				// reschedules the alarm of the note
				getController().rescheduleAlarm(note.getDescriptor());
			}
		} finally {
			c.getNoteWindow().setDetached(false);
		}
		c.bringToFront();
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK);
	}
}
