package org.bridemex.globonote.impl.core.actions;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.bridemex.globonote.editor.GNoteEditorKit;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;

/**
 * Base for the font size actions. Each character run of the selection gets attributes computed
 * from its own, so runs at 12 and 16 become 13 and 17 rather than one common size.
 */
public abstract class FontSizeAction extends AttributeToggleAction {

	public FontSizeAction(String name) {
		super(name);
	}

	/**
	 * The new size for a run of the given size.
	 */
	protected abstract int scaleFontSize(int fontSize);

	/**
	 * True makes the computed attributes replace those of each run instead of merging into them.
	 */
	protected boolean replaceAttributes() {
		return false;
	}

	@Override
	protected AttributeSet computeAttributes(AttributeSet attrs) {
		SimpleAttributeSet newAttrs = new SimpleAttributeSet();
		StyleConstants.setFontSize(newAttrs, scaleFontSize(StyleConstants.getFontSize(attrs)));
		return newAttrs;
	}

	/**
	 * Without a selection only the input attributes, used for the text typed next, change.
	 */
	@Override
	protected void applyAttributes(NoteTextPane textPane, AttributeSet attrs, boolean isParagraph) {
		NoteDocument doc = (NoteDocument) textPane.getDocument();
		int start = textPane.getSelectionStart();
		int end = textPane.getSelectionEnd();
		if (start == end) {
			MutableAttributeSet input = ((GNoteEditorKit) textPane.getEditorKit()).getInputAttributes();
			if (replaceAttributes()) {
				input.removeAttributes(input.getAttributeNames());
			}
			input.addAttributes(attrs);
			return;
		}
		for (int pos = start; pos < end;) {
			Element run = doc.getCharacterElement(pos);
			int runEnd = Math.min(run.getEndOffset(), end);
			doc.setCharacterAttributes(pos, runEnd - pos, computeAttributes(run.getAttributes()),
					replaceAttributes());
			pos = runEnd;
		}
	}
}
