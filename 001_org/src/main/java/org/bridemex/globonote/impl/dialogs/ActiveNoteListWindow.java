/*
 * Shows one always-on-top dialog that lists notes with status SHOW and filters them as the user
 * types. getInstance builds an anonymous subclass: its setVisible2 shows the window and runs a
 * search, and its close disposes the window and clears the singleton. onQueryChanged either
 * searches at once or restarts a timer. performSearch cancels any pending SearchWorker and starts
 * a new one, narrowing within the current rows when it can. A worker's done applies results only
 * while it is still searchTask, then reselects the note id kept in a static field. Losing focus
 * saves the bounds to preferences and closes the dialog.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.search.SearchCriteria;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.search.SearchResults;
import org.bridemex.globonote.search.ui.SearchWindow;
import org.bridemex.globonote.util.DataConverter;
import org.bridemex.globonote.util.NoteUtils;

public class ActiveNoteListWindow extends SearchWindow implements
		WindowFocusListener, ListSelectionListener {

	private static final Logger log = Logger.getLogger(ActiveNoteListWindow.class);
	/**
	 * The static fields outlive each disposed instance, so the last selected note and the saved
	 * bounds carry over to the next dialog; -1 means no note has been selected yet.
	 */
	private static ActiveNoteListWindow instance;
	private static int lastSelectedNoteId = -1;
	private static Rectangle savedBounds;
	
	/**
	 * An empty query is never skipped as a repeat, so clearing the field always reloads the full
	 * listing.
	 */
	private String lastQuery = "";
	/**
	 * Non-null while a worker is pending; done() clears it on success or failure.
	 */
	private SwingWorker<SearchResults, Void> searchTask;
	
	/**
	 * When an instance already exists, the controller argument is ignored and the open dialog is
	 * returned.
	 */
	public static ActiveNoteListWindow getInstance(INotebookController controller) {
		if (instance == null) {
			instance = new ActiveNoteListWindow(controller) {
				@Override
				public final void setVisible2(boolean visible) {
					if (!visible) {
						getWindow().setVisible(visible);
						// Clearing the singleton makes the next getInstance call build a fresh
						// dialog.
						instance = null;
					} else {
						getWindow().setVisible(visible);
						performSearch();
					}
				}
				
				@Override
				public final void close() {
					getWindow().dispose();
					instance = null;
				}
			};
		}
		
		return instance;
	}
	
	private ActiveNoteListWindow(INotebookController controller) {
		super(new JDialog(), controller, Messages.getString("ActiveNoteListWindow.title"));
	}

	@Override
	protected final void initialize() {
		getWindow().setIconImage(AppContext.getIconImage());
		setDefaultCloseOperation2(WindowConstants.DISPOSE_ON_CLOSE); 
		getWindow().setAlwaysOnTop(true);
        getWindow().addWindowFocusListener(this);
        
		super.initialize();
		
		String boundString;
		// Restores the bounds that windowLostFocus stored under this preference key; with none
		// saved, it falls back to 360 by 380.
		if ((boundString = AppContext.getPreferences().node("/org/bridemex/globonote").get("desktopNoteListWindowBound", null)) != null) {
    		Rectangle b = DataConverter.parseRectangle(boundString);
    		getWindow().setBounds(b);
    	} else {
    		getWindow().setSize(360, 380);
    	}
		
		// The listener records every settled selection into lastSelectedNoteId.
		getResultList().addListSelectionListener(this);
	}
	
	@Override
	protected final void onQueryChanged() {
		String query = getSearchInput().getEditorComponent().getText().trim();
		
		// The text has not changed since the last search, so the timer is stopped, and the status
		// is refreshed only when no worker is still running.
		if (query.equals(lastQuery)) {
			getTimer().stop();
			if (searchTask == null)
				updateStatusMessage();
			return;
		}
		
		// An empty query lists all notes at once; other text shows the searching message and
		// restarts the timer.
		if (NoteUtils.isEmpty(query)) {
			performSearch();
		} else {
			getStatusLabel().setText(Messages.getString("Search.searchingMessage"));
			getTimer().restart();
		}
	}
	
	@Override
	protected final void performSearch() {
		String query = getSearchInput().getEditorComponent().getText().trim();
		
		if (!query.equals("")) {
			if (query.equals(lastQuery))
				return;
		}
		
		String prevQuery = lastQuery;
		lastQuery = query;
		
		if (searchTask != null) {
			log.debug("Cancel previous search");
			// cancel(true) may interrupt the worker; its done() then sees isCancelled() and leaves
			// the list untouched.
			searchTask.cancel(true);
		}
		
		// Current items become the set to search within when they are the finished results of the
		// previous query (no worker left pending) and the query only narrows it. Otherwise filter
		// stays null and the worker starts from the full SHOW listing.
		List<NoteMatch> prevResult = getResultModel().copyItems();
		SearchResults filter = null;
		// Example: previous query "ab" finished and the new query is "abc", so "abc" contains "ab"
		// and the search runs within the shown rows. searchTask is read before it is replaced, so
		// a pending predecessor forces a full search.
		if (!prevResult.isEmpty() && searchTask == null && query.contains(prevQuery)) {
			filter = new SearchResults(prevResult);
		}
		
		searchTask = new SearchWorker(lastQuery, filter);
		
		searchTask.execute();
	}

	final class SearchWorker extends SwingWorker<SearchResults, Void> {
		private SearchResults filter;
		private String query;
		private ActiveNoteListWindow owner;
		
		public SearchWorker(String query, SearchResults filter) {
			owner = ActiveNoteListWindow.this;
			
			this.query = query;
			this.filter = filter;
		}
		
		@Override
		protected final SearchResults doInBackground() throws Exception {
			SearchResults results;
			
			// With no query or nothing to narrow, this lists all notes with status SHOW, newest
			// modified first, and a query is then ranked within that listing. Otherwise it ranks
			// matches inside the previous results by relevance.
			if (NoteUtils.isEmpty(query) || filter == null) {
			    SearchOptions options = new SearchOptions(false, false,
	                        SearchOptions.Field.Any,
	                        SearchOptions.SortType.DateModified,
	                        SortOrder.DESCENDING);
				SearchCriteria criteria = new SearchCriteria();
			    criteria.filterBy(SearchCriteria.QueryField.NoteStatus)
			    		.equalTo("SHOW");
			    
				results = (SearchResults) owner.getController().getSearchService().search(criteria, options);
				if (!NoteUtils.isEmpty(query)) {
					SearchOptions relevance = new SearchOptions(false, false,
							SearchOptions.Field.Any,
							SearchOptions.SortType.Relevance,
							SortOrder.DESCENDING);
					results = owner.getController().getSearchService().searchWithin(results, query, relevance);
				}
			} else {
			    SearchOptions options = new SearchOptions(false, false,
	                        SearchOptions.Field.Any,
	                        SearchOptions.SortType.Relevance,
	                        SortOrder.DESCENDING);
	
				results = owner.getController().getSearchService().searchWithin(filter, query, options);
			}
			
			return results;			
		}
		
		@Override
		protected final void done() {
			Cursor oldCursor = getWindow().getCursor();
			
			try {
				log.debug("search done.");
				
				if (isCancelled()) {
					log.debug("Search was cancelled");
					return;
				}

				// A newer worker has replaced this one in searchTask, so its results are stale and
				// are dropped.
				if (this != searchTask) {
					log.debug("Search query was outdated");
					return;
				}
				
				owner.getWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				// done() runs after doInBackground finishes, so get() returns at once or throws
				// ExecutionException with the worker's failure.
				SearchResults results = get();
				
				owner.getResultModel().setItems(results.getMatches());
				
				if (results.getCount() > 0) {
					if (lastSelectedNoteId != -1) {
						log.debug("Select lastNoteId " + lastSelectedNoteId);
						
		                // Example: lastSelectedNoteId 42 sits at row 3, so row 3 is selected; if
		                // note 42 is absent from these results, row 0 is selected.
		                Map.Entry<Integer, NoteMatch> entry = owner.getResultModel().findEntryById(lastSelectedNoteId);
	                    int selectedIndex = entry == null ? 0 : entry.getKey();
	                    owner.getResultList().setSelectedIndex(selectedIndex);
	                    
					} else {
						owner.getResultList().setSelectedIndex(0);
					}
				}
					
				owner.updateStatusMessage();
				// Clearing searchTask lets onQueryChanged refresh the status and lets the next
				// search narrow these results.
				owner.searchTask = null;
				
				log.debug("Search list result done.");
			} catch (InterruptedException | ExecutionException e) {
				log.info("Search exited.", e);
				// Resetting lastQuery keeps the next identical non-empty query from being skipped
				// as a repeat.
				lastQuery = "";
				owner.searchTask = null;
				owner.getResultModel().clearItems();
				owner.getStatusLabel().setText("");
			} finally {
				owner.getWindow().setCursor(oldCursor);
			}
		}

	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		Window window = e.getWindow();
		Rectangle newBounds = window.getBounds();
		
		// Bounds are written to preferences only when they differ from the last saved rectangle.
		if (savedBounds == null || savedBounds.x != newBounds.getX() || savedBounds.y != newBounds.getY()
				|| savedBounds.width != newBounds.getWidth() || savedBounds.height != newBounds.getHeight()) {
			log.trace("Saving active note list window bounds");
			savedBounds = newBounds;
			AppContext.getPreferences().node("/org/bridemex/globonote").put("desktopNoteListWindowBound", DataConverter.formatRectangle(savedBounds));
		}
		
		// The dialog closes whenever it loses focus, which disposes it and clears the singleton.
		close();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are ignored; only the settled selection is recorded.
        if (e.getValueIsAdjusting()) 
            return;
        
		JList list = (JList) e.getSource();
		
		NoteMatch note;
		if ((note = (NoteMatch) list.getSelectedValue()) != null) {
			lastSelectedNoteId = note.getDescriptor().getId();
		}
	}

	@Override
	protected final void onNoteChanged(NoteDescriptor note) {
        // Only notes that became HIDE leave this list; other changes are ignored.
        if (note.getStatus() != NoteDescriptor.Status.HIDE) return;
        
        int[] rmvIndexes = getResultModel().removeById(note.getId(), false);
        
        int pos;
        // Example: rows 0 to 3 and row 3 is removed, so the size is 3 and min(2, 3) selects the
        // new last row; removing row 1 selects row 1, the row that moved up.
        if ((pos = getResultModel().getSize()) > 0 && rmvIndexes.length > 0) {
            getResultList().setSelectedIndex(Math.min(pos - 1, rmvIndexes[0]));
        }
        
        updateStatusMessage();
	}

	@Override
	protected final void updateStatusMessage() {
		super.updateStatusMessage();
        // An empty list with no query means there are no SHOW notes, so the label gets that
        // message instead of the default one.
        if (getResultModel().getSize() == 0 && NoteUtils.isEmpty(lastQuery)) {
            getStatusLabel().setText(Messages.getString("ActiveNoteListWindow.noVisibleNote"));
        } else {
        	super.updateStatusMessage();
        }
	}

}
