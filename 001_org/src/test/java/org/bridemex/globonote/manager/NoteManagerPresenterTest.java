/*
 * Drives the note manager window end to end on a fresh Derby notebook per test: one Work group
 * with two hidden notes, an AppContext notebook whose protector accepts any password, and a loaded
 * NoteManager. Every window step goes through onScreen, which runs the job on the event thread,
 * lets queued painting and events settle, and then returns the job's result. The test selects the
 * group in the tree, checks the list, opens the selected notes and closes the window. It then
 * reopens the window to find the same list and selection, deletes one note, and checks both the
 * window and the store.
 */
package org.bridemex.globonote.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.PasswordProtector;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.impl.core.DerbyNotebookDAO;
import org.bridemex.globonote.impl.core.NoteManager;
import org.bridemex.globonote.impl.core.RepositoryManager;
import org.bridemex.globonote.manager.list.BaseManagerFrame;
import org.bridemex.globonote.search.NoteMatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The note manager window on a temporary store (needs a screen): browse a group, open a note in
 * the editor and in tabs, delete it, close and reopen with the same view.
 */
public class NoteManagerPresenterTest {
	private DerbyNotebookDAO dao;
	private NoteManager controller;
	private Group work;

	@Before
	public void openStore() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("java.util.prefs.userRoot", home);
		File repository = Files.createTempDirectory("gnrepo").toFile();
		new RepositoryManager().openRepositoryAt(repository.getPath());
		dao = new DerbyNotebookDAO();
		dao.init();
		dao.start();
		work = new Group();
		work.setName("Work");
		work.setParent(Group.getRoot());
		dao.add(work);
		for (String title : new String[] { "Report", "Plan" }) {
			Note note = new Note(new NoteDescriptor(true));
			note.getDescriptor().setTitle(title);
			note.getDescriptor().setGroup(work);
			note.getDescriptor().setStatus(NoteDescriptor.Status.HIDE);
			note.setContent("<NOTE><P>" + title + " text</P></NOTE>");
			dao.add(note);
		}
		AppContext.setNotebook(dao, new PasswordProtector() {
			public boolean isPasswordSet() { return false; }
			public boolean isLocked() { return false; }
			public void setKeyLength(char[] password, int length) { }
			public void changePassword(char[] old, char[] password) { }
			public boolean checkPassword(char[] password) { return true; }
		});
		controller = new NoteManager(dao);
		controller.loadNotebook();
	}

	@After
	public void close() throws Exception {
		// Runs after each test, so each test gets its own store.
		controller.closeNotebook();
		dao.shutdown();
	}

	private static <T> T onScreen(Callable<T> job) throws Exception {
		// A FutureTask lets an exception thrown on the event thread come back through get() as an
		// ExecutionException.
		FutureTask<T> task = new FutureTask<T>(job);
		SwingUtilities.invokeAndWait(task);
		// sync flushes the toolkit's drawing, the sleep gives queued work time to run, and the
		// empty invokeAndWait waits until everything queued before it has run.
		Toolkit.getDefaultToolkit().sync();
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> { });
		return task.get();
	}

	private BaseManagerFrame open() throws Exception {
		// Asked with the same controller and DAO each time; after a close, the test expects a new
		// frame.
		return onScreen(() -> NoteManagerPresenter.getInstance(controller, dao).getManagerView());
	}

	/** The path of the group's node in the window's tree. */
	private TreePath groupPath(BaseManagerFrame window) {
		// Breadth-first search for the node whose filter info is Work's group filter.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) window.getNoteTree().getModel().getRoot();
		Enumeration<?> e = root.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			IFilterInfo info = (IFilterInfo) node.getUserObject();
			if (info != null && info.getFilterType() == FilterType.Group && info.getId() == work.getId())
				return new TreePath(node.getPath());
		}
		throw new AssertionError("no group node");
	}

	private NoteManagerPresenter presenter() {
		// Looked up on each use rather than kept, so after a close and reopen it reaches the
		// current instance.
		return (NoteManagerPresenter) NoteManagerPresenter.getInstance(controller, dao);
	}

	@Test
	public void browseOpenDeleteAndReopen() throws Exception {
		final BaseManagerFrame window = open();
		onScreen(() -> { window.getNoteTree().setSelectionPath(groupPath(window)); return null; });
		// Work holds two notes, Report and Plan.
		assertEquals(2, (int) onScreen(() -> window.getToolbar().getModel().getSize()));
		onScreen(() -> { window.getToolbar().setSelectedIndex(0); return null; });
		String title = onScreen(() -> ((NoteMatch) window.getToolbar().getSelectedValue()).getDescriptor().getTitle());
		// The window's selected note is the one selected in the list.
		assertEquals(title, onScreen(() -> window.getSelectedNote().getDescriptor().getTitle()));
		onScreen(() -> { presenter().openSelectedNotes(); return null; });
		assertEquals(2, (int) onScreen(() -> window.getSelectedIndices().size()));
		// A WINDOW_CLOSING event goes through the window's own close handling, as a user's close
		// would.
		onScreen(() -> { window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)); return null; });

		final BaseManagerFrame reopened = open();
		// Reopening gives a new frame, and the same list size and selected indices are restored.
		assertNotSame(window, reopened);
		assertEquals(2, (int) onScreen(() -> reopened.getToolbar().getModel().getSize()));
		assertEquals(2, (int) onScreen(() -> reopened.getSelectedIndices().size()));
		onScreen(() -> { reopened.getToolbar().setSelectedIndex(1); return null; });
		// Deletes the note at list index 1; both the list and the store's count for Work drop from
		// 2 to 1.
		onScreen(() -> { presenter().deleteSelectedNotes(); return null; });
		assertEquals(1, (int) onScreen(() -> reopened.getToolbar().getModel().getSize()));
		assertEquals(1, controller.countNotes(work, org.bridemex.globonote.core.GroupAggregateType.BOTH));
		onScreen(() -> { reopened.dispatchEvent(new WindowEvent(reopened, WindowEvent.WINDOW_CLOSING)); return null; });
	}
}
