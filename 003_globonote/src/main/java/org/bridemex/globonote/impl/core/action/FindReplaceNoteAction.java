/*
 * Opens the focused note window's find/replace dialog, creating it on first use and caching it on
 * that window for later calls. Before the dialog appears, the window's shell is unrolled and set
 * to ignore roll-up and highlight requests. A WindowClosedListener clears both ignore flags when
 * the dialog is closed. If the editor does not implement IFindReplaceHandler, the flags are
 * cleared at once, a warning is logged and no dialog is shown.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.core.ui.INoteShellController;
import org.bridemex.globonote.impl.dialog.FindReplaceDialog;
import org.bridemex.globonote.search.IFindReplaceHandler;

/**
 * Show find and replace window
 * 
 */
public class FindReplaceNoteAction extends NoteAction {
   Logger logger = Logger.getLogger(FindReplaceNoteAction.class);

   public FindReplaceNoteAction() {
      super("findReplace", KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
      // These three calls run before the dialog is looked up, so the note is expanded and locked
      // in that state even when the cached dialog is reused.
      anw.getShellController().setShellRollUp(false);
      anw.getShellController().setIgnoreRollUpRequest(true);
      anw.getShellController().setIgnoreHighlighRequest(true);
      JDialog dlg = anw.getFindReplaceDialog();

      if (dlg == null) {
         if (!(anw.getEditor() instanceof IFindReplaceHandler)) {
            logger.warn("Editor do not support find/replace. Make sure it implement IFindReplaceHandler");
            // Both ignore flags set above are cleared here because no dialog will exist to clear
            // them on close. The roll-up state set to false stays as it is.
            anw.getShellController().setIgnoreRollUpRequest(false);
            anw.getShellController().setIgnoreHighlighRequest(false);
            return;
         }
         FindReplaceDialog findDlg = new FindReplaceDialog(anw.getWindow(), (IFindReplaceHandler) anw.getEditor());
         findDlg.pack();
         findDlg.setLocationRelativeTo(null);
         // The listener is attached only when the dialog is built, so the cached dialog keeps a
         // single listener across later calls.
         findDlg.addWindowListener(new WindowClosedListener(anw));

         anw.setFindReplaceDialog(findDlg);
         dlg = findDlg;
      }
      dlg.setVisible(true);
   }

   private class WindowClosedListener extends WindowAdapter {
      AbstractNoteWindow noteWindow;

      public WindowClosedListener(AbstractNoteWindow noteWindow) {
         this.noteWindow = noteWindow;
      }

      public void windowClosed(WindowEvent e) {
         INoteShellController shell = noteWindow.getShellController();
         // The shell controller is checked for null because the listener can fire after the note
         // window's shell has changed.
         if (shell != null) {
            shell.setIgnoreHighlighRequest(false);
            shell.setIgnoreRollUpRequest(false);
         }
      }
   }
}
