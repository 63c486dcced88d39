package org.bridemex.globonote.core;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.action.AppAction;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Base implementation of a notebook controller that does common work for all
 * possible implementation.
 * <ul>
 * <li>implements event handling: add & remove listener for data change events
 * </li>
 * </ul>
 * 
 */
public abstract class AbstractNotebookController implements INotebookController {

	// logger
	private static Logger logger = Logger.getLogger(AbstractNotebookController.class);

	/**
	 * Keeps track of every data change.
	 */
	private Vector<DataChangeListener> listeners = new Vector<DataChangeListener>(5);

	/**
	 * Notebook data access.
	 */
	protected final NotebookDAO notebookDAO;

	/**
	 * A null DAO fails here, before this controller is handed to NoteWindowController and
	 * AppAction.
	 */
	public AbstractNotebookController(NotebookDAO notebookDAO) {
		if (notebookDAO == null) {
			throw new IllegalArgumentException("notebook DAO cannot be null");
		}
		this.notebookDAO = notebookDAO;
		NoteWindowController.setController(this);
		AppAction.setController(this);
	}

	@Override
	public final void addListener(DataChangeListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public final void removeListener(DataChangeListener listener) {
		listeners.remove(listener);
	}

	protected final void fireDataChanged(DataChangeEvent<?> evt) {
		if (logger.isTraceEnabled()) {
			logger.trace(String.format(
					"Fire data changed %s event to %d listeners. changedObj=%s; oldGroup=%s", evt.action,
					listeners.size(), evt.changedObj, evt.oldGroup));
		}
		// Vector's iterator is fail-fast, so a listener that adds or removes listeners during
		// notification causes ConcurrentModificationException.
		for (DataChangeListener l : listeners) {
			if (l != null) {
				l.onDataChanged(evt);
			}
		}
	}

	/**
	 * Notifies all listeners that the repository has changed.
	 */
	protected final void fireRepositoryChanged() {
		for (DataChangeListener l : listeners) {
			if (l != null) {
				l.onRepositoryChanged();
			}
		}
	}

	/**
	 * close the current notebook and stop all its alarms.
	 */
	public abstract void closeNotebook();

	public abstract void loadNotebook();

	@Override
	public final void moveNoteToGroup(NoteDescriptor ni, Group newGroup) {
		this.moveNoteToGroupWithCopy(ni, newGroup, false);
	}
}
