/*
 * Keeps the in-memory state of every note and group for a desktop note application, and passes
 * each change on to a data access object, a note scheduler and a search index. Each note id sits
 * in one of several maps by state. Visible and parked entries hold Swing note windows, hidden
 * entries hold only descriptors, pending entries hold new or undeleted notes not yet shown, and
 * processing entries hold notes during a state change. setStatus moves notes between these maps
 * and saves content before a window is dropped. start must run before other calls because it
 * creates the scheduler, groups and search manager, while shutdown saves unsaved windows and
 * empties the undo queue.
 */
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
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.AbstractNoteScheduler;
import org.bridemex.globonote.core.AbstractNotebook;
import org.bridemex.globonote.core.NotebookChangeEvent;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.impl.core.ui.NoteWindow;
import org.bridemex.globonote.impl.dialog.GroupDialog;
import org.bridemex.globonote.impl.search.DbSearchDb;
import org.bridemex.globonote.search.AbstractSearch;
import org.bridemex.util.FileUtil;

/**
 * Inherits the dao field and the fireDataLoaded and fireDataChanged notification methods used
 * throughout.
 */
public class Notebook extends AbstractNotebook
{
    private static Logger logger = Logger.getLogger(Notebook.class);
    // threshold of unused note windows before windows are disposed instead of kept
    private static final int MAX_KEEP_NW_SIZE = 0;
    /**
     * Capacity of the undo queue; deleting a sixth note while five are queued permanently discards
     * the oldest queued one.
     */
    private static final int MAX_UNDELETE = 5;
    // note content size limit
    private static final int MAX_CONTENT_SIZE = 2048;

    /**
     * Created in start only when the DAO is a DerbyNotebookDAO; save and updateGroup call it
     * directly.
     */
    private AbstractSearch searchManager;
    /**
     * Created and started in start; shutdown, delete, alarmedCount and the alarm paths rely on
     * start having run.
     */
    private AbstractNoteScheduler alarmManager;
    /**
     * Groups loaded from the repository, keyed by id.
     */
    private Hashtable<Integer, Group> groups;
    /**
     * Notes which were not in hidden state, parked state, or visible state
     */
    private Hashtable<Integer, Note> pendingNotes = new Hashtable<Integer, Note>(2);
    /**
     * Notes which are in process of loading from persistent storage.
     */
    private Hashtable<Integer, Note> processingNotes = new Hashtable<Integer, Note>(2);
    /**
     * Notes which are parked.
     */
    private Hashtable<Integer, AbstractNoteWindow> parkedNotes = new Hashtable<Integer, AbstractNoteWindow>();
    /**
     * Notes which are visible on screen.
     */
    // hash table which stores all notes in visible state
    private Hashtable<Integer, AbstractNoteWindow> visibleNotes = new Hashtable<Integer, AbstractNoteWindow>();
    /**
     * Hidden notes keep only their descriptor here; getNote reads their content from the DAO on
     * each request.
     */
    private Hashtable<Integer, NoteDescriptor> hiddenNote = new Hashtable<Integer, NoteDescriptor>();
    /**
     * First-in first-out undo queue of deleted notes, oldest at index 0; their include folders
     * stay in the deleted folder until evicted or cleared.
     */
    private Vector<Note> toBeDeleted = new Vector<Note>(MAX_UNDELETE);
    /**
     * Notes opened but not visible. This reduces the
     * overhead when the application frequently shows
     * and hides notes.
     */
    private Stack<AbstractNoteWindow> unusedWindow = new Stack<AbstractNoteWindow>();
    /**
     * Most recently used groups, newest first, capped at six entries by setNoteGroup and persisted
     * as a comma separated id list under "lastUsedGroups".
     */
    private LinkedList<Group> lastUsedGroup = new LinkedList<Group>();

    // number of notes created in this session
    private int createdCount = 0;

    /**
     * Create an instance of Notebook with
     * the supplied NotebookDAO
     */
    public Notebook(NotebookDAO notebookDAO)
    {
        super(notebookDAO);
    }

    @Override
    public void shutdown()
    {
        // Stops the scheduler first, so no alarm is handled while notes are being saved and
        // removed.
        alarmManager.shutdown();

        // save number of created notes
        String sCnt = dao.getInfo("noteCreatedCount");
        // The session count is added to the stored total: a stored "10" plus 3 notes created this
        // session saves "13". With no stored value nothing is written.
        if (sCnt != null)
        {
            dao.putInfo("noteCreatedCount",
              Long.valueOf(Long.parseLong(sCnt) + createdCount).toString());
        }

        // save the notes on screen whose changes were not saved at focus loss
        for (AbstractNoteWindow anw : getAllNoteWindows())
        {
            // getAllNoteWindows joins parked windows with visible ones, so modified windows in
            // both states are saved.
            if (anw.isModified())
                save(anw.updatedNote());
        }

        // tidy up before shutdown
        for (Note n : pendingNotes.values())
            dao.delete(n);

        // Pending notes were created or undeleted but never shown, so the loop above removes them
        // from storage. Clearing the undo queue then empties the deleted folder, so deletions
        // cannot be undone after a restart.
        clearDeleted();
    }

