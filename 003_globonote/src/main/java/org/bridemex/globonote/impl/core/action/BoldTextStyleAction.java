/*
 * Toggles bold on the selection, or on the text typed next, and is bound to Ctrl+B.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class BoldTextStyleAction extends AbstractTextStyleAction {

	public BoldTextStyleAction() {
		super("bold", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
	}

	@Override
	protected AttributeSet getUpdatedAttribute(AttributeSet attr) {
		// Returns only the flipped bold flag, so a bold reference character yields bold false.
		// Merging then leaves every other attribute as it was.
		MutableAttributeSet mAttr = new SimpleAttributeSet();
		StyleConstants.setBold(mAttr, !StyleConstants.isBold(attr));
		return mAttr;
	}

}
