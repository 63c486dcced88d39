package org.bridemex.globonote.core;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.swing.TrayController;

/**
 * Startup runs in a fixed order: register the app, parse arguments only when there are any,
 * initialize, then load the notebook. Subclasses must set notebook, noteTray and notebookDAO
 * during these calls, or construction fails with NullPointerException.
 */
public abstract class NoteApplication implements OnlineServiceController {
	protected final long startTime = System.currentTimeMillis();

	// create logger
	private static Logger logger = Logger.getLogger(NoteApplication.class);

	// controller
	protected static AbstractNotebookController notebook;

	// system tray instance
	protected static TrayController noteTray;

	protected static NotebookDAO notebookDAO;

	public NoteApplication(String args[]) {
		// register to application context
		AppContext.register(this);

		if (args.length > 0) {
			parseArguments(args);
		}
		initialize();

		logger.info("Starting GloboNote v1.5.1");
		/*
		 * Load the notebook.
		 */
		loadNotebook();

		// assert notebook, noteTray, notebookDAO are properly initialized.
		if (notebook == null) {
			throw new NullPointerException("notebook was not initialized in main");
		}
		if (noteTray == null) {
			throw new NullPointerException("noteTray was not initialized in main");
		}
		if (notebookDAO == null) {
			throw new NullPointerException("notebookDAO was not initialized in main");
		}

		// The hook is added only after the checks pass, so it can use notebookDAO without a null
		// check.
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());
	}

	protected abstract void parseArguments(String[] args);

	protected abstract void initialize();

	protected abstract void loadNotebook();

	protected abstract void saveAndClose();

	/** Ends the program; the shutdown hook saves. */
	public abstract void exit();

	/** Saves and closes the app on shutdown when the notebook DAO is ready */
	final class ShutdownHook extends Thread {
		private NoteApplication app = NoteApplication.this;

		@Override
		public final void run() {
			// Nothing is saved unless the DAO reports READY.
			if (notebookDAO.getStatus() == NotebookDAO.StatusValue.READY) {
				app.saveAndClose();
			}
		}
	}

}
