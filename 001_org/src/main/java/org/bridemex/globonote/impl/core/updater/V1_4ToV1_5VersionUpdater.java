/*
 * Upgrades an existing GLOBONOTE database in place. update() clears the search index, rebuilds the
 * NoteExtraInfo table, adds alarm columns and two indexes to the Note table if they are absent,
 * and then moves each note's alarm attributes from NoteExtraInfo into those new Note columns. All
 * SQL runs on the one connection held by ConnectionBackedUpdater, and only the migration step
 * turns auto-commit off, committing once per note. Old attributes are text made of a flag
 * character, one skipped character and a value; convertToAlarmInfo turns them into an AlarmInfo
 * and replays recurrences against a clock that setNow can fix. The steps must run in this order,
 * because the migration writes columns that the earlier step creates.
 */
package org.bridemex.globonote.impl.core.updater;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;
import org.bridemex.globonote.util.NoteUtils;
import org.bridemex.globonote.util.SqlLoader;

/**
 * Version updater from GlobonNote 1.4 to 1.5
 */
public class V1_4ToV1_5VersionUpdater extends ConnectionBackedUpdater {

	Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Format of the date text in the old Alarm.alarm and Alarm.firstAlarmTime attributes:
	 * month.day.year followed by 24-hour time.
	 */
	private final SimpleDateFormat descFormatter = new SimpleDateFormat("MM.dd.yyyy H:mm");
	/**
	 * Clock override read by getNow. While it is null, every comparison uses the system time at
	 * the moment that comparison is made.
	 */
	private Date now;
	
	public V1_4ToV1_5VersionUpdater(NotebookDAO notebookDAO, 
			Connection conn) {
		super(notebookDAO, conn);
	}

