package org.bridemex.globonote.impl.core;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppConstants;
import org.bridemex.globonote.AppEnvironment;
import org.bridemex.globonote.NoteEventType;
import org.bridemex.globonote.c.NoteIndex;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.ApplicationContext;
import org.bridemex.globonote.core.NoteEvent;
import org.bridemex.globonote.core.b.NoteCache;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;
import org.bridemex.globonote.impl.b.NotebookStore;
import org.bridemex.globonote.impl.core.b.NoteWindowImpl;
import org.bridemex.globonote.impl.dialog.GroupDialog;
import org.bridemex.util.FileUtil;

/**
 * This class is NoteManager, which
 * is one of implementation of Globo Notes Application Management.
 *
 **/

public class NoteManager extends ApplicationContext
{
	static private Logger logger = Logger.getLogger(NoteManager.class);

	private Hashtable groupsById;

	private AlarmScheduler scheduler;
	private NoteIndex searchIndex;

	// NoteDescriptor not loaded as note.
	private Hashtable hiddenDescriptors = new Hashtable();

	// notes were hidden but previously displayed.
	private Hashtable hiddenNotes = new Hashtable(2);

	// notes created or restored at current running session but not yet shown.
	private Hashtable deletedNotes = new Hashtable(2);

	// notes that visible but hidden away from the user.
	private Hashtable parkedNotes = new Hashtable();

	// notes that visible to user.
	private Hashtable shownNotes = new Hashtable();

	private Vector recentlyDeleted = new Vector(5);

	private LinkedList lastUsedGroups = new LinkedList();

	/** amount of notes created by the user during current session. */
	private int createdCount = 0;

	public NoteManager(NotebookDAO dataStore)
	{
		super(dataStore);
	}

	@Override
	public final void shutdown ()
	{
		scheduler.stop();

		String info = dao.getInfo ("noteCreatedCount");
		if (info != null)
		{
			// The session's created count is added only when a stored count already exists.
			// Otherwise nothing is written. A non-numeric stored value throws
			// NumberFormatException.
			long count = Long.parseLong(info);
			dao.putInfo ("noteCreatedCount", count + createdCount + "");
		}

		// delete all notes user damaged for this session.
		for(Iterator notes = deletedNotes.values().iterator(); notes.hasNext();)
		{
			dao.delete((Note)notes.next());
		}

		// clearTempFolder also releases and forgets the recently deleted notes, so undelete works
		// only within one session.
		clearTempFolder();
	}


    @Override
    public final void open ()
    {
        // delete temporary directory.
        clearTempFolder();

        scheduler = new AlarmSchedulerImpl (this);
        try
        {
            scheduler.start();
        } catch (Exception e) {
            logger.error("Failed to start Note Scheduler", e);
        }

        // initiates group list.
        groupsById = new Hashtable (dao.listGroups ());

        Group defaultGroup = (Group)groupsById.get (Preferences.userRoot().node("/org/bridemex/globonote").getInt("General.defaultCategoryId", Group.getRoot().getId()));
        Group.setDefaultGroup (defaultGroup);

        // This needs groupsById to be filled first, because stored ids are looked up there.
        loadLastUsedGroups();

        // initiates notes, build hierarchy model.
        Collection descriptors = dao.listNoteDescriptors (groupsById);
        ArrayList columns = new ArrayList(descriptors.size());
        for(Iterator it = descriptors.iterator(); it.hasNext();)
        {
            NoteDescriptor descriptor = (NoteDescriptor)it.next();
            NoteDescriptor.Status status = descriptor.getStatus();
            // The PARK branch of setNoteStatus reads an existing entry from shownNotes, which no
            // note has right after loading, so notes saved as parked are opened as shown.
            if (status == NoteDescriptor.Status.PARK)
                status = NoteDescriptor.Status.SHOW;

            setNoteStatus (status, descriptor);

            if (AlarmScheduler.hasAlarm(descriptor))
                columns.add(descriptor);
        }
        descriptors.clear();

        // searchIndex is set only for DerbyNotebookDAO and otherwise stays null.
        if ( dao instanceof DerbyNotebookDAO )
        {
            searchIndex = new NotebookStore(this, ((DerbyNotebookDAO)dao).getConnection());


        }

        // schedule alarms.
        for(Iterator descriptors1 = columns.iterator(); descriptors1.hasNext();)
        {
            scheduler.schedule((NoteDescriptor)descriptors1.next());
        }
        columns.clear();

        onOpened();
    }

