/*
 * Builds and maintains the Swing tree of note filters for a note manager window, runs filter and
 * text searches through the notebook controller's search service, and opens or edits notes, asking
 * for a password while the application is locked. The constructor loads the persisted ManagerState
 * from the DAO and then builds the tree; refresh writes that state back as JSON. Filter selection,
 * text search and setNoteFlag share two result sets: searchResults holds the last filter's
 * results, and currentResults holds what the user sees, which is either that same object or a text
 * search narrowed from it. Tree paths for filters and groups are kept in a timed cache keyed by
 * filter type and id, and group edits go through the tree model so its listeners see each change.
 */
package org.bridemex.globonote.manager;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.GroupAggregateType;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.PasswordException;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.impl.dialogs.OpenProtectedNoteDialog;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.search.SearchResults;
import org.bridemex.globonote.util.DialogShaker;
import org.bridemex.globonote.util.TimedCache;

/**
 * The default implementation of the <tt>ManagerFacade</tt> interface.
 */

public class NoteManager2 implements ManagerFacade  {

	static {
		// Runs once when the class loads and changes the UIManager default, so leaves in any JTree
		// created afterwards use the open-folder icon, not only leaves in this manager's tree.
		UIManager.put("Tree.leafIcon", UIManager.getIcon("Tree.openIcon"));
	}

	static final Logger log = Logger.getLogger(NoteManager2.class);

	/**
	 * Holds the root group node as child 0 and the top-level groups after it; canSelectFilter
	 * compares filters against its user object.
	 */
	private DefaultMutableTreeNode allNotesNode;
	/**
	 * The tree model's root: child 0 is allNotesNode and child 1 is the recent-activity node.
	 * saveState sets it to null, and the path lookups below cannot work after that.
	 */
	private DefaultMutableTreeNode rootNode;
	private DefaultTreeModel treeModel;
	
	private final INotebookController notebookController;
	private final NotebookDAO notebookDao;
	private SearchResults searchResults; // results of the last filter search
	private SearchResults currentResults; // either current selected filter's OR result of user typed query + current filter
	/**
	 * Last note returned by openNote or openNotes; openNote hands it back without reloading when
	 * the same descriptor object is requested again.
	 */
	private Note currentNote;

	// id of the note whose editor was last brought up
	private int lastShownNoteId = -1;
	/**
	 * Settings timestamp seen when results were last computed; results are reused only while it
	 * still equals the current filter settings' timestamp.
	 */
	private long lastFilterModifiedMs;
	/**
	 * Persisted through the DAO info key "managerState"; it holds the last selected filter and the
	 * settings for each filter type.
	 */
	private final ManagerState managerState;
	private TimedCache<String, Object> cache;

	public NoteManager2(INotebookController notebookController, NotebookDAO notebookDao) {
		this.notebookController = notebookController;
		this.notebookDao = notebookDao;

		// tree node paths are cached here by filter/group key
		cache = new TimedCache<String, Object>(5, 300, 0, new TimedCache.EvictionCallback<String, Object>() {
			public void onEvicted(String key, Object value) {
			}
		});
		cache.setCleanerName("noteManagerCacheCleanerThread");
		
		// The cache exists before the tree is built, so path lookups made later always have
		// somewhere to store their results.
		managerState = loadManagerState();
		
		rootNode = new DefaultMutableTreeNode(new FilterInfo());
		buildTree(rootNode);
	}

	/*
	 * load manager state from DB
	 */
	private ManagerState loadManagerState() {
		// Missing info gives a default state. Malformed JSON is logged together with the raw text
		// and also replaced by a default, so a bad stored value does not stop construction.
		String info = notebookDao.getInfo("managerState");
		ManagerState managerState = null;
		if (info == null) {
			managerState = new ManagerState();
		} else {
			try {
				managerState = ManagerState.loadJsonString(info);
			} catch (Exception e) {
				log.error(String.format("Failed to read json [%s]. Loading default ManagerState.", info), e);
				managerState = new ManagerState();
			}
		}
		return managerState;
	}

