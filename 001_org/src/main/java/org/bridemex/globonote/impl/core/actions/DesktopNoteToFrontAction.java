/*
 * Brings the window of every note the controller reports as shown to the front. No note is
 * filtered out or reordered first.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;

/** 
 * move note to front.
 */
public final class DesktopNoteToFrontAction extends GlobalAction {

    public DesktopNoteToFrontAction() {
        super("desktopNoteToFront");
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        Collection<NoteDescriptor> notes = getController().getShownNotes();
        // Each window is raised in the collection's iteration order, so the last note iterated may
        // end up on top.
        for (NoteDescriptor nd : notes) {
            NoteWindowController window = getController().getNoteWindow(nd);
            window.bringToFront();
        }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // The platform menu shortcut key combined with Alt and T.
        return KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.ALT_DOWN_MASK);
    }
}
