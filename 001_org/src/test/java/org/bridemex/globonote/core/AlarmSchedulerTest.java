/*
 * Checks AlarmScheduler's next-alarm and snooze computations with fixed local times. Each
 * recurrence unit starts from the same month-end alarm, a one-off alarm in the past gets no next
 * time, and snoozing is refused where it would pass the next alarm or the auto-stop count.
 */
package org.bridemex.globonote.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.bridemex.globonote.core.AlarmScheduler.AlarmRecurUnit;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.junit.Test;

/**
 * Next alarm times of each recurrence kind, snoozing, and alarms set in the past.
 */
public class AlarmSchedulerTest {

	/**
	 * Builds a local time to the minute. clear() zeroes the seconds and milliseconds so results
	 * compare equal, and the month is given 1-based, hence month - 1 for Calendar.
	 */
	private static Date at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTime();
	}

	/** First alarm Wednesday 31 Jan 2024 09:00 (a month end); "now" is Thursday 1 Feb 08:00. */
	private static Date next(AlarmRecurUnit unit, int interval) {
		AlarmInfo info = new AlarmInfo();
		info.setAlarmOn(true);
		info.setFirstAlarmTime(at(2024, 1, 31, 9, 0));
		info.setNextAlarmTime(at(2024, 1, 31, 9, 0));
		// The first and next times are both set before the recurrence, and the next alarm is
		// computed from the 31 Jan 09:00 start against 1 Feb 08:00.
		AlarmScheduler.setRecurrence(info, true, unit, interval);
		return AlarmScheduler.computeNextAlarm(info, at(2024, 2, 1, 8, 0));
	}

	@Test
	public void nextAlarmTimeOfEachRecurrence() {
		// Steps of 15 minutes from 31 Jan 09:00 land exactly on 08:00, the given now, yet 08:15 is
		// expected, so the next alarm must fall strictly after now.
		assertEquals(at(2024, 2, 1, 8, 15), next(AlarmRecurUnit.Minutes, 15));
		// Five-hour steps give 14:00, 19:00 and 00:00, then 05:00 and 10:00 on 1 Feb; 10:00 is the
		// first of these after 08:00.
		assertEquals(at(2024, 2, 1, 10, 0), next(AlarmRecurUnit.Hours, 5));
		assertEquals(at(2024, 2, 1, 9, 0), next(AlarmRecurUnit.Days, 1));
		assertEquals(at(2024, 2, 2, 9, 0), next(AlarmRecurUnit.Days, 2));
		assertEquals(at(2024, 2, 7, 9, 0), next(AlarmRecurUnit.Weeks, 1));
		// One month from 31 Jan lands on 29 Feb, the last day of February in the leap year 2024.
		assertEquals(at(2024, 2, 29, 9, 0), next(AlarmRecurUnit.Months, 1));
		assertEquals(at(2025, 1, 31, 9, 0), next(AlarmRecurUnit.Years, 1));
		// 1 Feb 2024 is a Thursday and 09:00 is still ahead of 08:00, so the weekday alarm stays
		// on that day, while the weekend one moves to Saturday 3 Feb.
		assertEquals(at(2024, 2, 1, 9, 0), next(AlarmRecurUnit.Weekdays, 1));
		assertEquals(at(2024, 2, 3, 9, 0), next(AlarmRecurUnit.Weekends, 1));
	}

	@Test
	public void alarmInThePastHasNoNextTimeUnlessRecurring() {
		AlarmInfo info = new AlarmInfo();
		info.setAlarmOn(true);
		info.setNextAlarmTime(at(2020, 5, 1, 9, 0));
		// A one-off alarm from 2020 has passed, so it has no next time. With daily recurrence from
		// that same start, the next time lies after the real now.
		assertNull(AlarmScheduler.computeNextAlarm(info, new Date()));
		AlarmScheduler.setRecurrence(info, true, AlarmRecurUnit.Days, 1);
		info.setFirstAlarmTime(info.getNextAlarmTime());
		assertTrue(AlarmScheduler.computeNextAlarm(info, new Date()).after(new Date()));
	}

	@Test
	public void snoozeStopsBeforeTheNextAlarmAndAfterTheAutoStopCount() {
		Date now = at(2024, 2, 1, 8, 0);
		AlarmInfo info = new AlarmInfo();
		info.setSnoozeOn(true);
		AlarmScheduler.setSnoozeMinutes(info, 10);
		assertEquals(at(2024, 2, 1, 8, 10), AlarmScheduler.computeSnoozeTime(info, now));

		info.setNextAlarmTime(at(2024, 2, 1, 8, 5));
		// The next alarm at 08:05 comes before a 10-minute snooze would end, so no snooze time is
		// given and applySnooze refuses 10. It accepts 1 minute, which ends at 08:01, and stores
		// that as the next snooze time.
		assertNull(AlarmScheduler.computeSnoozeTime(info, now));
		assertFalse(AlarmScheduler.applySnooze(info, now, 10));
		assertTrue(AlarmScheduler.applySnooze(info, now, 1));
		assertEquals(at(2024, 2, 1, 8, 1), info.getNextSnoozeTime());

		info.setNextAlarmTime(null);
		info.setAutoStopSnoozeOn(true);
		info.setAutoStopSnoozeCount((short) 2);
		info.setSnoozeCount((short) 2);
		// With no next alarm left, two snoozes taken against an auto-stop count of 2 end the
		// snoozing.
		assertNull(AlarmScheduler.computeSnoozeTime(info, now));
	}
}
