/*
 * Style action with no shortcut that clears text styling: it supplies an empty attribute set and
 * reports true from isReplaceAttribute.
 */
package org.bridemex.globonote.impl.core.action;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

public class RemoveTextStyleAction extends AbstractTextStyleAction {

	public RemoveTextStyleAction() {
		super("removeStyle", null);
	}

	protected AttributeSet getUpdatedAttribute(AttributeSet attr) {
		return new SimpleAttributeSet();
	}
	
	protected boolean isReplaceAttribute() {
	    return true;
	}
}
