/*
 * Round-trips notes through NoteXmlTransfer using in-memory streams. The first test writes a note
 * with markup characters in its title, flags, a read count, window preferences and gnote content.
 * It reads that into a fresh Note and compares field by field. The second builds a zip by hand
 * with one .note entry, so the reader is also checked on input that writeNote did not produce.
 */
package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.junit.Test;

/**
 * A note exported to the note file format and imported back.
 */
public class NoteXmlTransferTest {

    @Test
    public void exportedNoteIsImportedBack() throws Exception {
        Note note = new Note(new NoteDescriptor());
        note.getDescriptor().setTitle("Shopping <list>");
        note.getDescriptor().setLocked(true);
        note.getDescriptor().setReadCount(7);
        note.getPreference().setAlwaysOnTop(true);
        note.getPreference().setBounds(new Rectangle(10, 20, 300, 200));
        note.getPreference().setExtraPreference("caret_pos", "4");
        // The content already holds XML tags and an escaped ampersand, so the round trip must
        // return it character for character, neither escaping nor unescaping it again.
        String content = "<note content=\"text/gnote; charset=UTF-8; version=1.0\">\n<p>\nmilk &amp; <b>eggs</b>\n</p>\n</note>";
        note.setContent(content);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new NoteXmlTransfer().writeNote(out, note);
        Note back = new Note(new NoteDescriptor());
        new NoteXmlTransfer().readNote(new ByteArrayInputStream(out.toByteArray()), back);

        assertEquals(content, back.getContent());
        assertEquals("Shopping <list>", back.getDescriptor().getTitle());
        assertTrue(back.getDescriptor().isLocked());
        assertEquals(7, back.getDescriptor().getReadCount());
        // dates are written to the second
        assertEquals(note.getDescriptor().getDateCreated().getTime() / 1000,
                back.getDescriptor().getDateCreated().getTime() / 1000);
        assertTrue(back.getPreference().isAlwaysOnTop());
        assertEquals(new Rectangle(10, 20, 300, 200), back.getPreference().getBounds());
        assertEquals("4", back.getPreference().getExtraPreference("caret_pos"));
    }

    @Test
    public void contentWrittenAsEscapedTextIsImportedWhole() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One entry named 1.note inside a zip stream; readNote is given the raw bytes of the whole
        // archive.
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("1.note"));
        zip.write("<gnote version=\"1.0\"><content>&lt;p&gt;milk &amp; eggs&lt;/p&gt;</content></gnote>".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        Note back = new Note(new NoteDescriptor());
        new NoteXmlTransfer().readNote(new ByteArrayInputStream(out.toByteArray()), back);

        // The content was stored as escaped text, so it comes back unescaped: &lt; becomes < and
        // &amp; becomes &.
        assertEquals("<p>milk & eggs</p>", back.getContent());
    }
}
