/*
 * Creates a new note through the controller and sets its status to SHOW, unless the action is
 * disabled.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * create new note.
 */
public final class NewNoteAction extends GlobalAction {

    public NewNoteAction() {
        super("newNote");
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        // Disabled means no note is created, even on a direct call.
        if (!isEnabled()) {
            return;
        } else {
            Note note = getController().createNote();
            // The note is only created and shown. Its window is not fetched, and nothing is
            // pasted, unlike NewClipNoteAction.
            getController().setStatus(NoteDescriptor.Status.SHOW, note.getDescriptor());
            return;
        }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // The menu shortcut key plus Alt and N.
        return KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.ALT_DOWN_MASK);
    }
}
