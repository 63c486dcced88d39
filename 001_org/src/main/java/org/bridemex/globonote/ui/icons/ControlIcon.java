package org.bridemex.globonote.ui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.bridemex.icons.WCIcon;

/**
 * Painted 12 x 12 icon of a note control bar button, drawn in a colour set after construction.
 */
public abstract class ControlIcon implements WCIcon {

	private Color color = Color.GRAY;

	@Override
	public void setColor(Color c) {
		color = c;
	}

	@Override
	public final void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.translate(x, y);
		paintShape(g2d);
		g2d.dispose();
	}

	/**
	 * Draws the shape at 0,0 with the icon colour already set.
	 */
	protected abstract void paintShape(Graphics2D g2d);

	@Override
	public int getIconWidth() {
		return 12;
	}

	@Override
	public int getIconHeight() {
		return 12;
	}
}
