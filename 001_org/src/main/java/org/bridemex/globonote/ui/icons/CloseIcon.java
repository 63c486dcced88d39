/*
 * Draws two crossing diagonals, from 3,3 to 9,9 and from 9,3 to 3,9, with a 2-pixel stroke that
 * has round ends and joins.
 */
package org.bridemex.globonote.ui.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * A cross.
 */
public class CloseIcon extends ControlIcon {

	@Override
	protected void paintShape(Graphics2D g2d) {
		g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2d.draw(new Line2D.Float(3f, 3f, 9f, 9f));
		g2d.draw(new Line2D.Float(9f, 3f, 3f, 9f));
	}
}
