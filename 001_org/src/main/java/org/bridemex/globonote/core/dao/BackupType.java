package org.bridemex.globonote.core.dao;

import org.bridemex.globonote.Messages;

/**
 * toString returns Messages.getString of the message key, not the constant name.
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
    return Messages.getString(msgKey);
  }
}
