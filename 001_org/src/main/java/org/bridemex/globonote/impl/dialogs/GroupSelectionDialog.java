package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.DataChangeEvent;
import org.bridemex.globonote.core.DataChangeListener;
import org.bridemex.globonote.core.GroupAggregateType;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.impl.dialogs.tree.GroupTreeModel;
import org.bridemex.globonote.impl.dialogs.tree.GroupTreeNode;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * A group selection dialog.
 */
public class GroupSelectionDialog implements DataChangeListener {
	/**
	 * The dialog is built lazily and is good for one selectGroup or selectGroupWithMode call: that
	 * call stops listening to the controller and disposes the dialog once it closes.
	 */
	private static Logger logger = LogManager.getLogger(GroupSelectionDialog.class);

	/**
	 * Defines view constants for the tree browser.
	 */
	public static final class ViewMode {
		public static final int BOTH = 1;
		public static final int HIDDEN_ONLY = 2;
		public static final int VISIBLE_ONLY = 3;
	}

	/**
	 * When the controller is null, the Add button is disabled and the right-click menu never
	 * opens.
	 */
	INotebookController controller;
	private JDialog dialog = null;
	private JPanel contentPanel = null;
	private JPanel southPanel = null;
	private JPanel buttonPanel = null;
	private JButton addButton = null;
	private JButton okButton = null;
	private JButton closeButton = null;
	private JScrollPane scrollPane = null;
	private JTree tree = null;
	/**
	 * Only OK fills this list. Close, ESC and closing the window set it back to null, and a null
	 * or empty list makes selectGroupWithMode return null.
	 */
	ArrayList<Group> selectedGroups;
	private Window owner;
	GroupTreeModel treeModel;
	private JPopupMenu popupMenu = null;
	private JMenuItem deleteItem = null;
	private JMenuItem propertiesItem = null;
	private JPanel treePanel = null;
	private JLabel hintLabel = null;

	/**
	 * Create a dialog.
	 * @param owner The owner window
	 * @param controller The notebook controller to display data about.
	 */
	public GroupSelectionDialog(Window owner, INotebookController controller) {
		this.controller = controller;
		this.owner = owner;
		// This registration is removed only in selectGroupWithMode after the dialog closes, so an
		// instance that is never shown stays registered.
		if (this.controller != null)
			this.controller.addListener(this);
		// This call builds the tree before the dialog, so the selection mode is set before any
		// model is attached.
		this.setMultiSelect(false);
		// add escape listener to allow closing with ESC key
		final KeyStroke escapeKeyStroke =
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
						false);
		// ESC goes through the Close button so that it clears the selection exactly as Close does.
		// getDialog below builds the buttons before any key can fire this.
		final Action escapeAction = new AbstractAction() {
			public final void actionPerformed(ActionEvent e) {
				closeButton.doClick();
			}
		};

