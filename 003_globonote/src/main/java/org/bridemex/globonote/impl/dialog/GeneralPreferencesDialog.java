/*
 * Builds a modal, tabbed preferences window and writes the user's edits back to a Preferences
 * node. Each widget is made lazily by its own getter and seeded from a stored preference, so
 * opening the dialog builds the whole tree and reads every stored value once. applyPreferences
 * then works on a dialog whose widgets exist. It compares each widget with the stored value,
 * writes changed or always-written keys, and pushes the new values into runtime state such as
 * NoteDisplaySettings, DateFormatUtil and LinkDetector. It may also move or switch the note
 * repository. The static repositoryPath and lastRepositoryMode carry the last applied repository
 * choice from one dialog instance to the next, and showInvalidPatternMessage reports a bad pattern
 * typed into one of the format combos.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.bridemex.globonote.AppConstants;
import org.bridemex.globonote.AppEnvironment;
import org.bridemex.globonote.Defaults;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.ApplicationContext;
import org.bridemex.globonote.core.RepositoryMode;
import org.bridemex.globonote.core.RepositoryOperations;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.note.ColorSwatch;
import org.bridemex.globonote.core.note.NoteCache;
import org.bridemex.globonote.core.note.NoteDisplaySettings;
import org.bridemex.globonote.core.note.NoteManager;
import org.bridemex.globonote.editor.LinkDetector;
import org.bridemex.globonote.impl.core.RepositoryOperationsImpl;
import org.bridemex.globonote.util.ColorUtil;
import org.bridemex.globonote.util.DateFormatUtil;

/**
 * Every widget field below stays null until its getter first runs, and each getter builds its
 * widget only once. Code that needs a widget should call the getter rather than read the field,
 * because the field may not be built yet. applyPreferences follows that rule throughout.
 */
public final class GeneralPreferencesDialog
{
    /**
     * The repository location shown and last applied, shared by all dialog instances because it is
     * static. getRepositoryField sets it to the default location the first time it is null, and
     * applyPreferences overwrites it after a default restore or a successful move or switch, so a
     * later dialog opens showing that path.
     */
    static String repositoryPath = null;
    /**
     * The chooser mode used by the last applied repository change, handed to each new
     * RepositoryChooser so it opens in that mode. applyPreferences resets it to null when the
     * default location is restored.
     */
    static RepositoryMode lastRepositoryMode = null;
    /**
     * Filled by getLookAndFeelCombo in the same order as the combo items, so combo index i names
     * installedLookAndFeels[i]. applyPreferences relies on that match to turn the selected index
     * back into a class name.
     */
    UIManager.LookAndFeelInfo[] installedLookAndFeels;
    /**
     * Filled by getLanguageCombo. Combo index 0 is the automatic entry, so combo index i
     * corresponds to availableLocales[i - 1] for i of 1 or more.
     */
    Locale[] availableLocales;
    /**
     * Created on the first getDialog call. show disposes it after the modal loop ends, but the
     * reference is kept, so a later getDialog returns the same disposed window rather than
     * building a new one.
     */
    JDialog dialog = null;
    private JPanel contentPanel = null;
    private JPanel bottomButtonBar = null;
    private JPanel generalPanel = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JCheckBox useNativeCheckBox = null;
    private Window owner;
    private JLabel lookAndFeelLabel = null;
    private JComboBox lookAndFeelCombo = null;
    private JLabel lookAndFeelRestartLabel = null;
    private JTabbedPane mainTabs = null;
    private JPanel appearancePanel = null;
    private JPanel keyAndSoundPanel = null;
    private JPanel securityPanel = null;
    private JPanel advancedPanel = null;
    private JTabbedPane advancedTabs = null;
    private JPanel advancedGeneralPanel = null;
    private JPanel advancedNetworkPanel = null;
    private JPanel passwordPanel = null;
    private JButton changeStoragePasswordButton = null;
    private JButton changeNotePasswordButton = null;
    private JButton resetNotePasswordButton = null;
    private JCheckBox encryptNoteCheckBox = null;
    private JLabel languageLabel = null;
    private JLabel languageRestartLabel = null;
    private JCheckBox checkUpdatesCheckBox = null;
    private JPanel dateTimeFormatPanel = null;
    private JPanel editorPanel = null;
    private JPanel noteBorderPanel = null;
    private JLabel tabSizeLabel = null;
    private JLabel dateFormatLabel = null;
    private JLabel timeFormatLabel = null;
    private JCheckBox useSimpleDateCheckBox = null;
    private JComboBox languageCombo = null;
    private JCheckBox hideInactiveProtectedCheckBox = null;
    private JPanel hideInactivePanel = null;
    private JLabel hideInactiveIntervalLabel = null;
    private JSpinner hideInactiveSpinner = null;
    private JLabel minuteLabel = null;
    JComboBox dateFormatCombo = null;
    JComboBox timeFormatCombo = null;
    private JTextField dateSampleField = null;
    private JTextField timeSampleField = null;
    private JLabel alwaysOnTopColorLabel = null;
    private JLabel highlightColorLabel = null;
    private JButton alwaysOnTopColorButton = null;
    private JButton highlightColorButton = null;
    private JPanel colorButtonSpacer = null;
    private JSpinner tabSizeSpinner = null;
    private JCheckBox displayCreationTimeCheckBox = null;
    /**
     * One swatch object serves as the always-on-top button's icon and as the colour that
     * applyPreferences reads back. Any change to its colour is therefore both displayed and saved.
     */
    private ColorSwatch alwaysOnTopColor = null;
    private ColorSwatch highlightColor = null;
    private JCheckBox highlightActiveNoteCheckBox = null;
    private JCheckBox backupNoteCheckBox = null;
    private JLabel insertDateTimeLabel = null;
    private JPanel insertFormatPanel = null;
    JComboBox insertFormatCombo = null;
    private JTextField insertSampleField = null;
    private JPanel backupSpacerPanel = null;
    private JCheckBox alwaysOnTopCheckBox = null;
    /**
     * The user-level node that every key in this dialog is read from and written to. It is static,
     * so all instances share it and share the same stored values.
     */
    final static Preferences preferences =
        Preferences.userRoot().node("/org/bridemex/globonote"); //$NON-NLS-1$
    private JPanel securitySpacerPanel = null;
    /**
     * The moment this dialog object was created, fixed for its whole lifetime.
     */
    Date openedAt = new Date();
    SimpleDateFormat dateFormatter = new SimpleDateFormat();
    final NoteManager noteManager;
    private JCheckBox enableLinkDetectionCheckBox = null;
    private JPanel editorTabPanel = null;
    private JPanel linkDetectionPanel = null;
    private JPanel linkSpacerPanel = null;
    private JLabel configureLinkDetectionLabel = null;
    private JButton configureLinkDetectionButton = null;
    /**
     * A single instance handles both the Cancel button and the Escape key binding made in
     * getDialog, so both routes run the same handler.
     */
    private CancelListener cancelAction = new CancelListener(this, (byte) 0);
    private JCheckBox useThinBorderCheckBox = null;
    private JPanel repositoryPanel = null;
    private JTextField repositoryField = null;
    private JButton changeRepositoryButton = null;
    private JButton restoreDefaultRepositoryButton = null;
    private JPanel repositoryButtonPanel = null;
    /**
     * Created in getRepositoryPanel, so it is null until the advanced tab has been built.
     * applyPreferences reads its mode, which requires the content tree to exist first.
     */
    RepositoryChooser repositoryChooser = null;
    /**
     * applyPreferences sets this when the native decoration, look and feel, locale or repository
     * changes. It is never cleared here, and the other settings written by applyPreferences leave
     * it alone.
     */
    boolean settingsChanged = false;
    private JCheckBox smallerRollUpCheckBox = null;

    /**
     * Only stores the owner window and note manager. No Swing component is created until getDialog
     * or one of the widget getters runs.
     */
    public GeneralPreferencesDialog(Window owner,
        ApplicationContext applicationContext,
        NoteManager noteManager)
    {
        this.owner = owner;
        this.noteManager = noteManager;
    }

    /**
     * @return Returns the dialog.
     */
    final JDialog getDialog()
    {
        // The first call builds the whole window: setting the content pane calls getContentPanel,
        // which in turn builds every tab and widget.
        if (dialog == null)
        {
            // APPLICATION_MODAL blocks input to every other window of the application while the
            // dialog is shown. It also makes setVisible(true) in show wait until the dialog
            // closes.
            dialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setTitle(Messages.format("GeneralPreferenceDialog.preferenceTitle", AppConstants.APP_NAME)); //$NON-NLS-1$
            // A window grows to its minimum size whenever it is sized below it, so the pack in
            // show cannot make the dialog smaller than 498 by 420.
            dialog.setMinimumSize(new Dimension(498, 420));
            dialog.setResizable(false);
            dialog.setContentPane(getContentPanel());
            dialog.setAlwaysOnTop(true);
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            // The key is bound in the root pane's WHEN_IN_FOCUSED_WINDOW map, so Escape reaches
            // the handler whichever child component has focus.
            KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
            dialog.getRootPane()
                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(escape, "ESCAPE"); //$NON-NLS-1$
            // The action map links the "ESCAPE" key name from the input map to cancelAction. Both
            // maps must use the same name for the binding to fire.
            dialog.getRootPane().getActionMap().put("ESCAPE", cancelAction); //$NON-NLS-1$
        }
        return dialog;
    }

