package org.bridemex.globonote.scheduler;

import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A simple job scheduler. Provides the infrastructure to execute tasks that
 * should be run after some delay or at some regular interval.
 * 
 */
public final class JobScheduler {
	private static JobScheduler instance = new JobScheduler();
	private ScheduledExecutorService executor;
	private Hashtable<String, ScheduledFuture<?>> jobs;

	/**
	 * Returns the singleton instance.
	 */
	public static JobScheduler getInstance() {
		return instance;
	}

	/**
	 * Private constructor. Initializes an executor with a pool of 2 threads and
	 * creates a Hashtable for managing the scheduled jobs. Singleton.
	 */
	private JobScheduler() {
		// At most two jobs run at the same time. Further due jobs wait for a free thread.
		executor = Executors.newScheduledThreadPool(2);
		jobs = new Hashtable<String, ScheduledFuture<?>>(5);
	}

	/**
	 * Schedules a task specified by a time, repeat interval, and date
	 * 
	 * @param task
	 *            Name of jobs should be a unique value.
	 * @param targetDate
	 *            The date and time that the task should be run. This determines
	 *            the initial delay.
	 * @param interval
	 *            The interval at which repeat task should be run. If set to 0,
	 *            the task will run only once and is then removed from the
	 *            jobs table.
	 * @param timeUnit
	 *            Unit of the interval. Valid values are MILLISECONDS, SECONDS,
	 *            MINUTES, HOURS and DAYS.
	 * @param fixedRate
	 *            If true, then use ScheduledExecutorService.scheduleAtFixedRate
	 *            to schedule task. If false, then use
	 *            ScheduledExecutorService.scheduleWithFixedDelay to schedule
	 *            task.
	 */
	public final void schedule(Task task, Date targetDate, long interval,
			TimeUnit timeUnit, boolean fixedRate) {

		// Job names are the keys of the jobs table, so a second task with the same name is
		// rejected while the first is still listed.
		if (jobs.containsKey(task.getName())) {
			throw new IllegalArgumentException("Job ID "
					+ task.getName() + " already exists.");
		}
		// compute the initial delay
		long initialDelay;
		Date currentDate = new Date();

		if (targetDate.before(currentDate)) {
			throw new IllegalArgumentException("targetDate is before currentDate");
		}

		// Delay in milliseconds. A target equal to now gives a delay of 0 and the task runs at
		// once.
		initialDelay = targetDate.getTime() - currentDate.getTime();
		ScheduledFuture<?> sf = null;

		// One-shot jobs are wrapped so their entry leaves the table after running. Repeating jobs
		// stay listed, which keeps their name taken.
		if (interval == 0) {
			// execute task and then remove job
			Task removeTask = new ScheduledTask(task, jobs);
			// Holding the table's lock until the entry is added makes the task's own removal wait
			// for it, even when the task runs at once.
			synchronized (jobs) {
				sf = executor.schedule(removeTask, initialDelay,
						TimeUnit.MILLISECONDS);
				jobs.put(task.getName(), sf);
			}
			return;
		} else {
			long repeatInterval;

			// Converts the interval to milliseconds, e.g. 2 HOURS gives 2 * 1000 * 60 * 60 =
			// 7,200,000. A negative interval makes the executor throw IllegalArgumentException.
			switch (timeUnit) {
			case MILLISECONDS:
				repeatInterval = interval;
				break;
			case SECONDS:
				repeatInterval = interval * 1000;
				break;
			case MINUTES:
				repeatInterval = interval * 1000 * 60;
				break;
			case HOURS:
				repeatInterval = interval * 1000 * 60 * 60;
				break;
			case DAYS:
				repeatInterval = interval * 1000 * 60 * 60 * 24;
				break;
			default:
				throw new IllegalArgumentException("Unsupported time unit "
						+ timeUnit.name());
			}
			if (fixedRate) {
				sf = executor.scheduleAtFixedRate(task, initialDelay, repeatInterval, TimeUnit.MILLISECONDS);
			} else {
				sf = executor.scheduleWithFixedDelay(task, initialDelay, repeatInterval, TimeUnit.MILLISECONDS);
			}
		}
		jobs.put(task.getName(), sf);
	}

	/**
	 * A Task that removes itself from the Jobs hashmap after complete
	 * 
	 * 
	 */
	final class ScheduledTask implements Task {
		private final Task task;
		private final Hashtable<String, ScheduledFuture<?>> jobs;

		ScheduledTask(Task currentTask,
				Hashtable<String, ScheduledFuture<?>> jobs) {
			this.task = currentTask;
			this.jobs = jobs;
		}

		@Override
		public final String getName() {
			return task.getName();
		}

		@Override
		public final void run() {
			// The entry is removed only after the task returns normally. If run throws, the name
			// stays in the table.
			task.run();
			// remove the task from the jobs hashmap
			if (jobs.containsKey(getName())) {
				jobs.remove(getName());
			}
		}
	}
}