    @Override
    public void start()
    {
        // remove all deleted notes
        clearDeleted();
        // start the alarms
        alarmManager = new NoteScheduler(this);
        // A scheduler that fails to start is only logged, and loading carries on.
        try
        {
            alarmManager.start();
        }
        catch (Exception e)
        {
            logger.error("Failed to start Note Scheduler", e);
        }

        // load all groups from the repository
        groups = new Hashtable<Integer, Group>(dao.listGroups());
        // set default group
        Group.setDefaultGroup(groups.get(Preferences.userRoot().node("/org/bridemex/globonote").
          getInt("General.defaultCategoryId", Group.getRoot().getId())));

        // restore last used groups
        loadLastUsedGroups();

        // At this point the groups, default group and last used groups are loaded, so
        // listNoteDescriptors can resolve each note's group from the map.
        Collection<? extends NoteDescriptor> notes = dao.listNoteDescriptors(groups);
        // Alarmed descriptors are only collected here and activated after every note is placed in
        // a state map and the search manager exists.
        ArrayList<NoteDescriptor> alarmedNotes = new ArrayList<NoteDescriptor>(notes.size());
        for (NoteDescriptor ndesc : notes)
        {
            NoteDescriptor.Status status = ndesc.getStatus();
            // A stored PARK state is shown instead, since setStatus(PARK) works on an existing
            // visible window and none exists at load time.
            if (status == NoteDescriptor.Status.PARK)
                status = NoteDescriptor.Status.SHOW;

            // restore the stored status; parked notes are shown
            setStatus(status, ndesc);
            //add alarmed note to watch list
            if (AbstractNoteScheduler.isAlarmEnabled(ndesc))
            {
                alarmedNotes.add(ndesc);
            }
        }
        // release the loaded descriptor list
        notes.clear();
        notes = null;

        // A search manager is only built for the Derby DAO, using its connection; with any other
        // DAO the field stays null.
        if (dao instanceof DerbyNotebookDAO)
        {
            searchManager = new DbSearchDb(this,
              ((DerbyNotebookDAO) dao).getConnection());
        }

        //activate alarms
        for (NoteDescriptor ndesc : alarmedNotes)
        {
            alarmManager.activateAlarm(ndesc);
        }
        alarmedNotes.clear();
        alarmedNotes = null;

        // Listeners are told once, after groups, notes and alarms are all in place.
        fireDataLoaded();
    }

    @Override
    public void setStatus(NoteDescriptor.Status status, Set<Group> groups)
    {
        // Group-wide changes only support HIDE, which acts on visible notes, and SHOW, which acts
        // on hidden notes. Parked notes are not touched, and any other status is logged and
        // ignored.
        NoteDescriptor[] descs = null;
        switch (status)
        {
            case HIDE:
                // The descriptors are copied into an array first because each single-note
                // setStatus call removes entries from the map being scanned.
                descs = new NoteDescriptor[visibleNotes.size()];
                descs = getVisibleNoteDescriptors().toArray(descs);
                break;
            case SHOW:
                descs = new NoteDescriptor[hiddenNote.size()];
                descs = getHiddenNoteDescriptors().toArray(descs);
                break;
        }
        if (descs == null)
        {
            logger.warn("Group set " + status.toString() + " status not supported.");
            return;
        }

        for (NoteDescriptor desc : descs)
        {
            // Only notes whose own group is in the set change; a subgroup's notes change only if
            // that subgroup is also listed.
            if (groups.contains(desc.getGroup()))
            {
                setStatus(status, desc);
            }
        }
    }