	@Override
	public final void setGroupsStatus (NoteDescriptor.Status status, final Set groups)
	{
		NoteDescriptor[] descriptors = null;

		switch (status)
		{
			case HIDE :
				// The maps are copied into arrays first because setNoteStatus moves entries
				// between shownNotes, hiddenDescriptors and parkedNotes while this loop runs. Only
				// HIDE and SHOW fill the array; other statuses leave it null.
				descriptors = (NoteDescriptor[])getShownDescriptors().toArray(new NoteDescriptor[shownNotes.size()]);
				break;

			case SHOW :
				descriptors = (NoteDescriptor[])NoteManager.this.hiddenDescriptors.values().toArray(new NoteDescriptor[hiddenDescriptors.size()]);
				break;

			default :
				break;
		}

		if (descriptors == null)
		{
			logger.warn("Group set " + status.toString() + " status not supported.");
			return;
		}

		for(NoteDescriptor descriptor : descriptors)
		{
			// check whether set group contain specified note's group.
			if (groups.contains (descriptor.getGroup()))
				setNoteStatus(status, descriptor);
		}
	}

	/**
     * Set note status.
     * Status of notes are hierarchical relationship.
	 * Specified note status affect note's lower hierarchy status.
	 * but do not affect upper hierarchy status. actions to affect upper
	 * hierarchy status are reserved feature.
	 */
	@Override
	public final void setNoteStatus (NoteDescriptor.Status status,
									 NoteDescriptor descriptor)
	{
		if ( status == null ) throw new IllegalArgumentException("status is null");


		Note note = null;
		NoteCache cache = null;
		boolean rollback = false;

		descriptor.setStatus(status);

		// check whether not needed note to maintain hierarchical state status
		// until previously saved.
		note = (Note) deletedNotes.remove (descriptor.getId());
		if (note != null)
			rollback = true;

		switch (status)
		{
			case HIDE :
				cache = (NoteCache)shownNotes.get(descriptor.getId());
				if ( cache != null )
				{
					// trial to hide note which are now trying to completely deleting is not acceptable every cases.
					if (cache.isDeleting())
						return;

					// if the note was displayed(opened), save the note to prevent unintentionally data loosing.
					note = findNote (descriptor.getId(), true);
					if (note != null)
						hiddenNotes.put(descriptor.getId(), note);
					shownNotes.remove(descriptor.getId());

					// keep widget properties that will restore widget to same status that user had.
					note = cache.collectNote();

					// update the alarm schedule.
					if (AlarmScheduler.isAlarmEnabled(descriptor))
						scheduler.schedule(descriptor);

					// if failed to save the note, ignore the user's hide request to prevent note data loosing.
					if (! saveNote (note))
					{
						// previous state (shown) of the note was maintained.
						hiddenNotes.remove(descriptor.getId());
						shownNotes.put(descriptor.getId(), cache);
						descriptor.setStatus(NoteDescriptor.Status.SHOW);

						logger.error("Fail to save hidden note");
						// On failure the method returns before the descriptor enters
						// hiddenDescriptors and before any event fires.
						return;
					}

					// it is safty to release the cache.
					cache.releaseView();

					note = null;
				}
				else
				{
					// A note without a shown window may be parked. Its parked entry is dropped
					// without another save, because a note only enters parkedNotes after a
					// successful save.
					parkedNotes.remove (descriptor.getId());
				}

				// since view of the note is not created at this point.
				// hidden notes dose not know their property at this point
				// note : descriptor contains exactly same property of the note.
				hiddenDescriptors.put (descriptor.getId(), descriptor);

				hiddenNotes.remove (descriptor.getId());

				break;

			case SHOW :
				boolean wasHidden = false;

				// With hideMode true, findNote looks only at shown, parked and deleted notes and
				// never loads from the store.
				Note current = findNote (descriptor.getId(), true);
				if (current != null)
				{
					hiddenNotes.put (descriptor.getId(), current);
				}

				// this descriptor if doesn't have been hidden,
				// it maybe contained in parked note.
				if (hiddenDescriptors.remove(descriptor.getId()) != null)
				{
					wasHidden = true;
				}

				// if user show a note to note that parked note is not
				// considered useful anymore.
				cache = (NoteCache)parkedNotes.remove(descriptor.getId());

				// note is non-null here only when it came from deletedNotes, so a created or
				// undeleted note is shown from memory rather than read from the store.
				if (note == null)
				{
					if ( cache == null )
					{
						// for brand new note (first displaying), we need to create
						// note from descriptor.
						note = dao.getNote (descriptor);
					}
					else
					{
						note = cache.getNote();
					}
				}

				if ( cache == null )
				{
					if ( ! wasHidden )
					{
						// Notes taken from deletedNotes are passed the same flag as notes that
						// were in hiddenDescriptors.
						wasHidden = rollback;
					}

					cache = new NoteWindowImpl (note, wasHidden);
				}

				shownNotes.put (note.getDescriptor().getId(), cache);

				hiddenNotes.remove (descriptor.getId());

				setComponentVisible (cache, true);
				break;

			case PARK:

				// Status is set back to SHOW first so that it stays SHOW if the save below fails.
				// It becomes PARK only after the note was saved and moved into parkedNotes.
				descriptor.setStatus(NoteDescriptor.Status.SHOW);

				cache = (NoteCache)shownNotes.get(descriptor.getId());
				if (cache.isDeleting())
					return;

				// if the note was displayed(opened), save the note to prevent unintentionally data loosing.
				note = findNote(descriptor.getId(), true);
				if (note != null)
					hiddenNotes.put(descriptor.getId(), note);
				shownNotes.remove(descriptor.getId());

				// keep widget properties that will restore widget to same status that user had.
				note = cache.collectNote();

				if (saveNote (note))
				{
					// do not delete the view NoteWindow.
					// give up the possession of the view.
					cache.setViewOwned(false);
					setComponentVisible (cache, false);

					// if the note hidden and note was moved to parked notes, graphical user interface is not necessary.
					parkedNotes.put (descriptor.getId(), cache);

					descriptor.setStatus(NoteDescriptor.Status.PARK);
				}
				else
				{
					shownNotes.put (descriptor.getId(), cache);
				}

				hiddenNotes.remove (descriptor.getId());

				// update the alarm schedule.
				if (AlarmScheduler.isAlarmEnabled(descriptor) && (! AlarmScheduler.isAlarmExpired(descriptor)))
					scheduler.schedule(descriptor);

				break;

			default :
				break;
		}

		// notify listener.
		if (rollback)
			fireEvent(new NoteEvent (NoteEventType.ADD, note));
		else
			fireEvent(new NoteEvent(NoteEventType.UPDATE_STATUS, descriptor));
	}

