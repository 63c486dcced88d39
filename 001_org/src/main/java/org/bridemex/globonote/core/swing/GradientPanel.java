/*
 * Panel that paints an optional two-color gradient over its normal background, caching the
 * gradient as a one-pixel-thick image that is stretched to the panel size. Setting the gradient
 * color or background marks the cache dirty, and paintComponent rebuilds it when dirty, missing or
 * of the wrong length.
 */
package org.bridemex.globonote.core.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.bridemex.globonote.Messages;

/**
 * JPanel implementation capable of filling background with a gradient.
 *
 */
public class GradientPanel extends JPanel {

	public static enum BackgroundType {
		Plain(Messages.getString("BackgroundType.plainBackground")),
		HorizontalGradient(Messages.getString("BackgroundType.horizontalGradient")),
		VerticalGradient(Messages.getString("BackgroundType.verticalGradient"));

		private String label;

		private BackgroundType(String label) {
			this.label = label;
		}

		@Override
		public final String toString() {
			return label;
		}
	}

	private BufferedImage gradientImage = null;
	private Color gradientColor = null;

	/**
	 * Indicates that gradientImage needs to be redrawn.
	 */
	private boolean gradientDirty = false;

	private BackgroundType backgroundType = BackgroundType.Plain;

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Plain type or no gradient color skips the gradient and leaves gradientDirty set, so the
		// next gradient paint rebuilds the image.
		if(backgroundType == BackgroundType.Plain) {
			return;
		}
		if(gradientColor == null) {
			return;
		}

		BackgroundType type = backgroundType;
		boolean dirty = gradientDirty;
		Graphics graphics = g;
		GradientPanel panel = this;
		int height = panel.getHeight();
		int width = panel.getWidth();
		Color background = panel.getBackground();
		Color gradientColor = panel.gradientColor;
		// HorizontalGradient builds a 1-pixel-wide column shaded from top to bottom, so only a
		// height change forces a rebuild; e.g. width changes reuse it.
		if(type == BackgroundType.HorizontalGradient) {
			if((dirty || panel.gradientImage == null)
					|| panel.gradientImage.getHeight() != height) {

				panel.gradientImage = new BufferedImage(1, height, BufferedImage.TYPE_INT_RGB);
				Graphics2D imageGraphics = panel.gradientImage.createGraphics();

				imageGraphics.setPaint(new GradientPaint(0, 0,
						background, 0, height, gradientColor, true));
				imageGraphics.fillRect(0, 0, 1, height);
				imageGraphics.dispose();
			}
			graphics.drawImage(panel.gradientImage, 0, 0, width, height, null);
		} else if(type == BackgroundType.VerticalGradient) {
			if((dirty || panel.gradientImage == null)
					|| panel.gradientImage.getWidth() != width) {

				// VerticalGradient builds a 1-pixel-high row shaded left to right, rebuilt only
				// when the width changes.
				panel.gradientImage = new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB);
				Graphics2D imageGraphics = panel.gradientImage.createGraphics();

				imageGraphics.setPaint(new GradientPaint(0, 0,
						background, width, 0, gradientColor, true));
				imageGraphics.fillRect(0, 0, width, 1);
				imageGraphics.dispose();
			}
			graphics.drawImage(panel.gradientImage, 0, 0, width, height, null);
		}

		gradientDirty = false;

	}

	public final void setGradientColor(Color color) {
		GradientPanel self = this;
		Color oldColor = self.gradientColor;
		self.gradientColor = color;
		// Dirty only on a real change: null to null and equal colors skip the repaint, while null
		// to red or red to null both trigger it.
		boolean notEqualColors = (oldColor!=null) ? !oldColor.equals(color) : (color!=null) && !color.equals(oldColor);
		if(notEqualColors) {
			self.gradientDirty = true;
			self.repaint();
		}
	}
	
	public final void setBackgroundType(BackgroundType type) {
		backgroundType = type;
		repaint();
	}
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// Marks the cache stale without repainting here.
		gradientDirty = true;
	}
	
}
