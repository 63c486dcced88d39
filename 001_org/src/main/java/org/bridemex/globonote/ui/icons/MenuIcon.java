/*
 * Fills a downward triangle with its top corners at 2,4 and 10,4 and its tip at 6,9.
 */
package org.bridemex.globonote.ui.icons;

import java.awt.Graphics2D;

/**
 * A small downward triangle.
 */
public class MenuIcon extends ControlIcon {

	@Override
	protected void paintShape(Graphics2D g2d) {
		g2d.fillPolygon(new int[] {2, 10, 6}, new int[] {4, 4, 9}, 3);
	}
}
