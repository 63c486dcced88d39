/*
 * Opens the about dialog when the tray action fires. The dialog is owned by the shared parent
 * frame, kept above other windows, and centred on the screen.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.impl.dialog.AboutDialog;

public class AboutAction extends TrayAction {

	public AboutAction() {
		super("about", KeyStroke.getKeyStroke(""));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		JDialog dlg = new AboutDialog(NoteResources.getParentFrame());
		dlg.setAlwaysOnTop(true);
		dlg.setLocationRelativeTo(null);
		dlg.setVisible(true);
	}

}
