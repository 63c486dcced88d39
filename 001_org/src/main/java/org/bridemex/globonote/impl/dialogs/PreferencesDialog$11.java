package org.bridemex.globonote.impl.dialogs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.util.ColorChooserDialog;

final class PreferencesDialog$11 implements ActionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$11(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void actionPerformed(ActionEvent e)
	{
		// The chooser opens on the current color and copies the preferences dialog's always-on-top
		// state.
		Color newColor = ColorChooserDialog.showColorDialog(
			this.outer.getDialog(),
			Messages.getString("GeneralPreferenceDialog.alwaysOnTopColorTitle"),
			this.outer.getAlwaysOnTopColorChooser().getColor(),
			this.outer.getDialog().isAlwaysOnTop());

		// On a null result the existing color stays unchanged.
		if (newColor!=null) this.outer.getAlwaysOnTopColorChooser().setColor(newColor);
	}

}
