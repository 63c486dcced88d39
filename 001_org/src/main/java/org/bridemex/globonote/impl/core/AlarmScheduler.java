/*
 * Schedules note alarms as one-shot Quartz jobs and plays their alarm sounds. startAlarms must run
 * first, because it builds the scheduler that scheduleAlarm, unscheduleAlarm and stopAlarms use.
 * Each note gets one job, named by its id in group "note"; a fired job is handed the controller
 * and this object through the scheduler context. activeSounds records which notes have alarms: its
 * keys are the note ids and its values are the playing sounds. raiseAlarm fills in a value,
 * stopAlarmSound clears a value but keeps the key, and unscheduleAlarm drops the key.
 */
package org.bridemex.globonote.impl.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.core.AbstractNotebookController;
import org.bridemex.globonote.core.DataChangeEvent;
import org.bridemex.globonote.core.DataChangeListener;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NoteDescriptor.Status;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.scheduler.tasks.AlarmJob;
import org.bridemex.globonote.util.DialogShaker;
import org.bridemex.globonote.util.SoundPlayer;

/**
 * Implementation of AlarmScheduler based on org.quartz.Scheduler. A data change listener stops the
 * alarm sound of notes that get hidden or parked.
 */
public class AlarmScheduler extends org.bridemex.globonote.core.AlarmScheduler {

	private static final Logger LOG = Logger.getLogger(AlarmScheduler.class);
	private static SimpleDateFormat cron_simple_format = new SimpleDateFormat("s m H d M ? yyyy");

	private SchedulerFactory schedulerFactory;
	private Scheduler scheduler;
	// synchronized map of note ids to active alarm sounds.
	private Map<Integer, SoundPlayer> activeSounds;

	public AlarmScheduler(AbstractNotebookController notebookCtrl) {
		super(notebookCtrl);
		// Wrapped because Quartz worker threads, the Swing event thread and callers all read and
		// write this map.
		activeSounds = Collections.synchronizedMap(new HashMap<Integer, SoundPlayer>());

		// stop alarm sounds of notes that get hidden or parked
		controller.addListener(new DataChangeListener() {

			@Override
			public final void onRepositoryChanged() {
			}

			@Override
			public final void onDataChanged(DataChangeEvent<?> ev) {
				if (LOG.isTraceEnabled())
					LOG.trace("Received dataChanged event. " + ev);

				// skip alarm updates
				if (ev.action == AppPaths.Type.UPDATE_ALARM)
					return;
				// only notes are handled
				if (!(ev.changedObj instanceof NoteDescriptor))
					return;

				if (LOG.isTraceEnabled())
					LOG.trace("Processing dataChanged event. " + ev);

				NoteDescriptor note = (NoteDescriptor) ev.changedObj;
				// Hiding or parking a note with an enabled alarm only silences it; the note keeps
				// its entry in activeSounds.
				if (isAlarmEnabled(note.getAlarmInfo()) && (note.getStatus() == Status.HIDE || note.getStatus() == Status.PARK)) {
					stopAlarmSound(note);
				}
			}
		});
	}

	@Override
	public final void scheduleAlarm(NoteDescriptor note) {
		LOG.debug("Scheduling alarm for note " + note.getId());

		// make sure that the note does not exists in queue
		if (activeSounds.containsKey(note.getId())) {
			LOG.debug("Note '" + note.getId() + "' already in alarm list, remove it first.");
			// Deleting the old job first keeps one job per note, since the job name is the note
			// id.
			unscheduleAlarm(note);
		}

		AlarmInfo alarm = note.getAlarmInfo();
		if (!isAlarmEnabled(alarm))
			return;

		if (alarm == null) {
			return;
		}
		// The id is registered with no player before any trigger exists, so it counts in
		// getAlarmCount even when the method returns early below.
		activeSounds.put(note.getId(), null);

		Date snooze = alarm.getNextSnoozeTime();
		Date alarmdate = alarm.getNextAlarmTime();
		Trigger trigger;
		String jobName = String.valueOf(note.getId());

		LOG.debug(String.format("Determine what alarm schedule to create for note '%d'. %s", note.getId(), alarm));
		if (snooze == null && alarmdate == null) {
			LOG.debug(String.format("Note '%d' has no alarm to schedule", note.getId()));
			return;
		}

		// The snooze wins if it is in the future, if there is no alarm date, or if it is past
		// while the alarm date is still ahead. With now 10:00, a snooze at 10:05 wins; with a
		// snooze at 9:55 and an alarm at 9:50, both are past and the alarm trigger is used.
		if (snooze != null && (snooze.after(new Date()) || alarmdate == null || alarmdate.after(new Date()) && snooze.before(new Date()))) {
			LOG.debug(String.format("Note '%d' scheduled snooze timeout on %s", note.getId(), snooze));
			trigger = createTrigger(jobName, "snoozeTrigger", snooze);
		}
		else if (alarmdate != null) {
			LOG.debug(String.format("Note '%d' scheduled alarm on %s", note.getId(), alarmdate));
			trigger = createTrigger(jobName, "noteTrigger", alarmdate);
		}
		else {
			LOG.warn(String.format("Don't know how to handle alarm for note '%d'", note.getId()));
			return;
		}

		JobDetail job = new JobDetail(jobName, "note", AlarmJob.class);
		try {
			scheduler.scheduleJob(job, trigger);
		}
		catch (SchedulerException e) {
			LOG.error("Fail to schedule an alarm for note " + note.getId(), e);
		}
	}

