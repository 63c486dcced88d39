/*
 * Paints a note window's frame and clips the window to a rounded rectangle. The constructor looks
 * up com.sun.awt.AWTUtilities.setWindowShape by reflection. applyMinimumSize registers this object
 * as a component listener, and each resize then reshapes the window to its new size with 6-pixel
 * arcs. Both paint methods draw the frame in the frame color when shouldDecorate allows it, plus
 * gray edges only while the window is always on top.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Method;

import javax.swing.JComponent;

import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.WindowStyle;

/**
 * This class takes care of the rendering of the note border and keeps the window clipped to a rounded shape.
 */
public final class RoundedWindowBorder extends WindowStyle implements ComponentListener
{
  /**
   * The method is static, so it is invoked with a null target.
   */
  private Method setWindowShapeMethod;
  private Color borderColor;

  public RoundedWindowBorder() throws Exception
  {
    setWindowShapeMethod = null;
    borderColor = new Color(118, 118, 118);
    // If the class or the method is unavailable, the exception escapes and no border is
    // constructed.
    setWindowShapeMethod = Class.forName("com.sun.awt.AWTUtilities").getMethod("setWindowShape", Window.class, Shape.class);
  }

  @Override
  protected final void applyMinimumSize(FadingDialog window)
  {
    super.applyMinimumSize(window);
    // Shapes are applied only in componentResized, so the window is rounded on resize events after
    // this registration.
    window.addComponentListener(this);
  }

  @Override
  protected final void paintFrame(Graphics2D g, JComponent target, FadingDialog window)
  {
   
	  boolean hasFrame = shouldDecorate(window);
	  // Shadows the field; it is non-null only while the window is always on top.
	  Color borderColor = activeBorderColor(window);
    if(hasFrame)
    {
    	int borderWidth = getFrameStyle(window);
    	Color frameColor = getFrameColor(window);
      int x1 = 0;
      int y1 = 0;
      int borderWidthShift = borderWidth;
      int x2 = target.getWidth() - 1;
      // The height runs 2 pixels past the component, so the rectangles' bottom edge is not
      // visible; a bottom line is drawn separately at height - 1 in attention state, or when the
      // window is both floating and always on top.
      int y2 = target.getHeight() + 2;
      if(borderWidth > 2)
        throw new IllegalArgumentException("border width cannot be greater than 2");
      BasicStroke thinStroke = new BasicStroke(1.0F);
      g.setColor(frameColor);
      g.setStroke(thinStroke);
      if(isAttentionState(window) || window.isFloating() && window.isAlwaysOnTop())
        g.drawLine(x1, target.getHeight() - 1, x2, target.getHeight() - 1);
      g.drawRoundRect(x1, y1, x2, y2, 6, 6);
      g.drawRect(x1, y1, x2, y2);
      // A width of 2 adds a second, thicker rectangle one pixel in, narrowed by one pixel on the
      // right.
      if(borderWidth > 1)
      {
      	g.setStroke(new BasicStroke(borderWidth));
        x2--;
        y1++;
        g.drawRect(1, 1, x2, y2);
      }
      // Extra frame-colored pixels along the inner right edge, drawn only while the window is
      // always on top.
      if(borderColor != null)
      {
      	g.setStroke(thinStroke);
        g.drawLine(x2 - 1, y1, x2 - 1, y2);
        g.drawLine(x2 - 2, borderWidthShift, x2 - 2, borderWidthShift);
      }
    }
    if(borderColor != null)
    {
    	g.setColor(borderColor);
      g.setStroke(new BasicStroke(1.0F));
      // The gray right edge starts at y 2 with a frame and at y 3 without one.
      if(hasFrame)
        g.drawLine(target.getWidth() - 1, 2, target.getWidth() - 1, target.getHeight());
      else
      	g.drawLine(target.getWidth() - 1, 3, target.getWidth() - 1, target.getHeight());
    }
  }

