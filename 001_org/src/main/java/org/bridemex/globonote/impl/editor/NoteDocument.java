package org.bridemex.globonote.impl.editor;

import java.io.File;

import javax.swing.text.StyleContext;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.dao.Note;

/**
 * The document of a stored note. Its description is the folder of the note's own files, so
 * "gndb:" images and links of the note resolve there.
 */
public class NoteDocument extends org.bridemex.globonote.editor.NoteDocument {

    private final Note note;

    public NoteDocument(StyleContext styles, Note note) {
        super(styles);
        this.note = note;
    }

    public final Note getNote() {
        return note;
    }

    /**
     * Ends with a separator, since "gndb:a.png" is read as the description followed by "a.png".
     */
    @Override
    public String getDescription() {
        return AppContext.getNotePath(note.getDescriptor().getId()) + File.separator;
    }
}
