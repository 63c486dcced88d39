package org.bridemex.globonote.impl.editor;

import java.io.File;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.editor.GNDocument;

/**
 * Enhanced document model with Globo Note document specific features
 */
public class GNDocumentImpl extends GNDocument {
	/** Globo Note associated with this document */
	protected final Note note;

	/**
	 *CTOR
	 * @param note Note that this document is being loaded into
	 */
	public GNDocumentImpl(Note note) {
		this.note = note;
	}

	/**
	 * Get the storage path for this note document
	 */
	@Override
	protected String getStoragePath() {
		// Without a note the default storage path applies. Otherwise it is the note's include path
		// with a trailing separator, so a file name can be appended directly.
		if (note == null) {
			return super.getStoragePath();
		} else {
			return NoteResources.getIncludePath(
					note.getDescriptor().getId()) + File.separator;
		}
	}	
}
