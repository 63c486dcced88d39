package org.bridemex.globonote.core;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * This is an abstraction of a notebook scheduler. Subclasses are free to
 * implement an actual schedualing algorithm suitable to its needs.
 * 
 */
public abstract class AbstractNoteScheduler
{
	private static final Logger logger = Logger.getLogger(AbstractNoteScheduler.class);

	/**
	 * Minute precision, month.day.year hour:minute; seconds are dropped, so a stored alarm time
	 * always falls on a whole minute.
	 */
	private static final SimpleDateFormat descFormatter = new SimpleDateFormat("MM.dd.yyyy H:mm");

	public enum TimeUnit {
		/**
		 * name() is what gets stored in the recur attribute, for example "Days=3", and is read
		 * back with valueOf; toString is only the display label. Renaming a constant makes stored
		 * values unreadable.
		 */
		Minutes("Minute(s)"), Hours("Hour(s)"), Days("Day(s)"), Weeks("Week(s)"), Months("Month(s)"), Years("Year(s)"), Weekdays(
				"Weekdays"), Weekends("Weekends");

		String shortName;

		TimeUnit(String name)
		{
			shortName = name;
		}

		@Override
		public String toString()
		{
			return shortName;
		}
	}

	/**
	 * Constructor required to set the notebook.
	 * 
	 * @param notebook
	 */
	public AbstractNoteScheduler(AbstractNotebook notebook)
	{
		this.notebook = notebook;
	}

	public abstract void start() throws Exception;

	/**
	 * Causes this scheduler to shutdown.
	 */
	public abstract void shutdown();

	/**
	 * Sets the pause status of this scheduler to the given value.
	 * 
	 * @param set
	 */
	public abstract void setPause(boolean set);

	/**
	 * Returns true if this scheduler is paused.
	 * 
	 * @return
	 */
	public abstract boolean isPaused();

	/**
	 * Activates an alarm on the notefrom the given note descriptor.
	 * 
	 * @param desc
	 */
	public abstract void activateAlarm(NoteDescriptor desc);

	/**
	 * Deactivates an active alarm from the given note descriptor.
	 * 
	 * @param desc
	 */
	public abstract void deactivateAlarm(NoteDescriptor desc);

	/**
	 * (Permanently) stops reminding for the given note descriptor.
	 * 
	 * @param desc
	 */
	public abstract void stopReminding(NoteDescriptor desc);

	/**
	 * Returns the number of notes in this schedulers list.
	 * 
	 * @return
	 */
	public abstract int getCount();

	/**
	 * Returns the current alarm set of this scheduler. The set elements are note
	 * keys.
	 * 
	 * @return
	 */
	public abstract Set<Integer> getNotes();

	/**
	 * Format of the date that other classes should use if they use
	 * <code>setAttribute(String, Object)</code> to set date attributes! If
	 * required to set a date use this method to get the appropriate date format
	 * to set for a specific key, otherwise the scheduler will not work properly.
	 * 
	 * @param date
	 * @return
	 */
	public static String getFormattedDate(Date date)
	{
		synchronized (descFormatter)
		{
			return descFormatter.format(date);
		}
	}

	/**
	 * Parses a date according to the scheduler's date formating scheme.
	 * 
	 * @param strDate
	 * @return Null if parsing fails.
	 */
	public static Date getFormattedDate(String strDate)
	{
		if (strDate == null)
			return null;

		try
		{
			synchronized (descFormatter)
			{
				return descFormatter.parse(strDate);
			}
		} catch (ParseException e)
		{
			logger.error("Failed to parse date", e);
		}

		return null;
	}

	/**
	 * Returns true if the recurring alarm is on for the given note descriptor.
	 * 
	 * @param desc
	 * @return
	 */
	public static boolean isRecurringAlarm(NoteDescriptor desc)
	{
		// Each alarm attribute is stored as a flag character, a comma, then the value, for example
		// "y,5". The flag decides on or off; the text after the comma is the setting.
		return _isAttributeOn(desc, RECUR, false);
	}

	/**
	 * Returns true if the alarm is on for the given note descriptor.
	 * 
	 * @param desc
	 * @return
	 */
	public static boolean isAlarmEnabled(NoteDescriptor desc)
	{
		// Off by default; snooze and sound below default to on when the attribute is missing.
		return _isAttributeOn(desc, ALARM_TIME, false);
	}

