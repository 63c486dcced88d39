/*
 * Extends Swing's hyperlink event with one integer: the editor kit passes the mouse click count
 * for ACTIVATED events, and the five-argument constructor sets it to 0.
 */
package org.bridemex.globonote.editor;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;

/** Standard HyperlinkEvent carrying an additional integer value
 *  (the mouse click count for activation events, 0 otherwise).
 */
public final class GNoteHyperlinkEvent extends HyperlinkEvent {
    private final int offset;

    public GNoteHyperlinkEvent(Object source, EventType type, URL targetURL, String desc, Element sourceElement, int offset) {
        super(source, type, targetURL, desc, sourceElement);
        this.offset = offset;
    }

    public GNoteHyperlinkEvent(Object source, EventType type, URL targetURL, String desc, Element sourceElement) {
        this(source, type, targetURL, desc, sourceElement, 0);
    }

    public final int getOffset() {
        return offset;
    }
}
