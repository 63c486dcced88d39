/*
 * Formats dates, times, fonts and key strokes as display text, and checks date patterns for date
 * or time letters. One shared date format and one shared time format are held statically. The
 * setters change the pattern for every later call, while formatDateWithPattern applies its pattern
 * only for one call.
 */
package org.bridemex.globonote.util;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

public final class Formats {
  /**
   * Starts with the default pattern and locale of SimpleDateFormat; setPattern replaces the
   * pattern for all callers.
   */
  private static SimpleDateFormat defaultFormat;
  private static SimpleDateFormat timeFormat;

  static {
    defaultFormat = new SimpleDateFormat();
    timeFormat = (SimpleDateFormat) DateFormat.getTimeInstance();
  }

  public static void setPattern(String pattern) { defaultFormat.applyPattern(pattern); }
  public static void setTimePattern(String pattern) { timeFormat.applyPattern(pattern); }

  public static String formatDate(Date date) { return defaultFormat.format(date); }
  public static String formatDateWithPattern(String pattern, Date date) {
    String oldPattern;
    
    oldPattern = defaultFormat.toPattern();
    defaultFormat.applyPattern(pattern);
    // The pattern parameter is reused to hold the formatted text, after the old pattern was saved
    // so it can be put back next.
    pattern = defaultFormat.format(date);
    defaultFormat.applyPattern(oldPattern);
    return pattern;
  }
  public static String formatTime(Date date) { return timeFormat.format(date); }

  public static String describeFont(Font font) {
    String desc;

    // Bold and italic text are joined with no separator, so a bold italic 12-point Serif font
    // gives "Serif, BoldItalic, 12".
    desc = font.isPlain()
      ? ", Plain"
      : new StringBuilder(", ")
        .append(font.isBold() ? "Bold" : "")
        .append(font.isItalic() ? "Italic" : "")
        .toString();
    return font.getFamily() + desc + ", " + font.getSize();
  }

  /**
   * String.matches must match the whole pattern, hence the leading and trailing ".*"; any y, M, E
   * or d anywhere, even in quoted text, counts as a date field, so "HH:mm" gives true.
   */
  public static boolean lacksDateFields(String pattern) {
    return !pattern.matches(".*[yMEd].*");
  }

  public static boolean lacksTimeFields(String pattern) {
    return !pattern.matches(".*[HhmsSza].*");
  }

  public static String describeKeyStroke(KeyStroke stroke) {
    StringBuilder buf;
    String delim, key;

    buf = new StringBuilder();
    // The look and feel may supply its own delimiter; "+" is used when it gives none.
    if ((delim = UIManager.getString("MenuItem.acceleratorDelimiter")) == null)
      delim = "+";
    buf.append(KeyEvent.getModifiersExText(stroke.getModifiers()));
    if (!(key = KeyEvent.getKeyText(stroke.getKeyCode())).isEmpty()) {
      // The delimiter is added only between modifier text and key text, so a stroke with no
      // modifiers yields just the key name.
      if (buf.length() > 0)
        buf.append(delim);
      buf.append(key);
    }
    return buf.toString();
  }
}