	/**
	 * Adds two branches under the given node: "all notes", holding the root group and the
	 * top-level groups with their note counts, and "recent activity", holding five fixed activity
	 * filters. Counts use GroupAggregateType.BOTH. Subgroups below the top level are not loaded
	 * here; refreshNode adds them when a node is first visited.
	 */
	private void buildTree(DefaultMutableTreeNode node) {
		final int noteCount = notebookController.getNoteCount();
		
		String allNotes = Messages.getString("NoteManagerWindow.allNotes");
		
		FilterInfo allGroupsInfo = new FilterInfo(allNotes, FilterIds.NO_ID, FilterType.Group, true, true);
		allGroupsInfo.updateCount(noteCount);
		allNotesNode = new DefaultMutableTreeNode(allGroupsInfo);
		
		node.add(allNotesNode);

		int rootCount = notebookController.countNotes(Group.getRoot(), GroupAggregateType.BOTH);
		FilterInfo rootInfo = new FilterInfo(Group.getRoot().getName(), Group.getRoot().getId(), FilterType.Group, true, true);
		rootInfo.updateCount(rootCount);
		// The root group node does not allow children, so it shows as a leaf; the root's child
		// groups sit beside it under allNotesNode instead of below it.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootInfo, false);
		
		allNotesNode.add(rootNode);

		for (Group group : Group.getRoot().children()) {
			int localCount = notebookController.countNotes(group, GroupAggregateType.BOTH);
			FilterInfo info = new FilterInfo(group.getName(), group.getId(), FilterType.Group, true, true);
			info.updateCount(localCount);
			// Allows children but gets none yet; with the model asking allowsChildren, the node
			// still shows as expandable until refreshNode fills it.
			DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(info, true);
			allNotesNode.add(node1);
		}
		
		// activityNode keeps the original parameter as the model root, while the local variable
		// node is reused below for each activity child.
		DefaultMutableTreeNode activityNode = node;
		
		String recentActivity = Messages.getString("Search.recentActivity");
		
		// The parent carries id -1 and its children carry ids 5, 1, 2, 3 and 4;
		// getFilterResultsWithOption puts a child's id first in its Recent query.
		FilterInfo info = new FilterInfo(recentActivity, -1, FilterType.Activity, true, false);
		DefaultMutableTreeNode activityFilterNode = new DefaultMutableTreeNode(info); 
		activityNode.add(activityFilterNode);
		
		info = new FilterInfo(Messages.getString("Search.recentCreate"), 5, FilterType.Activity, true, false);
		node = new DefaultMutableTreeNode(info, false);
		activityFilterNode.add(node);
		
		info = new FilterInfo(Messages.getString("Search.recentHide"), 1, FilterType.Activity, true, false);
		node = new DefaultMutableTreeNode(info, false);
		activityFilterNode.add(node);
		
		info = new FilterInfo(Messages.getString("Search.recentShow"), 2, FilterType.Activity, true, false);
		node = new DefaultMutableTreeNode(info, false);
		activityFilterNode.add(node);
		
		info = new FilterInfo(Messages.getString("Search.recentRead"), 3, FilterType.Activity, true, false);
		node = new DefaultMutableTreeNode(info, false);
		activityFilterNode.add(node);
		
		info = new FilterInfo(Messages.getString("Search.recentModify"), 4, FilterType.Activity, true, false);
		node = new DefaultMutableTreeNode(info, false);
		activityFilterNode.add(node);

		// With asksAllowsChildren true, a node counts as a leaf by its allowsChildren flag, not by
		// its current child count.
		treeModel = new DefaultTreeModel(activityNode, true);

	}	

	@Override
	public final DefaultTreeModel getTreeModel() {
		return treeModel;
	}

