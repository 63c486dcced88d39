/*
 * Builds a GroupTreeModel over the shared root group, with every descendant added, then checks
 * node paths and labels. It also checks that updateGroup and removeGroup follow a group that is
 * moved or deleted. Groups are attached to Group.getRoot() directly, and each test releases its
 * groups at the end.
 */
package org.bridemex.globonote.impl.dialogs.tree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.tree.TreeNode;

import org.bridemex.globonote.core.GroupAggregateType;
import org.bridemex.globonote.core.dao.Group;
import org.junit.Test;

/**
 * The group tree of the group selection dialog follows added, moved and deleted groups.
 */
public class GroupTreeModelTest {

	private static Group group(String name, Group parent) {
		Group g = new Group();
		g.setName(name);
		g.setParent(parent);
		return g;
	}

	private static GroupTreeModel modelOfAllGroups() {
		GroupTreeModel model = new GroupTreeModel(Group.getRoot(), null, GroupAggregateType.BOTH);
		// listDescendant covers nested groups too, so Project is added under Work.
		for (Group g : Group.getRoot().listDescendant())
			model.addGroup(g);
		return model;
	}

	@Test
	public void treeFollowsGroupChanges() {
		Group work = group("Work", Group.getRoot());
		Group project = group("Project", work);
		GroupTreeModel model = modelOfAllGroups();
		TreeNode root = (TreeNode) model.getRoot();
		TreeNode workNode = model.findNode(work);
		assertArrayEquals(new TreeNode[] { root, workNode, model.findNode(project) },
				model.findNode(project).getNodePath());
		assertEquals("Project", model.findNode(project).toString());

		// the subgroup moves up beside its former parent
		project.setParent(Group.getRoot());
		// The group's own parent is changed first; the model is then told the old and the new
		// parent.
		model.updateGroup(project, work, Group.getRoot());
		assertEquals(root, model.findNode(project).getParent());
		assertEquals(0, workNode.getChildCount());

		// Project was already moved out, so removing Work leaves it under the root.
		model.removeGroup(work);
		assertNull(model.findNode(work));
		assertEquals(root, model.findNode(project).getParent());
		work.release();
		project.release();
	}

	@Test
	public void removedGroupTakesItsSubgroupsAlong() {
		Group home = group("Home", Group.getRoot());
		Group garden = group("Garden", home);
		GroupTreeModel model = modelOfAllGroups();
		model.findNode(garden); // the subgroup was looked up once

		// The subgroup's node was looked up before the removal, and it must still vanish along
		// with its parent.
		model.removeGroup(home);
		assertNull(model.findNode(garden));
		home.release();
		garden.release();
	}
}
