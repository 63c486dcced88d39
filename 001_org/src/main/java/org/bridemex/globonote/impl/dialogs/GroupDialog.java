/*
 * Shows a modal Swing form for creating a child group or editing an existing group's name, parent
 * and password flag, and returns the outcome as a Group or null. The constructor builds the whole
 * component tree at once through lazily created getters rooted at getDialog. Callers then use
 * editGroup or createGroup, each of which attaches its own OK action, blocks on the document-modal
 * dialog, disposes it and returns resultGroup. The OK actions pass through validateInput, which
 * reads the shared parentGroup and resultGroup fields. The change button and the cancel paths also
 * write those two fields.
 */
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
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * Dialog for adding/updating groups.
 */
public final class GroupDialog {
    private JPanel contentPanel = null;
    private JPanel formPanel = null;
    private JLabel parentGroupLabel = null;
    private JLabel nameLabel = null;
    private JLabel iconLabel = null;
    private JTextField parentNameField = null;
    private JTextField nameField = null;
    private JButton changeButton = null;
    private JButton iconButton = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JDialog dialog = null;
    /**
     * Outcome returned to callers: the edited or newly built group after a valid OK, or null after
     * cancel, Escape or closing the window. During editing it also holds the group under edit,
     * which validateInput uses to skip that group in the name check and to detect cycles.
     */
    private Group resultGroup;
    private JPanel parentGroupPanel = null;
    private JTextField parentGroupField = null;
    private Window owner;
    private JCheckBox passwordCheckBox;
    /**
     * Parent currently chosen in the form. It is seeded by editGroup or createGroup and replaced
     * by the change button, and it is only applied to a group when OK passes validation.
     */
    private Group parentGroup;
    