	/**
	 * Do data update
	 * @return true if succeed
	 * @throws NotebookDAOException
	 */
	@Override
	public boolean update() throws NotebookDAOException {
		
		// Delete all search index
		int count = deleteAllSearchIndex();
		logger.info("Deleted " + count + " search index.");
		// A negative count is the -1 that deleteAllSearchIndex returns when its DELETE fails, so
		// returning here stops before any schema change. Zero only means the index was already
		// empty.
		if (count < 0) {
			return false;
		}
		
		// Update NoteExtraInfo table
		updateNoteExtraInfoTable();
		
		// 1. Create additional columns & index if not exists
		if (!createAlarmColumnsAndIndexIfNotExists()) return false;
		
		// 2. Migrate data
		count = migrateAlarmData();
		logger.info("Migrated " + count + " alarmed notes");
		if (count < 0) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Rebuilds NoteExtraInfo in five steps: rename it, create a fresh table with the same four
	 * columns (VALUE as LONG VARCHAR) and primary key (NOTE_ID, NAME), copy every row across, drop
	 * the renamed table, and index (NOTE_ID, TYPE). Any SQLException is wrapped in
	 * NotebookDAOException, and the statement is closed in finally either way.
	 */
	private void updateNoteExtraInfoTable() throws NotebookDAOException {
		logger.info("Updating NoteExtraInfo table...");
		Statement st = null;
		try {
			st = this.getConnection().createStatement();
			st.execute("RENAME TABLE GLOBONOTE.NoteExtraInfo TO NoteExtraInfo_old");
			st.execute("create table GLOBONOTE.NoteExtraInfo" +
					" (NOTE_ID       INT NOT NULL," +
					" NAME          VARCHAR(100) NOT NULL," +
					"VALUE         LONG VARCHAR," +
					"TYPE          CHAR(1) NOT NULL, " +
					"PRIMARY KEY(NOTE_ID, NAME)" +
			")");
			st.execute("INSERT INTO GLOBONOTE.NoteExtraInfo (" +
					"    NOTE_ID, " +
					"    NAME, " +
					"    VALUE, " +
					"    TYPE " +
					") SELECT" +
					"    NOTE_ID, " +
					"    NAME, " +
					"    VALUE, " +
					"    TYPE" +
					" FROM GLOBONOTE.NoteExtraInfo_old");
			// The renamed table is dropped only after the copy succeeds, because an exception from
			// the INSERT skips every statement after it.
			st.execute("DROP TABLE GLOBONOTE.NoteExtraInfo_old");
			st.execute("create index GLOBONOTE.NoteExtraInfoIndx on GLOBONOTE.NoteExtraInfo (NOTE_ID, TYPE)");
		} catch (SQLException e) {
			throw new NotebookDAOException("Failed to update NoteExtraInfo table", e);
		} finally {
			SqlLoader.closeStatement(st);
		}
	}

	/**
	 * Turns auto-commit off and first removes leftover attribute rows. It then reads one pivoted
	 * row per note, converts it, updates Note and deletes that note's old rows. Returns how many
	 * notes were moved; a note for which convertToAlarmInfo returns null is skipped and keeps its
	 * old rows.
	 */
	private int migrateAlarmData() throws NotebookDAOException {
		logger.info("Migrating alarm settings to new table columns");
		
		PreparedStatement ps = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			getConnection().setAutoCommit(false);
			
			// Remove invalid alarm attributes
			String sql = "DELETE FROM GLOBONOTE.NOTEEXTRAINFO " +
					"\nWHERE NOTE_ID IN ( " +
					"\n\tSELECT NOTE_ID " +
					"\n\tFROM GLOBONOTE.NOTEEXTRAINFO " +
					"\n\tWHERE TYPE = 'A' " +
					"\n\tAND NAME LIKE 'Alarm.%' " +
					"\n\tGROUP BY NOTE_ID " +
					"\n\tHAVING COUNT(1) <= 2 " +
					"\n) " +
					"\nAND NAME IN ('Alarm.allowScheduleNextAlarm', 'Alarm.recur') " +
					"\nAND TYPE = 'A'"
					;
			// Example: a note whose only alarm rows are Alarm.recur and
			// Alarm.allowScheduleNextAlarm (count 2) loses both and drops out of the query below.
			// A note with Alarm.alarm and Alarm.recur loses only Alarm.recur. Notes with three or
			// more alarm rows are untouched.
			logger.debug("Removing invalid alarm settings...");
			ps = getConnection().prepareStatement(sql);
			int invalidAlarmCount = ps.executeUpdate();
			logger.info("Removed " + invalidAlarmCount + " invalid alarm settings");
			// Closed as soon as the delete finishes, since ps is not reused for the query below.
			SqlLoader.closeStatement(ps);
			
			
			st = getConnection().createStatement();
			
			// Pivots the name/value rows into one row per note. Each MAX(CASE ...) picks the value
			// for one attribute name and yields NULL when the note lacks it. VALUE is cast from
			// LONG VARCHAR to VARCHAR(1024) before the aggregate.
			sql = "SELECT NOTE_ID, " +
					"\nMAX(CASE WHEN NAME='Alarm.alarm' THEN CAST(VALUE AS VARCHAR(1024)) END) alarm, " +
					"\nMAX(CASE WHEN NAME='Alarm.allowScheduleNextAlarm' THEN CAST(VALUE AS VARCHAR(1024)) END) allowScheduleNextAlarm, " +
					"\nMAX(CASE WHEN NAME='Alarm.autoStop' THEN CAST(VALUE AS VARCHAR(1024)) END) autoStop, " +
					"\nMAX(CASE WHEN NAME='Alarm.firstAlarmTime' THEN CAST(VALUE AS VARCHAR(1024)) END) firstAlarmTime, " +
					"\nMAX(CASE WHEN NAME='Alarm.firstSnoozeOn' THEN CAST(VALUE AS VARCHAR(1024)) END) firstSnoozeOn, " +
					"\nMAX(CASE WHEN NAME='Alarm.hasAlarmed' THEN CAST(VALUE AS VARCHAR(1024)) END) hasAlarmed, " +
					"\nMAX(CASE WHEN NAME='Alarm.recur' THEN CAST(VALUE AS VARCHAR(1024)) END) recur, " +
					"\nMAX(CASE WHEN NAME='Alarm.snooze' THEN CAST(VALUE AS VARCHAR(1024)) END) snooze, " +
					"\nMAX(CASE WHEN NAME='Alarm.sound' THEN CAST(VALUE AS VARCHAR(1024)) END) sound " +
					"\nFROM GLOBONOTE.NOTEEXTRAINFO " +
					"\nWHERE TYPE = 'A' " +
					"\nAND NAME LIKE 'Alarm.%' " +
					"\nGROUP BY NOTE_ID " +
					"\nORDER BY NOTE_ID";
			
			rs = st.executeQuery(sql);
			int count = 0;
			while (rs.next()) {
				int noteID = rs.getInt("NOTE_ID");
				String alarm = rs.getString("alarm");
				String allowScheduleNextAlarm = rs.getString("allowScheduleNextAlarm");
				String autoStop = rs.getString("autoStop");
				String firstAlarmTime = rs.getString("firstAlarmTime");
				String firstSnoozeOn = rs.getString("firstSnoozeOn");
				String hasAlarmed = rs.getString("hasAlarmed");
				String recur = rs.getString("recur");
				String snooze = rs.getString("snooze");
				String sound = rs.getString("sound");
				logger.info(String.format("Migrating alarm settings of note %d. " +
						"firstSnoozeOn='%s'; hasAlarmed='%s'; firstAlarmTime='%s'; allowScheduleNextAlarm='%s'; " +
						"alarm='%s'; snooze='%s'; autoStop='%s'; sound='%s'; recur='%s'", 
						noteID, firstSnoozeOn, hasAlarmed, firstAlarmTime, allowScheduleNextAlarm, 
						alarm, snooze, autoStop, sound, recur));
				// A null result means both firstAlarmTime and alarm are empty, so nothing is
				// written and the note's old rows stay in place.
				AlarmInfo alarmInfo = convertToAlarmInfo(firstSnoozeOn, hasAlarmed, firstAlarmTime,
						allowScheduleNextAlarm, alarm, snooze, autoStop, sound, recur);
				if (alarmInfo == null) {
					logger.info("No need to migrate alarm settings of note " + noteID);
					continue;
				}
				logger.info(String.format("New alarm settings of note %d is %s", noteID, alarmInfo.toString()));
				
				logger.debug(String.format("Saving new alarm settings of note %d to Note table", noteID));
				int c = updateNoteTable(noteID, alarmInfo);
				// Zero updated rows means no Note row has this ID, and that one note fails the
				// whole migration.
				if (c <= 0) {
					throw new NotebookDAOException("Cannot save new alarm settings of note " + noteID);
				}
				logger.debug(String.format("Deleting old alarm settings of note %d", noteID));
				c = deleteOldAlarmSettings(noteID);
				// Reached only after the Note update succeeded. The note got this far only if its
				// alarm or firstAlarmTime row exists, and both names are in the delete list, so
				// zero deletions is treated as an error.
				if (c <= 0) {
					throw new NotebookDAOException("Failed to delete old alarm settings of note " + noteID);
				}

				// Because each note is committed on its own, notes finished before a later failure
				// stay migrated; a rollback discards only the current note's uncommitted work.
				getConnection().commit();
				count++;
			}
			// Also commits the earlier removal of invalid attribute rows when no note reached the
			// per-note commit.
			getConnection().commit();
			return count;
		} catch (SQLException e) {
			try {
				getConnection().rollback();
			} catch (SQLException e1) {
				logger.error("Failed to rollback to previous version", e1);
			}
			throw new NotebookDAOException("Failed to update to v1.5", e);
		} finally {
			SqlLoader.closeResultSet(rs);
			SqlLoader.closeStatement(st);
			SqlLoader.closeStatement(ps);
			try {
				// Restores auto-commit on the shared connection whether the migration succeeded or
				// failed.
				getConnection().setAutoCommit(true);
			} catch (SQLException e) {
				throw new NotebookDAOException("Failed to set auto commit to true", e);
			}
		}
	}

