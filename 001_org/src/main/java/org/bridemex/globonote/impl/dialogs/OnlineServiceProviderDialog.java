/*
 * Edits one online service provider in a modal dialog, or collects the fields for a new one. The
 * constructor builds the form and binds Escape to CancelAction. setServiceProvider loads an
 * existing provider into the fields, locks its name and shows the dialog, which blocks the caller
 * until the dialog closes. On OK, validateInput must pass before the fields are written into the
 * provider, and a provider is created if none was loaded. Cancel and Escape clear the provider and
 * dispose; the caller then reads the result through getServiceProvider, and a new provider takes
 * its type from setProviderType.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.OnlineServiceProvider;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * Widget fields start null and are built on the first call of their getter, so other code reads
 * them through the getters. The limit check box listener is the one place that reads limitCheckBox
 * directly, and that works because the listener can only fire after the field has been assigned.
 */
public final class OnlineServiceProviderDialog extends JDialog implements ServiceProviderAware {
    private JPanel contentPanel;
    private JPanel buttonPanel;
    private JLabel nameLabel, displayNameLabel, displayNameHintLabel;
    private JLabel queryLabel, queryHintLabel, descriptionLabel2;
    private JTextField descriptionField;
    private JTextField queryField;
    private JTextField displayStringField;
    private JTextField nameField;
    private JPanel limitPanel;
    private JCheckBox limitCheckBox;
    private JTextField limitField;
    private JLabel limitLabel;
    private JButton okButton;
    private JButton cancelButton;
    private JCheckBox replaceSpaceCheckBox;
    /**
     * Shared by the Cancel button and the Escape key binding, so both paths clear provider before
     * disposing the dialog.
     */
    private Action cancelAction;

    /**
     * Null until setServiceProvider loads one or OK creates one. OK writes into this same object,
     * so an edited provider is changed in place, and CancelAction sets this field back to null.
     */
    private OnlineServiceProvider provider;
    /**
     * Copied onto the provider on OK; it stays null unless setServiceProvider or setProviderType
     * ran first.
     */
    private OnlineServiceProvider.ProviderType providerType;

    public OnlineServiceProviderDialog(JDialog parent) {

        // DOCUMENT_MODAL blocks input to the other windows of the parent's document while the
        // dialog is shown, and setVisible(true) does not return until the dialog closes.
        super(parent, ModalityType.DOCUMENT_MODAL);

        // Must be created before the button panel is built, because getCancelButton registers this
        // action on the button.
        cancelAction = new CancelAction();

        this.getContentPane().setLayout(new BorderLayout(0, 0));
        {
            this.getContentPane().add(this.getOPContentPanel(), BorderLayout.CENTER);
        }
        {
            this.getContentPane().add(this.getOPButtonPanel(), BorderLayout.SOUTH);
        }

        this.setResizable(false);
        // Follows the owner's always-on-top state so the dialog cannot end up behind an
        // always-on-top parent; validateInput passes the same flag to its message boxes.
        this.setAlwaysOnTop(this.getOwner().isAlwaysOnTop());

        this.setMinimumSize(new Dimension(450, 270));

        // pack sizes the window to the layout's preferred size, but a window is not made smaller
        // than its minimum size, so the dialog is at least 450 by 270.
        this.pack();

        // Closing from the window frame only disposes and does not go through CancelAction, so
        // provider keeps whatever value it had.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);


        final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        final String actionMapKey = "ESCAPE";

        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever field has the focus.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, actionMapKey);

