/*
 * Treats closing the group dialog from the window's close control as a cancel. It clears the
 * dialog's group and hides the window, so the blocking show method returns null.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ダイアログがクローズされる.
 *
 */
final class DialogClosingListener extends WindowAdapter {

    private GroupDialog groupDialog;

    /**
     * Creates a new DialogClosingListener object.
     *
     * @param groupDialog
     */
    DialogClosingListener(GroupDialog groupDialog) {
        this.groupDialog = groupDialog;
    }

    /**
     * 終了.
     *
     * @param e
     */
    public final void windowClosing(WindowEvent e) {
        groupDialog.group = null;
        groupDialog.dialog.setVisible(false);
    }
}
