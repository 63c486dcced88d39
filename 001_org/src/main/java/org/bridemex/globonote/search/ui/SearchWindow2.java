/*
 * Window version of the search screen that waits for typing to pause and then runs searches off
 * the event thread. onQueryChanged compares the trimmed input with lastQuery, updates the status
 * label and restarts the inherited timer. performSearch cancels any running SearchWorker, clears
 * the results and starts a new worker. The worker's done method, which SwingWorker runs on the
 * event thread, fills the list only if it was not cancelled and its query still equals lastQuery.
 * Window bounds are restored from user preferences and saved again when focus is lost.
 */
package org.bridemex.globonote.search.ui;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.search.SearchResults;
import org.bridemex.globonote.util.DataConverter;

/**
 * A window version of the Search user interface.
 *
 * The user should select a note or an activity operation to open.
 */
public class SearchWindow2 extends SearchWindow {

    static final Logger LOG = Logger.getLogger(SearchWindow2.class);

    /**
     * Trimmed text of the last query a search was started for. It is also set to empty when the
     * input is cleared or a search fails.
     */
    private String lastQuery = "";

    /**
     * The worker currently in flight. It is null before any search, after results are shown and
     * after a failure; workers that were cancelled or outdated leave it unchanged.
     */
    private SwingWorker<SearchResults, Void> searchWorker;

    /**
     * Constructor.
     * @param controller the top level controller.
     */
    public SearchWindow2(INotebookController controller) {
        super(new JFrame(), controller, Messages.getMessage("Search.searchTitle")); // $NON-NLS-1$
    }

    /**
     * Restore the saved window bounds and save them when the window loses focus.
     * {@inheritDoc}
     */
    @Override
    protected final void initialize() {
        super.initialize();
        // Uses the bounds saved by the focus listener below; with no saved value the window gets
        // 300x320 and is centred on screen.
        final String boundsString =
            Preferences.userRoot().node("/org/bridemex/globonote").get("searchWindowBound", null);
        if (boundsString != null) {
            Rectangle bounds = DataConverter.parseRectangle(boundsString);
            getWindow().setBounds(bounds);
        } else {
            getWindow().setSize(300, 320);
            getWindow().setLocationRelativeTo(null);
        }
        getWindow().addWindowFocusListener(new WindowFocusListener() {
        	
        	// Starts with the bounds at the time the listener is attached, so the first loss of
        	// focus writes only if the window was moved or resized since then.
        	private Rectangle bounds = getWindow().getBounds();
        	
            @Override
            public final void windowLostFocus(final WindowEvent e) {
                // Preferences are written only when position or size differ from the last saved
                // rectangle.
                if (bounds == null 
                		|| bounds.x != getWindow().getX() 
                		|| bounds.y != getWindow().getY() 
                		|| bounds.width != getWindow().getWidth() 
                		|| bounds.height != getWindow().getHeight() ) {
                	LOG.trace("Saving search window bounds");
    	            bounds = getWindow().getBounds();
    	            Preferences.userRoot().node("/org/bridemex/globonote").put("searchWindowBound",
    	                    DataConverter.formatRectangle(bounds));
                }
            }

            @Override
            public final void windowGainedFocus(final WindowEvent e) {
            }
        });
    }

    /**
     * Restart the search timer when the query has changed.
     * {@inheritDoc}
     */
    @Override
    protected final void onQueryChanged() {
        String query = getSearchInput().getEditorComponent().getText().trim();
        // Unchanged text, for example a character typed and then deleted, stops the pending
        // search. If no worker is running, the "searching" status is replaced by the current
        // results message, or by nothing for an empty query.
        if (query.equals(lastQuery)) {
            getTimer().stop();
            if (searchWorker == null) {
                if (query.length() == 0) {
                    getStatusLabel().setText("");
                } else {
                    updateStatusMessage();
                }
            }
            return;
        }
        // Clearing the input empties the list at once without waiting for the timer.
        if (query.length() == 0) {            
            lastQuery = query;
            getResultModel().clearItems();
            getStatusLabel().setText("");
            return;
        }        
        getStatusLabel().setText(Messages.getMessage("Search.searchingMessage"));
        // Restarting on each change delays the search until typing pauses.
        getTimer().restart();
    }

    /**
     * Search and display results.
     * Also cancel a previously running search as needed.
     */
    @Override
    protected final void performSearch() {
        String query = getSearchInput().getEditorComponent().getText().trim();
        // The text is checked again here because it may have returned to lastQuery since the timer
        // started.
        if (!query.equals(lastQuery)) {
            lastQuery = query;
            if (searchWorker != null) {
                LOG.debug("Cancel previous search");
                // Cancelling with interruption makes the old worker's done see isCancelled and
                // leave the list alone.
                searchWorker.cancel(true);
            }
            getResultModel().clearItems();
            if (lastQuery.length() == 0) {
                getStatusLabel().setText("");
            } else {
                searchWorker = new SearchWorker(lastQuery);
                searchWorker.execute();
            }
        }
    }

    final class SearchWorker extends SwingWorker<SearchResults, Void> {

        private String query;

        private SearchWindow2 window;

        public SearchWorker(String query) {
            window = SearchWindow2.this;
            this.query = query;
        }

        @Override
        protected final SearchResults doInBackground() throws Exception {
            // Fixed options: any field, sorted by relevance, descending.
            SearchOptions options =
                new SearchOptions(false, false, SearchOptions.Field.Any,
                    SearchOptions.SortType.Relevance, SortOrder.DESCENDING);
            SearchResults matches =
                window.getController().getSearchService().search(query, options);
            return matches;
        }

        @Override
        protected final void done() {
            Cursor cr = window.getWindow().getCursor();
            try {
                LOG.debug("search done");
                // A worker whose query is no longer lastQuery is treated like a cancelled one, so
                // an older search that finishes late cannot overwrite newer results.
                if (!isCancelled() && query.equals(lastQuery)) {
                    // Wait cursor while the model is filled; the finally block restores the cursor
                    // saved at the start.
                    window.getWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    final SearchResults results = get();
                    window.getResultModel().setItems(results.getMatches());
                    // Selecting index 0 gives the first match focus in the list right away.
                    if (results.getCount() > 0) { // select the first match
                        window.getResultList().setSelectedIndex(0);
                    }
                    window.updateStatusMessage();
                    // Cleared only after results are shown. Stale workers leave the field as it
                    // is.
                    searchWorker = null;
                    LOG.debug("Search list result done.");
                } else {            	
                    LOG.debug("Search was cancelled");
                }
            } catch (InterruptedException | ExecutionException e) {
                // A failed search is logged and the status is cleared, so the same query can be
                // searched again. The result list stays as performSearch cleared it.
                LOG.info("Search exited.", e);
                // Resetting lastQuery makes performSearch's equality check fail next time, so the
                // same text triggers a new search.
                lastQuery = "";
                searchWorker = null;
                window.getStatusLabel().setText("");
            } finally {
                window.getWindow().setCursor(cr);
            }
        }
    }
}
