/*
 * Runs one AlarmJob execution by hand and checks the alarm state it leaves behind. The note
 * controller is a dynamic proxy and the alarm scheduler an anonymous subclass, and both record
 * their calls into one shared list, so the test can check the order of the calls. A Quartz
 * scheduler is created but not started; it only supplies the context that carries both objects to
 * the job.
 */
package org.bridemex.globonote.scheduler.tasks;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.AlarmScheduler.AlarmRecurUnit;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * A daily alarm that last fired three days ago: the job counts the missed alarms, moves the next
 * alarm to tomorrow, shows the note and saves it.
 */
public class AlarmJobTest {

	@Test
	public void firingCountsMissedAlarmsAndSchedulesTheNextOne() throws Exception {
		final NoteDescriptor note = new NoteDescriptor();
		AlarmInfo info = new AlarmInfo();
		note.setAlarmInfo(info);
		Calendar c = Calendar.getInstance();
		// The first and next alarm are set one hour before now, three days back. For example, if
		// it is now 10:00, the alarm time is 09:00 three days ago.
		c.add(Calendar.HOUR_OF_DAY, -1);
		c.add(Calendar.DATE, -3);
		info.setAlarmOn(true);
		info.setFirstAlarmTime(c.getTime());
		info.setNextAlarmTime(c.getTime());
		// Daily recurrence: unit Days with count 1.
		AlarmScheduler.setRecurrence(info, true, AlarmRecurUnit.Days, 1);

		final List<String> calls = new ArrayList<String>();
		// Only raiseAlarm is recorded, as "show"; every other override does nothing.
		AlarmScheduler alarms = new AlarmScheduler(null) {
			public void scheduleAlarm(NoteDescriptor ni) {}
			public void unscheduleAlarm(NoteDescriptor ni) {}
			public void raiseAlarm(NoteDescriptor ni) { calls.add("show"); }
			public int getAlarmCount() { return 0; }
			public Set<Integer> getAlarmNoteIds() { return null; }
			public void startAlarms() {}
			public void stopAlarms() {}
		};
		// Every controller method is recorded by name. getNoteDescriptor returns this note
		// whatever its arguments are, and boolean methods return true. All other methods return
		// null, so a method with another primitive return type would fail when null is unboxed.
		INotebookController controller = (INotebookController) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { INotebookController.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						calls.add(m.getName());
						return m.getName().equals("getNoteDescriptor") ? note
								: m.getReturnType() == boolean.class ? Boolean.TRUE : null;
					}
				});

		// The thread-pool class is required by StdSchedulerFactory; one thread is enough because
		// no job runs through the pool.
		Properties props = new Properties();
		props.setProperty("org.quartz.scheduler.instanceName", "AlarmJobTest");
		props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		props.setProperty("org.quartz.threadPool.threadCount", "1");
		props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		Scheduler scheduler = new StdSchedulerFactory(props).getScheduler();
		try {
			scheduler.getContext().put("nbCtrl", controller);
			scheduler.getContext().put("scheduler", alarms);
			// Job name "7" in group "note", with trigger group "note7"; the proxy ignores which
			// note id is asked for.
			JobDetail job = new JobDetail("7", "note", AlarmJob.class);
			SimpleTrigger trigger = new SimpleTrigger("noteTrigger", "note7", new Date());
			// No calendar, not a recovery, fired now; the other times are null.
			TriggerFiredBundle bundle = new TriggerFiredBundle(job, trigger, null, false, new Date(),
					null, null, null);
			// execute is called directly rather than through the scheduler, on an instance
			// separate from the one held in the context.
			new AlarmJob().execute(new JobExecutionContext(scheduler, bundle, new AlarmJob()));
		}
		finally {
			// Runs even if execute throws, so the thread pool is always released.
			scheduler.shutdown();
		}

		// missed at -3, -2 and -1 days and an hour ago; next is tomorrow at the same time
		assertEquals(4, info.getMissedAlarmCount());
		// c still holds the alarm time three days back, so four days on gives tomorrow at the same
		// time of day.
		c.add(Calendar.DATE, 4);
		assertEquals(c.getTime(), info.getNextAlarmTime());
		assertEquals("[getNoteDescriptor, show, saveDescriptor, rescheduleAlarm]", calls.toString());
	}
}
