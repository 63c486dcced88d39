/*
 * Connects a Swing note-manager window to a ManagerFacade and an INotebookController, and keeps
 * the tree, the note list, the search field and the open notes in step. Selecting a node in the
 * tree picks an IFilterInfo, whose results updateNoteList2 loads into the list while carrying the
 * previous selection over by note id. Selecting in the list opens the note through the facade.
 * Search-text edits either run onWindowReady at once or are delayed by a 300 ms timer, and
 * onWindowReady starts a NoteSearchWorker whose done() applies the results on the event thread.
 * DataChangeHandler is registered in windowOpened and removed in windowClosed; while registered,
 * it patches the tree and the list when groups or notes change. The fields lastSelectedIndex,
 * lastSelectTime, listReady and ignoreSelectionEvents, together with the facade's ManagerState,
 * are shared across all of these paths.
 */
package org.bridemex.globonote.manager;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.DataChangeEvent;
import org.bridemex.globonote.core.DataChangeListener;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.PasswordException;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.manager.event.ManagerListener;
import org.bridemex.globonote.manager.list.BaseManagerFrame;
import org.bridemex.globonote.manager.list.NoteManagerWindow;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.search.ui.SearchResultListModel;
import org.bridemex.globonote.util.NoteUtils;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * Open a new note manager window.
 *
 */
public class NoteManagerPresenter implements ManagerListener, ManagerProvider {
    /** Logger for NoteManagerPresenter class */
    private static final Logger LOG = Logger.getLogger(NoteManagerPresenter.class);

    /**
     * Singleton presenter. getInstance creates it lazily and windowClosed sets it back to null, so
     * the next getInstance call builds a new presenter and a new NoteManager2.
     */
    private static NoteManagerPresenter instance;

    /** Controller */
    private INotebookController controller;

    /**
     * Index in the note list of the note most recently opened through a list selection, or -1 when
     * there is none. The password-failure path uses it to restore the previous selection, and
     * handleNoteChange uses it to reselect after a reload.
     */
    private int lastSelectedIndex = -1;

    /**
     * Time of the last successful list selection. It is passed with the previous note id to
     * setNoteModifiedDate when the selection moves away or the window closes, and it is null until
     * the first selection.
     */
    private Date lastSelectTime;

    /**
     * True only inside clearQueryQuietly, so that onWindowClosed ignores the search-text change it
     * causes and starts no search.
     */
    private boolean updatingFilter = false;

    /**
     * When true, valueChanged(ListSelectionEvent) returns at once. Callers set it only while
     * filter 12 is enabled and reset it right after replacing or changing the list.
     */
    private boolean ignoreSelectionEvents = false;

    /** List has been initialized. */
    private boolean listReady = false;

    /** Manage actions */
    private ManagerFacade noteActions;

    /** Manager window */
    private BaseManagerFrame window;

    /**
     * Latest background search. A newer query cancels it, and done() clears it only after the
     * results are applied.
     */
    private NoteSearchWorker searchTask;

    /**
     * Single-shot 300 ms timer. onWindowClosed restarts it for each non-empty edit, and when it
     * fires it calls onWindowReady; windowClosed stops it and sets it to null.
     */
    private Timer searchTimer;

    /**
     * Added to the controller in windowOpened and removed in windowClosed, so data events only
     * arrive while a window exists.
     */
    private DataChangeHandler dataListener;

    /** Handles drag-n-drop actions. */
    private TransferHandler transferHandler;

    /** Keep a reference to the group being edited. */
    private Group dragGroup;

    /**
     * Singleton pattern.
     *
     * @return the shared instance
     */
    public static ManagerProvider getInstance(INotebookController controller, NotebookDAO dao) {
        // The controller and dao are used only when no instance exists yet; later calls ignore
        // both and return the existing presenter.
        if (NoteManagerPresenter.instance == null) {
            NoteManager2 actions = new NoteManager2(controller, dao);
            NoteManagerPresenter.instance = new NoteManagerPresenter(controller, actions);
        }
        return NoteManagerPresenter.instance;
    }

    private NoteManagerPresenter(INotebookController controller, ManagerFacade actions) {
        this(controller, actions, null);
    }

