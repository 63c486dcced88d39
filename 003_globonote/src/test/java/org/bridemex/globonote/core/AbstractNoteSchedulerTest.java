package org.bridemex.globonote.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.bridemex.globonote.core.AbstractNoteScheduler.TimeUnit;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.junit.Test;

/** Alarm times as the note descriptor stores them, and the next time of a repeating alarm. */
public class AbstractNoteSchedulerTest {

	private static Date at(int day, int hour, int minute) {
		// December 2026: the 11th is a Friday, the 14th a Monday, the 16th a Wednesday.
		return new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, minute).getTime();
	}

	private static NoteDescriptor alarm(Date time, TimeUnit unit, int every) {
		NoteDescriptor desc = new NoteDescriptor(true);
		AbstractNoteScheduler.setSchedule(desc, true, time, unit != null, unit, every);
		return desc;
	}

	@Test
	public void oneShotAlarm() {
		NoteDescriptor desc = alarm(at(11, 9, 0), null, -1);
		assertTrue(AbstractNoteScheduler.isAlarmEnabled(desc));
		assertFalse(AbstractNoteScheduler.isRecurringAlarm(desc));
		assertEquals(at(11, 9, 0), AbstractNoteScheduler.getAlarmTime(desc));
		assertNull(AbstractNoteScheduler.getNextAlarmTime(desc, at(11, 10, 0)));
	}

	@Test
	public void repeatingAlarmKeepsItsGrid() {
		// every 15 minutes from 10:10, asked at 10:32: next is 10:40
		assertEquals(at(16, 10, 40), AbstractNoteScheduler.getNextAlarmTime(
				alarm(at(16, 10, 10), TimeUnit.Minutes, 15), at(16, 10, 32)));
		// weekdays, rang Friday 9:00: next is Monday 9:00
		assertEquals(at(14, 9, 0), AbstractNoteScheduler.getNextAlarmTime(
				alarm(at(11, 9, 0), TimeUnit.Weekdays, 1), at(11, 9, 30)));
		// weekends, asked on Wednesday: next is Saturday
		assertEquals(at(19, 9, 0), AbstractNoteScheduler.getNextAlarmTime(
				alarm(at(11, 9, 0), TimeUnit.Weekends, 1), at(16, 12, 0)));
		// an alarm still ahead is the next one
		assertEquals(at(16, 23, 0), AbstractNoteScheduler.getNextAlarmTime(
				alarm(at(16, 23, 0), TimeUnit.Hours, 2), at(16, 12, 0)));
	}

	@Test
	public void repeatingAlarmAfterAWrapTakesTheNearestSlot() {
		// every 6 hours from 8:00, asked at 3:00 the next day: next is 8:00, not 14:00
		assertEquals(at(17, 8, 0), AbstractNoteScheduler.getNextAlarmTime(
				alarm(at(16, 8, 0), TimeUnit.Hours, 6), at(17, 3, 0)));
		// every 3 days from 30 November, asked on 1 December: next is 3 December, not 6
		assertEquals(at(3, 9, 0), AbstractNoteScheduler.getNextAlarmTime(
				alarm(new GregorianCalendar(2026, Calendar.NOVEMBER, 30, 9, 0).getTime(), TimeUnit.Days, 3),
				at(1, 12, 0)));
		// every 3 months from 10 November, asked on 20 January: next is 10 February, not 10 May
		assertEquals(new GregorianCalendar(2027, Calendar.FEBRUARY, 10, 9, 0).getTime(),
				AbstractNoteScheduler.getNextAlarmTime(
						alarm(new GregorianCalendar(2026, Calendar.NOVEMBER, 10, 9, 0).getTime(), TimeUnit.Months, 3),
						new GregorianCalendar(2027, Calendar.JANUARY, 20, 12, 0).getTime()));
	}
}
