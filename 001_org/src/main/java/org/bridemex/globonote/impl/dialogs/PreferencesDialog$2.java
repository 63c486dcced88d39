package org.bridemex.globonote.impl.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.bridemex.globonote.AppContext;

final class PreferencesDialog$2 implements ActionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$2(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void actionPerformed(ActionEvent e)
	{
		// Resetting to the default path also clears the storage mode, matching the directory
		// chooser's handling of that path.
		this.outer.getRepositoryField().setText(AppContext.getDefaultRepositoryPath());
		this.outer.storageModeLabel.setMode(null);
	}

}
