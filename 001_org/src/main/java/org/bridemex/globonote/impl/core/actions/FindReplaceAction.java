/*
 * Opens the find/replace dialog for the active note window, creating it the first time and then
 * reusing the one cached on the controller. Before showing it, the note panel is made
 * non-floating, detached and selected. A window listener on the dialog clears the selected and
 * detached flags when the dialog closes. If the editor does not implement IFindReplaceHandler,
 * those two flags are reset at once and only a warning is logged.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.core.swing.PanelState;
import org.bridemex.globonote.impl.dialogs.FindReplaceDialog;
import org.bridemex.globonote.search.IFindReplaceHandler;

/**
 * Find and then replace text with option.
 * 
 */
public class FindReplaceAction extends NoteAction {

    private Logger logger = Logger.getLogger(FindReplaceAction.class);

    public FindReplaceAction() {
        super("findReplace");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final NoteWindowController controller = NoteWindowController.getActive();
        // Panel state is set before the dialog check; the early-return path below resets detached
        // and selected but leaves floating set to false.
        controller.getNoteWindow().setFloating(false);
        controller.getNoteWindow().setDetached(true);
        controller.getNoteWindow().setSelected(true);

        // The dialog is cached on the controller, and the close listener is added only when the
        // dialog is created, so it is never registered twice.
        JDialog dialog = controller.getDialog();
        if (dialog == null) {
            if (!(controller.getTextComponent() instanceof IFindReplaceHandler)) {
                logger
                        .warn("Editor do not support find/replace. Make sure it implement IFindReplaceHandler");
                controller.getNoteWindow().setDetached(false);
                controller.getNoteWindow().setSelected(false);
                return;
            }
            dialog = new FindReplaceDialog(controller.getWindowFrame(),
                (IFindReplaceHandler) controller.getTextComponent());
            dialog.pack();
            // Passing null centres the dialog on the screen instead of relative to a component.
            dialog.setLocationRelativeTo(null);
            dialog.addWindowListener(new DialogCloseListener(controller));
            controller.setDialog((FindReplaceDialog) dialog);
        }
        dialog.setVisible(true);
    }

    final class DialogCloseListener extends WindowAdapter {
        /**
         * The controller is kept so the close handler can reach the panel state of the note that
         * opened the dialog.
         */
        private NoteWindowController controller = null;

        public DialogCloseListener(NoteWindowController controller) {
            this.controller = controller;
        }

        @Override
        public final void windowClosed(WindowEvent e) {
            PanelState noteWindow = controller.getNoteWindow();
            if (noteWindow != null){
                noteWindow.setSelected(false);
                noteWindow.setDetached(false);
            }
        }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // Menu shortcut plus F.
        return KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask());
    }
}
