/*
 * Opens the about dialog, owned by the main frame, sized to its content, kept above other windows
 * and centred on the screen each time the action runs.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.impl.dialogs.AboutDialog;

/**
 * Shows the about dialog in the middle of the screen.
 */
public final class AboutAction extends GlobalAction {

    public AboutAction() {
        super("about");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JDialog dlg = new AboutDialog(AppContext.getMainFrame());
        dlg.pack();
        dlg.setAlwaysOnTop(true);
        // Null centres the dialog on the screen instead of on its owner.
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }
}
