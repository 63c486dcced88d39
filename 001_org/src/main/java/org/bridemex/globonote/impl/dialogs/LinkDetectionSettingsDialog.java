/*
 * Lets the user edit the three regular expressions used for hyperlink detection in a small modal
 * dialog, then validates, saves and installs them on OK. Each text field starts with the pattern
 * NoteUtils currently holds: the protocol field with getPathPattern, the email field with
 * getUrlPattern and the link field with getWordPattern. Restore Default only refills the fields.
 * Nothing takes effect until OK passes validation, which writes changed patterns to user
 * preferences and pushes them back into NoteUtils. Each component is built on first use by its
 * getter and cached in a field, so repeated calls return the same widget.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.util.NoteUtils;
import org.bridemex.globonote.util.OptionPaneDialogs;

public final class LinkDetectionSettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Each component field stays null until its getter builds it, so code must go through the
	 * getters rather than the fields to get a widget that exists and is wired.
	 */
	private JPanel contentPanel = null;
	private JPanel buttonPanel = null;
	private JButton restoreDefaultButton = null;
	private JPanel spacerPanel = null;
	private JPanel okCancelPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel regexPanel = null;
	private JLabel protocolLabel = null;
	private JLabel emailLabel = null;
	private JLabel linkLabel = null;
	private JTextField protocolField = null;
	private JTextField emailField = null;
	private JTextField linkField = null;
	private JPanel centerPanel = null;
	private JPanel emptyPanel = null;

	public LinkDetectionSettingsDialog(Window owner) {
		// DOCUMENT_MODAL blocks input to the other windows that share the owner's top-level
		// ancestor while this dialog is shown, and leaves unrelated windows usable.
		super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		setTitle(Messages.getString("LinkDetectionSettingDialog.linkDetectionTitle")); 
        setResizable(false);
        // Closing from the title bar disposes the dialog without saving, which has the same effect
        // as Cancel.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setContentPane(getContentPanel());
		// pack runs after the content pane is set, so the fixed, non-resizable size comes from the
		// preferred sizes of the components just built.
		this.pack();
	}

	/**
	 * This method initializes contentPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
			contentPanel.add(getCenterPanel(), BorderLayout.CENTER);
		}
		return contentPanel;
	}

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.gridy = 0;
			buttonPanel = new JPanel();
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			buttonPanel.setLayout(new GridBagLayout());
			// Default constraints put the restore button in the first column. The spacer in column
			// 1 has weightx 1 and takes all extra width, which pushes the OK/Cancel pair in column
			// 2 to the right edge.
			buttonPanel.add(getRestoreDefaultButton(), new GridBagConstraints());
			buttonPanel.add(getSpacerPanel(), gridBagConstraints2);
			buttonPanel.add(getOkCancelPanel(), gridBagConstraints3);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes restoreDefaultButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRestoreDefaultButton() {
		if (restoreDefaultButton == null) {
			restoreDefaultButton = new JButton();
			restoreDefaultButton.setText(Messages.getString("Common.restoreDefaultAction")); 
			restoreDefaultButton.setToolTipText(Messages.getString("LinkDetectionSettingDialog.restoreDefaultTooltip")); 
			restoreDefaultButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only the field texts are reset here. Preferences and NoteUtils stay as they
					// were until OK runs, and Cancel throws the restored values away.
					getEmailField().setText("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$");
					getLinkField().setText("(?i)(\\b(www\\.|ftp\\.)\\S+)");
					getProtocolField().setText("(?i)(\\b((ht|f)tp(s?)://|file:/|mailto:|gopher://)\\S+)");
				}
			});
		}
		return restoreDefaultButton;
	}

	/**
	 * This method initializes spacerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSpacerPanel() {
		if (spacerPanel == null) {
			spacerPanel = new JPanel();
			spacerPanel.setLayout(new GridBagLayout());
		}
		return spacerPanel;
	}

	/**
	 * This method initializes okCancelPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getOkCancelPanel() {
		if (okCancelPanel == null) {
			GridLayout gridLayout1 = new GridLayout();
			// A single row with a 4-pixel gap gives OK and Cancel equal widths side by side.
			gridLayout1.setRows(1);
			gridLayout1.setHgap(4);
			okCancelPanel = new JPanel();
			okCancelPanel.setLayout(gridLayout1);
			okCancelPanel.add(getOkButton(), null);
			okCancelPanel.add(getCancelButton(), null);
		}
		return okCancelPanel;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("Common.okAction")); 
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
				    // Fields are checked in the order protocol, email, link. The first one that
				    // fails to compile gets the error message and the focus, and the loop stops,
				    // so at most one message appears.
				    JTextField[] fields = new JTextField[] {
				            getProtocolField(),
				            getEmailField(),
				            getLinkField()
				    };
				    boolean valid = true;
				    for(int i=0;i<3;i++) {
				    	JTextField field = fields[i];
				    	String text = field.getText();
				    	if(!isValidRegex(text)) {
				    		OptionPaneDialogs.showMessage(LinkDetectionSettingsDialog.this,
				    									  Messages.getString("LinkDetectionSettingDialog.invalidLinkDetectionRegexMessage"), 
				    									  Messages.getString("LinkDetectionSettingDialog.invalidLinkDetectionRegexTitle"), 
				    						              JOptionPane.ERROR_MESSAGE, 
				    						              LinkDetectionSettingsDialog.this.isAlwaysOnTop());
				    		field.requestFocusInWindow();
				    		valid = false;
				    		break;
				    	}
				    }
				    // If any field is invalid, the dialog stays open and no pattern is saved or
				    // applied, including fields that were checked earlier and passed.
				    if(!valid)
				    	return;
				    // patterns equal to the defaults are removed from the preferences instead of stored
				    Preferences preferences = Preferences.userRoot().node("/org/bridemex/globonote");
				    Pattern pattern;
				    String text;
				    // The email text is trimmed before it is compared and stored. If it equals the
				    // pattern NoteUtils already holds, nothing is written. Otherwise it is
				    // compiled, its preference key is removed when it equals the built-in default
				    // or stored when it does not, and it is installed with setUrlPattern. Example:
				    // the current pattern is custom and the user presses Restore Default, then OK.
				    // The text now equals the default, so the key is removed and NoteUtils gets
				    // the default pattern.
				    if(!(text = getEmailField().getText().trim()).equals(NoteUtils.getUrlPattern().pattern())) {
				    	pattern = Pattern.compile(text);
				    	if(text.equals("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$"))
				    		preferences.remove("Editor.detectHyperlinkEmailPattern");
				    	else
				    		preferences.put("Editor.detectHyperlinkEmailPattern", text);
				    	NoteUtils.setUrlPattern(pattern);
				    }
				    // Same steps for the link field against getWordPattern, comparing the text
				    // untrimmed.
				    if(!(text = getLinkField().getText()).equals(NoteUtils.getWordPattern().pattern())) {
				    	pattern = Pattern.compile(text);
				    	if(text.equals("(?i)(\\b(www\\.|ftp\\.)\\S+)"))
				    		preferences.remove("Editor.detectHyperlinklinkPattern");
				    	else
				    		preferences.put("Editor.detectHyperlinklinkPattern", text);
				    	NoteUtils.setWordPattern(pattern);   
				    }
				    // Same steps for the protocol field against getPathPattern and its own
				    // preference key.
				    if(!(text = getProtocolField().getText()).equals(NoteUtils.getPathPattern().pattern())) {
				    	pattern = Pattern.compile(text);
				    	if(text.equals("(?i)(\\b((ht|f)tp(s?)://|file:/|mailto:|gopher://)\\S+)"))
				    		preferences.remove("Editor.detectHyperlinkProtPattern");
				    	else
				    		preferences.put("Editor.detectHyperlinkProtPattern", getProtocolField().getText());
				    	NoteUtils.setPathPattern(pattern);
				    }
				    // The dialog is disposed only after all three patterns are handled. A field
				    // equal to the current pattern leaves its preference key untouched.
				    LinkDetectionSettingsDialog.this.dispose();
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("Common.cancelAction")); 
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel disposes without touching preferences or NoteUtils, so edits and
					// restored defaults in the fields are discarded.
					LinkDetectionSettingsDialog.this.dispose();
				}
			});
		}
		return cancelButton;
	}


	/**
	 * This method initializes protocolField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getProtocolField() {
		if (protocolField == null) {
			protocolField = new JTextField();
			protocolField.setToolTipText(Messages.getString("LinkDetectionSettingDialog.regexLinkDetectionTooltip")); 
			// Shows the pattern currently in effect, so opening and confirming without edits
			// changes nothing.
			protocolField.setText(NoteUtils.getPathPattern().pattern());
		}
		return protocolField;
	}

	/**
	 * This method initializes emailField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getEmailField() {
		if (emailField == null) {
			emailField = new JTextField();
			emailField.setToolTipText(Messages.getString("LinkDetectionSettingDialog.regexLinkDetectionTooltip")); 
			emailField.setText(NoteUtils.getUrlPattern().pattern());
		}
		return emailField;
	}

	/**
	 * This method initializes linkField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getLinkField() {
		if (linkField == null) {
			linkField = new JTextField();
			linkField.setToolTipText(Messages.getString("LinkDetectionSettingDialog.regexLinkDetectionTooltip")); 
			linkField.setText(NoteUtils.getWordPattern().pattern());
		}
		return linkField;
	}
	
	/**
	 * Returns false only on PatternSyntaxException. The compiled Pattern is discarded, so the OK
	 * handler compiles the text again when it applies it.
	 */
	private static boolean isValidRegex(String regex) {
		try {
			Pattern.compile(regex);
			return true;
		} catch (PatternSyntaxException exception) {
			return false;
		}
	}

	/**
	 * This method initializes centerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			// The regex panel fills the width of the first cell. The empty panel below has weighty
			// 1 and takes any extra height, which keeps the fields at the top.
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.weighty = 1.0D;
			gridBagConstraints7.gridy = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.anchor = GridBagConstraints.CENTER;
			gridBagConstraints5.weightx = 1.0D;
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			centerPanel.add(getRegexPanel(), gridBagConstraints5);
			centerPanel.add(getEmptyPanel(), gridBagConstraints7);
		}
		return centerPanel;
	}

	/**
	 * This method initializes regexPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRegexPanel() {
		if(regexPanel == null) {
			// Labels go in column 0 and fields in column 1, one row per pattern in the order
			// protocol, email, link. Only the field cells have weightx, so extra width stretches
			// the fields. The 2-pixel top insets space the rows and the 4-pixel left insets
			// separate the fields from the labels.
			GridBagConstraints protocolConstraints = new GridBagConstraints();
			protocolConstraints.anchor = GridBagConstraints.WEST;
			GridBagConstraints emailConstraints = new GridBagConstraints();
			emailConstraints.anchor = GridBagConstraints.WEST;
			emailConstraints.gridx = 0;
			emailConstraints.gridy = 1;
			emailConstraints.insets = new Insets(2,0,0,0);
			GridBagConstraints linkConstraints = new GridBagConstraints();
			linkConstraints.anchor = GridBagConstraints.WEST;
			linkConstraints.insets = new Insets(2,0,0,0);
			linkConstraints.gridx = 0;
			linkConstraints.gridy = 2;
			GridBagConstraints protocolFieldConstraints = new GridBagConstraints();
			protocolFieldConstraints.anchor = GridBagConstraints.WEST;
			protocolFieldConstraints.gridx = 1;
			protocolFieldConstraints.gridy = 0;
			protocolFieldConstraints.weightx = 1.0D;
			protocolFieldConstraints.insets = new Insets(0,4,0,0);
			protocolFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints emailFieldConstraints = new GridBagConstraints();
			emailFieldConstraints.anchor = GridBagConstraints.WEST;
			emailFieldConstraints.gridx = 1;
			emailFieldConstraints.gridy = 1;
			emailFieldConstraints.insets = new Insets(2,4,0,0);
			emailFieldConstraints.weightx = 1.0D;
			emailFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints linkFieldConstraints = new GridBagConstraints();
			linkFieldConstraints.anchor = GridBagConstraints.WEST;
			linkFieldConstraints.insets = new Insets(2,4,0,0);
			linkFieldConstraints.gridx = 1;
			linkFieldConstraints.gridy = 2;
			linkFieldConstraints.weightx = 1.0D;
			linkFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			linkLabel = new JLabel();
			linkLabel.setText(Messages.getString("LinkDetectionSettingDialog.hyperlinkPatternLabel")); 
			emailLabel = new JLabel();
			emailLabel.setText(Messages.getString("LinkDetectionSettingDialog.emailPatternLabel")); 
			protocolLabel = new JLabel();
			protocolLabel.setText(Messages.getString("LinkDetectionSettingDialog.protocolPatternLabel")); 
			regexPanel = new JPanel();
			regexPanel.setLayout(new GridBagLayout());
			// An outer 2-pixel empty border, then the titled border, then an inner 2-pixel gap
			// around the grid.
			regexPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Messages.getString("LinkDetectionSettingDialog.regexLinkDetectionTitle")), BorderFactory.createEmptyBorder(2, 2, 2, 2))));
			regexPanel.add(protocolLabel, protocolConstraints);
			regexPanel.add(emailLabel, emailConstraints);
			regexPanel.add(linkLabel, linkConstraints);
			regexPanel.add(getProtocolField(), protocolFieldConstraints);
			regexPanel.add(getEmailField(), emailFieldConstraints);
			regexPanel.add(getLinkField(), linkFieldConstraints);
		}
		return regexPanel;
	}

	/**
	 * This method initializes emptyPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getEmptyPanel() {
		if (emptyPanel == null) {
			emptyPanel = new JPanel();
			emptyPanel.setLayout(new GridBagLayout());
		}
		return emptyPanel;
	}

}
