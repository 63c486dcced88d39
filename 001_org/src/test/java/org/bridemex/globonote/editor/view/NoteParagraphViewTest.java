/*
 * Sets list attributes on paragraphs of a five-line document and reads the marker a
 * NoteParagraphView gives each one. Numbering follows the list id and the list's start, a bullet
 * list gets a bullet, and a plain paragraph gets none.
 */
package org.bridemex.globonote.editor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

import org.bridemex.globonote.editor.GNoteEditorKit;
import org.bridemex.globonote.editor.NoteDocument;
import org.brisarex.editor.util.EditorUtil;
import org.junit.Test;

/**
 * List items are numbered per list, as NoteHtmlWriter writes them.
 */
public class NoteParagraphViewTest {

    @Test
    public void itemsAreNumberedPerListAndFromTheirStart() throws Exception {
        NoteDocument doc = (NoteDocument) new GNoteEditorKit().createDefaultDocument();
        // Paragraphs start at offsets 0, 2, 4, 6 and 8.
        doc.insertString(0, "a\nb\nc\nd\ne", null);
        list(doc, 0, 1, 7);
        list(doc, 2, 5, 9);
        // Start -1 with id 7 continues list 7 from offset 0, so this is its second item and shows
        // "2.", while list 9 at offset 2 starts at 5.
        list(doc, 4, -1, 7);
        SimpleAttributeSet bullet = new SimpleAttributeSet();
        EditorUtil.insertUnorderedList(bullet);
        doc.setParagraphAttributes(6, 1, bullet, false);

        assertEquals("1.", marker(doc, 0));
        assertEquals("5.", marker(doc, 2));
        assertEquals("2.", marker(doc, 4));
        assertEquals("\u2022", marker(doc, 6));
        // The last paragraph has no list attributes, so it has no marker.
        assertNull(marker(doc, 8));
    }

    /**
     * Puts ordered-list attributes with the given start and list id on the paragraph at offset,
     * keeping its other attributes.
     */
    private static void list(NoteDocument doc, int offset, int start, int id) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        EditorUtil.insertOrderedList(attrs, start, id);
        doc.setParagraphAttributes(offset, 1, attrs, false);
    }

    private static String marker(NoteDocument doc, int offset) {
        Element paragraph = doc.getParagraphElement(offset);
        return new NoteParagraphView(paragraph).getMarker();
    }
}
