/*
 * Attaches a file or URL to the active note as a link. actionPerformed locks and raises the
 * window, configures the shared file chooser, and shows a modal URLFileDialog. It then saves the
 * copy preference and starts an AttachFileWorker with a loading dialog bound to it. The worker's
 * prepareLink runs off the event thread, optionally copying the file into the note's storage, and
 * returns the href. done() runs back on the event thread and either warns about an empty href or
 * inserts link text whose anchor holds that href and the file name.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.impl.dialogs.URLFileDialog;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.FileFilters;
import org.bridemex.globonote.util.NoteUtils;
import org.bridemex.globonote.util.OptionPaneDialogs;

/** 
 * insert file. 
 */
public final class InsertFileAction extends NoteAction {
    /**
     * One worker per insert. It is built on the event thread after the dialog closes, and reads
     * the chosen URL from the dialog at construction.
     */
    final class AttachFileWorker extends SwingWorker {
        private URLFileDialog dialog;
        private NoteWindowController editor;
        /**
         * The file name taken from the URL. It is used both as the name for a copied file and as
         * the anchor's ALT text.
         */
        private String linkText = "";
        private URL url;
        /**
         * These fields stay null unless a copy was requested, and done() checks both before
         * cleaning up after a cancel.
         */
        private File file = null;
        private NoteUtils.CancelFlag fileCopier = null;
        public AttachFileWorker(URLFileDialog dialog, NoteWindowController editor) {
            this.dialog = dialog;
            this.editor = editor;
            this.url = dialog.getUrl();
            linkText = NoteUtils.getFileName(url);
        }

        /**
         * compile link for file, copying the file into the note first if requested
         */
        private String prepareLink() throws Exception {
            // The href defaults to the URL's text. It stays that way when no copy is asked for, or
            // when a MalformedURLException occurs.
            String s = url.toString();
            if (dialog.isCreateCopy()) {
                file = getNoteFile(editor.getNote(),linkText);
                fileCopier = new NoteUtils.CancelFlag();
                try {
                    // The shared CancelFlag lets done() stop this copy if the worker is cancelled.
                    NoteUtils.downloadCancellable(file, url, fileCopier);
                    // url is switched to the local copy, so a later warning in done() shows the
                    // local path.
                    url = file.toURI().toURL();
                    // For a copied file named notes.pdf, the href becomes "gndb:file:notes.pdf".
                    s = new StringBuilder("gndb:file:").append(file.getName()).toString();
                } catch (MalformedURLException ex) {
                    // MalformedURLException extends IOException, so it must be caught first. Here
                    // the file is kept and the href stays the original URL.
                    log.info((String)null, ex);
                } catch (IOException ex) {
                    log.error("Cannot copy file", ex);
                    // On a failed copy, the partial file is removed and the href is emptied, which
                    // done() turns into a warning dialog.
                    file.delete();
                    s = "";
                }
            }
            log.trace("File ready.");
            return s;
        }

