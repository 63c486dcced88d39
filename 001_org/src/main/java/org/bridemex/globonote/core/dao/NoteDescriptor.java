/*
 * Describes one note apart from its content and look, and keeps a static default descriptor for
 * new notes. The default is seeded at class load with the title from the shared preference node.
 * Descriptors built with useDefault copy its title, group, locked flag and attributes.
 * setAsDefaultDescriptor swaps in a copy, writes the title back and stamps the change time. The
 * setters for title, group, locked flag, password flag and attributes move lastModified to now
 * through touch, unless ignoreLastModified is set; status, date and counter setters leave it
 * alone. The formatted creation date is cached until the date changes or clearDateFormatCache is
 * called.
 */
package org.bridemex.globonote.core.dao;

import java.util.Date;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import org.bridemex.globonote.util.Formats;

/**
 * Everything known about a note except its content and look: id, title, group, status, dates,
 * counters, alarm and free-form attributes.
 */
public class NoteDescriptor {

  public enum Status {
    SHOW, HIDE, PARK
  }

  /** The default title is kept in the shared preference node. */
  private static NoteDescriptor defaultDescriptor = new NoteDescriptor();
  static {
    // An absent key gives an empty title. The default's group stays null, so copies resolve it
    // when they are built.
    defaultDescriptor.title = Preferences.userRoot().node("/org/bridemex/globonote").get("Note.defaultTitle", "");
  }
  /**
   * Starts at class-load time and moves on each setAsDefaultDescriptor, so callers can compare it
   * with a time they stored to see whether the default changed since.
   */
  private static long defaultDescriptorLastModified = System.currentTimeMillis();

  private int id;
  private String title = "";
  private Status status = Status.SHOW;
  private Group group;
  private Date dateCreated = new Date();
  /**
   * Starts as the very Date object of dateCreated. touch assigns a new Date instead of changing
   * it, so the two only part by reassignment.
   */
  private Date lastModified = dateCreated;
  private Date contentModifiedDate;
  private Date lastHideDate;
  private Date lastShowDate;
  private Date lastReadDate;
  private Date lastCompleted;
  private int readCount;
  private short noteType;
  private boolean locked;
  private boolean passwordProtected;
  private boolean showByAlarm;
  private boolean groupAutoAssigned;
  private boolean ignoreLastModified;
  private AlarmInfo alarmInfo = new AlarmInfo();
  private Hashtable<String, String> attributes = new Hashtable<String, String>();
  /**
   * Null means not formatted yet; filled lazily by getFormattedDateCreated.
   */
  private String formattedDateCreated;

  /** A blank descriptor. */
  public NoteDescriptor() {
  }

  /**
   * @param useDefault true for a copy of the current default descriptor (title, group, locked and
   *          attributes); false for a blank one
   */
  public NoteDescriptor(boolean useDefault) {
    // The group is resolved now, so a later Group.setDefaultGroup does not reach existing
    // descriptors. Attributes are copied entry by entry, so later edits to the default's table do
    // not show here.
    if (useDefault) {
      NoteDescriptor d = defaultDescriptor;
      title = d.title;
      // With no group in the default, the current Group default applies, which is the root until
      // one is set.
      group = d.group == null ? Group.getDefaultGroup() : d.group;
      locked = d.locked;
      attributes.putAll(d.attributes);
    }
  }

  public static void setAsDefaultDescriptor(NoteDescriptor descriptor) {
    // Copying into a fresh descriptor keeps later edits to the argument from changing the default.
    // The group is kept as given, even null, and resolved by the constructor.
    NoteDescriptor d = new NoteDescriptor();
    d.title = descriptor.title;
    d.group = descriptor.group;
    d.locked = descriptor.locked;
    d.attributes.putAll(descriptor.attributes);
    defaultDescriptor = d;
    // Preferences.put rejects a null value, so a null title is stored as "".
    Preferences.userRoot().node("/org/bridemex/globonote").put("Note.defaultTitle", d.title == null ? "" : d.title);
    defaultDescriptorLastModified = System.currentTimeMillis();
  }

  public static long getDefaultDescriptorLastModified() {
    return defaultDescriptorLastModified;
  }

  private void touch() {
    // While the flag is set, touching setters still change their field but keep the old
    // lastModified.
    if (!ignoreLastModified) {
      lastModified = new Date();
    }
  }

