/*
 * Runs NoteManager's group operations against a Derby store in a fresh temporary repository for
 * each test. start builds the DAO, registers it with AppContext together with a PasswordGuard, and
 * loads the notebook through a new NoteManager. close undoes this in reverse order. The test
 * restarts part-way, so the group tree it checks must have been read back from the store.
 */
package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NoteDescriptor.Status;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A group with a subgroup: a note moves into the subgroup, both stay after a restart, and
 * deleting the group deletes the subgroup and its hidden notes.
 */
public class NoteGroupsTest {
	private NotebookDAO dao;
	private NoteManager manager;

	@BeforeClass
	public static void privateHome() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
	}

	@Before
	public void open() throws Exception {
		File repository = Files.createTempDirectory("gnrepo").toFile();
		new RepositoryManager().openRepositoryAt(repository.getPath());
		start();
	}

	private void start() throws Exception {
		dao = new DerbyNotebookDAO();
		dao.init();
		// start runs twice in the test, and dao.start is called only when init reports
		// INITIALIZED; any other state skips it.
		if (dao.getStatus() == NotebookDAO.StatusValue.INITIALIZED)
			dao.start();
		AppContext.setNotebook(dao, new PasswordGuard(dao));
		manager = new NoteManager(dao);
		manager.loadNotebook();
	}

	@After
	public void close() throws Exception {
		// The manager is closed first and the store second, the reverse of the order start opens
		// them.
		manager.closeNotebook();
		dao.shutdown();
	}

	private Group addGroup(String name, Group parent) throws Exception {
		Group group = new Group();
		group.setName(name);
		group.setParent(parent);
		dao.add(group);
		return group;
	}

	@Test
	public void moveNoteIntoSubgroupAndDeleteGroup() throws Exception {
		Group work = addGroup("Work", Group.getRoot());
		addGroup("Project", work);
		manager.closeNotebook();
		dao.shutdown();
		start();
		// Groups are looked up by name after the restart because the objects made before it came
		// from the closed notebook. Work is then taken from the reloaded Project for the same
		// reason.
		Group project = null;
		for (Group g : manager.getGroups())
			if ("Project".equals(g.getName()))
				project = g;
		assertEquals("Work / Project", project.getDescriptiveName());
		work = project.getParent();

		Note note = manager.createNote();
		NoteDescriptor desc = note.getDescriptor();
		manager.setStatus(Status.HIDE, desc);
		manager.saveNote(note);
		manager.moveNoteToGroup(desc, project);
		assertSame(project, desc.getGroup());
		assertSame(project, manager.getRootGroups().iterator().next());

		manager.deleteGroup(work);
		assertFalse(manager.getGroups().contains(project));
		assertFalse(manager.getGroups().contains(work));
		// Deleting Work also removes the hidden note that lay in its subgroup, so its id no longer
		// finds a descriptor.
		assertNull(manager.getNoteDescriptor(desc.getId()));
	}
}
