package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 入力を破棄してダイアログを閉じるリスナ. (ActionListener).
 *
 */
final class CancelActionListener implements ActionListener {

    private GroupDialog groupDialog;

    /**
     * Creates a new CancelActionListener object.
     *
     * @param groupDialog
     */
    CancelActionListener(GroupDialog groupDialog) {
        this.groupDialog = groupDialog;
    }

    /**
     * 終了.
     *
     * @param e
     */
    public final void actionPerformed(ActionEvent e) {
        // Clearing group makes showUpdateDialog and showCreateDialog return null. Hiding ends their blocking
        // setVisible call.
        groupDialog.group = null;
        groupDialog.getDialog().setVisible(false);
    }
}
