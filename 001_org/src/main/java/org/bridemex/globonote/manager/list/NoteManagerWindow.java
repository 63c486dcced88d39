/*
 * Builds the note manager frame: a toolbar with an always-on-top toggle, a filter tree on the left
 * with an optional donate panel, a search field over a result list that can swap to a "no notes"
 * message, and a right-hand area that shows a placeholder label, one note editor or tabs of
 * editors. Components are made lazily by their getters, and the constructor's layout calls set the
 * creation order. setManagerListener wires one controller into the tree, result list, popup menus
 * and window; refresh unwires it, and clearSelection tears down the tree and list. setFilter
 * records the shown cards in listCard and mainCard, and the note, tab and selection methods branch
 * on mainCard.
 */
package org.bridemex.globonote.manager.list;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.Preferences2;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.manager.FilterType;
import org.bridemex.globonote.manager.IFilterInfo;
import org.bridemex.globonote.manager.event.ManagerListener;
import org.bridemex.globonote.manager.event.TabChangeListener;
import org.bridemex.view.WCSearchInputPanel;

/**
 * Most UI fields stay null until their getter first runs; each getter then builds, configures and
 * caches the component, so later calls return the same instance.
 */
public class NoteManagerWindow extends BaseManagerFrame {

	private JToolBar toolBar;
	private JToggleButton ontopButton;
	private JSplitPane mainSplitPane;
	private JScrollPane treeScrollPane;
	private JTree tree;
	private JSplitPane rightSplitPane;
	private JPanel leftPanel;
	private JPanel searchHolder;
	private JScrollPane listScrollPane;
	private SearchResultList noteList;
	private NoteEditorPanel notePanel;
	private JPanel treeContainer;
	private JPanel adContainer;
	private JPanel cardPanel;
	private JPanel aboutPanel;
	private ActionHandler actionHandler;

	private ManagerListener controller;
	private WCSearchInputPanel searchInput;

	private JPanel listCards;
	private JPanel emptyPanel;
	private JLabel emptyLabel;

	private NoteTabbedPane noteTabs;
	/**
	 * Last key passed to setFilter in the 0-9 range; after construction it is 0, the "no notes"
	 * card.
	 */
	private short listCard;
	/**
	 * Last key passed to setFilter in the 10-19 range: 10 is the about label, 11 the single note
	 * editor and 12 the editor tabs. After construction it is 10.
	 */
	private short mainCard;
	/**
	 * Package-visible so DonateLabelListener can change its cursor.
	 */
	JLabel donateLabel;
	/**
	 * Package-visible so WebsiteLabelListener can change its cursor.
	 */
	JLabel aboutLabel;
	private NotePopupProvider contextMenu;
	private SearchOptionMenuProvider searchOptionMenu;

	public NoteManagerWindow() {

		// Created first because getToggleButton and getSearchInput register this handler while the
		// layout below is built.
		actionHandler = new ActionHandler();
		// Must exist before the list is built: getToolbar passes contextMenu into
		// SearchResultList when the layout is created below.
		contextMenu = new NoteManagerMenuProvider();
		// Its popup menu is attached to the search field once the layout exists, at the end of the
		// constructor.
		searchOptionMenu = new SearchOptionMenuProvider();
		setTitle(Messages.getString("NoteManagerWindow.title"));
		setBounds(100, 100, 835, 504);
		// Application-modal dialogs do not block this window.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImage(AppContext.getIcon());
		{
			{
				getContentPane().add(getToolBar(), BorderLayout.NORTH);
			}
		}
		{
			{
				// Building the main split pane runs nearly every other getter: tree, donate panel,
				// search field, result list and the three right-hand cards.
				getContentPane().add(getMainSplitPane(), BorderLayout.CENTER);
			}
		}
		 getSearchInput().setSearchOptionMenu(this.searchOptionMenu.getPopupMenu());
	}

	@Override
	public void setManagerListener(ManagerListener listener) {
		// Stored for the search-field and Enter handlers, which call it directly, so it must be
		// set before the user types or presses Enter there.
		this.controller = listener;
		this.contextMenu.setPopupTarget(listener);
		this.searchOptionMenu.setManager(listener);
		getNoteTree().addTreeSelectionListener(listener);
		getNoteTree().addTreeWillExpandListener(listener);
		TransferHandler th = listener.getTransferHandler();
		// With a transfer handler, the result list becomes a drag source and tree nodes become
		// drop targets, so notes can be dragged from the list onto a tree node; without one, no
		// drag setup is done.
		if (th != null) {
			getNoteTree().setTransferHandler(th);
			getNoteTree().setDropMode(DropMode.ON);
			getToolbar().setDragEnabled(true);
			this.getToolbar().setTransferHandler(th);
		}

		this.getToolbar().getSelectionModel().addListSelectionListener(listener);
		this.addWindowListener(listener);
	}

