/*
 * Menu item that carries a fixed Color through ColorProvider, with every instance sharing one
 * 14×14 ColorIcon as its icon.
 */
package org.bridemex.globonote.core.swing;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.bridemex.globonote.core.swing.ColorIcon;
import org.bridemex.globonote.ui.icons.ColorProvider;

public final class ColorMenuItem extends JMenuItem implements ColorProvider {

	private final Color color;
	/**
	 * A single static icon instance backs all items.
	 */
	private static final Icon placeholderIcon = new ColorIcon(14, 14);

	public ColorMenuItem(Color color, String name) {
		super(name, placeholderIcon);
		this.color = color;
	}
	
	@Override
	public final Color getColor() {
		return color;
	}
}
