/*
 * Shrinks the font size by one point each time it is used; bound to Ctrl+[.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class DecreaseTextSizeAction extends AbstractTextSizeAction {

	public DecreaseTextSizeAction() {
		super("decFont", KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, InputEvent.CTRL_DOWN_MASK));
	}

	@Override
	protected int getUpdatedSize(int size) {
		// Never goes below 4: 12 becomes 11, while 4 stays 4.
		return Math.max(4, size - 1);
	}

}
