package org.bridemex.globonote.core;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.bridemex.globonote.core.action.GNAction;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;

/**
 * This is an abstraction of the application notebook that stores all data in the
 * application.
 * 
 */
public abstract class AbstractNotebook implements INotebookController
{
	/**
	 * Null listeners are never added, but notification still skips nulls.
	 */
	private Vector<NotebookListener> listeners = new Vector<NotebookListener>(5);
	protected final NotebookDAO dao;

	/**
	 * This instance is registered with AbstractNoteWindow and GNAction during construction, before
	 * any subclass fields are initialised.
	 */
	public AbstractNotebook(NotebookDAO notebookDAO)
	{
		if (notebookDAO == null)
		{
			throw new IllegalArgumentException("notebook DAO cannot be null");
		}
		dao = notebookDAO;

		// set this notebook instance as the window notebook controller
		AbstractNoteWindow.registerNotebookController(this);

		// set this instance as the global actions notebook controller
		GNAction.registerNotebookController(this);
	}

	@Override
	public void addNotebookListener(NotebookListener lis)
	{
		if (lis != null)
			listeners.add(lis);
	}

	@Override
	public void removeNotebookListener(NotebookListener lis)
	{
		listeners.remove(lis);
	}

	protected void fireDataChanged(NotebookChangeEvent<?> evt)
	{
		for (NotebookListener lis : listeners)
		{
			if (lis != null)
				lis.dataChanged(evt);
		}
	}

	protected void fireDataLoaded()
	{
		for (NotebookListener lis : listeners)
		{
			if (lis != null)
				lis.dataLoaded();
		}
	}

	public abstract void shutdown();

	/**
	 * Starts this notebook.
	 */
	public abstract void start();

	@Override
	public void setStatus(NoteDescriptor.Status status, Group group)
	{
		// Wraps the single group in a one-element set and routes it to the set overload, which
		// subclasses implement.
		Set<Group> groupSet = new HashSet<Group>(1);
		groupSet.add(group);

		setStatus(status, groupSet);
	}
}
