/*
 * Terminates the whole JVM with status 0 when the user closes the window; the dialog argument is
 * ignored.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseListener extends WindowAdapter
{
    ExitOnCloseListener(@SuppressWarnings("unused") final RepositoryCreatorDialog dialog)
    {
        super();
    }

    @Override
    public final void windowClosing(final WindowEvent e)
    {
        System.exit(0);
    }
}
