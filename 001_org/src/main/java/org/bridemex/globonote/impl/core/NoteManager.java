package org.bridemex.globonote.impl.core;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.AppPaths.Type;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.AbstractNotebookController;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.DataChangeEvent;
import org.bridemex.globonote.core.GroupAggregateType;
import org.bridemex.globonote.core.dao.DatabaseProvider;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NoteDescriptor.Status;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.util.OptionPaneDialogs;
import org.bridemex.globonote.impl.core.decor.NoteWindow;
import org.bridemex.globonote.impl.dialogs.GroupDialog;
import org.bridemex.globonote.impl.dialogs.OpenProtectedNoteDialog;
import org.bridemex.globonote.impl.dialogs.ProgressDialog;
import org.bridemex.globonote.impl.search.DatabaseSearch;
import org.bridemex.globonote.search.AbstractSearch;
import org.bridemex.util.FileUtil;

/**
 * Manages the notes, their windows and the groups, and wraps the
 * {@link AlarmScheduler} that shows notes when alarms activate.
 */
public class NoteManager extends AbstractNotebookController {

	private static Logger logger = Logger.getLogger(NoteManager.class);

	private AbstractSearch searchIndex;

	private AlarmScheduler scheduler;

    /** stores the groups by id */
	private Hashtable<Integer, Group> groups;

	/** Holds the newly created notes by their ids. */
	private Hashtable<Integer, Note> newNotes = new Hashtable<Integer, Note>(2);

	/** Holds copies of notes while their status changes. */
	private Hashtable<Integer, Note> unloadedNotes = new Hashtable<Integer, Note>(2);

    /** contains the windows of the parked notes */
    private Hashtable<Integer, NoteWindowController> parkedNotes =
            new Hashtable<Integer, NoteWindowController>();

    /** contains the windows of the shown notes */
    private Hashtable<Integer, NoteWindowController> shownNotes =
            new Hashtable<Integer, NoteWindowController>();

    /** contains notes with status hide */
    private Hashtable<Integer, NoteDescriptor> hiddenDescriptors =
            new Hashtable<Integer, NoteDescriptor>();

	/** contains the last five deleted notes with their associated file folders */
	private Vector<Note> deletedNotes = new Vector<Note>(5);

	/** stores the last used groups by the user. The group at the first
	 * position is the most recently used one. */
	private LinkedList<Group> recentGroups = new LinkedList<Group>();

	private int noteCreatedCount = 0;

	private HashSet<NoteDescriptor> openDescriptors = new HashSet<NoteDescriptor>();

	private HashSet<Integer> alarmDescriptorIds = new HashSet<Integer>();

	private ProgressDialog protectedNoteDialog;

	private WindowCloseListener windowListener = new WindowCloseListener();

	private int lastActiveNoteId = -1;

	/**
     * Creates a NoteManager that uses the specified DAO.
     */
    public NoteManager(NotebookDAO dao) {
        super(dao);
    }

    /**
     * Stops the scheduler, saves the count of created notes and deletes the
     * new notes that were not saved.
     */
    @Override
    public final void closeNotebook() {
        scheduler.stopAlarms();

        // save the new note count
        String info;
        // Only updates a total that already exists; a missing key saves nothing. A non-numeric
        // stored value makes parseLong throw.
        if ((info = notebookDAO.getInfo("noteCreatedCount")) != null)
            notebookDAO.putInfo("noteCreatedCount",
                    new Long(Long.parseLong(info) + noteCreatedCount).toString());

        // delete the newly created notes without save
        for (Note note : newNotes.values()) {
            notebookDAO.delete(note);
        }

        // The deleted folder is emptied at startup and at shutdown, so deleted notes can only be
        // restored within one session.
        resetStorage(); // clear store for hold deleted notes
    }// end: closeNotebook()


