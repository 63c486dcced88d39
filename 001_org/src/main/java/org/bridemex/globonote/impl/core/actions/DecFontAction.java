/*
 * Shrinks the selection's font by one point through the size hook of FontSizeAction, and binds
 * this to menu shortcut plus '['.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * This dec the font of the selection.
 * 
 */
public final class DecFontAction extends FontSizeAction {
    /**
     * Constructor for DecFontAction.
     */
    public DecFontAction() {
        super("decFont");
    }

    @Override
    protected final int scaleFontSize(int fontSize) {
        // Clamped at 4: a size of 10 becomes 9, while any size of 5 or less becomes 4.
        return Math.max(4, fontSize - 1);
    }

    /**
     * @see NoteAction#getDefaultKeyStroke()
     */
    @Override
    public final KeyStroke getDefaultKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask());
    }
}
