/*
 * Holds one note's alarm settings (the on flags with their snooze and recurrence configs, sound,
 * auto-stop count and time) and its run-time state (first, next, last and next-snooze times,
 * snooze and missed counters) as a plain mutable bean. NoteDescriptor creates one per note.
 * Nothing here schedules or computes times: callers set each value, and equals lets them tell
 * whether anything changed.
 */
package org.bridemex.globonote.core.dao;

import java.util.Date;
import java.util.Objects;

/**
 * Alarm settings and run-time state of one note, kept in the alarm columns of the Note table.
 */
public class AlarmInfo {

  /**
   * Each on flag and its config, count or time are separate fields, so turning a flag off keeps
   * the config; toString then prints that part as "off".
   */
  private boolean alarmOn;
  private boolean snoozeOn;
  private String snoozeConfig;
  private boolean autoStopSnoozeOn;
  private short autoStopSnoozeCount;
  private boolean alarmSoundOn;
  private String alarmSoundFile;
  private boolean recurOn;
  private String recurConfig;
  private boolean autoStopRecurOn;
  private Date autoStopRecurTime;
  /**
   * These dates start null, and only the setters change them.
   */
  private Date nextAlarmTime;
  private Date nextSnoozeTime;
  private Date lastAlarmTime;
  /**
   * A short, like the other counters, so values above 32767 do not fit.
   */
  private short snoozeCount;
  private short missedAlarmCount;
  private Date firstAlarmTime;

  /**
   * All flags start false, counters 0, strings and dates null.
   */
  public AlarmInfo() {
  }

  /** True when at least one alarm went by while the program was not running. */
  public boolean hasMissedAlarm() {
    // Only a count above zero counts as missed, so zero and negative values both give false.
    return missedAlarmCount > 0;
  }

  public void incrementSnoozeCount() {
    // Short arithmetic wraps, so 32767 snoozes plus one become -32768.
    snoozeCount++;
  }

  public boolean isAlarmOn() { return alarmOn; }
  public void setAlarmOn(boolean alarmOn) { this.alarmOn = alarmOn; }
  public boolean isSnoozeOn() { return snoozeOn; }
  public void setSnoozeOn(boolean snoozeOn) { this.snoozeOn = snoozeOn; }
  public String getSnoozeConfig() { return snoozeConfig; }
  public void setSnoozeConfig(String snoozeConfig) { this.snoozeConfig = snoozeConfig; }
  public boolean isAutoStopSnoozeOn() { return autoStopSnoozeOn; }
  public void setAutoStopSnoozeOn(boolean on) { this.autoStopSnoozeOn = on; }
  public short getAutoStopSnoozeCount() { return autoStopSnoozeCount; }
  public void setAutoStopSnoozeCount(short count) { this.autoStopSnoozeCount = count; }
  public boolean isAlarmSoundOn() { return alarmSoundOn; }
  public void setAlarmSoundOn(boolean alarmSoundOn) { this.alarmSoundOn = alarmSoundOn; }
  /** The bundled default sound while none was chosen. */
  public String getAlarmSoundFile() { return alarmSoundFile == null ? "defaultAlarm.wav" : alarmSoundFile; }
  /**
   * Passing null makes the getter return the bundled default again, but equals and toString still
   * see null.
   */
  public void setAlarmSoundFile(String alarmSoundFile) { this.alarmSoundFile = alarmSoundFile; }
  public boolean isRecurOn() { return recurOn; }
  public void setRecurOn(boolean recurOn) { this.recurOn = recurOn; }
  public String getRecurConfig() { return recurConfig; }
  public void setRecurConfig(String recurConfig) { this.recurConfig = recurConfig; }
  public boolean isAutoStopRecurOn() { return autoStopRecurOn; }
  public void setAutoStopRecurOn(boolean on) { this.autoStopRecurOn = on; }
  public Date getAutoStopRecurTime() { return autoStopRecurTime; }
  public void setAutoStopRecurTime(Date time) { this.autoStopRecurTime = time; }
  public Date getNextAlarmTime() { return nextAlarmTime; }
  public void setNextAlarmTime(Date nextAlarmTime) { this.nextAlarmTime = nextAlarmTime; }
  public Date getNextSnoozeTime() { return nextSnoozeTime; }
  public void setNextSnoozeTime(Date nextSnoozeTime) { this.nextSnoozeTime = nextSnoozeTime; }
  public Date getLastAlarmTime() { return lastAlarmTime; }
  public void setLastAlarmTime(Date lastAlarmTime) { this.lastAlarmTime = lastAlarmTime; }
  public short getSnoozeCount() { return snoozeCount; }
  public void setSnoozeCount(short snoozeCount) { this.snoozeCount = snoozeCount; }
  public short getMissedAlarmCount() { return missedAlarmCount; }
  public void setMissedAlarmCount(short count) { this.missedAlarmCount = count; }
  public Date getFirstAlarmTime() { return firstAlarmTime; }
  public void setFirstAlarmTime(Date firstAlarmTime) { this.firstAlarmTime = firstAlarmTime; }

  /** Equal when every setting and run-time field is equal (the alarm panel compares so). */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AlarmInfo)) return false;
    AlarmInfo a = (AlarmInfo) o;
    // Compares the raw sound file field, not the getter's value, so a null file and an explicit
    // "defaultAlarm.wav" play the same sound yet are not equal.
    return alarmOn == a.alarmOn && snoozeOn == a.snoozeOn && autoStopSnoozeOn == a.autoStopSnoozeOn
        && autoStopSnoozeCount == a.autoStopSnoozeCount && alarmSoundOn == a.alarmSoundOn
        && recurOn == a.recurOn && autoStopRecurOn == a.autoStopRecurOn && snoozeCount == a.snoozeCount
        && missedAlarmCount == a.missedAlarmCount && Objects.equals(snoozeConfig, a.snoozeConfig)
        && Objects.equals(alarmSoundFile, a.alarmSoundFile) && Objects.equals(recurConfig, a.recurConfig)
        && Objects.equals(autoStopRecurTime, a.autoStopRecurTime) && Objects.equals(nextAlarmTime, a.nextAlarmTime)
        && Objects.equals(nextSnoozeTime, a.nextSnoozeTime) && Objects.equals(lastAlarmTime, a.lastAlarmTime)
        && Objects.equals(firstAlarmTime, a.firstAlarmTime);
  }

  @Override
  public int hashCode() {
    // Uses only four of the fields equals compares, so equal objects always hash alike; objects
    // that differ only in flags or counters share a hash. The dates are mutable objects, so
    // changing one in place changes the hash.
    return Objects.hash(nextAlarmTime, recurConfig, snoozeConfig, alarmSoundFile);
  }

  @Override
  public String toString() {
    // The sound part prints the raw field, so it reads "null" while sound is on and no file was
    // chosen.
    return "AlarmInfo[alarmOn=" + alarmOn + ", next=" + nextAlarmTime + ", first=" + firstAlarmTime
        + ", recur=" + (recurOn ? recurConfig : "off") + ", snooze=" + (snoozeOn ? snoozeConfig : "off")
        + ", autoStopSnooze=" + (autoStopSnoozeOn ? autoStopSnoozeCount : "off")
        + ", autoStopRecur=" + (autoStopRecurOn ? autoStopRecurTime : "off")
        + ", sound=" + (alarmSoundOn ? alarmSoundFile : "off") + ", last=" + lastAlarmTime
        + ", nextSnooze=" + nextSnoozeTime + ", snoozed=" + snoozeCount + ", missed=" + missedAlarmCount + "]";
  }
}