	/**
	 * Writes one AlarmInfo into the 17 alarm columns of the Note row with the given ID, which is
	 * bound as the 18th parameter. Returns the updated row count, which is 0 when no such note
	 * exists.
	 */
	private int updateNoteTable(int noteID, AlarmInfo alarmInfo) throws SQLException {
		PreparedStatement ps;
		String sql = "UPDATE GLOBONOTE.Note SET " +
				"IS_ALARM_ON = ?, " +
				"IS_SNOOZE_ON = ?, " +
				"SNOOZE_CONFIG = ?, " +
				"IS_AUTO_STOP_SNOOZE_ON = ?, " +
				"AUTO_STOP_SNOOZE_COUNT = ?, " +
				"IS_ALARM_SOUND_ON = ?, " +
				"ALARM_SOUND_FILEPATH = ?, " +
				"IS_RECUR_ON = ?, " +
				"RECUR_CONFIG = ?, " +
				"IS_AUTO_STOP_RECUR_ON = ?, " +
				"AUTO_STOP_RECUR_TIME = ?, " +
				"NEXT_ALARM_TIME = ?, " +
				"NEXT_SNOOZE_TIMEOUT = ?, " +
				"LAST_ALARM_TIME = ?, " +
				"SNOOZE_COUNT = ?, " +
				"MISSED_ALARM_COUNT = ?, " +
				"FIRST_ALARM_TIME = ? " +
				"WHERE ID = ?";
		ps = getConnection().prepareStatement(sql);
		try {
		ps.setBoolean(1, alarmInfo.isAlarmOn());
		ps.setBoolean(2, alarmInfo.isSnoozeOn());
		ps.setString(3, alarmInfo.getSnoozeConfig());
		ps.setBoolean(4, alarmInfo.isAutoStopSnoozeOn());
		ps.setShort(5, alarmInfo.getAutoStopSnoozeCount());
		ps.setBoolean(6, alarmInfo.isAlarmSoundOn());
		ps.setString(7, alarmInfo.getAlarmSoundFile());
		ps.setBoolean(8, alarmInfo.isRecurOn());
		ps.setString(9, alarmInfo.getRecurConfig());
		ps.setBoolean(10, alarmInfo.isAutoStopRecurOn());
		// Each Date field is converted to a Timestamp through getTime(), and a null Date becomes
		// SQL NULL.
		if (alarmInfo.getAutoStopRecurTime() == null) {
			ps.setTimestamp(11, null);
		} else {
			ps.setTimestamp(11, new Timestamp(alarmInfo.getAutoStopRecurTime().getTime()));
		}
		if (alarmInfo.getNextAlarmTime() == null) {
			ps.setTimestamp(12, null);
		} else {
			ps.setTimestamp(12, new Timestamp(alarmInfo.getNextAlarmTime().getTime()));
		}
		if (alarmInfo.getNextSnoozeTime() == null) {
			ps.setTimestamp(13, null);
		} else {
			ps.setTimestamp(13, new Timestamp(alarmInfo.getNextSnoozeTime().getTime()));
		}
		if (alarmInfo.getLastAlarmTime() == null) {
			ps.setTimestamp(14, null);
		} else {
			ps.setTimestamp(14, new Timestamp(alarmInfo.getLastAlarmTime().getTime()));
		}
		ps.setShort(15, alarmInfo.getSnoozeCount());
		ps.setShort(16, alarmInfo.getMissedAlarmCount());
		if (alarmInfo.getFirstAlarmTime() == null) {
			ps.setTimestamp(17, null);
		} else {
			ps.setTimestamp(17, new Timestamp(alarmInfo.getFirstAlarmTime().getTime()));
		}
		ps.setInt(18, noteID);
		int count = ps.executeUpdate();
		return count;
		} finally {
			SqlLoader.closeStatement(ps);
		}
	}

