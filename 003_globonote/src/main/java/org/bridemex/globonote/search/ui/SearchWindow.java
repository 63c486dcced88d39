/*
 * Provides a note search window that runs the notebook controller's search as the user types and
 * lists the matching notes. Each edit of the input field restarts a one-shot timer, and the timer
 * or the Enter key calls performSearch. performSearch compares the trimmed text with the shared
 * query field, cancels the previous SwingWorker and starts a new one; that worker searches off the
 * event thread and fills the list model in done(), dropping results whose query is no longer
 * current. Double-clicking a result, or using its popup menu, shows, hides or parks the note
 * through the controller. Window bounds are restored from user preferences at construction and
 * saved again when the window loses focus, and Escape closes or hides the window.
 */
package org.bridemex.globonote.search.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.text.MessageFormat;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor.Status;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.search.SearchHits;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.util.ConvertUtilities;
import org.bridemex.view.WCSearchInputPanel;

/**
 * The fields query, searcher and resultListModel are read and written only from listeners, timer
 * callbacks and SwingWorker.done, which Swing runs on the event thread, so they use no locking as
 * long as the window is also built there.
 */
public class SearchWindow extends JFrame {
    private static final Logger logger = Logger.getLogger(SearchWindow.class);
    /**
     * Key under the preferences node "/org/bridemex/globonote" that holds the string form of the
     * window rectangle, read in initialize and written by the focus listener.
     */
    private static final String PREFKEY_LAST_SAVED_BOUND = "searchWindowBound";
    /**
     * Pause in milliseconds after the last edit before a search starts. Typing "cat" with gaps
     * under 300 ms gives a single search, 300 ms after the "t".
     */
    private static final int SEARCH_DELAY = 300;
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JPanel mainPanel = null;
    private WCSearchInputPanel searchInputField = null;
    private JScrollPane resultScrollPane = null;
    private JList resultList = null;
    private final INotebookController nbCtrl;
    private JPopupMenu searchOptionPopup = null;
    private JCheckBoxMenuItem anyFieldCheckBoxMenuItem = null;
    private JCheckBoxMenuItem titleFieldCheckBoxMenuItem = null;
    private JCheckBoxMenuItem contentFieldCheckBoxMenuItem = null;
    private JCheckBoxMenuItem lastModFieldCheckBoxMenuItem = null;
    private JCheckBoxMenuItem dateCreatedFieldCheckBoxMenuItem = null;
    private JCheckBoxMenuItem matchCaseCheckBoxMenuItem = null;
    private JCheckBoxMenuItem matchWordCheckBoxMenuItem = null;
    private SearchAction searchAction = null;
    private DefaultListModel resultListModel;
    /**
     * Trimmed text of the last query that was searched or cleared. performSearch compares it with
     * the editor text to skip repeat searches, and each worker compares it with its own query to
     * drop stale results.
     */
    private String query = "";
    /**
     * The worker for the latest query. It is reset to null only after its results are displayed,
     * so it can still point at a cancelled or failed worker.
     */
    SwingWorker searcher;
    private JPopupMenu resultPopupMenu = null;
    private JCheckBoxMenuItem showNoteMenuItem = null;
    private JCheckBoxMenuItem hideNoteMenuItem = null;
    private JCheckBoxMenuItem parkNoteMenuItem = null;
    private ResultListAction resultListAction;
    private Timer searchInputTimer;
    private JLabel statusLbl = null;

    public SearchWindow(INotebookController nbCtrl) {
        this(nbCtrl, Messages.getString("Search.searchTitle"));
    }

