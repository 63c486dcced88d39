/*
 * Runs the system-tray icon and its popup menu for the notebook, and keeps both in step with
 * notebook change events. init builds the menu and puts the icon in the tray, then _start attaches
 * the menu to the icon. dataLoaded fills the group entries of the Show Notes menu, and dataChanged
 * routes each later change to the Undo Delete and Show Notes menu managers. Menu clicks reach
 * either named actions from getAction, or one of the inner listeners that calls the notebook
 * controller. The parkDesktopNote action's NAME value is shared state, flipped by park, show and
 * hide events.
 */
package org.bridemex.globonote.impl.core.ui;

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
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.NotebookChangeEvent;
import org.bridemex.globonote.core.action.ActionManager;
import org.bridemex.globonote.core.action.GNAction;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.ui.AbstractNoteTray;
import org.bridemex.globonote.impl.core.action.AboutAction;
import org.bridemex.globonote.impl.core.action.FreeMemAction;
import org.bridemex.globonote.impl.core.action.HideAllAction;
import org.bridemex.globonote.impl.core.action.NewNoteAction;
import org.bridemex.globonote.impl.core.action.NoteToFrontAction;
import org.bridemex.globonote.impl.core.action.ParkDesktopNoteAction;
import org.bridemex.globonote.impl.core.action.SearchAction;
import org.bridemex.globonote.impl.core.action.SelectHideGroupAction;
import org.bridemex.globonote.impl.core.action.SelectShowGroupAction;
import org.bridemex.globonote.impl.core.action.ShowAllAction;
import org.bridemex.globonote.impl.dialog.GeneralPreferenceDialog;

public class NoteTray extends AbstractNoteTray {
	private static Logger logger = Logger.getLogger(NoteTray.class);
	/**
	 * Single listener for the menu items that are matched by action command string rather than
	 * bound to a named action.
	 */
	private ActionCommands actions;
	
	private PopupMenu  popupMenu;
	private ShowNoteMenuManager showMenuManager;
	private UndoDeleteMenuManager undoDeleteMenuManager;
	private MenuItem newMenuItem;
	private MenuItem exitMenuItem;
	
	public NoteTray(INotebookController notebook) {
		super(notebook);
	}
	@Override
	protected void _start() {
		// Replaces any listener generatePopupMenu created earlier; items registered before this
		// keep the instance they were given.
		actions = new ActionCommands();
		// The icon is null when the tray was never set up, so the menu is only attached once an
		// icon exists.
		if (trayIcon != null) {
			trayIcon.setPopupMenu(popupMenu);
		}
	}
	@Override
	public void shutdown() {
	}
	/**
	 * The tooltip counts are refreshed for every event, whatever kind of object changed.
	 */
	public void dataChanged(NotebookChangeEvent<?> evt) {
		updateTrayToolTip();
		
		if (evt.changedObj instanceof Note || 
			evt.changedObj instanceof NoteDescriptor) {
			noteChanged(evt);
		} else if (evt.changedObj instanceof Group) {
			groupChanged(evt);
		}
	}
	private void noteChanged(NotebookChangeEvent<?> evt) {
		NoteDescriptor nDesc = null;
		if (evt.changedObj instanceof Note) {
			nDesc = ((Note)evt.changedObj).getDescriptor();
		} else if (evt.changedObj instanceof NoteDescriptor) {
			nDesc = (NoteDescriptor)evt.changedObj;
		} else {
			logger.warn("Unknown object");
			return;
		}
		
		// ADD returns early because a new note needs no tray-menu change; UPDATE_ALARM changes
		// nothing here either.
		switch(evt.action) {
			case ADD: return;
			case DELETE: {
				// Toggles the note's entry: a note already listed under Undo Delete is taken off,
				// otherwise it is added. A second DELETE event for the same descriptor therefore
				// removes it from the undo list.
				if (undoDeleteMenuManager.contain(nDesc)) {
					undoDeleteMenuManager.remove(nDesc);
				} else {
					undoDeleteMenuManager.add(nDesc);
				}
				break;
			}
			case UNDELETE: {
				undoDeleteMenuManager.remove(nDesc);
				break;
			}
			case UPDATE_ALARM: break;
			case UPDATE_CONTENT: {
				// Only hidden notes have entries in the Show Notes menu, so only they are
				// regrouped there, using the group the event says the note had before.
				if (nDesc.getStatus() == NoteDescriptor.Status.HIDE &&
					evt.oldGroup != null) {
					showMenuManager.updateNoteGroup(nDesc, evt.oldGroup);
				}
				return;
			}
			case UPDATE_STATUS: {
				switch(nDesc.getStatus()) {
					case PARK:
						// Renames the action only when the first note gets parked. Example:
						// parking one note makes parkedCount 1 and the label becomes
						// showParkedNote; parking a second gives 2 and leaves it alone.
						if (notebook.parkedCount() == 1) {
							getAction("parkDesktopNote").putValue(Action.NAME, "showParkedNote");
						}
						break;
					case SHOW:
						showMenuManager.remove(nDesc);
						// Once no parked notes remain, the label goes back to parkDesktopNote, but
						// only if it had been switched. The same check follows a hide.
						if (notebook.parkedCount() == 0
								&& getAction("parkDesktopNote").getValue(Action.NAME).equals("showParkedNote")) {
							getAction("parkDesktopNote").putValue(Action.NAME, "parkDesktopNote");
						}
						break;
					case HIDE:
						showMenuManager.add(nDesc);
						if (notebook.parkedCount() == 0
								&& getAction("parkDesktopNote").getValue(Action.NAME).equals("showParkedNote")) {
							getAction("parkDesktopNote").putValue(Action.NAME, "parkDesktopNote");
						}
						break;
				}
				break;
			}
		}
	}
	/**
	 * Keeps the group submenus of Show Notes matching the notebook's groups; UPDATE_CONTENT also
	 * passes the group's previous state.
	 */
	private void groupChanged(NotebookChangeEvent<?> evt) {
		switch(evt.action) {
			case ADD: showMenuManager.add((Group)evt.changedObj); break;
			case DELETE: showMenuManager.remove((Group)evt.changedObj); break;
			case UPDATE_CONTENT: showMenuManager.update((Group)evt.changedObj, evt.oldGroup); break;
			case UNDELETE: break;
		}
	}
	/**
	 * Fills the group entries only after the notebook has loaded; each later group change comes
	 * through groupChanged.
	 */
	public void dataLoaded() {
		updateTrayToolTip();
		// initialize the menu manager for groups and hidden notes
		Collection<? extends Group> groups = notebook.getGroups();
		for (Group group : groups) {
			showMenuManager.add(group);
		}
	}
	
