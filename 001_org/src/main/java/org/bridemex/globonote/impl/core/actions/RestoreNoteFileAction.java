package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * Restores a note from a note file, looked for first in the repository's backup folder. The
 * note comes back as a new, shown note.
 */
public final class RestoreNoteFileAction extends GlobalAction {

    public RestoreNoteFileAction() {
        super("restoreNoteFile");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ExtFileChooser fileChooser = new ExtFileChooser(AppContext.getRepositoryPath() + AppPaths.BACKUP_DIR);
        fileChooser.setDialogTitle(Messages.getPlainString("restoreNoteFileLabel"));
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new ExportNoteAction.GnexFileFilter());
        fileChooser.setAlwaysOnTop(true);
        if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        try {
            ImportNoteAction.importNote(getController(), file);
        } catch (Exception ex) {
            OptionPaneDialogs.showMessage(AppContext.getMainWindow(),
                    Messages.getString("ImportNote.failedMessage"),
                    Messages.getPlainString("restoreNoteFileLabel"), JOptionPane.ERROR_MESSAGE, true);
        }
    }
}