    @Override
    public final boolean deleteNote (NoteDescriptor descriptor)
    {
        // removes deleted note descriptor from showed/hidden list.
        NoteCache cache = (NoteCache)shownNotes.get(descriptor.getId());
        if (cache == null)
            cache = (NoteCache)parkedNotes.get (descriptor.getId());

        Note note = null;
        // Without a cache, the note either comes from deletedNotes (created or restored, never
        // shown) or is loaded from the store. It leaves hiddenDescriptors only in the second case.
        if (cache == null)
        {
            // if note contained by "deleted" structure, recovery mode.
            if (( note = (Note)deletedNotes.remove(descriptor.getId())) == null)
            {
                note = dao.getNote (descriptor);

                hiddenDescriptors.remove (descriptor.getId());
            }
        }
        else
        {
            // trial to delete note which are now trying to completely deleting is not acceptable every cases.
            // note that some note might have raised deleting with confirmation dialog.
            if (cache.isDeleting())
                return true;

            shownNotes.remove(descriptor.getId());
            parkedNotes.remove(descriptor.getId());

            // retrieve note to delete.
            note = cache.collectNote();

            cache.releaseView();
        }

        // The alarm is removed from the scheduler before the note is deleted from the store.
        if (AlarmScheduler.hasAlarm(note.getDescriptor()))
            scheduler.remove(note.getDescriptor());

        dao.delete (note);

        // maintain 5 recently deleted notes for undelete function.
        if (recentlyDeleted.size() >= 5)
        {
            // delete oldest note.
            Note oldestNote = (Note)recentlyDeleted.remove(0);
            deleteNoteFolder(oldestNote.getDescriptor(), true);
            NoteDescriptor nd = oldestNote.getDescriptor();
            oldestNote.getPreference().release();
            oldestNote.clear();
            fireEvent(new NoteEvent (NoteEventType.DELETE, nd));
            nd.release();
        }
        recentlyDeleted.addElement (note);

        // The note's folder moves into the deleted folder so that undeleteNote can move it back.
        moveNoteFolder (note.getDescriptor(), true);

        fireEvent(new NoteEvent(NoteEventType.DELETE, note.getDescriptor()));

        // note was completely deleted or deleted and added recently deleted.
        return true;
    }

