/*
 * Keeps the system tray icon and its popup menu in step with the notebook. initTray must run
 * first: it builds the menu tree and the two menu managers, then installs the icon, and it ends
 * the process if the icon cannot be placed. After that, onDataChanged and onRepositoryChanged
 * refresh the tooltip and update the shown-notes and undo-delete submenus. Menu items call named
 * actions looked up through findAction, which draws on the set that createActions merges from the
 * base class and this class. The inner listeners reach the menus and controller through the
 * enclosing instance.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.DataChangeEvent;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.AppAction;
import org.bridemex.globonote.core.action.KeyBindingManager;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.swing.TrayController;
import org.bridemex.globonote.impl.core.actions.AboutAction;
import org.bridemex.globonote.impl.core.actions.DesktopNoteToFrontAction;
import org.bridemex.globonote.impl.core.actions.FreeMemoryAction;
import org.bridemex.globonote.impl.core.actions.HideAllNotesAction;
import org.bridemex.globonote.impl.core.actions.NewClipNoteAction;
import org.bridemex.globonote.impl.core.actions.NewNoteAction;
import org.bridemex.globonote.impl.core.actions.ParkDesktopNoteAction;
import org.bridemex.globonote.impl.core.actions.PasteToPrevNoteAction;
import org.bridemex.globonote.impl.core.actions.PrevNoteToFrontAction;
import org.bridemex.globonote.impl.core.actions.RestoreNoteFileAction;
import org.bridemex.globonote.impl.core.actions.SearchNoteAction;
import org.bridemex.globonote.impl.core.actions.SelectHideGroupAction;
import org.bridemex.globonote.impl.core.actions.SelectShowGroupAction;
import org.bridemex.globonote.impl.core.actions.ShowAllNoteAction;
import org.bridemex.globonote.impl.core.actions.ShowDesktopNotesAction;
import org.bridemex.globonote.impl.core.actions.ShowManagerAction;
import org.bridemex.globonote.impl.dialogs.PreferencesDialog;

/**
 * Handles tray menus and actions and keeps track 
 * of changes and notes in their respective menus
 */
public class NoteTrayController extends TrayController {
	private static Logger logger = Logger.getLogger(NoteTrayController.class);
	
	/**
	 * Serves the exit, help, donate, preferences and alarmed-note items. It is created on demand
	 * in initTray and replaced in updateTray.
	 */
	private MenuActionListener actionListener;

	/**
	 * Assembled by initTray; updateTray attaches it to the icon.
	 */
	private PopupMenu trayMenu;
	
	/**
	 * Manages the "show notes" submenu, which lists hidden notes by group so they can be brought
	 * back.
	 */
	private NoteMenuManager showMenu;
	/**
	 * Lists deleted notes so they can be restored.
	 */
	private UndoDeleteMenu undeleteMenu;
	
	/**
	 * These three items are created only once, when still null. Later initTray calls add the same
	 * items with their original listeners, so listeners are not attached twice.
	 */
	private MenuItem newNoteItem;
	private MenuItem newClipNoteItem;
	private MenuItem exitItem;

	public NoteTrayController(INotebookController app, NotebookDAO data) {
		super(app, data);
	}
	@Override
	protected final void updateTray() {
		actionListener = new MenuActionListener();
		
		if (trayIcon != null) {
			trayIcon.setPopupMenu(trayMenu);
		}
	}

	@Override
	public final void activate() {
			systemTray.remove(trayIcon);
	}