    /**
     * This method initializes contentPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getContentPanel()
    {
        if (contentPanel == null)
        {
            // BorderLayout lets the tab pane take all space left over in the centre, while the
            // button bar keeps its preferred height along the bottom.
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            contentPanel.add(getBottomButtonBar(), java.awt.BorderLayout.SOUTH);
            contentPanel.add(getMainTabs(), java.awt.BorderLayout.CENTER);
        }
        return contentPanel;
    }

    /**
     * This method initializes bottomButtonBar
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getBottomButtonBar()
    {
        if (bottomButtonBar == null)
        {
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new java.awt.GridBagConstraints();
            // The single cell sits in column 1 with weightx 1 and anchors EAST, so the extra width
            // stays to its left and the OK and Cancel pair hugs the right edge.
            gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
            gridBagConstraints1.weightx = 1.0D;
            gridBagConstraints1.gridx = 1;
            bottomButtonBar = new JPanel();
            bottomButtonBar.setLayout(new GridBagLayout());
            bottomButtonBar.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            bottomButtonBar.add(getButtonPanel(), gridBagConstraints1);
        }
        return bottomButtonBar;
    }

    /**
     * This method initializes mainTabs
     * 
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getMainTabs()
    {
        if (mainTabs == null)
        {
            // Tab order is General, Appearance, Key and Sound, Security, Advanced. Each call to
            // getXxxPanel builds that tab's whole subtree at this point.
            mainTabs = new JTabbedPane();
            mainTabs.addTab(Messages.getString("GeneralPreferenceDialog.mainTitle"), null, getGeneralPanel(), null); //$NON-NLS-1$
            mainTabs.addTab(Messages.getString("GeneralPreferenceDialog.appearanceTitle"), null, getAppearancePanel(), null); //$NON-NLS-1$
            mainTabs.addTab(Messages.getString("GeneralPreferenceDialog.keyAndSoundTitle"), null, getKeyAndSoundPanel(), null); //$NON-NLS-1$
            mainTabs.addTab(Messages.getString("GeneralPreferenceDialog.securityTitle"), null, getSecurityPanel(), null); //$NON-NLS-1$
            mainTabs.addTab(Messages.getString("GeneralPreferenceDialog.advanceTitle"), null, getAdvancedPanel(), null); //$NON-NLS-1$
        }
        return mainTabs;
    }

    /**
     * This method initializes generalPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getGeneralPanel()
    {
        if (generalPanel == null)
        {
            // The General tab is a single grid. Row 0 holds native decoration, then highlight
            // active note, always on top, smaller roll-up and link detection in rows 1 to 4,
            // backup in row 5 and update checks in row 6. Rows 7 and 8 hold the language and
            // look-and-feel label, combo and restart label, and row 9 is an empty spacer.
            GridBagConstraints gridBagConstraints19;
            gridBagConstraints19 = new GridBagConstraints();
            gridBagConstraints19.gridx = 0;
            gridBagConstraints19.gridwidth = 2;
            gridBagConstraints19.anchor = GridBagConstraints.WEST;
            gridBagConstraints19.gridy = 3;
            GridBagConstraints gridBagConstraints18;
            gridBagConstraints18 = new java.awt.GridBagConstraints();
            gridBagConstraints18.gridx = 0;
            gridBagConstraints18.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints18.gridwidth = 2;
            gridBagConstraints18.gridy = 4;
            GridBagConstraints gridBagConstraints17;
            gridBagConstraints17 = new java.awt.GridBagConstraints();
            gridBagConstraints17.gridx = 0;
            gridBagConstraints17.gridwidth = 2;
            gridBagConstraints17.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints17.gridy = 2;
            GridBagConstraints gridBagConstraints59;
            gridBagConstraints59 = new java.awt.GridBagConstraints();
            gridBagConstraints59.gridx = 0;
            // The spacer in row 9 alone has weighty 1, so it takes all spare height and keeps the
            // rows above packed at the top.
            gridBagConstraints59.weighty = 1.0D;
            gridBagConstraints59.gridy = 9;
            GridBagConstraints gridBagConstraints53;
            gridBagConstraints53 = new java.awt.GridBagConstraints();
            gridBagConstraints53.gridx = 0;
            gridBagConstraints53.gridwidth = 2;
            gridBagConstraints53.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints53.insets = new java.awt.Insets(0, 0, 0, 0);
            gridBagConstraints53.gridy = 5;
            GridBagConstraints gridBagConstraints19cv;
            gridBagConstraints19cv = new java.awt.GridBagConstraints();
            gridBagConstraints19cv.gridx = 0;
            gridBagConstraints19cv.gridwidth = 2;
            gridBagConstraints19cv.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints19cv.gridy = 1;
            GridBagConstraints gridBagConstraints150;
            gridBagConstraints150 = new java.awt.GridBagConstraints();
            gridBagConstraints150.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints150.gridy = 7;
            gridBagConstraints150.weightx = 1.0D;
            gridBagConstraints150.anchor = java.awt.GridBagConstraints.WEST;
            // The 8-pixel top inset gives extra room between the check boxes and the language row,
            // and the language label and restart label in row 7 use the same top inset so they
            // stay level with the combo.
            gridBagConstraints150.insets = new java.awt.Insets(8, 0, 0, 0);
            gridBagConstraints150.gridx = 1;
            GridBagConstraints gridBagConstraints69;
            gridBagConstraints69 = new java.awt.GridBagConstraints();
            gridBagConstraints69.gridx = 0;
            gridBagConstraints69.gridwidth = 3;
            gridBagConstraints69.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints69.gridy = 6;
            GridBagConstraints gridBagConstraints68;
            gridBagConstraints68 = new java.awt.GridBagConstraints();
            gridBagConstraints68.gridx = 2;
            gridBagConstraints68.insets = new java.awt.Insets(8, 4, 0, 0);
            gridBagConstraints68.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints68.gridy = 7;
            // The restart label text is also given to the look-and-feel row. Both labels only
            // display text and are not changed by applyPreferences.
            languageRestartLabel = new JLabel();
            languageRestartLabel.setText(Messages.getString("GeneralPreferenceDialog.requireRestartLabel")); //$NON-NLS-1$
            GridBagConstraints gridBagConstraints67;
            gridBagConstraints67 = new java.awt.GridBagConstraints();
            gridBagConstraints67.gridx = 0;
            gridBagConstraints67.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints67.insets = new java.awt.Insets(8, 0, 0, 0);
            gridBagConstraints67.gridy = 7;
            languageLabel = new JLabel();
            languageLabel.setText(Messages.getString("GeneralPreferenceDialog.languageLabel")); //$NON-NLS-1$
            GridBagConstraints gridBagConstraints511;
            gridBagConstraints511 = new java.awt.GridBagConstraints();
            gridBagConstraints511.gridx = 2;
            gridBagConstraints511.weighty = 0.0D;
            gridBagConstraints511.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints511.insets = new java.awt.Insets(2, 4, 0, 0);
            gridBagConstraints511.gridy = 8;
            lookAndFeelRestartLabel = new JLabel();
            lookAndFeelRestartLabel.setText(Messages.getString("GeneralPreferenceDialog.requireRestartLabel")); //$NON-NLS-1$
            GridBagConstraints gridBagConstraints410;
            gridBagConstraints410 = new java.awt.GridBagConstraints();
            gridBagConstraints410.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints410.gridy = 8;
            gridBagConstraints410.weightx = 1.0D;
            gridBagConstraints410.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints410.insets = new java.awt.Insets(2, 0, 0, 0);
            gridBagConstraints410.gridx = 1;
            GridBagConstraints gridBagConstraints49;
            gridBagConstraints49 = new java.awt.GridBagConstraints();
            gridBagConstraints49.gridx = 0;
            gridBagConstraints49.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints49.insets = new java.awt.Insets(2, 0, 0, 0);
            gridBagConstraints49.gridy = 8;
            lookAndFeelLabel = new JLabel();
            lookAndFeelLabel.setText(Messages.getString("GeneralPreferenceDialog.lnfLabel")); //$NON-NLS-1$
            GridBagConstraints gridBagConstraints8;
            gridBagConstraints8 = new java.awt.GridBagConstraints();
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.ipadx = 0;
            gridBagConstraints8.gridwidth = 3;
            gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints8.insets = new java.awt.Insets(0, 0, 0, 0);
            gridBagConstraints8.gridy = 0;
            generalPanel = new JPanel();
            generalPanel.setLayout(new GridBagLayout());
            generalPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
            // The order of these add calls does not set the layout. Each component's gridy and
            // gridx in its constraints decide where it appears, so rows can be reordered by
            // editing constraints alone.
            generalPanel.add(languageLabel, gridBagConstraints67);
            generalPanel.add(languageRestartLabel, gridBagConstraints68);
            generalPanel.add(lookAndFeelLabel, gridBagConstraints49);
            generalPanel.add(getLookAndFeelCombo(), gridBagConstraints410);
            generalPanel.add(lookAndFeelRestartLabel, gridBagConstraints511);
            generalPanel.add(getUseNativeCheckBox(), gridBagConstraints8);
            generalPanel.add(getCheckUpdatesCheckBox(), gridBagConstraints69);
            generalPanel.add(getLanguageCombo(), gridBagConstraints150);
            generalPanel.add(getHighlightActiveNoteCheckBox(), gridBagConstraints19cv);
            generalPanel.add(getBackupNoteCheckBox(), gridBagConstraints53);
            generalPanel.add(getBackupSpacerPanel(), gridBagConstraints59);
            generalPanel.add(getAlwaysOnTopCheckBox(), gridBagConstraints17);
            generalPanel.add(getEnableLinkDetectionCheckBox(), gridBagConstraints18);
            generalPanel.add(getSmallerRollUpCheckBox(), gridBagConstraints19);
        }
        return generalPanel;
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
            GridLayout gridLayout2;
            // A one-row GridLayout gives OK and Cancel the same width, the wider of the two
            // labels, with a 4-pixel gap between them.
            gridLayout2 = new GridLayout();
            gridLayout2.setRows(1);
            gridLayout2.setVgap(0);
            gridLayout2.setHgap(4);
            GridBagConstraints gridBagConstraints4;
            gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = -1;
            gridBagConstraints4.gridy = -1;
            buttonPanel = new JPanel();
            buttonPanel.setLayout(gridLayout2);
            buttonPanel.add(getOkButton(), null);
            buttonPanel.add(getCancelButton(), null);
        }
        return buttonPanel;
    }

    /**
     * This method initializes okButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new JButton();
            okButton.setText(Messages.getString("Common.okAction")); //$NON-NLS-1$
            // OkListener receives this dialog so that it can reach the widget getters.
            okButton.addActionListener(new OkListener(this));
        }
        return okButton;
    }

    /**
     * This method initializes cancelButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton();
            cancelButton.setText(Messages.getString("Common.cancelAction")); //$NON-NLS-1$
            // Reuses the field instance that the Escape binding also uses, instead of making a
            // second listener.
            cancelButton.addActionListener(cancelAction);
        }
        return cancelButton;
    }

    /**
     * This method initializes appearancePanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getAppearancePanel()
    {
        if (appearancePanel == null)
        {
            // Rows 0 to 2 stack the date-time, editor and note border panels, each stretched
            // across with fill HORIZONTAL. The spacer sits in row 4 with weighty 1 to push them to
            // the top. Row 3 is left empty, which GridBagLayout gives no height.
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.weighty = 1.0D;
            gridBagConstraints1.gridy = 4;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.weightx = 1.0D;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.gridy = 2;
            GridBagConstraints gridBagConstraints3;
            gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.weightx = 1.0D;
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.gridy = 1;
            GridBagConstraints gridBagConstraints4;
            gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.weightx = 1.0D;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.gridy = 0;
            appearancePanel = new JPanel();
            appearancePanel.setLayout(new GridBagLayout());
            appearancePanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
            appearancePanel.add(getDateTimeFormatPanel(), gridBagConstraints4);
            appearancePanel.add(getEditorPanel(), gridBagConstraints3);
            appearancePanel.add(getNoteBorderPanel(), gridBagConstraints2);
            appearancePanel.add(getSecuritySpacerPanel(), gridBagConstraints1);
        }
        return appearancePanel;
    }

    /**
     * This method initializes dateTimeFormatPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getDateTimeFormatPanel()
    {
        if (dateTimeFormatPanel == null)
        {
            // The date-time grid puts the date label, combo and sample in row 0 columns 0 to 2,
            // and the time label, combo and sample in row 1. The simple-date and creation-time
            // check boxes take rows 2 and 3, each spanning two columns.
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridwidth = 2;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.gridy = 3;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.BOTH;
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.weightx = 0.0D;
            gridBagConstraints2.insets = new Insets(4, 2, 0, 0);
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridx = 2;
            GridBagConstraints gridBagConstraints3;
            gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.gridy = 0;
            // The date combo and the date sample both carry weightx 0.5, so spare width is split
            // evenly between columns 1 and 2. The time row's weight of 0 then just follows those
            // column widths.
            gridBagConstraints3.weightx = 0.5D;
            gridBagConstraints3.insets = new Insets(0, 2, 0, 0);
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.gridx = 2;
            GridBagConstraints gridBagConstraints4;
            gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.fill = GridBagConstraints.BOTH;
            gridBagConstraints4.gridy = 1;
            gridBagConstraints4.weightx = 0.0D;
            gridBagConstraints4.insets = new Insets(4, 2, 0, 0);
            gridBagConstraints4.gridx = 1;
            GridBagConstraints gridBagConstraints5;
            gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.fill = GridBagConstraints.BOTH;
            gridBagConstraints5.gridy = 0;
            gridBagConstraints5.weightx = 0.5D;
            gridBagConstraints5.insets = new Insets(0, 2, 0, 0);
            gridBagConstraints5.gridx = 1;
            GridBagConstraints gridBagConstraints6;
            gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.anchor = GridBagConstraints.WEST;
            gridBagConstraints6.gridwidth = 2;
            gridBagConstraints6.gridy = 2;
            GridBagConstraints gridBagConstraints7;
            gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.insets = new Insets(4, 0, 0, 0);
            gridBagConstraints7.gridy = 1;
            timeFormatLabel = new JLabel();
            timeFormatLabel.setText(Messages.getString("GeneralPreferenceDialog.timeFormatLabel")); //$NON-NLS-1$
            GridBagConstraints gridBagConstraints8;
            gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.anchor = GridBagConstraints.WEST;
            gridBagConstraints8.gridy = 0;
            dateFormatLabel = new JLabel();
            dateFormatLabel.setText(Messages.getString("GeneralPreferenceDialog.dateFormatLabel")); //$NON-NLS-1$
            dateTimeFormatPanel = new JPanel();
            dateTimeFormatPanel.setLayout(new GridBagLayout());
            dateTimeFormatPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null,
                Messages.getString("GeneralPreferenceDialog.dateAndTimeFormatTitle"), //$NON-NLS-1$
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", Font.BOLD, 12), //$NON-NLS-1$
                new Color(51, 51, 51)), BorderFactory.createEmptyBorder(0, 2, 2, 2)));
            dateTimeFormatPanel.add(dateFormatLabel, gridBagConstraints8);
            dateTimeFormatPanel.add(timeFormatLabel, gridBagConstraints7);
            dateTimeFormatPanel.add(getUseSimpleDateCheckBox(), gridBagConstraints6);
            dateTimeFormatPanel.add(getDateFormatCombo(), gridBagConstraints5);
            dateTimeFormatPanel.add(getTimeFormatCombo(), gridBagConstraints4);
            dateTimeFormatPanel.add(getDateSampleField(), gridBagConstraints3);
            dateTimeFormatPanel.add(getTimeSampleField(), gridBagConstraints2);
            dateTimeFormatPanel.add(getDisplayCreationTimeCheckBox(), gridBagConstraints1);
        }
        return dateTimeFormatPanel;
    }

    /**
     * This method initializes editorPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getEditorPanel()
    {
        if (editorPanel == null)
        {
            // The editor box holds the insert-date label in row 0 and the combo-and-sample panel
            // in row 1, both spanning two columns. The tab-size label and spinner share row 2, and
            // the label's weighty 1 gives any spare height to that bottom row.
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridwidth = 2;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.gridy = 1;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridwidth = 2;
            gridBagConstraints2.weightx = 1.0D;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridy = 0;
            insertDateTimeLabel = new JLabel();
            insertDateTimeLabel.setText(Messages.getString("GeneralPreferenceDialog.insertDateAndTimeLabel")); //$NON-NLS-1$
            GridBagConstraints gridBagConstraints3;
            gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.fill = GridBagConstraints.NONE;
            // The 40-pixel left inset, also used for the colour buttons, indents the spinner away
            // from its label. fill NONE keeps the spinner at its preferred width.
            gridBagConstraints3.insets = new Insets(4, 40, 0, 0);
            gridBagConstraints3.gridy = 2;
            GridBagConstraints gridBagConstraints4;
            gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.insets = new Insets(4, 0, 0, 0);
            gridBagConstraints4.weighty = 1.0D;
            gridBagConstraints4.gridy = 2;
            tabSizeLabel = new JLabel();
            tabSizeLabel.setText(Messages.getString("GeneralPreferenceDialog.tabSizeLabel")); //$NON-NLS-1$
            editorPanel = new JPanel();
            editorPanel.setLayout(new GridBagLayout());
            editorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null,
                Messages.getString("GeneralPreferenceDialog.editorTitle"), //$NON-NLS-1$
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", Font.BOLD, 12), //$NON-NLS-1$
                new Color(51, 51, 51)), BorderFactory.createEmptyBorder(0, 2, 2, 2)));
            editorPanel.add(tabSizeLabel, gridBagConstraints4);
            editorPanel.add(getTabSizeSpinner(), gridBagConstraints3);
            editorPanel.add(insertDateTimeLabel, gridBagConstraints2);
            editorPanel.add(getInsertFormatPanel(), gridBagConstraints1);
        }
        return editorPanel;
    }

    /**
     * This method initializes tabSizeSpinner
     * 
     * @return javax.swing.JSpinner
     */
    private JSpinner getTabSizeSpinner()
    {
        if (tabSizeSpinner == null)
        {
            tabSizeSpinner = new JSpinner();
            tabSizeSpinner.setEnabled(false);
        }
        return tabSizeSpinner;
    }