    public SearchWindow(INotebookController nbCtrl, String title) {
        super(title);
        this.nbCtrl = nbCtrl;
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // With repeats off, the timer fires once per pause in typing, and restart() pushes that
        // moment back on every edit.
        searchInputTimer = new Timer(SEARCH_DELAY, new SearchTimer());
        searchInputTimer.setRepeats(false);
        resultListAction = new ResultListAction();
        // searchAction must exist before getJContentPane runs on the next lines, because
        // getSearchInputField registers it on the editor at that point.
        searchAction = new SearchAction();
        // The model must be created before getJContentPane, which builds the JList and sets this
        // model on it; JList.setModel rejects null.
        resultListModel = new DefaultListModel();
        this.setContentPane(getJContentPane());
        // Keeps this frame usable while an application-modal dialog is open.
        this.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

        // The editor and list exist only after getJContentPane above has run, so this order cannot
        // be moved earlier. Tab then moves between just these two components.
        Vector<Component> cmpOrder = new Vector<Component>();
        cmpOrder.add(searchInputField.getEditorComponent());
        cmpOrder.add(resultList);
        this.setFocusTraversalPolicy(new SearchFocusTraversalPolicy(cmpOrder));

        String strBound = Preferences.userRoot()
                                     .node("/org/bridemex/globonote")
                                     .get(PREFKEY_LAST_SAVED_BOUND, null);
        // When no bounds were saved, the window uses a 300 by 320 default centered on the screen.
        if (strBound != null) {
            Rectangle bound = ConvertUtilities.parseRectangle(strBound);
            this.setBounds(bound);
        } else {
            this.setSize(300, 320);
            this.setLocationRelativeTo(null);
        }

        this.addWindowFocusListener(new WindowFocusListener() {
            // Starts as the bounds just set above, so losing focus without moving or resizing the
            // window writes nothing to preferences.
            Rectangle lastSaved = getBounds();

            @Override
            public void windowLostFocus(WindowEvent e) {
                saveBounds();
            }

            @Override
            public void windowGainedFocus(WindowEvent e) {
            }

            // Skips the write when x, y, width and height all match the last saved rectangle;
            // otherwise it stores the new one as text.
            private void saveBounds() {
                // no need to save if bounds parameters stay the same.
                if (lastSaved != null &&
                    lastSaved.x == getX() &&
                    lastSaved.y == getY() &&
                    lastSaved.width == getWidth() &&
                    lastSaved.height == getHeight()) {
                    return;
                }
                logger.trace("Saving search window bounds");
                lastSaved = getBounds();
                Preferences.userRoot()
                           .node("/org/bridemex/globonote")
                           .put(PREFKEY_LAST_SAVED_BOUND, ConvertUtilities.rectangleToString(lastSaved));
            }
        });
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Escape does nothing while the field holds text and the focus is outside the
                // result list. With "abc" typed and the caret in the field, nothing happens; with
                // a blank field, or with the focus in the list, the window goes away.
                if (!getSearchInputField().getEditorComponent().getText().trim().equals("") &&
                    !getResultList().isFocusOwner()) {
                    return;
                }
                // Only these two close operations are handled, so with DO_NOTHING_ON_CLOSE or
                // EXIT_ON_CLOSE Escape has no effect.
                if (getDefaultCloseOperation() == JFrame.DISPOSE_ON_CLOSE) {
                    dispose();
                } else if (getDefaultCloseOperation() == JFrame.HIDE_ON_CLOSE) {
                    setVisible(false);
                }
            }
        };
        // Binding in the root pane's WHEN_IN_FOCUSED_WINDOW map makes Escape work whichever child
        // has the focus.
        this.getRootPane()
            .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(escape, "ESCAPE");
        this.getRootPane()
            .getActionMap()
            .put("ESCAPE", escapeAction);
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Each getter below builds its component once and returns the cached one afterwards, so
        // getJContentPane triggers the whole component tree.
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getMainPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes mainPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getMainPanel() {
        if (mainPanel == null) {
            // Lays out row 0 as the input, stretched horizontally; row 1 as the results, which
            // take all extra space through weights of 1.0; and row 2 as the status label on the
            // left. statusLbl is created only here, and the search methods write to it.
            GridBagConstraints statusConstraints = new GridBagConstraints();
            statusConstraints.gridx = 0;
            statusConstraints.anchor = GridBagConstraints.WEST;
            statusConstraints.insets = new Insets(0, 0, 0, 0);
            statusConstraints.gridy = 2;
            statusLbl = new JLabel();
            statusLbl.setFont(new Font("Dialog", Font.PLAIN, 11));
            GridBagConstraints resultConstraints = new GridBagConstraints();
            resultConstraints.fill = GridBagConstraints.BOTH;
            resultConstraints.gridy = 1;
            resultConstraints.weightx = 1.0;
            resultConstraints.weighty = 1.0;
            resultConstraints.insets = new Insets(0, 0, 3, 0);
            resultConstraints.gridx = 0;
            GridBagConstraints inputConstraints = new GridBagConstraints();
            inputConstraints.gridx = 0;
            inputConstraints.fill = GridBagConstraints.HORIZONTAL;
            inputConstraints.insets = new Insets(0, 0, 8, 0);
            inputConstraints.gridy = 0;
            mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            mainPanel.add(getSearchInputField(), inputConstraints);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            mainPanel.add(getResultScrollPane(), resultConstraints);
            mainPanel.add(statusLbl, statusConstraints);
        }
        return mainPanel;
    }

    /**
     * This method initializes searchInputField
     * 
     * @return org.bridemex.view.WCSearchInputPanel
     */
    private WCSearchInputPanel getSearchInputField() {
        if (searchInputField == null) {
            searchInputField = new WCSearchInputPanel();
            searchInputField.setEditorFont(new Font("Dialog", Font.BOLD, 14));
            searchInputField.setSearchOptionToolTipText(Messages.getString("Search.searchTooltip"));
            searchInputField.setSearchOptionMenu(getSearchOptionPopup());
            // Enter in the editor searches at once through searchAction, while text changes go
            // through the debounce in searchFieldUpdated.
            final JTextField editor = searchInputField.getEditorComponent();
            editor.addActionListener(searchAction);
            editor.getDocument()
                  .addDocumentListener(new DocumentListener() {

                      @Override
                      public void removeUpdate(DocumentEvent e) {
                          searchFieldUpdated();
                      }

                      @Override
                      public void insertUpdate(DocumentEvent e) {
                          searchFieldUpdated();
                      }

                      // Plain text fields report only attribute changes here, which do not alter
                      // the query, so this is left empty.
                      @Override
                      public void changedUpdate(DocumentEvent e) {

                      }
                  });
            // Selecting all text on focus lets new typing replace the previous query.
            editor.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    editor.selectAll();
                }
            });
        }
        return searchInputField;
    }

    /**
     * This method initializes resultScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getResultScrollPane() {
        if (resultScrollPane == null) {
            resultScrollPane = new JScrollPane();
            resultScrollPane.setViewportView(getResultList());
            resultScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }
        return resultScrollPane;
    }

    /**
     * This method initializes resultList
     * 
     * @return javax.swing.JList
     */
    private JList getResultList() {
        if (resultList == null) {
            resultList = new JList();
            resultList.setCellRenderer(new SearchListRenderer());
            resultList.setModel(resultListModel);
            resultList.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a left double-click opens a note. locationToIndex returns -1 on an
                    // empty list and the nearest row otherwise, so a click below the last row
                    // opens the last note.
                    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        int index = resultList.locationToIndex(e.getPoint());
                        if (index < 0) {
                            return;
                        }
                        Note n = (Note) resultList.getModel()
                                                  .getElementAt(index);
                        // The list holds Note objects from an earlier search; looking the id up
                        // again in the controller catches notes that are no longer there before
                        // acting on them.
                        if (nbCtrl.getNoteDescriptor(n.getDescriptor()
                                                      .getId()) == null) {
                            showNoteNotFoundMessage();
                            return;
                        }
                        resultListAction.showNote(n);
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    // Both press and release are checked because platforms differ in which of the
                    // two is the popup trigger.
                    if (e.isPopupTrigger()) {
                        showPopupMenu(e);
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        showPopupMenu(e);
                    }
                }

                private void showPopupMenu(MouseEvent e) {
                    int index = resultList.locationToIndex(e.getPoint());
                    if (index < 0) {
                        return;
                    }
                    // Selecting the row under the pointer matters because ResultListAction acts on
                    // getSelectedValue, not on the clicked point.
                    resultList.setSelectedIndex(index);
                    Note n = (Note) resultList.getModel()
                                              .getElementAt(index);
                    if (nbCtrl.getNoteDescriptor(n.getDescriptor()
                                                  .getId()) == null) {
                        showNoteNotFoundMessage();
                        return;
                    }
                    // Park is re-enabled on every opening and disabled only for hidden notes. The
                    // radio selection mirrors the note's current status; any other status leaves
                    // the previous check mark in place.
                    getParkNoteMenuItem().setEnabled(true);
                    switch (n.getDescriptor()
                             .getStatus()) {
                    case HIDE:
                        getHideNoteMenuItem().setSelected(true);
                        getParkNoteMenuItem().setEnabled(false);
                        break;
                    case SHOW:
                        getShowNoteMenuItem().setSelected(true);
                        break;
                    case PARK:
                        getParkNoteMenuItem().setSelected(true);
                        break;
                    default:
                        break;
                    }
                    getResultPopupMenu().show(e.getComponent(), e.getX(), e.getY());
                }
            });
        }
        return resultList;
    }

    private class SearchAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            performSearch();
        }
    }

    private class ResultListAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Show takes its own path through showNote. Hide and park become a status change, and
            // choosing the status the note already has returns without calling the controller.
            Status status = null;
            if (e.getSource() == getShowNoteMenuItem()) {
                showNote((Note) resultList.getSelectedValue());
                return;
            } else if (e.getSource() == getHideNoteMenuItem()) {
                status = Status.HIDE;
            } else if (e.getSource() == getParkNoteMenuItem()) {
                status = Status.PARK;
            }
            if (status != null) {
                Note n = (Note) resultList.getSelectedValue();
                if (status == n.getDescriptor()
                               .getStatus()) {
                    return;
                }
                nbCtrl.setStatus(status, ((Note) resultList.getSelectedValue()).getDescriptor());
            }
        }

        /**
         * Used by both the double-click and the Show menu item. It sets SHOW only when needed,
         * then brings the note's window to the front and unrolls its shell.
         */
        private void showNote(Note note) {
            if (note.getDescriptor()
                    .getStatus() != Status.SHOW) {
                nbCtrl.setStatus(Status.SHOW, note.getDescriptor());
            }
            AbstractNoteWindow nw = nbCtrl.getNoteWindow(note.getDescriptor());
            nw.toFront();
            nw.getShellController()
              .setShellRollUp(false);
        }
    }

    /**
     * Tab moves forward with wrap-around, while Shift+Tab stops at the first component. With the
     * order [editor, list], the component after list is index (1+1)%2=0, the editor; the one
     * before editor is index -1, clamped to 0, so the editor again. A component not in the order
     * gives indexOf -1, so forward yields the first component and backward yields index 0 after
     * clamping.
     */
    private class SearchFocusTraversalPolicy extends FocusTraversalPolicy {
        Vector<Component> order;

        public SearchFocusTraversalPolicy(Vector<Component> order) {
            // Copies the given order, so later changes to the caller's vector do not alter the
            // traversal.
            this.order = new Vector<Component>(order.size());
            this.order.addAll(order);
        }

        @Override
        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {

            int idx = (order.indexOf(aComponent) + 1) % order.size();
            return order.get(idx);
        }

        @Override
        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            int idx = order.indexOf(aComponent) - 1;
            if (idx < 0) {
                idx = 0;
            }
            return order.get(idx);
        }

        @Override
        public Component getDefaultComponent(Container focusCycleRoot) {
            return order.get(0);
        }

        @Override
        public Component getLastComponent(Container focusCycleRoot) {
            return order.lastElement();
        }

        @Override
        public Component getFirstComponent(Container focusCycleRoot) {
            return order.get(0);
        }
    }

    /**
     * Produces SearchHits for one query. The query and the options are fixed when the worker is
     * created.
     */
    private class SearchWorker extends SwingWorker<SearchHits, Void> {
        private String curQuery;
        private SearchOptions options;

        public SearchWorker(String query) {
            curQuery = query;
            // The option menu is read here, on the event thread. The store searches every field.
            options = new SearchOptions(getMatchCaseCheckBoxMenuItem().isSelected(),
                    getMatchWordCheckBoxMenuItem().isSelected(), SearchOptions.Field.Any);
        }

        @Override
        protected SearchHits doInBackground() throws Exception {
            // Runs on a worker thread and touches only nbCtrl and this worker's own fields, not
            // the Swing components.
            SearchHits hits = nbCtrl.getSearchManager()
                                    .search(curQuery, options);
            return hits;
        }

        @Override
        protected void done() {
            Cursor origCursor = getCursor();
            try {
                logger.trace("search done");
                // done() also runs for a cancelled worker, and the query field may have moved on.
                // For example, a worker for "ca" that finishes after the user's "cat" set query to
                // "cat" shows nothing.
                if (isCancelled() || !curQuery.equals(query)) {
                    logger.trace("Search was cancelled");
                    return;
                }
                // Shows the wait cursor while the list is refilled; the finally block restores the
                // cursor saved above on every path.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                resultListModel.clear();
                // get() does not block inside done(). It throws ExecutionException if the search
                // threw, in which case the status text is cleared. Returning early above for
                // cancelled workers keeps get() from being reached on them.
                SearchHits hits = get();
                for (Note note : hits.getHits()) {
                    resultListModel.addElement(note);
                }
                // Preselects the first hit so keyboard navigation starts at the top.
                resultList.setSelectedIndex(0);
                showFoundMessage(hits.size());
                // A null searcher tells performSearch that the list on screen matches query, so it
                // can report the count again.
                searcher = null;
                logger.trace("Search list result done.");
            } catch (InterruptedException e) {
                logger.info("Search exited.", e);
                return;
            } catch (ExecutionException e) {
                logger.info("Search exited.", e);
                statusLbl.setText("");
                return;
            } finally {
                setCursor(origCursor);
            }

        }
    }

    private class SearchTimer implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            performSearch();
        }

    }

    /**
     * Blank text clears at once, with no timer, and sets query to "" so that typing the old text
     * again still searches. For example, after "cat", clearing the field and then typing "cat"
     * again differs from "" and runs a new search. Non-blank text shows the searching status and
     * restarts the delay.
     */
    private void searchFieldUpdated() {
        String currentQuery = getSearchInputField().getEditorComponent()
                                                   .getText()
                                                   .trim();
        if (currentQuery.length() == 0) {
            query = currentQuery;
            resultListModel.clear();
            statusLbl.setText("");
        } else {
            statusLbl.setText(Messages.getString("Search.searchingMessage"));
            searchInputTimer.restart();
        }
    }

    /**
     * Shows the hit count, which fills argument {0} of the localized message.
     */
    private void showFoundMessage(int hitCount) {
        // The count fills argument {0} of the localized pattern.
        Object[] msgArgs = { hitCount };
        MessageFormat formatter = new MessageFormat(Messages.getString("Search.searchFoundMessage"));
        statusLbl.setText(formatter.format(msgArgs));
    }

    /**
     * Runs from the timer or Enter. When the text equals query, no search starts and only the
     * status is put back. For example, after "cat" found 3 hits, typing "s" and deleting it within
     * 300 ms shows the searching status, then the timer finds "cat" equal to query with searcher
     * null and shows 3 hits from the model size. If a worker is still running, the searching
     * status stays.
     */
    private void performSearch() {
        String currentQuery = getSearchInputField().getEditorComponent()
                                                   .getText()
                                                   .trim();
        if (currentQuery.equals(query)) {
            // Edits that end on the last query text start no search, so the status set while
            // typing is put back.
            if (searcher == null && query.length() > 0) {
                showFoundMessage(resultListModel.size());
            } else if (searcher != null && searcher.isDone()) {
                statusLbl.setText("");
            }
            return;
        }
        query = currentQuery;
        // cancel(true) may interrupt the worker thread. Its done() still runs, but the isCancelled
        // check there discards its results.
        if (searcher != null) {
            logger.trace("Cancel previous search");
            searcher.cancel(true);
        }
        resultListModel.clear();

        // A blank query ends after the cancel and clear, without starting a worker.
        if (query.length() == 0) {
            statusLbl.setText("");
            return;
        }
        searcher = new SearchWorker(query);
        searcher.execute();
    }

    /**
     * This method initializes searchOptionPopup
     * 
     * @return javax.swing.JPopupMenu
     */
    private JPopupMenu getSearchOptionPopup() {
        if (searchOptionPopup == null) {
            searchOptionPopup = new JPopupMenu();
            // The five field items join no button group, unlike the status items of the result
            // menu, so they toggle independently.
            searchOptionPopup.add(getAnyFieldCheckBoxMenuItem());
            searchOptionPopup.add(getTitleFieldCheckBoxMenuItem());
            searchOptionPopup.add(getContentFieldCheckBoxMenuItem());
            searchOptionPopup.add(getLastModFieldCheckBoxMenuItem());
            searchOptionPopup.add(getDateCreatedFieldCheckBoxMenuItem());
            searchOptionPopup.addSeparator();
            // SearchWorker reads the state of these two items when each search starts, so a change
            // applies from the next query onwards.
            searchOptionPopup.add(getMatchCaseCheckBoxMenuItem());
            searchOptionPopup.add(getMatchWordCheckBoxMenuItem());
        }
        return searchOptionPopup;
    }

    /**
     * This method initializes anyFieldCheckBoxMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getAnyFieldCheckBoxMenuItem() {
        if (anyFieldCheckBoxMenuItem == null) {
            anyFieldCheckBoxMenuItem = new JCheckBoxMenuItem(Messages.getString("Search.searchFieldAnyLabel"));
        }
        return anyFieldCheckBoxMenuItem;
    }

    /**
     * This method initializes titleFieldCheckBoxMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getTitleFieldCheckBoxMenuItem() {
        if (titleFieldCheckBoxMenuItem == null) {
            titleFieldCheckBoxMenuItem = new JCheckBoxMenuItem(Messages.getString("Search.searchFieldTitleLabel"));
        }
        return titleFieldCheckBoxMenuItem;
    }

    /**
     * This method initializes contentFieldCheckBoxMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getContentFieldCheckBoxMenuItem() {
        if (contentFieldCheckBoxMenuItem == null) {
            contentFieldCheckBoxMenuItem = new JCheckBoxMenuItem(Messages.getString("Search.searchFieldContentLabel"));
        }
        return contentFieldCheckBoxMenuItem;
    }

    /**
     * This method initializes lastModFieldCheckBoxMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getLastModFieldCheckBoxMenuItem() {
        if (lastModFieldCheckBoxMenuItem == null) {
            lastModFieldCheckBoxMenuItem = new JCheckBoxMenuItem(Messages.getString("Search.searchFieldLastModLabel"));
        }
        return lastModFieldCheckBoxMenuItem;
    }

    /**
     * This method initializes dateCreatedFieldCheckBoxMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getDateCreatedFieldCheckBoxMenuItem() {
        if (dateCreatedFieldCheckBoxMenuItem == null) {
            dateCreatedFieldCheckBoxMenuItem = new JCheckBoxMenuItem(
                    Messages.getString("Search.searchFieldDateCreatedLabel"));
        }
        return dateCreatedFieldCheckBoxMenuItem;
    }

    /**
     * This method initializes matchCaseCheckBoxMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getMatchCaseCheckBoxMenuItem() {
        if (matchCaseCheckBoxMenuItem == null) {
            matchCaseCheckBoxMenuItem = new JCheckBoxMenuItem(Messages.getString("Search.matchCaseLabel"));
        }
        return matchCaseCheckBoxMenuItem;
    }

    /**
     * This method initializes matchWordCheckBoxMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getMatchWordCheckBoxMenuItem() {
        if (matchWordCheckBoxMenuItem == null) {
            matchWordCheckBoxMenuItem = new JCheckBoxMenuItem(Messages.getString("Search.wholeWordLabel"));
        }
        return matchWordCheckBoxMenuItem;
    }

    /**
     * This method initializes resultPopupMenu
     * 
     * @return javax.swing.JPopupMenu
     */
    private JPopupMenu getResultPopupMenu() {
        if (resultPopupMenu == null) {
            resultPopupMenu = new JPopupMenu();
            resultPopupMenu.add(getShowNoteMenuItem());
            resultPopupMenu.add(getHideNoteMenuItem());
            resultPopupMenu.add(getParkNoteMenuItem());
            // The button group keeps one status item checked, mirroring the note's status.
            // Listeners are added only here, and since the menu is built once, each item has
            // exactly one listener.
            ButtonGroup bgrp = new ButtonGroup();
            bgrp.add(getShowNoteMenuItem());
            bgrp.add(getHideNoteMenuItem());
            bgrp.add(getParkNoteMenuItem());

            getShowNoteMenuItem().addActionListener(resultListAction);
            getHideNoteMenuItem().addActionListener(resultListAction);
            getParkNoteMenuItem().addActionListener(resultListAction);
        }
        return resultPopupMenu;
    }

    /**
     * This method initializes showNoteMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getShowNoteMenuItem() {
        if (showNoteMenuItem == null) {
            showNoteMenuItem = new JCheckBoxMenuItem(Messages.getMessageLabel("showNoteLabel"));
        }
        return showNoteMenuItem;
    }

    /**
     * This method initializes hideNoteMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getHideNoteMenuItem() {
        if (hideNoteMenuItem == null) {
            hideNoteMenuItem = new JCheckBoxMenuItem(Messages.getMessageLabel("hideNoteLabel"));
        }
        return hideNoteMenuItem;
    }

    /**
     * This method initializes parkNoteMenuItem
     * 
     * @return javax.swing.JCheckBoxMenuItem
     */
    private JCheckBoxMenuItem getParkNoteMenuItem() {
        if (parkNoteMenuItem == null) {
            parkNoteMenuItem = new JCheckBoxMenuItem(Messages.getMessageLabel("parkNoteLabel"));
        }
        return parkNoteMenuItem;
    }

    /**
     * With a null parent, the dialog is placed by Swing's default frame rather than over this
     * window.
     */
    private void showNoteNotFoundMessage() {
        JOptionPane.showMessageDialog(null, Messages.getString("Search.noteNotFoundMessage"),
                                      Messages.getString("Search.noteNotFoundTitle"), JOptionPane.INFORMATION_MESSAGE);
    }

}
