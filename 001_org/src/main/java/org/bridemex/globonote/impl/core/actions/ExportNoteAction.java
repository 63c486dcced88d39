/*
 * Exports the active note to a file chosen in a save dialog, either as plain text or as XML
 * written by NoteXmlTransfer. The format depends on which of two file filters the user has
 * selected when approving. A file name is proposed from the note title, and the chosen file is
 * kept as the starting point for the next dialog. Each filter both decides which files the chooser
 * lists and writes the file, adding its extension when needed. Success or failure is reported in a
 * message dialog, and on failure the computed target file is deleted.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.impl.core.NoteXmlTransfer;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.OptionPaneDialogs;
import org.bridemex.util.FileUtil;

/**
 * ExportNoteAction. Exports a note to a file.
 */
public final class ExportNoteAction extends NoteAction {
    /**
     * Holds the last selected file, not only its directory, and is kept per action instance; while
     * it is null the chooser starts in its default directory.
     */
    private File lastDirectory = null;
    public ExportNoteAction() {
        super("exportNote");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        NoteWindowController controller = NoteWindowController.getActive();
        // New filter instances are created on each call, and the branch below finds the chosen
        // filter by reference comparison with exactly these objects.
        TextFileFilter textFileFilter = new TextFileFilter();

        GnexFileFilter gnexFileFilter = new GnexFileFilter();

        ExtFileChooser fileChooser = new ExtFileChooser();
        fileChooser.setCurrentDirectory(lastDirectory);
        fileChooser.setDialogTitle(Messages.getString("ExportNote.exportTitle"));
        // Only the two export filters are offered, so the selected filter alone decides the output
        // format.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(textFileFilter);
        fileChooser.addChoosableFileFilter(gnexFileFilter);
        fileChooser.setAlwaysOnTop(true);
        
        String title = controller.getNote().getDescriptor().getTitle();
      
        // The proposed name is the title cut to 24 characters; if the last space in that prefix is
        // past index 20, it is cut again at that space. Example: a space at index 22 gives the
        // first 22 characters, while a last space at index 10 keeps all 24.
        int maxSize = 24;
        String proposedFile;
        int titleLength = title.length();

        // An empty title falls back to a fixed default name.
        if(titleLength <= 0){
        	proposedFile = "GloboNote";
        }else{
        	proposedFile = title.substring(0, Math.min(maxSize, titleLength));
            int idx = proposedFile.lastIndexOf(' ');
            if(idx > (maxSize - 4)){
            	proposedFile = proposedFile.substring(0, idx);
            }
        }

        fileChooser.setSelectedFile(new File(proposedFile));
        int returnVal = fileChooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File written = null;
            try {
            	// The selected file itself is stored and is handed back to setCurrentDirectory the
            	// next time the dialog opens.
            	lastDirectory = fileChooser.getSelectedFile();
                if (fileChooser.getFileFilter() == textFileFilter) {
                    // written is set before the save starts, so the catch block can delete the
                    // partly written file at this path.
                    written = TextFileFilter.withTxtExtension(lastDirectory);
                    textFileFilter.saveText(controller.getTextComponent(),
                    		lastDirectory);
                } else if (fileChooser.getFileFilter() == gnexFileFilter) {
                    written = GnexFileFilter.withGnexExtension(lastDirectory);
                    gnexFileFilter.saveNote(controller, lastDirectory);
                }

                OptionPaneDialogs
                        .showMessage(
                                AppContext.getMainWindow(),
                                Messages.getString("ExportNote.successMessage"),
                                Messages.getString("ExportNote.exportTitle"),
                                JOptionPane.INFORMATION_MESSAGE,
                                controller.getNote().getPreference()
                                        .isAlwaysOnTop());
            } catch (Exception ex) {
                // Any exception from either save lands here; this error dialog is always shown on
                // top, regardless of the note's preference.
                OptionPaneDialogs
                        .showMessage(
                                AppContext.getMainWindow(),
                                Messages.getString("ExportNote.failedMessage"),
                                Messages
                                        .getString("ExportNote.exportTitle"),
                                JOptionPane.ERROR_MESSAGE, true);
                log.error("Failed to export note", ex);
                // written stays null when the failure happened before a filter branch assigned it,
                // and then nothing is deleted.
                if (written != null) {
                    written.delete();
                }
            }
        }
    }

    /**
     * Lists directories and .gnex files and saves the whole note as XML; it is a static nested
     * class, so it holds no reference to the action.
     */
    final static class GnexFileFilter extends ExtFileChooser.ExtFileFilter {
        @Override
        public final boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            String ext = FileUtil.getExtension(file.getAbsoluteFile());

            if (".gnex".endsWith(ext)) {
                return true;
            }
            return false;
        }

        @Override
        public final String getDescription() {
            return Messages.getString("ExportNote.gnmlLabel");
        }

        public final boolean saveNote(NoteWindowController controller, File file)
                throws Exception {

            // commitChanges runs first, so the note that gets serialized includes the editor's
            // current content.
            Note note = controller.commitChanges();
            File reallyFile = withGnexExtension(file);
            // The stream is closed in finally even when writeNote throws, and the exception then
            // reaches actionPerformed, which reports it and deletes the file.
            OutputStream out = new FileOutputStream(reallyFile);
            try {
                NoteXmlTransfer transformer = new NoteXmlTransfer();
                transformer.writeNote(out, note);
                out.flush();
            } finally {
                out.close();
            }
            return true;
        }

        /**
         * Appends .gnex to the absolute path unless the current extension passes the same check
         * that accept uses; otherwise it returns the file unchanged.
         */
        private static File withGnexExtension(File file) {
            String ext = FileUtil.getExtension(file.getAbsoluteFile());
            if (ext == ""
                    || !".gnex".endsWith(ext)) {
                file = new File(file.getAbsolutePath()
                        + ".gnex");
            }
            return file;
        }

        @Override
        public final boolean accepts(File file) {
            // Reports whether the path this filter would write to, after any extension is added,
            // already exists.
            return withGnexExtension(file).exists();
        }
    }

    /**
     * Lists directories, .txt files and files with no extension, and writes the editor's plain
     * text as UTF-8.
     */
    final class TextFileFilter extends ExtFileChooser.ExtFileFilter {

        @Override
        public final boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            String ext = FileUtil.getExtension(file.getAbsoluteFile());
            
            if(ext.equals("txt")){
            	return true;
            }
            // Any other non-empty extension is hidden, while an empty one falls through and is
            // shown.
            if(!ext.isEmpty()) {
            	return false;
            }
            
            return true;
        }

        @Override
        public final String getDescription() {
            return Messages.getString("ExportNote.plainTextLabel");
        }

        public final boolean saveText(JTextComponent textC, File file)
                throws IOException {
            // Only the component's plain text is written, so the formatting is lost.
            String text = textC.getText();
            OutputStreamWriter writer;
            // "UTF8" is a charset alias that Java accepts for UTF-8.
            writer = new OutputStreamWriter(new FileOutputStream(
                    withTxtExtension(file)), "UTF8");            
            try {
                writer.write(text);
            } finally {
                writer.close();
            }
            return true;
        }

        /**
         * Appends .txt in the empty-extension branch only, so a chosen name such as notes.md is
         * written unchanged.
         */
        private static File withTxtExtension(File file) {
            String ext = FileUtil.getExtension(file.getAbsoluteFile());
            if (ext == "") {
                file = new File(file.getAbsolutePath()
                        + ".txt");
            }
            return file;
        }

        @Override
        public final boolean accepts(File file) {
            return withTxtExtension(file).exists();
        }
    }
}