    @Override
    public final void undeleteNote (NoteDescriptor descriptor)
    {
        if (recentlyDeleted.size() <= 0)
            return;

        int index = 0;
        for(; index < recentlyDeleted.size(); index++)
        {
            Note note = (Note)recentlyDeleted.get(index);
            if (note.getDescriptor().equals(descriptor))
                break;
        }

        // An unknown descriptor is ignored silently.
        if (index >= recentlyDeleted.size())
            return;

        Note note = (Note) recentlyDeleted.remove(index);

        moveNoteFolder(note.getDescriptor(), false);

        // Putting the note into deletedNotes before the SHOW call makes setNoteStatus take its
        // rollback path. The in-memory note is shown instead of being reloaded, and an ADD event
        // fires before the UNDELETE event below.
        deletedNotes.put (descriptor.getId(), note);
        try
        {
            dao.add (note);
        }
        catch (NotebookDAOException exception)
        {
            logger.error(exception);
            deletedNotes.remove (descriptor.getId());
            moveNoteFolder(note.getDescriptor(), true);
            recentlyDeleted.add(index, note);
            return;
        }

        setNoteStatus(NoteDescriptor.Status.SHOW, descriptor);

        // registers alarm entry at scheduler if the note contains it.
        if (AlarmScheduler.hasAlarm(descriptor))
            scheduler.schedule(descriptor);

        fireEvent(new NoteEvent(NoteEventType.UNDELETE, note.getDescriptor()));
    }

    @Override
    public final Note createNote ()
    {
        // preparing new descriptor.
        NoteDescriptor descriptor;
        descriptor = new NoteDescriptor(true);
        descriptor.setGroup(Group.getDefaultGroup());

        Note note = new Note(descriptor);

        Rectangle rect = note.getPreference().getBounds();

        // possible location of note (not overlapping of bound of screen)
        int counter = shownNotes.size() + 5;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int widthDivision = (screenSize.width - rect.width) / 25;
        int heightDivision = (screenSize.height - rect.height) / 25;
        rect.setLocation(25 * (counter % widthDivision), 25 * (counter % heightDivision));

        try
        {
            dao.add(note);
        }
        catch (NotebookDAOException e)
        {
            logger.warn("Cannot create new note", e);
        }

        // A new note waits in deletedNotes and is deleted at shutdown unless it gets shown first.
        // The count rises even when the add above failed.
        deletedNotes.put (descriptor.getId(), note);
        createdCount ++;

        return note;
    }

    @Override
    public final Group addGroup (Window owner, Group parent)
    {
        // default owner is the main window.
        if (owner == null) owner = AppEnvironment.getMainWindow();

        GroupDialog dialog = new GroupDialog (owner);
        dialog.setModalMode (true);
        dialog.positionRelativeTo (owner);

        Group group = dialog.showCreate(parent);

        if (group != null)
        {
            try
            {
                dao.add (group);
                groupsById.put (group.getId(), group);

                fireEvent(new NoteEvent(NoteEventType.ADD, group));
            }
            catch (NotebookDAOException e)
            {
                logger.warn("Failed to add group", e);
                group = null;
            }
        }

        return group;
    }

