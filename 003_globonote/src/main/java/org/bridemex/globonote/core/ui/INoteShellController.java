/*
 * Lets other code read a note shell's bounds and switch its highlight and roll-up state, or make
 * the shell ignore those switch requests.
 */
package org.bridemex.globonote.core.ui;

import java.awt.Rectangle;

public interface INoteShellController {

    public Rectangle getShellBounds();

    public void setShellHighlight(boolean highlight);

    public boolean isShellRolledUp();

    public void setShellRollUp(boolean rollUp);

    public void setIgnoreRollUpRequest(boolean ignore);

    public void setIgnoreHighlighRequest(boolean ignore);

}
