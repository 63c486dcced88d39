/*
 * Shows an application-modal notice that a newer release exists, with one button that opens the
 * project website in a browser and another that just closes the notice. The constructor builds the
 * whole component tree right away through initialize, whose lazy getters create each panel only
 * once. setLatestVersion then rewrites the message label, so it relies on that construction having
 * already run. Both buttons end by disposing the dialog.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.bridemex.globonote.NoteResources;

public class UpdateDialog extends JDialog {
	private final String GN_WEB = "http://project-site.example";
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel bottomPanel = null;
	private JPanel btnPanel = null;
	private JButton okBtn = null;
	private JButton closeBtn = null;
	private JPanel mainPanel = null;
	private JLabel msgLabel = null;
	/**
	 * Creates the update dialog
	 */
	public UpdateDialog(Frame owner) {
		// APPLICATION_MODAL means setVisible(true) blocks the caller, and input to the
		// application's other windows, until a button disposes the dialog.
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The size is fixed at 316 by 136 with resizing turned off, so any longer message set by
		// setLatestVersion has to fit in this area.
		this.setSize(316, 136);
		this.setResizable(false);
		this.setTitle("GloboNote - Updates");
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
			jContentPane.add(getMainPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes bottomPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			bottomPanel = new JPanel();
			bottomPanel.setLayout(flowLayout);
			// The button grid sits inside a FlowLayout panel so the buttons keep their preferred
			// height and stay centered instead of stretching across the south edge.
			bottomPanel.add(getBtnPanel(), null);
		}
		return bottomPanel;
	}

	/**
	 * This method initializes btnPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBtnPanel() {
		if (btnPanel == null) {
			// One row and two columns with an 8 pixel gap gives both buttons the same width, taken
			// from the wider of the two labels.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			gridLayout.setHgap(8);
			gridLayout.setColumns(2);
			btnPanel = new JPanel();
			btnPanel.setLayout(gridLayout);
			btnPanel.add(getOkBtn(), null);
			btnPanel.add(getCloseBtn(), null);
		}
		return btnPanel;
	}

	/**
	 * This method initializes okBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkBtn() {
		if (okBtn == null) {
			okBtn = new JButton();
			okBtn.setText("Visit website");
			okBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// The browser is opened through the shared launcher, and the finally block
						// disposes the dialog whether launch succeeds or throws; any exception is
						// dropped without a message to the user.
						NoteResources.getBrowserLauncher().launch(new java.net.URI(GN_WEB));
					}
					catch(Exception ex) {
						return;
					}
					finally {dispose(); }
				}
			});
		}
		return okBtn;
	}

	/**
	 * This method initializes closeBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCloseBtn() {
		if (closeBtn == null) {
			closeBtn = new JButton();
			closeBtn.setText("Later");
			closeBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dispose();
				}
			});
		}
		return closeBtn;
	}

	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new Insets(8, 8, 8, 8);
			gridBagConstraints.gridy = 0;
			msgLabel = new JLabel();
			msgLabel.setText("<html>A new version of GloboNote is available!<br/><br/>Would you like to visit the website to download it?</html>");
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.add(msgLabel, gridBagConstraints);
		}
		return mainPanel;
	}
	
	public void setLatestVersion(String version) {
		// version must not be null, because isEmpty is called on it; an empty string falls back to
		// the message without a number, while "2.1" yields "(v2.1)" in the text.
		if (version.isEmpty())
			msgLabel.setText("<html>A new version of GloboNote is available!<br/><br/>Would you like to visit the website to download it?<br/></html>");
		else
			msgLabel.setText("<html>A new version of GloboNote (v" + version + ") is available!<br/><br/>Would you like to visit the website to download it?<br/></html>");
	}
}
