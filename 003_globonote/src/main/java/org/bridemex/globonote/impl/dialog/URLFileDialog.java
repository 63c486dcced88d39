package org.bridemex.globonote.impl.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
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

/**
 * Dialog that allows user to select file or type URL.
 * The dialog provides an option to create a local copy of the URL resource
 * displayed in the Note. 
 */
public class URLFileDialog {

	private JDialog urlDialog = null;
	private JPanel jContentPane = null;
	private JPanel mainPanel = null;
	private JLabel msgLabel = null;
	private JButton localBtn = null;
	private JTextField urlField = null;
	private JCheckBox createCopyChkBx = null;
	private JPanel buttonPanel = null;
	private JButton approveBtn = null;
	private JButton cancelBtn = null;
	private URL selectedURL = null;
	private Window owner = null;
	private Dialog.ModalityType dlgType = null;
	/**
	 * This is static, so all instances share the last browsed location.
	 */
	private static File lastSelectedPath;
	private JFileChooser fileChooser;
	
	
	
	
	/**
	 * Create the URL/file selection dialog
	 * 
	 * @param owner Window that will be parent for URL/FileSelect dialog
	 */
	public URLFileDialog(Window owner) {
		this(owner, Dialog.DEFAULT_MODALITY_TYPE);
	}

	/**
	 * Create the URL/file selection dialog
	 * 
	 * @param owner Window that will be parent for URL/FileSelect dialog
	 * @param type java.awt.Dialog.ModalityType. Invokes showDialog
	 * 		in either modal or non-modal manner. 
	 */
	public URLFileDialog(Window owner, Dialog.ModalityType type) {
		this.owner = owner;
		dlgType = type;
	}
	
	/**
	 * Prompt the user with a dialog containing a message and
	 * text field
	 * 
	 * @param prompt Message to display in dialog
	 * @return URL that was entered in the dialog's text field
	 */
	public URL showDialog(String prompt, String initialValue, String title) {
		return showDialog(prompt, initialValue, null, title);
	}
	
	/**
	 * Prompt the user with a dialog containing a message and
	 * text field
	 * 
	 * @param prompt Message to display in dialog
	 * @param approveBtnText Text to be displayed in the approve button
	 * @return URL that was entered in the dialog's text field
	 */
	public URL showDialog(String prompt, String initialValue, String approveBtnText, String title) {
		return showDialog(prompt, initialValue, approveBtnText, title, false);
	}

	/**
	 * Prompt the user with a dialog for getting a file location and text
	 * to be displayed for the link
	 * 
	 * @param prompt Message to display in dialog
	 * @param filePath Initial value to be displayed in dialog
	 * @param title Title of the dialog
	 * @param displayText Default text to be displayed in link
	 * @return URL that was entered in the dialog's text field
	 */
	public URL showFileDialog(String prompt, String filePath, String title, String displayText){
		// A preset display text sets hasDefaultDisplayText, so browsing for a file will not
		// overwrite it with the file name. Approve and cancel clear the flag again.
		if (displayText!=null) 
		{
			getDisplayTextField().setText(displayText);
			hasDefaultDisplayText=true;
		}
		return showDialog(prompt, filePath, null, title, true);
	}
	
	
	
