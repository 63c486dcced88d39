/*
 * Raises the indent level of the paragraphs in the selection of the note window that fired the
 * event, and beeps instead when that note is locked.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;

/**
 * This inc the indent level of the selection.
 * 
 */
public final class IncIndentAction extends NoteAction {
    public IncIndentAction() {
        super("incIndent");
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
        // true selects increasing; DecIndentAction calls the same document method with false.
        doc.changeIndent(editor.getSelectionStart(), editor.getSelectionEnd(),
            true);
    }
}
