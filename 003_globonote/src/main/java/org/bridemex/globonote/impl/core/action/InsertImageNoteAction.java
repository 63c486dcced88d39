/*
 * Inserts an image into the focused note. insertImage locks the shell, shows a modal URL/file
 * dialog restricted to image files, unlocks the shell, stores the copy preference and runs
 * LoadImageWorker under a loading window. The worker loads the image off the event thread and
 * rejects it when its size is not positive. It can also copy the file into the notebook folder.
 * done() inserts the icon at the selection start captured when the worker was built. When loading
 * fails, it warns the user, reopens the dialog and starts a new worker with the same dialog.
 * Locked notes get a beep and are left unchanged.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.Dialog;
import java.awt.Dimension;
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

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.editor.GNDocument;
import org.bridemex.globonote.editor.GNTextPane;
import org.bridemex.globonote.impl.dialog.URLFileDialog;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.ImageFileFilter;
import org.bridemex.globonote.util.Utilities;

/**
 * Insert an image into the current note. The steps of attach the image is
 * similar to attaching a file
 * 
 */
public class InsertImageNoteAction extends NoteAction {
   private static Logger logger = Logger.getLogger(InsertImageNoteAction.class);

   public InsertImageNoteAction() {
      super("insertImage", KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)); //$NON-NLS-1$
   }

   public void actionPerformed(ActionEvent e) {
      AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
      if (anw.getNote().getDescriptor().isLocked()) {
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      insertImage(anw);
   }

   private void insertImage(AbstractNoteWindow anw) {

      anw.getShellController().setIgnoreHighlighRequest(true);
      anw.getShellController().setIgnoreRollUpRequest(true);

      ExtFileChooser chooser = NoteResources.getFileChooser();
      Preferences pref = Preferences.userRoot().node("/org/bridemex/globonote");

      // These settings are applied to the chooser that NoteResources returns: image files only,
      // single selection, and no accept-all option.
      chooser.setFileFilter(ImageFileFilter.getInstance());
      chooser.setMultiSelectionEnabled(false);
      chooser.setAcceptAllFileFilterUsed(false);

      URLFileDialog urlDlg = new URLFileDialog(NoteResources.getParentFrame(), Dialog.ModalityType.APPLICATION_MODAL);
      urlDlg.setAlwaysOnTop(true);
      urlDlg.setDefaultCreateCopy(pref.getBoolean("Editor.insertImageCreateCopy", true));
      urlDlg.setFileChooser(chooser);
      urlDlg.setLocationRelativeTo(null);

      // Unlike the file action, this dialog is not given the selected text.
      URL urlPath = urlDlg.showDialog("Please enter image URL: ", "", "Insert Image");

      anw.getShellController().setIgnoreHighlighRequest(false);
      anw.getShellController().setIgnoreRollUpRequest(false);

      // urlPath is null - user has clicked on cancel button
      if (urlPath == null) {
         return;
      }

      // save the createCopy value for future reference
      pref.putBoolean("Editor.insertImageCreateCopy", urlDlg.isCreateOwnCopy());

      LoadImageWorker imageWorker = new LoadImageWorker(urlDlg, anw);
      new ActionLoadingWindow(anw, imageWorker, "Loading image...", "Loading image... Click to stop.", logger);
      imageWorker.execute();
   }

   /**
    * Returns the image size, or null when the image could not be read or copied. done() treats null
    * as an error.
    */
   private class LoadImageWorker extends SwingWorker<Dimension, Object> {
      private URLFileDialog urlDlg;
      private AbstractNoteWindow anw;
      private String realFilename = ""; //$NON-NLS-1$
      private URL imgURL;
      private File destFile = null;
      private int insertPos = -1;
      /**
       * The icon is created in doInBackground and read by done() to insert it.
       */
      private Icon icon;

      public LoadImageWorker(URLFileDialog urlDlg, AbstractNoteWindow anw) {
         this.urlDlg = urlDlg;
         this.anw = anw;

         this.imgURL = urlDlg.getSelectedURL();

         realFilename = Utilities.getFilename(imgURL);
         // The selection start is captured on the event thread before loading. The image goes here
         // even if the caret moves meanwhile.
         insertPos = anw.getEditor().getSelectionStart();
      }

      protected Dimension doInBackground() throws Exception {
         // ImageIcon loads the image synchronously when it is constructed, which is why this runs
         // on the worker thread and not on the event thread.
         icon = new ImageIcon(imgURL);
         Dimension imgDim = new Dimension(icon.getIconWidth(), icon.getIconHeight());

         // A failed load yields a width and height of -1, so null is returned and done() shows the
         // warning.
         if (imgDim.width <= 0 || imgDim.height <= 0) {
            return null;
         }

         if (urlDlg.isCreateOwnCopy()) {
            destFile = createIncludeFilePath(anw, realFilename);
            try {
               // Unlike the file action, this copy is given no progress monitor.
               Utilities.createFile(destFile, imgURL);
               imgURL = destFile.toURI().toURL();
            } catch (MalformedURLException e) {
               logger.info(null, e);
            } catch (IOException e) {
               logger.error("Cannot create image file", e); //$NON-NLS-1$
               destFile.delete();
               return null;
            }
         }

         System.gc();

         logger.trace("Image ready.");
         return imgDim;
      }

      protected void done() {
         try {
            logger.debug("Image loaded.");
            Dimension imgDim = this.get();

            if (icon != null && imgDim != null) {
               try {
                  GNDocument doc = ((GNTextPane) anw.getEditor()).getGNDocument();
                  String src = imgURL.toString();
                  // Example: a copy named photo.png gives the src "gndb:photo.png". There is no
                  // "file:" part here, unlike file links.
                  if (destFile != null) {
                     // if image copied to internal folder use the copied to src
                     // instead
                     src = "gndb:" + destFile.getName();
                  }
                  // The selection is removed first and the image goes in at the captured position,
                  // clamped to the document length. For example, insertPos 50 in a document now 40
                  // characters long inserts at 40.
                  anw.getEditor().replaceSelection(""); //$NON-NLS-1$
                  doc.insertImage(Math.min(insertPos, doc.getLength()), icon, src, realFilename, imgDim.width, imgDim.height);
               } catch (Exception ex) {
                  logger.error("Failed to insert image", ex); //$NON-NLS-1$
               }
            } else {
               JOptionPane.showMessageDialog(NoteResources.getParentFrame(), "Error reading image URL\n" + imgURL,
                     "Insert Image", JOptionPane.WARNING_MESSAGE);
               // On failure the same dialog is shown again. The new worker reads the newly chosen
               // URL and a fresh selection start in its constructor, and it runs without a loading
               // window.
               URL urlPath = urlDlg.showDialog("Please enter image URL: ", "", "Insert Image");

               if (urlPath == null) {
                  return;
               } else {
                  new LoadImageWorker(urlDlg, anw).execute();
               }
            }
         } catch (CancellationException e) {
            // Cancellation deletes the copied file right away, where the file action only
            // schedules deletion at exit.
            if (destFile != null) {
               destFile.delete();
            }
         } catch (InterruptedException e) {
            logger.debug("", e);
         } catch (ExecutionException e) {
            logger.debug("", e);
         }
      }
   }

}