	/**
	 * Prompt the user with a dialog containing a message and
	 * text field
	 * 
	 * @param prompt Message to display in dialog
	 * @param initialValue Initial value to be displayed in dialog
	 * @param approveBtnText Text to be displayed in the approve button
	 * @param title Title of the dialog
	 * @param showExtraPanel Show another panel for setting things like display text
	 * @return URL that was entered in the dialog's text field
	 */
	public URL showDialog(
			String prompt, 
			String initialValue, 
			String approveBtnText, 
			String title,
			boolean showExtraPanel)
	{
		// A null prompt or title keeps the text from the previous call, or the default on the
		// first call. The URL field, by contrast, is always reset.
		if (prompt != null) this.getMsgLabel().setText(prompt);
		if (initialValue != null) this.getUrlField().setText(initialValue);
		else this.getUrlField().setText("");

		if (approveBtnText != null) {
			this.getApproveBtn().setText(approveBtnText);
			if (approveBtnText.length() > getCancelBtn().getText().length()) {
				this.getApproveBtn().setPreferredSize(null);
				this.getCancelBtn().setPreferredSize(getApproveBtn().getPreferredSize());
			}
		}
		else
			this.getApproveBtn().setText(Messages.getString("Common.okAction"));

		if (title != null) this.getUrlDialog().setTitle(title);
		if (showExtraPanel) {
			// The 47 extra pixels of height (210 - 163) make room for the display-text row in the
			// extra panel.
			this.getUrlDialog().setSize(new Dimension(316,210));
			this.getExtraPanel().setVisible(true);
		}
		else {
			this.getUrlDialog().setSize(new Dimension(316,163));
			this.getExtraPanel().setVisible(false);
		}
		// With a modal type, setVisible blocks until the approve, cancel, Escape or window-close
		// handler hides the dialog, so selectedURL then holds that outcome. A null type gives a
		// modeless dialog that does not block here.
		this.getUrlDialog().setVisible(true);	// set dialog visible - blocks until closed if modal
		// Only the native resources are released. The cached components stay, so the same dialog
		// can be shown again by a later call.
		this.getUrlDialog().dispose();			// dispose of dialog when user closes in any way
		return selectedURL;
	}
	
	public void setFileChooser(JFileChooser chooser) {
		
		fileChooser = chooser;
	}
	
	/**
	 * This method initializes urlDialog	
	 * 	
	 * @return javax.swing.JDialog
	 */
	private JDialog getUrlDialog() {
		if (urlDialog == null) {
			urlDialog = new JDialog(owner, dlgType);
			urlDialog.setSize(new Dimension(316,207));
			urlDialog.setTitle(Messages.getString("URLFileDialog.dialogTitle"));
			urlDialog.setContentPane(getJContentPane());
			urlDialog.addWindowListener(new java.awt.event.WindowAdapter() {
				// Closing the window counts as cancel, so the caller sees a null URL.
				public void windowClosing(java.awt.event.WindowEvent e) {
					// get rid of the user's selection
					selectedURL = null;
					// hide the dialog
					urlDialog.setVisible(false);
				}
				
				public void windowOpened(java.awt.event.WindowEvent e) {
					// set focus to first field
					getUrlField().requestFocusInWindow();
				}
			});
			// Binding through the root pane with WHEN_IN_FOCUSED_WINDOW makes Escape work
			// whichever field has focus. It clicks cancel so the same clean-up runs.
			KeyStroke escape = KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0, false);
            Action escAction = new AbstractAction() {
	    		public void actionPerformed(ActionEvent e) {
	    			getCancelBtn().doClick();
				}
            };
            urlDialog.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put(escape, "ESCAPE");
            urlDialog.getRootPane().getActionMap().put("ESCAPE", escAction);
            // Enter triggers approve from any field.
            urlDialog.getRootPane().setDefaultButton(getApproveBtn());
		}
		return urlDialog;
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
			jContentPane.add(getMainPanel(), BorderLayout.CENTER);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes msgLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getMsgLabel() {
		if (msgLabel == null) {
			msgLabel = new JLabel();
			msgLabel.setText(Messages.getString("URLFileDialog.dialogMessage"));
		}
		return msgLabel;
	}

	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMainPanel() {
		// Rows: 0 holds the message and the browse button, 1 the URL field, 2 the extra panel, and
		// 3 the copy checkbox. The wide rows span both columns.
		if (mainPanel == null) {
			GridBagConstraints mainPanelConstraints = new GridBagConstraints();
			mainPanelConstraints.gridx = 0;
			mainPanelConstraints.anchor = GridBagConstraints.WEST;
			mainPanelConstraints.gridwidth = 2;
			mainPanelConstraints.fill = GridBagConstraints.BOTH;
			mainPanelConstraints.insets = new Insets(5, 0, 0, 0);
			mainPanelConstraints.gridy = 2;
			
			
			GridBagConstraints createCopyConstraints = new GridBagConstraints();
			createCopyConstraints.gridx = 0;
			createCopyConstraints.anchor = GridBagConstraints.WEST;
			createCopyConstraints.gridwidth = 2;
			createCopyConstraints.fill = GridBagConstraints.HORIZONTAL;
			createCopyConstraints.insets = new Insets(3, 0, 0, 0);
			createCopyConstraints.gridy = 3;
			
			
			GridBagConstraints urlFieldConstraints = new GridBagConstraints();
			urlFieldConstraints.fill = GridBagConstraints.BOTH;
			urlFieldConstraints.gridy = 1;
			urlFieldConstraints.weightx = 1.0D;
			urlFieldConstraints.anchor = GridBagConstraints.WEST;
			urlFieldConstraints.gridwidth = 2;
			urlFieldConstraints.insets = new Insets(3, 0, 0, 0);
			urlFieldConstraints.gridx = 0;
			
			
			GridBagConstraints localBtnConstraints = new GridBagConstraints();
			localBtnConstraints.gridx = 1;
			localBtnConstraints.insets = new Insets(0, 3, 0, 0);
			localBtnConstraints.gridy = 0;
			
			GridBagConstraints msgLabelConstraints = new GridBagConstraints();
			msgLabelConstraints.gridx = 0;
			msgLabelConstraints.weightx = 1.0D;
			msgLabelConstraints.anchor = GridBagConstraints.WEST;
			msgLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			msgLabelConstraints.gridy = 0;
			
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
			mainPanel.add(getMsgLabel(), msgLabelConstraints);
			mainPanel.add(getLocalBtn(), localBtnConstraints);
			mainPanel.add(getUrlField(), urlFieldConstraints);
			mainPanel.add(getCreateCopyChkBx(), createCopyConstraints);
			mainPanel.add(getExtraPanel(), mainPanelConstraints);
		}
		return mainPanel;
	}

