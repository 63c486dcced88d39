package org.bridemex.globonote.ui.icons;

import java.awt.Color;

/**
 * Something that carries a colour, such as a colour menu item.
 */
public interface ColorProvider {
	Color getColor();
}