    @Override
    public final boolean deleteGroup (Group group)
    {
        // Child groups are deleted one by one, and then the group itself is passed back into this
        // method.
        if (! group.hasChildren())
        {
            // the root category is never deleted.
            if (group.equals(Group.getRoot()))
                return true;

            NoteDescriptor[] notes;

            // Hidden notes in the group are deleted outright, together with their include folder.
            // Shown and parked notes are moved to the root group instead. The map is copied
            // because entries are removed inside the loop.
            notes = (NoteDescriptor[])hiddenDescriptors.values().toArray(new NoteDescriptor[hiddenDescriptors.size()]);

            for(int i=0; i<notes.length; i++)
            {
                if (! notes[i].getGroup().equals(group))
                    continue;

                dao.delete (notes[i]);
                hiddenDescriptors.remove (notes[i].getId());

                deleteNoteFolder(notes[i], false);

                notes[i].release();
                notes[i] = null;
            }

            Collection displayedNotes = getShownDescriptors();

            // change category of notes that determined not scheduled for deletion to root group.
            for(Iterator it = displayedNotes.iterator(); it.hasNext();)
            {
                NoteDescriptor descriptor = (NoteDescriptor)it.next();

                if (descriptor.getGroup().equals(group))
                    setNoteGroup(descriptor, Group.getRoot());
            }

            Collection parkedNotes = getParkedDescriptors();

            for(Iterator it = parkedNotes.iterator(); it.hasNext();)
            {
                NoteDescriptor descriptor = (NoteDescriptor)it.next();

                if (descriptor.getGroup().equals(group))
                    setNoteGroup(descriptor, Group.getRoot());
            }

            // remove object from group(category) list.
            groupsById.remove (group.getId());

            if (lastUsedGroups.remove(group))
            {
                saveLastUsedGroups();
            }

            // removing group must be done at bottom. all other task must be
            // finished.
            dao.delete(group);

            fireEvent(new NoteEvent(NoteEventType.DELETE, group));

            group.release();
        }
        else
        {
            Group[] groups = (Group[])group.children().toArray(new Group[group.children().size()]);

            for(int i=0; i<groups.length; i++)
            {
                deleteGroup(groups[i]);
                groups[i] = null;
            }
            deleteGroup(group);
        }

        return true;
    }

    @Override
    public final void updateGroup (Window owner, Group target)
    {
        if (owner == null) owner = AppEnvironment.getMainWindow();

        GroupDialog dialog = new GroupDialog (owner);
        dialog.setModalMode(true);
        dialog.positionRelativeTo(owner);

        // The parent is read before the dialog so that the event can carry the parent from before
        // the edit.
        Group oldParent = target.getParent();

        Group newGroup = dialog.showEdit(target);

        if (newGroup != null)
        {
            try
            {
                dao.update (newGroup);

                // dispatch update event to all registered notes.
                NoteCache cache;

                for(Iterator it = shownNotes.values().iterator(); it.hasNext();)
                {
                    cache = (NoteCache)it.next();

                    // Only notes whose group is the edited group itself, or for which
                    // isDescendant(newGroup) holds, are refreshed and reindexed. The group is
                    // compared by identity.
                    if ((cache.getNote().getDescriptor().getGroup() != newGroup)
                      && (! cache.getNote().getDescriptor().getGroup().isDescendant (newGroup)))
                    {
                        continue;
                    }

                    cache.propertyChanged ("group", null);
                    searchIndex.indexNote(cache.getNote());
                }

                for(Iterator it = parkedNotes.values().iterator(); it.hasNext();)
                {
                    cache = (NoteCache)it.next();

                    if ((cache.getNote().getDescriptor().getGroup() != newGroup)
                      && (! cache.getNote().getDescriptor().getGroup().isDescendant(newGroup)))
                    {
                        continue;
                    }

                    cache.propertyChanged ("group", null);
                    searchIndex.indexNote(cache.getNote());
                }
            }
            catch (NotebookDAOException e)
            {
                logger.warn("Failed to update group", e);
            }

            // The event fires even when the store update failed.
            fireEvent(new NoteEvent (NoteEventType.UPDATE_CONTENT, target, oldParent));
        }
    }

    /**
     * Get already showed note's cache.
     *
     * @param descriptor The descriptor of note which is to be found.
     * @return (not null) if the note found, note found at cached note.
	 *      (null) hidden notes will not returned.
	 * @see #getNote
     */
    @Override
    public final NoteCache getShownNote (NoteDescriptor descriptor)
    {
        return (NoteCache) shownNotes.get (descriptor.getId());
    }


    /**
     * Get the note.
     *
     * @param noteId The id of note which is to be found.
     * @return (not null) if the note found, note found at cached note.
     */
    @Override
    public final Note getNote (int noteId)
    {
        return findNote (noteId, false);
    }

