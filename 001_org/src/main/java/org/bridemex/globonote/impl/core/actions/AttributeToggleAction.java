package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.GNoteEditorKit;
import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.editor.TodoCheckBox;

public abstract class AttributeToggleAction extends NoteAction {

	public AttributeToggleAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		
		NoteWindowController c = NoteWindowController.getActive();
		NoteTextPane textPane = (NoteTextPane) c.getTextComponent();
		
		// Locked notes are left unchanged, and a beep is the only sign of the refusal.
		if (c.getNote().getDescriptor().isLocked()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		// computeAttributes runs between these calls and their reset below, so any dialog it
		// opens, such as the font dialog of ChangeNoteFontAction, sees the note window detached
		// and selected.
		c.getNoteWindow().setDetached(true);
		c.getNoteWindow().setSelected(true);
		
		AttributeSet attrs = textPane.getCurrentAttributes();
		
		((NoteDocument) textPane.getDocument()).setBatching(true);
		// The attributes are applied between setBatching(true) and setBatching(false), so every
		// document edit made by applyAttributes falls inside that batching window.
		applyAttributes(textPane, computeAttributes(attrs),
				                isParagraphLevel());
		((NoteDocument) textPane.getDocument()).setBatching(false);
		((NoteDocument) textPane.getDocument()).setModified(true);
		
		c.getNoteWindow().setDetached(false);
		c.getNoteWindow().setSelected(false);
	}

	/**
	 * Apply the new set of attributes.
	 */
	protected void applyAttributes(final NoteTextPane textPane, 
			                       final AttributeSet attrs, 
			                       final boolean isParagraph) {
		
		int p0 = textPane.getSelectionStart();
		int p1 = textPane.getSelectionEnd();
		
		// The isParagraphLevel() hook decides this. Paragraph attributes are applied to the whole
		// selected range; otherwise character attributes are applied.
		if (isParagraph) {
			((NoteDocument) textPane.getDocument()).setParagraphAttributes(
							               p0, p1 - p0, attrs,
					                       isPreservingSpecialElements());
		}
		else {
			// With a selection the range p0 to p1 is restyled. With an empty selection only the
			// editor kit's input attributes change, so the style applies to text typed next.
			if (p0 != p1) {
				// lastPosition marks where the next plain run starts. After the loop the rest,
				// from lastPosition to p1, gets attrs. When special elements are not preserved,
				// that rest is the whole selection.
				int lastPosition = p0;
				if (isPreservingSpecialElements()) {
					HashSet<Integer> elemIdx = new HashSet<Integer>();
					// Walks every offset from p0 to p1 inclusive, but the elemIdx set makes each
					// paragraph of the root element handled once. For example, a selection from 3
					// to 40 across two lines visits two paragraphs.
					for (int i = p0; i <= p1; i++) {
						int currentElemIdx = textPane.getDocument()
							 .getDefaultRootElement().getElementIndex(i);
						if (elemIdx.contains(currentElemIdx)) {
							continue;
						}
						elemIdx.add(currentElemIdx);
						Element currentLine =
							 textPane.getDocument().getDefaultRootElement().getElement(currentElemIdx);
						for (int j = 0; j < currentLine.getElementCount(); j++) {
							Element currentElem = currentLine.getElement(j);
							if (!currentElem.isLeaf()) {
								continue;
							}
							if (currentElem.getAttributes().isDefined(StyleConstants.IconAttribute) 
									|| currentElem.getAttributes().isDefined(HtmlTag.A)
									|| currentElem.getAttributes().isDefined(HtmlTag.GNTODO)) {
								
								// Skips the empty run that would arise when a special leaf starts
								// exactly at lastPosition, for example right after another special
								// leaf.
								if (lastPosition != currentElem.getStartOffset()) {
									((NoteDocument) textPane.getDocument()).setCharacterAttributes(
											               lastPosition, 
											               currentElem.getStartOffset()
											                     - lastPosition, attrs,
											               isPreservingSpecialElements());
								}
								// Works on a copy, so adding the leaf's extra attributes leaves
								// attrs untouched for the plain runs that follow.
								AttributeSet elemAttrs = attrs.copyAttributes();
								SimpleAttributeSet elemAttrsWithExtraAttributes =
									 new SimpleAttributeSet(elemAttrs);
								if (currentElem.getAttributes().isDefined(StyleConstants.IconAttribute)) {
									StyleConstants.setIcon(elemAttrsWithExtraAttributes, 
											(Icon) currentElem.getAttributes().getAttribute(
													                    StyleConstants.IconAttribute));
									elemAttrsWithExtraAttributes.addAttribute(HtmlTag.IMG, 
											currentElem.getAttributes().getAttribute(
													                    HtmlTag.IMG));
								}
								if (currentElem.getAttributes().isDefined(HtmlTag.A)) {
									elemAttrsWithExtraAttributes.addAttribute(HtmlTag.A, 
											currentElem.getAttributes().getAttribute(HtmlTag.A));
								}
								if (currentElem.getAttributes().isDefined(HtmlTag.GNTODO)) {
									NoteDocument doc = (NoteDocument) NoteWindowController.getActive()
											.getTextComponent().getDocument();
									EditorUtil.insertCheckBox(doc,
											        elemAttrsWithExtraAttributes, ((TodoCheckBox) 
											        StyleConstants.getComponent(
											        currentElem.getAttributes())).isSelected());
								}
								((NoteDocument) textPane.getDocument()).setCharacterAttributes(
										                    currentElem.getStartOffset(),
									                        currentElem.getEndOffset()
									                        -currentElem.getStartOffset(),
									                        elemAttrsWithExtraAttributes,
															isPreservingSpecialElements());
								// Moving past the leaf makes the next plain run, or the final call
								// after the loop, start right after it.
								lastPosition = currentElem.getEndOffset();
							}
						}
					}
				}
				((NoteDocument) textPane.getDocument()).setCharacterAttributes(lastPosition, 
					       p1 - lastPosition, attrs,
					       isPreservingSpecialElements());
			}
			else {
				MutableAttributeSet inputAttributes =
					((GNoteEditorKit) textPane.getEditorKit()).getInputAttributes();
				// When preserving, the existing input attributes are cleared first so only attrs
				// apply to typed text. Otherwise attrs are merged over the current ones.
				if (isPreservingSpecialElements()) {
					inputAttributes.removeAttributes(inputAttributes.getAttributeNames());
				}
				inputAttributes.addAttributes(attrs);
			}
		}
	}
	
	/**
	 * This method is responsible for implementing logic of how the
	 * selected text's attributes should be modified.
	 * @param attrs - the current attributes of the text pane;
	 * @return attribute set which is then applied to the selection
	 *         using the <code>applyAttributes</code> method.
	 */
	protected abstract AttributeSet computeAttributes(final AttributeSet attrs);

	/**
	 * Default false. The value is also passed on to every NoteDocument setCharacterAttributes and
	 * setParagraphAttributes call made here.
	 */
	protected boolean isPreservingSpecialElements() {
		return false;
	}

	/**
	 * Default false, meaning character level. Returning true sends the attributes through
	 * setParagraphAttributes over the selected range instead.
	 */
	protected boolean isParagraphLevel() {
		return false;
	}
}
