package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.impl.core.NoteXmlTransfer;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * Imports a note file written by ExportNoteAction as a new note.
 */
public final class ImportNoteAction extends NoteAction {
    /**
     * Last chosen file, the chooser's start location on the next import.
     */
    private File lastDirectory = null;

    public ImportNoteAction() {
        super("importNote");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        File file = chooseAndImport(getController(), lastDirectory, Messages.getString("ImportNote.importTitle"));
        if (file != null) {
            lastDirectory = file;
        }
    }

    /**
     * Asks for a note file, starting in the folder, and imports it; a failure is reported.
     *
     * @return the file chosen, or null when cancelled
     */
    static File chooseAndImport(INotebookController controller, File folder, String title) {
        ExtFileChooser fileChooser = new ExtFileChooser(folder);
        fileChooser.setDialogTitle(title);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new ExportNoteAction.GnexFileFilter());
        fileChooser.setAlwaysOnTop(true);
        if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = fileChooser.getSelectedFile();
        try {
            importNote(controller, file);
        } catch (Exception ex) {
            OptionPaneDialogs.showMessage(AppContext.getMainWindow(),
                    Messages.getString("ImportNote.failedMessage"), title, JOptionPane.ERROR_MESSAGE, true);
            Logger.getLogger(ImportNoteAction.class).error("Failed to import note", ex);
        }
        return file;
    }

    /**
     * Reads the file into a new note of the default group, with its attachments, shows the note
     * and saves it.
     */
    static Note importNote(INotebookController controller, File file) throws Exception {
        Note note = controller.createNote();
        InputStream in = new FileInputStream(file);
        try {
            new NoteXmlTransfer().readNote(in, note);
        } finally {
            in.close();
        }
        controller.setStatus(NoteDescriptor.Status.SHOW, note.getDescriptor());
        controller.saveNote(note);
        return note;
    }
}