	@Override
	public void refresh() {

		// Undoes the registrations made in setManagerListener except the transfer handler and drag
		// settings, and leaves controller null.
		contextMenu.setPopupTarget(null);
		this.searchOptionMenu.setManager(null);
		getNoteTree().removeTreeSelectionListener(this.controller);
		getNoteTree().removeTreeWillExpandListener(this.controller);

		this.getToolbar().getSelectionModel().removeListSelectionListener(this.controller);
		this.removeWindowListener(this.controller);
		this.controller = null;

	}

	@Override
	public void clearSelection() {

		// Order matters below: each scroll pane is removed through its getter while the field
		// still holds it, and only then set to null; nulling first would make the getter build a
		// new, unattached pane. Getters called after this build fresh components that are not in
		// the layout.
		searchOptionMenu = null;
		contextMenu = null;
		this.getSearchInput().setSearchOptionMenu(null);
		// An empty model with a bare root replaces the controller's data before the tree is
		// dropped.
		getNoteTree().setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
		getLeftContainer().remove(getTreeScrollPane());
		treeScrollPane = null;
		tree = null;

		getToolbar().dispose();

		getListCardPanel().remove(getListScrollPane());
		listScrollPane = null;
		noteList = null;
	}

	/**
	 * Builds the JToolBar holding the always-on-top toggle; getToolbar, differing only in letter
	 * case, returns the result list.
	 */
	private JToolBar getToolBar() {

		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.add(getToggleButton());
		}

