/*
 * Each test opens a fresh temporary repository and writes a file into its notebook folder, then
 * asks a new RepositoryManager to move, switch or restore the default. openRepositoryAt(null)
 * plays the next start. It opens whatever location was recorded and, for a move, carries the
 * notebook folder across.
 */
package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A move or switch is recorded in the open repository and done when the repository is opened
 * at the next start.
 */
public class RepositoryManagerTest {

	private File old;

	@BeforeClass
	public static void privateHome() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
	}

	@Before
	public void openOldRepository() throws Exception {
		old = Files.createTempDirectory("gnold").toFile();
		new RepositoryManager().openRepositoryAt(old.getPath());
		Files.write(new File(old, AppPaths.NOTEBOOK_DIR + "/note.txt").toPath(), "hello".getBytes());
	}

	@Test
	public void moveTakesTheNotesAlong() throws Exception {
		File target = Files.createTempDirectory("gnnew").toFile();
		assertTrue(new RepositoryManager().moveRepositoryTo(target));
		new RepositoryManager().openRepositoryAt(null);
		assertEquals(target.getAbsolutePath(), AppContext.getRepositoryPath());
		assertTrue(new File(target, AppPaths.NOTEBOOK_DIR + "/note.txt").exists());
		// After a move the repository folder is gone from the old place, while a switch leaves the
		// old notes where they were.
		assertFalse(new File(old, AppPaths.REPOSITORY_DIR).exists());
	}

	@Test
	public void switchLeavesTheOldRepository() throws Exception {
		File other = Files.createTempDirectory("gnother").toFile();
		assertTrue(new RepositoryManager().switchRepositoryTo(other));
		new RepositoryManager().openRepositoryAt(null);
		assertEquals(other.getAbsolutePath(), AppContext.getRepositoryPath());
		assertFalse(new File(other, AppPaths.NOTEBOOK_DIR + "/note.txt").exists());
		assertTrue(new File(old, AppPaths.NOTEBOOK_DIR + "/note.txt").exists());
	}

	@Test
	public void restoreDefaultSwitchesBackToTheHomeFolder() throws Exception {
		assertTrue(new RepositoryManager().restoreDefault());
		new RepositoryManager().openRepositoryAt(null);
		assertEquals(AppContext.getDefaultRepositoryPath(), AppContext.getRepositoryPath());
		// at the default already, restoring drops a pending change
		new RepositoryManager().switchRepositoryTo(old);
		assertTrue(new RepositoryManager().restoreDefault());
		new RepositoryManager().openRepositoryAt(null);
		assertEquals(AppContext.getDefaultRepositoryPath(), AppContext.getRepositoryPath());
	}

	@Test
	public void aMissingFolderIsRefused() {
		// A target folder that does not exist is refused at once with false.
		assertFalse(new RepositoryManager().moveRepositoryTo(new File(old, "missing")));
	}
}
