/*
 * Checks that the gnote reader and writer undo each other on a saved note, and that the HTML
 * converter keeps an image that sits outside a paragraph. The first test reads the saved string
 * into a GNDocument through GNEditorKit and checks the decoded text. It then writes the document
 * back and requires exact equality with the input. The second test converts a small HTML body and
 * searches the output.
 */
package org.bridemex.globonote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.bridemex.globonote.impl.editor.HTMLContentConverter;
import org.junit.Test;

/**
 * A saved note with styles, a font, an image, a file link and escaped characters is read and
 * written back unchanged.
 */
public class GNoteRoundTripTest {

	@Test
	public void savedNoteReadsBackUnchanged() throws Exception {
		// The expected output is this same string, so any change in attribute order, whitespace or
		// the newlines around paragraphs fails the test.
		String saved = "<note content=\"text/gnote; charset=UTF-8; version=1.0\">\n<p>\n"
				+ "gamma<u><font face=\"SansSerif\" size=\"13\" color=\"#000000\">Alpha</font></u> <b>beta</b> "
				+ "<i><s>ga</s></i><img src=\"gndb:pic.png\" alt=\"pic.png\" height=\"30\" width=\"40\"/>"
				+ "<a href=\"gndb:file:file.txt\" alt=\"file.txt\">file.txt</a>\n</p>\n<p>\n2+3*4=14 &lt;&amp;&gt;\n</p>\n</note>";
		GNEditorKit kit = new GNEditorKit();
		GNDocument doc = new GNDocument();
		assertTrue(kit.readGNote(new StringReader(saved), doc));
		// The entities &lt;&amp;&gt; must reach the document text decoded as <&>, and the writer
		// must escape them again to match the input.
		assertTrue(doc.getText(0, doc.getLength()).contains("2+3*4=14 <&>"));
		StringWriter out = new StringWriter();
		kit.writeGNote(out, doc);
		assertEquals(saved, out.toString());
	}

	@Test
	public void imageOutsideParagraphIsKeptWhenHtmlIsConverted() throws Exception {
		StringWriter out = new StringWriter();
		new HTMLContentConverter().convert(new StringReader("<html><body><p>x</p><img src=\"pic.png\"></body></html>"),
				out, new java.io.File(".").toURI());
		// The converter's output is also the assertion message, so a failure shows what was
		// written.
		assertTrue(out.toString(), out.toString().contains("<img src=\"pic.png\"/>"));
	}
}
