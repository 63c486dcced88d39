/*
 * Mouse handler for the dialog's check-for-updates link: it shows a hand cursor on hover and, on
 * release, starts a manual update check.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class UpdateCheckListener extends MouseAdapter {

    private AboutDialog d;

    UpdateCheckListener(AboutDialog d) {
        this.d = d;
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        d.checkUpdatesLabel.setCursor(Cursor.getDefaultCursor());
    }
    @Override
    public final void mouseReleased(MouseEvent e) {
        // Switches to the "updating" card, then starts a new UpdateChecker tied to d; d.new is
        // needed because UpdateChecker is an inner class.
        try {
            // check for updates:
            CardLayout cl = (CardLayout)d.getUpdatePanel().getLayout();
            cl.show(d.getUpdatePanel(), "updating"); //$NON-NLS-1$
            d.new UpdateChecker().execute();
        } catch (Exception ue) {
        }
    }
    @Override
    public final void mouseEntered(MouseEvent e) {
        d.checkUpdatesLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