  @Override
  protected final void paintFrameHighlighted(Graphics2D g, JComponent target, FadingDialog window, boolean isHighlighted)
  {
    boolean hasFrame;

    hasFrame = shouldDecorate(window);

    if(hasFrame)
    {
      int borderWidth = getFrameStyle(window);
      Color frameColor = getFrameColor(window);
      // Unhighlighted, the rectangle spans y -3 to height - 1, which puts its top edge outside the
      // component; highlighted, it spans 0 to height - 1 and the top edge shows. With a height of
      // 100, the unhighlighted rectangle runs from -3 to 99.
      int minY = isHighlighted ? 0 : -3;
      int maxY = isHighlighted ? target.getHeight() - 1 : target.getHeight() + 2;
      int maxX = target.getWidth() - 1;
      if(borderWidth > 2)
        throw new IllegalArgumentException("border width cannot be greater than 2");
      g.setColor(frameColor);
      BasicStroke thinStroke = new BasicStroke(1.0F);
      g.setStroke(thinStroke);

      g.drawRoundRect(0, minY, maxX, maxY, 6, 6);
      g.drawRect(0, minY, maxX, maxY);
      if(borderWidth > 1)
      {
        g.setStroke(new BasicStroke(borderWidth));
        maxX--;
        if(isHighlighted)
        {
          minY++;
          maxY--;
        }
        g.drawRect(1, minY, maxX, maxY);
      } else
      if(maxY == 3)
      {
        // Reached for width 1 when maxY is 3, that is, a highlighted height of 4 or an
        // unhighlighted height of 1; it sets the two pixels beside the top corners.
        g.drawLine(1, 0, 1, 0);
        g.drawLine(maxX - 1, 0, maxX - 1, 0);
      }

      // An inner right edge, a line just above the bottom and a corner pixel in the frame color,
      // drawn only while the window is always on top.
      if(activeBorderColor(window) != null)
      {
        g.setStroke(thinStroke);
        g.drawLine(maxX - 1, minY, maxX - 1, maxY);
        g.drawLine(0, target.getHeight() - (borderWidth + 1), target.getWidth() - 3, target.getHeight() - (borderWidth + 1));
        g.drawLine(target.getWidth() - (borderWidth + 2), target.getHeight() - (borderWidth + 2), target.getWidth() - (borderWidth + 2), target.getHeight() - (borderWidth + 2));
        if(isHighlighted)
          g.drawLine(target.getWidth() - (borderWidth + 2), borderWidth, target.getWidth() - (borderWidth + 2), borderWidth);
      }
    }

    // The gray right edge starts at y 2 when highlighted and at y 0 otherwise.
    int butttPos = 0;
    if(isHighlighted)
      butttPos = 2;

    Color borderColor = activeBorderColor(window);
    if(borderColor != null)
    {
      g.setColor(borderColor);
      g.setStroke(new BasicStroke(1.0F));
      g.drawLine(target.getWidth() - 1, butttPos, target.getWidth() - 1, target.getHeight() - 1);
      if(hasFrame)
        g.drawLine(2, target.getHeight() - 1, target.getWidth() - 1, target.getHeight() - 1);
      else
      	g.drawLine(3, target.getHeight() - 1, target.getWidth() - 1, target.getHeight() - 1);
      g.drawLine(target.getWidth() - 2, target.getHeight() - 2, target.getWidth() - 2, target.getHeight() - 2);
    }
  }

  private Color activeBorderColor(FadingDialog window)
  {
    if(window.isAlwaysOnTop())
      return borderColor;
    else
      return null;
  }

  @Override
  public final void componentShown(ComponentEvent ignore)
  {
  }

  @Override
  public final void componentResized(ComponentEvent e)
  {
    Window window = (Window) e.getComponent();
    RoundRectangle2D.Float shape = new RoundRectangle2D.Float(0, 0, window.getWidth(), window.getHeight(), 6, 6);

    try
    {
      // The shape matches the current size with the same 6-pixel arcs as the drawn round
      // rectangles; any failure is only printed.
      setWindowShapeMethod.invoke(null, window, shape);
    } catch(Exception ex)
    {
    	ex.printStackTrace();
    }

  }

  @Override
  public final void componentMoved(ComponentEvent ignore)
  {
  }

  @Override
  public final void componentHidden(ComponentEvent ignore)
  {
  }

}
