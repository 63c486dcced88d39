/*
 * Builds a modal preferences dialog with tabs for general, appearance, key, online-service,
 * security and advanced settings, and writes the edits back when OK is pressed. Each widget is
 * created lazily by its getter the first time the layout code asks for it, and reads its stored
 * value from the shared Preferences node at that moment. OkListener saves the key panel first,
 * then calls applySettings, which compares each widget with its stored value, writes it, and
 * pushes some settings into live static state such as FadingDialog and Formats. applySettings also
 * carries out a pending repository move or switch and saves the provider tables, and its
 * settingsChanged flag decides whether a restart notice is shown. Cancel, Escape and the window's
 * close button all dispose the dialog without applying anything, so those edits are dropped.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.DefaultFormats;
import org.bridemex.globonote.Preferences2;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.PasswordProtector;
import org.bridemex.globonote.impl.core.RepositoryManager;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.OnlineServiceProvider;
import org.bridemex.globonote.core.RepositoryLocator.RepositoryOperation;
import org.bridemex.globonote.core.swing.ColorIcon;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.core.swing.TrayController;
import org.bridemex.globonote.impl.dialogs.providers.OnlineServiceProviderModel;
import org.bridemex.globonote.editor.GNoteEditorKit;
import org.bridemex.globonote.util.ColorChooserDialog;
import org.bridemex.globonote.util.DataConverter;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.Formats;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * One instance serves one opening: the constructor only stores collaborators, and nothing is built
 * until showDialog calls getDialog. Every widget field stays null until its getter runs. Code that
 * reads a field directly, such as installedLookAndFeels, availableLocales, dialog or
 * storageModeLabel, depends on the getter that assigns it having run already, which building the
 * content pane ensures before any listener can fire.
 */
public final class PreferencesDialog {

  /**
   * These are static, so they are shared by every dialog instance and kept between openings.
   * cachedRepositoryPath is null until the first getRepositoryField call. applySettings updates
   * both fields after a move, a switch or a restore of the default path.
   */
  static String cachedRepositoryPath = null;
  static RepositoryOperation activeStorageMode = null;

  /**
   * Filled by getLookAndFeelCombo in the same order as the combo's items, so a combo index maps
   * straight to a class name in applySettings. It must be filled before applySettings indexes it,
   * which holds because the general tab builds the combo.
   */
  UIManager.LookAndFeelInfo[] installedLookAndFeels;
  /**
   * Filled by getLanguageCombo. Combo item i + 1 matches entry i here, because item 0 is the
   * automatic-language choice; applySettings relies on that offset of one.
   */
  Locale[] availableLocales;
  /**
   * Assigned once by getDialog. CloseAction and the link-settings button read it directly rather
   * than through getDialog, which works because both can only fire after the dialog is shown.
   */
  JDialog dialog = null;
  private JPanel mainPanel = null;
  private JPanel buttonPanel = null;
  private JPanel generalPanel = null;
  private JPanel dialogButtonsPanel = null;
  private JButton okButton = null;
  private JButton cancelButton = null;
  private JCheckBox nativeDecorationCheckBox = null;
  private Window owner;
  private JLabel lookAndFeelLabel = null;
  private JComboBox lookAndFeelCombo = null;
  private JLabel restartHintLabel = null;
  private JTabbedPane mainTabs = null;
  private JPanel appearancePanel = null;
  private JPanel securityPanel = null;
  private JPanel advancedPanel = null;
  private JTabbedPane advancedTabs = null;
  private JPanel advancedGeneralPanel = null;
  private JPanel passwordPanel = null;
  private JButton changeStoragePasswordButton = null;
  private JButton changeNotePasswordButton = null;
  private JButton resetNotePasswordButton = null;
  private JCheckBox encryptNoteCheckBox = null;
  private JLabel languageLabel = null;
  private JLabel restartNoticeLabel = null;
  private JCheckBox checkUpdateCheckBox = null;
  private JPanel dateTimeFormatPanel = null;
  private JPanel editorPanel = null;
  private JPanel notePanel = null;
  private JLabel tabSizeLabel = null;
  private JLabel dateFormatLabel = null;
  private JLabel timeFormatLabel = null;
  private JCheckBox simpleDateCheckBox = null;
  private JComboBox languageCombo = null;
  private JCheckBox hideInactiveProtectedCheckBox = null;
  private JPanel hideIntervalPanel = null;
  private JLabel hideIntervalLabel = null;
  private JSpinner hideIntervalSpinner = null;
  private JLabel minuteLabel = null;
  private JComboBox dateFormatCombo = null;
  private JComboBox timeFormatCombo = null;
  private JTextField dateFormatSampleField = null;
  private JTextField timeFormatSampleField = null;
  private JLabel alwaysOnTopColorLabel = null;
  private JLabel highlightColorLabel = null;
  private JButton alwaysOnTopColorButton = null;
  private JButton highlightColorButton = null;
  private JPanel colorSpacerPanel = null;
  private JSpinner tabSizeSpinner = null;
  private JCheckBox displayCreationTimeCheckBox = null;
  private ColorIcon alwaysOnTopColor = null;
  private ColorIcon highlightColor = null;
  private JCheckBox highlightActiveCheckBox = null;
  private JCheckBox backupNoteCheckBox = null;
  private JLabel insertDateTimeLabel = null;
  private JPanel insertFormatPanel = null;
  private JComboBox insertFormatCombo = null;
  private JTextField insertFormatSampleField = null;
  private JPanel backupPanel = null;
  private JCheckBox alwaysOnTopCheckBox = null;
  /**
   * A single node shared by every instance. Each stored setting, except the update check kept in
   * Preferences2, is read under one key by its widget getter and compared and written under the
   * same key by applySettings, so a key and its default have to match in both places.
   */
  final static Preferences preferences = Preferences.userRoot().node("/org/bridemex/globonote");
  private JPanel spacerPanel = null;
  /**
   * Fixed when the instance is created, so every format preview in one dialog formats the same
   * moment, whichever pattern is being tried.
   */
  private Date sampleDate = new Date();
  /**
   * One formatter shared by the date, time and insert combos. Each listener applies its own
   * pattern just before formatting, so no listener depends on the pattern another one left behind.
   */
  private SimpleDateFormat dateFormatter = new SimpleDateFormat();
  /**
   * Used only on OK, when a date display setting changed; its date-format caches are cleared
   * there.
   */
  final INotebookController controller;
  /**
   * Also used only on OK after a date display change, where release is called after the titles are
   * refreshed.
   */
  final TrayController noteManager;
  /**
   * Passed to the note password dialog, which acts at once rather than on OK.
   */
  final PasswordProtector sessionHolder;
  private JCheckBox linkDetectCheckBox = null;
  private JPanel editorTabPanel = null;
  private JPanel linkDetectPanel = null;
  private JPanel linkSpacerPanel = null;
  private JLabel linkDetectLabel = null;
  private JButton configureLinkButton = null;
  /**
   * A single instance serves both the Cancel button and the Escape key binding, so both close the
   * dialog the same way.
   */
  private CloseAction closeAction = new CloseAction();
  private JCheckBox thinBorderCheckBox = null;
  private JPanel repositoryPanel = null;
  private JTextField repositoryField = null;
  private JButton changeRepositoryButton = null;
  private JButton restoreDefaultButton = null;
  private JPanel repositoryButtonPanel = null;
  /**
   * Holds the pending repository operation chosen in this dialog. applySettings reads its mode,
   * not its text, to decide whether to move, switch or restore.
   */
  StorageModeLabel storageModeLabel = null;
  /**
   * Only ever set to true, by applySettings, for changes that need a restart. OkListener reads it
   * right after applySettings returns to decide whether to show the restart message.
   */
  boolean settingsChanged = false;
  private JCheckBox smallerRollUpCheckBox = null;
  private JCheckBox useSystemDropShadowCheckBox;
  private JPanel fillerPanel;
  /**
   * Each provider table has its own buttons, kept in fields so the table's selection listener can
   * enable and disable them. The social table has no delete button, and createProviderPanel then
   * adds no Add button either.
   */
  OnlineServiceProviderTable searchTable;
  JButton searchDeleteButton;
  JButton searchMoveUpButton;
  JButton searchMoveDownButton;
  OnlineServiceProviderTable socialTable;
  JButton socialMoveUpButton;
  JButton socialMoveDownButton;
  OnlineServiceProviderTable defineTable;
  JButton defineDeleteButton;
  JButton defineMoveUpButton;
  JButton defineMoveDownButton;
  OnlineServiceProviderTable translateTable;
  JButton translateDeleteButton;
  JButton translateMoveUpButton;
  JButton translateMoveDownButton;
  private KeyBindingsPanel keysPanel;
  private JCheckBox removeFromTaskSwitcherCheckBox;

  /**
   * Only stores the collaborators; no Swing component is made here, so the object costs little
   * until showDialog is called.
   */
  public PreferencesDialog(Window owner, INotebookController controller, TrayController noteManager, PasswordProtector sessionHolder) {
    this.owner = owner;
    this.controller = controller;
    this.noteManager = noteManager;
    this.sessionHolder = sessionHolder;
  }

