/*
 * Changes the font size of the selected text in the focused note, or of the text typed next if
 * nothing is selected. Subclasses decide the new size from the old one. A locked note gets a beep
 * and stays unchanged.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.editor.GNTextPane;

public abstract class AbstractTextSizeAction extends NoteAction {

	public AbstractTextSizeAction(String name, KeyStroke defks) {
		super(name, defks);
	}

	/**
	 * Builds a set holding only the new font size, so merging it leaves every other attribute
	 * alone. When no size is defined, StyleConstants reports its default of 12.
	 */
	protected AttributeSet getUpdatedAttribute(AttributeSet attr) {
		MutableAttributeSet mAttr = new SimpleAttributeSet();
		int size = StyleConstants.getFontSize(attr);

		StyleConstants.setFontSize(mAttr, getUpdatedSize(size));
		return mAttr;
	}

	protected abstract int getUpdatedSize(int size);

	@Override
	public void actionPerformed(ActionEvent e) {
		AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
		GNTextPane editor = (GNTextPane) anw.getEditor();
		if (anw.getNote().getDescriptor().isLocked()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();

		if (start != end) {
			for (int startPos = start; startPos < end; startPos++) {
				Element elem = editor.getGNDocument().getCharacterElement(startPos);
				int endPos = elem.getEndOffset();

				if (end <= endPos) {
					editor.getGNDocument().setCharacterAttributes(startPos, end - startPos, getUpdatedAttribute(elem.getAttributes()), false);
					break;
				} else {
					editor.getGNDocument().setCharacterAttributes(startPos, endPos - startPos, getUpdatedAttribute(elem.getAttributes()), false);
				}

				// Jumps to the end of this character run, and the loop increment then lands on the
				// next run, so each run is resized from its own size. Example: a selection from 3
				// to 10 over runs 0-5 and 5-12 first sets 3-5 from the first run's size, then sets
				// 5-10 from the second run's size.
				startPos = endPos - 1;
			}
		} else {
			// update input attributes
			MutableAttributeSet inputAttributes = editor.getGNEditorKit().getInputAttributes();
			inputAttributes.addAttributes(getUpdatedAttribute(inputAttributes));
		}
	}

}
