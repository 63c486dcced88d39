/*
 * Checks how NoteApplicationImpl.readArguments handles options. A repository option sets
 * AppContext's repository path and puts the user dir under it. The force-version option forces the
 * update check. A missing or nonexistent path throws IllegalArgumentException.
 */
package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Preferences2;
import org.junit.BeforeClass;
import org.junit.Test;

public class NoteApplicationImplTest {

	/**
	 * Runs once before the tests, so that anything derived from these two properties lands in a
	 * fresh temporary folder.
	 */
	@BeforeClass
	public static void privateHome() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
	}

	@Test
	public void repositoryAndForceVersionArguments() throws Exception {
		File dir = Files.createTempDirectory("gnrepo").toFile();
		// The unknown option comes first and the repository option is upper-case, so a passing
		// test also shows that unknown options do not stop parsing and that option names match
		// without regard to case.
		NoteApplicationImpl.readArguments(new String[] { "-unknown", "-REPOSITORY", dir.getPath(), "-forceversion" });
		assertEquals(dir.getAbsolutePath(), AppContext.getRepositoryPath());
		assertEquals(dir.getAbsolutePath() + File.separator + ".globonote", System.getProperty("globonote.user.dir"));
		assertTrue(Preferences2.getInstance().isUpdateCheckForced());
	}

	@Test(expected = IllegalArgumentException.class)
	public void repositoryWithoutPath() {
		NoteApplicationImpl.readArguments(new String[] { "-repository" });
	}

	@Test(expected = IllegalArgumentException.class)
	public void repositoryThatDoesNotExist() {
		NoteApplicationImpl.readArguments(new String[] { "-repository", "/no/such/dir/gn" });
	}
}
