package org.bridemex.globonote.core.dao;

import org.bridemex.globonote.d_2;

/**
 * toString returns d_2.a of the message key, not the constant name.
 */
public enum BackupType {
  Auto("BackupManager.autoBackupLabel"),
  Manual("BackupManager.manualBackupLabel"),
  Upgrade("BackupManager.upgradeBackupLabel");
  
  private String msgKey;
  
  private BackupType(String msgKey) {
	this.msgKey = msgKey;
  }

  @Override
  public final String toString() {
    return d_2.a(msgKey);
  }
}
