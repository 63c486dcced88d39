/*
 * Hides the shown notes of the groups the user picks, reusing the group dialog of
 * SelectShowGroupAction.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;
import java.util.Set;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.impl.dialogs.GroupSelectionDialog;

/**
 * Hides the shown notes of the groups the user selects.
 */
public final class SelectHideGroupAction extends GlobalAction {

    public SelectHideGroupAction() {
        super("selectHideGroup");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // VISIBLE_ONLY offers only groups that have shown notes, the mirror of the show action.
        Set<Group> groups = SelectShowGroupAction.selectGroups(getController(),
                Messages.getString("selectHideGroupTitle"), GroupSelectionDialog.ViewMode.VISIBLE_ONLY);
        // A null result means nothing was picked, and then no status changes.
        if (groups != null)
            getController().setGroupsStatus(NoteDescriptor.Status.HIDE, groups);
    }
}
