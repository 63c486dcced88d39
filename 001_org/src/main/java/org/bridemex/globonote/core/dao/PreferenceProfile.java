/*
 * Saves and loads a note template as a properties file and applies it to notes. read and write
 * mirror each other: plain keys hold the title, lock flag, group path, bounds, colours and flags,
 * and attribute sets are Base64 text of DataConverter's byte form. Descriptor attributes and extra
 * preferences go under "a." and "p." prefixes. The group is stored as its chain of names below the
 * root and read back as a detached chain, not the live group. Equality follows the file when
 * either side has one, else the name.
 */
package org.bridemex.globonote.core.dao;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Objects;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.bridemex.globonote.util.DataConverter;

/**
 * A named note template (descriptor and look), kept in a .profile file (a properties file).
 */
public class PreferenceProfile {

  private static final Logger logger = Logger.getLogger(PreferenceProfile.class);

  private String name;
  private File file;
  /**
   * Final references to mutable objects; applyToNote copies from the preference rather than
   * sharing it with the note.
   */
  private final NoteDescriptor descriptor;
  private final NotePreference preference;

  public PreferenceProfile(NoteDescriptor descriptor, NotePreference preference) {
    this.descriptor = descriptor;
    this.preference = preference;
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public File getFile() { return file; }
  public void setFile(File file) { this.file = file; }
  public NoteDescriptor getDescriptor() { return descriptor; }
  public NotePreference getPreference() { return preference; }

  /** Gives the note this profile's look, locking and attributes; the note keeps its bounds. */
  public void applyToNote(Note note) {
    // Bounds are saved first because copy overwrites them with the profile's; putting them back
    // keeps the note's place and size.
    Rectangle bounds = note.getPreference().getBounds();
    note.getPreference().copy(preference);
    note.getPreference().setBounds(bounds);
    // Attributes are set one by one, so any attribute the note has that the profile lacks stays on
    // the note.
    note.getDescriptor().setLocked(descriptor.isLocked());
    for (String key : descriptor.getAttributeKeys())
      note.getDescriptor().setAttribute(key, descriptor.getAttributeInString(key));
  }

  /** A profile is the file it is stored in; profiles without a file are equal by name. */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof PreferenceProfile)) return false;
    PreferenceProfile other = (PreferenceProfile) o;
    // If either side has a file, both need equal files, so a profile with a file and one without
    // are unequal even with the same name; two profiles with neither file nor name are never
    // equal.
    if (file != null || other.file != null) return file != null && file.equals(other.file);
    return name != null && name.equals(other.name);
  }

  @Override
  public int hashCode() {
    // Mirrors equals: the file's hash when there is a file, else the name's hash, which is 0 for a
    // null name.
    return file != null ? file.hashCode() : Objects.hashCode(name);
  }

  @Override
  public String toString() {
    return name;
  }

  /** @return the profile, or null when the file cannot be read */
  public static PreferenceProfile read(File file) {
    Properties pp = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      pp.load(in);
      NoteDescriptor d = new NoteDescriptor();
      NotePreference p = new NotePreference();
      d.setTitle(pp.getProperty("title", ""));
      d.setLocked(Boolean.parseBoolean(pp.getProperty("locked")));
      d.setGroup(readGroup(pp.getProperty("group")));
      String s;
      if ((s = pp.getProperty("bounds")) != null) p.setBounds(DataConverter.parseRectangle(s));
      if ((s = pp.getProperty("borderColor")) != null) p.setBorderColor(DataConverter.parseColor(s));
      if ((s = pp.getProperty("titleAttributeSet")) != null)
        p.setTitleAttributeSet(DataConverter.deserializeAttributes(Base64.getDecoder().decode(s)));
      if ((s = pp.getProperty("bodyAttributeSet")) != null)
        p.setBodyAttributeSet(DataConverter.deserializeAttributes(Base64.getDecoder().decode(s)));
      p.setTitleBackground(pp.getProperty("titleBackground"));
      p.setBodyBackground(pp.getProperty("bodyBackground"));
      // A missing flag key parses as false, so a file lacking it yields that flag off rather than
      // the default look's value.
      p.setAlwaysOnTop(Boolean.parseBoolean(pp.getProperty("alwaysOnTop")));
      p.setBorderVisible(Boolean.parseBoolean(pp.getProperty("borderVisible")));
      p.setDateCreatedVisible(Boolean.parseBoolean(pp.getProperty("dateCreatedVisible")));
      p.setGroupIconVisible(Boolean.parseBoolean(pp.getProperty("groupIconVisible")));
      p.setRollDownWhenHover(Boolean.parseBoolean(pp.getProperty("rollDownWhenHover")));
      p.setRollUpWhenLoseFocus(Boolean.parseBoolean(pp.getProperty("rollUpWhenLoseFocus")));
      p.setTitleBarVisible(Boolean.parseBoolean(pp.getProperty("titleBarVisible")));
      // "a." maps to a descriptor attribute and "p." to an extra preference, with the prefix cut
      // off, e.g. "p.Note.transparency" becomes extra key "Note.transparency"; other keys not read
      // above are ignored.
      for (String key : pp.stringPropertyNames()) {
        if (key.startsWith("a."))
          d.setAttribute(key.substring(2), pp.getProperty(key));
        else if (key.startsWith("p."))
          p.setExtraPreference(key.substring(2), pp.getProperty(key));
      }
      PreferenceProfile profile = new PreferenceProfile(d, p);
      // A stored name wins; without one the file name minus a trailing .profile is used, e.g.
      // Work.profile gives Work.
      profile.setName(pp.getProperty("name", file.getName().replaceFirst("\\.profile$", "")));
      return profile;
    } catch (Exception e) {
      // Any failure, including a malformed value or bad Base64, is logged and yields null rather
      // than a partial profile.
      logger.error("Cannot read profile " + file, e);
      return null;
    }
  }

  /** The names from below the root down to the group, one a line; empty for the root. */
  private static String formatGroup(Group group) {
    StringBuilder path = new StringBuilder();
    // Walks up to just below the root, inserting each name at the front, so group B under A under
    // the root gives "A", newline, "B"; the root or null gives an empty string.
    for (Group g = group; g != null && g.getParent() != null; g = g.getParent())
      path.insert(0, g.getName() + (path.length() == 0 ? "" : "\n"));
    return path.toString();
  }

  /**
   * A detached copy of the stored group's chain of names, under a copy of the root, for the
   * controller to match by name; the root itself when no group below it was stored.
   */
  private static Group readGroup(String path) {
    // An empty or missing path means the root itself, returned as the live root instance.
    if (path == null || path.isEmpty()) return Group.getRoot();
    // A new group with the root's id and name, so the chain can be matched against the real root
    // without being linked into it.
    Group group = new Group(Group.getRoot().getId(), Group.getRoot().getName());
    // Each name becomes a child of the previous group, so "A", newline, "B" yields B whose parent
    // is A whose parent is the root copy; the deepest group is returned.
    for (String name : path.split("\n")) {
      Group child = new Group();
      child.setName(name);
      child.setParent(group);
      group = child;
    }
    return group;
  }

  /** Writes the profile; a failure is logged. */
  public static void write(PreferenceProfile profile, File file) {
    NoteDescriptor d = profile.getDescriptor();
    NotePreference p = profile.getPreference();
    Properties pp = new Properties();
    // Nullable values are written only when present; on read a missing title becomes the empty
    // string and other missing ones stay null.
    if (profile.getName() != null) pp.setProperty("name", profile.getName());
    if (d.getTitle() != null) pp.setProperty("title", d.getTitle());
    pp.setProperty("locked", Boolean.toString(d.isLocked()));
    if (d.getGroup() != null) pp.setProperty("group", formatGroup(d.getGroup()));
    if (p.getBounds() != null) pp.setProperty("bounds", DataConverter.formatRectangle(p.getBounds()));
    if (p.getBorderColor() != null) pp.setProperty("borderColor", DataConverter.formatColor(p.getBorderColor()));
    // Attribute sets are always written, as Base64 so the serialized bytes fit in a text
    // properties file.
    pp.setProperty("titleAttributeSet",
        Base64.getEncoder().encodeToString(DataConverter.serializeAttributes(p.getTitleAttributeSet())));
    pp.setProperty("bodyAttributeSet",
        Base64.getEncoder().encodeToString(DataConverter.serializeAttributes(p.getBodyAttributeSet())));
    if (p.getTitleBackground() != null) pp.setProperty("titleBackground", p.getTitleBackground());
    if (p.getBodyBackground() != null) pp.setProperty("bodyBackground", p.getBodyBackground());
    pp.setProperty("alwaysOnTop", Boolean.toString(p.isAlwaysOnTop()));
    pp.setProperty("borderVisible", Boolean.toString(p.isBorderVisible()));
    pp.setProperty("dateCreatedVisible", Boolean.toString(p.isDateCreatedVisible()));
    pp.setProperty("groupIconVisible", Boolean.toString(p.isGroupIconVisible()));
    pp.setProperty("rollDownWhenHover", Boolean.toString(p.isRollDownWhenHover()));
    pp.setProperty("rollUpWhenLoseFocus", Boolean.toString(p.isRollUpWhenLoseFocus()));
    pp.setProperty("titleBarVisible", Boolean.toString(p.isTitleBarVisible()));
    // The "a." and "p." prefixes keep these apart from the fixed keys and are stripped again by
    // read.
    for (String key : d.getAttributeKeys()) pp.setProperty("a." + key, d.getAttributeInString(key));
    for (String key : p.getExtraPreferenceKeys()) pp.setProperty("p." + key, p.getExtraPreference(key));
    // Properties.store escapes the newlines in the group path, so the multi-line value is read
    // back intact.
    try (OutputStream out = new FileOutputStream(file)) {
      pp.store(out, "Note preference profile");
    } catch (Exception e) {
      logger.error("Cannot write profile " + file, e);
    }
  }
}
