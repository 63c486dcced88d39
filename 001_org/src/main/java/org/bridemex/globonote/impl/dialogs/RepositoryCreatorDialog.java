/*
 * Shows a modal setup dialog where the user picks the parent folder for a new repository, either
 * the home directory or a folder picked in a directory-only file chooser, and reports the choice
 * through the static chooseDirectory method. The two radio listeners and the select button all
 * write the shared selectedDirectory field and run the same checks, in the same order: chosen,
 * exists, then readable and writable. These checks set the red status text and enable or disable
 * the accept button. Accepting disposes the dialog, which ends the modal wait in chooseDirectory;
 * that method then stores the update check box in the preferences and returns the path. Closing
 * the window instead exits the process.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.Preferences2;
import org.bridemex.globonote.util.ExtFileChooser;

/**
 * Dialog to select the repository directory.
 */
public final class RepositoryCreatorDialog extends JDialog {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	/**
	 * Every widget field starts null and is built either in the constructor or by its get accessor
	 * on first call, so a widget exists once whichever code asks for it first.
	 */
	private JPanel mainPanel = null;
	private JLabel introLabel = null;
	private JPanel buttonPanel = null;
	private JButton acceptButton = null;
	private JPanel formPanel = null;
	private JRadioButton defaultRadio = null;
	private JRadioButton customRadio = null;
	private JLabel defaultDirLabel = null;
	private JPanel acceptPanel = null;
	private JLabel customDirLabel = null;
	private ButtonGroup radioGroup = null;
	/**
	 * The directory the accept button commits to. It is set by whichever radio or chooser pick
	 * acted last and is read by chooseDirectory after the dialog closes; null means nothing is
	 * chosen.
	 */
	private File selectedDirectory;
	private JPanel defaultDirPanel = null;
	private JLabel defaultDirCaption = null;
	private JTextField defaultDirField = null;
	private JPanel customDirPanel = null;
	private JLabel customDirCaption = null;
	private JTextField customDirField = null;
	private JButton selectButton = null;
	/**
	 * Resolved once from the user.home system property; it is both the default choice and the
	 * folder the file chooser first opens in.
	 */
	private final File homeDirectory = new File(System.getProperty("user.home"));
	/**
	 * The last folder approved in the file chooser; it stays null until the first approval, and
	 * the custom radio disables accept while it is null.
	 */
	private File customDirectory = null;
	/**
	 * Built on the first select click and reused by later clicks rather than rebuilt.
	 */
	private JFileChooser fileChooser = null;
	private JLabel secondIntroLabel = null;
	private JLabel statusLabel = null;
	private JLabel thirdIntroLabel = null;
	private JCheckBox autoCheckUpdateBox;

	/**
	 * Member-class which will handle the actions related to the default
	 * directory radio.
	 */
	private class DefaultDirectoryAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// Choosing the default always points at the home directory, and the custom field and
			// select button are disabled, so the select button can only be used while the custom
			// radio is active.
			selectedDirectory = homeDirectory;
			getDefaultDirField().setEnabled(true);
			getCustomDirField().setEnabled(false);
			getSelectButton().setEnabled(false);

