/*
 * Tests a note's preference panel against a fake notebook: a dynamic proxy for NotebookDAO that
 * keeps getInfo and putInfo in a map and returns null for every other call, installed once in
 * AppContext. The first test writes a profile file, binds it to hotkey slot 0, and runs the
 * panel's saveAll as OK would. It then installs the notebook again and checks that slot 0 still
 * carries the profile's title colour. The second test changes the panel's preview through
 * reflection and checks that the note's own preference is untouched. Both tests build their Swing
 * components on the event thread and are skipped without a screen.
 */
package org.bridemex.globonote.impl.dialogs;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.PanelState;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.bridemex.globonote.impl.core.decor.NoteBorder;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A note's preference dialog: OK keeps the hotkeys of profiles it read from their files, and
 * Cancel leaves the note's look as it was. Needs a screen (Xvfb in CI).
 */
public class NotePreferencePanelTest {

	/**
	 * Backing map for the proxy's getInfo and putInfo; both tests share it, and it survives the
	 * second setNotebook call.
	 */
	private static final Map<String, String> info = new HashMap<String, String>();
	private static NotebookDAO dao;

	@BeforeClass
	public static void privateHomeAndNotebook() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
		// Methods other than getInfo and putInfo return null, which only suits methods with object
		// return types; for a primitive return type, a null from a proxy ends in a
		// NullPointerException.
		dao = (NotebookDAO) Proxy.newProxyInstance(NotePreferencePanelTest.class.getClassLoader(), new Class<?>[] { NotebookDAO.class },
				(proxy, method, args) -> method.getName().equals("getInfo") ? info.get(args[0])
						: method.getName().equals("putInfo") ? info.put((String) args[0], (String) args[1]) : null);
		AppContext.setNotebook(dao, null);
		FadingDialog.setPainter(new NoteBorder());
		// Creates the profile directory so the first test can write its profile file into it.
		new File(NotePreferencePanel.getProfileDirectory()).mkdirs();
	}

	@Test
	public void okInAnotherNoteKeepsTheProfileHotkey() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		NotePreference look = new NotePreference();
		look.setTitleBGColor(Color.cyan);
		PreferenceProfile profile = new PreferenceProfile(new NoteDescriptor(), look);
		profile.setName("Blue Title");
		// The path is built by plain concatenation, so the directory string must end with a
		// separator for the file to land inside it.
		File file = new File(NotePreferencePanel.getProfileDirectory() + "Blue Title.profile");
		PreferenceProfile.write(profile, file);
		// setFile after write ties the in-memory profile to the file just written.
		profile.setFile(file);
		AppContext.getKeyBindings().setProfile(profile, 0);

		Note note = new Note(new NoteDescriptor(true));
		SwingUtilities.invokeAndWait(() -> {
			NotePreferencePanel panel = new NotePreferencePanel(note.getDescriptor(), note.getPreference());
			panel.getMainPanel(); // the dialog's tab
			// The panel gets a transparency control before saveAll; the proxy answers only
			// getAppliedOpacity, with 1f, and returns null for everything else.
			panel.setTransparencyControl((PanelState) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PanelState.class },
					(proxy, method, args) -> method.getName().equals("getAppliedOpacity") ? 1f : null)); // the note window
			panel.saveAll(); // OK
		});

		AppContext.setNotebook(dao, null); // the next start
		// Cyan exists only in the profile's look, not in the note that was edited, so finding it
		// here shows that OK in that note did not overwrite the profile in slot 0.
		assertEquals(Color.cyan, AppContext.getKeyBindings().getProfile(0).getPreference().getTitleBGColor());
	}

	@Test
	public void cancelLeavesTheNoteLookUnchanged() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Note note = new Note(new NoteDescriptor(true));
		note.getPreference().setBodyBGColor(Color.yellow);
		SwingUtilities.invokeAndWait(() -> {
			try {
				NotePreferencePanel panel = new NotePreferencePanel(note.getDescriptor(), note.getPreference());
				panel.getMainPanel();
				// appearance is a private field, reached by reflection to act as the body colour
				// button would.
				Field preview = NotePreferencePanel.class.getDeclaredField("appearance");
				preview.setAccessible(true);
				// what the body colour button does; Cancel then only closes the dialog
				((NotePanel) preview.get(panel)).setBodyBackground(Color.red);
			} catch (ReflectiveOperationException e) {
				// The lambda runs as a Runnable and cannot throw checked exceptions, so reflection
				// failures are wrapped.
				throw new IllegalStateException(e);
			}
		});
		// Yellow was set before the panel was built and must survive the red chosen in the
		// preview.
		assertEquals(Color.yellow, note.getPreference().getBodyBGColor());
	}
}