    @Override
    public void setStatus(NoteDescriptor.Status status, NoteDescriptor noteDescriptor)
    {
        // Moves one note between the state maps and ends with one change event: ADD if the note
        // was pending, otherwise UPDATE_STATUS.
        if (status == null)
            throw new IllegalArgumentException("status is null");

        AbstractNoteWindow anw = null;
        boolean noteAdded = false;
        noteDescriptor.setStatus(status);
        // A pending note is taken out here. Its presence marks the change as an addition and
        // supplies the note without a storage read.
        Note note = pendingNotes.remove(noteDescriptor.getId());
        if (note != null)
        {
            noteAdded = true;
        }
        Note cachedNote;
        switch (status)
        {
            case HIDE:
                anw = visibleNotes.get(noteDescriptor.getId());
                if (anw != null)
                {
                    // lock (doesn't allow close)
                    if (anw.isStatusLock())
                    {
                        return;
                    }

                    // check whether the note is already loading.
                    cachedNote = getNote(noteDescriptor.getId(), true);

                    // getNote with cachedOnly set returns the in-memory note without reading
                    // storage. Parking it in processingNotes lets getNote(id) still find the note
                    // while it is in none of the other maps.
                    if (cachedNote != null)
                    {
                        // place it in processing notes temp. storage.
                        processingNotes.put(noteDescriptor.getId(), cachedNote);
                    }

                    // remove from visible state hash table
                    visibleNotes.remove(noteDescriptor.getId());

                    // update saved note
                    note = anw.updatedNote();

                    // activate if alarm if was snoozed or onhide properties
                    if (AbstractNoteScheduler.isRecurringAlarm(noteDescriptor))
                        alarmManager.activateAlarm(noteDescriptor);

                    // save note
                    if (!save(note))
                    {
                        // if unable to save note, do not hide note
                        // remove it from processing notes temp. storage.
                        processingNotes.remove(noteDescriptor.getId());
                        // Rollback: the window goes back into visibleNotes and the descriptor back
                        // to SHOW, so a failed save leaves the note on screen.
                        visibleNotes.put(noteDescriptor.getId(), anw);
                        noteDescriptor.setStatus(NoteDescriptor.Status.SHOW);
                        logger.error("Fail to save hidden note");
                        return;
                    }
                    // The window is only given up after the content has been stored.
                    throwNoteWindow(anw);
                    anw = null;
                    note = null;
                }
                else
                {
                    // note might be on park state
                    parkedNotes.remove(noteDescriptor.getId());
                }
                // Reached both after a hide and when the note had no visible window, so every
                // successful HIDE ends with the descriptor in hiddenNote.
                hiddenNote.put(noteDescriptor.getId(), noteDescriptor); // stored on disk
                processingNotes.remove(noteDescriptor.getId());
                break;
            // Content comes from the pending note, then the parked window, then storage. A parked
            // window is shown again as it is, while every other source gets a new window.
            case SHOW:
            {
                boolean modified = false;
                // check whether the note is already loading.
                cachedNote = getNote(noteDescriptor.getId(), true);

                if (cachedNote != null)
                {
                    // place it in processing notes temp. storage.
                    processingNotes.put(noteDescriptor.getId(), cachedNote);
                }

                // note might be previously in a hidden state,
                // remove it from the list
                if (hiddenNote.remove(noteDescriptor.getId()) != null)
                {
                    // Coming out of the hidden state counts as modified, as does a pending note;
                    // the flag is passed to the new window.
                    modified = true;
                }

                anw = parkedNotes.remove(noteDescriptor.getId());

                if (note == null) //note - new note
                {
                    if (anw == null)
                    {
                        // Only a note that was neither pending nor parked is read from storage.
                        note = dao.getNote(noteDescriptor);
                    }
                    else
                    {
                        note = anw.getNote();
                    }
                }

                if (anw == null)
                {
                    //noteAdded = a new note or note was not visible before.
                    if (!modified)
                    {
                        modified = noteAdded;
                    }
                    anw = createNoteWindow(note, modified);
                }
                visibleNotes.put(note.getDescriptor().getId(), anw);
                processingNotes.remove(noteDescriptor.getId());
                // setNoteVisible also brings the window to the front.
                setNoteVisible(anw, true);
                break;
            }
            // Parking hides a visible window but keeps it in parkedNotes so it can be shown again
            // without rebuilding. The descriptor is held at SHOW and switched to PARK only after
            // the save succeeds.
            case PARK:
            {
                //works only in show state
                noteDescriptor.setStatus(NoteDescriptor.Status.SHOW);
                anw = visibleNotes.get(noteDescriptor.getId());
                if (anw.isStatusLock())
                    return;

                // check whether the note is already loading.
                cachedNote = getNote(noteDescriptor.getId(), true);
                if (cachedNote != null)
                {
                    // place it in processing notes temp. storage.
                    processingNotes.put(noteDescriptor.getId(), cachedNote);
                }

                // remove from visible state hash table
                visibleNotes.remove(noteDescriptor.getId());
                // update saved note
                note = anw.updatedNote();
                // save note
                if (save(note))
                {
                    // Marked unmodified after the save, so shutdown does not save this window
                    // again unless it changes.
                    anw.setModified(false);
                    setNoteVisible(anw, false);
                    parkedNotes.put(noteDescriptor.getId(), anw);
                    noteDescriptor.setStatus(NoteDescriptor.Status.PARK);
                }
                else
                {
                    // On a failed save the window stays visible and the descriptor keeps SHOW.
                    visibleNotes.put(noteDescriptor.getId(), anw);
                }
                processingNotes.remove(noteDescriptor.getId());
                break;
            }
        }
        if (noteAdded)
        {
            fireDataChanged(new NotebookChangeEvent<Note>(Constants.Action.ADD, note));
        }
        else
        {
            fireDataChanged(new NotebookChangeEvent<NoteDescriptor>(Constants.Action.UPDATE_STATUS,
              noteDescriptor));
        }
    }

    @Override
    public boolean delete(NoteDescriptor noteDescriptor)
    {
        // look up the window of the note, if any
        AbstractNoteWindow nw = visibleNotes.get(noteDescriptor.getId());
        // The window lookup covers both visible and parked notes.
        if (nw == null)
        {
            nw = parkedNotes.get(noteDescriptor.getId());
        }

        Note note = null;

        if (nw == null)
        {
            // note could be at pending saved state
            note = pendingNotes.remove(noteDescriptor.getId());

            // note may be on hidden state
            if (note == null) // not found. load note 
            {
                // With no window and no pending entry, the note is treated as hidden: it is loaded
                // from storage and dropped from hiddenNote.
                note = dao.getNote(noteDescriptor);
                hiddenNote.remove(noteDescriptor.getId());
            }

        }
        else
        {
            // protects note from being deleted
            if (nw.isStatusLock())
            {
                // A locked window blocks the deletion, yet the call still reports true.
                return true;
            }
            visibleNotes.remove(noteDescriptor.getId());
            parkedNotes.remove(noteDescriptor.getId());

            // The latest window content is taken before the window is thrown away, so an undo
            // restores unsaved edits too.
            note = nw.updatedNote();
            throwNoteWindow(nw);
            nw = null;
        }

        if (AbstractNoteScheduler.isAlarmEnabled(note.getDescriptor()))
        {
            alarmManager.deactivateAlarm(note.getDescriptor());
        }

        // updates backing facility
        dao.delete(note);

        // clear out the previous deleted note and notes folder
        if (toBeDeleted.size() >= MAX_UNDELETE)
        {
            // When the queue is full, the oldest entry is evicted for good. Its folder is removed
            // from the deleted folder, its resources are released and a second DELETE event is
            // sent for it. With five queued notes, deleting a sixth evicts the first and the queue
            // stays at five.
            Note deletedNote = null;
            deletedNote = toBeDeleted.remove(0);
            removeIncludeDirectory(deletedNote.getDescriptor(), true);
            NoteDescriptor deletedDesc = deletedNote.getDescriptor();
            deletedNote.getPreference().release();
            deletedNote.clear();
            fireDataChanged(new NotebookChangeEvent<NoteDescriptor>(Constants.Action.DELETE,
              deletedDesc));
            deletedDesc.release();
            deletedNote = null;
            deletedDesc = null;
        }
        // Appended at the end, so index 0 holds the oldest deletion.
        toBeDeleted.addElement(note);
        // move the include directory
        // to preserve file references when undo delete occurs
        moveIncludeDirectory(note.getDescriptor(), true);
        fireDataChanged(new NotebookChangeEvent<NoteDescriptor>(Constants.Action.DELETE,
          note.getDescriptor()));
        return true;
    }

