/*
 * Drives note alarms through a Quartz scheduler: activateAlarm turns a note's alarm settings into
 * a one-shot cron trigger, or rings at once when the alarm time has already passed. Each note has
 * one job, named by its id in group "note", and the note, snooze and auto-stop triggers all point
 * at that job. NoteAlarmJob.execute tells them apart by trigger name. The static alarmedNotes map
 * is shared by the scheduler, the listener and the job; it lists the notes that are alarmed and
 * holds the sound player of a ringing note so it can be stopped later. start must run first,
 * because getScheduler returns null until it has created the scheduler.
 */
package org.bridemex.globonote.impl.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.core.AbstractNoteScheduler;
import org.bridemex.globonote.core.AbstractNotebook;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.NotebookChangeEvent;
import org.bridemex.globonote.core.NotebookListener;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.util.AudioPlayer;

/**
 * Implement the AbstractNoteScheduler
 * 
 */
public class NoteScheduler extends AbstractNoteScheduler {

	private static final Logger logger = Logger
			.getLogger(NoteScheduler.class);

	/**
	 * Trigger names are fixed, so each note's triggers go in the group "note" plus its id to keep
	 * them unique per note; GRP_NOTE alone serves as the job group.
	 */
	private static final String TRIG_SNOOZE = "snoozeTrigger";
	private static final String TRIG_STOP = "stopAlarmTrigger";
	private static final String TRIG_NOTE = "noteTrigger";
	private static final String GRP_NOTE = "note";

	private SchedulerFactory schedulerFactory;
	private Scheduler sched;
	/**
	 * Turns a moment into a cron expression for that exact second and year, so the trigger fires
	 * once. For example 09:05:30 becomes seconds 30, minutes 5 and hours 9, then day of month,
	 * month, "?" for day of week, and the year.
	 */
	private static final SimpleDateFormat cronTriggerDateFormatter = new SimpleDateFormat(
			"s m H d M ? yyyy");

	/**
	 * Keep info of notes being alarmed
	 */
	private static Map<Integer, AudioPlayer> alarmedNotes;

	/**
	 * Quartz creates NoteAlarmJob itself, so the notebook reaches it through a static field; the
	 * most recently constructed scheduler sets it.
	 */
	public NoteScheduler(AbstractNotebook notebook) {
		super(notebook);
		NoteAlarmJob.notebook = notebook;
		_init();
	}

	/**
	 * Initialize variables, objects, add listeners, etc
	 */
	private void _init() {
		// Reassigned on each construction; synchronized because Quartz worker threads and the
		// notebook listener both write to it.
		alarmedNotes = Collections
				.synchronizedMap(new HashMap<Integer, AudioPlayer>());

		notebook.addNotebookListener(new NotebookListener() {

			public void dataLoaded() {
			}

			// Showing a note allows its next recurring alarm to be scheduled. A ringing one-shot
			// alarm is silenced when its note is hidden or parked. Its entry is kept with a null
			// player, so the note still counts as alarmed.
			public void dataChanged(NotebookChangeEvent<?> evt) {
				if (evt.action == Constants.Action.UPDATE_ALARM)
					return;
				if (!(evt.changedObj instanceof NoteDescriptor))
					return;
				NoteDescriptor desc = (NoteDescriptor) evt.changedObj;
				if (desc.getStatus() == NoteDescriptor.Status.SHOW)
					setAllowScheduleNextAlarm(desc, true);

				AudioPlayer player = alarmedNotes.get(desc.getId());
				if (player == null) {
					return;
				}
				if (isAlarmEnabled(desc) && !isRecurringAlarm(desc)
						&& (desc.getStatus() == NoteDescriptor.Status.HIDE || desc.getStatus() == NoteDescriptor.Status.PARK)) {
					// The entry is cleared before the player is stopped, so the map no longer
					// points at a stopped player.
					alarmedNotes.put(desc.getId(), null);
					player.stop();
				}
			}
		});

	}