    /**
     * The window always starts as null here; getManagerView creates the frame later and applies
     * the saved state to it.
     */
    private NoteManagerPresenter(INotebookController controller, ManagerFacade actions, BaseManagerFrame useFrame) {
        this.controller = controller;
        noteActions = actions;
        window = null;

        searchTimer = new Timer(300, new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent paramActionEvent) {
                NoteManagerPresenter.this.onWindowReady();
            }
        });
        // Without repeats, a burst of keystrokes that each restart the timer produces one search,
        // 300 ms after the last restart.
        searchTimer.setRepeats(false);
        
        dataListener = new DataChangeHandler();
        transferHandler = new NoteTransferHandler(controller);

        if (window != null) {
            restoreWindowState();
        }
    }

    @Override
    public final BaseManagerFrame getManagerView() {
        // A new frame is built when there is none or the old one is hidden; restoreWindowState
        // must run before setVisible so the saved bounds and tree model are in place.
        if ((window == null) || (!window.isVisible())) {
            window = new NoteManagerWindow();
            restoreWindowState();
            window.setVisible(true);

            // invoke always on top to bring the manager frame to the front
            boolean alwaysOnTop = window.isAlwaysOnTop();
            // Switching always-on-top on and back to its previous value raises the frame above
            // other windows without changing the saved setting.
            window.setAlwaysOnTop(true);
            window.setAlwaysOnTop(alwaysOnTop);
        }
        else {
            // Frame.NORMAL brings an iconified or maximized frame back to normal size before it is
            // raised the same way.
            window.setExtendedState(Frame.NORMAL);
            boolean alwaysOnTop = window.isAlwaysOnTop();
            window.setAlwaysOnTop(true);
            window.setAlwaysOnTop(alwaysOnTop);
        }

        return window;
    }

    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        // Deselection events carry no new filter, so only an added path is handled.
        if (tse.isAddedPath() == false) {
            return;
        }

        // get the selected note group
        TreePath path = tse.getPath();
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        // Every tree node must hold an IFilterInfo as its user object; any other type fails this
        // cast.
        IFilterInfo info = (IFilterInfo) lastNode.getUserObject();

        // The filter read here is the one active before this selection. If the facade lets that
        // filter keep its query, the last query is saved as the all-notes query before the list
        // switches.
        IFilterInfo selectedFilter = noteActions.getCurrentFilter();
        if (noteActions.canSelectFilter(selectedFilter)) {
            ManagerState state = noteActions.getState();
            state.setAllNotesQuery(noteActions.getState().getLastQuery());
        }

        String oldName = info.toString();

        // get the collection of notes
        List<NoteMatch> results = noteActions.getFilterResults(window, info);
        // getFilterResults returning null means the new filter produced no list. For the all-notes
        // group (Group with id -1), the list is emptied, the query cleared, the tree collapsed and
        // the saved all-notes query written back to the search field. Unlike clearQueryQuietly,
        // that last call is not guarded by updatingFilter.
        if (results == null) {
            if ((info.getFilterType() == FilterType.Group) && (info.getId() == -1)) {
                updateNoteList2(info, null);

                clearQueryQuietly();
                window.collapseAll();
                window.addGroup(noteActions.getState().getAllNotesQuery());
            }
            else {
                // restore previous selection
                TreePath previous = tse.getOldLeadSelectionPath();
                if (previous != null) {
                    window.getNoteTree().setSelectionPath(previous);
                }
                else {
                    window.getNoteTree().setSelectionRow(0);
                }
            }
        }
        else if (selectedFilter != info) {
            updateNoteList2(info, results);

            clearQueryQuietly();
            window.collapseAll();
        }

        // if the label changed, notify the tree model
        String newName = info.toString();
        // The filter's label can change during getFilterResults; nodeChanged makes the tree
        // repaint that node's text.
        if (newName != oldName) {
            DefaultTreeModel model = noteActions.getTreeModel();
            model.nodeChanged(lastNode);
        }
    }

    /**
     * Writes an empty search text while updatingFilter is set, so onWindowClosed returns early,
     * then stores "" as the last query so that a later non-empty text counts as a change.
     */
    private void clearQueryQuietly() {
        updatingFilter = true;
        window.addGroup("");
        noteActions.getState().setLastQuery("");
        updatingFilter = false;
    }

    /**
     * Replaces the list contents with the results for a filter and carries the old selection over
     * by note id. The last displayed note goes last so it becomes the lead, which is what
     * valueChanged opens. It then switches filter flags 10/11 and sets flag 1 for a non-empty list
     * or flag 0 for an empty one, showing a message that depends on the filter when there are no
     * results.
     */
    private void updateNoteList2(IFilterInfo filter, List<NoteMatch> collection) {
        // This only logs a warning and then carries on.
        if (!SwingUtilities.isEventDispatchThread()) {
            LOG.warn("updateNoteList() not called in event dispatch thread.");
        }

        JList noteList = window.getToolbar();
        SearchResultListModel model = (SearchResultListModel) noteList.getModel();

        // short circuit if list model not changed
        if (model.referencesList(collection)) {
            return;
        }

        // temporarily store selected values to restore the selection
        Object[] previousSelection = new Object[0];
        if (model.getSize() > 0) {
            previousSelection = noteList.getSelectedValues();
        }

        // replace list contents
        model.setItems(collection);

        if ((collection != null) && (collection.size() > 0)) {
            int showIndex = -1;

            int[] newSelection = new int[0];
            int numSelectedInResults = 0;
            int selectionLimit = collection.size();

            // Carry-over runs only when the first selected value is a NoteMatch; every other
            // element is then cast to NoteMatch as well.
            if ((previousSelection.length > 0) && previousSelection[0] instanceof NoteMatch) {
                int[] foundSelection = new int[previousSelection.length];
                boolean fixingActivityList = false;

                // The recent-activity list (Activity with id -1) can show one note several times
                // under different ACTIVITY_KEY values, so there entries are matched by
                // uniqueNoteId rather than by descriptor id. For example, note 7 that was both
                // created and read matches as 71 and 74.
                if ((filter.getFilterType() == FilterType.Activity) && (filter.getId() == -1)) {
                    // check when current selection from old results is activity
                    Object oldActivity = ((NoteMatch) previousSelection[0]).getAttribute("ACTIVITY_KEY");
                    if (oldActivity != null) {
                        // activity entries need ids that are unique per activity
                        fixingActivityList = true;
                    }
                }

                // create set copy of previous selection for searching
                HashSet<Object> selection = new HashSet<Object>(previousSelection.length);
                for (int j = 0; j < previousSelection.length; j++) {
                    NoteMatch oldMatch = (NoteMatch) previousSelection[j];
                    if (fixingActivityList) {
                        selection.add(uniqueNoteId(oldMatch));
                    }
                    else {
                        selection.add(oldMatch.getDescriptor().getId());
                    }
                }

                // Walks the new results in order and stops early once every old id has been found.
                // Only the first result for each id is reselected.
                for (int i = 0; i < selectionLimit; i++) {
                    NoteMatch match = (NoteMatch) collection.get(i);

                    int currentId = -1;
                    if (fixingActivityList) {
                        currentId = uniqueNoteId(match);
                    }
                    else {
                        currentId = match.getDescriptor().getId();
                    }

                    if (selection.remove(currentId)) {
                        // The first found entry whose note id equals the state's last note id is
                        // held back in showIndex and appended after the others. For example, with
                        // old ids {3,5}, last note 5 and new results [5,9,3], the result is [2,0],
                        // so index 0 ends up last in the array.
                        if (showIndex < 0) {
                            // the last displayed note is remembered separately and selected last
                            int nodeId = match.getDescriptor().getId();
                            if (nodeId == noteActions.getState().getLastNoteId()) {
                                showIndex = i;
                            }
                            else {
                                foundSelection[numSelectedInResults++] = i;
                            }
                        }
                        else {
                            foundSelection[numSelectedInResults++] = i;
                        }
                    }

                    if (selection.isEmpty()) break;
                }

                // foundSelection has room for every old id: each id is removed at most once, and
                // showIndex consumed one of them.
                if (showIndex >= 0) {
                    foundSelection[numSelectedInResults++] = showIndex;
                }

                if (numSelectedInResults > 0) {
                    newSelection = new int[numSelectedInResults];
                    System.arraycopy(foundSelection, 0, newSelection, 0, numSelectedInResults);
                }
            }
            else if (listReady) {
                // find last selected index from lastNoteId
                if (noteActions.getState().getLastNoteId() >= 0) {
                    Map.Entry<Integer, NoteMatch> entry = model.findEntryById(noteActions.getState().getLastNoteId());
                    if (entry != null) {
                        showIndex = entry.getKey();
                    }
                }
            }

            // now show all new selected indices that were previous selected
            if (newSelection.length > 0) {
                noteList.setValueIsAdjusting(true);
                noteList.setSelectedIndices(newSelection);
                noteList.setValueIsAdjusting(false);

                // Filter 10 is switched to 11 whenever a selection survives or is restored.
                if (window.isFilterEnabled((short) 10)) {
                    window.setFilter((short) 11);
                }
            }
            else if (showIndex >= 0) {
                noteList.setSelectedIndex(showIndex);
                noteList.ensureIndexIsVisible(showIndex);

                if (window.isFilterEnabled((short) 10)) {
                    window.setFilter((short) 11);
                }
            }
            else {
                // clearSelection reaches valueChanged, which sets the last note id to -1. The id
                // is saved beforehand and written back if the controller still knows that note, so
                // that the last note survives a filter with no matching entry.
                int tmpLastId = noteActions.getState().getLastNoteId();

                lastSelectedIndex = -1;
                noteList.clearSelection();
                noteList.ensureIndexIsVisible(0);

                if ((tmpLastId >= 0) && (controller.getNoteDescriptor(tmpLastId) != null)) {
                    noteActions.getState().setLastNoteId(tmpLastId);
                }

                if (window.isFilterEnabled((short) 11)) {
                    window.setFilter((short) 10);
                }
            }

            // Filter 1 is set for any non-empty list; the empty branch below sets filter 0
            // instead.
            window.setFilter((short) 1);
        }
        else {
            // try to use message describing whenever list is changed to 0 results
            boolean listHasQuery = !NoteUtils.isEmpty(noteActions.getState().getLastQuery());
            boolean allNotesSelected = (filter.getFilterType() == FilterType.Group) && (filter.getId() == -1);
            if (allNotesSelected && !listHasQuery) {
                window.setSearchText(Messages.getString("NoteManagerWindow.lblNoNotesFound.text2"));
            }
            else if (filter.getFilterType() == FilterType.Activity) {
                if (!listHasQuery) {
                    String dateLabel = "";
                    // Activity ids -1 and 1 to 5 each select a message key; any other id leaves
                    // the key empty before the unit suffix is added.
                    switch (filter.getId()) {
                        case -1:
                            dateLabel = "NoteManagerWindow.lblNoRecentActivity";
                            break;
                        case 1:
                            dateLabel = "NoteManagerWindow.lblNoRecentHide";
                            break;
                        case 2:
                            dateLabel = "NoteManagerWindow.lblNoRecentShow";
                            break;
                        case 3:
                            dateLabel = "NoteManagerWindow.lblNoRecentRead";
                            break;
                        case 4:
                            dateLabel = "NoteManagerWindow.lblNoRecentModify";
                            break;
                        case 5:
                            dateLabel = "NoteManagerWindow.lblNoRecentCreate";
                            break;
                    }

                    // The unit "h" or "d" adds ".hour" or ".day" to the key, and any other unit
                    // adds nothing; the time value is the message argument. For example, id 3 with
                    // unit "d" and value 7 uses "NoteManagerWindow.lblNoRecentRead.day" with the
                    // argument 7.
                    FilterTypeSettings settings = noteActions.getState().getFilterSettings(FilterType.Activity);
                    if (settings.getLastTimeUnit().equals("h")) {
                        dateLabel += ".hour";
                    }
                    else if (settings.getLastTimeUnit().equals("d")) {
                        dateLabel += ".day";
                    }

                    window.setSearchText(Messages.getString(dateLabel, Integer.valueOf(settings.getLastTimeValue())));
                }
                else {
                    window.setSearchText(Messages.getString("NoteManagerWindow.lblNoNotesFound.text"));
                }
            }
            else {
                window.setSearchText(Messages.getString("NoteManagerWindow.lblNoNotesFound.text"));
            }

            if (window.isFilterEnabled((short) 11)) {
                window.setFilter((short) 10);
            }
            window.setFilter((short) 0);
        }
    }

    /**
     * Builds a list-wide key as descriptor id × 10 plus a digit for the activity attribute: 0 when
     * it is absent and 1 to 5 for the five known keys. For example, note 12 with
     * Search.recentModify gives 123. Any other attribute value throws IllegalArgumentException.
     */
    private static int uniqueNoteId(NoteMatch match) {
        Object oldActivity = match.getAttribute("ACTIVITY_KEY");
        if (oldActivity == null) {
            return match.getDescriptor().getId() * 10;
        }
        else if (oldActivity.equals("Search.recentCreate")) {
            return (match.getDescriptor().getId() * 10) + 1;
        }
        else if (oldActivity.equals("Search.recentHide")) {
            return (match.getDescriptor().getId() * 10) + 2;
        }
        else if (oldActivity.equals("Search.recentModify")) {
            return (match.getDescriptor().getId() * 10) + 3;
        }
        else if (oldActivity.equals("Search.recentRead")) {
            return (match.getDescriptor().getId() * 10) + 4;
        }
        else if (oldActivity.equals("Search.recentShow")) {
            return (match.getDescriptor().getId() * 10) + 5;
        }
        throw new IllegalArgumentException("Cannot generate unique id. ACTIVITY_KEY '" + oldActivity.toString() + "' not supported");
    }

    /**
     * Display the editable note panel in the preview pane.
     *
     * @param note
     */
    private void showNote(Note note) {
        // The window always receives the note, even when it is null. A null note with a row still
        // selected in the list then makes the window call expandAll.
        window.selectNote(note);

        if (note == null) {
            int selectedIndex = window.getToolbar().getSelectedIndex();
            if (selectedIndex >= 0) {
                window.expandAll();
            }
            return;
        }
    }

    /**
     * Needs a non-null window. It applies the saved bounds, the always-on-top toggle and flag, and
     * maximization, installs the facade's tree model, and registers this presenter to receive the
     * window's tree, list, window and search events.
     */
    private void restoreWindowState() {
        // set last location, size, and always on top
        ManagerState managerState = noteActions.getState();
        if (managerState.getBounds() != null) {
            window.setBounds(managerState.getBounds());
        }
        window.getToggleButton().setSelected(managerState.isAlwaysOnTop());

        window.setAlwaysOnTop(managerState.isAlwaysOnTop());
        if (managerState.isMaximize()) {
            window.setExtendedState(Frame.MAXIMIZED_BOTH);
        }

        JTree tree = window.getNoteTree();
        tree.setModel(noteActions.getTreeModel());
        window.setManagerListener(this);
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        TreePath path = event.getPath();
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        noteActions.refreshNode(lastNode);
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        // Intermediate events, events before windowOpened sets listReady, and events while
        // ignoreSelectionEvents is set are all dropped.
        if (lse.getValueIsAdjusting()) return;
        if (!listReady || ignoreSelectionEvents) return;

        ListSelectionModel selectionModel = (ListSelectionModel) lse.getSource();

        // After a Ctrl-click removes the lead row, the lead index is no longer selected, so the
        // highest selected index is used instead. For example, rows {2,5,8} with 8 removed give 5.
        // An empty selection leaves -1 because min and max are then both -1.
        int lastSelectedNoteIndex = selectionModel.getLeadSelectionIndex();

        if (!selectionModel.isSelectedIndex(lastSelectedNoteIndex)) {
            LOG.trace("Unselected index " + lastSelectedNoteIndex);
            lastSelectedNoteIndex = -1;
            int min = selectionModel.getMinSelectionIndex();
            int max = selectionModel.getMaxSelectionIndex();

            // iterate backwards to find the highest selected index
            for (int i = max; i >= min; i--) {
                if (selectionModel.isSelectedIndex(i)) {
                    lastSelectedNoteIndex = i;
                    break;
                }
            }
        }

        if (lastSelectedNoteIndex >= 0) {
            LOG.trace("Selected index " + lastSelectedNoteIndex);
            NoteMatch selectedMatch = (NoteMatch) window.getToolbar().getModel().getElementAt(lastSelectedNoteIndex);
            NoteDescriptor d = selectedMatch.getDescriptor();
            int selectedNoteId = d.getId();

            // A note is opened only when it differs from the one already displayed, so
            // re-selecting the displayed note reopens nothing.
            Note selectedNote = window.getSelectedNote();
            if ((selectedNote == null) || (selectedNote.getDescriptor().getId() != selectedNoteId)) {
                try {
                    // openNote may throw PasswordException. On success, the modified date of the
                    // previously displayed note is stored using its selection time, and then the
                    // new id, index and time are recorded in that order.
                    Note n = noteActions.openNote(window, d);
                    noteActions.setNoteModifiedDate(noteActions.getState().getLastNoteId(), lastSelectTime);
                    noteActions.getState().setLastNoteId(selectedNoteId);
                    lastSelectedIndex = lastSelectedNoteIndex;
                    lastSelectTime = new Date();
                    showNote(n);
                }
                catch (PasswordException pwex) {
                    LOG.debug(String.format("Failed to authenticate note id '%d'. Selecting previous note index '%d'", Integer
                            .valueOf(d.getId()), Integer.valueOf(lastSelectedIndex)));

                    // authentication failed - clear selection and selection previous note
                    if (lastSelectedIndex >= 0) {
                        // preserve middle selection indices between previous and current selections
                        int min = selectionModel.getMinSelectionIndex();
                        int max = selectionModel.getMaxSelectionIndex();
                        LOG.trace(String.format("Min/Max selection index '%d/%d'. Current failed to select index '%d'",
                                Integer.valueOf(min), Integer.valueOf(max), Integer.valueOf(lastSelectedNoteIndex)));
                        int tmpIndex = 0;
                        // The array covers the whole min-to-max range. The failed index inside
                        // that range is always skipped, which leaves one free slot for the
                        // appended previous index.
                        int[] selectedIndices = new int[1 + (max - min)];
                        for (int i = min; i <= max; i++) {
                            if (i == lastSelectedNoteIndex) continue;
                            if (selectionModel.isSelectedIndex(i)) {
                                if (i != lastSelectedIndex) {
                                    selectedIndices[tmpIndex++] = i;
                                }
                            }
                        }
                        if (lastSelectedNoteIndex != lastSelectedIndex) {
                            selectedIndices[tmpIndex++] = lastSelectedIndex;
                        }

                        // With exactly one remaining index, lastSelectedIndex keeps its value;
                        // with none, it becomes -1.
                        if (tmpIndex > 1) {
                            lastSelectedIndex = selectedIndices[tmpIndex - 2];
                        }
                        else if (tmpIndex == 0) {
                            lastSelectedIndex = -1;
                        }

                        LOG.trace(String.format("lastSelectedNoteIndex=%d; n=%d", Integer.valueOf(lastSelectedIndex), Integer
                                .valueOf(tmpIndex)));

                        if (tmpIndex > 0) {
                            int[] indices = new int[tmpIndex];
                            System.arraycopy(selectedIndices, 0, indices, 0, tmpIndex);
                            // The adjusting flag makes the nested valueChanged calls skip the
                            // intermediate steps. The final event then sees the restored lead,
                            // which is usually the note already displayed.
                            selectionModel.setValueIsAdjusting(true);
                            window.getToolbar().setSelectedIndices(indices);
                            selectionModel.setValueIsAdjusting(false);
                            return;
                        }
                    }
                    // Clearing the selection fires valueChanged again, which takes the
                    // no-selection branch and resets the last note id.
                    selectionModel.clearSelection();

                    return;
                }
            }
        }
        else {
            // no more notes selected - clear last note id
            LOG.trace("No more selected index. Update last note id to -1 and note panel to null");
            // Before forgetting the displayed note, its modified date is stored with the time it
            // was selected.
            noteActions.setNoteModifiedDate(noteActions.getState().getLastNoteId(), lastSelectTime);
            noteActions.getState().setLastNoteId(-1);
            lastSelectedIndex = -1;
            showNote((Note) null);
        }
    }

    @Override
    public final ManagerState getManagerState() {
        return noteActions.getState();
    }

    @Override
    public final void refresh() {
        // Reloads the current filter. When a query is active, clearing the stored query makes
        // onWindowReady see a change and run the search again for the window's text.
        IFilterInfo filterInfo = noteActions.getCurrentFilter();
        List<NoteMatch> results = noteActions.getFilterResults(window, filterInfo);
        if (results == null) {
            updateNoteList2(filterInfo, null);
        }
        else {
            String query = noteActions.getState().getLastQuery();
            if (NoteUtils.isEmpty(query)) {
                updateNoteList2(filterInfo, results);
            }
            else {
                noteActions.getState().setLastQuery("");
                onWindowReady();
            }
        }
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Runs before the frame closes, while the window is still readable. Bounds are saved only
        // when the frame is not maximized, so a later restore gets the normal-size bounds.
        noteActions.setNoteModifiedDate(noteActions.getState().getLastNoteId(), lastSelectTime);

        ManagerState state = noteActions.getState();
        // Both maximize bits must be set for the frame to count as maximized.
        boolean isMaximized = (window.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
        state.setMaximize(isMaximized);

        if (!isMaximized) {
            state.setBounds(window.getBounds());
        }
        state.setAlwaysOnTop(window.getToggleButton().isSelected());

        // save selected tab
        if (window.getSelectedIndex2() < 0) {
            if (getManagerState().getTabGroupCount() > 0) {
                getManagerState().removeTabGroup(0);
                getManagerState().setSelectedTabGroupIndex(-1);
            }
        }
        else {
            // update TabGroup
            if (getManagerState().getTabGroupCount() == 0) {
                getManagerState().addTabGroup("");
                getManagerState().setSelectedTabGroupIndex(0);
            }

            List<Integer> selectedIndices = window.getSelectedIndices();
            getManagerState().getSelectedTabGroup().setNoteIds(selectedIndices);
            getManagerState().setSelectedTabIndex(window.getSelectedIndex2());
        }

        // The facade's refresh runs last, after all state changes above are recorded.
        noteActions.refresh();
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // The data listener is removed first, so that no change event reaches the handlers after
        // the window reference is cleared. Clearing instance makes the next getInstance call build
        // a fresh presenter.
        controller.removeListener(dataListener);
        window.refresh();
        window.clearSelection();
        // clear manager reference
        window = null;
        noteActions.saveState();

        searchTimer.stop();
        searchTimer = null;

        NoteManagerPresenter.instance = null;
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
        // listReady stays false while the saved filter, query, list selection and tabs are
        // restored, so the programmatic selections do not open notes through valueChanged.
        ManagerState state = noteActions.getState();
        listReady = false;

        // restore filter, query, and selected node
        IFilterInfo filter = state.getLastFilterInfo();
        if (filter != null) {
            String query = state.getLastQuery();
            TreeNode[] nodes = noteActions.getNodesForFilter(filter);
            TreePath path = new TreePath(nodes);
            window.getNoteTree().setSelectionPath(path);
            // Only paths with at most two nodes, the root and a top-level node, are expanded.
            if (path.getPathCount() <= 2) {
                window.getNoteTree().expandPath(path);
            }
            // Writes the saved query back into the search field.
            window.addGroup(query);
        }

        SearchResultListModel model = (SearchResultListModel) window.getToolbar().getModel();
        Map.Entry<Integer, NoteMatch> selectedEntry = null;
        // The model already holds the results of the tree selection made just above, so the last
        // note can be found in it by id.
        if ((state.getLastNoteId() >= 0) && (model.getSize() > 0)) {
            selectedEntry = model.findEntryById(state.getLastNoteId());
            if (selectedEntry != null) {
                window.getToolbar().setSelectedIndex(selectedEntry.getKey());
            }
        }

        int tabIndex = state.getSelectedTabGroupIndex();
        // Saved tab notes take priority; the single last-selected note is opened only when there
        // is no saved tab group or it holds no ids.
        if ((tabIndex >= 0) && (!state.getSelectedTabGroup().getNoteIds().isEmpty())) {
            List<Integer> noteIds = state.getSelectedTabGroup().getNoteIds();

            Integer[] ids = new Integer[noteIds.size()];
            ids = noteIds.toArray(ids);

            try {
                List<Note> notes = noteActions.openNotesById(window, ids);
                // For several notes, each one is passed to removeNote, and the saved tab index is
                // clamped to the last note. For example, three notes with saved index 5 select
                // index 2.
                if (notes.size() > 1) {
                    for (Note n : notes) {
                        window.removeNote(n);
                    }
                    window.selectIndex(Math.min(notes.size() - 1, state.getSelectedTabGroup().getSelectedTabIndex()));
                }
                else if (notes.size() == 1) {
                    window.setFilter((short) 11);
                    window.selectNote(notes.get(0));

                    // update lastNoteId if needed
                    selectedEntry = model.findEntryById(notes.get(0).getDescriptor().getId());
                    if (selectedEntry != null) {
                        window.getToolbar().setSelectedIndex(selectedEntry.getKey());
                        state.setLastNoteId(notes.get(0).getDescriptor().getId());
                    }
                }
            }
            catch (PasswordException pwex) {
                LOG.info("Authentication failed. Will not open notes in tab");
                window.getToolbar().clearSelection();
            }
        }
        else if (selectedEntry != null) {
            try {
                Note n = noteActions.openNote(window, selectedEntry.getValue().getDescriptor());
                window.setFilter((short) 11);
                window.selectNote(n);
            }
            catch (PasswordException pwex) {
                LOG.info("Authentication failed. Will not display note");
                window.getToolbar().clearSelection();
            }
        }

        // The index is captured before listReady is enabled, so the first real selection has a
        // previous index to fall back on.
        lastSelectedIndex = window.getToolbar().getSelectedIndex();

        listReady = true;

        controller.addListener(dataListener);
    }

    @Override
    public final void deleteGroup() {
        // Does nothing without a selected group. The deletion goes ahead only when the dialog
        // returns 0.
        Group group = noteActions.getSelectedGroup();
        if (group == null) return;

        String msg = Messages.getString("GroupSelectionDialog.confirmDelMessage", group.getName());
        int choice = OptionPaneDialogs.showChoice(window, msg, Messages.getString("GroupSelectionDialog.deleteTitle"), 1, 2, window.isAlwaysOnTop());

        if (choice == 0) {
            TreePath path = window.getNoteTree().getSelectionPath();
            TreePath newSelection = null;
            if (path != null) {
                newSelection = path.getParentPath();
            }

            // temporarily remove selection
            window.getNoteTree().clearSelection();
            controller.deleteGroup(group);

            if (newSelection == null) {
                window.getNoteTree().setSelectionRow(0);
            }
            else {
                window.getNoteTree().setSelectionPath(newSelection);
            }
        }
    }

    @Override
    public final void showGroup() {
        // Creates a new note in the selected group through the controller and immediately sets its
        // status to SHOW.
        Group group = noteActions.getSelectedGroup();
        Note note = controller.newNote(group);
        controller.setStatus(NoteDescriptor.Status.SHOW, note.getDescriptor());
    }

    @Override
    public final void selectParentGroup() {
        // Asks the controller to create a group under the selected one and returns if that yields
        // null. It then refreshes the parent node so the new child is fetched, and selects the new
        // group's path; it stops if either node path cannot be found.
        Group group = noteActions.getSelectedGroup();
        if (group == null) return;

        Group newGroup = controller.createGroup(window, group);
        if (newGroup == null) return;

        // get parent group nodes
        TreeNode[] pathNodes = noteActions.getNodesForGroup(newGroup.getParent());
        if (pathNodes == null) return;

        // refresh parent node to refetch groups
        noteActions.refreshNode((DefaultMutableTreeNode) pathNodes[pathNodes.length - 1]);

        // select new group in tree
        TreeNode[] newPathNodes = noteActions.getNodesForGroup(newGroup);
        if (newPathNodes == null) return;

        TreePath newPath = new TreePath(newPathNodes);
        window.getNoteTree().setSelectionPath(newPath);

    }

    @Override
    public final void startGroupMove() {
        Group group = noteActions.getSelectedGroup();
        // dragGroup is set only for the duration of editGroup. A group UPDATE_CONTENT event for
        // this group that arrives in that time reselects the group in handleGroupChange and clears
        // the field there.
        dragGroup = group;
        controller.editGroup(window, group);
        dragGroup = null;     // clear reference if not already moved
    }

    @Override
    public final void restoreSelectedNotes() {
        // Runs later on the event thread and passes each distinct selected descriptor to editNote
        // once. A failing note is not recorded, so a duplicate of it is retried and counted again.
        // expandAll runs only when every selected item failed.
        final NoteManagerPresenter presenter = this;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                Object[] items = presenter.window.getToolbar().getSelectedValues();

                HashSet<Object> map = new HashSet<Object>(items.length);
                int numProtected = 0;

                for (Object d : items) {
                    if (d instanceof NoteMatch) {
                        NoteDescriptor match = ((NoteMatch) d).getDescriptor();

                        if (map.contains(match)) {
                            continue;
                        }

                        try {
                            presenter.noteActions.editNote(presenter.window, match);
                            map.add(match);
                        }
                        catch (Exception e) {
                            numProtected++;
                        }
                    }
                }
                map.clear();

                // all selected notes failed
                if ((numProtected > 0) && (numProtected == items.length)) {
                    presenter.window.expandAll();
                }
            }
        });
    }

    @Override
    public final void openSelectedNotes() {
        final NoteManagerPresenter presenter = this;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                Object[] items = presenter.window.getToolbar().getSelectedValues();

                LinkedHashSet<Object> map = new LinkedHashSet<Object>(items.length);

                for (Object d : items) {
                    if (d instanceof NoteMatch) {
                        NoteMatch match = (NoteMatch) d;

                        if (map.contains(match.getDescriptor())) {
                            continue;
                        }

                        map.add(match.getDescriptor());
                    }
                }

                List<Note> notes;
                try {
                    NoteDescriptor[] selected = new NoteDescriptor[map.size()];
                    notes = presenter.noteActions.openNotes(presenter.window, map.toArray(selected));
                }
                catch (PasswordException pwex) {
                    return;
                }

                // Unless filter 12 is enabled, the note currently shown is passed to removeNote
                // before the newly opened notes.
                if (!presenter.window.isFilterEnabled((short) 12)) {
                    Note selected = presenter.window.getSelectedNote();
                    if (selected != null) {
                        presenter.window.removeNote(selected);
                    }
                }

                for (Note n : notes) {
                    presenter.window.removeNote(n);
                }
            }
        });

    }

    @Override
    public final void hideSelectedNotes() {
        final NoteManagerPresenter presenter = this;

        // Deferred to the event thread; each distinct descriptor among the selected rows gets HIDE
        // status once.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                Object[] items = presenter.window.getToolbar().getSelectedValues();

                HashSet<Object> map = new HashSet<Object>(items.length);

                for (Object d : items) {
                    if (d instanceof NoteMatch) {
                        NoteMatch match = (NoteMatch) d;

                        // skip duplicate entries of the same note
                        if (map.contains(match.getDescriptor())) {
                            continue;
                        }

                        presenter.controller.setStatus(NoteDescriptor.Status.HIDE, match.getDescriptor());
                        map.add(match.getDescriptor());
                    }
                }

                map.clear();
            }
        });
    }

    @Override
    public final void deleteSelectedNotes() {
        // An empty selection does nothing. A single locked note only beeps; an unlocked one is
        // deleted later on the event thread without confirmation.
        Object[] notes = window.getToolbar().getSelectedValues();
        if (notes.length <= 0) return;

        final NoteDescriptor descriptor;

        if (notes.length == 1) {
            NoteMatch locator = (NoteMatch) notes[0];
            descriptor = locator.getDescriptor();

            if (descriptor.isLocked()) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public final void run() {
                    controller.deleteNote(descriptor);
                }
            });
        }
        else {
            // Locked notes are counted, and the rest are collected into a set that drops duplicate
            // descriptors. For example, with five selected and two locked, three are collected,
            // and message2 reports 3 and 2.
            int numProtected = 0;
            final HashSet<NoteDescriptor> set = new HashSet<NoteDescriptor>(notes.length);

            for (Object d : notes) {
                if (d instanceof NoteMatch) {
                    NoteMatch match = (NoteMatch) d;
                    if (match.getDescriptor().isLocked()) {
                        numProtected++;
                    }
                    else {
                        set.add(match.getDescriptor());
                    }
                }
            }

            // A beep with no dialog results only when every selected row was locked.
            if (numProtected == notes.length) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            String title = Messages.getString("NoteManagerWindow.deleteNoteConfirm.title");
            String message = null;
            if (numProtected > 0) {
                message = Messages.getString("NoteManagerWindow.deleteNoteConfirm.message2", Integer.valueOf(set.size()),
                        Integer.valueOf(numProtected));
            } else if (set.size() == 1) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        controller.deleteNote(set.iterator().next());
                    }
                });
                return;
            }
            else {
                message = Messages.getString("NoteManagerWindow.deleteNoteConfirm.message", Integer.valueOf(set.size()));
            }

            // Deletion runs only when the dialog returns 0, and it is queued on the event thread.
            int choice = OptionPaneDialogs.showChoice(window, message, title, 0, 2, window.isAlwaysOnTop());

            if (choice == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        for (NoteDescriptor d : set) {
                            controller.deleteNote(d);
                        }
                        set.clear();
                    }
                });
            }
        }
    }

    @Override
    public final void onWindowReady() {
        String query = window.getSearchText().trim();
        if (query.equals(noteActions.getState().getLastQuery())) {
            return;
        }
        noteActions.getState().setLastQuery(query);

        IFilterInfo filter = noteActions.getCurrentFilter();
        // The query is also kept as the all-notes query only for filters the facade allows;
        // valueChanged(TreeSelectionEvent) later restores the all-notes query from this field.
        if (noteActions.canSelectFilter(filter)) {
            // preserve query only for specific filters
            noteActions.getState().setAllNotesQuery(query);
        }

        if (searchTask != null) {
            searchTask.cancel(true);
        }

        searchTask = new NoteSearchWorker(query, noteActions.getCurrentFilter());
        searchTask.execute();
    }

    @Override
    public final void onWindowClosed() {
        if (updatingFilter) return;

        String query = window.getSearchText().trim();
        if (query.equals(noteActions.getState().getLastQuery())) return;

        if (query.isEmpty()) {
            onWindowReady();
        }
        else {
            searchTimer.restart();
        }
    }

    /**
     * Background search tied to the query and filter current when it was created. doInBackground
     * runs off the event thread, and done runs on it, so the list is only touched in done.
     */
    final class NoteSearchWorker extends SwingWorker<List<NoteMatch>, Void> {

        private final IFilterInfo filter;

        private final String query;

        public NoteSearchWorker(String query, IFilterInfo filter) {
            this.query = query;
            this.filter = filter;
        }

        @Override
        protected final List<NoteMatch> doInBackground() throws Exception {
            // The options come from the saved search-filter settings and search any field; the
            // filter only feeds the switch below.
            SearchOptions options = noteActions.getState().getSearchFilterSettings().buildSearchOptions(
                    SearchOptions.Field.Any);

            List<NoteMatch> results = null;

            // every filter type uses the same search
            FilterType filterType = filter.getFilterType();
            switch (filterType) {
                case Group:
                case Activity:
                default:
                    results = noteActions.search(query, options);
                    break;
            }

            return results;
        }

        @Override
        protected final void done() {
            // Results that arrive after windowClosed have no window to go to and are dropped.
            if (window == null) return;
            final Cursor previousCursor = window.getCursor();
            try {
                if (isCancelled()) return;
                // Results are discarded when the field no longer shows the text this worker
                // searched for; the cursor is still restored by finally.
                if (!query.equals(window.getSearchText().trim())) return;

                window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // get rethrows a failure or cancellation as an exception, which the catch below
                // swallows, leaving the list unchanged.
                List<NoteMatch> results = get();
                if (window.isFilterEnabled((short) 12)) {
                    ignoreSelectionEvents = true;
                }

                // The results are loaded under the filter current at completion, not the one
                // captured at creation.
                updateNoteList2(noteActions.getCurrentFilter(), results);
                ignoreSelectionEvents = false;

                // searchTask is cleared only on this success path; after a failure it still
                // references this worker.
                searchTask = null;
            }
            catch (Exception e) {
                // search failed; keep the current list
            }
            finally {
                window.setCursor(previousCursor);
            }
        }
    }

    @Override
    public final TransferHandler getTransferHandler() {
        return transferHandler;
    }

    /**
     * Dispatches controller data events by the type of the changed object: groups go to
     * handleGroupChange, notes and descriptors to handleNoteChange, and other types are ignored.
     */
    private class DataChangeHandler implements DataChangeListener {

        @Override
        public final void onRepositoryChanged() {
        }

        @Override
        public final void onDataChanged(DataChangeEvent<?> event) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("Received dataChanged event. " + event);
            }
            if (event.changedObj instanceof Group) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Processing dataChanged event. " + event);
                }
                handleGroupChange(event);
            }
            else if ((event.changedObj instanceof NoteDescriptor) || (event.changedObj instanceof Note)) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Processing dataChanged event. " + event);
                }
                handleNoteChange(event);
            }
        }

        /**
         * UPDATE_CONTENT looks up the group's new node path and reselects it only while
         * startGroupMove holds that group. ADD fetches subgroup nodes and DELETE reloads the
         * group; other actions do nothing.
         */
        private void handleGroupChange(DataChangeEvent<?> event) {
            Group changedGroup = (Group) event.changedObj;

            switch (event.action) {
                case UPDATE_CONTENT:
                {
                    Group oldGroup = event.oldGroup;

                    // get the updated node path of the group
                    TreeNode[] pathNodes = noteActions.getGroupPathNodes(changedGroup, oldGroup, changedGroup.getParent());
                    // select the group again after it was edited
                    if (changedGroup == dragGroup) {
                        if (pathNodes != null) {
                            TreePath newPath = new TreePath(pathNodes);
                            window.getNoteTree().setSelectionPath(newPath);
                            dragGroup = null;
                        }
                    }

                    break;
                }
                case ADD:
                {
                    noteActions.getSubgroupNodes(changedGroup);

                    break;
                }
                case DELETE:
                {
                    noteActions.reloadGroup(changedGroup);

                    break;
                }
                default:
            }
        }

        /**
         * Every exception raised while handling the note event is logged here and not passed on to
         * the controller.
         */
        private void handleNoteChange(DataChangeEvent<?> event) {
            try {
                switch (event.action) {
                    case UPDATE_CONTENT:
                        // A non-null old group means the note moved between groups; changedObj is
                        // then expected to be a NoteDescriptor, and both groups are passed to
                        // removeGroup.
                        if (event.oldGroup != null) {
                            // update the note count of the old group
                            noteActions.removeGroup(event.oldGroup);

                            // and of the new group of the note descriptor
                            final NoteDescriptor changedNote = (NoteDescriptor) event.changedObj;
                            // A note moved between groups; both tree nodes show new counts.
                            noteActions.removeGroup(changedNote.getGroup());

                            // reload the group filter view if either group is shown
                            if (noteActions.getCurrentFilter().getFilterType() == FilterType.Group) {
                                // The list is reloaded only when the current group filter covers
                                // either the old or the new group, including ancestors when
                                // subgroups are included.
                                if (isInGroupFilter(event.oldGroup) || isInGroupFilter(changedNote.getGroup())) {
                                    // preserve lastSelectedIndex
                                    int lastIndex = lastSelectedIndex;
                                    boolean reselect = false;
                                    if (window.isFilterEnabled((short) 12)) {
                                        ignoreSelectionEvents = true;
                                    }
                                    else if (window.isFilterEnabled((short) 11)) {
                                        reselect = true;
                                    }

                                    reloadResults();
                                    // restore processing of selection events
                                    ignoreSelectionEvents = false;

                                    if (reselect && (lastIndex >= 0)) {
                                        // reselect the previous index if the selection changed
                                        if (lastIndex != lastSelectedIndex) {
                                            int newIndex = Math.min(lastIndex, window.getToolbar().getModel().getSize() - 1);
                                            window.getToolbar().setSelectedIndex(newIndex);
                                        }
                                    }

                                    break;
                                }
                            }
                        }
                        else if (event.changedObj instanceof Note) {
                            Note changedNote = (Note) event.changedObj;
                            int selectedNoteId = (window.getSelectedNote() != null) ? window.getSelectedNote().getDescriptor().getId()
                                    : -1;

                            // check if note being updated is being displayed
                            if (selectedNoteId == changedNote.getDescriptor().getId()) {
                                window.selectNote(changedNote);
                            }

                            if (noteActions.getCurrentFilter().getFilterType() == FilterType.Group) {
                                // check if modified note part of filter group
                                if (isInGroupFilter(changedNote.getDescriptor().getGroup())
                                        && NoteUtils.isEmpty(noteActions.getState().getLastQuery())) {
                                    SearchResultListModel model = (SearchResultListModel) window.getToolbar()
                                            .getModel();

                                    Map.Entry<Integer, NoteMatch> entry = model.findEntryById(changedNote.getDescriptor().getId());

                                    // Only the cell of the changed entry is repainted, and only
                                    // when addResult returns true.
                                    if (entry != null && noteActions.addResult(entry.getValue())) {
                                        Rectangle bounds = window.getToolbar().getCellBounds(entry.getKey(), entry.getKey());
                                        if (bounds != null) {
                                            window.getToolbar().repaint(bounds);
                                        }
                                    }
                                }
                            }
                            else if (noteActions.getCurrentFilter().getFilterType() == FilterType.Activity) {
                                if (window.isFilterEnabled((short) 12)) {
                                    ignoreSelectionEvents = true;
                                }
                                reloadResults();
                                ignoreSelectionEvents = false;

                                TreeNode[] pathNodes = noteActions.getNodesForFilter(noteActions.getCurrentFilter());
                                if (pathNodes != null) {
                                    DefaultTreeModel model = noteActions.getTreeModel();
                                    model.nodeChanged(pathNodes[pathNodes.length - 1]);
                                }
                            }

                            // The window's list holds one note id per tab, as its use as tab-group
                            // note ids in windowClosing shows. Each tab showing this note receives
                            // the new content at its position.
                            if (window.isFilterEnabled((short) 12)) {
                                // update in place
                                List<Integer> selected = window.getSelectedIndices();
                                for (int i = 0; i < selected.size(); i++) {
                                    int id = selected.get(i);
                                    if (id == changedNote.getDescriptor().getId()) {
                                        window.insertNote(changedNote, i);
                                    }
                                }
                            }
                        }
                        break;
                    case ADD:
                    {
                        Note newNote = (Note) event.changedObj;
                        final Group changedGroup = newNote.getDescriptor().getGroup();
                        if (window.isFilterEnabled((short) 12)) {
                            ignoreSelectionEvents = true;
                        }
                        if ((noteActions.getCurrentFilter().getFilterType() == FilterType.Activity)
                                || ((noteActions.getCurrentFilter().getFilterType() == FilterType.Group) && isInGroupFilter(changedGroup))) {
                            // reload activity list
                            reloadResults();
                            TreeNode[] pathNodes;
                            if (noteActions.getCurrentFilter().getFilterType() == FilterType.Activity
                                    && (pathNodes = noteActions.getNodesForFilter(noteActions.getCurrentFilter())) != null) {
                                noteActions.getTreeModel().nodeChanged(pathNodes[pathNodes.length - 1]);
                            }
                        }
                        ignoreSelectionEvents = false;
                        noteActions.removeGroup(changedGroup);
                        noteActions.restoreState();
                        break;
                    }
                    case DELETE:
                    {
                        // Closes every tab that shows the deleted note, then removes its list
                        // rows, repairs the selection and updates the activity node count.
                        final NoteDescriptor changedNote = (NoteDescriptor) event.changedObj;
                        final List<Integer> selectedIndices = window.getSelectedIndices();
                        int removed = 0;

                        // remove every tab showing the deleted note
                        for (int i = 0; i < selectedIndices.size(); i++) {
                            if (changedNote.getId() == selectedIndices.get(i).intValue()) {
                                // earlier removals shift the following indices
                                window.removeIndex(i - removed);

                                removed++;
                            }
                        }

                        // if only one tab remains, remember the note it displays
                        int redirectId = -1;
                        // When exactly one tab remains, its note id is kept so that the list
                        // selection can move to that note.
                        if ((selectedIndices.size() > 0)
                                && (removed + 1 == selectedIndices.size())) {
                            redirectId = window.getSelectedNote().getDescriptor().getId();
                        }

                        // update list results to remove matching entry
                        Group changedGroup = changedNote.getGroup();
                        // The list is patched for activity views, for group views covering the
                        // note's group, and for the group filter whose id is FilterIds.NO_ID.
                        if (noteActions.getCurrentFilter().getFilterType() == FilterType.Activity
                                || (noteActions.getCurrentFilter().getFilterType() == FilterType.Group && (isInGroupFilter(changedGroup) || noteActions
                                        .getCurrentFilter().getId() == FilterIds.NO_ID))) {
                            // remember current selection before removing
                            int[] currentlySelected = window.getToolbar().getSelectedIndices();

                            SearchResultListModel model = (SearchResultListModel) window.getToolbar().getModel();
                            // all recent activity view
                            boolean viewLatest = (noteActions.getCurrentFilter().getFilterType() == FilterType.Activity)
                                    && (noteActions.getCurrentFilter().getId() == -1);

                            if (window.isFilterEnabled((short) 12)) {
                                ignoreSelectionEvents = true;
                            }
                            // Returns the removed row indices, or null when nothing matched. The
                            // binary searches below rely on these indices being in ascending
                            // order, and viewLatest is passed because the recent-activity list can
                            // hold several rows for one note.
                            int[] removedIndices = model.removeById(changedNote.getId(), viewLatest);
                            ignoreSelectionEvents = false;
                            if (removedIndices != null) {
                                LOG.debug(String.format("Removed %d item(s) from the list.", removedIndices.length));
                                noteActions.setNoteFlag(changedNote.getId(), viewLatest, removedIndices[0]);

                                // selected item(s) in list removed - update selection
                                if (currentlySelected.length > 1) {
                                    int newIndex = -1;
                                    for (int i = 0; i < currentlySelected.length; i++) {
                                        if ((newIndex = Arrays.binarySearch(removedIndices, newIndex + 1, removedIndices.length,
                                                currentlySelected[i])) >= 0) continue;
                                        break;
                                    }
                                    // all previously selected indices removed
                                    if (newIndex >= 0) {
                                        if (window.isFilterEnabled((short) 12)) {
                                            ignoreSelectionEvents = true;
                                        }
                                        window.getToolbar().setSelectedIndex(
                                                Math.min(model.getSize() - 1, removedIndices[newIndex] - newIndex));
                                        ignoreSelectionEvents = false;
                                    }
                                }
                                else if (currentlySelected.length == 1) {
                                    // With one row selected and removed, the row that moved into
                                    // its place is selected: for example, removed [1,4] and
                                    // selected 4 give 4 - 1 = 3, clamped to the list size. The
                                    // entry of the note in the remaining tab is preferred when one
                                    // exists.
                                    int newIndex = Arrays.binarySearch(removedIndices, currentlySelected[0]);
                                    if (newIndex >= 0) {
                                        newIndex = Math.min(model.getSize() - 1, removedIndices[newIndex] - newIndex);
                                        // prefer the note still displayed in the remaining tab
                                        if (redirectId >= 0) {
                                            Map.Entry<Integer, NoteMatch> entry = model.findEntryById(redirectId);
                                            if (entry != null) {
                                                newIndex = entry.getKey();
                                            }
                                        }
                                        if (window.isFilterEnabled((short) 12)) {
                                            ignoreSelectionEvents = true;
                                        }
                                        window.getToolbar().setSelectedIndex(newIndex);
                                        ignoreSelectionEvents = false;
                                    }
                                }

                                // For activity views, the node's count is set to the new list size
                                // and the node is repainted.
                                TreeNode[] pathNodes;
                                if (noteActions.getCurrentFilter().getFilterType() == FilterType.Activity
                                        && (pathNodes = noteActions.getNodesForFilter(noteActions.getCurrentFilter())) != null) {
                                    DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) pathNodes[pathNodes.length - 1];
                                    IFilterInfo info = (IFilterInfo) lastNode.getUserObject();
                                    info.updateCount(model.getSize());
                                    DefaultTreeModel treeModel = noteActions.getTreeModel();
                                    treeModel.nodeChanged(lastNode);
                                }
                            }
                        }

                        // Runs for every deleted note, whether or not the list was changed.
                        noteActions.removeGroup(changedNote.getGroup());
                        noteActions.restoreState();
                        break;
                    }
                    case UNDELETE:
                    default:
                        break;
                }
            }
            catch (Exception e) {
                LOG.error("noteDataChanged() throw exception.", e);
            }
        }

        /**
         * True when the current filter id equals the group's id. When the last filter settings
         * include subgroups, it is also true when the filter id equals any ancestor's id: for
         * example, filter 3 covers group 8 whose parent is 3.
         */
        private boolean isInGroupFilter(Group g) {
            int filterId = noteActions.getCurrentFilter().getId();

            if (filterId == g.getId()) {
                return true;
            }

            // check all parents for included subgroups
            if (!noteActions.getState().getLastFilterSettings().isIncludeSubgroups()) return false;

            Group temp = g;
            while ((temp = temp.getParent()) != null) {
                if (filterId == temp.getId()) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Same flow as refresh, except that results are fetched with getFilterResultsWithOption and
     * false; an active query is rerun through onWindowReady instead of loading the filter results.
     */
    private void reloadResults() {
        LOG.debug("Reload result list");

        IFilterInfo filterInfo = noteActions.getCurrentFilter();
        List<NoteMatch> results = noteActions.getFilterResultsWithOption(window, filterInfo, false);
        if (results == null) {
            updateNoteList2(filterInfo, null);
        }
        else {
            String query = noteActions.getState().getLastQuery();
            if (NoteUtils.isEmpty(query)) {
                updateNoteList2(filterInfo, results);
            }
            else {
                noteActions.getState().setLastQuery("");
                onWindowReady();
            }
        }

    }

}
