/*
 * Defines an action that sets the paragraph alignment to right, bound by default to Alt+Right.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/** 
 * right justify paragraph.
 */
public final class AlignRightAction extends AttributeToggleAction {

    public AlignRightAction() {
        super("alignRight");
    }

    @Override
    protected final AttributeSet computeAttributes(AttributeSet attributeset) {
        // The passed attributes are not read, so every call yields the same single alignment
        // entry; 2 is StyleConstants.ALIGN_RIGHT.
        SimpleAttributeSet simpleattributeset;
        StyleConstants.setAlignment(simpleattributeset = new SimpleAttributeSet(), 2);
        return simpleattributeset;
    }

    @Override
    protected final boolean isParagraphLevel() {
        return true;
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK);
    }
}