	@Override
	public final void onDataChanged(DataChangeEvent<?> event) {
		if (logger.isTraceEnabled()){
			logger.trace("Received dataChanged event. " + event);
		}

		updateTooltip();

		if (event.changedObj instanceof Note || event.changedObj instanceof NoteDescriptor) {
			NoteDescriptor nd;
			if (logger.isTraceEnabled()){
				logger.trace("Processing dataChanged event. " + event);
			}
			
			/*
			 * convert into note descriptors if we have note object
			 */
			if (event.changedObj instanceof Note) {
				nd = ((Note) event.changedObj).getDescriptor();
			} else if (event.changedObj instanceof NoteDescriptor) {
				nd = (NoteDescriptor) event.changedObj;
			} else {
				logger.warn("Unknown object");
				return;
			}

			/*
			 * a deleted note goes to the undo delete menu, deleting it again
			 * removes it from there
			 */
			switch (event.action) {
			case DELETE:
				// Delete acts as a toggle. A note already in the undo menu is dropped from it, and
				// a first delete adds it. A hidden note also leaves the show menu, because that
				// menu lists only hidden notes.
				if (undeleteMenu.containsNote(nd)) {
					undeleteMenu.removeNote(nd);
				} else {
					undeleteMenu.addNote(nd);
					if (nd.getStatus() == NoteDescriptor.Status.HIDE) {
						showMenu.removeNote(nd);
					}
				}
				break;
			case UNDELETE:
				undeleteMenu.removeNote(nd);
				break;
			// No menu change is needed; the tooltip, which includes the alarm count, was already
			// updated above.
			case UPDATE_ALARM:
				break;
			case UPDATE_CONTENT:
				// Only hidden notes appear in the show menu, and the old group is needed to find
				// the entry being moved.
				if (nd.getStatus() == NoteDescriptor.Status.HIDE && event.oldGroup != null) {
					showMenu.moveNote(nd, event.oldGroup);
				}
				break;
			case UPDATE_STATUS:
				// The park action's Name switches to "showParkedNote" when a note is parked and
				// getParkedNoteCount() is 1. It switches back to "parkDesktopNote" on SHOW or HIDE once
				// the count is 0. The count check comes first, so the Name lookup is skipped in
				// most cases.
				switch (nd.getStatus()) {
				case SHOW:
					// A shown note is no longer hidden, so its entry leaves the show menu.
					showMenu.removeNote(nd);
					if (controller.getParkedNoteCount() == 0 && findAction("parkDesktopNote").getValue("Name").equals("showParkedNote"))
						findAction("parkDesktopNote").putValue("Name","parkDesktopNote");
					break;
				case PARK:
					// A count of 1 means this event parked the first note.
					if (controller.getParkedNoteCount() == 1)
						findAction("parkDesktopNote").putValue("Name","showParkedNote");
					break;
				case HIDE:
					// A note that becomes hidden gains an entry in the show menu.
					showMenu.addNote(nd);
					if (controller.getParkedNoteCount() == 0 && findAction("parkDesktopNote").getValue("Name").equals("showParkedNote"))
						findAction("parkDesktopNote").putValue("Name","parkDesktopNote");
					break;
				}
				break;
			}
		}
		else if (event.changedObj instanceof Group){
			if (logger.isTraceEnabled()){
				logger.trace("Processing dataChanged event. " + event);
			}

			Group gp = (Group) event.changedObj;
			switch (event.action) {
			case DELETE:
				showMenu.removeGroup(gp);
				break;
			case ADD:
				// The returned menu is discarded; the call is made for its effect on showMenu.
				showMenu.getGroupMenu(gp);
				break;
			case UPDATE_CONTENT:
				// Group events with other actions are ignored because there is no default branch.
				showMenu.updateGroup(gp, event.oldGroup);
			}
		}
	}

	@Override
	public final void onRepositoryChanged() {
		updateTooltip();

		Collection logged = controller.getGroups();
 		Iterator itor = logged.iterator();

 		while (itor.hasNext()) {
			showMenu.getGroupMenu((Group) itor.next());
		}
	}

	private void updateTooltip() {
		// The message gets six arguments: application name, total, visible, hidden, parked and
		// alarmed counts. The icon must already exist, so initTray has to create it first.
		trayIcon.setToolTip(Messages.get("NoteTray.noteStatusTooltip",
				AppPaths.applicationName, controller.getNoteCount(),
				controller.getVisibleNoteCount(),
				controller.getHiddenNotes().size(), controller.getParkedNoteCount(),
				controller.getAlarmNoteCount()));
	}

	/**
	 * This listener listens to tray menu actions and handles special items
	 * in tray menu such as exit, generalPreference and so on.
	 */
	final class MenuActionListener implements ActionListener {
		private NoteTrayController owner;

		private MenuActionListener() {
			this.owner = NoteTrayController.this;
		}

