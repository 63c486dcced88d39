/*
 * Defines an action that sets the paragraph alignment to justified, bound by default to Alt+Down.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class AlignJustifyAction extends AttributeToggleAction {

    public AlignJustifyAction() {
        super("alignJustify");
    }

    @Override
    protected final AttributeSet computeAttributes(AttributeSet attributeset) {
        // The current attributes are ignored, and the new set holds only the alignment; 3 is
        // StyleConstants.ALIGN_JUSTIFIED.
        SimpleAttributeSet simpleattributeset;
        StyleConstants.setAlignment(simpleattributeset = new SimpleAttributeSet(), 3);
        return simpleattributeset;
    }

    @Override
    protected final boolean isParagraphLevel() {
        return true;
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK);
    }
}
