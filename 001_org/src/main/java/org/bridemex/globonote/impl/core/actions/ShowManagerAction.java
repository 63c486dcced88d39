/*
 * Brings the note manager view to the front. The presenter is obtained with the controller and the
 * stored DAO.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.manager.NoteManagerPresenter;

/**
 * Opens the note manager window, or brings it to the front.
 */
public final class ShowManagerAction extends GlobalAction {
    /**
     * This DAO is handed to NoteManagerPresenter.getInstance on each use.
     */
    private final NotebookDAO notebookDao;

    public ShowManagerAction(NotebookDAO notebookDao) {
        super("showManager");
        this.notebookDao = notebookDao;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Calling toFront also brings an already open manager forward.
        NoteManagerPresenter.getInstance(getController(), notebookDao).getManagerView().toFront();
    }
}