		@Override
		public final void actionPerformed(ActionEvent evt) {
			if (evt.getActionCommand().equals(Messages.get("NoteTray.exitLabel"))) {
				AppContext.getApplication().exit();
			} else if (evt.getActionCommand().equals(Messages.get("NoteTray.helpLabel"))) {
				// A failure to open the browser is only logged; the user sees nothing.
				try {
					AppContext.getBrowser().browse(new URI("http://help.example/index.php/help-support"));
				} catch (Exception e) {
					logger.error("Could not open the help page.", e);
				}
			} else if (evt.getActionCommand().equals(Messages.get("NoteTray.donateLabel"))) {
				try {
					AppContext.getBrowser().browse(new URI(
					"https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donate%40mail%2eexample&lc=PH&item_name=Support%20GloboNote&item_number=globonote&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted"));
				} catch (Exception e) {
					logger.error("Could not open the donation page.", e);
				}
			} else if (evt.getActionCommand().equals("generalPreference")) {
				PreferencesDialog preferences = new PreferencesDialog(
						AppContext.getMainFrame(), owner.controller, owner,
						AppContext.getSettings());
				preferences.showDialog();
			} 
			else if (evt.getActionCommand().equals("showAlarmedNote")) {
				// Each alarmed note not already shown is set to SHOW, and then the returned
				// collection is cleared. The hide branch below does the same with HIDE.
				Collection alarmNotes = owner.controller.getAlarmNotes();
				for (Iterator itor = alarmNotes.iterator(); itor.hasNext();) {
					NoteDescriptor descriptor = (NoteDescriptor) itor.next();
					if (descriptor.getStatus() != NoteDescriptor.Status.SHOW)
						owner.controller.setStatus(NoteDescriptor.Status.SHOW, descriptor);
				}

				alarmNotes.clear();
			} else if (evt.getActionCommand().equals("hideAlarmedNote")) {
				Collection alarmNotes = owner.controller.getAlarmNotes();
				for (Iterator itor = alarmNotes.iterator(); itor.hasNext();) {
					NoteDescriptor descriptor = (NoteDescriptor) itor.next();
					if (descriptor.getStatus() != NoteDescriptor.Status.HIDE)
						owner.controller.setStatus(NoteDescriptor.Status.HIDE, descriptor);
				}

				alarmNotes.clear();
			}
		}
	}

	/**
	 * Handles showing of notes from tray
	 */
	final class ShowNoteListener implements ActionListener {
		@Override
		public final void actionPerformed(ActionEvent evt) {
			NoteDescriptor descriptor = showMenu.getDescriptor((MenuItem)evt.getSource());
			controller.setStatus(NoteDescriptor.Status.SHOW, descriptor);
		}
	}

	/**
	 * Handles the items of the undo delete menu, the "all" item restores
	 * every listed note.
	 */
	final class TrayUndeleteListener implements ActionListener {
		@Override
		public final void actionPerformed(ActionEvent evt) {
			// "all" is the command that initTray gives the first item of the undo submenu.
			if ("all".equals(evt.getActionCommand())) {
				// The descriptors are taken as an array up front, and the loop walks that array.
				NoteDescriptor descriptors[] = owner.undeleteMenu.getNotes();
				for (int i = 0, len = descriptors.length; i < len; i++) {
					NoteDescriptor descriptor = descriptors[i];
					// Restored notes come back through undeleteNote, so they return hidden rather than
					// shown.
					owner.controller.undeleteNote(descriptor);
				}
			} else {
				NoteDescriptor descriptor = owner.undeleteMenu.getDescriptor((MenuItem)evt.getSource());
				owner.controller.undeleteNote(descriptor);
			}
		}
		
		private NoteTrayController owner;
		
		TrayUndeleteListener() {
			this.owner = NoteTrayController.this;
		}
	}

