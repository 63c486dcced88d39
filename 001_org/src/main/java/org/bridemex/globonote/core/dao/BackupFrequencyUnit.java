package org.bridemex.globonote.core.dao;

import org.bridemex.globonote.Messages;

/**
 * Each constant carries a message key, and toString returns Messages.getString of that key rather
 * than the constant name. Use name() and valueOf() when a value must be stored and read back.
 */
public enum BackupFrequencyUnit {
  Everyday("GeneralPreferenceDialog.backupDayFreqEveryday"), 
  Weekday("GeneralPreferenceDialog.backupDayFreqWeekday"),
  Weekend("GeneralPreferenceDialog.backupDayFreqWeekend"),
  Monday("GeneralPreferenceDialog.backupDayFreqMonday"), 
  Tuesday("GeneralPreferenceDialog.backupDayFreqTuesday"), 
  Wednesday("GeneralPreferenceDialog.backupDayFreqWednesday"), 
  Thursday("GeneralPreferenceDialog.backupDayFreqThursday"), 
  Friday("GeneralPreferenceDialog.backupDayFreqFriday"), 
  Saturday("GeneralPreferenceDialog.backupDayFreqSaturday"),
  Sunday("GeneralPreferenceDialog.backupDayFreqSunday"),
  Month1st("GeneralPreferenceDialog.backupDayFreqMonth1st"),
  MonthLastDay("GeneralPreferenceDialog.backupDayFreqMonthLastDay");
  
  private String msgKey;
  
  BackupFrequencyUnit(String msgKey) {
    this.msgKey = msgKey;
  }

  public final String toString() {
    return Messages.getString(msgKey);
  }
  
}
