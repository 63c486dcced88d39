/*
 * Cuts the active note's selection to the system clipboard. When the note is locked it only beeps.
 * Otherwise it reads the selection both as plain text and in the note's own format, deletes it
 * from the editor, and then puts both forms on the clipboard in one transferable, tagged with the
 * note's id.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.GNoteTransferable;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.editor.PasteContent;

/**
 * Cuts the selected text of the active note to the clipboard.
 */
public final class CutAction extends NoteAction {
    /**
     * Constructor for CutAction.
     */
    public CutAction() {
        super("cut");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Works on the globally active note window, not on the component that fired the event.
        NoteWindowController activeNoteModel = NoteWindowController.getActive();
        if (activeNoteModel.getNote().getDescriptor().isLocked()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        NoteTextPane editor = (NoteTextPane) activeNoteModel
                .getTextComponent();
        // Both forms are read before the selection is deleted, because the selection is empty
        // after replaceSelection runs.
        String plainText = editor.getSelectedText();
        String gnoteText = editor.getSelectedGloboNoteText();
        // Delete the selection
        editor.replaceSelection("");

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The note id travels with the formatted text, so a later paste can tell which note the
        // content came from.
        PasteContent pasteContent = new PasteContent(activeNoteModel.getNote()
                .getDescriptor().getId(), gnoteText);
        clipboard.setContents(new GNoteTransferable(plainText, pasteContent),
                null);
    }

    /**
     * @see NoteAction#getDefaultKeyStroke()
     */
    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // The platform's menu shortcut modifier plus X: Ctrl+X on most systems and Command+X on
        // macOS.
        return KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask());
    }

}