    @Override
    public void undoDelete(NoteDescriptor desc)
    {
        // Does nothing when the queue is empty or the descriptor is not queued.
        if (toBeDeleted.size() <= 0)
        {
            return;
        }
        Note note = null;
        //searches whether the note to be undo deleted is
        //in the note deleted queue.
        int index;
        for (index = 0; index < toBeDeleted.size(); index++)
        {
            // Matching uses descriptor equals, scanning from the oldest entry.
            if ((toBeDeleted.get(index)).getDescriptor().equals(desc))
            {
                break;
            }
        }
        // if the note to be undeleted is not in queue
        // note will just be ignored
        if (index >= toBeDeleted.size())
        {
            return;
        }

        note = toBeDeleted.remove(index);
        // move note included files
        moveIncludeDirectory(note.getDescriptor(), false);
        // note will be added to notebook again
        pendingNotes.put(desc.getId(), note);
        // The note is put in pendingNotes before the DAO add, so the setStatus(SHOW) below treats
        // it as an added note.
        try
        {
            dao.add(note);
        }
        catch (NotebookDAOException e)
        {
            // A failed add undoes each step: the pending entry is removed, the include folder is
            // moved back to the deleted folder and the note is reinserted at its old index, so a
            // later undo can try again.
            logger.error(e);
            pendingNotes.remove(desc.getId());
            moveIncludeDirectory(note.getDescriptor(), true);
            toBeDeleted.add(index, note);
            return;
        }
        // Showing a pending note builds a window flagged as modified and fires an ADD event, ahead
        // of the UNDELETE event below.
        setStatus(NoteDescriptor.Status.SHOW, desc);
        // if alarm was enabled, activate the alarm
        if (AbstractNoteScheduler.isAlarmEnabled(desc))
        {
            alarmManager.activateAlarm(desc);
        }
        fireDataChanged(new NotebookChangeEvent<NoteDescriptor>(Constants.Action.UNDELETE,
          note.getDescriptor()));
    }

    @Override
    public boolean hasDeleted()
    {
        return toBeDeleted.size() > 0;
    }

    /**
     * creates a new note
     */
    @Override
    public Note newNote()
    {
        NoteDescriptor desc = new NoteDescriptor(true);
        desc.setGroup(Group.getDefaultGroup());
        Note note = new Note(desc);
        // shift positioning of other notes slightly
        Rectangle bound = note.getPreference().getBounds();
        // New notes cascade in 25 pixel steps, and the modulo wraps them back to the top left.
        // With 3 visible notes the counter is 8. On a 1280x800 screen with 200x150 bounds, xmodVal
        // is 43 and ymodVal is 26, so the location is (200, 200).
        int counter = visibleCount() + 5;
        int xoffset = 25;
        int yoffset = 25;
        Dimension screenSz = Toolkit.getDefaultToolkit().getScreenSize();
        int xmodVal = (screenSz.width - bound.width) / xoffset;
        int ymodVal = (screenSz.height - bound.height) / yoffset;
        bound.setLocation(xoffset * (counter % xmodVal),
          yoffset * (counter % ymodVal));
        //add note to notebook
        try
        {
            // A failed add is only logged; the note is still tracked as pending and returned.
            dao.add(note);
        }
        catch (NotebookDAOException e)
        {
            logger.warn("Cannot create new note", e);
        }
        // The note stays pending until setStatus shows it; shutdown deletes any note still
        // pending.
        pendingNotes.put(desc.getId(), note);
        createdCount++;
        return note;

    }

