/*
 * Holds a note's look and manages one shared default look that is cached from the user preference
 * node. The look covers bounds, border colour, title and body styling, visibility and roll flags,
 * and free-form string preferences. The boolean constructor copies the cached default, which
 * getDefault loads lazily by layering stored keys over createBuiltInDefault.
 * setAsDefaultPreference writes a look to the node and then calls modified, which drops the cache
 * and stamps the time so the next request reloads. Fonts and title/body colours have no fields of
 * their own: they are read from and written into the two attribute sets.
 */
package org.bridemex.globonote.core.dao;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.bridemex.globonote.util.DataConverter;

/**
 * The look of a note: bounds, colours, fonts, visibility flags and extra key/value preferences.
 * Colours and fonts of the title and body live in their attribute sets. The default look is kept
 * in the shared preference node under the "Note.*" keys.
 */
public class NotePreference {

  /**
   * Path of the preference node used by both readDefault and setAsDefaultPreference; the two must
   * agree or saved defaults would not be read back.
   */
  private static final String NODE = "/org/bridemex/globonote";
  /** Extra preferences that are part of the default look. */
  private static final String[] DEFAULT_EXTRA_KEYS = { "Note.bodyBgColor2", "Note.bodyBackgroundType",
      "Note.titleBgColor2", "Note.titleBackgroundType", "Note.alsoRollWidth", "Note.transparency" };

  /** Read from the preference node when first needed and after modified(). */
  private static NotePreference defaultPreference;
  /**
   * Set when the class loads and again by each modified() call, so a caller holding an earlier
   * timestamp can tell the default has changed since.
   */
  private static long defaultPreferenceLastModified = System.currentTimeMillis();

  private Rectangle bounds;
  private Color borderColor;
  /**
   * Title font family, size, bold, italic and colours live here rather than in fields; copy and
   * the setter install a fresh copy, so edits through another preference do not reach it, while
   * the getter hands out this live set.
   */
  private MutableAttributeSet titleAttributeSet = new SimpleAttributeSet();
  private MutableAttributeSet bodyAttributeSet = new SimpleAttributeSet();
  private String titleBackground;
  private String bodyBackground;
  private boolean alwaysOnTop;
  private boolean borderVisible;
  private boolean dateCreatedVisible;
  private boolean groupIconVisible;
  private boolean rollDownWhenHover;
  private boolean rollUpWhenLoseFocus;
  private boolean titleBarVisible;
  private boolean ignoreLastModified;
  /**
   * A Hashtable cannot hold null values, which is why setExtraPreference(String, String) removes
   * the key on null instead of storing it.
   */
  private Hashtable<String, String> extraPreferences = new Hashtable<String, String>();

  /** A blank preference. */
  public NotePreference() {
  }

  /** @param useDefault true for a copy of the current default preference */
  public NotePreference(boolean useDefault) {
    // Copies from the cached default rather than reading the node, and copy duplicates the mutable
    // parts, so later edits to this note do not change the default.
    if (useDefault) copy(getDefault());
  }

  /**
   * Synchronized with modified() so a reload and a reset cannot interleave; the node is read only
   * while the cache is null, that is on first use and after each modified().
   */
  private static synchronized NotePreference getDefault() {
    if (defaultPreference == null) defaultPreference = readDefault();
    return defaultPreference;
  }