		this.getDialog().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke,
				"ESCAPE");
		this.getDialog().getRootPane().getActionMap().put("ESCAPE", escapeAction);
	}

	/* (non-Javadoc)
	 * @see org.bridemex.globonote.core.DataChangeListener#onDataChanged(org.bridemex.globonote.core.DataChangeEvent)
	 */
	@Override
	public final void onDataChanged(DataChangeEvent<?> event) {
		if (logger.isTraceEnabled()) 
			logger.trace("Received dataChanged event. " + event);
		// Only group changes matter here. Actions other than ADD, DELETE and UPDATE_CONTENT are
		// ignored.
		if (! (event.changedObj instanceof Group))
			return;
		if (logger.isTraceEnabled()) 
			logger.trace("Processing dataChanged event. " + event);
		switch (event.action) {
		case ADD:
			treeModel.addGroup((Group)event.changedObj);
			break;
		case DELETE:
			treeModel.removeGroup((Group)event.changedObj);
			break;
		case UPDATE_CONTENT:
			// The old group and the current parent are passed so the model can move or rename the
			// node it already holds.
			treeModel.updateGroup((Group)event.changedObj, event.oldGroup, ((Group)event.changedObj).getParent());
			break;
		}
	}

	/* (non-Javadoc)
	 * @see org.bridemex.globonote.core.DataChangeListener#onRepositoryChanged()
	 */
	@Override
	public final void onRepositoryChanged() {
	}

	/**
	 * This method initializes dialog	
	 * 	
	 * @return javax.swing.JDialog	
	 */
	final JDialog getDialog() {
		if (dialog == null) {
			// Application modal, so setVisible(true) in selectGroupWithMode blocks until one of
			// the handlers hides the dialog.
			dialog = new JDialog(
					this.owner, Dialog.ModalityType.APPLICATION_MODAL);
			dialog.setSize(new Dimension(360, 336));
			dialog.setTitle(Messages.getString("GroupSelectionDialog.selectGroupTitle")); //$NON-NLS-1$
			dialog.setContentPane(getContentPanel());
			dialog.addWindowListener(new java.awt.event.WindowAdapter() {
				public final void windowClosing(java.awt.event.WindowEvent e) {
					// Closing the window counts as cancelling, the same as Close.
					if (selectedGroups != null) {
						selectedGroups.clear();
						selectedGroups = null;
					}
					dialog.setVisible(false);
				}
			});
		}
		return dialog;
	}

	/**
	 * This method initializes contentPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(0);
			contentPanel = new JPanel();
			contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
			contentPanel.setLayout(borderLayout);
			contentPanel.add(getSouthPanel(), BorderLayout.SOUTH);
			contentPanel.add(getTreePanel(), BorderLayout.CENTER);
		}
		return contentPanel;
	}

	/**
	 * This method initializes southPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSouthPanel() {
		if (southPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridx = 0;
			southPanel = new JPanel();
			southPanel.setLayout(new GridBagLayout());
			southPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			// The button panel sits in column 1 and takes all extra width, which keeps OK and
			// Close at the right edge. The Add button stays at the left in column 0.
			southPanel.add(getButtonPanel(), gridBagConstraints1);
			southPanel.add(getAddButton(), gridBagConstraints);
		}
		return southPanel;
	}

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(flowLayout);
			buttonPanel.add(getOkButton(), null);
			buttonPanel.add(getCloseButton(), null);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes addButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText(Messages.getString("GroupSelectionDialog.addGroupLabel")); //$NON-NLS-1$
			if (controller == null)
				addButton.setEnabled(false);
			addButton.addActionListener(new java.awt.event.ActionListener() {
				public final void actionPerformed(java.awt.event.ActionEvent e) {
					TreePath selected = getTree().getSelectionPath();
					final Group selectedGrp;
					// With nothing selected, the new group goes under the global root.
					if (selected == null)
						selectedGrp = Group.getRoot();
					else
						selectedGrp = ((GroupTreeNode)selected.getLastPathComponent()).getGroup();
					Group addedGrp = controller.createGroup(getDialog(), selectedGrp);
					// A null result means the user cancelled creation, so the selection is left as
					// it was.
					if (addedGrp != null) {
						// The new node is expected to be in the model already, added by
						// onDataChanged when the controller reports ADD.
						TreePath treePath = new TreePath(treeModel.findNode(addedGrp).getNodePath());
						getTree().setSelectionPath(treePath);
					}
				}
			});
		}
		return addButton;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("Common.okAction")); //$NON-NLS-1$
			// make the OK button the same size as the close button
			Dimension prefSize = getCloseButton().getPreferredSize();
			okButton.setPreferredSize(prefSize);
			okButton.addActionListener(new java.awt.event.ActionListener() {

				public final void actionPerformed(java.awt.event.ActionEvent e) {
					// getSelectionPaths returns null when nothing is selected. That leaves
					// selectedGroups null, so the caller sees no selection.
					TreePath[] selectedArr = getTree().getSelectionPaths();
					if (selectedArr == null) {
						if (selectedGroups != null) {
							selectedGroups.clear();
							selectedGroups = null;
						}
					} else {
						if (selectedGroups != null) {
							selectedGroups.clear();
							selectedGroups = null;
						}
						// The list keeps selection-path order. selectGroupWithMode returns only
						// element 0, even in multi-select mode.
						selectedGroups = new ArrayList<Group>(selectedArr.length);
						for (TreePath curPath : selectedArr) {
							selectedGroups.add(
									((GroupTreeNode)curPath.getLastPathComponent()).getGroup());
						}
					}
					getDialog().setVisible(false);
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes closeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			closeButton.setText(Messages.getString("Common.closeAction")); //$NON-NLS-1$
			closeButton.addActionListener(new java.awt.event.ActionListener() {
				public final void actionPerformed(java.awt.event.ActionEvent e) {
					if (selectedGroups != null) {
						selectedGroups.clear();
						selectedGroups = null;
					}
					getDialog().setVisible(false);
				}
			});
		}
		return closeButton;
	}

	/**
	 * This method initializes tree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	final JTree getTree() {
		if (tree == null) {
			tree = new JTree();
			DefaultTreeCellRenderer customCellRenderer = new DefaultTreeCellRenderer();
			// Childless groups get the folder icon instead of the leaf icon, so every node looks
			// like a group.
			customCellRenderer.setLeafIcon(customCellRenderer.getOpenIcon());
			tree.setCellRenderer(customCellRenderer);
			tree.addTreeSelectionListener(new TreeSelectionListener() {

				public final void valueChanged(TreeSelectionEvent e) {
					// Prevent deselection of selected elements
					TreePath path = e.getPath();
					// If a removal would leave the tree with no selection, the removed path is
					// selected again. Once a group is selected, the user can change the selection
					// but not empty it.
					if (!e.isAddedPath() &&
							getTree().getSelectionCount() <= 0) {
						getTree().setSelectionPath(path);
					}
				}
			});
			tree.addMouseListener(new java.awt.event.MouseAdapter() {
				public final void mousePressed(java.awt.event.MouseEvent e) {
					// Both press and release are checked because AWT reports the popup trigger on
					// press on some platforms and on release on others.
					if (e.isPopupTrigger() && controller != null)
						showPopup(e);
				}
				public final void mouseReleased(java.awt.event.MouseEvent e) {
					if (e.isPopupTrigger() && controller != null)
						showPopup(e);
				}

				private void showPopup(MouseEvent e) {
					/////
					// rightClick doesn't select list item, but item
					// operation on which item?  This will ensure the
					// proper item is selected (but will probably lose
					// multiple selections, which is probably good).
					///
					TreePath selectPath = getTree().getPathForLocation(e.getX(), e.getY());
					// A right-click on empty space keeps the current selection and opens the menu
					// for it.
					if (selectPath != null)
						getTree().setSelectionPath(selectPath);
					TreePath selected = getTree().getSelectionPath();
					if (selected == null) {
						Logger.getLogger(GroupSelectionDialog.class).error(Messages.getString("GroupSelectionDialog.noSelectedMessage"));
						return;
					} else {
						final Group selectedGrp = ((GroupTreeNode)selected.getLastPathComponent()).getGroup();
						// The root group can never be deleted from this menu.
						getDeleteItem().setEnabled(selectedGrp != Group.getRoot());
					}
					getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
				}
			});
		}
		return tree;
	}

	/**
	 * Get the selected groups
	 * @return A list of groups user selected.
	 */
	public final List<Group> getSelectedGroups() {
		return selectedGroups;
	}

	/**
	 * Select a group.
	 * 
	 * @param rootGroup The group at the root of the displayed tree
	 * @param selectedGrp The default group to have selected.
	 * 
	 * @return The selected group or null if user didn't select anything
	 */
	public final Group selectGroup(Group rootGroup, Group selectedGrp) {
		return selectGroupWithMode(rootGroup, selectedGrp, ViewMode.BOTH);
	}

	/**
	 * Select a group.
	 * 
	 * @param rootGroup The group at the root of the displayed tree
	 * @param selectedGrp The default group to have selected.
	 * @param viewMode The view to display, one of the ViewMode constants
	 * 
	 * @return The selected group or null if user didn't select anything
	 */
	public final Group selectGroupWithMode(Group rootGroup,
			Group selectedGrp, final int viewMode) {
		JTree tree = getTree();
		GroupAggregateType groupType = GroupAggregateType.BOTH;
		// An unknown viewMode falls back to BOTH.
		switch (viewMode) {
		case ViewMode.HIDDEN_ONLY:
			groupType = GroupAggregateType.HIDDEN_ONLY;
			break;
		case ViewMode.VISIBLE_ONLY:
			groupType = GroupAggregateType.VISIBLE_ONLY;
			break;
		case ViewMode.BOTH:
			groupType = GroupAggregateType.BOTH;
			break;
		}
		// A new model is built on every call, so any earlier tree contents are discarded.
		treeModel = new GroupTreeModel(rootGroup, controller, groupType);
		tree.setModel(treeModel);
		// The model starts with rootGroup, and every descendant is then added one at a time.
		Collection<Group> childList = rootGroup.listDescendant();
		for (Group curGrp : childList) {
			treeModel.addGroup(curGrp);
		}
		// Row 0 is the root, so its first level of children is shown expanded.
		tree.expandRow(0);

		// selectedGrp must be rootGroup or a descendant shown under the chosen view mode, because
		// the result of findNode is used without a null check.
		TreePath path = new TreePath(treeModel.findNode(selectedGrp).getNodePath());
		getTree().setSelectionPath(path);
		// This call blocks until OK, Close, ESC or the window close hides the dialog.
		getDialog().setVisible(true);
		if (controller != null)
			controller.removeListener(this);
		getDialog().dispose();

		// Returns the first selected group, or null when the user cancelled or selected nothing.
		if (selectedGroups == null || selectedGroups.size() <= 0)
			return null;
		else
			return selectedGroups.get(0);
	}

	/**
	 * Set the dialog location so it's positioned relative to the component.
	 * @param relativeComp The component to base the position on.
	 */
	public final void positionRelativeTo(Component relativeComp) {
		this.getDialog().setLocationRelativeTo(relativeComp);
	}

	/**
	 * Set whether the dialog stays on top of other windows.
	 * @param stayOnTop Whether or not to stay on top
	 */
	public final void keepOnTop(boolean stayOnTop) {
		this.getDialog().setAlwaysOnTop(stayOnTop);
	}

	/**
	 * Make the add button visible.
	 * @param visible Whether or not to make visible
	 */
	public final void setAddButtonVisible(boolean visible) {
		this.getAddButton().setVisible(visible);
	}

	/**
	 * Set the title of the dialog.
	 * @param title The title
	 */
	public final void setTitle2(String title) {
		this.getDialog().setTitle(title);
	}

	/**
	 * Set whether or not multiselect is support.
	 * @param multiSelect Whether to allow selecting several groups
	 */
	public final void setMultiSelect(boolean multiSelect) {
		if (multiSelect)
			this.getTree().getSelectionModel().setSelectionMode(
					TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		else
			this.getTree().getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
	}
	
	/**
	 * This method initializes deleteItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getDeleteItem() {
		if (deleteItem == null) {
			deleteItem = new JMenuItem();
			deleteItem.setText(Messages.getString("GroupSelectionDialog.deleteLabel")); //$NON-NLS-1$
			deleteItem.addActionListener(new java.awt.event.ActionListener() {

				public final void actionPerformed(java.awt.event.ActionEvent e) {
					TreePath selected = getTree().getSelectionPath();
					if (selected == null) {
						Logger.getLogger(GroupSelectionDialog.class).error(Messages.getString("GroupSelectionDialog.noSelectedMessage"));
						return;
					} else {
						final Group selectedGrp = ((GroupTreeNode)selected.getLastPathComponent()).getGroup();
						String confirmMsg = Messages.getString(
								"GroupSelectionDialog.confirmDelMessage", //$NON-NLS-1$
								selectedGrp.getName());
						int selIndex = OptionPaneDialogs.showChoice(
								getDialog(),
								confirmMsg, 
								Messages.getString("GroupSelectionDialog.deleteTitle"),
								1,
								2,
								getDialog().isAlwaysOnTop());
						// Index 0 of the choice dialog is taken as confirmation of the delete.
						if (selIndex == 0) {
							getTree().clearSelection();
							controller.deleteGroup(selectedGrp);
							// re-select the root
							getTree().setSelectionRow(0);
						}
					}
				}
			});
		}
		return deleteItem;
	}
	
	/**
	 * This method initializes treePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTreePanel() {
		if (treePanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 1.0d;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			// The hint label is in row 0 and does not grow. The scroll pane is in row 1 and takes
			// all extra height and width.
			gridBagConstraints.insets = new Insets(2, 0, 0, 0);
			gridBagConstraints.weightx = 1.0d;
			hintLabel = new JLabel();
			hintLabel.setText(Messages.getString("GroupSelectionDialog.rightClickTooltip")); //$NON-NLS-1$
			treePanel = new JPanel();
			treePanel.setLayout(new GridBagLayout());
			treePanel.add(hintLabel, gridBagConstraints1);
			treePanel.add(getScrollPane(), gridBagConstraints);
		}
		return treePanel;
	}
	
	/**
	 * Add a component to the dialog.
	 *
	 * @param uiComponent The component to add
	 */
	public final void addComponent(JComponent uiComponent) {
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.gridx = 0;
		// Components added here go in row 2 with no vertical weight, so the tree keeps the extra
		// height. Every call uses the same row 2 cell, so a second component overlaps the first.
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.weightx = 1.0D;
		this.getTreePanel().add(uiComponent, gridBagConstraints2);
	}

	/**
	 * This method initializes popupMenu	
	 * 	
	 * @return javax.swing.JPopupMenu	
	 */
	private JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getDeleteItem());
			popupMenu.add(getPropertiesItem());
		}
		return popupMenu;
	}

	/**
	 * This method initializes propertiesItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getPropertiesItem() {
		if (propertiesItem == null) {
			propertiesItem = new JMenuItem();
			propertiesItem.setText(Messages.getString("GroupSelectionDialog.propertiesLabel")); //$NON-NLS-1$
			propertiesItem.addActionListener(new java.awt.event.ActionListener() {
				public final void actionPerformed(java.awt.event.ActionEvent e) {
					TreePath selected = getTree().getSelectionPath();
					if (selected == null) {
						Logger.getLogger(GroupSelectionDialog.class).error(Messages.getString("GroupSelectionDialog.noSelectedMessage"));
						return;
					} else {
						final Group selectedGrp = ((GroupTreeNode)selected.getLastPathComponent()).getGroup();
						// After editing, the node is found again and reselected so the selection
						// follows the edited group.
						controller.editGroup(getDialog(), selectedGrp);
						// re-select node
						TreePath treePath = new TreePath(treeModel.findNode(selectedGrp).getNodePath());
						getTree().setSelectionPath(treePath);
					}
				}
			});
		}
		return propertiesItem;
	}

	/**
	 * This method initializes scrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getTree());
		}
		return scrollPane;
	}
}