    /*
     * (non-Javadoc)
     * @see org.bridemex.globonote.core.AbstractNotebook#newGroup(java.awt.Window, org.bridemex.globonote.core.dao.Group)
     */
    @Override
    public org.bridemex.globonote.core.dao.Group newGroup(Window owner, Group parent)
    {
        // Without an owner, the dialog is tied to and centred on the application's parent frame.
        if (owner == null)
        {
            owner = NoteResources.getParentFrame();
        }
        GroupDialog grpDlg = new GroupDialog(owner);

        grpDlg.setAlwaysOnTop(true);
        grpDlg.setLocationRelativeTo(owner);


        Group group = grpDlg.showCreateDialog(parent);

        // A null result from the dialog stores nothing and is returned as is.
        if (group != null)
        {
            try
            {
                dao.add(group);
                // The group enters the local map and the ADD event is sent only after the DAO add
                // succeeds.
                groups.put(group.getId(), group);
                fireDataChanged(new NotebookChangeEvent<Group>(Constants.Action.ADD,
                  group));
            }
            catch (NotebookDAOException e)
            {
                logger.warn("Failed to add group", e);
            }
        }

        return group;
    }

    @Override
    public boolean delete(org.bridemex.globonote.core.dao.Group group)
    {
        if (group.hasChildren())
        {
            //delete parent group and all its children
            Group[] subgroups = new Group[group.children().size()];
            // Children are copied to an array, so the loop does not walk the live children
            // collection while deleting them.
            subgroups = group.children().toArray(subgroups);
            for (int i = 0; i < subgroups.length; i++)
            {
                delete(subgroups[i]);
                subgroups[i] = null;
            }
            subgroups = null;
            // Called again on the group itself, so its own notes and record go through the
            // childless branch below.
            delete(group);
        }
        else
        {
            //delete according to status of notes
            if (group.equals(Group.getRoot()))
            {
                // The root group is never deleted; it takes over the visible and parked notes of
                // deleted groups.
                return true;
            }

            //deletes all notes that are in hidden state
            // removes the child group
            // all remaining notes regardless of status are subject
            // category change to root group
            // delete all hidden notes
            NoteDescriptor[] hNotes = new NoteDescriptor[hiddenNote.size()];
            // Hidden notes in the group are deleted outright, without the undo queue, and their
            // folders are removed from the normal include folder.
            hNotes = getHiddenNoteDescriptors().toArray(hNotes);
            for (int i = 0; i < hNotes.length; i++)
            {                
                if (hNotes[i].getGroup().equals(group))
                {
                    if (AbstractNoteScheduler.isAlarmEnabled(hNotes[i]))
                    {
                        alarmManager.deactivateAlarm(hNotes[i]);
                    }
                    dao.delete(hNotes[i]);
                    hiddenNote.remove(hNotes[i].getId());
                    removeIncludeDirectory(hNotes[i], false);
                    hNotes[i].release();
                    hNotes[i] = null;
                }
            }
            hNotes = null;

            // notes that were visible / or parked assign to root group-
            // already exists in the database
            Collection<? extends NoteDescriptor> ndescs = getVisibleNoteDescriptors();
            for (NoteDescriptor ndesc : ndescs)
            {
                if (ndesc.getGroup().equals(group))
                {
                    setNoteGroup(ndesc, Group.getRoot());

                }
            }
            ndescs = getParkedNoteDescriptors();
            for (NoteDescriptor ndesc : ndescs)
            {
                if (ndesc.getGroup().equals(group))
                {
                    setNoteGroup(ndesc, Group.getRoot());
                }
            }
            // Removed from the map and the used-group list before the DAO delete; the list is
            // saved again only if it held the group.
            groups.remove(group.getId());

            // updates last used group info
            if (lastUsedGroup.remove(group))
            {
                saveLastUsedGroups();
            }


            dao.delete(group);
            fireDataChanged(new NotebookChangeEvent<Group>(Constants.Action.DELETE,
              group));
            group.release();

        }

        return true;
    }

    @Override
    public void updateGroup(Window owner, org.bridemex.globonote.core.dao.Group group)
    {
        if (owner == null)
        {
            owner = NoteResources.getParentFrame();
        }
        GroupDialog grpDlg = new GroupDialog(owner);

        grpDlg.setAlwaysOnTop(true);
        grpDlg.setLocationRelativeTo(owner);

        // The parent is captured before the dialog runs, so the event can report it next to the
        // updated group.
        org.bridemex.globonote.core.dao.Group oldParent = group.getParent();

        Group retVal = grpDlg.showUpdateDialog(group);
        if (retVal != null)
        {
            try
            {
                dao.update(retVal);
                //fix notes if necessary
                Collection<AbstractNoteWindow> noteWindows = visibleNotes.values();
                for (AbstractNoteWindow anw : noteWindows)
                {
                    // A note matches if its group is the updated group object itself or a
                    // descendant of it. Notes in subgroups therefore also refresh their group
                    // display and search index.
                    if (anw.getNote().getDescriptor().getGroup()
                      == retVal
                      || anw.getNote().getDescriptor().getGroup().isDescendant(retVal))
                    {
                        anw.updateProperties("group", null);
                        searchManager.updateIndex(anw.getNote());
                    }
                }
                noteWindows = parkedNotes.values();
                for (AbstractNoteWindow anw : noteWindows)
                {
                    if (anw.getNote().getDescriptor().getGroup()
                      == retVal
                      || anw.getNote().getDescriptor().getGroup().isDescendant(retVal))
                    {
                        anw.updateProperties("group", null);
                        searchManager.updateIndex(anw.getNote());
                    }
                }

            }
            catch (NotebookDAOException e)
            {
                logger.warn("Failed to update group", e);
            }
            fireDataChanged(new NotebookChangeEvent<Group>(Constants.Action.UPDATE_CONTENT,
              group,
              oldParent));
        }
    }

