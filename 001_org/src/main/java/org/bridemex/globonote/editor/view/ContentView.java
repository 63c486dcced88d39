package org.bridemex.globonote.editor.view;

import javax.swing.text.Element;
import javax.swing.text.LabelView;

/**
 * View of a run of note text without a link.
 */
public class ContentView extends LabelView {

    public ContentView(Element elem) {
        super(elem);
    }
}
