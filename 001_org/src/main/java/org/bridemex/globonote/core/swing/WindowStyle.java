/*
 * Base for painters of the note dialog frame; its static helpers derive the frame color and style
 * from the dialog's hover, always-on-top, highlight and floating states, with hover checked first.
 * The scale is read once from the user preferences at construction.
 */
package org.bridemex.globonote.core.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

public abstract class WindowStyle {
  private final int scale;

  public WindowStyle() {
    // 20 normally, 40 when the native decoration preference is true; later preference changes do
    // not affect an existing instance.
    scale = 20
        * (Preferences.userRoot().node("/org/bridemex/globonote").getBoolean("General.showNativeDecoration", false) ? 2 : 1);
  }

  protected void applyMinimumSize(final FadingDialog dlg) {
    // For example the minimum is 60 by 20, or 60 by 40 with native decoration.
    dlg.setMinimumSize(new Dimension(getBaseWidth(), getScale()));
  }

  protected abstract void paintFrame(final Graphics2D g2, final JComponent component, final FadingDialog dlg);

  protected abstract void paintFrameHighlighted(final Graphics2D g2, final JComponent component, final FadingDialog dlg,
      final boolean hightlight);

  protected static Color getFrameColor(final FadingDialog dlg) {
    // Hover wins over always-on-top, and the dialog's own border color is used only when neither
    // applies.
    if (dlg.isHoverActive()) {
      return FadingDialog.inactiveColor;
    } else if (dlg.isAlwaysOnTop()) {
      return FadingDialog.focusColor;
    } else {
      return dlg.getBorderColor();
    }
  }

  protected static int getFrameStyle(final FadingDialog dlg) {
    if (dlg.isHoverActive()) {
      return FadingDialog.sizeMode;
    } else if (dlg.isAlwaysOnTop()) {
      return 2;
    } else {
      return 1;
    }
  }

  protected static boolean shouldDecorate(final FadingDialog dlg) {
    if (dlg.isHighlighted() || (FadingDialog.isRaiseOnFocus() && dlg.isHoverActive())) {
      return true;
    } else {
      return false;
    }
  }

  protected static boolean isAttentionState(final FadingDialog dlg) {
    // Attention is on when hovered, or when highlighted and not floating.
    if (!dlg.isHoverActive() && (!dlg.isHighlighted() || dlg.isFloating())) {
      return false;
    } else {
      return true;
    }
  }

  public int getBaseWidth() {
    return 60;
  }

  public int getScale() {
    return scale;
  }
}
