/*
 * Resets the repository setting to the default path and clears the chosen mode. This matches what
 * ChangeRepositoryListener does when the default directory is picked, but with no directory
 * chooser or confirmation.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.bridemex.globonote.AppEnvironment;

/**
 * Repositoryをデフォルトに戻す.
 *
 */
final class RestoreDefaultRepositoryListener implements ActionListener {

    private GeneralPreferencesDialog preferences;

    /**
     * Creates a new RestoreDefaultRepository object.
     *
     */
    RestoreDefaultRepositoryListener(GeneralPreferencesDialog preferences) {
        this.preferences = preferences;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent e) {
        preferences.getRepositoryField().setText(AppEnvironment.getDefaultRepositoryPath());
        // A null mode also empties the label text.
        preferences.repositoryChooser.setGroup(null);
    }
}
