/*
 * Wraps a JFrame or JDialog handed in by a subclass and fills it with a search field, a result
 * list and a status label, leaving the actual search to the abstract onQueryChanged and
 * performSearch. The constructors call initialize, which builds the listeners, the result model
 * and then the lazily created components, because each later step needs what the earlier one made.
 * Typing reaches onQueryChanged, Enter or the 300 ms timer reaches performSearch, and
 * double-clicks or the popup menu on the list act on notes through the shared controller via
 * ResultActionListener. Escape closes or hides the window according to its default close
 * operation.
 */
package org.bridemex.globonote.search.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.impl.core.decor.ThumbnailLoader;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.util.DialogShaker;
import org.bridemex.view.WCSearchInputPanel;

/**
 * A base class for the search windows, dialog or frame. Holds a text field for
 * the search input, a result panel, and a status bar.
 */
public abstract class SearchWindow implements WindowConstants {
	/**
	 * Always a JFrame or a JDialog, since only the two constructors assign it; the casts in
	 * initialize and setDefaultCloseOperation2 rely on that.
	 */
	private Window window;

	private JPanel contentPanel = null;

	private JPanel searchPanel = null;

	/**
	 * Runs performSearch when the one-shot search timer fires; subclasses reach the timer through
	 * getTimer.
	 */
	final class SearchTimerListener implements ActionListener {

		private SearchWindow owner;

		private SearchTimerListener(SearchWindow owner) {
			this.owner = owner;
		}

		@Override
		public final void actionPerformed(ActionEvent e) {
			this.owner.performSearch();
		}
	}

	/**
	 * Fixed tab order over a copied list of components, here the search editor followed by the
	 * result list.
	 */
	final class ComponentFocusOrder extends FocusTraversalPolicy {

		private Vector<Component> components;

		public ComponentFocusOrder(Vector<Component> components) {
			this.components = new Vector<Component>(components.size());
			this.components.addAll(components);
		}

		@Override
		public final Component getComponentAfter(Container aContainer,
				Component aComponent) {
			// Forward traversal wraps: with two components, index 1 gives (1 + 1) % 2 = 0, back to
			// the search field. A component not in the list gives indexOf -1, so it moves to index
			// 0.
			int idx = this.components.indexOf(aComponent);
			idx = (idx + 1) % (this.components.size());
			return this.components.get(idx);
		}

		@Override
		public final Component getComponentBefore(Container aContainer,
				Component aComponent) {
			// Backward traversal does not wrap: index 0 becomes -1 and is clamped to 0, so the
			// first component keeps focus; an unknown component also lands on 0.
			int idx = this.components.indexOf(aComponent);
			if (--idx < 0) {
				idx = 0;
			}
			return this.components.get(idx);
		}

		@Override
		public final Component getDefaultComponent(Container aContainer) {
			return this.components.get(0);
		}

		@Override
		public final Component getLastComponent(Container aContainer) {
			return this.components.lastElement();
		}

		@Override
		public final Component getFirstComponent(Container aContainer) {
			return this.components.get(0);
		}
	}

	/**
	 * A class for handling hide, show, park, delete events for items in
	 * the search result panel.
	 */
	final class ResultActionListener implements ActionListener {

		/**
		 * Id of the last already-visible note brought forward by showNote; -1 means none, so the
		 * next request for a visible note shakes it instead of moving it.
		 */
		private int lastNoteId = -1;
		private SearchWindow owner;

		private ResultActionListener(SearchWindow owner) {
			this.owner = owner;
		}