	/**
	 * Returns true if rescheduling alarms is enabled on the given note
	 * descriptor.
	 * 
	 * @param desc
	 * @return
	 */
	public static boolean isAlarmSnoozeEnabled(NoteDescriptor desc)
	{
		return _isAttributeOn(desc, SNOOZE, true);
	}

	/**
	 * Returns true if sounding the alarm is enabled on the given note descriptor.
	 * 
	 * @param desc
	 * @return
	 */
	public static boolean isAlarmSoundEnabled(NoteDescriptor desc)
	{
		return _isAttributeOn(desc, SOUND, true);
	}

	/**
	 * Returns true if auto stop alarm is enabled on the given note descriptor.
	 * 
	 * @param desc
	 * @return
	 */
	public static boolean isAutoStopAlarmEnabled(NoteDescriptor desc)
	{
		return _isAttributeOn(desc, AUTO_STOP, false);
	}

	protected static boolean isAllowScheduleNextAlarm(NoteDescriptor desc)
	{
		// Missing attribute counts as allowed.
		return desc.getAttributeInBoolean(BALLOW_SCHEDULE_NEXT_ALARM, true);
	}

	public static void setAllowScheduleNextAlarm(NoteDescriptor desc, boolean schedNextAlarm)
	{
		desc.setAttribute(BALLOW_SCHEDULE_NEXT_ALARM, schedNextAlarm);
	}

	public static void setAlarmSnooze(NoteDescriptor desc, boolean enable, double interval)
	{
		_setAttribute(desc, SNOOZE, enable, String.valueOf(interval));
	}

	public static void setAlarmAutoStop(NoteDescriptor desc, boolean enable, int timeInMin)
	{
		_setAttribute(desc, AUTO_STOP, enable, String.valueOf(timeInMin));
	}

	public static void setAlarmSound(NoteDescriptor desc, boolean enable, String soundFile)
	{
		_setAttribute(desc, SOUND, enable, soundFile);
	}

	public static void setRecurringAlarm(NoteDescriptor desc, boolean enable, AbstractNoteScheduler.TimeUnit timeUnit,
			int frequency)
	{
		// A null unit stores the flag with an empty value, so the unit reads back as null and the
		// frequency as -1.
		if (timeUnit == null)
			_setAttribute(desc, RECUR, enable, "");
		else
			_setAttribute(desc, RECUR, enable, timeUnit.name() + "=" + frequency);
	}

	public static void setRecurringAlarm(NoteDescriptor desc, AbstractNoteScheduler.TimeUnit timeUnit,
			int frequency)
	{
		// Changes only the value part and keeps whatever flag is already stored.
		if (timeUnit == null)
			_setAttributeValue(desc, RECUR, "");
		else
			_setAttributeValue(desc, RECUR, timeUnit.name() + "=" + frequency);
	}

	public static void setAlarmEnabled(NoteDescriptor descriptor, boolean enable)
	{
		_setAttributeOn(descriptor, ALARM_TIME, enable);
	}

	public static void setAlarmTime(NoteDescriptor desc, boolean enable, Date alarmTime)
	{
		_setAttribute(desc, ALARM_TIME, enable, getFormattedDate(alarmTime));
	}

	/**
	 * Retrieves and parses the alarm time attribute from the given note
	 * descriptor.
	 * 
	 * @param desc
	 * @return
	 */
	public static Date getAlarmTime(NoteDescriptor desc)
	{
		String s = _getAttributeValue(desc, ALARM_TIME, null);

		if ((s != null) && !s.isEmpty())
			return getFormattedDate(s);

		return null;
	}

	/**
	 * Returns the recurring alarm time unit from the given note descriptor.
	 * Returns null if the note does not contain a rec urring alarm.
	 * 
	 * @param desc
	 * @return
	 */
	public static AbstractNoteScheduler.TimeUnit getRecurringAlarmTimeUnit(NoteDescriptor desc)
	{
		String s = _getAttributeValue(desc, RECUR, null);

		// A non-empty value must have the form Unit=n; without '=' the substring call throws.
		if ((s != null) && !s.isEmpty())
			return AbstractNoteScheduler.TimeUnit.valueOf(s.substring(0, s.indexOf('=')));

		return null;
	}

