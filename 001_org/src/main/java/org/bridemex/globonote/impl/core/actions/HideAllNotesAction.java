/*
 * Hides every currently shown note through the global controller, and binds this to menu shortcut
 * plus Alt+H.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * Hides all the notes.
 * 
 */
public final class HideAllNotesAction extends GlobalAction {
    public HideAllNotesAction() {
        super("hideAllNote");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Collection<NoteDescriptor> notes = getController().getShownNotes();
        // The shown notes are copied into an array first, so the status changes made in the loop
        // do not run against the collection being iterated; an empty collection does nothing.
        NoteDescriptor[] descriptors = new NoteDescriptor[notes.size()];
        notes.toArray(descriptors);

        for (NoteDescriptor descriptor : descriptors) {
            getController().setStatus(NoteDescriptor.Status.HIDE, descriptor);
        }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // Uses the same H key as HideNoteAction, with Alt added to tell the two apart.
        return KeyStroke.getKeyStroke(KeyEvent.VK_H, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask()
                | KeyEvent.ALT_DOWN_MASK);
    }
}
