package org.bridemex.globonote.impl.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.impl.core.updater.CheckUpdate;

public class AboutDialog extends JDialog {	
	
	private static final Logger logger = Logger.getLogger(AboutDialog.class);
	/**
	 * Used both as the link text and as the URI opened on click, so it must be valid URI syntax; a
	 * parse failure is caught with the launch errors.
	 */
	private final String GN_WEB = "http://notes-app.example";
	/**
	 * Start and end colors of the diagonal background gradient painted by the content pane.
	 */
	private Color color1 = new Color(255, 255, 255);
	private Color color2 = new Color(204, 255, 255);

    private static final long serialVersionUID = 1L;
    /**
     * Static, so every dialog instance in the JVM shares it; null or empty means no finished check
     * yet, and a failed check resets it to null so the next showing tries again.
     */
    private static String verCheckStr = null;
    
    private JPanel jContentPane = null;
    private JPanel mainPanel = null;
    private JLabel iconLbl = null;
    private JLabel nameLbl = null;
    private JLabel versionLbl = null;
    private JLabel copyrightLbl = null;
    private JLabel copyrightLbl2 = null;
    private JPanel buttonPanel = null;
    private JButton okBtn = null;
    private JLabel linkLbl = null;
    private JLabel visitLbl = null;
    private JPanel updatingPanel = null;
    private JLabel updatingIconLabel = null;
    private JLabel updateMsgLbl1 = null;

