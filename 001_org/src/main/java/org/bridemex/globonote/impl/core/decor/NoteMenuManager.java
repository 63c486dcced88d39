/*
 * Keeps an AWT menu in step with note groups and notes. Below the menu's fixed starting items come
 * a separator, then one submenu per group, nested as the groups are, with each group's notes after
 * its submenus, newest first. groupMenus holds each group's Menu and a list of its descriptors in
 * the same order as its note items, which lets index arithmetic find an item. descriptorsByItem
 * maps each note item back to its descriptor for getDescriptor and refreshLabels. The root group
 * uses the top menu itself, and getGroupMenu creates missing submenus on demand, parents first.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;

public class NoteMenuManager extends NoteMenuBase
{
  /**
   * Number of items the menu had at construction; everything past it, starting with a separator,
   * is managed here.
   */
  private int baseItemCount;
  /**
   * Per group, element 0 is its Menu and element 1 is a Vector of its NoteDescriptors, ordered
   * like the note items at the end of that menu.
   */
  private Hashtable<Group, Vector<Object>> groupMenus;
  private Hashtable<MenuItem, NoteDescriptor> descriptorsByItem;

  NoteMenuManager(Menu menu, ActionListener listener)
  {
    super(menu, listener);
    baseItemCount = menu.getItemCount();
    groupMenus = new Hashtable<>();
    descriptorsByItem = new Hashtable<>();
  }

  private void registerGroupMenu(Menu groupMenu, Group group)
  {
    Vector groupInfo = new Vector(2);
    groupInfo.insertElementAt(groupMenu, 0);
    groupInfo.insertElementAt(new Vector(), 1);
    groupMenus.put(group, groupInfo);
  }

  public final void addNote(NoteDescriptor noteDescriptor)
  {
    Vector groupInfo;

    groupInfo = (Vector) groupMenus.get(noteDescriptor.getGroup());
    // With only the starting items present, a separator goes in before any group or note item.
    if(menu.getItemCount() == baseItemCount)
      menu.addSeparator();
    MenuItem noteMenuItem = new MenuItem(formatDescriptor(noteDescriptor));
    noteMenuItem.addActionListener(listener);
    descriptorsByItem.put(noteMenuItem, noteDescriptor);
    Menu groupMenu;
    Vector existingNoteInfo;
    // For an unknown group, getGroupMenu builds and registers its submenu chain, so the entry is
    // fetched again.
    if(groupInfo == null)
    {
      groupMenu = getGroupMenu(noteDescriptor.getGroup());
      groupInfo = (Vector) groupMenus.get(noteDescriptor.getGroup());
    } else
    {
      groupMenu = (Menu) groupInfo.elementAt(0);
    }
    existingNoteInfo = (Vector) groupInfo.elementAt(1);
    Date dateCreated = noteDescriptor.getDateCreated();
    int i;
    // Finds the first listed note created no later than this one, keeping the list newest first;
    // on equal dates the new note goes ahead.
    for(i = 0; i < existingNoteInfo.size(); i++)
    {
      Date compareDate = ((NoteDescriptor)existingNoteInfo.elementAt(i)).getDateCreated();
      if(compareDate.compareTo(dateCreated) <= 0)
        break;
    }

    // Notes sit at the end of the menu, so the item index is the item count minus the note count
    // plus the list position; a menu with 2 submenus and 3 notes has 5 items, and position 1 maps
    // to index 3.
    int insertIndex = groupMenu.getItemCount() - existingNoteInfo.size() + i;
    existingNoteInfo.insertElementAt(noteDescriptor, i);
    groupMenu.insert(noteMenuItem, insertIndex);
    // A group submenu starts disabled until it holds a note.
    if(!groupMenu.isEnabled())
      groupMenu.setEnabled(true);
  }

  public final void removeNote(NoteDescriptor noteDescriptor)
  {
    Vector groupInfo = (Vector) groupMenus.get(noteDescriptor.getGroup());
    // Unknown groups and unknown notes are ignored.
    if(groupInfo == null)
      return;
    Menu groupMenu = (Menu) groupInfo.get(0);
    Vector existingNoteInfo;
    int i;
    if((i = (existingNoteInfo = (Vector) groupInfo.get(1)).indexOf(noteDescriptor)) < 0)
      return;
    // Same index arithmetic as addNote, computed while the list and the menu still both contain
    // the note.
    int insertIndex = groupMenu.getItemCount() - existingNoteInfo.size() + i;
    existingNoteInfo.removeElementAt(i);
    descriptorsByItem.remove(groupMenu.getItem(insertIndex));
    groupMenu.remove(insertIndex);
    if(groupMenu.getItemCount() <= 0)
      groupMenu.setEnabled(false);
    // In the top menu, a single item left beyond the starting items is the separator, which is
    // removed once nothing follows it.
    if(groupMenu == menu)
    {
      if(menu.getItemCount() - 1 == baseItemCount)
        menu.remove(menu.getItemCount() - 1);
    }
  }

  public final Menu getGroupMenu(Group majorGroup)
  {
    Vector menuInfo = (Vector)groupMenus.get(majorGroup);
    if(menuInfo != null)
      return (Menu)menuInfo.get(0);
    // The root group maps to the top menu itself, registered on first request.
    if(majorGroup.equals(Group.getRoot()))
    {
      registerGroupMenu(menu, majorGroup);
      return menu;
    }
    Group parentGroup = majorGroup.getParent();
    Vector parentGroupInfo = (Vector)groupMenus.get(parentGroup);
    Menu parentGroupMenu;
    // Recursion creates missing parents first, so a whole path of new groups is built in one call.
    if(parentGroupInfo == null)
      parentGroupMenu = getGroupMenu(parentGroup);
    else
      parentGroupMenu = (Menu)parentGroupInfo.get(0);
    if(parentGroupMenu == menu && menu.getItemCount() == baseItemCount)
      menu.addSeparator();
    Menu childGroupMenu = new Menu(majorGroup.getName());
    // New submenus go after the existing leading submenus and before any notes; in the top menu
    // the offset also skips the starting items and the separator.
    int insertIndex = countLeadingSubmenus(parentGroupMenu);
    if(parentGroupMenu == menu)
      insertIndex += baseItemCount + 1;
    parentGroupMenu.insert(childGroupMenu, insertIndex);
    registerGroupMenu(childGroupMenu, majorGroup);
    if(!parentGroupMenu.isEnabled())
      parentGroupMenu.setEnabled(true);
    // Stays disabled until addNote puts a note in it.
    childGroupMenu.setEnabled(false);
    return childGroupMenu;
  }

  public final void removeGroup(Group descriptor)
  {
    if(descriptor.equals(Group.getRoot()))
      return;
    Vector updateInfo;
    if((updateInfo = (Vector)groupMenus.get(descriptor)) == null)
      return;
    // Expects the parent group to be registered, as getGroupMenu ensures for every submenu it
    // builds.
    Menu parentMenu = (Menu)((Vector)groupMenus.get(descriptor.getParent())).get(0);
    Menu groupMenu = (Menu)updateInfo.get(0);
    Vector existingNoteInfo;
    (existingNoteInfo = (Vector)updateInfo.get(1)).removeAllElements();
    int itemCount = groupMenu.getItemCount();
    // The submenu's direct items are dropped from descriptorsByItem before the submenu is emptied
    // and detached from its parent.
    for(int i = 0; i < itemCount; i++)
    {
      MenuItem item = groupMenu.getItem(i);
      descriptorsByItem.remove(item);
    }

    groupMenu.removeAll();
    parentMenu.remove(groupMenu);
    groupMenus.remove(descriptor);
    if(parentMenu.getItemCount() == 0)
      parentMenu.setEnabled(false);
    if(parentMenu == menu)
    {
      if(menu.getItemCount() - 1 == baseItemCount)
        menu.remove(menu.getItemCount() - 1);
    }
  }

  /**
   * Returns null for any item not added as a note, such as a starting item or a submenu.
   */
  public final NoteDescriptor getDescriptor(MenuItem item)
  {

    return descriptorsByItem.get(item);
  }

  public final void updateGroup(Group majorGroup, Group oldParent)
  {
    if(majorGroup.equals(Group.getRoot()))
      return;
    Vector updateInfo;
    if((updateInfo = (Vector)groupMenus.get(majorGroup)) == null)
    {
      Logger.getLogger(NoteMenuManager.class).warn("Updated group cannot be found");
      return;
    }
    Menu groupMenu = (Menu)updateInfo.get(0);
    groupMenu.setLabel(majorGroup.getName());
    // Parents are compared by reference; only a changed parent moves the submenu, which is placed
    // after the leading submenus of the new parent menu, as getGroupMenu places new ones.
    if(majorGroup.getParent() != oldParent)
    {
      Vector oldParentGroupInfo;
      if((oldParentGroupInfo = (Vector)groupMenus.get(oldParent)) == null)
      {
        Logger.getLogger(NoteMenuManager.class).warn("Cannot update menu. Old parent group cannot be found");
        return;
      }
      Menu removeFromMenu = (Menu)oldParentGroupInfo.get(0);
      removeFromMenu.remove(groupMenu);
      if(removeFromMenu.getItemCount() <= 0)
        removeFromMenu.setEnabled(false);
      Vector newParentGroupInfo;
      if((newParentGroupInfo = (Vector)groupMenus.get(majorGroup.getParent())) == null)
      {
        Logger.getLogger(NoteMenuManager.class).warn("Cannot update menu. New parent group cannot be found");
        return;
      }
      Menu insertIntoMenu = (Menu)newParentGroupInfo.get(0);
      int insertIndex = countLeadingSubmenus(insertIntoMenu);
      if(insertIntoMenu == menu)
        insertIndex += baseItemCount + 1;
      insertIntoMenu.insert(groupMenu, insertIndex);
      if(!insertIntoMenu.isEnabled())
        insertIntoMenu.setEnabled(true);
    }
  }

  public final void moveNote(NoteDescriptor descriptor, Group newParentGroup)
  {
    // The group argument must be the one whose list currently holds the note; the note's item is
    // removed there, and addNote then files the note under the descriptor's own group, sorted by
    // date.
    Vector newParentGroupInfo = (Vector)groupMenus.get(newParentGroup);
    Menu parentMenu = (Menu)newParentGroupInfo.get(0);
    Vector childNotes = (Vector)groupMenus.get(newParentGroup).get(1);
    int moveIndex = childNotes.indexOf(descriptor);
    int menuIndex = parentMenu.getItemCount() - childNotes.size() + moveIndex;
    childNotes.removeElementAt(moveIndex);
    descriptorsByItem.remove(parentMenu.getItem(menuIndex));
    parentMenu.remove(menuIndex);
    addNote(descriptor);
  }

  /**
   * Counts consecutive submenus at the start of a menu, skipping the top menu's starting items and
   * its separator if present. Example: 3 starting items, a separator, 2 submenus and a note give a
   * start of 4 and a count of 2, so getGroupMenu inserts at 2 + 3 + 1 = 6.
   */
  private int countLeadingSubmenus(Menu menu)
  {
    int i = 0;
    int itemCount = menu.getItemCount();
    int startCount = 0;
    if(menu == this.menu)
    {
      // Without the separator the top menu has nothing past its starting items, so the loop below
      // does not run and the count is 0.
      if(this.menu.getItemCount() > baseItemCount)
        startCount = baseItemCount + 1;
      else
        startCount = baseItemCount;
    }
    for(int it = startCount; it < itemCount; it++)
    {
      MenuItem item = menu.getItem(it);
      if(item instanceof Menu)
        i++;
      else
        break;
    }
    return i;
  }

  public final void refreshLabels()
  {
    // Rebuilds the label of every registered note item through formatDescriptor.
    for(Iterator it = descriptorsByItem.keySet().iterator(); it.hasNext();)
    {
      MenuItem item = (MenuItem)it.next();
      item.setLabel(formatDescriptor(descriptorsByItem.get((item))));
    }

  }
}
