/*
 * Draws a magnifier in a settable colour, optionally followed by a small downward triangle, in a
 * box 16 pixels high and 18 wide, or 24 wide with the triangle. The constructor fixes the size;
 * paintIcon draws on a copy of the Graphics and disposes it, so stroke and colour changes stay off
 * the caller's Graphics.
 */
package org.bridemex.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

public class FindOptionIcon implements WCIcon {
	private int width;
	private int height;
	private int circleSize;
	private boolean arrow;
	private Color color;
	
	public FindOptionIcon() {
		this(false);
	}
	
	public FindOptionIcon(boolean arrow) {
		color = Color.BLACK;
		this.arrow = arrow;
		height = 16;
		if (arrow)
			width = 24;
		else
			width = 18;
		// getIconHeight always returns 16, so the lens diameter is 16 / 2 + 4 - 2 = 10.
		circleSize = getIconHeight() / 2 + 4 - 2; 
	}
	
	@Override
	public void setColor(Color c) {
		color = c;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		BasicStroke basicStroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		BasicStroke askBasicStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setColor(color);
		
		Ellipse2D mCir = new Ellipse2D.Double(x + 2, y + 1, circleSize, circleSize);
		
		// The ring uses the copy's default stroke; the 2-pixel round stroke applies only to the
		// handle drawn next.
		g2d.draw(mCir);
		g2d.setStroke(basicStroke);
		
		// With a diameter of 10 the handle runs from (x + 11, y + 10) to (x + 15, y + 14), below
		// and right of the ring.
		g2d.drawLine(x + circleSize + 1, y + circleSize, x + circleSize + 3 + 2, y + circleSize + 3 + 1);
		
		if (arrow) {
			
			// The triangle's top edge starts at (x + 15, y + 6), is 6 pixels wide, and its tip is
			// 3 pixels below.
			y = y + getIconHeight() / 2 - 2;
			x = x + circleSize + 5;
		
			g2d.setStroke(askBasicStroke);
			int[] lineX = new int[] { x, x + 3, x + 6, x };
			int[] lineY = new int[] { y, y + 3, y, y };
			g2d.fillPolygon(lineX, lineY, 4);
		}
		
		g2d.dispose();
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return 16;
	}

}
