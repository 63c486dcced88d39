/*
 * Builds and runs a modal first-start dialog that asks where the repository's base directory
 * should live: the user's home directory or a folder picked with a directory chooser. The radio
 * and browse listeners in this package write the package-visible fields selectedDir and customDir
 * and then call updateStatus, which enables the accept button only for a directory that exists and
 * is readable and writable. chooseDirectory creates the dialog and blocks until the accept button
 * disposes it. It then saves the auto-update checkbox to user preferences and returns the path.
 * Closing the window instead exits the JVM.
 */
package org.bridemex.globonote.impl.dialog;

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
import java.io.File;
import java.util.prefs.Preferences;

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

/**
 * A dialog which allows the user to choose a base directory for the repository.
 */

public final class RepositoryCreatorDialog extends JDialog
{

    private static final long serialVersionUID = 1L;
    private JPanel contentPanel = null;
    private JLabel introLabel = null;
    private JPanel buttonPanel = null;
    private JButton acceptButton = null;
    private JPanel formPanel = null;
    private JRadioButton defaultRadio = null;
    private JRadioButton customRadio = null;
    private JLabel useDefaultDirLabel = null;
    private JPanel buttonBar = null;
    private JLabel useCustomDirLabel = null;
    private ButtonGroup radioGroup = null;
    /**
     * Directory the accept button would confirm. It is written by the radio and browse listeners,
     * read by updateStatus and chooseDirectory, and null while the custom option is chosen before
     * any browse.
     */
    File selectedDir = null;
    private JPanel defaultDirPanel = null;
    private JLabel defaultDirLabel = null;
    private JTextField defaultDirField = null;
    private JPanel customDirPanel = null;
    private JLabel customDirLabel = null;
    private JTextField customDirField = null;
    private JButton selectButton = null;
    /**
     * Field initializers run before the constructor body, so this is already set when the default
     * radio's doClick in the constructor copies it into selectedDir.
     */
    final File homeDir = new File(System.getProperty("user.home"));
    /**
     * Null until a browse is approved, and kept when the user switches to the default option and
     * back, so choosing custom again restores the earlier pick.
     */
    File customDir = null;
    /**
     * Created on first use by getFileChooser and then reused, so every browse goes through the
     * same chooser and its settings.
     */
    JFileChooser fileChooser = null;
    private JLabel introMessage2Label = null;
    /**
     * Package-visible for updateStatus. It must exist before getDefaultRadio runs, because that
     * method's doClick writes to it.
     */
    JLabel statusLabel = null;
    private JLabel introMessage3Label = null;
    private JCheckBox autoCheckUpdateBox;

