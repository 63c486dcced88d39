package org.bridemex.globonote.impl.dialogs.tree;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.bridemex.globonote.core.dao.Group;

/**
 * A tree node holding a group. Its label is the group name, followed by the number of notes when
 * the model counted them.
 */
public class GroupTreeNode implements MutableTreeNode {
	private Group group;

	private GroupTreeNode parent = null;

	private Vector<GroupTreeNode> children = new Vector<GroupTreeNode>();

	/** -1 when the notes are not counted */
	private int noteCount = -1;

	public GroupTreeNode(Group group, GroupTreeNode parent) {
		this.group = group;
		this.parent = parent;
	}

	public Group getGroup() {
		return group;
	}

	final void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}

	@Override
	public String toString() {
		return noteCount < 0 ? group.getName() : group.getName() + " (" + noteCount + ")";
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public TreeNode getChildAt(int i) {
		return children.elementAt(i);
	}

	@Override
	public void insert(MutableTreeNode child, int index) {
		children.insertElementAt((GroupTreeNode) child, index);
	}

	@Override
	public void remove(int index) {
		if (index < 0 || index >= children.size())
			return;

		children.remove(index);
	}

	@Override
	public void remove(MutableTreeNode node) {
		children.removeElement(node);
	}

	@Override
	public void setUserObject(Object object) {
		if (object instanceof Group) {
			group = (Group) object;
		}
	}

	@Override
	public void removeFromParent() {
		parent.remove(this);
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
		// Needs a non-null current parent. This only detaches the node and repoints its parent;
		// the caller must insert it into newParent.
		removeFromParent();
		parent = (GroupTreeNode) newParent;
	}

	@Override
	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return getChildCount() == 0;
	}

	@Override
	public Enumeration<GroupTreeNode> children() {
		return children.elements();
	}

	/**
	 * Nodes are equal when their groups are equal, so lookups and removals by node match any
	 * child holding an equal group.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof GroupTreeNode) {
			GroupTreeNode node = (GroupTreeNode) obj;
			return node.group == null ? group == null : node.group.equals(group);
		}

		return false;
	}

	/**
	 * The nodes from the root down to this one.
	 */
	public TreeNode[] getNodePath() {
		return getPathToRoot(this, 0);
	}

	/**
	 * Depth counts the nodes walked so far, and the null past the root sizes the array.
	 */
	private TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
		TreeNode[] retNodes;
		if (aNode == null) {
			retNodes = new TreeNode[depth];
		} else {
			depth++;
			retNodes = getPathToRoot(aNode.getParent(), depth);
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

	final void release() {
		for (GroupTreeNode node : children)
			node.release();

		children.clear();
		group = null;
		parent = null;
	}
}