  /**
   * Starts from createBuiltInDefault and overlays whatever the node holds; a key absent from the
   * node leaves the built-in value, and flags fall back to the defaults given to getBoolean, e.g.
   * alwaysOnTop true, rollUpWhenLoseFocus false.
   */
  private static NotePreference readDefault() {
    Preferences node = Preferences.userRoot().node(NODE);
    NotePreference p = createBuiltInDefault();
    // Bounds and border colour share one try: a bad bounds string skips the colour read as well,
    // while good bounds followed by a bad colour keep the new bounds and the built-in colour.
    try {
      String s;
      if ((s = node.get("Note.bound", null)) != null) p.bounds = DataConverter.parseRectangle(s);
      if ((s = node.get("Note.borderColor", null)) != null) p.borderColor = DataConverter.parseColor(s);
    } catch (RuntimeException e) {
      // a malformed value keeps the built-in one
    }
    // A stored attribute set replaces the built-in fonts and colours rather than merging with
    // them, since the setter swaps in a copy of the deserialized set.
    byte[] b;
    if ((b = node.getByteArray("Note.titleAttributeSet", null)) != null)
      p.setTitleAttributeSet(DataConverter.deserializeAttributes(b));
    if ((b = node.getByteArray("Note.bodyAttributeSet", null)) != null)
      p.setBodyAttributeSet(DataConverter.deserializeAttributes(b));
    // The built-in look has no background strings, so a missing key leaves these null.
    p.titleBackground = node.get("Note.titleBackground", null);
    p.bodyBackground = node.get("Note.bodyBackground", null);
    p.alwaysOnTop = node.getBoolean("Note.alwaysOnTop", true);
    p.rollUpWhenLoseFocus = node.getBoolean("Note.rollUpWhenLoseFocus", false);
    p.rollDownWhenHover = node.getBoolean("Note.rollDownWhenHover", false);
    // This field is kept under the key Note.showDateCreatedInTitle, not one matching its name;
    // setAsDefaultPreference writes the same key.
    p.dateCreatedVisible = node.getBoolean("Note.showDateCreatedInTitle", true);
    p.borderVisible = node.getBoolean("Note.borderVisible", true);
    p.titleBarVisible = node.getBoolean("Note.titleBarVisible", true);
    p.groupIconVisible = node.getBoolean("Note.groupIconVisible", true);
    // A key missing from the node gives null, and setExtraPreference then removes it, so the
    // default simply lacks that extra key.
    for (String key : DEFAULT_EXTRA_KEYS)
      p.setExtraPreference(key, node.get(key, null));
    return p;
  }

  /**
   * The fallback for any value the node lacks: a 220 by 200 box at 100,100, an 11-point bold
   * sans-serif title and a 12-point plain body, black text on the given RGB colours. Flags stay
   * false here; readDefault supplies their defaults.
   */
  private static NotePreference createBuiltInDefault() {
    NotePreference p = new NotePreference();
    p.bounds = new Rectangle(100, 100, 220, 200);
    p.borderColor = new Color(200, 180, 90);
    p.setTitleFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
    p.setTitleBGColor(new Color(255, 240, 120));
    p.setTitleFGColor(Color.black);
    p.setBodyFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
    p.setBodyBGColor(new Color(255, 255, 170));
    p.setBodyFGColor(Color.black);
    return p;
  }

  /** Makes the given look the default and stores it in the preference node. */
  public static void setAsDefaultPreference(NotePreference p) {
    // Values that can be null go through putOrRemove, so clearing one in the look deletes its key
    // and readDefault then falls back to the built-in value; attribute sets and flags are always
    // written.
    Preferences node = Preferences.userRoot().node(NODE);
    putOrRemove(node, "Note.bound", p.bounds == null ? null : DataConverter.formatRectangle(p.bounds));
    putOrRemove(node, "Note.borderColor", p.borderColor == null ? null : DataConverter.formatColor(p.borderColor));
    node.putByteArray("Note.titleAttributeSet", DataConverter.serializeAttributes(p.titleAttributeSet));
    node.putByteArray("Note.bodyAttributeSet", DataConverter.serializeAttributes(p.bodyAttributeSet));
    putOrRemove(node, "Note.titleBackground", p.titleBackground);
    putOrRemove(node, "Note.bodyBackground", p.bodyBackground);
    node.putBoolean("Note.alwaysOnTop", p.alwaysOnTop);
    node.putBoolean("Note.rollUpWhenLoseFocus", p.rollUpWhenLoseFocus);
    node.putBoolean("Note.rollDownWhenHover", p.rollDownWhenHover);
    node.putBoolean("Note.showDateCreatedInTitle", p.dateCreatedVisible);
    node.putBoolean("Note.borderVisible", p.borderVisible);
    node.putBoolean("Note.titleBarVisible", p.titleBarVisible);
    node.putBoolean("Note.groupIconVisible", p.groupIconVisible);
    // Only the keys in DEFAULT_EXTRA_KEYS are saved; any other extra preference in p stays out of
    // the default.
    for (String key : DEFAULT_EXTRA_KEYS)
      putOrRemove(node, key, p.getExtraPreference(key));
    // Must follow the writes: it clears the cache so the next getDefault re-reads the node and
    // sees these values.
    modified();
  }

  /**
   * Preferences.put rejects a null value, so null becomes removal of the key.
   */
  private static void putOrRemove(Preferences node, String key, String value) {
    if (value == null) node.remove(key);
    else node.put(key, value);
  }

