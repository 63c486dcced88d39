package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.search.ui.SearchWindow2;

/**
 * Opens the search window. One window is shared and built on first use.
 */
public final class SearchNoteAction extends GlobalAction {
    private static SearchWindow2 searchWindow;

    public SearchNoteAction() {
        super("searchNote");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (searchWindow == null)
            searchWindow = new SearchWindow2(getController());
        searchWindow.setVisible2(true);
    }
}