    /**
     * Creates the dialog for the given owner window.
     */
    public GroupDialog(Window owner) {
        super();
        
        // Stored before any getDialog call, because the lazily created JDialog reads owner when it
        // is first built on the lines below.
        this.owner = owner;
        
        // Configure escape to close dialog
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        // Escape reuses the cancel button's listener, so it clears resultGroup and hides the
        // dialog exactly as Cancel does. cancelButton is non-null here because getDialog below
        // builds the button panel, which creates it.
        Action escapeAction = new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                cancelButton.doClick();
            }
        };
        
        // The WHEN_IN_FOCUSED_WINDOW binding fires wherever focus sits in the dialog, including
        // inside the text fields.
        getDialog().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
        getDialog().getRootPane().getActionMap().put("ESCAPE", escapeAction);
        getDialog().addWindowListener(new WindowAdapter() {
            @Override
            public final void windowOpened(WindowEvent e) {
                getNameField().requestFocusInWindow();
            }
        });
        // Enter in any field triggers OK, which runs whichever OK action editGroup or createGroup
        // attached.
        getDialog().getRootPane().setDefaultButton(getOkButton());
    }

    /**
     * This method initializes dialog  
     * 	
     * @return javax.swing.JDialog 
     */
    private JDialog getDialog() {
        if (dialog == null) {
            // DOCUMENT_MODAL makes setVisible(true) in editGroup and createGroup block until the
            // dialog is hidden, which is what lets those methods return the result directly.
            dialog = new JDialog(owner, Dialog.ModalityType.DOCUMENT_MODAL);
            dialog.setSize(363, 218);
            dialog.setContentPane(getJContentPanel());
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public final void windowClosing(WindowEvent e) {
                    // Closing the window counts as cancel, so callers receive null.
                    resultGroup = null;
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
    private JPanel getJContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.setSize(new Dimension(274, 156));
            contentPanel.add(getFormPanel(), java.awt.BorderLayout.CENTER);
            contentPanel.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
        }
        return contentPanel;
    }

    /**
     * This method initializes formPanel  
     * 	
     * @return javax.swing.JPanel  
     */
    private JPanel getFormPanel() {
        // Builds a four-row grid. Row 0 holds the parent label, the read-only parent name (column
        // 1, takes the extra width) and the change button (column 2). Row 1 holds the name label
        // and the name field spanning columns 1–2. Row 2 holds the icon label and the parent-group
        // panel spanning columns 1–2. Row 3 holds the password checkbox across all three columns.
        if (formPanel == null) {
            GridBagConstraints gridBagConstraints11;
            gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.anchor = GridBagConstraints.WEST;
            gridBagConstraints11.insets = new Insets(10, 10, 5, 5);
            gridBagConstraints11.gridy = 0;
            parentGroupLabel = new JLabel();
            parentGroupLabel.setText(Messages.getString("GroupDialog.parentGroupLabel"));
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.insets = new Insets(5, 10, 5, 5);
            gridBagConstraints2.gridy = 1;
            nameLabel = new JLabel();
            nameLabel.setText(Messages.getString("GroupDialog.nameLabel"));
            GridBagConstraints gridBagConstraints31;
            gridBagConstraints31 = new GridBagConstraints();
            gridBagConstraints31.gridx = 0;
            gridBagConstraints31.anchor = GridBagConstraints.WEST;
            gridBagConstraints31.insets = new Insets(5, 10, 5, 5);
            gridBagConstraints31.gridy = 2;
            iconLabel = new JLabel();
            iconLabel.setText(Messages.getString("GroupDialog.iconLabel"));
            GridBagConstraints gridBagConstraints4;
            gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.weightx = 1.0;
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.insets = new Insets(10, 5, 5, 5);
            gridBagConstraints4.gridx = 1;
            GridBagConstraints gridBagConstraints5;
            gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.insets = new Insets(5, 5, 5, 10);
            gridBagConstraints5.gridwidth = 2;
            gridBagConstraints5.weightx = 1.0;
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.gridy = 1;
            GridBagConstraints gridBagConstraints51;
            gridBagConstraints51 = new GridBagConstraints();
            gridBagConstraints51.fill = GridBagConstraints.BOTH;
            gridBagConstraints51.anchor = GridBagConstraints.WEST;
            gridBagConstraints51.insets = new Insets(10, 3, 5, 10);
            gridBagConstraints51.gridx = 2;
            gridBagConstraints51.gridy = 0;
            GridBagConstraints gridBagConstraints6;
            gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 1;
            gridBagConstraints6.insets = new Insets(5, 5, 5, 10);
            gridBagConstraints6.fill = GridBagConstraints.BOTH;
            gridBagConstraints6.gridwidth = 2;
            gridBagConstraints6.gridy = 2;
            formPanel = new JPanel();
            formPanel.setLayout(new GridBagLayout());
            formPanel.add(parentGroupLabel, gridBagConstraints11);
            formPanel.add(nameLabel, gridBagConstraints2);
            formPanel.add(iconLabel, gridBagConstraints31);
            formPanel.add(getParentNameField(), gridBagConstraints4);
            formPanel.add(getNameField(), gridBagConstraints5);
            formPanel.add(getChangeButton(), gridBagConstraints51);
            formPanel.add(getJParentGroupPanel(), gridBagConstraints6);
            
            GridBagConstraints gbc_chckbxPasswordProtected = new GridBagConstraints();
            gbc_chckbxPasswordProtected.anchor = GridBagConstraints.WEST;
            gbc_chckbxPasswordProtected.gridwidth = 3;
            gbc_chckbxPasswordProtected.insets = new Insets(5, 5, 5, 10);
            gbc_chckbxPasswordProtected.gridx = 0;
            gbc_chckbxPasswordProtected.gridy = 3;
            formPanel.add(getPasswordCheckBox(), gbc_chckbxPasswordProtected);
        }
        return formPanel;
    }

    /**
     * This method initializes parentNameField  
     * 	
     * @return javax.swing.JTextField 
     */
    private JTextField getParentNameField() {
        if (parentNameField == null) {
            parentNameField = new JTextField();
            // Read-only, because the parent is changed only by picking a group in the change
            // button's selection dialog.
            parentNameField.setEditable(false);
        }
        return parentNameField;
    }

    /**
     * This method initializes nameField	
     * 	
     * @return javax.swing.JTextField 
     */
    private JTextField getNameField() {
        if (nameField == null) {
            nameField = new JTextField();
        }
        return nameField;
    }

    /**
     * This method initializes changeButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getChangeButton() {
        if (changeButton == null) {
            changeButton = new JButton();
            changeButton.setText(Messages.getString("GroupDialog.changeAction"));
            // Keeps the width computed for the localized text and forces only the height to 18, so
            // the button fits beside the parent field in row 0.
            Dimension preferredSize = changeButton.getPreferredSize();
            preferredSize.height = 18;
            changeButton.setPreferredSize(preferredSize);
            changeButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    GroupSelectionDialog dialog = new GroupSelectionDialog(getDialog(), null);
                    dialog.keepOnTop(true);
                    dialog.setAddButtonVisible(false);
                    dialog.setTitle2(Messages.getString("GroupDialog.selectParentGroupTitle"));
                    dialog.positionRelativeTo(getDialog());
                    // The picker starts at the root and highlights the current parent. A null
                    // return leaves parentGroup and the displayed name unchanged.
                    Group selectGroup = dialog.selectGroup(Group.getRoot(), parentGroup);
                    if (selectGroup != null) {
                        parentGroup = selectGroup;
                        getParentNameField().setText(parentGroup.getDescriptiveName());
                    }
                }
            });
        }
        return changeButton;
    }

    /**
     * This method initializes buttonPanel	
     * 	
     * @return javax.swing.JPanel 
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setHgap(5);
            flowLayout.setVgap(10);
            buttonPanel = new JPanel();
            buttonPanel.setLayout(flowLayout);
            buttonPanel.add(getOkButton(), null);
            buttonPanel.add(getCancelButton(), null);
        }
        return buttonPanel;
    }

    /**
     * This method initializes okButton	
     * 	
     * @return javax.swing.JButton 
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText(Messages.getString("Common.okAction"));
            // Calls getCancelButton first so the OK button copies its preferred size, which gives
            // both buttons equal dimensions. As a side effect, the cancel button always exists
            // once OK does.
            okButton.setPreferredSize(getCancelButton().getPreferredSize());
        }
        return okButton;
    }
    
    /**
     * This method initializes cancelButton	
     * 	
     * @return javax.swing.JButton 
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText(Messages.getString("Common.cancelAction"));
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    resultGroup = null;
                    getDialog().setVisible(false);
                }
            });
        }
        return cancelButton;
    }

    /**
     * The same flag is passed on to the warning messages in validateInput, so they appear above
     * this dialog when it is kept on top.
     */
    public final void setDialogAlwaysOnTop(boolean value) {
        getDialog().setAlwaysOnTop(value);
    }

    /**
     * Only positions the dialog. It becomes visible when editGroup or createGroup is called.
     */
    public final void showRelativeTo(Component component) {
        getDialog().setLocationRelativeTo(component);
    }
    
    /**
     * Meaningful once one of the blocking methods has returned, and null after a cancel.
     */
    public final Group getResult() {
        return resultGroup;
    }
    
    /**
     * Edit existing group.
     * @param group
     * @return edited group or null if action was cancelled 
     */
    public final Group editGroup(Group group) {
        // The group is edited in place. The OK action below writes name, parent and password flag
        // straight into this same object, so on cancel the object is left as it was and only null
        // is returned.
        resultGroup = group;
        parentGroup = group.getParent();
        getDialog().setTitle(Messages.getString("GroupDialog.updateGroupTitle"));
        // The root can be neither renamed nor moved. Its parent name field is left unset because
        // the root has no parent, and validateInput treats that null parent as having no siblings.
        if (group == Group.getRoot()) {
            getChangeButton().setEnabled(false);
            getNameField().setEnabled(false);
        } else {
            getChangeButton().setEnabled(true);
            getNameField().setEnabled(true);
            getParentNameField().setText(parentGroup.getDescriptiveName());
        }
        getNameField().setText(group.getName());
        getPasswordCheckBox().setSelected(group.isPasswordProtected());
        
        // Update group name action
        getOkButton().addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                if (validateInput() == false) {
                    return;
                }
                getResult().setName(getNameField().getText().trim());
                getResult().setParent(parentGroup);
                getResult().setPasswordProtected(getPasswordCheckBox().isSelected());
                getDialog().setVisible(false);
            }
        });
        // Blocks here until OK, Cancel, Escape or window close hides the dialog. dispose then
        // releases its native resources before the result is read.
        getDialog().setVisible(true);
        getDialog().dispose();
        return resultGroup;
    }

    /**
     * Open dialog for new group
     * @param parent 
     * @return new group
     */
    public final Group createGroup(Group parent) {
        // resultGroup is not assigned here, so during this flow validateInput compares siblings
        // and checks cycles against whatever resultGroup currently holds.
        this.parentGroup = parent;
        getDialog().setTitle(Messages.getString("GroupDialog.createNewGroupTitle"));
        
        // parentGroup is dereferenced right away, so a null parent throws here, before the dialog
        // opens.
        getParentNameField().setText(parentGroup.getDescriptiveName());
        getNameField().setText("");
        
        // Create group action
        getOkButton().addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                if (validateInput() == false) {
                    return;
                }
                // A fresh Group is built only after validation succeeds. Until then resultGroup is
                // untouched, so a cancel still returns null.
                Group g = new Group();
                g.setName(getNameField().getText().trim());
                g.setParent(parentGroup);
                g.setPasswordProtected(getPasswordCheckBox().isSelected());
                resultGroup = g;
                getDialog().setVisible(false);
            }
        });
        getDialog().setVisible(true);
        getDialog().dispose();
        return resultGroup;
    }
    
    /**
     * Validate content and display warning message is necessary.
     * @return true if validation is successful
     */
    protected final boolean validateInput() {
        // Name must not be empty
        if (getNameField().getText().trim().equals("")) {
            // Checks run in this order: empty name, duplicate sibling name, then an invalid
            // parent. Each failure shows one message, moves focus to the offending control and
            // stops. A name of only spaces trims to "" and fails here.
            OptionPaneDialogs.showInfo(
                    getDialog(),
                    Messages.getString("GroupDialog.specifyNameWarningMessage"),
                    getDialog().isAlwaysOnTop());
            getNameField().requestFocusInWindow();
            return false;
        }
        
        // Name must be unique for parent
        String name = getNameField().getText().trim();
        // The root has no parent, so it has no siblings to compare names with.
        for (Group c : parentGroup == null ? Collections.<Group>emptyList() : parentGroup.children()) {
            // Comparison uses the trimmed text and is case-sensitive, so "Work" and "work" may
            // coexist. The identity test c != resultGroup lets an edited group keep its own name
            // without clashing with itself.
            if (c.getName().equals(name) && c != resultGroup) {
                OptionPaneDialogs.showInfo(
                        getDialog(),
                        Messages.getString("GroupDialog.nameAlreadyUsedWarningMessage"),
                        getDialog().isAlwaysOnTop());
                getNameField().requestFocusInWindow();
                return false;
            }
        }
        
        // Parent must not be descendant
        boolean isCandidate = true;
        // Rejects moving a group under itself, or under any of its descendants. For example,
        // editing A, which has child B, and choosing B as the parent would create a cycle, so the
        // warning names "B" and focus goes to the change button.
        if (parentGroup == resultGroup) {
            isCandidate = false;
        }
        if (resultGroup != null && resultGroup.listDescendant().contains(parentGroup)) {
            isCandidate = false;
        }
        if (isCandidate == false) {
            Object[] parameters = new Object[] { parentGroup.getName() };
            OptionPaneDialogs.showInfo(
                    getDialog(),
                    Messages.formatMessagePattern("GroupDialog.cannotUseParentWarningMessage", parameters),
                    getDialog().isAlwaysOnTop());
            getChangeButton().requestFocusInWindow();
            return false;
        }
        return true;
    }
    
    private JPanel getJParentGroupPanel() {
        if (parentGroupPanel == null) {
            GridBagConstraints gridBagConstraints21;
            gridBagConstraints21 = new GridBagConstraints();
            gridBagConstraints21.anchor = GridBagConstraints.WEST;
            gridBagConstraints21.insets = new Insets(0, 3, 0, 0);
            gridBagConstraints21.gridx = 1;
            // gridy -1 is GridBagConstraints.RELATIVE, which places the icon button after the last
            // component added. Because it is added first at gridx 1, it sits to the right of the
            // parent group field in column 0.
            gridBagConstraints21.gridy = -1;
            gridBagConstraints21.fill = GridBagConstraints.NONE;
            GridBagConstraints gridBagConstraints7;
            gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.fill = GridBagConstraints.BOTH;
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.gridy = 0;
            gridBagConstraints7.weightx = 1.0;
            parentGroupPanel = new JPanel();
            parentGroupPanel.setLayout(new GridBagLayout());
            parentGroupPanel.add(getJIconButton(), gridBagConstraints21);
            parentGroupPanel.add(getJParentGroupField(), gridBagConstraints7);
        }
        return parentGroupPanel;
    }

    private JButton getJIconButton() {
        if (iconButton == null) {
            iconButton = new JButton();
            iconButton.setText("");
            iconButton.setPreferredSize(new Dimension(20, 20));
            // A disabled, blank 20×20 button reserves the icon slot next to the field. Nothing in
            // this class enables it or assigns an icon.
            iconButton.setEnabled(false);
        }
        return iconButton;
    }

    private JTextField getJParentGroupField() {
        if (parentGroupField == null) {
            parentGroupField = new JTextField();
            // Not editable, and nothing in this class writes text to it, so it stays empty.
            parentGroupField.setEditable(false);
        }
        return parentGroupField;
    }
    
    private JCheckBox getPasswordCheckBox() {
        if (passwordCheckBox == null) {
            // Its state is copied from the group in editGroup and read back by both OK actions as
            // the password-protected flag.
            passwordCheckBox = new JCheckBox(Messages.getString("GroupDialog.chckbxPasswordProtected.text"));
            passwordCheckBox.setToolTipText(Messages.getString("GroupDialog.chckbxPasswordProtected.toolTipText"));
        }
        return passwordCheckBox;
    }
}
