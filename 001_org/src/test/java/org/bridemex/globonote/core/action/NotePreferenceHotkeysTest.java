/*
 * Writes a profile file into the data directory and puts the profile in hotkey slot 1 through one
 * NotePreferenceHotkeys instance. A second instance over the same info store must find it by key
 * and apply it to a note.
 */
package org.bridemex.globonote.core.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.junit.Test;

/**
 * A saved profile put in a hotkey slot is found by the slot's key after the next start and gives
 * another note its look; the note keeps its bounds.
 */
public class NotePreferenceHotkeysTest {

	@Test
	public void profileOnAltTwoIsAppliedToAnotherNote() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		// A fresh temporary home and preferences root for this run, set before the data directory
		// is asked for below.
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
		final Map<String, String> info = new HashMap<String, String>();
		// A NotebookDAO proxy keeps getInfo and putInfo in the map and returns null for every
		// other call. Both hotkey instances therefore share this one info store.
		NotebookDAO dao = (NotebookDAO) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { NotebookDAO.class },
				(proxy, method, args) -> method.getName().equals("getInfo") ? info.get(args[0])
						: method.getName().equals("putInfo") ? info.put((String) args[0], (String) args[1]) : null);
		NotePreference look = new NotePreference();
		look.setTitleBGColor(Color.cyan);
		PreferenceProfile profile = new PreferenceProfile(new NoteDescriptor(), look);
		profile.setName("cyan");
		File dir = new File(AppContext.getDataDirectory() + AppPaths.profileSubdirectory);
		dir.mkdirs();
		File file = new File(dir, "cyan.profile");
		// The profile is written to disk and given its file before it is put in a slot, so the
		// slot can refer to a file that exists.
		PreferenceProfile.write(profile, file);
		profile.setFile(file);

		NotePreferenceHotkeys hotkeys = new NotePreferenceHotkeys(dao);
		hotkeys.clear();
		hotkeys.setProfile(profile, 1);
		// Slot 1 does not answer to Alt+1; the lookup at the end finds the profile with Alt+2.
		assertNull(hotkeys.findProfile(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK)));

		// This second instance, made over the same proxy, has only the info map to go on.
		hotkeys = new NotePreferenceHotkeys(dao);
		// clear() is called again here, and the Alt+2 lookup below still finds the profile.
		hotkeys.clear();
		Note note = new Note(new NoteDescriptor());
		note.getPreference().setBounds(new Rectangle(5, 6, 70, 80));
		hotkeys.findProfile(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK)).applyToNote(note);
		assertEquals(Color.cyan, note.getPreference().getTitleBGColor());
		// Applying the profile changes the title colour but leaves the bounds the note had before.
		assertEquals(new Rectangle(5, 6, 70, 80), note.getPreference().getBounds());
	}
}
