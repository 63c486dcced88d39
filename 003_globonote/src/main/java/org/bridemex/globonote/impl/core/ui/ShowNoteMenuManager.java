/*
 * Keeps an AWT menu tree in step with note groups and notes: each group gets a submenu (the root
 * group uses the root menu itself) and each note gets a menu item. groupMap pairs every known
 * group with its menu and a list of its notes kept newest first, and menuItemMap links each note
 * item back to its descriptor for getDescriptor and updatePreferences. Inside any group menu the
 * subgroup menus come first and the note items fill the tail, so a note's menu position is derived
 * from its list index. In the root menu the items present at construction stay on top, followed by
 * a separator once groups or notes appear.
 */
package org.bridemex.globonote.impl.core.ui;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * Manage the menu items representing the notes and creates the submenus.
 *
 */
public class ShowNoteMenuManager extends AbstractNoteMenuManager {

	/**
	 * Each groupMap value is a two-slot Vector: the group's Menu at MENU_IDX and its Vector of
	 * NoteDescriptor at DESC_LIST_IDX; every cast in this class relies on that layout.
	 */
	final int GMAP_LIST_SIZE = 2;
	final int MENU_IDX = 0;
	final int DESC_LIST_IDX = 1;

	/**
	 * Number of root menu items present at construction; later positions hold the separator, group
	 * menus and root notes, and comparisons with this count decide when the separator is added or
	 * dropped.
	 */
	final int defRootMenuItemCount;
	private Hashtable<Group, Vector<Object>> groupMap;
	private Hashtable<MenuItem, NoteDescriptor> menuItemMap;

	ShowNoteMenuManager(Menu menu, ActionListener selectAction) {
		super(menu, selectAction);
		defRootMenuItemCount = menu.getItemCount();
		groupMap = new Hashtable<Group, Vector<Object>>();
		menuItemMap = new Hashtable<MenuItem, NoteDescriptor>();
	}

	/**
	 * Registers a group with its menu and an empty note list; add(Group) calls it after the menu
	 * is in place.
	 */
	private void createMap(Menu groupMenu, Group group) {
		Vector<Object> objList = new Vector<Object>(GMAP_LIST_SIZE);
		objList.insertElementAt(groupMenu, MENU_IDX);
		objList.insertElementAt(new Vector<NoteDescriptor>(), DESC_LIST_IDX);
		groupMap.put(group, objList);
	}

	@SuppressWarnings("unchecked")
	public void add(NoteDescriptor desc) {
		boolean descending = true;
		int index;

		Vector<Object> mapList = groupMap.get(desc.getGroup());
		// Add menu separator if it's the first note to be added
		if (rootMenu.getItemCount() == defRootMenuItemCount) {
			rootMenu.addSeparator();
		}
		MenuItem noteItem = new MenuItem(getDisplayString(desc));
		noteItem.addActionListener(selAction);
		menuItemMap.put(noteItem, desc);
		Menu groupMenu;

		// An unmapped group is created on demand, together with any unmapped ancestors, and then
		// looked up again to get its new list.
		if (mapList == null) {
			groupMenu = add(desc.getGroup());
			mapList = groupMap.get(desc.getGroup());
		} else {
			groupMenu = (Menu) mapList.elementAt(MENU_IDX);
		}

		Vector<NoteDescriptor> descList = (Vector<NoteDescriptor>) mapList
				.elementAt(DESC_LIST_IDX);
		Date date = desc.getDateCreated();
		// Finds the first note created at or before this one, so the list stays newest first and a
		// new note goes ahead of equal dates; if none matches, index ends at size and the note is
		// appended.
		index = 0;
		for (; index < descList.size(); index++) {
			Date tmpDate = descList.elementAt(index)
					.getDateCreated();
			if (tmpDate.compareTo(date) <= 0 && descending)
				break;
		}

		// Note items occupy the last descList.size() slots, after subgroup menus: with 2 subgroups
		// and 3 notes the menu has 5 items, and index 1 maps to 5 - 3 + 1 = 3. It must be computed
		// before the list grows.
		int insertMenuPos = groupMenu.getItemCount() - descList.size()
				+ index;
		descList.insertElementAt(desc, index);
		groupMenu.insert(noteItem, insertMenuPos);
		// add(Group) creates menus disabled, so a group menu becomes usable once it holds a note.
		if (!groupMenu.isEnabled()) {
			groupMenu.setEnabled(true);
		}
	}

