package org.bridemex.globonote.impl.dialogs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.util.ColorChooserDialog;

final class PreferencesDialog$12 implements ActionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$12(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void actionPerformed(ActionEvent e)
	{
		// The chooser opens on the current highlight color and copies the preferences dialog's
		// always-on-top state.
		Color newColor = ColorChooserDialog.showColorDialog(
			this.outer.getDialog(),
			Messages.getString("GeneralPreferenceDialog.highlightedColorTitle"),
			this.outer.getHighlightColorChooser().getColor(),
			this.outer.getDialog().isAlwaysOnTop());

		// On a null result the existing color stays unchanged.
		if (newColor!=null) this.outer.getHighlightColorChooser().setColor(newColor);
	}

}
