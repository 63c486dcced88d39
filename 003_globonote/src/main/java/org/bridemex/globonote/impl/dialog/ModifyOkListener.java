/*
 * Records the user's choice as an Action and closes the modifier dialog.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.bridemex.globonote.core.AbstractRepositoryManager;

final class ModifyOkListener implements ActionListener
{
    private RepositoryModifierDialog dialog;

    ModifyOkListener(final RepositoryModifierDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
    {
        // Both radios share one button group, so anything other than Move being selected is taken
        // as Switch.
        dialog.result = (dialog.moveRadio.isSelected() ? AbstractRepositoryManager.Action.Move : AbstractRepositoryManager.Action.Switch);
        dialog.dispose();
    }
}
