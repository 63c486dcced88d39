/*
 * Builds and runs a modal dialog that edits an existing group or creates a new one under a chosen
 * parent. Swing components are created lazily by getter methods, starting from getDialog; the
 * constructor calls getDialog to build the whole tree and bind ESC and Enter. The show methods
 * fill the fields, attach an OK listener and block on setVisible. The package-private listeners
 * share state through the parentGroup, group, dialog and cancelButton fields, and they end the
 * wait by hiding the dialog. Afterwards the dialog is disposed and group is returned, which is
 * null after a cancel.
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
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.Group;

/**
 * グループダイアログ.
 * <p>
 * 新規のグループを作成したり、既存のグループを更新するダイアログ.
 * </p>
 *
 */
public final class GroupDialog {

    /** JPanelコンポーネント.(主要なパネルのみ) */
    private JPanel contentPanel = null;
    private JPanel centerPanel = null;

    /** JLabelコンポーネント */
    private JLabel parentLabel = null;
    private JLabel nameLabel = null;
    private JLabel iconLabel = null;

    /** JTextFieldコンポーネント. */
    private JTextField parentField = null;
    private JTextField nameField = null;

    /** JButtonコンポーネント. */
    private JButton changeButton = null;

    /** 汎用コンポーネント. */
    private JPanel southPanel = null;
    private JButton okButton = null;
    /* default */ JButton cancelButton = null;

    /** モーダルダイアログ. */
    /* default */ JDialog dialog = null;

    /** このダイアログで選択された(作成された)グループ. */
    /* default */ Group parentGroup;
    /* default */ Group group;

    /**
     * Holds the icon button and the read-only image source field in its own grid, placed in row 2
     * of the center panel.
     */
    private JPanel iconPanel = null;
    private JButton iconButton = null;

    private JTextField imgSrcField = null;

    /**
     * Owner passed to the JDialog constructor; it is kept because the dialog is only created on
     * the first getDialog call.
     */
    private Window owner;

    /**
     * Constructor.
     * <p>
     * コンポーネントを初期化する.
     * </p>
     *
     * @param owner 親ウィンドウ
     */
    public GroupDialog(Window owner) {
        // Stored before getDialog runs, since the lazily created JDialog reads it as its owner.
        this.owner = owner;

        // ESCキーをダイアログクローズ.
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

        // The action clicks the cancel button, so ESC runs the same CancelActionListener as a
        // mouse click.
        Action escapeAction = new EscapeKeyAction(this);

        // リスナ設定
        JDialog dialog;
        (dialog = getDialog()).getRootPane()
                  .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                  .put(escapeKeyStroke, "ESCAPE");
        // With the input map entry above, ESC is bound under WHEN_IN_FOCUSED_WINDOW, so it works
        // whichever component of the dialog holds focus.
        dialog.getRootPane().getActionMap().put("ESCAPE", escapeAction);
        // The dialog already exists here, so the focus listener is registered before the first
        // show and can focus the name field when the window opens.
        dialog.addWindowListener(new NameFieldFocusListener(this));
        // Enter presses OK, which runs whichever OK listener the show method attached.
        dialog.getRootPane().setDefaultButton(getOkButton());
    }

    //----------------------------------------------------------------------
    //Components
    // ---------------------------------------------------------------------

    /**
     * JDialog.
     *
     * @return ダイアログ
     */
    final JDialog getDialog() {
        if (this.dialog == null) {
            // Application-modal, so setVisible(true) in showUpdateDialog and showCreateDialog blocks until a
            // listener hides the dialog.
            this.dialog = new JDialog(this.owner, Dialog.ModalityType.APPLICATION_MODAL);
            // Uses a fixed 363 by 192 size instead of packing, so the grids below are laid out
            // inside that area.
            this.dialog.setSize(363, 192);
            this.dialog.setContentPane(getContentPane());
            // Closing from the title bar goes through DialogClosingListener, which clears group
            // just as Cancel does.
            this.dialog.addWindowListener(new DialogClosingListener(this));
        }

        return this.dialog;
    }

    /**
     * contentPane.
     *
     * @return JPanel
     */
    private JPanel getContentPane() {
        if (this.contentPanel == null) {
            this.contentPanel = new JPanel();
            this.contentPanel.setLayout(new BorderLayout());
            this.contentPanel.setSize(new Dimension(274, 156));
            // Labels and fields fill the center; the OK and Cancel row sits at the bottom.
            this.contentPanel.add(getCenterPane(), BorderLayout.CENTER);
            this.contentPanel.add(getSouthPane(), BorderLayout.SOUTH);
        }

        return this.contentPanel;
    }

