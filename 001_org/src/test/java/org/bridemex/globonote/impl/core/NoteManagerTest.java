/*
 * Drives NoteManager end to end on a Derby store in a fresh temporary repository per test. Setup,
 * teardown and every test body go through edt, so they run on the Swing event thread. Notes are
 * created shown, so that a window exists and text can be typed into its text component. restart
 * closes those windows, the notebook and the store, then opens everything again, so each assertion
 * after it reads state back from disk.
 */
package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NoteDescriptor.Status;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The notebook jobs of the program on a temporary repository, through the controller the tray
 * and the note windows use: new note, hide/show/park, delete and undo, restart. Note windows need
 * a screen; as in the program, the controller runs on the event dispatch thread.
 */
public class NoteManagerTest {
	private NotebookDAO dao;
	private NoteManager manager;

	@BeforeClass
	public static void privateHome() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
		// Loads the preferences from the package node under the temporary root once, before any
		// notebook is opened.
		NoteApplicationImpl.loadPreferences(Preferences.userRoot().node("/org/bridemex/globonote"));
	}

	/**
	 * A Runnable whose body may throw checked exceptions, so lambdas and method references such as
	 * this::start can be passed to edt.
	 */
	interface Job {
		void run() throws Exception;
	}

	/**
	 * Blocks until the job has run through invokeAndWait. A checked exception is wrapped in
	 * RuntimeException to leave the Runnable, and invokeAndWait wraps anything that escapes in
	 * InvocationTargetException. Rethrowing the cause hands JUnit the assertion error or the
	 * wrapper itself.
	 */
	private static void edt(final Job job) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					job.run();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Before
	public void openRepository() throws Throwable {
		File repository = Files.createTempDirectory("gnrepo").toFile();
		new RepositoryManager().openRepositoryAt(repository.getPath());
		edt(this::start);
	}

	/** Opens the store and loads the notebook, as the program does once the store is ready. */
	private void start() throws Exception {
		dao = new DerbyNotebookDAO();
		dao.init();
		dao.start();
		AppContext.setNotebook(dao, new PasswordGuard(dao));
		manager = new NoteManager(dao);
		manager.loadNotebook();
	}

	/** Shuts down as the program's exit does, and closes the windows. */
	private void stop() throws Exception {
		for (NoteWindowController window : manager.getNoteWindows())
			window.close();
		manager.closeNotebook();
		dao.shutdown();
	}

	private void restart() throws Exception {
		stop();
		start();
	}

	@After
	public void close() throws Throwable {
		edt(this::stop);
	}

	private NoteDescriptor newNote(String text) {
		NoteDescriptor desc = manager.createNote().getDescriptor();
		manager.setStatus(Status.SHOW, desc);
		// The note is shown first so that getNoteWindow has a window whose text component can take
		// the text.
		manager.getNoteWindow(desc).getTextComponent().setText(text);
		return desc;
	}

	private String text(int id) {
		return manager.getNoteWindow(manager.getNoteDescriptor(id)).getTextComponent().getText().trim();
	}

	@Test
	public void newNoteTextIsKeptAfterRestart() throws Throwable {
		edt(() -> {
			NoteDescriptor desc = newNote("typed text");
			manager.setStatus(Status.HIDE, desc); // saves
			restart();
			assertEquals(Status.HIDE, manager.getNoteDescriptor(desc.getId()).getStatus());
			// Showing the note again builds its window, so the text asserted next is the text read
			// back after the restart.
			manager.setStatus(Status.SHOW, manager.getNoteDescriptor(desc.getId()));
			assertEquals("typed text", text(desc.getId()));
		});
	}

	@Test
	public void hideShowAndPark() throws Throwable {
		edt(() -> {
			NoteDescriptor desc = newNote("note");
			manager.setStatus(Status.PARK, desc);
			assertEquals(1, manager.getParkedNoteCount());
			manager.setStatus(Status.SHOW, desc);
			assertEquals(1, manager.getVisibleNoteCount());
			manager.setStatus(Status.HIDE, desc);
			assertEquals(0, manager.getVisibleNoteCount());
			assertTrue(manager.getHiddenNotes().contains(desc));
			NoteDescriptor parked = newNote("parked");
			manager.setStatus(Status.PARK, parked);
			restart();
			// a parked note comes back shown
			assertEquals(Status.SHOW, manager.getNoteDescriptor(parked.getId()).getStatus());
			assertEquals(Status.HIDE, manager.getNoteDescriptor(desc.getId()).getStatus());
		});
	}

	@Test
	public void deleteAndUndoDelete() throws Throwable {
		edt(() -> {
			NoteDescriptor desc = newNote("deleted text");
			// Deleting removes the note from lookup by id and from the visible count. undeleteNote
			// with the same descriptor brings back both the entry and its text.
			manager.deleteNote(desc);
			assertEquals(0, manager.getVisibleNoteCount());
			assertNull(manager.getNoteDescriptor(desc.getId()));
			manager.undeleteNote(desc);
			assertEquals("deleted text", text(desc.getId()));
			manager.setStatus(Status.HIDE, desc);
			restart();
			assertEquals(Status.HIDE, manager.getNoteDescriptor(desc.getId()).getStatus());
		});
	}
}
