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
}
