/*
 * Builds the system tray integration: the constructor registers the subclass's actions, calls
 * initTray, starts disabled and registers itself with AppAction as the note service. refreshTray
 * runs updateTray and then enables the tray. setEnabledState disables by setting the newNote
 * action disabled and stashing the icon's popup menu, and restores both on enable.
 */
package org.bridemex.globonote.core.swing;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.DataChangeListener;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.AppAction;
import org.bridemex.globonote.core.dao.NotebookDAO;

/**
 * Controller class for the tray icon.
 */
public abstract class TrayController implements DataChangeListener {

	protected final INotebookController controller;
	protected final NotebookDAO notebookDao;
	protected TrayIcon trayIcon;
	protected SystemTray systemTray;
	private PopupMenu savedPopupMenu;
	/**
	 * Starts true so the constructor's setEnabledState(false) is not skipped as a no-op and
	 * actually stashes the menu.
	 */
	private boolean enabled = true;

	/**
	 * Constructor, initializes the tray icon.
	 * 
	 * @param controller
	 *            notebook controller
	 * @param notebookDao
	 *            notebook dao
	 */
	public TrayController(final INotebookController controller, final NotebookDAO notebookDao) {
		super();
		this.controller = controller;
		this.notebookDao = notebookDao;
		AppContext.getInstance().registerActions(createActions());
		initTray();
		// The tray stays disabled until refreshTray is called.
		setEnabledState(false);
		AppAction.setNoteService(this);
	}

	protected abstract void initTray();

	protected abstract void updateTray();

	public final void refreshTray() {
		updateTray();
		setEnabledState(true);
	}

	public abstract void activate();

	public AppAction[] createActions() {
		return new AppAction[0];
	}

	protected static AppAction findAction(final String key) {
		return AppContext.getInstance().getActions().get(key);
	}

	public final void setToolTipText(final String tooltip) {
		trayIcon.setToolTip(tooltip);
	}

	public final void setEnabledState(final boolean value) {
		// Nothing happens before initTray creates the icon, or when the state is unchanged; the
		// second check keeps a repeated disable from overwriting the stashed menu with null.
		if (trayIcon == null) {
			return;
		}
		if (enabled == value) {
			return;
		}
		enabled = value;
		if (value) {
			findAction("newNote").setEnabled(true);
			if (savedPopupMenu != null) {
				trayIcon.setPopupMenu(savedPopupMenu);
				savedPopupMenu = null;
			}
		} else {
			findAction("newNote").setEnabled(false);
			savedPopupMenu = trayIcon.getPopupMenu();
			trayIcon.setPopupMenu(null);
		}
	}

	public abstract void release();

	/**
	 * Messages are dropped when no tray icon exists.
	 */
	public final void showMessage(final String caption, final String text, final TrayIcon.MessageType type) {
		if (trayIcon != null) {
			trayIcon.displayMessage(caption, text, type);
		}
	}
}