        this.getRootPane().getActionMap().put(actionMapKey, this.cancelAction);

    }

    @Override
    public final void setServiceProvider(final OnlineServiceProvider provider) {

        // Gives the dialog the edit wording; nothing else in this class sets a title.
        this.setTitle(Messages.getString("OnlineServiceProviderDialog.editProvider.title"));

        // Locks the name so an edit keeps the provider's existing name; for a new provider the
        // field stays editable.
        this.getNameField().setEditable(false);

        // The type is taken from the provider itself and overrides any earlier setProviderType
        // call. The provider is kept so that OK updates this same object.
        this.providerType = provider.getProviderType();
        this.provider = provider;

        this.getNameField().setText(provider.getName());
        this.getDisplayStringField().setText(provider.getDisplayString());
        this.getQueryField().setText(provider.getQueryURL());
        this.getDescriptionField().setText(provider.getDescription());

        // A limit counts only when it is above zero: a stored 80 checks the box and shows 80,
        // while 0 or -1 leaves the box unchecked with an empty field. Checking the box fires its
        // item listener, which enables the limit field and label.
        this.getLimitCheckBox().setSelected(provider.getInputSizeLimit() > 0);
        this.getLimitField().setText(provider.getInputSizeLimit() > 0 ? Integer.toString(provider.getInputSizeLimit()) : "");

        this.getReplaceSpaceCheckBox().setSelected(provider.isReplaceSpaceToUnderscore());

        // Shown last, after all fields are filled, because the modal setVisible call blocks until
        // OK, Cancel or Escape closes the dialog.
        this.setLocationRelativeTo(this.getOwner());
        this.setVisible(true);

    }

    /**
     * The type a new provider gets; setServiceProvider takes the edited provider's own type.
     */
    public final void setProviderType(final OnlineServiceProvider.ProviderType providerType) {
        this.providerType = providerType;
    }

    /**
     * @return the new or edited provider after OK, null after cancel
     */
    public final OnlineServiceProvider getServiceProvider() {
        return this.provider;
    }

    /**
     * Lays out a two-column grid. Labels sit in column 0 at rows 0, 1, 3 and 5, with their fields
     * in column 1. The small hint labels sit in column 1 at rows 2 and 4, just below the field
     * they explain. The limit row (6) and the space-replacement box (7) each span both columns.
     * Only the name field carries weightx, which gives column 1 the extra width; the other fields
     * fill that column horizontally.
     */
    private JPanel getOPContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            GridBagLayout gbl_contentPanel = new GridBagLayout();

            contentPanel.setLayout(gbl_contentPanel);
            {
                GridBagConstraints gbc_nameLabel = new GridBagConstraints();
                gbc_nameLabel.anchor = GridBagConstraints.WEST;
                gbc_nameLabel.insets = new Insets(0, 0, 5, 5);
                gbc_nameLabel.gridx = 0;
                gbc_nameLabel.gridy = 0;

                contentPanel.add(this.getNameLabel(), gbc_nameLabel);
            }
            {
                GridBagConstraints gbc_textFieldName = new GridBagConstraints();
                gbc_textFieldName.anchor = GridBagConstraints.WEST;
                gbc_textFieldName.weightx = 1.0;
                gbc_textFieldName.insets = new Insets(0, 0, 5, 0);
                gbc_textFieldName.fill = GridBagConstraints.HORIZONTAL;
                gbc_textFieldName.gridx = 1;
                gbc_textFieldName.gridy = 0;

                contentPanel.add(this.getNameField(), gbc_textFieldName);
            }
            {
                GridBagConstraints gbc_displayNameLabel = new GridBagConstraints();
                gbc_displayNameLabel.anchor = GridBagConstraints.WEST;
                gbc_displayNameLabel.insets = new Insets(0, 0, 5, 5);
                gbc_displayNameLabel.gridx = 0;
                gbc_displayNameLabel.gridy = 1;

                contentPanel.add(this.getDisplayNameLabel(), gbc_displayNameLabel);
            }
            {
                GridBagConstraints gbc_textFieldDisplayString = new GridBagConstraints();
                gbc_textFieldDisplayString.anchor = GridBagConstraints.WEST;
                gbc_textFieldDisplayString.fill = GridBagConstraints.HORIZONTAL;
                gbc_textFieldDisplayString.gridx = 1;
                gbc_textFieldDisplayString.gridy = 1;

                contentPanel.add(this.getDisplayStringField(), gbc_textFieldDisplayString);
            }
            {
                GridBagConstraints gbc_displayNameHintLabel = new GridBagConstraints();
                gbc_displayNameHintLabel.anchor = GridBagConstraints.NORTHWEST;
                gbc_displayNameHintLabel.insets = new Insets(0, 0, 5, 0);
                gbc_displayNameHintLabel.gridx = 1;
                gbc_displayNameHintLabel.gridy = 2;

                contentPanel.add(this.getDisplayNameHintLabel(), gbc_displayNameHintLabel);
            }
            {
                GridBagConstraints gbc_queryLabel = new GridBagConstraints();
                gbc_queryLabel.anchor = GridBagConstraints.WEST;
                gbc_queryLabel.insets = new Insets(0, 0, 5, 5);
                gbc_queryLabel.gridx = 0;
                gbc_queryLabel.gridy = 3;

                contentPanel.add(this.getQueryLabel(), gbc_queryLabel);
            }
            {
                GridBagConstraints gbc_textFieldQuery = new GridBagConstraints();
                gbc_textFieldQuery.anchor = GridBagConstraints.WEST;
                gbc_textFieldQuery.fill = GridBagConstraints.HORIZONTAL;
                gbc_textFieldQuery.gridx = 1;
                gbc_textFieldQuery.gridy = 3;

                contentPanel.add(this.getQueryField(), gbc_textFieldQuery);
            }
            {
                GridBagConstraints gbc_queryHintLabel = new GridBagConstraints();
                gbc_queryHintLabel.anchor = GridBagConstraints.NORTHWEST;
                gbc_queryHintLabel.insets = new Insets(0, 0, 5, 0);
                gbc_queryHintLabel.gridx = 1;
                gbc_queryHintLabel.gridy = 4;

                contentPanel.add(this.getQueryHintLabel(), gbc_queryHintLabel);
            }
            {
                GridBagConstraints gbc_descriptionLabel2 = new GridBagConstraints();
                gbc_descriptionLabel2.anchor = GridBagConstraints.WEST;
                gbc_descriptionLabel2.insets = new Insets(0, 0, 5, 5);
                gbc_descriptionLabel2.gridx = 0;
                gbc_descriptionLabel2.gridy = 5;

                contentPanel.add(this.getDescriptionLabel(), gbc_descriptionLabel2);
            }
            {
                GridBagConstraints gbc_descriptionField = new GridBagConstraints();
                gbc_descriptionField.anchor = GridBagConstraints.WEST;
                gbc_descriptionField.insets = new Insets(0, 0, 5, 0);
                gbc_descriptionField.fill = GridBagConstraints.HORIZONTAL;
                gbc_descriptionField.gridx = 1;
                gbc_descriptionField.gridy = 5;

                contentPanel.add(this.getDescriptionField(), gbc_descriptionField);
            }
            {
                GridBagConstraints gbc_limitPanel = new GridBagConstraints();
                gbc_limitPanel.gridwidth = 2;
                gbc_limitPanel.insets = new Insets(0, 0, 5, 0);
                gbc_limitPanel.anchor = GridBagConstraints.NORTHWEST;
                gbc_limitPanel.gridx = 0;
                gbc_limitPanel.gridy = 6;

                contentPanel.add(this.getLimitPanel(), gbc_limitPanel);
            }
            {
                GridBagConstraints gbc_replaceSpaceCheckBox = new GridBagConstraints();
                gbc_replaceSpaceCheckBox.anchor = GridBagConstraints.WEST;
                gbc_replaceSpaceCheckBox.gridwidth = 2;
                gbc_replaceSpaceCheckBox.insets = new Insets(0, 0, 5, 5);
                gbc_replaceSpaceCheckBox.gridx = 0;
                gbc_replaceSpaceCheckBox.gridy = 7;

                contentPanel.add(this.getReplaceSpaceCheckBox(), gbc_replaceSpaceCheckBox);
            }
        }
        return contentPanel;
    }

    private JLabel getNameLabel() {
        if (nameLabel == null)
            nameLabel = new JLabel(Messages.getString("OnlineServiceProviderDialog.nameLabel")); //$NON-NLS-1$
        return nameLabel;
    }

    private JLabel getDisplayNameLabel() {
        if (displayNameLabel == null)
            displayNameLabel = new JLabel(Messages.getString("OnlineServiceProviderDialog.displayNameLabel")); //$NON-NLS-1$
        return displayNameLabel;
    }

    private JLabel getDisplayNameHintLabel() {
        if (displayNameHintLabel == null) {
            displayNameHintLabel = new JLabel(Messages.getString("OnlineServiceProviderDialog.displayNameHintLabel")); //$NON-NLS-1$
            // Hint text uses a smaller 10-point font than the ordinary labels.
            displayNameHintLabel.setFont(new Font("Tahoma", Font.PLAIN, 10)); //$NON-NLS-1$
        }
        return displayNameHintLabel;
    }

    private JLabel getQueryLabel() {
        if (queryLabel == null)
            queryLabel = new JLabel(Messages.getString("OnlineServiceProviderDialog.queryLabel")); //$NON-NLS-1$
        return queryLabel;
    }

    private JLabel getQueryHintLabel() {
        if (queryHintLabel == null) {
            queryHintLabel = new JLabel(Messages.getString("OnlineServiceProviderDialog.queryHintLabel")); //$NON-NLS-1$
            queryHintLabel.setFont(new Font("Tahoma", Font.PLAIN, 10)); //$NON-NLS-1$
        }
        return queryHintLabel;
    }

    private JTextField getDescriptionField() {
        if (descriptionField == null) {
            descriptionField = new JTextField();
        }
        return descriptionField;
    }

    private JTextField getQueryField() {
        if (queryField == null) {
            queryField = new JTextField();
        }
        return queryField;
    }

    private JTextField getDisplayStringField() {
        if (displayStringField == null) {
            displayStringField = new JTextField();
        }
        return displayStringField;
    }

    private JTextField getNameField() {
        if (nameField == null) {
            nameField = new JTextField();
        }
        return nameField;
    }

    private JLabel getDescriptionLabel() {
        if (descriptionLabel2 == null) {
            descriptionLabel2 = new JLabel(Messages.getString("OnlineServiceProviderDialog.descriptionLabel")); //$NON-NLS-1$
        }
        return descriptionLabel2;
    }

    private JPanel getLimitPanel() {
        if (limitPanel == null) {
            limitPanel = new JPanel();
            // Places the check box, the number field and the trailing label left to right in that
            // order.
            limitPanel.setLayout(new BoxLayout(limitPanel, BoxLayout.X_AXIS));
            {
                limitPanel.add(this.getLimitCheckBox());
            }
            {
                limitPanel.add(this.getLimitField());
            }
            {
                limitPanel.add(this.getLimitLabel());
            }
        }
        return limitPanel;
    }

    private JCheckBox getLimitCheckBox() {
        if (limitCheckBox == null) {
            limitCheckBox = new JCheckBox(Messages.getString("OnlineServiceProviderDialog.limitInputLabel1")); //$NON-NLS-1$
            limitCheckBox.addItemListener(
                    new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent e) {
                            // Enables the field and its trailing label only while the box is
                            // checked. This runs both on user clicks and on the setSelected call
                            // in setServiceProvider.
                            getLimitField().setEnabled(limitCheckBox.isSelected());
                            getLimitLabel().setEnabled(limitCheckBox.isSelected());
                        }
                    }

            );
        }
        return limitCheckBox;
    }

    private JTextField getLimitField() {
        if (limitField == null) {
            limitField = new JTextField();
            // Starts disabled to match the unchecked box. The panel holding it is laid out at its
            // own preferred size because its grid cell does not fill, so this preferred size sets
            // the field's width.
            limitField.setEnabled(false);
            limitField.setPreferredSize(new Dimension(50, 20));
        }
        return limitField;
    }

    private JLabel getLimitLabel() {
        if (limitLabel == null) {
            limitLabel = new JLabel(Messages.getString("OnlineServiceProviderDialog.limitInputLabel2")); //$NON-NLS-1$
            // The 6-pixel left border separates the label from the number field.
            limitLabel.setBorder(new EmptyBorder(0, 6, 0, 0));
        }
        return limitLabel;
    }

    private JCheckBox getReplaceSpaceCheckBox() {
        if (replaceSpaceCheckBox == null) {
            replaceSpaceCheckBox = new JCheckBox(Messages.getString("OnlineServiceProviderDialog.replaceWhitespaceLabel")); //$NON-NLS-1$
        }
        return replaceSpaceCheckBox;
    }

    private JPanel getOPButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            {
                buttonPanel.add(this.getOkButton());
            }
            {
                buttonPanel.add(this.getCancelButton());
            }
        }
        return buttonPanel;
    }

    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton(Messages.getString("Common.okAction"));
            okButton.addActionListener(
                    new ActionListener() {
                        @Override
                        public final void actionPerformed(final ActionEvent event) {

                            // Nothing is written unless validateInput accepts every field. The
                            // parseInt below relies on this: a checked box implies a non-empty,
                            // numeric limit field.
                            if (validateInput()) {
                                // A null provider means a new entry; otherwise the loaded provider
                                // is overwritten field by field.
                                if (provider == null) provider = new OnlineServiceProvider();

                                provider.setName(getNameField().getText());
                                provider.setDisplayString(getDisplayStringField().getText());
                                provider.setDescription(getDescriptionField().getText());
                                provider.setQueryURL(getQueryField().getText());
                                // Every saved provider comes back enabled, whatever its enabled
                                // state was before.
                                provider.setEnabled(true);

                                // With the box checked and 25 typed, 25 is stored. With the box
                                // unchecked, -1 is stored, which setServiceProvider reads back as
                                // no limit because only values above zero count.
                                if (getLimitCheckBox().isSelected()) {
                                    provider.setInputSizeLimit(Integer.parseInt(getLimitField().getText()));
                                } else {
                                    provider.setInputSizeLimit(-1);
                                }

                                // Writes providerType, which is null if neither setServiceProvider
                                // nor setProviderType was called.
                                provider.setProviderType(providerType);
                                provider.setReplaceSpaceToUnderscore(OnlineServiceProviderDialog.this.getReplaceSpaceCheckBox().isSelected());

                                // Disposing ends the blocking setVisible call, so the code that
                                // opened the dialog can go on and read getServiceProvider.
                                OnlineServiceProviderDialog.this.dispose();
                            }
                        }
                    }
            );
        }
        return okButton;
    }

    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(Messages.getString("Common.cancelAction"));
            // Uses the same CancelAction as the Escape binding.
            cancelButton.addActionListener(this.cancelAction);
        }
        return cancelButton;
    }

    /**
     * Checks if the dialog's input is okay for submission.
     *
     * @return true if the input can be submitted (the name is not empty, the query forms a URL
     * with a host, the limit is numeric), false if not
     */
    @SuppressWarnings("deprecation")
    private boolean validateInput() {

        // The checks run in order and stop at the first failure. Each failure shows its own error
        // box with the dialog's title and always-on-top state.
        if (this.getNameField().getText().isEmpty()) {
            OptionPaneDialogs.showMessage(this,
                    Messages.getString("OnlineServiceProviderDialog.nameEmpty.text"),
                    this.getTitle(),
                    JOptionPane.ERROR_MESSAGE,
                    this.isAlwaysOnTop());

            return false;
        }

        try {
            // An empty query is thrown into the catch block so it gets the same invalid-query
            // message as a malformed one.
            if (this.getQueryField().getText().isEmpty()) throw new Exception();

            // The query is treated as a MessageFormat pattern whose {0} is filled with a sample
            // word, giving a concrete address to test. Unbalanced braces make format throw
            // IllegalArgumentException, which is caught as an invalid query. MessageFormat also
            // treats single quotes as quoting, so they change the resulting text.
            String queryUrl = MessageFormat.format(this.getQueryField().getText(), "globonote");

            // The URL(String) constructor is deprecated, which is what the warning suppression
            // covers. It throws MalformedURLException when there is no known protocol; an address
            // with a protocol but no host gets past it and is caught by the host check.
            URL url = new URL(queryUrl);

            if (url.getHost().isEmpty()) throw new Exception();

        } catch (Exception e) {
            OptionPaneDialogs.showMessage(this,
                    Messages.getString("OnlineServiceProviderDialog.invalidQuery.text"),
                    this.getTitle(),
                    JOptionPane.ERROR_MESSAGE,
                    this.isAlwaysOnTop());

            return false;
        }

        // The limit text is checked whenever it is non-empty, even with the box unchecked, while
        // an empty field fails only when the box is checked. For example, "abc" fails in both
        // states and "12" passes; parseInt accepts a sign, so "-5" passes as well.
        if (!this.getLimitField().getText().isEmpty()) {

            try {
                Integer.parseInt(this.getLimitField().getText());
            } catch (Exception e) {
                OptionPaneDialogs.showMessage(this,
                        Messages.getString("OnlineServiceProviderDialog.invalidNumericCharacter.text"),
                        this.getTitle(),
                        JOptionPane.ERROR_MESSAGE,
                        this.isAlwaysOnTop());

                return false;
            }

        } else if (this.getLimitCheckBox().isSelected()) {
            OptionPaneDialogs.showMessage(this,
                    Messages.getString("OnlineServiceProviderDialog.invalidNumericCharacter.text"),
                    this.getTitle(),
                    JOptionPane.ERROR_MESSAGE,
                    this.isAlwaysOnTop());

            return false;
        }

        return true;
    }

    /**
     * Clears the outer dialog's provider before disposing, so getServiceProvider returns null
     * after Cancel or Escape even when an existing provider was loaded. That provider object
     * itself is left unchanged, because OK never wrote into it.
     */
    final class CancelAction extends AbstractAction {

        private OnlineServiceProviderDialog dialog;

        {
            // The instance initializer runs before the constructor body and captures the enclosing
            // dialog.
            this.dialog = OnlineServiceProviderDialog.this;
        }

        private CancelAction() {
            super();
        }

        @Override
        public final void actionPerformed(final ActionEvent event) {
            this.dialog.provider = null;
            this.dialog.dispose();
        }
    }
}
