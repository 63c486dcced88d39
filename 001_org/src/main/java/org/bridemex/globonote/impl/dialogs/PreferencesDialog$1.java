package org.bridemex.globonote.impl.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * Closes the preferences dialog, telling the user when a restart is needed.
 *
 */
final class PreferencesDialog$1 implements ActionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$1(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void actionPerformed(ActionEvent e)
	{
		// Pending key edits are committed first, so they are in place before the outer handler
		// runs and before the dialog is disposed.
		this.outer.getKeysPanel().commitChanges();

		PreferencesDialog.access$100(this.outer, e);

		// The restart notice uses the dialog as its parent, so disposal must come after it.
		if (this.outer.settingsChanged) {
			OptionPaneDialogs.showInfo(
				this.outer.getDialog(),
				Messages.getString("GeneralPreferenceDialog.restartMessage"),
				this.outer.getDialog().isAlwaysOnTop());
		}

		this.outer.getDialog().dispose();
	}

}
