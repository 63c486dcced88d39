/*
 * Stand-in for org.alpha.swing.border.AlphaBorder, a library that no registry serves.
 * A root-pane border that paints a translucent black frame; its alpha is set by the caller.
 */
package org.alpha.swing.border;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class AlphaBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;
	private static final int WIDTH = 1;
	private float alpha = 0.25F;

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g2.setColor(Color.BLACK);
		g2.drawRect(x, y, width - WIDTH, height - WIDTH);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(WIDTH, WIDTH, WIDTH, WIDTH);
	}
}
