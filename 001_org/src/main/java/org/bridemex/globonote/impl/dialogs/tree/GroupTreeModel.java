package org.bridemex.globonote.impl.dialogs.tree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.swing.tree.DefaultTreeModel;

import org.bridemex.globonote.core.GroupAggregateType;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Group;

/**
 * The tree model of the groups under a root group. With a controller, each node also shows the
 * number of its notes of the given type.
 */
public class GroupTreeModel extends DefaultTreeModel {
	private Hashtable<Group, GroupTreeNode> cachedNodeMap = new Hashtable<Group, GroupTreeNode>();
	private final INotebookController controller;
	private final GroupAggregateType countType;

	public GroupTreeModel(Group root, INotebookController controller, GroupAggregateType countType) {
		super(null);
		this.controller = controller;
		this.countType = countType;
		if (root != null)
			setRoot(createNode(root, null));
	}

	private GroupTreeNode createNode(Group group, GroupTreeNode parent) {
		GroupTreeNode node = new GroupTreeNode(group, parent);
		if (controller != null)
			node.setNoteCount(controller.countNotes(group, countType));
		return node;
	}

	/**
	 * Adds a node for the group under the node of its parent; its ancestors must be in the model.
	 */
	public GroupTreeNode addGroup(Group group) {
		GroupTreeNode parent = parentNode(group);
		GroupTreeNode node = createNode(group, parent);

		// No parent node is found when the model is empty or an ancestor is missing, and the new
		// node then becomes the root.
		if (parent == null) {
			super.setRoot(node);
		} else {
			insertNodeInto(node, parent, parent.getChildCount());
		}
		return node;
	}

	/**
	 * Removes the node of the group from its parent and releases it.
	 */
	public void removeGroup(Group group) {
		GroupTreeNode node = findNode(group);
		if (node != null) {
			// The node is removed from the model before release() so listeners still see its group
			// in the removal event.
			cachedNodeMap.remove(group);
			super.removeNodeFromParent(node);
			node.release();
		}
	}

	/**
	 * Returns the node of the group, or null if it is not in the model.
	 */
	public GroupTreeNode findNode(Group group) {
		GroupTreeNode cached = cachedNodeMap.get(group);
		if (cached != null) {
			return cached;
		}

		if (group.getParent() != null) {
			GroupTreeNode parentNode = findNode(group.getParent());
			if (parentNode == null) {
				return null;
			}
			GroupTreeNode node = findChild(group, parentNode);
			if (node != null) {
				cachedNodeMap.put(group, node);
			}
			return node;
		} else {
			// A group without a parent always maps to the root and is not cached.
			return (GroupTreeNode) super.getRoot();
		}
	}

	/**
	 * Finds the node of the group's parent by walking down from the root.
	 */
	private GroupTreeNode parentNode(Group group) {
		Stack<Group> list = new Stack<Group>();
		Group cur = group;
		while (cur.getParent() != null) {
			cur = cur.getParent();
			list.push(cur);
		}

		// The topmost ancestor is the root's group and is skipped. For C under B under A, the
		// stack holds B then A; A is dropped and B is matched under the root.
		if (list.size() > 0)
			list.pop();

		GroupTreeNode node = (GroupTreeNode) super.getRoot();
		while (list.size() > 0) {
			node = findChild(list.pop(), node);
			if (node == null)
				return null;
		}
		return node;
	}

	private static GroupTreeNode findChild(Group group, GroupTreeNode parent) {
		Enumeration<GroupTreeNode> nodes = parent.children();
		while (nodes.hasMoreElements()) {
			GroupTreeNode node = nodes.nextElement();
			if (node.getGroup().equals(group)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Updates the node of the group after an edit that may have moved it from oldParent to
	 * newParent.
	 */
	public void updateGroup(Group group, Group oldParent, Group newParent) {
		if (oldParent == null ? newParent == null : oldParent.equals(newParent)) {
			super.nodeChanged(findNode(group));
		} else {
			GroupTreeNode oParentNode = findNode(oldParent);
			GroupTreeNode nParentNode = findNode(newParent);

			GroupTreeNode node = findChild(group, oParentNode);
			// GroupTreeNode.insert does not set the parent, so it is set here first. That detach
			// fires no event, hence the structure change on the old parent.
			node.setParent(nParentNode);

			insertNodeInto(node, nParentNode, nParentNode.getChildCount());
			super.nodeStructureChanged(oParentNode);
		}
	}
}
