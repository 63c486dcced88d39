/*
 * Drives InsertImageNoteAction on a real NoteWindow. showNote writes a small PNG and shows a note
 * holding "AAAA BBBB CCCC" with a proxy controller. insertImage waits for the note to be alone and
 * focused, posts the action and fills the URL dialog it finds among the showing windows. Swing
 * state is read and changed only through onEdt or invokeAndWait, and waitFor polls, because
 * dialogs appear asynchronously. closeNote waits for the dialogs to close before it deletes the
 * include path and disposes the window.
 */
package org.bridemex.globonote.impl.core.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.GNAction;
import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.editor.GNDocument;
import org.bridemex.globonote.editor.GNTextPane;
import org.bridemex.globonote.impl.core.ui.NoteWindow;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The earlier program's insert-image action on a shown note, driven through its URL dialog: the
 * image replaces a selection at its start, and a kept copy that cannot be written warns and asks
 * again instead of naming the missing copy. Needs a screen (Xvfb in CI).
 */
public class InsertImageNoteActionTest {

	static {
		try {
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
			NoteResources.setUserPath(Files.createTempDirectory("repository").toString());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private NoteWindow window;
	private GNDocument doc;
	private File include;
	private String url;

	/**
	 * Runs the callable on the event thread and waits; an exception from the callable comes back
	 * from task.get wrapped in an ExecutionException.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Polls the condition on the event thread for up to 10 seconds. */
	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 tries 50 ms apart; the value returned comes from a last evaluation, so a
		// timeout gives false rather than an exception.
		for (int i = 0; i < 200 && !onEdt(condition); i++)
			Thread.sleep(50);
		return onEdt(condition);
	}

	/** The first showing component of the type among the components and their children. */
	private static <T> T find(Class<T> type, Component... components) {
		for (Component c : components) {
			// Depth-first search: a showing match is returned without looking inside it, and any
			// other container is searched through its children.
			T found = type.isInstance(c) && c.isShowing() ? type.cast(c)
					: c instanceof Container ? find(type, ((Container) c).getComponents()) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static <T> T showing(Class<T> type) {
		return find(type, Window.getWindows());
	}

	private static void click(String text, Component c) {
		// Clicks every button in the tree whose text matches exactly, not only the first.
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			((AbstractButton) c).doClick();
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				click(text, child);
	}

	/**
	 * True once every showing window other than the note has closed.
	 */
	private boolean noteAlone() {
		return Arrays.stream(Window.getWindows())
				.noneMatch(w -> w.isShowing() && w != window.getWindow());
	}

	@Before
	public void showNote() throws Exception {
		// Without a display the test is skipped instead of failing; window stays null, so
		// closeNote returns at once.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File png = File.createTempFile("dot", ".png");
		png.deleteOnExit();
		// The 10x10 image written here supplies the file URL typed into the dialog.
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		url = png.toURI().toURL().toString();
		// The proxy answers boolean methods with false, Collection methods with an empty list and
		// anything else with null, so the window runs with no store behind it.
		window = onEdt(() -> {
			// a notebook that stores nothing, and the tray actions that the note menu offers
			AbstractNoteWindow.registerNotebookController((INotebookController) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] { INotebookController.class },
					(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
							: Collection.class.isAssignableFrom(method.getReturnType()) ? new ArrayList<>()
							: null));
			ActionMap tray = new ActionMap();
			for (GNAction a : new GNAction[] { new NewNoteAction(), new SearchAction(),
					new ParkDesktopNoteAction(), new NoteToFrontAction() })
				tray.put(a.getValue(Action.NAME), a);
			NoteResources.getActionManager().putActionGroup(TrayAction.class, tray);
			NoteDescriptor descriptor = new NoteDescriptor(true);
			descriptor.setGroup(Group.getRoot());
			Note note = new Note(descriptor);
			note.getPreference().setBounds(new Rectangle(10, 10, 300, 200));
			note.setContent("<note><p>AAAA BBBB CCCC</p></note>");
			NoteWindow w = new NoteWindow(note);
			w.setVisible(true);
			w.toFront();
			return w;
		});
		// The include path comes from the note's id; the failed-copy test turns it into a plain
		// file.
		doc = ((GNTextPane) window.getEditor()).getGNDocument();
		include = new File(NoteResources.getIncludePath(window.getNote().getDescriptor().getId()));
	}

	@After
	public void closeNote() throws Exception {
		if (window == null)
			return;
		// Waiting until the note is alone keeps a leftover dialog from reaching the next test.
		waitFor(this::noteAlone);
		include.delete();
		SwingUtilities.invokeAndWait(() -> window.dispose());
	}

	/** Runs the action once the note has the focus and approves its URL dialog with the image. */
	private void insertImage(boolean keepCopy) throws Exception {
		assertTrue("note focused",
				waitFor(() -> noteAlone() && AbstractNoteWindow.getFocusedNoteWindow() == window));
		// Posted with invokeLater so the test thread can go on to find and answer the dialog while
		// the action is still running.
		SwingUtilities.invokeLater(() -> new InsertImageNoteAction().actionPerformed(
				new ActionEvent(window.getEditor(), ActionEvent.ACTION_PERFORMED, "insertImage")));
		// The check box marks the URL dialog.
		assertTrue("URL dialog", waitFor(() -> showing(JCheckBox.class) != null));
		SwingUtilities.invokeAndWait(() -> {
			JCheckBox keep = showing(JCheckBox.class);
			Window dialog = SwingUtilities.getWindowAncestor(keep);
			// The first showing text field in the dialog takes the image URL.
			find(JTextField.class, dialog).setText(url);
			keep.setSelected(keepCopy);
			click("OK", dialog);
		});
	}

	@Test
	public void imageReplacesTheSelectionAtItsStart() throws Exception {
		// Offsets 5 to 9 select "BBBB" in the 14-character text.
		SwingUtilities.invokeAndWait(() -> window.getEditor().select(5, 9));
		insertImage(false);
		// Any length other than the original 14 shows the action has changed the text.
		assertTrue("image inserted", waitFor(() -> doc.getLength() != 14));
		// The image takes one character at offset 5: 14 - 4 + 1 = 11 characters, "AAAA", space,
		// image, space, "CCCC".
		assertEquals("AAAA " + " " + " CCCC", onEdt(() -> doc.getText(0, doc.getLength())));
		assertNotNull("image at 5",
				onEdt(() -> StyleConstants.getIcon(doc.getCharacterElement(5).getAttributes())));
	}

	@Test
	public void failedCopyWarnsAndAsksAgain() throws Exception {
		// the note's include folder is a file, so the kept copy cannot be written
		include.getParentFile().mkdirs();
		// createNewFile returning true means the file did not exist before and now blocks the
		// folder.
		assertTrue(include.createNewFile());
		insertImage(true);
		// Waits for either outcome, so the asserts below also catch an image inserted without a
		// warning.
		waitFor(() -> showing(JOptionPane.class) != null || doc.getLength() != 14);
		assertEquals(Collections.emptySet(), onEdt(() -> doc.getIncludeFilenames()));
		JOptionPane warning = onEdt(() -> showing(JOptionPane.class));
		assertNotNull("warning", warning);
		// The warning names the image URL given, not the path of the copy.
		assertEquals("Error reading image URL\n" + url, warning.getMessage());
		// Dismissing the warning must bring the URL dialog back.
		SwingUtilities.invokeAndWait(() -> find(JButton.class, warning).doClick());
		assertTrue("asked again", waitFor(() -> showing(JCheckBox.class) != null));
		// Cancel ends the action, so closeNote finds the note alone.
		SwingUtilities.invokeAndWait(
				() -> click("Cancel", SwingUtilities.getWindowAncestor(showing(JCheckBox.class))));
	}
}
