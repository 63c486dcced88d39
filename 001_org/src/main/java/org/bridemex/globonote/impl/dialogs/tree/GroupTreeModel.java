package org.bridemex.globonote.impl.dialogs.tree;

import org.bridemex.globonote.core.GroupAggregateType;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.impl.dialog.model.GroupNode;

/**
 * The tree model of the groups under a root group. With a controller, each node also shows the
 * number of its notes of the given type.
 */
public class GroupTreeModel extends org.bridemex.globonote.impl.dialog.model.GroupTreeModel {
	private final INotebookController controller;
	private final GroupAggregateType countType;

	public GroupTreeModel(Group root, INotebookController controller, GroupAggregateType countType) {
		super((Group) null);
		this.controller = controller;
		this.countType = countType;
		if (root != null)
			setRoot(createNode(root, null));
	}

	@Override
	protected GroupTreeNode createNode(Group group, GroupNode parent) {
		GroupTreeNode node = new GroupTreeNode(group, parent);
		if (controller != null)
			node.setNoteCount(controller.countNotes(group, countType));
		return node;
	}

	/**
	 * Adds a node for the group under the node of its parent; its ancestors must be in the model.
	 */
	public GroupTreeNode addGroup(Group group) {
		return (GroupTreeNode) addItem(group);
	}

	/**
	 * Removes the node of the group from its parent and releases it.
	 */
	public void removeGroup(Group group) {
		removeNodeFromParent(group);
	}

	/**
	 * Returns the node of the group, or null if it is not in the model.
	 */
	public GroupTreeNode findNode(Group group) {
		return (GroupTreeNode) getNode(group);
	}

	/**
	 * Updates the node of the group after an edit that may have moved it from oldParent to
	 * newParent.
	 */
	public void updateGroup(Group group, Group oldParent, Group newParent) {
		nodeChanged(group, oldParent, newParent);
	}
}