		return toolBar;

	}

	private JSplitPane getMainSplitPane() {

		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane();
			mainSplitPane.setLeftComponent(getLeftContainer());
			mainSplitPane.setRightComponent(getRightSplitPane());
			// The left tree area starts 150 pixels wide and can be collapsed with the one-touch
			// arrows.
			mainSplitPane.setDividerLocation(150);
			mainSplitPane.setOneTouchExpandable(true);
		}

		return mainSplitPane;

	}

	private JSplitPane getRightSplitPane() {

		if (rightSplitPane == null) {
			rightSplitPane = new JSplitPane();
			rightSplitPane.setLeftComponent(getLeftPanel());
			rightSplitPane.setRightComponent(getCardPanel());
			// Within the right pane, the search and result column starts 260 pixels wide and the
			// note cards take the rest.
			rightSplitPane.setDividerLocation(260);
		}

		return rightSplitPane;

	}

	private JPanel getLeftPanel() {

		if (leftPanel == null) {

			leftPanel = new JPanel();
			GridBagLayout gbl_leftPanel = new GridBagLayout();
			gbl_leftPanel.rowWeights = new double[] { 0.0, 0.0 };
			gbl_leftPanel.columnWeights = new double[] { 1.0 };
			leftPanel.setLayout(gbl_leftPanel);
			{
				GridBagConstraints gbc_searchHolder = new GridBagConstraints();
				gbc_searchHolder.anchor = GridBagConstraints.NORTHWEST;
				gbc_searchHolder.insets = new Insets(2, 2, 2, 0);
				// The search row has no vertical weight, so it keeps its preferred height while
				// the list cards in row 1 take all extra height.
				gbc_searchHolder.fill = GridBagConstraints.BOTH;
				gbc_searchHolder.gridx = 0;
				gbc_searchHolder.gridy = 0;
				leftPanel.add(getSearchHolder(), gbc_searchHolder);
			}
			{
				GridBagConstraints gbc_listCards = new GridBagConstraints();
				gbc_listCards.weighty = 1d;
				gbc_listCards.weightx = 1d;
				gbc_listCards.fill = GridBagConstraints.BOTH;
				gbc_listCards.gridx = 0;
				gbc_listCards.gridy = 1;
				leftPanel.add(getListCardPanel(), gbc_listCards);
			}
		}

		return leftPanel;

	}

	private JPanel getSearchHolder() {

		if (searchHolder == null) {

			searchHolder = new JPanel();
			GridBagLayout gbl_searchHolder = new GridBagLayout();
			searchHolder.setLayout(gbl_searchHolder);
			GridBagConstraints gbc_searchInput = new GridBagConstraints();
			gbc_searchInput.weightx = 1d;
			gbc_searchInput.fill = GridBagConstraints.HORIZONTAL;
			gbc_searchInput.gridx = 0;
			gbc_searchInput.gridy = 0;
			searchHolder.add(getSearchInput(), gbc_searchInput);
		}

		return searchHolder;

	}

	@Override
	public JToggleButton getToggleButton() {

		if (ontopButton == null) {
			ontopButton = new JToggleButton("");
			ontopButton.setFocusTraversalKeysEnabled(false);
			ontopButton.setFocusable(false);
			ontopButton.setFocusPainted(false);
			ontopButton.setToolTipText(Messages.getString("NoteManagerWindow.alwaysOnTop"));
			ontopButton.setIcon(
					new ImageIcon(NoteManagerWindow.class.getResource("/org/bridemex/globonote/resources/icons/ontopSmall.png")));
			ontopButton.addActionListener(actionHandler);
		}

		return ontopButton;

	}

	private JScrollPane getTreeScrollPane() {

		if (treeScrollPane == null) {
			treeScrollPane = new JScrollPane();
			treeScrollPane.setViewportView(getNoteTree());
		}

		return treeScrollPane;

	}

	private JPanel getLeftContainer() {

		if (treeContainer == null) {

			treeContainer = new JPanel();
			GridBagLayout gbl_panel_1 = new GridBagLayout();
			treeContainer.setLayout(gbl_panel_1);
			{
				GridBagConstraints gbc_scrollPane = new GridBagConstraints();
				gbc_scrollPane.insets = new Insets(0, 0, 0, 0);
				gbc_scrollPane.gridx = 0;
				gbc_scrollPane.gridy = 0;
				gbc_scrollPane.weighty = 1d;
				gbc_scrollPane.weightx = 1d;
				gbc_scrollPane.fill = GridBagConstraints.BOTH;
				treeContainer.add(getTreeScrollPane(), gbc_scrollPane);
			}

			// donate panel, shown until the user has followed the donate link

			boolean hideAds = Preferences2.getInstance().getBoolean("NoteManager.hideAds", false);
			// The preference is read only when this container is first built, so a value stored by
			// DonateLabelListener takes effect the next time a window is built.
			if (!hideAds) {
				GridBagConstraints gbc_panel = new GridBagConstraints();
				gbc_panel.fill = GridBagConstraints.BOTH;
				gbc_panel.gridx = 0;
				gbc_panel.gridy = 1;
				treeContainer.add(getAdsenseContainer(), gbc_panel);
			}
		}

		return treeContainer;
	}

	private JPanel getAdsenseContainer() {

		if (adContainer == null) {
			adContainer = new JPanel();
			// Created once and shared; DonateLabelListener reaches it through the package-visible
			// field.
			if (donateLabel == null) {
				donateLabel = new JLabel("");
				donateLabel.setIcon(new ImageIcon(
						NoteManagerWindow.class.getResource("/org/bridemex/globonote/resources/icons/btn_donate_SM.gif")));
				donateLabel.setToolTipText(Messages.getString("AboutDialog.donateLbl.toolTipText"));
				donateLabel.setIcon(new ImageIcon(
						getClass().getResource("/org/bridemex/globonote/resources/icons/btn_donate_SM.gif")));
				donateLabel.setText("");
				donateLabel.addMouseListener(new DonateLabelListener(this));
			}
			adContainer.add(donateLabel);
		}

		return adContainer;

	}

	@Override
	public JTree getNoteTree() {

		if (tree == null) {
			tree = new JTree();
			tree.setRootVisible(false);
			tree.setExpandsSelectedPaths(true);
			// Single selection means the popup below always applies to one node.
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			tree.addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent event) {
					// Both pressed and released are checked because platforms differ on which of
					// the two events is the popup trigger.
					if (event.isPopupTrigger()) {
						showPopupMenu(event);
					}
				}

				@Override
				public void mouseReleased(MouseEvent event) {
					if (event.isPopupTrigger()) {
						showPopupMenu(event);
					}
				}

				private void showPopupMenu(MouseEvent event) {

					// A right-click first selects the node under the pointer, so the menu acts on
					// that node.
					TreePath oth = getNoteTree().getPathForLocation(event.getX(), event.getY());

					if (oth != null) {
						getNoteTree().setSelectionPath(oth);
					}

					TreePath path = getNoteTree().getSelectionPath();

					// Reference comparison: the menu goes on only when the current selection is
					// the very path found under the pointer. Example: right-click on empty space
					// with a node still selected gives oth null and path non-null, so no menu;
					// with nothing selected both are null and the next check returns.
					if (path != oth) {
						return;
					}

					if (path == null) {
						return;
					}

					DefaultMutableTreeNode mtNode = ((DefaultMutableTreeNode) path.getLastPathComponent());
					// Every node's user object must be an IFilterInfo, or this cast throws.
					IFilterInfo filter = (IFilterInfo) mtNode.getUserObject();

					// Only group nodes with an id other than -1 get the menu; other filter types
					// and id -1 are skipped.
					if (filter.getFilterType() != FilterType.Group || filter.getId() == -1) {
						return;
					}

					contextMenu.getNotePopupMenu().show(event.getComponent(), event.getX(), event.getY());

				}
			});
		}

		return tree;
	}

	private JScrollPane getListScrollPane() {

		if (listScrollPane == null) {
			// The scroll pane wraps the SearchResultList from getToolbar.
			listScrollPane = new JScrollPane(getToolbar());
		}

		return listScrollPane;

	}
	

	@Override
	public SearchResultList getToolbar() {
		
		if (noteList == null) {
			// The list takes contextMenu at creation, so contextMenu must exist first; after
			// clearSelection it would get null.
			noteList = new SearchResultList(contextMenu);
		}

		return noteList;

	}

	private NoteEditorPanel getNotePanel() {

		if (notePanel == null) {
			notePanel = new NoteEditorPanel();
		}

		return notePanel;

	}

	private JPanel getCardPanel() {

		if (cardPanel == null) {

			cardPanel = new JPanel();
			cardPanel.setLayout(new CardLayout());
			{
				{
					{
						// Card keys are the decimal strings of 10, 11 and 12, which setFilter
						// rebuilds with Short.toString.
						cardPanel.add(getAboutPanel(), Short.toString((short) 10));
					}
				}
			}
			cardPanel.add(getNotePanel(), Short.toString((short) 11));
			cardPanel.add(getNoteTabs(), Short.toString((short) 12));

			// setFilter calls getCardPanel again, but cardPanel is already set, so this does not
			// recurse; it shows the about card and sets mainCard to 10.
			setFilter((short) 10);

		}

		return cardPanel;

	}

	private JPanel getAboutPanel() {

		if (aboutPanel == null) {

			aboutPanel = new JPanel();
			GridBagLayout gbl_aboutPanel = new GridBagLayout();
			aboutPanel.setLayout(gbl_aboutPanel);
			GridBagConstraints gbc_aboutLabel = new GridBagConstraints();
			gbc_aboutLabel.gridx = 0;
			gbc_aboutLabel.gridy = 0;
			if (aboutLabel == null) {
				aboutLabel = new JLabel("GloboNote");
				aboutLabel.setToolTipText(Messages.getString("AboutDialog.visitUrlLabel.toolTipText"));
				aboutLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
				aboutLabel.setForeground(UIManager.getColor("Panel.background").darker());
				// The label text is the product name drawn in a darker shade of the panel
				// background; WebsiteLabelListener makes it open the home page on release.
				aboutLabel.setHorizontalAlignment(JLabel.CENTER);
				aboutLabel.addMouseListener(new WebsiteLabelListener(this));
			}
			aboutPanel.add(aboutLabel, gbc_aboutLabel);
		}

		return aboutPanel;

	}

	private WCSearchInputPanel getSearchInput() {

		if (searchInput == null) {
			searchInput = new WCSearchInputPanel();
			searchInput.setSearchOptionToolTipText("Search and Display Options");
			JTextField editor = searchInput.getEditorComponent();

			editor.addActionListener(actionHandler);

			// Every insert or removal in the search text calls controller.onWindowClosed,
			// including changes made by setText in addGroup; changedUpdate, which covers attribute
			// changes, does nothing.
			editor.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent e) {
					controller.onWindowClosed();

				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					controller.onWindowClosed();

				}

				@Override
				public void changedUpdate(DocumentEvent e) {

				}
			});

			editor.addFocusListener(new FocusAdapter() {

				@Override
				public void focusGained(FocusEvent e) {
					// Selecting all on focus lets a new query replace the old text as soon as the
					// user types.
					editor.selectAll();
				}

			});

		}

		return searchInput;

	}

	private JPanel getListCardPanel() {

		if (listCards == null) {

			listCards = new JPanel();
			listCards.setLayout(new CardLayout(0, 0));

			// CardLayout first shows the earliest added card, the result list, so setFilter(0)
			// below switches to the "no notes" card instead.
			listCards.add(getListScrollPane(), Short.toString((short) 1));

			listCards.add(getEmptyPanel(), Short.toString((short) 0));
			setFilter((short) 0);
		}

		return listCards;

	}

	// cards 0-9 belong to the list panel, cards 10-19 to the note panel
	@Override
	public void setFilter(short index) {

		// An index outside 0-19 changes nothing. Example: setFilter(11) skips the first range,
		// shows key "11", the single editor, and sets mainCard to 11 while listCard stays as it
		// was. A key in range with no card added still gets recorded, but CardLayout shows nothing
		// new for it.
		if (index >= 0 && index <= 9) {
			CardLayout cl = (CardLayout) getListCardPanel().getLayout();
			cl.show(getListCardPanel(), Short.toString(index));
			listCard = index;
			return;
		}

		if (index >= 10 && index <= 19) {
			JPanel panel = getCardPanel();
			CardLayout cl = (CardLayout) panel.getLayout();
			cl.show(getCardPanel(), Short.toString(index));
			mainCard = index;
			return;
		}

	}

	
	@Override
	public boolean isFilterEnabled(short index) {

		// The two ranges do not overlap, so matching either field is enough. Example: right after
		// construction listCard is 0 and mainCard is 10, so isFilterEnabled(12) is false.
		if (listCard == index || mainCard == index) {
			return true;
		}

		return false;
	}

	

	private JPanel getEmptyPanel() {

		if (emptyPanel == null) {

			emptyPanel = new JPanel();
			// The list background color keeps this card matching the result list it replaces; the
			// one-cell grid centers the label.
			emptyPanel.setBackground(UIManager.getColor("List.background"));
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWeights = new double[] { 0.0 };
			gridBagLayout.rowWeights = new double[] { 0.0 };
			emptyPanel.setLayout(gridBagLayout);
			{
				{
					GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
					gbc_lblNewLabel_1.gridx = 0;
					gbc_lblNewLabel_1.gridy = 0;
					emptyPanel.add(getEmptyLabel(), gbc_lblNewLabel_1);
				}
			}

		}

		return emptyPanel;

	}

	private JLabel getEmptyLabel() {

		if (emptyLabel == null) {
			emptyLabel = new JLabel(Messages.getString("NoteManagerWindow.lblNoNotesFound.text"));

		}

		return emptyLabel;

	}

	

	final class ActionHandler implements ActionListener {
		@Override

		public void actionPerformed(ActionEvent e) {
			// One handler serves both sources: Enter in the search field calls
			// controller.onWindowReady, and the toggle button sets always-on-top. Sources are told
			// apart by identity, which works because both getters return cached instances.
			if (e.getSource() == getSearchInput().getEditorComponent()) {
				controller.onWindowReady();
				return;
			}

			if (e.getSource() == getToggleButton()) {
				NoteManagerWindow.this.setAlwaysOnTop(getToggleButton().isSelected());
				return;
			}

		}
	}

	private NoteTabbedPane getNoteTabs() {

		if (noteTabs == null) {
			noteTabs = new NoteTabbedPane(JTabbedPane.TOP);
			noteTabs.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
			noteTabs.addTabRemovedListener(new TabChangeListener() {

				@Override
				public void onTabRemoved() {
					// When tabs drop to one, the view returns to the single-editor card. Example:
					// 3 tabs, close one and 2 remain, nothing happens; close another and the last
					// tab's note moves into the single editor, card 11 is shown, and that tab is
					// cleared and removed. A call with zero tabs left fails this test and does
					// nothing.
					if (noteTabs.getTabCount() == 1) {
						NoteEditorPanel editor = (NoteEditorPanel) noteTabs.getComponentAt(0);
						Note note = editor.getNote();
						getNotePanel().showNote(note);
						setFilter((short) 11);
						editor.showNote(null);
						noteTabs.removeTabAt(0);

					}
				}

				@Override
				public void stateChanged(ChangeEvent e) {

				}
			});
		}

		return noteTabs;

	}

	@Override
	public void expandAll() {
		// Shows a modal information dialog over this window with the Search.noteNotFound strings;
		// the tree is not touched.
		JOptionPane.showMessageDialog(this, Messages.getString("Search.noteNotFoundMessage"),
				Messages.getString("Search.noteNotFoundTitle"), JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public Note getSelectedNote() {
		// In tab mode the selected tab's note is returned, in single mode the editor's note, and
		// on the about card null.
		if (mainCard == 12) {
			return getNoteTabs().getSelectedNotePanel().getNote();
		}

		if (mainCard == 11) {
			return getNotePanel().getNote();
		}

		return null;

	}

	@Override
	public void selectNote(Note note) {

		// In tab mode the selected tab's note is replaced. Otherwise the note goes to the single
		// editor and the card follows it: null while the editor shows goes back to the about card,
		// and a note while the about card shows switches to the editor.
		if (mainCard == 12) {
			getNoteTabs().updateSelectedTab(note);
			return;
		}

		getNotePanel().showNote(note);

		if (note == null && mainCard == 11) {
			setFilter((short) 10);
			return;
		}

		if (mainCard == 10 && note != null) {
			setFilter((short) 11);
		}

	}

	@Override
	public void removeNote(Note note) {

		// Opens the note in a new tab, switching to the tab card first if it is not already shown.
		// The note must be non-null, since its descriptor is read.
		boolean tabsShown = isFilterEnabled((short) 12);

		if (!tabsShown) {
			setFilter((short) 12);
		}

		NoteTabbedPane tabPane = getNoteTabs();
		NoteEditorPanel editor = new NoteEditorPanel();
		editor.showNote(note);
		String tip = note.getDescriptor().getTitle();

		// An empty title still labels the tab as empty; only the tooltip falls back to
		// Note.noTitle.
		if (tip.isEmpty()) {
			tip = Messages.getString("Note.noTitle");
		}

		tabPane.addTab(note.getDescriptor().getTitle(), null, editor, tip);
	}

	@Override
	public void setSearchText(String val) {
		// Sets the text of the label shown on the "no notes" card.
		getEmptyLabel().setText(val);
	}

	

	@Override
	public void addGroup(String val) {
		// Replacing the search text fires the document listener, so the controller must already be
		// set.
		getSearchInput().getEditorComponent().setText(val);
	}

	@Override
	public String getSearchText() {
		return getSearchInput().getEditorComponent().getText();
	}

	
	@Override
	public void collapseAll() {
		// Moves keyboard focus to the search field, whose focus listener then selects all of its
		// text.
		getSearchInput().getEditorComponent().requestFocus();
	}

	@Override
	public List<Integer> getSelectedIndices() {

		// Outside tab mode the result is an empty list. In tab mode it holds each tab's note id in
		// tab order; tabs holding notes with ids 4, 9 and 2 give [4, 9, 2].
		if (mainCard != 12) {
			return new ArrayList<Integer>(0);
		}

		int length = getNoteTabs().getTabCount();
		ArrayList<Integer> ids = new ArrayList<Integer>(length);
		for (int i = 0; i < length; i++) {
			NoteEditorPanel ntPanel = (NoteEditorPanel) getNoteTabs().getComponentAt(i);
			int id = ntPanel.getNote().getDescriptor().getId();
			ids.add(id);
		}

		return ids;

	}

	

	@Override
	public int getSelectedIndex2() {
		// Returns -1 outside tab mode; in tab mode it is the tabbed pane's selected index.
		if (mainCard != 12) {
			return -1;
		}

		return getNoteTabs().getSelectedIndex();
	}

	@Override
	public void selectIndex(int index) {

		// Like removeIndex, this does nothing unless the tab card is shown.
		if (mainCard != 12) {
			return;
		}

		getNoteTabs().setSelectedIndex(index);
	}

	@Override
	public void removeIndex(int index) {

		if (mainCard != 12) {
			return;
		}

		getNoteTabs().removeTabAt(index);

	}

	@Override
	public void insertNote(Note note, int selectedIndex) {

		// Replaces the note in the existing tab at selectedIndex and updates its title and
		// tooltip, using the same empty-title fallback as removeNote; outside tab mode nothing
		// happens.
		if (mainCard != 12) {
			return;
		}

		NoteTabbedPane tabPane = getNoteTabs();
		NoteEditorPanel editor = (NoteEditorPanel) tabPane.getComponentAt(selectedIndex);
		editor.showNote(note);
		String tip = note.getDescriptor().getTitle();

		if (tip.isEmpty()) {
			tip = Messages.getString("Note.noTitle");
		}
		tabPane.setTitleAt(selectedIndex, note.getDescriptor().getTitle());
		tabPane.setToolTipTextAt(selectedIndex, tip);

	}

	

}
