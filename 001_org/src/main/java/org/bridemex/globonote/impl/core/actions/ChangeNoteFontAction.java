/*
 * Font action built on AttributeToggleAction. computeAttributes opens a font dialog over the main
 * frame, seeded with the current attributes. On success it returns the dialog's attributes.
 * Otherwise it returns the input unchanged, so cancelling reapplies the current style. The default
 * key is D with the menu modifier.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;

import org.bridemex.globonote.AppContext;
import org.bridemex.view.FontDialog;

public final class ChangeNoteFontAction extends AttributeToggleAction {
	
	public ChangeNoteFontAction() {
		super("changeNoteFont");
	}
	
	@Override
	protected final AttributeSet computeAttributes(final AttributeSet attrs) {
		
		FontDialog d = new FontDialog(AppContext.getMainFrame());
		d.setAttributes(attrs);
		d.setAlwaysOnTop(true);
		d.setVisible(true);
		if (d.succeeded()) {
			return d.getAttributes();
		}
		return attrs;
	}
	
	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_D, 
				           Toolkit.getDefaultToolkit()
                                  .getMenuShortcutKeyMask());
	}
}
