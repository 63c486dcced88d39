/*
 * Runs FindReplace on a JTextPane holding "Cat scatters cats", switching match case and whole
 * word, then replaces all.
 */
package org.bridemex.globonote.search;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextPane;

import org.junit.Test;

/** Find and replace in a note's text: match case, whole word, replace all, nothing found. */
public class FindReplaceTest {

	@Test
	public void findAndReplace() {
		JTextPane text = new JTextPane();
		text.setText("Cat scatters cats");
		FindReplace fr = new FindReplace();
		fr.setEditor(text);

		assertEquals(0, fr.find("cat", 0, false));
		fr.setMatchCase(true);
		// With case matched, "Cat" at 0 is skipped, so the first hit is in "scatters" at 5;
		// searching backward from the end finds "cats" at 13.
		assertEquals(5, fr.find("cat", 0, false));
		assertEquals(13, fr.find("cat", text.getDocument().getLength(), true));
		fr.setMatchCase(false);
		fr.setWholeWord(true);
		// From 1 the capitalised "Cat" lies behind, and "scatters" and "cats" are not whole words.
		assertEquals(-1, fr.find("cat", 1, false));
		assertEquals(-1, fr.find("dog", 0, false));

		fr.setWholeWord(false);
		// Without whole word or case, all three occurrences match.
		assertEquals(3, fr.replaceAll("cat", "dog"));
		assertEquals("dog sdogters dogs", text.getText());
	}
}