	/**
	 * Returns the recurring alarm time unit value from the given note descriptor.
	 * Returns -1 if the note does not contain a recurring alarm.
	 * 
	 * @param desc
	 * @return
	 */
	public static int getRecurringAlarmValue(NoteDescriptor desc)
	{
		String s = _getAttributeValue(desc, RECUR, null);

		if ((s != null) && !s.isEmpty())
			return Integer.parseInt(s.substring(s.indexOf('=') + 1));

		return -1;
	}

	/**
	 * Returns the time to wait before we snooze again from the given note
	 * descriptor.
	 * 
	 * @param desc
	 * @return
	 */
	public static double getSnoozeTimeout(NoteDescriptor desc)
	{
		// Minutes, defaulting to 5 when unset or when only the flag is stored.
		String str = _getAttributeValue(desc, SNOOZE, String.valueOf(5));
		return Double.parseDouble(str);
	}

	/**
	 * Returns the time to wait before we stop the alarm from the given note
	 * descriptor.
	 * 
	 * @param desc
	 * @return
	 */
	public static int getAutoStopAfter(NoteDescriptor desc)
	{
		// Minutes, defaulting to 30 when unset.
		String str = _getAttributeValue(desc, AUTO_STOP, String.valueOf(30));
		return Integer.parseInt(str);
	}

	/**
	 * Returns the sound file used for the alarm from the given note descriptor.
	 * 
	 * @param desc
	 * @return
	 */
	public static String getAlarmSound(NoteDescriptor desc)
	{
		String str = _getAttributeValue(desc, SOUND, null);

		if (str == null)
			str = "defaultAlarm.wav";

		return str;
	}

	/**
	 * Returns a file object for the given sound file. The path will either be to
	 * the system's default alarm sounds or an absolute path of <code>strFile</code>
	 * .
	 * 
	 * @param strFile
	 *          Either the file name of an absolute file.
	 * @return
	 */
	public static File getSoundFile(String strFile)
	{
		// An existing path wins. Otherwise a known built-in name is resolved under the system
		// sound folder, and anything else falls back to the default alarm.
		File file = new File(strFile);

		if (file.exists())
			return file;

		if (SYS_ALARM_SOUNDS.contains(strFile))
		{
			// just a file name given
			file = new File(Constants.PATH_SYS_SOUND + File.separator + strFile);
		} else
		{
			file = new File(Constants.PATH_SYS_SOUND + File.separator + "defaultAlarm.wav");
		}

		return file;
	}

	public static void setSchedule(NoteDescriptor desc, boolean enableAlarm, Date alarmTime)
	{
		setSchedule(desc, enableAlarm, alarmTime, false, null, -1);
	}

	public static void setSchedule(final NoteDescriptor desc, boolean enableAlarm, final Date alarmTime,
			boolean enableRecur, AbstractNoteScheduler.TimeUnit timeUnit, int frequency)
	{
		setAlarmTime(desc, enableAlarm, alarmTime);
		// alarmTime must not be null: it is formatted here and in setAlarmTime. The first alarm
		// time anchors later month and year recurrences.
		desc.setAttribute(SFIRST_ALARM_DATE_TIME, getFormattedDate(alarmTime));
		desc.setAttribute(BHAS_ALARMED, false);

		if (enableRecur)
		{
			setRecurringAlarm(desc, enableRecur, timeUnit, frequency);
		} else
		{
			// Turning recurrence off flips only the flag, so the previous unit and frequency stay
			// stored.
			_setAttributeOn(desc, RECUR, enableRecur);
		}
	}

	/**
	 * Returns the next time that an alarm will sound from the given note
	 * descriptor.
	 * 
	 * @param desc
	 * @param afterTime
	 *          Match the next best time after this value.
	 * 
	 * @return Null if the note does not contain recurring alarm data.
	 */
	public static Date getNextAlarmTime(NoteDescriptor desc, Date afterTime)
	{
		// Recurrence is stepped from the last alarm time, but month and year steps restore the
		// day, and for years the month, of the first alarm. A step can be clamped to a shorter
		// month, so later steps must not inherit the clamped day.
		if (desc == null || !isRecurringAlarm(desc))
			return null;

		Date lastAlarmTime = getAlarmTime(desc);

		// never alarmed - so return null
		if (lastAlarmTime == null)
			return null;

		// get the first alarm time
		String strDate = desc.getAttributeInString(SFIRST_ALARM_DATE_TIME);
		if (strDate == null)
			return null;

		Date firstAlarmTime = getFormattedDate(strDate);

		// get the next alarm time
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastAlarmTime);

