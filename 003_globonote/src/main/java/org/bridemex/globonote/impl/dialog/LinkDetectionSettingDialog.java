/*
 * Provides a modal editor for three regular expressions used in hyperlink detection (protocol
 * URLs, e-mail addresses and plain links), prefilled from the patterns currently held by
 * Utilities. Every component is built lazily by a getter, reached from initialize through the
 * content pane, so each is created once and the button listeners work on the same text fields the
 * user sees. OK first checks that all three fields compile. Only then does it call
 * applyLinkDetectionPattern, which installs each changed pattern in Utilities and saves or removes
 * its user preference. Restore Defaults only rewrites the field texts, while Cancel or closing the
 * window discards all edits.
 */
package org.bridemex.globonote.impl.dialog;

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
import org.bridemex.globonote.util.Utilities;

public class LinkDetectionSettingDialog extends JDialog {

    private static final long       serialVersionUID      = 1L;
    /**
     * Every component field stays null until its getter runs; the getters test for null so
     * repeated calls, such as from the Restore Defaults listener, return the existing component
     * instead of building a new one.
     */
    private JPanel          jContentPane            = null;
    private JPanel          buttomPanel             = null;
    private JButton         restoreDefaultBtn       = null;
    private JPanel          emptyBotPanel           = null;
    private JPanel          buttonsPanel            = null;
    private JButton         okBtn                   = null;
    private JButton         cancelBtn               = null;
    private JPanel          linkDetectionPanel      = null;
    private JLabel          ldProtLbl               = null;
    private JLabel          ldEmailLbl              = null;
    private JLabel          ldLinkLbl               = null;
    private JTextField      ldProtField             = null;
    private JTextField      ldEmailField            = null;
    private JTextField      ldLinkField             = null;
    private JPanel          centerPanel             = null;
    private JPanel          emptyCenterPanel        = null;

