package org.bridemex.globonote.gui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A filled square, the "stop" sign of a player button. It is grey while disabled.
 */
public class StopIcon implements Icon {

	private final int width;
	private final int height;
	private boolean enabled = true;

	public StopIcon(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(enabled ? Color.BLACK : Color.GRAY);
		g.fillRect(x, y, width, height);
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}
}