  public int getId() { return id; }
  /** Set by the note store when the note is added. */
  public void setId(int id) { this.id = id; }

  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; touch(); }

  public Status getStatus() { return status; }
  /**
   * Unlike setTitle, a status change does not touch lastModified.
   */
  public void setStatus(Status status) { this.status = status; }

  public Group getGroup() { return group; }
  public void setGroup(Group group) { this.group = group; touch(); }

  public Date getDateCreated() { return dateCreated; }
  /**
   * Dropping the cache makes the next getFormattedDateCreated format the new date; with a null
   * date it returns null.
   */
  public void setDateCreated(Date dateCreated) { this.dateCreated = dateCreated; formattedDateCreated = null; }

  public String getFormattedDateCreated() {
    if (formattedDateCreated == null && dateCreated != null) {
      formattedDateCreated = Formats.formatDate(dateCreated);
    }
    return formattedDateCreated;
  }

  /** Forgets the formatted creation date, after the date format changed. */
  public void clearDateFormatCache() {
    formattedDateCreated = null;
  }

  public Date getLastModified() { return lastModified; }
  public void setLastModified(Date lastModified) { this.lastModified = lastModified; }

  public Date getContentModifiedDate() { return contentModifiedDate; }
  /**
   * @param touch true to also move the last-modified date to now
   */
  public void setContentModifiedDate(Date date, boolean touch) {
    contentModifiedDate = date;
    // The content date is set either way; only the flag decides whether lastModified moves too.
    if (touch) touch();
  }

  public Date getLastHideDate() { return lastHideDate; }
  public void setLastHideDate(Date date) { lastHideDate = date; }
  public Date getLastShowDate() { return lastShowDate; }
  public void setLastShowDate(Date date) { lastShowDate = date; }
  public Date getLastReadDate() { return lastReadDate; }
  public void setLastReadDate(Date date) { lastReadDate = date; }
  public Date getLastCompleted() { return lastCompleted; }
  public void setLastCompleted(Date date) { lastCompleted = date; }

  public int getReadCount() { return readCount; }
  public void setReadCount(int readCount) { this.readCount = readCount; }

  /** Counts one more reading, dated now. */
  public void incrementReadCount() {
    readCount++;
    // Reading updates the read date but not lastModified.
    lastReadDate = new Date();
  }

  public short getNoteType() { return noteType; }
  public void setNoteType(short noteType) { this.noteType = noteType; }

  public boolean isLocked() { return locked; }
  public void setLocked(boolean locked) { this.locked = locked; touch(); }
  public boolean isPasswordProtected() { return passwordProtected; }
  public void setPasswordProtected(boolean on) { passwordProtected = on; touch(); }
  public boolean isShowByAlarm() { return showByAlarm; }
  public void setShowByAlarm(boolean showByAlarm) { this.showByAlarm = showByAlarm; }
  public void setGroupAutoAssigned(boolean on) { groupAutoAssigned = on; }
  /** While set, changes leave the last-modified date alone. */
  public void setIgnoreLastModified(boolean ignore) { ignoreLastModified = ignore; }

  public AlarmInfo getAlarmInfo() { return alarmInfo; }
  public void setAlarmInfo(AlarmInfo alarmInfo) { this.alarmInfo = alarmInfo; }

  public String[] getAttributeKeys() {
    // A snapshot: later attribute changes do not alter the array. The key order is the table's,
    // not sorted.
    return attributes.keySet().toArray(new String[0]);
  }

  public String getAttributeInString(String key) {
    return attributes.get(key);
  }

  public String getAttributeInString(String key, String def) {
    String v = attributes.get(key);
    return v == null ? def : v;
  }

  public boolean getAttributeInBoolean(String key) {
    // A missing key parses as false, as does any value other than "true" in any case.
    return Boolean.parseBoolean(attributes.get(key));
  }

  public boolean getAttributeInBoolean(String key, boolean def) {
    String v = attributes.get(key);
    return v == null ? def : Boolean.parseBoolean(v);
  }

  /** A null value removes the attribute. */
  public void setAttribute(String key, String value) {
    // The table takes no null keys, so a null key throws here. Unlike removeAttribute, this path
    // touches even when the key was absent.
    if (value == null) attributes.remove(key);
    else attributes.put(key, value);
    touch();
  }

  public void setAttribute(String key, boolean value) {
    setAttribute(key, Boolean.toString(value));
  }

  public void removeAttribute(String key) {
    // Touches only when a value was actually removed.
    if (attributes.remove(key) != null) touch();
  }

  /** Drops the references held, once the note is gone. */
  public void release() {
    // Title, dates and alarm info are kept; only the group link and attributes go.
    group = null;
    attributes.clear();
  }

  @Override
  public String toString() {
    return "Note " + id + " '" + title + "' " + status;
  }
}
