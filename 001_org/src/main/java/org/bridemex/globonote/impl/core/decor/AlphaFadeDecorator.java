/*
 * Decorates a note window by installing a translucent AlphaBorder on its root pane, keeping the
 * window non-focusable, and widening both insets that NoteBorder reports by five pixels.
 * applyMinimumSize installs the border. paintFrameHighlighted later tunes the border's alpha to
 * the window's always-on-top state, so it depends on applyMinimumSize having run first.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JRootPane;

import org.alpha.swing.border.AlphaBorder;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.SwingCompat;

public final class AlphaFadeDecorator extends NoteBorder
{
  private final int horizontalInset;
  private final int verticalInset;

  public AlphaFadeDecorator()
  {
    // The super calls read the inherited values, because the overrides below return these fields;
    // with an inherited scale of 3, getScale reports 8.
    horizontalInset = super.getScale() + 5;
    verticalInset = super.getBaseWidth() + 5;
  }

  @Override
  protected final void applyMinimumSize(FadingDialog window)
  {
    super.applyMinimumSize(window);
    SwingCompat.getInstance().setFocusable(window, false);
    JRootPane rootPane = window.getRootPane();
    rootPane.setBorder(new AlphaBorder());
  }

  @Override
  protected final void paintFrameHighlighted(Graphics2D g, JComponent target, FadingDialog window, boolean highlighted)
  {
    super.paintFrameHighlighted(g, target, window, highlighted);
    // The cast expects the AlphaBorder set in applyMinimumSize; a null border is skipped.
    AlphaBorder alphaBorder = (AlphaBorder) window.getRootPane().getBorder();
    if(alphaBorder != null)
    {
      float alpha = alphaBorder.getAlpha();
      if(window.isAlwaysOnTop())
      {
        // Alpha is set and the root pane repainted only when the value differs, so repeated
        // painting in the same on-top state schedules no further repaints.
        if(alpha != 0.5F)
        {
          alphaBorder.setAlpha(0.5F);
          window.getRootPane().repaint();
        }
      }  else
      {
        if(alpha != 0.25F)
        {
          alphaBorder.setAlpha(0.25F);
          window.getRootPane().repaint();
        }
      }
    }
  }

  @Override
  public final int getScale()
  {
    return horizontalInset;
  }

  @Override
  public final int getBaseWidth()
  {
    return verticalInset;
  }
}
