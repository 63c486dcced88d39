/*
 * Action named addGroup that, when fired, asks the controller to create a new group under the root
 * group, with the main frame as parent window.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Group;

public final class AddGroupAction extends NoteAction {
	
	public AddGroupAction() {
		super("addGroup");
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		getController().createGroup(AppContext
				.getMainFrame(), Group.getRoot());
	}
}
