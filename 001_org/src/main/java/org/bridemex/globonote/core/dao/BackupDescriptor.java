/*
 * Holds the metadata of one backup: when it was taken, a description, a version string, the note
 * count, the latest modified and created note times, the machine name, the BackupType and the path
 * of the backup file. It is a plain bean filled through setters after the no-argument constructor.
 * The path is transient, so default Java serialization skips it and it is not restored when a
 * descriptor is read back.
 */
package org.bridemex.globonote.core.dao;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

public class BackupDescriptor {
  
  private LocalDateTime backupTime;
  private String description;
  private String gnVersion;
  /**
   * Stays -1 until setTotalNotes is called, so -1 marks a count that was never recorded rather
   * than an empty notebook.
   */
  private int totalNotes = -1;
  private LocalDateTime lastModifiedNoteTime;
  private LocalDateTime lastCreatedNoteTime; 
  private String machineName;
  private BackupType backupType;
  private transient Path backupFile;
  
  public BackupDescriptor() {}
  
  public LocalDateTime getBackupTime() {
    return backupTime;
  }
  
  public void setBackupTime(LocalDateTime backupTime) {
    this.backupTime = backupTime;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public void setGnVersion(String gnVersion) {
    this.gnVersion = gnVersion;
  }
  
  public void setTotalNotes(int totalNotes) {
    this.totalNotes = totalNotes;
  }
  
  public void setLastModifiedNoteTime(LocalDateTime lastModifiedNoteTime) {
	this.lastModifiedNoteTime = lastModifiedNoteTime;  
  }
  
  public void setLastCreatedNoteTime(LocalDateTime lastCreatedNoteTime) {
    this.lastCreatedNoteTime = lastCreatedNoteTime;
  }
  
  public void setBackupFile(Path backupFile) {
    this.backupFile = backupFile;
  }
  
  public String getDescription() {
    return description;
  }
  
  public String getGnVersion() {
    return gnVersion;
  }
  
  public int getTotalNotes() {
    return totalNotes;
  }
  
  public LocalDateTime getLastModifiedNoteDateTime() {
    return lastModifiedNoteTime;
  }
  
  public LocalDateTime getLastCreatedNoteDateTime() {
    return lastCreatedNoteTime;
  }
  
  public Path getBackupFile() {
    return backupFile;
  }

  public String getMachineName() {
    return machineName;
  }

  public void setMachineName(String machineName) {
    this.machineName = machineName;
  }

  public BackupType getBackupType() {
    return backupType;
  }

  public void setBackupType(BackupType backupType) {
    this.backupType = backupType;
  }
  
  /**
   * Returns 0 both when no path is set and when Files.size throws IOException, for example for a
   * missing file, so 0 does not tell an empty file from an unreadable one.
   */
  public long getBackupFileSize() {
    if (backupFile != null) {
      try {
        return Files.size(backupFile);
      }
      catch (IOException e) {
        // do nothing
      }
    }
	return 0;
  }
  
}
