/*
 * Handles the browse button of the repository creator dialog. It shows the dialog's shared
 * directory chooser and, on approval, stores the chosen folder as both the custom and the selected
 * directory. It then shows the path and runs validation again.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class BrowseActionListener implements ActionListener
{
    private RepositoryCreatorDialog dialog;

    BrowseActionListener(final RepositoryCreatorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
    {
        if (RepositoryCreatorDialog.getFileChooser(dialog)
                .showOpenDialog(dialog) != JFileChooser.APPROVE_OPTION)
        {
            // Cancel or a chooser error leaves the earlier custom directory, field text and status
            // unchanged.
            return;
        }
        dialog.customDir = RepositoryCreatorDialog.getFileChooser(dialog).getSelectedFile();
        dialog.getCustomDirField().setText(dialog.customDir.getPath());
        dialog.selectedDir = dialog.customDir;
        RepositoryCreatorDialog.updateStatus(dialog);
    }

}