		@Override
		public final void actionPerformed(ActionEvent e) {
			// Only the park branch sets this; show, delete and hide finish and return inside their
			// own branches.
			NoteDescriptor.Status status = null;

			// The show, hide and park branches read the list selection, which showPopup sets to
			// the clicked row before the menu opens.
			if (e.getSource() == this.owner.getShowItem()) {
				NoteMatch match = (NoteMatch) this.owner.resultList
						.getSelectedValue();
				Note note = this.owner.controller.getNote(match.getDescriptor()
						.getId());
				// The match can outlive its note, so a missing note is reported to the user
				// instead of being shown.
				if (note == null) {
					JOptionPane.showMessageDialog(
					        null,
					        Messages.getString("Search.noteNotFoundMessage"),
					        Messages.getString("Search.noteNotFoundTitle"),
					        JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				showNote(note);
				return;
			} else if (e.getSource() == this.owner.getDeleteItem()) {
				int idx = this.owner.getResultList().getSelectedIndex();
				// -1 means nothing is selected, and then nothing is deleted.
				if (idx != -1) {
					NoteMatch match = (NoteMatch) this.owner.resultList
							.getSelectedValue();
					this.owner.controller.deleteNote(match.getDescriptor());
					// The model row is removed by index after the controller deletes the note, so
					// list and store stay in step.
					this.owner.getResultModel().removeAt(idx);
					int size = this.owner.getResultModel().getSize();
					// Keeps a selection near the deleted row: removing index 4 of 5 leaves size 4
					// and selects 3, while removing index 1 selects the item that moved up into 1.
					if (size > 0) {
						this.owner.getResultList().setSelectedIndex(
								Math.min(size - 1, idx));
					}
					this.owner.updateStatusMessage();
				}
				return;
			} else if (e.getSource() == this.owner.getHideItem()) {
				NoteMatch match = (NoteMatch) this.owner.resultList
				        .getSelectedValue();
				// Already hidden notes are left untouched, and onNoteChanged is not called for
				// them.
				if (NoteDescriptor.Status.HIDE == match.getDescriptor().getStatus()) {
					return;
				}
				this.owner.controller.setStatus(NoteDescriptor.Status.HIDE,
				        match.getDescriptor());
				// Hide is the only status change here that notifies subclasses through
				// onNoteChanged.
				this.owner.onNoteChanged(match.getDescriptor());
				return;
			} else if (e.getSource() == this.owner.getParkItem()) {
				status = NoteDescriptor.Status.PARK;
			}

			// handle park action
			if (status != null) {
				NoteMatch match = (NoteMatch) this.owner.resultList
						.getSelectedValue();
				// Setting a status the note already has is skipped.
				if (status == match.getDescriptor().getStatus()) {
					return;
				}
				this.owner.controller.setStatus(status, match.getDescriptor());
			}
		}

		/**
		 * Brings a note's window forward. A hidden or parked note is first switched to SHOW, and
		 * lastNoteId is reset so the next request for it shakes the window.
		 */
		private void showNote(Note note) {
			boolean show = false;

			if (note.getDescriptor().getStatus() != NoteDescriptor.Status.SHOW) {
				this.owner.controller.setStatus(NoteDescriptor.Status.SHOW,
						note.getDescriptor());
				this.lastNoteId = -1;
			} else {
				// The note was already visible, so the user likely cannot find it on screen.
				show = true;
			}
			NoteWindowController noteWindow = this.owner.controller
					.getNoteWindow(note.getDescriptor());
			noteWindow.bringToFront();
			noteWindow.getNoteWindow().setFloating(false);
			if (show) {
				// First request for this visible note shakes its dialog and records the id; a
				// repeated request for the same id moves the window instead.
				if (this.lastNoteId != note.getDescriptor().getId()) {
					DialogShaker.shake((JDialog) noteWindow.getWindowFrame(),
							500, 6, 5);
					this.lastNoteId = note.getDescriptor().getId();
				} else {
					// Places the note right beside the search window: with the search window at
					// x=100, width 400, the note goes to x=500 at the same top y, keeping its
					// stored size.
					Rectangle bounds = note.getPreference().getBounds();
					Rectangle parentBounds = this.owner.window.getBounds();
					bounds.x = parentBounds.x + parentBounds.width;
					bounds.y = parentBounds.y;
					noteWindow.setProperty("bounds", bounds, true);
				}
			}
		}
	}

	final class SearchActionListener implements ActionListener {

		private SearchWindow owner;

		private SearchActionListener(SearchWindow owner) {
			this.owner = owner;
		}

		@Override
		public final void actionPerformed(ActionEvent e) {
			this.owner.performSearch();
		}
	}

	/**
	 * Created lazily in getResultList, which buildContentPane reaches during initialize.
	 */
	private JList resultList = null;
	private final INotebookController controller;
	private SearchActionListener searchActionListener = null;
	/**
	 * The single model instance shared with resultList; initialize creates it before the list is
	 * built so setModel receives it.
	 */
	private SearchResultListModel resultModel;
	private JPopupMenu popupMenu = null;
	private JCheckBoxMenuItem showItem = null;
	private JCheckBoxMenuItem hideItem = null;
	private JCheckBoxMenuItem parkItem = null;
	private JMenuItem deleteItem = null;
	private ResultActionListener resultActionListener;
	/**
	 * Non-repeating, with a 300 ms delay, so restarting it on each keystroke leads to one search
	 * after typing pauses.
	 */
	private Timer searchTimer;
	private JLabel statusLabel = null;

	private JScrollPane resultScrollPane = null;
	private WCSearchInputPanel searchInput = null;

	public SearchWindow(JFrame frame, INotebookController controller,
			String title) {
		this.window = frame;
		frame.setTitle(title);
		this.controller = controller;

		initialize();
	}

	public SearchWindow(JDialog dialog, INotebookController controller,
			String title) {
		this.window = dialog;
		dialog.setTitle(title);
		this.controller = controller;

		initialize();
	}

	/**
	 * Order matters. searchActionListener and resultModel must exist before buildContentPane,
	 * because getSearchInput registers the listener and getResultList installs the model. The tab
	 * order needs searchInput and resultList, which buildContentPane creates.
	 */
	protected void initialize() {
		this.searchTimer = new Timer(300, new SearchTimerListener(this));
		this.searchTimer.setRepeats(false);

		this.resultActionListener = new ResultActionListener(this);

		this.searchActionListener = new SearchActionListener(this);
		this.resultModel = new SearchResultListModel();

		int closeOperation;

		if (this.window instanceof JDialog) {
			final JDialog dialog = (JDialog) this.window;
			dialog.setContentPane(buildContentPane());
			dialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
			// Read once here; the escape action keeps this value, so later calls to
			// setDefaultCloseOperation2 do not change what Escape does.
			closeOperation = dialog.getDefaultCloseOperation();
		} else {
			final JFrame dialog = (JFrame) this.window;
			dialog.setContentPane(buildContentPane());
			dialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
			closeOperation = dialog.getDefaultCloseOperation();
		}

		// setup the tab order
		Vector<Component> vc = new Vector<Component>();
		vc.add(this.searchInput.getEditorComponent());
		vc.add(this.resultList);
		this.window.setFocusTraversalPolicy(new ComponentFocusOrder(vc));

		// Floor on the window size so the field, list and status label stay usable.
		this.window.setMinimumSize(new Dimension(200, 175));

		/*
		 * setup <esc> to close dialog.
		 */
		final KeyStroke escCode = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
				false);
		// Bound to the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child has
		// focus.
		final AbstractAction escapeAction = new AbstractAction() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				// handle <esc> in search field
				if (!SearchWindow.this.getSearchInput().getEditorComponent().getText().trim().equals("") && !SearchWindow.this.getResultList().isFocusOwner()) {
					return;
				}
				// Close operations other than dispose or hide make Escape do nothing.
				if (closeOperation == JDialog.DISPOSE_ON_CLOSE) {
					SearchWindow.this.close();
				} else if (closeOperation == JDialog.HIDE_ON_CLOSE) {
					SearchWindow.this.setVisible2(false);
				}
			}
		};
		((RootPaneContainer) this.window).getRootPane().getInputMap(
				JComponent.WHEN_IN_FOCUSED_WINDOW).put(escCode, "ESCAPE");
		((RootPaneContainer) this.window).getRootPane().getActionMap()
				.put("ESCAPE", escapeAction);
	}

	/**
	 * @return the controller
	 */
	protected final INotebookController getController() {
		return this.controller;
	}

	/**
	 * @return the searchTimer
	 */
	protected final Timer getTimer() {
		return this.searchTimer;
	}

	/**
	 * @return the statusLabel
	 */
	protected final JLabel getStatusLabel() {
		return this.statusLabel;
	}

	/**
	 * This method initializes contentPanel.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel buildContentPane() {
		// Built once; later calls return the same panel.
		if (this.contentPanel == null) {
			this.contentPanel = new JPanel();
			this.contentPanel.setLayout(new BorderLayout());
			this.contentPanel.add(this.getSearchPanel(), BorderLayout.CENTER);
		}
		return this.contentPanel;
	}

	/**
	 * This method initializes searchPanel.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSearchPanel() {
		// One-column grid: search input in row 0 stretched across, the result scroll pane in row 1
		// taking all spare space, and the status label in row 2 anchored left.
		if (this.searchPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(0, 0, 0, 0);

			gridBagConstraints1.gridy = 2;
			// The status label is only created here, so updateStatusMessage must not run before
			// initialize.
			this.statusLabel = new JLabel();
			this.statusLabel.setFont(new Font("Dialog", Font.PLAIN, 11));

			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.gridy = 1;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.weighty = 1.0;
			gridBagConstraints12.insets = new Insets(0, 0, 3, 0);
			gridBagConstraints12.gridx = 0;

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.insets = new Insets(0, 0, 2, 0);
			gridBagConstraints2.gridy = 0;
			this.searchPanel = new JPanel();
			this.searchPanel.setLayout(new GridBagLayout());
			this.searchPanel.add(this.getSearchInput(), gridBagConstraints2);
			this.searchPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5,
					5));
			this.searchPanel.add(getResultScrollPane(), gridBagConstraints12);
			this.searchPanel.add(this.statusLabel, gridBagConstraints1);
		}
		return this.searchPanel;
	}

	/**
	 * This method initializes searchInput
	 * 
	 * @return new or existing WCSearchInputPanel
	 */
	protected final WCSearchInputPanel getSearchInput() {

		// Created once. The editor listeners are attached only on that first call, so they are
		// never registered twice.
		if (this.searchInput == null) {
			this.searchInput = new WCSearchInputPanel();
			this.searchInput.setEditorFont(new Font("Dialog", Font.BOLD, 14));
			this.searchInput.setSearchOptionToolTipText(Messages
			        .getString("Search.searchTooltip"));

			final JTextField editor = this.searchInput.getEditorComponent();
			// Enter in the field runs performSearch at once, without the timer delay.
			editor.addActionListener(this.searchActionListener);
			editor.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public final void removeUpdate(DocumentEvent e) {
					onQueryChanged();
				}

				@Override
				public final void insertUpdate(DocumentEvent e) {
					onQueryChanged();
				}

				// Attribute changes do not alter the query text, so they do not trigger a search.
				@Override
				public final void changedUpdate(DocumentEvent e) {
					// ignored
				}
			});

			editor.addFocusListener(new FocusAdapter() {

				@Override
				public final void focusGained(FocusEvent e) {
					// Selecting all on focus lets the next keystroke replace the previous query.
					editor.selectAll();
				}
			});
		}
		return this.searchInput;
	}

	/**
	 * Callback indicating the query string has changed.
	 * 
	 * @see {@link WCSearchInputPanel}
	 */
	protected abstract void onQueryChanged();

	/**
	 * Initiate the search and load the result panel. The implementing
	 * subclasses determine how the results are filtered, or
	 * what results are needed.
	 */
	protected abstract void performSearch();

	/**
	 * This method initializes resultList
	 * 
	 * @return javax.swing.JList
	 */
	protected final JList getResultList() {
		if (this.resultList == null) {
			this.resultList = new JList();
			// WIDE view mode, with thumbnails supplied by the shared ThumbnailLoader.
			this.resultList.setCellRenderer(new SearchResultCellRenderer(
					this.resultList, ThumbnailLoader.getInstance(),
					SearchResultPanel.ViewMode.WIDE));
			this.resultList.setModel(this.resultModel);
			// A prototype value lets JList size every cell from one sample instead of measuring
			// each match.
			this.resultList.setPrototypeCellValue(new NoteMatch(
					new NoteDescriptor(true)));
			this.resultList.addMouseListener(new MouseAdapter() {
				@Override
				public final void mouseClicked(MouseEvent me) {
					// Only a left-button double-click opens a note; single clicks just select.
					if (me.getClickCount() == 2
							&& SwingUtilities.isLeftMouseButton(me)) {
						final int idx = SearchWindow.this.resultList
								.locationToIndex(me.getPoint());
						// locationToIndex returns the nearest row, so -1 only occurs for an empty
						// list.
						if (idx < 0) {
							return;
						}
						final NoteMatch match = (NoteMatch) SearchWindow.this.resultList
								.getModel().getElementAt(idx);
						final Note note = SearchWindow.this.controller
								.getNote(match.getDescriptor().getId());
						if (note == null) {
							JOptionPane.showMessageDialog(
							        null,
							        Messages.getString("Search.noteNotFoundMessage"),
							        Messages.getString("Search.noteNotFoundTitle"),
							        JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						SearchWindow.this.resultActionListener.showNote(note);
					}
				}

				@Override
				public final void mousePressed(MouseEvent e) {
					if (e.isPopupTrigger()) {
						showPopup(e);
					}
				}

				@Override
				public final void mouseReleased(MouseEvent e) {
					if (e.isPopupTrigger()) {
						showPopup(e);
					}
				}

				private void showPopup(MouseEvent me) {

					final int row = SearchWindow.this.resultList
							.locationToIndex(me.getPoint());
					if (row < 0) {
						return;
					}
					// Selecting the row makes it the target that ResultActionListener reads
					// through getSelectedValue.
					SearchWindow.this.resultList.setSelectedIndex(row);

					final NoteMatch match = (NoteMatch) SearchWindow.this.resultList
					        .getModel().getElementAt(row);
					// The note may have been removed since the search, so the menu is not shown
					// for a stale match.
					if (SearchWindow.this.controller.getNoteDescriptor(match
							.getDescriptor().getId()) == null) {
						JOptionPane.showMessageDialog(
						        null,
						        Messages.getString("Search.noteNotFoundMessage"),
						        Messages.getString("Search.noteNotFoundTitle"),
						        JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// select the status name
					SearchWindow.this.getParkItem().setEnabled(true);
					// Marks the current status in the menu; a hidden note cannot be parked, so
					// park is disabled for it.
					switch (match.getDescriptor().getStatus()) {
					case HIDE:
						SearchWindow.this.getHideItem().setSelected(true);
						SearchWindow.this.getParkItem().setEnabled(false);
						break;
					case SHOW:
						SearchWindow.this.getShowItem().setSelected(true);
						break;
					case PARK:
						SearchWindow.this.getParkItem().setSelected(true);
						break;
					default:
					}
					// Locked notes cannot be deleted from the menu.
					SearchWindow.this.getDeleteItem().setEnabled(
							!match.getDescriptor().isLocked());
					// The menu and its listeners are set up only on the first popup, so repeated
					// popups do not add duplicate listeners.
					if (SearchWindow.this.popupMenu == null) {
						SearchWindow.this.popupMenu = new JPopupMenu();

						// create the popup menu, add listeners
						SearchWindow.this.popupMenu
								.add(SearchWindow.this.getShowItem());
						SearchWindow.this.popupMenu
								.add(SearchWindow.this.getHideItem());
						SearchWindow.this.popupMenu
								.add(SearchWindow.this.getParkItem());
						SearchWindow.this.popupMenu.addSeparator();
						SearchWindow.this.popupMenu
								.add(SearchWindow.this.getDeleteItem());

						// Grouping makes the three status items mutually exclusive, so marking one
						// in the switch above clears the others.
						final ButtonGroup actionGroup = new ButtonGroup();
						actionGroup.add(SearchWindow.this.getShowItem());
						actionGroup.add(SearchWindow.this.getHideItem());
						actionGroup.add(SearchWindow.this.getParkItem());

						SearchWindow.this.getShowItem().addActionListener(
								SearchWindow.this.resultActionListener);
						SearchWindow.this.getHideItem().addActionListener(
								SearchWindow.this.resultActionListener);
						SearchWindow.this.getParkItem().addActionListener(
								SearchWindow.this.resultActionListener);
						SearchWindow.this.getDeleteItem().addActionListener(
								SearchWindow.this.resultActionListener);
					}
					SearchWindow.this.popupMenu.show(me.getComponent(),
							me.getX(), me.getY());
				}
			});
		}
		return this.resultList;
	}

	/**
	 * Set the status message based on the current match set in the result
	 * model.
	 */
	protected void updateStatusMessage() {
		// The status text is formatted with the current number of rows in the model.
		this.statusLabel.setText(Messages.getFormattedString("Search.searchFoundMessage",
				new Object[] { this.resultModel.getSize() }));
	}

	/**
	 * This method initializes resultScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getResultScrollPane() {
		if (this.resultScrollPane == null) {
			this.resultScrollPane = new JScrollPane();
			this.resultScrollPane.setViewportView(getResultList());
			// With no horizontal scrolling, cells are laid out to the viewport width.
			this.resultScrollPane
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return this.resultScrollPane;
	}

	/**
	 * @return the resultModel
	 */
	protected final SearchResultListModel getResultModel() {
		return this.resultModel;
	}

	/**
	 * This method initializes showItem
	 * 
	 * @return javax.swing.JCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getShowItem() {
		if (this.showItem == null) {
			this.showItem = new JCheckBoxMenuItem(
			        Messages.getCommonString("showNoteLabel"));
		}
		return this.showItem;
	}

	/**
	 * This method initializes hideItem
	 * 
	 * @return javax.swing.JCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getHideItem() {
		if (this.hideItem == null) {
			this.hideItem = new JCheckBoxMenuItem(
			        Messages.getCommonString("hideNoteLabel"));
		}
		return this.hideItem;
	}

	/**
	 * This method initializes parkItem
	 * 
	 * @return javax.swing.JCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getParkItem() {
		if (this.parkItem == null) {
			this.parkItem = new JCheckBoxMenuItem(
			        Messages.getCommonString("parkNoteLabel"));
		}
		return this.parkItem;
	}

	/**
	 * This method initializes deleteItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getDeleteItem() {
		if (this.deleteItem == null) {
			this.deleteItem = new JMenuItem(
			        Messages.getCommonString("deleteNoteLabel"));
		}
		return this.deleteItem;
	}

	/**
	 * Called when a note's status has changed.
	 */
	protected void onNoteChanged(NoteDescriptor descriptor) {
		// do nothing
	}

	/**
	 * @return the frame
	 */
	public final Window getWindow() {
		return this.window;
	}

	/**
	 * Show or hide this window.
	 * 
	 * @see Component#setVisible()
	 * @param visible
	 *            show or hide
	 */
	public void setVisible2(boolean visible) {
		this.window.setVisible(visible);
	}

	/**
	 * Set the position of the window.
	 * 
	 * @param point
	 *            the upper left corner of the window
	 * @see Component#setLocation()
	 */
	public final void setLocation(Point point) {
		this.window.setLocation(point);
	}

	/**
	 * Set the default close option.
	 * 
	 * @see  JDialog#setDefaultCloseOperation(int)
	 * @see JFrame#setDefaultCloseOperation(int)
	 * @param operation
	 *            the default close operation to use on window close
	 * 
	 */
	public final void setDefaultCloseOperation2(int operation) {
		// Window has no default close operation, so the call goes to whichever of the two types
		// was passed to the constructor.
		if (this.window instanceof JDialog) {
			((JDialog) this.window).setDefaultCloseOperation(operation);
			return;
		}
		((JFrame) this.window).setDefaultCloseOperation(operation);
	}

	/**
	 * Set the window size.
	 * 
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @see Component#setSize()
	 */
	public final void setSize2(int width, int height) {
		this.window.setSize(width, height);
	}

	/**
	 * Set the window icon.
	 * 
	 * @param img
	 *            the Image to display as the icon when iconified
	 *            in the system taskbar
	 * @see Window#setIconImage()
	 */
	public final void setIconImage2(Image img) {
		this.window.setIconImage(img);
	}

	/**
	 * Bring the window to front.
	 * 
	 * @see Window#toFront()
	 */
	public final void bringToFront() {
		this.window.toFront();
	}

	/**
	 * Closes (and destroys) the window.
	 * 
	 * @see Window#dispose()
	 */
	public void close() {
		this.window.dispose();
	}
}