    /**
     * This method initializes insertFormatPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getInsertFormatPanel()
    {
        if (insertFormatPanel == null)
        {
            // Both cells use the default relative gridx, so they land side by side in add order:
            // the combo first on the left, then the sample field. Their weights of 0.6 and 0.4
            // split spare width 60 to 40.
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.insets = new Insets(2, 2, 0, 0);
            gridBagConstraints1.weightx = 0.4D;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.BOTH;
            gridBagConstraints2.insets = new Insets(2, 0, 0, 0);
            gridBagConstraints2.weightx = 0.6D;
            insertFormatPanel = new JPanel();
            insertFormatPanel.setLayout(new GridBagLayout());
            insertFormatPanel.add(getInsertFormatCombo(), gridBagConstraints2);
            insertFormatPanel.add(getInsertSampleField(), gridBagConstraints1);
        }
        return insertFormatPanel;
    }

    /**
     * This method initializes noteBorderPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getNoteBorderPanel()
    {
        if (noteBorderPanel == null)
        {
            // The colour labels sit in column 0, their buttons in column 1 with a 40-pixel indent,
            // and an empty spacer in column 2 of row 0. The thin-border check box spans row 2.
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.gridwidth = 3;
            gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
            gridBagConstraints1.gridy = 2;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            // Only this spacer has weightx, so it takes all spare width and keeps the labels and
            // colour buttons packed to the left.
            gridBagConstraints2.gridx = 2;
            gridBagConstraints2.weightx = 1.0D;
            gridBagConstraints2.gridy = 0;
            GridBagConstraints gridBagConstraints3;
            gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.insets = new Insets(4, 40, 0, 0);
            gridBagConstraints3.gridy = 1;
            GridBagConstraints gridBagConstraints4;
            gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 1;
            gridBagConstraints4.insets = new Insets(0, 40, 0, 0);
            gridBagConstraints4.gridy = 0;
            GridBagConstraints gridBagConstraints5;
            gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridx = 0;
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.weighty = 0.0D;
            gridBagConstraints5.fill = GridBagConstraints.NONE;
            gridBagConstraints5.insets = new Insets(4, 0, 0, 0);
            gridBagConstraints5.gridy = 1;
            highlightColorLabel = new JLabel();
            highlightColorLabel.setText(Messages.getString("GeneralPreferenceDialog.highlightedColorLabel")); //$NON-NLS-1$
            GridBagConstraints gridBagConstraints6;
            gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.anchor = GridBagConstraints.WEST;
            gridBagConstraints6.gridy = 0;
            alwaysOnTopColorLabel = new JLabel();
            alwaysOnTopColorLabel.setText(Messages.getString("GeneralPreferenceDialog.alwaysOnTopColorLabel")); //$NON-NLS-1$
            noteBorderPanel = new JPanel();
            noteBorderPanel.setLayout(new GridBagLayout());
            noteBorderPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null,
                Messages.getString("GeneralPreferenceDialog.noteBorderTitle"), //$NON-NLS-1$
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", Font.BOLD, 12), //$NON-NLS-1$
                new Color(51, 51, 51)), BorderFactory.createEmptyBorder(0, 2, 2, 2)));
            noteBorderPanel.add(alwaysOnTopColorLabel, gridBagConstraints6);
            noteBorderPanel.add(highlightColorLabel, gridBagConstraints5);
            noteBorderPanel.add(getAlwaysOnTopColorButton(), gridBagConstraints4);
            noteBorderPanel.add(getHighlightColorButton(), gridBagConstraints3);
            noteBorderPanel.add(getColorButtonSpacer(), gridBagConstraints2);
            noteBorderPanel.add(getUseThinBorderCheckBox(), gridBagConstraints1);
        }
        return noteBorderPanel;
    }

    /**
     * This method initializes alwaysOnTopColorButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getAlwaysOnTopColorButton()
    {
        if (alwaysOnTopColorButton == null)
        {
            // The swatch from getAlwaysOnTopColor is the button's icon, which also builds the
            // swatch here if it does not exist yet. The listener gets this dialog so it can reach
            // that same swatch.
            alwaysOnTopColorButton = new JButton(getAlwaysOnTopColor());
            alwaysOnTopColorButton.addActionListener(new AlwaysOnTopColorListener(this));
        }
        return alwaysOnTopColorButton;
    }

    /**
     * This method initializes highlightColorButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getHighlightColorButton()
    {
        if (highlightColorButton == null)
        {
            highlightColorButton = new JButton(getHighlightColor());
            // Same arrangement as the always-on-top button, but with the highlight swatch.
            highlightColorButton.addActionListener(new HighlightColorListener(this));
        }
        return highlightColorButton;
    }

    private JPanel getColorButtonSpacer()
    {
        if (colorButtonSpacer == null)
        {
            colorButtonSpacer = new JPanel();
            colorButtonSpacer.setLayout(new GridBagLayout());
        }
        return colorButtonSpacer;
    }

    private JPanel getKeyAndSoundPanel()
    {
        if (keyAndSoundPanel == null)
        {
            keyAndSoundPanel = new JPanel();
            keyAndSoundPanel.setLayout(new GridBagLayout());
        }
        return keyAndSoundPanel;
    }

    /**
     * This method initializes securityPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getSecurityPanel()
    {
        if (securityPanel == null)
        {
            // The password box is row 0 and stretches across, followed by the encrypt check box in
            // row 1 and the hide-inactive check box in row 2. The interval row goes in row 3,
            // indented 20 pixels, and its weighty 1 takes the spare height, with NORTHWEST keeping
            // it directly under the check box.
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints1.insets = new Insets(0, 20, 0, 0);
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.weightx = 1.0D;
            gridBagConstraints1.weighty = 1.0D;
            gridBagConstraints1.gridy = 3;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridy = 2;
            GridBagConstraints gridBagConstraints3;
            gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints3.weighty = 0.0D;
            gridBagConstraints3.gridy = 1;
            GridBagConstraints gridBagConstraints4;
            gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.weightx = 1.0D;
            gridBagConstraints4.gridy = 0;
            securityPanel = new JPanel();
            securityPanel.setLayout(new GridBagLayout());
            securityPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
            securityPanel.add(getPasswordPanel(), gridBagConstraints4);
            securityPanel.add(getEncryptNoteCheckBox(), gridBagConstraints3);
            securityPanel.add(getHideInactiveProtectedCheckBox(), gridBagConstraints2);
            securityPanel.add(getHideInactivePanel(), gridBagConstraints1);
        }
        return securityPanel;
    }

    /**
     * This method initializes passwordPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPasswordPanel()
    {
        if (passwordPanel == null)
        {
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            // The three password buttons are stacked in one column with a 3-pixel gap, and fill
            // HORIZONTAL makes them all as wide as the widest.
            gridBagConstraints1.insets = new Insets(3, 0, 0, 0);
            gridBagConstraints1.gridy = 2;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.insets = new Insets(3, 0, 0, 0);
            gridBagConstraints2.gridy = 1;
            GridBagConstraints gridBagConstraints3;
            gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.weightx = 1.0D;
            gridBagConstraints3.gridy = 0;
            passwordPanel = new JPanel();
            passwordPanel.setLayout(new GridBagLayout());
            passwordPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null,
                Messages.getString("GeneralPreferenceDialog.passwordTitle"), //$NON-NLS-1$
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", Font.BOLD, 12), //$NON-NLS-1$
                new Color(51, 51, 51)), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
            passwordPanel.add(getChangeStoragePasswordButton(), gridBagConstraints3);
            passwordPanel.add(getChangeNotePasswordButton(), gridBagConstraints2);
            passwordPanel.add(getResetNotePasswordButton(), gridBagConstraints1);
        }
        return passwordPanel;
    }

    private JButton getChangeStoragePasswordButton()
    {
        if (changeStoragePasswordButton == null)
        {
            changeStoragePasswordButton = new JButton();
            changeStoragePasswordButton.setText(Messages.getString("GeneralPreferenceDialog.changeStoragePasswordLabel")); //$NON-NLS-1$
            changeStoragePasswordButton.setEnabled(false);
        }
        return changeStoragePasswordButton;
    }

    private JButton getChangeNotePasswordButton()
    {
        if (changeNotePasswordButton == null)
        {
            changeNotePasswordButton = new JButton();
            changeNotePasswordButton.setText(Messages.getString("GeneralPreferenceDialog.changeNotePasswordLabel")); //$NON-NLS-1$
            changeNotePasswordButton.setEnabled(false);
        }
        return changeNotePasswordButton;
    }

    private JButton getResetNotePasswordButton()
    {
        if (resetNotePasswordButton == null)
        {
            resetNotePasswordButton = new JButton();
            resetNotePasswordButton.setText(Messages.getString("GeneralPreferenceDialog.resetNotePasswordLabel")); //$NON-NLS-1$
            resetNotePasswordButton.setEnabled(false);
        }
        return resetNotePasswordButton;
    }

    private JCheckBox getEncryptNoteCheckBox()
    {
        if (encryptNoteCheckBox == null)
        {
            encryptNoteCheckBox = new JCheckBox();
            encryptNoteCheckBox.setText(Messages.getString("GeneralPreferenceDialog.encryptNoteLabel")); //$NON-NLS-1$
            encryptNoteCheckBox.setEnabled(false);
        }
        return encryptNoteCheckBox;
    }

    private JCheckBox getHideInactiveProtectedCheckBox()
    {
        if (hideInactiveProtectedCheckBox == null)
        {
            hideInactiveProtectedCheckBox = new JCheckBox();
            hideInactiveProtectedCheckBox.setText(Messages.getString("GeneralPreferenceDialog.hideInactiveProtectedNoteLabel")); //$NON-NLS-1$
            hideInactiveProtectedCheckBox.setEnabled(false);
        }
        return hideInactiveProtectedCheckBox;
    }

    /**
     * This method initializes hideInactivePanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getHideInactivePanel()
    {
        if (hideInactivePanel == null)
        {
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 2;
            // weightx 1 on the last cell takes all spare width, so the label, spinner and unit
            // stay together at the left.
            gridBagConstraints1.weightx = 1.0D;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.insets = new Insets(0, 1, 0, 0);
            gridBagConstraints1.gridy = 0;
            minuteLabel = new JLabel();
            minuteLabel.setText(Messages.getString("GeneralPreferenceDialog.minuteLabel")); //$NON-NLS-1$
            minuteLabel.setEnabled(false);
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints2.gridy = 0;
            hideInactiveIntervalLabel = new JLabel();
            hideInactiveIntervalLabel.setText(Messages.getString("GeneralPreferenceDialog.hideInactiveIntervalLabel")); //$NON-NLS-1$
            hideInactiveIntervalLabel.setEnabled(false);
            hideInactivePanel = new JPanel();
            hideInactivePanel.setLayout(new GridBagLayout());
            // A default GridBagConstraints uses relative placement, so the first component added
            // here lands in column 0 of row 0, to the left of the spinner in column 1 and the
            // minute label in column 2.
            hideInactivePanel.add(hideInactiveIntervalLabel, new GridBagConstraints());
            hideInactivePanel.add(getHideInactiveSpinner(), gridBagConstraints2);
            hideInactivePanel.add(minuteLabel, gridBagConstraints1);
        }
        return hideInactivePanel;
    }

    private JSpinner getHideInactiveSpinner()
    {
        if (hideInactiveSpinner == null)
        {
            hideInactiveSpinner = new JSpinner();
            hideInactiveSpinner.setEnabled(false);
        }
        return hideInactiveSpinner;
    }

    /**
     * This method initializes advancedPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getAdvancedPanel()
    {
        if (advancedPanel == null)
        {
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            // The nested tab pane fills the whole Advanced tab in both directions because it is
            // the only cell and carries both weights.
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.weightx = 1.0D;
            gridBagConstraints1.weighty = 1.0D;
            gridBagConstraints1.gridx = 0;
            advancedPanel = new JPanel();
            advancedPanel.setLayout(new GridBagLayout());
            advancedPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            advancedPanel.add(getAdvancedTabs(), gridBagConstraints1);
        }
        return advancedPanel;
    }

    /**
     * This method initializes advancedTabs
     * 
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getAdvancedTabs()
    {
        if (advancedTabs == null)
        {
            // The inner tabs are General, Network and Editor. The Editor tab reuses the
            // editorTitle message key that also titles the editor box on the Appearance tab.
            advancedTabs = new JTabbedPane();
            advancedTabs.addTab(Messages.getString("GeneralPreferenceDialog.advanceGeneralTitle"), null, getAdvancedGeneralPanel(), null); //$NON-NLS-1$
            advancedTabs.addTab(Messages.getString("GeneralPreferenceDialog.advanceNetworkTitle"), null, getAdvancedNetworkPanel(), null); //$NON-NLS-1$
            advancedTabs.addTab(Messages.getString("GeneralPreferenceDialog.editorTitle"), null, getEditorTabPanel(), null); //$NON-NLS-1$
        }
        return advancedTabs;
    }

    /**
     * This method initializes advancedGeneralPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getAdvancedGeneralPanel()
    {
        if (advancedGeneralPanel == null)
        {
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.weightx = 1.0D;
            // The repository box is anchored NORTHWEST with weighty 1, so it sits at the top of
            // the tab and the spare height falls below it.
            gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints1.weighty = 1.0D;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.gridy = 0;
            advancedGeneralPanel = new JPanel();
            advancedGeneralPanel.setLayout(new GridBagLayout());
            advancedGeneralPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
            advancedGeneralPanel.add(getRepositoryPanel(), gridBagConstraints1);
        }
        return advancedGeneralPanel;
    }

    /**
     * This method initializes repositoryPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getRepositoryPanel()
    {
        if (repositoryPanel == null)
        {
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints1.gridy = 1;
            // The chooser is built here rather than through a getter, and the field is set only
            // once because this block runs only once per dialog.
            repositoryChooser = new RepositoryChooser(this, (byte) 0);
            // Reopens the chooser in the mode used by the last applied change. lastRepositoryMode
            // is null on first use and after a default restore.
            repositoryChooser.setMode(lastRepositoryMode);
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.anchor = GridBagConstraints.EAST;
            gridBagConstraints2.insets = new Insets(2, 0, 0, 0);
            gridBagConstraints2.gridy = 1;
            GridBagConstraints gridBagConstraints3;
            gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.weightx = 1.0D;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.gridwidth = 2;
            gridBagConstraints3.gridx = 0;
            repositoryPanel = new JPanel();
            // The read-only path field spans both columns of row 0. Row 1 puts the chooser on the
            // left and the two buttons on the right.
            repositoryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Messages.getString("GeneralPreferenceDialog.repositoryLocationTitle")), //$NON-NLS-1$
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            repositoryPanel.setLayout(new GridBagLayout());
            repositoryPanel.add(getRepositoryField(), gridBagConstraints3);
            repositoryPanel.add(getRepositoryButtonPanel(), gridBagConstraints2);
            repositoryPanel.add(repositoryChooser, gridBagConstraints1);
        }
        return repositoryPanel;
    }

    /**
     * This method initializes repositoryButtonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getRepositoryButtonPanel()
    {
        if (repositoryButtonPanel == null)
        {
            GridLayout gridLayout1;
            gridLayout1 = new GridLayout();
            gridLayout1.setRows(1);
            gridLayout1.setHgap(4);
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = -1;
            gridBagConstraints1.gridy = -1;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.insets = new Insets(0, 2, 0, 0);
            gridBagConstraints2.gridx = -1;
            gridBagConstraints2.gridy = -1;
            gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
            repositoryButtonPanel = new JPanel();
            repositoryButtonPanel.setLayout(gridLayout1);
            repositoryButtonPanel.add(getChangeRepositoryButton(), null);
            repositoryButtonPanel.add(getRestoreDefaultRepositoryButton(), null);
        }
        return repositoryButtonPanel;
    }

    private JButton getChangeRepositoryButton()
    {
        if (changeRepositoryButton == null)
        {
            changeRepositoryButton = new JButton();
            changeRepositoryButton.setText(Messages.getString("GeneralPreferenceDialog.changeRepositoryAction")); //$NON-NLS-1$
            // Keeps the preferred width the button computed for its text but fixes its height at
            // 22 pixels. The restore and configure-link buttons use the same height so the rows
            // line up.
            changeRepositoryButton.setPreferredSize(new Dimension(changeRepositoryButton.getPreferredSize().width,
                22));
            // The listener gets this dialog so it can act on the repository field and the chooser.
            changeRepositoryButton.addActionListener(new ChangeRepositoryListener(this));
        }
        return changeRepositoryButton;
    }

    private JButton getRestoreDefaultRepositoryButton()
    {
        if (restoreDefaultRepositoryButton == null)
        {
            restoreDefaultRepositoryButton = new JButton();
            restoreDefaultRepositoryButton.setText(Messages.getString("Common.restoreDefaultAction")); //$NON-NLS-1$
            restoreDefaultRepositoryButton.setPreferredSize(new Dimension(restoreDefaultRepositoryButton.getPreferredSize().width,
                22));
            restoreDefaultRepositoryButton.addActionListener(new RestoreDefaultRepositoryListener(this));
        }
        return restoreDefaultRepositoryButton;
    }

    private JPanel getAdvancedNetworkPanel()
    {
        if (advancedNetworkPanel == null)
        {
            advancedNetworkPanel = new JPanel();
            advancedNetworkPanel.setLayout(new GridBagLayout());
        }
        return advancedNetworkPanel;
    }

    /**
     * This method initializes editorTabPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getEditorTabPanel()
    {
        if (editorTabPanel == null)
        {
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.weighty = 1.0D;
            gridBagConstraints1.gridy = 1;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.weightx = 1.0D;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.gridy = 0;
            editorTabPanel = new JPanel();
            editorTabPanel.setLayout(new GridBagLayout());
            editorTabPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
            editorTabPanel.add(getLinkDetectionPanel(), gridBagConstraints2);
            editorTabPanel.add(getLinkSpacerPanel(), gridBagConstraints1);
        }
        return editorTabPanel;
    }

    /**
     * This method initializes linkDetectionPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getLinkDetectionPanel()
    {
        if (linkDetectionPanel == null)
        {
            GridBagConstraints gridBagConstraints1;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints1.gridy = 0;
            GridBagConstraints gridBagConstraints2;
            gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.weightx = 1.0D;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridy = 0;
            configureLinkDetectionLabel = new JLabel();
            configureLinkDetectionLabel.setText(Messages.getString("GeneralPreferenceDialog.configureLinkDetectionLabel")); //$NON-NLS-1$
            linkDetectionPanel = new JPanel();
            linkDetectionPanel.setLayout(new GridBagLayout());
            linkDetectionPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Messages.getString("GeneralPreferenceDialog.linkDetectionTitle")), //$NON-NLS-1$
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            // The label's weightx 1 pushes the configure button to the right end of the row, and
            // the button's fill VERTICAL matches it to the row height.
            linkDetectionPanel.add(configureLinkDetectionLabel, gridBagConstraints2);
            linkDetectionPanel.add(getConfigureLinkDetectionButton(), gridBagConstraints1);
        }
        return linkDetectionPanel;
    }

    private JButton getConfigureLinkDetectionButton()
    {
        if (configureLinkDetectionButton == null)
        {
            configureLinkDetectionButton = new JButton();
            configureLinkDetectionButton.setText(Messages.getString("GeneralPreferenceDialog.configureLinkDetectionAction")); //$NON-NLS-1$
            configureLinkDetectionButton.setPreferredSize(new Dimension(configureLinkDetectionButton.getPreferredSize().width,
                22));
            configureLinkDetectionButton.addActionListener(new ConfigureLinkDetectionListener(this));
        }
        return configureLinkDetectionButton;
    }

    private JPanel getLinkSpacerPanel()
    {
        if (linkSpacerPanel == null)
        {
            linkSpacerPanel = new JPanel();
            linkSpacerPanel.setLayout(new GridBagLayout());
        }
        return linkSpacerPanel;
    }

    /**
     * Gets the check box telling whether the native window decoration is used instead of the
     * look and feel one.
     * 
     * @return javax.swing.JCheckBox
     */
    final JCheckBox getUseNativeCheckBox()
    {
        if (useNativeCheckBox == null)
        {
            useNativeCheckBox = new JCheckBox();
            useNativeCheckBox.setText(Messages.getString("GeneralPreferenceDialog.useNativeLabel")); //$NON-NLS-1$
            useNativeCheckBox.setToolTipText(Messages.getString("GeneralPreferenceDialog.useNativeTooltip")); //$NON-NLS-1$
            // Defaults.SHOW_NATIVE_DECORATION is used when the key has never been stored, and
            // applyPreferences uses the same default so the two agree on an unset key.
            boolean showNative =
                preferences.getBoolean("General.showNativeDecoration", Defaults.SHOW_NATIVE_DECORATION); //$NON-NLS-1$
            useNativeCheckBox.setSelected(showNative);
        }
        return useNativeCheckBox;
    }

