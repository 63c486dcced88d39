/*
 * Puts keyboard focus on the group dialog's name field when the window first opens, so the user
 * can type a name without clicking.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ダイアログがオープンしたときに、名前テキストフィールドにフォーカスを設定する.
 *
 */
final class NameFieldFocusListener extends WindowAdapter {

    private GroupDialog groupDialog;

    /**
     * Creates a new NameFieldFocusListener object.
     *
     * @param groupDialog
     */
    NameFieldFocusListener(GroupDialog groupDialog) {
        this.groupDialog = groupDialog;
    }

    /**
     * @param e
     */
    public final void windowOpened(WindowEvent e) {
        groupDialog.getNameField().requestFocusInWindow();
    }
}
