/*
 * Gives Swing windows translucency through the com.sun.awt.AWTUtilities API, reached only by
 * reflection. The constructor probes whole-window translucency support through setAutoFocus(false)
 * and refuses to build an instance when it is absent. The opacity and opaque-flag methods each
 * look up their reflective Method on first use, cache it in a field, and then invoke it on the
 * given window. Failed lookups or calls are logged and answered with a neutral value: 1.0f for
 * opacity, false otherwise.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.swing.SwingCompat;

/**
 * Window translucency support backed by com.sun.awt.AWTUtilities, accessed through reflection.
 */
public class AwtWindowTransparency extends SwingCompat {
    private static Logger logger = Logger.getLogger(AwtWindowTransparency.class);

    /**
     * Null means not yet resolved, so a lookup that failed is tried again on the next call.
     */
    private Method setOpaqueMethod = null;
    private Method getOpacityMethod = null;
    private Method setOpacityMethod = null;

    public AwtWindowTransparency() throws Exception {

        // Any constructed instance has therefore seen TRANSLUCENT reported as supported.
        if (!setAutoFocus(false)) {
            throw new Exception("Transparency not supported");
        }
    }

    @Override
    public final boolean setWindowType(Window window, WindowType type) {
        return false;
    }

    @Override
    public final boolean setAutoFocus(boolean focusable) {
        // true selects PERPIXEL_TRANSLUCENT and false selects TRANSLUCENT; the name is matched
        // against the enum's declared fields.
        final String TRANSLUCENCY_NAME = focusable ? "PERPIXEL_TRANSLUCENT" : "TRANSLUCENT";

        boolean result = false;
        Field translucentProp = null;

        try {
            Class trClass = Class.forName("com.sun.awt.AWTUtilities$Translucency");
            Field[] trFields = trClass.getDeclaredFields();

            for (int i = 0; i < trFields.length; i++) {
                if (TRANSLUCENCY_NAME.equals(trFields[i].getName())) {
                    translucentProp = trFields[i];
                    break;
                }
            }

            // With no matching constant, the result stays false and AWTUtilities is never loaded.
            if (translucentProp != null) {
                Class awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
                Method isTranslucencySupported = awtUtilitiesClass.getDeclaredMethod(
                        "isTranslucencySupported", trClass);
                // The method is static, hence the null receiver; translucentProp.get(null) reads
                // the static enum constant.
                Boolean ret = (Boolean) isTranslucencySupported.invoke(null, translucentProp.get(null));
                result =  ret.booleanValue();
            }

            return result;

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            logger.warn("Cannot invoke isTranslucencySupported() method", e);
            return false;
        }
    }

    @Override
    public final float getOpacity2(Window window) {
        if (getOpacityMethod == null) {
            try {
                getOpacityMethod = Class.forName("com.sun.awt.AWTUtilities").getDeclaredMethod("getWindowOpacity", new Class[] {Window.class});
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                logger.warn("Cannot initialize getOpacity() method", e);
                // Full opacity is the fallback when the method cannot be found.
                return 1.0f;
            }
        }

        try {
            // The Float result is unboxed before returning.
            Float ret = (Float) getOpacityMethod.invoke(null, new Object[] {window});
            return ret.floatValue();
        } catch (Exception e) {
            logger.warn("Failed to invoke getOpacity()", e);
            return 1.0f;
        }
    }

    @Override
    public final boolean setOpacity2(Window window, float opacity) {
        if (setOpacityMethod == null) {
            try {
                setOpacityMethod = Class.forName("com.sun.awt.AWTUtilities").getDeclaredMethod("setWindowOpacity", new Class[] {Window.class, float.class});
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                logger.warn("Cannot initialize setOpacity() method", e);
                return false;
            }
        }

        try {
            // The argument is boxed because invoke takes objects; the lookup used float.class, so
            // reflection unwraps it.
            setOpacityMethod.invoke(null, new Object[] {window, new Float(opacity)});
            return true;
        } catch (Exception e) {
            logger.warn("Failed to invoke setOpacity()", e);
        }

        return false;
    }

    @Override
    public final boolean setFocusable(Window window, boolean focusable) {
        if (setOpaqueMethod == null) {
            try {
                setOpaqueMethod = Class.forName("com.sun.awt.AWTUtilities").getDeclaredMethod("setWindowOpaque", new Class[] {Window.class, boolean.class});
            } catch (Exception e) {
                logger.warn("Cannot initialize setOpaque() method", e);
                return false;
            }
        }

        try {
            // The window is always made non-opaque, whatever the flag says.
            setOpaqueMethod.invoke(null, new Object[] {window, new Boolean(false)});
            return true;
        } catch (Exception e) {
            logger.warn("Failed to invoke setOpaque()", e);
            return false;
        }
    }
}
