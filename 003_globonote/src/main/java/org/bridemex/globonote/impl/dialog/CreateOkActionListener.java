/*
 * Handles OK when a group is created. If the input validates, it builds a Group with the trimmed
 * name, an empty image source and the dialog's parent group, stores it on the dialog and hides the
 * dialog.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.bridemex.globonote.core.dao.Group;

/**
 * 新規グループ作成時のOKボタンリスナ. (ActionListener).
 *
 */
final class CreateOkActionListener implements ActionListener {

    private GroupDialog groupDialog;

    CreateOkActionListener(GroupDialog groupDialog) {
        this.groupDialog = groupDialog;
    }

    public final void actionPerformed(ActionEvent e) {
        //-- 検証NG
        if (!groupDialog.validateInput()) {
            // The dialog stays open and its group field is left unchanged.
            return;
        }

        //-- 名前、親 (the id is assigned when the notebook stores the group)
        Group group = new Group();
        group.setName(groupDialog.getNameField().getText().trim());
        group.setImgSrc("");
        group.setParent(groupDialog.parentGroup);
        groupDialog.group = group;
        groupDialog.getDialog().setVisible(false);
    }
}
