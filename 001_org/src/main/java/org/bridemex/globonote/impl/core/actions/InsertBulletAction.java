/*
 * Toggles an unordered list over the current selection in the note whose window owns the event's
 * source component. A locked note only beeps. Otherwise the selection range of the note's text
 * pane is handed to its NoteDocument, which does the list work.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;

public final class InsertBulletAction extends NoteAction {

    public InsertBulletAction() {
        super("insertBullet");
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        // The window controller is resolved from the component that fired the event, not from the
        // active window.
        NoteWindowController model = EditorUtil.getNoteModel((Component) actionevent.getSource());
        NoteDescriptor container = model.getNote().getDescriptor();
        // A locked note is left untouched; the beep is the only feedback.
        if (container.isLocked()) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            NoteTextPane textComponent = (NoteTextPane) model.getTextComponent();
            NoteTextPane pane = textComponent;
            NoteTextPane pane1 = pane;
            NoteDocument noteDocument = (NoteDocument) textComponent.getDocument();
            // With no selection, start equals end at the caret, so the document gets an empty
            // range there.
            noteDocument.toggleUnorderedList(pane1.getSelectionStart(), pane1.getSelectionEnd());
        }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // The menu shortcut key plus Shift and 8.
        return KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_8, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | java.awt.event.KeyEvent.SHIFT_DOWN_MASK);
    }
}
