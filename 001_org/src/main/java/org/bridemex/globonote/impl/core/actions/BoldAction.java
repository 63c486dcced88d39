/*
 * Bold toggle whose computeAttributes returns a fresh set holding only the bold flag, inverted
 * from the current attributes, so AttributeToggleAction changes nothing else. The default key is B
 * with the platform menu modifier.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class BoldAction extends AttributeToggleAction {

	public BoldAction() {
		super("bold");
	}
	
	protected final AttributeSet computeAttributes(final AttributeSet attrs) {		
		SimpleAttributeSet newAttrs = new SimpleAttributeSet();
		StyleConstants.setBold(newAttrs, !StyleConstants.isBold(attrs));
		return newAttrs;
	}
	
	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_B, 
				        Toolkit.getDefaultToolkit()
		                   .getMenuShortcutKeyMask());
	}
}