    /**
     * Creates the dialog without an owner.
     */
    private RepositoryCreatorDialog(final Frame owner)
    {
        // The cast selects the JDialog(Frame) overload, since a bare null would match the Frame,
        // Dialog and Window constructors alike; the owner parameter is not used.
        super((Frame) null);
        this.setResizable(false);
        this.setTitle(Messages.getString("RepositoryCreatorDialog.initializingTitle"));

        introLabel = new JLabel();
        introLabel.setText(Messages.getString("RepositoryCreatorDialog.introMessage1"));
        final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.gridy = 2;
        introMessage3Label = new JLabel();
        introMessage3Label.setText(Messages.getString("RepositoryCreatorDialog.introMessage3"));
        final GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints12.insets = new Insets(10, 4, 5, 0);
        gridBagConstraints12.gridy = 10;
        statusLabel = new JLabel();
        // updateStatus writes the same single space when the directory is valid; the red colour
        // applies to its warning messages.
        statusLabel.setText(" ");
        statusLabel.setForeground(Color.red);
        final GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.anchor = GridBagConstraints.WEST;
        gridBagConstraints11.gridy = 1;
        introMessage2Label = new JLabel();
        introMessage2Label.setText(Messages.getString("RepositoryCreatorDialog.introMessage2"));
        final GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        gridBagConstraints10.fill = GridBagConstraints.BOTH;
        gridBagConstraints10.insets = new Insets(4, 4, 5, 0);
        gridBagConstraints10.weightx = 0.0;
        gridBagConstraints10.gridy = 8;
        final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        gridBagConstraints5.insets = new Insets(4, 4, 5, 0);
        gridBagConstraints5.weightx = 0.0;
        gridBagConstraints5.gridy = 5;
        final GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.ipadx = 0;
        gridBagConstraints18.anchor = GridBagConstraints.WEST;
        gridBagConstraints18.fill = GridBagConstraints.NONE;
        gridBagConstraints18.weightx = 1.0;
        gridBagConstraints18.gridy = 0;
        final GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.anchor = GridBagConstraints.WEST;
        gridBagConstraints16.insets = new Insets(0, 4, 5, 0);
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.gridy = 7;
        final GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.insets = new Insets(0, 4, 5, 0);
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.gridy = 4;
        useDefaultDirLabel = new JLabel();
        useDefaultDirLabel.setText(Messages.getString("RepositoryCreatorDialog.useDefaultDirMessage"));
        useCustomDirLabel = new JLabel();
        useCustomDirLabel.setText(Messages.getString("RepositoryCreatorDialog.useCustomDirMessage"));
        final GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        gridBagConstraints15.insets = new Insets(6, 0, 5, 0);
        gridBagConstraints15.gridy = 6;
        final GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        gridBagConstraints14.insets = new Insets(8, 0, 5, 0);
        gridBagConstraints14.gridy = 3;
        // Rows of this single-column grid are fixed by gridy, not by add order: 0-2 intro texts,
        // 3-5 default option, 6-8 custom option, 9 update checkbox, 10 status line.
        // introMessage3Label is added last but still sits in row 2.
        formPanel = new JPanel();
        formPanel.setLayout(new GridBagLayout());
        formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        formPanel.add(introLabel, gridBagConstraints18);
        formPanel.add(introMessage2Label, gridBagConstraints11);
        // getDefaultRadio clicks itself, which runs DefaultDirSelectListener and updateStatus.
        // That click creates the accept button, both path fields and the browse button ahead of
        // their panels, and it needs statusLabel and homeDir already set.
        formPanel.add(getDefaultRadio(), gridBagConstraints14);
        formPanel.add(useDefaultDirLabel, gridBagConstraints6);
        formPanel.add(getDefaultDirPanel(), gridBagConstraints5);
        formPanel.add(getCustomRadio(), gridBagConstraints15);
        formPanel.add(useCustomDirLabel, gridBagConstraints16);
        formPanel.add(getCustomDirPanel(), gridBagConstraints10);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.insets = new Insets(6, 0, 5, 0);
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 9;
        formPanel.add(getAutoCheckUpdateBox(), gridBagConstraints4);

        formPanel.add(statusLabel, gridBagConstraints12);
        formPanel.add(introMessage3Label, gridBagConstraints3);
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        // The accept button placed here is the instance the earlier doClick created and enabled or
        // disabled, so its state carries over.
        contentPanel.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
        contentPanel.add(formPanel, java.awt.BorderLayout.CENTER);
        this.setContentPane(contentPanel);

        // Closing this dialog exits the application.
        this.addWindowListener(new ExitOnCloseListener(this));

    }

    /**
     * This method initializes buttonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel()
    {
        if (buttonPanel == null)
        {
            // FlowLayout keeps the button bar at its preferred size, centred along the bottom,
            // instead of stretching it across the width.
            final FlowLayout flowLayout = new FlowLayout();
            buttonPanel = new JPanel();
            buttonPanel.setLayout(flowLayout);
            buttonPanel.add(getButtonBar(), null);
        }
        return buttonPanel;
    }

    /**
     * This method initializes acceptButton
     * 
     * @return The button.
     */
    final JButton getAcceptButton()
    {
        // Lazy creation means updateStatus may create the button before the button bar asks for
        // it; every caller gets the same instance and its enabled state.
        if (acceptButton == null)
        {
            acceptButton = new JButton();
            acceptButton.setText(Messages.getString("RepositoryCreatorDialog.acceptAction"));
            // Accepting only disposes the dialog; chooseDirectory reads selectedDir after the
            // modal wait ends.
            acceptButton.addActionListener(new DisposeListener(this));
        }
        return acceptButton;
    }

