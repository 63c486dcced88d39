/*
 * Keeps a single anchor link color in a static field shared by all callers, blue until a setter
 * replaces it.
 */
package org.bridemex.globonote.editor;

import java.awt.Color;

public class GNEditorSettings {
	static Color anchorLinkColor = Color.BLUE;
	
	public static void setAnchorLinkColor(Color color) {
		anchorLinkColor = color;
	}
	
	public static Color getAnchorLinkColor() {
		return anchorLinkColor;
	}
}