    @Override
    public AbstractNoteWindow getNoteWindow(NoteDescriptor desc)
    {
        // Only visible notes are looked up here; a parked note's window is not returned.
        return visibleNotes.get(desc.getId());
    }

    /**
     * <b>This method will load the note</b> from backing facility if the note was previously
     * hidden.
     */
    @Override
    public Note getNote(int id)
    {
        // Passes cachedOnly as false, so a hidden note is read from storage.
        return getNote(id, false);
    }

    /**
     * The lookup order is visible, parked, then pending notes, all in memory; with cachedOnly the
     * search stops there and returns null. Otherwise a hidden note is read from storage on every
     * call, and processingNotes is the last place checked, for a note in the middle of a state
     * change.
     */
    private Note getNote(int id, boolean cachedOnly)
    {
        NoteDescriptor desc = null;
        Note note = null;
        if (visibleNotes.containsKey(id))
        {
            return visibleNotes.get(id).getNote();
        }
        if (parkedNotes.containsKey(id))
        {
            return parkedNotes.get(id).getNote();
        }
        if (pendingNotes.containsKey(id))
        {
            return pendingNotes.get(id);
        }
        if (cachedOnly)
        {
            return null;
        }

        desc = hiddenNote.get(id);
        if (desc != null)
        {
            note = dao.getNote(desc);
        }
        else
        {
            note = processingNotes.get(id);
        }
        return note;
    }


    @Override
    public Collection<? extends Group> getGroups()
    {
        // Returns the map's values view, which reflects later group additions and removals.
        return groups.values();
    }

    @Override
    public Collection<? extends Group> getLastUsedGroups()
    {
        // Returns the list itself, so callers see later reorderings.
        return lastUsedGroup;
    }

    @Override
    public Collection<? extends NoteDescriptor> getHiddenNoteDescriptors()
    {
        return hiddenNote.values();
    }

    @Override
    public Collection<? extends NoteDescriptor> getNoteDescriptors()
    {
        // Pending and processing notes are left out, matching noteCount.
        ArrayList<NoteDescriptor> list = new ArrayList<NoteDescriptor>(noteCount());
        list.addAll(getVisibleNoteDescriptors());
        list.addAll(getParkedNoteDescriptors());
        list.addAll(getHiddenNoteDescriptors());
        return list;
    }

    @Override
    public Collection<? extends NoteDescriptor> getVisibleNoteDescriptors()
    {
        // Built fresh from each window's note, so the result is a separate list.
        Collection<AbstractNoteWindow> anws = visibleNotes.values();
        Collection<NoteDescriptor> descs = new ArrayList<NoteDescriptor>(anws.size());
        for (AbstractNoteWindow anw : anws)
        {
            descs.add(anw.getNote().getDescriptor());
        }
        return descs;
    }

    @Override
    public Collection<? extends NoteDescriptor> getParkedNoteDescriptors()
    {
        Collection<AbstractNoteWindow> anws = parkedNotes.values();
        Collection<NoteDescriptor> descs = new ArrayList<NoteDescriptor>(anws.size());
        for (AbstractNoteWindow anw : anws)
        {
            descs.add(anw.getNote().getDescriptor());
        }
        return descs;
    }

    @Override
    public int parkedCount()
    {
        return parkedNotes.size();
    }

    @Override
    public int visibleCount()
    {
        return visibleNotes.size();
    }

    @Override
    public int alarmedCount()
    {
        // Depends on start having created the scheduler.
        return alarmManager.getCount();
    }

    @Override
    public int noteCount()
    {
        return hiddenNote.size() + visibleCount() + parkedCount();
    }


    @Override
    public void setNoteGroup(NoteDescriptor desc, Group newGroup)
    {
        Group oldGroup = desc.getGroup();
        // Returns without an event when the group is unchanged.
        if (oldGroup.equals(newGroup))
        {
            return;
        }
        desc.setGroup(newGroup);

        // For a note without a window (neither SHOW nor PARK), the note is loaded from storage and
        // written back through the DAO straight away.
        if (desc.getStatus() != NoteDescriptor.Status.SHOW
          && desc.getStatus() != NoteDescriptor.Status.PARK)
        {
            try
            {
                dao.update(dao.getNote(desc));
            }
            catch (NotebookDAOException e)
            {
                logger.warn("Cannot change note's group", e);
            }
        }
        else
        {
            // For a visible note only the window is told to refresh its group; a parked note gets
            // no call here.
            AbstractNoteWindow anw = visibleNotes.get(desc.getId());
            if (anw != null)
            {
                anw.updateProperties("group", null);
            }
        }

        // updates last used group
        if (newGroup != Group.getRoot() && (lastUsedGroup.isEmpty()
          || lastUsedGroup.getFirst() != newGroup))
        {
            // Root is never recorded, and nothing changes when the group is already first.
            // Otherwise the group moves to the front, dropping the last entry when six are held.
            // For example, [A,B,C,D,E,F] plus G gives [G,A,B,C,D,E], while choosing B gives
            // [B,A,C,D,E,F].
            lastUsedGroup.remove(newGroup);

            if (lastUsedGroup.size() >= 6)
            {
                lastUsedGroup.removeLast();
            }
            lastUsedGroup.addFirst(newGroup);
            saveLastUsedGroups();
        }

        // The old group travels with the event alongside the updated descriptor.
        fireDataChanged(new NotebookChangeEvent<NoteDescriptor>(Constants.Action.UPDATE_CONTENT,
          desc,
          oldGroup));
    }

