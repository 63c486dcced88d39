/*
 * Applies a style change, computed by a subclass from the current style, to the focused note's
 * selection or to the input attributes used for the next typed text. The current style comes from
 * the last selected character or, with no selection, from the input attributes. setAttributeSet
 * then applies the result, merging by default. When a subclass switches to replacing, link and
 * icon runs are handled piece by piece so that their link and image attributes survive.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.editor.GNTextPane;

abstract class AbstractTextStyleAction extends NoteAction {

	public AbstractTextStyleAction(String name, KeyStroke defks) {
		super(name, defks);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
		GNTextPane editor = (GNTextPane) anw.getEditor();
		if (anw.getNote().getDescriptor().isLocked()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// if selected any text, use style of last selected character; otherwise, same as input attributes style
		AttributeSet oAttr;
		if (editor.getSelectedText() == null) {
			oAttr = editor.getGNEditorKit().getInputAttributes();
		} else {
			oAttr = editor.getGNDocument().getCharacterElement(Math.max(0, editor.getSelectionEnd() - 1)).getAttributes();
		}
		setAttributeSet(editor, getUpdatedAttribute(oAttr), false);
	}

	protected void setAttributeSet(GNTextPane editor, AttributeSet attr, boolean setParagraphAttributes) {
		int xStart = editor.getSelectionStart();
		int xFinish = editor.getSelectionEnd();
		if (setParagraphAttributes) {
			editor.getGNDocument().setParagraphAttributes(xStart, xFinish - xStart, attr, isReplaceAttribute());
			editor.getGNDocument().setModified(true);
		} else if (xStart != xFinish) {
			// if there are images or links elements in selected text, apply specified attribute but...
			// .. retain link/icon attributes separately
			int startPos = xStart;
			int endPos = xFinish;
			// Replacing would wipe out link and image attributes, so in that mode the selection is
			// split around each link or icon leaf, and each paragraph is visited once, tracked by
			// its index. Example: a selection from 0 to 10 with a link at 4-6 sets 0-4 to attr and
			// 4-6 to attr plus the link. It then advances to 6, and the final call sets 6-10.
			if (isReplaceAttribute()) {
				HashSet<Integer> processedElementIndex = new HashSet<Integer>();
				for (int i = xStart; i <= xFinish; i++) {
					int elemIndex = editor.getDocument().getDefaultRootElement().getElementIndex(i);
					if (!processedElementIndex.contains(elemIndex)) {
						processedElementIndex.add(elemIndex);
						Element elem = editor.getDocument().getDefaultRootElement().getElement(elemIndex);
						for (int leafIndex = 0; leafIndex < elem.getElementCount(); leafIndex++) {
							Element leafElem = elem.getElement(leafIndex);
							if (leafElem.isLeaf() && leafElem.getEndOffset() > startPos && leafElem.getStartOffset() < endPos
									&& (leafElem.getAttributes().isDefined(StyleConstants.IconAttribute) || leafElem.getAttributes().isDefined(
											HtmlTag.A))) {
								int leafStart = Math.max(startPos, leafElem.getStartOffset());
								int leafEnd = Math.min(endPos, leafElem.getEndOffset());
								// first, apply attribute to all element before link/icon element
								if (startPos != leafStart) {
									editor.getGNDocument().setCharacterAttributes(startPos, leafStart - startPos, attr,
											isReplaceAttribute());
								}
								// second, apply attribute to link/icon element with retaining of current attributes
								MutableAttributeSet spAttr = new SimpleAttributeSet(attr.copyAttributes());
								mergeSpecialAttributes(spAttr, leafElem.getAttributes());
								editor.getGNDocument().setCharacterAttributes(leafStart,
										leafEnd - leafStart, spAttr, isReplaceAttribute());

								// next element start pos
								startPos = leafEnd;
							}
						}
					}
				}
			}

			// finally, apply attribute to remaining elements
			editor.getGNDocument().setCharacterAttributes(startPos, endPos - startPos, attr, isReplaceAttribute());
			editor.getGNDocument().setModified(true);
		} else {
			MutableAttributeSet inputAttributes = editor.getGNEditorKit().getInputAttributes();
			if (isReplaceAttribute()) {
				// In replace mode the input attributes are cleared first, so only the new ones
				// apply to typed text.
				inputAttributes.removeAttributes(inputAttributes.getAttributeNames());
			}
			inputAttributes.addAttributes(attr);
		}
	}

	protected abstract AttributeSet getUpdatedAttribute(AttributeSet attr);

	/**
	 * Defaults to merging. A subclass can override it to return true when the new attributes must
	 * replace the old ones.
	 */
	protected boolean isReplaceAttribute() {
		return false;
	}

	/**
	 * Copies the icon together with its IMG entry, and the A entry, from a leaf into the new
	 * attributes, so a replacing call keeps the image or link intact.
	 */
	private void mergeSpecialAttributes(MutableAttributeSet nAttr, AttributeSet oldAttr) {
		if (oldAttr.isDefined(StyleConstants.IconAttribute)) {
			StyleConstants.setIcon(nAttr, (Icon) oldAttr.getAttribute(StyleConstants.IconAttribute));
			nAttr.addAttribute(HtmlTag.IMG, oldAttr.getAttribute(HtmlTag.IMG));
		}

		if (oldAttr.isDefined(HtmlTag.A)) {
			nAttr.addAttribute(HtmlTag.A, oldAttr.getAttribute(HtmlTag.A));
		}
	}

}
