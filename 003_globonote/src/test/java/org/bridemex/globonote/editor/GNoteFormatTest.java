package org.bridemex.globonote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/** A note written by the note writer (NoteHtmlWriter) is read back by GNDocumentReader. */
public class GNoteFormatTest {

	@Test
	public void writtenNoteReadsBack() throws Exception {
		GNDocument doc = new GNDocument();
		SimpleAttributeSet bold = new SimpleAttributeSet();
		StyleConstants.setBold(bold, true);
		doc.insertString(0, "plain <&> ", null);
		doc.insertString(doc.getLength(), "bold", bold);

		GNEditorKit kit = new GNEditorKit();
		StringWriter out = new StringWriter();
		kit.writeGNote(out, doc);

		GNDocument read = new GNDocument();
		assertTrue(out.toString(), kit.readGNote(new StringReader(out.toString()), read));
		assertEquals("plain <&> bold", read.getText(0, read.getLength()).trim());
		assertTrue(StyleConstants.isBold(read.getCharacterElement(12).getAttributes()));
	}
}
