/*
 * Tests NoteManager2 on a Derby notebook in temporary directories. Setup adds two groups and three
 * hidden notes, installs an AppContext notebook whose password protector reports no password and
 * accepts any, and loads a NoteManager. One NoteManager2 is built on top of that and shared by all
 * tests. Filters are looked up among the nodes of the manager's tree model by type and id, and
 * results come back as NoteMatch lists turned into sorted titles. At class teardown the view state
 * is saved before the notebook is closed; one test builds a second NoteManager2 to check what
 * state is read back.
 */
package org.bridemex.globonote.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.PasswordProtector;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.impl.core.DerbyNotebookDAO;
import org.bridemex.globonote.impl.core.NoteManager;
import org.bridemex.globonote.impl.core.RepositoryManager;
import org.bridemex.globonote.search.NoteMatch;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The note manager's browsing on a temporary store: by group, by recent activity, searching
 * within a group, and the view kept between two openings.
 */
public class NoteManager2Test {
	private static DerbyNotebookDAO dao;
	private static NoteManager controller;
	private static NoteManager2 manager;
	private static Group work;
	private static NoteDescriptor plan;

	@BeforeClass
	public static void openStore() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
		File repository = Files.createTempDirectory("gnrepo").toFile();
		new RepositoryManager().openRepositoryAt(repository.getPath());
		dao = new DerbyNotebookDAO();
		dao.init();
		dao.start();
		Group home2 = group("Home", Group.getRoot());
		work = group("Work", Group.getRoot());
		note("Shopping", home2, "milk and apples");
		note("Report", work, "quarterly report");
		plan = note("Plan", work, "apple harvest plan");
		AppContext.setNotebook(dao, new PasswordProtector() {
			public boolean isPasswordSet() { return false; }
			public boolean isLocked() { return false; }
			public void setKeyLength(char[] password, int length) { }
			public void changePassword(char[] old, char[] password) { }
			public boolean checkPassword(char[] password) { return true; }
		});
		controller = new NoteManager(dao);
		controller.loadNotebook();
		// Built only after loadNotebook, on the loaded controller.
		manager = new NoteManager2(controller, dao);
	}

	@AfterClass
	public static void close() throws Exception {
		// State is saved while the notebook is still open, before closeNotebook and the DAO
		// shutdown.
		manager.saveState();
		controller.closeNotebook();
		dao.shutdown();
	}

	private static Group group(String name, Group parent) throws Exception {
		Group g = new Group();
		g.setName(name);
		g.setParent(parent);
		dao.add(g);
		return g;
	}

	private static NoteDescriptor note(String title, Group group, String text) throws Exception {
		Note note = new Note(new NoteDescriptor(true));
		note.getDescriptor().setTitle(title);
		note.getDescriptor().setGroup(group);
		note.getDescriptor().setStatus(NoteDescriptor.Status.HIDE);
		note.setContent("<p>" + text + "</p>");
		dao.add(note);
		return note.getDescriptor();
	}

	/** The tree node of a filter, looked up by type and id among the loaded nodes. */
	private static IFilterInfo filter(FilterType type, int id) {
		// Breadth-first walk over the whole tree; nodes without filter info are skipped.
		Enumeration<?> e = ((DefaultMutableTreeNode) manager.getTreeModel().getRoot()).breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			IFilterInfo info = (IFilterInfo) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (info != null && info.getFilterType() == type && info.getId() == id)
				return info;
		}
		// Throws rather than returning null, so a missing filter fails with its type and id.
		throw new AssertionError("no filter " + type + " " + id);
	}

	private static List<String> titles(List<NoteMatch> matches) {
		List<String> titles = new ArrayList<String>();
		for (NoteMatch m : matches)
			titles.add(m.getDescriptor().getTitle());
		Collections.sort(titles);
		return titles;
	}

	@Test
	public void groupFilterListsItsNotesAndSearchesWithinThem() {
		IFilterInfo group = filter(FilterType.Group, work.getId());
		// Work holds Report and Plan, and its label carries that count of 2; Shopping is in Home.
		assertEquals("[Plan, Report]", titles(manager.getFilterResults(null, group)).toString());
		assertEquals("Work (2)", group.toString());
		// The search is expected to stay within the group just listed, and of Work's notes only
		// Plan's text contains "apple".
		assertEquals("[Plan]", titles(manager.search("apple", manager.getState().getSearchFilterSettings()
				.buildSearchOptions(org.bridemex.globonote.search.SearchOptions.Field.Any))).toString());
	}

	@Test
	public void recentFiltersListTheActivityDates() {
		// The activity filter with id 5 lists all three notes made in setup.
		IFilterInfo created = filter(FilterType.Activity, 5);
		assertEquals("[Plan, Report, Shopping]", titles(manager.getFilterResults(null, created)).toString());
		IFilterInfo read = filter(FilterType.Activity, 3);
		// The filter with id 3 is empty until a note's modified date is set.
		assertEquals(0, manager.getFilterResults(null, read).size());
		// Sets Plan's modified date 10000 ms (ten seconds) back.
		manager.setNoteModifiedDate(plan.getId(), new Date(System.currentTimeMillis() - 10000));
		// After that change, the filter lists Plan, flagged as activity, and the controller
		// reports a read count of 1 for it.
		List<NoteMatch> recent = manager.getFilterResultsWithOption(null, read, false);
		assertEquals("[Plan]", titles(recent).toString());
		assertTrue(recent.get(0).isActivity());
		assertEquals(1, controller.getNoteDescriptor(plan.getId()).getReadCount());
	}

	@Test
	public void reloadingANewSubgroupKeepsItsParentGroup() throws Exception {
		Group drafts = group("Drafts", controller.getGroup(work.getId()));
		// Drafts is a new subgroup of Work; after reloading it, Work's filter node must still be
		// found, or filter throws.
		manager.reloadGroup(drafts);
		filter(FilterType.Group, work.getId());
	}

	@Test
	public void viewIsKeptForTheNextOpening() {
		IFilterInfo group = filter(FilterType.Group, work.getId());
		manager.getFilterResults(null, group);
		// The last filter shown and these bounds are what the second instance must read back after
		// refresh.
		manager.getState().setBounds(new Rectangle(10, 20, 600, 400));
		manager.refresh();
		NoteManager2 reopened = new NoteManager2(controller, dao);
		IFilterInfo last = reopened.getState().getLastFilterInfo();
		// The filter read back is equal to, but not necessarily the same object as, the one shown.
		assertEquals(group, last);
		assertEquals(new Rectangle(10, 20, 600, 400), reopened.getState().getBounds());
		TreeNode[] path = reopened.getNodesForFilter(last);
		assertEquals(last, ((DefaultMutableTreeNode) path[path.length - 1]).getUserObject());
		// The path starts at the new instance's own root and ends at the node holding the filter.
		assertSame(reopened.getTreeModel().getRoot(), path[0]);
		reopened.saveState();
	}
}
