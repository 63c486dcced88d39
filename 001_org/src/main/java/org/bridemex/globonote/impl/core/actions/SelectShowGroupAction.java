package org.bridemex.globonote.impl.core.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.impl.dialogs.GroupSelectionDialog;

/**
 * Shows the hidden notes of the groups the user selects.
 */
public final class SelectShowGroupAction extends GlobalAction {

    public SelectShowGroupAction() {
        super("selectShowGroup");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Set<Group> groups = selectGroups(getController(), Messages.getString("selectShowGroupTitle"),
                GroupSelectionDialog.ViewMode.HIDDEN_ONLY);
        if (groups != null)
            getController().setGroupsStatus(NoteDescriptor.Status.SHOW, groups);
    }

    /**
     * Lets the user pick groups among those with notes of the view mode. The tray is disabled
     * while the dialog is open. Returns null when nothing was picked.
     */
    static Set<Group> selectGroups(INotebookController controller, String title, int viewMode) {
        getNoteService().setEnabledState(false);
        GroupSelectionDialog d = new GroupSelectionDialog(AppContext.getMainFrame(), controller);
        d.positionRelativeTo((Component) null);
        d.keepOnTop(true);
        d.setMultiSelect(true);
        d.setTitle2(title);
        Group group = d.selectGroupWithMode(Group.getRoot(), Group.getRoot(), viewMode);
        getNoteService().setEnabledState(true);
        return group == null ? null : new HashSet<Group>(d.getSelectedGroups());
    }
}