    /**
     * 中央パネル.
     *
     * @return 中央パネル
     */
    private JPanel getCenterPane() {
        // Builds a three-column grid. Labels go in column 0 and fields start in column 1 with
        // weightx 1.0, so they take the extra width. The change button sits in column 2 of row 0
        // only, while rows 1 and 2 span columns 1 and 2.
        if (this.centerPanel == null) {
            // center panel constraints
            GridBagConstraints parentLabelConstraints;
            (parentLabelConstraints = new GridBagConstraints()).gridx = 0;
            parentLabelConstraints.anchor = GridBagConstraints.WEST;
            parentLabelConstraints.insets = new Insets(10, 10, 0, 0);
            parentLabelConstraints.gridy = 0;

            // JLabel parent group
            this.parentLabel = new JLabel();
            this.parentLabel.setText(Messages.getString("GroupDialog.parentGroupLabel"));

            // JLabel name
            GridBagConstraints nameLabelConstraints;
            (nameLabelConstraints = new GridBagConstraints()).gridx = 0;
            nameLabelConstraints.anchor = GridBagConstraints.WEST;
            nameLabelConstraints.insets = new Insets(5, 10, 0, 0);
            nameLabelConstraints.gridy = 1;
            this.nameLabel = new JLabel();
            this.nameLabel.setText(Messages.getString("GroupDialog.nameLabel"));

            // JLabel icon
            GridBagConstraints iconLabelConstraints;
            (iconLabelConstraints = new GridBagConstraints()).gridx = 0;
            iconLabelConstraints.anchor = GridBagConstraints.WEST;
            iconLabelConstraints.insets = new Insets(5, 10, 0, 0);
            iconLabelConstraints.gridy = 2;
            this.iconLabel = new JLabel();
            this.iconLabel.setText(Messages.getString("GroupDialog.iconLabel"));

            // JTextField parent field
            GridBagConstraints parentFieldConstraints;
            (parentFieldConstraints = new GridBagConstraints()).fill = GridBagConstraints.HORIZONTAL;
            parentFieldConstraints.gridy = 0;
            parentFieldConstraints.weightx = 1.0;
            parentFieldConstraints.anchor = GridBagConstraints.WEST;
            parentFieldConstraints.insets = new Insets(10, 5, 0, 0);
            parentFieldConstraints.gridx = 1;

            // JTextField name field
            GridBagConstraints nameFieldConstraints;
            (nameFieldConstraints = new GridBagConstraints()).fill = GridBagConstraints.HORIZONTAL;
            nameFieldConstraints.gridy = 1;
            nameFieldConstraints.weightx = 1.0;
            nameFieldConstraints.anchor = GridBagConstraints.WEST;
            nameFieldConstraints.insets = new Insets(5, 5, 0, 10);
            // Spans columns 1 and 2, since row 1 has no button beside the field.
            nameFieldConstraints.gridwidth = 2;
            nameFieldConstraints.gridx = 1;

            // JButton change
            GridBagConstraints changeButtonConstraints;
            (changeButtonConstraints = new GridBagConstraints()).gridx = 2;
            changeButtonConstraints.insets = new Insets(10, 3, 0, 10);
            changeButtonConstraints.fill = GridBagConstraints.BOTH;
            changeButtonConstraints.anchor = GridBagConstraints.WEST;
            changeButtonConstraints.gridy = 0;

            GridBagConstraints iconPanelConstraints;
            (iconPanelConstraints = new GridBagConstraints()).gridx = 1;
            iconPanelConstraints.insets = new Insets(5, 5, 0, 10);
            iconPanelConstraints.fill = GridBagConstraints.BOTH;
            iconPanelConstraints.gridwidth = 2;
            iconPanelConstraints.gridy = 2;

            // assemble the center panel
            this.centerPanel = new JPanel();
            this.centerPanel.setLayout(new GridBagLayout());
            this.centerPanel.add(this.parentLabel, parentLabelConstraints);
            this.centerPanel.add(this.nameLabel, nameLabelConstraints);
            this.centerPanel.add(this.iconLabel, iconLabelConstraints);
            this.centerPanel.add(getParentField(), parentFieldConstraints);
            this.centerPanel.add(getNameField(), nameFieldConstraints);
            this.centerPanel.add(getChangeButton(), changeButtonConstraints);
            this.centerPanel.add(getIconPanel(), iconPanelConstraints);
        }

        return this.centerPanel;
    }

