package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * Shows all the hidden notes.
 */
public final class ShowAllNoteAction extends GlobalAction {

    public ShowAllNoteAction() {
        super("showAllNote");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The loop runs over an array copy of the hidden notes, because setStatus
        // takes each note out of that collection.
        Collection<? extends NoteDescriptor> notes = getController().getHiddenNotes();
        NoteDescriptor[] descriptors = notes.toArray(new NoteDescriptor[notes.size()]);
        for (NoteDescriptor descriptor : descriptors) {
            getController().setStatus(NoteDescriptor.Status.SHOW, descriptor);
        }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    }
}