	@Override
	public void activateAlarm(NoteDescriptor desc) {
		if (!isAlarmEnabled(desc)) {
			return;
		}
		// is a recurring alarm
		if (desc.getAttributeInBoolean("Alarm.hasAlarmed") && isRecurringAlarm(desc)) {
			// Only a hidden note with scheduling allowed advances; otherwise the stored alarm time
			// is left as it is.
			if (desc.getStatus() == NoteDescriptor.Status.HIDE && isAllowScheduleNextAlarm(desc)) {
				// re-schedule the alarm for next time
				// TODO what if the scheduled time is still before today's
				// date? Check that.
				setAlarmTime(desc, true, getNextAlarmTime(desc, new Date()));
				desc.setAttribute("Alarm.hasAlarmed", false);
				_setAttributeOn(desc, "Alarm.snooze", desc
						.getAttributeInBoolean("Alarm.firstSnoozeOn"));
			}
		}

		// If user give multiple activateAlarm, will only have one actual
		// alarm
		String jobName = String.valueOf(desc.getId());
		final JobDetail job = new JobDetail(jobName, GRP_NOTE,
				getJobClass());

		// before adding job, unscheduleJob it so that job is guaranteed to be
		// re-created with correct trigger
		deactivateAlarm(desc);

		// deactivateAlarm has already deleted the job, which takes all its triggers with it, and
		// removed the map entry, so returning here leaves nothing scheduled.
		final Date alarmTime = getAlarmTime(desc);
		if (alarmTime == null)
			return;

		// A past time never gets a cron trigger. With snooze on, the job is driven by the snooze
		// and auto-stop triggers. Without snooze, the note rings once, directly, unless it has
		// already rung.
		if (alarmTime.before(new Date())) {
			// if already passed schedule and use snooze, schedule a snooze
			// alarm?!
			if (isAlarmSnoozeEnabled(desc)) {
				try {
					logger.trace("Alarm for note " + desc.getId()
							+ " expired, snooze enabled. Alarm now!");
					getScheduler().addJob(job, true);
					// Rings immediately only if the note has not rung yet; otherwise the first
					// snooze comes one period from now.
					startAlarmSnooze(getScheduler(), desc, !desc
							.getAttributeInBoolean("Alarm.hasAlarmed"));
					createStopAlarmSchedule(desc, getScheduler());
				} catch (SchedulerException e) {
					logger
							.error(
									"Fail to add alarm job for note "
											+ desc.getId(), e);
				}
			} else {
				if (!desc.getAttributeInBoolean("Alarm.hasAlarmed")) {
					logger.trace("Alarm for note " + desc.getId()
							+ " expired. Alarm now!");
					logger.debug("Time passed. Note " + desc.getId()
							+ " alarm now!");
					alarmNow(notebook, desc);
					// Marked as rung and saved, so later calls with the same past time do not ring
					// it again.
					desc.setAttribute("Alarm.hasAlarmed", true);
					setAllowScheduleNextAlarm(desc, true);
					Note note = notebook.getNote(desc.getId());
					if (note != null)
						notebook.save(note);
					else
						logger
								.error("Failed to get note. Cannot save note "
										+ desc.getId());
				}
			}
			// Locked so that the check and the put happen together; a player that alarmNow stored
			// just before is kept.
			synchronized (alarmedNotes) {
				if (!alarmedNotes.containsKey(desc.getId()))
					alarmedNotes.put(desc.getId(), null);
			}
			return;
		}
		CronTrigger trigger = createCronTrigger(jobName, alarmTime);
		if (trigger == null)
			return;
		try {
			getScheduler().scheduleJob(job, trigger);
			// Recorded with no player; one is attached when the alarm actually rings.
			alarmedNotes.put(desc.getId(), null);
			logger.debug("Alarm scheduled at " + alarmTime + " for note "
					+ desc.getId());
		} catch (SchedulerException e) {
			logger.error("Fail to schedule an alarm for note " + desc.getId(),
					e);
		}
	}

