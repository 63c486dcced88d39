package org.bridemex.globonote;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.bridemex.globonote.core.NoteApplication;
import org.bridemex.globonote.core.OnlineServiceController;
import org.bridemex.globonote.core.PasswordException;
import org.bridemex.globonote.core.PasswordProtector;
import org.bridemex.globonote.core.action.AppAction;
import org.bridemex.globonote.core.action.KeyBindingManager;
import org.bridemex.globonote.core.action.KeyBindingStore;
import org.bridemex.globonote.core.action.NotePreferenceHotkeys;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.OnlineServiceProvider;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.impl.core.ProviderStore;
import org.bridemex.globonote.impl.core.RepositoryManager;
import org.bridemex.globonote.util.BrowserException;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.util.OSUtil;

/**
 * The services shared by the whole program: the registered application, the main frame, icons,
 * repository paths, the password protector, the action maps, the browser and the OS flags.
 * The application registers itself first and hands over the notebook store with
 * setNotebook once it is open. The instance is the password protector of the session and the
 * table of registered actions.
 */
public final class AppContext implements PasswordProtector {
	private static final String ICONS = "/org/bridemex/globonote/resources/icons/";
	private static final AppContext instance = new AppContext();
	private static final Random random = new Random();
	private static final Browser browser = new Browser();

	private static NoteApplication application;
	private static NotebookDAO notebookDAO;
	private static PasswordProtector passwordProtector;
	private static KeyBindingStore keyBindings;
	private static JFrame mainFrame;
	private static ExtFileChooser fileChooser;
	private static DialogTracker dialogTracker = new DialogTracker();

	private AppContext() {
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static void register(NoteApplication app) {
		application = app;
	}

	public static NoteApplication getApplication() {
		return application;
	}

	/** The application object serves the online service providers. */
	public static OnlineServiceController getProviderRegistry() {
		return application;
	}

	/**
	 * Hands over the open notebook store: the password protector works on it and the note
	 * preference hotkeys are loaded from it.
	 */
	public static void setNotebook(NotebookDAO dao, PasswordProtector protector) {
		notebookDAO = dao;
		passwordProtector = protector;
		keyBindings = new NotePreferenceHotkeys(dao);
		keyBindings.clear();
	}

	public static PasswordProtector getPasswordProtector() {
		return passwordProtector;
	}

	/** The protector that settings dialogs check and change the password with. */
	public static PasswordProtector getSettings() {
		return passwordProtector;
	}

	public static KeyBindingStore getKeyBindings() {
		return keyBindings;
	}

	public static KeyBindingStore getKeyBindingStore() {
		return keyBindings;
	}

	public static AppContext getProviderStore() {
		return instance;
	}

	/** Keeps the provider list in the notebook, read back at the next start. */
	public void saveProviders(List<OnlineServiceProvider> providers) {
		notebookDAO.putInfo("onlineServiceProviders", ProviderStore.serialize(providers));
	}

	public static Preferences getPreferences() {
		return Preferences.userRoot();
	}

	/** The hidden parent of dialogs and the source of the window icon. */
	public static synchronized JFrame getMainFrame() {
		if (mainFrame == null) {
			mainFrame = new JFrame(AppPaths.applicationName);
			mainFrame.setIconImage(getIconImage());
		}
		return mainFrame;
	}

	public static JFrame getMainWindow() {
		return getMainFrame();
	}

	public static synchronized ExtFileChooser getFileChooser() {
		if (fileChooser == null)
			fileChooser = new ExtFileChooser();
		return fileChooser;
	}

	public static Random getRandom() {
		return random;
	}

	/* icons */

	private static ImageIcon loadIcon(String name) {
		return new ImageIcon(AppContext.class.getResource(ICONS + name));
	}

	public static Image getIconImage() {
		return loadIcon("globonote32.png").getImage();
	}

	public static Image getIcon() {
		return getIconImage();
	}

	public static Image getAppIcon() {
		return getIconImage();
	}

	public static ImageIcon getLockIcon() {
		return loadIcon("lock16.png");
	}

	public static ImageIcon getPasswordIcon() {
		return loadIcon("password16.png");
	}

	public static ImageIcon getAlarmIcon() {
		return loadIcon("alarmClock16.png");
	}

	/** The menu and close marks at both ends of a note title. */
	public static ImageIcon getTitleStartIcon() {
		return loadIcon("titleMenu16.png");
	}

	public static ImageIcon getTitleEndIcon() {
		return loadIcon("titleClose16.png");
	}

	/**
	 * Icons of the online service providers: the images in the repository's icon folder, keyed by
	 * file name without extension, e.g. "Google" for "Google.png".
	 */
	public static Hashtable<String, String> getServiceIcons() {
		Hashtable<String, String> icons = new Hashtable<String, String>();
		File[] files = new File(getRepositoryPath() + AppPaths.ICONS_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				int dot = name.lastIndexOf('.');
				icons.put(dot > 0 ? name.substring(0, dot) : name, f.getPath());
			}
		}
		return icons;
	}

