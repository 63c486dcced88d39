/*
 * Runs the application's startup sequence and shutdown bookkeeping for subclasses. The constructor
 * registers itself with NoteResources, passes any arguments to loadArguments, then calls init and
 * start, which must assign the three shared static components, or a NullPointerException is
 * thrown. It then installs a shutdown hook. The hook runs only while the DAO reports READY: it
 * adds this session's minutes to the stored total, then shuts down the notebook, tray, DAO and
 * executor in that order.
 */
package org.bridemex.globonote.core;

import org.apache.log4j.Logger;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;
import org.bridemex.globonote.core.ui.AbstractNoteTray;

/**
 * All main controller classes should extend this class!
 * 
 */
public abstract class AbstractMain implements IMainController
{
	/**
	 * Taken when the instance is created; exit measures the session length from it.
	 */
	private long startTime = System.currentTimeMillis();
	private static Logger logger = Logger.getLogger(AbstractMain.class);

	protected static AbstractNotebook notebook;
	protected static AbstractNoteTray noteTray;
	protected static NotebookDAO notebookDAO;

	public AbstractMain(final String[] args)
	{
		NoteResources.setMainController(this);
		if (args.length > 0)
		{
			loadArguments(args);
		}

		// initialize application components
		init();

		start();

		if (notebook == null)
			throw new NullPointerException("notebook was not initialized in main");

		if (noteTray == null)
			throw new NullPointerException("noteTray was not initialized in main");

		if (notebookDAO == null)
			throw new NullPointerException("notebookDAO was not initialized in main");

		logger.info("GloboNote v1.2.2 started");
		Runtime.getRuntime().addShutdownHook(new AppShutdown());
	}

	protected abstract void loadArguments(String[] args);

	protected abstract void init();

	protected abstract void start();

	private class AppShutdown extends Thread
	{
		@Override
		public void run()
		{
			if (notebookDAO.getStatus() == NotebookDAO.StatusValue.READY)
			{
				exit();
			}
		}

		private void exit()
		{
			// overall time alive
			long usedTime = System.currentTimeMillis() - startTime;
			// Integer division truncates to whole minutes, e.g. 150000 ms becomes 150 s, then 2
			// min.
			usedTime /= 1000;
			usedTime /= 60;

			String sTimeAlive = notebookDAO.getInfo("totalTimeAlive");

			// The total is only increased when the key already holds a value; otherwise this
			// session's time is not stored.
			if (sTimeAlive != null)
			{
				notebookDAO.putInfo("totalTimeAlive", new Long(Long.parseLong(sTimeAlive) + usedTime).toString());
			}

			notebook.shutdown();

			noteTray.shutdown();

			try
			{
				notebookDAO.shutdown();
			} catch (NotebookDAOException e)
			{
				logger.error("Failed to shutdown DAO", e);
			}

			// shutdown the executor service
			NoteResources.getExecutorService().shutdown();

			logger.info("Application exited");
		}
	}
}
