package org.bridemex.globonote.impl.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * Lets the user pick a repository directory and records whether it is to be moved or switched to.
 */
final class PreferencesDialog$15 implements ActionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$15(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void actionPerformed(ActionEvent e)
	{
		// The chooser starts from the path currently in the repository field and accepts
		// directories only.
		ExtFileChooser dirDialog = new ExtFileChooser(this.outer.getRepositoryField().getText());
		dirDialog.setAlwaysOnTop(true);

		dirDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (dirDialog.showOpenDialog(this.outer.getDialog()) == JFileChooser.APPROVE_OPTION) {
			File selectedRepository = dirDialog.getSelectedFile();
			
			// The default repository path needs no move or switch, so the storage mode is cleared.
			if (new File(AppContext.getDefaultRepositoryPath()).equals(selectedRepository)) {
				this.outer.getRepositoryField().setText(selectedRepository.getAbsolutePath());
				this.outer.storageModeLabel.setMode(null);
			}
			else {

				// Being modal, setVisible blocks here until the mode dialog closes.
				RepositoryModifierDialog dialog = new RepositoryModifierDialog(this.outer.getDialog());
				dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
				dialog.setAlwaysOnTop(this.outer.getDialog().isAlwaysOnTop());
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);

				// Whether this file already exists decides which confirmation the chosen mode
				// needs.
				File repositoryFile = new File(selectedRepository, AppPaths.repositoryFileName);
				int result;

				switch (dialog.getMode()) {
				// Moving onto an existing repository needs a Yes. Any other answer leaves field
				// and mode untouched.
				case Move:
					if (repositoryFile.exists()) {
						result = OptionPaneDialogs.showYesNoCancel(
							(Component) this.outer.getDialog(), 
							(Object) Messages.getString("GeneralPreferenceDialog.repositoryAlreadyExistsMessage"),
							Messages.getString("GeneralPreferenceDialog.repositoryAlreadyExistsTitle"),
							JOptionPane.YES_OPTION,
							this.outer.getDialog().isAlwaysOnTop());

						if (result != JOptionPane.YES_OPTION) {
							return;
						}
					}
					break;
				// Switching to a directory without a repository needs a Yes. Otherwise nothing
				// changes.
				case Switch:
					if (!repositoryFile.exists()) {
						result = OptionPaneDialogs.showYesNoCancel(
							(Component) this.outer.getDialog(),
							(Object) Messages.getString("GeneralPreferenceDialog.repositoryDoesNotExistsMessage"),
							Messages.getString("GeneralPreferenceDialog.repositoryCreateTitle"),
							JOptionPane.YES_OPTION,
							this.outer.getDialog().isAlwaysOnTop());
						if (result != JOptionPane.YES_OPTION) {
							return;
						}
					}
					break;
				// Any other mode returns without touching field or mode.
				default:
					return;
				}
				// Field and mode are only updated once any needed confirmation has been given.
				this.outer.getRepositoryField().setText(selectedRepository.getAbsolutePath());
				this.outer.storageModeLabel.setMode(dialog.getMode());
			}
		}
	}

}
