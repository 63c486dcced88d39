/*
 * Closes the creator dialog on accept. dispose ends the modal wait in chooseDirectory without
 * firing windowClosing, so the exit-on-close handler does not run.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeListener implements ActionListener
{
    private RepositoryCreatorDialog dialog;

    DisposeListener(final RepositoryCreatorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
    {
        dialog.dispose();
    }
}
