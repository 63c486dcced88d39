/*
 * Exports the focused note's editor text to a file the user picks in a save dialog, writing it as
 * UTF-8. The private PlainFormat class serves both as the chooser's file filter and as the writer.
 * The action exports only when the chooser's active filter is the same PlainFormat instance it
 * added. The chosen file is kept in a field and given back to the chooser as its starting point on
 * the next export. An IOException shows an error dialog and is logged.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.util.FileUtil;

/**
 * Export current note to a plain text file.
 */
public class ExportNoteAction extends NoteAction {
   /**
    * Holds the last chosen file itself, not its folder; it is passed to setCurrentDirectory on the
    * next run and is null before the first export.
    */
   private File lastUsedDir = null;

   public ExportNoteAction() {
      super("exportNote");
   }

   public void actionPerformed(ActionEvent e) {
      AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
      PlainFormat plainFormat = new PlainFormat();
      ExtFileChooser filechooser = new ExtFileChooser();
      filechooser.setCurrentDirectory(lastUsedDir);
      filechooser.setDialogTitle(Messages.getString("ExportNote.exportTitle")); //$NON-NLS-1$
      // Without the accept-all filter, the PlainFormat added next is the filter that the identity
      // check after the dialog looks for.
      filechooser.setAcceptAllFileFilterUsed(false);
      filechooser.addChoosableFileFilter(plainFormat);
      filechooser.setAlwaysOnTop(true);

      int ret = filechooser.showSaveDialog(null);
      if (ret != JFileChooser.APPROVE_OPTION) {
         return;
      }
      // This is a reference comparison, so only the PlainFormat created in this call passes.
      if (filechooser.getFileFilter() == plainFormat) {
         try {
            // Stored before writing, so a failed export still changes the remembered location.
            lastUsedDir = filechooser.getSelectedFile();
            plainFormat.export(anw.getEditor(), lastUsedDir);
         } catch (IOException e1) {
            JOptionPane.showMessageDialog(NoteResources.getParentFrame(),
                  Messages.getString("ExportNote.failedMessage"), Messages.getString("ExportNote.exportTitle"), //$NON-NLS-1$ //$NON-NLS-2$
                  JOptionPane.ERROR_MESSAGE);
            logger.error("Failed to export note", e1); //$NON-NLS-1$
         }
      }
      filechooser = null;

   }

   private class PlainFormat extends FileFilter {
      public boolean accept(File f) {
         if (f.isDirectory()) {
            return true;
         }

         String ext = FileUtil.getExtension(f.getAbsoluteFile());
         // Directories always pass so the user can browse. Files pass when getExtension gives
         // "txt" or an empty string, so "notes.txt" and "notes" are both listed. This relies on
         // getExtension never returning null.
         if (ext.equals("txt") || ext.isEmpty()) { //$NON-NLS-1$
            return true;
         } else {
            return false;
         }
      }

      public String getDescription() {
         return Messages.getString("ExportNote.plainTextLabel"); //$NON-NLS-1$
      }

      public boolean export(JTextComponent editor, File output) throws IOException {
         String content = editor.getText();

         // FileOutputStream without append replaces an existing file's contents. The charset is
         // fixed, so the output does not depend on the platform default encoding.
         OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(output), "UTF8"); //$NON-NLS-1$
         try {
            writer.write(content);
         } finally {
            // Closing in finally releases the file even when write throws. The IOException still
            // reaches actionPerformed, which reports it.
            writer.close();
         }
         // Success is the only case that returns; every failure leaves as an IOException, so
         // callers never see false.
         return true;
      }
   }
}