	@Override
	public void deactivateAlarm(NoteDescriptor desc) {
		try {
			// Deleting the job also removes its note, snooze and stop triggers, because all of
			// them target this job.
			getScheduler().deleteJob(String.valueOf(desc.getId()),
					NoteScheduler.GRP_NOTE);
			// Removing the entry takes the note out of getCount and getNotes.
			AudioPlayer player = alarmedNotes.remove(desc.getId());
			if (player != null)
				player.stop();

			// check again if no more alarm for this note
			if (!isAlarmEnabled(desc))
				logger.debug("Alarm removed for note " + desc.getId());
		} catch (SchedulerException e) {
			logger.error(
					"Fail to deactivate alarm for note " + desc.getId(), e);
		}
	}

	@Override
	public void stopReminding(NoteDescriptor desc) {
		try {
			stopAlarmSnooze(getScheduler(), desc);
			AudioPlayer player = alarmedNotes.get(desc.getId());
			if (player != null) {
				player.stop();
				alarmedNotes.put(desc.getId(), null);
			}
			logger.debug("Alarm snooze stopped for note " + desc.getId());
		} catch (SchedulerException e) {
			logger.error("Cannot stop alarm snooze for note " + desc.getId(), e);
		}
	}

	@Override
	public int getCount() {
		// Counts every note with an entry, whether it is ringing or only scheduled.
		return alarmedNotes.size();
	}

	@Override
	public void shutdown() {
		try {
			getScheduler().shutdown();
		} catch (SchedulerException e) {
			logger.error("Fail to shutdown scheduler", e);
		}
	}

	@Override
	public void start() throws Exception {
		Properties schedProp = new Properties();
		schedProp.setProperty("org.quartz.threadPool.class",
				"org.quartz.simpl.SimpleThreadPool");
		// Two worker threads, so at most two alarm jobs run at the same time.
		schedProp.setProperty("org.quartz.threadPool.threadCount", "2");
		// Quartz would otherwise ask its vendor's server for a newer version at start.
		schedProp.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		schedulerFactory = new StdSchedulerFactory(schedProp);

		sched = schedulerFactory.getScheduler();
		sched.start();
	}

	protected Scheduler getScheduler() {
		return sched;
	}

	protected Class<?> getJobClass() {
		return NoteAlarmJob.class;
	}