    private Note findNote (int noteId, boolean hideMode)
    {
        NoteDescriptor descriptor;

        if (shownNotes.containsKey(noteId))
        {
            return ((NoteCache)shownNotes.get(noteId)).getNote();
        }

        if (parkedNotes.containsKey(noteId))
        {
            return ((NoteCache)parkedNotes.get(noteId)).getNote();
        }

        if (deletedNotes.containsKey(noteId))
        {
            return (Note)deletedNotes.get(noteId);
        }

        // In hide mode, notes that exist only in hiddenDescriptors or hiddenNotes are not
        // returned.
        if (hideMode)
            return null;

        descriptor = (NoteDescriptor )hiddenDescriptors.get(noteId);

        // A hidden descriptor is read from the store again on every call, so each call returns a
        // new instance.
        if (descriptor != null)
            return dao.getNote (descriptor);

        Note note = (Note)hiddenNotes.get(noteId);

        return note;
    }

    @Override
    public final Collection getGroups ()
    {
        return groupsById.values();
    }

    @Override
    public final Collection getLastUsedGroups ()
    {
        return lastUsedGroups;
    }

    @Override
    public final Collection getHiddenDescriptors ()
    {
        return hiddenDescriptors.values();
    }

    @Override
    public final Collection getAllDescriptors ()
    {
        // getHiddenCount sums hidden, shown and parked, which matches the size of the result.
        ArrayList allDescriptors = new ArrayList(getHiddenCount());
        allDescriptors.addAll(getShownDescriptors());
        allDescriptors.addAll(getParkedDescriptors());
        allDescriptors.addAll(hiddenDescriptors.values());
        return allDescriptors;
    }

    @Override
    public final Collection getShownDescriptors ()
    {
        Collection collection = shownNotes.values();
        Collection descriptors = new ArrayList(collection.size());
        NoteCache cache;

        for(Iterator it = collection.iterator(); it.hasNext();)
        {
            cache = (NoteCache)it.next();
            descriptors.add(cache.getNote().getDescriptor());
        }

        return descriptors;
    }

    @Override
    public final Collection getParkedDescriptors ()
    {
        Collection collection = parkedNotes.values();
        Collection descriptors = new ArrayList(collection.size());
        NoteCache cache;

        for(Iterator it = collection.iterator(); it.hasNext();)
        {
            cache = (NoteCache)it.next();
            descriptors.add(cache.getNote().getDescriptor());
        }

        return descriptors;
    }

    @Override
    public final int getParkedCount ()
    {
        return parkedNotes.size();
    }

    @Override
    public final int getShownCount ()
    {
        return shownNotes.size();
    }

    /**
     * Retrieve the number of alarm scheduled.
     * This method does not effected by hide/show of notes.
     *
     * @return The number of scheduled alarm.
     */
    @Override
    public final int getAlarmCount ()
    {
        return scheduler.getAlarmCount();
    }

    /**
     * The number of note exists in NoteManager.
     * This will include hidden notes.
     *
     * @return The number of note.
     */
    @Override
    public final int getHiddenCount ()
    {
        return hiddenDescriptors.size() + shownNotes.size() + parkedNotes.size();
    }

    @Override
    public final void setNoteGroup (NoteDescriptor descriptor, Group group)
    {
    	Group oldGroup = descriptor.getGroup();
    	if ( oldGroup.equals(group) )
    	    return;

    	descriptor.setGroup (group);

    	// For SHOW or PARK notes, only an entry in shownNotes gets refreshed. Parked notes are not
    	// in that map. Hidden notes are loaded and written back with the new group.
    	if ( (descriptor.getStatus() == NoteDescriptor.Status.SHOW)
    		|| (descriptor.getStatus() == NoteDescriptor.Status.PARK) )
    	{
    		NoteCache cache;
            if ((cache = (NoteCache) shownNotes.get(descriptor.getId())) != null)
            {
                cache.propertyChanged("group", null);
            }
        }
        else
        {
            // hidden note.
            try
            {
                dao.update(dao.getNote(descriptor));
            }
            catch ( NotebookDAOException e )
            {
                logger.warn("Cannot change note's group", e);
            }
        }

		// keep recently used groups.
        if (group  != Group.getRoot())
        {
            // This is a most-recently-used list of at most 6 groups, and the root group is never
            // recorded. For example, with [a,b,c,d,e,f] and a new group g, f is dropped and g goes
            // first. If g is already listed, it is first removed, so nothing else is dropped.
            if ( (lastUsedGroups.isEmpty()) || (lastUsedGroups.getFirst()!=group) )
            {
                lastUsedGroups.remove(group);
                if (lastUsedGroups.size() >= 6)
                {
                    lastUsedGroups.removeLast();
                }
                lastUsedGroups.addFirst(group);
                saveLastUsedGroups();
            }
        }

    	fireEvent(new NoteEvent (NoteEventType.UPDATE_CONTENT, descriptor, oldGroup));
    }