    /**
     * disposes the specified window or keeps it for reuse.
     *
     * @param anw abstract note window which will be disposed.
     */
    private void throwNoteWindow(AbstractNoteWindow anw)
    {
        // Because MAX_KEEP_NW_SIZE is 0, this test always holds. A focused window is released,
        // hidden and kept after any previously kept window is disposed, so at most one window is
        // held; an unfocused window is disposed.
        if (unusedWindow.size() >= MAX_KEEP_NW_SIZE)
        {
            if (anw.isFocusedWindow())
            {
                if (!unusedWindow.isEmpty())
                {
                    AbstractNoteWindow toBeDispose = unusedWindow.pop();
                    toBeDispose.dispose();
                    toBeDispose = null;
                }
                anw.release();
                setNoteVisible(anw, false);
                unusedWindow.push(anw);
            }
            else
            {
                anw.dispose();
            }
            anw = null;
        }
        else
        {
            anw.release();
            setNoteVisible(anw, false);
            unusedWindow.push(anw);
        }
    }

    private AbstractNoteWindow createNoteWindow(Note note, boolean edited)
    {
        AbstractNoteWindow nw;
        // A kept window is disposed rather than reused; every call builds a new NoteWindow.
        if (unusedWindow.size() > 0)
        {
            // dispose a kept unused window before creating the new one
            nw = unusedWindow.pop();
            nw.dispose();
            nw = new NoteWindow(note, edited);
        }
        else
        {
            nw = new NoteWindow(note, edited);
        }
        return nw;
    }

    private void setNoteVisible(AbstractNoteWindow anw, boolean visible)
    {
        // Hiding only changes visibility; disposal is left to throwNoteWindow.
        anw.setVisible(visible);
        if (visible)
        {
            // push the focus to the window
            anw.toFront();
        }
    }

    // clears all deleted notes
    private void clearDeleted()
    {
        // Deletes the whole deleted-notes folder and recreates it empty, then releases every
        // queued note and empties the queue.
        File deletedDir = new File(NoteResources.getUserPath() + Constants.PATH_NOTE_DEL_INC);
        if (!FileUtil.deleteDirectory(deletedDir))
        {
            // A partial removal is only logged; mkdir then recreates the folder if it is gone.
            logger.info("directories under deleted folder not removed completely");
        }
        // recreate the deleted folder
        deletedDir.mkdir();


        // release notes queued for deletion
        for (Note note : toBeDeleted)
        {
            note.release();
        }
        toBeDeleted.removeAllElements();

    }

    /*
     * Removes the directory included for the note
     */
    private void removeIncludeDirectory(NoteDescriptor desc, boolean inDeletedFolder)
    {
        File dest;
        // The path is the user path, then the deleted or normal include folder, then the note id,
        // so note 42's folder ends in a separator followed by 42.
        if (inDeletedFolder)
        {
            dest = new File(NoteResources.getUserPath() + Constants.PATH_NOTE_DEL_INC +
              File.separator + desc.getId());
        }
        else
        {
            dest = new File(NoteResources.getUserPath() + Constants.PATH_NOTE_INCLUDE +
              File.separator + desc.getId());
        }
        if (!FileUtil.deleteDirectory(dest))
        {
            logger.warn(desc.getId() + " directory not deleted");
        }
    }

    /*
     * Move the include directory of note from delete folder to
     * note storage folder and vice versa.
     */
    private void moveIncludeDirectory(NoteDescriptor desc, boolean moveToDeleted)
    {
        File srcDir;
        File destDir;

        if (moveToDeleted)
        {
            srcDir = new File(NoteResources.getUserPath() + Constants.PATH_NOTE_INCLUDE +
              File.separator + desc.getId());
            destDir = new File(NoteResources.getUserPath() + Constants.PATH_NOTE_DEL_INC +
              File.separator + desc.getId());
        }
        else
        {
            destDir = new File(NoteResources.getUserPath() + Constants.PATH_NOTE_INCLUDE +
              File.separator + desc.getId());
            srcDir = new File(NoteResources.getUserPath() + Constants.PATH_NOTE_DEL_INC +
              File.separator + desc.getId());
        }

        // if the directory does not exist, just ignore.
        if (!srcDir.exists())
        {
            return;
        }
        // Any existing destination is deleted first so a leftover folder with the same id does not
        // block the rename. A failed rename is only logged, and the source stays where it was.
        FileUtil.deleteDirectory(destDir);
        if (!srcDir.renameTo(destDir))
        {
            logger.warn("Note " + desc.getId() + " include folder " +
              "not moved to " + (moveToDeleted ? "deleted" : "include") + " folder.");
        }
    }

    private void saveLastUsedGroups()
    {
        // Ids are joined with commas and the trailing comma is dropped: groups 3, 7 and 12 are
        // stored as "3,7,12". An empty list stores an empty string.
        StringBuffer buff = new StringBuffer();
        Iterator<? extends Group> it = getLastUsedGroups().iterator();
        while (it.hasNext())
        {
            Group g = it.next();
            buff.append(g.getId() + ",");
        }
        if (buff.length() > 0)
        {
            // remove the last comma
            buff.deleteCharAt(Math.max(0, buff.length() - 1));
        }
        dao.putInfo("lastUsedGroups", buff.toString());
        if (logger.isDebugEnabled())
        {
            logger.debug("Last used group ids(" + buff.toString() + ") was saved.");
        }
    }

