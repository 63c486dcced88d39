/*
 * Decides the platform once from the os.name property when the class loads and caches the answers.
 * The Mac look-and-feel flag is true only on a Mac whose current look and feel is named "Mac OS X"
 * at that moment; on every other system it is false.
 */
package org.bridemex.util;

import javax.swing.UIManager;

public final class OSUtil {
	private static final boolean windows;
	private static boolean mac;
	private static boolean macLnF;
	
    static {
        // The assignment inside the condition both stores and tests the Windows flag; mac is only
        // checked when that is false.
        if (windows = System.getProperty("os.name").contains("Windows")) {
            mac = false;
            macLnF = false;
        }
        else if (mac = System.getProperty("os.name").contains("Mac")) {
        	macLnF = "Mac OS X".equals(UIManager.getLookAndFeel().getName());
        }
        else {
        	macLnF = false;
        }
    }
	
    public static boolean isMacLnF() {
    	return macLnF;
    }
    
	public static boolean isWindows() {
		return windows;
	}
	
	public static boolean isMac() {
		return mac;
	}
}
