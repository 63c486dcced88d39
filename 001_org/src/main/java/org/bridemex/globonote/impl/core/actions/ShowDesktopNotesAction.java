/*
 * Shows the list window of the notes on the desktop. getInstance gets the window for the
 * controller.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.impl.dialogs.ActiveNoteListWindow;

/**
 * Opens the list of the notes on the desktop.
 */
public final class ShowDesktopNotesAction extends GlobalAction {

    public ShowDesktopNotesAction() {
        super("showDesktopNotes");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ActiveNoteListWindow.getInstance(getController()).setVisible2(true);
    }
}
