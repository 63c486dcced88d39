package org.bridemex.globonote.search.ui;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.WrappedPlainView;

import org.bridemex.globonote.util.NoteUtils;

/**
 * A wrapped plain view that draws the first part of the snippet as selected text.
 */
public final class SearchResultTextView extends WrappedPlainView {
    /**
     * Constructor.
     * @param searchField the element to display.
     * @param lineWrap word wrap.
     */
    public SearchResultTextView(Element searchField, boolean lineWrap) {
        super(searchField, lineWrap);
    }

    /**
     * Draw the first part (the date) of the unselected text as selected text.
     * {@inheritDoc}
     */
    @Override
    protected final int drawUnselectedText(Graphics g, int x, int y, int p0, int p1)
            throws BadLocationException {

        // Characters 0 to firstPart length (the date label) are drawn in the selected text color.
        // For a first part of 11 characters and a run from 5 to 20, characters 5 to 11 are drawn
        // selected and 11 to 20 normal.
        int selStart = 0;
        String firstPart;
        if (getContainer() instanceof SnippetTextArea
                && !NoteUtils.isEmpty(firstPart = ((SnippetTextArea) getContainer()).getFirstPart())) {
            selStart = firstPart.length();
        }
        // The separator and the content are never forced to the selected color here.
        if (p0 < selStart) {
            if (p1 > selStart) {
                int x2 = super.drawSelectedText(g, x, y, p0, selStart);
                return super.drawUnselectedText(g, x2, y, selStart, p1);
            }
            return super.drawSelectedText(g, x, y, p0, p1);
        }
        return super.drawUnselectedText(g, x, y, p0, p1);
    }

    /**
     * Force the selection to be visible while painting.
     * {@inheritDoc}
     */
    @Override
    public final void paint(Graphics g, Shape a) {
        // The view uses the selected text color only while the caret reports the selection as
        // visible. Forcing it lets the date keep that color when the list has focus and not the
        // text area.
        final JTextComponent c = (JTextComponent) getContainer();
        ((SearchCaret) c.getCaret()).setForceSelectionVisible(true);
        super.paint(g, a);
        ((SearchCaret) c.getCaret()).setForceSelectionVisible(false);
    }
}
