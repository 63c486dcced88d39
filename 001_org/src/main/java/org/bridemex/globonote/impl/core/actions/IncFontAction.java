/*
 * Grows the selection's font by one point through the size hook of FontSizeAction, and binds this
 * to menu shortcut plus ']'.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * This inc the font of the selection.
 * 
 */
public final class IncFontAction extends FontSizeAction {
    public IncFontAction() {
        super("incFont");
    }

    @Override
    protected final int scaleFontSize(int fontSize) {
        // There is no upper limit, unlike the floor of 4 in DecFontAction: 12 becomes 13.
        return fontSize + 1;
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask());
    }
}