	@Override
	public final List<NoteMatch> search(String query, SearchOptions options) {

		// Resetting to the filter's results first means a blank query undoes any earlier
		// narrowing.
		currentResults = searchResults;
		
		// without a query, the filter's results are used as they are
		if (query == null || query.trim().equals("")) {
			// Returns null rather than an empty list when no filter results exist, for example
			// after "all notes" was selected.
			if (searchResults == null) return null;
			return searchResults.getMatches();
		}
		
		// all notes selected: search the whole notebook, otherwise search within the filter's results
		if (canSelectFilter(managerState.getLastFilterInfo())) { // all notes
			currentResults = notebookController.getSearchService().search(query, options);
		} else { 
			// An empty filter returns an empty list without calling the search service.
			if (searchResults == null || searchResults.getCount() == 0) {
				return new ArrayList<NoteMatch>(0);
			}
			
			currentResults = notebookController.getSearchService().searchWithin(searchResults, query, options);
		}
		
		return currentResults.getMatches();
	}
	
	@Override
	public final void refreshNode(DefaultMutableTreeNode node) {
		IFilterInfo info = (IFilterInfo)node.getUserObject();
		
		if (info.getFilterType() != FilterType.Group || node.getChildCount() != 0) {
			return;
		}
		
		Group group = notebookController.getGroup(info.getId());
		if (group == null || group == Group.getRoot()) {
			return;
		}
		int insertIndex = 0;
		for (Group child : group.children()) {
			int localCount = notebookController.countNotes(child, GroupAggregateType.BOTH);
			
			FilterInfo childInfo = new FilterInfo(child.getName(), child.getId(), FilterType.Group, true, true);
			childInfo.updateCount(localCount);
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(childInfo, true);
			treeModel.insertNodeInto(childNode, node, insertIndex++);
		}		
	}
	
	@Override
	public final List<NoteMatch> getFilterResults(Window parentWindow, IFilterInfo selectedFilter) {
		return getFilterResultsWithOption(parentWindow, selectedFilter, true);
	}
	
	@Override
	public final List<NoteMatch> getFilterResultsWithOption(Window parentWindow, IFilterInfo selectedFilter, boolean reuseOldResult) {
		
		FilterTypeSettings filterSettings = managerState.getFilterSettings(selectedFilter.getFilterType());
		
		// Reuse needs the very same filter object (identity, not equals) and unchanged settings.
		// It returns currentResults, which may be a text-narrowed subset instead of the filter's
		// full result.
		if (reuseOldResult && managerState.getLastFilterInfo() == selectedFilter && lastFilterModifiedMs == filterSettings.getLastModifiedInMs()) {
			return currentResults == null ? null : currentResults.getMatches();
		}
		
		// Recorded before computing, so that a repeat call with the same filter and settings takes
		// the reuse path above.
		lastFilterModifiedMs = filterSettings.getLastModifiedInMs();
		
		if (selectedFilter.getFilterType() == FilterType.Group) {
			
			// Selecting "all notes" clears both result sets and returns null; search then queries
			// the whole notebook.
			if (canSelectFilter(selectedFilter)) { // all notes
				managerState.setLastFilterInfo(selectedFilter);

				currentResults = null;
				searchResults = null;
				
				return null;
			}
			
			// A group filter searches the GroupId field, using the group's id as text for the
			// query.
			SearchOptions searchOptions = filterSettings.buildSearchOptions(SearchOptions.Field.GroupId); 
			
			Group thisGroup = notebookController.getGroup(selectedFilter.getId());
			// Prompts only when moving to a different filter object whose group is password
			// protected while the application is locked. Cancelling returns null and leaves the
			// results and the last filter unchanged; unlocking lets protected notes into the
			// results.
			if (managerState.getLastFilterInfo() != selectedFilter && thisGroup.isPasswordProtected() && AppContext.getInstance().isLocked()) {
				OpenProtectedNoteDialog dialog = new OpenProtectedNoteDialog(AppContext.getInstance(), parentWindow, Dialog.ModalityType.DOCUMENT_MODAL);
				dialog.pack();
				dialog.setLocationRelativeTo(parentWindow);
				dialog.setVisible(true);
				
				boolean result = dialog.isDone();
				if (result) { // the user unlocked the protected group
					searchOptions.setIncludeProtected(true);
				} else { 
					return null;
				}
			}
			
			searchResults = notebookController.getSearchService().search(Integer.toString(selectedFilter.getId()), searchOptions);
			currentResults = searchResults;
			
			managerState.setLastFilterInfo(selectedFilter);
		} else if (selectedFilter.getFilterType() == FilterType.Activity) {
			filterSettings = managerState.getFilterSettings(selectedFilter.getFilterType());
			SearchOptions searchOptions = filterSettings.buildSearchOptions(SearchOptions.Field.Recent);
			
			// Example: filter id 4, time value 7 and a unit that prints as U give the query "4 7
			// U".
			String query = String.format("%d %d %s", selectedFilter.getId(), filterSettings.getLastTimeValue(), filterSettings.getLastTimeUnit());
			
			searchResults = notebookController.getSearchService().search(query, searchOptions);
			currentResults = searchResults;
			
			// Updates the count shown for this filter; no tree-model event is fired here.
			selectedFilter.updateCount(searchResults.getCount());
			
			managerState.setLastFilterInfo(selectedFilter);
		}
		
		// For any other filter type nothing is recomputed, and the previous searchResults are
		// returned.
		return searchResults == null ? null : searchResults.getMatches();
	}
	
