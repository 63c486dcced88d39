package org.bridemex.globonote.core;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.util.NoteUtils;

/**
 * Base class implements scheduling note alarms. An alarm is triggered when the
 * AlarmInfo object is non-null and its alarmOn field's value is set to TRUE.
 * Using the startAlarms(), stopAlarms() APIs to control note alarm at run
 * time.
 * 
 * @see AlarmInfo
 */
public abstract class AlarmScheduler {

	/**
	 * The list of alarm sound files included on the system.
	 */
	private static HashSet<String> soundFiles;

	static {
		// This is the only bundled sound. findAlarmSoundFile falls back to it for unknown names.
		soundFiles = new HashSet<String>(1);
		soundFiles.add("defaultAlarm.wav");
	}

	/**
	 * The recurrence type.
	 */
	public static enum AlarmRecurUnit {
		/**
		 * The labels are looked up once, when the enum loads. setRecurrence stores name(), not the
		 * label, so renaming a constant breaks stored configs.
		 */
		Minutes(Messages.getString("TimeUnit.minute")), //$NON-NLS-1$
		Hours(Messages.getString("TimeUnit.hour")), //$NON-NLS-1$
		Days(Messages.getString("TimeUnit.day")), //$NON-NLS-1$
		Weeks(Messages.getString("TimeUnit.week")), //$NON-NLS-1$
		Months(Messages.getString("TimeUnit.month")), //$NON-NLS-1$
		Years(Messages.getString("TimeUnit.year")), //$NON-NLS-1$
		Weekdays(Messages.getString("TimeUnit.weekday")), //$NON-NLS-1$
		Weekends(Messages.getString("TimeUnit.weekend")); //$NON-NLS-1$

		private String label;

		AlarmRecurUnit(String label) {
			this.label = label;
		}

		@Override
		public final String toString() {
			return this.label;
		}
	}

	public AlarmScheduler(AbstractNotebookController controller) {
		this.controller = controller;
	}

	/**
	 * The rolldown and hide attributes are copied even when src has no alarm. Otherwise dst gets a
	 * new AlarmInfo holding every field of src's.
	 */
	public static void copyAlarmSettings(NoteDescriptor src, NoteDescriptor dst) {
		// copy attributes
		setRolldownOnAlarm(dst, src.getAttributeInBoolean("Alarm.rolldownOnAlarm", true));
		setHideBehavior(dst, getHideBehavior(src));

		// copy alarm settings
		AlarmInfo rti = src.getAlarmInfo();
		if (rti == null) {
			dst.setAlarmInfo(null);
			return;
		}
		AlarmInfo nai = new AlarmInfo();
		dst.setAlarmInfo(nai);

		nai.setAlarmOn(rti.isAlarmOn());
		nai.setSnoozeOn(rti.isSnoozeOn());
		nai.setSnoozeConfig(rti.getSnoozeConfig());
		nai.setAutoStopSnoozeOn(rti.isAutoStopSnoozeOn());
		nai.setAutoStopSnoozeCount(rti.getAutoStopSnoozeCount());
		nai.setAlarmSoundOn(rti.isAlarmSoundOn());
		nai.setAlarmSoundFile(rti.getAlarmSoundFile());

		nai.setRecurOn(rti.isRecurOn());
		nai.setRecurConfig(rti.getRecurConfig());
		nai.setAutoStopRecurOn(rti.isAutoStopRecurOn());
		nai.setAutoStopRecurTime(rti.getAutoStopRecurTime());

		nai.setNextAlarmTime(rti.getNextAlarmTime());
		nai.setNextSnoozeTime(rti.getNextSnoozeTime());
		nai.setLastAlarmTime(rti.getLastAlarmTime());
		nai.setSnoozeCount(rti.getSnoozeCount());
		nai.setMissedAlarmCount(rti.getMissedAlarmCount());
		nai.setFirstAlarmTime(rti.getFirstAlarmTime());
	}

	/**
	 * Controller of this alarm scheduler.
	 */
	protected final AbstractNotebookController controller;

	/**
	 * @return true if the note's alarm requires an action.
	 */
	public static boolean isActionRequired(NoteDescriptor ni) {
		return ni.getAttributeInBoolean("Alarm.actionRequired");
	}

	/**
	 * This clears the Alarm.actionRequired flag that isActionRequired reads.
	 */
	public static void clearActionRequired(NoteDescriptor ni) {
		ni.removeAttribute("Alarm.actionRequired");
	}

