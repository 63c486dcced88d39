/*
 * Quartz job that fires a note's alarm or snooze reminder. The job detail's name is parsed as the
 * note id. The scheduler context must hold the AlarmScheduler under "scheduler" and the
 * INotebookController under "nbCtrl". The trigger name picks the path: "noteTrigger" updates the
 * alarm times and the missed-alarm count, and "snoozeTrigger" advances the snooze. Both paths then
 * raise the alarm, save the descriptor and reschedule it.
 */
package org.bridemex.globonote.scheduler.tasks;

import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.NoteDescriptor;

public class AlarmJob implements Job {
	private static final Logger logger = Logger.getLogger(AlarmJob.class);

	@Override
	public void execute(JobExecutionContext ctx) throws JobExecutionException {
		String triggerName = ctx.getTrigger().getName();
		logger.info(String.format(
				"Executing alarm job with trigger name '%s' for note '%s'",
				triggerName, ctx.getJobDetail().getName()));
		int noteId = 0;
		try {
			// A job name that is not a decimal integer is logged, and the job ends without
			// touching any note.
			noteId = Integer.parseInt(ctx.getJobDetail().getName());
		} catch (NumberFormatException e) {
			logger.error(String.format("Cannot alarm note '%s'", ctx
					.getJobDetail().getName()), e);
			return;
		}

		AlarmScheduler scheduler = null;
		INotebookController nbController = null;
		try {
			SchedulerContext context = ctx.getScheduler().getContext();
			scheduler = (AlarmScheduler) context
					.get("scheduler");
			nbController = (INotebookController) context
					.get("nbCtrl");
		} catch (SchedulerException e) {
			logger.error(String.format("Cannot alarm note '%s'", ctx
					.getJobDetail().getName()), e);
			return;
		}

		// When no descriptor comes back for the id, the job logs and ends, so nothing is raised or
		// saved.
		NoteDescriptor nd = nbController.getNoteDescriptor(noteId);
		if (nd == null) {
			logger.error(String.format(
					"Cannot alarm note '%s'. NoteDescriptor not found.", ctx
							.getJobDetail().getName()));
			return;
		}

		// Any other trigger name does nothing after the descriptor lookup.
		if (triggerName.equals("noteTrigger")) {
			triggerAlarm(nd, scheduler, nbController, new Date());
		} else if (triggerName.equals("snoozeTrigger")) {
			processSnooze(nd, scheduler, nbController, new Date());
		}
	}
	
	/**
	 * Clears the snooze state and sets the next alarm time computed from the firing time. It adds
	 * the skipped occurrences to the missed-alarm count before raising the alarm.
	 */
	private static void triggerAlarm(NoteDescriptor nd, AlarmScheduler scheduler, INotebookController nbc, Date time) {
		logger.trace("Note " + nd.getId() + " alarm triggered");
		AlarmInfo info = nd.getAlarmInfo();
		info.setSnoozeCount((short) 0);
		info.setNextSnoozeTime(null);
		Date new_nxt_alrm = AlarmScheduler.computeNextAlarm(info, time);
		Date nxt_alrm = info.getNextAlarmTime();
		short missedAlarmCount = info.getMissedAlarmCount();
		logger.trace("Note '" + nd.getId() + "' counting number of missed alarm.");
		// Steps from the stored next alarm time through computeNextAlarm until it reaches the time
		// computed from now, or until it returns null. Each step adds one to the count and sets
		// the last alarm time to that step's start. As a do-while, the loop counts at least one.
		// If stepping from 10:00 returned 11:00, then 12:00, then the computed 13:00, the count
		// would rise by three and the last alarm time would end at 12:00.
		do {
			missedAlarmCount++;
			info.setLastAlarmTime(nxt_alrm);
			nxt_alrm = AlarmScheduler.computeNextAlarm(info, nxt_alrm);
		} while (nxt_alrm != null && !nxt_alrm.equals(new_nxt_alrm));

		// A short wraps to negative when incremented past Short.MAX_VALUE, so a negative count is
		// clamped to that maximum.
		if (missedAlarmCount < 0)
			missedAlarmCount = Short.MAX_VALUE;
		info.setMissedAlarmCount(missedAlarmCount);
		info.setNextAlarmTime(new_nxt_alrm);
		logger.debug(String.format(
				"Note '%d' calculated next alarm time is %s. Missed alarm count is %d.",
				nd.getId(), new_nxt_alrm, missedAlarmCount));
		// The snooze deadline is counted from the firing time, not from the new next alarm time.
		if (AlarmScheduler.isSnoozeEnabled(info)) {
			logger.trace("Note '" + nd.getId()
					+ "' calculating snooze timeout time.");
			info.setNextSnoozeTime(AlarmScheduler.computeSnoozeTime(info, time));
			logger.debug("Note '" + nd.getId()
					+ "' calculated snooze timeout is "
					+ info.getNextSnoozeTime());
		}
		logger.debug("Note '" + nd.getId() + "' will alarm now");
		scheduler.raiseAlarm(nd);
		// The descriptor is saved with its updated times before rescheduleAlarm is called.
		nbc.saveDescriptor(nd);
		nbc.rescheduleAlarm(nd);
	}

	private static void processSnooze(NoteDescriptor nd, AlarmScheduler scheduler, INotebookController nbc, Date time) {
		logger.trace("Note '" + nd.getId() + "' alarm snooze timeout!");
		AlarmInfo info = nd.getAlarmInfo();
		// Unlike triggerAlarm, this leaves the next alarm time and the missed count alone; only
		// the snooze count and the next snooze time change.
		info.incrementSnoozeCount();
		logger.debug("Note '" + nd.getId()
				+ "' incremented snooze count. Calculate next snooze time.");
		info.setNextSnoozeTime(AlarmScheduler.computeSnoozeTime(info, time));
		logger.debug("Note '" + nd.getId()
				+ "' calculated snooze timeout time is "
				+ info.getNextSnoozeTime());
		logger.debug("Note '" + nd.getId() + "' snooze timeout. Will alarm now");
		scheduler.raiseAlarm(nd);
		nbc.saveDescriptor(nd);
		nbc.rescheduleAlarm(nd);
	}
}
