/*
 * Inserts an image into the active note. actionPerformed locks and raises the window, limits the
 * shared chooser to image files, and shows a modal URLFileDialog with copy and fit-to-note
 * options. It then stores both choices and starts an InsertImageWorker under a loading dialog. The
 * worker measures the image if fit-to-note is set, and optionally downloads it into the note's
 * storage. It builds the image attributes off the event thread. done() then places a placeholder
 * over the selection captured when the worker was built, or warns and reopens the dialog for
 * another attempt.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

import org.brisarex.editor.util.EditorUtil;
import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.impl.dialogs.URLFileDialog;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.FileFilters;
import org.bridemex.globonote.util.ImageSizer;
import org.bridemex.globonote.util.NoteUtils;
import org.bridemex.globonote.util.OptionPaneDialogs;

public class InsertImageAction extends NoteAction {

    /**
     * Each worker captures its dialog, note, text pane and selection on the event thread, so a
     * caret move during loading does not change where the image goes.
     */
    final class InsertImageWorker extends SwingWorker {

        private URLFileDialog dialog;
        private Note note;
        private NoteTextPane textPane;
        private String altText = "";
        private URL imageUrl;
        /**
         * These stay -1 only until the constructor reads the pane's selection. done() clamps them
         * to the document length.
         */
        private int selectionStart = -1;
        private int selectionEnd = -1;
        /**
         * Set only when a copy is attempted. done() deletes it on cancel.
         */
        private File tempFile;

        public InsertImageWorker(URLFileDialog dialog, Note note, NoteTextPane textPane) {
            this.dialog = dialog;
            this.note = note;
            this.textPane = textPane;
            this.imageUrl = dialog.getUrl();
            this.altText = NoteUtils.getFileName(imageUrl);
            selectionStart = textPane.getSelectionStart();
            selectionEnd = textPane.getSelectionEnd();
        }

        /**
         * Runs on the worker thread. A null result means failure, and done() reports it as an
         * unreadable image.
         */
        private AttributeSet buildImageAttributes() throws Exception {
            SimpleAttributeSet a = new SimpleAttributeSet();
            // The size stays -1 by -1 when fit-to-note is off or measuring returns null.
            int w = -1;
            int h = -1;
            String s = altText;
            String sUrl;

            if (dialog.isFitToNote()) {
                try {
                    Dimension dim = ImageSizer.measure(imageUrl, textPane);
                    if (dim != null) {
                        w = dim.width;
                        h = dim.height;
                    }
                } catch (java.lang.IllegalArgumentException ex) {
                    logger.debug(new StringBuilder().append("Cannot get image size of ").append(imageUrl.toString()).toString());
                    return null;
                }
            }

            if (dialog.isCreateCopy()) {
                // The copy is named from the alt text, which comes from the URL's file name.
                tempFile = getNoteFile(note, altText);                    
                try {
                    NoteUtils.download(tempFile, imageUrl);
                    imageUrl = tempFile.toURI().toURL();
                    // For a copied file named photo.png, the source becomes "gndb:photo.png".
                    // There is no "file:" segment, unlike InsertFileAction.
                    sUrl = new StringBuilder("gndb:").append(tempFile.getName()).toString();
                } catch (IOException ex) {
                    logger.error("Cannot create image file", ex);
                    // A failed download removes the partial file and returns null.
                    tempFile.delete();
                    return null;
                }
            } else {
                sUrl = imageUrl.toString();
            }

            // Fills the empty set a with the image's attributes: source, alt text and size.
            EditorUtil.insertImage((NoteDocument) textPane.getDocument(), a, sUrl, s, w, h);
            System.gc();
            logger.trace("Image attribute ready.");
            return a;
        }

        @Override
        protected void done() {
            try {
                logger.debug("Image loaded.");
                AttributeSet attributes = (AttributeSet) get();
                // On failure the same dialog is shown again. The retry worker reads its URL from
                // the dialog, not from the local url, which only tests for cancellation. The retry
                // has no loading dialog and saves no preferences.
                if (attributes == null) {
                    OptionPaneDialogs.showMessage(
                        AppContext.getMainFrame(),
                        Messages.getString("InsertImage.errorReadingImage") + imageUrl,
                        Messages.getString("InsertImage.insertImageTitle"),
                        JOptionPane.WARNING_MESSAGE,
                        true);
                    URL url = dialog.showDialog(Messages.getString("InsertImage.enterUrlMessage"), "", Messages.getString("InsertImage.insertImageTitle"));
                    if (url == null) {
                        return;
                    }
                    InsertImageWorker w = new InsertImageWorker(dialog, note, textPane);
                    w.execute();
                } else {
                    try {
                        NoteDocument doc = (NoteDocument) textPane.getDocument();
                        // The captured selection is clamped, because the document may have shrunk
                        // while loading. A selection of 40–50 in a document now 45 long becomes
                        // 40–45.
                        int l = textPane.getDocument().getLength();
                        doc.insertPlaceholder(Math.min(selectionStart, l),
                                Math.min(selectionEnd, l), attributes);
                    } catch (Exception ex) {
                        logger.error("Failed to insert image", ex);
                    }
                }

            } catch (CancellationException ex) {
                // On cancel, any copied file is deleted at once, not at exit as in
                // InsertFileAction.
                if (tempFile != null) {
                    tempFile.delete();
                }
            } catch (InterruptedException ex) {
                logger.debug("", ex);
                return;
            } catch (ExecutionException ex) {
                logger.debug("", ex);
                return;
            }
        }

        @Override
        protected Object doInBackground() throws Exception {
            // The attribute set, or null, reaches done() through get().
            return buildImageAttributes();
        }
    }

    public InsertImageAction() {
        super("insertImage");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        NoteWindowController noteWindow = NoteWindowController.getActive();
        NoteDescriptor nd = noteWindow.getNote().getDescriptor();
        if (nd.isLocked()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The window is raised and locked only for as long as the modal dialog is open.
        noteWindow.raiseWindow(true);
        noteWindow.setLocked(true);

        ExtFileChooser fc = AppContext.getFileChooser();

        Preferences prefs = Preferences.userRoot().node("/org/bridemex/globonote");

        // Only the image filter remains, and accept-all is off, so the chooser offers image files
        // only.
        fc.setFileFilter(FileFilters.getImageFileFilter());
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setAcceptAllFileFilterUsed(false);

        URLFileDialog dialog = new URLFileDialog(AppContext.getMainFrame(), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setAlwaysOnTop2(true);

        dialog.setCreateCopy(prefs.getBoolean("Editor.insertImageCreateCopy", true));
        // Fit-to-note is offered, with the stored choice or true as its initial state.
        dialog.configureFitToNote(true, prefs.getBoolean("Editor.insertImageFitToNote", true));
        dialog.setFileChooser(fc);
        dialog.centerDialog(null);
        URL url = dialog.showDialog(Messages.getString("InsertImage.enterUrlMessage"), "", Messages.getString("InsertImage.insertImageTitle"));
        // Restored before the null check, so a cancel also unlocks the window.
        noteWindow.raiseWindow(false);
        noteWindow.setLocked(false);
        if (url == null) {
            return;
        }

        // Both options are saved only after the user confirms a URL.
        prefs.putBoolean("Editor.insertImageCreateCopy", dialog.isCreateCopy());
        prefs.putBoolean("Editor.insertImageFitToNote", dialog.isFitToNote());

        // The text pane is captured here, and the worker's constructor reads its current
        // selection.
        InsertImageWorker insertImageWorker = new InsertImageWorker(dialog, noteWindow.getNote(), (NoteTextPane)noteWindow.getTextComponent());
        new WorkerLoadingDialog(noteWindow, insertImageWorker, Messages.getString("InsertImage.loadingImageMessage"), Messages.getString("InsertImage.loadlingImageTooltip"), logger);
        insertImageWorker.execute();
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        return KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | java.awt.event.KeyEvent.SHIFT_DOWN_MASK);
    }
    /**
     * A shared static logger, also used by the inner worker.
     */
    private static Logger logger = Logger.getLogger(InsertImageAction.class);
}
