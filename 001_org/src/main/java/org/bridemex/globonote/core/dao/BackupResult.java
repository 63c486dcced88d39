/*
 * Records the outcome of one backup run: start time, end time, BackupStatus and a message. The
 * no-argument constructor stamps the start time and leaves status and message null until setResult
 * fills them in with the end time. The three-argument constructor and both factories build an
 * already finished result.
 */
package org.bridemex.globonote.core.dao;

import java.time.LocalDateTime;

import org.bridemex.globonote.Messages;

public class BackupResult {
  
  private LocalDateTime backupTime;
  private BackupStatus status;
  private String message;
  private LocalDateTime backupEndTime;
  
  public BackupResult(LocalDateTime backupTime, BackupStatus status, String message) {
	  this.backupTime = backupTime;
	  // A result built in one step gets an end time equal to its start time, so its duration reads
	  // as zero.
	  backupEndTime = backupTime;
	  this.status = status;
	  this.message = message;
  }
  
  public BackupResult() {
	backupTime = LocalDateTime.now();
  }

  /**
   * Stamps the end time with the current clock, so call it once, when the run actually finishes.
   */
  public void setResult(BackupStatus status, String message) {
	this.setBackupEndTime(LocalDateTime.now());
    this.status = status;
    this.message = message;
  }
  
  public void setBackupEndTime(LocalDateTime backupEndTime) {
	this.backupEndTime = backupEndTime;
  }
  
  public LocalDateTime getBackupTime() {
	return backupTime;
  }
  
  public LocalDateTime getBackupEndTime() {
	return backupEndTime;
  }
  
  public BackupStatus getStatus() {
	return status;
  }
  
  public String getMessage() {
	return message;
  }
  
  /**
   * Builds a finished result with status Ignore and the localized message for the
   * backup-already-running key.
   */
  public static BackupResult createIgnoreBackupResult() {
    return new BackupResult(LocalDateTime.now(), 
        BackupResult.BackupStatus.Ignore, 
        Messages.getString("BackupManager.backupAlreadyRunningResult"));
  }
  
  public static BackupResult createErrorBackupResult(String msg) {
    return new BackupResult(LocalDateTime.now(), 
        BackupResult.BackupStatus.Error, 
        msg);
  }

  /**
   * toString returns Messages.getString of the message key, not the constant name.
   */
  public enum BackupStatus {
    Success("BackupResult.success"), 
    Error("BackupResult.error"), 
    Ignore("BackupResult.ignore");
    
	private String msgKey;
	
	BackupStatus(String msgKey) {
	  this.msgKey = msgKey;
	}

    public final String toString() {
      return Messages.getString(msgKey);
    }

  }
  
}
