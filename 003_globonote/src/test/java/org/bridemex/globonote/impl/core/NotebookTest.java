/*
 * Opens a Derby-backed notebook on a temporary repository three times in one test, to check that a
 * hidden note survives a restart and a deleted one is gone after the next. start adds a listener
 * that starts the DAO on INITIALIZED, initialises the DAO, then builds and starts the Notebook on
 * it. exit shuts the notebook down before the DAO and clears dao, so tearDown closes only a store
 * that a failed assertion left open.
 */
package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bridemex.globonote.Constants;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.junit.After;
import org.junit.Test;

/**
 * The notebook's jobs that need no screen, on a temporary repository: a hidden note is kept
 * through a restart, and a deleted one is gone after the next restart.
 */
public class NotebookTest {

	/**
	 * Set once in the static block, before any test runs, so every start in the class opens the
	 * same repository.
	 */
	private static final File repository;

	static {
		try {
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
			repository = Files.createTempDirectory("repository").toFile();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		NoteResources.setUserPath(repository.getPath());
	}

	private DerbyNotebookDAO dao;
	private Notebook notebook;

	/** Opens the store and the notebook the way MainImpl does. */
	private void start() throws Exception {
		dao = new DerbyNotebookDAO(NoteResources.getUserPath() + Constants.PATH_INOTE_DATA);
		// The listener is added before init so that the INITIALIZED change reaches it.
		dao.addPropertyChangeListener(e -> {
			if (e.getNewValue() == NotebookDAO.StatusValue.INITIALIZED) {
				try {
					dao.start();
				} catch (Exception ex) {
					// The lambda cannot throw checked exceptions, so a failed start is wrapped.
					throw new IllegalStateException(ex);
				}
			}
		});
		dao.init();
		notebook = new Notebook(dao);
		notebook.start();
	}

	private void exit() throws Exception {
		notebook.shutdown();
		dao.shutdown();
		dao = null;
	}

	@After
	public void tearDown() throws Exception {
		if (dao != null) exit();
	}

	@Test
	public void hiddenNoteKeptThenDeleted() throws Exception {
		start();
		// A fresh temporary repository holds no notes.
		assertEquals(0, notebook.noteCount());
		Note note = new Note(new NoteDescriptor(true));
		// With HIDE status, the second start finds the note among the hidden note descriptors.
		note.getDescriptor().setStatus(NoteDescriptor.Status.HIDE);
		note.setContent("<note><p>milk</p></note>");
		dao.add(note);
		exit();

		start();
		NoteDescriptor desc = notebook.getHiddenNoteDescriptors().iterator().next();
		assertEquals(note.getDescriptor().getId(), desc.getId());
		assertEquals("<note><p>milk</p></note>", dao.getNote(desc).getContent());
		// Deleting only marks the note; the count reaches zero after the following restart.
		assertTrue(notebook.delete(desc));
		assertTrue(notebook.hasDeleted());
		exit();

		start();
		assertEquals(0, notebook.noteCount());
	}
}