    /**
     * Displays the dialog.
     */
    public final void show()
    {
        // pack sizes the dialog to its preferred size, which is not below the minimum set in
        // getDialog. The first getDialog call also builds the dialog, so the bare field read that
        // follows is non-null.
        getDialog().pack();
        // A null reference component centres the dialog on the screen rather than over the owner
        // window.
        dialog.setLocationRelativeTo(null);
        // Because the dialog is application-modal, this call does not return until the dialog is
        // hidden or closed.
        getDialog().setVisible(true);
        // Frees the native window resources once the modal loop has ended, whichever way the
        // dialog was closed.
        getDialog().dispose();
    }

    /**
     * This method initializes lookAndFeelCombo
     * 
     * @return javax.swing.JComboBox
     */
    final JComboBox getLookAndFeelCombo()
    {
        if (lookAndFeelCombo == null)
        {
            // The array is also kept in a field, because applyPreferences maps the selected index
            // back to an entry of the same array.
            installedLookAndFeels = UIManager.getInstalledLookAndFeels();
            String[] lookAndFeels = new String[installedLookAndFeels.length];

            // When no look and feel has been stored, the current one's class name is used, so the
            // combo preselects what is actually running.
            String currentClassName =
                preferences.get("General.lookAndFeel", //$NON-NLS-1$
                    UIManager.getLookAndFeel().getClass().getName());

            int selectedIndex = 0;
            // Items show display names, while matching is done on class names. If no class
            // matches, selectedIndex stays 0. For example, with three installed entries whose
            // third class name equals the stored value, index 2 is selected.
            for (int index = 0; index < lookAndFeels.length; index++)
            {
                lookAndFeels[index] = installedLookAndFeels[index].getName();

                if (currentClassName.equals(installedLookAndFeels[index].getClassName()))
                {
                    selectedIndex = index;
                }
            }
            lookAndFeelCombo = new JComboBox(lookAndFeels);
            lookAndFeelCombo.setSelectedIndex(selectedIndex);
            // Only the height is fixed at 20; the width stays as computed for the longest name.
            lookAndFeelCombo.setPreferredSize(new Dimension(lookAndFeelCombo.getPreferredSize().width,
                20));
        }
        return lookAndFeelCombo;
    }

