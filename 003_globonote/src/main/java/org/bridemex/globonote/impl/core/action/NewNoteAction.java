/*
 * Creates a new note through the notebook controller and then shows it by setting its descriptor's
 * status to SHOW.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * Create a new note
 * 
 */
public class NewNoteAction extends TrayAction {
   
   public NewNoteAction() {
      super("newNote", KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK)); //$NON-NLS-1$
   }

   public void actionPerformed(ActionEvent e) {
      // The enabled state is checked here too, so a direct call while the action is disabled
      // creates no note.
      if (!isEnabled()) {
         return;
      }
      
      Note note = getNotebookController().newNote();
      getNotebookController().setStatus(NoteDescriptor.Status.SHOW, note.getDescriptor());
   }

}
