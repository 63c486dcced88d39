package org.bridemex.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.Icon;

/**
 * Fixed 12 x 12 icon: a grey disc with a white cross. A copy of the Graphics it is given is
 * disposed once painting ends.
 */
public class ClearIcon implements Icon{

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setColor(Color.GRAY);
		g2d.fillOval(x, y, getIconWidth(), getIconHeight());
		
		BasicStroke basicStroke = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2d.setColor(Color.WHITE);
		g2d.setStroke(basicStroke);
		// The cross is inset 3.6 px on each side, so on the 12 px disc each stroke runs from 3.6
		// to 8.4, a 4.8 px span.
		g2d.draw(new Line2D.Float(x + 3.6f, y + 3.6f, x + getIconWidth() - 3.6f, y + getIconHeight() - 3.6f));
		g2d.draw(new Line2D.Float(x + getIconWidth() - 3.6f, y + 3.6f, x + 3.6f, y + getIconHeight() - 3.6f));
		
		g2d.dispose();
	}

	@Override
	public int getIconWidth() {
		return 12;
	}

	@Override
	public int getIconHeight() {
		return 12;
	}

}
