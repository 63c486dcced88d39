/*
 * Handles the repository change button. The user picks a directory, then chooses in a
 * RepositoryModifierDialog whether to switch to it or move data there, and confirms when the
 * repository must be created or already exists. Only a fully confirmed choice updates the path
 * field and the repositoryChooser mode label; every cancel returns early.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.bridemex.globonote.AppConstants;
import org.bridemex.globonote.AppEnvironment;
import org.bridemex.globonote.Messages;

/**
 * Repository変更ボタンのActionListener.
 *
 */
final class ChangeRepositoryListener implements ActionListener {

    private GeneralPreferencesDialog preferences;

    /**
     * Creates a new ChangeRepositoryListener object.
     *
     */
    ChangeRepositoryListener(GeneralPreferencesDialog preferences) {
        this.preferences = preferences;
    }

    /**
     * @param e
     */
    public final void actionPerformed(ActionEvent e) {
        JFileChooser fc;
        (fc = new JFileChooser(preferences.getRepositoryField().getText())).setFileSelectionMode(
                JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fc.showOpenDialog(preferences.getDialog());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File directory = fc.getSelectedFile();
            // File.equals compares path names. Picking the default location sets the field and
            // clears the mode without asking how to use it.
            if ((new File(AppEnvironment.getDefaultRepositoryPath())).equals(directory)) {
                preferences.getRepositoryField().setText(directory.getAbsolutePath());
                preferences.repositoryChooser.setGroup(null);

                return;
            }
            RepositoryModifierDialog dialog;
            (dialog = new RepositoryModifierDialog(preferences.getDialog())).setModalityType(
                    Dialog.ModalityType.DOCUMENT_MODAL);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
            // The exists checks test this fixed-name subdirectory, not the chosen directory
            // itself.
            File repository = new File(directory, AppConstants.REPOSITORY_DIR_NAME);
            switch (dialog.getResult()) {
                //それ以外の結果では何もしない
                default:
            return;
            //既存を使用: リポジトリが存在しなければ作成確認
            case Switch:

            if (!repository.exists()) {
                int option;
                    // YES_OPTION and OK_OPTION share the value 0, so this test accepts yes;
                    // answering no or closing the prompt returns.
                    if ((option = JOptionPane.showConfirmDialog(preferences.getDialog(),
                                Messages.getString(
                                    "GeneralPreferenceDialog.repositoryDoesNotExistsMessage"),
                                Messages.getString(
                                    "GeneralPreferenceDialog.repositoryCreateTitle"),
                                JOptionPane.YES_NO_OPTION)) != JOptionPane.OK_OPTION) {
            return;
            }
            }
            break;

            //マイグレーション: すでにリポジトリが存在すれば上書き確認
            case Move:

            // Move migrates into the directory; an existing repository there is replaced only
            // after the user agrees.
            if (repository.exists()) {
                int option;

                    if ((option = JOptionPane.showConfirmDialog(preferences.getDialog(),
                                Messages.getString(
                                    "GeneralPreferenceDialog.repositoryAlreadyExistsMessage"),
                                Messages.getString(
                                    "GeneralPreferenceDialog.repositoryAlreadyExistsTitle"),
                                JOptionPane.YES_NO_OPTION)) != JOptionPane.OK_OPTION) {
            return;
            }
            }
            break;
            }
            preferences.getRepositoryField().setText(directory.getAbsolutePath());
            preferences.repositoryChooser.setGroup(dialog.getResult());
        }
    }
}
