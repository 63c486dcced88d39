package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.swing.JTextPane;

import org.bridemex.globonote.Constants;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.util.Utilities;
import org.junit.After;
import org.junit.Test;

/**
 * General preferences as the start reads them: a link pattern that does not compile falls back to
 * the default, the links found with it, and the note date format used for note titles.
 */
public class PreferencesStartTest {

	static {
		try {
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Stop extends RuntimeException {
	}

	/** The start marks the repository as open for the whole run; later tests open their own. */
	@After
	public void closeRepository() {
		new RepositoryManager() {
			{
				opened = false;
			}
		};
	}

	@Test
	public void startReadsPreferences() throws Exception {
		File repo = Files.createTempDirectory("repo").toFile();
		new File(repo, Constants.PATH_INOTE_DATA).mkdirs();
		Preferences pref = Preferences.userRoot().node("/org/bridemex/globonote");
		pref.put("General.userdir", repo.getPath());
		pref.put("Editor.detectHyperlinklinkPattern", "(?i)(\\b(www.|ftp.)\\S+");
		pref.put("General.noteDateFormat", "yyyy-MM-dd");
		pref.putBoolean("General.noteDisplayTime", false);
		try {
			new MainImpl(new String[0]) {
				@Override
				protected void init() {
					try {
						super.init();
					} catch (HeadlessException e) {
						// preferences are read before the first window is made
					}
					throw new Stop();
				}
			};
		} catch (Stop e) {
		}
		assertEquals("(?i)(\\b(www\\.|ftp\\.)\\S+)", Utilities.getLinkPattern().pattern());

		JTextPane text = new JTextPane();
		text.setText("see www.example.org. or mail me@example.com today");
		assertEquals("www.example.org", Utilities.getHyperlink(text, 6));
		assertEquals("me@example.com", Utilities.getHyperlink(text, 30));
		assertNull(Utilities.getHyperlink(text, 46));

		NoteDescriptor desc = new NoteDescriptor(true);
		desc.setDateCreated(new GregorianCalendar(2026, 11, 17).getTime());
		assertEquals("2026-12-17", desc.getFormattedDateCreated());
	}
}