	/**
	 * Get the hide behavior: by default 0.
	 */
	public static short getHideBehavior(NoteDescriptor ni) {
		// A stored value that is not a short makes parseShort throw NumberFormatException.
		return Short.parseShort(ni.getAttributeInString("Alarm.hideBehavior",
				Short.toString((short) 0)));
	}

	/**
	 * Set the hide behavior. The value 0 removes the attribute.
	 */
	public static void setHideBehavior(NoteDescriptor ni, short hideNoteAction) {
		// getHideBehavior reads the missing attribute back as 0.
		if (hideNoteAction == 0) {
			ni.removeAttribute("Alarm.hideBehavior");
		}
		else {
			ni.setAttribute("Alarm.hideBehavior", Short.toString(hideNoteAction));
		}
	}

	public static boolean isRecurring(AlarmInfo rti) {
		if (rti == null) {
			return false;
		}
		return rti.isRecurOn();
	}

	public static boolean isAlarmEnabled(AlarmInfo rti) {
		if (rti == null) {
			return false;
		}
		return rti.isAlarmOn();
	}

	public static boolean isSnoozeEnabled(AlarmInfo rti) {
		if (rti == null) {
			return false;
		}
		return rti.isSnoozeOn();
	}

	public static boolean isAutoStopSnoozeEnabled(AlarmInfo rti) {
		if (rti == null) {
			return false;
		}
		return rti.isAutoStopSnoozeOn();
	}

	/**
	 * Sets the recurrence on or off and stores its unit and interval as
	 * "unit=interval"; a null unit clears the recurrence config.
	 */
	public static void setRecurrence(AlarmInfo rti, boolean on, AlarmRecurUnit unit, int count) {
		rti.setRecurOn(on);
		if (unit != null) {
			// The value is stored as, for example, "Weeks=2". rti must not be null.
			rti.setRecurConfig(unit.name() + "=" + count); //$NON-NLS-1$
		}
		else {
			rti.setRecurConfig(null);
		}
	}

	public static AlarmRecurUnit getRecurrenceUnit(AlarmInfo rti) {
		if (rti != null) {
			String v = rti.getRecurConfig();
			if (v != null) {
				// A config without '=' makes substring throw. An unknown name makes valueOf throw
				// IllegalArgumentException.
				String field = v.substring(0, v.indexOf('='));
				return AlarmRecurUnit.valueOf(field);
			}
		}
		return null;
	}

	public static int getRecurrenceInterval(AlarmInfo rti) {
		if (rti != null) {
			String v = rti.getRecurConfig();
			if (v != null) {
				// "Days=3" gives 3. The result is -1 when there is no alarm or no config.
				String field = v.substring(v.indexOf('=') + 1);
				return Integer.parseInt(field);
			}
		}
		return -1;
	}

	/**
	 * Returns the current snooze minutes; 5 if not configured.
	 */
	public static int getSnoozeMinutes(AlarmInfo rti) {
		// The result is -1 for a null rti and 5 for an empty config. A non-numeric config throws
		// NumberFormatException.
		if (rti == null) {
			return -1;
		}
		int snoozeMinutes = -1;
		String snoozeVal = rti.getSnoozeConfig();
		if (NoteUtils.isEmpty(snoozeVal) == false) {// override default
			snoozeMinutes = Integer.parseInt(snoozeVal);
		}
		else {
			snoozeMinutes = 5;
		}

		return snoozeMinutes;
	}

	public static void setSnoozeMinutes(AlarmInfo rti, int minutes) {
		rti.setSnoozeConfig(Integer.toString(minutes));
	}

	/**
	 * Finds the alarm sound file from its name. If the file does not exist, a
	 * known sound file name is resolved in the sound directory; any other name
	 * falls back to the default alarm file there.
	 * <p>
	 * Note this is a "forgiving" call: it's ok that the returned File object
	 * does not exist on the file system.
	 * 
	 * @param soundFilePath
	 *            audio file path
	 * @return File object.
	 */
	public static File findAlarmSoundFile(String soundFilePath) {
		File soundFile = new File(soundFilePath);
		if (soundFile.exists() == false) {// construct path with application
											// directory
			if (soundFiles.contains(soundFilePath)) {
				soundFile = new File(AppPaths.soundDir + File.separator + soundFilePath);
			}
			else {
				soundFile = new File(AppPaths.soundDir + File.separator + "defaultAlarm.wav");
			}
		}
		return soundFile;
	}