    /**
     * This method initializes defaultRadio
     * 
     * @return The radio button.
     */
    private JRadioButton getDefaultRadio()
    {
        if (defaultRadio == null)
        {
            defaultRadio = new JRadioButton();
            defaultRadio.setText(Messages.getString("RepositoryCreatorDialog.defaultAction"));
            // The listener is attached before doClick, so the click already sets selectedDir, the
            // field states and the status at construction.
            defaultRadio.addActionListener(new DefaultDirSelectListener(this));
            getRadioGroup().add(defaultRadio);
            // doClick selects the radio and fires its action listeners on the calling thread, so
            // the dialog starts with the home directory chosen and validated.
            defaultRadio.doClick();
        }
        return defaultRadio;
    }

    /**
     * This method initializes customRadio
     * 
     * @return The radio button.
     */
    private JRadioButton getCustomRadio()
    {
        // Not clicked here, so it starts unselected, and the custom field and browse button stay
        // disabled until the user picks it.
        if (customRadio == null)
        {
            customRadio = new JRadioButton();
            customRadio.setText(Messages.getString("RepositoryCreatorDialog.customAction"));
            getRadioGroup().add(customRadio);
            customRadio.addActionListener(new CustomDirSelectListener(this));
        }
        return customRadio;
    }

    /**
     * This method initializes buttonBar
     * 
     * @return The button bar.
     */
    private JPanel getButtonBar()
    {
        if (buttonBar == null)
        {
            // One row with zero columns lets the column count follow the number of buttons, each
            // cell as wide as the widest; with only the accept button there is one cell.
            final GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(1);
            gridLayout.setColumns(0);
            gridLayout.setHgap(4);
            gridLayout.setVgap(0);
            // This later call overrides the 4 set above, so the effective gap between buttons is 6
            // pixels.
            gridLayout.setHgap(6);
            buttonBar = new JPanel();
            buttonBar.setLayout(gridLayout);
            buttonBar.add(getAcceptButton());
        }
        return buttonBar;
    }

    /**
     * This method gets the radio group.
     * 
     * @return The button group.
     */
    private ButtonGroup getRadioGroup()
    {
        if (radioGroup == null)
        {
            radioGroup = new ButtonGroup();
        }
        return radioGroup;
    }

    /**
     * This method initializes defaultDirPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getDefaultDirPanel()
    {
        if (defaultDirPanel == null)
        {
            final GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.insets = new Insets(0, 0, 0, 0);
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.BOTH;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.insets = new Insets(0, 4, 0, 0);
            gridBagConstraints2.weightx = 1.0;
            defaultDirLabel = new JLabel();
            defaultDirLabel.setText(Messages.getString("RepositoryCreatorDialog.dirLabel"));
            defaultDirPanel = new JPanel();
            defaultDirPanel.setLayout(new GridBagLayout());
            defaultDirPanel.add(defaultDirLabel, gridBagConstraints7);
            defaultDirPanel.add(getDefaultDirField(), gridBagConstraints2);
        }
        return defaultDirPanel;
    }

    /**
     * This method initializes defaultDirField
     * 
     * @return javax.swing.JTextField
     */
    final JTextField getDefaultDirField()
    {
        if (defaultDirField == null)
        {
            defaultDirField = new JTextField();
            defaultDirField.setEditable(false);
            // Read-only and fixed to the home path, so the user cannot edit the default option.
            defaultDirField.setText(homeDir.getPath());
        }
        return defaultDirField;
    }

    /**
     * This method initializes customDirPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getCustomDirPanel()
    {
        if (customDirPanel == null)
        {
            final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
            final GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
            final GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints9.insets = new Insets(0, 4, 0, 0);
            gridBagConstraints9.anchor = GridBagConstraints.WEST;
            gridBagConstraints9.weightx = 1.0;
            customDirLabel = new JLabel();
            customDirLabel.setText(Messages.getString("RepositoryCreatorDialog.dirLabel"));
            customDirPanel = new JPanel();
            customDirPanel.setLayout(new GridBagLayout());
            customDirPanel.add(customDirLabel, gridBagConstraints1);
            customDirPanel.add(getCustomDirField(), gridBagConstraints9);
            customDirPanel.add(getSelectButton(), gridBagConstraints);
        }
        return customDirPanel;
    }

    /**
     * This method initializes customDirField
     * 
     * @return javax.swing.JTextField
     */
    final JTextField getCustomDirField()
    {
        if (customDirField == null)
        {
            customDirField = new JTextField();
            // Read-only: in the code shown, a custom path reaches this field only through an
            // approved browse.
            customDirField.setEditable(false);
        }
        return customDirField;
    }

