/*
 * Supplies two lazily built, cached popup menus for the note manager and turns their clicks into
 * calls on a NoteActions target. getNotePopupMenu builds a menu of group actions (add note, add
 * group, group properties, delete group); each time it opens on a JTree, the delete item is hidden
 * when the selected node is the root group. getTreePopupMenu builds a menu of note actions; each
 * time it opens on a JList, the hide and delete items are enabled from the selection. Every item
 * uses its message key as its action command, and actionPerformed dispatches on that key.
 * setPopupTarget must be called before any item is clicked.
 */
package org.bridemex.globonote.manager.list;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.manager.IFilterInfo;
import org.bridemex.globonote.manager.event.NoteActions;
import org.bridemex.globonote.search.NoteMatch;

/**
 * Manages the popup menus that are used for groups and notes in the note
 * manager.
 */
public final class NoteManagerMenuProvider implements ActionListener,
        NotePopupProvider {

    /**
     * Built on the first call to getNotePopupMenu and returned unchanged afterwards, so its items
     * and listener are added only once.
     */
    private JPopupMenu groupMenu;
    /**
     * Built on the first call to getTreePopupMenu and cached the same way.
     */
    private JPopupMenu noteMenu;
    /**
     * Receives every action from both menus, so it must be set through setPopupTarget before a
     * menu item can be chosen.
     */
    private NoteActions noteActions;

    public NoteManagerMenuProvider() {
    }

    @Override
    public final JPopupMenu getNotePopupMenu() {
        // The menu is built only on the first call; every later call returns the same instance,
        // whatever the invoker.
        if (groupMenu == null) {
            JPopupMenu menu = new JPopupMenu();
            menu.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent event) {

                    JPopupMenu theMenu = (JPopupMenu) event.getSource();
                    Component component = theMenu.getInvoker();

                    // The visibility update only applies when the menu is opened from a tree; from
                    // any other component the items keep their previous state.
                    if (!(component instanceof JTree)) {
                        return;
                    }

                    JTree tree = (JTree) component;
                    DefaultMutableTreeNode treeNode =
                        (DefaultMutableTreeNode) tree
                                .getLastSelectedPathComponent();
                    // With no selected node nothing changes, so the delete item keeps the
                    // visibility from the last time the menu was shown.
                    if (treeNode == null) {
                        return;
                    }
                    // The cast requires every tree node's user object to implement IFilterInfo.
                    IFilterInfo filterInfo =
                        (IFilterInfo) treeNode.getUserObject();

                    // can't delete the root node
                    if (filterInfo.getId() == Group.getRoot().getId()) {
                        EditorUtil.setMenuItemsVisible(theMenu, false, false,
                                false,
                                new String[] {
                            "NoteManagerMenuProvider.deleteGroup"
                                });

                        // else enable it
                    } else {
                        EditorUtil.setMenuItemsVisible(theMenu, true, false,
                                false,
                                new String[] {
                            "NoteManagerMenuProvider.deleteGroup"
                                });
                    }
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
                }

                public void popupMenuCanceled(PopupMenuEvent arg0) {
                }
            });

            // The add-note item is the only one with a tooltip, read from the key with ".tooltip"
            // appended.
            String key = "NoteManagerMenuProvider.addNote";
            menu.add(createMenuItem(key, key + ".tooltip"));
            menu.addSeparator();

            key = "NoteManagerMenuProvider.addGroup";
            // A null tooltip key makes createMenuItem skip setting a tooltip.
            menu.add(createMenuItem(key, null));
            key = "NoteManagerMenuProvider.groupProperties";
            menu.add(createMenuItem(key, null));
            key = "NoteManagerMenuProvider.deleteGroup";
            menu.add(createMenuItem(key, null));

            groupMenu = menu;
        }
        return groupMenu;
    }

    @Override
    public final JPopupMenu getTreePopupMenu() {

        if (noteMenu == null) {
            JPopupMenu menu = new JPopupMenu();
            menu.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {

                    JPopupMenu menu = (JPopupMenu) arg0.getSource();
                    Component component = menu.getInvoker();

                    // Enabling is only recomputed when the menu is opened from a list.
                    if (!(component instanceof JList)) {
                        return;
                    }

                    JList list = (JList) component;
                    Object[] values = list.getSelectedValues();

                    // With an empty selection the items keep the enabled state from the previous
                    // showing.
                    if (values.length == 0) {
                        return;
                    }

                    // With several notes selected, hide and delete are both enabled without
                    // checking each note's status or lock.
                    if (values.length > 1) {
                        EditorUtil.setMenuItemsEnabled(menu, true,
                                new String[] {
                                    "NoteManagerMenuProvider.hideNote",
                                    "NoteManagerMenuProvider.deleteNote"
                                });
                        return;
                    }

                    // A single selected value that is not a NoteMatch leaves the previous enabled
                    // state unchanged.
                    if (!(values[0] instanceof NoteMatch)) {
                        return;
                    }

                    NoteMatch match = (NoteMatch) values[0];
                    // For one note, hide is enabled unless the note's status is already HIDE, and
                    // delete is enabled unless the note is locked.
                    EditorUtil.setMenuItemsEnabled(menu,
                            ((match.getDescriptor()).getStatus() != NoteDescriptor.Status.HIDE),
                            "NoteManagerMenuProvider.hideNote");
                    EditorUtil.setMenuItemsEnabled(menu,
                            !(match.getDescriptor()).isLocked(),
                            "NoteManagerMenuProvider.deleteNote");
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
                }

                public void popupMenuCanceled(PopupMenuEvent arg0) {
                }
            });

            String key = "NoteManagerMenuProvider.noteInNewTab";
            menu.add(createMenuItem(key, null));
            key = "NoteManagerMenuProvider.showNoteInDesktop";
            menu.add(createMenuItem(key, null));
            key = "NoteManagerMenuProvider.hideNote";
            menu.add(createMenuItem(key, null));
            key = "NoteManagerMenuProvider.deleteNote";
            menu.add(createMenuItem(key, null));

            noteMenu = menu;
        }
        return noteMenu;
    }

    /**
     * The label is looked up from the message key, and the key itself becomes the action command
     * so actionPerformed can match it; every item reports to this provider.
     */
    private JMenuItem createMenuItem(String key, String toolTipKey) {
        String label = Messages.getString(key);
        JMenuItem item = new JMenuItem(label);
        item.setActionCommand(key);
        if (toolTipKey != null) {
            item.setToolTipText(Messages.getString(toolTipKey));
        }
        item.addActionListener(this);
        return item;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Each known key maps to one NoteActions call, for example the group-properties key calls
        // startGroupMove; a command matching no key does nothing.
        String cmd = e.getActionCommand();
        if (cmd.equals("NoteManagerMenuProvider.noteInNewTab")) {
            noteActions.openSelectedNotes();
        } else if (cmd.equals("NoteManagerMenuProvider.showNoteInDesktop")) {
            noteActions.restoreSelectedNotes();
        } else if (cmd.equals("NoteManagerMenuProvider.hideNote")) {
            noteActions.hideSelectedNotes();
        } else if (cmd.equals("NoteManagerMenuProvider.deleteNote")) {
            noteActions.deleteSelectedNotes();
        } else if (cmd.equals("NoteManagerMenuProvider.addGroup")) {
            noteActions.selectParentGroup();
        } else if (cmd.equals("NoteManagerMenuProvider.addNote")) {
            noteActions.showGroup();
        } else if (cmd.equals("NoteManagerMenuProvider.deleteGroup")) {
            noteActions.deleteGroup();
        }
        else if (cmd.equals("NoteManagerMenuProvider.groupProperties")) {
            noteActions.startGroupMove();
        }
    }

    @Override
    public final void setPopupTarget(NoteActions target) {
        // Replaces the target used by both menus; later clicks go to the new target.
        noteActions = target;
    }

    @Override
    public final NoteActions getPopupTarget() {
        return noteActions;
    }

}
