/*
 * Swing icon whose drawing colour can be changed after it is created.
 */
package org.bridemex.icons;

import java.awt.Color;

import javax.swing.Icon;

public interface WCIcon extends Icon {
	public void setColor(Color c);
}
