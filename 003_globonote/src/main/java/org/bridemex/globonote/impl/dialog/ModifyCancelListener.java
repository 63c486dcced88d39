package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModifyCancelListener implements ActionListener
{
    private RepositoryModifierDialog dialog;

    ModifyCancelListener(final RepositoryModifierDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
    {
        // Explicit null so that getSelectedAction reports the cancellation to the caller.
        dialog.result = null;
        dialog.dispose();
    }
}
