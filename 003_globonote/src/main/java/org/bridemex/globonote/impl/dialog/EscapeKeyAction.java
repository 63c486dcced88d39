package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * ESCキーでのダイアログクローズリスナ. (ActionListener).
 *
 */
final class EscapeKeyAction extends AbstractAction {

    private GroupDialog groupDialog;

    /**
     * Creates a new EscapeKeyAction object.
     *
     * @param groupDialog
     */
    EscapeKeyAction(GroupDialog groupDialog) {
        this.groupDialog = groupDialog;
    }

    /**
     * ActionListener. キャンセルボタンを押下する.
     *
     * @param e
     */
    public final void actionPerformed(ActionEvent e) {
        // doClick runs every listener registered on Cancel, so ESC behaves exactly like pressing
        // the button.
        groupDialog.cancelButton.doClick();
    }
}