	/**
	 * This method initializes localBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getLocalBtn() {
		if (localBtn == null) {
			localBtn = new JButton();
			localBtn.setText(Messages.getString("URLFileDialog.browseFSLabel"));
			localBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (fileChooser == null)
					{
						fileChooser = new JFileChooser();// use default FileChooser
					}
					// lastSelectedPath holds the chosen file, not its folder. JFileChooser opens
					// in the parent folder of a non-directory, and in the user's default directory
					// for null.
					fileChooser.setCurrentDirectory(lastSelectedPath);
					
					int ret = fileChooser.showOpenDialog(getUrlDialog());
			        
					if ( ret != JFileChooser.APPROVE_OPTION)
			        	return;	// user did not select a file
			        
			        // The static field is updated before the conversion, so the next browse starts
			        // here even if the conversion fails.
			        lastSelectedPath = fileChooser.getSelectedFile();
			        
			        // if the user did select a file - add the selection to the URL field
			        File f = fileChooser.getSelectedFile();
			        try {
			        	// This gives a file: URL with unsafe characters escaped. For example, a
			        	// file named "my note.txt" ends in "my%20note.txt".
			        	String str = f.toURI().toURL().toString();
			        	getUrlField().setText(str);
			        	if (!hasDefaultDisplayText)
			        		getDisplayTextField().setText(f.getName());
			        }
			        catch(Exception ex) {
			        	// A failed conversion is only logged at debug level, and the URL field
			        	// keeps its old text.
			        	Logger.getLogger(URLFileDialog.class).debug(null, ex);
			        }
				}
			});
		}
		return localBtn;
	}

	/**
	 * This method initializes urlField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getUrlField() {
		if (urlField == null) {
			urlField = new JTextField();
		}
		return urlField;
	}

	/**
	 * This method initializes createCopyChkBx	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCreateCopyChkBx() {
		if (createCopyChkBx == null) {
			createCopyChkBx = new JCheckBox();
			createCopyChkBx.setText(Messages.getString("URLFileDialog.createCopyLabel"));
			createCopyChkBx.setToolTipText(Messages.getString("URLFileDialog.createCopyTooltip"));
		}
		return createCopyChkBx;
	}

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			// This leaves an 8-pixel gap between approve and cancel.
			gridBagConstraints11.insets = new Insets(0, 0, 0, 8);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
			buttonPanel.add(getApproveBtn(), gridBagConstraints11);
			buttonPanel.add(getCancelBtn(), new GridBagConstraints());
		}
		return buttonPanel;
	}

	/**
	 * This method initializes approveBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getApproveBtn() {
		if (approveBtn == null) {
			approveBtn = new JButton();
			approveBtn.setText(Messages.getString("Common.okAction"));
			// getCancelBtn builds the cancel button first, so both buttons start with the same
			// preferred size.
			approveBtn.setPreferredSize(getCancelBtn().getPreferredSize());
			approveBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// new URL rejects text with no known protocol, such as a bare path. The
						// message is shown and the dialog stays open. selectedURL is set before
						// the display-text check.
						selectedURL = new URL(getUrlField().getText());	// will throw exception if url is bad
						
						// If the extra panel is visible, don't exit until user has input 
						// value into the display text field
						if (getExtraPanel().isVisible() && getDisplayText().trim().equals(""))
						{
							
							JOptionPane.showMessageDialog(getUrlDialog(), "Please enter a text to be displayed in the note");
							getDisplayTextField().requestFocus();
							return;
						}
						getUrlDialog().setVisible(false);
						hasDefaultDisplayText=false;
					}
					catch (MalformedURLException e1) {
						JOptionPane.showMessageDialog(
								getUrlDialog(), 
								e1.getMessage());
					}
				}
			});
		}
		return approveBtn;
	}

	/**
	 * This method initializes cancelBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelBtn() {
		if (cancelBtn == null) {
			cancelBtn = new JButton();
			cancelBtn.setText(Messages.getString("Common.cancelAction"));
			cancelBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// get rid of the user's selection
					selectedURL = null;
					
					// hide the dialog
					getUrlDialog().setVisible(false);
					hasDefaultDisplayText=false;
				}
			});
		}
		return cancelBtn;
	}

	/**
	 * These setters create the dialog on demand, so they can be called before showDialog.
	 */
	public void setDefaultCreateCopy(boolean selected) {
		this.getCreateCopyChkBx().setSelected(selected);
	}
	
