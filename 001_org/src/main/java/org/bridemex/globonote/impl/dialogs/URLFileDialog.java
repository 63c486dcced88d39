/*
 * Builds and runs a reusable dialog that asks for a URL or a file, optionally with a display text,
 * and returns the chosen URL. Each Swing part is created lazily by its getter and cached in a
 * field, so the first getDialog call assembles the whole component tree. The public show methods
 * fill in the fields and call runDialog, which for a modal type blocks while the dialog is visible
 * and then returns selectedUrl. The OK, Cancel, Escape and window-close handlers set selectedUrl
 * before hiding the dialog. The create-copy and fit-to-note options are read back through their
 * getters after the call returns.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.util.ExtFileChooser;

public class URLFileDialog {
	/**
	 * Chooser used by the Browse button; when null, the first click creates an ExtFileChooser and
	 * keeps it here for later clicks.
	 */
	JFileChooser fileChooser;
	
	private JDialog dialog = null; 

	private JPanel mainPanel = null;

	private JPanel centerPanel = null;

	private JLabel messageLabel = null;

	private JButton browseButton = null;

	private JTextField urlField = null;

	private JCheckBox createCopyCheckBox = null;
	
	private JCheckBox fitToNoteCheckBox = null;

	private JPanel buttonPanel = null;

	private JButton okButton = null;

	private JButton cancelButton = null;
	
	/**
	 * Result of the last run: set by OK from the parsed input, set to null by Cancel or by closing
	 * the window, and returned by runDialog and getUrl.
	 */
	private URL selectedUrl = null;
	
	private Window owner = null;
	
	private Dialog.ModalityType modality = null;
	
	/**
	 * Static, so the place last browsed to is shared by all instances; it holds the selected file
	 * itself, and JFileChooser uses that file's parent folder when it is not a directory.
	 */
	static File lastDirectory;
	
	private JPanel displayTextPanel = null;
	private JLabel displayTextLabel = null;
	private JTextField displayTextField = null;
	
	/**
	 * True when the display text came from the caller, so Browse does not overwrite it with the
	 * file name; OK and Cancel reset it to false.
	 */
	boolean displayTextSet = false;
	
	/**
	 * Read by runDialog on each run to show or hide the fit-to-note checkbox; false until
	 * configureFitToNote is called.
	 */
	private boolean fitToNoteVisible = false;
	
	/**
	 * The checkbox is shown or hidden from the next runDialog on and keeps that state for later
	 * calls on this instance.
	 */
	public final void configureFitToNote(boolean enabled, boolean selected) {
		fitToNoteVisible = enabled;
		getFitToNoteCheckBox().setSelected(selected);
	}

	public URLFileDialog(Window owner, Dialog.ModalityType modality) {
		this.owner = owner;
		this.modality = modality;
	}

	/**
	 * Runs the dialog without the display-text row; returns the chosen URL, or null when
	 * cancelled.
	 */
	public final URL showDialog(String message, String url, String title) {
		return runDialog(message, url, null, title, false);
	}

	public final URL showDialogWithText(String message, String url, String title, String displayText) {
		// A null displayText leaves the field holding whatever text it had before, from an earlier
		// run or from Browse.
		if (displayText != null) {
			getDisplayTextField().setText(displayText);
			displayTextSet = true;
		}
		return runDialog(message, url, null, title, true);
	}
	
	private URL runDialog(String message, String url, String okActionText, String title, boolean withDisplayText) {
		if (message != null) {
			getMessageLabel().setText(message);
		}
		if (url != null) {
			getUrlField().setText(url);
		} else {
			getUrlField().setText("");
		}
		// When okActionText is longer than the Cancel label, the OK button's fixed size is dropped
		// so it can fit its text, and Cancel gets the same size. Both callers pass null, so the
		// default OK label is restored.
		if (okActionText != null) {
			getOkButton().setText(okActionText);
			if (okActionText.length() > getCancelButton().getText().length()) {
				getOkButton().setPreferredSize(null);
				getCancelButton().setPreferredSize(getOkButton().getPreferredSize());
			}
		} else {
			getOkButton().setText(Messages.getString("Common.okAction"));
		}
		if (title != null) {
			getDialog().setTitle(title);
		}
		// Applied on every run, so a change made by configureFitToNote between runs takes effect.
		getFitToNoteCheckBox().setVisible(fitToNoteVisible);
		// The height grows from 163 to 210 pixels to make room for the display-text row, while the
		// width stays at 316.
		if (withDisplayText) {
			getDialog().setSize(new Dimension(316, 210));
			getDisplayTextPanel().setVisible(true);
		} else {
			getDialog().setSize(new Dimension(316, 163));
			getDisplayTextPanel().setVisible(false);
		}
		// For a modal dialog this call blocks until a handler hides the dialog. dispose then frees
		// the window, and the cached components are reused on the next run.
		getDialog().setVisible(true);
		getDialog().dispose();
		return selectedUrl;
	}

	public final void setFileChooser(JFileChooser fileChooser) {
		this.fileChooser = fileChooser;
	}

	/**
	 * Creates the dialog once and wires its close, focus, Escape and Enter behaviour; runDialog
	 * replaces the initial 207-pixel height on each run.
	 */
	final JDialog getDialog() {
		if (dialog == null) {
			dialog = new JDialog(owner, modality);
			dialog.setSize(new Dimension(316, 207));
			dialog.setTitle(Messages.getString("URLFileDialog.dialogTitle"));
			dialog.setContentPane(getMainPanel());
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public final void windowClosing(WindowEvent e) {
					// Closing the window counts as cancel, so runDialog returns null.
					selectedUrl = null;
					dialog.setVisible(false);
				}
				
				@Override
				public final void windowOpened(WindowEvent e) {
					// Puts the caret in the URL field as soon as the dialog opens.
					getUrlField().requestFocusInWindow();

				}
			});
			// Escape pressed anywhere in the window clicks Cancel, which clears selectedUrl and
			// hides the dialog in the same way.
			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0 , false);
			@SuppressWarnings("serial")
			AbstractAction escapeAction = new AbstractAction() {
				@Override
				public final void actionPerformed(ActionEvent e) {
					getCancelButton().doClick();
				}
			};
			dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "ESCAPE");
			dialog.getRootPane().getActionMap().put("ESCAPE", escapeAction);
			// Enter activates OK through the default button.
			dialog.getRootPane().setDefaultButton(getOkButton());
		}
		return dialog;
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(getCenterPanel(), BorderLayout.CENTER);
			mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return mainPanel;
	}

	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			// Grid rows: row 0 holds the message label and the Browse button, row 1 the URL field
			// across both columns, row 2 the display-text panel, and row 3 the options.
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints6.gridy = 2;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.insets = new Insets(3, 0, 0, 0);
			gridBagConstraints4.gridy = 3;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridwidth = 2;
			gridBagConstraints3.insets = new Insets(3, 0, 0, 0);
			gridBagConstraints3.gridx = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new Insets(0, 3, 0, 0);
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 0;
			JPanel optionsPanel = new JPanel();
			// With the row count fixed at one, GridLayout adds columns as needed, so the two
			// checkboxes sit side by side.
			optionsPanel.setLayout(new GridLayout(1, 1));
			optionsPanel.add(getCreateCopyCheckBox());
			optionsPanel.add(getFitToNoteCheckBox());
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
			centerPanel.add(getMessageLabel(), gridBagConstraints1);
			centerPanel.add(getBrowseButton(), gridBagConstraints2);
			centerPanel.add(getUrlField(), gridBagConstraints3);
			centerPanel.add(optionsPanel, gridBagConstraints4);
			centerPanel.add(getDisplayTextPanel(), gridBagConstraints6);
		}
		return centerPanel;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints okConstraints = new GridBagConstraints();
			okConstraints.insets = new Insets(0, 0, 0, 8);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
			buttonPanel.add(getOkButton(), okConstraints);
			buttonPanel.add(getCancelButton(), new GridBagConstraints());
		}
		return buttonPanel;
	}

	private JLabel getMessageLabel() {
		if (messageLabel == null) {
			messageLabel = new JLabel();
			messageLabel.setText(Messages.getString("URLFileDialog.dialogMessage"));
		}
		return messageLabel;
	}

	private JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton();
			browseButton.setText(Messages.getString("URLFileDialog.browseFSLabel"));
			browseButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent e) {
					// Creates and caches the chooser on first use, copying the dialog's
					// always-on-top state so the chooser is not hidden behind the dialog.
					JFileChooser currentlooper;
					if ((currentlooper = fileChooser) == null) {
						fileChooser = (currentlooper = new ExtFileChooser());
						((ExtFileChooser) currentlooper).setAlwaysOnTop(getDialog().isAlwaysOnTop());
					}
					fileChooser.setCurrentDirectory(lastDirectory);
					// Cancelling the chooser leaves both the URL field and lastDirectory
					// unchanged.
					if (fileChooser.showOpenDialog(getDialog()) != JFileChooser.APPROVE_OPTION) {
						return;
					}
					lastDirectory = fileChooser.getSelectedFile();
					File selection = fileChooser.getSelectedFile();
					try {
						// The file becomes a file: URL string, which the OK handler later parses
						// back with new URL. The display text defaults to the file name unless the
						// caller supplied one.
						String selectedUrl = selection.toURI().toURL().toString();
						getUrlField().setText(selectedUrl);
						if (!displayTextSet) {
							getDisplayTextField().setText(selection.getName());
						}
					} catch (Exception excp) {
						// A failed conversion is only logged at debug level and leaves the fields
						// as they were.
						Logger.getLogger(URLFileDialog.class).debug(null, excp);
					}
				}
			});
		}
		return browseButton;
	}

	final JTextField getUrlField() {
		if (urlField == null) {
			urlField = new JTextField();
		}
		return urlField;
	}

	private JCheckBox getCreateCopyCheckBox() {
		if (createCopyCheckBox == null) {
			createCopyCheckBox = new JCheckBox();
			createCopyCheckBox.setText(Messages.getString("URLFileDialog.createCopyLabel"));
			createCopyCheckBox.setToolTipText(Messages.getString("URLFileDialog.createCopyTooltip"));
		}
		return createCopyCheckBox;
	}
	
	private JCheckBox getFitToNoteCheckBox() {
		if (fitToNoteCheckBox == null) {
			fitToNoteCheckBox = new JCheckBox();
			fitToNoteCheckBox.setText(Messages.getString("URLFileDialog.fitToNoteLabel"));
			fitToNoteCheckBox.setToolTipText(Messages.getString("URLFileDialog.fitToNoteTooltip"));
		}
		return fitToNoteCheckBox;
	}
	
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("Common.okAction"));
			// Copies Cancel's preferred size so the two buttons are equally wide.
			okButton.setPreferredSize(getCancelButton().getPreferredSize());
			okButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent e) {
					// Leading and trailing blanks are dropped before the check; empty input shows
					// a warning and keeps the dialog open.
					String input = getUrlField().getText().trim();
					if (input.equals("")) {
						JOptionPane.showMessageDialog(getDialog(), Messages.getString("URLFileDialog.emptyFileWarningMessage"));
						getUrlField().requestFocus();
						return;
					}
					try {
						try {
							URL selected = new URL(input);
							selectedUrl = selected;
						} catch (MalformedURLException exp) {
							// not a URL: try the input as a file path, else report the URL error
							try {
								File selectedFile;
								selectedFile = new File(input);
								selectedUrl = selectedFile.toURI().toURL();
							} catch (Exception fileExp) {
								// If the file conversion also fails, the original URL error is
								// rethrown to the outer handler, which shows its message.
								throw exp;
							}
						}
						// selectedUrl is already set here, so an empty display text keeps the
						// dialog open with that value; a later Cancel or close resets it to null.
						if (getDisplayTextPanel().isVisible()) {
							if (getDisplayTextField().getText().trim().equals("")) {
								JOptionPane.showMessageDialog(getDialog(), Messages.getString("URLFileDialog.warningMessage"));
								getDisplayTextField().requestFocus();
								return;
							}
						}
						// Hiding the dialog releases the blocked runDialog call, which then
						// returns selectedUrl.
						getDialog().setVisible(false);
						displayTextSet = false;
					} catch (MalformedURLException exp) {
						JOptionPane.showMessageDialog(getDialog(), exp.getMessage());
					}
				}
			});
		}
		return okButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("Common.cancelAction"));
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent e) {
					// Clearing the result makes runDialog return null, and displayTextSet is reset
					// for the next run.
					selectedUrl = null;
					getDialog().setVisible(false);
					displayTextSet = false;
				}
			});
		}
		return cancelButton;
	}

	public final void setCreateCopy(boolean enabled) {
		getCreateCopyCheckBox().setSelected(enabled);
	}

	/**
	 * Applies only to the dialog. A chooser created by Browse afterwards copies this state, but
	 * one created earlier keeps its own.
	 */
	public final void setAlwaysOnTop2(boolean onTop) {
		getDialog().setAlwaysOnTop(onTop);
	}

	public final void centerDialog(Component toCenterFrameOn) {
		getDialog().setLocationRelativeTo(toCenterFrameOn);
	}

	/**
	 * Read after a show method returns; the checkbox state carries over between runs on this
	 * instance.
	 */
	public final boolean isCreateCopy() {
		return getCreateCopyCheckBox().isSelected();
	}
	
	public final boolean isFitToNote() {
		return getFitToNoteCheckBox().isSelected();
	}

	public final URL getUrl() {
		return selectedUrl;
	}
	
	/**
	 * Returns the field text as typed and untrimmed, even when the display-text row was hidden.
	 */
	public final String getDisplayText() {
		return getDisplayTextField().getText();
	}
	
	private JPanel getDisplayTextPanel() {
		if (displayTextPanel == null) {
			// The label sits at its natural size in the first cell. The text field goes in row 1
			// beneath it and stretches horizontally.
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridy = 1;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.insets = new Insets(3, 0, 0, 0);
			gridBagConstraints8.weightx = 1.0;

			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.fill = GridBagConstraints.NONE;
			displayTextLabel = new JLabel();
			displayTextLabel.setText(Messages.getString("URLFileDialog.displayTextLabel"));
			displayTextPanel = new JPanel();
			displayTextPanel.setLayout(new GridBagLayout());
			displayTextPanel.add(displayTextLabel, gridBagConstraints7);
			displayTextPanel.add(getDisplayTextField(), gridBagConstraints8);
		}
		return displayTextPanel;
	}

	
	final JTextField getDisplayTextField() {
		if (displayTextField == null) {
			displayTextField = new JTextField();
			// Selecting all the text on focus lets typing replace a default value, such as a file
			// name filled in by Browse.
			displayTextField.addFocusListener(new FocusAdapter() {
				@Override
				public final void focusGained(FocusEvent e) {
				    displayTextField.selectAll();
				}
			});
		}
		return displayTextField;
	}
	
}