	@Override
	public final boolean addResult(NoteMatch m) {
		return notebookController.getSearchService().loadMatches(m);
	}
	
	@Override
	public final Note openNote(Window parentWindow, NoteDescriptor ndesc) throws PasswordException {
		// The same descriptor object (by identity) returns the cached note with no prompt and no
		// reload, even while locked.
		if (currentNote != null && currentNote.getDescriptor() == ndesc) {
			return currentNote;
		}
		
		log.debug("Retrieving note "  + ndesc.getId() + " data...");
		// When a specific group filter is selected, group protection is checked on selection, so
		// here only the note's own flag can prompt. Under "all notes" or an activity filter, a
		// protected group also prompts.
		boolean skipPasswordCheck = managerState.getLastFilterInfo().getFilterType() == FilterType.Group
				&& !canSelectFilter(managerState.getLastFilterInfo());
		
		if (AppContext.getInstance().isLocked() && (ndesc.isPasswordProtected() || (!skipPasswordCheck && ndesc.getGroup().isPasswordProtected()))) {
			OpenProtectedNoteDialog dialog = new OpenProtectedNoteDialog(AppContext.getInstance(), parentWindow, Dialog.ModalityType.DOCUMENT_MODAL);
			dialog.pack();
			dialog.setLocationRelativeTo(parentWindow);
			dialog.setVisible(true);
			
			boolean result = dialog.isDone();
			if (!result) {
				// Cancelling the dialog throws, and currentNote keeps its earlier value.
				throw new PasswordException();
			}
		}
		
		currentNote = notebookController.getNote(ndesc.getId());
		log.debug("Note "+ ndesc.getId() + " data retrieved");
		return currentNote;
		
	}

	@Override
	public final List<Note> openNotes(Window parentWindow, NoteDescriptor... ndescs) throws PasswordException {
		log.debug("Retrieving " + ndescs.length + " note(s) data...");
		boolean skipPasswordCheck = managerState.getLastFilterInfo().getFilterType() == FilterType.Group
				&& !canSelectFilter(managerState.getLastFilterInfo());
		boolean showDialog = false;
		
		if (AppContext.getInstance().isLocked()) {
			for (NoteDescriptor ndesc : ndescs) {
				if (ndesc.isPasswordProtected() || (!skipPasswordCheck && ndesc.getGroup().isPasswordProtected())) {
					showDialog = true;
					break;
				}
			}
			
			if (showDialog) {
				OpenProtectedNoteDialog dialog = new OpenProtectedNoteDialog(AppContext.getInstance(), parentWindow, Dialog.ModalityType.DOCUMENT_MODAL);
				dialog.pack();
				dialog.setLocationRelativeTo(parentWindow);
				dialog.setVisible(true);
				
				boolean result = dialog.isDone();
				if (!result) {
					throw new PasswordException();
				}				
			}

		}

		List<Note> result = new ArrayList<Note>(ndescs.length);
		for (NoteDescriptor ndesc : ndescs) {
			Note note = notebookController.getNote(ndesc.getId());
			if (note == null) {
				log.debug("Note " + ndesc.getId() + " data is null");
				continue;
			}
			result.add(note);
			log.debug("Note "+ ndesc.getId() + " data retrieved");
		}
		
		currentNote = result.size() > 0 ? result.get(0) : null;
		
		return result;
		
	}
	
