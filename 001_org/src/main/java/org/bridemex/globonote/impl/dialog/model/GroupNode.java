/*
 * Wraps one Group as a Swing mutable tree node with a parent link and an ordered child vector, so
 * a tree model can display groups. Node equality, and with it child lookup and removal, compares
 * the wrapped Group rather than node identity. getPath follows parent links up to the root, and
 * release clears a whole subtree from the leaves up.
 */
package org.bridemex.globonote.impl.dialog.model;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.bridemex.globonote.core.dao.Group;

//A tree node for subscribing group
public class GroupNode implements MutableTreeNode {
	private Group data;

	private GroupNode parent = null;

	private Vector<GroupNode> children = new Vector<GroupNode>();

	public GroupNode(Group data, GroupNode parent) {
		this.data = data;
		this.parent = parent;
	}

	public int getChildCount() {
		return children.size();
	}

	public TreeNode getParent() {
		return parent;
	}

	public TreeNode getChildAt(int i) {
		return children.elementAt(i);
	}

	public void add(GroupNode node) {
		children.addElement(node);
	}

	public Group getData() {
		return data;
	}

	public String toString() {
		return data.getName();
	}

	/**
	 * The cast means only GroupNode children can be inserted; any other MutableTreeNode throws
	 * ClassCastException.
	 */
	public void insert(MutableTreeNode child, int index) {
		children.insertElementAt((GroupNode) child, index);
	}

	/**
	 * Out-of-range indexes are ignored rather than throwing.
	 */
	public void remove(int index) {
		if (index < 0 || index >= children.size())
			return;

		children.remove(index);
	}

	public void remove(MutableTreeNode node) {
		children.removeElement(node);
	}

	public void setUserObject(Object object) {
		if (object instanceof Group) {
			data = (Group) object;
		}
	}

	public void removeFromParent() {
		parent.remove(this);
	}

	/**
	 * Detaches from the current parent first, so a parent must already be set; the new parent's
	 * child list is not updated here.
	 */
	public void setParent(MutableTreeNode newParent) {
		removeFromParent();
		parent = (GroupNode) newParent;
	}

	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return getChildCount() == 0;
	}

	public Enumeration<GroupNode> children() {
		return children.elements();
	}

	public Vector<GroupNode> listDescendant() {
		Vector<GroupNode> list = new Vector<GroupNode>();
		descendant(this, list);
		list.remove(this);

		return list;
	}

	protected void descendant(GroupNode node, Vector<GroupNode> descendant) {
		// Skips any node whose Group equals this node's, which keeps the starting node out of the
		// list.
		if (!node.equals(this))
			descendant.addElement(node);

		if (node.isLeaf())
			return;

		Enumeration<GroupNode> e = node.children();
		while (e.hasMoreElements())
			descendant(e.nextElement(), descendant);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof GroupNode) {
			GroupNode node = (GroupNode) obj;
			return node.data == null ? data == null : node.data.equals(data);
		}

		return false;
	}

	public TreeNode[] getPath() {
		return getPathToRoot(this, 0);
	}

	/**
	 * Recursion counts depth on the way up and fills the array on the way back; for root, A, B
	 * called on B, depth reaches 3, so root lands at index 0, A at 1 and B at 2.
	 */
	protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
		TreeNode[] retNodes;

		/* Check for null, in case someone passed in a null node, or
		 they passed in an element that isn't rooted at root. */
		if (aNode == null) {
			if (depth == 0)
				return null;
			else
				retNodes = new TreeNode[depth];
		} else {
			depth++;
			retNodes = getPathToRoot(aNode.getParent(), depth);
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

	public void release() {
		for (GroupNode node : children)
			node.release();

		children.clear();
		data = null;
		parent = null;
	}
}
