/*
 * Asks for the current password, a new password and its retype, then passes the current and new
 * ones to a PasswordProtector. The mode sets the title, the minimum length (6 for the master
 * password, 4 for a protected note), whether the master-password label shows, the size, and for
 * protected notes whether the current field is enabled. Each component is created on first request
 * and cached in a field, so the constructor, the form panel and the listeners all share the same
 * instances. OK runs validateInput and then changePassword. A failure shows text in the red error
 * label and keeps the dialog open. Success shows a message and disposes the dialog.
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
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.PasswordException;
import org.bridemex.globonote.core.PasswordProtector;
import org.bridemex.globonote.util.OptionPaneDialogs;

public class ChangePasswordDialog extends JDialog implements DialogWindow {

    private static final Logger log = Logger.getLogger(ChangePasswordDialog.class);
	
	/**
	 * Mode constants are plain ints passed to the constructor's switch; values() returns a copy so
	 * callers cannot alter allModes.
	 */
	public static final class Mode {
	    public static final int MASTER_PASSWORD = 1;
	    public static final int PROTECTED_NOTE = 2;
	    
	    private static final int[] allModes = { MASTER_PASSWORD, PROTECTED_NOTE };

	    public static int[] values() {
	        return allModes.clone();
	    }
	}
	
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JPanel formPanel;
	private JLabel currentPasswordLabel;
	private JPasswordField currentPasswordField;
	private JLabel newPasswordLabel;
	private JPasswordField newPasswordField;
	private JLabel retypePasswordLabel;
	private JPasswordField retypePasswordField;
	private JLabel masterPasswordLabel;
	private JLabel errorLabel;
	/**
	 * Set only by the constructor's switch; validateInput rejects new passwords shorter than this.
	 */
	private int minLength;
	private final PasswordProtector controller;
	private final int mode;

	public ChangePasswordDialog(Window owner, final PasswordProtector controller, int mode) {
		super(owner);

		this.controller = controller;
		this.mode = mode;
		
		switch (this.mode) {
			case Mode.MASTER_PASSWORD: 
		        setTitle(Messages.getString("ChangePasswordDialog.masterPassword.title"));
	            minLength = 6;
		        // The label is created here before getFormPanel, and the cached instance is what
		        // the form later lays out, so this visibility holds.
		        createMasterPasswordLabel().setVisible(true);
		        setSize(380, 270);
		        break;
			case Mode.PROTECTED_NOTE:
		        setTitle(Messages.getString("ChangePasswordDialog.protectedNote.title"));
	            minLength = 4;
		        createMasterPasswordLabel().setVisible(false);
		        // When the protector has no password set yet, the current-password field is
		        // disabled and submits empty.
		        createCurrentPasswordField().setEnabled(this.controller.isPasswordSet());
		        setSize(380, 200);
		        break;
		}

		this.getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);

		this.getContentPane().add(getFormPanel(), BorderLayout.CENTER);
		
        // The default button makes Enter trigger the same OK listener.
        getRootPane().setDefaultButton(createOkButton());
        
        // Make a ESCAPE key bound to Cancel button
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                // doClick runs the cancel button's listener, so Escape disposes the dialog just as
                // Cancel does.
                createCancelButton().doClick();
            }
        });
        

        setResizable(false);
	}

	private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            buttonPanel.add(createOkButton());
            buttonPanel.add(createCancelButton());
        }
        return buttonPanel;
    }
	
	/**
	 * Lazily built and cached, because the constructor and getButtonPanel both ask for it and must
	 * get the same button.
	 */
	private JButton createOkButton() {
        if (okButton == null) {
            okButton = new JButton(Messages.getString("Common.okAction"));
            okButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                	// Checks the new password and its retype first, so invalid input never reaches
                	// the protector.
                	if (validateInput()) {
                    	try {
							// A PasswordException is reported as a wrong current password; an
							// encoding failure is logged and shown as a generic error. Both return
							// and leave the dialog open for another try.
							controller.changePassword(createCurrentPasswordField().getPassword(), createNewPasswordField().getPassword());
						} catch (UnsupportedEncodingException e1) {
							createErrorLabel().setText(Messages.getString("ChangePasswordDialog.errorCannotChangePassword"));
							log.error("Cannot change protected note's password.", e1);
	                        return;
						} catch (PasswordException e1) {
							createErrorLabel().setText(Messages.getString("ChangePasswordDialog.errorCurrentPasswordInvalid"));
	                        return;
						}
                    	
 		                // The message box follows this dialog's always-on-top state, so it is not
 		                // hidden behind it.
 		                OptionPaneDialogs.showMessage(
 		                        ChangePasswordDialog.this,
 		                        Messages.getString("ChangePasswordDialog.passwordChanged.text"),
 		                        Messages.getString("ChangePasswordDialog.passwordChanged.title"),
		                        JOptionPane.INFORMATION_MESSAGE, isAlwaysOnTop());
		                dispose();
                	}
                }
            });
        }
        return okButton;
    }

    private JButton createCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(Messages.getString("Common.cancelAction"));
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        }
        return cancelButton;
    }

	/**
	 * Selecting all text on focus lets typing replace a previous entry; the new and retype fields
	 * below do the same.
	 */
	private JPasswordField createCurrentPasswordField() {
        if (currentPasswordField == null) {
            currentPasswordField = new JPasswordField();
            currentPasswordField.addFocusListener(new FocusAdapter() {
                @Override
                public final void focusGained(FocusEvent e) {
                    currentPasswordField.selectAll();
                }
            });
        }
        return currentPasswordField;
    }
	
	private JPasswordField createNewPasswordField() {
        if (newPasswordField == null) {
            newPasswordField = new JPasswordField();
            newPasswordField.addFocusListener(new FocusAdapter() {
                @Override
                public final void focusGained(FocusEvent e) {
                    newPasswordField.selectAll();
                }
            });
        }
        return newPasswordField;
    }
	
	private JPasswordField createRetypePasswordField() {
        if (retypePasswordField == null) {
            retypePasswordField = new JPasswordField();
            retypePasswordField.addFocusListener(new FocusAdapter() {
                @Override
                public final void focusGained(FocusEvent e) {
                    retypePasswordField.selectAll();
                }
            });
        }
        return retypePasswordField;
    }
	
	private JLabel createMasterPasswordLabel() {
        if (masterPasswordLabel == null) {
            masterPasswordLabel = new JLabel(Messages.getString("ChangePasswordDialog.masterPassword.text"));
        }
        return masterPasswordLabel;
    }
	
	/**
	 * A single space gives the empty label a line's height, so the layout does not jump when an
	 * error appears.
	 */
	private JLabel createErrorLabel() {
        if (errorLabel == null) {
            errorLabel = new JLabel(" ");
            errorLabel.setForeground(Color.RED);
        }
        return errorLabel;
    }
	
	/**
	 * Rows 0 to 2 pair each label with its field; row 3 holds the master-password label across
	 * both columns; row 4 holds the error label with weighty 1, so spare height collects below it.
	 */
	private JPanel getFormPanel() {
        if (formPanel == null) {
            formPanel = new JPanel();
            formPanel.setBorder(new EmptyBorder(10, 10, 5, 10));

            GridBagLayout layout = new GridBagLayout();
            formPanel.setLayout(layout);

            GridBagConstraints gbc;
            
            gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 5, 5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            formPanel.add(getCurrentPasswordLabel(), gbc);
            
            gbc = new GridBagConstraints();
            // Only this constraint sets weightx on column 1, but GridBag sizes a whole column by
            // its largest weight, so all three fields stretch together.
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 5, 0);
            gbc.gridx = 1;
            gbc.gridy = 0;
            formPanel.add(createCurrentPasswordField(), gbc);

            gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 5, 5);
            gbc.gridx = 0;
            gbc.gridy = 1;
            formPanel.add(getNewPasswordLabel(), gbc);
            
            gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 5, 0);
            gbc.gridx = 1;
            gbc.gridy = 1;
            formPanel.add(createNewPasswordField(), gbc);

            gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 5, 5);
            gbc.gridx = 0;
            gbc.gridy = 2;
            formPanel.add(getRetypePasswordLabel(), gbc);
            
            gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 5, 0);
            gbc.gridx = 1;
            gbc.gridy = 2;
            formPanel.add(createRetypePasswordField(), gbc);
            
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 0, 5, 0);
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridx = 0;
            gbc.gridy = 3;
            formPanel.add(createMasterPasswordLabel(), gbc);
            
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.weighty = 1.0;
            gbc.weightx = 1.0;
            gbc.gridwidth = 2;
            gbc.insets = new Insets(2, 0, 5, 0);
            gbc.gridx = 0;
            gbc.gridy = 4;
            formPanel.add(createErrorLabel(), gbc);
        }
        return formPanel;
    }

	private JLabel getCurrentPasswordLabel() {
        if (currentPasswordLabel == null) {
            currentPasswordLabel = new JLabel(Messages.getString("ChangePasswordDialog.currentPassword.text"));
            // Linking each label to its field ties the label to the field for accessibility and
            // mnemonics.
            currentPasswordLabel.setLabelFor(createCurrentPasswordField());
        }
        return currentPasswordLabel;
    }

    private JLabel getNewPasswordLabel() {
        if (newPasswordLabel == null) {
            newPasswordLabel = new JLabel(Messages.getString("ChangePasswordDialog.newPassword.text"));
            newPasswordLabel.setLabelFor(createNewPasswordField());
        }
        return newPasswordLabel;
    }

    private JLabel getRetypePasswordLabel() {
        if (retypePasswordLabel == null) {
            retypePasswordLabel = new JLabel(Messages.getString("ChangePasswordDialog.retypePassword.text"));
            retypePasswordLabel.setLabelFor(createRetypePasswordField());
        }
        return retypePasswordLabel;
    }

    /**
     * Reads the cached fields directly, which the constructor has already created through
     * getFormPanel. Example in protected-note mode: "abc" fails as shorter than 4, and "abcd"
     * retyped as "abce" fails as a mismatch. The current password is not checked here;
     * changePassword does that.
     */
    private boolean validateInput() {
        // An empty entry, or one that starts with a space (char 32), counts as empty.
        if (newPasswordField.getPassword().length == 0 || newPasswordField.getPassword()[0] == (char)32) {
            errorLabel.setText(Messages.getString("ChangePasswordDialog.errorPasswordEmpty"));
            return false;
        }
        else if (newPasswordField.getPassword().length < minLength) {
            // The minimum length is put into the message so the user sees the required count.
            errorLabel.setText(Messages.format("ChangePasswordDialog.errorPasswordTooShort", Integer.valueOf(minLength)));
            return false;
        }
        else if (!Arrays.equals(newPasswordField.getPassword(), retypePasswordField.getPassword())) {
            errorLabel.setText(Messages.getString("ChangePasswordDialog.errorConfirmPasswordNotMatch"));
            return false;
        }
        
        return true;
    }
}
