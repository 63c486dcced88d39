/*
 * Checks that the link detection settings dialog, once its word-pattern field is edited and OK is
 * clicked, installs the new pattern in NoteUtils and writes it to the user preference node. The
 * three patterns are set first, so the field to edit can be found by its current text. The dialog
 * is built and driven on the event thread. The find helper walks the component tree depth first,
 * looking for a button or text field with the given text.
 */
package org.bridemex.globonote.impl.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bridemex.globonote.util.NoteUtils;
import org.junit.Assume;
import org.junit.Test;

/**
 * An edited link pattern is used at once for link detection and kept for the next start. Needs a
 * screen (Xvfb in CI).
 */
public class LinkDetectionSettingsDialogTest {

	@Test
	public void editedLinkPatternIsUsedAndStored() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// A temporary preference root keeps the written value out of the real user's preferences.
		System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("gnhome").toString());
		NoteUtils.setUrlPattern(Pattern.compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$"));
		NoteUtils.setWordPattern(Pattern.compile("(?i)(\\b(www.|ftp.)\\S+)"));
		NoteUtils.setPathPattern(Pattern.compile("(?i)(\\b((ht|f)tp(s?)://|file:/|mailto:|gopher://)\\S+)"));
		SwingUtilities.invokeAndWait(() -> {
			LinkDetectionSettingsDialog dialog = new LinkDetectionSettingsDialog(null);
			((JTextField) find(dialog.getContentPane(), NoteUtils.getWordPattern().pattern())).setText("(?i)(\\b(www.|wiki.)\\S+)");
			((JButton) find(dialog.getContentPane(), "OK")).doClick();
		});
		// matches() needs the whole string to match: "wiki." matches the alternative and \S+ takes
		// "example.org".
		assertTrue(NoteUtils.getWordPattern().matcher("wiki.example.org").matches());
		assertEquals("(?i)(\\b(www.|wiki.)\\S+)",
				Preferences.userRoot().node("/org/bridemex/globonote").get("Editor.detectHyperlinklinkPattern", null));
	}

	/**
	 * Returns the first hit in depth-first order, or null if there is none; a button and a field
	 * with the same text are both candidates, and whichever comes first wins.
	 */
	private static Component find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())
					|| child instanceof JTextField && text.equals(((JTextField) child).getText()))
				return child;
			// JButton and JTextField are Containers too, so their children are searched as well.
			if (child instanceof Container) {
				Component found = find((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
