/*
 * Feeds command-line arguments to MainImpl's constructor, stops it when init is reached, and reads
 * the outcome from NoteResources. Preferences go to a temporary directory first.
 */
package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.bridemex.globonote.NoteResources;
import org.junit.Test;

/** The start's arguments: -repository sets the repository, -forceversion the flag. */
public class MainImplTest {

	static {
		try {
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops the start right after the arguments are read. */
	private static class ArgumentsRead extends RuntimeException {
	}

	private static void parse(String... args) {
		try {
			// Throwing from the overridden init ends construction once arguments are read; falling
			// through past the try means init was never reached.
			new MainImpl(args) {
				@Override
				protected void init() {
					throw new ArgumentsRead();
				}
			};
		} catch (ArgumentsRead e) {
			return;
		}
		fail("init not reached");
	}

	@Test
	public void repositoryAndForceVersion() throws Exception {
		File dir = Files.createTempDirectory("repo").toFile();
		// The upper-case option and the unknown argument check that matching ignores case and that
		// an unknown argument still lets parsing reach init.
		parse("-forceversion", "-REPOSITORY", dir.getPath(), "-unknown");
		assertEquals(dir.getPath(), NoteResources.getUserPath());
		assertTrue(NoteResources.ARG_FORCE_VERSION);
	}

	@Test(expected = RuntimeException.class)
	public void missingRepositoryDirectory() {
		// ArgumentsRead is caught inside parse, so only an exception thrown before init satisfies
		// this test.
		parse("-repository", new File("no-such-directory-here").getAbsolutePath());
	}
}
