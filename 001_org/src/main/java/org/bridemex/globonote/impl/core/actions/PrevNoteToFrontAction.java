package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Brings the note that was active last to the front.
 */
public final class PrevNoteToFrontAction extends GlobalAction {

    public PrevNoteToFrontAction() {
        super("prevNoteToFront");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The active note stays set after the focus moves to another program.
        NoteWindowController window = NoteWindowController.getActive();
        if (window != null)
            window.bringToFront();
    }
}
