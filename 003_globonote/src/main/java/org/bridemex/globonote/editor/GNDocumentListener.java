/*
 * Marks the GNDocument as modified whenever text is inserted or removed.
 */
package org.bridemex.globonote.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GNDocumentListener implements DocumentListener {

    public void insertUpdate(DocumentEvent e) {
        ((GNDocument) e.getDocument()).setModified(true);
    }

    public void removeUpdate(DocumentEvent e) {
        GNDocument doc = (GNDocument) e.getDocument();
        doc.setModified(true);
    }

    /**
     * Attribute-only changes leave the modified flag alone.
     */
    public void changedUpdate(DocumentEvent e) {
    }
}