	@Override
	protected final void initTray() {
		if (actionListener == null)
			actionListener = new MenuActionListener();

		PopupMenu base = new PopupMenu();
		Menu undelete = new Menu(Messages.get("undoDeleteLabel"));
		MenuItem empty = new MenuItem(Messages.get("NoteTray.emptyLabel"));
			   
		Menu show = new Menu(Messages.get("NoteTray.showNotesLabel"));
		Menu hide = new Menu(Messages.get("NoteTray.hideNotesLabel"));
		MenuItem all = new MenuItem(Messages.get("searchNoteLabel"));
		MenuItem generalPreference = new MenuItem(Messages.getLabel("generalPreferenceLabel"));
		Menu tools = new Menu(Messages.get("NoteTray.toolsLabel"));
		Menu backupRestore =  new Menu(Messages.get("NoteTray.backupRestoreLabel"));
		MenuItem restoreLatest =  new MenuItem(Messages.getLabel("restoreNoteFileLabel"));
		MenuItem help = new MenuItem(Messages.get("NoteTray.helpLabel"));
		MenuItem donate = new MenuItem(Messages.get("NoteTray.donateLabel"));
		MenuItem about = new MenuItem(Messages.get("NoteTray.aboutLabel") + AppPaths.applicationName);
		// bindAwtMenuItem fills the fresh MenuItem for the named action, including its key
		// binding.
		MenuItem showManager = KeyBindingManager.bindAwtMenuItem("showManager", findAction("showManager"), new MenuItem());
		
		generalPreference.setActionCommand("generalPreference");
		all.addActionListener(findAction("searchNote"));
		generalPreference.addActionListener(actionListener);
		
		help.addActionListener(actionListener);
		donate.addActionListener(actionListener);
		about.addActionListener(new AboutAction());
		restoreLatest.addActionListener(findAction("restoreNoteFile"));

		if (newNoteItem == null) {
			newNoteItem = new MenuItem(Messages.getLabel("newNoteLabel"));
			newNoteItem.addActionListener(findAction("newNote"));
		}
		base.add(newNoteItem);

		if (newClipNoteItem == null) {
			newClipNoteItem = new MenuItem(Messages.getLabel("newClipNoteLabel"));
			newClipNoteItem.addActionListener(findAction("newClipNote"));
		}
		base.add(newClipNoteItem);
		
		base.add(undelete);

		base.addSeparator();
		
		base.add(showManager);
		
		base.add(show);
		base.add(hide);

		base.add(all);
		
		base.addSeparator();

		base.add(generalPreference);
		base.add(tools);
		base.add(backupRestore);

		base.addSeparator();
		
		base.add(help);
		base.add(about);
		
		base.addSeparator();
		if (exitItem == null) {
			exitItem = new MenuItem(Messages.get("NoteTray.exitLabel"));
			exitItem.addActionListener(actionListener);
		}
		base.add(exitItem);

		// The undo submenu's first item starts disabled with command "all", and it is routed to
		// the same listener as the per-note entries.
		undelete.add(empty);
		TrayUndeleteListener undoDialogListener = new TrayUndeleteListener();
		empty.addActionListener(undoDialogListener);
		empty.setEnabled(false);
		empty.setActionCommand("all");

		undeleteMenu = new UndoDeleteMenu(undelete, undoDialogListener);

		MenuItem showAll = KeyBindingManager.bindAwtMenuItem("showAllNote", findAction("showAllNote"), new MenuItem());
		MenuItem toArea  = KeyBindingManager.bindAwtMenuItem("desktopNoteToFront", findAction("desktopNoteToFront"), new MenuItem());
		MenuItem showAlarmedNotes = new MenuItem(Messages.getLabel("showAlarmedNoteLabel"));
		MenuItem show_park = KeyBindingManager.bindAwtMenuItem("parkDesktopNote", findAction("parkDesktopNote"), new MenuItem());
		
		MenuItem selectShow = KeyBindingManager.bindAwtMenuItem("selectShowGroup", findAction("selectShowGroup"), new MenuItem());
		
		show.add(showAll);
		show.addSeparator();
		show.add(toArea);
		show.add(show_park);
		show.add(showAlarmedNotes);
		show.add(selectShow);
		// The fixed items above stay in the show submenu; NoteMenuManager manages the hidden-note
		// entries, and ShowNoteListener handles clicks on them.
		showMenu = new NoteMenuManager(show, new ShowNoteListener());

		/* add listeners */
		showAlarmedNotes.setActionCommand("showAlarmedNote");
		showAlarmedNotes.addActionListener(actionListener);

		MenuItem hideAll = KeyBindingManager.bindAwtMenuItem("hideAllNote", findAction("hideAllNote"), new MenuItem());
		MenuItem selectHide = KeyBindingManager.bindAwtMenuItem("selectHideGroup", findAction("selectHideGroup"), new MenuItem());
		
		hide.add(hideAll);
		hide.addSeparator();
		MenuItem hideAlarmedNotes = new MenuItem(Messages.getLabel("hideAlarmedNoteLabel"));
		hide.add(hideAlarmedNotes);
		hide.add(selectHide);
		hideAlarmedNotes.setActionCommand("hideAlarmedNote");
		hideAlarmedNotes.addActionListener(actionListener);
		

		MenuItem releaseMemoryItem = new MenuItem(Messages.get("NoteTray.freeMemoryLabel"));
		releaseMemoryItem.addActionListener(findAction("freeMemory"));
		
		tools.add(releaseMemoryItem);
		backupRestore.add(restoreLatest);
		
		trayMenu = base;

		if (SystemTray.isSupported()) {
			systemTray = SystemTray.getSystemTray();
			
			Dimension trayIconSize = systemTray.getTrayIconSize();
			logger.debug("System tray icon size = "+ trayIconSize);
			
			// A reported tray slot wider than 16 pixels selects the 22-pixel image. For example,
			// 24x24 picks globonote22.png, while 16x16 picks globonote16.png.
			Image trayIconImage = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/org/bridemex/globonote/resources/icons/globonote"+(trayIconSize.width>16?"22":"16")+".png"));
			trayIcon = new TrayIcon(trayIconImage, AppPaths.applicationName);
			// Auto-size scales the chosen image to the slot the tray reports.
			trayIcon.setImageAutoSize(true);

			// activating the tray icon creates a new note
			trayIcon.addActionListener(findAction("newNote"));
			
			// tooltip will be updated upon event from controller
			trayIcon.setToolTip(Messages.get("NoteTray.initializingTooltip"));
			try {
				systemTray.add(trayIcon);
			} catch(AWTException e) {
                                JOptionPane.showMessageDialog(AppContext.getMainFrame(), Messages.get("NoteTray.systemTrayNotSupportedMessage"), Messages.get("NoteTray.systemTrayNotSupportedTitle"), JOptionPane.ERROR_MESSAGE);
				logger.error("TrayIcon could not be added.", e);
				// Exiting here means the application cannot run without a tray icon.
				System.exit(1);
				return;
			}
		}
		else {
			// exit since the SystemTray is not supported in this platform
                    JOptionPane.showMessageDialog(AppContext.getMainFrame(), Messages.get("NoteTray.systemTrayNotSupportedMessage"), Messages.get("NoteTray.systemTrayNotSupportedTitle"), JOptionPane.ERROR_MESSAGE);
                    logger.info("System tray is currently not supported.");
                    System.exit(1);
		}
	}

