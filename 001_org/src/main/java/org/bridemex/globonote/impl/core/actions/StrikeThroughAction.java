/*
 * Toggles strike-through on the selection by giving AttributeToggleAction a set that holds only
 * the flipped flag.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class StrikeThroughAction extends AttributeToggleAction {

	public StrikeThroughAction() {
		super("strikeThrough");
	}

	/**
	 * Returns only the strikeThrough flag, flipped from the current state.
	 */
	@Override
	protected final AttributeSet computeAttributes(final AttributeSet attrs) {
		SimpleAttributeSet newAttrs = new SimpleAttributeSet();
		// Example: if attrs is already struck through, the set says false. Any other attribute is
		// left out of the set.
		StyleConstants.setStrikeThrough(newAttrs, !StyleConstants.isStrikeThrough(attrs));
		return newAttrs;
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		// Menu shortcut plus minus.
		return KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
