/*
 * Lowers the indent level of the paragraphs in the selection of the note window that fired the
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
 * This dec the indent level of the selection.
 * 
 */
public final class DecIndentAction extends NoteAction {
    /**
     * Constructor for DecIndentAction.
     */
    public DecIndentAction() {
        super("decIndent");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The controller is found from the event source, so the source must be a Component inside
        // a note window; the cast has no guard.
        NoteWindowController activeNoteModel = EditorUtil
                .getNoteModel((Component) e.getSource());
        if (activeNoteModel.getNote().getDescriptor().isLocked()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        NoteTextPane editor = (NoteTextPane) activeNoteModel
                .getTextComponent();

        NoteDocument doc = (NoteDocument) editor.getDocument();
        // false selects decreasing; IncIndentAction calls the same document method with true.
        doc.changeIndent(editor.getSelectionStart(), editor.getSelectionEnd(),
            false);
    }
}
