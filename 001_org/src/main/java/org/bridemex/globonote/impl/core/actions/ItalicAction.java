/*
 * Flips italic on the text by returning a set whose italic flag is the opposite of the current
 * attributes, bound to the menu shortcut key plus I.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/** 
 * toggle italic.
 */
public final class ItalicAction extends AttributeToggleAction {

    public ItalicAction() {
        super("italic");
    }

    @Override
    protected final AttributeSet computeAttributes(AttributeSet attributeset) {
        SimpleAttributeSet simpleattributeset;
        // If the passed attributes are not italic, the result sets italic to true; if they are, to
        // false.
        StyleConstants.setItalic(simpleattributeset = new SimpleAttributeSet(), !StyleConstants.isItalic(attributeset));
        return simpleattributeset;
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // The menu shortcut key plus I, with no other modifier.
        return KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }
}