  /** Marks the defaults as changed, e.g. after a general preference that they follow changed. */
  public static synchronized void modified() {
    // Clearing the cache rather than reloading defers the node read to the next getDefault call.
    defaultPreference = null;
    defaultPreferenceLastModified = System.currentTimeMillis();
  }

  public static long getDefaultPreferenceLastModified() {
    return defaultPreferenceLastModified;
  }

  /** Makes this preference a copy of the given one. */
  public void copy(NotePreference ref) {
    // Rectangle and both attribute sets are mutable, so they are copied; colours and strings are
    // shared because Color and String are immutable. The extra map is copied too, so the two
    // preferences can change independently afterwards.
    bounds = ref.bounds == null ? null : new Rectangle(ref.bounds);
    borderColor = ref.borderColor;
    titleAttributeSet = new SimpleAttributeSet(ref.titleAttributeSet);
    bodyAttributeSet = new SimpleAttributeSet(ref.bodyAttributeSet);
    titleBackground = ref.titleBackground;
    bodyBackground = ref.bodyBackground;
    alwaysOnTop = ref.alwaysOnTop;
    borderVisible = ref.borderVisible;
    dateCreatedVisible = ref.dateCreatedVisible;
    groupIconVisible = ref.groupIconVisible;
    rollDownWhenHover = ref.rollDownWhenHover;
    rollUpWhenLoseFocus = ref.rollUpWhenLoseFocus;
    titleBarVisible = ref.titleBarVisible;
    extraPreferences = new Hashtable<String, String>(ref.extraPreferences);
  }

  /**
   * Builds a Font from the set's family, size and bold/italic flags; StyleConstants gives its own
   * defaults for unset attributes, so a blank set still yields a font. Bold and italic together
   * give style BOLD | ITALIC, which is 3.
   */
  private static Font getFont(AttributeSet a) {
    return new Font(StyleConstants.getFontFamily(a),
        (StyleConstants.isBold(a) ? Font.BOLD : 0) | (StyleConstants.isItalic(a) ? Font.ITALIC : 0),
        StyleConstants.getFontSize(a));
  }

  /**
   * Only these four attributes are written, so colours already in the set stay as they are.
   */
  private static void setFont(MutableAttributeSet a, Font f) {
    StyleConstants.setFontFamily(a, f.getFamily());
    StyleConstants.setFontSize(a, f.getSize());
    StyleConstants.setBold(a, f.isBold());
    StyleConstants.setItalic(a, f.isItalic());
  }

  /**
   * Null when the set holds no such attribute, e.g. the title background of a blank
   * NotePreference.
   */
  private static Color getColor(AttributeSet a, Object key) {
    return (Color) a.getAttribute(key);
  }

  public Rectangle getBounds() { return bounds; }
  public void setBounds(Rectangle bounds) { this.bounds = bounds; }
  public Color getBorderColor() { return borderColor; }
  public void setBorderColor(Color borderColor) { this.borderColor = borderColor; }

  public MutableAttributeSet getTitleAttributeSet() { return titleAttributeSet; }
  /**
   * Stores a copy, never the caller's set, and turns null into an empty set, so the field is never
   * null and later edits to the argument do not leak in.
   */
  public void setTitleAttributeSet(MutableAttributeSet a) { titleAttributeSet = a == null ? new SimpleAttributeSet() : new SimpleAttributeSet(a); }
  public MutableAttributeSet getBodyAttributeSet() { return bodyAttributeSet; }
  public void setBodyAttributeSet(MutableAttributeSet a) { bodyAttributeSet = a == null ? new SimpleAttributeSet() : new SimpleAttributeSet(a); }

  public Font getTitleFont() { return getFont(titleAttributeSet); }
  public void setTitleFont(Font font) { setFont(titleAttributeSet, font); }
  public Font getBodyFont() { return getFont(bodyAttributeSet); }
  public void setBodyFont(Font font) { setFont(bodyAttributeSet, font); }

  public Color getTitleBGColor() { return getColor(titleAttributeSet, StyleConstants.Background); }
  public void setTitleBGColor(Color c) { StyleConstants.setBackground(titleAttributeSet, c); }
  public Color getTitleFGColor() { return getColor(titleAttributeSet, StyleConstants.Foreground); }
  public void setTitleFGColor(Color c) { StyleConstants.setForeground(titleAttributeSet, c); }
  public Color getBodyBGColor() { return getColor(bodyAttributeSet, StyleConstants.Background); }
  public void setBodyBGColor(Color c) { StyleConstants.setBackground(bodyAttributeSet, c); }
  public Color getBodyFGColor() { return getColor(bodyAttributeSet, StyleConstants.Foreground); }
  public void setBodyFGColor(Color c) { StyleConstants.setForeground(bodyAttributeSet, c); }