	@Override
	public final List<Note> openNotesById(Window parentWindow, Integer... noteIds) throws PasswordException {
		// Ids without a descriptor are dropped silently, so when every id is unknown the result is
		// an empty list.
		List<NoteDescriptor> ndescs = new ArrayList<NoteDescriptor>(noteIds.length);
		for (Integer noteId : noteIds) {
			final NoteDescriptor ndesc = notebookController.getNoteDescriptor(noteId);
			
			if (ndesc != null) {
				ndescs.add(ndesc);
			}
		}
		return openNotes(parentWindow, ndescs.toArray(new NoteDescriptor[ndescs.size()]));
	}

	@Override
	public final void setNoteModifiedDate(int id, Date modifiedDate) {
		if (modifiedDate == null || id < 0 || System.currentTimeMillis() - modifiedDate.getTime() < 5000) {
			return;
		}
		
		NoteDescriptor ndesc = notebookController.getNoteDescriptor(id);
		if (ndesc == null) return;
		
		ndesc.setLastReadDate(new Date());
		ndesc.incrementReadCount();
		notebookController.saveDescriptor(ndesc);
		if (log.isDebugEnabled()) {
			log.debug("Note " + id + " read on " + ndesc.getLastReadDate() + " with " + ndesc.getReadCount() + " read count was saved.");
		}
	}
	
