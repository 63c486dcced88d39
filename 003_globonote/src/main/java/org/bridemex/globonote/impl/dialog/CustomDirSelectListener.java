/*
 * Runs when the custom radio is chosen: it swaps which path controls are enabled and validates the
 * browsed directory.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CustomDirSelectListener implements ActionListener
{
    private RepositoryCreatorDialog dialog;

    CustomDirSelectListener(final RepositoryCreatorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
    {
        // customDir stays null until a browse is approved, so updateStatus then asks for a
        // directory and disables accept.
        dialog.selectedDir = dialog.customDir;
        dialog.getCustomDirField().setEnabled(true);
        dialog.getSelectButton().setEnabled(true);
        dialog.getDefaultDirField().setEnabled(false);
        RepositoryCreatorDialog.updateStatus(dialog);
    }
}
