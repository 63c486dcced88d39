/*
 * Asks for the password that protects notes and checks it against a PasswordProtector before the
 * caller goes on. The constructor builds the form, makes OK the Enter default and binds Escape to
 * the same close routine as Cancel. Each time the dialog is shown, setVisible resets the confirmed
 * flag and reveals a warning if no password is set. ButtonHandler checks the typed password on OK,
 * records success in confirmed, which isDone reports, and closes the dialog; a wrong password
 * keeps it open. setProgress fills a line with the counts of remaining notes and alarms.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.PasswordProtector;
import org.bridemex.globonote.util.OptionPaneDialogs;

public final class OpenProtectedNoteDialog extends JDialog implements ProgressDialog {
    /**
     * Static, so the remember choice from the last correct entry presets the check box of every
     * later dialog during the same run. It is updated only after a correct password.
     */
    private static boolean rememberPassword = false;

    private JPanel contentPanel;
    private JLabel passwordPromptLabel;
    private JPasswordField passwordField;
    private JLabel noteCountLabel;

    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;

    private JCheckBox rememberCheckBox;

    private final PasswordProtector passwordManager;
    /**
     * False from the start of each showing until a correct password is entered; Cancel, Escape and
     * closing the window all leave it false.
     */
    private boolean confirmed;

    /**
     * One handler serves both buttons and tells them apart by the event source.
     */
    private ButtonHandler listener;
    private JLabel errorLabel;

    public OpenProtectedNoteDialog(final PasswordProtector passwordManager,
                                   final Window window, ModalityType modal) {
        super(window, modal);
        this.passwordManager = passwordManager;
        // Must exist before getContentPanel runs, because building the buttons registers this
        // listener on them.
        this.listener = new ButtonHandler();

        // The error boxes opened by ButtonHandler follow this flag, so they also stay on top.
        this.setAlwaysOnTop(true);
        this.setTitle(Messages.getString("OpenProtectedNoteDialog.this.title")); //$NON-NLS-1$
        // pack replaces this size when setProgress runs or the missing-password warning is shown;
        // pack leaves the position unchanged.
        this.setBounds(100, 100, 292, 184);
        this.setResizable(false);
        {
            this.getContentPane().add(this.getContentPanel(), BorderLayout.CENTER);
        }

        // Pressing Enter in the password field presses OK.
        this.getRootPane().setDefaultButton(this.getOkButton());

        final OpenProtectedNoteDialog dialog = this;

        final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        final String actionMapKey = "ESCAPE";

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, actionMapKey);
        this.getRootPane().getActionMap().put(actionMapKey, new AbstractAction() {
            @Override
            public final void actionPerformed(final ActionEvent e) {
                // Escape closes the dialog exactly like Cancel, leaving confirmed false.
                dialog.listener.closeDialog();
            }
        });
    }

    /**
     * Stacks everything in one column: the prompt, the password field, the remember box, the note
     * count (row 3), the error label (row 4) and the buttons (row 5). The error and count labels
     * are added out of order, but gridy fixes their place.
     */
    private JPanel getContentPanel() {
        if (this.contentPanel == null) {
            this.contentPanel = new JPanel();
            this.contentPanel.setBorder(new EmptyBorder(10, 10, 5, 10));
            final GridBagLayout gblContentPanel = new GridBagLayout();
            this.contentPanel.setLayout(gblContentPanel);
            {
                final GridBagConstraints gbcPasswordPromptLabel = new GridBagConstraints();
                gbcPasswordPromptLabel.anchor = GridBagConstraints.WEST;
                gbcPasswordPromptLabel.insets = new Insets(0, 0, 5, 0);
                gbcPasswordPromptLabel.gridx = 0;
                gbcPasswordPromptLabel.gridy = 0;

                this.contentPanel.add(this.getPasswordPromptLabel(), gbcPasswordPromptLabel);
            }
            {
                final GridBagConstraints gbcPasswordField = new GridBagConstraints();
                gbcPasswordField.insets = new Insets(0, 0, 5, 0);
                gbcPasswordField.fill = GridBagConstraints.HORIZONTAL;
                gbcPasswordField.gridx = 0;
                gbcPasswordField.gridy = 1;

                this.contentPanel.add(this.getPasswordField(), gbcPasswordField);
            }
            {
                final GridBagConstraints gbcChckbxRememberCheckBox = new GridBagConstraints();
                gbcChckbxRememberCheckBox.anchor = GridBagConstraints.WEST;
                gbcChckbxRememberCheckBox.insets = new Insets(0, 0, 5, 0);
                gbcChckbxRememberCheckBox.gridx = 0;
                gbcChckbxRememberCheckBox.gridy = 2;

                this.contentPanel.add(this.getRememberCheckBox(), gbcChckbxRememberCheckBox);
            }
            {
                final GridBagConstraints gbcErrorLabel = new GridBagConstraints();
                gbcErrorLabel.anchor = GridBagConstraints.WEST;
                gbcErrorLabel.insets = new Insets(2, 0, 4, 0);
                gbcErrorLabel.gridx = 0;
                gbcErrorLabel.gridy = 4;

                this.contentPanel.add(this.getErrorLabel(), gbcErrorLabel);
            }
            {
                final GridBagConstraints gbcNoteCountLabel = new GridBagConstraints();
                gbcNoteCountLabel.insets = new Insets(2, 0, 4, 0);
                gbcNoteCountLabel.anchor = GridBagConstraints.WEST;
                gbcNoteCountLabel.gridx = 0;
                gbcNoteCountLabel.gridy = 3;

                this.contentPanel.add(this.getNoteCountLabel(), gbcNoteCountLabel);
            }
            {
                final GridBagConstraints gbcButtonPanel = new GridBagConstraints();
                gbcButtonPanel.fill = GridBagConstraints.BOTH;
                gbcButtonPanel.gridx = 0;
                gbcButtonPanel.gridy = 5;

                this.contentPanel.add(this.getButtonPanel(), gbcButtonPanel);
            }
        }
        return this.contentPanel;
    }

    private JLabel getPasswordPromptLabel() {
        if (this.passwordPromptLabel == null) {
            this.passwordPromptLabel = new JLabel(Messages.getString("OpenProtectedNoteDialog.enterProtectedNotePassword")); //$NON-NLS-1$
            // setLabelFor links the prompt to the password field for accessibility and mnemonic
            // focus.
            this.passwordPromptLabel.setLabelFor(this.getPasswordField());
        }
        return this.passwordPromptLabel;
    }

    private JPasswordField getPasswordField() {
        if (this.passwordField == null) {
            this.passwordField = new JPasswordField();
            this.passwordField.setText(""); //$NON-NLS-1$
            this.passwordField.setColumns(10);
            // Selecting all text on focus means a retried password replaces the old text instead
            // of being appended to it.
            this.passwordField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent event) {
                    passwordField.selectAll();
                }
            });
        }
        return this.passwordField;
    }

    private JLabel getNoteCountLabel() {
        if (this.noteCountLabel == null) {
            this.noteCountLabel = new JLabel();
        }
        return this.noteCountLabel;
    }

    private JPanel getButtonPanel() {
        if (this.buttonPanel == null) {
            this.buttonPanel = new JPanel();
            // A JPanel's default layout is FlowLayout, so this cast holds; the smaller vertical
            // gap keeps the buttons close to the rows above.
            FlowLayout flowLayout = (FlowLayout) this.buttonPanel.getLayout();
            flowLayout.setVgap(2);
            this.buttonPanel.setBorder(null);
            this.buttonPanel.add(this.getOkButton());
            this.buttonPanel.add(this.getCancelButton());
        }
        return this.buttonPanel;
    }

    private JButton getOkButton() {
        if (this.okButton == null) {
            this.okButton = new JButton(Messages.getString("Common.okAction")); //$NON-NLS-1$
            this.okButton.addActionListener(this.listener);
        }
        return this.okButton;
    }

    private JButton getCancelButton() {
        if (this.cancelButton == null) {
            this.cancelButton = new JButton(Messages.getString("Common.cancelAction")); //$NON-NLS-1$
            this.cancelButton.addActionListener(this.listener);
        }
        return this.cancelButton;
    }

    private JCheckBox getRememberCheckBox() {
        if (this.rememberCheckBox == null) {
            this.rememberCheckBox = new JCheckBox(Messages.getString("OpenProtectedNoteDialog.chckbxRememberMyPassword.text")); //$NON-NLS-1$
            // Starts from the static flag so the last confirmed choice is already selected.
            this.rememberCheckBox.setSelected(OpenProtectedNoteDialog.rememberPassword);
        }
        return this.rememberCheckBox;
    }

    @Override
    public void setProgress(int remainingNotes, int alarmCount) {
        // Picks the message from the two counts, then repacks to fit the new text. (1, 0) and (0,
        // 0) clear the label. When every remaining note has an alarm, as in (1, 1) or (3, 3), the
        // alarm-only text is used, singular for 1. (4, 1) uses the single-alarm text with 4, (4,
        // 2) the plural alarm text with 4 and 2, and (4, 0) the plain text with 4.
        if (remainingNotes <= 1 && alarmCount <= 0) {
            this.getNoteCountLabel().setText("");
        } else {
            if (alarmCount == remainingNotes) {
                if (alarmCount == 1)
                    this.getNoteCountLabel().setText(Messages.getString("OpenProtectedNoteDialog.lblNoteCountMessage.alarmOnlyText"));
                else
                    this.getNoteCountLabel().setText(Messages.getString("OpenProtectedNoteDialog.lblNoteCountMessage.alarmOnlyPluralText", alarmCount));
            } else if (alarmCount == 1)
                this.getNoteCountLabel().setText(Messages.getString("OpenProtectedNoteDialog.lblNoteCountMessage.withAlarmText", remainingNotes));
            else if (alarmCount > 1)
                this.getNoteCountLabel().setText(Messages.getString("OpenProtectedNoteDialog.lblNoteCountMessage.withAlarmPluralText", remainingNotes, alarmCount));
            else
                this.getNoteCountLabel().setText(Messages.getString("OpenProtectedNoteDialog.lblNoteCountMessage.text", remainingNotes));
        }

        this.pack();
    }

    @Override
    public boolean isDone() {
        // True only after OK with a correct password during the current showing.
        return this.confirmed;
    }

    @Override
    public void setVisible(boolean visible) {
        // When the dialog is being shown and no password is set, reveal the error label
        if (visible && this.isVisible() != visible) {
            // Runs only on a change from hidden to shown, so repeated setVisible(true) calls
            // neither repack nor reset confirmed. errorLabel is never null here because the
            // constructor already built the content panel.
            if (!this.passwordManager.isPasswordSet()) {
                this.errorLabel.setVisible(true);
                this.pack();
            }
            // Reset on every new showing so isDone cannot report a success from an earlier
            // showing.
            this.confirmed = false;
        }
        super.setVisible(visible);
    }

    final class ButtonHandler implements ActionListener {
        private OpenProtectedNoteDialog dialog;

        {
            this.dialog = OpenProtectedNoteDialog.this;
        }

        private ButtonHandler() {
        }

        @Override
        public void actionPerformed(final ActionEvent event) {

            // Compares the source with the instances returned by the getters; these are the only
            // two components this listener is registered on.
            if (event.getSource() == this.dialog.getCancelButton()) {
                this.closeDialog();
            } else if (event.getSource() == this.dialog.getOkButton()) {
                // JPasswordField.getPassword returns a new char array on each call; it is read
                // once here and again for setKeyLength.
                if (!this.dialog.passwordManager.checkPassword(this.dialog.getPasswordField()
                        .getPassword())) {
                    OptionPaneDialogs.showMessage(this.dialog,
                            Messages.getString("OpenProtectedNoteDialog.invalidPasswordMessage.text"), //$NON-NLS-1$
                            Messages.getString("OpenProtectedNoteDialog.invalidPasswordMessage.title"), //$NON-NLS-1$
                            JOptionPane.INFORMATION_MESSAGE,
                            this.dialog.isAlwaysOnTop());
                    // After the message box closes, focus goes back to the field, whose focus
                    // listener selects the old text for retyping; the dialog stays open.
                    this.dialog.getPasswordField().requestFocus();
                    return;
                }

                this.dialog.confirmed = true;

                if (this.dialog.getRememberCheckBox().isSelected()) {
                    // The password is passed on to setKeyLength, together with 5, only when the
                    // remember box is checked.
                    this.dialog.passwordManager.setKeyLength(
                            this.dialog.getPasswordField().getPassword(), 5);
                }

                // Stored only after a correct password, so a cancelled dialog does not change the
                // next dialog's preset.
                OpenProtectedNoteDialog.rememberPassword = this.dialog.getRememberCheckBox().isSelected();

                // confirmed is already true here, so once the dialog closes, the code that opened
                // it sees isDone return true.
                this.dialog.setVisible(false);
                this.dialog.dispose();
            }
        }

        /**
         * Closes the dialog
         */
        private void closeDialog() {
            // Shared by Cancel and Escape. It leaves confirmed alone, so the flag keeps the false
            // value set when the dialog was shown.
            this.dialog.setVisible(false);
            this.dialog.dispose();
        }
    }

    private JLabel getErrorLabel() {
        if (this.errorLabel == null) {
            this.errorLabel = new JLabel(Messages.getString("OpenProtectedNoteDialog.lblNewLabel.text")); //$NON-NLS-1$
            this.errorLabel.setHorizontalAlignment(SwingConstants.LEFT);
            // Hidden until setVisible finds that no password is set; the red foreground marks that
            // state.
            this.errorLabel.setVisible(false);
            this.errorLabel.setForeground(Color.RED);
        }
        return this.errorLabel;
    }
}