		Calendar startCal = Calendar.getInstance();
		startCal.setTime(firstAlarmTime);

		int freqValue = getRecurringAlarmValue(desc);
		AbstractNoteScheduler.TimeUnit timeUnit = getRecurringAlarmTimeUnit(desc);

		if (getRecurringAlarmTimeUnit(desc) == AbstractNoteScheduler.TimeUnit.Hours
				|| getRecurringAlarmTimeUnit(desc) == AbstractNoteScheduler.TimeUnit.Minutes)
		{
			Calendar nextCal = Calendar.getInstance();
			nextCal.setTime(afterTime);

			// The stored alarm has not happened yet, so it is still the next one.
			if (cal.compareTo(nextCal) > 0)
				return cal.getTime();

			nextCal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
			nextCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));

			switch (timeUnit) {
			case Minutes:
			{
				int after = nextCal.get(Calendar.MINUTE);
				int lastAlarm = cal.get(Calendar.MINUTE);
				// Steps are counted from the last alarm's minute within the hour. With frequency
				// 15, last alarm at :10 and afterTime at :32, 22 % 15 = 7 and we add 8, giving
				// :40. If afterTime is at :05, the remainder -5 is taken as 10, so we add 5 and
				// get :10 on the same grid. An exact multiple adds a full step.
				int addVal = freqValue - Math.floorMod(after - lastAlarm, freqValue);
				nextCal.add(Calendar.MINUTE, addVal);

				return nextCal.getTime();
			}
			case Hours:
			{
				nextCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));

				int after = nextCal.get(Calendar.HOUR_OF_DAY);
				int lastAlarm = cal.get(Calendar.HOUR_OF_DAY);
				// Same grid on hour of day: frequency 6, last alarm at 8h, afterTime at 13h, 5 % 6
				// = 5, so we add 1 and get 14h.
				int addVal = freqValue - Math.floorMod(after - lastAlarm, freqValue);

				nextCal.add(Calendar.HOUR_OF_DAY, addVal);

				return nextCal.getTime();
			}
			}
		} else
		{
			// Day-based units keep afterTime's date but take the last alarm's time of day.
			Calendar nextCal = Calendar.getInstance();
			nextCal.setTime(afterTime);

			nextCal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
			nextCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
			nextCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
			nextCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));

			int dow;

			// convert weeks to days!
			if (timeUnit == AbstractNoteScheduler.TimeUnit.Weeks)
			{
				// A weekly frequency of 2 becomes every 14 days.
				freqValue *= 7;
				timeUnit = AbstractNoteScheduler.TimeUnit.Days;
			}

			if (timeUnit == null)
				return cal.getTime();

			switch (timeUnit) {
			case Weekdays:

				// Weekdays and Weekends ignore the frequency and pick the next matching day.
				if (nextCal.getTime().compareTo(afterTime) <= 0)
				{
					// we already alarmed today so skip ahead one day
					nextCal.add(Calendar.DAY_OF_MONTH, 1);
				}

				dow = nextCal.get(Calendar.DAY_OF_WEEK);
				if (dow == Calendar.SATURDAY)
				{
					// add two days; we need to skip ahead to monday
					nextCal.add(Calendar.DAY_OF_MONTH, 2);
				} else if (dow == Calendar.SUNDAY)
				{
					// we need to skip ahead one day to monday
					nextCal.add(Calendar.DAY_OF_MONTH, 1);
				}

				return nextCal.getTime();

			case Weekends:

				if (nextCal.getTime().compareTo(afterTime) <= 0)
				{
					// we already alarmed today so skip ahead one day
					nextCal.add(Calendar.DAY_OF_MONTH, 1);
				}

				dow = nextCal.get(Calendar.DAY_OF_WEEK);
				if (dow == Calendar.MONDAY)
				{
					// skip ahead five days; we need to skip ahead to Saturday
					nextCal.add(Calendar.DAY_OF_MONTH, 5);
				} else if (dow == Calendar.TUESDAY)
				{
					// we need to skip ahead four days to Saturday
					nextCal.add(Calendar.DAY_OF_MONTH, 4);
				} else if (dow == Calendar.WEDNESDAY)
				{
					// skip ahead three days to Saturday
					nextCal.add(Calendar.DAY_OF_MONTH, 3);
				} else if (dow == Calendar.THURSDAY)
				{
					// skip two days to Saturday
					nextCal.add(Calendar.DAY_OF_MONTH, 2);
				} else if (dow == Calendar.FRIDAY)
				{
					// skip 1 day to Saturday
					nextCal.add(Calendar.DAY_OF_MONTH, 1);
				}

				return nextCal.getTime();

			case Years:
			{
				int after = nextCal.get(Calendar.YEAR);
				int lastAlarm = cal.get(Calendar.YEAR);
				// Year distance counts only the year field. With frequency 2, one year since the
				// last alarm gives addVal 1. Zero or an exact multiple gives addVal equal to the
				// frequency, which first tries the anniversary in afterTime's own year.
				int addVal = freqValue - ((after - lastAlarm) % freqValue);

				if (freqValue == addVal)
				{
					// make sure we're always incrementing
					nextCal.set(Calendar.DAY_OF_MONTH, startCal.get(Calendar.DAY_OF_MONTH));
					nextCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH));

					if (nextCal.getTime().compareTo(afterTime) > 0)
						return nextCal.getTime();
				}

				nextCal.add(Calendar.YEAR, addVal);
				nextCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH));
				_setCalendarDate(startCal, nextCal);
				return nextCal.getTime();
			}
			case Months:
			{
				int after = nextCal.get(Calendar.MONTH);
				int lastAlarm = cal.get(Calendar.MONTH);
				// Uses only the month-of-year field. Four months apart with frequency 3 gives 4 %
				// 3 = 1, so we add 2.
				int addVal = freqValue - Math.floorMod(after - lastAlarm, freqValue);

				if (freqValue == addVal)
				{
					// make sure we're always incrementing
					_setCalendarDate(startCal, nextCal);

					if (nextCal.getTime().compareTo(afterTime) > 0)
						return nextCal.getTime();
				}

				nextCal.add(Calendar.MONTH, addVal);
				_setCalendarDate(startCal, nextCal);
				return nextCal.getTime();
			}
			case Days:
			{
				int after = nextCal.get(Calendar.DAY_OF_MONTH);
				int lastAlarm = cal.get(Calendar.DAY_OF_MONTH);
				// Uses only the day-of-month field, so the distance does not carry across a month
				// boundary.
				int addVal = freqValue - Math.floorMod(after - lastAlarm, freqValue);

				if (freqValue == addVal && nextCal.getTime().compareTo(afterTime) > 0)
					return nextCal.getTime();

				nextCal.add(Calendar.DAY_OF_MONTH, addVal);

				return nextCal.getTime();
			}
			}
		}

		return cal.getTime();
	}

	/**
	 * Copies the raw flag-plus-value strings, so enabled state and settings move together.
	 */
	public static void copyAttributes(NoteDescriptor source, NoteDescriptor target)
	{
		target.setAttribute(ALARM_TIME, source.getAttributeInString(ALARM_TIME));
		target.setAttribute(SNOOZE, source.getAttributeInString(SNOOZE));
		target.setAttribute(AUTO_STOP, source.getAttributeInString(AUTO_STOP));
		target.setAttribute(SOUND, source.getAttributeInString(SOUND));
		target.setAttribute(RECUR, source.getAttributeInString(RECUR));

		// set the first alarm time
		target.setAttribute(SFIRST_ALARM_DATE_TIME, source.getAttributeInString(SFIRST_ALARM_DATE_TIME));
		target.setAttribute(BHAS_ALARMED, source.getAttributeInString(BHAS_ALARMED));
		target.setAttribute(BFIRST_ENABLE_ALARM_SNOOZE, source.getAttributeInString(BFIRST_ENABLE_ALARM_SNOOZE));

		// copy whether the next alarm may be scheduled
		target.setAttribute(BALLOW_SCHEDULE_NEXT_ALARM,
				source.getAttributeInBoolean(BALLOW_SCHEDULE_NEXT_ALARM));
	}

	/**
	 * Sets the given target calendar's day of month to the given original
	 * calendar's day of month, limited to the target month's last day.
	 * 
	 * @param original
	 * @param target
	 */
	private static void _setCalendarDate(Calendar original, Calendar target)
	{
		// Clamps to the target month's length: a start day of 31 becomes 30 in a 30-day month and
		// 28 or 29 in February.
		int startDate = original.get(Calendar.DAY_OF_MONTH);
		int maxDate = target.getActualMaximum(Calendar.DATE);

		if (startDate <= maxDate)
		{
			target.set(Calendar.DAY_OF_MONTH, startDate);
		} else
		{
			target.set(Calendar.DAY_OF_MONTH, maxDate);
		}
	}

	protected static void _setAttribute(NoteDescriptor desc, String key, boolean enable, String value)
	{
		if (value == null)
			value = "";

		// A null value is stored as an empty value, giving "y," or "n,".
		desc.setAttribute(key, ((enable) ? "y," : "n,") + value);
	}

	protected static void _setAttributeOn(NoteDescriptor desc, String key, boolean enable)
	{
		String sVal = desc.getAttributeInString(key);

		// Replaces only the flag character and keeps the stored value. A missing or too short
		// attribute becomes a bare flag.
		if ((sVal != null) && (sVal.length() >= 2))
		{
			StringBuilder buff = new StringBuilder(sVal);
			buff.replace(0, 1, (enable) ? "y" : "n");
			desc.setAttribute(key, buff.toString());
		} else
		{
			desc.setAttribute(key, (enable) ? "y," : "n,");
		}
	}

	protected static boolean _isAttributeOn(NoteDescriptor desc, String key, boolean defVal)
	{
		String sVal = desc.getAttributeInString(key);

		// A bare flag still counts, since only the first character is read.
		if ((sVal != null) && (sVal.length() > 1))
		{
			return (sVal.charAt(0) == 'y');
		}

		return defVal;
	}

	protected static void _setAttributeValue(NoteDescriptor desc, String key, String value)
	{
		String sVal = desc.getAttributeInString(key);

		if (value == null)
			value = "";

		// The first two characters (flag and comma) are kept and the value is replaced. With no
		// attribute the flag is a space, which reads as off.
		if (sVal != null)
		{
			StringBuilder buff = new StringBuilder(sVal);
			buff.setLength(2);
			buff.append(value);
			desc.setAttribute(key, buff.toString());
		} else
		{
			desc.setAttribute(key, " ," + value);
		}
	}

	protected static String _getAttributeValue(NoteDescriptor desc, String key, String defVal)
	{
		String sVal = desc.getAttributeInString(key);

		// Only text after "y," or "n," counts. A bare flag yields the default.
		if ((sVal != null) && (sVal.length() > 2))
		{
			return sVal.substring(2);
		}

		return defVal;
	}

	public static Set<String> getAlarmSounds()
	{
		// Returns the live set, so additions by callers are also accepted by getSoundFile.
		return SYS_ALARM_SOUNDS;
	}

	// built in default alarm sounds
	protected final static HashSet<String> SYS_ALARM_SOUNDS = new HashSet<String>();

	// ---------------- static final keys ---------------------

	/* attribute group */
	private static final String ATTR_GROUP = "Alarm.";

	// set only if the Snooze is enable on the first alarm for this note
	public static final String BFIRST_ENABLE_ALARM_SNOOZE = ATTR_GROUP + "firstSnoozeOn";
	// set the first time a note is alarmed
	public static final String BHAS_ALARMED = ATTR_GROUP + "hasAlarmed";
	// stores the first alarm time
	public static final String SFIRST_ALARM_DATE_TIME = ATTR_GROUP + "firstAlarmTime";

	// whether the next alarm may be scheduled for this note
	protected static final String BALLOW_SCHEDULE_NEXT_ALARM = ATTR_GROUP + "allowScheduleNextAlarm";

	protected static final String ALARM_TIME = ATTR_GROUP + "alarm";
	protected static final String SNOOZE = ATTR_GROUP + "snooze";
	protected static final String AUTO_STOP = ATTR_GROUP + "autoStop";
	protected static final String SOUND = ATTR_GROUP + "sound";
	protected static final String RECUR = ATTR_GROUP + "recur";

	// ---------------------------------------------------------

	protected final AbstractNotebook notebook;

	/**
	 * The default sound is always a member, so getSoundFile can resolve it by name.
	 */
	static
	{
		// put default alarm in the hash set
		SYS_ALARM_SOUNDS.add("defaultAlarm.wav");
	}
}
