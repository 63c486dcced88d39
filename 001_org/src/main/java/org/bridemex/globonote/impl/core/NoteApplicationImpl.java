package org.bridemex.globonote.impl.core;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.DefaultFormats;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.Preferences2;
import org.bridemex.globonote.core.NoteApplication;
import org.bridemex.globonote.core.RepositoryException;
import org.bridemex.globonote.core.action.AppAction;
import org.bridemex.globonote.core.action.KeyBindingManager;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;
import org.bridemex.globonote.core.dao.OnlineServiceProvider;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.GNoteEditorKit;
import org.bridemex.globonote.impl.core.actions.*;
import org.bridemex.globonote.impl.core.decor.NoteTrayController;
import org.bridemex.globonote.impl.core.decor.NoteWindow;
import org.bridemex.globonote.impl.core.updater.VersionChecker;
import org.bridemex.globonote.impl.dialogs.RepositoryCreatorDialog;
import org.bridemex.globonote.scheduler.JobScheduler;
import org.bridemex.globonote.scheduler.tasks.CheckUpdatesTask;
import org.bridemex.globonote.scheduler.tasks.ClearCacheTask;
import org.bridemex.globonote.scheduler.tasks.UpdateWindowsTask;
import org.bridemex.globonote.util.DataConverter;
import org.bridemex.globonote.util.Formats;
import org.bridemex.globonote.util.NoteUtils;
import org.brisarex.editor.util.EditorUtil;

/**
 * The program: opens the repository, creates the notebook store, the controller and the tray,
 * and loads the notebook once the store reports it is ready. It also keeps the online service
 * providers, stored in the notebook.
 */
public class NoteApplicationImpl extends NoteApplication {
	private static Logger logger = Logger.getLogger(NoteApplicationImpl.class);

	/** Set by startNotebook, which runs inside the super constructor: no initializer may reset it. */
	private List<OnlineServiceProvider> providers;
	private String currentUser;
	private boolean onlineEnabled;
	/** Set by the -repository argument: the repository folder is chosen already. */
	private static boolean repositoryChosen;

	public NoteApplicationImpl(String[] args) {
		super(args);
	}

	public static void main(String[] args) {
		new NoteApplicationImpl(args);
	}

	/**
	 * "-forceversion" forces the update check; "-repository dir" opens the repository in dir.
	 * Unknown arguments are ignored.
	 */
	@Override
	protected void parseArguments(String[] args) {
		readArguments(args);
	}

