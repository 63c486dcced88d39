package org.bridemex.globonote.impl.core.updater;

import org.bridemex.globonote.impl.dialog.ProgressDialog;

/**
 * ダイアログを表示する.
 *
 */
final class ShowDialogRunnable implements Runnable {

    /** ダイアログ. */
    private ProgressDialog dialog;

    /**
     * Creates a new ShowDialogRunnable object.
     *
     * @param controller 呼び出し元 (使用しない)
     * @param dialog ダイアログ
     */
    ShowDialogRunnable(UpdateController controller, ProgressDialog dialog) {
        // The controller argument is not kept; only the dialog is referenced.
        this.dialog = dialog;
    }

    /**
     * ダイアログを表示する.
     */
    public final void run() {
        // If the dialog is modal, this call blocks until the dialog is hidden.
        dialog.setVisible(true);
    }
}
