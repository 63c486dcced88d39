/*
 * Serves as the base for system tray handlers. The constructor gathers the subclass's actions into
 * an ActionMap keyed by each action's "Name" value, registers that map as the TrayAction group,
 * builds the tray through init(), disables it and registers itself with GNAction. start() then
 * places the icon in the tray and enables it. Disabling turns off the "newNote" action and
 * detaches the popup menu until it is re-enabled.
 */
package org.bridemex.globonote.core.ui;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import javax.swing.ActionMap;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.NotebookListener;
import org.bridemex.globonote.core.action.GNAction;
import org.bridemex.globonote.core.action.TrayAction;

/**
 * 系统托盘，GNAction通过它来访问托盘，其实现类主要处理托盘菜单
 *
 */
public abstract class AbstractNoteTray implements NotebookListener {
	protected INotebookController notebook;
	protected TrayIcon trayIcon;
	protected SystemTray tray;
	protected ActionMap actionMap;
	/**
	 * Holds the popup menu detached while disabled, so it can be restored on re-enable.
	 */
	private PopupMenu popupMenuBak;
	private boolean enabled = true;

	public AbstractNoteTray(INotebookController notebook) {
		this.notebook = notebook;
		GNAction[] actions = getActions();

		actionMap = new ActionMap();
		for (int i = 0; i < actions.length; i++) {
			GNAction action = actions[i];
			// An action with the same name replaces the earlier one in the map.
			String key = (String) action.getValue("Name");
			actionMap.put(key, action);
		}
			
		NoteResources.getActionManager().putActionGroup(TrayAction.class, actionMap);
		// init() runs before any subclass constructor body, so subclass fields are still
		// unassigned here; enabled starts true, so setEnabled(false) takes effect if init()
		// created trayIcon.
		init();
		setEnabled(false);

		GNAction.registerNoteTray(this);
	}
	
	/**
	 * 初始化托盘，但是不加入系统托盘
	 */
	protected abstract void init();
	
	/**
	 * 加入系统托盘
	 */
	protected abstract void _start();
	
	public void start() {
		_start();
		setEnabled(true);
	}
	
	public abstract void shutdown();
	
	public GNAction[] getActions() {
		GNAction[] defaultActions = new GNAction[] {
		};

		return defaultActions;
	}

	protected GNAction getAction(String cmd) {
		return (GNAction) actionMap.get(cmd);
	}
	
	public void setTrayIconTooltip(String msg) {
		trayIcon.setToolTip(msg);
	}
	
	public void setEnabled(boolean enabled) {
		// Before init() assigns trayIcon, the call is ignored and enabled keeps its value.
		if (trayIcon == null)
			return;
		if (this.enabled == enabled) {
			return;
		}
		this.enabled = enabled;
		if (enabled) {
			getAction("newNote").setEnabled(true);
			if (popupMenuBak != null) {
				trayIcon.setPopupMenu(popupMenuBak);
				popupMenuBak = null;
			}
		} else {
			getAction("newNote").setEnabled(false);
			// Saving the menu first means a repeated disable is skipped by the check above rather
			// than overwriting the backup with null.
			popupMenuBak = trayIcon.getPopupMenu();
			trayIcon.setPopupMenu(null);
		}
	}

	public abstract void updateNoteMenuManagerPreferences();
}
