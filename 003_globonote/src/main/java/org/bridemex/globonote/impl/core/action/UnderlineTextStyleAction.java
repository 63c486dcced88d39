/*
 * Ctrl+U toggles underline on styled text.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class UnderlineTextStyleAction extends AbstractTextStyleAction {

	public UnderlineTextStyleAction() {
		super("underline",
		KeyStroke.getKeyStroke(KeyEvent.VK_U,
		        KeyEvent.CTRL_DOWN_MASK));
	}

	protected AttributeSet getUpdatedAttribute(AttributeSet attr) {
		MutableAttributeSet mAttr = new SimpleAttributeSet();
		// Flips the underline flag read from the current attributes into a new set holding only
		// that key. Underlined text yields false, and plain text yields true.
		StyleConstants.setUnderline(mAttr, !StyleConstants.isUnderline(attr));						
		
		return mAttr;
	}

}