    /**
     * Gets the check box telling whether updates are checked automatically.
     * 
     * @return javax.swing.JCheckBox
     */
    final JCheckBox getCheckUpdatesCheckBox()
    {
        if (checkUpdatesCheckBox == null)
        {
            checkUpdatesCheckBox = new JCheckBox();
            checkUpdatesCheckBox.setText(Messages.getString("GeneralPreferenceDialog.checkUpdateLabel")); //$NON-NLS-1$
            checkUpdatesCheckBox.setToolTipText(Messages.getString("GeneralPreferenceDialog.checkUpdateTooltip")); //$NON-NLS-1$

            // Update checks default to on when the key is unset, the same default applyPreferences
            // uses.
            boolean autoCheck = preferences.getBoolean("General.autoCheckUpdates", true); //$NON-NLS-1$

            checkUpdatesCheckBox.setSelected(autoCheck);
        }
        return checkUpdatesCheckBox;
    }

    /**
     * Gets the check box telling whether simple dates are used.
     * 
     * @return javax.swing.JCheckBox
     */
    final JCheckBox getUseSimpleDateCheckBox()
    {
        if (useSimpleDateCheckBox == null)
        {
            useSimpleDateCheckBox = new JCheckBox();
            useSimpleDateCheckBox.setText(Messages.getString("GeneralPreferenceDialog.useSimpleDateLabel")); //$NON-NLS-1$

            boolean useSimpleDate = preferences.getBoolean("General.useSimpleDate", true); //$NON-NLS-1$
            useSimpleDateCheckBox.setSelected(useSimpleDate);
        }
        return useSimpleDateCheckBox;
    }