	@Override
	public final void editNote(Window parentWindow, NoteDescriptor ndesc) {
		
		// Switching to a different note forgets the last shown id, so the next request for a shown
		// note shakes its window again.
		if (currentNote.getDescriptor().getId() != ndesc.getId()) {
			lastShownNoteId = -1;
		}
		
		boolean openedDialog = false;
		INotebookController nnotebookController = this.notebookController;
		
		// a hidden note is shown first
		if (ndesc.getStatus() != NoteDescriptor.Status.SHOW) {
			nnotebookController.setStatus(NoteDescriptor.Status.SHOW, ndesc);
			openedDialog = false;
			lastShownNoteId = -1;
		} else {
			openedDialog = true;
		}
		
		NoteWindowController noteWindow = nnotebookController.getNoteWindow(ndesc);
		// No window for the descriptor means there is nothing to raise or move.
		if (noteWindow == null) return;
		
		noteWindow.bringToFront();
		noteWindow.getNoteWindow().setFloating(false);
		
		if (openedDialog) {
			int windowState = ((JFrame) parentWindow).getExtendedState(); 
			boolean isMaximized = (windowState & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
			if (lastShownNoteId != ndesc.getId() || isMaximized) {
				DialogShaker.shake(((JDialog) noteWindow.getWindowFrame()), 500, 6, 5);
				lastShownNoteId = ndesc.getId();
			} else {
				// move the edit window right next to the note manager
				Rectangle bounds = noteWindow.getNote().getPreference().getBounds();
				// Example: the manager at x=100, y=50, width 600 puts the note at x=700, y=50,
				// keeping the note's own width and height.
				Rectangle nmBounds = parentWindow.getBounds();
				bounds.x = nmBounds.x + nmBounds.width;
				bounds.y = nmBounds.y;
				noteWindow.setProperty("bounds", bounds, true);
			}
		}
	}

	@Override
	public final IFilterInfo getCurrentFilter() {
		return managerState.getLastFilterInfo();
	}
	
	@Override
	public final boolean canSelectFilter(IFilterInfo filter) {
		// True only for a filter equal to the "all notes" entry's user object; the callers treat
		// this as "all notes is selected".
		return allNotesNode.getUserObject().equals(filter);
	}

	@Override
	public final void refresh() {
		String json = null;
		try {
			json = managerState.toJsonString();
			notebookDao.putInfo("managerState", json);
			log.debug("ManagerState saved");
		} catch (Exception e) {
			if (json == null) {
				log.error("Failed to convert ManagerState to json", e);
			} else {
				log.error(String.format("Failed to save ManagerState. JSON=[%s]", json), e);
			}
		}
	}

	@Override
	public final ManagerState getState() {
		return managerState;
	}

	@Override
	public final Group getSelectedGroup() {
		IFilterInfo lastFilterInfo = managerState.getLastFilterInfo();
		// Returns null when no filter is set, when the filter is not a group filter, or when its
		// id is -1.
		if (lastFilterInfo == null || lastFilterInfo.getFilterType() != FilterType.Group 
				|| lastFilterInfo.getId() == -1) {
			return null;
		} else {
			return notebookController.getGroup(lastFilterInfo.getId());
		}
	}

	@Override
	public final void saveState() {
		Enumeration<?> rootNodeEnum = rootNode.depthFirstEnumeration();

		while (rootNodeEnum.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootNodeEnum.nextElement();
			node.setUserObject(null);
			node.removeAllChildren();
		}
		rootNode = null;
		cache.shutdown();
	}

	@Override
	public final TreeNode[] getNodesForFilter(IFilterInfo filter) {
		// Example: a Group filter with id 12 gives "TreeNode[]|Group|12", the same format as
		// groupCacheKey, so removing a group's key affects both lookups.
		final String key = "TreeNode[]|" + filter.getFilterType().name() + "|" + filter.getId();
		
		// cached path first
		TreeNode[] cachevalue = (TreeNode[])cache.get(key);
		if (cachevalue != null) {
			return cachevalue;
		}
		
		List<TreeNode> tree = new ArrayList<TreeNode>();
		tree.add(rootNode);
		
		if (filter.getFilterType() != FilterType.Group) {
			// Non-group filters skip child 0 (allNotesNode) and take the first top-level node of
			// the same type, then look one level down for the matching id. Example: Activity id 4
			// gives [rootNode, activity node, child with id 4]. With id -1 the path stops at the
			// activity node; when no type matches, the path is only [rootNode].
			int childCount = rootNode.getChildCount();
			for (int i = 1; i < childCount; i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)rootNode.getChildAt(i);
				IFilterInfo childInfo = (IFilterInfo)child.getUserObject();
				if (childInfo.getFilterType() == filter.getFilterType()) {
					tree.add(child);
					
					// the top level node itself matches
					if (childInfo.getId() == filter.getId()) {
						break;
					}
					
					Enumeration<?> e = child.children();
					while (e.hasMoreElements()) {
						DefaultMutableTreeNode grandchild = (DefaultMutableTreeNode)e.nextElement();
						IFilterInfo grandchildInfo = (IFilterInfo)grandchild.getUserObject();
						if (grandchildInfo.getId() == filter.getId()) {
							tree.add(grandchild);
							break;
						}
					}
					break;
				}
			}
		} else {
			tree.add(allNotesNode);
			
			Group matchingGroup = notebookController.getGroup(filter.getId());
			
			// An id of -1 or an unknown group ends the path at allNotesNode.
			if (filter.getId() == -1 || matchingGroup == null) {
				TreeNode[] result = tree.toArray(new TreeNode[tree.size()]);
				cache.put(key, result);
				return result;
			} else if (matchingGroup == Group.getRoot()) {
				// The root group is always child 0 of allNotesNode.
				tree.add(allNotesNode.getChildAt(0));
				TreeNode[] result = tree.toArray(new TreeNode[tree.size()]);
				cache.put(key, result);
				return result;
			}
			
			// Ids run from the group up to the root. Example: group 9 inside top-level group 4
			// gives [9, 4, rootId]. The loop starts at index size-2, finds 4 among allNotesNode's
			// children, then finds 9 below it; the root's id is not searched because top-level
			// groups sit directly under allNotesNode.
			List<Integer> channel = new ArrayList<Integer>();
			
			Group group = matchingGroup;
			do {
				channel.add(group.getId());
			} while ((group = group.getParent()) != null);
			
			DefaultMutableTreeNode matchingNode = null;
			
			Enumeration<?> enumeration = allNotesNode.children();
			for (int i = channel.size() - 2; i >= 0; i--) { // last index is root
				int groupId = channel.get(i);

				matchingNode = null;
				while (enumeration.hasMoreElements()) {
					matchingNode = null;
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumeration.nextElement();
					IFilterInfo nodeInfo = (IFilterInfo)node.getUserObject();
					if (nodeInfo.getId() == groupId) {
						tree.add(node);
						matchingNode = node;
						break;
					}						
				}
				
				// Returns the partial path found so far, and does not cache it.
				if (matchingNode == null) {
					log.info("getTreeNodePath(IFilterInfo) cannot find the group, returning the closest node");
					return tree.toArray(new TreeNode[tree.size()]);
				}
				
				// Loads the lazy children before descending; the first visit fires insertion
				// events on the model.
				refreshNode(matchingNode);
				enumeration = matchingNode.children();
			}
		}
		
		TreeNode[] result = tree.toArray(new TreeNode[tree.size()]);
		cache.put(key, result);
		return result;
	}