  public String getTitleBackground() { return titleBackground; }
  public void setTitleBackground(String s) { titleBackground = s; }
  public String getBodyBackground() { return bodyBackground; }
  public void setBodyBackground(String s) { bodyBackground = s; }

  public boolean isAlwaysOnTop() { return alwaysOnTop; }
  public void setAlwaysOnTop(boolean on) { alwaysOnTop = on; }
  public boolean isBorderVisible() { return borderVisible; }
  public void setBorderVisible(boolean on) { borderVisible = on; }
  public boolean isDateCreatedVisible() { return dateCreatedVisible; }
  public void setDateCreatedVisible(boolean on) { dateCreatedVisible = on; }
  public boolean isGroupIconVisible() { return groupIconVisible; }
  public void setGroupIconVisible(boolean on) { groupIconVisible = on; }
  public boolean isRollDownWhenHover() { return rollDownWhenHover; }
  public void setRollDownWhenHover(boolean on) { rollDownWhenHover = on; }
  public boolean isRollUpWhenLoseFocus() { return rollUpWhenLoseFocus; }
  public void setRollUpWhenLoseFocus(boolean on) { rollUpWhenLoseFocus = on; }
  public boolean isTitleBarVisible() { return titleBarVisible; }
  public void setTitleBarVisible(boolean on) { titleBarVisible = on; }
  public void setIgnoreLastModified(boolean ignore) { ignoreLastModified = ignore; }

  public String[] getExtraPreferenceKeys() {
    // A snapshot array; later changes to the map do not alter it.
    return extraPreferences.keySet().toArray(new String[0]);
  }

  public String getExtraPreference(String key) {
    return extraPreferences.get(key);
  }

  public String getExtraPreferenceInString(String key) {
    return extraPreferences.get(key);
  }

  public String getExtraPreferenceInString(String key, String def) {
    String v = extraPreferences.get(key);
    return v == null ? def : v;
  }

  public boolean getExtraPreferenceInBoolean(String key) {
    // An absent key or any text other than a case-insensitive "true" yields false.
    return Boolean.parseBoolean(extraPreferences.get(key));
  }

  public boolean getExtraPreferenceInBoolean(String key, boolean def) {
    String v = extraPreferences.get(key);
    // The default applies only when the key is absent; a stored non-boolean string gives false,
    // not def.
    return v == null ? def : Boolean.parseBoolean(v);
  }

  public float getExtraPreferenceInFloat(String key, float def) {
    try {
      // A missing key makes parseFloat throw NullPointerException and text such as "abc" a
      // NumberFormatException; both return def.
      return Float.parseFloat(extraPreferences.get(key));
    } catch (NullPointerException | NumberFormatException e) {
      return def;
    }
  }

  /** @return the colour, or null when absent or stored as "null" */
  public Color getExtraPreferenceInColor(String key) {
    try {
      // Any runtime failure while parsing, such as a malformed stored string, also yields null.
      return DataConverter.parseColor(extraPreferences.get(key));
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** A null value removes the preference. */
  public void setExtraPreference(String key, String value) {
    if (value == null) extraPreferences.remove(key);
    else extraPreferences.put(key, value);
  }

  public void setExtraPreference(String key, boolean value) {
    // Stored as "true" or "false", which getExtraPreferenceInBoolean reads back.
    extraPreferences.put(key, Boolean.toString(value));
  }

  public void setExtraPreference(String key, float value) {
    // Kept in Float.toString form, e.g. 0.75f is stored as "0.75", which getExtraPreferenceInFloat
    // parses back.
    extraPreferences.put(key, Float.toString(value));
  }

  /** A null colour is stored as the string "null". */
  public void setExtraPreference(String key, Color value) {
    extraPreferences.put(key, value == null ? "null" : DataConverter.formatColor(value));
  }

  /** Drops the references held, once the note is gone. */
  public void release() {
    // Only the extra map is emptied; bounds, colours and attribute sets stay in place.
    extraPreferences.clear();
  }
}