	public AboutDialog(Frame owner) {
        // Application modal, so super.setVisible(true) blocks the caller until the dialog is
        // disposed.
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        initialize();
	}
	
	
    /**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Fixed size and no resizing; the grid layout below is laid out for this area.
		this.setSize(320, 228);
		this.setResizable(false);
        this.setTitle("About");
        this.setContentPane(getJContentPane());
        // Enter triggers the OK button, which disposes the dialog.
        this.getRootPane().setDefaultButton(getOkBtn());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel() {
				// Fills the whole panel with a cyclic gradient from the top-left corner to the
				// bottom-right; the child panels are non-opaque so the gradient shows through
				// them.
				protected void paintComponent(Graphics g) {
					Graphics2D g2 = (Graphics2D)g;
					int w = this.getWidth();
					int h = this.getHeight();
					GradientPaint gradient = new GradientPaint(0, 0, 
							color1, w, h, color2, true);
					g2.setPaint(gradient);
					g2.fillRect(0, 0, w, h);
				}
			};
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getMainPanel(), BorderLayout.CENTER);

			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes mainPanel	
	 * 
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			GridBagConstraints updatingPanelConstraints = new GridBagConstraints();
			updatingPanelConstraints.gridx = 1;
			updatingPanelConstraints.gridwidth = 2;
			updatingPanelConstraints.anchor = GridBagConstraints.WEST;
			updatingPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			updatingPanelConstraints.insets = new Insets(10, 0, 0, 0);
			updatingPanelConstraints.gridy = 5;
			GridBagConstraints visitConstraints = new GridBagConstraints();
			visitConstraints.gridx = 1;
			visitConstraints.insets = new Insets(0, 0, 0, 0);
			visitConstraints.anchor = GridBagConstraints.WEST;
			visitConstraints.gridy = 4;
			visitLbl = new JLabel();
			visitLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
			visitLbl.setText("Visit ");
			GridBagConstraints linkConstraints = new GridBagConstraints();
			linkConstraints.gridx = 2;
			linkConstraints.anchor = GridBagConstraints.WEST;
			linkConstraints.insets = new Insets(0, 0, 0, 0);
			linkConstraints.gridy = 4;
			linkLbl = new JLabel();
			linkLbl.setText(GN_WEB);
			linkLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
			linkLbl.setForeground(Color.BLUE);
			// Shows a hand cursor while over the link and opens the site in the browser on
			// release. Launch failures are logged.
			linkLbl.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent e) {
					linkLbl.setCursor(Cursor.getDefaultCursor());
				}
				public void mouseReleased(MouseEvent e) {
					try {
						NoteResources.getBrowserLauncher().launch(new URI(GN_WEB));
					} catch (Exception ex) {
						logger.error("Failed to open browser.", ex);
					}
				}
				public void mouseEntered(MouseEvent e) {
					linkLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			});
			GridBagConstraints copyrightConstraints2 = new GridBagConstraints();
			copyrightConstraints2.gridx = 1;
			copyrightConstraints2.anchor = GridBagConstraints.WEST;
			copyrightConstraints2.gridwidth = 2;
			copyrightConstraints2.gridy = 3;
			copyrightLbl2 = new JLabel();
			copyrightLbl2.setText("All rights reserved.");
			copyrightLbl2.setFont(new Font("Dialog", Font.PLAIN, 12));
			GridBagConstraints copyrightConstraints = new GridBagConstraints();
			copyrightConstraints.gridx = 1;
			copyrightConstraints.anchor = GridBagConstraints.WEST;
			copyrightConstraints.insets = new Insets(20, 0, 0, 0);
			copyrightConstraints.gridwidth = 2;
			copyrightConstraints.weightx = 0.0;
			copyrightConstraints.fill = GridBagConstraints.HORIZONTAL;
			copyrightConstraints.gridy = 2;
			copyrightLbl = new JLabel();
			copyrightLbl.setText("Copyright \u00a9 2006-2012 Jane Doe.   ");
			copyrightLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
			GridBagConstraints versionConstraints = new GridBagConstraints();
			versionConstraints.gridx = 1;
			versionConstraints.anchor = GridBagConstraints.WEST;
			versionConstraints.insets = new Insets(5, 0, 0, 0);
			versionConstraints.gridwidth = 2;
			versionConstraints.gridy = 1;
			versionLbl = new JLabel();
			versionLbl.setText("Version 1.2.2");
			versionLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
			GridBagConstraints nameConstraints = new GridBagConstraints();
			nameConstraints.gridx = 1;
			nameConstraints.anchor = GridBagConstraints.WEST;
			nameConstraints.ipadx = 0;
			nameConstraints.gridwidth = 2;
			nameConstraints.gridy = 0;
			nameLbl = new JLabel();
			nameLbl.setText(Constants.NAME);
			nameLbl.setFont(new Font("Dialog", Font.BOLD, 24));
			GridBagConstraints iconConstraints = new GridBagConstraints();
			iconConstraints.gridx = 0;
			iconConstraints.anchor = GridBagConstraints.NORTHEAST;
			iconConstraints.fill = GridBagConstraints.NONE;
			iconConstraints.gridheight = 4;
			iconConstraints.insets = new Insets(2, 0, 0, 10);
			iconConstraints.gridy = 0;
			iconLbl = new JLabel();
			iconLbl.setText("");
			// The icon is loaded from the classpath as an absolute resource path.
			iconLbl.setIcon(new ImageIcon(getClass().getResource(
					"/org/bridemex/globonote/resources/icons/aboutGloboNote.png")));
			mainPanel = new JPanel();
			// Non-opaque so the gradient painted by the content pane stays visible behind the
			// labels.
			mainPanel.setOpaque(false);
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.add(iconLbl, iconConstraints);
			mainPanel.add(nameLbl, nameConstraints);
			mainPanel.add(versionLbl, versionConstraints);
			mainPanel.add(copyrightLbl, copyrightConstraints);
			mainPanel.add(copyrightLbl2, copyrightConstraints2);
			mainPanel.add(linkLbl, linkConstraints);
			mainPanel.add(visitLbl, visitConstraints);
			// This call also creates updateMsgLbl1, which setVisible and UpdatesChecker write to,
			// so it has to run before the dialog is shown.
			mainPanel.add(getUpdatingPanel(), updatingPanelConstraints);
		}
		return mainPanel;
	}
	/**
	 * This method initializes buttonPanel	
	 * 
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints buttonConstraints = new GridBagConstraints();
			buttonConstraints.insets = new Insets(5, 0, 5, 0);			
			buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getOkBtn(), buttonConstraints);			
		}
		return buttonPanel;
	}
	/**
	 * This method initializes okBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkBtn() {
		if (okBtn == null) {
			okBtn = new JButton();
			okBtn.setText("OK");
			okBtn.setFocusPainted(false);
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// dispose releases the window and ends the blocking modal setVisible call.
					dispose();
				}
			});
		}
		return okBtn;
	}
	/**
	 * This method initializes updatingPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getUpdatingPanel() {
		if (updatingPanel == null) {
			GridBagConstraints updateMsgConstraints = new GridBagConstraints();
			updateMsgConstraints.anchor = GridBagConstraints.WEST;
			// The message label takes the remaining width next to the empty icon label, so longer
			// status texts are not squeezed.
			updateMsgConstraints.weightx = 1.0;
			updateMsgConstraints.fill = GridBagConstraints.HORIZONTAL;
			
			updateMsgLbl1 = new JLabel();
			updateMsgLbl1.setText("Checking for updates...");
			updateMsgLbl1.setFont(new Font("Dialog", Font.PLAIN, 11));
			updatingIconLabel = new JLabel();
			updatingIconLabel.setText("");
			updatingPanel = new JPanel();
			updatingPanel.setLayout(new GridBagLayout());
			updatingPanel.add(updatingIconLabel, new GridBagConstraints());
			updatingPanel.setOpaque(false);
			updatingPanel.add(updateMsgLbl1, updateMsgConstraints);
		}
		return updatingPanel;
	}
	
	/**
	 * The update check is started before super.setVisible because that call blocks for a modal
	 * dialog; starting it afterwards would only run once the dialog closes.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			// Reuse the result of an earlier check, otherwise check again
			if (verCheckStr != null && !verCheckStr.isEmpty()) {
				updateMsgLbl1.setText(verCheckStr);
			} else {
				new UpdatesChecker().execute();
			}
		}
		super.setVisible(visible);		
	}
	
	/**
	 * doInBackground runs off the event thread, so the network check does not freeze the dialog;
	 * done runs on the event thread, where updating the label is allowed.
	 */
	private class UpdatesChecker extends SwingWorker<Boolean, Object> {
		/**
		 * Kept as a field so done() can ask it for the latest version number after get() reports
		 * an outdated version.
		 */
		CheckUpdate checker;
		
		@Override
		protected Boolean doInBackground() throws Exception {
			checker = new CheckUpdate();
			checker.connect();
			return checker.isLatestVersion();
		}

		@Override
		protected void done() {
			try {
				// get() yields the Boolean from doInBackground or throws if the check failed;
				// false means a newer version exists, and its number goes into both the cached
				// string and the label.
				if (!(boolean)get()) {
					verCheckStr = "GloboNote version " + checker.getLatestVersionNumber() +
						" is available!";
					updateMsgLbl1.setText(verCheckStr);
				} else {
					verCheckStr = "There are no updates available.";
					updateMsgLbl1.setText(verCheckStr);
				}
			}
			catch (Exception e) {
				// On failure nothing is cached, so the next showing retries; the label still shows
				// the no-update message and the cause is logged.
				verCheckStr = null;
				updateMsgLbl1.setText("There are no updates available.");
				logger.error("Failed to check new version.", e);
			}
		}
	}
}