	private void updateTrayToolTip() {
        // update the tooltip
		trayIcon.setToolTip(new StringBuilder().append(Constants.NAME).append(" - ").append(notebook.noteCount()).append(" notes.\n")
				.append("Active:").append(notebook.visibleCount()).append(", ")
				.append("Hidden:").append(notebook.getHiddenNoteDescriptors().size()).append(", ")
				.append("Parked:").append(notebook.parkedCount()).append(", ")
				.append("Alarmed:").append(notebook.alarmedCount()).append("\n")
				.append("Right-click for menu. Double-click to create note.").toString());
	}

	private class ActionCommands implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Exit and Donate items set no action command, so AWT reports their labels, which
			// these string comparisons match.
			if (e.getActionCommand().equals("Exit")) {
	    		NoteResources.getMainController().exit();
			} else if (e.getActionCommand().equals("Help")) {
				
			} else if (e.getActionCommand().equals("Donate")) {
				try {
		    		// Opens the donation page in the external browser; any failure to launch is
		    		// swallowed.
		    		NoteResources.getBrowserLauncher().launch(new URI("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donor%40mail%2eexample&lc=PH&item_name=Support%20GloboNote&item_number=globonote&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted"));
				} catch(Exception ex) {}
			} else if (e.getActionCommand().equals("generalPreference")) {
				// The dialog gets this tray so it can reach the tray's menu managers, such as
				// through updateNoteMenuManagerPreferences.
				GeneralPreferenceDialog prefDlg = new GeneralPreferenceDialog(NoteResources.getParentFrame(), notebook, NoteTray.this);
				prefDlg.showDialog();
				prefDlg = null;
			} else if (e.getActionCommand().equals("showAlarmedNote")) {
				Collection<? extends NoteDescriptor> alarmedNotes = notebook.getAlarmedNoteDescriptors();
				for(NoteDescriptor desc : alarmedNotes) {
					// Only notes not already in the target status are changed, so each alarmed
					// note gets at most one setStatus call per click.
					if (desc.getStatus() != NoteDescriptor.Status.SHOW) {
						notebook.setStatus(NoteDescriptor.Status.SHOW, desc);
					}
				}
				alarmedNotes.clear();
				alarmedNotes = null;
			} else if (e.getActionCommand().equals("hideAlarmedNote")) {
				Collection<? extends NoteDescriptor> alarmedNotes = notebook.getAlarmedNoteDescriptors();
				for(NoteDescriptor desc : alarmedNotes) {
					if (desc.getStatus() != NoteDescriptor.Status.HIDE) {
						notebook.setStatus(NoteDescriptor.Status.HIDE, desc);
					}
				}
				alarmedNotes.clear();
				alarmedNotes = null;
			}
		}
	}

	@Override
	protected void init() {
		// The menu is built before the tray check, so its managers exist even though _start
		// attaches the menu later.
		popupMenu = generatePopupMenu();
		if (SystemTray.isSupported()) {
			tray = SystemTray.getSystemTray();
			Dimension trayIconSize = tray.getTrayIconSize();
			logger.debug("System tray icon size = " + trayIconSize);
			// Picks the larger icon when the tray slot is wider than 16 pixels. For example, a
			// 22x22 slot loads globonote24.png and a 16x16 slot loads globonote16.png; auto-sizing
			// then scales it to the slot.
			Image image = Toolkit.getDefaultToolkit().getImage(super.getClass().getResource("/org/bridemex/globonote/resources/icons/globonote" + (trayIconSize.width > 16 ? "24" : "16") + ".png"));
			trayIcon = new TrayIcon(image, Constants.NAME);
			trayIcon.setImageAutoSize(true);
			// The icon's own action opens a new note, which matches the tooltip's double-click
			// hint.
			trayIcon.addActionListener(getAction("newNote"));
			trayIcon.setToolTip("Initializing...");

            try {
            	// If the tray refuses the icon, the error is only logged and the application keeps
            	// running without it.
            	tray.add(trayIcon);
            } catch (AWTException e) {
            	logger.error("TrayIcon could not be added.", e);
            }
		} else {
			logger.info("System tray is currently not supported.");
			// Without tray support the process ends with status 1, since the tray is its main
			// entry point.
			System.exit(1);
		}
	}
	
	private PopupMenu generatePopupMenu() {
		// Items registered below need the listener to exist already, so it is created here if
		// _start has not run yet.
		if (actions == null) {
			actions = new ActionCommands();
		}
		PopupMenu popupMenu = new PopupMenu();
		
		Menu undoDelMenu = new Menu(Messages.getString("undoDeleteLabel"));
		MenuItem undoDelAllItem = new MenuItem("(Empty)");
		
		Menu showMenu = new Menu("Show Notes");
		Menu hideMenu = new Menu("Hide Notes");
		
		MenuItem searchItem = new MenuItem(Messages.getString("searchNoteLabel"));
		
		MenuItem prefItem = new MenuItem(Messages.getMessageLabel("generalPreferenceLabel"));
		Menu toolsMenu = new Menu("Tools");
		Menu backResMenu = new Menu("Backup/Restore");
		
		MenuItem supportItem = new MenuItem("Donate");
		MenuItem aboutItem = new MenuItem("About " + Constants.NAME);
		
		// Add listeners
		prefItem.setActionCommand("generalPreference");
		
		searchItem.addActionListener(getAction("searchNote"));
		prefItem.addActionListener(actions);
		supportItem.addActionListener(actions);
		aboutItem.addActionListener(new AboutAction());
		
		// Build the item
		popupMenu.add(getNewMenuItem());
		popupMenu.add(undoDelMenu);
		popupMenu.addSeparator();
		popupMenu.add(showMenu);
		popupMenu.add(hideMenu);
		popupMenu.add(searchItem);
		popupMenu.addSeparator();
		popupMenu.add(prefItem);
		popupMenu.add(toolsMenu);
		popupMenu.add(backResMenu);
		popupMenu.addSeparator();
		popupMenu.add(supportItem);
		popupMenu.add(aboutItem);
		popupMenu.addSeparator();
		popupMenu.add(getExitMenuItem());
		
		// generate the [Undo Delete] menu
		undoDelMenu.add(undoDelAllItem);
		UndoDeleteAction undoAction = new UndoDeleteAction();
		undoDelAllItem.addActionListener(undoAction);
		undoDelAllItem.setEnabled(false);
		undoDelAllItem.setActionCommand("all");
		undoDeleteMenuManager = new UndoDeleteMenuManager(undoDelMenu, undoAction);

		createShowMenu(showMenu);
		createHideMenu(hideMenu);
		createToolsMenu(toolsMenu);
		
		return popupMenu;
	}

	private void createToolsMenu(Menu toolsMenu) {
		MenuItem freeMem = new MenuItem("Free Memory");
		freeMem.addActionListener(getAction("freeMemory"));
		toolsMenu.add(freeMem);
	}
	private void createShowMenu(Menu showMenu) {
		MenuItem allNote = ActionManager.initMenuItem("showAllNote", getAction("showAllNote"), new MenuItem());
		MenuItem desktopNote = ActionManager.initMenuItem("desktopNoteToFront", getAction("desktopNoteToFront"), new MenuItem());
		MenuItem alarmedNote = new MenuItem(Messages.getMessageLabel("showAlarmedNoteLabel"));
		MenuItem parkedNote = ActionManager.initMenuItem("parkDesktopNote", getAction("parkDesktopNote"), new MenuItem());
		MenuItem groupedNote = ActionManager.initMenuItem("selectShowGroup", getAction("selectShowGroup"), new MenuItem());
		
		// build the menu
		showMenu.add(allNote);
		showMenu.addSeparator();
		showMenu.add(desktopNote);
		showMenu.add(parkedNote);
		showMenu.add(alarmedNote);
		showMenu.add(groupedNote);
		// The manager is built after the fixed items are in place, and the ShowNoteAction it
		// receives maps a clicked entry back to its descriptor.
		this.showMenuManager = new ShowNoteMenuManager(showMenu, new ShowNoteAction());
		
		alarmedNote.setActionCommand("showAlarmedNote");
		alarmedNote.addActionListener(actions);
	}
	private void createHideMenu(Menu hideMenu) {
		MenuItem allNote = ActionManager.initMenuItem("hideAllNote", getAction("hideAllNote"), new MenuItem());
		MenuItem alarmedNote = new MenuItem(Messages.getMessageLabel("hideAlarmedNoteLabel"));
		MenuItem groupedNote = ActionManager.initMenuItem("selectHideGroup", getAction("selectHideGroup"), new MenuItem());
		
		// build the menu
		hideMenu.add(allNote);
		hideMenu.addSeparator();
		hideMenu.add(alarmedNote);
		hideMenu.add(groupedNote);
		
		alarmedNote.setActionCommand("hideAlarmedNote");
		alarmedNote.addActionListener(actions);
	}
	
	private class ShowNoteAction implements ActionListener {
		ShowNoteAction() {}
		public void actionPerformed(ActionEvent e) {
			NoteDescriptor desc = showMenuManager.getDescriptor((MenuItem)e.getSource());
			notebook.setStatus(NoteDescriptor.Status.SHOW, desc);
		}
	}
	private class UndoDeleteAction implements ActionListener {
		UndoDeleteAction(){}
		public void actionPerformed(ActionEvent e) {
			// "all" comes from the menu's first item; any other command means one note's entry,
			// looked up through its MenuItem.
			if ("all".equals(e.getActionCommand())) {
				NoteDescriptor desc;
				Collection<? extends NoteDescriptor> descriptors = Arrays.asList(undoDeleteMenuManager.getDescriptors());
				for (Iterator<? extends NoteDescriptor> itr=descriptors.iterator(); itr.hasNext();) {
					desc = (NoteDescriptor)itr.next();
					notebook.undoDelete(desc);
				}
			} else {
				NoteDescriptor desc = undoDeleteMenuManager.getDescriptor((MenuItem)e.getSource());
				notebook.undoDelete(desc);
			}
		}
	}
	/**
	 * Appends this tray's nine actions to the inherited list; getAction lookups in this class
	 * resolve against the combined set.
	 */
	public GNAction[] getActions() {
		GNAction[] actions = new GNAction[] {
				new HideAllAction(),
				new ShowAllAction(),
				new NewNoteAction(),
				new NoteToFrontAction(),
				new FreeMemAction(),
				new ParkDesktopNoteAction(),
				new SelectShowGroupAction(),
				new SelectHideGroupAction(),
				new SearchAction()
		};
		return ActionManager.augmentList(super.getActions(), actions);
	}
	private MenuItem getNewMenuItem() {
		if (newMenuItem == null) {
			newMenuItem = new MenuItem(Messages.getMessageLabel("newNoteLabel"));
			newMenuItem.addActionListener(getAction("newNote"));
		}
		return newMenuItem;
	}
	/**
	 * Uses the shared command listener, so the listener must already exist; generatePopupMenu
	 * makes sure of that before calling this.
	 */
	private MenuItem getExitMenuItem() {
		if (exitMenuItem == null) {
			exitMenuItem = new MenuItem("Exit");
			exitMenuItem.addActionListener(actions);
		}
		return exitMenuItem;
	}
	/**
	 * Requires both managers, so it is only usable after generatePopupMenu has run.
	 */
	public void updateNoteMenuManagerPreferences() {
		logger.debug("Update tray menu preferences");
		showMenuManager.updatePreferences();
		undoDeleteMenuManager.updatePreferences();
	}
}
