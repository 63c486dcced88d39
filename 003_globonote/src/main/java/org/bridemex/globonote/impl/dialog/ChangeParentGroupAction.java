/*
 * Lets the user pick a new parent for the group being edited. It opens a group selection dialog
 * over the group dialog. A chosen group is written into the group dialog's shared parentGroup
 * field and shown in its read-only parent field. Whether that parent is allowed is checked later,
 * by validateInput when OK is pressed.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.Group;

/**
 * Parentグループを変更するリスナ. (ActionListener)
 *
 */
final class ChangeParentGroupAction implements ActionListener {

    private GroupDialog groupDialog;

    /**
     * Creates a new ChangeParentGroupAction object.
     *
     * @param groupDialog
     */
    ChangeParentGroupAction(GroupDialog groupDialog) {
        this.groupDialog = groupDialog;
    }

    /**
     * @param e
     */
    public final void actionPerformed(ActionEvent e) {
        GroupSelectionDialog dialog;
        (dialog = new GroupSelectionDialog(groupDialog.getDialog(), null)).setAlwaysOnTop(
                true);
        dialog.setTitle(Messages.getString("GroupDialog.selectParentGroupTitle"));
        dialog.setLocationRelativeTo(groupDialog.getDialog());

        //選択されなければnull
        Group selectedGroup;
        // A null result leaves parentGroup and the field unchanged.
        if ((selectedGroup = dialog.showDialog(Group.getRoot(), groupDialog.parentGroup)) !=
                null) {
            groupDialog.parentGroup = selectedGroup;
            groupDialog.getParentField().setText(groupDialog.parentGroup.getDescriptiveName());
        }
    }
}
