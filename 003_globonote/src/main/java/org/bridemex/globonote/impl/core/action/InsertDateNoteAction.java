/*
 * Inserts the current date and time at the caret of the focused note, replacing any selected text.
 * A locked note gets a beep and no change. The format comes from the user preference
 * Editor.insertDateFormat and falls back to the default in Constants when that key is unset.
 * GNFormatter turns the format and the current time into the inserted string.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;

import org.bridemex.globonote.Constants;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.util.GNFormatter;

/**
 * Insert current date/time into the current note at current cursor position
 * 
 */
public class InsertDateNoteAction extends NoteAction {

   public InsertDateNoteAction() {
      super("insertDate", KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)); //$NON-NLS-1$
   }

   public void actionPerformed(ActionEvent e) {
      AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
      if (anw.getNote().getDescriptor().isLocked()) {
         Toolkit.getDefaultToolkit().beep();
         return;
      }
      
      String dateFormat = Preferences.userRoot().node("/org/bridemex/globonote") //$NON-NLS-1$
            .get("Editor.insertDateFormat", Constants.Pref.DValue.EDITOR_INS_DATE_FORMAT); //$NON-NLS-1$ 

      String dateStr = GNFormatter.getFormattedDate(dateFormat, new Date());
      // With no selection, replaceSelection simply inserts the text at the caret. Otherwise the
      // selected text is replaced by the date.
      anw.getEditor().replaceSelection(dateStr);
   }
}
