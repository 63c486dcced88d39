/*
 * Holds the color used for links, fixed at blue.
 */
package org.bridemex.globonote.editor;

import java.awt.Color;

public final class LinkColors {
    private static Color linkColor = Color.BLUE;

    public static Color getLinkColor() {
	return linkColor;
    }
}