    private static void setComponentVisible (NoteCache cache, boolean visible)
    {
        cache.showView(visible);

        // effect for user focus requestion.(next tabbing)
        if (visible)
            cache.focusView();
    }

    private void clearTempFolder ()
    {
        File tempDir = new File(AppEnvironment.getHomePath() + AppConstants.DELETED_FOLDER);
        if (! FileUtil.deleteDirectory(tempDir))
        {
            logger.info("directories under deleted folder not removed completely");
        }
        // The deleted folder is recreated empty after being removed. The result of mkdir is not
        // checked.
        tempDir.mkdir();

        for(Iterator notes = recentlyDeleted.iterator(); notes.hasNext();)
        {
        	Note note = (Note)notes.next();
        	note.release();
        }

        recentlyDeleted.removeAllElements();
    }

    private static void deleteNoteFolder (NoteDescriptor descriptor,
                                          boolean tempOrInclude)
    {
       File delDir = null;
       // true removes the copy in the deleted folder, and false removes the live folder in the
       // include folder.
       if (tempOrInclude)
           delDir = new File (AppEnvironment.getHomePath() + AppConstants.DELETED_FOLDER
                              + File.separator + descriptor.getId());
       else
           delDir = new File (AppEnvironment.getHomePath() + AppConstants.INCLUDE_FOLDER
                              + File.separator + descriptor.getId());

       if(!FileUtil.deleteDirectory(delDir))
       {
           logger.warn(descriptor.getId() + " directory not deleted");
       }
    }

    private static void moveNoteFolder (NoteDescriptor descriptor,
                                        boolean tempOrInclude)
    {
        File sourceDir = null;
        File targetDir = null;
        if (tempOrInclude)
        {
            sourceDir = new File (AppEnvironment.getHomePath() + AppConstants.INCLUDE_FOLDER
                                  + File.separator + descriptor.getId());
            targetDir = new File (AppEnvironment.getHomePath() + AppConstants.DELETED_FOLDER
                                  + File.separator + descriptor.getId());
        }
        else
        {
            targetDir = new File (AppEnvironment.getHomePath() + AppConstants.INCLUDE_FOLDER
                                  + File.separator + descriptor.getId());
            sourceDir = new File (AppEnvironment.getHomePath() + AppConstants.DELETED_FOLDER
                                  + File.separator + descriptor.getId());
        }

        // A note without a folder has nothing to move.
        if (!sourceDir.exists())
            return;

        // The target is removed first because renameTo can fail when the target already exists.
        FileUtil.deleteDirectory(targetDir);

        if (!sourceDir.renameTo(targetDir))
        {
            logger.warn("Note " + descriptor.getId() + " include folder not "
                        + "moved to " + (tempOrInclude ? "deleted" : "include")
                        + " folder.");
        }

    }

    private void saveLastUsedGroups ()
    {
        Group group;
        StringBuffer infoBuf = new StringBuffer();

        for(Iterator it = lastUsedGroups.iterator(); it.hasNext();)
        {
            group = (Group)it.next();

            infoBuf.append(group.getId() + ",");
        }

        // The trailing comma is dropped, giving for example "3,7,12". An empty list stores an
        // empty string.
        if ( infoBuf.length() > 0 )
            infoBuf.deleteCharAt( Math.max(0, infoBuf.length() - 1) );
        dao.putInfo("lastUsedGroups", infoBuf.toString());

        if (logger.isDebugEnabled())
            logger.debug("Last used group ids(" + infoBuf.toString() + ") was saved.");
    }

    private void loadLastUsedGroups ()
    {
    	String str = dao.getInfo ("lastUsedGroups");
        if (str == null)
            return;

        StringTokenizer izer = new StringTokenizer (str, ",");
        String id = null;

        while (izer.hasMoreElements())
        {
            // A token that is not a number throws NumberFormatException. Ids with no matching
            // group are logged.
            id = izer.nextToken();
            Group group = (Group) groupsById.get(Integer.parseInt(id));
            if (group == null)
            {
                logger.info("Last used groups contain unknown group id(" + id + ")");
                continue;
            }

            lastUsedGroups.add(group);
        }
    }