	@Override
	public final TreeNode[] getNodesForGroup(Group group) {
		String key = groupCacheKey(group); 
				
		TreeNode[] cachevalue = (TreeNode[])cache.get(key);
		if (cachevalue != null) {
			return cachevalue;
		}
		
		List<TreeNode> tree = new ArrayList<TreeNode>();
		tree.add(rootNode);
		tree.add(allNotesNode);

		if (group == Group.getRoot()) {
			tree.add(allNotesNode.getChildAt(0));
			return tree.toArray(new TreeNode[tree.size()]);
		}
		
		List<Integer> channel = new ArrayList<Integer>();
		
		Group groupPath = group;
		do {
			channel.add(groupPath.getId());
		} while ((groupPath = groupPath.getParent()) != null);
		
		DefaultMutableTreeNode matchingNode = null;
		
		Enumeration<?> enumeration = allNotesNode.children();
		for (int i = channel.size() - 2; i >= 0; i--) { // last index is root
			int groupId = channel.get(i);
			
			matchingNode = null;
			while (enumeration.hasMoreElements()) {
				matchingNode = null;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumeration.nextElement();
				IFilterInfo nodeInfo = (IFilterInfo)node.getUserObject();
				if (nodeInfo.getId() == groupId) {
					tree.add(node);
					matchingNode = node;
					break;
				}						
			}
			
			if (matchingNode == null) {
				return null;
			}
			enumeration = matchingNode.children();
		}
		
		TreeNode[] rval = tree.toArray(new TreeNode[tree.size()]);
		cache.put(key, rval);
		return rval;
	}
	
	@Override
	public final void reloadGroup(Group group) {
		TreeNode[] nodes = getNodesForGroup(group);
		if (nodes == null) {
			return;
		}
		cache.remove(groupCacheKey(group));
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[nodes.length - 1];
		treeModel.removeNodeFromParent(node);
		node.setUserObject(null);
	}
	
	@Override
	public final void removeGroup(Group group) {
		TreeNode[] nodes = getNodesForGroup(group);
		if (nodes == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[nodes.length - 1];
		IFilterInfo info = (IFilterInfo)node.getUserObject();
		
		int count = notebookController.countNotes(group, GroupAggregateType.BOTH);
		info.updateCount(count);
		
		treeModel.nodeChanged(node);
	}
	
	@Override
	public final void restoreState() {
		IFilterInfo info = (IFilterInfo)allNotesNode.getUserObject();
		info.updateCount(notebookController.getNoteCount());
		treeModel.nodeChanged(allNotesNode);
	}

	/*
	 * cache key of a group's tree path
	 */
	private static String groupCacheKey(Group group) {
		return "TreeNode[]|" + FilterType.Group.name() + "|" + group.getId();
	}
	
	@Override
	public final TreeNode[] getSubgroupNodes(Group newGroup) {
		TreeNode[] nodes = getNodesForGroup(newGroup.getParent());
		if (nodes == null) {
			return null;
		}
		
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)nodes[nodes.length - 1]; 
		if (parentNode.getChildCount() > 0) {
			int count = notebookController.countNotes(newGroup, GroupAggregateType.BOTH);
			FilterInfo childInfo = new FilterInfo(newGroup.getName(), newGroup.getId(), FilterType.Group, true, true);
			childInfo.updateCount(count);
			DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(childInfo, true);
			treeModel.insertNodeInto(newChild, parentNode, parentNode.getChildCount());

			TreeNode[] newNodes = Arrays.copyOf(nodes, nodes.length + 1); // copies nodes to n array with extra space
			newNodes[nodes.length] = newChild;
			return newNodes;
		} else {
			return null;
		}
	}
	