			// The first failing check wins and disables accept: no directory, then a missing
			// directory, then a lack of read or write permission. For example, a home directory
			// that exists but is read-only shows the read-only message.
			if (selectedDirectory == null) {
				statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectDirMessage"));
				getAcceptButton().setEnabled(false);
			} else if (!selectedDirectory.exists()) {
				statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectedDirNotExistMessage"));
				getAcceptButton().setEnabled(false);
			} else if (!selectedDirectory.canRead() || !selectedDirectory.canWrite()) {
				statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectedDirReadOnyMessage"));
				getAcceptButton().setEnabled(false);
			} else {
				// A single space rather than empty text keeps the status row at text height, so
				// the layout keeps room for a later message.
				statusLabel.setText(" ");
				getAcceptButton().setEnabled(true);
			}
		}
	}

	/**
	 * Member-class to handle the actions related to the custom directory radio
	 */
	private class CustomDirectoryAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// Restores the folder picked earlier in the chooser; before any pick it is null, and
			// the checks below show the select-directory prompt and disable accept.
			selectedDirectory = customDirectory;
			getCustomDirField().setEnabled(true);
			getSelectButton().setEnabled(true);
			getDefaultDirField().setEnabled(false);

			if (selectedDirectory == null) {
				statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectDirMessage"));
				getAcceptButton().setEnabled(false);
			} else if (!selectedDirectory.exists()) {
				statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectedDirNotExistMessage"));
				getAcceptButton().setEnabled(false);
			} else if (!selectedDirectory.canRead() || !selectedDirectory.canWrite()) {
				statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectedDirReadOnyMessage"));
				getAcceptButton().setEnabled(false);
			} else {
				statusLabel.setText(" ");
				getAcceptButton().setEnabled(true);
			}
		}
	}

	/**
	 * Private constructor to allow only the access through the static
	 * chooseDirectory() static method.
	 **/
	private RepositoryCreatorDialog(final Frame parentFrame) {
		// Passes no owner frame; chooseDirectory places the dialog by centering it on screen.
		super((Frame) null);

		setResizable(false);
		this.setTitle(Messages.getString("RepositoryCreatorDialog.initializingTitle"));

		// Main panel
		if (mainPanel == null) {
			introLabel = new JLabel();
			introLabel.setText(Messages.getString("RepositoryCreatorDialog.introMessage1"));
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());

			// Dialog button panel
			if (buttonPanel == null) {
				buttonPanel = new JPanel();
				buttonPanel.setLayout(new FlowLayout());
				// Accept button
				if (acceptPanel == null) {
					// One row with as many columns as buttons; the gap passed as 4 is replaced by
					// 6 on the next line.
					final GridLayout gridLayout = new GridLayout(1, 0, 4, 0);
					gridLayout.setHgap(6);
					acceptPanel = new JPanel();
					acceptPanel.setLayout(gridLayout);
					acceptPanel.add(getAcceptButton());
				}
				buttonPanel.add(acceptPanel, null);
			}
			mainPanel.add(buttonPanel, BorderLayout.SOUTH);

			// Form panel
			if (formPanel == null) {
				// style constraints
				final GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
				// Each constraint fixes one row of the single-column grid through gridy: 0 to 2
				// are the intro lines, 3 to 5 the default radio, note and home path, 6 to 8 the
				// custom radio, note and picker, 9 the update box and 10 the status. Rows follow
				// gridy, not the order of the add calls.
				gridBagConstraints14.insets = new Insets(0, 0, 5, 0);
				gridBagConstraints14.gridx = 0;
				gridBagConstraints14.anchor = GridBagConstraints.WEST;
				gridBagConstraints14.gridy = 2;
				thirdIntroLabel = new JLabel();
				thirdIntroLabel.setText(Messages.getString("RepositoryCreatorDialog.introMessage3"));

				final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
				gridBagConstraints1.gridx = 0;
				gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
				gridBagConstraints1.insets = new Insets(10, 4, 5, 0);
				gridBagConstraints1.gridy = 10;
				// statusLabel must exist before defaultRadio.doClick below, because the default
				// listener writes to it at once; creating it later would throw a
				// NullPointerException there.
				statusLabel = new JLabel();
				statusLabel.setText(" ");
				statusLabel.setForeground(Color.red);

				final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
				gridBagConstraints5.insets = new Insets(0, 0, 5, 0);
				gridBagConstraints5.gridx = 0;
				gridBagConstraints5.anchor = GridBagConstraints.WEST;
				gridBagConstraints5.gridy = 1;
				secondIntroLabel = new JLabel();
				secondIntroLabel.setText(Messages.getString("RepositoryCreatorDialog.introMessage2"));

				final GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
				gridBagConstraints8.gridx = 0;
				gridBagConstraints8.anchor = GridBagConstraints.WEST;
				gridBagConstraints8.fill = GridBagConstraints.BOTH;
				gridBagConstraints8.insets = new Insets(4, 4, 5, 0);
				gridBagConstraints8.weightx = 0.0D;
				gridBagConstraints8.gridy = 8;
				final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
				gridBagConstraints2.gridx = 0;
				gridBagConstraints2.anchor = GridBagConstraints.WEST;
				gridBagConstraints2.fill = GridBagConstraints.BOTH;
				gridBagConstraints2.insets = new Insets(4, 4, 5, 0);
				gridBagConstraints2.weightx = 0.0D;
				gridBagConstraints2.gridy = 5;
				final GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.insets = new Insets(0, 0, 5, 0);
				gridBagConstraints.gridx = 0;
				gridBagConstraints.ipadx = 0;
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.fill = GridBagConstraints.NONE;
				// Only the first intro row has weightx 1, which gives the single column whatever
				// extra width the layout has.
				gridBagConstraints.weightx = 1.0D;
				gridBagConstraints.gridy = 0;
				final GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
				gridBagConstraints7.gridx = 0;
				gridBagConstraints7.anchor = GridBagConstraints.WEST;
				gridBagConstraints7.insets = new Insets(0, 4, 5, 0);
				gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints7.gridy = 7;
				final GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
				gridBagConstraints6.gridx = 0;
				gridBagConstraints6.anchor = GridBagConstraints.WEST;
				gridBagConstraints6.insets = new Insets(0, 4, 5, 0);
				gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints6.gridy = 4;
				defaultDirLabel = new JLabel();
				defaultDirLabel.setText(Messages.getString("RepositoryCreatorDialog.useDefaultDirMessage"));
				customDirLabel = new JLabel();
				customDirLabel.setText(Messages.getString("RepositoryCreatorDialog.useCustomDirMessage"));

				final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
				gridBagConstraints4.gridx = 0;
				gridBagConstraints4.anchor = GridBagConstraints.WEST;
				gridBagConstraints4.insets = new Insets(6, 0, 5, 0);
				gridBagConstraints4.gridy = 6;
				final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
				gridBagConstraints3.gridx = 0;
				gridBagConstraints3.anchor = GridBagConstraints.WEST;
				gridBagConstraints3.insets = new Insets(8, 0, 5, 0);
				gridBagConstraints3.gridy = 3;
				formPanel = new JPanel();
				formPanel.setLayout(new GridBagLayout());
				// Adds 10 pixels of padding around all the form rows.
				formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				formPanel.add(introLabel, gridBagConstraints);

				formPanel.add(secondIntroLabel, gridBagConstraints5);

				if (defaultRadio == null) {
					defaultRadio = new JRadioButton();
					defaultRadio.setText(Messages.getString("RepositoryCreatorDialog.defaultAction"));
					defaultRadio.addActionListener(new DefaultDirectoryAction());
					getRadioGroup().add(defaultRadio);
					// The programmatic click selects the radio and runs DefaultDirectoryAction
					// now, so the dialog opens with the home directory chosen, selectedDirectory
					// set and the accept button already validated.
					defaultRadio.doClick();
				}
				formPanel.add(defaultRadio, gridBagConstraints3);

				formPanel.add(defaultDirLabel, gridBagConstraints6);

				if (defaultDirPanel == null) {
					final GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
					gridBagConstraints9.insets = new Insets(0, 0, 0, 0);
					gridBagConstraints9.anchor = GridBagConstraints.WEST;
					final GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
					gridBagConstraints10.fill = GridBagConstraints.BOTH;
					gridBagConstraints10.anchor = GridBagConstraints.WEST;
					gridBagConstraints10.insets = new Insets(0, 4, 0, 0);
					gridBagConstraints10.weightx = 1.0D;
					defaultDirCaption = new JLabel();
					defaultDirCaption.setText(Messages.getString("RepositoryCreatorDialog.dirLabel"));
					defaultDirPanel = new JPanel();
					defaultDirPanel.setLayout(new GridBagLayout());
					defaultDirPanel.add(defaultDirCaption, gridBagConstraints9);
					defaultDirPanel.add(getDefaultDirField(), gridBagConstraints10);
				}
				formPanel.add(defaultDirPanel, gridBagConstraints2);

				if (customRadio == null) {
					customRadio = new JRadioButton();
					customRadio.setText(Messages.getString("RepositoryCreatorDialog.customAction"));
					getRadioGroup().add(customRadio);
					// There is no click here: the custom radio starts unselected, and its listener
					// runs only when the user picks it.
					customRadio.addActionListener(new CustomDirectoryAction());
				}
				formPanel.add(customRadio, gridBagConstraints4);

				formPanel.add(customDirLabel, gridBagConstraints7);

				if (customDirPanel == null) {
					final GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
					gridBagConstraints11.insets = new Insets(0, 0, 0, 0);
					final GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
					gridBagConstraints12.insets = new Insets(0, 2, 0, 0);
					final GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
					gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
					gridBagConstraints13.insets = new Insets(0, 4, 0, 0);
					gridBagConstraints13.anchor = GridBagConstraints.WEST;
					gridBagConstraints13.weightx = 1.0D;
					customDirCaption = new JLabel();
					customDirCaption.setText(Messages.getString("RepositoryCreatorDialog.dirLabel"));
					customDirPanel = new JPanel();
					customDirPanel.setLayout(new GridBagLayout());
					customDirPanel.add(customDirCaption, gridBagConstraints11);
					customDirPanel.add(getCustomDirField(), gridBagConstraints13);
					// The select button sits to the right of the stretchable path field; only the
					// field takes the extra width, through weightx 1.
					customDirPanel.add(getSelectButton(), gridBagConstraints12);
				}
				formPanel.add(customDirPanel, gridBagConstraints8);

				GridBagConstraints gbc_chckbxAutoCheckUpdate = new GridBagConstraints();
				gbc_chckbxAutoCheckUpdate.anchor = GridBagConstraints.WEST;
				gbc_chckbxAutoCheckUpdate.insets = new Insets(6, 0, 5, 0);
				gbc_chckbxAutoCheckUpdate.gridx = 0;
				gbc_chckbxAutoCheckUpdate.gridy = 9;
				formPanel.add(getAutoCheckUpdateBox(), gbc_chckbxAutoCheckUpdate);
				formPanel.add(statusLabel, gridBagConstraints1);
				// Added last but shown at row 2, under the second intro line, because gridy sets
				// the position.
				formPanel.add(thirdIntroLabel, gridBagConstraints14);
			}
			mainPanel.add(formPanel, BorderLayout.CENTER);
		}
		setContentPane(mainPanel);

		// Closing the window ends the whole application with status 0 instead of returning from
		// chooseDirectory, so in this class the accept button is the only way back to the caller.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

	}

	/**
	 * Get the custom dialog accept button
	 * 
	 * @return custom dialog accept button
	 **/
	private JButton getAcceptButton() {
		if (acceptButton == null) {
			acceptButton = new JButton();
			acceptButton.setText(Messages.getString("RepositoryCreatorDialog.acceptAction"));
			acceptButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					// Disposing ends the modal wait in chooseDirectory, which then reads
					// selectedDirectory; after the constructor, the checks leave this button
					// enabled only for an existing, readable and writable directory.
					dispose();
				}
			});
		}
		return acceptButton;
	}

	/**
	 * Accessor for the button group radioGroup.
	 * 
	 * @return The button group radioGroup
	 **/
	private ButtonGroup getRadioGroup() {
		// Built once and shared, so both radios join the same group and only one can be selected
		// at a time.
		if (radioGroup == null) {
			radioGroup = new ButtonGroup();
		}
		return radioGroup;
	}

	/**
	 * Accessor for the default directory text box
	 * 
	 * @return the default directory text box
	 **/
	private JTextField getDefaultDirField() {
		if (defaultDirField == null) {
			defaultDirField = new JTextField();
			// Read-only display of the home path; the user cannot type another default.
			defaultDirField.setEditable(false);
			defaultDirField.setText(homeDirectory.getPath());
		}
		return defaultDirField;
	}

	/**
	 * Accessor for the custom directory text box
	 * 
	 * @return the custom directory text box
	 **/
	private JTextField getCustomDirField() {
		if (customDirField == null) {
			customDirField = new JTextField();
			// Cannot be typed into; its text comes only from an approved chooser pick.
			customDirField.setEditable(false);
		}
		return customDirField;
	}

	/**
	 * Accessor for the file chooser select button.
	 * 
	 * @return The file chooser select button
	 **/
	private JButton getSelectButton() {
		if (selectButton == null) {
			selectButton = new JButton();
			selectButton.setText(Messages.getString("RepositoryCreatorDialog.selectAction"));
			// A minimum size of 70 by 20 keeps the button from shrinking below that within its
			// row.
			selectButton.setMinimumSize(new Dimension(70, 20));
			selectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					if (fileChooser == null) {
						fileChooser = new ExtFileChooser(homeDirectory);
						fileChooser.setMultiSelectionEnabled(false);
						((ExtFileChooser) fileChooser).setAlwaysOnTop(isAlwaysOnTop());
						fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						fileChooser.setDialogTitle(Messages.getString("RepositoryCreatorDialog.selectDirTitle"));
					}
					// Cancelling the chooser leaves customDirectory, the field, the status and the
					// accept button unchanged.
					if (fileChooser.showOpenDialog(RepositoryCreatorDialog.this) == JFileChooser.APPROVE_OPTION) {
						customDirectory = fileChooser.getSelectedFile();
						getCustomDirField().setText(customDirectory.getPath());
						// An approved pick also becomes the current choice right away; this is
						// sound because the button is only enabled while the custom radio is
						// selected.
						selectedDirectory = customDirectory;
						// Same checks as the radio listeners, so a picked folder that lacks write
						// permission shows the read-only message and disables accept.
						if (selectedDirectory == null) {
							statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectDirMessage"));
							getAcceptButton().setEnabled(false);
						} else if (!selectedDirectory.exists()) {
							statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectedDirNotExistMessage"));
							getAcceptButton().setEnabled(false);
						} else if (!selectedDirectory.canRead() || !selectedDirectory.canWrite()) {
							statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectedDirReadOnyMessage"));
							getAcceptButton().setEnabled(false);
						} else {
							statusLabel.setText(" ");
							getAcceptButton().setEnabled(true);
						}
					}
				}
			});
		}
		return selectButton;
	}

	/**
	 * Static method that creates the application-modal dialog and asks for the
	 * parent repository path. The state of the auto-check-updates box is stored
	 * in the preferences when a directory was chosen.
	 * 
	 * @return null if no directory has been selected. Otherwise the returned
	 *         value is the full path of the new repository parent folder.
	 */
	public static String chooseDirectory() {
		// Each call builds a fresh dialog, so no choice carries over from an earlier call.
		final RepositoryCreatorDialog creatorDialog = new RepositoryCreatorDialog(null);
		// Application-modal makes setVisible block this thread until the dialog is disposed, and
		// blocks input to the application's other windows meanwhile.
		creatorDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// Sizes the dialog to the preferred size of its rows, since no explicit size is set.
		creatorDialog.pack();
		creatorDialog.setAlwaysOnTop(true);
		// A null reference component centers the dialog on the screen.
		creatorDialog.setLocationRelativeTo(null);
		creatorDialog.setVisible(true);

		// Read after the modal wait ends; the dialog is disposed, but its Java fields still hold
		// the last choice.
		final File newDirectory = creatorDialog.selectedDirectory;
		if (newDirectory != null) {
			Preferences2 prefs = Preferences2.getInstance();
			// The update box is saved only when a path is returned; it starts checked, so the
			// stored value is true unless the user cleared it.
			prefs.setBoolean("General.autoCheckUpdates", creatorDialog.getAutoCheckUpdateBox().isSelected());
			return newDirectory.getPath();
		} else {
			return null;
		}
	}

	/**
	 * Built on first use, either when the form adds it or when chooseDirectory reads it; it starts
	 * checked.
	 */
	private JCheckBox getAutoCheckUpdateBox() {
		if (autoCheckUpdateBox == null) {
			autoCheckUpdateBox = new JCheckBox(Messages.getString("RepositoryCreatorDialog.chckbxAutoCheckUpdate.text"));
			autoCheckUpdateBox.setToolTipText(Messages.getString("RepositoryCreatorDialog.chckbxAutoCheckUpdate.toolTipText"));
			autoCheckUpdateBox.setSelected(true);
		}
		return autoCheckUpdateBox;
	}
}