    /**
     * This method initializes selectButton
     * 
     * @return javax.swing.JButton
     */
    final JButton getSelectButton()
    {
        if (selectButton == null)
        {
            selectButton = new JButton();
            selectButton.setText(Messages.getString("RepositoryCreatorDialog.selectAction"));
            selectButton.setMinimumSize(new Dimension(70, 20));
            // The radio listeners toggle this button, so browsing is possible only while the
            // custom radio is selected.
            selectButton.addActionListener(new BrowseActionListener(this));
        }
        return selectButton;
    }

    /**
     * Shows the dialog modally and returns the chosen directory path, or null if none was chosen.
     */
    public static String chooseDirectory()
    {
        final RepositoryCreatorDialog d = new RepositoryCreatorDialog(null);
        // Application modality makes setVisible(true) below block the calling thread until the
        // dialog is disposed or hidden.
        d.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        d.pack();
        d.setAlwaysOnTop(true);
        // A null reference component centres the dialog on the screen.
        d.setLocationRelativeTo(null);
        d.setVisible(true);
        // Reaching here normally follows the accept button, which updateStatus enables only for a
        // non-null, existing, readable and writable directory. When selectedDir is null, null is
        // returned to the caller.
        if (d.selectedDir != null)
        {
            // The checkbox value is stored under this absolute node path only when a directory is
            // returned; on the null path nothing is saved.
            Preferences prefs = Preferences.userRoot().node("/org/bridemex/globonote");
            prefs.putBoolean("General.autoCheckUpdates", d.getAutoCheckUpdateBox().isSelected());
            return d.selectedDir.getPath();
        }
        else
        {
            return null;
        }
    }

    /**
     * Starts checked, so accepting without touching it stores true for General.autoCheckUpdates.
     */
    private JCheckBox getAutoCheckUpdateBox() {
        if (autoCheckUpdateBox == null) {
            autoCheckUpdateBox = new JCheckBox(Messages.getString("RepositoryCreatorDialog.chckbxAutoCheckUpdate.text"));
            autoCheckUpdateBox.setToolTipText(Messages.getString("RepositoryCreatorDialog.chckbxAutoCheckUpdate.toolTipText"));
            autoCheckUpdateBox.setSelected(true);
        }
        return autoCheckUpdateBox;
    }

    /**
     * Checks selectedDir in priority order and shows the first failing message in red while
     * disabling accept. For example, a custom folder deleted after browsing fails the exists()
     * check, and a folder whose canWrite is false fails the third check. Every radio and browse
     * listener calls this after changing selectedDir.
     */
    static void updateStatus(final RepositoryCreatorDialog dialog)
    {
        if (dialog.selectedDir == null)
        {
            dialog.statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectDirMessage"));
            dialog.getAcceptButton().setEnabled(false);
        }
        else if (!dialog.selectedDir.exists())
        {
            dialog.statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectedDirNotExistMessage"));
            dialog.getAcceptButton().setEnabled(false);
        }
        else if (!(dialog.selectedDir.canRead() && dialog.selectedDir.canWrite()))
        {
            dialog.statusLabel.setText(Messages.getString("RepositoryCreatorDialog.selectedDirReadOnyMessage"));
            dialog.getAcceptButton().setEnabled(false);
        }
        else
        {
            // The status is blanked and accept enabled only when all three checks pass.
            dialog.statusLabel.setText(" ");
            dialog.getAcceptButton().setEnabled(true);
        }
    }

    /**
     * Static helper used by BrowseActionListener, which calls it twice per browse; lazy creation
     * ensures getSelectedFile reads the same chooser that was just shown.
     */
    static JFileChooser getFileChooser(final RepositoryCreatorDialog dialog)
    {
        if (dialog.fileChooser == null)
        {
            // Opens at the home directory the first time; with single directory selection, an
            // approved dialog yields one folder.
            dialog.fileChooser = new JFileChooser(dialog.homeDir);
            dialog.fileChooser.setMultiSelectionEnabled(false);
            dialog.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            dialog.fileChooser.setDialogTitle(Messages.getString("RepositoryCreatorDialog.selectDirTitle"));
        }
        return dialog.fileChooser;
    }

}
