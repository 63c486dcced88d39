/*
 * Shows a fixed-size, application-modal notice that an update is available, with one button that
 * opens an update page and one that just closes the dialog. The constructor builds the whole
 * component tree inline: a message label in the center and two equal-width buttons in a single row
 * at the bottom. setMessage can replace the label text afterwards, adding a version when one is
 * given.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;

public final class UpdateDialog extends JDialog implements MessageWindow {
	private static final long serialVersionUID = 1L;

	private JPanel mainPanel = null;

	private JPanel buttonPanel = null;

	private JPanel actionsPanel = null;

	private JButton visitButton = null;
	
	private JButton laterButton = null;
	
	private JPanel centerPanel = null;

	private JLabel messageLabel = null;

	public UpdateDialog(Frame owner) {
		super(owner, ModalityType.APPLICATION_MODAL);
		// dialog and its copies dialog2 to dialog6 all refer to this instance; the button
		// listeners capture them so they can dispose this dialog.
		UpdateDialog dialog = this;
		setSize(316, 136);
		setResizable(false);
		setTitle(Messages.getString("UpdateDialog.updateTitle"));
		UpdateDialog dialog2 = dialog;
		// Every field is still null inside the constructor, so each of these checks passes and
		// each panel is built exactly once.
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			JPanel mainPanelRef = mainPanel;
			UpdateDialog dialog3 = dialog2;
			if (buttonPanel == null) {
				buttonPanel = new JPanel();
				buttonPanel.setLayout(new FlowLayout());
				JPanel buttonPanelRef = buttonPanel;
				UpdateDialog dialog4 = dialog3;
				if (actionsPanel == null) {
					// One row, two columns and an 8-pixel gap keep the two buttons the same width.
					GridLayout gridLayout2 = new GridLayout();
					gridLayout2.setRows(1);
					gridLayout2.setHgap(8);
					gridLayout2.setColumns(2);
					actionsPanel = new JPanel();
					actionsPanel.setLayout(gridLayout2);
					JPanel actionsPanelRef = actionsPanel;
					UpdateDialog dialog5 = dialog4;
					if (visitButton == null) {
						visitButton = new JButton();
						visitButton.setText(Messages.getString("UpdateDialog.visitAction"));
						visitButton.addActionListener(new ActionListener() {
							@Override
							public final void actionPerformed(ActionEvent e) {
								// The finally block disposes the dialog whether or not the page
								// opens; an exception from openUri is dropped without any message.
								try {
									AppContext.getInstance().openUri(new URI("http://updates.example"));
								} catch (Exception exp) {
									return;
								} finally {
									dialog5.dispose();
								}
							}
						});
					}
					actionsPanelRef.add(visitButton);
					JPanel actionsPanelRef1 = actionsPanel;
					UpdateDialog dialog6 = dialog4;
					if (laterButton == null) {
						laterButton = new JButton();
						laterButton.setText(Messages.getString("UpdateDialog.laterAction"));
						laterButton.addActionListener(new ActionListener() {
							@Override
							public final void actionPerformed(ActionEvent e) {
								dialog6.dispose();
							}
						});
					}
					actionsPanelRef1.add(laterButton);
				}
				buttonPanelRef.add(actionsPanel, null);
			}
			mainPanelRef.add(buttonPanel, BorderLayout.SOUTH);
			JPanel mainPanelRef2 = mainPanel;
			UpdateDialog dialog4 = dialog2;
			if (centerPanel == null) {
				GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
				gridBagConstraints1.gridx = 0;
				gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints1.anchor = GridBagConstraints.CENTER;
				gridBagConstraints1.weightx = 1.0D;
				gridBagConstraints1.insets = new Insets(8, 8, 8, 8);
				gridBagConstraints1.gridy = 0;
				// Set through dialog4, which is this instance, so setMessage can later change
				// this label.
				dialog4.messageLabel = new JLabel();
				dialog4.messageLabel.setText(Messages.getString("UpdateDialog.updateNowMessage"));
				dialog4.centerPanel = new JPanel();
				dialog4.centerPanel.setLayout(new GridBagLayout());
				dialog4.centerPanel.add(dialog4.messageLabel, gridBagConstraints1);
			}
			mainPanelRef2.add(dialog4.centerPanel, java.awt.BorderLayout.CENTER);
		}
		setContentPane(dialog2.mainPanel);
	}
	
	/**
	 * An empty version shows the plain message, and any other value is inserted into the versioned
	 * message. A null version throws NullPointerException, because isEmpty is called on it.
	 */
	@Override
	public final void setMessage(String version) {
		if (version.isEmpty()) {
			messageLabel.setText(Messages.getString("UpdateDialog.updateNowMessage"));
		} else {
			messageLabel.setText(Messages.format("UpdateDialog.updateNowWithVersionMessage", version));
		}
	}
	
}
