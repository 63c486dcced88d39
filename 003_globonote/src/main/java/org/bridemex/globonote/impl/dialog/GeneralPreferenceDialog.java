/*
 * Builds and runs a modal preferences dialog: its tabs show settings read from the user
 * Preferences node, and pressing OK writes them back and pushes them into note windows, the
 * formatter, the editor kit and the tray. Components are created lazily by getters, so showDialog
 * assembles the whole tree through getJContentPane and the tab builders. applyChanges compares
 * stored values with the controls, writes new ones and raises flags that choose which refreshes
 * run. applyRepositoryChange runs last and may request a restart notice. A pending repository move
 * or switch is kept in static fields, so a later instance shows it again.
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
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.bridemex.globonote.Constants;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.AbstractRepositoryManager;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.ui.AbstractNoteTray;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.core.swing.ColorIcon;
import org.bridemex.globonote.core.ui.NoteShell;
import org.bridemex.globonote.editor.GNEditorKit;
import org.bridemex.globonote.impl.core.RepositoryManager;
import org.bridemex.globonote.util.ConvertUtilities;
import org.bridemex.globonote.util.GNFormatter;

/**
 * The class owns one JDialog and its controls in fields, each built by a getter that returns the
 * existing instance after the first call. Because of that, getters can be called from listeners or
 * from applyChanges without building a second control.
 */
@SuppressWarnings("serial")
public class GeneralPreferenceDialog {
  
  
  /**
   * Shared by every instance in this JVM: the repository directory last applied. getReposField
   * shows it instead of the user path, and applyRepositoryChange sets it or clears it to null.
   */
  private static String lastRepositoryLocation = null;
  /**
   * Action applied together with lastRepositoryLocation. getRepositoryPanel hands it to the action
   * label, so reopening the dialog shows the pending move or switch, and a further OK passes it
   * through applyRepositoryChange again.
   */
  private static AbstractRepositoryManager.Action lastRepositoryAction = null;
  /**
   * Installed look-and-feel entries, in the same order as the names in lafCbx, filled by
   * getLafCbx. applyChanges maps the combo's selected index back to a class name through this
   * array, so the two must stay parallel.
   */
  private UIManager.LookAndFeelInfo[] lafInfos;
  private JDialog generalPrefDlg = null;
  private JPanel jContentPane = null;
  private JPanel buttomPanel = null;
  private JPanel generalPanel = null;
  private JPanel buttonsPanel = null;
  private JButton okBtn = null;
  private JButton cancelBtn = null;
  private JCheckBox shellDecorationChkBx = null;
  private Window owner;
  private JLabel lafNameLabel = null;
  private JComboBox lafCbx = null;
  private JLabel lafRestartLabel = null;
  private JTabbedPane mainTabbedPane = null;
  private JPanel appearancePanel = null;
  private JPanel knsPanel = null;
  private JPanel securityPanel = null;
  private JPanel advancedPanel = null;
  private JTabbedPane advanceTabbedPane = null;
  private JPanel advGeneralPanel = null;
  private JPanel advNetworkPanel = null;
  private JPanel passwordPanel = null;
  private JButton changeDbPasswordBtn = null;
  private JButton changeProtectedPasswordBtn = null;
  private JButton resetProtectedPasswordBtn = null;
  private JCheckBox encryptNoteChkBx = null;
  private JLabel languageLabel = null;
  private JLabel langRestartLabel = null;
  private JCheckBox autoUpdateChkBx = null;
  private JPanel appTitlePanel = null;
  private JPanel appEditorPanel = null;
  private JPanel appNoteBorderPanel = null;
  private JLabel tabSizeLabel = null;
  private JLabel dateFormatLabel = null;
  private JLabel timeFormatLabel = null;
  private JCheckBox useSimpleDateChkBx = null;
  private JComboBox langCbx = null;
  private JCheckBox autoHideProtectedChkBx = null;
  private JPanel hideIntervalPanel = null;
  private JLabel hideIntervalLabel = null;
  private JSpinner hideIntervalSpinner = null;
  private JLabel minuteLabel = null;
  private JComboBox titleDateCbx = null;
  private JComboBox titleTimeCbx = null;
  private JTextField titleDateSampleField = null;
  private JTextField titleTimeSampleField = null;
  private JLabel aotColorLabel = null;
  private JLabel highlightColorLabel = null;
  private JButton aotBorderColorBtn = null;
  private JButton highlightedBorderColorBtn = null;
  private JPanel pad = null;
  private JSpinner editorTabSizeSpinner = null;
  private JCheckBox displayNoteCreationTimeChkBx = null;
  private ColorIcon aotColorIcon = null;
  private ColorIcon highlightColorIcon = null;
  private JCheckBox highlightChkBx = null;
  private JCheckBox autoBackupChkBx = null;
  private JLabel insertDateLabel = null;
  private JPanel insertDatePanel = null;
  private JComboBox insertDateDateTimeCbx = null;
  private JTextField insertDateSampleField = null;
  private JPanel mainPadPanel = null;
  private JCheckBox noteOnTopChkBx = null;
  /**
   * Every preference this dialog reads as a control's initial value, and every one applyChanges
   * writes, lives in this single node under the user root.
   */
  private static final Preferences PREF = Preferences.userRoot().node(
          "/org/bridemex/globonote");
  private JPanel appPadPanel = null;
  /**
   * One instant captured when the dialog object is created. All three sample fields format this
   * same value, so switching patterns changes only how it is rendered, not the time shown.
   */
  private Date currentDate = new Date();
  /**
   * Shared by the three pattern combo listeners. Each listener applies its own pattern right
   * before formatting, so the formatter holds whichever pattern was applied last and must never be
   * used without calling applyPattern first.
   */
  private SimpleDateFormat dateFormatter = new SimpleDateFormat();
  private final INotebookController nbCtrl;
  private final AbstractNoteTray noteTray;
  private JCheckBox linkDetectionChkBx = null;
  private JPanel advEditorPanel = null;
  private JPanel linkDetectionPanel = null;
  private JPanel emptyPanel = null;
  private JLabel ldMsgLbl = null;
  private JButton ldSettingBtn = null;
  /**
   * One action that disposes the dialog without applying anything. Both the Cancel button and the
   * Escape key binding use it.
   */
  private CloseAction closeAction  = new CloseAction();
  private JCheckBox useThinHighlightBorder = null;
  private JPanel repositoryPanel = null;
  private JTextField reposField = null;
  private JButton reposChangeBtn = null;
  private JButton reposRestorBtn = null;
  private JPanel reposBtnPanel = null;
  private ActionLabel repoActionLbl = null;
  /**
   * Raised by applyChanges when the decoration or look-and-feel changes, and by
   * applyRepositoryChange after a move or switch. The OK listener reads it after applyChanges
   * returns. It is never reset to false in this class.
   */
  private boolean showRestartMsg = false;

  public GeneralPreferenceDialog(Window owner, INotebookController nbCtrl,
          AbstractNoteTray noteTray) {
    // Only stores the collaborators; no component exists until showDialog calls getGeneralPrefDlg.
    // applyChanges later uses noteTray to refresh the tray menu preferences.
    super();
    this.owner = owner;
    this.nbCtrl = nbCtrl;
    this.noteTray = noteTray;
  }

