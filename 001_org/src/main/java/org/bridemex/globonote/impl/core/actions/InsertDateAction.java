/*
 * Replaces the active note's selection with the current date, formatted with a pattern read from
 * user preferences or with a default pattern when none is stored. A locked note only beeps. Bound
 * to menu shortcut plus Shift+D.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.bridemex.globonote.DefaultFormats;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.util.Formats;

/**
 * Inserts the current date using the preferred format.
 * 
 */
public final class InsertDateAction extends NoteAction {
    public InsertDateAction() {
        super("insertDate");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        NoteWindowController activeNoteModel = NoteWindowController
                .getActive();

        if (activeNoteModel.getNote().getDescriptor().isLocked()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // The pattern is read from the user-level node at this path on every invocation, so a
        // changed setting takes effect at the next insert.
        Preferences preferences = Preferences.userRoot().node(
            "/org/bridemex/globonote");

        String insertDateFormat = preferences.get(
                "Editor.insertDateFormat",
                DefaultFormats.INSERT_DATE_FORMAT);
        String dateString = Formats.formatDateWithPattern(insertDateFormat, new Date());

        JTextComponent editor = activeNoteModel.getTextComponent();
        // With no selection the date is inserted at the caret; with a selection it replaces the
        // selected text.
        editor.replaceSelection(dateString);

    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask()
                | KeyEvent.SHIFT_DOWN_MASK);
    }

}
