/*
 * Brings every visible note to the front by looking up each descriptor's window through the
 * notebook controller and calling toFront on it.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;

/**
 * Bring all visible notes to the front of the desktop
 */
public class NoteToFrontAction extends TrayAction {
   public NoteToFrontAction() {
      super("desktopNoteToFront", KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK)); //$NON-NLS-1$
   }

   public void actionPerformed(ActionEvent e) {
      Collection<? extends NoteDescriptor> descs = getNotebookController().getVisibleNoteDescriptors();

      for (NoteDescriptor desc : descs) {
         // getNoteWindow must return a window for each visible descriptor, because the result is
         // used without a null check.
         AbstractNoteWindow anw = getNotebookController().getNoteWindow(desc);
         anw.toFront();
      }
   }

}
