package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bridemex.globonote.Constants;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.action.PPKeyManager;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.bridemex.globonote.search.SearchOptions;
import org.junit.After;
import org.junit.Test;

/**
 * Jobs of the earlier program that need its store but no screen, on a temporary repository with
 * hidden notes: groups, search and the Alt+1..4 preference profiles.
 */
public class NotebookJobsTest {

	static {
		try {
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
			NoteResources.setUserPath(Files.createTempDirectory("repository").toString());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private DerbyNotebookDAO dao;
	private Notebook notebook;

	private void start() throws Exception {
		dao = new DerbyNotebookDAO(NoteResources.getUserPath() + Constants.PATH_INOTE_DATA);
		dao.addPropertyChangeListener(e -> {
			if (e.getNewValue() == NotebookDAO.StatusValue.INITIALIZED) {
				try {
					dao.start();
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			}
		});
		dao.init();
		notebook = new Notebook(dao);
		notebook.start();
	}

	@After
	public void exit() throws Exception {
		if (dao == null)
			return;
		notebook.shutdown();
		dao.shutdown();
		dao = null;
	}

	private NoteDescriptor hiddenNote(String text) throws Exception {
		Note note = new Note(new NoteDescriptor(true));
		note.getDescriptor().setStatus(NoteDescriptor.Status.HIDE);
		note.setContent("<note><p>" + text + "</p></note>");
		dao.add(note);
		return note.getDescriptor();
	}

	private int hits(String query, boolean matchCase, boolean wholeWord) {
		return notebook.getSearchManager().search(query,
				new SearchOptions(matchCase, wholeWord, SearchOptions.Field.Any)).size();
	}

	@Test
	public void groupsSearchAndProfiles() throws Exception {
		start();
		Group work = new Group();
		work.setName("Work");
		work.setParent(Group.getRoot());
		dao.add(work);
		int noteId = hiddenNote("Buy milk and bread").getId();
		hiddenNote("Call the office");
		exit();

		// groups: a hidden note is assigned to a new group and keeps it
		start();
		notebook.setNoteGroup(notebook.getNoteDescriptor(noteId), notebook.getGroup(work.getId()));
		assertEquals("Work", notebook.getLastUsedGroups().iterator().next().getName());
		exit();
		start();
		assertEquals("Work", notebook.getNoteDescriptor(noteId).getGroup().getName());

		// search: words in any order, the whole phrase, a search with no match
		assertEquals(1, hits("BREAD milk", false, false));
		assertEquals(1, hits("milk and bread", false, true));
		assertEquals(0, hits("bread milk", false, true));
		assertEquals(0, hits("butter", false, false));
		assertEquals(2, hits("l", false, false));
		// match case: the words as typed are found, another case is not
		assertEquals(1, hits("milk Buy", true, false));
		assertEquals(0, hits("buy", true, false));

		// profiles: a profile file bound to Alt+1 is found again after a restart, and a deleted
		// file loses its key
		File dir = new File(NoteResources.getUserPath() + Constants.PATH_NOTE_PROFILE);
		dir.mkdirs();
		File file = new File(dir, "Blue.profile");
		PreferenceProfile profile = new PreferenceProfile(new NoteDescriptor(true), new NotePreference(true));
		profile.setName("Blue");
		PreferenceProfile.write(profile, file);
		profile.setFile(file);
		new PPKeyManager(dao).setPreferenceProfileKey(profile, PPKeyManager.KEYS[0]);
		PPKeyManager keys = new PPKeyManager(dao);
		keys.start();
		assertEquals("Blue", keys.getPreferenceProfile(PPKeyManager.KEYS[0]).getName());
		assertTrue(file.delete());
		assertNull(keys.getPreferenceProfile(PPKeyManager.KEYS[0]));
		assertEquals("", dao.getInfo("NotePreferenceHotkey1"));
	}
}