	/**
	 * Loads the groups and the notes from the DAO, restores the note status
	 * and starts the alarm scheduler.
	 */
	@Override
    public final void loadNotebook() {

		resetStorage(); // clear store for hold deleted notes

		// start the scheduler
		scheduler = new org.bridemex.globonote.impl.core.AlarmScheduler(this);
		// A scheduler start failure is logged and loading continues.
		try {
			scheduler.startAlarms();
		}
		catch (Exception e) {
			logger.error("Failed to start Note Scheduler", e);
		}

		// load the groups
		groups = new Hashtable<Integer, Group>(notebookDAO.listGroups());

		int defaultGroupId = Group.getRoot().getId();
        Preferences node;
        node = Preferences.userRoot().node("/org/bridemex/globonote");
	    defaultGroupId = node.getInt("General.defaultCategoryId", defaultGroupId);
		Group.setDefaultGroup(groups.get(defaultGroupId));
		// Must follow the group load, because the stored ids are resolved against groups.
		loadLastUsedGroups();

		// load all note descriptors
		Collection<NoteDescriptor> loadedNotes =
				notebookDAO.listNoteDescriptors(groups);

		// collect the notes with enabled alarms
		ArrayList<NoteDescriptor> alarmedNotes =
				new ArrayList<NoteDescriptor>(loadedNotes.size());
		for (NoteDescriptor descriptor : loadedNotes) {

            // parked notes are shown again
		    NoteDescriptor.Status status = descriptor.getStatus();
		    // Parked notes are restored as shown.
		    if (status == Status.PARK)
                status = Status.SHOW;

			// A note that fails to load is logged and skipped, and its alarm is still collected
			// below.
			try {
		        setStatus(status, descriptor);
			}
			catch (Exception e) {
				logger.error("Problem reading note id "
						+ descriptor.getId() + " with status " + descriptor.getStatus()
						+ ".", e); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (AlarmScheduler.isAlarmEnabled(descriptor.getAlarmInfo()))
				alarmedNotes.add(descriptor);
		}

		loadedNotes.clear();

        // Without a DatabaseProvider, searchIndex stays null.
        if (notebookDAO instanceof DatabaseProvider)
            // the search service needs a database provider
		searchIndex = new DatabaseSearch(this,
				(DatabaseProvider) notebookDAO);

		// schedule the alarms after all the notes are loaded
		for (NoteDescriptor desc : alarmedNotes) {
			scheduler.scheduleAlarm(desc);
		}
		alarmedNotes.clear();

		fireRepositoryChanged();
	}


	@Override
    public final void setGroupsStatus(Status status, Set<Group> parents) {

		NoteDescriptor[] notes = null;

		switch (status) {
			case HIDE:
	            // Snapshots into arrays, because setStatus moves entries between shownNotes and
	            // hiddenDescriptors during the loop. HIDE acts on the shown notes and SHOW on the
	            // hidden ones; other statuses are not handled.
	            notes = new NoteDescriptor[shownNotes.size()];
	            notes = getShownNotes().toArray(notes);
				break;
			case SHOW:
	            notes = new NoteDescriptor[hiddenDescriptors.size()];
	            notes = hiddenDescriptors.values().toArray(notes);
				break;
		}

		if (notes == null) {
		    logger.warn("Group set " + status.toString() + " status not supported.");
		    return;
		}

		for (NoteDescriptor desc : notes) {
			// Matches only notes whose own group is in parents; subgroups must be listed in
			// parents to be included.
			if (parents.contains(desc.getGroup()))
				setStatus(status, desc);
		}
	}


	/**
     * @param status a valid application status
     */
	@Override
    public final void setStatus(final Status status, final NoteDescriptor desc) {

		if (status == null) throw new IllegalArgumentException("status is null");

		boolean newGenerated = false;
		Status oldStatus = desc.getStatus();
		desc.setStatus(status);

		NoteWindowController window;
		// Removing the note here means a newly created note is taken out of newNotes by any status
		// change. A note found here skips the password check on show.
		Note note = newNotes.remove(desc.getId());
		if (note != null)
        	newGenerated = true;

        switch (status) {
		case SHOW:
			if (!newGenerated && isPasswordRequired(desc)) {

				// The descriptor keeps its previous status until the dialog closes; only then does
				// the listener open or hide the note.
				desc.setStatus(oldStatus); // the status changes after the password is entered

				// One modeless dialog collects all protected notes requested while it is open.
				// openDescriptors is a set, so repeated requests for a note count once in the
				// progress shown.
				if (protectedNoteDialog == null) {
					protectedNoteDialog = new OpenProtectedNoteDialog(
							AppContext.getPasswordProtector(),
							AppContext.getMainWindow(),
							Dialog.ModalityType.MODELESS);
					protectedNoteDialog.addWindowListener(windowListener);
					protectedNoteDialog.setLocationRelativeTo(null);
				}

				openDescriptors.add(desc);
				if (AlarmScheduler.isAlarmEnabled(desc.getAlarmInfo()))
					alarmDescriptorIds.add(desc.getId());

				if (protectedNoteDialog != null) {
					protectedNoteDialog.setProgress(openDescriptors.size(),
										   alarmDescriptorIds.size());
				}
				protectedNoteDialog.setVisible(true);
			} else {
	            recordLastShow(desc, oldStatus);
	            openNote(desc, note);
			}

			break;
		case PARK:
            // The status stays SHOW unless the note is actually parked below. This covers a pinned
            // window and a failed save. The window is read without a null check, so the note must
            // be in shownNotes.
            desc.setStatus(Status.SHOW);
			window = shownNotes.get(desc.getId());
			if (window.isPinned())
				return;
			// keep a copy of the note while its status changes
			if ((note = findNote(desc.getId(), true)) != null)
				unloadedNotes.put(desc.getId(), note);
			shownNotes.remove(desc.getId());
	        note = window.commitChanges();
			if (saveNote(note)) {
				window.setDirty(false);
				applyVisibility(window, false);
				parkedNotes.put(desc.getId(), window);
			    desc.setStatus(Status.PARK);
			} else {
				shownNotes.put(desc.getId(), window);
			}
	        unloadedNotes.remove(desc.getId());
			fireDataChanged(new DataChangeEvent(Type.UPDATE_STATUS, desc));
			break;
		case HIDE:
			window = shownNotes.get(desc.getId());
			desc.setShowByAlarm(false); // reset request for showing the note
			if (window != null) {
				if (window.isPinned())
					return;
				if (oldStatus != status) {
	                desc.setLastHideDate(new Date());
				}
				// keep a copy of the note while its status changes
				if ((note = findNote(desc.getId(), true)) != null)
					unloadedNotes.put(desc.getId(), note);
				shownNotes.remove(desc.getId());
				note = window.commitChanges(); // now we can get the note from the window
				// If the save fails, the window stays shown, the descriptor is not added to
				// hiddenDescriptors and no event is fired.
				if (!saveNote(note)) {
					shownNotes.put(desc.getId(), window);
					desc.setStatus(Status.SHOW);
					unloadedNotes.remove(desc.getId());
					logger.error("Fail to save hidden note");
					break;
				}
				window.close(); // close the note window
			}
			else { // parked note
				if (oldStatus != status) {
	                desc.setLastHideDate(new Date());
	                saveDescriptor(desc);
				}
				parkedNotes.remove(desc.getId());
			}
			hiddenDescriptors.put(desc.getId(), desc);
	        unloadedNotes.remove(desc.getId());
			// A note hidden on its first status change is announced as added, not as a status
			// update.
			if (newGenerated)
				fireDataChanged(new DataChangeEvent(Type.ADD, note));
			else
				fireDataChanged(new DataChangeEvent(Type.UPDATE_STATUS, desc));
			break;
		}
	} // setStatus()


	private void recordLastShow(NoteDescriptor desc, Status oldStatus) {
        // record the show time if the note was not shown before
        if (oldStatus != Status.SHOW) {
            desc.setLastShowDate(new Date());
            saveDescriptor(desc);
        }
	}


	/**
	 * Open the note and display it on the desktop.
	 * @param desc <code>NoteDescriptor</code> of the note to open
	 * @param note the new note, or null to take the note from its window or the DAO
	 */
	private void openNote(NoteDescriptor desc, Note note) {
        desc.setStatus(Status.SHOW);
		NoteWindowController window;
		boolean firstShown = false;
		// keep a copy of the note while its status changes
		Note loadedNote;
		if ((loadedNote = findNote(desc.getId(), true)) != null)
			unloadedNotes.put(desc.getId(), loadedNote);
		if (hiddenDescriptors.remove(desc.getId()) != null)
			firstShown = true;
		window = parkedNotes.remove(desc.getId());
		boolean newNote = note != null;
		// Without a new note, a parked window supplies it; otherwise it is read from the DAO.
		if (!newNote)
            note = (window == null) ?
			   notebookDAO.getNote(desc) : window.getNote();

		if (window == null) {
			// The window is told it is a first showing when the note comes from the hidden set or
			// is brand new.
			if (!firstShown)
				firstShown = newNote;
            // Suppresses last-modified updates while the window is built from the note, then turns
            // them back on.
            note.getDescriptor().setIgnoreLastModified(true);
            note.getPreference().setIgnoreLastModified(true);
			window = new NoteWindow(note, firstShown);
            note.getDescriptor().setIgnoreLastModified(false);
            note.getPreference().setIgnoreLastModified(false);
		}

		shownNotes.put(note.getDescriptor().getId(), window);
        unloadedNotes.remove(desc.getId());
		applyVisibility(window, true);
		if (newNote)
			fireDataChanged(new DataChangeEvent(Type.ADD, note));
		else
			fireDataChanged(new DataChangeEvent(Type.UPDATE_STATUS, desc));
	}


	/**
	 * Moves the note to the deleted notes; only the last five deleted notes
	 * are kept.
	 * @return true, also when the note is pinned and is not deleted
	 */
	@Override
	public final boolean deleteNote(final NoteDescriptor desc) {
		NoteWindowController window;
		Note note;

		if ((window = shownNotes.get(desc.getId())) != null)
			;
		else
			window = parkedNotes.get(desc.getId());
		if (window == null) { // a note with the <code>desc</code> is not loaded
			// A note that is not loaded comes from newNotes if it was never shown, else from the
			// DAO. Only in the DAO case is it dropped from the hidden set.
			if ((note = newNotes.remove(desc.getId())) == null) {
			note = notebookDAO.getNote(desc);
			hiddenDescriptors.remove(desc.getId());
			}
		}
		else {
			if (window.isPinned()) // pinned notes are kept
				return true;
			shownNotes.remove(desc.getId());
			parkedNotes.remove(desc.getId());
	        note = window.commitChanges();
			window.close();
		}

		if (AlarmScheduler.isAlarmEnabled(note.getDescriptor().getAlarmInfo())) {
			scheduler.unscheduleAlarm(note.getDescriptor());
		}

        // soft delete the note
		notebookDAO.delete(note);
		// delete the oldest folder
		if (deletedNotes.size() >= 5) { // keep at most five deleted notes
			Note oldest = deletedNotes.remove(0);
			deleteNoteFiles(oldest.getDescriptor(), true);
			NoteDescriptor oldestDesc = oldest.getDescriptor();
			oldest.getPreference().release();
			oldest.clear();
			fireDataChanged(new DataChangeEvent(Type.DELETE, oldestDesc));
			oldestDesc.release();
		}
		deletedNotes.addElement(note);
		// The DAO delete comes first, then the files move into the deleted folder, where a later
		// undeleteNote can take them back.
		moveNoteFolder(note.getDescriptor(), true);

		fireDataChanged(new DataChangeEvent(Type.DELETE, note
				.getDescriptor()));
		return true;
	}

	/**
	 * Restores a deleted note, asking for the password first if the note is
	 * protected.
	 */
	@Override
    public final void undeleteNote(final NoteDescriptor desc) {

		if (deletedNotes.size() <= 0)
			return;

		if (isPasswordRequired(desc)) {
			// pause window tracking while the modal dialog is open
			AppContext.getWindowTracker()
					.setTracking(false);
			OpenProtectedNoteDialog passwordDialog = new OpenProtectedNoteDialog(
					AppContext.getPasswordProtector(),
					AppContext.getMainWindow(),
					Dialog.ModalityType.APPLICATION_MODAL);
			passwordDialog.pack();
			passwordDialog.setLocationRelativeTo(null);
			passwordDialog.setVisible(true); // modal paused
			AppContext.getWindowTracker()
					.setTracking(true);

			if (!passwordDialog.isDone())
				return;
		}

		// Runs after the password prompt; if desc is not among the deleted notes, nothing is
		// restored.
		int i = 0;
		for (i = 0; i < deletedNotes.size(); ++i) {
			if (deletedNotes.get(i).getDescriptor().equals(desc))
				break;
		}
		if (i >= deletedNotes.size())
			return;

		Note note = deletedNotes.remove(i);
		moveNoteFolder(note.getDescriptor(), false); // undelete
		// the restored note is handled like a new note
		newNotes.put(desc.getId(), note);
		try {
			notebookDAO.add(note); // to db
		}
		catch (NotebookDAOException e) {
			logger.error(e);
		}
		setStatus(Status.SHOW, desc);

		if (AlarmScheduler.isAlarmEnabled(desc.getAlarmInfo())) {
			scheduler.scheduleAlarm(desc);
		}

		this.fireDataChanged(new DataChangeEvent(Type.UNDELETE,
				note.getDescriptor()));
	}

	/**
	 * Creates a new note in the default group.
	 * @return the new note
	 */
	@Override
	public final Note createNote() {
		Group group = Group.getDefaultGroup();
		return newNote(group);
	}

	/**
	 * Creates a new note in group with default preferences.
	 *<p>
	 * The note is not associated with a note window.
	 *</p>
	 */
	@Override
    public final Note newNote(Group group) {
		// set a note descriptor
		NoteDescriptor desc = new NoteDescriptor(true);
		desc.setGroup(group);
		// set a note preference
		Note note = new Note(desc);
		Rectangle bounds = note.getPreference().getBounds();
		// cascade the new note on the screen
		int count = shownNotes.size() + 5;
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		int divX = (sd.width - bounds.width) / 25;
		int divY = (sd.height - bounds.height) / 25;
		bounds.setLocation(25*(count % divX), 25*(count % divY));

		// A failed DAO add is only logged; the note is still kept in newNotes and counted.
		try {
			notebookDAO.add(note); // to db
		}
		catch (NotebookDAOException e) {
			logger.warn("Cannot create new note", e);
		}
		newNotes.put(desc.getId(), note);
		// Added at shutdown to the stored total. A stored "40" plus 3 new notes saves "43".
		noteCreatedCount++;
		return note;
	}

	/**
	 * Lets the user create a group in a dialog and adds it.
	 * @return the new group, or null
	 */
	@Override
	public final Group createGroup(Window dialogParent, Group parent) {
		Group group;
		if (dialogParent == null)
			dialogParent = AppContext.getMainWindow();
		GroupDialog d = new GroupDialog(dialogParent);
		d.setDialogAlwaysOnTop(true);
		d.showRelativeTo(dialogParent);
		if ((group = d.createGroup(parent)) != null) {
			try {
				notebookDAO.add(group);
				groups.put(group.getId(), group);
				fireDataChanged(new DataChangeEvent(Type.ADD, group));
			}
			catch (NotebookDAOException e) {
				logger.warn("Failed to add group", e);
			}
		}
		return group;
	}


	@Override
	public final boolean deleteGroup(Group group) {
		// Children are deleted first by recursion. A childless root group is never deleted, and
		// the method reports true.
		if (!group.hasChildren()) {
			if (group.equals(Group.getRoot()))
				return true;
				// Hidden notes of the group are deleted with their files. Shown and parked ones
				// are moved to the root group below.
				NoteDescriptor[] hiddens = new NoteDescriptor[hiddenDescriptors.size()];
				hiddens = hiddenDescriptors.values().toArray(hiddens);
				for (int i = 0; i < hiddens.length; ++i) {
					if (hiddens[i].getGroup().equals(group)) {
						notebookDAO.delete(hiddens[i]);
						hiddenDescriptors.remove(hiddens[i].getId());
						deleteNoteFiles(hiddens[i], false);
						hiddens[i].release();
						hiddens[i] = null;
					}
				}
				Collection<? extends NoteDescriptor> open = getShownNotes();
				for (NoteDescriptor desc : open) {
					if (desc.getGroup().equals(group)) // subtrees already removed
						moveNoteToGroupWithCopy(desc, Group.getRoot(), false);
				}
				Collection<? extends NoteDescriptor> sleeping = getParkedNotes();
				for (NoteDescriptor desc : sleeping) {
					if (desc.getGroup().equals(group)) // subtrees already removed
						moveNoteToGroupWithCopy(desc, Group.getRoot(), false);
				}
			groups.remove(group.getId());
			// save the recent groups if the group was one of them
			if (recentGroups.remove(group))
				saveLastUsedGroups();
				// Runs whether or not the group was in recentGroups.
				notebookDAO.delete(group);
				fireDataChanged(new DataChangeEvent(Type.DELETE, group));
				group.release();
		}
		else {
			Group[] children = new Group[group.children().size()];
			children = group.children().toArray(children);
			for(int i=0; i < children.length; ++i) {
				deleteGroup(children[i]); // delete the children first
				children[i] = null;
			}
			// Called again after the children are gone, so the group itself is deleted by the
			// branch above.
			return deleteGroup(group);
		}
		return true;
	}


	/**
	 * Edits a group in a dialog and refreshes the shown and parked notes in
	 * the group or its subgroups.
	 */
	@Override
	public final void editGroup(Window dialogParent, Group group) {
		if (dialogParent == null)
			dialogParent = AppContext.getMainWindow();
		GroupDialog d = new GroupDialog(dialogParent);
		d.setDialogAlwaysOnTop(true);
		d.showRelativeTo(dialogParent);

		// the parent before editing
		Group parent = group.getParent();

		// The group dialog has already been shown. Its edit is applied only after the password is
		// accepted.
		if (group.isPasswordProtected()) {
			OpenProtectedNoteDialog passwordDialog = new OpenProtectedNoteDialog(AppContext
	                .getPasswordProtector(),
	                dialogParent, Dialog.ModalityType.	DOCUMENT_MODAL);

			passwordDialog.pack();
			passwordDialog.setLocationRelativeTo(dialogParent);
			passwordDialog.setVisible(true);

			if (!passwordDialog.isDone()) // ok was not pressed
				return;
		}

        Group editedGroup;
		if ((editedGroup = d.editGroup(group)) != null) {

			try {
				notebookDAO.update(editedGroup);

				for (NoteWindowController window : shownNotes.values()) {
					// Refreshes notes in the edited group or any of its subgroups, both shown and
					// parked.
					if (window.getNote().getDescriptor().getGroup() == editedGroup ||
						window.getNote().getDescriptor().getGroup().isDescendant(editedGroup)) {
						window.setProperty("group", null, true); // fire event
						searchIndex.refreshIndex(window.getNote());
					}
				}

				for (NoteWindowController window : parkedNotes.values()) {
					if (window.getNote().getDescriptor().getGroup() == editedGroup ||
							window.getNote().getDescriptor().getGroup().isDescendant(editedGroup)) {
						window.setProperty("group", null, true); // fire event
						searchIndex.refreshIndex(window.getNote());
					}
				}
			}
			catch (NotebookDAOException e) {
				logger.warn("Failed to update group", e);
			}

			fireDataChanged(new DataChangeEvent(Type.UPDATE_CONTENT, group, parent));
		}
	}

	@Override
	public final NoteWindowController getNoteWindow(final NoteDescriptor desc) {
		return shownNotes.get(desc.getId());
	}

	@Override
	public final Note getNote(int id) {
        return findNote(id, false);
	}

    private Note findNote(int id, boolean shownOnly) {
        Note note;
        // Looks in shown, parked and new notes first. shownOnly stops before the DAO read and the
        // status-change copies.
        if (shownNotes.containsKey(id)) { // shown
            note = shownNotes.get(id).getNote();
        }
        else if (parkedNotes.containsKey(id)) { // pinned
			note = parkedNotes.get(id).getNote();
        }
		else if (newNotes.containsKey(id)) {
			note = newNotes.get(id);
		}
		else if (shownOnly)
			note = null;
		else {
			NoteDescriptor desc;
			if ((desc = hiddenDescriptors.get(id)) != null)
				note = notebookDAO.getNote(desc);
			else
				note = unloadedNotes.get(id); // copy saved while the status changes
		}
		return note;
    }


	@Override
	public final Collection<? extends Group> getGroups() {
		return groups.values();
	}


	@Override
	public final Collection<? extends Group> getRootGroups() {
		return recentGroups;
	}


	@Override
	public final Collection<? extends NoteDescriptor> getHiddenNotes() {
		return hiddenDescriptors.values();
	}


	@Override
	public final Collection<? extends NoteDescriptor> getAllNotes() {
			ArrayList<NoteDescriptor> all =
					new ArrayList<NoteDescriptor>(getNoteCount());
			all.addAll(getShownNotes());
			all.addAll(getParkedNotes());
			all.addAll(hiddenDescriptors.values());
			return all;
	}

	@Override
	final public Collection<NoteDescriptor> getShownNotes() {
		// copy
		Collection<? extends NoteWindowController> collection = shownNotes.values();
		Collection<NoteDescriptor> ret = new ArrayList<NoteDescriptor>(collection.size());
		for (NoteWindowController c : collection) {
				ret.add(c.getNote().getDescriptor());
		}
		return ret;
	}

	@Override
	final public Collection<NoteDescriptor> getParkedNotes() {
		// copied
		Collection<? extends NoteWindowController> collection = parkedNotes.values();
		Collection<NoteDescriptor> ret = new ArrayList<NoteDescriptor>(collection.size());
		for (NoteWindowController c : collection) {
			ret.add(c.getNote().getDescriptor());
		}
		return ret;
	}


	@Override
	public final int getParkedNoteCount() {
		return parkedNotes.size();
	}


	@Override
	public final int getVisibleNoteCount() {
		return shownNotes.size();
	}


	@Override
	public final int getAlarmNoteCount() {
		return scheduler.getAlarmCount();
	}


	@Override
	public final int getNoteCount() {
		// Counts hidden, shown and parked notes. New notes never shown are not included.
		return hiddenDescriptors.size() + shownNotes.size()
				+ parkedNotes.size();
	}


	@Override
	public final void moveNoteToGroupWithCopy(
			NoteDescriptor desc, Group group, boolean autoDetect) {
		Group oldGroup = desc.getGroup();
		if (oldGroup.equals(group))
			return;
		desc.setGroup(group);
		desc.setGroupAutoAssigned(autoDetect);
		NoteWindowController window;
		if (desc.getStatus() == Status.SHOW || desc.getStatus() == Status.PARK) {
			// Only a shown window gets the group refresh; parked windows are not updated here.
			window = shownNotes.get(desc.getId());
			if (window != null)
				window.setProperty("group", null, true);
		}
		try {
			notebookDAO.update(desc);
		}
		catch (NotebookDAOException e) {
			logger.warn("Cannot change note's group", e);
		}
		// remember the most recently used groups
		if (group != Group.getRoot() &&
				(recentGroups.isEmpty() ||
				 recentGroups.getFirst() != group)) {
			recentGroups.remove(group); // move the group to the front
			if (recentGroups.size() >= 6)
				recentGroups.removeLast();
			recentGroups.addFirst(group);
			saveLastUsedGroups();
		}
		fireDataChanged(new DataChangeEvent(Type.UPDATE_CONTENT,
					desc, oldGroup));
	}


	private static void applyVisibility(NoteWindowController controller, boolean visible) {
		controller.setNoteVisible(visible);

		if (visible) {
			// bring into view on top
			controller.bringToFront();
		}
	}


	/**
	 * Empties the deleted folder and releases the deleted notes.
	 */
	private void resetStorage() {
		// reset the folder
		File deletedFolder = new File(AppContext.getDataPath()
				+ AppPaths.deletedFolder);
		if (!FileUtil.deleteDirectory(deletedFolder))
			logger.info("directories under deleted folder not removed completely");
		deletedFolder.mkdir();
		for (Note note : deletedNotes) {
			note.release();
		}
		deletedNotes.removeAllElements();
	}


	private static void deleteNoteFiles(NoteDescriptor source, boolean deletedNote) {
		File dirs = new File((deletedNote
						? AppContext.getDataPath() + AppPaths.deletedFolder
						: AppContext.getDataPath() + AppPaths.includeFolder)
				+ File.separator + source.getId());
		if (!FileUtil.deleteDirectory(dirs))
			logger.warn(source.getId() + " directory not deleted");
	}


	private static void moveNoteFolder(NoteDescriptor source, boolean moveToDeleted) {
		File src, dest;

		if (moveToDeleted) {
			src = new File(AppContext.getDataPath()
					+ AppPaths.includeFolder
					+ File.separator
					+ source.getId());
			dest = new File(AppContext.getDataPath()
					+ AppPaths.deletedFolder
					+ File.separator
					+ source.getId());
		}
		else {
			dest = new File(AppContext.getDataPath() + AppPaths.includeFolder
					+ File.separator + source.getId());
			src = new File(AppContext.getDataPath() + AppPaths.deletedFolder
					+ File.separator + source.getId());
		}

		// A note without a folder has nothing to move.
		if (!src.exists())
			return;

		// File.renameTo can fail when the destination exists, so it is cleared first.
		FileUtil.deleteDirectory(dest); // clear the destination so the rename can succeed
		if (!src.renameTo(dest))
			logger.warn("Note " + source.getId() + " include folder not moved to "
					+ (moveToDeleted ? "deleted" : "include") + " folder.");
	}


	/**
	 * Saves the ids of the recently used groups, separated by commas.
	 */
	private void saveLastUsedGroups() {
		StringBuffer buf = new StringBuffer();
		for (Group group : recentGroups) {
			buf.append(group.getId() + ",");
		}
		// Drops the trailing comma: groups 4 and 7 save "4,7". An empty list saves "".
		if (buf.length() > 0)
			buf.deleteCharAt(Math.max(0, buf.length() - 1));
		notebookDAO.putInfo("lastUsedGroups", buf.toString());
		if (logger.isDebugEnabled())
			logger.debug("Last used group ids(" + buf.toString() + ") was saved.");
	}


	/**
	 * Loads the recently used groups; the groups have to be loaded first.
	 */
	private void loadLastUsedGroups() {
		String str;
		if ((str = notebookDAO.getInfo("lastUsedGroups")) == null) {
			return;
		}
		Group group;
		StringTokenizer tokenizer = new StringTokenizer(str, ",");
		while (tokenizer.hasMoreElements()) {
			str = tokenizer.nextToken();
			// Unknown ids are logged and skipped. A non-numeric token throws
			// NumberFormatException.
			group = groups.get(Integer.parseInt(str));
			if (group == null)
				logger.info("Last used groups contain unknown group id(" + str + ")");
			else
				recentGroups.add(group);
		}
	}

    /**
     * Save the note into database.
     * @return false if fail to save the note
     */
	@Override
    public final boolean saveNote(final Note note) {
        boolean saved = false;

        try {
            notebookDAO.update(note);
            saved = true;
            fireDataChanged(new DataChangeEvent(Type.UPDATE_CONTENT, note));
        } catch (NotebookDAOException e) {
            logger.error("Failed to save note "
                    + note.getDescriptor().getId(), e);
            // display the problem to the user
            String msg;
            // The byte length uses the platform default charset. At 2048 bytes or more, the
            // big-note message is shown.
            if (note.getContent().getBytes().length >= 2048)
                            msg = Messages.getString("Notebook.cannotSaveBigNoteMessage"); //$NON-NLS-1$
            else
                            msg = Messages.getString("Notebook.cannotSaveNoteMessage"); //$NON-NLS-1$
            OptionPaneDialogs.showYesNoCancel(AppContext.getMainWindow(),
                            msg,
                            Messages.getString("Notebook.cannotSaveNoteTitle"), //$NON-NLS-1$
                            2,
                            note.getPreference().isAlwaysOnTop());
        }
        return saved;
    }

    /**
     * Save the note descriptor into database.
     * @return false if fail to save the descriptor
     */
	@Override
    public final boolean saveDescriptor(NoteDescriptor desc) {
        boolean saved = false;

        try {
            notebookDAO.update(desc);
            saved = true;
        } catch (NotebookDAOException e) {
            logger.error("Failed to save descriptor for note "
                    + desc.getId(), e);
            // display the problem to the user
            String msg = Messages.getString("Notebook.cannotSaveNoteMessage"); //$NON-NLS-1$
            OptionPaneDialogs.showYesNoCancel(AppContext.getMainWindow(),
                            msg,
                            Messages.getString("Notebook.cannotSaveNoteTitle"), //$NON-NLS-1$
                            2,
                            true);
        }
        return saved;
    }

	@Override
	public final NoteDescriptor getNoteDescriptor(int noteId) {

        NoteDescriptor desc;
        // Hidden descriptors win. Copies held during a status change are used last.
        if ((desc = hiddenDescriptors.get(noteId)) != null) {
            return desc;
        }

        if (shownNotes.containsKey(noteId)) {
            desc = shownNotes.get(noteId)
                .getNote().getDescriptor();
        } else if (parkedNotes.containsKey(noteId)) {
            desc = parkedNotes.get(noteId)
                .getNote().getDescriptor();
        } else if (newNotes.containsKey(noteId)) {
            desc = newNotes.get(noteId).getDescriptor();
        } else if (unloadedNotes.containsKey(noteId)) {
            desc = unloadedNotes.get(noteId).getDescriptor();
        } else {
            desc = null;
        }

        return desc;
	}

    @Override
    public final List<NoteWindowController> getNoteWindows() {
        ArrayList<NoteWindowController> list =
            new ArrayList<NoteWindowController>(shownNotes.values());
        list.addAll(parkedNotes.values());
        return list;
    }

	@Override
    public final Group getGroup(int groupId) {
		return groups.get(groupId);
	}

	@Override
	public final AbstractSearch getSearchService() {
		return searchIndex;
	}


	@Override
	public final void rescheduleAlarm(NoteDescriptor desc) {
		// reschedule the alarm of the note
		scheduler.scheduleAlarm(desc);
		fireDataChanged(new DataChangeEvent(Type.UPDATE_ALARM, desc));
	}


	@Override
	public final Collection<? extends NoteDescriptor> getAlarmNotes() {
		// Ids the scheduler reports but no map holds yield null entries.
		Set<Integer> ids = scheduler.getAlarmNoteIds();
		ArrayList<NoteDescriptor> descs = new ArrayList<NoteDescriptor>(ids.size());

		for (Integer id : ids)
			descs.add(getNoteDescriptor(id));
		return descs;
	}

	@Override
	public final Group getParentGroup(Group parentTry) {
		Group parent = getGroup(parentTry.getId());
		// Tries the group with the same id first, then scans all groups with the same comparison.
		if (parent != null && parent.equals(parentTry, true)) {
			return parent;
		}
		for (Group group : groups.values()) {
			if (group.equals(parentTry, true)) {
				return group;
			}
		}
		return null;
	}

	@Override
	public final int countNotes(Group group, GroupAggregateType type) {
		return notebookDAO.getNoteCount(group.getId(), type);
	}


	/**
	 * Runs when the shared password dialog closes. On success it opens every note collected while
	 * the dialog was up. Otherwise it hides those still marked SHOW. It then drops the dialog and
	 * both sets, so the next protected show builds a fresh dialog.
	 */
	final class WindowCloseListener extends WindowAdapter {

		private NoteManager owner = NoteManager.this;

		@Override
		public final void windowClosed(WindowEvent e) {
			if (owner.protectedNoteDialog.isDone()) {
				for (NoteDescriptor desc : owner.openDescriptors) {
		            // The SHOW branch restored the old status before queuing, so the current
		            // status serves as the old status here.
		            owner.recordLastShow(desc, desc.getStatus());
					owner.openNote(desc, null);
				}
			}
			else {
				for (NoteDescriptor desc : owner.openDescriptors) {
					if (desc.getStatus() == Status.SHOW) {
						owner.setStatus(Status.HIDE, desc);
					}
				}
			}
			owner.protectedNoteDialog = null;
			owner.alarmDescriptorIds.clear();
			owner.openDescriptors.clear();
		}
	}

    private static boolean isPasswordRequired(final NoteDescriptor desc) {
        // Asks for a password only while the protector is locked and either the note or its group
        // is protected.
        return ( (desc.isPasswordProtected() || desc.getGroup().isPasswordProtected())
            && AppContext.getPasswordProtector().isLocked() );
    }

    @Override
    public final void setNotePasswordProtected(NoteDescriptor desc, boolean passwordProtected) {
        // Does nothing when the flag already has the requested value, so the window is not updated
        // twice.
        if (desc.isPasswordProtected() == passwordProtected)
            return;

        desc.setPasswordProtected(passwordProtected);
        NoteWindowController window = getNoteWindow(desc);
        if (window != null) {
            window.setContentEditable(passwordProtected);
        }
    }

    @Override
    public final void setNoteLocked(NoteDescriptor desc, boolean locked) {
        // Does nothing when the flag already has the requested value.
        if (desc.isLocked() == locked)
            return;

        // The window, if shown, is locked to match the descriptor.
        desc.setLocked(locked);
        NoteWindowController window = getNoteWindow(desc);
        if (window != null) {
            window.setLocked(locked);
        }
    }

	@Override
	public final void clearDateFormatCaches() {
		for (NoteDescriptor desc : getAllNotes())
			desc.clearDateFormatCache();
	}

	@Override
	public final void setLastActiveNoteId(int noteId) {
        this.lastActiveNoteId = noteId;
	}

    @Override
    public final void completeAlarm(NoteDescriptor desc) {
        AlarmScheduler.markCompleted(desc);
        rescheduleAlarm(desc);
    }

    @Override
    public final void snoozeAlarm(NoteDescriptor desc, int minutes) {
        if (AlarmScheduler.applySnooze(desc.getAlarmInfo(), new Date(), minutes)) {
            rescheduleAlarm(desc);
        }
    }

    @Override
    public final int getLastActiveNoteId() {
        return lastActiveNoteId;
    }
}
