package org.bridemex.globonote.core;

import java.awt.Window;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.search.AbstractSearch;

/**
 * The notebook controller. It supports the following major operations:
 * 
 * <pre>
 * 1. respond to data changes: add/remove DataChangeListener.
 * 2. manage groups: getGroups, createGroup, editGroup, deleteGroup, ...
 * 3. manage notes: getNote, newNote, deleteNote, ...
 * 4. show/hide notes: setStatus, ...
 * </pre>
 */
public interface INotebookController {

	/**
	 * Add a listener that is notified when notes data change, i.e., when
	 * groups are updated, notes updated, etc.
	 */
	void addListener(DataChangeListener listener);

	/**
	 * AbstractNotebookController removes with Vector.remove, which drops only the first matching
	 * registration, so a listener added twice stays registered once.
	 */
	public void removeListener(DataChangeListener listener);

	// //////////////////////////////////
	// action-related, i.e., status, etc.
	// //////////////////////////////////

	/**
	 * set the status of notes that belong to the specified groups.
	 */
	public void setGroupsStatus(NoteDescriptor.Status status, Set<Group> groups);

	/**
	 * Unlike setGroupsStatus, this applies the status to a single note.
	 */
	public void setStatus(NoteDescriptor.Status s, NoteDescriptor n);

	/**
	 * Move the note to the deleted notes.
	 * 
	 * @return true if succeeds and false otherwise.
	 */
	public boolean deleteNote(NoteDescriptor ni);

	/**
	 * Restore a deleted note.
	 */
	public void undeleteNote(NoteDescriptor ni);

	/** add a new note to the default group */
	public Note createNote();

	/** add a new note to the given group */
	public Note newNote(Group group);

	public Group createGroup(Window parent, Group suggestedRootGroup);

	public boolean deleteGroup(Group group);

	public void editGroup(Window parent, Group group);

	public NoteWindowController getNoteWindow(NoteDescriptor ni);

	public List<NoteWindowController> getNoteWindows();

	// //////////////////////////////////
	// query-related
	// //////////////////////////////////

	public Note getNote(int nid);

	public Collection<? extends Group> getGroups();

	public Group getGroup(int id);

	public Group getParentGroup(Group group);

	public Collection<? extends Group> getRootGroups();

	public Collection<? extends NoteDescriptor> getHiddenNotes();

	/** return a collection of all NoteDescriptor objects: shown, parked and hidden */
	public Collection<? extends NoteDescriptor> getAllNotes();

	/** return a collection of shown NoteDescriptor objects */
	public Collection<NoteDescriptor> getShownNotes();

	/** return a collection of parked NoteDescriptor objects */
	public Collection<NoteDescriptor> getParkedNotes();

	public Collection<? extends NoteDescriptor> getAlarmNotes();

	/** get count of parked notes */
	public int getParkedNoteCount();

	public int getVisibleNoteCount();

	public int getAlarmNoteCount();

	/** get count of notes in this notebook, regardless of hidden or visible */
	public int getNoteCount();

	/**
	 * matchType picks which notes are counted: hidden only, visible only or both, as defined by
	 * GroupAggregateType.
	 */
	public int countNotes(Group group, GroupAggregateType matchType);

	/**
	 * AbstractNotebookController implements this as moveNoteToGroupWithCopy with move set to
	 * false, so both methods must agree on what that flag means.
	 */
	public void moveNoteToGroup(NoteDescriptor ni, Group newGroup);

	/**
	 * moveNoteToGroup always passes false for move.
	 */
	public void moveNoteToGroupWithCopy(NoteDescriptor ni, Group newGroup, boolean move);

	public boolean saveNote(Note note);

	public boolean saveDescriptor(NoteDescriptor ni);

	public NoteDescriptor getNoteDescriptor(int nid);

	/**
	 * return the search service.
	 */
	public AbstractSearch getSearchService();

	public void rescheduleAlarm(NoteDescriptor ni);

	public void setNotePasswordProtected(NoteDescriptor ni, boolean newVal);

	public void setNoteLocked(NoteDescriptor ni, boolean newVal);

	public void clearDateFormatCaches();

	public int getLastActiveNoteId();

	public void setLastActiveNoteId(int nid);

	public void completeAlarm(NoteDescriptor ni);
	
	public void snoozeAlarm(NoteDescriptor ni, int minutes);
	
}