    /**
     * This method initializes languageCombo
     * 
     * @return javax.swing.JComboBox
     */
    final JComboBox getLanguageCombo()
    {
        if (languageCombo == null)
        {
            languageCombo = new JComboBox();
            // The automatic entry is item 0, so each locale is shifted one place down and sits at
            // availableLocales index plus 1.
            languageCombo.addItem(Messages.getString("GeneralPreferenceDialog.automaticLanguage")); //$NON-NLS-1$

            // null means no locale has ever been chosen, or that the automatic entry was chosen
            // last, because applyPreferences removes the key in that case.
            String savedLocale = preferences.get("General.locale", null); //$NON-NLS-1$

            availableLocales = Messages.getAvailableLocales();

            for (Locale descriptor : availableLocales)
            {
                // Each item reads native name, then name in the display language, then the locale
                // tag, and the middle part is left out when the locale is the display locale. For
                // example, French shown under an English display locale gives "français - French -
                // fr".
                String item =
                    descriptor.getDisplayName(descriptor) //
                 + " - " //$NON-NLS-1$
                 + (descriptor.equals(Messages.displayLocale) ? "" : descriptor.getDisplayName(Messages.displayLocale) //$NON-NLS-1$
                    + " - ") //$NON-NLS-1$
                 + descriptor.toString();

                languageCombo.addItem(item);

            }

            // If a stored locale matches no available entry, no index is set, and item 0 stays
            // selected because a JComboBox selects its first added item.
            if (savedLocale != null)
            {
                for (int i = 0; i < availableLocales.length; i++)
                {
                    if ((savedLocale != null)
                     && availableLocales[i].toString().equals(savedLocale))
                    {
                        // The offset of 1 skips the automatic entry at item 0.
                        languageCombo.setSelectedIndex(i + 1);
                        break;
                    }
                }
            }
            else
            {
                languageCombo.setSelectedIndex(0);
            }

            // The small preferred width means the layout, which fills and weights this cell,
            // decides the real width rather than the longest item.
            languageCombo.setPreferredSize(new Dimension(31, 20));
        }
        return languageCombo;
    }

