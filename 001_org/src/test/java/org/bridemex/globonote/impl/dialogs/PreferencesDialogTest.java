/*
 * Tests the general preferences dialog. One test sets the highlight and border controls, calls the
 * OK button's listeners, and checks both the FadingDialog statics and the values in the user
 * preference node. The other fills the shared provider list and drives the search provider table's
 * selection and its move and delete buttons. Setup runs once: it moves home and the preference
 * root to a temporary directory, registers empty action sets, and builds a NoteApplication
 * subclass with every hook emptied, so the dialog can get providers from it.
 */
package org.bridemex.globonote.impl.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.bridemex.globonote.core.NoteApplication;
import org.bridemex.globonote.core.action.AppAction;
import org.bridemex.globonote.core.action.KeyBindingManager;
import org.bridemex.globonote.core.dao.OnlineServiceProvider;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.impl.dialogs.providers.OnlineServiceProviderModel;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The general preferences take effect on OK and are kept in the preference node read at the next
 * start; the provider buttons follow the table's rules. Needs a screen (Xvfb in CI).
 */
public class PreferencesDialogTest {

	/**
	 * The stub application returns this list for every provider type, so the dialog reads whatever
	 * a test puts here.
	 */
	private static final List<OnlineServiceProvider> providers = new ArrayList<OnlineServiceProvider>();

	@BeforeClass
	public static void privateHomeAndApplication() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
		KeyBindingManager.getInstance().registerActions(new AppAction[0]);
		KeyBindingManager.getInstance().registerGlobalActions(new AppAction[0]);
		// Only a NullPointerException from the constructor is swallowed; any other exception fails
		// the setup.
		try {
			// registers itself, then fails its start: only the provider service is needed here
			new NoteApplication(new String[0]) {
				protected void parseArguments(String[] args) {}
				protected void initialize() {}
				protected void loadNotebook() {}
				protected void saveAndClose() {}
				public void exit() {}
				public void syncNotes() {}
				public void setCurrentUser(String user) {}
				public String getCurrentUser() { return null; }
				// The type is ignored, so every provider table sees the same list.
				public List<OnlineServiceProvider> getProviders(OnlineServiceProvider.ProviderType type) { return providers; }
				public void setProviders(OnlineServiceProvider.ProviderType type, List<OnlineServiceProvider> list) {}
				public void setOnlineEnabled(boolean enabled) {}
			};
		} catch (NullPointerException started) {
		}
	}

	private static OnlineServiceProvider provider(String name, boolean readOnly) {
		OnlineServiceProvider p = new OnlineServiceProvider();
		p.setName(name);
		p.setReadOnly(readOnly);
		return p;
	}

	@Test
	public void okAppliesAndStoresTheGeneralSettings() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			PreferencesDialog preferences = new PreferencesDialog(null, null, null, null);
			preferences.getDialog();
			preferences.getHighlightActiveCheckBox().setSelected(true);
			preferences.getHighlightColorChooser().setFillColor(Color.green);
			preferences.getThinBorderCheckBox().setSelected(false);
			preferences.getSmallerRollUpCheckBox().setSelected(true);
			// The listeners are called directly with a null event, so they must not read the
			// event.
			for (java.awt.event.ActionListener l : find(preferences, "OK").getActionListeners())
				l.actionPerformed(null);
		});
		Preferences node = Preferences.userRoot().node("/org/bridemex/globonote");
		assertTrue(FadingDialog.isRaiseOnFocus());
		assertEquals(Color.green, FadingDialog.inactiveColor);
		assertEquals(2, FadingDialog.sizeMode);
		assertTrue(FadingDialog.widthFollowsMinimum);
		assertTrue(node.getBoolean("General.highlightActiveNote", false));
		// The colour is stored as red,green,blue,alpha text; Color.green gives 0,255,0 with full
		// alpha 255.
		assertEquals("0,255,0,255", node.get("Note.highlightActiveBorderColor", null));
		// The default passed is true, so reading false shows the dialog really stored it.
		assertFalse(node.getBoolean("Note.highlightUseThinBorder", true));
	}

	@Test
	public void firstSearchProviderStaysFirstAndReadOnlyOnesStay() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// a is read-only and first; b and c are editable.
		providers.addAll(Arrays.asList(provider("a", true), provider("b", false), provider("c", false)));
		SwingUtilities.invokeAndWait(() -> {
			PreferencesDialog preferences = new PreferencesDialog(null, null, null, null);
			preferences.getDialog();
			OnlineServiceProviderModel model = preferences.searchTable.getProviderModel();
			preferences.searchTable.getSelectionModel().setSelectionInterval(0, 0);
			// Row 0 holds the first, read-only provider, so it can be neither deleted nor moved
			// down.
			assertFalse(preferences.searchDeleteButton.isEnabled());
			assertFalse(preferences.searchMoveDownButton.isEnabled());
			preferences.searchTable.getSelectionModel().setSelectionInterval(1, 1);
			// Row 1 cannot move up, since that would push out the first provider.
			assertFalse(preferences.searchMoveUpButton.isEnabled());
			// Moving b down gives a, c, b, and the selection follows b to row 2.
			preferences.searchMoveDownButton.doClick();
			assertEquals("c", model.getProvider(1).getName());
			assertEquals(2, preferences.searchTable.getSelectedRow());
			// Deleting b leaves a and c, and the model marks itself changed.
			preferences.searchDeleteButton.doClick();
			assertEquals(2, model.getRowCount());
			assertTrue(model.isChanged());
		});
		// Empties the shared list that the stub application hands out.
		providers.clear();
	}

	private static JButton find(PreferencesDialog preferences, String text) {
		// A null from the search passes the cast, so a missing button only shows up when it is
		// used.
		return (JButton) find(preferences.getDialog().getContentPane(), text);
	}

	/**
	 * Depth-first search for a JButton with exactly this text; returns null when none is found.
	 */
	private static java.awt.Component find(java.awt.Container c, String text) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				return child;
			if (child instanceof java.awt.Container) {
				java.awt.Component found = find((java.awt.Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
