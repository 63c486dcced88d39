/*
 * Runs when the default radio is chosen, including the doClick during dialog construction. It
 * selects the home directory, enables only the default path field and runs validation again.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DefaultDirSelectListener implements ActionListener
{
    private RepositoryCreatorDialog dialog;

    DefaultDirSelectListener(final RepositoryCreatorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
    {
        dialog.selectedDir = dialog.homeDir;
        dialog.getDefaultDirField().setEnabled(true);
        dialog.getCustomDirField().setEnabled(false);
        dialog.getSelectButton().setEnabled(false);
        RepositoryCreatorDialog.updateStatus(dialog);
    }

}