    /**
     *
     * @return
     */
    private JPanel getIconPanel() {
        // Lays out one row: the image source field in column 0 stretches with weightx 1.0, and the
        // small icon button sits to its right in column 1.
        if (iconPanel == null) {
            GridBagConstraints iconPanelConstraints;
            (iconPanelConstraints = new GridBagConstraints()).fill = GridBagConstraints.BOTH;
            iconPanelConstraints.gridy = 0;
            iconPanelConstraints.weightx = 1.0;
            iconPanelConstraints.anchor = GridBagConstraints.WEST;
            iconPanelConstraints.gridx = 0;

            // the button to choose icon
            GridBagConstraints iconButtonConstraints;
            (iconButtonConstraints = new GridBagConstraints()).anchor = GridBagConstraints.WEST;
            iconButtonConstraints.insets = new Insets(0, 3, 0, 0);
            iconButtonConstraints.gridx = 1;
            // -1 is GridBagConstraints.RELATIVE; with gridx 1 the button stays to the right of the
            // field.
            iconButtonConstraints.gridy = -1;
            iconButtonConstraints.fill = GridBagConstraints.NONE;

            this.iconPanel = new JPanel();
            this.iconPanel.setLayout(new GridBagLayout());
            // Added before the field, but the gridx values, not the add order, decide the
            // left-to-right order.
            this.iconPanel.add(getIconButton(), iconButtonConstraints);
            this.iconPanel.add(getImgSrcField(), iconPanelConstraints);
        }

        return iconPanel;
    }

    private JButton getIconButton() {
        if (this.iconButton == null) {
            this.iconButton = new JButton();
            this.iconButton.setText("");
            // A square 20 by 20 button with no text.
            this.iconButton.setPreferredSize(new Dimension(20, 20));
        }

        return iconButton;
    }

    /**
     *
     * @return
     */
    final JTextField getParentField() {
        if (parentField == null) {
            parentField = new JTextField();
            // Read-only: the parent only changes through the change button and
            // ChangeParentGroupAction.
            parentField.setEditable(false);
        }

        return parentField;
    }

    /**
     *
     * @return
     */
    final JTextField getNameField() {
        if (nameField == null) {
            nameField = new JTextField();
        }

        return nameField;
    }

    /**
     *
     * @return
     */
    private JButton getChangeButton() {
        if (changeButton == null) {
            changeButton = new JButton();
            changeButton.setText(Messages.getString("GroupDialog.changeAction"));
            Dimension dimension;
            (dimension = changeButton.getPreferredSize()).height = 18;
            changeButton.setPreferredSize(dimension);
            // Opens the group selection dialog; a selected group goes into parentGroup.
            changeButton.addActionListener(new ChangeParentGroupAction(this));
        }

        return changeButton;
    }

    /**
     *
     * @return
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText(Messages.getString("Common.okAction"));
            // Sized to match Cancel, so both buttons are equally wide. The OK listener is attached
            // by showUpdateDialog or showCreateDialog, not here.
            okButton.setPreferredSize(getCancelButton().getPreferredSize());
        }

        return okButton;
    }

    /**
     *
     * @return
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            // Its listener clears group and hides the dialog; ESC reaches the same listener
            // through doClick.
            cancelButton.setText(Messages.getString("Common.cancelAction"));

            //キャンセルリスナ
            cancelButton.addActionListener(new CancelActionListener(this));
        }

        return cancelButton;
    }

    /**
     *
     * @return
     */
    private JPanel getSouthPane() {
        if (southPanel == null) {
            FlowLayout flowLayout;
            (flowLayout = new FlowLayout()).setHgap(5);
            flowLayout.setVgap(10);
            southPanel = new JPanel();
            southPanel.setLayout(flowLayout);
            // OK is created first, and getOkButton in turn creates Cancel so it can copy Cancel's
            // preferred size.
            southPanel.add(getOkButton(), null);
            southPanel.add(getCancelButton(), null);
        }

        return southPanel;
    }

    /**
     * ダイアログを最前面に表示する.
     *
     * @param flag 使用しない (常に最前面に設定される)
     */
    public final void setAlwaysOnTop(boolean flag) {
        getDialog().setAlwaysOnTop(true);
    }

    /**
     *
     * @param component
     */
    public final void setLocationRelativeTo(Component component) {
        getDialog().setLocationRelativeTo(component);
    }

    /**
     * このダイアログで入力されたグループ情報を返す.
     *
     * @return グループ情報
     */
    public final Group getGroup() {
        // Null after a cancel or window close; otherwise it is whatever the show method and OK
        // listener left here.
        return this.group;
    }

    //----------------------------------------------------------------------
    //public API
    // ---------------------------------------------------------------------