	/**
	 * Deleting the job also removes its triggers; a playing sound is stopped and the note's entry
	 * is dropped.
	 */
	@Override
	public final void unscheduleAlarm(NoteDescriptor note) {
		try {
			scheduler.deleteJob(String.valueOf(note.getId()), "note");

			SoundPlayer player = activeSounds.remove(note.getId());
			if (player != null)
				player.stop();

			if (!isAlarmEnabled(note.getAlarmInfo())) {
				LOG.debug("Alarm removed for note " + note.getId());
			}
		}
		catch (SchedulerException e) {
			LOG.error("Fail to deactivate alarm for note " + note.getId(), e);
		}
	}

	/**
	 * shutdown scheduler.
	 */
	@Override
	public final void stopAlarms() {
		try {
			scheduler.shutdown();
		}
		catch (SchedulerException e) {
			LOG.error("Fail to shutdown scheduler", e);
		}
	}

	/**
	 * Show note in alarm fashion and play its alarm sound if one is set.
	 */
	@Override
	public final void raiseAlarm(final NoteDescriptor note) {
		note.setShowByAlarm(true);
		note.setAttribute("Alarm.actionRequired", true);

		// Window work goes through invokeLater so that it runs on the Swing event thread, while
		// the sound starts on the calling thread.
		if (note.getStatus() == Status.SHOW) {
			final NoteWindowController ctrl = controller.getNoteWindow(note);
			if (ctrl == null) {
				LOG.error("Alarm failed. Cannot show note " + note.getId());
				return;
			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					boolean active = (NoteWindowController.getActive() == ctrl);
					ctrl.refresh();
					ctrl.raiseWindow(true);
					if (isRolldownOnAlarm(note))
						ctrl.getNoteWindow().setFloating(false);
					// The window is only shaken when it was not already the active note window
					// before being raised.
					if (!active) {
						DialogShaker shaker = new DialogShaker((JDialog) ctrl.getWindowFrame());
						shaker.start();
					}
				}
			});
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					controller.setStatus(Status.SHOW, note);
				}
			});
		}

		final AlarmInfo alarm = note.getAlarmInfo();
		if (alarm == null ? false : alarm.isAlarmSoundOn()) {
			// update list of active sounds
			SoundPlayer allrSound = activeSounds.get(note.getId());
			if (allrSound != null) {
				allrSound.stop();
				LOG.debug("Stopped previous alarm");
			}
			// play sound
			File sndfile = findAlarmSoundFile(note.getAlarmInfo().getAlarmSoundFile());
			SoundPlayer sndplayer = new SoundPlayer();
			try {
				sndplayer.play(sndfile);
				activeSounds.put(note.getId(), sndplayer);
			}
			catch (Exception e) {
				LOG.warn("Failed to play alarm sound for note " + note.getId(), e);
				// fall back to the default sound when the sound file is missing
				if (e instanceof FileNotFoundException) {
					LOG.debug("Try to play default sound for note " + note.getId());
					try {
						sndplayer.play(findAlarmSoundFile("defaultAlarm.wav"));
						activeSounds.put(note.getId(), sndplayer);
					}
					catch (Exception ex) {
						LOG.warn("Failed to play default sound for note " + note.getId(), ex);
					}
				}
			}
		}
	}

	@Override
	public final int getAlarmCount() {
		return activeSounds.size();
	}

	@Override
	public final Set<Integer> getAlarmNoteIds() {
		// This is a live view of the synchronized map, so a caller iterating it must synchronize
		// on that map.
		return activeSounds.keySet();
	}

	@Override
	public final void startAlarms() throws Exception {
		Properties props = new Properties();
		props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		props.setProperty("org.quartz.threadPool.threadCount", "2");
		props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");

		schedulerFactory = new StdSchedulerFactory(props);
		scheduler = schedulerFactory.getScheduler();
		// Jobs that run in the scheduler read these two objects by these keys.
		scheduler.getContext().put("nbCtrl", controller);
		scheduler.getContext().put("scheduler", this);

		scheduler.start();
	}

	protected final void stopAlarmSound(NoteDescriptor note) {
		SoundPlayer player = activeSounds.get(note.getId());
		if (player == null)
			return;

		// The key stays with a null value, so the note still counts as an alarm but no longer has
		// a player to stop.
		activeSounds.put(note.getId(), null);
		player.stop();
	}

	private static Trigger createTrigger(String jobName, String trgName, Date td) {
		if (td == null)
			throw new IllegalArgumentException("alarmTime cannot be null");

		SimpleTrigger trigger = new SimpleTrigger(trgName, "note" + jobName, td);
		// With fire-now, a start time already past (for example an overdue snooze) fires once at
		// once instead of being skipped.
		trigger.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_FIRE_NOW);
		trigger.setJobName(jobName);
		trigger.setJobGroup("note");
		return trigger;
	}
}