  /**
   * This method initializes generalPrefDlg
   * 
   * @return javax.swing.JDialog
   */
  private JDialog getGeneralPrefDlg() {
    if (generalPrefDlg == null) {
      // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
      // shown. As a result, setVisible(true) in showDialog does not return until the dialog is
      // disposed.
      generalPrefDlg = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
      generalPrefDlg.setTitle(Messages.getString(
              "GeneralPreferenceDialog.preferenceTitle", Constants.NAME));
      // The minimum size stays fixed because resizing is off. pack in showDialog can still grow
      // the dialog to the preferred size of the tab contents, but never shrink it below this.
      generalPrefDlg.setMinimumSize(new Dimension(498, 420));
      generalPrefDlg.setResizable(false);
      // Requesting the content pane creates every tab and control through the lazy getters, so all
      // initial preference values are read from PREF at this point.
      generalPrefDlg.setContentPane(getJContentPane());
      generalPrefDlg.setAlwaysOnTop(true);
      generalPrefDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      
      // Escape goes into the root pane's WHEN_IN_FOCUSED_WINDOW map, so it closes the dialog
      // whichever control has focus. The key "ESCAPE" links the input map entry to the action map
      // entry, and the two must match.
      KeyStroke escape= KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
      generalPrefDlg.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                                  .put(escape, "ESCAPE");
      generalPrefDlg.getRootPane().getActionMap().put("ESCAPE", closeAction);
    }
    return generalPrefDlg;
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      // The buttons sit in the south strip and the tabs fill the center, so any height added by
      // the minimum size goes to the tab pane.
      jContentPane.setLayout(new BorderLayout());
      jContentPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      jContentPane.add(getButtomPanel(), BorderLayout.SOUTH);
      jContentPane.add(getMainTabbedPane(), BorderLayout.CENTER);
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
      GridBagConstraints buttonsConstraints = new GridBagConstraints();
      // Column 1 with weightx 1 and anchor EAST pushes the single buttons panel to the right edge
      // of the bottom strip.
      buttonsConstraints.anchor = GridBagConstraints.EAST;
      buttonsConstraints.gridy = 0;
      buttonsConstraints.fill = GridBagConstraints.VERTICAL;
      buttonsConstraints.weightx = 1.0D;
      buttonsConstraints.gridx = 1;
      buttomPanel = new JPanel();
      buttomPanel.setLayout(new GridBagLayout());
      buttomPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      buttomPanel.add(getButtonsPanel(), buttonsConstraints);
    }
    return buttomPanel;
  }

  /**
   * This method initializes generalPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getGeneralPanel() {
    if (generalPanel == null) {
      // The general tab is a three-column grid. Rows 0 to 5 hold checkboxes spanning the columns:
      // decoration, highlight, on top, link detection, backup, auto update. Row 6 holds the
      // language label, combo and restart note, and row 7 the same triple for look-and-feel. Row 8
      // holds an empty pad whose weighty 1 takes all spare height, so the rows stay packed at the
      // top.
      GridBagConstraints linkDetectionConstraints = new GridBagConstraints();
      linkDetectionConstraints.gridx = 0;
      linkDetectionConstraints.anchor = GridBagConstraints.WEST;
      linkDetectionConstraints.gridwidth = 2;
      linkDetectionConstraints.gridy = 3;
      GridBagConstraints noteOnTopConstraints = new GridBagConstraints();
      noteOnTopConstraints.gridx = 0;
      noteOnTopConstraints.gridwidth = 2;
      noteOnTopConstraints.anchor = GridBagConstraints.WEST;
      noteOnTopConstraints.gridy = 2;
      GridBagConstraints mainPadConstraints = new GridBagConstraints();
      mainPadConstraints.gridx = 0;
      mainPadConstraints.weighty = 1.0;
      mainPadConstraints.gridy = 8;
      GridBagConstraints autoBackupConstraints = new GridBagConstraints();
      autoBackupConstraints.gridx = 0;
      autoBackupConstraints.gridwidth = 2;
      autoBackupConstraints.anchor = GridBagConstraints.WEST;
      autoBackupConstraints.insets = new Insets(0, 0, 0, 0);
      autoBackupConstraints.gridy = 4;
      GridBagConstraints highlightConstraints = new GridBagConstraints();
      highlightConstraints.gridx = 0;
      highlightConstraints.gridwidth = 2;
      highlightConstraints.anchor = GridBagConstraints.WEST;
      highlightConstraints.gridy = 1;
      GridBagConstraints langConstraints = new GridBagConstraints();
      langConstraints.fill = GridBagConstraints.BOTH;
      langConstraints.gridy = 6;
      langConstraints.weightx = 1.0D;
      langConstraints.anchor = GridBagConstraints.WEST;
      langConstraints.insets = new Insets(8, 0, 0, 0);
      langConstraints.gridx = 1;
      GridBagConstraints autoUpdateConstraints = new GridBagConstraints();
      autoUpdateConstraints.gridx = 0;
      autoUpdateConstraints.gridwidth = 3;
      autoUpdateConstraints.anchor = GridBagConstraints.WEST;
      autoUpdateConstraints.gridy = 5;
      GridBagConstraints langRestartConstraints = new GridBagConstraints();
      langRestartConstraints.gridx = 2;
      langRestartConstraints.insets = new Insets(8, 4, 0, 0);
      langRestartConstraints.anchor = GridBagConstraints.WEST;
      langRestartConstraints.gridy = 6;
      langRestartLabel = new JLabel();
      langRestartLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.requireRestartLabel"));
      GridBagConstraints languageLabelConstraints = new GridBagConstraints();
      languageLabelConstraints.gridx = 0;
      languageLabelConstraints.anchor = GridBagConstraints.WEST;
      languageLabelConstraints.insets = new Insets(8, 0, 0, 0);
      languageLabelConstraints.gridy = 6;
      languageLabel = new JLabel();
      languageLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.languageLabel"));
      GridBagConstraints lafRestartConstraints = new GridBagConstraints();
      lafRestartConstraints.gridx = 2;
      lafRestartConstraints.weighty = 0.0D;
      lafRestartConstraints.anchor = GridBagConstraints.WEST;
      lafRestartConstraints.insets = new Insets(2, 4, 0, 0);
      lafRestartConstraints.gridy = 7;
      lafRestartLabel = new JLabel();
      lafRestartLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.requireRestartLabel"));
      GridBagConstraints lafComboConstraints = new GridBagConstraints();
      lafComboConstraints.fill = GridBagConstraints.BOTH;
      lafComboConstraints.gridy = 7;
      lafComboConstraints.weightx = 1.0D;
      lafComboConstraints.anchor = GridBagConstraints.WEST;
      lafComboConstraints.insets = new Insets(2, 0, 0, 0);
      lafComboConstraints.gridx = 1;
      GridBagConstraints lafNameConstraints = new GridBagConstraints();
      lafNameConstraints.gridx = 0;
      lafNameConstraints.anchor = GridBagConstraints.WEST;
      lafNameConstraints.insets = new Insets(2, 0, 0, 0);
      lafNameConstraints.gridy = 7;
      lafNameLabel = new JLabel();
      lafNameLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.lnfLabel"));
      GridBagConstraints shellDecorationConstraints = new GridBagConstraints();
      shellDecorationConstraints.gridx = 0;
      shellDecorationConstraints.ipadx = 0;
      shellDecorationConstraints.gridwidth = 3;
      shellDecorationConstraints.anchor = GridBagConstraints.WEST;
      shellDecorationConstraints.insets = new Insets(0, 0, 0, 0);
      shellDecorationConstraints.gridy = 0;
      // Every constraint sets gridx and gridy explicitly, so the order of the add calls below does
      // not affect where each component lands.
      generalPanel = new JPanel();
      generalPanel.setLayout(new GridBagLayout());
      generalPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
      generalPanel.add(languageLabel, languageLabelConstraints);
      generalPanel.add(langRestartLabel, langRestartConstraints);
      generalPanel.add(lafNameLabel, lafNameConstraints);
      generalPanel.add(getLafCbx(), lafComboConstraints);
      generalPanel.add(lafRestartLabel, lafRestartConstraints);
      generalPanel.add(getShellDecorationChkBx(),
              shellDecorationConstraints);
      generalPanel.add(getAutoUpdateChkBx(), autoUpdateConstraints);
      generalPanel.add(getLangCbx(), langConstraints);
      generalPanel.add(getHighlightChkBx(), highlightConstraints);
      generalPanel.add(getAutoBackupChkBx(), autoBackupConstraints);
      generalPanel.add(getMainPadPanel(), mainPadConstraints);
      generalPanel.add(getNoteOnTopChkBx(), noteOnTopConstraints);
      generalPanel.add(getLinkDetectionChkBx(), linkDetectionConstraints);
    }
    return generalPanel;
  }

  /**
   * This method initializes buttonsPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getButtonsPanel() {
    if (buttonsPanel == null) {
      // A one-row GridLayout gives OK and Cancel the same width, with a 4-pixel gap between them.
      GridLayout buttonsLayout = new GridLayout();
      buttonsLayout.setRows(1);
      buttonsLayout.setVgap(0);
      buttonsLayout.setHgap(4);
      GridBagConstraints defaultConstraints = new GridBagConstraints();
      defaultConstraints.gridx = GridBagConstraints.RELATIVE;
      defaultConstraints.gridy = GridBagConstraints.RELATIVE;
      buttonsPanel = new JPanel();
      buttonsPanel.setLayout(buttonsLayout);
      buttonsPanel.add(getOkBtn(), null);
      buttonsPanel.add(getCancelBtn(), null);
    }
    return buttonsPanel;
  }

  /**
   * This method initializes okBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getOkBtn() {
    if (okBtn == null) {
      okBtn = new JButton();
      okBtn.setText(Messages.getString("Common.okAction"));
      okBtn.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // OK writes every setting first, then shows the restart notice if needed, and only then
          // disposes. The notice is parented to the dialog while it is still open.
          applyChanges(e);

          // showRestartMsg may have been raised inside applyChanges just above, so this check has
          // to come after that call.
          if (showRestartMsg)
          {
            JOptionPane.showMessageDialog(getGeneralPrefDlg(), "Please restart GloboNote to apply the changes.");
          }
          
          getGeneralPrefDlg().dispose();
        }
      });
    }
    return okBtn;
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
      // Cancel shares closeAction, so nothing in the controls is written to PREF. New colors and
      // pattern items appended by the listeners are dropped with the dialog.
      cancelBtn.addActionListener(closeAction);
    }
    return cancelBtn;
  }

  /**
   * This method initializes shellDecorationChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getShellDecorationChkBx() {
    if (shellDecorationChkBx == null) {
      shellDecorationChkBx = new JCheckBox();
      shellDecorationChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.useNativeLabel"));
      shellDecorationChkBx.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.useNativeTooltip"));
      // The initial state is the stored flag, or Constants.Pref.DValue.DECORATE_NWND when none is
      // stored. applyChanges reads the same key with the same default, so an unset key compares
      // the same way in both places.
      boolean nativeDecorationVisible =
              PREF.getBoolean("General.showNativeDecoration",
                      Constants.Pref.DValue.DECORATE_NWND);
      shellDecorationChkBx.setSelected(nativeDecorationVisible);
    }
    return shellDecorationChkBx;
  }

  public void showDialog() {
    // pack sizes the dialog to its contents, and setLocationRelativeTo(null) centers it on the
    // screen rather than over owner. setVisible(true) blocks because the dialog is modal. It
    // returns once OK, Cancel, Escape or the close box has disposed the dialog, and the last
    // dispose repeats that step.
    getGeneralPrefDlg().pack();
    generalPrefDlg.setLocationRelativeTo(null);
    getGeneralPrefDlg().setVisible(true);
    getGeneralPrefDlg().dispose();
  }

  /**
   * This method initializes lafCbx
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getLafCbx() {
    if (lafCbx == null) {
      // names[i] mirrors lafInfos[i]. The stored class name picks the selected row; when nothing
      // is stored, the running look-and-feel's class is used. If no installed entry has that class
      // name, the selection stays at index 0. For example, a stored class that is not installed
      // shows the first installed entry, and pressing OK then stores that entry's class.
      lafInfos = UIManager.getInstalledLookAndFeels();
      String[] names = new String[lafInfos.length];

      String currentLaf = PREF.get("General.lookAndFeel",
              UIManager.getLookAndFeel().getClass().getName());
      int index = 0; // defaults to first

      for (int i = 0; i < names.length; i++) {
        names[i] = lafInfos[i].getName();
        if (currentLaf.equals(lafInfos[i].getClassName())) {
          index = i; // get saved laf setting
        }
      }

      lafCbx = new JComboBox<String>(names);
      lafCbx.setSelectedIndex(index);

      // Keeps the computed width but forces a 20-pixel height, the same height the other combos in
      // the dialog use.
      lafCbx.setPreferredSize(new Dimension(lafCbx.getPreferredSize().width, 20));
    }
    return lafCbx;
  }

  /**
   * This method initializes mainTabbedPane
   * 
   * @return javax.swing.JTabbedPane
   */
  private JTabbedPane getMainTabbedPane() {
    if (mainTabbedPane == null) {
      // Tabs in order: general, appearance, keys and sound, security, advanced. Each getter builds
      // its whole page the first time it is called here.
      mainTabbedPane = new JTabbedPane();
      mainTabbedPane.addTab(Messages.getString(
              "GeneralPreferenceDialog.mainTitle"), null, getGeneralPanel(),
              null);
      mainTabbedPane.addTab(Messages.getString(
              "GeneralPreferenceDialog.appearanceTitle"), null,
              getAppearancePanel(), null);
      mainTabbedPane.addTab(Messages.getString(
              "GeneralPreferenceDialog.keyAndSoundTitle"), null,
              getKnsPanel(), null);
      mainTabbedPane.addTab(Messages.getString(
              "GeneralPreferenceDialog.securityTitle"), null,
              getSecurityPanel(), null);
      mainTabbedPane.addTab(Messages.getString(
              "GeneralPreferenceDialog.advanceTitle"), null,
              getAdvancedPanel(), null);
    }
    return mainTabbedPane;
  }

  /**
   * This method initializes appearancePanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAppearancePanel() {
    if (appearancePanel == null) {
      // Stacks the date/time group, the editor group and the note border group in rows 0 to 2,
      // each stretched horizontally. The pad in row 4 absorbs spare height so the groups stay at
      // the top.
      GridBagConstraints padPanelConstraints = new GridBagConstraints();
      padPanelConstraints.gridx = 0;
      padPanelConstraints.weighty = 1.0D;
      padPanelConstraints.gridy = 4;
      GridBagConstraints noteBorderConstraints = new GridBagConstraints();
      noteBorderConstraints.gridx = 0;
      noteBorderConstraints.weightx = 1.0D;
      noteBorderConstraints.fill = GridBagConstraints.HORIZONTAL;
      noteBorderConstraints.gridy = 2;
      GridBagConstraints editorConstraints = new GridBagConstraints();
      editorConstraints.gridx = 0;
      editorConstraints.weightx = 1.0D;
      editorConstraints.fill = GridBagConstraints.HORIZONTAL;
      editorConstraints.gridy = 1;
      GridBagConstraints titleConstraints = new GridBagConstraints();
      titleConstraints.gridx = 0;
      titleConstraints.weightx = 1.0D;
      titleConstraints.fill = GridBagConstraints.HORIZONTAL;
      titleConstraints.gridy = 0;
      appearancePanel = new JPanel();
      appearancePanel.setLayout(new GridBagLayout());
      appearancePanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
      appearancePanel.add(getAppTitlePanel(), titleConstraints);
      appearancePanel.add(getAppEditorPanel(), editorConstraints);
      appearancePanel.add(getAppNoteBorderPanel(), noteBorderConstraints);
      appearancePanel.add(getAppPadPanel(), padPanelConstraints);
    }
    return appearancePanel;
  }

  /**
   * This method initializes knsPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getKnsPanel() {
    if (knsPanel == null) {
      knsPanel = new JPanel();
      knsPanel.setLayout(new GridBagLayout());
    }
    return knsPanel;
  }

  /**
   * This method initializes securityPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getSecurityPanel() {
    if (securityPanel == null) {
      // Rows: the password group (0), the encryption checkbox (1), the auto-hide checkbox (2), and
      // the hide-interval row (3). The hide-interval row is indented 20 pixels under the checkbox
      // and anchored NORTHWEST, and its weighty 1 makes it take the spare height.
      GridBagConstraints padConstraints = new GridBagConstraints();
      padConstraints.gridx = 0;
      padConstraints.anchor = GridBagConstraints.NORTHWEST;
      padConstraints.insets = new Insets(0, 20, 0, 0);
      padConstraints.fill = GridBagConstraints.HORIZONTAL;
      padConstraints.weightx = 1.0D;
      padConstraints.weighty = 1.0D;
      padConstraints.gridy = 3;
      GridBagConstraints autoHideConstraints = new GridBagConstraints();
      autoHideConstraints.gridx = 0;
      autoHideConstraints.anchor = GridBagConstraints.WEST;
      autoHideConstraints.gridy = 2;
      GridBagConstraints encryptConstraints = new GridBagConstraints();
      encryptConstraints.gridx = 0;
      encryptConstraints.anchor = GridBagConstraints.NORTHWEST;
      encryptConstraints.weighty = 0.0D;
      encryptConstraints.gridy = 1;
      GridBagConstraints passwordConstraints = new GridBagConstraints();
      passwordConstraints.gridx = 0;
      passwordConstraints.fill = GridBagConstraints.HORIZONTAL;
      passwordConstraints.weightx = 1.0D;
      passwordConstraints.gridy = 0;
      securityPanel = new JPanel();
      securityPanel.setLayout(new GridBagLayout());
      securityPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
      securityPanel.add(getPasswordPanel(), passwordConstraints);
      securityPanel.add(getEncryptNoteChkBx(), encryptConstraints);
      securityPanel.add(getAutoHideProtectedChkBx(), autoHideConstraints);
      securityPanel.add(getJPanel(), padConstraints);
    }
    return securityPanel;
  }

  /**
   * This method initializes advancedPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAdvancedPanel() {
    if (advancedPanel == null) {
      // The advanced page is only a nested tab pane that fills all space in both directions.
      GridBagConstraints tabbedConstraints = new GridBagConstraints();
      tabbedConstraints.fill = GridBagConstraints.BOTH;
      tabbedConstraints.gridy = 0;
      tabbedConstraints.weightx = 1.0D;
      tabbedConstraints.weighty = 1.0D;
      tabbedConstraints.gridx = 0;
      advancedPanel = new JPanel();
      advancedPanel.setLayout(new GridBagLayout());
      advancedPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      advancedPanel.add(getAdvanceTabbedPane(), tabbedConstraints);
    }
    return advancedPanel;
  }

  /**
   * This method initializes advanceTabbedPane
   * 
   * @return javax.swing.JTabbedPane
   */
  private JTabbedPane getAdvanceTabbedPane() {
    if (advanceTabbedPane == null) {
      // Nested tabs: general (repository location), network, and editor (link detection settings).
      advanceTabbedPane = new JTabbedPane();
      advanceTabbedPane.addTab(Messages.getString(
              "GeneralPreferenceDialog.advanceGeneralTitle"), null,
              getAdvGeneralPanel(), null);
      advanceTabbedPane.addTab(Messages.getString(
              "GeneralPreferenceDialog.advanceNetworkTitle"), null,
              getAdvNetworkPanel(), null);
      advanceTabbedPane.addTab(Messages.getString(
              "GeneralPreferenceDialog.editorTitle"), null,
              getAdvEditorPanel(), null);
    }
    return advanceTabbedPane;
  }

  /**
   * This method initializes advGeneralPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAdvGeneralPanel() {
    if (advGeneralPanel == null) {
      // The repository group is anchored NORTHWEST with weighty 1, so it sits at the top and the
      // free space falls below it.
      GridBagConstraints repositoryConstraints = new GridBagConstraints();
      repositoryConstraints.gridx = 0;
      repositoryConstraints.weightx = 1.0D;
      repositoryConstraints.anchor = GridBagConstraints.NORTHWEST;
      repositoryConstraints.weighty = 1.0D;
      repositoryConstraints.fill = GridBagConstraints.HORIZONTAL;
      repositoryConstraints.gridy = 0;
      advGeneralPanel = new JPanel();
      advGeneralPanel.setLayout(new GridBagLayout());
      advGeneralPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
      advGeneralPanel.add(getRepositoryPanel(), repositoryConstraints);
    }
    return advGeneralPanel;
  }

  /**
   * This method initializes advNetworkPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAdvNetworkPanel() {
    if (advNetworkPanel == null) {
      advNetworkPanel = new JPanel();
      advNetworkPanel.setLayout(new GridBagLayout());
    }
    return advNetworkPanel;
  }

  /**
   * This method initializes passwordPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPasswordPanel() {
    if (passwordPanel == null) {
      // Three buttons stacked in one column, each filling the column width, so all take the widest
      // button's width. The titled border uses a bold 12-point Dialog font and a dark grey, the
      // same styling as the appearance groups.
      GridBagConstraints resetPasswordConstraints = new GridBagConstraints();
      resetPasswordConstraints.gridx = 0;
      resetPasswordConstraints.fill = GridBagConstraints.HORIZONTAL;
      resetPasswordConstraints.insets = new Insets(3, 0, 0, 0);
      resetPasswordConstraints.gridy = 2;
      GridBagConstraints changePasswordConstraints = new GridBagConstraints();
      changePasswordConstraints.gridx = 0;
      changePasswordConstraints.fill = GridBagConstraints.HORIZONTAL;
      changePasswordConstraints.insets = new Insets(3, 0, 0, 0);
      changePasswordConstraints.gridy = 1;
      GridBagConstraints changeDbPasswordConstraints = new GridBagConstraints();
      changeDbPasswordConstraints.gridx = 0;
      changeDbPasswordConstraints.fill = GridBagConstraints.HORIZONTAL;
      changeDbPasswordConstraints.weightx = 1.0D;
      changeDbPasswordConstraints.gridy = 0;
      passwordPanel = new JPanel();
      passwordPanel.setLayout(new GridBagLayout());
      passwordPanel.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder(null, Messages.getString(
                      "GeneralPreferenceDialog.passwordTitle"),
                      TitledBorder.DEFAULT_JUSTIFICATION,
                      TitledBorder.DEFAULT_POSITION, new Font("Dialog",
                              Font.BOLD, 12), new Color(51, 51, 51)),
              BorderFactory.createEmptyBorder(8, 8, 8, 8)));
      passwordPanel.add(getChangeDbPasswordBtn(),
              changeDbPasswordConstraints);
      passwordPanel.add(getChangeProtectedPasswordBtn(),
              changePasswordConstraints);
      passwordPanel.add(getResetProtectedPasswordBtn(),
              resetPasswordConstraints);
    }
    return passwordPanel;
  }

  /**
   * This method initializes changeDbPasswordBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getChangeDbPasswordBtn() {
    if (changeDbPasswordBtn == null) {
      changeDbPasswordBtn = new JButton();
      changeDbPasswordBtn.setText(Messages.getString(
              "GeneralPreferenceDialog.changeStoragePasswordLabel"));
      changeDbPasswordBtn.setEnabled(false);
    }
    return changeDbPasswordBtn;
  }

  /**
   * This method initializes changeProtectedPasswordBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getChangeProtectedPasswordBtn() {
    if (changeProtectedPasswordBtn == null) {
      changeProtectedPasswordBtn = new JButton();
      changeProtectedPasswordBtn.setText(Messages.getString(
              "GeneralPreferenceDialog.changeNotePasswordLabel"));
      changeProtectedPasswordBtn.setEnabled(false);
    }
    return changeProtectedPasswordBtn;
  }

  /**
   * This method initializes resetProtectedPasswordBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getResetProtectedPasswordBtn() {
    if (resetProtectedPasswordBtn == null) {
      resetProtectedPasswordBtn = new JButton();
      resetProtectedPasswordBtn.setText(Messages.getString(
              "GeneralPreferenceDialog.resetNotePasswordLabel"));
      resetProtectedPasswordBtn.setEnabled(false);
    }
    return resetProtectedPasswordBtn;
  }

  /**
   * This method initializes encryptNoteChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getEncryptNoteChkBx() {
    if (encryptNoteChkBx == null) {
      encryptNoteChkBx = new JCheckBox();
      encryptNoteChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.encryptNoteLabel"));
      encryptNoteChkBx.setEnabled(false);
    }
    return encryptNoteChkBx;
  }

  /**
   * This method initializes autoUpdateChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getAutoUpdateChkBx() {
    if (autoUpdateChkBx == null) {
      autoUpdateChkBx = new JCheckBox();
      autoUpdateChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.checkUpdateLabel"));
      autoUpdateChkBx.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.checkUpdateTooltip"));
      // Checked when the key has never been stored. applyChanges writes this key on every OK,
      // whether it changed or not.
      boolean selected = PREF.getBoolean(
              "General.autoCheckUpdates", true);
      autoUpdateChkBx.setSelected(selected);
    }
    return autoUpdateChkBx;
  }

  /**
   * This method initializes appTitlePanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAppTitlePanel() {
    if (appTitlePanel == null) {
      // Grid: row 0 holds the date label, combo and sample; row 1 the same for time; row 2 the
      // simple-date checkbox; row 3 the creation-time checkbox. The row 0 combo and sample have
      // weightx 0.5 and split extra width evenly. The row 1 items have weight 0 and follow the
      // column widths set by row 0.
      GridBagConstraints displayTimeConstraints = new GridBagConstraints();
      displayTimeConstraints.gridx = 0;
      displayTimeConstraints.gridwidth = 2;
      displayTimeConstraints.anchor = GridBagConstraints.WEST;
      displayTimeConstraints.gridy = 3;
      GridBagConstraints timeSampleConstraints = new GridBagConstraints();
      timeSampleConstraints.fill = GridBagConstraints.BOTH;
      timeSampleConstraints.gridy = 1;
      timeSampleConstraints.weightx = 0.0D;
      timeSampleConstraints.insets = new Insets(4, 2, 0, 0);
      timeSampleConstraints.anchor = GridBagConstraints.WEST;
      timeSampleConstraints.gridx = 2;
      GridBagConstraints dateSampleConstraints = new GridBagConstraints();
      dateSampleConstraints.fill = GridBagConstraints.BOTH;
      dateSampleConstraints.gridy = 0;
      dateSampleConstraints.weightx = 0.5D;
      dateSampleConstraints.insets = new Insets(0, 2, 0, 0);
      dateSampleConstraints.anchor = GridBagConstraints.WEST;
      dateSampleConstraints.gridx = 2;
      GridBagConstraints timeCbxConstraints = new GridBagConstraints();
      timeCbxConstraints.fill = GridBagConstraints.BOTH;
      timeCbxConstraints.gridy = 1;
      timeCbxConstraints.weightx = 0.0D;
      timeCbxConstraints.insets = new Insets(4, 2, 0, 0);
      timeCbxConstraints.gridx = 1;
      GridBagConstraints dateCbxConstraints = new GridBagConstraints();
      dateCbxConstraints.fill = GridBagConstraints.BOTH;
      dateCbxConstraints.gridy = 0;
      dateCbxConstraints.weightx = 0.5D;
      dateCbxConstraints.insets = new Insets(0, 2, 0, 0);
      dateCbxConstraints.gridx = 1;
      GridBagConstraints useSimpleDateConstraints = new GridBagConstraints();
      useSimpleDateConstraints.gridx = 0;
      useSimpleDateConstraints.anchor = GridBagConstraints.WEST;
      useSimpleDateConstraints.gridwidth = 2;
      useSimpleDateConstraints.gridy = 2;
      GridBagConstraints timeLabelConstraints = new GridBagConstraints();
      timeLabelConstraints.gridx = 0;
      timeLabelConstraints.anchor = GridBagConstraints.WEST;
      timeLabelConstraints.insets = new Insets(4, 0, 0, 0);
      timeLabelConstraints.gridy = 1;
      timeFormatLabel = new JLabel();
      timeFormatLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.timeFormatLabel"));
      GridBagConstraints dateLabelConstraints = new GridBagConstraints();
      dateLabelConstraints.gridx = 0;
      dateLabelConstraints.anchor = GridBagConstraints.WEST;
      dateLabelConstraints.gridy = 0;
      dateFormatLabel = new JLabel();
      dateFormatLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.dateFormatLabel"));
      appTitlePanel = new JPanel();
      appTitlePanel.setLayout(new GridBagLayout());
      appTitlePanel.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder(null, Messages.getString(
                      "GeneralPreferenceDialog.dateAndTimeFormatTitle"),
                      TitledBorder.DEFAULT_JUSTIFICATION,
                      TitledBorder.DEFAULT_POSITION, new Font("Dialog",
                              Font.BOLD, 12), new Color(51, 51, 51)),
              BorderFactory.createEmptyBorder(0, 2, 2, 2)));
      appTitlePanel.add(dateFormatLabel, dateLabelConstraints);
      appTitlePanel.add(timeFormatLabel, timeLabelConstraints);
      appTitlePanel.add(getUseSimpleDateChkBx(), useSimpleDateConstraints);
      appTitlePanel.add(getTitleDateCbx(), dateCbxConstraints);
      appTitlePanel.add(getTitleTimeCbx(), timeCbxConstraints);
      appTitlePanel.add(getTitleDateSampleField(), dateSampleConstraints);
      appTitlePanel.add(getTitleTimeSampleField(), timeSampleConstraints);
      appTitlePanel.add(getDisplayNoteCreationTimeChkBx(),
              displayTimeConstraints);
    }
    return appTitlePanel;
  }

  /**
   * This method initializes appEditorPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAppEditorPanel() {
    if (appEditorPanel == null) {
      // Row 0 holds the insert-date label and row 1 the combo and sample panel. Row 2 holds the
      // tab size label and spinner, and the label's weighty 1 gives that last row the spare
      // height.
      GridBagConstraints editorPanelConstraints = new GridBagConstraints();
      editorPanelConstraints.gridx = 0;
      editorPanelConstraints.gridwidth = 2;
      editorPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
      editorPanelConstraints.gridy = 1;
      GridBagConstraints insertDateLabelConstraints = new GridBagConstraints();
      insertDateLabelConstraints.gridx = 0;
      insertDateLabelConstraints.gridwidth = 2;
      insertDateLabelConstraints.weightx = 1.0D;
      insertDateLabelConstraints.anchor = GridBagConstraints.WEST;
      insertDateLabelConstraints.gridy = 0;
      insertDateLabel = new JLabel();
      insertDateLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.insertDateAndTimeLabel"));
      GridBagConstraints tabSizeSpinnerConstraints = new GridBagConstraints();
      tabSizeSpinnerConstraints.gridx = 1;
      tabSizeSpinnerConstraints.anchor = GridBagConstraints.WEST;
      tabSizeSpinnerConstraints.fill = GridBagConstraints.NONE;
      tabSizeSpinnerConstraints.insets = new Insets(4, 40, 0, 0);
      tabSizeSpinnerConstraints.gridy = 2;
      GridBagConstraints tabSizeLabelConstraints = new GridBagConstraints();
      tabSizeLabelConstraints.gridx = 0;
      tabSizeLabelConstraints.anchor = GridBagConstraints.WEST;
      tabSizeLabelConstraints.insets = new Insets(4, 0, 0, 0);
      tabSizeLabelConstraints.weighty = 1.0D;
      tabSizeLabelConstraints.gridy = 2;
      tabSizeLabel = new JLabel();
      tabSizeLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.tabSizeLabel"));
      appEditorPanel = new JPanel();
      appEditorPanel.setLayout(new GridBagLayout());
      appEditorPanel.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder(null, Messages.getString(
                      "GeneralPreferenceDialog.editorTitle"),
                      TitledBorder.DEFAULT_JUSTIFICATION,
                      TitledBorder.DEFAULT_POSITION, new Font("Dialog",
                              Font.BOLD, 12), new Color(51, 51, 51)),
              BorderFactory.createEmptyBorder(0, 2, 2, 2)));
      appEditorPanel.add(tabSizeLabel, tabSizeLabelConstraints);
      appEditorPanel.add(getEditorTabSizeSpinner(),
              tabSizeSpinnerConstraints);
      appEditorPanel.add(insertDateLabel, insertDateLabelConstraints);
      appEditorPanel.add(getInsertDatePanel(), editorPanelConstraints);
    }
    return appEditorPanel;
  }

  /**
   * This method initializes appNoteBorderPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAppNoteBorderPanel() {
    if (appNoteBorderPanel == null) {
      // Labels go in column 0 and color buttons in column 1, indented 40 pixels. An empty pad in
      // column 2 with weightx 1 soaks up extra width, so the buttons stay beside their labels. Row
      // 2 holds the thin-border checkbox across all three columns.
      GridBagConstraints useThinConstraints = new GridBagConstraints();
      useThinConstraints.gridx = 0;
      useThinConstraints.anchor = GridBagConstraints.WEST;
      useThinConstraints.gridwidth = 3;
      useThinConstraints.insets = new Insets(2, 0, 0, 0);
      useThinConstraints.gridy = 2;
      GridBagConstraints padConstraints = new GridBagConstraints();
      padConstraints.gridx = 2;
      padConstraints.weightx = 1.0D;
      padConstraints.gridy = 0;
      GridBagConstraints highlightBtnConstraints = new GridBagConstraints();
      highlightBtnConstraints.gridx = 1;
      highlightBtnConstraints.insets = new Insets(4, 40, 0, 0);
      highlightBtnConstraints.gridy = 1;
      GridBagConstraints aotBtnConstraints = new GridBagConstraints();
      aotBtnConstraints.gridx = 1;
      aotBtnConstraints.insets = new Insets(0, 40, 0, 0);
      aotBtnConstraints.gridy = 0;
      GridBagConstraints highlightLabelConstraints = new GridBagConstraints();
      highlightLabelConstraints.gridx = 0;
      highlightLabelConstraints.anchor = GridBagConstraints.WEST;
      highlightLabelConstraints.weighty = 0.0D;
      highlightLabelConstraints.fill = GridBagConstraints.NONE;
      highlightLabelConstraints.insets = new Insets(4, 0, 0, 0);
      highlightLabelConstraints.gridy = 1;
      highlightColorLabel = new JLabel();
      highlightColorLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.highlightedColorLabel"));
      GridBagConstraints aotLabelConstraints = new GridBagConstraints();
      aotLabelConstraints.gridx = 0;
      aotLabelConstraints.anchor = GridBagConstraints.WEST;
      aotLabelConstraints.gridy = 0;
      aotColorLabel = new JLabel();
      aotColorLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.alwaysOnTopColorLabel"));
      appNoteBorderPanel = new JPanel();
      appNoteBorderPanel.setLayout(new GridBagLayout());
      appNoteBorderPanel.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder(null, Messages.getString(
                      "GeneralPreferenceDialog.noteBorderTitle"),
                      TitledBorder.DEFAULT_JUSTIFICATION,
                      TitledBorder.DEFAULT_POSITION, new Font("Dialog",
                              Font.BOLD, 12), new Color(51, 51, 51)),
              BorderFactory.createEmptyBorder(0, 2, 2, 2)));
      appNoteBorderPanel.add(aotColorLabel, aotLabelConstraints);
      appNoteBorderPanel.add(highlightColorLabel,
              highlightLabelConstraints);
      appNoteBorderPanel.add(getAotBorderColorBtn(), aotBtnConstraints);
      appNoteBorderPanel.add(getHighlightedBorderColorBtn(),
              highlightBtnConstraints);
      appNoteBorderPanel.add(getPad(), padConstraints);
      appNoteBorderPanel.add(getUseThinHighlightBorder(), useThinConstraints);
    }
    return appNoteBorderPanel;
  }

  /**
   * This method initializes useSimpleDateChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getUseSimpleDateChkBx() {
    if (useSimpleDateChkBx == null) {
      useSimpleDateChkBx = new JCheckBox();
      useSimpleDateChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.useSimpleDateLabel"));
      // Checked by default. In applyChanges, only a change against the stored value triggers a
      // refresh of the note windows and tray.
      boolean selected = PREF.getBoolean(
              "General.useSimpleDate", true);
      useSimpleDateChkBx.setSelected(selected);
    }
    return useSimpleDateChkBx;
  }

  /**
   * This method initializes langCbx
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getLangCbx() {
    if (langCbx == null) {
      // Holds one fixed entry, selected at index 0. The preferred width of 31 is only a base that
      // fill BOTH and weightx 1 stretch in the grid.
      langCbx = new JComboBox<String>();
      langCbx.addItem("English");
      langCbx.setSelectedIndex(0);
      langCbx.setPreferredSize(new Dimension(31, 20));
    }
    return langCbx;
  }

  /**
   * This method initializes autoHideProtectedChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getAutoHideProtectedChkBx() {
    if (autoHideProtectedChkBx == null) {
      autoHideProtectedChkBx = new JCheckBox();
      autoHideProtectedChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.hideInactiveProtectedNoteLabel"));
      autoHideProtectedChkBx.setEnabled(false);
    }
    return autoHideProtectedChkBx;
  }

  /**
   * This method initializes hideIntervalPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
    // This getter builds hideIntervalPanel: the label, the spinner and the minute label in one
    // row, all disabled. The minute label's weightx 1 and WEST anchor keep the row left-aligned.
    if (hideIntervalPanel == null) {
      GridBagConstraints minuteConstraints = new GridBagConstraints();
      minuteConstraints.gridx = 2;
      minuteConstraints.weightx = 1.0D;
      minuteConstraints.anchor = GridBagConstraints.WEST;
      minuteConstraints.insets = new Insets(0, 1, 0, 0);
      minuteConstraints.gridy = 0;
      minuteLabel = new JLabel();
      minuteLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.minuteLabel"));
      minuteLabel.setEnabled(false);
      GridBagConstraints spinnerConstraints = new GridBagConstraints();
      spinnerConstraints.gridx = 1;
      spinnerConstraints.insets = new Insets(0, 5, 0, 0);
      spinnerConstraints.gridy = 0;
      hideIntervalLabel = new JLabel();
      hideIntervalLabel.setText(Messages.getString(
              "GeneralPreferenceDialog.hideInactiveIntervalLabel"));
      hideIntervalLabel.setEnabled(false);
      hideIntervalPanel = new JPanel();
      hideIntervalPanel.setLayout(new GridBagLayout());
      hideIntervalPanel.add(hideIntervalLabel, new GridBagConstraints());
      hideIntervalPanel.add(getHideIntervalSpinner(),
              spinnerConstraints);
      hideIntervalPanel.add(minuteLabel, minuteConstraints);
    }
    return hideIntervalPanel;
  }

  /**
   * This method initializes hideIntervalSpinner
   * 
   * @return javax.swing.JSpinner
   */
  private JSpinner getHideIntervalSpinner() {
    if (hideIntervalSpinner == null) {
      hideIntervalSpinner = new JSpinner();
      hideIntervalSpinner.setEnabled(false);
    }
    return hideIntervalSpinner;
  }

  /**
   * This method initializes titleDateCbx
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getTitleDateCbx() {
    if (titleDateCbx == null) {
      titleDateCbx = new JComboBox<String>();
      // Width 31 is only a small base width that fill and column weight let the grid widen; the 20
      // fixes the height, as for the other combos.
      titleDateCbx.setPreferredSize(new Dimension(31, 20));
      titleDateCbx.setEditable(true);
      titleDateCbx.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.dateFormatTooltip"));
      // Acts only on SELECTED, so the DESELECTED event of the previous item is ignored. First the
      // text is applied as a pattern; a syntax error shows the message and marks the sample as
      // invalid. Typed text has selected index -1 and is accepted only if
      // GNFormatter.isDateOnlyDatePattern agrees; it is then appended, because applyChanges
      // ignores index -1.
      titleDateCbx.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            String item = (String) titleDateCbx.getSelectedItem();
            try {
              dateFormatter.applyPattern(item);
            } catch (IllegalArgumentException ex) {
              displayInvalidDatePatternInputMessage(e);
              return;
            }
            if (titleDateCbx.getSelectedIndex() < 0) {
              if (!GNFormatter.isDateOnlyDatePattern(item)) {
                displayInvalidDatePatternInputMessage(e);
                return;
              }
              // Appending turns the typed pattern into a list entry. getSelectedIndex then finds
              // its position instead of -1, and applyChanges stores it.
              titleDateCbx.addItem(item);
            }

            // getTitleDateSampleField creates the field on demand. This matters because the
            // listener may already fire while the combo is being filled below, before
            // appTitlePanel has added the sample field.
            getTitleDateSampleField().setText(
                    dateFormatter.format(currentDate));
          }
        }
      });
      // The listener is registered before these items are added, so the first addItem, which
      // selects that item in an empty combo, already fills the sample. The entries are the default
      // locale's SHORT, MEDIUM, LONG and FULL date patterns, read through toPattern after a cast
      // to SimpleDateFormat.
      titleDateCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getDateInstance(
              DateFormat.SHORT)).toPattern());
      titleDateCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getDateInstance(
              DateFormat.MEDIUM)).toPattern());
      titleDateCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getDateInstance(
              DateFormat.LONG)).toPattern());
      titleDateCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getDateInstance(
              DateFormat.FULL)).toPattern());
      // The stored pattern, or the constant default, is selected last. If it is not one of the
      // four locale entries, the combo's index is -1, and the listener checks and appends it just
      // like typed text.
      String savedPattern = PREF.get("General.noteDateFormat",
              Constants.Pref.DValue.NOTE_DATE_FORMAT);
      titleDateCbx.setSelectedItem(savedPattern);
    }
    return titleDateCbx;
  }

  /**
   * This method initializes titleTimeCbx
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getTitleTimeCbx() {
    if (titleTimeCbx == null) {
      titleTimeCbx = new JComboBox<String>();
      titleTimeCbx.setPreferredSize(new Dimension(31, 20));
      titleTimeCbx.setEditable(true);
      titleTimeCbx.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.timeFormatTooltip"));
      // Same flow as the date combo, except that typed text must pass
      // GNFormatter.isTimeOnlyDatePattern before it is appended.
      titleTimeCbx.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            String item = (String) titleTimeCbx.getSelectedItem();
            try {
              dateFormatter.applyPattern(item);
            } catch (IllegalArgumentException ex) {
              displayInvalidDatePatternInputMessage(e);
              return;
            }
            
            if (titleTimeCbx.getSelectedIndex() < 0) {
              if (!GNFormatter.isTimeOnlyDatePattern(item)) {
                displayInvalidDatePatternInputMessage(e);
                return;
              }
              titleTimeCbx.addItem(item);
            }

            getTitleTimeSampleField().setText(
                    dateFormatter.format(currentDate));
          }
        }
      });
      // SHORT, MEDIUM and LONG time patterns for the default locale; no FULL entry is offered. The
      // stored pattern is selected after them and appended by the listener when it is absent.
      titleTimeCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getTimeInstance(
              DateFormat.SHORT)).toPattern());
      titleTimeCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getTimeInstance(
              DateFormat.MEDIUM)).toPattern());
      titleTimeCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getTimeInstance(
              DateFormat.LONG)).toPattern());
      String savedPattern = PREF.get("General.noteTimeFormat",
              Constants.Pref.DValue.NOTE_TIME_FORMAT);
      titleTimeCbx.setSelectedItem(savedPattern);
    }
    return titleTimeCbx;
  }

  /**
   * This method initializes titleDateSampleField
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getTitleDateSampleField() {
    if (titleDateSampleField == null) {
      // Read-only display, written only by the date combo listener and by
      // displayInvalidDatePatternInputMessage.
      titleDateSampleField = new JTextField();
      titleDateSampleField.setEditable(false);
      titleDateSampleField.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.dateFormatSampleTooltip"));
    }
    return titleDateSampleField;
  }

  /**
   * This method initializes titleTimeSampleField
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getTitleTimeSampleField() {
    if (titleTimeSampleField == null) {
      titleTimeSampleField = new JTextField();
      titleTimeSampleField.setEditable(false);
      titleTimeSampleField.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.timeFormatSampleTooltip"));
    }
    return titleTimeSampleField;
  }

  /**
   * This method initializes aotBorderColorBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getAotBorderColorBtn() {
    if (aotBorderColorBtn == null) {
      aotBorderColorBtn = new JButton(getAotColorIcon());
      // JColorChooser starts from the icon's current color and returns null on cancel, in which
      // case the icon keeps its color. The chosen color lives only in the icon until applyChanges
      // stores it under the always-on-top key.
      aotBorderColorBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Color color = JColorChooser.showDialog(getGeneralPrefDlg(),
                  Messages.getString(
                          "GeneralPreferenceDialog.alwaysOnTopColorTitle"),
                          getAotColorIcon().getColor());
          if (color != null) {
            getAotColorIcon().setColor(color);
          }
        }
      });
    }
    return aotBorderColorBtn;
  }

  /**
   * This method initializes highlightedBorderColorBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getHighlightedBorderColorBtn() {
    if (highlightedBorderColorBtn == null) {
      highlightedBorderColorBtn = new JButton(getHighlightColorIcon());
      // Same flow for the highlight border color: the icon holds the pending value, and
      // applyChanges writes it to PREF and to NoteShell.FOCUS_BORDER_COLOR.
      highlightedBorderColorBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Color color = JColorChooser.showDialog(getGeneralPrefDlg(),
                  Messages.getString(
                          "GeneralPreferenceDialog.highlightedColorTitle"),
                          getHighlightColorIcon().getColor());
          if (color != null) {
            getHighlightColorIcon().setColor(color);
          }
        }
      });
    }
    return highlightedBorderColorBtn;
  }

  /**
   * This method initializes pad
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPad() {
    if (pad == null) {
      // Empty filler used only for its layout weight in the note border group.
      pad = new JPanel();
      pad.setLayout(new GridBagLayout());
    }
    return pad;
  }

  /**
   * This method initializes editorTabSizeSpinner
   * 
   * @return javax.swing.JSpinner
   */
  private JSpinner getEditorTabSizeSpinner() {
    if (editorTabSizeSpinner == null) {
      editorTabSizeSpinner = new JSpinner();
      editorTabSizeSpinner.setEnabled(false);
    }
    return editorTabSizeSpinner;
  }

  /**
   * This method initializes displayNoteCreationTimeChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getDisplayNoteCreationTimeChkBx() {
    if (displayNoteCreationTimeChkBx == null) {
      displayNoteCreationTimeChkBx = new JCheckBox();
      displayNoteCreationTimeChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.displayCreationTimeLabel"));
      displayNoteCreationTimeChkBx.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.displayCreationTimeTooltip"));

      // Checked by default. In applyChanges this flag decides whether the time pattern is appended
      // to the formatter's date pattern.
      displayNoteCreationTimeChkBx.setSelected(
              PREF.getBoolean("General.noteDisplayTime", true));
    }
    return displayNoteCreationTimeChkBx;
  }

  /**
   * This method initializes aotColorIcon
   * 
   * @return org.bridemex.globonote.core.ui.ColorIcon
   */
  private ColorIcon getAotColorIcon() {
    if (aotColorIcon == null) {
      // 20 and 11 are passed to ColorIcon as they stand. The colour comes from the stored RGB
      // string, or from the constant default when none is stored.
      aotColorIcon = new ColorIcon(20, 11);
      String strColor = PREF.get(
              "Note.alwaysOnTopBorderColor",
              Constants.Pref.DValue.NOTE_ONTOP_COLOR);
      aotColorIcon.setColor(ConvertUtilities.parseRGB(strColor));
    }
    return aotColorIcon;
  }

  /**
   * This method initializes highlightColorIcon
   * 
   * @return org.bridemex.globonote.core.ui.ColorIcon
   */
  private ColorIcon getHighlightColorIcon() {
    if (highlightColorIcon == null) {
      highlightColorIcon = new ColorIcon(20, 11);
      // Filled from the highlight border key. applyChanges writes this icon's color back under
      // that same key on every OK, whether it changed or not.
      String strColor = PREF.get(
              "Note.highlightActiveBorderColor",
              Constants.Pref.DValue.NOTE_HIGHLIGHT_COLOR);
      highlightColorIcon.setColor(ConvertUtilities.parseRGB(strColor));
    }
    return highlightColorIcon;
  }

  /**
   * This method initializes highlightChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getHighlightChkBx() {
    if (highlightChkBx == null) {
      highlightChkBx = new JCheckBox();
      highlightChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.highlightActiveNoteLabel"));
      highlightChkBx.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.highlightActiveNoteTooltip"));
      // Unchecked by default. On OK it is stored every time, but pushed to NoteShell only while
      // native decoration is hidden.
      boolean highlight = PREF.getBoolean(
              "General.highlightActiveNote", false);
      highlightChkBx.setSelected(highlight);
    }
    return highlightChkBx;
  }

  /**
   * This method initializes autoBackupChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getAutoBackupChkBx() {
    if (autoBackupChkBx == null) {
      autoBackupChkBx = new JCheckBox();
      autoBackupChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.backupNoteLabel"));
      autoBackupChkBx.setEnabled(false);
    }
    return autoBackupChkBx;
  }

  /**
   * This method initializes insertDatePanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getInsertDatePanel() {
    if (insertDatePanel == null) {
      // Combo and sample share the row 60 to 40 through their weights. Both keep the default
      // RELATIVE position, so the combo comes first because it is added first.
      GridBagConstraints sampleConstraints = new GridBagConstraints();
      sampleConstraints.fill = GridBagConstraints.BOTH;
      sampleConstraints.insets = new Insets(2, 2, 0, 0);
      sampleConstraints.weightx = 0.4D;
      GridBagConstraints cbxConstraints = new GridBagConstraints();
      cbxConstraints.fill = GridBagConstraints.BOTH;
      cbxConstraints.insets = new Insets(2, 0, 0, 0);
      cbxConstraints.weightx = 0.6D;
      insertDatePanel = new JPanel();
      insertDatePanel.setLayout(new GridBagLayout());
      insertDatePanel.add(getInsertDateDateTimeCbx(), cbxConstraints);
      insertDatePanel.add(getInsertDateSampleField(),
              sampleConstraints);
    }
    return insertDatePanel;
  }

  /**
   * This method initializes insertDateDateTimeCbx
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getInsertDateDateTimeCbx() {
    if (insertDateDateTimeCbx == null) {
      insertDateDateTimeCbx = new JComboBox<String>();
      insertDateDateTimeCbx.setPreferredSize(new Dimension(31, 20));
      insertDateDateTimeCbx.setEditable(true);
      insertDateDateTimeCbx.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.timeAndDateFormatTooltip"));
      // Unlike the title combos, typed text is not checked for date-only or time-only content; any
      // pattern applyPattern accepts is appended. On a syntax error this listener also marks its
      // own sample field, because displayInvalidDatePatternInputMessage writes only to the two
      // title sample fields.
      insertDateDateTimeCbx.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            String item = (String) insertDateDateTimeCbx.getSelectedItem();
            try {
              dateFormatter.applyPattern(item);
            } catch (IllegalArgumentException ex) {
              displayInvalidDatePatternInputMessage(e);
              getInsertDateSampleField().setText(
                      Messages.getString(
                              "GeneralPreferenceDialog.invalidPatternMessage"));
              return;
            }
            if (insertDateDateTimeCbx.getSelectedIndex() < 0) {
              insertDateDateTimeCbx.addItem(item);
            }

            getInsertDateSampleField().setText(
                    dateFormatter.format(currentDate));
          }
        }
      });
      // Combined date-and-time patterns at the four styles, each pairing the same style for date
      // and time. The pattern stored under Editor.insertDateFormat is selected after them.
      insertDateDateTimeCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
              DateFormat.SHORT, DateFormat.SHORT)).toPattern());
      insertDateDateTimeCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
              DateFormat.MEDIUM, DateFormat.MEDIUM)).toPattern());
      insertDateDateTimeCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
              DateFormat.LONG, DateFormat.LONG)).toPattern());
      insertDateDateTimeCbx.addItem(((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
              DateFormat.FULL, DateFormat.FULL)).toPattern());
      String savedPattern = PREF.get("Editor.insertDateFormat",
              Constants.Pref.DValue.EDITOR_INS_DATE_FORMAT);
      insertDateDateTimeCbx.setSelectedItem(savedPattern);
    }
    return insertDateDateTimeCbx;
  }

  /**
   * This method initializes insertDateSampleField
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getInsertDateSampleField() {
    if (insertDateSampleField == null) {
      insertDateSampleField = new JTextField();
      insertDateSampleField.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.timeAndDateFormatSampleTooltip"));
      insertDateSampleField.setEditable(false);
    }
    return insertDateSampleField;
  }

  /**
   * This method initializes mainPadPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getMainPadPanel() {
    if (mainPadPanel == null) {
      mainPadPanel = new JPanel();
      mainPadPanel.setLayout(new GridBagLayout());
    }
    return mainPadPanel;
  }

  /**
   * This method initializes noteOnTopChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getNoteOnTopChkBx() {
    if (noteOnTopChkBx == null) {
      // Checked by default. On OK, a change also calls NotePreference.modified().
      noteOnTopChkBx = new JCheckBox();
      noteOnTopChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.alwaysOnTopLabel"));
      noteOnTopChkBx.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.alwaysOnTopTooltip"));
      boolean selected = PREF.getBoolean(
              "Note.alwaysOnTop", true);
      noteOnTopChkBx.setSelected(selected);
    }
    return noteOnTopChkBx;
  }

  private void applyChanges(ActionEvent e) {
    // Writes each control's value to PREF in a fixed order and collects two flags.
    // shouldUpdateDateLabel covers anything that affects note titles or tray menus;
    // shouldUpdateNoteWindows covers the always-on-top border color. Some keys are compared with
    // the stored value so an unchanged setting triggers nothing; others are written every time.
    // The repository step runs last.
    boolean shouldUpdateDateLabel = false;
    boolean shouldUpdateNoteWindows = false;
    
    boolean prevSelected;
    // Comparing before writing means a restart is requested only on an actual change. The default
    // here matches the one in getShellDecorationChkBx.
    prevSelected = PREF.getBoolean("General.showNativeDecoration", Constants.Pref.DValue.DECORATE_NWND);
    if (prevSelected != getShellDecorationChkBx().isSelected())
    {
      PREF.putBoolean("General.showNativeDecoration",
              getShellDecorationChkBx().isSelected());
      showRestartMsg = true;
    }
    
    String prevValue = PREF.get("General.lookAndFeel",
              UIManager.getLookAndFeel().getClass().getName());
    // lafInfos was filled when the general panel built lafCbx, which happens before OK can be
    // pressed. A different class name is stored and only takes effect after a restart; the running
    // look-and-feel is not switched here.
    if (prevValue.equals(lafInfos[getLafCbx().getSelectedIndex()].getClassName()) == false) {
      PREF.put("General.lookAndFeel",
              lafInfos[getLafCbx().getSelectedIndex()].getClassName());
      showRestartMsg = true;
    }
    
    // Stored on every OK, whether changed or not, and no refresh flag is raised.
    PREF.putBoolean("General.highlightActiveNote",
            getHighlightChkBx().isSelected());

    PREF.putBoolean("General.autoCheckUpdates",
            getAutoUpdateChkBx().isSelected());

    // Index -1 means the editor holds text the listener rejected, so the stored pattern stays as
    // it was. Text that passed the listener's checks was appended: after the four locale entries
    // it becomes index 4, so it is stored here and the title refresh is requested.
    if (getTitleDateCbx().getSelectedIndex() > -1) {
      prevValue = PREF.get("General.noteDateFormat",
              Constants.Pref.DValue.NOTE_DATE_FORMAT);
      if (prevValue.equals(
              (String) getTitleDateCbx().getSelectedItem()) == false) {
        PREF.put("General.noteDateFormat",
                (String) getTitleDateCbx().getSelectedItem());
        shouldUpdateDateLabel = true;
      }
    }

    // Same rule for the time pattern; a change to either pattern raises shouldUpdateDateLabel.
    if (getTitleTimeCbx().getSelectedIndex() > -1) {
      prevValue = PREF.get("General.noteTimeFormat",
              Constants.Pref.DValue.NOTE_TIME_FORMAT);
      if (prevValue.equals(
              (String) getTitleTimeCbx().getSelectedItem()) == false) {
        PREF.put("General.noteTimeFormat",
                (String) getTitleTimeCbx().getSelectedItem());
        shouldUpdateDateLabel = true;
      }
    }

    prevSelected = PREF.getBoolean("General.noteDisplayTime", true);
    if (prevSelected != getDisplayNoteCreationTimeChkBx().isSelected()) {
      PREF.putBoolean("General.noteDisplayTime",
              getDisplayNoteCreationTimeChkBx().isSelected());
      shouldUpdateDateLabel = true;
    }

    // Both patterns are read from PREF again after the writes above, so they reflect this OK. With
    // creation time shown, the formatter's date format becomes date pattern, a space, then time
    // pattern: "dd/MM/yyyy" and "HH:mm" give "dd/MM/yyyy HH:mm". The time pattern is also set on
    // its own.
    if (getDisplayNoteCreationTimeChkBx().isSelected()) {
      String datePat = PREF.get("General.noteDateFormat",
              Constants.Pref.DValue.NOTE_DATE_FORMAT);
      String timePat = PREF.get("General.noteTimeFormat",
              Constants.Pref.DValue.NOTE_TIME_FORMAT);
      String pattern = datePat + " " + timePat;
      GNFormatter.setDateFormat(pattern);
      GNFormatter.setTimeFormat(timePat);
    } else {
      // This branch reads the stored date pattern, like the branch above.
      GNFormatter.setDateFormat(PREF.get("General.noteDateFormat",
              Constants.Pref.DValue.NOTE_DATE_FORMAT));
    }

    // Focus highlighting is pushed live only when NoteShell reports native decoration hidden;
    // otherwise only the stored key changes.
    if (NoteShell.isNativeDecorationVisible() == false) {
      NoteShell.setHighlightNoteWhenFocus(getHighlightChkBx().isSelected());
    }

    // Stored only when the selection is a list entry. No refresh is triggered for the insert-date
    // pattern.
    if (getInsertDateDateTimeCbx().getSelectedIndex() > -1) {
      PREF.put("Editor.insertDateFormat",
              (String)getInsertDateDateTimeCbx().getSelectedItem());
    }

    prevSelected = PREF.getBoolean("Note.alwaysOnTop", true);
    if (getNoteOnTopChkBx().isSelected() != prevSelected) {
      PREF.putBoolean("Note.alwaysOnTop",
              getNoteOnTopChkBx().isSelected());
      NotePreference.modified();
    }

    prevSelected =
            PREF.getBoolean("General.useSimpleDate", true);
    if (getUseSimpleDateChkBx().isSelected() != prevSelected) {
      PREF.putBoolean("General.useSimpleDate",
              getUseSimpleDateChkBx().isSelected());
      shouldUpdateDateLabel = true;
    }
    
    // The stored color is read and compared before the put below overwrites it. If the order were
    // swapped, the two would always match and a new always-on-top color would never refresh the
    // windows.
    if (!ConvertUtilities.parseRGB(PREF.get("Note.alwaysOnTopBorderColor", Constants.Pref.DValue.NOTE_ONTOP_COLOR)).equals(getAotColorIcon().getColor()))
    {
      shouldUpdateNoteWindows = true;
    }
    
    // Both border colors and the thin-border flag are written on every OK. They are then mirrored
    // into NoteShell's static fields, where a checked thin-border box gives size 1 and an
    // unchecked one gives 2.
    PREF.put("Note.alwaysOnTopBorderColor",
            ConvertUtilities.colorToRGBString(getAotColorIcon().getColor()));
    PREF.put("Note.highlightActiveBorderColor",
            ConvertUtilities.colorToRGBString(getHighlightColorIcon().getColor()));
    PREF.putBoolean("Note.highlightUseThinBorder", getUseThinHighlightBorder().isSelected());
    
    NoteShell.AOT_BORDER_COLOR = getAotColorIcon().getColor();
    NoteShell.FOCUS_BORDER_COLOR = getHighlightColorIcon().getColor();
    NoteShell.FOCUS_BORDER_SIZE = (short) ((getUseThinHighlightBorder().isSelected()) ? 1 : 2);
    
    // Both blocks may run, and then updateNoteWindows is called twice. The tray refresh follows
    // only date, time, display-time or simple-date changes.
    if (shouldUpdateDateLabel)
    {
      AbstractNoteWindow.updateNoteWindows();
      noteTray.updateNoteMenuManagerPreferences();
    }
    if (shouldUpdateNoteWindows)
    {
      AbstractNoteWindow.updateNoteWindows();
    }
    // Link detection is stored and switched in GNEditorKit on every OK.
    PREF.putBoolean("Editor.detectHyperlink", getLinkDetectionChkBx().isSelected());
    GNEditorKit.setLinkDetectionEnabled(getLinkDetectionChkBx().isSelected());
    
    // Kept last because it may raise showRestartMsg, which the OK listener reads after this method
    // returns.
    applyRepositoryChange();
  }

  private void applyRepositoryChange() {
    // Turns the repository field and the action label into a move, a switch or a discard, and
    // records the result in the static fields.
    AbstractRepositoryManager repoMngr = new RepositoryManager();
    String txtField = getReposField().getText();
    // A field equal to the user path cancels any pending change through discardChanges and clears
    // the remembered location and action. The field gets that value when the user path is picked
    // in the chooser or Restore Default is pressed.
    if (txtField.equals(NoteResources.getUserPath()))
    {
      repoMngr.discardChanges();
      lastRepositoryAction = null;
      lastRepositoryLocation = null;
      return;
    }
    
    // Without an action on the label there is nothing to perform. The method ends without touching
    // the repository or the static fields.
    if (repoActionLbl.getAction() == null)
    {
      return;
    }
    
    // The target directory is created when it is missing, before the manager is asked to use it.
    File newLocation = new File(txtField);
    if (!newLocation.exists())
    {
      newLocation.mkdirs();
    }
    // Move goes to moveRepository and Switch to switchRepository. Any other action constant does
    // nothing here, but is still remembered below and still requests a restart.
    switch(repoActionLbl.getAction())
    {
      case Move:
        repoMngr.moveRepository(newLocation);
        break;
      case Switch:
        repoMngr.switchRepository(newLocation);
        break;
      default:
    }
    // Remembering the action and location lets the next dialog instance show this pending change
    // through getReposField and getRepositoryPanel.
    lastRepositoryAction = repoActionLbl.getAction();
    lastRepositoryLocation = txtField;
    showRestartMsg = true;
  }

  /**
   * This method initializes appPadPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAppPadPanel() {
    if (appPadPanel == null) {
      appPadPanel = new JPanel();
      appPadPanel.setLayout(new GridBagLayout());
    }
    return appPadPanel;
  }

  private void displayInvalidDatePatternInputMessage(ItemEvent evt) {
    String msg;
    // The message depends on the event source. The date and time title combos get their own
    // messages and have their sample field overwritten with the invalid-pattern text. Any other
    // source, such as the insert-date combo, gets the combined date-and-time message, and that
    // caller marks its own sample. The error dialog is parented to the preferences dialog.
    if (evt.getSource() == getTitleDateCbx()) {
      msg = Messages.getString("GeneralPreferenceDialog.invalidDatePatternMessage");
      getTitleDateSampleField().setText(Messages.getString("GeneralPreferenceDialog.invalidPatternMessage"));
    } else if (evt.getSource() == getTitleTimeCbx()) {
      msg = Messages.getString("GeneralPreferenceDialog.invalidTimePatternMessage");
      getTitleTimeSampleField().setText(Messages.getString("GeneralPreferenceDialog.invalidPatternMessage"));
    } else {
      msg = Messages.getString("GeneralPreferenceDialog.invalidDateAndTimePatternMessage");
    }
    
    JOptionPane.showMessageDialog(getGeneralPrefDlg(), msg,
            Messages.getString("GeneralPreferenceDialog.invalidPatternMessage"),
            JOptionPane.ERROR_MESSAGE);
  }

  /**
   * This method initializes linkDetectionChkBx
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getLinkDetectionChkBx() {
    if (linkDetectionChkBx == null) {
      linkDetectionChkBx = new JCheckBox();
      linkDetectionChkBx.setText(Messages.getString(
              "GeneralPreferenceDialog.enableLinkDetectionLabel"));
      linkDetectionChkBx.setToolTipText(Messages.getString(
              "GeneralPreferenceDialog.enableLinkDetectionTooltip"));
      
      // Checked by default. applyChanges writes this key and updates GNEditorKit on every OK.
      linkDetectionChkBx.setSelected(PREF.getBoolean(
              "Editor.detectHyperlink", true));
    }
    return linkDetectionChkBx;
  }

  /**
   * This method initializes advEditorPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAdvEditorPanel() {
    if (advEditorPanel == null) {
      // Link detection group at the top, stretched horizontally, with an empty panel in row 1
      // taking all spare height.
      GridBagConstraints emptyConstraints = new GridBagConstraints();
      emptyConstraints.gridx = 0;
      emptyConstraints.weighty = 1.0D;
      emptyConstraints.gridy = 1;
      GridBagConstraints linkPanelConstraints = new GridBagConstraints();
      linkPanelConstraints.gridx = 0;
      linkPanelConstraints.anchor = GridBagConstraints.WEST;
      linkPanelConstraints.weightx = 1.0D;
      linkPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
      linkPanelConstraints.gridy = 0;
      advEditorPanel = new JPanel();
      advEditorPanel.setLayout(new GridBagLayout());
      advEditorPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 7, 7));
      advEditorPanel.add(getLinkDetectionPanel(), linkPanelConstraints);
      advEditorPanel.add(getEmptyPanel(), emptyConstraints);
    }
    return advEditorPanel;
  }

  /**
   * This method initializes linkDetectionPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getLinkDetectionPanel() {
    if (linkDetectionPanel == null) {
      GridBagConstraints settingBtnConstraints = new GridBagConstraints();
      settingBtnConstraints.gridx = 1;
      settingBtnConstraints.fill = GridBagConstraints.VERTICAL;
      settingBtnConstraints.gridy = 0;
      GridBagConstraints msgConstraints = new GridBagConstraints();
      msgConstraints.gridx = 0;
      msgConstraints.weightx = 1.0D;
      msgConstraints.anchor = GridBagConstraints.WEST;
      msgConstraints.gridy = 0;
      ldMsgLbl = new JLabel();
      ldMsgLbl.setText(Messages.getString(
              "GeneralPreferenceDialog.configureLinkDetectionLabel"));
      linkDetectionPanel = new JPanel();
      linkDetectionPanel.setLayout(new GridBagLayout());
      linkDetectionPanel.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder(Messages.getString(
                      "GeneralPreferenceDialog.linkDetectionTitle")),
                      BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      linkDetectionPanel.add(ldMsgLbl, msgConstraints);
      linkDetectionPanel.add(getLdSettingBtn(), settingBtnConstraints);
    }
    return linkDetectionPanel;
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

  /**
   * This method initializes ldSettingBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getLdSettingBtn() {
    if (ldSettingBtn == null) {
      ldSettingBtn = new JButton();
      ldSettingBtn.setText(Messages.getString(
              "GeneralPreferenceDialog.configureLinkDetectionAction"));
      ldSettingBtn.setPreferredSize(new Dimension(
              ldSettingBtn.getPreferredSize().width, 22));
      ldSettingBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Opens LinkDetectionSettingDialog owned by the preferences dialog and placed relative
          // to it. The field is read directly; it is set because this button only exists inside
          // the built dialog.
          LinkDetectionSettingDialog dlg = new LinkDetectionSettingDialog(
                  generalPrefDlg);
          dlg.setLocationRelativeTo(generalPrefDlg);
          dlg.setVisible(true);
        }
      });
    }
    return ldSettingBtn;
  }
  
  private class CloseAction extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Disposes without calling applyChanges; the modal setVisible in showDialog then returns.
      generalPrefDlg.dispose();
    }
  }

  /**
   * This method initializes useThinHighlightBorder
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getUseThinHighlightBorder() {
    if (useThinHighlightBorder == null) {
      useThinHighlightBorder = new JCheckBox();
      useThinHighlightBorder.setText("Use thin border to highlight note");
      // Checked by default. On OK its state sets NoteShell.FOCUS_BORDER_SIZE to 1 when checked and
      // 2 otherwise.
      useThinHighlightBorder.setSelected(PREF.getBoolean("Note.highlightUseThinBorder", true));
    }
    return useThinHighlightBorder;
  }

  /**
   * This method initializes repositoryPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getRepositoryPanel() {
    if (repositoryPanel == null) {
      // Row 0 holds the read-only path across both columns. Row 1 has the action label on the left
      // and the Change and Restore Default buttons on the right. The label is seeded from
      // lastRepositoryAction, so a change applied earlier in this JVM shows its marker again.
      GridBagConstraints actionLabelConstraints = new GridBagConstraints();
      actionLabelConstraints.gridx = 0;
      actionLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
      actionLabelConstraints.gridy = 1;
      repoActionLbl = new ActionLabel(); 
      repoActionLbl.setAction(lastRepositoryAction);
      GridBagConstraints btnPanelConstraints = new GridBagConstraints();
      btnPanelConstraints.gridx = 1;
      btnPanelConstraints.anchor = GridBagConstraints.EAST;
      btnPanelConstraints.insets = new Insets(2, 0, 0, 0);
      btnPanelConstraints.gridy = 1;
      GridBagConstraints fieldConstraints = new GridBagConstraints();
      fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      fieldConstraints.gridy = 0;
      fieldConstraints.weightx = 1.0D;
      fieldConstraints.anchor = GridBagConstraints.WEST;
      fieldConstraints.gridwidth = 2;
      fieldConstraints.gridx = 0;
      repositoryPanel = new JPanel();
      repositoryPanel.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder("Repository Location (requires restart)"), 
              BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      repositoryPanel.setLayout(new GridBagLayout());
      repositoryPanel.add(getReposField(), fieldConstraints);
      repositoryPanel.add(getReposBtnPanel(), btnPanelConstraints);
      repositoryPanel.add(repoActionLbl, actionLabelConstraints);
    }
    return repositoryPanel;
  }

  /**
   * This method initializes reposField
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getReposField() {
    if (reposField == null) {
      reposField = new JTextField();
      // Not editable, so the path changes only through the Change and Restore Default buttons. The
      // first call sets the static location to the user path if it is still null, so it is
      // non-null after this getter runs.
      reposField.setEditable(false);
      if (lastRepositoryLocation == null)
      {
        lastRepositoryLocation = NoteResources.getUserPath();
      }
      reposField.setText(lastRepositoryLocation);
    }
    return reposField;
  }

  /**
   * This method initializes reposChangeBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getReposChangeBtn() {
    if (reposChangeBtn == null) {
      reposChangeBtn = new JButton();
      reposChangeBtn.setText("Change");
      reposChangeBtn.setPreferredSize(new Dimension(reposChangeBtn.getPreferredSize().width, 22));
      reposChangeBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The chooser opens at the path in the field and accepts only directories. Picking the
          // current user path needs no confirmation and clears the action, which makes
          // applyRepositoryChange discard on OK.
          JFileChooser fileChooser = new JFileChooser(getReposField().getText());
          fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          int ret = fileChooser.showOpenDialog(getGeneralPrefDlg());
          
          if (ret == JFileChooser.APPROVE_OPTION)
          {
            File selectedDir = fileChooser.getSelectedFile();
            if (new File(NoteResources.getUserPath()).equals(selectedDir))
            {
              getReposField().setText(selectedDir.getAbsolutePath());
              repoActionLbl.setAction(null);
              return;
            }
            
            // RepositoryModifierDialog is document-modal, so setVisible blocks here until the user
            // picks an action or closes it; getSelectedAction is read afterwards.
            RepositoryModifierDialog repoDlg = new RepositoryModifierDialog(getGeneralPrefDlg());
            repoDlg.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            repoDlg.pack();
            repoDlg.setLocationRelativeTo(null);
            repoDlg.setVisible(true);
            
            
            // Looks for the Constants.PATH_ROOT folder inside the chosen directory. A Move onto an
            // existing one asks before overwriting; a Switch to a directory without one asks
            // before creating it. Answering No, or any other action, returns with the field and
            // label unchanged.
            File gnNewDir = new File(selectedDir, Constants.PATH_ROOT);
            switch(repoDlg.getSelectedAction())
            {
              case Move:
                if (gnNewDir.exists())
                {
                  ret = JOptionPane.showConfirmDialog(getGeneralPrefDlg(), 
                              "Selected directory already contain GloboNote repository.\nDo you want to overwrite the existing repository?", 
                              "Overwrite GloboNote Repository", JOptionPane.YES_NO_OPTION);
                  if (ret != JOptionPane.YES_OPTION)
                  {
                    return;
                  }
                }
                break;
              case Switch:
                if (!gnNewDir.exists())
                {
                  ret = JOptionPane.showConfirmDialog(getGeneralPrefDlg(), 
                              "Selected directory does not contain GloboNote repository.\nDo you want to create new repository?", 
                              "Create GloboNote Repository", JOptionPane.YES_NO_OPTION);
                  if (ret != JOptionPane.YES_OPTION)
                  {
                    return;
                  }
                }
                break;
              default:
                return;
            }
            // Only a confirmed choice updates the field and the label. The repository itself is
            // untouched until OK runs applyRepositoryChange.
            getReposField().setText(selectedDir.getAbsolutePath());
            repoActionLbl.setAction(repoDlg.getSelectedAction());
          }
        }
      });
    }
    return reposChangeBtn;
  }

  /**
   * This method initializes reposRestorBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getReposRestorBtn() {
    if (reposRestorBtn == null) {
      reposRestorBtn = new JButton();
      reposRestorBtn.setText("Restore Default");
      reposRestorBtn.setPreferredSize(new Dimension(reposRestorBtn.getPreferredSize().width, 22));
      reposRestorBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Resets the field to the user path and clears the action. On OK that combination makes
          // applyRepositoryChange discard pending changes and forget the remembered location.
          getReposField().setText(NoteResources.getUserPath());
          repoActionLbl.setAction(null);
        }
      });
    }
    return reposRestorBtn;
  }

  /**
   * This method initializes reposBtnPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getReposBtnPanel() {
    if (reposBtnPanel == null) {
      // A one-row GridLayout gives both buttons equal width with a 4-pixel gap.
      GridLayout reposBtnLayout = new GridLayout();
      reposBtnLayout.setRows(1);
      reposBtnLayout.setHgap(4);
      GridBagConstraints changeBtnConstraints = new GridBagConstraints();
      changeBtnConstraints.gridx = GridBagConstraints.RELATIVE;
      changeBtnConstraints.gridy = GridBagConstraints.RELATIVE;
      GridBagConstraints restoreBtnConstraints = new GridBagConstraints();
      restoreBtnConstraints.anchor = GridBagConstraints.WEST;
      restoreBtnConstraints.insets = new Insets(0, 2, 0, 0);
      restoreBtnConstraints.gridx = GridBagConstraints.RELATIVE;
      restoreBtnConstraints.gridy = GridBagConstraints.RELATIVE;
      restoreBtnConstraints.fill = GridBagConstraints.VERTICAL;
      reposBtnPanel = new JPanel();
      reposBtnPanel.setLayout(reposBtnLayout);
      reposBtnPanel.add(getReposChangeBtn(), null);
      reposBtnPanel.add(getReposRestorBtn(), null);
    }
    return reposBtnPanel;
  }
  
  /**
   * JLabel that also carries the pending repository action. A null action shows empty text;
   * otherwise the text is "* " followed by the action's toString(). applyRepositoryChange reads
   * the action back through getAction.
   */
  private class ActionLabel extends JLabel {
    private AbstractRepositoryManager.Action action;
    
    void setAction(AbstractRepositoryManager.Action action) {
      this.action = action;
      if (action == null)
      {
        this.setText("");
      } else {
        this.setText("* " + action.toString());
      }
    }
    
    AbstractRepositoryManager.Action getAction()
    {
      return action;
    }
  }
}