	@SuppressWarnings("unchecked")
	public void remove(NoteDescriptor desc) {
		int menuItemPos;
		Menu menu;

		Vector<Object> objList = groupMap.get(desc.getGroup());
		if (objList == null)
			return;

		menu = (Menu) objList.get(MENU_IDX);
		Vector<NoteDescriptor> descList = (Vector<NoteDescriptor>) objList
				.get(DESC_LIST_IDX);

		int listIndex = descList.indexOf(desc);
		if (listIndex < 0)
			return;

		// Same tail offset as in add, taken before the list shrinks so the old size still matches
		// the menu.
		menuItemPos = menu.getItemCount() - descList.size() + listIndex;
		descList.removeElementAt(listIndex);
		menuItemMap.remove(menu.getItem(menuItemPos));
		menu.remove(menuItemPos);

		if (menu.getItemCount() <= 0)
			menu.setEnabled(false);

		// When only the default items and the separator remain, the separator (the last item) is
		// removed; with 3 default items, a count of 4 drops index 3.
		if (menu == rootMenu
				&& (rootMenu.getItemCount() - 1 == defRootMenuItemCount))
			rootMenu.remove(rootMenu.getItemCount() - 1);
	}

	public Menu add(Group group) {
		int insertIdx;

		Vector<Object> myGroup = groupMap.get(group);
		if (myGroup != null)
			return (Menu) myGroup.get(MENU_IDX);

		// The root group has no submenu of its own; its notes go straight into the root menu.
		if (group.equals(Group.getRoot())) {
			createMap(rootMenu, group);
			return rootMenu;
		}

		Group parentGrp = group.getParent();
		Vector<Object> parentMapList = groupMap.get(parentGrp);
		Menu parentMenu;
		// Recursion creates missing ancestors first, stopping at the root group or at an already
		// mapped parent.
		if (parentMapList == null)
			parentMenu = add(parentGrp);
		else
			parentMenu = (Menu) parentMapList.get(MENU_IDX);

		if (parentMenu == rootMenu
				&& (rootMenu.getItemCount() == defRootMenuItemCount))
			rootMenu.addSeparator();

		Menu menu = new Menu(group.getName());
		// New group menus go after the existing subgroup menus and before any notes; in the root
		// menu the index is shifted past the defaults and separator, e.g. 2 defaults, separator at
		// 2 and one group at 3 give 1 + 3 = 4.
		insertIdx = getGroupMenuCount(parentMenu);

		// Group menus in the root menu come after the default items and the separator
		if (parentMenu == rootMenu)
			insertIdx += defRootMenuItemCount + 1;

		parentMenu.insert(menu, insertIdx);
		createMap(menu, group);
		if (!parentMenu.isEnabled())
			parentMenu.setEnabled(true);
		// Stays disabled until add(NoteDescriptor) puts a note in it.
		menu.setEnabled(false);
		return menu;
	}

	@SuppressWarnings("unchecked")
	public void remove(Group group) {
		// Cannot remove the root group
		if (group.equals(Group.getRoot()))
			return;

		Vector<Object> mapList = groupMap.get(group);
		if (mapList == null)
			return;
		// Expects the parent group to be mapped, as it is for any group created through
		// add(Group).
		Menu parentMenu = (Menu) groupMap.get(group.getParent()).get(MENU_IDX);

		Menu menu = (Menu) mapList.get(MENU_IDX);
		Vector<NoteDescriptor> descList = (Vector<NoteDescriptor>) mapList
				.get(DESC_LIST_IDX);
		// The group's note items are dropped from menuItemMap so getDescriptor and
		// updatePreferences no longer see them.
		descList.removeAllElements();

		// Disassociate all menu items from the descriptors
		int count = menu.getItemCount();
		for (int i = 0; i < count; i++)
			menuItemMap.remove(menu.getItem(i));

		menu.removeAll();
		parentMenu.remove(menu);
		groupMap.remove(group);

		if (parentMenu.getItemCount() == 0)
			parentMenu.setEnabled(false);

		// Same separator clean-up as in remove(NoteDescriptor).
		if (parentMenu == rootMenu
				&& (rootMenu.getItemCount() - 1 == defRootMenuItemCount))
			rootMenu.remove(rootMenu.getItemCount() - 1);
	}