    private void loadLastUsedGroups()
    {
        // Needs the groups map loaded first, as start does. Ids with no matching group are logged
        // and skipped, and the stored order is kept.
        String value = dao.getInfo("lastUsedGroups");
        if (value == null)
            return;

        StringTokenizer tokens = new StringTokenizer(value, ",");
        while (tokens.hasMoreElements())
        {
            value = tokens.nextToken();
            Group g = groups.get(Integer.parseInt(value));
            if (g == null)
            {
                logger.info("Last used groups contain unknown group id(" + value + ")");
            }
            else
            {
                lastUsedGroup.add(g);
            }
        }
    }

    // saves an indivisual note
    @Override
    public boolean save(Note note)
    {
        // Stamps the modification time, writes through the DAO, then refreshes the search index.
        // The return value lets setStatus roll back a hide or park when the write fails.
        boolean saved = false;
        try
        {
            note.setLastModified(new Date());
            dao.update(note);
            saved = true;
            // updates the search index
            // after updating note
            searchManager.updateIndex(note);
        }
        catch (NotebookDAOException e)
        {
            logger.error("Failed to save note " + note.getDescriptor().getId(), e);
            String msg = "";
            // The message depends on the content's byte length in the platform encoding compared
            // with MAX_CONTENT_SIZE: 3000 bytes gives the size message and 100 bytes the log
            // message.
            if (note.getContent().getBytes().length >= MAX_CONTENT_SIZE)
            {
                msg = "Note was not saved. Please make sure that the content \n" +
                  "of the note did not exceed 2Mb.";
            }
            else
            {
                msg = "Note was not saved. Please see globonote.log for\n" +
                  "more details.";
            }
            JOptionPane.showMessageDialog(NoteResources.getParentFrame(),
              msg,
              "Save Note",
              JOptionPane.WARNING_MESSAGE);
        }
        return saved;
    }

    @Override
    public NoteDescriptor getNoteDescriptor(int id)
    {
        NoteDescriptor desc = null;
        // Hidden descriptors are checked first, then visible, parked and pending notes; null means
        // the id is in none of them.
        desc = hiddenNote.get(id);

        if (desc != null)
        {
            return desc;
        }

        if (visibleNotes.containsKey(id))
        {
            return visibleNotes.get(id).getNote().getDescriptor();
        }

        if (parkedNotes.containsKey(id))
        {
            return parkedNotes.get(id).getNote().getDescriptor();
        }

        if (pendingNotes.containsKey(id))
        {
            return pendingNotes.get(id).getDescriptor();
        }

        return null;

    }

    @Override
    public List<AbstractNoteWindow> getAllNoteWindows()
    {
        // A new list with visible windows first, then parked ones, so callers can change it
        // without touching the maps.
        ArrayList<AbstractNoteWindow> windows = new ArrayList<AbstractNoteWindow>(visibleNotes.values());
        windows.addAll(parkedNotes.values());

        return windows;
    }

    @Override
    public Group getGroup(int groupId)
    {
        return groups.get(groupId);
    }

    @Override
    public AbstractSearch getSearchManager()
    {
        return searchManager;
    }

    @Override
    public void updateNoteAlarm(NoteDescriptor desc)
    {
        // Three paths, each ending in an UPDATE_ALARM event: a disabled alarm is deactivated, an
        // alarm that has already rung without snooze stops reminding, and anything else is
        // activated.
        if (!AbstractNoteScheduler.isAlarmEnabled(desc))
        {
            alarmManager.deactivateAlarm(desc);
            fireDataChanged(new NotebookChangeEvent<NoteDescriptor>(Constants.Action.UPDATE_ALARM, desc));
            return;
        }

        // For a note not shown, getNote loads it from storage when hidden, and saving it stores
        // the descriptor change.
        if (desc.getAttributeInBoolean("Alarm.hasAlarmed")
          && !AbstractNoteScheduler.isAlarmSnoozeEnabled(desc))
        {
            // stop reminding the user of the note alarm
            alarmManager.stopReminding(desc);

            // if not visible
            if (desc.getStatus() != NoteDescriptor.Status.SHOW)
            {
                // save the description status
                // for shown, the note description is not part of
                // the note itself.
                save(getNote(desc.getId()));
            }
            fireDataChanged(new NotebookChangeEvent<NoteDescriptor>(Constants.Action.UPDATE_ALARM, desc));
            return;
        }

        // activate the scheduler
        alarmManager.activateAlarm(desc);
        fireDataChanged(new NotebookChangeEvent<NoteDescriptor>(Constants.Action.UPDATE_ALARM, desc));
    }

    @Override
    public Collection<? extends NoteDescriptor> getAlarmedNoteDescriptors()
    {
        // Ids come from the scheduler and are resolved through getNoteDescriptor, in the
        // scheduler's set order.
        Set<Integer> notes = alarmManager.getNotes();
        ArrayList<NoteDescriptor> alarmedNotes = new ArrayList<NoteDescriptor>(notes.size());
        for (Integer id : notes)
        {
            alarmedNotes.add(getNoteDescriptor(id));
        }

        return alarmedNotes;
    }
}
