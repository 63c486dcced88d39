/*
 * Read-only, transparent, word-wrapping text area fixed at three rows for search snippets.
 * setSnippet joins a leading label and the body with " - " and remembers the label.
 * SearchResultPanel uses that label to offset content highlights, and SearchResultTextView uses it
 * to draw the label as selected text. When the wrapped text is taller than the component,
 * paintComponent covers the end of the last visible line with "...".
 */
package org.bridemex.globonote.search.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.View;

import org.apache.log4j.Logger;
import org.bridemex.globonote.util.NoteUtils;

/**
 *
 * A text area for the snippet in search results.
 * It wraps at word boundaries, displays '...' if required and is 3 lines tall.
 */
public class SnippetTextArea extends JTextArea {
    
    private static final Logger LOG = Logger.getLogger(SnippetTextArea.class);

    private static final Font DEFAULT_FONT = UIManager.getFont("Label.font").deriveFont(Font.PLAIN,
        12.0f);

    /**
     * Starts as an empty string so getFirstPart is not null before the first setSnippet.
     */
    private String firstPart = "";
    private String secondPart;

    /**
     * Constructor.
     * @param rows not used, the area always has 3 rows
     */
    public SnippetTextArea(int rows) {
        // The rows argument is ignored; the row count is always 3.
        super(3, 0);

        setUI(new SearchResultTextAreaUI());
        setFont(DEFAULT_FONT);
        setEditable(false);
        setWrapStyleWord(true); // wrap at word boundaries
        setLineWrap(true);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder()); // no empty space
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (d == null) {
        	d = new Dimension(30, 1);
        }
        Insets insets = getInsets();
        // The height comes from the row count alone, whatever the text length. With the empty
        // border the insets are zero, so a 15-pixel row height gives 45.
        if (getRows() != 0) {
            d.height = getRows() * getRowHeight() + insets.top + insets.bottom;
        }
        return d;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getMaximumSize() {
        Dimension d = super.getMaximumSize();
        if (d == null) {
        	d = new Dimension(30, 1);
        }
        Insets insets = getInsets();
        if (getRows() != 0) {
            d.height = getRows() * getRowHeight() + insets.top + insets.bottom;
        }
        return d;
    }

    /**
     * Paint the '...' if the text does not fit.
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // The root view's preferred span is the full wrapped height; only when it exceeds the
        // actual height is the text cut off.
        int prefHeight = (int) getUI().getRootView(this).getPreferredSpan(View.Y_AXIS);
        if (prefHeight > getSize().height) {
            try {
                // A one-pixel shift applies only when the area is editable, which the constructor
                // turns off.
                int prefixHeight = isEditable() ? 1 : 0;
                Dimension r = getSize();
                Insets insets = getInsets();
                FontMetrics fm = getFontMetrics(getFont());
                String ell = "...";

                int ellWidth = fm.stringWidth(ell) + prefixHeight;
                int right = r.width - insets.right;
                // Model position at the bottom-right corner, the last character visible on the
                // final row.
                int textStart = viewToModel(new Point(right, r.height - 1));
                int oldTextWidth = fm.stringWidth(getText(textStart, 1));

                Rectangle oldEndRect = modelToView(textStart);

                int endPos = textStart;
                Rectangle endRect = oldEndRect;
                int area = right - ellWidth;
                // If the ellipsis fits after that character, it goes right after it. Otherwise
                // positions step back until a character's box ends before the space reserved for
                // the ellipsis.
                if (endRect.x + oldTextWidth < area) {
                    endRect.x += oldTextWidth;
                } else {
                    while (endRect.x + endRect.width > area) {
                        --endPos;
                        endRect = modelToView(endPos);
                    }
                    oldEndRect.width = Math.max(oldEndRect.width, oldTextWidth);
                }

                // The union covers both the moved-to position and the original last character, so
                // both are erased before "..." is drawn.
                Rectangle paintRect = endRect.union(oldEndRect);

                // The background is painted first so the hidden characters do not show through the
                // ellipsis.
                g.setColor(isOpaque() ? getBackground() : getParent().getBackground());
                g.fillRect(paintRect.x + prefixHeight, paintRect.y, paintRect.width, paintRect.height);

                Color fg = getForeground();
                g.setColor(fg);
                g.drawString(ell, paintRect.x + prefixHeight, paintRect.y + paintRect.height
                        - fm.getDescent());

            } catch (BadLocationException e) {
                LOG.warn(e);
            }
        }
    }

    /**
     * The snippet text.
     * @param firstPart the date string.
     * @param secondPart the contents of the text area.
     * Separated by ' - ' in the text.
     */
    public final void setSnippet(String firstPart, String secondPart) {
    	// This is a reference comparison: passing the same string objects again skips setText,
    	// while equal but distinct strings still reset the text.
    	if (firstPart == this.firstPart && secondPart == this.secondPart) {
    		return;
    	}
        this.secondPart = secondPart;
        this.firstPart = firstPart;
        // An empty label leaves the body alone, an empty body leaves the label alone, and
        // otherwise the two are joined by the three-character " - ".
        if (NoteUtils.isEmpty(firstPart)) {
            setText(secondPart);
        } else {
            if (NoteUtils.isEmpty(secondPart)) {
                setText(firstPart);
            } else {
                setText(firstPart + " - " + secondPart);
            }
        }
    }

    public final String getFirstPart() {
        return firstPart;
    }
}
