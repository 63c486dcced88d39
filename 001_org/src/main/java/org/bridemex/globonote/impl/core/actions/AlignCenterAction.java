/*
 * Defines an action that sets the paragraph alignment to centre, bound by default to Alt+Up.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * centre paragraph.
 */
public final class AlignCenterAction extends AttributeToggleAction {

    public AlignCenterAction() {
        super("alignCenter");
    }

    @Override
    protected final AttributeSet computeAttributes(AttributeSet attributeset) {
        // The incoming attributes are ignored, so the result is the same centre alignment whatever
        // the paragraph has now; 1 is StyleConstants.ALIGN_CENTER.
        SimpleAttributeSet simpleattributeset;
        StyleConstants.setAlignment(simpleattributeset = new SimpleAttributeSet(), 1);
        return simpleattributeset;
    }

    @Override
    protected final boolean isParagraphLevel() {
        return true;
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK);
    }
}
