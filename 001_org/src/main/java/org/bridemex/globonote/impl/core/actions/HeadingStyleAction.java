/*
 * Applies a named heading style, or a style derived from the document's default, to the paragraph
 * at the selection, then rewrites each character run of that paragraph with its own attributes.
 * The action name is also the style key: the no-argument constructor uses "normalStyle", and the
 * other accepts only the H1 to H6 tag strings. The styling goes through the paragraph-level path
 * of AttributeToggleAction.
 */
package org.bridemex.globonote.impl.core.actions;

import javax.swing.Action;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;

/**
 * Applies a heading style or the normal style to the current paragraph.
 * 
 */
public final class HeadingStyleAction extends AttributeToggleAction {

    public HeadingStyleAction() {
        super("normalStyle");
    }

    public HeadingStyleAction(String headingTag) {
        super(headingTag);
        // Any other tag string throws here, so a bad name fails at construction instead of when
        // the style is applied.
        if (!headingTag.equals(HtmlTag.H1.toString())
                && !headingTag.equals(HtmlTag.H2.toString())
                && !headingTag.equals(HtmlTag.H3.toString())
                && !headingTag.equals(HtmlTag.H4.toString())
                && !headingTag.equals(HtmlTag.H5.toString())
                && !headingTag.equals(HtmlTag.H6.toString())) {
            throw new IllegalArgumentException("Invalid headingTag="
                    + headingTag + ". Accept only GNTag.H#.toString()");
        }
    }

    @Override
    protected final boolean isPreservingSpecialElements() {
        return true;
    }

    @Override
    protected final boolean isParagraphLevel() {
        return true;
    }

    @Override
    protected final AttributeSet computeAttributes(AttributeSet attrs) {
        // Nothing is computed here: applyAttributes ignores the attrs it receives and picks the
        // style from the action name.
        return null;
    }

    @Override
    protected final void applyAttributes(NoteTextPane pane,
            AttributeSet attrs, boolean parseForUndo) {
        NoteDocument doc = (NoteDocument) pane.getDocument();

        // The action name is the lookup key, so the H2 tag string fetches the document style
        // registered under that same string.
        String headStyle = this.getValue(Action.NAME).toString();
        Style style = null;
        // The normalStyle branch builds a new unnamed style whose parent is the document's default
        // style, instead of fetching a stored one.
        if (headStyle != "normalStyle") {
            style = doc.getStyle(headStyle);
        } else {
            // set to default
            style = doc.addStyle(null, doc.getStyle(StyleContext.DEFAULT_STYLE));
        }

        // The chosen style is passed as the attribute set to the base class, which applies it at
        // paragraph level.
        super.applyAttributes(pane, style, parseForUndo);

        // Only the paragraph that contains the selection start is visited by the loop below.
        int idx = doc.getDefaultRootElement().getElementIndex(
            pane.getSelectionStart());
        Element paragraph = doc.getDefaultRootElement().getElement(idx);

        int count = paragraph.getElementCount();
        for (int i = 0; i < count; i++) {
            Element sElement = paragraph.getElement(i);
            // Each run's current attributes are copied and set back with replace=true over that
            // run's own range, which reasserts them after the paragraph style change.
            SimpleAttributeSet a1 = new SimpleAttributeSet(
                    sElement.getAttributes());
            doc.setCharacterAttributes(sElement.getStartOffset(), sElement
                    .getEndOffset()
                    - sElement.getStartOffset(), a1, true);
        }
    }

}
