/*
 * Window effects that do nothing: opacity always reads as 1.0, fully opaque, and every setter
 * returns false without touching the window or the focus setting.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.Window;

import org.bridemex.globonote.core.swing.SwingCompat;

public final class NullWindowEffects extends SwingCompat {
    @Override
    public final float getOpacity2(Window window) {
        return 1.0F;
    }

    @Override
    public final boolean setAutoFocus(boolean status) {
        return false;
    }

    @Override
    public final boolean setOpacity2(Window window, float theOpacity) {
        return false;
    }

    @Override
    public final boolean setFocusable(Window window, boolean focusableWindowState) {
        return false;
    }

    @Override
    public final boolean setWindowType(Window window, WindowType type) {
        return false;
    }
}