	/**
	 * Delete old alarm settings
	 * @param noteID
	 * @return number of row(s) deleted
	 */
	private int deleteOldAlarmSettings(int noteID) throws SQLException {
		PreparedStatement ps;
		// Removes exactly the nine attribute names the pivot query reads, limited to TYPE 'A'; the
		// note's other rows are kept.
		String sql = "DELETE FROM GLOBONOTE.NOTEEXTRAINFO " +
				"\nWHERE NOTE_ID = ? " +
				"\nAND NAME IN ( " +
				"\n 'Alarm.alarm', " +
				"\n 'Alarm.allowScheduleNextAlarm', " +
				"\n 'Alarm.autoStop', " +
				"\n 'Alarm.firstAlarmTime', " +
				"\n 'Alarm.firstSnoozeOn', " +
				"\n 'Alarm.hasAlarmed', " +
				"\n 'Alarm.recur', " +
				"\n 'Alarm.snooze', " +
				"\n 'Alarm.sound'\n" +
				") " +
				"\nAND TYPE = 'A' ";
		ps = getConnection().prepareStatement(sql);
		try {
		ps.setInt(1, noteID);
		int c = ps.executeUpdate();
		return c;
		} finally {
			SqlLoader.closeStatement(ps);
		}
	}
	
	/**
	 * Create additional columns and index if not exists
	 * @return true if no error
	 */
	private boolean createAlarmColumnsAndIndexIfNotExists() {
		logger.info("Adding new DB columns");
		
		// column name and column type
		String[][] columns = {
				{"DELETED_DATE", "TIMESTAMP"},
				{"IS_ALARM_ON", "SMALLINT"},
				{"IS_SNOOZE_ON", "SMALLINT"},
				{"SNOOZE_CONFIG", "VARCHAR(50)"},
				{"IS_AUTO_STOP_SNOOZE_ON", "SMALLINT"},
				{"AUTO_STOP_SNOOZE_COUNT", "SMALLINT"},
				{"IS_ALARM_SOUND_ON", "SMALLINT"},
				{"ALARM_SOUND_FILEPATH", "VARCHAR(1024)"},
				{"IS_RECUR_ON", "SMALLINT"},
				{"RECUR_CONFIG", "VARCHAR(100)"},
				{"IS_AUTO_STOP_RECUR_ON", "SMALLINT"},
				{"AUTO_STOP_RECUR_TIME", "TIMESTAMP"},
				{"LAST_COMPLETED", "TIMESTAMP"},
				{"NEXT_ALARM_TIME", "TIMESTAMP"},
				{"NEXT_SNOOZE_TIMEOUT", "TIMESTAMP"},
				{"LAST_ALARM_TIME", "TIMESTAMP"},
				{"SNOOZE_COUNT", "SMALLINT"},
				{"MISSED_ALARM_COUNT", "SMALLINT"},
				{"FIRST_ALARM_TIME", "TIMESTAMP"},
		};
		
		PreparedStatement ps = null;
		Statement st = null;
		// Catalog names are matched in upper case ('NOTE', 'GLOBONOTE') because unquoted SQL
		// identifiers are stored that way.
		String sql = "SELECT 1 FROM SYS.SYSCOLUMNS c " +
				"JOIN SYS.SYSTABLES t ON t.TABLEID=c.REFERENCEID " +
				"JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID=s.SCHEMAID " +
				"WHERE t.TABLENAME='NOTE' AND s.SCHEMANAME='GLOBONOTE' " +
				"AND c.COLUMNNAME = ?";
		// Declared outside the loop so the catch block can name the column that failed.
		int i=0;
		try {
			ps = getConnection().prepareStatement(sql);
			st = getConnection().createStatement();
			// Checking each of the 19 columns before ALTER TABLE lets a rerun skip columns already
			// added. A failure returns false and leaves the columns added so far in place.
			for (; i < columns.length; i++) {
				logger.info("Checking if column " + columns[i][0] + " exists");
				ps.setString(1, columns[i][0]);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					SqlLoader.closeResultSet(rs);
					logger.info("Column " + columns[i][0] + " already exists. Skip");
				} else {
					SqlLoader.closeResultSet(rs);
					logger.info("Creating column " + columns[i][0]);
					st.execute("alter table GLOBONOTE.Note add column " + columns[i][0] + " " + columns[i][1]);
				}
			}
		} catch (SQLException e) {
			logger.error("Fail to create column " + columns[i][0], e);
			return false;
		} finally {
			SqlLoader.closeStatement(ps);
			SqlLoader.closeStatement(st);
		}
		logger.info("Added additional columns. Creating additional table index");
		
