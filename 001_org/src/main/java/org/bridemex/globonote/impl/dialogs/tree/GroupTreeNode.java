package org.bridemex.globonote.impl.dialogs.tree;

import javax.swing.tree.TreeNode;

import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.impl.dialog.model.GroupNode;

/**
 * A group node of the group selection dialog. Its label is the group name, followed by the number
 * of notes when the model counted them.
 */
public class GroupTreeNode extends GroupNode {
	/** -1 when the notes are not counted */
	private int noteCount = -1;

	GroupTreeNode(Group group, GroupNode parent) {
		super(group, parent);
	}

	public Group getGroup() {
		return getData();
	}

	final void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}

	@Override
	public String toString() {
		return noteCount < 0 ? super.toString() : super.toString() + " (" + noteCount + ")";
	}

	/**
	 * The nodes from the root down to this one.
	 */
	public TreeNode[] getNodePath() {
		return getPath();
	}
}