	/**
	 * Return a {@link CronTrigger} that can be used to schedule a Quartz job
	 * 
	 * @param jobName
	 *            name of the job the trigger fires
	 * @param alarmTime
	 *            must not be null
	 * @return the trigger, or null if the cron expression cannot be parsed
	 */
	private static CronTrigger createCronTrigger(String jobName,
			Date alarmTime) {
		if (alarmTime == null)
			throw new IllegalArgumentException("alarmTime cannot be null");

		CronTrigger trigger = null;
		try {
			trigger = new CronTrigger(TRIG_NOTE, GRP_NOTE
					+ jobName, cronTriggerDateFormatter
					.format(alarmTime));
			// If the scheduler was paused or down at the alarm time, the alarm fires once when it
			// resumes instead of being skipped.
			trigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_FIRE_ONCE_NOW);
			trigger.setJobName(jobName);
			trigger.setJobGroup(GRP_NOTE);
		} catch (ParseException e) {
			logger.error("Failed to parse date", e);
		}
		return trigger;
	}

	/**
	 * Remove any existing snooze trigger
	 * 
	 * @param sched
	 * @param desc
	 * @throws SchedulerException
	 */
	private static void stopAlarmSnooze(Scheduler sched, NoteDescriptor desc)
			throws SchedulerException {
		sched.unscheduleJob(TRIG_SNOOZE, GRP_NOTE + desc.getId());
	}

	/**
	 * Repeats the note's job every snooze period without end, until stopAlarmSnooze or the
	 * auto-stop trigger removes it.
	 */
	private static void startAlarmSnooze(Scheduler sched, NoteDescriptor desc,
			boolean alarmImmediately) throws SchedulerException {
		// Converts minutes to seconds with truncation: 1.5 gives 90, while 0.01 gives 0 and no
		// snooze is created.
		int timeoutInSec = (int) (getSnoozeTimeout(desc) * 60.0);
		if (timeoutInSec <= 0)
			return;

		Trigger trigger = TriggerUtils.makeSecondlyTrigger(timeoutInSec);
		trigger.setName(TRIG_SNOOZE);
		trigger.setGroup(GRP_NOTE + desc.getId());
		trigger.setJobName(String.valueOf(desc.getId()));
		trigger.setJobGroup(GRP_NOTE);

		if (!alarmImmediately) {
			// fire after first interval
			trigger.setStartTime(trigger.getFireTimeAfter(trigger.getStartTime()));
		}

		try {
			sched.scheduleJob(trigger);
			logger.debug("Created alarm snooze for note " + desc.getId());
		} catch (SchedulerException e) {
			throw e;
		}
	}

	/**
	 * Puts the note in front of the user on the Swing event thread: a shown note's window is
	 * raised, and any other note is set to SHOW. With sound enabled, it stops the note's previous
	 * player and plays the alarm sound. It falls back to defaultAlarm.wav only when the file is
	 * not found, and it stores a player only if play did not throw.
	 */
	private static void alarmNow(final INotebookController notebook,
			final NoteDescriptor desc) {

		if (desc.getStatus() == NoteDescriptor.Status.SHOW) {
			final AbstractNoteWindow anw = notebook.getNoteWindow(desc);
			if (anw == null) {
				logger.error("Alarm failed. Cannot show note " + desc.getId());
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					anw.toFront(true);
				}

			});

		} else {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					notebook.setStatus(NoteDescriptor.Status.SHOW, desc);
				}
			});
		}

		// Without sound, the note's existing map entry is left untouched.
		if (!isAlarmSoundEnabled(desc)) {
			return;
		}

		AudioPlayer oldPlayer = alarmedNotes.get(desc.getId());
		if (oldPlayer != null) {
			oldPlayer.stop();
			logger.debug("Stopped previous alarm");
		}

		File soundFile = getSoundFile(getAlarmSound(desc));
		AudioPlayer audioPlayer = new AudioPlayer();
		try {
			audioPlayer.play(soundFile);
			alarmedNotes.put(desc.getId(), audioPlayer);
		} catch (Exception e) {
			logger.warn("Failed to play alarm sound for note " + desc.getId(),
					e);
			if (e instanceof FileNotFoundException) {
				logger.debug("Try to play default sound for note "
						+ desc.getId());
				try {
					audioPlayer.play(getSoundFile("defaultAlarm.wav"));
					alarmedNotes.put(desc.getId(), audioPlayer);
				} catch (Exception ex) {
				}
			}
		}
	}

	private static void createStopAlarmSchedule(NoteDescriptor desc,
			Scheduler sched) {
		boolean shouldStopAlarming = isAutoStopAlarmEnabled(desc);
		if (!shouldStopAlarming)
			return;

		int timeoutInMin = getAutoStopAfter(desc);
		if (timeoutInMin <= 0)
			return;

		// One repeat, with the start moved one period ahead, makes the trigger fire twice. For
		// example, 10 minutes gives firings 10 and 20 minutes from now.
		Trigger trigger = TriggerUtils.makeMinutelyTrigger(timeoutInMin, 1);
		trigger.setName(TRIG_STOP);
		trigger.setGroup(GRP_NOTE + desc.getId());
		trigger.setJobName(String.valueOf(desc.getId()));
		trigger.setJobGroup(GRP_NOTE);
		trigger.setStartTime(trigger.getFireTimeAfter(trigger.getStartTime()));

		try {
			sched.scheduleJob(trigger);
			logger.debug("Created auto stop alarm for note " + desc.getId());
		} catch (SchedulerException e) {
			logger.error("Cannot create stop alarm schedule", e);
		}
	}

	/**
	 * This class currently is used just for wrapping the code for the actual
	 * alarming of note stuff
	 */
	public static class NoteAlarmJob implements Job {
		/**
		 * Set by the NoteScheduler constructor; execute fails if no scheduler has been
		 * constructed.
		 */
		private static INotebookController notebook;

		/**
		 * Runs on a Quartz worker thread. The job name carries the note id, and the name of the
		 * firing trigger picks the action.
		 */
		public void execute(JobExecutionContext context)
				throws JobExecutionException {
			int noteId = new Integer(context.getJobDetail().getName());
			final NoteDescriptor desc = notebook.getNoteDescriptor(noteId);

			String triggerName = context.getTrigger().getName();
			if (triggerName.equals(TRIG_NOTE)) {
				alarmNote(context, desc);
			} else if (triggerName.equals(TRIG_SNOOZE)) {
				logger.trace("Note " + noteId + " alarm woke up!");
				// only for the first time after alarmed, latest alarm
				// triggered now
				alarmNow(notebook, desc);

				// The flags are written and saved only when one of them is unset, so repeated
				// snooze rings do not save each time.
				if (!desc.getAttributeInBoolean("Alarm.hasAlarmed")
						|| !NoteScheduler.isAllowScheduleNextAlarm(desc)) {
					desc.setAttribute("Alarm.hasAlarmed", true);
					setAllowScheduleNextAlarm(desc, true);
					notebook.save(notebook.getNote(desc.getId()));
				}
			} else if (triggerName.equals(TRIG_STOP)) {
				// Ends snoozing and turns the note's snooze option off, then saves; the main
				// trigger is left alone.
				try {
					logger.trace("Auto stop alarming");
					stopAlarmSnooze(context.getScheduler(), desc);
					_setAttributeOn(desc, "Alarm.snooze", false);
					setAllowScheduleNextAlarm(desc, true);
					notebook.save(notebook.getNote(desc.getId()));
				} catch (SchedulerException e) {
					logger
							.error("Cannot stop alarm snooze trigger for note "
									+ desc.getId(), e);
				}
			}
		}

		/**
		 * After ringing, the note is marked as rung. When snooze is on, snoozing starts one period
		 * later, together with the auto-stop. The note is saved even if setting up the snooze
		 * failed.
		 */
		private void alarmNote(JobExecutionContext context,
				final NoteDescriptor desc) {
			logger.trace("Note " + desc.getId() + " alarmed");
			// only for the first time after alarmed, latest alarm triggered
			// now
			alarmNow(notebook, desc);
			desc.setAttribute("Alarm.hasAlarmed", true);
			setAllowScheduleNextAlarm(desc, true);

			if (isAlarmSnoozeEnabled(desc)) {
				try {
					startAlarmSnooze(context.getScheduler(), desc, false);
				} catch (SchedulerException e) {
					logger
							.error(
									"Failed to start alarm snooze trigger for note "
											+ desc.getId(), e);
				}
				createStopAlarmSchedule(desc, context.getScheduler());
			}
			notebook.save(notebook.getNote(desc.getId()));
		}

	}

	@Override
	public boolean isPaused() {
		try {
			// Standby means triggers are kept but not fired; a scheduler error reads as not
			// paused.
			return getScheduler().isInStandbyMode();
		} catch (SchedulerException e) {
			logger.error(e);
		}
		return false;
	}

	@Override
	public void setPause(boolean pause) {
		try {
			// start resumes from standby; note triggers that missed their time then fire once
			// right away.
			if (pause)
				getScheduler().standby();
			else
				getScheduler().start();
		} catch (SchedulerException e) {
			logger.error("Cannot pause note scheduler", e);
		}
	}

	@Override
	public Set<Integer> getNotes() {
		// A live view of the synchronized map's keys; code that iterates over it must hold the
		// lock on alarmedNotes.
		return alarmedNotes.keySet();
	}

}
