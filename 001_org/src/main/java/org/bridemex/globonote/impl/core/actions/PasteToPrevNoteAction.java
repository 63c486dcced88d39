package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Pastes the clipboard into the note that was active last and brings it to the front.
 */
public final class PasteToPrevNoteAction extends GlobalAction {

    public PasteToPrevNoteAction() {
        super("pasteToPrevNote");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        NoteWindowController window = NoteWindowController.getActive();
        if (window != null) {
            window.bringToFront();
            PasteAction.pasteClipboard(window);
        }
    }
}
