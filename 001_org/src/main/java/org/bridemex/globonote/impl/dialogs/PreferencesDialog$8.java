package org.bridemex.globonote.impl.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreferencesDialog$8 implements ActionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$8(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void actionPerformed(ActionEvent e)
	{
		// The password dialog shares the outer session holder, runs in protected-note mode and is
		// centred on the preferences dialog.
		DialogWindow dialog = new ChangePasswordDialog(
				this.outer.getDialog(), this.outer.sessionHolder,
				ChangePasswordDialog.Mode.PROTECTED_NOTE);
		dialog.setLocationRelativeTo(this.outer.getDialog());
		dialog.setVisible(true);
	}

}