	/**
	 * Returns the next recurring alarm date after the given date.
	 * Algorithm:<br>
	 * 0. Ensure the object is of recurring type.<br>
	 * 1. Get the next alarm time, and only return it when it's after the given
	 * date.<br>
	 * 2. If next alarm time is in the past, in a while() loop we construct the
	 * NEXT alarm time relative to the current alarm time.<br>
	 * 3. if the alarm recurrence is hour/minute, step forward by the interval.<br>
	 * 4. if the alarm recurrence is day/week, count multiples of (day or
	 * weeks*7). For weekdays/weekend the next matching day is used.<br>
	 * 5. if the alarm recurrence is month, we fast forward by counting multiple
	 * of months after setting the MONTH field. <br>
	 * 6. if the alarm recurrence is year, similar to month but for YEAR field.
	 * 
	 * @return the next recurring alarm date, or null if not recurring
	 */
	public static Date computeNextAlarm(AlarmInfo rti, Date now) {
		Date nat = null;

		if (rti == null) {
			return nat;
		}

		if (rti.isRecurOn() == false) {
			return nat;
		}

		// A next alarm still in the future is returned unchanged, so repeated calls before it
		// fires agree.
		if (rti.getNextAlarmTime() != null && rti.getNextAlarmTime().after(now) == true) {
			return rti.getNextAlarmTime();
		}

		// start from the next alarm time, or from the first alarm time if none
		Date firstAlarmTime = rti.getFirstAlarmTime();
		Calendar cbd = Calendar.getInstance();
		// When there is no next alarm time, firstAlarmTime must be set, because Calendar.setTime
		// cannot take null.
		if (rti.getNextAlarmTime() != null) {
			cbd.setTime(rti.getNextAlarmTime());
		}
		else {
			cbd.setTime(firstAlarmTime);
		}
		int interval = getRecurrenceInterval(rti);
		AlarmRecurUnit recurUnit = getRecurrenceUnit(rti);

		// Minutes and hours step by elapsed time from the base. For example, base 09:00, interval
		// 90 and now 11:00 give 12:00. interval must be positive or the loop never ends.
		if (getRecurrenceUnit(rti) == AlarmRecurUnit.Hours || getRecurrenceUnit(rti) == AlarmRecurUnit.Minutes) {
			Calendar rcd = Calendar.getInstance();
			rcd.setTime(cbd.getTime());
			Date rd = cbd.getTime();

			// fast-forward to the next alarm time
			int w = -1;
			switch (recurUnit) {
			case Minutes:
				w = Calendar.MINUTE;
				break;
			case Hours:
				w = Calendar.HOUR;
				break;
			default:
				break;
			}
			if (w >= 0) {
				while (rd.after(now) == false) {
					rcd.add(w, interval);
					rd = rcd.getTime();
				}
				nat = rd;
			}
			return nat;

		}
		else {// compute on other boundaries (aligned on date)

			// cnow is now's date at the base's time of day. Weekdays and Weekends search from
			// here, not from the base date.
			Calendar cnow = Calendar.getInstance();
			cnow.setTime(now);
			cnow.set(Calendar.MILLISECOND, cbd.get(Calendar.MILLISECOND));
			cnow.set(Calendar.SECOND, cbd.get(Calendar.SECOND));
			cnow.set(Calendar.MINUTE, cbd.get(Calendar.MINUTE));
			cnow.set(Calendar.HOUR_OF_DAY, cbd.get(Calendar.HOUR_OF_DAY));

			// A week interval becomes days, so 2 weeks is a 14-day step.
			if (recurUnit == AlarmRecurUnit.Weeks) {
				interval = interval * 7;
				recurUnit = AlarmRecurUnit.Days;
			}

			switch (recurUnit) {
			// Steps start from the base date, not from now, so the original phase is kept. For
			// example, base Monday 09:00, every 3 days and now Wednesday noon give Thursday 09:00.
			case Days:
				cnow.setTime(cbd.getTime());
				nat = cbd.getTime();
				while (nat.after(now) == false) {
					cnow.add(Calendar.DATE, interval);
					nat = cnow.getTime();
				}
				return nat;
			case Weekdays:
				// If today's slot is not after now, the search starts tomorrow. A Saturday then
				// moves 2 days and a Sunday 1 day, both to Monday.
				if (cnow.getTime().compareTo(now) <= 0) {
					cnow.add(Calendar.DATE, 1);// tomorrow is the next possible
												// alarm
				}
				int tdow = cnow.get(Calendar.DAY_OF_WEEK);
				if (tdow == Calendar.SATURDAY) {
					cnow.add(Calendar.DATE, 2);
				}
				else if (tdow == Calendar.SUNDAY) {
					cnow.add(Calendar.DATE, 1);
				}
				nat = cnow.getTime();
				return nat;
			case Weekends:
				// Weekdays jump to Saturday, for example Tuesday plus 4 days.
				if (cnow.getTime().compareTo(now) <= 0) {
					cnow.add(Calendar.DATE, 1);// tomorrow
				}
				tdow = cnow.get(Calendar.DAY_OF_WEEK);
				if (tdow == Calendar.MONDAY) {
					cnow.add(Calendar.DATE, 5);
				}
				else if (tdow == Calendar.TUESDAY) {
					cnow.add(Calendar.DATE, 4);
				}
				else if (tdow == Calendar.WEDNESDAY) {
					cnow.add(Calendar.DATE, 3);
				}
				else if (tdow == Calendar.THURSDAY) {
					cnow.add(Calendar.DATE, 2);
				}
				else if (tdow == Calendar.FRIDAY) {
					cnow.add(Calendar.DATE, 1);
				}
				return cnow.getTime();

			case Months:

				// when the first alarm's day is at the end of the month
				// we keep it always ending on month
				Calendar bd = Calendar.getInstance();
				bd.setTime(firstAlarmTime);
				int bdom = bd.get(Calendar.DATE);
				boolean endMonth = false;
				// A first alarm on Jan 31 counts as end of month, so later alarms fall on Feb 28
				// or 29, Mar 31, and so on.
				if (bd.getActualMaximum(Calendar.DATE) == bdom) {
					endMonth = true;
					cnow.set(cbd.get(Calendar.YEAR), cbd.get(Calendar.MONTH), 1,// non-lenient
																				// field
																				// value
							cbd.get(Calendar.HOUR_OF_DAY), cbd.get(Calendar.MINUTE), cbd.get(Calendar.SECOND));
					cnow.set(Calendar.MILLISECOND, 0);
				}
				else {
					cnow.setTime(cbd.getTime());
				}

				nat = cbd.getTime();
				while (nat.after(now) == false) {
					cnow.add(Calendar.MONTH, interval);
					if (endMonth) {
						int v = cnow.getActualMaximum(Calendar.DATE);
						cnow.set(Calendar.DATE, v);
						nat = cnow.getTime();
						// cnow goes back to day 1 so the next month addition cannot clamp or roll
						// over.
						cnow.set(Calendar.DATE, 1);
					}
					else {
						// Other days are clamped per month. Day 30 becomes Feb 28 and returns to
						// 30 in March, because bdom is reapplied each time.
						int v = cnow.getActualMaximum(Calendar.DATE);
						cnow.set(Calendar.DATE, Math.min(bdom, v));
						nat = cnow.getTime();
					}
				}
				return nat;

			case Years:

				// snap month and day of month to the first alarm time
				// regardless of the interval, adjusting the starting year
				// to the interval counted from the first alarm's year
				int year = cnow.get(Calendar.YEAR);
				cbd.setTime(firstAlarmTime);
				// rweff is the number of years to the next year on the interval grid counted from
				// the first alarm's year. For example, first 2020, interval 3 and now in 2024 give
				// 3 - 4 % 3 = 2, so 2026. It equals interval when this year is on the grid, and
				// then this year's date is tried first. An interval of 0 throws
				// ArithmeticException.
				int rweff = interval - (year - cbd.get(Calendar.YEAR)) % interval;
				if (interval == rweff) {
					cnow.set(Calendar.MONTH, cbd.get(Calendar.MONTH));
					// Feb 29 becomes Feb 28 in a non-leap year.
					clampDayOfMonth(cbd, cnow);
					if (cnow.getTime().compareTo(now) > 0) {
						return cnow.getTime();
					}
				}
				cnow.add(Calendar.YEAR, rweff);
				cnow.set(Calendar.MONTH, cbd.get(Calendar.MONTH));
				clampDayOfMonth(cbd, cnow);

				return cnow.getTime();

			default:
				return null;
			}

		}
	}

