package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.bridemex.globonote.Constants;
import org.junit.Test;

/**
 * Moving the repository from the general preferences: the move is requested, and carried out when
 * the program next opens its repository. A folder that does not exist is refused.
 */
public class RepositoryManagerTest {

	static {
		try {
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void moveOnNextOpen() throws Exception {
		File from = Files.createTempDirectory("old").toFile();
		File to = Files.createTempDirectory("new").toFile();
		File note = new File(from, Constants.PATH_INOTE_DATA + File.separator + "note.txt");
		note.getParentFile().mkdirs();
		note.createNewFile();
		Preferences.userRoot().node("/org/bridemex/globonote").put("General.userdir", from.getPath());

		RepositoryManager repo = new RepositoryManager();
		assertFalse(repo.moveRepository(new File(from, "missing")));
		assertTrue(repo.moveRepository(to));
		assertTrue(new File(from, Constants.PATH_INOTE_DATA + File.separator + "note.txt").exists());

		new RepositoryManager().openRepository(from.getPath());
		assertTrue(new File(to, Constants.PATH_INOTE_DATA + File.separator + "note.txt").exists());
		assertFalse(new File(from, Constants.PATH_ROOT).exists());
	}
}
