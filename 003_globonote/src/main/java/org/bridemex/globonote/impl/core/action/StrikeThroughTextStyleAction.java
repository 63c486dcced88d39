/*
 * Ctrl+Minus toggles strikethrough on styled text.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class StrikeThroughTextStyleAction extends AbstractTextStyleAction {

    public StrikeThroughTextStyleAction() {
        super("strikeThrough", KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK));
    }

    @Override
    protected AttributeSet getUpdatedAttribute(AttributeSet attr) {
        MutableAttributeSet mAttr = new SimpleAttributeSet();
        // Flips the flag read from the current attributes and returns a set holding only that key.
        // Struck text yields false, and plain text yields true.
        StyleConstants.setStrikeThrough(mAttr, !StyleConstants.isStrikeThrough(attr));

        return mAttr;
    }

}
