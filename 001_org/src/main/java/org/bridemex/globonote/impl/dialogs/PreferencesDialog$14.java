package org.bridemex.globonote.impl.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreferencesDialog$14 implements ActionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$14(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void actionPerformed(ActionEvent e)
	{
		// The link settings dialog is owned by the preferences dialog, copies its always-on-top
		// state and is centred on it.
		LinkDetectionSettingsDialog linkSettings = new LinkDetectionSettingsDialog(this.outer.dialog);
		linkSettings.setAlwaysOnTop(this.outer.dialog.isAlwaysOnTop());
		linkSettings.setLocationRelativeTo(this.outer.dialog);
		linkSettings.setVisible(true);
	}

}
