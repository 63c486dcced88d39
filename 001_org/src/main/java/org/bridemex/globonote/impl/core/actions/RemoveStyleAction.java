package org.bridemex.globonote.impl.core.actions;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * Removes the character formatting of the selection; images, links and check boxes stay.
 */
public final class RemoveStyleAction extends AttributeToggleAction {

	public RemoveStyleAction() {
		super("removeStyle");
	}

	/**
	 * An empty set applied in replace mode clears every character attribute.
	 */
	@Override
	protected final AttributeSet computeAttributes(final AttributeSet attrs) {
		return new SimpleAttributeSet();
	}

	@Override
	protected final boolean isPreservingSpecialElements() {
		return true;
	}
}