	public static ImageIcon loadServiceIcon(Hashtable<String, String> icons, String providerName) {
		String path = icons.get(providerName);
		return path == null ? null : new ImageIcon(path);
	}

	/* paths */

	public static String getRepositoryPath() {
		return new RepositoryManager().getRepositoryPath();
	}

	public static String getDefaultRepositoryPath() {
		return System.getProperty("user.home");
	}

	/** The notebook folder of the repository; notes keep their files below it. */
	public static String getDataPath() {
		return getRepositoryPath() + AppPaths.NOTEBOOK_DIR;
	}

	public static String getDataDirectory() {
		return getDataPath();
	}

	public static String getBaseDirectory() {
		return getDataPath();
	}

	/** The folder of a note's own files: images, attachments, thumbnails. */
	public static String getNotePath(int noteId) {
		return getDataPath() + AppPaths.includeFolder + File.separator + noteId;
	}

	public static String getThumbnailDirectory(int noteId) {
		return getNotePath(noteId) + File.separator + ".thumbnails";
	}

	/* OS */

	public static boolean isWindows() {
		return OSUtil.isWindows();
	}

	public static boolean isMacOs() {
		return OSUtil.isMac();
	}

	public static boolean isOSXDevice() {
		return OSUtil.isMac();
	}

	public static boolean isWindowsVistaOrSevenDevice() {
		String os = System.getProperty("os.name");
		return os.equals("Windows Vista") || os.equals("Windows 7");
	}