	static void readArguments(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-forceversion")) {
				Preferences2.getInstance().setUpdateCheckForced(true);
			} else if (args[i].equalsIgnoreCase("-repository")) {
				// A missing or nonexistent path aborts the start.
				if (i + 1 >= args.length) {
					throw new IllegalArgumentException("-repository requires directory path");
				}
				String path = args[++i];
				if (!new File(path).exists()) {
					throw new IllegalArgumentException("-repository directory path not exists: " + path);
				}
				new RepositoryManager().setRepositoryPath(new File(path).getAbsolutePath());
				repositoryChosen = true;
			}
		}
	}

	@Override
	protected void initialize() {
		openRepository();
		loadPropertyFile();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				logger.error(null, e);
			}
		});
		loadPreferences(Preferences.userRoot().node("/org/bridemex/globonote"));

		notebookDAO = new DerbyNotebookDAO();
		// Attached before init, so the splash sees CREATING and UPGRADING too.
		notebookDAO.addPropertyChangeListener(new DAOStatusListener());
		notebook = new NoteManager(notebookDAO);
		// Note actions first: the tray's menus look up both maps.
		KeyBindingManager.getInstance().registerActions(createNoteActions());
		noteTray = new NoteTrayController(notebook, notebookDAO);
		notebook.addListener(noteTray);
	}

	/**
	 * Opens the repository, asking for its folder on the first run unless -repository named it.
	 * A failed move or switch of the repository is reported and the start goes on.
	 */
	private void openRepository() {
		RepositoryManager repository = new RepositoryManager();
		String path = null;
		if (!repositoryChosen && !repository.openRepository()) {
			path = RepositoryCreatorDialog.chooseDirectory();
			// keeps the update check choice made in the dialog
			Preferences2.getInstance().save();
		}
		try {
			repository.openRepositoryAt(path);
		} catch (RepositoryException e) {
			JOptionPane.showMessageDialog(AppContext.getMainFrame(), e.getMessage(),
					"Problem Modifying Repository Location", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/** Writes the logging configuration into the repository when missing, then applies it. */
	private static void loadPropertyFile() {
		File file = new File(AppContext.getRepositoryPath() + AppPaths.REPOSITORY_DIR, "globonote.properties");
		if (!file.exists()) {
			String[] lines = {
					"#Contain application configurations",
					"#Configure logging properties",
					"log4j.rootCategory=info, rolling",
					"#Display in console - stdout",
					"log4j.appender.stdout=org.apache.log4j.ConsoleAppender",
					"log4j.appender.stdout.layout=org.apache.log4j.TTCCLayout",
					"#Rolling File - rolling",
					"log4j.appender.rolling=org.apache.log4j.RollingFileAppender",
					"log4j.appender.rolling.File=${globonote.user.dir}/globonote.log",
					"log4j.appender.rolling.MaxFileSize=100KB",
					"log4j.appender.rolling.MaxBackupIndex=2",
					"log4j.appender.rolling.layout=org.apache.log4j.PatternLayout",
					"log4j.appender.rolling.layout.ConversionPattern=%d{ISO8601} %-5p [%t] %c{3}:%L - %m%n",
					"#Turn off logging for quartz scheduler package",
					"log4j.logger.org.quartz=OFF" };
			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "8859_1"))) {
				for (String line : lines) {
					writer.write(line);
					writer.newLine();
				}
			} catch (IOException e) {
				System.err.println("Cannot create property file for logging. " + e.getMessage());
			}
		}
		PropertyConfigurator.configure(file.getPath());
	}

	/** Applies the saved look, date formats, note borders and link detection. */
	static void loadPreferences(Preferences pref) {
		String laf = pref.get("General.lookAndFeel", null);
		if (laf != null) {
			try {
				UIManager.setLookAndFeel(laf);
			} catch (Exception e) {
				logger.warn("Look and feel not set: " + laf, e);
			}
		}
		boolean nativeDecoration = pref.getBoolean("General.showNativeDecoration", false);
		FadingDialog.setDecorated(nativeDecoration);
		FadingDialog.setPainter(EditorUtil.createWindowDecorator());
		// No highlighting with native decoration.
		FadingDialog.setRaiseOnFocus(!nativeDecoration && pref.getBoolean("General.highlightActiveNote", false));
		FadingDialog.focusColor = DataConverter.parseColor(
				pref.get("Note.alwaysOnTopBorderColor", DefaultFormats.defaultAlwaysOnTopBorderColor));
		FadingDialog.inactiveColor = DataConverter.parseColor(
				pref.get("Note.highlightActiveBorderColor", DefaultFormats.defaultHighlightActiveBorderColor));
		FadingDialog.sizeMode = (byte) (pref.getBoolean("Note.highlightUseThinBorder", true) ? 1 : 2);
		FadingDialog.widthFollowsMinimum = pref.getBoolean("Note.alwaysRollWidth", false);

		// With the time shown, the date format is the date pattern, a space, then the time pattern.
		String datePattern = pref.get("General.noteDateFormat", DefaultFormats.defaultDateFormat);
		String timePattern = pref.get("General.noteTimeFormat", DefaultFormats.defaultTimeFormat);
		Formats.setPattern(pref.getBoolean("General.noteDisplayTime", true) ? datePattern + " " + timePattern : datePattern);
		Formats.setTimePattern(timePattern);

		GNoteEditorKit.setLinkDetectionEnabled(pref.getBoolean("Editor.detectHyperlink", true));
		// The same pattern slots as LinkDetectionSettingsDialog fills.
		NoteUtils.setUrlPattern(compile(pref.get("Editor.detectHyperlinkEmailPattern", null),
				"^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$"));
		NoteUtils.setWordPattern(compile(pref.get("Editor.detectHyperlinklinkPattern", null), "(?i)(\\b(www\\.|ftp\\.)\\S+)"));
		NoteUtils.setPathPattern(compile(pref.get("Editor.detectHyperlinkProtPattern", null),
				"(?i)(\\b((ht|f)tp(s?)://|file:/|mailto:|gopher://)\\S+)"));
	}

	/** A saved pattern that does not compile gives way to the default. */
	private static Pattern compile(String saved, String def) {
		if (saved != null) {
			try {
				return Pattern.compile(saved);
			} catch (PatternSyntaxException e) {
				logger.warn("Invalid link pattern " + saved);
			}
		}
		return Pattern.compile(def);
	}

	/** The actions of the note windows, bound to their keys. */
	static AppAction[] createNoteActions() {
		return new AppAction[] { new NoteWindowController.SaveNoteAction(), new NoteWindowController.ParkNoteAction(),
				new NoteWindowController.DeleteNoteAction(), new HideNoteAction(), new AddGroupAction(),
				new ChangeGroupAction(), new AlignCenterAction(), new AlignJustifyAction(), new AlignLeftAction(),
				new AlignRightAction(), new AlwaysOnTopAction(), new BoldAction(), new ItalicAction(),
				new UnderlineAction(), new StrikeThroughAction(), new RemoveStyleAction(), new ChangeNoteFontAction(),
				new CompactRollNoteAction(), new ComputeAction(), new CopyAction(), new CutAction(), new PasteAction(),
				new SelectAllAction(), new UndoAction(), new RedoAction(), new IncFontAction(), new DecFontAction(),
				new IncIndentAction(), new DecIndentAction(), new ExportNoteAction(), new ImportNoteAction(),
				new FindReplaceAction(), new InsertBulletAction(), new InsertChecklistAction(), new InsertDateAction(),
				new InsertFileAction(), new InsertImageAction(), new InsertNumberAction(), new LockNoteAction(),
				new ProtectNoteAction(), new NoteInfoAction(), new NotePreferenceAction(), new OnlineServiceAction(),
				new PrintNoteAction(), new RollUpAction(), new RollUpWhenLoseFocusAction(), new SendToAction(),
				new HeadingStyleAction(), new HeadingStyleAction("h1"), new HeadingStyleAction("h2"),
				new HeadingStyleAction("h3"), new HeadingStyleAction("h4"), new HeadingStyleAction("h5"),
				new HeadingStyleAction("h6") };
	}

	/**
	 * The store runs its own status events: it is started once initialized, and the notebook is
	 * loaded once it is ready.
	 */
	@Override
	protected void loadNotebook() {
		try {
			notebookDAO.init();
		} catch (NotebookDAOException e) {
			cannotStart(e);
		}
	}

	private static void cannotStart(Exception e) {
		logger.fatal("Cannot start " + AppPaths.applicationName, e);
		JOptionPane.showMessageDialog(AppContext.getMainFrame(), Messages.getString("Main.cannotStartMessage"),
				Messages.getString("Main.cannotStartTitle") + AppPaths.applicationName, JOptionPane.ERROR_MESSAGE);
		System.exit(1);
	}

	/** Runs once the store is ready: loads the notebook, the providers, the hotkeys and the jobs. */
	private void startNotebook() {
		AppContext.setNotebook(notebookDAO, new PasswordGuard(notebookDAO));
		List<OnlineServiceProvider> saved = ProviderStore.deserialize(notebookDAO.getInfo("onlineServiceProviders"));
		providers = saved != null ? saved : new ArrayList<OnlineServiceProvider>();
		// The READY event comes while the store is held by init, so the notebook is loaded later,
		// on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				notebook.loadNotebook();
				noteTray.refreshTray();
				NoteWindow.getPopupProvider().setProviders(providers);
				KeyBindingManager.getInstance().registerHotKeys();
			}
		});

		// Dates shown as "today" or "yesterday" change at midnight.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.add(Calendar.DATE, 1);
		JobScheduler jobs = JobScheduler.getInstance();
		jobs.schedule(new ClearCacheTask(notebook), midnight.getTime(), 1, TimeUnit.DAYS, true);
		midnight.add(Calendar.SECOND, 1);
		jobs.schedule(new UpdateWindowsTask(), midnight.getTime(), 1, TimeUnit.DAYS, true);
		jobs.schedule(new CheckUpdatesTask(notebookDAO, Preferences2.getInstance(), new VersionChecker(), null),
				new Date(System.currentTimeMillis() + 60000), 1, TimeUnit.DAYS, false);
		logger.info(AppPaths.applicationName + " started in " + AppContext.getRepositoryPath());
	}

	/**
	 * Saves the notes changed since their last save, stops the notebook, removes the tray icon
	 * and closes the store.
	 */
	@Override
	protected void saveAndClose() {
		// overall time alive, in minutes
		String alive = notebookDAO.getInfo("totalTimeAlive");
		long minutes = (System.currentTimeMillis() - startTime) / 60000;
		notebookDAO.putInfo("totalTimeAlive", String.valueOf((alive == null ? 0 : Long.parseLong(alive)) + minutes));

		// The windows are read on the event dispatch thread, which exit() leaves free.
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					for (NoteWindowController window : notebook.getNoteWindows()) {
						if (window.isChanged() && notebook.saveNote(window.commitChanges()))
							window.setDirty(false);
					}
				}
			});
		} catch (Exception e) {
			logger.error("Failed to save the notes", e);
		}
		KeyBindingManager.getInstance().disposeHotKeys();
		notebook.closeNotebook();
		noteTray.activate();
		try {
			notebookDAO.shutdown();
		} catch (NotebookDAOException e) {
			logger.error("Failed to shutdown DAO", e);
		}
		logger.info("Application exited");
	}

	/**
	 * The shutdown hook saves. The exit runs off the event dispatch thread, because removing the
	 * tray icon in the hook needs that thread.
	 */
	@Override
	public void exit() {
		new Thread("exit") {
			@Override
			public void run() {
				System.exit(0);
			}
		}.start();
	}

	/* OnlineServiceController */

	@Override
	public void syncNotes() {
		// no online service to synchronise with
	}

	@Override
	public void setCurrentUser(String user) {
		currentUser = user;
	}

	@Override
	public String getCurrentUser() {
		return currentUser;
	}

	@Override
	public List<OnlineServiceProvider> getProviders(OnlineServiceProvider.ProviderType type) {
		List<OnlineServiceProvider> list = new ArrayList<OnlineServiceProvider>();
		for (OnlineServiceProvider p : providers) {
			if (p.getProviderType() == type)
				list.add(p);
		}
		return list;
	}

	@Override
	public void setProviders(OnlineServiceProvider.ProviderType type, List<OnlineServiceProvider> list) {
		List<OnlineServiceProvider> all = new ArrayList<OnlineServiceProvider>();
		for (OnlineServiceProvider p : providers) {
			if (p.getProviderType() != type)
				all.add(p);
		}
		all.addAll(list);
		providers = all;
		NoteWindow.getPopupProvider().setProviders(providers);
	}

	@Override
	public void setOnlineEnabled(boolean enabled) {
		onlineEnabled = enabled;
	}

	/**
	 * Drives the start by the store's status: a splash while the storage is created or upgraded,
	 * start once initialized, the notebook load once ready.
	 */
	private final class DAOStatusListener implements PropertyChangeListener {
		private JWindow splash;
		private final boolean displaySplash = Preferences.userRoot().node("/org/bridemex/globonote")
				.getBoolean("General.displaySplash", true);

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (!"status".equals(evt.getPropertyName()))
				return;
			NotebookDAO dao = (NotebookDAO) evt.getSource();
			if (evt.getNewValue() == NotebookDAO.StatusValue.CREATING) {
				showSplash("Creating " + AppPaths.applicationName + " storage...");
			} else if (evt.getNewValue() == NotebookDAO.StatusValue.UPGRADING) {
				showSplash("Upgrading " + AppPaths.applicationName + " storage...");
			} else if (evt.getNewValue() == NotebookDAO.StatusValue.INITIALIZED) {
				noteTray.setToolTipText("Loading " + AppPaths.applicationName + " storage...");
				try {
					dao.start();
				} catch (NotebookDAOException e) {
					cannotStart(e);
				}
			} else if (evt.getNewValue() == NotebookDAO.StatusValue.READY) {
				if (splash != null) {
					splash.dispose();
					splash = null;
				}
				dao.removePropertyChangeListener(this);
				startNotebook();
			}
		}

		private void showSplash(String msg) {
			noteTray.setToolTipText(msg);
			if (!displaySplash)
				return;
			if (splash == null) {
				splash = new JWindow();
				splash.setLayout(new BorderLayout());
				splash.setSize(280, 100);
				splash.setLocationRelativeTo(null);
			}
			JLabel label = new JLabel(msg);
			label.setFont(new Font("Arial", Font.BOLD, 18));
			splash.getContentPane().removeAll();
			splash.add(label, BorderLayout.CENTER);
			splash.setVisible(true);
		}
	}
}