	public void setAlwaysOnTop(boolean alwaysOnTop) {
		this.getUrlDialog().setAlwaysOnTop(alwaysOnTop);
	}
	
	public void setLocationRelativeTo(Component c) {
		this.getUrlDialog().setLocationRelativeTo(c);
	}
	
	/**
	 * Get the user's selection - will return true if the check box is selected
	 * and false if not.
	 * 
	 * @return true if the user selected to the checkbox "Create local copy" or 
	 * false if not.
	 */
	public boolean isCreateOwnCopy() {
		// The checkbox is reused, so its state carries over between calls unless it is reset with
		// setDefaultCreateCopy.
		return this.getCreateCopyChkBx().isSelected();
	}
	
	/**
	 * Get the selected url - the user selection if any. If cancel was clicked
	 * or any other means of aborting the dialog was selected this method 
	 * will return null.
	 * 
	 * @return The URL that user selected
	 */
	public URL getSelectedURL() {
		// This returns null after cancel, Escape or closing the window.
		return selectedURL;
	}
	
	
	/**
	 * This returns the field's text even when the extra panel was hidden.
	 */
	public String getDisplayText()
	{
		return getDisplayTextField().getText();
	}
	
	private JPanel extraPanel = null;
	private JLabel displayLabel = null;
	private JTextField displayTextField = null;
	private boolean hasDefaultDisplayText=false;
	private JPanel getExtraPanel() {
		if (extraPanel == null) {
			// The label takes the first row at its own size, and the text field goes below it and
			// fills the width.
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.fill = GridBagConstraints.BOTH;
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridy = 1;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(3, 0, 0, 0);
			gridBagConstraints10.weightx = 1.0D;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.fill = GridBagConstraints.NONE;
			displayLabel = new JLabel();
			displayLabel.setText("Display text:");
			extraPanel = new JPanel();
			extraPanel.setLayout(new GridBagLayout());
			extraPanel.add(displayLabel, gridBagConstraints9);
			extraPanel.add(getDisplayTextField(), gridBagConstraints10);
		}
		return extraPanel;
	}

	/**
	 * This method initializes displayTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	
	private JTextField getDisplayTextField() {
		if (displayTextField == null) {
			displayTextField = new JTextField();
			displayTextField.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusGained(java.awt.event.FocusEvent e) {
					// All text is selected on focus, so typing replaces a preset display text.
					displayTextField.selectAll();
				}
			});
		}
		return displayTextField;
	}

}
