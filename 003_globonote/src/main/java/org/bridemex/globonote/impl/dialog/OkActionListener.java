/*
 * Applies an edited group when OK is pressed in update mode. Invalid input keeps the dialog open;
 * otherwise the trimmed name and the chosen parent are written to the same group object, and the
 * dialog is hidden.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 既存グループ更新時のOKボタンリスナ. (ActionListener).
 *
 */
final class OkActionListener implements ActionListener {

    private GroupDialog groupDialog;

    /**
     * Creates a new OkActionListener object.
     *
     * @param groupDialog
     */
    OkActionListener(GroupDialog groupDialog) {
        this.groupDialog = groupDialog;
    }

    /**
     * 終了.
     *
     * @param e
     */
    public final void actionPerformed(ActionEvent e) {
        //-- 検証NG
        if (!groupDialog.validateInput()) {
            return;
        }

        //-- 名前、親
        groupDialog.getGroup().setName(groupDialog.getNameField().getText().trim());
        groupDialog.getGroup().setImgSrc("");
        groupDialog.getGroup().setParent(groupDialog.parentGroup);
        // Hiding ends the blocking setVisible in showUpdateDialog.
        groupDialog.getDialog().setVisible(false);
    }
}
