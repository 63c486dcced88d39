/*
 * Draws anchor text runs underlined and in the configured anchor link color.
 */
package org.bridemex.globonote.editor.view;

import java.awt.Color;

import javax.swing.text.Element;
import javax.swing.text.LabelView;

import org.bridemex.globonote.editor.GNEditorSettings;

public class AnchorLabelView extends LabelView {

    public AnchorLabelView(Element elem) {
        super(elem);
    }

    @Override
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        setUnderline(true);
    }
    
    @Override
    public Color getForeground() {
        Color bg = getBackground();
        // When the background already is the link color, link-colored text would vanish, so the
        // run's own foreground is used instead.
        if (bg != null && bg.equals(GNEditorSettings.getAnchorLinkColor())) {
            return super.getForeground();
        } else {
            return GNEditorSettings.getAnchorLinkColor();
        }
    }

}
