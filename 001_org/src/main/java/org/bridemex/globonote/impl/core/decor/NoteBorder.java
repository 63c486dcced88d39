/*
 * Paints a note window's frame when shouldDecorate allows it, in the window's frame color with a
 * stroke as wide as its frame style. The normal frame draws the top and both sides, plus a
 * one-pixel bottom line only in the attention state. The highlighted frame draws a full rectangle
 * while adjusting and otherwise the bottom and both sides.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.WindowStyle;

public class NoteBorder extends WindowStyle {

    @Override
    protected final void paintFrame(Graphics2D g2, JComponent windowDecoration, FadingDialog window) {
        if (shouldDecorate(window)) {
            int style = getFrameStyle(window);
            g2.setColor(getFrameColor(window));
            g2.setStroke(new BasicStroke((float) style));
            // Lines start at style − 1: 2 for a style of 3, and 0 for a style of 1.
            int xmin = style - 1;
            int ymin = style - 1;
            int xmax = windowDecoration.getWidth() - 1;
            int ymax = windowDecoration.getHeight() - 1;
            g2.drawLine(xmin, ymin, xmax, ymin);
            g2.drawLine(xmin, ymin, xmin, ymax);
            g2.drawLine(xmax, ymin, xmax, ymax);
            if (isAttentionState(window)) {
                g2.setStroke(new BasicStroke(1.0F));
                g2.drawLine(0, ymax, xmax, ymax);
            }
        }

    }

    @Override
    protected void paintFrameHighlighted(Graphics2D g2, JComponent windowDecoration, FadingDialog window,
                                         boolean adjusting) {
        if (shouldDecorate(window)) {
            int style = getFrameStyle(window);
            g2.setColor(getFrameColor(window));
            g2.setStroke(new BasicStroke((float) style));
            int dx1 = style - 1;
            int dy1 = style - 1;
            int dw;
            int dh;
            if (adjusting) {
                // Shrinking by style makes the rectangle, which starts at style − 1, end on the
                // last pixel column and row: width − 1 and height − 1.
                dw = windowDecoration.getWidth() - style;
                dh = windowDecoration.getHeight() - style;
                g2.drawRect(dx1, dy1, dw, dh);
            } else {
                dw = windowDecoration.getWidth() - 1;
                dh = windowDecoration.getHeight() - 1;
                g2.drawLine(dx1, dh, dw, dh);
                g2.drawLine(dx1, dy1, dx1, dh);
                g2.drawLine(dw, dy1, dw, dh);
            }
        }

    }
}