	@Override
	public final AppAction[] createActions() {

		// we need to merge actions and keys created by base class with those
		// in this class, also we need to ensure that there is no conflict
		// for the names of actions

		AppAction[] ownActions = new AppAction[] { new HideAllNotesAction(),
				new ShowAllNoteAction(), new NewNoteAction(),
				new DesktopNoteToFrontAction(),
				new FreeMemoryAction(), new ParkDesktopNoteAction(), 
				new SelectShowGroupAction(), new SelectHideGroupAction(),
				new SearchNoteAction(), new RestoreNoteFileAction(),
				new ShowManagerAction(notebookDao), new NewClipNoteAction(),
				new PasteToPrevNoteAction(), new PrevNoteToFrontAction(),
				new ShowDesktopNotesAction()};

		AppAction baseActions[] = super.createActions();
		Hashtable<String, AppAction> keyedActions = new Hashtable<String, AppAction>();
		for (int i = 0, len = baseActions.length; i < len; i++) {
			AppAction action = baseActions[i];
			String name = (String) action.getValue("Name");
			// Actions without a name share the empty key, so only the last nameless one put in is
			// kept.
			if (name == null) {
				name = "";
			}
			keyedActions.put(name, action);
		}

		for (int i = 0, len = ownActions.length; i < len; i++) {
			AppAction action = ownActions[i];
			String name = (String) action.getValue("Name");
			if (name == null) {
				name = "";
			}
			keyedActions.put(name, action);
		}

		// The array length equals the number of distinct names, which can be fewer than the two
		// input sets combined.
		AppAction actions[] = new AppAction[keyedActions.size()];
		int index = 0;
		// Enumeration follows the Hashtable's internal order, not the order the actions were
		// added.
		for (Enumeration<AppAction> elems = keyedActions.elements(); elems.hasMoreElements();) {
			actions[index++] = elems.nextElement();
		}

		return actions;
	}

	@Override
	public final void release() {
		logger.debug("Update tray menu preferences");
		showMenu.refreshLabels();
		undeleteMenu.refreshUndoLabels();
	}
}
