/*
 * Hides every currently visible note by setting each one's status to HIDE through the notebook
 * controller.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * Hide all visible notes
 * 
 */
public class HideAllAction extends TrayAction {
   public HideAllAction() {
      super("hideAllNote", KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
   }

   public void actionPerformed(ActionEvent e) {
      Collection<? extends NoteDescriptor> descs = getNotebookController().getVisibleNoteDescriptors();
      // The descriptors are copied into an array first, so the loop does not walk the live
      // collection while setStatus changes which notes are visible.
      NoteDescriptor[] descArr = new NoteDescriptor[descs.size()];
      descs.toArray(descArr);

      for (NoteDescriptor desc : descArr) {
         getNotebookController().setStatus(NoteDescriptor.Status.HIDE, desc);
      }
   }
}