  final JDialog getDialog() {
    if (dialog == null) {
      // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
      // shown, and makes setVisible in showDialog block until it closes.
      dialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
      dialog.setTitle(Messages.get("GeneralPreferenceDialog.preferenceTitle", AppPaths.applicationName)); //$NON-NLS-1$
      // The minimum size and setResizable(false) fix the dialog's extent; pack in showDialog still
      // sizes it, but never below this minimum.
      dialog.setMinimumSize(new Dimension(498, 420));
      dialog.setResizable(false);
      // Setting the content pane builds the whole widget tree through the panel getters, so every
      // stored value is read at this point.
      dialog.setContentPane(getMainPanel());
      // Always on top is set here, and the child dialogs opened from this one copy isAlwaysOnTop
      // so they are not hidden behind it.
      dialog.setAlwaysOnTop(true);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // The binding sits on the root pane for WHEN_IN_FOCUSED_WINDOW, so Escape closes the dialog
      // wherever focus is inside it, using the same action as Cancel.
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
      dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "ESCAPE");
      dialog.getRootPane().getActionMap().put("ESCAPE", closeAction);
    }
    return dialog;
  }

  final JCheckBox getNativeDecorationCheckBox() {
    if (nativeDecorationCheckBox == null) {
      nativeDecorationCheckBox = new JCheckBox();
      nativeDecorationCheckBox.setText(Messages.get("GeneralPreferenceDialog.useNativeLabel")); //$NON-NLS-1$
      nativeDecorationCheckBox.setToolTipText(Messages.get("GeneralPreferenceDialog.useNativeTooltip")); //$NON-NLS-1$
      // Defaults to false when nothing is stored; applySettings reads the same key with the same
      // default, so an untouched box never counts as a change.
      boolean nativeDecoration = preferences.getBoolean("General.showNativeDecoration", false);
      nativeDecorationCheckBox.setSelected(nativeDecoration);
    }
    return nativeDecorationCheckBox;
  }

  /**
   * Because the dialog is modal, setVisible blocks, and the dispose and dialogClosed calls run
   * only after the user has closed it. The tracker is told on both sides of that wait, so the two
   * tracker calls always come as a pair.
   */
  public final void showDialog() {
    // pack runs before centring so the dialog has its final size; a null argument to
    // setLocationRelativeTo centres it on the screen.
    getDialog().pack();
    dialog.setLocationRelativeTo(null);
    AppContext.getDialogTracker().dialogOpened();
    getDialog().setVisible(true);
    // Disposing after setVisible returns covers every way of closing, whether OK, Cancel, Escape
    // or the close button already disposed the window.
    getDialog().dispose();
    AppContext.getDialogTracker().dialogClosed();
  }

  private JPanel getMainPanel() {
    if (mainPanel == null) {
      mainPanel = new JPanel();
      mainPanel.setLayout(new BorderLayout());
      mainPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      // Buttons go to the bottom edge and the tabs take the rest; adding the tabs triggers the
      // lazy creation of every tab's widgets.
      mainPanel.add(getbuttonPanel(), BorderLayout.SOUTH);
      mainPanel.add(getMainTabs(), BorderLayout.CENTER);
    }
    return mainPanel;
  }

  private JPanel getbuttonPanel() {
    if (buttonPanel == null) {
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      // With weightx 1 on column 1 and an EAST anchor, the spare width goes to the left of the
      // button pair, pushing OK and Cancel to the right edge.
      gridBagConstraints3.anchor = GridBagConstraints.EAST;
      gridBagConstraints3.gridy = 0;
      gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints3.weightx = 1.0D;
      gridBagConstraints3.gridx = 1;
      buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridBagLayout());
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      buttonPanel.add(getDialogButtonsPanel(), gridBagConstraints3);
    }
    return buttonPanel;
  }

  private JPanel getDialogButtonsPanel() {
    if (dialogButtonsPanel == null) {
      // A one-row GridLayout gives OK and Cancel the same width, set by the wider of the two, with
      // a 4-pixel gap between them.
      GridLayout gridLayout = new GridLayout();
      gridLayout.setRows(1);
      gridLayout.setVgap(0);
      gridLayout.setHgap(4);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = -1;
      gridBagConstraints.gridy = -1;
      dialogButtonsPanel = new JPanel();
      dialogButtonsPanel.setLayout(gridLayout);
      dialogButtonsPanel.add(getOkButton(), null);
      dialogButtonsPanel.add(getCancelButton(), null);
    }
    return dialogButtonsPanel;
  }

  private JButton getOkButton() {
    if (okButton == null) {
      okButton = new JButton();
      okButton.setText(Messages.get("Common.okAction")); //$NON-NLS-1$
      okButton.addActionListener(new OkListener());
    }
    return okButton;
  }

  private JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton();
      cancelButton.setText(Messages.get("Common.cancelAction")); //$NON-NLS-1$
      cancelButton.addActionListener(closeAction);
    }
    return cancelButton;
  }

  /**
   * Closes the preferences dialog, telling the user when a restart is needed.
   */
  private final class OkListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
      // Pending key edits are committed first, so they are in place before the settings are
      // applied and before the dialog is disposed.
      getKeysPanel().saveSettings();
      // Everything is applied and saved before the restart check, so the message only appears once
      // the new values are stored.
      applySettings(e);
      // True only when applySettings found a change in native decoration, look and feel, language,
      // drop shadow, the task-switcher option, or a repository move or switch.
      if (settingsChanged) {
        OptionPaneDialogs.showInfo(getDialog(), Messages.getString("GeneralPreferenceDialog.restartMessage"), getDialog().isAlwaysOnTop());
      }
      // Disposing ends the modal wait in showDialog, which then reports the dialog as closed.
      getDialog().dispose();
    }
  }

  final JComboBox getLookAndFeelCombo() {
    if (lookAndFeelCombo == null) {
      // Read once here; applySettings later indexes this same array with the combo's selected
      // index.
      installedLookAndFeels = UIManager.getInstalledLookAndFeels();
      int count = installedLookAndFeels.length;
      String[] names = new String[count];
      String currentLafName = UIManager.getLookAndFeel().getClass().getName();
      // When nothing is stored, the current look and feel's class name is the default, so the
      // active one is preselected. Example: with three installed entries and a stored class equal
      // to the third entry's class name, activeItem becomes 2. If no entry matches, item 0 is
      // shown, and on OK applySettings stores item 0's class because it differs from the stored
      // name.
      String lafName = preferences.get("General.lookAndFeel", currentLafName);
      int activeItem = 0;
      for (int i = 0; i < count; i++) {
        names[i] = installedLookAndFeels[i].getName();
        if (lafName.equals(installedLookAndFeels[i].getClassName())) {
          activeItem = i;
        }
      }
      lookAndFeelCombo = new JComboBox(names);
      lookAndFeelCombo.setSelectedIndex(activeItem);
      // Only the height is forced to 20 pixels; the width stays at what the longest name needs.
      lookAndFeelCombo.setPreferredSize(new Dimension(lookAndFeelCombo.getPreferredSize().width, 20));
    }
    return lookAndFeelCombo;
  }

  private JTabbedPane getMainTabs() {
    if (mainTabs == null) {
      // Tabs appear in the order added. getServicesTabs builds the four provider tables here, so
      // their models are filled from the registry when the dialog is first built.
      mainTabs = new JTabbedPane();
      mainTabs.addTab(Messages.get("GeneralPreferenceDialog.mainTitle"), null, getGeneralPanel(), null); //$NON-NLS-1$
      mainTabs.addTab(Messages.get("GeneralPreferenceDialog.appearanceTitle"), null, getAppearancePanel(), null); //$NON-NLS-1$
      mainTabs.addTab(Messages.get("GeneralPreferenceDialog.keysTitle"), null, getKeysPanel(), null);
      mainTabs.addTab(Messages.get("GeneralPreferenceDialog.servicesTitle"), null, getServicesTabs(), null);
      mainTabs.addTab(Messages.get("GeneralPreferenceDialog.securityTitle"), null, getSecurityPanel(), null); //$NON-NLS-1$
      mainTabs.addTab(Messages.get("GeneralPreferenceDialog.advanceTitle"), null, getAdvancedPanel(), null); //$NON-NLS-1$
    }
    return mainTabs;
  }

  private JPanel getGeneralPanel() {
    if (generalPanel == null) {
      // Rows 0 to 6 hold the full-width check boxes, row 7 the language label, combo and restart
      // notice, row 8 the look-and-feel row, and row 9 an empty panel whose weighty of 1 takes all
      // spare height so the rows above stay at the top.
      GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
      gridBagConstraints25.gridx = 0;
      gridBagConstraints25.gridwidth = 2;
      gridBagConstraints25.anchor = GridBagConstraints.WEST;
      gridBagConstraints25.gridy = 3;
      GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
      gridBagConstraints24.gridx = 0;
      gridBagConstraints24.anchor = GridBagConstraints.WEST;
      gridBagConstraints24.gridwidth = 2;
      gridBagConstraints24.gridy = 4;
      GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
      gridBagConstraints16.gridx = 0;
      gridBagConstraints16.gridwidth = 2;
      gridBagConstraints16.anchor = GridBagConstraints.WEST;
      gridBagConstraints16.gridy = 2;
      GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
      gridBagConstraints17.gridx = 0;
      gridBagConstraints17.weighty = 1.0;
      gridBagConstraints17.gridy = 9;
      GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
      gridBagConstraints15.gridx = 0;
      gridBagConstraints15.gridwidth = 2;
      gridBagConstraints15.anchor = GridBagConstraints.WEST;
      gridBagConstraints15.insets = new java.awt.Insets(0, 0, 0, 0);
      gridBagConstraints15.gridy = 5;
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      gridBagConstraints14.gridx = 0;
      gridBagConstraints14.gridwidth = 2;
      gridBagConstraints14.anchor = GridBagConstraints.WEST;
      gridBagConstraints14.gridy = 1;
      GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
      gridBagConstraints19.fill = GridBagConstraints.BOTH;
      gridBagConstraints19.gridy = 7;
      gridBagConstraints19.weightx = 1.0D;
      gridBagConstraints19.anchor = GridBagConstraints.WEST;
      gridBagConstraints19.insets = new java.awt.Insets(8, 0, 0, 0);
      gridBagConstraints19.gridx = 1;
      GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
      gridBagConstraints22.gridx = 0;
      gridBagConstraints22.gridwidth = 3;
      gridBagConstraints22.anchor = GridBagConstraints.WEST;
      gridBagConstraints22.gridy = 6;
      GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
      gridBagConstraints21.gridx = 2;
      gridBagConstraints21.insets = new java.awt.Insets(8, 4, 0, 0);
      gridBagConstraints21.anchor = GridBagConstraints.WEST;
      gridBagConstraints21.gridy = 7;
      restartNoticeLabel = new JLabel();
      restartNoticeLabel.setText(Messages.get("GeneralPreferenceDialog.requireRestartLabel")); //$NON-NLS-1$
      GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
      gridBagConstraints18.gridx = 0;
      gridBagConstraints18.anchor = GridBagConstraints.WEST;
      gridBagConstraints18.insets = new java.awt.Insets(8, 0, 0, 0);
      gridBagConstraints18.gridy = 7;
      languageLabel = new JLabel();
      languageLabel.setText(Messages.get("GeneralPreferenceDialog.languageLabel")); //$NON-NLS-1$
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      gridBagConstraints13.gridx = 2;
      gridBagConstraints13.weighty = 0.0D;
      gridBagConstraints13.anchor = GridBagConstraints.WEST;
      gridBagConstraints13.insets = new java.awt.Insets(2, 4, 0, 0);
      gridBagConstraints13.gridy = 8;
      restartHintLabel = new JLabel();
      restartHintLabel.setText(Messages.get("GeneralPreferenceDialog.requireRestartLabel")); //$NON-NLS-1$
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.fill = GridBagConstraints.BOTH;
      gridBagConstraints12.gridy = 8;
      gridBagConstraints12.weightx = 1.0D;
      gridBagConstraints12.anchor = GridBagConstraints.WEST;
      gridBagConstraints12.insets = new java.awt.Insets(2, 0, 0, 0);
      gridBagConstraints12.gridx = 1;
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.gridx = 0;
      gridBagConstraints11.anchor = GridBagConstraints.WEST;
      gridBagConstraints11.insets = new java.awt.Insets(2, 0, 0, 0);
      gridBagConstraints11.gridy = 8;
      lookAndFeelLabel = new JLabel();
      lookAndFeelLabel.setText(Messages.get("GeneralPreferenceDialog.lnfLabel")); //$NON-NLS-1$
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.ipadx = 0;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
      gridBagConstraints.gridy = 0;
      generalPanel = new JPanel();
      generalPanel.setLayout(new GridBagLayout());
      generalPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
      generalPanel.add(languageLabel, gridBagConstraints18);
      generalPanel.add(restartNoticeLabel, gridBagConstraints21);
      generalPanel.add(lookAndFeelLabel, gridBagConstraints11);
      generalPanel.add(getLookAndFeelCombo(), gridBagConstraints12);
      generalPanel.add(restartHintLabel, gridBagConstraints13);
      // The native-decoration box sits in row 0 and spans three columns, across the label, combo
      // and notice columns used by rows 7 and 8.
      generalPanel.add(getNativeDecorationCheckBox(), gridBagConstraints);
      generalPanel.add(getCheckUpdateCheckBox(), gridBagConstraints22);
      generalPanel.add(getLanguageCombo(), gridBagConstraints19);
      generalPanel.add(getHighlightActiveCheckBox(), gridBagConstraints14);
      generalPanel.add(getBackupNoteCheckBox(), gridBagConstraints15);
      generalPanel.add(getBackupPanel(), gridBagConstraints17);
      generalPanel.add(getAlwaysOnTopCheckBox(), gridBagConstraints16);
      generalPanel.add(getLinkDetectCheckBox(), gridBagConstraints24);
      generalPanel.add(getSmallerRollUpCheckBox(), gridBagConstraints25);
    }
    return generalPanel;
  }

  private JPanel getAdvancedPanel() {
    if (advancedPanel == null) {
      // A single cell that fills both ways with both weights at 1, so the nested tabs take all the
      // space of the Advanced tab.
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.fill = GridBagConstraints.BOTH;
      gridBagConstraints4.gridy = 0;
      gridBagConstraints4.weightx = 1.0D;
      gridBagConstraints4.weighty = 1.0D;
      gridBagConstraints4.gridx = 0;
      advancedPanel = new JPanel();
      advancedPanel.setLayout(new GridBagLayout());
      advancedPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      advancedPanel.add(getAdvancedTabs(), gridBagConstraints4);
    }
    return advancedPanel;
  }

  private JTabbedPane getAdvancedTabs() {
    if (advancedTabs == null) {
      advancedTabs = new JTabbedPane();
      advancedTabs.addTab(Messages.get("GeneralPreferenceDialog.advanceGeneralTitle"), null, getAdvancedGeneralPanel(), null); //$NON-NLS-1$
      advancedTabs.addTab(Messages.get("GeneralPreferenceDialog.editorTitle"), null, getEditorTabPanel(), null); //$NON-NLS-1$
    }
    return advancedTabs;
  }

  private JPanel getAdvancedGeneralPanel() {
    if (advancedGeneralPanel == null) {
      GridBagConstraints gbc_repositoryPanel = new GridBagConstraints();
      gbc_repositoryPanel.insets = new Insets(0, 0, 5, 0);
      gbc_repositoryPanel.gridx = 0;
      gbc_repositoryPanel.weightx = 1.0;
      gbc_repositoryPanel.anchor = GridBagConstraints.NORTH;
      gbc_repositoryPanel.fill = GridBagConstraints.HORIZONTAL;
      gbc_repositoryPanel.gridy = 0;
      advancedGeneralPanel = new JPanel();
      GridBagLayout gbl_advancedGeneralPanel = new GridBagLayout();
      // The row weights give all spare height to row 3, the empty filler panel, so the repository
      // box, the task-switcher box and the hidden drop-shadow box stay packed at the top; the
      // single column weight lets them stretch across.
      gbl_advancedGeneralPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0};
      gbl_advancedGeneralPanel.columnWeights = new double[]{1.0};
      advancedGeneralPanel.setLayout(gbl_advancedGeneralPanel);
      advancedGeneralPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
      advancedGeneralPanel.add(getRepositoryPanel(), gbc_repositoryPanel);
      GridBagConstraints gbc_removeFromTaskSwitcherCheckBox = new GridBagConstraints();
      gbc_removeFromTaskSwitcherCheckBox.anchor = GridBagConstraints.WEST;
      gbc_removeFromTaskSwitcherCheckBox.gridx = 0;
      gbc_removeFromTaskSwitcherCheckBox.gridy = 1;
      advancedGeneralPanel.add(getRemoveFromTaskSwitcherCheckBox(), gbc_removeFromTaskSwitcherCheckBox);
      GridBagConstraints gbc_useSystemDropShadowCheckBox = new GridBagConstraints();
      gbc_useSystemDropShadowCheckBox.insets = new Insets(0, 0, 5, 0);
      gbc_useSystemDropShadowCheckBox.anchor = GridBagConstraints.NORTHWEST;
      gbc_useSystemDropShadowCheckBox.gridx = 0;
      gbc_useSystemDropShadowCheckBox.gridy = 2;
      advancedGeneralPanel.add(getUseSystemDropShadowCheckBox(), gbc_useSystemDropShadowCheckBox);
      GridBagConstraints gbc_fillerPanel = new GridBagConstraints();
      gbc_fillerPanel.weighty = 1.0;
      gbc_fillerPanel.fill = GridBagConstraints.BOTH;
      gbc_fillerPanel.gridx = 0;
      gbc_fillerPanel.gridy = 3;
      advancedGeneralPanel.add(getFillerPanel(), gbc_fillerPanel);
    }
    return advancedGeneralPanel;
  }

  private JPanel getAppearancePanel() {
    if (appearancePanel == null) {
      // Three bordered groups are stacked at full width in rows 0 to 2, and the spacer in row 4
      // has weighty 1 so it absorbs the spare height.
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.gridx = 0;
      gridBagConstraints9.weighty = 1.0;
      gridBagConstraints9.gridy = 4;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.weightx = 1.0D;
      gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.gridy = 2;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.weightx = 1.0D;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.gridy = 1;
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.weightx = 1.0D;
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.gridy = 0;
      appearancePanel = new JPanel();
      appearancePanel.setLayout(new GridBagLayout());
      appearancePanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
      appearancePanel.add(getDateTimeFormatPanel(), gridBagConstraints2);
      appearancePanel.add(getEditorPanel(), gridBagConstraints1);
      appearancePanel.add(getNotePanel(), gridBagConstraints3);
      appearancePanel.add(getSpacerPanel(), gridBagConstraints9);
    }
    return appearancePanel;
  }

  private JPanel getSpacerPanel() {
    if (spacerPanel == null) {
      spacerPanel = new JPanel();
      spacerPanel.setLayout(new GridBagLayout());
    }
    return spacerPanel;
  }

  private JPanel getSecurityPanel() {
    if (securityPanel == null) {
      // The interval row in row 3 is indented 20 pixels under the hide check box and takes the
      // spare height with a NORTHWEST anchor, so the controls above stay at the top.
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints2.insets = new java.awt.Insets(0, 20, 0, 0);
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.weightx = 1.0D;
      gridBagConstraints2.weighty = 1.0D;
      gridBagConstraints2.gridy = 3;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.gridy = 2;
      GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
      gridBagConstraints20.gridx = 0;
      gridBagConstraints20.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints20.weighty = 0.0D;
      gridBagConstraints20.gridy = 1;
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.gridx = 0;
      gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints10.weightx = 1.0D;
      gridBagConstraints10.gridy = 0;
      securityPanel = new JPanel();
      securityPanel.setLayout(new GridBagLayout());
      securityPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
      securityPanel.add(getPasswordPanel(), gridBagConstraints10);
      securityPanel.add(getEncryptNoteCheckBox(), gridBagConstraints20);
      securityPanel.add(getHideInactiveProtectedCheckBox(), gridBagConstraints1);
      securityPanel.add(getHideIntervalPanel(), gridBagConstraints2);
    }
    return securityPanel;
  }

  private JPanel getPasswordPanel() {
    if (passwordPanel == null) {
      // The three password buttons are stacked in rows 0 to 2, each filling the width, with 3
      // pixels between them.
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.insets = new java.awt.Insets(3, 0, 0, 0);
      gridBagConstraints3.gridy = 2;
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.insets = new java.awt.Insets(3, 0, 0, 0);
      gridBagConstraints2.gridy = 1;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.weightx = 1.0D;
      gridBagConstraints1.gridy = 0;
      passwordPanel = new JPanel();
      passwordPanel.setLayout(new GridBagLayout());
      passwordPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, Messages.get("GeneralPreferenceDialog.passwordTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)), BorderFactory.createEmptyBorder(8, 8, 8, 8))); //$NON-NLS-1$
      passwordPanel.add(getChangeStoragePasswordButton(), gridBagConstraints1);
      passwordPanel.add(getChangeNotePasswordButton(), gridBagConstraints2);
      passwordPanel.add(getResetNotePasswordButton(), gridBagConstraints3);
    }
    return passwordPanel;
  }

  private JButton getChangeStoragePasswordButton() {
    if (changeStoragePasswordButton == null) {
      changeStoragePasswordButton = new JButton();
      changeStoragePasswordButton.setText(Messages.get("GeneralPreferenceDialog.changeStoragePasswordLabel")); //$NON-NLS-1$
      changeStoragePasswordButton.setEnabled(false);
    }
    return changeStoragePasswordButton;
  }

  /**
   * This acts at once through the password dialog instead of waiting for OK. The preferences
   * dialog stays open with its other edits.
   */
  private JButton getChangeNotePasswordButton() {
    if (changeNotePasswordButton == null) {
      changeNotePasswordButton = new JButton();
      changeNotePasswordButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The password dialog shares the session holder, runs in protected-note mode and is
          // centred on the preferences dialog.
          DialogWindow dialog = new ChangePasswordDialog(getDialog(), sessionHolder, ChangePasswordDialog.Mode.PROTECTED_NOTE);
          dialog.setLocationRelativeTo(getDialog());
          dialog.setVisible(true);
        }
      });
      changeNotePasswordButton.setText(Messages.get("GeneralPreferenceDialog.changeNotePasswordLabel")); //$NON-NLS-1$
    }
    return changeNotePasswordButton;
  }

  private JButton getResetNotePasswordButton() {
    if (resetNotePasswordButton == null) {
      resetNotePasswordButton = new JButton();
      resetNotePasswordButton.setText(Messages.get("GeneralPreferenceDialog.resetNotePasswordLabel")); //$NON-NLS-1$
      resetNotePasswordButton.setEnabled(false);
    }
    return resetNotePasswordButton;
  }

  private JCheckBox getEncryptNoteCheckBox() {
    if (encryptNoteCheckBox == null) {
      encryptNoteCheckBox = new JCheckBox();
      encryptNoteCheckBox.setText(Messages.get("GeneralPreferenceDialog.encryptNoteLabel")); //$NON-NLS-1$
      encryptNoteCheckBox.setEnabled(false);
    }
    return encryptNoteCheckBox;
  }

  /**
   * This setting is kept in Preferences2 rather than the shared node, with a default of true, and
   * applySettings writes it back there on every OK whether or not it changed.
   */
  final JCheckBox getCheckUpdateCheckBox() {
    if (checkUpdateCheckBox == null) {
      checkUpdateCheckBox = new JCheckBox();
      checkUpdateCheckBox.setText(Messages.get("GeneralPreferenceDialog.checkUpdateLabel")); //$NON-NLS-1$
      checkUpdateCheckBox.setToolTipText(Messages.get("GeneralPreferenceDialog.checkUpdateTooltip")); //$NON-NLS-1$
      boolean autoCheckUpdates = Preferences2.getInstance().getBoolean("General.autoCheckUpdates", true);
      checkUpdateCheckBox.setSelected(autoCheckUpdates);
    }
    return checkUpdateCheckBox;
  }

  final JCheckBox getSimpleDateCheckBox() {
    if (simpleDateCheckBox == null) {
      simpleDateCheckBox = new JCheckBox();
      simpleDateCheckBox.setText(Messages.get("GeneralPreferenceDialog.useSimpleDateLabel")); //$NON-NLS-1$
      // Defaults to true when nothing is stored; a change of this box sets formatChanged in
      // applySettings, which refreshes note titles.
      boolean useSimpleDateFormat = preferences.getBoolean("General.useSimpleDate", true);
      simpleDateCheckBox.setSelected(useSimpleDateFormat);
    }
    return simpleDateCheckBox;
  }

  final JComboBox getLanguageCombo() {
    if (languageCombo == null) {
      // Item 0, the automatic choice, is added first, so every locale's item index is its array
      // index plus one.
      languageCombo = new JComboBox();
      languageCombo.addItem(Messages.get("GeneralPreferenceDialog.automaticLanguage")); //$NON-NLS-1$
      String activeLocale = preferences.get("General.locale", null);
      availableLocales = Messages.getLocales();
      int count = availableLocales.length;
      for (int i = 0; i < count; i++) {
        // For a locale other than Messages.defaultLocale the item reads its own-language name, a
        // dash, its name in the default locale, a dash and its code. For the default locale the
        // middle part is left out, giving own-language name, dash, code.
        String str = availableLocales[i].getDisplayName(availableLocales[i]) + " - " + //$NON-NLS-1$
            (availableLocales[i].equals(Messages.defaultLocale) ? "" : //$NON-NLS-1$
            availableLocales[i].getDisplayName(Messages.defaultLocale) + " - ") + //$NON-NLS-1$
            availableLocales[i].toString();
        languageCombo.addItem(str);
      }
      // The stored code is matched against each locale's toString, and the first match selects
      // item i + 1. If none matches, the combo keeps its first added item selected, which is the
      // automatic entry, so applySettings would then remove the stored code on OK.
      if (activeLocale != null) {
        for (int i = 0; i < availableLocales.length; i++) {
          if (activeLocale != null && availableLocales[i].toString().equals(activeLocale)) {
            languageCombo.setSelectedIndex(i + 1);
            break;
          }
        }
      } else {
        languageCombo.setSelectedIndex(0);
      }
      // A small preferred width lets the general panel's GridBag fill, with weightx 1, decide the
      // combo's actual width.
      languageCombo.setPreferredSize(new Dimension(31, 20));
    }
    return languageCombo;
  }

  private JCheckBox getHideInactiveProtectedCheckBox() {
    if (hideInactiveProtectedCheckBox == null) {
      hideInactiveProtectedCheckBox = new JCheckBox();
      hideInactiveProtectedCheckBox.setText(Messages.get("GeneralPreferenceDialog.hideInactiveProtectedNoteLabel")); //$NON-NLS-1$
      hideInactiveProtectedCheckBox.setEnabled(false);
    }
    return hideInactiveProtectedCheckBox;
  }

  private JPanel getHideIntervalPanel() {
    if (hideIntervalPanel == null) {
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 2;
      gridBagConstraints7.weightx = 1.0D;
      gridBagConstraints7.anchor = GridBagConstraints.WEST;
      gridBagConstraints7.insets = new java.awt.Insets(0, 1, 0, 0);
      gridBagConstraints7.gridy = 0;
      minuteLabel = new JLabel();
      minuteLabel.setText(Messages.get("GeneralPreferenceDialog.minuteLabel")); //$NON-NLS-1$
      minuteLabel.setEnabled(false);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
      gridBagConstraints.gridy = 0;
      hideIntervalLabel = new JLabel();
      hideIntervalLabel.setText(Messages.get("GeneralPreferenceDialog.hideInactiveIntervalLabel")); //$NON-NLS-1$
      hideIntervalLabel.setEnabled(false);
      hideIntervalPanel = new JPanel();
      hideIntervalPanel.setLayout(new GridBagLayout());
      hideIntervalPanel.add(hideIntervalLabel, new GridBagConstraints());
      hideIntervalPanel.add(getHideIntervalSpinner(), gridBagConstraints);
      hideIntervalPanel.add(minuteLabel, gridBagConstraints7);
    }
    return hideIntervalPanel;
  }

  private JSpinner getHideIntervalSpinner() {
    if (hideIntervalSpinner == null) {
      hideIntervalSpinner = new JSpinner();
      hideIntervalSpinner.setEnabled(false);
    }
    return hideIntervalSpinner;
  }

  final JCheckBox getDisplayCreationTimeCheckBox() {
    if (displayCreationTimeCheckBox == null) {
      displayCreationTimeCheckBox = new JCheckBox();
      displayCreationTimeCheckBox.setText(Messages.get("GeneralPreferenceDialog.displayCreationTimeLabel")); //$NON-NLS-1$
      displayCreationTimeCheckBox.setToolTipText(Messages.get("GeneralPreferenceDialog.displayCreationTimeTooltip")); //$NON-NLS-1$
      // Defaults to true; applySettings uses this box both to store the setting and to choose
      // between the combined date-and-time pattern and the date pattern alone.
      displayCreationTimeCheckBox.setSelected(preferences.getBoolean("General.noteDisplayTime", true));
    }
    return displayCreationTimeCheckBox;
  }

  private JPanel getDateTimeFormatPanel() {
    if (dateTimeFormatPanel == null) {
      // Column 0 holds the labels, column 1 the editable combos and column 2 the read-only
      // previews, with date in row 0 and time in row 1. The row 0 combo and preview split spare
      // width equally through weightx 0.5 each; rows 2 and 3 hold the two check boxes.
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridwidth = 2;
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      gridBagConstraints8.gridy = 3;
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.fill = GridBagConstraints.BOTH;
      gridBagConstraints7.gridy = 1;
      gridBagConstraints7.weightx = 0.0D;
      gridBagConstraints7.insets = new java.awt.Insets(4, 2, 0, 0);
      gridBagConstraints7.anchor = GridBagConstraints.WEST;
      gridBagConstraints7.gridx = 2;
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.fill = GridBagConstraints.BOTH;
      gridBagConstraints6.gridy = 0;
      gridBagConstraints6.weightx = 0.5D;
      gridBagConstraints6.insets = new java.awt.Insets(0, 2, 0, 0);
      gridBagConstraints6.anchor = GridBagConstraints.WEST;
      gridBagConstraints6.gridx = 2;
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.fill = GridBagConstraints.BOTH;
      gridBagConstraints5.gridy = 1;
      gridBagConstraints5.weightx = 0.0D;
      gridBagConstraints5.insets = new java.awt.Insets(4, 2, 0, 0);
      gridBagConstraints5.gridx = 1;
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.fill = GridBagConstraints.BOTH;
      gridBagConstraints4.gridy = 0;
      gridBagConstraints4.weightx = 0.5D;
      gridBagConstraints4.insets = new java.awt.Insets(0, 2, 0, 0);
      gridBagConstraints4.gridx = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.gridy = 2;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.insets = new java.awt.Insets(4, 0, 0, 0);
      gridBagConstraints3.gridy = 1;
      timeFormatLabel = new JLabel();
      timeFormatLabel.setText(Messages.get("GeneralPreferenceDialog.timeFormatLabel")); //$NON-NLS-1$
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      gridBagConstraints2.gridy = 0;
      dateFormatLabel = new JLabel();
      dateFormatLabel.setText(Messages.get("GeneralPreferenceDialog.dateFormatLabel")); //$NON-NLS-1$
      dateTimeFormatPanel = new JPanel();
      dateTimeFormatPanel.setLayout(new GridBagLayout());
      dateTimeFormatPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, Messages.get("GeneralPreferenceDialog.dateAndTimeFormatTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)), BorderFactory.createEmptyBorder(0, 2, 2, 2))); //$NON-NLS-1$
      dateTimeFormatPanel.add(dateFormatLabel, gridBagConstraints2);
      dateTimeFormatPanel.add(timeFormatLabel, gridBagConstraints3);
      dateTimeFormatPanel.add(getSimpleDateCheckBox(), gridBagConstraints);
      dateTimeFormatPanel.add(getDateFormatCombo(), gridBagConstraints4);
      dateTimeFormatPanel.add(getTimeFormatCombo(), gridBagConstraints5);
      dateTimeFormatPanel.add(getDateFormatSample(), gridBagConstraints6);
      dateTimeFormatPanel.add(getTimeFormatSample(), gridBagConstraints7);
      dateTimeFormatPanel.add(getDisplayCreationTimeCheckBox(), gridBagConstraints8);
    }
    return dateTimeFormatPanel;
  }

  final JComboBox getDateFormatCombo() {
    if (dateFormatCombo == null) {
      // Editable, so the user can type any pattern; the item listener checks it, shows a preview
      // and adds it to the list when accepted.
      dateFormatCombo = new JComboBox();
      dateFormatCombo.setPreferredSize(new Dimension(31, 20));
      dateFormatCombo.setEditable(true);
      dateFormatCombo.setToolTipText(Messages.get("GeneralPreferenceDialog.dateFormatTooltip")); //$NON-NLS-1$
      dateFormatCombo.addItemListener(new java.awt.event.ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          // Only SELECTED events are handled, so the DESELECTED event Swing fires for the previous
          // item does nothing.
          if (e.getStateChange() == ItemEvent.SELECTED) {
            String pattern = (String) dateFormatCombo.getSelectedItem();
            try {
              // A pattern SimpleDateFormat cannot parse throws here and is reported before it can
              // be added; the selection then stays on the typed text with index -1, so
              // applySettings leaves the stored pattern alone.
              dateFormatter.applyPattern(pattern);
            } catch (IllegalArgumentException iae) {
              showInvalidPatternMessage(e);
              return;
            }
            // Index -1 means the text was typed, or was a stored pattern that is not a built-in.
            // Such text is appended only if Formats.lacksDateFields rejects it. After that the index
            // is 0 or more and applySettings will store it.
            if (dateFormatCombo.getSelectedIndex() < 0) {
              if (Formats.lacksDateFields(pattern)) {
                showInvalidPatternMessage(e);
                return;
              }
              dateFormatCombo.addItem(pattern);
            }
            getDateFormatSample().setText(dateFormatter.format(sampleDate));
          }
        }
      });
      // The four built-in items come from the default locale's SHORT, MEDIUM, LONG and FULL date
      // styles. They are added after the listener is attached, so adding the first item into the
      // empty model selects it and runs the listener once.
      dateFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT)).toPattern());
      dateFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM)).toPattern());
      dateFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG)).toPattern());
      dateFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.FULL)).toPattern());
      String noteDateFormat = preferences.get("General.noteDateFormat", DefaultFormats.defaultDateFormat);
      // Selecting the stored pattern runs the listener again, so the preview shows the stored
      // pattern as soon as the panel is built.
      dateFormatCombo.setSelectedItem(noteDateFormat);
    }
    return dateFormatCombo;
  }

  final JComboBox getTimeFormatCombo() {
    if (timeFormatCombo == null) {
      timeFormatCombo = new JComboBox();
      timeFormatCombo.setPreferredSize(new Dimension(31, 20));
      timeFormatCombo.setEditable(true);
      timeFormatCombo.setToolTipText(Messages.get("GeneralPreferenceDialog.timeFormatTooltip")); //$NON-NLS-1$
      timeFormatCombo.addItemListener(new java.awt.event.ItemListener() {
        @Override
        public void itemStateChanged(java.awt.event.ItemEvent e) {
          if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            String pattern = (String) timeFormatCombo.getSelectedItem();
            try {
              dateFormatter.applyPattern(pattern);
            } catch (IllegalArgumentException iae) {
              showInvalidPatternMessage(e);
              return;
            }
            // Same rule as the date combo, but checked with Formats.lacksTimeFields.
            if (timeFormatCombo.getSelectedIndex() < 0) {
              if (Formats.lacksTimeFields(pattern)) {
                showInvalidPatternMessage(e);
                return;
              }
              timeFormatCombo.addItem(pattern);
            }
            getTimeFormatSample().setText(dateFormatter.format(sampleDate));
          }
        }
      });
      // Only three built-in time styles are listed, SHORT to LONG; unlike the date and insert
      // lists there is no FULL entry.
      timeFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.SHORT)).toPattern());
      timeFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM)).toPattern());
      timeFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.LONG)).toPattern());
      String noteTimeFormat = preferences.get("General.noteTimeFormat", DefaultFormats.defaultTimeFormat);
      // The stored time pattern, or the default, is selected last, which fills the time preview
      // through the listener.
      timeFormatCombo.setSelectedItem(noteTimeFormat);
    }
    return timeFormatCombo;
  }

  private JTextField getDateFormatSample() {
    if (dateFormatSampleField == null) {
      dateFormatSampleField = new JTextField();
      // The preview is read-only; only the combo listeners and showInvalidPatternMessage write to
      // it.
      dateFormatSampleField.setEditable(false);
      dateFormatSampleField.setToolTipText(Messages.get("GeneralPreferenceDialog.dateFormatSampleTooltip")); //$NON-NLS-1$
    }
    return dateFormatSampleField;
  }

  private JTextField getTimeFormatSample() {
    if (timeFormatSampleField == null) {
      timeFormatSampleField = new JTextField();
      timeFormatSampleField.setEditable(false);
      timeFormatSampleField.setToolTipText(Messages.get("GeneralPreferenceDialog.timeFormatSampleTooltip")); //$NON-NLS-1$
    }
    return timeFormatSampleField;
  }

  private JPanel getEditorPanel() {
    if (editorPanel == null) {
      // The insert label spans row 0, the insert combo and preview row 1, and the tab-size label
      // and spinner row 2, with the spinner indented 40 pixels.
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.gridx = 1;
      gridBagConstraints10.anchor = GridBagConstraints.WEST;
      gridBagConstraints10.fill = GridBagConstraints.NONE;
      gridBagConstraints10.insets = new java.awt.Insets(4, 40, 0, 0);
      gridBagConstraints10.gridy = 2;
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.gridx = 0;
      gridBagConstraints9.anchor = GridBagConstraints.WEST;
      gridBagConstraints9.insets = new java.awt.Insets(4, 0, 0, 0);
      gridBagConstraints9.weighty = 1.0D;
      gridBagConstraints9.gridy = 2;
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridwidth = 2;
      gridBagConstraints8.weightx = 1.0D;
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      gridBagConstraints8.gridy = 0;
      // Because the field is assigned here first, getInsertDateTimeLabel later finds it set and
      // returns this same label instead of making another.
      insertDateTimeLabel = new JLabel();
      insertDateTimeLabel.setText(Messages.get("GeneralPreferenceDialog.insertDateAndTimeLabel")); //$NON-NLS-1$
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.gridwidth = 2;
      gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints7.gridy = 1;
      editorPanel = new JPanel();
      editorPanel.setLayout(new GridBagLayout());
      editorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, Messages.get("GeneralPreferenceDialog.editorTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)), BorderFactory.createEmptyBorder(0, 2, 2, 2))); //$NON-NLS-1$
      editorPanel.add(getTabSizeLabel(), gridBagConstraints9);
      editorPanel.add(getTabSizeSpinner(), gridBagConstraints10);
      editorPanel.add(getInsertDateTimeLabel(), gridBagConstraints8);
      editorPanel.add(getInsertFormatPanel(), gridBagConstraints7);
    }
    return editorPanel;
  }

  private JPanel getNotePanel() {
    if (notePanel == null) {
      // Colour labels sit in column 0, colour buttons in column 1 indented 40 pixels, and an empty
      // spacer in column 2 whose weightx of 1 pushes them left; the thin-border box spans row 2.
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.anchor = GridBagConstraints.WEST;
      gridBagConstraints6.gridwidth = 3;
      gridBagConstraints6.insets = new java.awt.Insets(2, 0, 0, 0);
      gridBagConstraints6.gridy = 2;
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 2;
      gridBagConstraints5.weightx = 1.0D;
      gridBagConstraints5.gridy = 0;
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 1;
      gridBagConstraints4.insets = new java.awt.Insets(4, 40, 0, 0);
      gridBagConstraints4.gridy = 1;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 1;
      gridBagConstraints3.insets = new java.awt.Insets(0, 40, 0, 0);
      gridBagConstraints3.gridy = 0;
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      gridBagConstraints2.weighty = 0.0D;
      gridBagConstraints2.fill = GridBagConstraints.NONE;
      gridBagConstraints2.insets = new java.awt.Insets(4, 0, 0, 0);
      gridBagConstraints2.gridy = 1;
      highlightColorLabel = new JLabel();
      highlightColorLabel.setText(Messages.get("GeneralPreferenceDialog.highlightedColorLabel")); //$NON-NLS-1$
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.gridy = 0;
      alwaysOnTopColorLabel = new JLabel();
      alwaysOnTopColorLabel.setText(Messages.get("GeneralPreferenceDialog.alwaysOnTopColorLabel")); //$NON-NLS-1$
      notePanel = new JPanel();
      notePanel.setLayout(new GridBagLayout());
      notePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, Messages.get("GeneralPreferenceDialog.noteBorderTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)), BorderFactory.createEmptyBorder(0, 2, 2, 2))); //$NON-NLS-1$
      notePanel.add(alwaysOnTopColorLabel, gridBagConstraints1);
      notePanel.add(highlightColorLabel, gridBagConstraints2);
      notePanel.add(getAlwaysOnTopColorButton(), gridBagConstraints3);
      notePanel.add(getHighlightColorButton(), gridBagConstraints4);
      notePanel.add(getColorSpacerPanel(), gridBagConstraints5);
      notePanel.add(getThinBorderCheckBox(), gridBagConstraints6);
    }
    return notePanel;
  }

  private JPanel getColorSpacerPanel() {
    if (colorSpacerPanel == null) {
      colorSpacerPanel = new JPanel();
      colorSpacerPanel.setLayout(new GridBagLayout());
    }
    return colorSpacerPanel;
  }

  private JLabel getTabSizeLabel() {
    if (tabSizeLabel == null) {
      tabSizeLabel = new JLabel();
      tabSizeLabel.setText(Messages.get("GeneralPreferenceDialog.tabSizeLabel")); //$NON-NLS-1$
    }
    return tabSizeLabel;
  }

  private JSpinner getTabSizeSpinner() {
    if (tabSizeSpinner == null) {
      tabSizeSpinner = new JSpinner();
      tabSizeSpinner.setEnabled(false);
    }
    return tabSizeSpinner;
  }

  final ColorIcon getAlwaysOnTopColorChooser() {
    if (alwaysOnTopColor == null) {
      // The icon holds the chosen colour: its fill colour is what applySettings reads, so picking
      // a colour only changes this icon until OK is pressed.
      alwaysOnTopColor = new ColorIcon(20, 11);
      String borderColorString = preferences.get("Note.alwaysOnTopBorderColor", DefaultFormats.defaultAlwaysOnTopBorderColor);
      // The stored text is turned into a colour by DataConverter.parseColor, and applySettings
      // writes it back with DataConverter.formatColor.
      alwaysOnTopColor.setFillColor(DataConverter.parseColor(borderColorString));
    }
    return alwaysOnTopColor;
  }

  private JButton getAlwaysOnTopColorButton() {
    if (alwaysOnTopColorButton == null) {
      alwaysOnTopColorButton = new JButton(getAlwaysOnTopColorChooser());
      alwaysOnTopColorButton.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // The chooser opens on the icon's current colour and follows this dialog's always-on-top
          // state so it is not hidden behind it.
          Color newColor = ColorChooserDialog.showColorDialog(getDialog(), Messages.getString("GeneralPreferenceDialog.alwaysOnTopColorTitle"), getAlwaysOnTopColorChooser().getFillColor(), getDialog().isAlwaysOnTop());
          // A null result leaves the icon's colour unchanged, so nothing is stored by the chooser
          // alone.
          if (newColor != null) getAlwaysOnTopColorChooser().setFillColor(newColor);
        }
      });
    }
    return alwaysOnTopColorButton;
  }

  final ColorIcon getHighlightColorChooser() {
    if (highlightColor == null) {
      highlightColor = new ColorIcon(20, 11);
      // Read the same way as the always-on-top colour, with its own key and default.
      String highlightColorString = preferences.get("Note.highlightActiveBorderColor", DefaultFormats.defaultHighlightActiveBorderColor);
      highlightColor.setFillColor(DataConverter.parseColor(highlightColorString));
    }
    return highlightColor;
  }

  private JButton getHighlightColorButton() {
    if (highlightColorButton == null) {
      highlightColorButton = new JButton(getHighlightColorChooser());
      highlightColorButton.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          Color newColor = ColorChooserDialog.showColorDialog(getDialog(), Messages.getString("GeneralPreferenceDialog.highlightedColorTitle"), getHighlightColorChooser().getFillColor(), getDialog().isAlwaysOnTop());
          // As with the other colour, only a non-null choice replaces the fill, and storing waits
          // for OK.
          if (newColor != null) getHighlightColorChooser().setFillColor(newColor);
        }
      });
    }
    return highlightColorButton;
  }

  final JCheckBox getHighlightActiveCheckBox() {
    if (highlightActiveCheckBox == null) {
      highlightActiveCheckBox = new JCheckBox();
      highlightActiveCheckBox.setText(Messages.get("GeneralPreferenceDialog.highlightActiveNoteLabel")); //$NON-NLS-1$
      highlightActiveCheckBox.setToolTipText(Messages.get("GeneralPreferenceDialog.highlightActiveNoteTooltip")); //$NON-NLS-1$
      // Defaults to false; applySettings stores it on every OK and also uses it to set
      // raise-on-focus for undecorated notes.
      boolean highlightActiveNote = preferences.getBoolean("General.highlightActiveNote", false);
      highlightActiveCheckBox.setSelected(highlightActiveNote);
    }
    return highlightActiveCheckBox;
  }

  private JLabel getInsertDateTimeLabel() {
    if (insertDateTimeLabel == null) {
      insertDateTimeLabel = new JLabel();
      insertDateTimeLabel.setText(Messages.get("GeneralPreferenceDialog.insertDateAndTimeLabel")); //$NON-NLS-1$
    }
    return insertDateTimeLabel;
  }

  private JCheckBox getBackupNoteCheckBox() {
    if (backupNoteCheckBox == null) {
      backupNoteCheckBox = new JCheckBox();
      backupNoteCheckBox.setText(Messages.get("GeneralPreferenceDialog.backupNoteLabel")); //$NON-NLS-1$
      backupNoteCheckBox.setEnabled(false);
    }
    return backupNoteCheckBox;
  }

  private JPanel getInsertFormatPanel() {
    if (insertFormatPanel == null) {
      // The combo and its preview share one row by weight, 0.6 for the combo and 0.4 for the
      // preview.
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.fill = GridBagConstraints.BOTH;
      gridBagConstraints12.insets = new java.awt.Insets(2, 2, 0, 0);
      gridBagConstraints12.weightx = 0.4D;
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.fill = GridBagConstraints.BOTH;
      gridBagConstraints11.insets = new java.awt.Insets(2, 0, 0, 0);
      gridBagConstraints11.weightx = 0.6D;
      insertFormatPanel = new JPanel();
      insertFormatPanel.setLayout(new GridBagLayout());
      insertFormatPanel.add(getInsertFormatCombo(), gridBagConstraints11);
      insertFormatPanel.add(getInsertFormatSample(), gridBagConstraints12);
    }
    return insertFormatPanel;
  }

  final JComboBox getInsertFormatCombo() {
    if (insertFormatCombo == null) {
      insertFormatCombo = new JComboBox();
      insertFormatCombo.setPreferredSize(new Dimension(31, 20));
      // Editable like the date and time combos, but any pattern SimpleDateFormat accepts is added,
      // with no check for date or time fields.
      insertFormatCombo.setEditable(true);
      insertFormatCombo.setToolTipText(Messages.get("GeneralPreferenceDialog.timeAndDateFormatTooltip")); //$NON-NLS-1$
      insertFormatCombo.addItemListener(new java.awt.event.ItemListener() {
        @Override
        public void itemStateChanged(java.awt.event.ItemEvent e) {
          if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            String pattern = (String) insertFormatCombo.getSelectedItem();
            try {
              dateFormatter.applyPattern(pattern);
            } catch (IllegalArgumentException iae) {
              // showInvalidPatternMessage sets a preview only for the date and time combos, so
              // this listener writes the invalid-pattern text into its own preview itself.
              showInvalidPatternMessage(e);
              getInsertFormatSample().setText(Messages.get("GeneralPreferenceDialog.invalidPatternMessage")); //$NON-NLS-1$
              return;
            }
            // An accepted typed pattern has index -1 until it is appended; afterwards it has an
            // index, and applySettings stores it on OK.
            if (insertFormatCombo.getSelectedIndex() < 0) {
              insertFormatCombo.addItem(pattern);
            }
            getInsertFormatSample().setText(dateFormatter.format(sampleDate));
          }
        }
      });
      // The built-ins pair the same style for date and time, SHORT to FULL, in the default locale.
      insertFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).toPattern());
      insertFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)).toPattern());
      insertFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)).toPattern());
      insertFormatCombo.addItem(((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL)).toPattern());
      String insertFormat = preferences.get("Editor.insertDateFormat", DefaultFormats.defaultInsertDateFormat);
      // Selecting the stored insert pattern runs the listener, so the preview is filled when the
      // panel is built.
      insertFormatCombo.setSelectedItem(insertFormat);
    }
    return insertFormatCombo;
  }

  private JTextField getInsertFormatSample() {
    if (insertFormatSampleField == null) {
      insertFormatSampleField = new JTextField();
      insertFormatSampleField.setToolTipText(Messages.get("GeneralPreferenceDialog.timeAndDateFormatSampleTooltip")); //$NON-NLS-1$
      insertFormatSampleField.setEditable(false);
    }
    return insertFormatSampleField;
  }

  private JPanel getBackupPanel() {
    if (backupPanel == null) {
      backupPanel = new JPanel();
      backupPanel.setLayout(new GridBagLayout());
    }
    return backupPanel;
  }

  final JCheckBox getAlwaysOnTopCheckBox() {
    if (alwaysOnTopCheckBox == null) {
      alwaysOnTopCheckBox = new JCheckBox();
      alwaysOnTopCheckBox.setText(Messages.get("GeneralPreferenceDialog.alwaysOnTopLabel")); //$NON-NLS-1$
      alwaysOnTopCheckBox.setToolTipText(Messages.get("GeneralPreferenceDialog.alwaysOnTopTooltip")); //$NON-NLS-1$
      // Defaults to true; on OK a change is stored and NotePreference.modified is called.
      boolean alwaysOnTop = preferences.getBoolean("Note.alwaysOnTop", true);
      alwaysOnTopCheckBox.setSelected(alwaysOnTop);
    }
    return alwaysOnTopCheckBox;
  }

  final void saveProviders() {
    // Collects every table's providers, changed or not, because the store is written in one call
    // with all of them.
    Vector newProviders = new Vector();
    boolean changed = false;
    // The order here, search, social, define, translate, is the order the combined list is built
    // in; by OK the tables already exist because the services tab built them.
    OnlineServiceProviderTable[] tables = new OnlineServiceProviderTable[] { getSearchTable(), getSocialTable(), getDefineTable(), getTranslateTable() };
    for (OnlineServiceProviderTable table : tables) {
      OnlineServiceProviderModel model = table.getProviderModel();
      newProviders.addAll(model.getProviders());
      // Only a model that reports a change updates the registry for its type. Example: if only the
      // define table changed, the registry gets new define providers, yet the store still receives
      // all four lists.
      if (model.isChanged()) {
        AppContext.getProviderRegistry().setProviders(table.getProviderType(), model.getProviders());
        changed = true;
      }
    }
    // Nothing is written to the store when no table changed.
    if (changed) {
      AppContext.getProviderStore().saveProviders(newProviders);
    }
  }

  private OnlineServiceProviderTable getSearchTable() {
    if (searchTable == null) {
      searchTable = new OnlineServiceProviderTable(OnlineServiceProvider.ProviderType.Search);
      // The model starts from the registry's current search providers, and edits stay in the model
      // until saveProviders runs on OK.
      searchTable.setModel(new OnlineServiceProviderModel(AppContext.getProviderRegistry().getProviders(OnlineServiceProvider.ProviderType.Search)));
      // Preferred widths of 50, 200 and 300 set the initial proportions of the first three
      // columns.
      searchTable.getColumnModel().getColumn(0).setPreferredWidth(50);
      searchTable.getColumnModel().getColumn(1).setPreferredWidth(200);
      searchTable.getColumnModel().getColumn(2).setPreferredWidth(300);
      // Single selection lets each button act on one row, the one getSelectedRow returns.
      searchTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      searchTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        // Row 0 stays first: it can be neither moved down nor passed by moving row 1 up.
        @Override
        public void valueChanged(ListSelectionEvent e) {
          boolean hasSelection = searchTable.getSelectedRow() >= 0;
          // Delete needs a selected provider that is not read-only.
          getSearchDeleteButton().setEnabled(hasSelection && !searchTable.getProviderModel().getProvider(searchTable.getSelectedRow()).isReadOnly());
          // Needs a selection that is neither row 0 nor the last row, e.g. rows 1-3 of 5.
          getSearchMoveDownButton().setEnabled(hasSelection && searchTable.getSelectedRow() != searchTable.getRowCount() - 1 && searchTable.getSelectedRow() != 0);
          getSearchMoveUpButton().setEnabled(hasSelection && searchTable.getSelectedRow() > 1);
        }
      });
    }
    return searchTable;
  }

  private OnlineServiceProviderTable getSocialTable() {
    if (socialTable == null) {
      socialTable = new OnlineServiceProviderTable(OnlineServiceProvider.ProviderType.Social);
      socialTable.setModel(new OnlineServiceProviderModel(AppContext.getProviderRegistry().getProviders(OnlineServiceProvider.ProviderType.Social)));
      socialTable.getColumnModel().getColumn(0).setPreferredWidth(50);
      socialTable.getColumnModel().getColumn(1).setPreferredWidth(200);
      socialTable.getColumnModel().getColumn(2).setPreferredWidth(300);
      socialTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      socialTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent event) {
          // row is -1 without a selection, which disables both buttons. Example with 4 rows: row 0
          // enables only Down, row 3 only Up, rows 1 and 2 both.
          int row = socialTable.getSelectedRow();
          getSocialMoveUpButton().setEnabled(row > 0);
          getSocialMoveDownButton().setEnabled(row >= 0 && row < socialTable.getRowCount() - 1);
        }
      });
    }
    return socialTable;
  }

  private OnlineServiceProviderTable getDefineTable() {
    if (defineTable == null) {
      defineTable = new OnlineServiceProviderTable(OnlineServiceProvider.ProviderType.Define);
      defineTable.setModel(new OnlineServiceProviderModel(AppContext.getProviderRegistry().getProviders(OnlineServiceProvider.ProviderType.Define)));
      defineTable.getColumnModel().getColumn(0).setPreferredWidth(50);
      defineTable.getColumnModel().getColumn(1).setPreferredWidth(200);
      defineTable.getColumnModel().getColumn(2).setPreferredWidth(300);
      defineTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      defineTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent event) {
          // Delete needs any selected row here, with no read-only check as the search table has.
          // Example with 3 rows: row 2 enables Delete and Up but not Down.
          int row = defineTable.getSelectedRow();
          getDefineDeleteButton().setEnabled(row >= 0);
          getDefineMoveUpButton().setEnabled(row > 0);
          getDefineMoveDownButton().setEnabled(row >= 0 && row < defineTable.getRowCount() - 1);
        }
      });
    }
    return defineTable;
  }

  private OnlineServiceProviderTable getTranslateTable() {
    if (translateTable == null) {
      translateTable = new OnlineServiceProviderTable(OnlineServiceProvider.ProviderType.Translate);
      translateTable.setModel(new OnlineServiceProviderModel(AppContext.getProviderRegistry().getProviders(OnlineServiceProvider.ProviderType.Translate)));
      translateTable.getColumnModel().getColumn(0).setPreferredWidth(50);
      translateTable.getColumnModel().getColumn(1).setPreferredWidth(200);
      translateTable.getColumnModel().getColumn(2).setPreferredWidth(300);
      translateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      translateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent event) {
          // Same rules as the define table: Delete for any selection, Up from row 1, Down up to
          // the next-to-last row.
          int row = translateTable.getSelectedRow();
          getTranslateDeleteButton().setEnabled(row >= 0);
          getTranslateMoveUpButton().setEnabled(row > 0);
          getTranslateMoveDownButton().setEnabled(row >= 0 && row < translateTable.getRowCount() - 1);
        }
      });
    }
    return translateTable;
  }

  final JCheckBox getLinkDetectCheckBox() {
    if (linkDetectCheckBox == null) {
      linkDetectCheckBox = new JCheckBox();
      linkDetectCheckBox.setText(Messages.get("GeneralPreferenceDialog.enableLinkDetectionLabel")); //$NON-NLS-1$
      linkDetectCheckBox.setToolTipText(Messages.get("GeneralPreferenceDialog.enableLinkDetectionTooltip")); //$NON-NLS-1$
      // Defaults to true; applySettings stores it and passes it to GNoteEditorKit on every OK.
      linkDetectCheckBox.setSelected(preferences.getBoolean("Editor.detectHyperlink", true));
    }
    return linkDetectCheckBox;
  }

  private JPanel getEditorTabPanel() {
    if (editorTabPanel == null) {
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      // The link box fills row 0 across the width, and the spacer in row 1 takes the spare height.
      gridBagConstraints11.gridx = 0;
      gridBagConstraints11.weighty = 1.0D;
      gridBagConstraints11.gridy = 1;
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.gridx = 0;
      gridBagConstraints10.anchor = GridBagConstraints.WEST;
      gridBagConstraints10.weightx = 1.0D;
      gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints10.gridy = 0;
      editorTabPanel = new JPanel();
      editorTabPanel.setLayout(new GridBagLayout());
      editorTabPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
      editorTabPanel.add(getLinkDetectPanel(), gridBagConstraints10);
      editorTabPanel.add(getLinkSpacerPanel(), gridBagConstraints11);
    }
    return editorTabPanel;
  }

  private JPanel getLinkDetectPanel() {
    if (linkDetectPanel == null) {
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      gridBagConstraints13.gridx = 1;
      gridBagConstraints13.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints13.gridy = 0;
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.gridx = 0;
      gridBagConstraints12.weightx = 1.0D;
      gridBagConstraints12.anchor = GridBagConstraints.WEST;
      gridBagConstraints12.gridy = 0;
      linkDetectLabel = new JLabel();
      linkDetectLabel.setText(Messages.get("GeneralPreferenceDialog.configureLinkDetectionLabel")); //$NON-NLS-1$
      linkDetectPanel = new JPanel();
      linkDetectPanel.setLayout(new GridBagLayout());
      linkDetectPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Messages.get("GeneralPreferenceDialog.linkDetectionTitle")), BorderFactory.createEmptyBorder(2, 2, 2, 2))); //$NON-NLS-1$
      linkDetectPanel.add(linkDetectLabel, gridBagConstraints12);
      linkDetectPanel.add(getConfigureLinkButton(), gridBagConstraints13);
    }
    return linkDetectPanel;
  }

  private JPanel getLinkSpacerPanel() {
    if (linkSpacerPanel == null) {
      linkSpacerPanel = new JPanel();
      linkSpacerPanel.setLayout(new GridBagLayout());
    }
    return linkSpacerPanel;
  }

  private JButton getConfigureLinkButton() {
    if (configureLinkButton == null) {
      configureLinkButton = new JButton();
      configureLinkButton.setText(Messages.get("GeneralPreferenceDialog.configureLinkDetectionAction")); //$NON-NLS-1$
      // Outside macOS the button is made as tall as the repository field, like the two repository
      // buttons; this calls getRepositoryField, which creates the field and reads the path if it
      // does not exist yet.
      if (!AppContext.isMacOs()) {
        Dimension d = configureLinkButton.getPreferredSize();
        d.height = getRepositoryField().getPreferredSize().height;
        configureLinkButton.setPreferredSize(d);
      }
      configureLinkButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionevent) {
          // Uses the dialog field directly; it is set by then, because the button can only be
          // clicked inside the shown dialog. The settings dialog copies the always-on-top state
          // and is centred on this one.
          LinkDetectionSettingsDialog linkSettings = new LinkDetectionSettingsDialog(dialog);
          linkSettings.setAlwaysOnTop(dialog.isAlwaysOnTop());
          linkSettings.setLocationRelativeTo(dialog);
          linkSettings.setVisible(true);
        }
      });
    }
    return configureLinkButton;
  }

  /**
   * Disposes without applying anything, so every edit made in the dialog is dropped. The
   * constructor is private, so only the closeAction field creates one.
   */
  final class CloseAction extends AbstractAction {
    private PreferencesDialog preferencesDialog;

    private CloseAction() {
      super();
      // Keeps the outer instance so actionPerformed can reach its dialog field.
      preferencesDialog = PreferencesDialog.this;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
      // getDialog has set the field before Cancel or Escape can fire; disposing ends the modal
      // wait in showDialog.
      preferencesDialog.dialog.dispose();
    }
  }

  final JCheckBox getThinBorderCheckBox() {
    if (thinBorderCheckBox == null) {
      thinBorderCheckBox = new JCheckBox();
      thinBorderCheckBox.setText(Messages.get("GeneralPreferenceDialog.useThinBorder")); //$NON-NLS-1$
      // Defaults to true; applySettings stores it and turns it into FadingDialog.sizeMode.
      thinBorderCheckBox.setSelected(preferences.getBoolean("Note.highlightUseThinBorder", true));
    }
    return thinBorderCheckBox;
  }

  private JPanel getRepositoryPanel() {
    if (repositoryPanel == null) {
      GridBagConstraints gbc_storageModeLabel = new GridBagConstraints();
      // The path field spans both columns of row 0; row 1 has the mode label at the left and the
      // buttons at the right.
      gbc_storageModeLabel.gridx = 0;
      gbc_storageModeLabel.anchor = GridBagConstraints.NORTHWEST;
      gbc_storageModeLabel.gridy = 1;

      GridBagConstraints gbc_repositoryField = new GridBagConstraints();
      gbc_repositoryField.fill = GridBagConstraints.HORIZONTAL;
      gbc_repositoryField.gridy = 0;
      gbc_repositoryField.weightx = 1.0F;
      gbc_repositoryField.anchor = GridBagConstraints.WEST;
      gbc_repositoryField.gridwidth = 2;
      gbc_repositoryField.gridx = 0;
      repositoryPanel = new JPanel();
      repositoryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Messages.get("GeneralPreferenceDialog.repositoryLocationTitle")), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      repositoryPanel.setLayout(new GridBagLayout());
      storageModeLabel = new StorageModeLabel();
      // The label starts from the static activeStorageMode, so after a move or a switch a later
      // dialog shows that mode again.
      storageModeLabel.setMode(PreferencesDialog.activeStorageMode);
      GridBagConstraints gbc_repositoryButtonPanel = new GridBagConstraints();
      gbc_repositoryButtonPanel.gridx = 1;
      gbc_repositoryButtonPanel.anchor = GridBagConstraints.EAST;
      gbc_repositoryButtonPanel.insets = new Insets(2, 0, 0, 0);
      gbc_repositoryButtonPanel.gridy = 1;
      repositoryPanel.add(getRepositoryField(), gbc_repositoryField);
      repositoryPanel.add(getRepositoryButtonPanel(), gbc_repositoryButtonPanel);
      repositoryPanel.add(storageModeLabel, gbc_storageModeLabel);
    }
    return repositoryPanel;
  }

  /**
   * The first call in the JVM reads the repository path from AppContext into the static cache.
   * Later dialogs show the cached value, which applySettings replaces after a move, a switch or a
   * restore of the default path. The
   * field cannot be edited, so only the two repository buttons change its text.
   */
  final JTextField getRepositoryField() {
    if (repositoryField == null) {
      repositoryField = new JTextField();
      repositoryField.setEditable(false);
      if (cachedRepositoryPath == null) {
        cachedRepositoryPath = AppContext.getRepositoryPath();
      }
      repositoryField.setText(cachedRepositoryPath);
    }
    return repositoryField;
  }

  private JButton getChangeRepositoryButton() {
    if (changeRepositoryButton == null) {
      changeRepositoryButton = new JButton();
      changeRepositoryButton.setText(Messages.get("GeneralPreferenceDialog.changeRepositoryAction")); //$NON-NLS-1$
      if (!AppContext.isMacOs()) {
        Dimension d = changeRepositoryButton.getPreferredSize();
        d.height = getRepositoryField().getPreferredSize().height;
        changeRepositoryButton.setPreferredSize(d);
      }
      changeRepositoryButton.addActionListener(new ChangeRepositoryListener());
    }
    return changeRepositoryButton;
  }

  /**
   * Lets the user pick a repository directory and records whether it is to be moved or switched
   * to. Nothing happens on disk until OK.
   */
  private final class ChangeRepositoryListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
      // The chooser opens at the path currently shown, which may be a pending choice not yet
      // applied.
      ExtFileChooser dirDialog = new ExtFileChooser(getRepositoryField().getText());
      dirDialog.setAlwaysOnTop(true);

      // Only directories can be chosen; the repository file name is added to the chosen directory
      // further down.
      dirDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (dirDialog.showOpenDialog(getDialog()) == JFileChooser.APPROVE_OPTION) {
        File selectedRepository = dirDialog.getSelectedFile();

        // Choosing the default directory needs no mode: the mode is cleared, and on OK
        // applySettings restores the default.
        if (new File(AppContext.getDefaultRepositoryPath()).equals(selectedRepository)) {
          getRepositoryField().setText(selectedRepository.getAbsolutePath());
          storageModeLabel.setMode(null);
        } else {
          RepositoryModifierDialog dialog = new RepositoryModifierDialog(getDialog());
          // DOCUMENT_MODAL blocks the preferences dialog while the mode dialog is shown, so
          // getMode below is read only after the user has answered.
          dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
          dialog.setAlwaysOnTop(getDialog().isAlwaysOnTop());
          dialog.pack();
          dialog.setLocationRelativeTo(null);
          dialog.setVisible(true);

          // The existence checks look for the repository file inside the chosen directory, not for
          // the directory itself.
          File repositoryFile = new File(selectedRepository, AppPaths.repositoryFileName);
          int result;
          // A cancelled mode dialog has no mode: nothing changes.
          if (dialog.getMode() == null) {
            return;
          }

          switch (dialog.getMode()) {
          // Moving into a directory that already holds a repository file asks first; any answer
          // but Yes keeps the previous choice.
          case Move:
            if (repositoryFile.exists()) {
              result = OptionPaneDialogs.showYesNoCancel(
                  (Component) getDialog(),
                  (Object) Messages.getString("GeneralPreferenceDialog.repositoryAlreadyExistsMessage"),
                  Messages.getString("GeneralPreferenceDialog.repositoryAlreadyExistsTitle"),
                  JOptionPane.YES_OPTION,
                  getDialog().isAlwaysOnTop());

              if (result != JOptionPane.YES_OPTION) {
                return;
              }
            }
            break;
          // Switching to a directory without a repository file asks whether to create one; any
          // answer but Yes keeps the previous choice.
          case Switch:
            if (!repositoryFile.exists()) {
              result = OptionPaneDialogs.showYesNoCancel(
                  (Component) getDialog(),
                  (Object) Messages.getString("GeneralPreferenceDialog.repositoryDoesNotExistsMessage"),
                  Messages.getString("GeneralPreferenceDialog.repositoryCreateTitle"),
                  JOptionPane.YES_OPTION,
                  getDialog().isAlwaysOnTop());
              if (result != JOptionPane.YES_OPTION) {
                return;
              }
            }
            break;
          // Any other mode leaves the field and the label unchanged.
          default:
            return;
          }
          // Only now is the pending choice shown; the move or switch itself is done by
          // applySettings on OK.
          getRepositoryField().setText(selectedRepository.getAbsolutePath());
          storageModeLabel.setMode(dialog.getMode());
        }
      }
    }
  }

  private JButton getRestoreDefaultButton() {
    if (restoreDefaultButton == null) {
      restoreDefaultButton = new JButton();
      restoreDefaultButton.setText(Messages.get("Common.restoreDefaultAction")); //$NON-NLS-1$
      if (!AppContext.isMacOs()) {
        Dimension d = restoreDefaultButton.getPreferredSize();
        d.height = getRepositoryField().getPreferredSize().height;
        restoreDefaultButton.setPreferredSize(d);
      }
      restoreDefaultButton.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Resetting to the default path also clears the storage mode, matching the directory
          // chooser's handling of that path. applySettings then takes the default-path branch and
          // calls restoreDefault.
          getRepositoryField().setText(AppContext.getDefaultRepositoryPath());
          // With the mode cleared, the default-path branch in applySettings runs even if the path
          // had been moved or switched before.
          storageModeLabel.setMode(null);
        }
      });
    }
    return restoreDefaultButton;
  }

  private JPanel getRepositoryButtonPanel() {
    if (repositoryButtonPanel == null) {
      GridLayout gridLayout = new GridLayout();
      gridLayout.setRows(1);
      gridLayout.setHgap(4);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      // A one-row GridLayout gives the change and restore buttons equal widths with a 4-pixel gap.
      gridBagConstraints.gridx = -1;
      gridBagConstraints.gridy = -1;
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      gridBagConstraints14.anchor = GridBagConstraints.WEST;
      gridBagConstraints14.insets = new java.awt.Insets(0, 2, 0, 0);
      gridBagConstraints14.gridx = -1;
      gridBagConstraints14.gridy = -1;
      gridBagConstraints14.fill = GridBagConstraints.VERTICAL;
      repositoryButtonPanel = new JPanel();
      repositoryButtonPanel.setLayout(gridLayout);
      repositoryButtonPanel.add(getChangeRepositoryButton(), null);
      repositoryButtonPanel.add(getRestoreDefaultButton(), null);
    }
    return repositoryButtonPanel;
  }

  /**
   * Shows the pending repository operation as "* " followed by the mode's toString, or empty text
   * when there is none.
   */
  final class StorageModeLabel extends JLabel {

    private RepositoryOperation mode;

    private StorageModeLabel() {
    }

    final void setMode(RepositoryOperation newMode) {
      // The mode is stored separately from the text, so getMode never has to parse the label.
      mode = newMode;
      if (newMode == null) {
        setText("");
      } else {
        setText("* " + newMode.toString());
      }
    }

    final RepositoryOperation getMode() {
      return mode;
    }
  }

  final JCheckBox getSmallerRollUpCheckBox() {
    if (smallerRollUpCheckBox == null) {
      smallerRollUpCheckBox = new JCheckBox();
      smallerRollUpCheckBox.setText(Messages.get("GeneralPreferenceDialog.smallerRollUpLabel")); //$NON-NLS-1$
      smallerRollUpCheckBox.setToolTipText(Messages.get("GeneralPreferenceDialog.smallerRollUpTooltip")); //$NON-NLS-1$
      // Defaults to false; applySettings stores it and copies it to
      // FadingDialog.widthFollowsMinimum on every OK.
      boolean alwaysRollWidth = preferences.getBoolean("Note.alwaysRollWidth", false);
      smallerRollUpCheckBox.setSelected(alwaysRollWidth);
    }
    return smallerRollUpCheckBox;
  }

  final JCheckBox getUseSystemDropShadowCheckBox() {
    if (useSystemDropShadowCheckBox == null) {
      useSystemDropShadowCheckBox = new JCheckBox(Messages.get("GeneralPreferenceDialog.chckbxUseSystemLibrary.text")); //$NON-NLS-1$
      useSystemDropShadowCheckBox.setToolTipText(Messages.get("GeneralPreferenceDialog.chckbxUseSystemDropShadow.toolTipText")); //$NON-NLS-1$
      boolean useSystemDropShadow = preferences.getBoolean("Note.useSystemDropShadow", false);
      useSystemDropShadowCheckBox.setSelected(useSystemDropShadow);
      // Hidden from view, but applySettings still compares it with the stored value; since the
      // user cannot toggle it, it stays at the stored value.
      useSystemDropShadowCheckBox.setVisible(false);
    }
    return useSystemDropShadowCheckBox;
  }

  private JPanel getFillerPanel() {
    if (fillerPanel == null) {
      fillerPanel = new JPanel();
    }
    return fillerPanel;
  }

  final JCheckBox getRemoveFromTaskSwitcherCheckBox() {
    if (removeFromTaskSwitcherCheckBox == null) {
      removeFromTaskSwitcherCheckBox = new JCheckBox(Messages.get("GeneralPreferenceDialog.chckbxRemoveFromTaskSwitcher.text")); //$NON-NLS-1$
      removeFromTaskSwitcherCheckBox.setToolTipText(Messages.get("GeneralPreferenceDialog.chckbxRemoveFromTaskSwitcher.toolTipText")); //$NON-NLS-1$
      // Defaults to true; a change on OK is stored and asks for a restart.
      boolean removeFromTaskSwitcher = preferences.getBoolean("Note.removeNoteFromTaskSwitcher", true);
      removeFromTaskSwitcherCheckBox.setSelected(removeFromTaskSwitcher);
    }
    return removeFromTaskSwitcherCheckBox;
  }

  final KeyBindingsPanel getKeysPanel() {
    if (keysPanel == null) {
      // Built with the shared preferences node; OkListener calls its saveSettings before
      // applySettings runs.
      keysPanel = new KeyBindingsPanel(preferences);
      keysPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    }
    return keysPanel;
  }

  /**
   * Most settings are compared with their stored value and written only on a difference, which may
   * set one of three flags: settingsChanged for changes needing a restart, formatChanged for date
   * display, borderColorChanged for the always-on-top colour. Some are written on every call. Near
   * the end the order matters: formats are set before the title refresh, Preferences2 is saved
   * before the repository step, and providers are saved last.
   */
  private void applySettings(ActionEvent event) {
    boolean formatChanged = false;
    boolean borderColorChanged = false;
    boolean nativeDecoration = preferences.getBoolean("General.showNativeDecoration", false);
    if (nativeDecoration != getNativeDecorationCheckBox().isSelected()) {
      preferences.putBoolean("General.showNativeDecoration", getNativeDecorationCheckBox().isSelected());
      settingsChanged = true;
    }
    String lafName = preferences.get("General.lookAndFeel", UIManager.getLookAndFeel().getClass().getName());
    // Example: with combo index 1, the class name of installedLookAndFeels[1] is compared with the
    // stored name; a mismatch stores the new class and asks for a restart.
    if (!lafName.equals(installedLookAndFeels[getLookAndFeelCombo().getSelectedIndex()].getClassName())) {
      preferences.put("General.lookAndFeel", installedLookAndFeels[getLookAndFeelCombo().getSelectedIndex()].getClassName());
      settingsChanged = true;
    }
    String activeLocale = preferences.get("General.locale", null);
    // Index 0 means automatic: the stored locale is removed, and a restart is asked for only if a
    // locale had been stored.
    if (getLanguageCombo().getSelectedIndex() == 0) {
      preferences.remove("General.locale");
      if (activeLocale != null) {
        settingsChanged = true;
      }
    } else if (activeLocale == null || activeLocale != null && !activeLocale.equals(availableLocales[getLanguageCombo().getSelectedIndex() - 1].toString())) {
      // Item i + 1 maps to availableLocales[i]; the JVM default locale is changed at once, as well
      // as being stored.
      Locale.setDefault(availableLocales[getLanguageCombo().getSelectedIndex() - 1]);
      preferences.put("General.locale", availableLocales[getLanguageCombo().getSelectedIndex() - 1].toString());
      settingsChanged = true;
    }
    preferences.putBoolean("General.highlightActiveNote", getHighlightActiveCheckBox().isSelected());
    Preferences2.getInstance().putBoolean("General.autoCheckUpdates", getCheckUpdateCheckBox().isSelected());
    // The stored pattern is compared first, so an unchanged pattern does not set formatChanged and
    // cause the title refresh below.
    if (getDateFormatCombo().getSelectedIndex() >= 0
        && !preferences.get("General.noteDateFormat", DefaultFormats.defaultDateFormat).equals((String) getDateFormatCombo().getSelectedItem())) {
      preferences.put("General.noteDateFormat", (String) getDateFormatCombo().getSelectedItem());
      formatChanged = true;
    }
    if (getTimeFormatCombo().getSelectedIndex() >= 0
        && !preferences.get("General.noteTimeFormat", DefaultFormats.defaultTimeFormat).equals((String) getTimeFormatCombo().getSelectedItem())) {
      preferences.put("General.noteTimeFormat", (String) getTimeFormatCombo().getSelectedItem());
      formatChanged = true;
    }
    // A change of the display-time box also counts as a format change, because it changes which
    // pattern is set below.
    boolean displayTime = preferences.getBoolean("General.noteDisplayTime", true);
    if (displayTime != getDisplayCreationTimeCheckBox().isSelected()) {
      preferences.putBoolean("General.noteDisplayTime", getDisplayCreationTimeCheckBox().isSelected());
      formatChanged = true;
    }
    if (getDisplayCreationTimeCheckBox().isSelected()) {
      String noteDateFormat = preferences.get("General.noteDateFormat", DefaultFormats.defaultDateFormat);
      String noteTimeFormat = preferences.get("General.noteTimeFormat", DefaultFormats.defaultTimeFormat);
      // Example: with date pattern P and time pattern T, the combined pattern is P, a space, then
      // T, and T is also set as the time pattern on its own.
      Formats.setPattern(noteDateFormat + " " + noteTimeFormat);
      Formats.setTimePattern(noteTimeFormat);
    } else {
      // Without the time, the stored date pattern is used, so only an accepted pattern is applied.
      Formats.setPattern(preferences.get("General.noteDateFormat", DefaultFormats.defaultDateFormat));
    }
    // Raise-on-focus follows the highlight box only when FadingDialog reports no decoration.
    if (!FadingDialog.isDecorated()) {
      FadingDialog.setRaiseOnFocus(getHighlightActiveCheckBox().isSelected());
    }
    // The insert pattern is written on every OK when it has an index, with no comparison; a
    // rejected pattern has index -1 and leaves the stored one.
    if (getInsertFormatCombo().getSelectedIndex() >= 0) {
      preferences.put("Editor.insertDateFormat", (String) getInsertFormatCombo().getSelectedItem());
    }
    boolean alwaysOnTop = preferences.getBoolean("Note.alwaysOnTop", true);
    if (getAlwaysOnTopCheckBox().isSelected() != alwaysOnTop) {
      preferences.putBoolean("Note.alwaysOnTop", getAlwaysOnTopCheckBox().isSelected());
      // NotePreference is told only when the always-on-top setting actually changed.
      NotePreference.modified();
    }
    boolean useSimpleDate = preferences.getBoolean("General.useSimpleDate", true);
    if (getSimpleDateCheckBox().isSelected() != useSimpleDate) {
      preferences.putBoolean("General.useSimpleDate", getSimpleDateCheckBox().isSelected());
      formatChanged = true;
    }
    // Only the always-on-top colour is compared; the highlight colour and border width set no flag
    // but still reach the live fields below.
    if (!DataConverter.parseColor(preferences.get("Note.alwaysOnTopBorderColor", DefaultFormats.defaultAlwaysOnTopBorderColor)).equals(getAlwaysOnTopColorChooser().getFillColor())) {
      borderColorChanged = true;
    }
    // Both colours and the thin-border flag are written on every OK, even when unchanged.
    preferences.put("Note.alwaysOnTopBorderColor", DataConverter.formatColor(getAlwaysOnTopColorChooser().getFillColor()));
    preferences.put("Note.highlightActiveBorderColor", DataConverter.formatColor(getHighlightColorChooser().getFillColor()));
    preferences.putBoolean("Note.highlightUseThinBorder", getThinBorderCheckBox().isSelected());
    // The live FadingDialog fields are set directly, so open notes use the new colours on their next
    // repaint or update.
    FadingDialog.focusColor = getAlwaysOnTopColorChooser().getFillColor();
    FadingDialog.inactiveColor = getHighlightColorChooser().getFillColor();
    // 1 for a thin highlight border, 2 otherwise
    FadingDialog.sizeMode = (byte) (getThinBorderCheckBox().isSelected() ? 1 : 2);
    preferences.putBoolean("Note.alwaysRollWidth", getSmallerRollUpCheckBox().isSelected());
    // Written to the live field as well as stored, so notes pick it up without a restart.
    FadingDialog.widthFollowsMinimum = getSmallerRollUpCheckBox().isSelected();
    boolean useSystemDropShadow = preferences.getBoolean("Note.useSystemDropShadow", false);
    if (useSystemDropShadow != getUseSystemDropShadowCheckBox().isSelected()) {
      preferences.putBoolean("Note.useSystemDropShadow", getUseSystemDropShadowCheckBox().isSelected());
      settingsChanged = true;
    }
    boolean removeFromTaskSwitcher = preferences.getBoolean("Note.removeNoteFromTaskSwitcher", true);
    if (removeFromTaskSwitcher != getRemoveFromTaskSwitcherCheckBox().isSelected()) {
      preferences.putBoolean("Note.removeNoteFromTaskSwitcher", getRemoveFromTaskSwitcherCheckBox().isSelected());
      settingsChanged = true;
    }
    // Runs once for any mix of date pattern, time pattern, display-time or simple-date changes,
    // since each of those only sets this flag.
    if (formatChanged) {
      controller.clearDateFormatCaches();
      NoteWindowController.updateAllTitleDates();
      noteManager.release();
    }
    // This can run NoteWindowController.updateAllTitleDates a second time when both flags are set.
    if (borderColorChanged) {
      NoteWindowController.updateAllTitleDates();
    }
    // Stored and passed to the editor kit on every OK, so link detection follows the box at once.
    preferences.putBoolean("Editor.detectHyperlink", getLinkDetectCheckBox().isSelected());
    GNoteEditorKit.setLinkDetectionEnabled(getLinkDetectCheckBox().isSelected());
    // Saves Preferences2, which holds the update-check flag written above, before the repository
    // step runs.
    Preferences2.getInstance().save();
    // Apply a pending repository change
    RepositoryManager repositoryManager = new RepositoryManager();
    // The field holds the pending path: the cached one, a chooser pick, or the default.
    String repositoryPath = getRepositoryField().getText();
    // The default path takes precedence over any mode: restoreDefault runs on every OK while the
    // field shows the default, even when nothing changed, and this branch does not set
    // settingsChanged.
    if (repositoryPath.equals(AppContext.getDefaultRepositoryPath())) {
      repositoryManager.restoreDefault();
      activeStorageMode = null;
      cachedRepositoryPath = repositoryPath;
    } else if (storageModeLabel.getMode() != null
        && (!repositoryPath.equals(cachedRepositoryPath) || storageModeLabel.getMode() != activeStorageMode)) {
      // Reached only with a mode set and either a new path or a new mode compared with the static
      // cache. Example: Move to the path already moved to leaves everything alone, while Switch to
      // that same path runs again.
      File directory = new File(repositoryPath);
      // The directory and any missing parents are created before the move or switch.
      if (!directory.exists()) {
        directory.mkdirs();
      }
      switch (storageModeLabel.getMode()) {
      case Move:
        repositoryManager.moveRepositoryTo(directory);
        break;
      case Switch:
        repositoryManager.switchRepositoryTo(directory);
        break;
      default:
        break;
      }
      // The statics record the result, so the next dialog shows this path and mode and does not
      // repeat the operation.
      activeStorageMode = storageModeLabel.getMode();
      cachedRepositoryPath = repositoryPath;
      settingsChanged = true;
    }
    // Providers are saved last, after the preferences and the repository step.
    saveProviders();
  }

  private void showInvalidPatternMessage(ItemEvent event) {
    String message;
    // The message and the preview that receives the invalid-pattern text are chosen by the combo
    // that fired the event. Any other source, here only the insert combo, gets the combined
    // date-and-time message and sets its own preview.
    if (event.getSource() == getDateFormatCombo()) {
      message = Messages.get("GeneralPreferenceDialog.invalidDatePatternMessage"); //$NON-NLS-1$
      getDateFormatSample().setText(Messages.get("GeneralPreferenceDialog.invalidPatternMessage")); //$NON-NLS-1$
    } else if (event.getSource() == getTimeFormatCombo()) {
      message = Messages.get("GeneralPreferenceDialog.invalidTimePatternMessage"); //$NON-NLS-1$
      getTimeFormatSample().setText(Messages.get("GeneralPreferenceDialog.invalidPatternMessage")); //$NON-NLS-1$
    } else {
      message = Messages.get("GeneralPreferenceDialog.invalidDateAndTimePatternMessage"); //$NON-NLS-1$
    }
    // The error box follows this dialog's always-on-top state so it appears in front of it.
    OptionPaneDialogs.showMessage(
                                  getDialog(), message, Messages.get("GeneralPreferenceDialog.invalidPatternMessage"), JOptionPane.ERROR_MESSAGE, getDialog().isAlwaysOnTop()); //$NON-NLS-1$
  }

  /**
   * One tab per provider type: the table with its buttons at the right. Social providers can
   * only be switched on or off and reordered.
   */
  private JTabbedPane getServicesTabs() {
    // Each call builds a new tabbed pane; getMainTabs calls it once, inside its lazy block, so the
    // buttons get their listeners only once.
    JTabbedPane servicesTabs = new JTabbedPane();
    servicesTabs.addTab(Messages.get("GeneralPreferenceDialog.svcSearchTitle"), createProviderPanel(getSearchTable(), getSearchDeleteButton(), getSearchMoveUpButton(), getSearchMoveDownButton()));
    servicesTabs.addTab(Messages.get("GeneralPreferenceDialog.svcDefineTitle"), createProviderPanel(getDefineTable(), getDefineDeleteButton(), getDefineMoveUpButton(), getDefineMoveDownButton()));
    servicesTabs.addTab(Messages.get("GeneralPreferenceDialog.svcTranslateTitle"), createProviderPanel(getTranslateTable(), getTranslateDeleteButton(), getTranslateMoveUpButton(), getTranslateMoveDownButton()));
    servicesTabs.addTab(Messages.get("GeneralPreferenceDialog.svcSocialTitle"), createProviderPanel(getSocialTable(), null, getSocialMoveUpButton(), getSocialMoveDownButton()));
    return servicesTabs;
  }

  /**
   * A null delete button means the table gets neither Add nor Delete.
   */
  private JPanel createProviderPanel(OnlineServiceProviderTable table, JButton deleteButton, JButton upButton, JButton downButton) {
    // One listener per table serves all of that table's buttons and tells them apart by action
    // command.
    ProviderButtonListener listener = new ProviderButtonListener(table);
    // GridLayout(0, 1) stacks the buttons in one column with 4-pixel gaps; placing that column at
    // the NORTH of a BorderLayout keeps the buttons at their preferred height.
    JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
    if (deleteButton != null) {
      JButton addButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcAdd.text")); //$NON-NLS-1$
      addButton.setActionCommand("Add");
      addButton.addActionListener(listener);
      buttons.add(addButton);
      deleteButton.addActionListener(listener);
      buttons.add(deleteButton);
    }
    upButton.addActionListener(listener);
    downButton.addActionListener(listener);
    buttons.add(upButton);
    buttons.add(downButton);
    JPanel buttonColumn = new JPanel(new BorderLayout());
    buttonColumn.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
    buttonColumn.add(buttons, BorderLayout.NORTH);
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    // The table goes in a scroll pane in the centre so long provider lists scroll while the button
    // column stays put.
    panel.add(new JScrollPane(table), BorderLayout.CENTER);
    panel.add(buttonColumn, BorderLayout.EAST);
    return panel;
  }

  /**
   * Runs the "Add", "Del", "Up" and "Down" commands of one table's buttons on its model. A moved
   * row stays selected.
   */
  private final class ProviderButtonListener implements ActionListener {
    private final OnlineServiceProviderTable table;

    ProviderButtonListener(OnlineServiceProviderTable table) {
      this.table = table;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
      OnlineServiceProviderModel model = table.getProviderModel();
      // The row is read before any change. Del and the moves use it as is; the table listeners
      // enable those buttons only when a row is selected.
      int row = table.getSelectedRow();
      if ("Add".equals(e.getActionCommand())) {
        // The provider editor is modal to this dialog and is told the table's provider type before
        // it is shown.
        OnlineServiceProviderDialog editor = new OnlineServiceProviderDialog(getDialog());
        editor.setTitle(Messages.get("OnlineServiceProviderDialog.editProvider.title")); //$NON-NLS-1$
        editor.setProviderType(table.getProviderType());
        editor.setLocationRelativeTo(getDialog());
        editor.setVisible(true);
        // Only a non-null provider from the editor is added to the model; the change reaches the
        // registry and store only on OK.
        if (editor.getServiceProvider() != null) {
          model.addProvider(editor.getServiceProvider());
        }
      } else if ("Del".equals(e.getActionCommand())) {
        model.removeProvider(row);
      } else {
        // Example: row 2 with Up moves the provider to row 1 and selects row 1, which fires the
        // table's selection listener and updates which buttons are enabled.
        int target = "Up".equals(e.getActionCommand()) ? row - 1 : row + 1;
        model.moveProvider(row, target);
        table.getSelectionModel().setSelectionInterval(target, target);
      }
    }
  }

  /**
   * Starts disabled until a selection enables it; "Del" is the command ProviderButtonListener
   * matches.
   */
  private JButton getSearchDeleteButton() {
    if (searchDeleteButton == null) {
      searchDeleteButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcDelete.text")); //$NON-NLS-1$
      searchDeleteButton.setEnabled(false);
      searchDeleteButton.setActionCommand("Del");
    }
    return searchDeleteButton;
  }

  /**
   * Starts disabled; "Down" sends the selected row to the next index in ProviderButtonListener.
   */
  private JButton getSearchMoveDownButton() {
    if (searchMoveDownButton == null) {
      searchMoveDownButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcMoveDown.text")); //$NON-NLS-1$
      searchMoveDownButton.setEnabled(false);
      searchMoveDownButton.setActionCommand("Down");
    }
    return searchMoveDownButton;
  }

  /**
   * Starts disabled; "Up" sends the selected row to the previous index.
   */
  private JButton getSearchMoveUpButton() {
    if (searchMoveUpButton == null) {
      searchMoveUpButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcMoveUp.text")); //$NON-NLS-1$
      searchMoveUpButton.setEnabled(false);
      searchMoveUpButton.setActionCommand("Up");
    }
    return searchMoveUpButton;
  }

  /**
   * The social table's buttons use the same commands, and its listener enables them by the plain
   * first-and-last-row rules.
   */
  private JButton getSocialMoveDownButton() {
    if (socialMoveDownButton == null) {
      socialMoveDownButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcMoveDown.text")); //$NON-NLS-1$
      socialMoveDownButton.setEnabled(false);
      socialMoveDownButton.setActionCommand("Down");
    }
    return socialMoveDownButton;
  }

  private JButton getSocialMoveUpButton() {
    if (socialMoveUpButton == null) {
      socialMoveUpButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcMoveUp.text")); //$NON-NLS-1$
      socialMoveUpButton.setEnabled(false);
      socialMoveUpButton.setActionCommand("Up");
    }
    return socialMoveUpButton;
  }

  /**
   * The define buttons follow the same pattern: disabled at first, enabled by the define table's
   * selection listener.
   */
  private JButton getDefineDeleteButton() {
    if (defineDeleteButton == null) {
      defineDeleteButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcDelete.text")); //$NON-NLS-1$
      defineDeleteButton.setEnabled(false);
      defineDeleteButton.setActionCommand("Del");
    }
    return defineDeleteButton;
  }

  private JButton getDefineMoveDownButton() {
    if (defineMoveDownButton == null) {
      defineMoveDownButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcMoveDown.text")); //$NON-NLS-1$
      defineMoveDownButton.setEnabled(false);
      defineMoveDownButton.setActionCommand("Down");
    }
    return defineMoveDownButton;
  }

  private JButton getDefineMoveUpButton() {
    if (defineMoveUpButton == null) {
      defineMoveUpButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcMoveUp.text")); //$NON-NLS-1$
      defineMoveUpButton.setEnabled(false);
      defineMoveUpButton.setActionCommand("Up");
    }
    return defineMoveUpButton;
  }

  /**
   * The translate buttons set the same commands and the same disabled start as the others.
   */
  private JButton getTranslateDeleteButton() {
    if (translateDeleteButton == null) {
      translateDeleteButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcDelete.text")); //$NON-NLS-1$
      translateDeleteButton.setActionCommand("Del");
      translateDeleteButton.setEnabled(false);
    }
    return translateDeleteButton;
  }

  private JButton getTranslateMoveDownButton() {
    if (translateMoveDownButton == null) {
      translateMoveDownButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcMoveDown.text")); //$NON-NLS-1$
      translateMoveDownButton.setActionCommand("Down");
      translateMoveDownButton.setEnabled(false);
    }
    return translateMoveDownButton;
  }

  private JButton getTranslateMoveUpButton() {
    if (translateMoveUpButton == null) {
      translateMoveUpButton = new JButton(Messages.get("GeneralPreferenceDialog.btnSvcMoveUp.text")); //$NON-NLS-1$
      translateMoveUpButton.setActionCommand("Up");
      translateMoveUpButton.setEnabled(false);
    }
    return translateMoveUpButton;
  }
}