	public static Date addMinutes(Date d, int m) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.MINUTE, m);
		return c.getTime();
	}

	/**
	 * Computes the next snooze time. Verifies it can be sounded before the next
	 * actual alarm time. This method has no side effect. To apply the snooze,
	 * call {@link #applySnooze}.
	 * 
	 * @return next snooze time if snooze is enabled and passed auto-stop check.
	 *         null otherwise.
	 */
	public static Date computeSnoozeTime(AlarmInfo rti, Date currentTime) {
		if (isSnoozeEnabled(rti) == false) {
			return null;
		}

		if (isAutoStopSnoozeEnabled(rti) == true && rti.getSnoozeCount() >= rti.getAutoStopSnoozeCount()) {
			return null;// exceed max num
		}
		Date nt = addMinutes(currentTime, getSnoozeMinutes(rti));

		// compare snooze time with next alarm time
		Date nat = rti.getNextAlarmTime();
		// For example, now 9:55, snooze 10 and next alarm 10:00 give null, because 10:05 is after
		// the alarm.
		if (nat != null && nt.after(nat)) {
			return null;
		}
		return nt;

	}

	/**
	 * Starts snoozing the alarm. The snooze time can't be after the next alarm
	 * time.
	 * <p>
	 * 1. if minutes is 0, clear the next snooze time (and the snooze count if
	 * auto-stop is on) and return true.<br>
	 * 2. compute snooze time, compare snooze time with next alarm time: return
	 * false if snooze time is after next alarm time.<br>
	 * 3. set the nextSnoozeTime field, turn the alarm on, return true.
	 * 
	 * @return true if snooze is successful.<br>
	 */
	public static boolean applySnooze(AlarmInfo rti, Date currentTime, int minutes) {

		if (minutes == 0) {// clear next snooze time

			rti.setNextSnoozeTime(null);
			if (rti.isAutoStopSnoozeOn()) {
				rti.setSnoozeCount((short) 0);
			}
			return true;
		}

		// minutes is used as given, so a negative value gives a snooze time in the past.
		Date nt = addMinutes(currentTime, minutes);

		// compare snooze time with next alarm time
		Date nat = rti.getNextAlarmTime();
		if (nat != null && nt.after(nat)) {
			return false;
		}

		rti.setNextSnoozeTime(nt);
		if (rti.isAutoStopSnoozeOn() == true && rti.getSnoozeCount() >= rti.getAutoStopSnoozeCount()) {
			// remove this snooze count from next alarm
			rti.setSnoozeCount((short) Math.max(0, rti.getSnoozeCount() - 1));
		}
		rti.setAlarmOn(true);// snooze will have this alarm on automatically
		return true;
	}

	/**
	 * Marks the note as completed and advances its alarm.
	 * 
	 * @return the next alarm time, or null if the note has no alarm.
	 */
	public static Date markCompleted(NoteDescriptor ni) {
		ni.setLastCompleted(new Date());
		AlarmInfo rti = ni.getAlarmInfo();
		if (rti == null) {
			return null;
		}

		// update snooze and missedAlarm.
		rti.setNextSnoozeTime(null);
		rti.setSnoozeCount((short) 0);

		// With a missed alarm, only the missed count is reset and the next alarm time stays.
		// Otherwise computeNextAlarm gets the current next time as now, so a recurring alarm moves
		// at least one step past it and a non-recurring one becomes null.
		if (rti.hasMissedAlarm()) {// crossed one alarm
			rti.setMissedAlarmCount((short) 0);
		}
		else {
			rti.setNextAlarmTime(computeNextAlarm(rti, rti.getNextAlarmTime()));
		}
		return rti.getNextAlarmTime();
	}

	public static boolean isRolldownOnAlarm(NoteDescriptor ni) {
		return ni.getAttributeInBoolean("Alarm.rolldownOnAlarm", true);
	}

	/**
	 * true is the default, so it is stored by removing the attribute, and isRolldownOnAlarm reads
	 * the missing attribute as true.
	 */
	public static void setRolldownOnAlarm(NoteDescriptor ni, boolean newVal) {
		if (newVal) {
			ni.removeAttribute("Alarm.rolldownOnAlarm");
		}
		else {
			ni.setAttribute("Alarm.rolldownOnAlarm", newVal);
		}
	}

	/**
	 * Sets the day of month of dst to the one of src, limited to the last day
	 * of dst's month.
	 */
	private static void clampDayOfMonth(Calendar src, Calendar dst) {
		int sdom = src.get(Calendar.DATE);
		int sactual = dst.getActualMaximum(Calendar.DATE);
		if (sdom <= sactual) {
			dst.set(Calendar.DATE, sdom);
		}
		else {
			dst.set(Calendar.DATE, sactual);
		}
	}

	public abstract void scheduleAlarm(NoteDescriptor ni);

	public abstract void unscheduleAlarm(NoteDescriptor ni);

	public abstract void raiseAlarm(NoteDescriptor ni);

	public abstract int getAlarmCount();

	public abstract Set<Integer> getAlarmNoteIds();

	public abstract void startAlarms() throws Exception;

	public abstract void stopAlarms();

	/**
	 * A List of alarm sound files included on the system
	 */
	public static Set<String> getSoundFiles() {
		// This returns the live set, so changes through it affect findAlarmSoundFile.
		return soundFiles;
	}
}
