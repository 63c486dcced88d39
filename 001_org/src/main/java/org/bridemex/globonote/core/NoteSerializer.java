/*
 * Contract for writing a Note to a stream and for reading a stream into a Note the caller
 * supplies.
 */
package org.bridemex.globonote.core;

import java.io.InputStream;
import java.io.OutputStream;

import org.bridemex.globonote.core.dao.Note;

public interface NoteSerializer {

    public void writeNote(OutputStream outStream, Note note) throws Exception;

    public void readNote(InputStream inStream, Note note) throws Exception;

}