    /**
     * This method initializes dateFormatCombo
     * 
     * @return javax.swing.JComboBox
     */
    final JComboBox getDateFormatCombo()
    {
        if (dateFormatCombo == null)
        {
            dateFormatCombo = new JComboBox();
            dateFormatCombo.setPreferredSize(new Dimension(31, 20));
            // Editable lets the user type a custom pattern besides the four listed ones.
            dateFormatCombo.setEditable(true);
            dateFormatCombo.setToolTipText(Messages.getString("GeneralPreferenceDialog.dateFormatTooltip")); //$NON-NLS-1$
            // The listener is attached before any item is added. Adding the first item and calling
            // setSelectedItem both raise item events, so it already runs while the combo is being
            // built.
            dateFormatCombo.addItemListener(new DateFormatItemListener(this));
            // The four suggested patterns come from the platform's SHORT to FULL date styles for
            // the default locale when the combo is built, so their text varies with that locale.
            dateFormatCombo.addItem(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT))
                .toPattern());
            dateFormatCombo.addItem(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM))
                .toPattern());
            dateFormatCombo.addItem(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG))
                .toPattern());
            dateFormatCombo.addItem(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL))
                .toPattern());
            String dateFormat = preferences.get("General.noteDateFormat", Defaults.NOTE_DATE_FORMAT); //$NON-NLS-1$
            // On an editable combo, a stored pattern that is none of the four listed ones still
            // becomes the selected item, but getSelectedIndex then returns -1, which matters to
            // applyPreferences.
            dateFormatCombo.setSelectedItem(dateFormat);
        }
        return dateFormatCombo;
    }

    /**
     * This method initializes timeFormatCombo
     * 
     * @return javax.swing.JComboBox
     */
    final JComboBox getTimeFormatCombo()
    {
        if (timeFormatCombo == null)
        {
            timeFormatCombo = new JComboBox();
            timeFormatCombo.setPreferredSize(new Dimension(31, 20));
            timeFormatCombo.setEditable(true);
            timeFormatCombo.setToolTipText(Messages.getString("GeneralPreferenceDialog.timeFormatTooltip")); //$NON-NLS-1$
            // As for the date combo, the listener goes on before the items so that building the
            // combo already sends it item events.
            timeFormatCombo.addItemListener(new TimeFormatItemListener(this));
            // Only the SHORT, MEDIUM and LONG time styles are offered, not FULL.
            timeFormatCombo.addItem(((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT))
                .toPattern());
            timeFormatCombo.addItem(((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM))
                .toPattern());
            timeFormatCombo.addItem(((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.LONG))
                .toPattern());
            String timeFormat = preferences.get("General.noteTimeFormat", Defaults.NOTE_TIME_FORMAT); //$NON-NLS-1$
            timeFormatCombo.setSelectedItem(timeFormat);
        }
        return timeFormatCombo;
    }

    /**
     * This method initializes dateSampleField
     * 
     * @return javax.swing.JTextField
     */
    final JTextField getDateSampleField()
    {
        if (dateSampleField == null)
        {
            dateSampleField = new JTextField();
            // The sample fields are read-only and can only be filled by code.
            dateSampleField.setEditable(false);
            dateSampleField.setToolTipText(Messages.getString("GeneralPreferenceDialog.dateFormatSampleTooltip")); //$NON-NLS-1$
        }
        return dateSampleField;
    }

    /**
     * This method initializes timeSampleField
     * 
     * @return javax.swing.JTextField
     */
    final JTextField getTimeSampleField()
    {
        if (timeSampleField == null)
        {
            timeSampleField = new JTextField();
            timeSampleField.setEditable(false);
            timeSampleField.setToolTipText(Messages.getString("GeneralPreferenceDialog.timeFormatSampleTooltip")); //$NON-NLS-1$
        }
        return timeSampleField;
    }

    /**
     * This method initializes displayCreationTimeCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    final JCheckBox getDisplayCreationTimeCheckBox()
    {
        if (displayCreationTimeCheckBox == null)
        {
            displayCreationTimeCheckBox = new JCheckBox();
            displayCreationTimeCheckBox.setText(Messages.getString("GeneralPreferenceDialog.displayCreationTimeLabel")); //$NON-NLS-1$
            displayCreationTimeCheckBox.setToolTipText(Messages.getString("GeneralPreferenceDialog.displayCreationTimeTooltip")); //$NON-NLS-1$
            // Creation time display defaults to on, the same default applyPreferences uses when
            // comparing.
            displayCreationTimeCheckBox.setSelected(preferences.getBoolean("General.noteDisplayTime",
                true));
        }
        return displayCreationTimeCheckBox;
    }

    final ColorSwatch getAlwaysOnTopColor()
    {
        if (alwaysOnTopColor == null)
        {
            // The swatch keeps its colour after this call, so a colour chosen through the button
            // changes this object, and applyPreferences reads it back from here.
            alwaysOnTopColor = new ColorSwatch(20, 11);
            String borderColor = preferences.get("Note.alwaysOnTopBorderColor", Defaults.ALWAYS_ON_TOP_BORDER_COLOR); //$NON-NLS-1$
            // The stored text form is turned into a Color by ColorUtil.parseColor, and
            // applyPreferences writes it back with ColorUtil.formatColor.
            alwaysOnTopColor.setColor(ColorUtil.parseColor(borderColor));
        }
        return alwaysOnTopColor;
    }

    final ColorSwatch getHighlightColor()
    {
        if (highlightColor == null)
        {
            highlightColor = new ColorSwatch(20, 11);
            String borderColor =
                preferences.get("Note.highlightActiveBorderColor", Defaults.HIGHLIGHT_ACTIVE_BORDER_COLOR); //$NON-NLS-1$
            highlightColor.setColor(ColorUtil.parseColor(borderColor));
        }
        return highlightColor;
    }

    final JCheckBox getHighlightActiveNoteCheckBox()
    {
        if (highlightActiveNoteCheckBox == null)
        {
            highlightActiveNoteCheckBox = new JCheckBox();
            highlightActiveNoteCheckBox.setText(Messages.getString("GeneralPreferenceDialog.highlightActiveNoteLabel")); //$NON-NLS-1$
            highlightActiveNoteCheckBox.setToolTipText(Messages.getString("GeneralPreferenceDialog.highlightActiveNoteTooltip")); //$NON-NLS-1$

            // Highlighting defaults to off when the key is unset.
            boolean highlightActive =
                preferences.getBoolean("General.highlightActiveNote", false); //$NON-NLS-1$
            highlightActiveNoteCheckBox.setSelected(highlightActive);
        }
        return highlightActiveNoteCheckBox;
    }

    /**
     * This method initializes backupNoteCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getBackupNoteCheckBox()
    {
        if (backupNoteCheckBox == null)
        {
            backupNoteCheckBox = new JCheckBox();
            backupNoteCheckBox.setText(Messages.getString("GeneralPreferenceDialog.backupNoteLabel")); //$NON-NLS-1$
            backupNoteCheckBox.setEnabled(false);
        }
        return backupNoteCheckBox;
    }

    /**
     * This method initializes insertFormatCombo
     * 
     * @return javax.swing.JComboBox
     */
    final JComboBox getInsertFormatCombo()
    {
        if (insertFormatCombo == null)
        {
            insertFormatCombo = new JComboBox();
            insertFormatCombo.setPreferredSize(new Dimension(31, 20));
            insertFormatCombo.setEditable(true);
            insertFormatCombo.setToolTipText(Messages.getString("GeneralPreferenceDialog.timeAndDateFormatTooltip")); //$NON-NLS-1$
            // Attached before the items, so adding them and the later setSelectedItem already send
            // it item events.
            insertFormatCombo.addItemListener(new InsertFormatItemListener(this));
            // Each suggestion pairs a date style with the same time style, from SHORT/SHORT up to
            // FULL/FULL, for the default locale.
            insertFormatCombo.addItem(((SimpleDateFormat) DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT)).toPattern());
            insertFormatCombo.addItem(((SimpleDateFormat) DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM)).toPattern());
            insertFormatCombo.addItem(((SimpleDateFormat) DateFormat.getDateTimeInstance(
                DateFormat.LONG,
                DateFormat.LONG)).toPattern());
            insertFormatCombo.addItem(((SimpleDateFormat) DateFormat.getDateTimeInstance(
                DateFormat.FULL,
                DateFormat.FULL)).toPattern());
            String insertFormat = preferences.get("Editor.insertDateFormat", Defaults.INSERT_DATE_FORMAT); //$NON-NLS-1$
            // Like the other format combos, a stored pattern outside the list is shown as the
            // selection with getSelectedIndex of -1.
            insertFormatCombo.setSelectedItem(insertFormat);
        }
        return insertFormatCombo;
    }

    /**
     * This method initializes insertSampleField
     * 
     * @return javax.swing.JTextField
     */
    final JTextField getInsertSampleField()
    {
        if (insertSampleField == null)
        {
            insertSampleField = new JTextField();
            insertSampleField.setToolTipText(Messages.getString("GeneralPreferenceDialog.timeAndDateFormatSampleTooltip")); //$NON-NLS-1$
            insertSampleField.setEditable(false);
        }
        return insertSampleField;
    }

    private JPanel getBackupSpacerPanel()
    {
        if (backupSpacerPanel == null)
        {
            backupSpacerPanel = new JPanel();
            backupSpacerPanel.setLayout(new GridBagLayout());
        }
        return backupSpacerPanel;
    }

    /**
     * This method initializes alwaysOnTopCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    final JCheckBox getAlwaysOnTopCheckBox()
    {
        if (alwaysOnTopCheckBox == null)
        {
            alwaysOnTopCheckBox = new JCheckBox();
            alwaysOnTopCheckBox.setText(Messages.getString("GeneralPreferenceDialog.alwaysOnTopLabel")); //$NON-NLS-1$
            alwaysOnTopCheckBox.setToolTipText(Messages.getString("GeneralPreferenceDialog.alwaysOnTopTooltip")); //$NON-NLS-1$
            // Always on top defaults to on, the same default applyPreferences compares against.
            boolean alwaysOnTop = preferences.getBoolean("Note.alwaysOnTop", true); //$NON-NLS-1$
            alwaysOnTopCheckBox.setSelected(alwaysOnTop);
        }
        return alwaysOnTopCheckBox;
    }

    private JPanel getSecuritySpacerPanel()
    {
        if (securitySpacerPanel == null)
        {
            securitySpacerPanel = new JPanel();
            securitySpacerPanel.setLayout(new GridBagLayout());
        }
        return securitySpacerPanel;
    }

    /**
     * This method initializes enableLinkDetectionCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    final JCheckBox getEnableLinkDetectionCheckBox()
    {
        if (enableLinkDetectionCheckBox == null)
        {
            enableLinkDetectionCheckBox = new JCheckBox();
            enableLinkDetectionCheckBox.setText(Messages.getString("GeneralPreferenceDialog.enableLinkDetectionLabel")); //$NON-NLS-1$
            enableLinkDetectionCheckBox.setToolTipText(Messages.getString("GeneralPreferenceDialog.enableLinkDetectionTooltip")); //$NON-NLS-1$
            // Link detection defaults to on, and applyPreferences writes this key on every call.
            enableLinkDetectionCheckBox.setSelected(preferences.getBoolean("Editor.detectHyperlink",
                true));
        }
        return enableLinkDetectionCheckBox;
    }

    /**
     * This method initializes useThinBorderCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    final JCheckBox getUseThinBorderCheckBox()
    {
        if (useThinBorderCheckBox == null)
        {
            useThinBorderCheckBox = new JCheckBox();
            useThinBorderCheckBox.setText(Messages.getString("GeneralPreferenceDialog.useThinBorder")); //$NON-NLS-1$
            // Thin borders default to on, and applyPreferences turns this flag into a border width
            // of 1 or 2.
            useThinBorderCheckBox.setSelected(preferences.getBoolean("Note.highlightUseThinBorder",
                true));
        }
        return useThinBorderCheckBox;
    }

    /**
     * This method initializes repositoryField
     * 
     * @return javax.swing.JTextField
     */
    final JTextField getRepositoryField()
    {
        if (repositoryField == null)
        {
            repositoryField = new JTextField();
            repositoryField.setEditable(false);
            // The first dialog to build this field fills the shared path with the default
            // location. Later dialogs show whatever applyPreferences last stored in
            // repositoryPath.
            if (repositoryPath == null)
            {
                repositoryPath = AppEnvironment.getDefaultRepositoryLocation();
            }
            repositoryField.setText(repositoryPath);

        }
        return repositoryField;
    }

    /**
     * This method initializes smallerRollUpCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    final JCheckBox getSmallerRollUpCheckBox()
    {
        if (smallerRollUpCheckBox == null)
        {
            smallerRollUpCheckBox = new JCheckBox();
            smallerRollUpCheckBox.setText(Messages.getString("GeneralPreferenceDialog.smallerRollUpLabel")); //$NON-NLS-1$
            smallerRollUpCheckBox.setToolTipText(Messages.getString("GeneralPreferenceDialog.smallerRollUpTooltip")); //$NON-NLS-1$
            // The value is stored under the key Note.alwaysRollWidth, and applyPreferences also
            // copies it into NoteDisplaySettings.alwaysRollWidth.
            boolean alwaysRollWidth =
                preferences.getBoolean("Note.alwaysRollWidth", false); //$NON-NLS-1$
            smallerRollUpCheckBox.setSelected(alwaysRollWidth);
        }
        return smallerRollUpCheckBox;
    }

    /**
     * Stores the edited settings in the preferences and applies them to the running notes.
     */
    static void applyPreferences(GeneralPreferencesDialog preferencesDialog, ActionEvent event)
    {
        // notesChanged triggers a repaint and a note manager refresh, while borderColorChanged
        // triggers only a repaint. Both start false and are set by separate checks below.
        boolean notesChanged = false;
        boolean borderColorChanged = false;

        // Each compare-then-write block reads the stored value with the same default used when the
        // widget was seeded. Reading an unset key therefore counts as unchanged when the user left
        // the widget alone.
        boolean showNative =
            preferences.getBoolean("General.showNativeDecoration", Defaults.SHOW_NATIVE_DECORATION); //$NON-NLS-1$
        if (showNative != preferencesDialog.getUseNativeCheckBox().isSelected())
        {
            preferences.putBoolean("General.showNativeDecoration", //$NON-NLS-1$
                preferencesDialog.getUseNativeCheckBox().isSelected());
            preferencesDialog.settingsChanged = true;
        }

        String lookAndFeel =
            preferences.get("General.lookAndFeel", UIManager.getLookAndFeel().getClass().getName()); //$NON-NLS-1$
        // The selected combo index is used as an index into installedLookAndFeels, so
        // getLookAndFeelCombo must have filled that array in combo order before this runs.
        if (!lookAndFeel.equals(preferencesDialog.installedLookAndFeels[preferencesDialog.getLookAndFeelCombo()
            .getSelectedIndex()].getClassName()))
        {
            preferences.put("General.lookAndFeel", //$NON-NLS-1$
                preferencesDialog.installedLookAndFeels[preferencesDialog.getLookAndFeelCombo().getSelectedIndex()]
                    .getClassName());
            preferencesDialog.settingsChanged = true;
        }

        String savedLocale = preferences.get("General.locale", null); //$NON-NLS-1$
        // Choosing the automatic entry removes the key, and settingsChanged is set only if a
        // locale had been stored before. The runtime default locale is not changed in this branch.
        if (preferencesDialog.getLanguageCombo().getSelectedIndex() == 0)
        {
            preferences.remove("General.locale"); //$NON-NLS-1$
            if (savedLocale != null)
            {
                preferencesDialog.settingsChanged = true;
            }
        }
        else if (savedLocale == null
         || savedLocale != null
          && !savedLocale.equals(preferencesDialog.availableLocales[preferencesDialog.getLanguageCombo()
              .getSelectedIndex() - 1].toString()))
        {
            // Only a newly chosen locale changes the JVM default, so formatting that depends on
            // the default locale follows the new choice. For example, a combo index of 3 stands
            // for availableLocales[2].
            Locale.setDefault(preferencesDialog.availableLocales[preferencesDialog.getLanguageCombo()
                .getSelectedIndex() - 1]);
            preferences.put("General.locale", //$NON-NLS-1$
                preferencesDialog.availableLocales[preferencesDialog.getLanguageCombo().getSelectedIndex() - 1]
                    .toString());
            preferencesDialog.settingsChanged = true;
        }

        // These two flags are written on every call, with no check for a change, and they do not
        // set settingsChanged or notesChanged.
        preferences.putBoolean("General.highlightActiveNote", //$NON-NLS-1$
            preferencesDialog.getHighlightActiveNoteCheckBox().isSelected());
        preferences.putBoolean("General.autoCheckUpdates", //$NON-NLS-1$
            preferencesDialog.getCheckUpdatesCheckBox().isSelected());

        // getSelectedIndex of -1 means the selected item is not among the combo's entries, and in
        // that case nothing is stored. Otherwise the pattern is stored only when it differs from
        // the stored one, which also marks the notes for a repaint and refresh.
        if (preferencesDialog.getDateFormatCombo().getSelectedIndex() >= 0
         && !preferences.get("General.noteDateFormat", Defaults.NOTE_DATE_FORMAT) //$NON-NLS-1$
             .equals((String) preferencesDialog.getDateFormatCombo().getSelectedItem()))
        {
            preferences.put("General.noteDateFormat", //$NON-NLS-1$
                (String) preferencesDialog.getDateFormatCombo().getSelectedItem());
            notesChanged = true;
        }

        if (preferencesDialog.getTimeFormatCombo().getSelectedIndex() >= 0
         && !preferences.get("General.noteTimeFormat", Defaults.NOTE_TIME_FORMAT) //$NON-NLS-1$
             .equals((String) preferencesDialog.getTimeFormatCombo().getSelectedItem()))
        {
            preferences.put("General.noteTimeFormat", //$NON-NLS-1$
                (String) preferencesDialog.getTimeFormatCombo().getSelectedItem());
            notesChanged = true;
        }

        // Compared against the same default of true used to seed the check box.
        boolean displayTime = preferences.getBoolean("General.noteDisplayTime", true); //$NON-NLS-1$
        if (displayTime != preferencesDialog.getDisplayCreationTimeCheckBox().isSelected())
        {
            preferences.putBoolean("General.noteDisplayTime", //$NON-NLS-1$
                preferencesDialog.getDisplayCreationTimeCheckBox().isSelected());
            notesChanged = true;
        }

        // The patterns are read back from preferences after the puts above, so they are the stored
        // values rather than the raw combo items. For example, "dd/MM/yy" and "HH:mm" give a date
        // pattern of "dd/MM/yy HH:mm" and a time pattern of "HH:mm".
        if (preferencesDialog.getDisplayCreationTimeCheckBox().isSelected())
        {
            String dateFormat = preferences.get("General.noteDateFormat", Defaults.NOTE_DATE_FORMAT); //$NON-NLS-1$
            String timeFormat = preferences.get("General.noteTimeFormat", Defaults.NOTE_TIME_FORMAT); //$NON-NLS-1$
            DateFormatUtil.setNoteDatePattern(dateFormat + " " + timeFormat); //$NON-NLS-1$
            DateFormatUtil.setNoteTimePattern(timeFormat);
        }
        else
        {
            // With creation time hidden, the date pattern is the combo's selected item as it
            // stands, without the index check used when storing, and the time pattern is not
            // changed.
            DateFormatUtil.setNoteDatePattern((String) preferencesDialog.getDateFormatCombo().getSelectedItem());
        }

        // The preference was already written above. A locked highlight setting only stops the
        // running notes from picking up the new value.
        if (!NoteDisplaySettings.isHighlightLocked())
        {
            NoteDisplaySettings.setHighlightActiveNote(preferencesDialog.getHighlightActiveNoteCheckBox()
                .isSelected());
        }

        // The insert pattern is written whenever the selection is one of the list entries, without
        // comparing to the stored value, and it triggers no repaint.
        if (preferencesDialog.getInsertFormatCombo().getSelectedIndex() >= 0)
        {
            preferences.put("Editor.insertDateFormat", //$NON-NLS-1$
                (String) preferencesDialog.getInsertFormatCombo().getSelectedItem());
        }

        boolean alwaysOnTop = preferences.getBoolean("Note.alwaysOnTop", true); //$NON-NLS-1$
        // NotePreference.modified is called only when the stored always-on-top flag actually
        // changes.
        if (preferencesDialog.getAlwaysOnTopCheckBox().isSelected() != alwaysOnTop)
        {
            preferences.putBoolean("Note.alwaysOnTop", //$NON-NLS-1$
                preferencesDialog.getAlwaysOnTopCheckBox().isSelected());
            NotePreference.modified();
        }

        boolean useSimpleDate = preferences.getBoolean("General.useSimpleDate", true); //$NON-NLS-1$
        // A change here marks the notes for repaint and refresh, like the date and time format
        // changes.
        if (preferencesDialog.getUseSimpleDateCheckBox().isSelected() != useSimpleDate)
        {
            preferences.putBoolean("General.useSimpleDate", //$NON-NLS-1$
                preferencesDialog.getUseSimpleDateCheckBox().isSelected());
            notesChanged = true;
        }

        // This comparison must run before the puts below overwrite the stored values. Both
        // colors and the thin border flag are compared, so a change to any of them sets
        // borderColorChanged.
        if (!ColorUtil.parseColor(preferences.get("Note.alwaysOnTopBorderColor", //$NON-NLS-1$
            Defaults.ALWAYS_ON_TOP_BORDER_COLOR)).equals(preferencesDialog.getAlwaysOnTopColor().getColor())
         || !ColorUtil.parseColor(preferences.get("Note.highlightActiveBorderColor", //$NON-NLS-1$
            Defaults.HIGHLIGHT_ACTIVE_BORDER_COLOR)).equals(preferencesDialog.getHighlightColor().getColor())
         || preferences.getBoolean("Note.highlightUseThinBorder", true) //$NON-NLS-1$
             != preferencesDialog.getUseThinBorderCheckBox().isSelected())
        {
            borderColorChanged = true;
        }

        // These writes and the NoteDisplaySettings updates happen on every call, changed or not.
        // Only the repaint below depends on the comparison made above.
        preferences.put("Note.alwaysOnTopBorderColor", //$NON-NLS-1$
            ColorUtil.formatColor(preferencesDialog.getAlwaysOnTopColor().getColor()));
        preferences.put("Note.highlightActiveBorderColor", //$NON-NLS-1$
            ColorUtil.formatColor(preferencesDialog.getHighlightColor().getColor()));
        preferences.putBoolean("Note.highlightUseThinBorder", //$NON-NLS-1$
            preferencesDialog.getUseThinBorderCheckBox().isSelected());
        NoteDisplaySettings.alwaysOnTopBorderColor = preferencesDialog.getAlwaysOnTopColor().getColor();
        NoteDisplaySettings.highlightBorderColor = preferencesDialog.getHighlightColor().getColor();
        // A selected thin-border box gives a width of 1, otherwise 2.
        NoteDisplaySettings.borderWidth = (short) (preferencesDialog.getUseThinBorderCheckBox().isSelected() ? 1 : 2);
        preferences.putBoolean("Note.alwaysRollWidth", //$NON-NLS-1$
            preferencesDialog.getSmallerRollUpCheckBox().isSelected());
        NoteDisplaySettings.alwaysRollWidth = preferencesDialog.getSmallerRollUpCheckBox().isSelected();

        // When both flags are set, NoteCache.repaintAll runs twice, once in each block. Only a
        // format or display change refreshes the note manager.
        if (notesChanged)
        {
            NoteCache.repaintAll();
            preferencesDialog.noteManager.refresh();
        }
        if (borderColorChanged)
        {
            NoteCache.repaintAll();
        }

        // Written and applied to LinkDetector on every call. This and all the settings above are
        // done before the repository step, which may return early.
        preferences.putBoolean("Editor.detectHyperlink", //$NON-NLS-1$
            preferencesDialog.getEnableLinkDetectionCheckBox().isSelected());
        LinkDetector.setEnabled(preferencesDialog.getEnableLinkDetectionCheckBox().isSelected());

        // A new operations object is made on each call. It is used only by the repository branches
        // below.
        RepositoryOperations operations = new RepositoryOperationsImpl();
        String location = preferencesDialog.getRepositoryField().getText();
        // A field holding the default location always restores the default, even when it was
        // already in use, and returns early. settingsChanged is then left as it was, while
        // lastRepositoryMode and repositoryPath are reset to the default. Every other setting has
        // been stored before this point.
        if (location.equals(AppEnvironment.getDefaultRepositoryLocation()))
        {
            operations.restoreDefault();
            lastRepositoryMode = null;
            repositoryPath = location;
            return;
        }
        // A non-default path is acted on only after a mode was picked in the chooser, and only
        // when it differs from the path applied last. Otherwise the path shown is not applied.
        if (preferencesDialog.repositoryChooser.getMode() != null && !location.equals(repositoryPath))
        {
            // A missing target directory is created, with any missing parents, before the move or
            // switch runs.
            File file = new File(location);
            if (!file.exists())
            {
                file.mkdirs();
            }
            // Move and Switch each call their own repository operation, and any other mode does
            // nothing here. In every case the mode and path below are still recorded and
            // settingsChanged is set.
            switch (preferencesDialog.repositoryChooser.getMode())
            {
                case Move:
                {
                    operations.moveTo(file);
                    break;
                }
                case Switch:
                {
                    operations.switchTo(file);
                    break;
                }
                default:
                    break;
            }
            // Recording the applied path means a second apply with the same path and an unchanged
            // field is skipped by the check above.
            lastRepositoryMode = preferencesDialog.repositoryChooser.getMode();
            repositoryPath = location;
            preferencesDialog.settingsChanged = true;
        }
    }

    /**
     * Reports an invalid date or time pattern entered in one of the format combo boxes.
     */
    static void showInvalidPatternMessage(GeneralPreferencesDialog preferencesDialog, ItemEvent event)
    {
        String message;
        // The event source decides the message. The date and time combos also put the
        // invalid-pattern text into their own sample field.
        if (event.getSource() == preferencesDialog.getDateFormatCombo())
        {
            message = Messages.getString("GeneralPreferenceDialog.invalidDatePatternMessage"); //$NON-NLS-1$
            preferencesDialog.getDateSampleField().setText(Messages.getString("GeneralPreferenceDialog.invalidPatternMessage")); //$NON-NLS-1$
        }
        else if (event.getSource() == preferencesDialog.getTimeFormatCombo())
        {
            message = Messages.getString("GeneralPreferenceDialog.invalidTimePatternMessage"); //$NON-NLS-1$
            preferencesDialog.getTimeSampleField().setText(Messages.getString("GeneralPreferenceDialog.invalidPatternMessage")); //$NON-NLS-1$
        }
        else
        {
            // Any other source, in practice the insert-format combo, gets the combined
            // date-and-time message, and its sample field is left untouched.
            message = Messages.getString("GeneralPreferenceDialog.invalidDateAndTimePatternMessage"); //$NON-NLS-1$
        }
        // The dialog is used as the parent of the error box, so the box opens over the preferences
        // window.
        JOptionPane.showMessageDialog(preferencesDialog.getDialog(),
            message,
            Messages.getString("GeneralPreferenceDialog.invalidPatternMessage"), //$NON-NLS-1$
            JOptionPane.ERROR_MESSAGE);
    }

}
