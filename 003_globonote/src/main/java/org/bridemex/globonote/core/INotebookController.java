package org.bridemex.globonote.core;

import java.awt.Window;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.search.AbstractSearch;

/**
 * This is the interface for a class that should be given to a note window when
 * the window needs to communicate with it's controller (the notebook). A
 * notebook object can implement this interface and pass the note window it's
 * self as the notebook controller when he creates a note window.
 * 
 */
public interface INotebookController
{
	/**
	 * AbstractNotebook ignores null listeners here and notifies in the order they were added.
	 */
	void addNotebookListener(NotebookListener lis);

	void removeNotebookListener(NotebookListener lis);

	/**
	 * This method sets a note's status. This method could either color the note
	 * appropriately (parked, hidden, etc) or remove/add it to a group.
	 * 
	 * @param status
	 * @param group
	 */
	void setStatus(NoteDescriptor.Status status, Group group);

	/**
	 * AbstractNotebook implements the single-group overload by wrapping the group in a one-element
	 * set and calling this method.
	 */
	void setStatus(NoteDescriptor.Status status, Set<Group> group);

	void setStatus(NoteDescriptor.Status status, NoteDescriptor desc);

	// ------------------------------------------------------
	// note and group methods (CRUD)

	boolean delete(final NoteDescriptor desc);

	void undoDelete(NoteDescriptor desc);

	boolean hasDeleted();

	Note newNote();

	Group newGroup(Window parent, Group parentGroup);

	boolean delete(final Group group);

	void updateGroup(Window parent, Group group);

	AbstractNoteWindow getNoteWindow(NoteDescriptor desc);

	List<AbstractNoteWindow> getAllNoteWindows();

	Note getNote(int no);

	Collection<? extends Group> getGroups();

	Group getGroup(int parked);

	Collection<? extends Group> getLastUsedGroups();

	Collection<? extends NoteDescriptor> getHiddenNoteDescriptors();

	Collection<? extends NoteDescriptor> getNoteDescriptors();

	Collection<? extends NoteDescriptor> getVisibleNoteDescriptors();

	Collection<? extends NoteDescriptor> getParkedNoteDescriptors();

	Collection<? extends NoteDescriptor> getAlarmedNoteDescriptors();

	int parkedCount();

	int visibleCount();

	int alarmedCount();

	int noteCount();

	void setNoteGroup(NoteDescriptor desc, Group group);

	boolean save(Note n);

	NoteDescriptor getNoteDescriptor(int key);

	AbstractSearch getSearchManager();

	/**
	 * Scheduler attributes on a descriptor are read through the AbstractNoteScheduler helpers,
	 * which use the flag-comma-value form.
	 */
	void updateNoteAlarm(NoteDescriptor desc);
}
