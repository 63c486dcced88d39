package org.bridemex.globonote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/**
 * The note format written by GNoteEditorKit and read back by it.
 */
public class NoteDocumentTest {
    private final GNoteEditorKit kit = new GNoteEditorKit();

    /**
     * Serialises the whole document to a string so tests can compare the written form.
     */
    private String write(NoteDocument doc) throws IOException {
        StringWriter writer = new StringWriter();
        kit.writeDocument(writer, doc);
        return writer.toString();
    }

    private NoteDocument read(String xml) throws IOException {
        NoteDocument doc = (NoteDocument) kit.createDefaultDocument();
        // readDocument reports success as a boolean, so a failed parse fails the test here and not
        // in a later assert.
        assertTrue(kit.readDocument(new StringReader(xml), doc, 0));
        return doc;
    }

    @Test
    public void formattedTextIsWrittenAndReadBack() throws Exception {
        NoteDocument doc = (NoteDocument) kit.createDefaultDocument();
        // Offsets: "Title" is 0-4, "plain bold" 6-15 with "bold" at 12-15, "one" 17-19, "two"
        // 21-23 and "task" from 25.
        doc.insertString(0, "Title\nplain bold\none\ntwo\ntask", null);
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        // Makes 12-15 bold, the word "bold"; the false keeps the other character attributes.
        doc.setCharacterAttributes(12, 4, bold, false);
        // The true replaces paragraph 0's attributes with the h1 style.
        doc.setParagraphAttributes(0, 1, doc.getStyle("h1"), true);
        // Offsets 17 to 21 reach from "one" into "two", so both paragraphs become list items.
        doc.toggleOrderedList(17, 21);
        // Called at 25, the start of "task"; after reading back, the character there carries
        // GNTODO.
        doc.insertSpace(25, false);

        String xml = write(doc);
        NoteDocument back = read(xml);

        assertEquals(doc.getText(0, doc.getLength()), back.getText(0, back.getLength()));
        assertEquals("h1", back.getParagraphElement(0).getAttributes().getAttribute(StyleConstants.NameAttribute));
        // Offset 13 is the o of "bold" and offset 7 the l of "plain", one on each side of the bold
        // range.
        assertTrue(StyleConstants.isBold(back.getCharacterElement(13).getAttributes()));
        assertFalse(StyleConstants.isBold(back.getCharacterElement(7).getAttributes()));
        // Offset 22 lies in the "two" paragraph, the second one the list toggle reached.
        assertTrue(back.getParagraphElement(22).getAttributes().isDefined(HtmlTag.OL));
        assertTrue(back.getCharacterElement(25).getAttributes().isDefined(HtmlTag.GNTODO));
        // Writing the read-back document must give the same text, so a second round trip changes
        // nothing.
        assertEquals(xml, write(back));
    }

    @Test
    public void noteWithASizedImageThatIsNoImageStillLoads() throws Exception {
        // A .png file that holds plain text, so the img tag in the note refers to no readable
        // image.
        File notAnImage = File.createTempFile("picture", ".png");
        notAnImage.deleteOnExit();
        Files.write(notAnImage.toPath(), "plain text".getBytes("UTF-8"));
        // The img carries width and height, and the document must still load with the text around
        // it.
        NoteDocument doc = read("<note content=\"text/gnote; charset=UTF-8; version=1.0\">\n<p>\nsee <img src=\""
                + notAnImage.toURI() + "\" width=\"20\" height=\"10\"/> here\n</p>\n</note>");
        assertTrue(doc.getText(0, doc.getLength()).startsWith("see "));
    }

    @Test
    public void textTypedAfterALinkIsNotALink() throws Exception {
        NoteTextPane pane = new NoteTextPane();
        NoteDocument doc = (NoteDocument) pane.getDocument();
        doc.insertString(0, "see link now", null);
        SimpleAttributeSet href = new SimpleAttributeSet();
        href.addAttribute(HtmlTag.HtmlAttribute.HREF, "http://example.org");
        SimpleAttributeSet link = new SimpleAttributeSet();
        link.addAttribute(HtmlTag.A, href);
        doc.setCharacterAttributes(4, 4, link, false);

        // Offset 6 is inside "link" (4-7), so input attributes there include the link.
        pane.setCaretPosition(6);
        assertTrue(kit(pane).getInputAttributes().isDefined(HtmlTag.A));
        // At 8, just after the link's last character, the input attributes drop the link, so
        // typing there does not extend it.
        pane.setCaretPosition(8);
        assertFalse(kit(pane).getInputAttributes().isDefined(HtmlTag.A));
    }

    /**
     * The pane's editor kit holds the input attributes for the current caret position.
     */
    private static GNoteEditorKit kit(NoteTextPane pane) {
        return (GNoteEditorKit) pane.getEditorKit();
    }
}