        @Override
        protected void done() {
            try {
                log.debug("done(). File is ready to be used.");
                // get() rethrows a cancellation or a background failure, and those are handled by
                // the catches below.
                String s = (String) get();
                // Only a null or empty href counts as a read failure here; a failed copy
                // returns an empty href.
                if (s == null || s.isEmpty()) {
                    OptionPaneDialogs.showMessageDialog(
                        AppContext.getMainFrame(),
                        Messages.getString("InsertFile.errorReadingFile") + url.toString(),
                        Messages.getString("InsertFile.attachFileTitle"),
                        JOptionPane.WARNING_MESSAGE);
                    return;
                }
                try {
                    // The outer set maps HtmlTag.A to a nested set holding the HREF and ALT
                    // values.
                    SimpleAttributeSet linkAttributes = new SimpleAttributeSet();
                    SimpleAttributeSet anchorAttributes = new SimpleAttributeSet();
                    linkAttributes.addAttribute(HtmlTag.A, anchorAttributes);
                    anchorAttributes.addAttribute(HtmlTag.HtmlAttribute.HREF, s);
                    anchorAttributes.addAttribute(HtmlTag.HtmlAttribute.ALT, linkText);

                    ((NoteTextPane) editor.getTextComponent()).insertTemporaryText(dialog.getDisplayText(), linkAttributes);

                } catch (BadLocationException ex) {
                    log.error("Failed to attach file to document", ex);
                } catch (Exception ex) {
                    log.error("Failed to insert file", ex);
                }


            } catch (CancellationException ex) {
                // On cancel, the copy is told to stop through its flag, and any copied file is
                // only scheduled for deletion when the JVM exits.
                log.debug("Attach file cancelled",ex);
                if (fileCopier != null) {
                    fileCopier.setCancelled(true);
                }
                if (file != null) {
                    file.deleteOnExit();
                }
                    
            } catch (InterruptedException ex) {
                // Interrupts and background exceptions are only logged at debug level, and no
                // dialog is shown.
                log.debug("",ex);
                return;
            } catch (ExecutionException ex) {
                log.debug("",ex);
                return;
            }
        }

        @Override
        protected Object doInBackground() throws Exception {
            // Runs on a worker thread; the returned string reaches done() through get().
            return prepareLink();
        }
    }

    public InsertFileAction() {
        super("insertFile");
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        // Uses the active note window, unlike InsertBulletAction, which uses the event source.
        NoteWindowController model = NoteWindowController.getActive();
        NoteDescriptor note = model.getNote().getDescriptor();
        if (note.isLocked()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        NoteWindowController noteWindowController = model;
        // The window stays raised and locked only while the modal dialog is open. Both are undone
        // before the result is checked, so a cancel restores them too.
        noteWindowController.raiseWindow(true);
        noteWindowController.setLocked(true);
        NoteTextPane textComponent = (NoteTextPane) model.getTextComponent();
        // The chooser is shared. Here the image filter is removed and the accept-all filter is
        // enabled, the opposite of InsertImageAction.
        ExtFileChooser fc = AppContext.getFileChooser();
        Preferences prefs = Preferences.userRoot().node("/org/bridemex/globonote");
        fc.removeChoosableFileFilter(FileFilters.getImageFileFilter());
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setAcceptAllFileFilterUsed(true);
        URLFileDialog dialog = new URLFileDialog(AppContext.getMainFrame(), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setAlwaysOnTop2(true);
        // The copy option defaults to true until the user's last choice has been stored.
        dialog.setCreateCopy(prefs.getBoolean("Editor.insertFileCreateCopy", true));
        dialog.setFileChooser(fc);
        dialog.centerDialog(null);
        // The selected text becomes the dialog's initial display text, and it is null when nothing
        // is selected.
        String s = textComponent.getSelectedText();
        URL icon = dialog.showDialogWithText(Messages.getString("InsertFile.enterUrlMessage"), "", Messages.getString("InsertFile.attachFileTitle"), s);
        noteWindowController.raiseWindow(false);
        noteWindowController.setLocked(false);
        // A null URL means the dialog was dismissed, and the preference is left unchanged.
        if (icon == null) {
            return;
        }

        prefs.putBoolean("Editor.insertFileCreateCopy", dialog.isCreateCopy());
        AttachFileWorker attachFileWorker = new AttachFileWorker(dialog, noteWindowController);
        // The loading dialog is bound to the worker before execute() starts it, and the instance
        // is not kept.
        new WorkerLoadingDialog(noteWindowController, attachFileWorker, Messages.getString("InsertFile.attachingFileMessage"), Messages.getString("InsertFile.attachingFileTooltip"), log);
        attachFileWorker.execute();
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // The menu shortcut key plus Shift and F.
        return KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | java.awt.event.KeyEvent.SHIFT_DOWN_MASK);
    }
}
