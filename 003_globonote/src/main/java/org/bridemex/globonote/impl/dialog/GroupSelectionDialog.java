/*
 * Shows a modal tree of notebook groups so a caller can pick one or several of them. The same tree
 * also lets the user add a group, delete one or edit its properties through a right-click menu.
 * showDialog builds a GroupTreeModel from the given root and its descendants, selects a default,
 * and blocks until OK, Close, Escape or the window's close box hides the dialog. Only OK fills
 * selectedGroups; every other way out leaves it null. While the dialog is open, the instance
 * listens to the controller and copies group add, delete and update events into the tree model,
 * then unregisters when showDialog returns.
 */
package org.bridemex.globonote.impl.dialog;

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
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JOptionPane;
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

import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.NotebookChangeEvent;
import org.bridemex.globonote.core.NotebookListener;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.impl.dialog.model.GroupNode;
import org.bridemex.globonote.impl.dialog.model.GroupTreeModel;

public class GroupSelectionDialog implements NotebookListener {
	private INotebookController notebook;
	private JDialog selectionDialog = null;  //  @jve:decl-index=0:visual-constraint="514,47"
	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JPanel decisionBtn = null;
	private JButton addBtn = null;
	private JButton okBtn = null;
	private JButton cancelBtn = null;
	private JScrollPane jScrollPane = null;
	private JTree groupTree = null;
	/**
	 * Holds the groups picked by OK, in selection-path order. It is null after Close, Escape,
	 * window close, or OK with nothing selected.
	 */
	private ArrayList<Group> selectedGroups;	
	private Window owner;
	/**
	 * Replaced by a new model on each showDialog. dataChanged, the Add handler and the Properties
	 * handler all look nodes up through it.
	 */
	private GroupTreeModel treeModel;
	private JPopupMenu popupMenu = null;
	private JMenuItem deleteItem = null;
	private JMenuItem propertyItem = null;
	private JPanel centerPanel = null;
	private JLabel tipLabel = null;
	/**
	 * The listener is registered here and removed only in dispose, so a second showDialog on the
	 * same instance receives no change events.
	 */
	public GroupSelectionDialog(Window owner, INotebookController controller) {
		notebook = controller;
		this.owner = owner;
		if (notebook != null) notebook.addNotebookListener(this);		
		// Calling this creates the tree early and starts it in single-selection mode until a
		// caller changes that.
		this.setAllowMultipleSelection(false);
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				GroupSelectionDialog.this.cancelBtn.doClick();
				
			}
			
		};
		
		// WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child component has the focus.
		getSelectionDialog().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
		getSelectionDialog().getRootPane().getActionMap().put("ESCAPE", escapeAction);
	}
	
	@Override
	public void dataChanged(NotebookChangeEvent<?> evt) {
		if (!(evt.changedObj instanceof Group)) return;
		
		switch(evt.action) {
		case ADD: treeModel.addItem((Group)evt.changedObj);
			break;
		case DELETE:
			treeModel.removeNodeFromParent((Group)evt.changedObj);
			break;
		case UPDATE_CONTENT:
			// The model gets both the earlier group state carried by the event and the group's
			// current parent.
			treeModel.nodeChanged((Group)evt.changedObj, evt.oldGroup, ((Group)evt.changedObj).getParent());			
			break;
		}		
	}

	/**
	 * A full reload leaves the tree as it is.
	 */
	@Override
	public void dataLoaded() {
		
	}
	/**
	 * Built lazily on first use. APPLICATION_MODAL is what makes setVisible(true) in showDialog
	 * block until one of the close paths hides the dialog.
	 */
	private JDialog getSelectionDialog() {
		if (selectionDialog == null) {
			selectionDialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
			selectionDialog.setSize(new Dimension(360, 336));
			selectionDialog.setTitle(Messages.getString("GroupSelectionDialog.selectGroupTitle")); //$NON-NLS-1$
			selectionDialog.setContentPane(getJContentPane());
			selectionDialog.addWindowListener(new WindowAdapter(){
				@Override
				public void windowClosing(WindowEvent e) {
					// Closing the window counts as cancelling and only hides the dialog;
					// showDialog disposes it afterwards.
					if (selectedGroups != null) {
						selectedGroups.clear();
						selectedGroups = null;
					}
					selectionDialog.setVisible(false);
				}				
			});
		}
		return selectionDialog;
	}	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(0);
			jContentPane = new JPanel();
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
			jContentPane.setLayout(borderLayout);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
			jContentPane.add(getCenterPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}
	/**
	 * The Add button sits left in column 0. The OK/Close panel in column 1 takes all spare width
	 * and right-aligns its buttons.
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;			
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			buttonPanel.add(getDecisionBtn(), gridBagConstraints);
			buttonPanel.add(getAddBtn(), gridBagConstraints1);
		}
		return buttonPanel;
	}
	private JPanel getDecisionBtn() {
		if (decisionBtn == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			decisionBtn = new JPanel();
			decisionBtn.setLayout(flowLayout);
			decisionBtn.add(getOkBtn(), null);
			decisionBtn.add(getCancelBtn(), null);
		}
		return decisionBtn;
	}
	private JButton getAddBtn() {
		if (addBtn == null) {
			addBtn = new JButton();
			addBtn.setText(Messages.getString("GroupSelectionDialog.addGroupLabel")); //$NON-NLS-1$
			// Disabled without a controller, because the handler calls notebook.newGroup.
			if (notebook == null) addBtn.setEnabled(false);
			addBtn.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// A new group goes under the selected group, or under the root when nothing is
					// selected.
					Group parentGroup = null;
					TreePath path = getGroupTree().getSelectionPath();
					if (path == null) parentGroup = Group.getRoot();
					else parentGroup = ((GroupNode)path.getLastPathComponent()).getData();
					
					Group grp = notebook.newGroup(getSelectionDialog(), parentGroup);
					if (grp != null) {
						// Expects treeModel to already hold a node for the new group, which
						// dataChanged adds on an ADD event.
						TreePath selPath = new TreePath(treeModel.getNode(grp).getPath());						
						getGroupTree().setSelectionPath(selPath);
					}					
				}				
			});
		}
		return addBtn;
	}
	private JButton getOkBtn() {
		if (okBtn == null) {
			okBtn = new JButton();
			okBtn.setText(Messages.getString("Common.okAction")); //$NON-NLS-1$
			// getCancelBtn is called here so Close exists first, and OK copies its preferred size
			// so both buttons match.
			final Dimension prefSize = getCancelBtn().getPreferredSize();
			okBtn.setPreferredSize(prefSize);
			okBtn.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// The old list is dropped and a new one is built from each selected path. With
					// two groups selected in multi mode the list holds two entries, and showDialog
					// returns the first.
					TreePath[] paths = getGroupTree().getSelectionPaths();
					if (paths == null) {
						if (selectedGroups != null) {
							selectedGroups.clear();
							selectedGroups = null;
						}
					}
					else {						
						if (selectedGroups != null) {
							selectedGroups.clear();
							selectedGroups = null;
						}
						selectedGroups = new ArrayList<Group>(paths.length);
						for(TreePath path : paths) {
							selectedGroups.add(((GroupNode)path.getLastPathComponent()).getData());
						}						
					}
					getSelectionDialog().setVisible(false);
				}				
			});
		}
		return okBtn;
	}
	private JButton getCancelBtn() {
		if (cancelBtn == null) {
			cancelBtn = new JButton();	
			cancelBtn.setText(Messages.getString("Common.closeAction")); //$NON-NLS-1$
			cancelBtn.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					if (selectedGroups != null) {
						selectedGroups.clear();
						selectedGroups = null;
					}
					getSelectionDialog().setVisible(false);
				}				
			});
		}
		return cancelBtn;
	}
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getGroupTree());
		}
		return jScrollPane;
	}
	private JTree getGroupTree() {
		if (groupTree == null) {
			groupTree = new JTree();
			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
			// Leaves are drawn with the open-folder icon, so groups without children still look
			// like folders.
			renderer.setLeafIcon(renderer.getOpenIcon());
			groupTree.setCellRenderer(renderer);
			groupTree.addTreeSelectionListener(new TreeSelectionListener(){
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					TreePath path = e.getPath();					
					// When a deselection leaves zero rows selected, the path just removed is
					// selected again. Ctrl-clicking the only selected row therefore keeps it
					// selected.
					if (!e.isAddedPath()) {
						if (getGroupTree().getSelectionCount() < 1)
							getGroupTree().setSelectionPath(path);  // don't allow nothing selected
					}
				}				
			});
			groupTree.addMouseListener(new MouseAdapter(){
				@Override
				public void mousePressed(MouseEvent e) {
					// Both press and release are checked because platforms differ on which of them
					// is the popup trigger.
					if (e.isPopupTrigger() && notebook != null) {
						showPopup(e);
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (e.isPopupTrigger() && notebook != null) {
						showPopup(e);
					}
				}
				
				private void showPopup(MouseEvent e) {
					// Right-clicking a row selects it first so the menu acts on that row; clicking
					// empty space keeps the current selection.
					TreePath pointerPath = getGroupTree().getPathForLocation(e.getX(), e.getY());
					if (pointerPath != null) getGroupTree().setSelectionPath(pointerPath);
					
					Group group = null;					
					TreePath path = getGroupTree().getSelectionPath();
					if (path == null) {
						Logger.getLogger(GroupSelectionDialog.class).error(Messages.getString("GroupSelectionDialog.noSelectedMessage")); //$NON-NLS-1$
						return;
					}
					else group = ((GroupNode)path.getLastPathComponent()).getData();
					// Compares by identity with the root group, so the root can never be deleted
					// from the menu.
					getDeleteItem().setEnabled(group != Group.getRoot());
					
					getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
				}
			});
		}
		return groupTree;
	}
	/**
	 * Returns the first picked group, or null when the list is null or empty.
	 */
	public Group getSelectedGroup() {		
		return (selectedGroups != null && selectedGroups.size() > 0)
			? selectedGroups.get(0)
			: null;
	}
	/**
	 * Returns the field itself, which is null when nothing was chosen.
	 */
	public List<Group> getSelectedGroups() {
		return selectedGroups;
	}
	
	/**
	 * defSelected must have a node in the new model, because getNode's result is used directly for
	 * the initial selection. The call blocks on setVisible until the dialog is hidden, then
	 * unregisters and disposes before reading the result.
	 */
	public Group showDialog(Group root, Group defSelected) {		
		JTree tree = getGroupTree();
		
		// create or assign group model
		treeModel = new GroupTreeModel(root);
		tree.setModel(treeModel);
		Collection<Group> catList = root.listDescendant();
		for(Group group : catList) {
			treeModel.addItem(group);
		}
		
		// Row 0 is the root, so expanding it shows its direct children.
		tree.expandRow(0);
		tree.setSelectionPath(new TreePath(treeModel.getNode(defSelected).getPath()));
		getSelectionDialog().setVisible(true);
		dispose();
		return (selectedGroups != null && selectedGroups.size() > 0)
			? selectedGroups.get(0)
			: null;	
	}
	public void setLocationRelativeTo(Component c) {
		getSelectionDialog().setLocationRelativeTo(c);
	}
	public void setAlwaysOnTop(boolean onTop) {
		getSelectionDialog().setAlwaysOnTop(onTop);
	}
	public void setAllowAddNewGroup(boolean allowAdd){
		getAddBtn().setVisible(allowAdd);
	}
	public void setTitle(String title) {
		getSelectionDialog().setTitle(title);
	}
	public void setAllowMultipleSelection(boolean allowMultiSel) {
		// Multi mode allows any set of rows; otherwise at most one row can be selected.
		if (allowMultiSel) getGroupTree().getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		else getGroupTree().getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}
	private JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getDeleteItem());
			popupMenu.add(getPropertyItem());
		}
		return popupMenu;
	}
	private JMenuItem getDeleteItem() {
		if (deleteItem == null) {
			deleteItem = new JMenuItem();
			deleteItem.setText(Messages.getString("GroupSelectionDialog.deleteLabel")); //$NON-NLS-1$
			deleteItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// get group
					Group group = null;					
					TreePath path = getGroupTree().getSelectionPath();
					if (path == null) {
						Logger.getLogger(GroupSelectionDialog.class).error(Messages.getString("GroupSelectionDialog.noSelectedMessage")); //$NON-NLS-1$
						return;
					}
					else group = ((GroupNode)path.getLastPathComponent()).getData();
					// The prompt is assembled from four message parts, with the group's name
					// placed after the first.
					String msg = Messages.getString("GroupSelectionDialog.confirmDelMessage1") + group.getName() //$NON-NLS-1$
					           + Messages.getString("GroupSelectionDialog.confirmDelMessage2") //$NON-NLS-1$
					           + Messages.getString("GroupSelectionDialog.confirmDelMessage3") //$NON-NLS-1$
					           + Messages.getString("GroupSelectionDialog.confirmDelMessage4"); //$NON-NLS-1$
					
					int ret = JOptionPane.showConfirmDialog(getSelectionDialog(), 
					                               msg, 
					                               Messages.getString("GroupSelectionDialog.deleteTitle"),  //$NON-NLS-1$
					                               JOptionPane.YES_NO_CANCEL_OPTION,
					                               JOptionPane.WARNING_MESSAGE);
					// Only YES deletes; NO and CANCEL both leave the group in place.
					if (ret == JOptionPane.YES_OPTION) {
						getGroupTree().clearSelection();
						notebook.delete(group);
						// After deletion the root row is selected, so the tree never ends up with
						// nothing selected.
						getGroupTree().setSelectionRow(0);
					}					
				}				
			});
		}
		return deleteItem;
	}
	private JMenuItem getPropertyItem() {
		if (propertyItem == null) {
			propertyItem = new JMenuItem();
			propertyItem.setText(Messages.getString("GroupSelectionDialog.propertiesLabel")); //$NON-NLS-1$
			propertyItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// get group
					Group group = null;					
					TreePath path = getGroupTree().getSelectionPath();
					if (path == null) {
						Logger.getLogger(GroupSelectionDialog.class).error(Messages.getString("GroupSelectionDialog.noSelectedMessage")); //$NON-NLS-1$
						return;
					}
					else group = ((GroupNode)path.getLastPathComponent()).getData();
					// The controller edits the group through its own dialog owned by this one.
					notebook.updateGroup(getSelectionDialog(), group);
					
					// Looks the node up again in the model and reselects it after the edit.
					getGroupTree().setSelectionPath(new TreePath(treeModel.getNode(group).getPath()));					
				}				
			});
		}
		return propertyItem;
	}
	/**
	 * Unregistering first means the controller stops calling dataChanged on a dialog that is gone.
	 */
	private void dispose() {
		if (notebook != null) notebook.removeNotebookListener(this);
		getSelectionDialog().dispose();
	}
	/**
	 * Row 0 holds the tip label, row 1 holds the tree with all spare height (weighty 1.0), and row
	 * 2 is left for setAccessory.
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			tipLabel = new JLabel();
			tipLabel.setText(Messages.getString("GroupSelectionDialog.rightClickTooltip")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.insets = new Insets(2, 0, 0, 0);
			gridBagConstraints2.weightx = 1.0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			centerPanel.add(tipLabel, gridBagConstraints1);
			centerPanel.add(getJScrollPane(), gridBagConstraints2);
		}
		return centerPanel;
	}
	/**
	 * Places the component in row 2 with zero vertical weight, so the tree keeps the extra height.
	 * Every call targets the same cell.
	 */
	public void setAccessory(JComponent comp) {
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.weightx = 1.0;
		getCenterPanel().add(comp, gridBagConstraints2);
	}
}