	@Override
	public final TreeNode[] getGroupPathNodes(Group previousGroup, Group originalGroup, Group dstGroup) {
		if (originalGroup != null && originalGroup.equals(dstGroup)) {
			// parent unchanged, only refresh the node
			TreeNode[] nodes = getNodesForGroup(previousGroup); 
			if (nodes == null) {
				return null;
			} else {
				treeModel.nodeChanged(nodes[nodes.length - 1]);
				return nodes;
			}
		} else {
			cache.remove(groupCacheKey(previousGroup));
			// group has changes, make space for new and delete previous
			
			TreeNode[] nothing1 = getNodesForGroup(originalGroup);
			TreeNode[] nodes = getNodesForGroup(dstGroup); 
			int[] childIndices = new int[1];
			Object[] removedChildren = new Object[1];

			if (nothing1 != null) { // remove the node from its old parent
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)nothing1[nothing1.length - 1];
				int oldNodeIndex = -1;
				
				DefaultMutableTreeNode removedNode = null;
				int count = parentNode.getChildCount();
				for (int i = 0; i < count; i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)parentNode.getChildAt(i);
					IFilterInfo info = (IFilterInfo)node.getUserObject();
					if (info.getId() == previousGroup.getId()) {
						oldNodeIndex = i;
						removedNode = node;
						break;
					}
				}
				if (oldNodeIndex >= 0) {
					childIndices[0] = oldNodeIndex;
					// Removing directly on the node and then calling nodesWereRemoved with the
					// known index gives listeners the same notice as removeNodeFromParent.
					parentNode.remove(oldNodeIndex);
					removedChildren[0] = removedNode;
					treeModel.nodesWereRemoved(parentNode, childIndices, removedChildren);
				}
			}
			
			if (nodes != null) { // add the node under its new parent
				// Returns null when the destination's node, or its loaded children, cannot be
				// found.
				return getSubgroupNodes(previousGroup);
			} else {
				return null;
			}
		}
	}

	@Override
	public final void setNoteFlag(int noteId, boolean removeAll, int startIndex) {

		if (currentResults == null) {
			return;
		}
		
		boolean hasNote = false;
		
		int size = 0;
		int fromIndex = startIndex;
		
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		
		List<NoteMatch> results = currentResults.getMatches();
		size = results.size();
		for (int i = fromIndex; i < size; i++) {
			NoteMatch m = results.get(i);
			if (m.getDescriptor().getId() == noteId) {
				hasNote = true;
				results.remove(i);
				if (!removeAll) { 
					break;
				} else {
					// removed item left-shifts the rest of the items thus update
					i--;
					size = results.size();
				}
			}
		}
		
		// Only when currentResults is a narrowed set separate from searchResults are the filter's
		// results also cleaned, and then from index 0, so a later blank query does not bring the
		// note back.
		if (hasNote && currentResults != searchResults && searchResults != null) {
			List<NoteMatch> globalResults = searchResults.getMatches();
			size = globalResults.size();
			for (int i = 0; i < size; i++) {
				NoteMatch m = globalResults.get(i);
				if (m.getDescriptor().getId() == noteId) {
					globalResults.remove(i);
					if (!removeAll) { 
						break;
					} else {
						// removed item left-shifts the rest of the items thus update
						i--;
						size = globalResults.size();
					}
				}
			}			
		}
	}

}
