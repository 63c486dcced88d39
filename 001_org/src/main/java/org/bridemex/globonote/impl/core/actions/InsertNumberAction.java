/*
 * Toggles a numbered list over the paragraphs in the selection of the note window that fired the
 * event; a locked note beeps and is left unchanged. Bound to menu shortcut plus Shift+7.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;

/**
 * Toggles a numbered list on the selection.
 * 
 */
public final class InsertNumberAction extends NoteAction {
    public InsertNumberAction() {
        super("insertNumber");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The event source must be a Component inside a note window; the cast has no guard.
        NoteWindowController activeNoteModel = EditorUtil
                .getNoteModel((Component) e.getSource());

        if (activeNoteModel.getNote().getDescriptor().isLocked()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        NoteTextPane editor = (NoteTextPane) activeNoteModel
                .getTextComponent();

        NoteDocument doc = (NoteDocument) editor.getDocument();
        // For a bare caret, start and end are equal and are passed unchanged to the document,
        // which decides whether to add or remove numbering.
        doc.toggleOrderedList(editor.getSelectionStart(), editor
                .getSelectionEnd());
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_7, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask()
                | KeyEvent.SHIFT_DOWN_MASK);
    }
}