		// Each index is looked up by name in SYS.SYSCONGLOMERATES. The names checked are the
		// upper-case forms of the names used in CREATE INDEX.
		sql = "SELECT 1 FROM SYS.SYSCONGLOMERATES c " +
				"JOIN SYS.SYSTABLES t ON t.TABLEID=c.TABLEID " +
				"JOIN SYS.SYSSCHEMAS s ON s.SCHEMAID=c.SCHEMAID " +
				"WHERE t.TABLENAME='NOTE' AND s.SCHEMANAME='GLOBONOTE' " +
				"AND c.CONGLOMERATENAME = ?";
		// Initialized here so the catch block has something to log even when the failure comes
		// before the first index name is assigned.
		String indexName = "";
		try {
			// ps and st were closed in the finally block above, so both are created again for the
			// index checks.
			ps = getConnection().prepareStatement(sql);
			st = getConnection().createStatement();
			indexName = "NOTEISALARMONANDNEXTALARMTIMEINDX";
			logger.info("Checking if index GLOBONOTE." + indexName + " exists");
			ps.setString(1, indexName);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				SqlLoader.closeResultSet(rs);
				logger.info("Table index GLOBONOTE." + indexName + " already exists. Skip");
			} else {
				SqlLoader.closeResultSet(rs);
				logger.info("Creating index GLOBONOTE." + indexName);
				st.execute("create index GLOBONOTE." + indexName + " on GLOBONOTE.Note " +
						"(IS_ALARM_ON, NEXT_ALARM_TIME)");
			}
			
