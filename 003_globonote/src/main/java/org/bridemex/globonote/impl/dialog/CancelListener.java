package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * ダイアログをクローズするAction.
 *
 */
final class CancelListener extends AbstractAction {

    private GeneralPreferencesDialog preferences;

    /**
     * Creates a new CancelListener object.
     *
     * @param preferences
     */
    private CancelListener(GeneralPreferencesDialog preferences) {
        this.preferences = preferences;
    }

    /**
     * Creates a new CancelListener object.
     *
     * @param preferences
     */
    CancelListener(GeneralPreferencesDialog preferences, byte b) {
        this(preferences);
    }

    /**
     * ActionListener. ダイアログをクローズする.
     *
     * @param e
     */
    public final void actionPerformed(ActionEvent e) {
        // Disposes rather than hides, which releases the dialog's native resources. Nothing
        // entered in the dialog is applied here.
        preferences.dialog.dispose();
    }
}
