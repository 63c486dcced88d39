/*
 * Toggles underline on the selection by giving AttributeToggleAction a set that holds only the
 * flipped underline flag.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class UnderlineAction extends AttributeToggleAction {

	public UnderlineAction() {
		super("underline");
	}

	/**
	 * Returns only the underline flag, flipped from the current state.
	 */
	@Override
	protected final AttributeSet computeAttributes(final AttributeSet attrs) {
		SimpleAttributeSet newAttrs = new SimpleAttributeSet();
		// Example: if attrs is not underlined, the set says true. No other attribute is put in the
		// set.
		StyleConstants.setUnderline(newAttrs, !StyleConstants.isUnderline(attrs));
		return newAttrs;
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		// Menu shortcut plus U.
		return KeyStroke.getKeyStroke(KeyEvent.VK_U,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
