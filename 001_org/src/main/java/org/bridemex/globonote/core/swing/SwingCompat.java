/*
 * Chooses a single window-effects adapter (opacity, window type, focus behaviour) according to the
 * running Java specification version. The implementation class is loaded by name and cached in a
 * static field. If loading fails, the error is logged and NullWindowEffects is used instead, so
 * getInstance never returns null.
 */
package org.bridemex.globonote.core.swing;

import java.awt.Window;

import org.apache.log4j.Logger;
import org.bridemex.globonote.impl.core.decor.NullWindowEffects;

public abstract class SwingCompat {
	
	static public enum WindowType {
		UTILITY(0);

		WindowType(int value) {}
	}

	private static SwingCompat instance;


    private static Logger log = Logger.getLogger(SwingCompat.class);

	/**
	 * Returns the Swing compatibility adapter for the running Java version.
	 */
	public static SwingCompat getInstance() {
		if (instance == null) {
			String JVMVersion = System.getProperty("java.specification.version");
			
			Class compatClass = null;
			try {
                // Java 1.6 gets AwtWindowTransparency and every other version gets
                // WindowTranslucency. Because both are loaded by name, this class has no
                // compile-time dependency on either.
                if ("1.6".equals(JVMVersion)) {
					compatClass = Class.forName("org.bridemex.globonote.impl.core.decor.AwtWindowTransparency");
                } else {
					compatClass = Class.forName("org.bridemex.globonote.impl.core.decor.WindowTranslucency");
                }
				instance = (SwingCompat) compatClass.newInstance();
			} catch (Exception engErr) {
                log.error("Cannot load SwingCompatibilityUtil.", engErr);
                instance = null;
            }
            // Fall back when no adapter could be loaded.
            if (instance == null) {
                instance = new NullWindowEffects();
            }
		}
		return instance;
	}
	

	public abstract boolean setAutoFocus(boolean enabled);
	
	public abstract float getOpacity2(Window window);
	public abstract boolean setOpacity2(Window window, float alpha);
	
	public abstract boolean setFocusable(Window window, boolean focusable);
	public abstract boolean setWindowType(Window window, WindowType type);

}
