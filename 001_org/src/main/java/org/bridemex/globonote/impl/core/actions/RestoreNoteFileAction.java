package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.GlobalAction;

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
        ImportNoteAction.chooseAndImport(getController(), new File(AppContext.getRepositoryPath() + AppPaths.BACKUP_DIR),
                Messages.getPlainString("restoreNoteFileLabel"));
    }
}
