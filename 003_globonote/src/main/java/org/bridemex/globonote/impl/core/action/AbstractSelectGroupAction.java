/*
 * Base for tray actions that let the user pick several groups and then apply a status, defined by
 * a subclass, to them. The action disables the tray and shows a multi-selection group dialog with
 * a checkbox for including subgroups. It turns the chosen groups into a set, hands that set to
 * executeSetStatus, and then re-enables the tray. Subclasses supply only the dialog title and the
 * status change.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.KeyStroke;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.impl.dialog.GroupSelectionDialog;

abstract class AbstractSelectGroupAction extends TrayAction {

	public AbstractSelectGroupAction(INotebookController notebook) {
		super(notebook);
	}

	public AbstractSelectGroupAction(String name, Icon icon) {
		super(name, icon);
	}

	public AbstractSelectGroupAction(String name, KeyStroke defks) {
		super(name, defks);
	}

	public AbstractSelectGroupAction(String name) {
		super(name);
	}

	/**
	 * Expands the picked groups into a set holding them plus all their descendants. If the root is
	 * among them, the result is the root and its descendants, which already covers every other
	 * pick. The set drops duplicates, so picking a parent and its child still yields each group
	 * once.
	 */
	Set<Group> createDescendantSet(List<Group> groups) {
		HashSet<Group> descendantSet = new HashSet<Group>();
		if (groups.contains(Group.getRoot())) {
			descendantSet.add(Group.getRoot());
			descendantSet.addAll(Group.getRoot().listDescendant());
		} else {
			for (Group group : groups) {
				descendantSet.add(group);
				descendantSet.addAll(group.listDescendant());
			}
		}
		return descendantSet;
	}

	abstract String getDialogTitle();

	abstract void executeSetStatus(Set<Group> selectedGroups);

	@Override
	public void actionPerformed(ActionEvent e) {
		getNoteTray().setEnabled(false); // lock tray from receiving action

		GroupSelectionDialog dlg = new GroupSelectionDialog(NoteResources.getParentFrame(), super.getNotebookController());
		dlg.setAllowAddNewGroup(true);
		dlg.setAllowMultipleSelection(true);
		dlg.setAlwaysOnTop(true);
		dlg.setLocationRelativeTo(null);
		dlg.setTitle(getDialogTitle());
		JCheckBox chkBx = new JCheckBox(Messages.getString("GroupSelectionDialog.includeSubLabel"));
		dlg.setAccessory(chkBx);
		Group ret = dlg.showDialog(Group.getRoot(), Group.getRoot());
		// A null result means the dialog was cancelled, and then no status is changed.
		if (ret != null) {
			List<Group> selGroups = dlg.getSelectedGroups();

			Set<Group> groups;
			if (chkBx.isSelected()) {
				groups = createDescendantSet(selGroups);
			} else {
				groups = new HashSet<Group>(selGroups);
			}
			selGroups.clear();

			executeSetStatus(groups);
			groups.clear();
		}
		getNoteTray().setEnabled(true); // unlock tray
	}

}