    /**
     * 既存グループを編集する.
     *
     * @param group グループ
     */
    public final Group showUpdateDialog(Group group) {
        // Update mode. group is set first, so validateInput can let the edited group keep its own
        // name and can check its descendants.
        this.group = group;
        this.parentGroup = group.getParent();
        getDialog().setTitle(Messages.getString("GroupDialog.updateGroupTitle"));
        // Compared by identity with Group.getRoot(); for the root the parent field is left as it
        // is.
        if (group == Group.getRoot()) {
            //ルートは親も名前も変更しない
            getChangeButton().setEnabled(false);
            getNameField().setEnabled(false);
        }
        else {
            getChangeButton().setEnabled(true);
            getNameField().setEnabled(true);
            getParentField().setText(this.parentGroup.getDescriptiveName());
        }
        // The name is filled in both branches, so the root's disabled field still shows its name.
        getNameField().setText(group.getName());
        getImgSrcField().setText(group.getImgSrc());

        // OK validates and then writes the name and parent into this same group object before
        // hiding the dialog.
        getOkButton().addActionListener(new OkActionListener(this));
        // Blocks here until OK, Cancel, ESC or the close control hides the dialog.
        getDialog().setVisible(true);
        // Releases the window's native resources once the wait ends; group then holds the result.
        getDialog().dispose();

        // Returns the object that was passed in if OK succeeded, or null after a cancel or close.
        return this.group;
    }

    /**
     * 新規グループを作成する.
     *
     * @param parentGroup 親グループ
     */
    public final Group showCreateDialog(Group parentGroup) {
        // Only the parent is set. The returned group is whatever the field holds when the dialog
        // closes; Cancel and close set it to null.
        this.parentGroup = parentGroup;
        getDialog().setTitle(Messages.getString("GroupDialog.createNewGroupTitle"));
        getParentField().setText(this.parentGroup.getDescriptiveName());
        // Starts with an empty name, which validateInput rejects until a non-blank name is typed.
        getNameField().setText("");

        // The create listener is attached instead of OkActionListener.
        getOkButton().addActionListener(new CreateOkActionListener(this));
        getDialog().setVisible(true);
        getDialog().dispose();

        return this.group;
    }

    //----------------------------------------------------------------------
    //Validation
    // ---------------------------------------------------------------------

    /**
     * 入力値の検証を行う.
     *
     * @return 検証に成功した場合はtrue
     */
    protected final boolean validateInput() {
        //-- 名前
        if (getNameField().getText().trim().equals("")) {
            // Reached when the trimmed name is empty, so input of only spaces is rejected too;
            // focus returns to the name field for correction.
            JOptionPane.showMessageDialog(this.getDialog(),
                        Messages.getString("GroupDialog.specifyNameWarningMessage"));
            this.getNameField().requestFocusInWindow();

            return false;
        }

        //-- 同じ親の下に同名のグループがない
        String formName = this.getNameField().getText().trim();
        // The root has no parent, so it has no siblings to compare names with.
        Collection children = (this.parentGroup == null) ? Collections.EMPTY_LIST : this.parentGroup.children();
        // Example: when editing group A under a parent with children A and B, the name A passes
        // because the match is the edited group itself, while B fails. When group is null, any
        // matching child name fails. The comparison is case-sensitive.
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            Group child;

            //-- 編集時は自身に利用してもOK
            if ((child = (Group) iterator.next()).getName().equals(formName) &&
                    child != this.group) {
                JOptionPane.showMessageDialog(this.getDialog(),
                    Messages.getString("GroupDialog.nameAlreadyUsedWarningMessage"));
                this.getNameField().requestFocusInWindow();

                return false;
            }
        }

        //-- 自分自身や子孫を親に指定することはできない
        if ((this.parentGroup == this.group) ||
                (this.group != null) &&
                (this.group.listDescendant().contains(this.parentGroup))) {
            // Reached when the chosen parent is the group itself or one of its descendants, for
            // example moving X under its child Y; Y's name fills the message. The group null check
            // keeps listDescendant from being called in create mode.
            Object[] parameter = new Object[] { this.parentGroup.getName() };
            JOptionPane.showMessageDialog(this.getDialog(),
                Messages.getString("GroupDialog.cannotUseParentWarningMessage",
                    parameter));
            // Focus goes to the change button, since the parent is chosen there, not typed.
            this.getChangeButton().requestFocusInWindow();

            return false;
        }

        // All checks passed: a non-blank name, unique among the siblings, and a parent outside the
        // group's own subtree.
        return true;
    }

    /**
     *
     * @return
     */
    private JTextField getImgSrcField() {
        if (imgSrcField == null) {
            imgSrcField = new JTextField();
            // Read-only; it only displays the value that showUpdateDialog copies in.
            imgSrcField.setEditable(false);
        }

        return imgSrcField;
    }
}
