package org.bridemex.globonote.impl.core.decor;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import org.bridemex.globonote.core.swing.SwingCompat;

/**
 * Window effects through the Window API of Java 7 and later: opacity, non-opaque windows and
 * the utility window type.
 */
public final class WindowTranslucency extends SwingCompat {

    /**
     * Construction succeeds only when plain TRANSLUCENT is supported, as in AwtWindowTransparency.
     */
    public WindowTranslucency() throws Exception {
        if (!setAutoFocus(false)) {
            throw new Exception("Transparency not supported");
        }
    }

    @Override
    public final boolean setAutoFocus(boolean focusable) {
        // true probes PERPIXEL_TRANSLUCENT and false probes TRANSLUCENT.
        return !GraphicsEnvironment.isHeadless() && GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().isWindowTranslucencySupported(
                        focusable ? GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT
                                : GraphicsDevice.WindowTranslucency.TRANSLUCENT);
    }

    @Override
    public final float getOpacity2(Window window) {
        return window.getOpacity();
    }

    @Override
    public final boolean setOpacity2(Window window, float opacity) {
        try {
            window.setOpacity(opacity);
            return true;
        } catch (RuntimeException e) {
            // A decorated or displayable window refuses the change.
            return false;
        }
    }

    @Override
    public final boolean setFocusable(Window window, boolean focusable) {
        // As in AwtWindowTransparency, the window is always made non-opaque.
        if (!setAutoFocus(true)) {
            return false;
        }
        try {
            window.setBackground(new Color(0, 0, 0, 0));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public final boolean setWindowType(Window window, WindowType type) {
        try {
            window.setType(Window.Type.UTILITY);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
