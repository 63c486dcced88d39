package org.bridemex.globonote.editor.view;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyledDocument;

import org.bridemex.globonote.editor.CssStyle;
import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.editor.HtmlTag.HtmlAttribute;
import org.brisarex.editor.util.EditorUtil;

/**
 * Paragraph view that indents by the paragraph's margin-left level and draws the bullet or the
 * number of a list item in front of its first line.
 */
public class NoteParagraphView extends ParagraphView {

    /** Pixels per indent level; a list item takes one more level for its marker. */
    static final int INDENT = 20;

    public NoteParagraphView(Element elem) {
        super(elem);
    }

    @Override
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        AttributeSet attr = getAttributes();
        CssStyle style = (CssStyle) attr.getAttribute(HtmlAttribute.STYLE);
        int level = (style == null) ? 0 : style.getMarginLeft();
        if (attr.isDefined(HtmlTag.OL) || attr.isDefined(HtmlTag.UL)) {
            level++;
        }
        if (level > 0) {
            setInsets(getTopInset(), (short) (getLeftInset() + level * INDENT), getBottomInset(),
                    getRightInset());
        }
    }

    @Override
    public void paint(Graphics g, Shape a) {
        super.paint(g, a);
        String marker = getMarker();
        if (marker == null || getViewCount() == 0) {
            return;
        }
        Rectangle row = getChildAllocation(0, a).getBounds();
        StyledDocument doc = (StyledDocument) getDocument();
        AttributeSet first = getElement().getElement(0).getAttributes();
        Font font = doc.getFont(first);
        FontMetrics fm = g.getFontMetrics(font);
        g.setFont(font);
        g.setColor(doc.getForeground(first));
        g.drawString(marker, row.x - fm.stringWidth(marker) - 4, row.y + row.height - fm.getDescent());
    }

    /**
     * "•" for a bullet item, "n." for a numbered item, else null. Numbers are counted per list id
     * the way NoteHtmlWriter writes them: a start value resets the count.
     */
    String getMarker() {
        AttributeSet attr = getAttributes();
        if (attr.isDefined(HtmlTag.UL)) {
            return "\u2022";
        }
        if (!attr.isDefined(HtmlTag.OL)) {
            return null;
        }
        Element root = getDocument().getDefaultRootElement();
        int last = root.getElementIndex(getStartOffset());
        Map<Integer, Integer> counters = new HashMap<Integer, Integer>();
        int count = 0;
        for (int i = 0; i <= last; i++) {
            AttributeSet ol = (AttributeSet) root.getElement(i).getAttributes().getAttribute(HtmlTag.OL);
            if (ol == null) {
                continue;
            }
            int start = EditorUtil.getListStart(ol);
            Integer cur = counters.get(EditorUtil.getListId(ol));
            count = (start > 0) ? start : (cur == null ? 1 : cur + 1);
            counters.put(EditorUtil.getListId(ol), count);
        }
        return count + ".";
    }
}