	/**
	 * This method updates note entity which is temporary instance of Note interface.
	 *
	 * @param note The note to save.
	 * @return true if the note was saved.
	 */
	@Override
	public final boolean saveNote (Note note)
	{
		boolean ret = true;

		try
		{
			// The modification time is stamped before the update and stays on the note even when
			// the update fails.
			note.setLastModified (new Date());
			dao.update (note);

			// The note is indexed only after a successful update, since the exception skips this
			// line.
			searchIndex.indexNote(note);
		}
		catch (NotebookDAOException e)
		{
			ret = false;
			logger.error ("Failed to save note " + note.getDescriptor().getId(), e);

			String errorMessage = null;
			// The length is counted in bytes of the platform default encoding. Content of 2048
			// bytes or more gets the size message, and smaller content points to the log.
			if (note.getContent().getBytes().length >= 2048)
			{
				errorMessage = "Note was not saved. Please make sure that the content \n"
						+"of the note did not exceed 2Mb.";
			}
			else
			{
				errorMessage = "Note was not saved. Please see globonote.log for\n"
						+ "more details.";
			}
			// The modal dialog blocks the caller until the user closes it.
			JOptionPane.showMessageDialog(AppEnvironment.getMainWindow(),
											errorMessage,
											"Save Note",
											JOptionPane.WARNING_MESSAGE);
		}

		return ret;
	}

	@Override
	public final NoteDescriptor getDescriptor2 (int id)
	{
		// Unlike findNote, hidden descriptors are checked first, and nothing is loaded from the
		// store.
		NoteDescriptor descriptor = (NoteDescriptor) hiddenDescriptors.get(id);
		if ( descriptor != null )
			return descriptor;

		if ( shownNotes.containsKey(id) )
		{
			return ((NoteCache)shownNotes.get(id)).getNote().getDescriptor();
		}

		if ( parkedNotes.containsKey(id) )
		{
			return ((NoteCache)parkedNotes.get(id)).getNote().getDescriptor();
		}

		if ( deletedNotes.containsKey(id) )
		{
			return ((Note)deletedNotes.get(id)).getDescriptor();
		}

		return null;
	}

	@Override
	public final List getOpenNotes ()
	{
		ArrayList openNotes = new ArrayList(shownNotes.values());
		openNotes.addAll(parkedNotes.values());
		return openNotes;
	}

	@Override
	public final NoteIndex getSearchIndex ()
	{
		return searchIndex;
	}

	@Override
	public final void updateAlarm (NoteDescriptor descriptor)
	{
		if ( !AlarmScheduler.hasAlarm(descriptor) )
		{
			scheduler.remove(descriptor);
			fireEvent(new NoteEvent (NoteEventType.UPDATE_ALARM, descriptor));
			return;
		}

		// An alarm that already fired and has not expired is acknowledged instead of rescheduled.
		// Notes that are not shown are saved here because no window holds their changes.
		if ( descriptor.getAttributeInBoolean("Alarm.hasAlarmed") && (!AlarmScheduler.isAlarmExpired(descriptor)) )
		{
			scheduler.acknowledge(descriptor);

			// save the note when it is not shown.
            if (descriptor.getStatus() != NoteDescriptor.Status.SHOW)
            {
                saveNote(findNote(descriptor.getId(), false));
            }
               fireEvent(new NoteEvent(NoteEventType.UPDATE_ALARM, descriptor));
			return;
		}

		scheduler.schedule(descriptor);
		fireEvent(new NoteEvent(NoteEventType.UPDATE_ALARM, descriptor));
	}

    @Override
    public final Collection getAlarmDescriptors ()
    {
        Set alarmedNoteSet = scheduler.getAlarmedNoteIds();
        ArrayList descriptors = new ArrayList(alarmedNoteSet.size());

        for(Iterator it = alarmedNoteSet.iterator(); it.hasNext();)
        {
            // Ids found in none of the maps give null entries.
            descriptors.add (getDescriptor2(((Integer)it.next()).intValue()));
        }

        return descriptors;
    }

}
