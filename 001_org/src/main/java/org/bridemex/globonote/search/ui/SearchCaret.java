/*
 * Caret whose isSelectionVisible can be forced to true by a flag, so a selection still paints when
 * the base caret would hide it, for example without focus.
 */
package org.bridemex.globonote.search.ui;

import javax.swing.plaf.basic.BasicTextUI;

/**
 * The modified text caret.
 */
public final class SearchCaret extends BasicTextUI.BasicCaret {
    private static final long serialVersionUID = -775809988378321517L;

    private boolean forceSelectionVisible;

    public final void setForceSelectionVisible(boolean forceSelectionVisible) {
        this.forceSelectionVisible = forceSelectionVisible;
    }

    @Override
    public final boolean isSelectionVisible() {
        // While the flag is set, the inherited visibility state is ignored completely.
        if (forceSelectionVisible) {
            return true;
        }
        return super.isSelectionVisible();
    }
}
