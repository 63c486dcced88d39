/*
 * Opens an InfoDialog owned by the preferences dialog and centered over it when the bound control
 * fires; a new dialog is built on every press.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * InfoDialogを表示するActionListener.
 *
 */
final class ConfigureLinkListener implements ActionListener {

    private GeneralPreferencesDialog preferences;

    /**
     * Creates a new ConfigureLinkListener object.
     *
     * @param preferences 親ダイアログクラス
     */
    ConfigureLinkListener(GeneralPreferencesDialog preferences) {
        this.preferences = preferences;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent e) {
        // The preferences dialog is both owner and centering reference, so the info dialog appears
        // over it.
        InfoDialog infoDialog;
        (infoDialog = new InfoDialog(preferences.dialog)).setLocationRelativeTo(
                preferences.dialog);
        infoDialog.setVisible(true);
    }
}
