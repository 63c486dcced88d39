package org.bridemex.globonote.impl.dialog.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.swing.tree.DefaultTreeModel;

import org.bridemex.globonote.core.dao.Group;

//The tree model for subscribing group
public class GroupTreeModel extends DefaultTreeModel {
	private Hashtable<Group, GroupNode> cachedNodeMap = new Hashtable<Group, GroupNode>();

	public GroupTreeModel(Group root) {
		super(root != null ? new GroupNode(root, null) : null);
	}

	/**
	 * Add item to model
	 * 
	 * @param data
	 */
	public GroupNode addItem(Group data) {

		GroupNode parent = parentNode(data);
		GroupNode node = createNode(data, parent);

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
	 * Makes the node that addItem adds for a group; a subclass may return its own kind of node.
	 */
	protected GroupNode createNode(Group data, GroupNode parent) {
		return new GroupNode(data, parent);
	}

	/**
	 * Remove the node of given data from its parent and release it
	 */
	public void removeNodeFromParent(Group data) {
		GroupNode node = getNode(data);
		if (node != null) {
			// The node is removed from the model before release() so listeners still see its data
			// in the removal event.
			cachedNodeMap.clear();
			super.removeNodeFromParent(node);
			node.release();
		}
	}

	/**
	 * Get related node with given dat
	 */
	public GroupNode getNode(Group data) {
		GroupNode cached = cachedNodeMap.get(data);
		if (cached != null) {
			return cached;
		}

		if (data.getParent() != null) {
			GroupNode parentNode = getNode(data.getParent());
			if (parentNode == null) {
				return null;
			}

			Enumeration<GroupNode> nodes = parentNode.children();
			boolean found = false;
			GroupNode myNode = null;
			while (nodes.hasMoreElements()) {
				myNode = nodes.nextElement();
				if (myNode.getData().equals(data)) {
					found = true;
					break;
				}
			}

			if (found) {
				cachedNodeMap.put(data, myNode);
				return myNode;
			}
			return null;
		} else {
			// A group without a parent always maps to the root and is not cached.
			return (GroupNode) super.getRoot();
		}
	}

	/**
	 * Get parent node of given dat
	 */
	public GroupNode parentNode(Group data) {
		Stack<Group> list = new Stack<Group>();
		Group curDat = data;
		while (curDat.getParent() != null) {
			curDat = curDat.getParent();
			list.push(curDat);
		}

		// The topmost ancestor is the root's group and is skipped. For C under B under A, the
		// stack holds B then A; A is dropped and B is matched under the root.
		if (list.size() > 0)
			list.pop();

		GroupNode node = (GroupNode) super.getRoot();
		boolean nodeFound = false;
		while (list.size() > 0) {
			curDat = list.pop();
			nodeFound = false;
			for (int i = 0; i < node.getChildCount(); i++) {
				if (((GroupNode) node.getChildAt(i)).getData().equals(curDat)) {
					node = (GroupNode) node.getChildAt(i);
					nodeFound = true;
					break;
				}
			}

			if (!nodeFound)
				return null;
		}

		return node;
	}

	/**
	 * Find the node for given dat from parent's child nodes
	 */
	public GroupNode getNode(Group data, GroupNode parent) {
		Enumeration<GroupNode> nodes = parent.children();
		GroupNode myNode = null;
		while (nodes.hasMoreElements()) {
			myNode = nodes.nextElement();
			if (myNode.getData().equals(data)) {
				return myNode;
			}
		}

		return null;
	}

	/**
	 * Update node after its data has changed, moving it if its parent changed
	 */
	public void nodeChanged(Group oldData, Group newData) {
		if (oldData.getParent() == null ? newData.getParent() == null : oldData.getParent().equals(newData.getParent())) {
			super.nodeChanged(getNode(newData));
		} else {
			GroupNode oParentNode = getNode(oldData.getParent());
			GroupNode nParentNode = getNode(newData.getParent());

			GroupNode node = getNode(newData, oParentNode);
			cachedNodeMap.remove(oldData);
			// GroupNode.insert does not set the parent, so it is set here first. That detach fires
			// no event, hence the structure change on the old parent.
			node.setParent(nParentNode);

			insertNodeInto(node, nParentNode, nParentNode.getChildCount());
			super.nodeStructureChanged(oParentNode);
		}
	}

	/**
	 * Update node after it is moved from oldParent to newParent
	 */
	public void nodeChanged(Group group, Group oldParent, Group newParent) {
		// Both parents are null when the root group itself was edited.
		if (oldParent == null ? newParent == null : oldParent.equals(newParent)) {
			super.nodeChanged(getNode(group));
		} else {
			GroupNode oParentNode = getNode(oldParent);
			GroupNode nParentNode = getNode(newParent);

			GroupNode node = getNode(group, oParentNode);
			node.setParent(nParentNode);

			insertNodeInto(node, nParentNode, nParentNode.getChildCount());
			super.nodeStructureChanged(oParentNode);
		}
	}

	public void release() {
		if (root != null)
			((GroupNode) root).release();
		cachedNodeMap.clear();
		root = null;
	}
}
