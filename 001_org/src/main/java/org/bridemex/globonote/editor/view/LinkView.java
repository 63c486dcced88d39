package org.bridemex.globonote.editor.view;

import java.awt.Color;

import javax.swing.text.Element;

import org.bridemex.globonote.editor.LinkColors;

/**
 * View of a run of note text carrying a link: underlined and drawn in the link colour.
 */
public class LinkView extends ContentView {

    public LinkView(Element elem) {
        super(elem);
    }

    @Override
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        setUnderline(true);
    }

    @Override
    public Color getForeground() {
        // On a background of the link colour the normal foreground keeps the text readable.
        Color bg = getBackground();
        if (bg != null && bg.equals(LinkColors.getLinkColor())) {
            return super.getForeground();
        }
        return LinkColors.getLinkColor();
    }
}
