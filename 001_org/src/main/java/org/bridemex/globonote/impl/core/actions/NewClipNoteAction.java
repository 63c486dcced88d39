/*
 * Creates a note, marks it shown, and pastes the clipboard into its window if the controller
 * returns one.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;

public final class NewClipNoteAction extends GlobalAction {

    public NewClipNoteAction() {
        super("newClipNote");
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        // A disabled action does nothing, even when actionPerformed is called directly.
        if (!isEnabled()) {
            return;
        } else {
            Note note = getController().createNote();
            getController().setStatus(NoteDescriptor.Status.SHOW, note.getDescriptor());
            // Without a window the paste is skipped, and the new note stays empty but shown.
            NoteWindowController window = getController().getNoteWindow(note.getDescriptor());
            if (window != null) {
                PasteAction.pasteClipboard(window);
            }
            return;
        }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // The menu shortcut key plus Alt and C.
        return KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.ALT_DOWN_MASK);
    }
}