	/** Translucent windows can carry a painted drop shadow. */
	public static boolean isShadowSupported() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
	}

	/** OS X draws window shadows itself, so notes there get the plain rounded border. */
	public static boolean useRoundedBorder() {
		return OSUtil.isMac();
	}

	public static boolean isNativeLookAndFeel() {
		return UIManager.getLookAndFeel().getClass().getName().equals(UIManager.getSystemLookAndFeelClassName());
	}

	/* browser */

	public static Browser getBrowser() {
		return browser;
	}

	public static Browser getDesktopService() {
		return browser;
	}

	public static Browser getBrowserLauncher() {
		return browser;
	}

	public void openUri(URI uri) throws BrowserException {
		browser.browse(uri);
	}

	/** The id the update server gave this installation, empty before the first check. */
	public String getClientId() {
		return Preferences2.getInstance().getProperty("General.clientId", "");
	}

	public void setClientId(String id) {
		Preferences2.getInstance().setProperty("General.clientId", id);
		Preferences2.getInstance().save();
	}

	/* windows and dialogs */

	public static DialogTracker getDialogTracker() {
		return dialogTracker;
	}

	public static DialogTracker getWindowTracker() {
		return dialogTracker;
	}

	/** The pointer is over a note's title bar: the note shows its hover state. */
	public void addHoverTarget(Component target) {
		setHover(target, true);
	}

	public void removeHoverTarget(Component target) {
		setHover(target, false);
	}

	private static void setHover(Component target, boolean hover) {
		FadingDialog dialog = (FadingDialog) SwingUtilities.getAncestorOfClass(FadingDialog.class, target);
		if (dialog != null)
			dialog.setHoverActive(hover);
	}

	/* actions: the note actions and, behind them, the global (tray) actions */

	/** Registers the global actions, those of the tray. */
	public void registerActions(AppAction[] actions) {
		KeyBindingManager.getInstance().registerGlobalActions(actions);
	}

	public static AppContext getActions() {
		return instance;
	}

	public static AppContext getActionManager() {
		return instance;
	}

	public AppContext getNoteActions() {
		return instance;
	}

	/** A registered action by name; a note action hides a global one of the same name. */
	public AppAction get(String name) {
		return (AppAction) getActionMap().get(name);
	}

	public ActionMap getActionMap() {
		KeyBindingManager kb = KeyBindingManager.getInstance();
		ActionMap map = new ActionMap();
		map.setParent(kb.getGlobalActionMap());
		ActionMap notes = kb.getNoteActionMap();
		if (notes != null) {
			for (Object key : notes.keys()) {
				map.put(key, notes.get(key));
			}
		}
		return map;
	}

	public ActionMap getActionTable() {
		return getActionMap();
	}

	public JMenuItem createMenuItem(String command) {
		return KeyBindingManager.getInstance().createMenuItem(command);
	}

	public JMenuItem createMenuItem(String command, JMenuItem menuItem) {
		return KeyBindingManager.getInstance().createMenuItem(command, menuItem);
	}

	public JMenuItem getAction(String command) {
		return createMenuItem(command);
	}

	public JMenuItem findAction(String command) {
		return createMenuItem(command);
	}

	/* PasswordProtector of the session */

	@Override
	public boolean isPasswordSet() {
		return passwordProtector.isPasswordSet();
	}

	@Override
	public boolean isLocked() {
		return passwordProtector.isLocked();
	}

	@Override
	public void setKeyLength(char[] password, int length) {
		passwordProtector.setKeyLength(password, length);
	}

	@Override
	public void changePassword(char[] old, char[] aPassword) throws PasswordException, UnsupportedEncodingException {
		passwordProtector.changePassword(old, aPassword);
	}

	@Override
	public boolean checkPassword(char[] aPassword) {
		return passwordProtector.checkPassword(aPassword);
	}

	/**
	 * Opens links in the desktop's browser and files with their program. A link without a
	 * protocol is taken as a mail address or a web address.
	 */
	public static final class Browser {
		public void browse(URI uri) throws BrowserException {
			open(uri);
		}

		public void open(String link) throws BrowserException {
			if (!link.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
				if (link.indexOf('@') > 0 && link.indexOf('/') < 0)
					link = "mailto:" + link;
				else if (link.startsWith("ftp"))
					link = "ftp://" + link;
				else
					link = "http://" + link;
			}
			try {
				open(URI.create(link));
			}
			catch (IllegalArgumentException e) {
				throw new BrowserException(e);
			}
		}

		public void open(URI uri) throws BrowserException {
			if (!Desktop.isDesktopSupported())
				throw new BrowserException("No desktop browser");
			try {
				if ("file".equals(uri.getScheme()))
					Desktop.getDesktop().open(new File(uri));
				else if ("mailto".equals(uri.getScheme()))
					Desktop.getDesktop().mail(uri);
				else
					Desktop.getDesktop().browse(uri);
			}
			catch (IOException | UnsupportedOperationException e) {
				throw new BrowserException(e);
			}
		}
	}

	/**
	 * Global hotkeys are suspended while a dialog of the program is open, so keys typed into it
	 * (e.g. a new key binding) do not fire them.
	 */
	public static final class DialogTracker {
		private int openDialogs;

		public synchronized void dialogOpened() {
			if (openDialogs++ == 0)
				KeyBindingManager.getInstance().suspendHotKeys();
		}

		public synchronized void dialogClosed() {
			if (openDialogs > 0 && --openDialogs == 0)
				KeyBindingManager.getInstance().registerHotKeys();
		}

		public void setTracking(boolean tracking) {
			if (tracking)
				dialogClosed();
			else
				dialogOpened();
		}
	}
}