	public NoteDescriptor getDescriptor(MenuItem item) {
		return menuItemMap.get(item);
	}

	public void update(Group group, Group oldParent) {
		// Need to update the following:
		// 1. Name of group when parent is the same
		// 2. Parent or group

		// Cannot update the root group
		if (group.equals(Group.getRoot()))
			return;

		Vector<Object> mapList = groupMap.get(group);
		if (mapList == null) {
			Logger.getLogger(ShowNoteMenuManager.class).warn(
					"Updated group cannot be found");
			return;
		}
		Menu menu = (Menu) mapList.get(MENU_IDX);
		menu.setLabel(group.getName());

		// The parent change is detected by reference; the menu is detached from the old parent and
		// inserted after the new parent's subgroup menus, using the same root offset as
		// add(Group).
		if (group.getParent() != oldParent) {
			// Remove menu from old parent
			mapList = groupMap.get(oldParent);
			if (mapList == null) {
				Logger.getLogger(ShowNoteMenuManager.class)
						.warn(
								"Cannot update menu. Old parent group cannot be found");
				return;
			}
			Menu parentMenu = ((Menu) mapList.get(MENU_IDX));
			parentMenu.remove(menu);

			if (parentMenu.getItemCount() <= 0)
				parentMenu.setEnabled(false);

			// Add menu to new parent
			mapList = groupMap.get(group.getParent());
			if (mapList == null) {
				Logger.getLogger(ShowNoteMenuManager.class)
						.warn(
								"Cannot update menu. New parent group cannot be found");
				return;
			}

			parentMenu = ((Menu) mapList.get(MENU_IDX));
			int insertIdx = getGroupMenuCount(parentMenu);

			if (parentMenu == rootMenu)
				insertIdx += defRootMenuItemCount + 1;

			parentMenu.insert(menu, insertIdx);

			if (!parentMenu.isEnabled())
				parentMenu.setEnabled(true);
		}
	}

	@SuppressWarnings("unchecked")
	public void updateNoteGroup(NoteDescriptor desc, Group oldGroup) {
		// Remove descriptor from old group
		Menu menu = (Menu) groupMap.get(oldGroup).get(MENU_IDX);
		Vector<NoteDescriptor> list = (Vector<NoteDescriptor>) groupMap.get(oldGroup).get(
				DESC_LIST_IDX);
		int noteIndex = list.indexOf(desc);
		int menuItemPos = menu.getItemCount() - list.size() + noteIndex;
		list.removeElementAt(noteIndex);
		menuItemMap.remove(menu.getItem(menuItemPos));
		menu.remove(menuItemPos);
		// Add a new menu item under the new group
		add(desc);
	}

	/**
	 * Counts the subgroup menus at the top of a menu: scanning starts at the first group position
	 * and stops at the first item that is not a Menu, which is the first note item.
	 */
	private int getGroupMenuCount(Menu menu) {
		int groupCount = 0, startPos, menuCount;

		menuCount = menu.getItemCount();
		startPos = 0;

		// Skip the default root items and the separator, if present
		if (menu == rootMenu)

			startPos = rootMenu.getItemCount() > defRootMenuItemCount ? defRootMenuItemCount + 1
					: defRootMenuItemCount;
		// An item count above the default count means the separator is present, so the scan starts
		// one slot later.
		for (int i = startPos; i < menuCount; i++)
			if (menu.getItem(i) instanceof Menu)
				groupCount++;
			else
				break;
		return groupCount;
	}

	@Override
	public void updatePreferences() {
		// Recomputes every note item's label from its descriptor through getDisplayString.
		Set<MenuItem> menuItems = menuItemMap.keySet();
		for (MenuItem menuItem : menuItems) {
			menuItem.setLabel(getDisplayString(menuItemMap.get(menuItem)));
		}
	}
}
