package org.bridemex.globonote.core.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class ColorIcon implements Icon {
  private Color fillColor;
  private int width;
  private int height;

  private ColorIcon(final int width, final int height, final Color color) {
    super();
    this.width = width;
    this.height = height;
    this.fillColor = color;
  }

  /**
   * Create rectangular (button size) black color icon 20X11. The arguments are not used.
   */
  public ColorIcon(final int width, final int height) {
    // The arguments are ignored; the icon is always 20x11 and black.
    this(20, 11, Color.BLACK);
  }

  /**
   * @param color Icon filling color
   */
  private ColorIcon(final Color color) {
    this(11, 11, color);
  }

  /**
   * Create black square color icon 11X11.
   */
  public ColorIcon() {
    this(Color.BLACK);
  }

  @Override
  public final int getIconWidth() {
    return width;
  }

  @Override
  public final int getIconHeight() {
    return height;
  }

  public final void setFillColor(final Color color) {
    // The new color shows on the next paint; the caller must trigger a repaint.
    fillColor = color;
  }

  public final Color getFillColor() {
    return fillColor;
  }

  public final void setColor(final Color color) {
    setFillColor(color);
  }

  public final Color getColor() {
    return getFillColor();
  }

  /**
   * Paints a black frame filled with the fill color.
   */
  @Override
  public final void paintIcon(final Component c, final Graphics g, final int x, final int y) {
    g.setColor(Color.black);
    // The fill is inset by one pixel on each side, leaving a one-pixel black border. For example,
    // an 11x11 icon gets a 9x9 fill.
    g.fillRect(x, y, getIconWidth(), getIconHeight());
    g.setColor(fillColor);
    g.fillRect(x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2);
  }
}
