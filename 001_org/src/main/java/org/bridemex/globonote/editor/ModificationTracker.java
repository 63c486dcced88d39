/*
 * Marks the NoteDocument being listened to as modified on every text insert or remove;
 * attribute-only changes reported through changedUpdate leave the flag alone.
 */
package org.bridemex.globonote.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ModificationTracker implements DocumentListener {
    @Override
    public final void insertUpdate(DocumentEvent e) {
        // The listener must only be added to a NoteDocument, or this cast throws
        // ClassCastException.
        NoteDocument doc = (NoteDocument)e.getDocument();
        doc.setModified(true);
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        NoteDocument doc = (NoteDocument)e.getDocument();
        doc.setModified(true);
    }

    @Override
    public final void changedUpdate(DocumentEvent de) { }
}
