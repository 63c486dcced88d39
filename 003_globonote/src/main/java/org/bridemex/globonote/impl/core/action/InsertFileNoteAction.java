/*
 * Attaches a file or URL to the focused note as a hyperlink. attachFile sets the note's shell to
 * ignore roll-up and highlight requests and shows a modal URL/file dialog seeded with the selected
 * text. It then clears those flags and, if a URL was chosen, stores the copy preference and runs
 * AttachFileWorker under an ActionLoadingWindow. The worker can copy the source into the notebook
 * folder off the event thread. Its done() method, on the event thread, then inserts the dialog's
 * display text carrying a link attribute, or shows a warning when the href is empty. Locked notes
 * get a beep and are left unchanged.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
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

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.editor.GNTextPane;
import org.bridemex.globonote.impl.dialog.URLFileDialog;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.Utilities;

/**
 * Attach a file to current note. Optionally the file contents are copied into
 * the local notebook folder.
 * 
 */
public class InsertFileNoteAction extends NoteAction {

   public InsertFileNoteAction() {
      super("insertFile", KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)); //$NON-NLS-1$
   }

   public void actionPerformed(ActionEvent e) {
      AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
      if (anw.getNote().getDescriptor().isLocked()) {
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      attachFile(anw);
   }

   private void attachFile(AbstractNoteWindow anw) {
      // These flags stay set only while the modal dialog is open. They are cleared right after it
      // returns, whether the user confirmed or cancelled.
      anw.getShellController().setIgnoreHighlighRequest(true);
      anw.getShellController().setIgnoreRollUpRequest(true);

      // The editor is assumed to be a GNTextPane; any other editor type throws ClassCastException
      // here.
      GNTextPane editor = (GNTextPane) anw.getEditor();

      ExtFileChooser chooser = NoteResources.getFileChooser();
      Preferences pref = Preferences.userRoot().node("/org/bridemex/globonote");
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setMultiSelectionEnabled(false);

      URLFileDialog urlDlg = new URLFileDialog(NoteResources.getParentFrame(), Dialog.ModalityType.APPLICATION_MODAL);
      urlDlg.setAlwaysOnTop(true);
      // The copy checkbox starts from the stored preference and defaults to true on first use.
      urlDlg.setDefaultCreateCopy(pref.getBoolean("Editor.insertFileCreateCopy", true));
      urlDlg.setFileChooser(chooser);
      urlDlg.setLocationRelativeTo(null);

      // The selection is passed to the dialog and is null when nothing is selected.
      String selectedText = editor.getSelectedText();
      URL urlPath = urlDlg.showFileDialog("Please enter the URL of file to attach: ", "", "Attach File", selectedText);

      anw.getShellController().setIgnoreHighlighRequest(false);
      anw.getShellController().setIgnoreRollUpRequest(false);

      // urlPath is null - user has clicked on cancel button
      if (urlPath == null) {
         return;
      }

      // save the createCopy value for future reference
      pref.putBoolean("Editor.insertFileCreateCopy", urlDlg.isCreateOwnCopy());

      AttachFileWorker fileWorker = new AttachFileWorker(urlDlg, anw);
      // The loading window receives the worker before execute starts it, and its label tells the
      // user that a click stops the job. The reference is not kept here.
      new ActionLoadingWindow(anw, fileWorker, "Attaching file...", "Attaching file... Click to stop.", logger);
      fileWorker.execute();
   }

   private class AttachFileWorker extends SwingWorker<String, Object> {
      private URLFileDialog urlDlg;
      private AbstractNoteWindow anw;
      private String realFilename = ""; //$NON-NLS-1$
      private URL urlPath;
      /**
       * The field is volatile because doInBackground writes it on a worker thread and done() reads
       * it on the event thread.
       */
      private volatile File destFile = null;
      /**
       * The same monitor is passed to the copy and flagged by done() on cancellation, which gives
       * the copy a way to stop.
       */
      private final Utilities.FileMonitor fileMonitor = new Utilities.FileMonitor();

      public AttachFileWorker(URLFileDialog urlDlg, AbstractNoteWindow anw) {
         this.urlDlg = urlDlg;
         this.anw = anw;

         this.urlPath = urlDlg.getSelectedURL();
         // This name comes from the source URL. It becomes the link's ALT text and the base name
         // for the copy.
         realFilename = Utilities.getFilename(urlPath);
      }

      @Override
      protected String doInBackground() throws Exception {
         // The href is the source URL unless a copy is requested; a failed copy empties it.
         String href = urlPath.toString();
         if (urlDlg.isCreateOwnCopy()) {
            // createIncludeFilePath picks the copy's destination for this note window from the
            // source file name.
            destFile = createIncludeFilePath(anw, realFilename);

            try {
               Utilities.createFile(destFile, urlPath, fileMonitor);
               // The href is set only after toURL succeeds. A MalformedURLException therefore
               // keeps the source URL as the href even though the copy exists. Example: a copy
               // named report.pdf gives the href "gndb:file:report.pdf".
               urlPath = destFile.toURI().toURL();
               // The link points into the notebook folder using the bare copied file name. If the
               // copy throws, the href is empty and done() shows the warning.
               href = "gndb:file:" + destFile.getName();
            } catch (MalformedURLException e) {
               logger.info(null, e);
            } catch (IOException e) {
               logger.error("Cannot copy file", e); //$NON-NLS-1$
               // The partial copy is removed and the href is emptied, which makes done() show the
               // warning instead of inserting a link.
               destFile.delete();
               href = "";
            }
         }
         logger.trace("File ready.");
         return href;
      }

      @Override
      protected void done() {
         try {
            logger.debug("done(). File is ready to be used.");
            // get() rethrows a cancellation or a failure from doInBackground; the catch blocks
            // below handle them.
            String href = this.get();
            if (href != null && !href.isEmpty()) {
               try {
                  SimpleAttributeSet attr = new SimpleAttributeSet();
                  SimpleAttributeSet aAttr = new SimpleAttributeSet();
                  // The link attributes are nested: HtmlTag.A maps to an inner set that holds HREF
                  // and ALT.
                  attr.addAttribute(HtmlTag.A, aAttr);
                  aAttr.addAttribute(HtmlTag.HtmlAttribute.HREF, href);
                  aAttr.addAttribute(HtmlTag.HtmlAttribute.ALT, realFilename);

                  ((GNTextPane) anw.getEditor()).replaceSelection(urlDlg.getDisplayText(), attr);
               } catch (BadLocationException e) {
                  logger.error("Failed to attach file to document", e);
               } catch (Exception ex) {
                  logger.error("Failed to insert file", ex);
               }
            } else {
               // On a failed copy urlPath was never replaced, so the message names the original
               // source.
               JOptionPane.showMessageDialog(NoteResources.getParentFrame(), "Error reading source file " + urlPath.toString(),
                     "Attach File", JOptionPane.WARNING_MESSAGE);
            }
         } catch (CancellationException e) {
            logger.debug("Attach file cancelled", e);
            // Flagging the monitor lets a copy that is still running notice the cancel. The file
            // is only marked for deletion at JVM exit because the copy may still hold it open.
            if (fileMonitor != null) {
               fileMonitor.setCancelled(true);
            }
            if (destFile != null) {
               destFile.deleteOnExit();
            }
         } catch (InterruptedException e) {
            // Interruption and worker failures are only logged at debug level; the user sees no
            // dialog for them.
            logger.debug("", e);
         } catch (ExecutionException e) {
            logger.debug("", e);
         }
      }
   }
}
