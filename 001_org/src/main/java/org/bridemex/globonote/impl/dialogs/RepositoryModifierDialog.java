/*
 * Asks the user how a repository change should be applied, as a move or a switch, using two
 * grouped radio buttons with OK and Cancel. The outcome is kept in the mode field, which the
 * caller reads through getMode after the dialog is gone. OK stores Move when the move radio is
 * selected and Switch otherwise, Cancel stores null, and both dispose the dialog. The move radio
 * starts selected and mode starts null, so closing the window before pressing either button leaves
 * getMode returning null.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.RepositoryLocator.RepositoryOperation;

/**
 * Dialog to select the mode to modify the repository.
 */
public final class RepositoryModifierDialog extends JDialog {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	private JPanel mainPanel = null;
	private JLabel introLabel = null;
	private JPanel buttonPanel = null;
	private JButton okButton = null;
	private JPanel formPanel = null;
	private JRadioButton moveRadio = null;
	private JRadioButton switchRadio = null;
	private JLabel moveMessageLabel = null;
	private JPanel actionsPanel = null;
	private JLabel switchMessageLabel = null;
	private JLabel secondIntroLabel = null;
	private JButton cancelButton = null;
	private ButtonGroup radioGroup = null;
	/**
	 * Result of the dialog: null until OK is pressed, and set back to null by Cancel.
	 */
	private RepositoryOperation mode;

	/**
	 * Public constructor with one parameter.
	 * 
	 * @param dialog
	 *            The owner dialog.
	 */
	public RepositoryModifierDialog(Dialog dialog) {
		// The given dialog becomes the owner, so this window belongs to it.
		super(dialog);
		// Kept because inside the anonymous listeners below, this would mean the listener, not the
		// dialog.
		final RepositoryModifierDialog currentDialog = this;
		// The size is fixed at 462 by 257 pixels rather than computed by pack, and resizing is
		// turned off on the next line.
		setSize(462, 257);
		setResizable(false);
		setTitle(Messages.getString("RepositoryModifierDialog.changeDirTitle"));

		// Main panel
		if (mainPanel == null) {
			introLabel = new JLabel();
			introLabel.setText(Messages.getString("RepositoryModifierDialog.introMessage1"));
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());

			// Dialog button panel
			if (buttonPanel == null) {
				buttonPanel = new JPanel();
				buttonPanel.setLayout(new FlowLayout());
				// Accept and cancel buttons
				if (actionsPanel == null) {
					// The buttons share one row with a 6 pixel gap; the 4 passed to the
					// constructor is overwritten.
					final GridLayout gridLayout = new GridLayout(1, 0, 4, 0);
					gridLayout.setHgap(6);
					actionsPanel = new JPanel();
					actionsPanel.setLayout(gridLayout);
					if (okButton == null) {
						okButton = new JButton();
						okButton.setText(Messages.getString("Common.okAction"));
						okButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent actionEvent) {
								// Only two outcomes are possible: the group always has one radio
								// selected because move starts selected, so anything other than
								// move means Switch.
								mode = (moveRadio.isSelected())?
										RepositoryOperation.Move : RepositoryOperation.Switch;
								currentDialog.dispose();
							}
						});
					}
					actionsPanel.add(okButton);
					if (cancelButton == null) {
						cancelButton = new JButton();
						cancelButton.setText(Messages.getString("Common.cancelAction"));
						cancelButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent actionEvent) {
								// Clears any mode stored by an earlier OK, so Cancel always leaves
								// getMode returning null.
								mode = null;
								currentDialog.dispose();
							}
						});
					}
					actionsPanel.add(cancelButton);
				}
				buttonPanel.add(actionsPanel, null);
			}
			mainPanel.add(buttonPanel, BorderLayout.SOUTH);

			// Form panel
			if (formPanel == null) {
				// Style constraints
				final GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
				gridBagConstraints7.gridx = 0;
				gridBagConstraints7.gridwidth = 3;
				gridBagConstraints7.anchor = GridBagConstraints.WEST;
				gridBagConstraints7.insets = new Insets(0, 0, 0, 0);
				gridBagConstraints7.gridy = 1;
				secondIntroLabel = new JLabel();
				secondIntroLabel.setText(Messages.getString("RepositoryModifierDialog.introMessage2"));

				// Rows of the grid are 0 and 1 for the intro lines, 2 and 3 for the move radio and
				// its note, and 5 and 6 for the switch radio and its note. Row 4 holds no
				// component and takes no height, and the add order does not affect placement.
				final GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.ipadx = 0;
				gridBagConstraints.gridwidth = 3;
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.gridy = 0;
				final GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
				gridBagConstraints9.gridx = 0;
				gridBagConstraints9.anchor = GridBagConstraints.WEST;
				gridBagConstraints9.insets = new Insets(0, 4, 0, 0);
				gridBagConstraints9.gridy = 6;
				switchMessageLabel = new JLabel();
				switchMessageLabel.setText(Messages.getString("RepositoryModifierDialog.switchRepositoryMessage"));

				final GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
				gridBagConstraints8.gridx = 0;
				gridBagConstraints8.anchor = GridBagConstraints.WEST;
				gridBagConstraints8.insets = new Insets(0, 4, 0, 0);
				gridBagConstraints8.gridy = 3;
				moveMessageLabel = new JLabel();
				moveMessageLabel.setText(Messages.getString("RepositoryModifierDialog.moveRepositoryMessage"));

				final GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
				gridBagConstraints6.gridx = 0;
				gridBagConstraints6.anchor = GridBagConstraints.WEST;
				gridBagConstraints6.insets = new Insets(6, 0, 0, 0);
				gridBagConstraints6.gridy = 5;

				final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
				gridBagConstraints5.gridx = 0;
				gridBagConstraints5.anchor = GridBagConstraints.WEST;
				gridBagConstraints5.insets = new Insets(8, 0, 0, 0);
				gridBagConstraints5.gridy = 2;

				formPanel = new JPanel();
				formPanel.setLayout(new GridBagLayout());
				formPanel.add(moveMessageLabel, gridBagConstraints8);
				formPanel.add(switchMessageLabel, gridBagConstraints9);
				formPanel.add(introLabel, gridBagConstraints);
				formPanel.add(secondIntroLabel, gridBagConstraints7);

				// Adds 8 pixels of padding around the form.
				formPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
				if (moveRadio == null) {
					moveRadio = new JRadioButton();
					moveRadio.setText(Messages.getString("RepositoryModifierDialog.moveRepositoryLabel"));
					// Selected by default, so pressing OK straight away gives Move.
					moveRadio.setSelected(true);
					getRadioGroup().add(moveRadio);
				}
				formPanel.add(moveRadio, gridBagConstraints5);

				if (switchRadio == null) {
					switchRadio = new JRadioButton();
					switchRadio.setText(Messages.getString("RepositoryModifierDialog.switchRepositoryLabel"));
					// Joining the shared group makes selecting switch deselect move, and the other
					// way round.
					getRadioGroup().add(switchRadio);
				}
				formPanel.add(switchRadio, gridBagConstraints6);
			}
			mainPanel.add(formPanel, BorderLayout.CENTER);
		}
		setContentPane(mainPanel);
	}

	/**
	 * Accessor for the button group radioGroup.
	 * 
	 * @return The button group radioGroup
	 **/
	private ButtonGroup getRadioGroup() {
		if (radioGroup == null) {
			radioGroup = new ButtonGroup();
		}
		return radioGroup;
	}

	/**
	 * Meant to be read after the dialog closes; it returns null after Cancel or when neither
	 * button was pressed.
	 */
	public final RepositoryOperation getMode() {
		return mode;
	}
}