			indexName = "NOTELASTCOMPLETEDDESCINDX";
			logger.info("Checking if index GLOBONOTE." + indexName + " exists");
			ps.setString(1, indexName);
			rs = ps.executeQuery();
			if (rs.next()) {
				SqlLoader.closeResultSet(rs);
				logger.info("Table index GLOBONOTE." + indexName + " already exists. Skip");
			} else {
				SqlLoader.closeResultSet(rs);
				logger.info("Creating index GLOBONOTE." + indexName);
				st.execute("create index GLOBONOTE." + indexName + " on GLOBONOTE.Note " +
						"(LAST_COMPLETED DESC)");
			}
		} catch (SQLException e) {
			logger.error("Fail to create table index " + indexName, e);
			return false;
		} finally {
			SqlLoader.closeStatement(ps);
			SqlLoader.closeStatement(st);
		}
		
		logger.info("Created additional table index");
		return true;
	}

	/**
	 * Empties NoteSearchIndex and returns the number of deleted rows. When the DELETE fails it
	 * logs a warning and returns -1, and update() stops on that.
	 */
	private int deleteAllSearchIndex() {
		logger.info("Deleting all search index");
		PreparedStatement ps = null;
		try {
			String sql = "DELETE FROM GLOBONOTE.NoteSearchIndex";
			ps = getConnection().prepareStatement(sql);
			return ps.executeUpdate();
		} catch (SQLException e) {
			logger.warn("Failed to delete search index", e);
			return -1;
		} finally {
			SqlLoader.closeStatement(ps);
		}
	}
	
	/**
	 * Convert old alarm data (attributes) to new fields in AlarmInfo
	 * @param firstSnoozeOn data
	 * @param hasAlarmed data
	 * @param firstAlarmTime data
	 * @param allowScheduleNextAlarm data
	 * @param alarm data
	 * @param snooze data
	 * @param autoStop data
	 * @param sound data
	 * @param recur data
	 * @return new AlarmInfo object if needed to be migrated.
	 */
	protected AlarmInfo convertToAlarmInfo(String firstSnoozeOn, String hasAlarmed, String firstAlarmTime,
			String allowScheduleNextAlarm, String alarm, String snooze, String autoStop, 
			String sound, String recur) {
		
		// When both are empty (as judged by NoteUtils.isEmpty) there is no alarm to move, and the
		// caller leaves such notes unchanged.
		if (NoteUtils.isEmpty(firstAlarmTime) && NoteUtils.isEmpty(alarm)) {
			return null;
		}
		AlarmInfo alarmInfo = new AlarmInfo();
		// An unparseable firstAlarmTime yields null here and is later replaced by the alarm date.
		if (firstAlarmTime != null) {
			alarmInfo.setFirstAlarmTime(getFormattedDate(firstAlarmTime));
		}
		
		boolean wasAlarmed = false;
		// Boolean.parseBoolean returns true only for "true" in any letter case and false for
		// anything else. Bad text therefore reads as false, even for isScheduleNextAlarm, whose
		// default is true.
		if (hasAlarmed != null) {
			try {
				wasAlarmed = Boolean.parseBoolean(hasAlarmed);
			} catch (Exception e) {
				// Ignore
			}
		}
		
		boolean isScheduleNextAlarm = true;
		if (allowScheduleNextAlarm != null) {
			try {
				isScheduleNextAlarm = Boolean.parseBoolean(allowScheduleNextAlarm);
			} catch (Exception e) {
				// Ignore
			}
		}
		
		boolean isSaveFirstSnoozeTime = false;
		if (firstSnoozeOn != null) {
			try {
				isSaveFirstSnoozeTime = Boolean.parseBoolean(firstSnoozeOn);
			} catch (Exception e) {
				// Ignore
			}
		}
		
		String alarmDateAtt = null;
		Date alarmDate = null;
		if (alarm != null) {
			// Example: "y:" followed by a date in descFormatter's pattern turns the alarm on and
			// yields that date. "n:" alone is off with no value. A bare "y" counts as off, because
			// _isAttributeOn needs at least two characters.
			boolean isOn = _isAttributeOn(alarm, false);
			String value = _getAttributeValue(alarm, null);
			alarmDateAtt = value;
			alarmInfo.setAlarmOn(isOn);
			if (!NoteUtils.isEmpty(alarmDateAtt)) {
				alarmDate = getFormattedDate(alarmDateAtt);
			}
		}
		if (snooze != null) {
			boolean isOn = _isAttributeOn(snooze, false);
			String value = _getAttributeValue(snooze, null);
			alarmInfo.setSnoozeOn(isOn);
			if (value != null) {
				try {
					// The value is read as a double and truncated, so "7.9" gives 7 minutes; text
					// that is not a number skips setSnoozeMinutes.
					AlarmScheduler.setSnoozeMinutes(alarmInfo, (int) Double.parseDouble(value));
				} catch (NumberFormatException e) {
					logger.debug("Cannot parse snooze timeout value " + value);
				}
			}
		}
		if (autoStop != null) {
			boolean isOn = _isAttributeOn(autoStop, false);
			String value = _getAttributeValue(autoStop, null);
			alarmInfo.setAutoStopSnoozeOn(isOn);
			if (value != null) {
				// Any auto-stop value sets a count of 10; the value text itself is never read.
				alarmInfo.setAutoStopSnoozeCount((short) 10);
			}
		}
		if (sound != null) {
			boolean isOn = _isAttributeOn(sound, false);
			String value = _getAttributeValue(sound, null);
			alarmInfo.setAlarmSoundOn(isOn);
			if (value != null) {
				alarmInfo.setAlarmSoundFile(value);
			}
		}
		if (recur != null) {
			boolean isOn = _isAttributeOn(recur, false);
			String value = _getAttributeValue(recur, null);
			alarmInfo.setRecurOn(isOn);
			if (value != null) {
				alarmInfo.setRecurConfig(value);
			}
		}
		
		// The timing fields below are filled only when the alarm text held a parseable date.
		if (alarmDate != null) {
			Date nextAlarm = null;
			Date alarmTime = alarmDate;
			alarmInfo.setNextAlarmTime(alarmDate);
			Date firstAlarm = alarmInfo.getFirstAlarmTime();
			// Without a stored first alarm time, the alarm date becomes the first one, so the
			// recurrence check below compares it with itself.
			if (firstAlarm == null) {
				firstAlarm = alarmDate;
				alarmInfo.setFirstAlarmTime(firstAlarm);
			}
			if (alarmInfo.isRecurOn()) {
				// The replay runs when the alarm has already fired or when the stored alarm date
				// differs from the first occurrence.
				if (wasAlarmed || alarmDate.compareTo(firstAlarm) != 0) {
					logger.debug("Recalculating next alarm time. firstAlarm=" + firstAlarm + "; alarmDate=" + alarmDate);
					alarmInfo.setNextAlarmTime(firstAlarm);
					Date nextNextAlarm;
					// Advance until the next alarm reaches the alarm date or the current time
					while (((nextNextAlarm =
							AlarmScheduler.computeNextAlarm(alarmInfo, firstAlarm)).
							compareTo(alarmDate) < 0 || wasAlarmed) && !nextNextAlarm.after(alarmDate) &&
							nextNextAlarm.compareTo(getNow()) < 0) {
						// When wasAlarmed is true, the loop continues while the computed time is
						// at or before alarmDate and before now; otherwise it needs a time
						// strictly before alarmDate. Example: computeNextAlarm yields T1, T2, T3,
						// T2 equals alarmDate and now is after T3. With wasAlarmed true the loop
						// passes T1 and T2 and stops at T3, leaving alarmTime T2 and next alarm
						// T3. With wasAlarmed false it stops at T2, leaving alarmTime T1 and next
						// alarm T2.
						firstAlarm = nextNextAlarm;
					}
					// alarmTime becomes the last occurrence the loop accepted, or the starting
					// first alarm when it accepted none.
					alarmTime = firstAlarm;
					alarmInfo.setNextAlarmTime(nextNextAlarm);
				}
			}
			
			// && binds tighter than ||, so this branch runs when the alarm fired, or when it
			// recurs and the stored first alarm time differs from alarmDate. It compares the
			// stored first time, not the advanced local firstAlarm.
			if (wasAlarmed || alarmInfo.isRecurOn() &&
					alarmInfo.getFirstAlarmTime().compareTo(alarmDate) != 0) {
				if (!alarmInfo.isRecurOn()) {
					// Alarm should NOT be alarmed again
					alarmInfo.setNextAlarmTime(null);
				}
				alarmInfo.setLastAlarmTime(alarmTime);
				// Such a note is recorded as having missed exactly one alarm, with its last alarm
				// at alarmTime.
				alarmInfo.setMissedAlarmCount((short) 1);
				
				if (alarmInfo.isSnoozeOn()) {
					// The snooze is timed from getNow(), not from the missed alarm.
					nextAlarm = AlarmScheduler.computeSnoozeTime(alarmInfo, getNow());
					Date nextSnoozeTimeout = nextAlarm;
					alarmInfo.setNextSnoozeTime(nextSnoozeTimeout);
				}
			}
		}
		return alarmInfo;
	}

	/**
	 * Returns null for null or unparseable text, logging the parse error, so callers treat a bad
	 * date like a missing one.
	 */
	private Date getFormattedDate(String dateText) {
		if (dateText == null) {
			return null;
		}
		try {
			return descFormatter.parse(dateText);
		} catch (ParseException e) {
			logger.error("Failed to parse date", e);
			return null;
		}
	}
	
	/**
	 * Determine whether the specified metadata attribute value (y:true/n:false)
	 * indicates a positive setting (true).
	 * @param att attribute value
	 * @param defaultVal default value
	 * @return boolean
	 */
	private boolean _isAttributeOn(String att, boolean defaultVal) {
		// The length must be above one, so a bare flag character counts as absent and yields the
		// default.
		if (att != null && att.length() > 1) {
			if (att.charAt(0) == 'y') {
				return true;
			}
			return false;
		}
		return defaultVal;
	}
	
	/**
	 * Retrieves the value of a metadata attribute
	 * @param att attribute value
	 * @param defaultVal default value
	 * @return the value of a metadata attribute
	 */
	private String _getAttributeValue(String att, String defaultVal) {
		// Skips the flag character and the character after it, so "y:15" yields "15". Text of two
		// or fewer characters yields the default.
		if (att != null && att.length() > 2) {
			return att.substring(2);
		}
		return defaultVal;
	}

	/**
	 * Fixes the clock that getNow gives the recurrence replay and the snooze timing; passing null
	 * returns to system time.
	 */
	protected void setNow(Date now) {
		this.now = now;
	}
	
	private Date getNow() {
		if (now == null) {
			return new Date();
		}
		return now;
	}
}