    /**
     * Creates the dialog for the given owner window.
     */
    public LinkDetectionSettingDialog(Window owner) {
        // DOCUMENT_MODAL blocks input to the other windows of the owner's window tree while the
        // dialog is open, so the patterns cannot be used elsewhere mid-edit.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        // A fixed 393 by 197 size with resizing disabled; the GridBag weights below assume this
        // space and do not need to handle larger windows.
        this.setSize(393, 197);
        this.setTitle(Messages.getString("LinkDetectionSettingDialog.linkDetectionTitle")); //$NON-NLS-1$
        this.setResizable(false);
        // Closing through the title bar just disposes the dialog, which has the same effect as
        // Cancel: nothing is validated, applied or saved.
        this
                .setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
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
            // The button row sits at the bottom and the center panel takes all remaining space.
            jContentPane.add(getButtomPanel(), BorderLayout.SOUTH);
            jContentPane.add(getCenterPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes buttomPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtomPanel() {
        if (buttomPanel == null) {
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            // Restore Defaults takes the default constraints, so it lands in the first free cell
            // at the left; the filler in column 1 has weightx 1.0 and absorbs all spare width,
            // pushing the OK/Cancel panel in column 2 to the right edge.
            gridBagConstraints4.gridx = 2;
            gridBagConstraints4.gridy = 0;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.weightx = 1.0D;
            gridBagConstraints3.gridy = 0;
            buttomPanel = new JPanel();
            buttomPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            buttomPanel.setLayout(new GridBagLayout());
            buttomPanel
                    .add(getRestoreDefaultBtn(), new GridBagConstraints());
            buttomPanel.add(getEmptyBotPanel(), gridBagConstraints3);
            buttomPanel.add(getButtonsPanel(), gridBagConstraints4);
        }
        return buttomPanel;
    }

    /**
     * This method initializes restoreDefaultBtn
     * 
     * @return javax.swing.JButton
     */
    private JButton getRestoreDefaultBtn() {
        if (this.restoreDefaultBtn == null) {
            this.restoreDefaultBtn = new JButton();
            this.restoreDefaultBtn
                    .setText(Messages.getString("LinkDetectionSettingDialog.restoreDefaultAction")); //$NON-NLS-1$
            this.restoreDefaultBtn
                    .setToolTipText(Messages.getString("LinkDetectionSettingDialog.restoreDefaultTooltip")); //$NON-NLS-1$
            this.restoreDefaultBtn
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // Writes the three default expressions into the fields without
                            // validating or saving them. They are the same literals
                            // applyLinkDetectionPattern compares against, so pressing OK
                            // afterwards removes the stored overrides instead of saving the
                            // defaults. If either copy of a literal is changed, the two must stay
                            // identical or the default would be written to preferences.
                            LinkDetectionSettingDialog.this.getLdEmailField().setText("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$"); //$NON-NLS-1$
                            LinkDetectionSettingDialog.this.getLdLinkField().setText("(?i)(\\b(www\\.|ftp\\.)\\S+)"); //$NON-NLS-1$
                            LinkDetectionSettingDialog.this.getLdProtField().setText("(?i)(\\b((ht|f)tp(s?)://|file:/|mailto:|gopher://)\\S+)"); //$NON-NLS-1$
                        }
                    });
        }
        return this.restoreDefaultBtn;
    }

    /**
     * This method initializes emptyBotPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getEmptyBotPanel() {
        if (this.emptyBotPanel == null) {
            this.emptyBotPanel = new JPanel();
            this.emptyBotPanel.setLayout(new GridBagLayout());
        }
        return this.emptyBotPanel;
    }

    /**
     * This method initializes buttonsPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonsPanel() {
        if (this.buttonsPanel == null) {
            final GridLayout gridLayout = new GridLayout();
            // One row with as many columns as buttons gives OK and Cancel equal widths, with a
            // 4-pixel gap between them.
            gridLayout.setRows(1);
            gridLayout.setHgap(4);
            this.buttonsPanel = new JPanel();
            this.buttonsPanel.setLayout(gridLayout);
            this.buttonsPanel.add(getOkBtn(), null);
            this.buttonsPanel.add(getCancelBtn(), null);
        }
        return this.buttonsPanel;
    }

    /**
     * This method initializes okBtn
     * 
     * @return javax.swing.JButton
     */
    private JButton getOkBtn() {
        if (this.okBtn == null) {
            this.okBtn = new JButton();
            this.okBtn.setText("OK"); //$NON-NLS-1$
            this.okBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                	// Every field is checked before any is applied, so one bad expression leaves
                	// all three patterns and all preferences untouched, and the dialog stays open
                	// for correction.
                	boolean validInput = validateLinkDetectionPattern();
                    if (!validInput) {
                        return;
                    }
                    applyLinkDetectionPattern();
                    // Disposes only after a successful apply, so a runtime exception from applying
                    // keeps the dialog open.
                    dispose();
                }
            });
        }
        return this.okBtn;
    }

    /**
     * This method initializes cancelBtn
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelBtn() {
        if (this.cancelBtn == null) {
            this.cancelBtn = new JButton();
            this.cancelBtn.setText("Cancel"); //$NON-NLS-1$
            this.cancelBtn
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(
                                final java.awt.event.ActionEvent e) {
                            dispose();
                        }
                    });
        }
        return this.cancelBtn;
    }

    /**
     * This method initializes linkDetectionPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getLinkDetectionPanel() {
        if (this.linkDetectionPanel == null) {
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.insets = new Insets(2, 4, 0, 0);
            gridBagConstraints7.gridx = 1;
            gridBagConstraints7.gridy = 2;
            // Fields sit in column 1 with weightx 1.0 and horizontal fill, so they take all width
            // left after the labels in column 0; the top inset of 2 on rows 1 and 2 spaces the
            // rows.
            gridBagConstraints7.weightx = 1.0D;
            gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.anchor = GridBagConstraints.WEST;
            gridBagConstraints6.insets = new Insets(2, 4, 0, 0);
            gridBagConstraints6.gridx = 1;
            gridBagConstraints6.gridy = 1;
            gridBagConstraints6.weightx = 1.0D;
            gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.insets = new Insets(0, 4, 0, 0);
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.gridy = 0;
            gridBagConstraints5.weightx = 1.0D;
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 2;
            gridBagConstraints2.insets = new Insets(2, 0, 0, 0);
            this.ldLinkLbl = new JLabel();
            this.ldLinkLbl
                    .setText(Messages.getString("LinkDetectionSettingDialog.hyperlinkPatternLabel")); //$NON-NLS-1$
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 1;
            gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
            this.ldEmailLbl = new JLabel();
            this.ldEmailLbl
                    .setText(Messages.getString("LinkDetectionSettingDialog.emailPatternLabel")); //$NON-NLS-1$
            // The protocol label keeps the default grid position, which resolves to column 0, row
            // 0 as the first component added, above the e-mail and link labels in rows 1 and 2.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            this.ldProtLbl = new JLabel();
            this.ldProtLbl
                    .setText(Messages.getString("LinkDetectionSettingDialog.protocolPatternLabel")); //$NON-NLS-1$
            this.linkDetectionPanel = new JPanel();
            this.linkDetectionPanel.setLayout(new GridBagLayout());
            // Nested borders give an outer 2-pixel margin, a titled frame, then a 2-pixel inner
            // padding around the grid.
            this.linkDetectionPanel.setBorder(BorderFactory
                    .createCompoundBorder(BorderFactory.createEmptyBorder(2, 2,
                            2, 2), BorderFactory.createCompoundBorder(
                            BorderFactory
                                    .createTitledBorder(Messages.getString("LinkDetectionSettingDialog.regexLinkDetectionTitle")), //$NON-NLS-1$
                            BorderFactory.createEmptyBorder(2, 2, 2, 2))));
            this.linkDetectionPanel.add(this.ldProtLbl, gridBagConstraints);
            this.linkDetectionPanel.add(this.ldEmailLbl, gridBagConstraints1);
            this.linkDetectionPanel.add(this.ldLinkLbl, gridBagConstraints2);
            this.linkDetectionPanel
                    .add(getLdProtField(), gridBagConstraints5);
            this.linkDetectionPanel.add(getLdEmailField(), gridBagConstraints6);
            this.linkDetectionPanel.add(getLdLinkField(), gridBagConstraints7);
        }
        return this.linkDetectionPanel;
    }

    /**
     * This method initializes ldProtField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getLdProtField() {
        if (this.ldProtField == null) {
            this.ldProtField = new JTextField();
            this.ldProtField
                    .setToolTipText(Messages.getString("LinkDetectionSettingDialog.regexLinkDetectionTooltip")); //$NON-NLS-1$
            // Shows the source text of the pattern currently installed in Utilities, so reopening
            // the dialog reflects the last applied or loaded value, not the default.
            this.ldProtField.setText(Utilities.getUrlProtPattern().pattern());
        }
        return this.ldProtField;
    }

    /**
     * This method initializes ldEmailField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getLdEmailField() {
        if (this.ldEmailField == null) {
            this.ldEmailField = new JTextField();
            this.ldEmailField
                    .setToolTipText(Messages.getString("LinkDetectionSettingDialog.regexLinkDetectionTooltip")); //$NON-NLS-1$
            this.ldEmailField.setText(Utilities.getEmailPattern().pattern());
        }
        return this.ldEmailField;
    }

    /**
     * This method initializes ldLinkField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getLdLinkField() {
        if (this.ldLinkField == null) {
            this.ldLinkField = new JTextField();
            this.ldLinkField
                    .setToolTipText(Messages.getString("LinkDetectionSettingDialog.regexLinkDetectionTooltip")); //$NON-NLS-1$
            this.ldLinkField.setText(Utilities.getLinkPattern().pattern());
        }
        return this.ldLinkField;
    }

    /**
     * This method initializes centerPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getCenterPanel() {
        if (this.centerPanel == null) {
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.gridx = 0;
            // The empty panel below takes all vertical weight, keeping the pattern panel pinned to
            // the top of the center area instead of being centered vertically.
            gridBagConstraints10.weighty = 1.0D;
            gridBagConstraints10.gridy = 1;
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            // Fill and weightx let the pattern panel stretch to the full dialog width, which in
            // turn lets its text fields widen.
            gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints9.anchor = GridBagConstraints.CENTER;
            gridBagConstraints9.weightx = 1.0D;
            this.centerPanel = new JPanel();
            this.centerPanel.setLayout(new GridBagLayout());
            this.centerPanel
                    .add(getLinkDetectionPanel(), gridBagConstraints9);
            this.centerPanel.add(getEmptyCenterPanel(), gridBagConstraints10);
        }
        return this.centerPanel;
    }

    /**
     * This method initializes emptyCenterPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getEmptyCenterPanel() {
        if (this.emptyCenterPanel == null) {
            this.emptyCenterPanel = new JPanel();
            this.emptyCenterPanel.setLayout(new GridBagLayout());
        }
        return this.emptyCenterPanel;
    }
    
    private boolean validateLinkDetectionPattern() {
    	// Checked in on-screen order (protocol, e-mail, link), so the error message and the focus
    	// go to the topmost invalid field; later fields are not checked once one fails.
    	final JTextField[] ldFields = {getLdProtField(), getLdEmailField(), getLdLinkField()};
    	for (JTextField field : ldFields) {
    		final String strPattern = field.getText();
    		final boolean validLDP = isValidPattern(strPattern);
    		if (!validLDP) {
    			// The message concatenates two resource strings and is shown modally over this
    			// dialog before focus moves to the bad field.
    			JOptionPane
    			.showMessageDialog(
    					this,
    					Messages.getString("LinkDetectionSettingDialog.invalidLinkDetectionRegexMessage1") //$NON-NLS-1$
    					+ Messages.getString("LinkDetectionSettingDialog.invalidLinkDetectionRegexMessage2"), //$NON-NLS-1$
    					Messages.getString("LinkDetectionSettingDialog.invalidLinkDetectionRegexTitle"), //$NON-NLS-1$
    					JOptionPane.ERROR_MESSAGE);
    			field.requestFocusInWindow();
    			return false;
    		}
    	}
    	// Reached only when every field compiles; an empty field counts as valid because an empty
    	// regex compiles.
    	return true;
    }
    
    @SuppressWarnings("synthetic-access")
    private void applyLinkDetectionPattern() {
    	// Absolute node path under the user preference root; the three keys below are the only
    	// entries this dialog writes or removes.
    	final Preferences PREF = Preferences.userRoot().node("/org/bridemex/globonote"); //$NON-NLS-1$
    	
    	// Only the e-mail text is trimmed before comparison and compilation; the other two are
    	// used exactly as typed.
    	String strPattern = getLdEmailField().getText().trim();
    	// Comparing to the installed pattern's source skips untouched fields entirely, so opening
    	// and confirming without edits writes no preferences.
    	if (!strPattern.equals(Utilities.getEmailPattern().pattern())) {
			// Compiled before the preference is touched; validation already passed on the
			// untrimmed text, so this is expected to succeed.
			final Pattern pattern = Pattern.compile(strPattern);
			// Matching the built-in default removes the key rather than storing a copy, so no
			// override is kept. Any other text is saved under the key.
			if (strPattern.equals("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")) { //$NON-NLS-1$
				PREF.remove("Editor.detectHyperlinkEmailPattern"); //$NON-NLS-1$
			}
			else {
				PREF.put("Editor.detectHyperlinkEmailPattern", strPattern); //$NON-NLS-1$
			}
			// Installs the new pattern in Utilities for the current session, in addition to the
			// preference update above.
			Utilities.setEmailPattern(pattern);
    	}
    	
    	// Same flow as the e-mail pattern, but under its own key; note the lowercase "link" inside
    	// the key name, which must match wherever the key is read.
    	strPattern = getLdLinkField().getText();
    	if (!strPattern.equals(Utilities.getLinkPattern().pattern())) {
			final Pattern pattern = Pattern.compile(strPattern);
			if (strPattern.equals("(?i)(\\b(www\\.|ftp\\.)\\S+)")) { //$NON-NLS-1$
				PREF.remove("Editor.detectHyperlinklinkPattern"); //$NON-NLS-1$
			}
			else {
				PREF.put("Editor.detectHyperlinklinkPattern", strPattern); //$NON-NLS-1$
			}
			Utilities.setLinkPattern(pattern);
    	}
    	
    	// Same compare, store-or-remove and install steps for the protocol pattern, using a third
    	// key.
    	strPattern = getLdProtField().getText();
    	if (!strPattern.equals(Utilities.getUrlProtPattern().pattern())) {
			final Pattern pattern = Pattern.compile(strPattern);
			if (strPattern.equals("(?i)(\\b((ht|f)tp(s?)://|file:/|mailto:|gopher://)\\S+)")) { //$NON-NLS-1$
				PREF.remove("Editor.detectHyperlinkProtPattern"); //$NON-NLS-1$
			}
			else {
				PREF.put("Editor.detectHyperlinkProtPattern", getLdProtField().getText()); //$NON-NLS-1$
			}
			Utilities.setUrlProtPattern(pattern);
    	}
    }
    
    private boolean isValidPattern(String regex) {
        try {
            // The compiled result is discarded; only whether compilation throws matters. A
            // PatternSyntaxException maps to false, and no other exception is caught here.
            Pattern.compile(regex);
            return true;
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

}
