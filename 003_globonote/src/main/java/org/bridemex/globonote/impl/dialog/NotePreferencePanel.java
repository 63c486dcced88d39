/*
 * Builds the note preference form: a Swing panel for one note's title, group, behaviour, display
 * flags, colours, background styles, bounds and transparency, plus a bar for named profiles and
 * the hotkeys bound to them. The constructor wraps the note's descriptor and preference in a
 * current profile and fills the widgets from it. Each widget is created lazily by its getter, and
 * the listener classes of this package receive the panel so they can call back into the static
 * helpers at the end, which act on editedProfile. Profiles are read from a program folder and a
 * user folder, but only user-folder files are written, renamed or deleted, and names found in the
 * program folder count as read-only. Hotkey slots are kept in an array and a map that mirror each
 * other; saveSettings hands every slot to the hotkey manager, and a rename re-registers its own
 * slot.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

import org.bridemex.globonote.AppConstants;
import org.bridemex.globonote.AppEnvironment;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.ApplicationContext;
import org.bridemex.globonote.core.hotkey.HotkeyTable;
import org.bridemex.globonote.core.view.BackgroundStyle;
import org.bridemex.globonote.core.view.ColorSwatch;
import org.bridemex.globonote.core.view.NoteCache;
import org.bridemex.globonote.core.view.NoteDisplaySettings;
import org.bridemex.globonote.core.view.TransparencySource;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.bridemex.globonote.util.DateFormatUtil;
import org.bridemex.view.FontDialog;

/**
 * Implements EditTargetListener so the NoteStyler it owns can switch the item combo. Fields
 * without private are shared with the listener classes and static helpers of this package, which
 * reach them through the panel passed in.
 */
public class NotePreferencePanel implements EditTargetListener {
  private JPanel groupPanel = null;
  JCheckBox alwaysOnTopBox = null;
  private JCheckBox rollUpBox = null;
  private JLabel noteTitleLabel = null;
  private JTextField titleField = null;
  private JLabel groupLabel = null;
  private JTextField groupField = null;
  private JButton changeGroupButton = null;
  private JPanel behaviorPanel = null;
  private JPanel showPanel = null;
  private JCheckBox showTitleBox = null;
  JCheckBox showDateBox = null;
  JCheckBox showGroupIconBox = null;
  private JCheckBox showBorderBox = null;
  private JLabel backgroundLabel = null;
  JComboBox borderCombo = null;
  private JPanel previewPanel = null;
  private JLabel previewLabel = null;
  private JPanel previewArea = null;
  private JLabel profileLabel = null;
  private JComboBox profileCombo = null;
  private JButton saveButton = null;
  private JButton deleteButton = null;
  private JLabel itemLabel = null;
  private JComboBox itemCombo = null;
  private JPanel colorPanel = null;
  private JLabel foregroundColorLabel = null;
  private JLabel backgroundColorLabel = null;
  private JButton backgroundColorButton = null;
  private JButton foregroundColorButton = null;
  private JLabel colorLabel = null;
  private JLabel fontLabel = null;
  private JButton colorCodeButton = null;
  private JPanel boundsPanel = null;
  private JLabel widthLabel = null;
  private JLabel heightLabel = null;
  private JSpinner widthSpinner = null;
  private JSpinner heightSpinner = null;
  private JLabel yPosLabel = null;
  private JLabel xPosLabel = null;
  private JSpinner xSpinner = null;
  private JSpinner ySpinner = null;
  /**
   * Holds the colours, fonts and background styles being edited and supplies the preview
   * component; copyToProfile reads them back and loadEditedProfile loads a profile's preference
   * into it.
   */
  NoteStyler noteStyler = null;
  private JPanel mainPanel = null;
  private JPanel profileBarPanel = null;
  private JPanel previewLabelPanel = null;
  private JButton renameButton = null;
  private JButton createButton = null;
  EventRelay eventRelay;
  /**
   * Wraps the note's own descriptor and preference; it is the first combo entry and the target of
   * saveSettings.
   */
  private PreferenceProfile currentProfile;
  /**
   * The profile that the save, rename, delete and load helpers act on; it must be set before any
   * of them runs, since each dereferences it.
   */
  PreferenceProfile editedProfile;
  FontDialog fontDialog;
  /**
   * Parent for the option panes and owner of the font dialog; when null, getDialogParent falls
   * back to the main panel.
   */
  Window ownerWindow = null;
  private ColorSwatch backgroundColorIcon = null;
  private ColorSwatch foregroundColorIcon = null;
  private ColorSwatch fontIcon = null;
  private JCheckBox saveAsDefaultBox = null;
  JCheckBox lockBox = null;
  /**
   * The note's group, taken from the descriptor in the constructor and written into every profile
   * by copyToProfile; the group field only displays it.
   */
  Group group = null;
  ApplicationContext noteWindow;
  /**
   * Read by copyToProfile and reset by resetTransparency, so setTransparencySource must be called
   * before either of them.
   */
  TransparencySource transparencySource;
  /**
   * Becomes true through editing-area colour changes and markProfileModified; no method here sets
   * it back to false.
   */
  boolean profileModified = false;
  private JLabel hotkeyLabel = null;
  JComboBox hotkeyCombo = null;
  /**
   * Hotkey slot index to the profile bound to it, one entry per HotkeyTable.HOTKEYS element; a
   * null entry is a free slot.
   */
  PreferenceProfile[] hotkeyProfiles = new PreferenceProfile[HotkeyTable.HOTKEYS.length];
  /**
   * Reverse of hotkeyProfiles, from profile to its Integer slot index; every method here that
   * binds or frees a slot updates both together.
   */
  HashMap profileHotkeys = new HashMap(HotkeyTable.HOTKEYS.length);
  private JLabel bodyBgColorLabel = null;
  private JButton fontButton = null;
  private JLabel transparencyLabel = null;
  private JSlider transparencySlider = null;
  private JCheckBox smallerRollUpBox = null;

  /**
   * Package-private, so only code of this package opens the panel for a note.
   */
  NotePreferencePanel(NoteDescriptor descriptor, NotePreference preference) {
    currentProfile = new PreferenceProfile(descriptor, preference);
    // This label is one that isReadOnlyName accepts, so asking to save the current profile always
    // leads to the save-as prompt instead of a file write.
    currentProfile.setName(Messages.getString("NotePreference.currentProfile"));
    eventRelay = new EventRelay(this, (byte) 0);
    noteStyler = new NoteStyler(preference);
    // Registering the panel lets the styler switch the item combo through selectEditTarget.
    noteStyler.setEditTargetListener(this);
    // Kept apart from the widgets because the group field is read-only; copyToProfile writes this
    // value back.
    group = descriptor.getGroup();
    // Creates each widget it touches through its getter, so the listeners are already attached
    // when these first values are set.
    fillFrom(currentProfile);
  }

  /**
   * Makes the colour, font and background-style controls show the part chosen in the item combo.
   * editTarget is compared with the same localized labels getItemCombo adds; a text that matches
   * none of them only repaints the two colour buttons.
   */
  final void refreshForTarget(String editTarget) {
    // The border has a single colour: only the second colour column, showing the border colour,
    // stays active, the other controls are disabled, the first swatch turns black and the style
    // combo is set to Plain.
    if (editTarget.equals(Messages.getString("NotePreference.noteBorderList"))) {
      getBackgroundColorButton().setEnabled(false);
      getBackgroundColorIcon().setColor(Color.BLACK);
      getFontButton().setEnabled(false);
      getBorderCombo().setEnabled(false);
      getColorCodeButton().setEnabled(false);
      getForegroundColorIcon().setColor(noteStyler.getBorderColor());
      getColorCodeButton().setText(""); //$NON-NLS-1$
      getBorderCombo().setSelectedItem(BackgroundStyle.Plain);
    } else if (editTarget.equals(Messages.getString("NotePreference.titleBarList"))) {
      getBackgroundColorButton().setEnabled(true);
      getFontButton().setEnabled(true);
      getBorderCombo().setEnabled(true);
      getColorCodeButton().setEnabled(true);
      getBackgroundColorIcon().setColor(noteStyler.getTitleForeground());
      getForegroundColorIcon().setColor(noteStyler.getTitleBackground());
      getColorCodeButton().setText(DateFormatUtil.format(noteStyler.getTitleFont()));
      getBorderCombo().setSelectedItem(noteStyler.getTitleBackgroundType());
    } else if (editTarget.equals(Messages.getString("NotePreference.editingAreaList"))) {
      getBackgroundColorButton().setEnabled(true);
      getFontButton().setEnabled(true);
      getBorderCombo().setEnabled(true);
      getColorCodeButton().setEnabled(true);
      getBackgroundColorIcon().setColor(noteStyler.getBodyForeground());
      getForegroundColorIcon().setColor(noteStyler.getBodyBackground());
      getColorCodeButton().setText(DateFormatUtil.format(noteStyler.getBodyFont()));
      getBorderCombo().setSelectedItem(noteStyler.getBodyBackgroundType());
    }
    // The swatch icons were changed in place, so the buttons must repaint to show the new colours.
    getBackgroundColorButton().repaint();
    getForegroundColorButton().repaint();
  }

  /**
   * Every widget getter below creates its widget on the first call and returns the same instance
   * afterwards; listeners get the panel so they can read and change its fields.
   */
  final JCheckBox getAlwaysOnTopBox() {
    if (alwaysOnTopBox == null) {
      alwaysOnTopBox = new JCheckBox();
      alwaysOnTopBox.setText(Messages.getString("NotePreference.alwayOnTopLabel"));
      alwaysOnTopBox.addItemListener(new AlwaysOnTopListener(this));
    }
    return alwaysOnTopBox;
  }

  /**
   * Hidden by getBehaviorPanel in limited mode, and copyToProfile then does not store its state.
   */
  final JCheckBox getRollUpBox() {
    if (rollUpBox == null) {
      rollUpBox = new JCheckBox();
      rollUpBox.setText(Messages.getString("NotePreference.rollUpLabel"));
      rollUpBox.setToolTipText(Messages.getString("NotePreference.rollUpWhenLoseFocusTooltip"));
      rollUpBox.addItemListener(new RollUpListener(this));
    }
    return rollUpBox;
  }

  /**
   * TitleKeyListener reacts to typing; copyToProfile stores the text as the descriptor title.
   */
  final JTextField getTitleField() {
    if (titleField == null) {
      titleField = new JTextField();
      titleField.setPreferredSize(new Dimension(150, 22));
      titleField.addKeyListener(new TitleKeyListener(this));
    }
    return titleField;
  }

  /**
   * Not editable: its text comes from fillFrom, the group's descriptive name or the no-group
   * label, and the group changes only through the change-group button.
   */
  final JTextField getGroupField() {
    if (groupField == null) {
      groupField = new JTextField();
      groupField.setEditable(false);
      groupField.setPreferredSize(new Dimension(100, 22));
    }
    return groupField;
  }

  final JCheckBox getShowTitleBox() {
    if (showTitleBox == null) {
      showTitleBox = new JCheckBox();
      showTitleBox.setText(Messages.getString("NotePreference.showTitleBarLabel"));
      showTitleBox.addItemListener(new ShowTitleListener(this));
    }
    return showTitleBox;
  }

  final JCheckBox getShowDateBox() {
    if (showDateBox == null) {
      showDateBox = new JCheckBox();
      showDateBox.setText(Messages.getString("NotePreference.showCreationDateLabel"));
      showDateBox.addItemListener(new ShowDateListener(this));
    }
    return showDateBox;
  }

  /**
   * Created disabled, and getShowPanel also hides it, yet loadEditedProfile still sets its state
   * and copyToProfile stores it with each profile.
   */
  final JCheckBox getShowGroupIconBox() {
    if (showGroupIconBox == null) {
      showGroupIconBox = new JCheckBox();
      showGroupIconBox.setText(Messages.getString("NotePreference.showGroupIconLabel"));
      showGroupIconBox.setEnabled(false);
      showGroupIconBox.addItemListener(new ShowGroupIconListener(this));
    }
    return showGroupIconBox;
  }

  /**
   * Hidden in limited mode; its state is then neither loaded by loadEditedProfile nor stored by
   * copyToProfile.
   */
  final JCheckBox getShowBorderBox() {
    if (showBorderBox == null) {
      showBorderBox = new JCheckBox();
      showBorderBox.setText(Messages.getString("NotePreference.showNoteBorderLabel"));
      showBorderBox.addItemListener(new ShowBorderListener(this));
    }
    return showBorderBox;
  }

  /**
   * Lists every BackgroundStyle in declaration order; refreshForTarget selects the style of the
   * chosen part and sets Plain for the border.
   */
  private JComboBox getBorderCombo() {
    if (borderCombo == null) {
      borderCombo = new JComboBox();
      borderCombo.setPreferredSize(new Dimension(31, 22));
      BackgroundStyle[] gradients = BackgroundStyle.values();
      for (int i = 0; i < gradients.length; i++) {
        BackgroundStyle gs = gradients[i];
        borderCombo.addItem(gs);
      }
      // Registered after the items are added, so filling the list does not reach the listener.
      borderCombo.addActionListener(new BorderComboListener(this));
    }
    return borderCombo;
  }

  final JPanel getPreviewArea() {
    if (previewArea == null) {
      // The preview is the styler's own component, so it shows the styler's current state without
      // copying.
      previewArea = noteStyler.getPreviewComponent();
      Dimension d = new Dimension(220, 80);
      previewArea.setPreferredSize(d);
    }
    return previewArea;
  }

  /**
   * Lists the current profile first, then every readable profile of the program folder, then those
   * of the user folder whose file names the program folder does not have; hotkey bindings found on
   * the way are recorded.
   */
  final JComboBox getProfileCombo() {
    if (profileCombo == null) {
      profileCombo = new JComboBox();
      profileCombo.setPreferredSize(new Dimension(100, 20));
      profileCombo.setMinimumSize(new Dimension(100, 20));
      // Registered before the first item; adding that item to the empty combo selects it, so the
      // listener already sees the current profile selected during this getter.
      profileCombo.addItemListener(new ProfileComboListener(this));
      profileCombo.addItem(currentProfile);
      File profileDir;
      // Creates the program folder when missing, so the listing below finds a directory.
      if (!(profileDir = new File(AppConstants.PROFILE_DIR)).exists()) {
        profileDir.mkdirs();
      }
      // listFiles returns null when the path is not a readable directory; the else branch then
      // uses an empty set of names.
      File[] files = profileDir.listFiles();
      HashSet profileFiles;
      if (files != null) {
        profileFiles = new HashSet(files.length);
        for (int i = 0, m = files.length; i < m; i++) {
          File pf = files[i];
          // Only plain files ending in .profile are read, and a profile that read returns as null
          // is skipped.
          if ((!pf.isDirectory()) && pf.getName().endsWith(".profile")) {
            PreferenceProfile pp = PreferenceProfile.read(pf);
            if (pp != null) {
              pp.setFile(pf);
              profileCombo.addItem(pp);
              // File names are remembered so that a user file with the same name is skipped below.
              profileFiles.add(pf.getName());
              KeyStroke ks;
              // A profile the hotkey manager already binds gets its slot, the keystroke's index in
              // HotkeyTable, recorded in both directions.
              if ((ks = AppEnvironment.getHotkeyManager().getHotkey(pp)) != null) {
                AppEnvironment.getHotkeyManager();
                Integer key = Integer.valueOf(HotkeyTable.indexOf(ks));
                profileHotkeys.put(pp, key);
                hotkeyProfiles[key.intValue()] = pp;
              }
            }
          }
        }
      } else
        profileFiles = new HashSet(0);
      // The user folder may not exist; a null listing is treated as empty.
      files = new File(getProfileDirectory()).listFiles();
      if (files == null)
        files = new File[0];
      File[] userFiles;
      for (int j = 0, m = (userFiles = files).length; j < m; j++) {
        File pf = userFiles[j];
        if ((!pf.isDirectory()) && pf.getName().endsWith(".profile")) {
          // A user file named like a program file is not loaded, so a program profile keeps its
          // place in the list; the skip is only reported on standard error.
          if (!profileFiles.contains(pf.getName())) {
            PreferenceProfile pp = PreferenceProfile.read(pf);
            if (pp != null) {
              pp.setFile(pf);
              profileCombo.addItem(pp);
              KeyStroke ks;
              if ((ks = AppEnvironment.getHotkeyManager().getHotkey(pp)) != null) {
                AppEnvironment.getHotkeyManager();
                Integer key = Integer.valueOf(HotkeyTable.indexOf(ks));
                profileHotkeys.put(pp, key);
                hotkeyProfiles[key.intValue()] = pp;
              }
            }
          } else
            System.err.println(pf.getName() + " already exists in program's profile. Not loaded.");
        }
      }
      // The set of names is needed only while loading.
      profileFiles.clear();
    }
    return profileCombo;
  }

  /**
   * Icon-only button, 18 by 18 with border and fill not painted, so only the icon and its rollover
   * image show; the image paths come from Messages.
   */
  final JButton getDeleteButton() {
    if (deleteButton == null) {
      deleteButton = new JButton();
      deleteButton.setMnemonic(0);
      deleteButton.setToolTipText(Messages.getString("NotePreference.deleteProfileTooltip"));
      deleteButton.setPreferredSize(new Dimension(18, 18));
      deleteButton.setFocusPainted(false);
      deleteButton.setBorderPainted(false);
      deleteButton.setContentAreaFilled(false);
      deleteButton.setIcon(new ImageIcon(getClass().getResource(Messages.getString("NotePreference.deleteImg"))));
      deleteButton.setRolloverIcon(new ImageIcon(getClass().getResource(Messages.getString("NotePreference.deleteHoverImg"))));
      deleteButton.addActionListener(new DeleteProfileListener(this));
    }
    return deleteButton;
  }

  /**
   * Offers three edit targets by localized label: note border, title bar and editing area.
   * refreshForTarget and the apply helpers compare against these same texts, so the three labels
   * must differ.
   */
  final JComboBox getItemCombo() {
    if (itemCombo == null) {
      itemCombo = new JComboBox();
      itemCombo.setPreferredSize(new Dimension(31, 20));
      // Added before the items, so adding the first item, which selects it, already reaches the
      // listener with the note border entry.
      itemCombo.addItemListener(new ItemComboListener(this));
      itemCombo.addItem(Messages.getString("NotePreference.noteBorderList"));
      itemCombo.addItem(Messages.getString("NotePreference.titleBarList"));
      itemCombo.addItem(Messages.getString("NotePreference.editingAreaList"));
    }
    return itemCombo;
  }

  /**
   * Shows backgroundColorIcon; the colour panel places it in the first column, whose swatch
   * applyBackgroundColor updates with a part's foreground colour.
   */
  final JButton getBackgroundColorButton() {
    if (backgroundColorButton == null) {
      backgroundColorButton = new JButton();
      backgroundColorButton.setIcon(getBackgroundColorIcon());
      backgroundColorButton.addActionListener(new BackgroundColorListener(this));
    }
    return backgroundColorButton;
  }

  /**
   * Shows foregroundColorIcon; the second colour column, whose swatch applyForegroundColor updates
   * with the border colour or a part's background.
   */
  final JButton getForegroundColorButton() {
    if (foregroundColorButton == null) {
      foregroundColorButton = new JButton();
      foregroundColorButton.setIcon(getForegroundColorIcon());
      foregroundColorButton.addActionListener(new ForegroundColorListener(this));
    }
    return foregroundColorButton;
  }

  /**
   * Its text is set by refreshForTarget from the chosen part's font and cleared for the border.
   */
  final JButton getColorCodeButton() {
    if (colorCodeButton == null) {
      colorCodeButton = new JButton();
      colorCodeButton.setPreferredSize(new Dimension(34, 20));
      colorCodeButton.addActionListener(new ColorCodeListener(this));
    }
    return colorCodeButton;
  }

  /**
   * fillFrom replaces the models of all four bound spinners; until then each spinner has the
   * default unbounded integer model.
   */
  final JSpinner getWidthSpinner() {
    if (widthSpinner == null) {
      widthSpinner = new JSpinner();
      widthSpinner.addChangeListener(new WidthListener(this));
    }
    return widthSpinner;
  }

  private JSpinner getHeightSpinner() {
    if (heightSpinner == null) {
      heightSpinner = new JSpinner();
    }
    return heightSpinner;
  }

  final JSpinner getXSpinner() {
    if (xSpinner == null) {
      xSpinner = new JSpinner();
    }
    return xSpinner;
  }

  private JSpinner getYSpinner() {
    if (ySpinner == null) {
      ySpinner = new JSpinner();
    }
    return ySpinner;
  }

  /**
   * Two columns: the group panel on the left with weight 0.6 and the preview panel on the right
   * with weight 1.0 and a 15-pixel gap, then the save-as-default box across both.
   */
  public final JPanel getMainPanel() {
    if (mainPanel == null) {
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints4.anchor = GridBagConstraints.WEST;
      gridBagConstraints4.gridwidth = 2;
      gridBagConstraints4.insets = new Insets(10, 0, 0, 0);
      gridBagConstraints4.gridy = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.weightx = 0.6D;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weighty = 1.0D;
      gridBagConstraints.gridy = 0;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.weightx = 1.0D;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.weighty = 1.0D;
      gridBagConstraints1.insets = new Insets(0, 15, 0, 0);
      gridBagConstraints1.gridy = 0;
      mainPanel = new JPanel();
      mainPanel.setLayout(new GridBagLayout());
      // Only a starting size; a containing layout manager sets the real one.
      mainPanel.setSize(new Dimension(574, 403));
      mainPanel.add(getGroupPanel(), gridBagConstraints);
      mainPanel.add(getPreviewPanel(), gridBagConstraints1);
      mainPanel.add(getSaveAsDefaultBox(), gridBagConstraints4);
    }
    return mainPanel;
  }

  /**
   * Labels in column 1 and fields in columns 2 and 3, by row: 1 behaviour panel, 2 show panel, 3
   * title, 4 group field and change button, 5 background style combo, 6 transparency slider. The
   * labels are created here, which is safe because the getter builds the panel once.
   */
  private JPanel getGroupPanel() {
    if (groupPanel == null) {
      GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
      gridBagConstraints17.fill = GridBagConstraints.BOTH;
      gridBagConstraints17.gridy = 6;
      gridBagConstraints17.weightx = 1.0D;
      gridBagConstraints17.anchor = GridBagConstraints.WEST;
      gridBagConstraints17.insets = new Insets(3, 0, 0, 0);
      gridBagConstraints17.gridwidth = 2;
      gridBagConstraints17.gridx = 2;
      GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
      gridBagConstraints16.gridx = 1;
      gridBagConstraints16.insets = new Insets(3, 0, 0, 2);
      gridBagConstraints16.anchor = GridBagConstraints.WEST;
      gridBagConstraints16.gridy = 6;
      transparencyLabel = new JLabel();
      transparencyLabel.setText(Messages.getString("NotePreference.transparencyLabel"));
      GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
      gridBagConstraints15.fill = GridBagConstraints.BOTH;
      gridBagConstraints15.gridy = 5;
      gridBagConstraints15.weightx = 0.0D;
      gridBagConstraints15.gridwidth = 2;
      gridBagConstraints15.insets = new Insets(3, 0, 0, 0);
      gridBagConstraints15.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints15.gridx = 2;
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      gridBagConstraints13.gridx = 1;
      gridBagConstraints13.insets = new Insets(3, 0, 0, 0);
      gridBagConstraints13.anchor = GridBagConstraints.WEST;
      gridBagConstraints13.gridy = 5;
      backgroundLabel = new JLabel();
      backgroundLabel.setText(Messages.getString("NotePreference.backgroundLabel"));
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 1;
      gridBagConstraints6.anchor = GridBagConstraints.WEST;
      gridBagConstraints6.insets = new Insets(6, 0, 0, 0);
      gridBagConstraints6.gridy = 3;
      noteTitleLabel = new JLabel();
      noteTitleLabel.setText(Messages.getString("NotePreference.noteTitleLabel"));
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 1;
      gridBagConstraints7.gridwidth = 3;
      gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints7.insets = new Insets(6, 0, 0, 0);
      gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints7.gridy = 2;
      GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
      gridBagConstraints21.gridx = 1;
      gridBagConstraints21.gridwidth = 3;
      gridBagConstraints21.anchor = GridBagConstraints.WEST;
      gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints21.gridy = 2;
      GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
      gridBagConstraints20.anchor = GridBagConstraints.WEST;
      gridBagConstraints20.gridy = 5;
      gridBagConstraints20.gridx = 1;
      GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
      gridBagConstraints19.anchor = GridBagConstraints.WEST;
      gridBagConstraints19.gridy = 4;
      gridBagConstraints19.gridx = 1;
      GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
      gridBagConstraints18.anchor = GridBagConstraints.WEST;
      gridBagConstraints18.gridx = 1;
      gridBagConstraints18.gridy = 1;
      gridBagConstraints18.weightx = 1.0D;
      gridBagConstraints18.fill = GridBagConstraints.NONE;
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.gridx = 1;
      gridBagConstraints11.gridwidth = 3;
      gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints11.gridy = 1;
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.gridx = 3;
      gridBagConstraints12.insets = new Insets(3, 3, 0, 0);
      gridBagConstraints12.gridy = 4;
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.fill = GridBagConstraints.BOTH;
      gridBagConstraints10.gridy = 4;
      gridBagConstraints10.weightx = 0.5D;
      gridBagConstraints10.insets = new Insets(3, 0, 0, 0);
      gridBagConstraints10.gridx = 2;
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.gridx = 1;
      gridBagConstraints9.anchor = GridBagConstraints.WEST;
      gridBagConstraints9.insets = new Insets(3, 0, 0, 0);
      gridBagConstraints9.gridy = 4;
      groupLabel = new JLabel();
      groupLabel.setText(Messages.getString("NotePreference.groupLabel"));
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.fill = GridBagConstraints.BOTH;
      gridBagConstraints5.gridy = 3;
      gridBagConstraints5.weightx = 0.0D;
      gridBagConstraints5.gridwidth = 2;
      gridBagConstraints5.insets = new Insets(6, 0, 0, 0);
      gridBagConstraints5.gridx = 2;
      groupPanel = new JPanel();
      groupPanel.setLayout(new GridBagLayout());
      groupPanel.add(getTitleField(), gridBagConstraints5);
      groupPanel.add(groupLabel, gridBagConstraints9);
      groupPanel.add(getGroupField(), gridBagConstraints10);
      groupPanel.add(getChangeGroupButton(), gridBagConstraints12);
      groupPanel.add(getBehaviorPanel(), gridBagConstraints11);
      groupPanel.add(getShowPanel(), gridBagConstraints7);
      groupPanel.add(noteTitleLabel, gridBagConstraints6);
      groupPanel.add(backgroundLabel, gridBagConstraints13);
      groupPanel.add(getBorderCombo(), gridBagConstraints15);
      groupPanel.add(transparencyLabel, gridBagConstraints16);
      groupPanel.add(getTransparencySlider(), gridBagConstraints17);
    }
    return groupPanel;
  }

  /**
   * Icon-only button like the others of the profile bar; RenameProfileListener handles the click.
   */
  final JButton getRenameButton() {
    if (renameButton == null) {
      renameButton = new JButton();
      renameButton.setIcon(new ImageIcon(getClass().getResource(Messages.getString("NotePreference.renameProfileImg"))));
      renameButton.setRolloverIcon(new ImageIcon(getClass().getResource(Messages.getString("NotePreference.renameProfileHoverImg"))));
      renameButton.setPreferredSize(new Dimension(18, 18));
      renameButton.setBorderPainted(false);
      renameButton.setFocusPainted(false);
      renameButton.setContentAreaFilled(false);
      renameButton.setToolTipText(Messages.getString("NotePreference.renameProfileTooltip"));
      renameButton.addActionListener(new RenameProfileListener(this));
    }
    return renameButton;
  }

  /**
   * Check boxes top to bottom: always on top, roll up, smaller roll up, lock. In limited mode both
   * roll-up boxes are hidden, matching copyToProfile and loadEditedProfile, which skip the roll-up
   * state there.
   */
  private JPanel getBehaviorPanel() {
    if (behaviorPanel == null) {
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.fill = GridBagConstraints.NONE;
      gridBagConstraints1.gridy = 3;
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 1;
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      gridBagConstraints2.gridy = 4;
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.anchor = GridBagConstraints.WEST;
      gridBagConstraints4.gridx = 1;
      gridBagConstraints4.gridy = 3;
      gridBagConstraints4.insets = new Insets(0, 20, 0, 0);
      gridBagConstraints4.gridwidth = 1;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.gridx = 1;
      gridBagConstraints3.gridy = 2;
      gridBagConstraints3.gridwidth = 1;
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      gridBagConstraints14.anchor = GridBagConstraints.WEST;
      gridBagConstraints14.gridx = 1;
      gridBagConstraints14.gridy = 1;
      gridBagConstraints14.fill = GridBagConstraints.NONE;
      gridBagConstraints14.weightx = 1.0D;
      gridBagConstraints14.gridwidth = 1;
      behaviorPanel = new JPanel();
      behaviorPanel.setLayout(new GridBagLayout());
      // Style 1 is Font.BOLD; the two zeros select the default title justification and position.
      behaviorPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.getString("NotePreference.behaviorTitle"), 0, 0, new Font("Dialog", 1, 12), new Color(51, 51, 51)));
      behaviorPanel.add(getAlwaysOnTopBox(), gridBagConstraints14);
      behaviorPanel.add(getRollUpBox(), gridBagConstraints3);
      behaviorPanel.add(getLockBox(), gridBagConstraints2);
      behaviorPanel.add(getSmallerRollUpBox(), gridBagConstraints1);
      if (NoteDisplaySettings.isLimitedMode()) {
        getRollUpBox().setVisible(false);
        getSmallerRollUpBox().setVisible(false);
      }
    }
    return behaviorPanel;
  }

  /**
   * Check boxes top to bottom: title bar, creation date, group icon and note border.
   */
  private JPanel getShowPanel() {
    if (showPanel == null) {
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      gridBagConstraints8.gridy = 3;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.gridy = 2;
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      gridBagConstraints2.weightx = 1.0D;
      gridBagConstraints2.gridy = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.gridy = 0;
      showPanel = new JPanel();
      showPanel.setLayout(new GridBagLayout());
      showPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.getString("NotePreference.showTitle"), 0, 0, new Font("Dialog", 1, 12), new Color(51, 51, 51)));
      showPanel.add(getShowTitleBox(), gridBagConstraints);
      showPanel.add(getShowDateBox(), gridBagConstraints2);
      showPanel.add(getShowGroupIconBox(), gridBagConstraints3);
      showPanel.add(getShowBorderBox(), gridBagConstraints8);

      // The group icon box is always hidden; the border box is hidden only in limited mode.
      getShowGroupIconBox().setVisible(false);
      if (NoteDisplaySettings.isLimitedMode())
        getShowBorderBox().setVisible(false);
    }
    return showPanel;
  }

  /**
   * Rows top to bottom: the preview with its label, the profile bar, the colour panel and the
   * bounds panel.
   */
  private JPanel getPreviewPanel() {
    if (previewPanel == null) {
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.insets = new Insets(10, 0, 15, 0);
      gridBagConstraints3.gridy = 0;
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridy = 2;
      gridBagConstraints4.insets = new Insets(10, 0, 0, 0);
      gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridwidth = 1;
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints5.insets = new Insets(10, 0, 0, 0);
      gridBagConstraints5.gridy = 4;
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.gridwidth = 1;
      gridBagConstraints6.fill = GridBagConstraints.BOTH;
      gridBagConstraints6.weightx = 1.0D;
      gridBagConstraints6.weighty = 0.0D;
      gridBagConstraints6.gridheight = 1;
      gridBagConstraints6.insets = new Insets(10, 0, 0, 0);
      gridBagConstraints6.gridy = 3;
      itemLabel = new JLabel();
      itemLabel.setText(Messages.getString("NotePreference.itemLabel"));
      profileLabel = new JLabel();
      profileLabel.setText(Messages.getString("NotePreference.profileLabel"));
      previewLabel = new JLabel();
      previewLabel.setText(Messages.getString("NotePreference.previewLabel"));
      previewLabel.setFont(new Font("Dialog", 1, 12));
      previewPanel = new JPanel();
      previewPanel.setLayout(new GridBagLayout());
      previewPanel.add(getColorPanel(), gridBagConstraints6);
      previewPanel.add(getBoundsPanel(), gridBagConstraints5);
      previewPanel.add(getProfileBarPanel(), gridBagConstraints4);
      previewPanel.add(getPreviewLabelPanel(), gridBagConstraints3);
    }
    return previewPanel;
  }

  /**
   * Row 0 holds the profile label, the stretching profile combo and the create, save, rename and
   * delete buttons in columns 2 to 5; row 1 the item label and item combo; row 2 the hotkey label
   * and hotkey combo, both combos spanning five columns.
   */
  private JPanel getProfileBarPanel() {
    if (profileBarPanel == null) {
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints8.gridy = 2;
      gridBagConstraints8.weightx = 1.0D;
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      gridBagConstraints8.gridwidth = 5;
      gridBagConstraints8.insets = new Insets(3, 3, 0, 0);
      gridBagConstraints8.gridx = 1;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.insets = new Insets(3, 0, 0, 0);
      gridBagConstraints1.gridy = 2;
      hotkeyLabel = new JLabel();
      hotkeyLabel.setText(Messages.getString("NotePreference.hotkeyLabel"));
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.gridx = 2;
      gridBagConstraints9.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints9.anchor = GridBagConstraints.WEST;
      gridBagConstraints9.insets = new Insets(0, 3, 0, 0);
      gridBagConstraints9.gridy = 0;
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.gridx = 4;
      gridBagConstraints10.anchor = GridBagConstraints.WEST;
      gridBagConstraints10.fill = GridBagConstraints.BOTH;
      gridBagConstraints10.insets = new Insets(0, 1, 0, 0);
      gridBagConstraints10.gridy = 0;
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints7.gridwidth = 5;
      gridBagConstraints7.gridx = 1;
      gridBagConstraints7.gridy = 1;
      gridBagConstraints7.weightx = 1.0D;
      gridBagConstraints7.anchor = GridBagConstraints.WEST;
      gridBagConstraints7.insets = new Insets(3, 3, 0, 0);
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.anchor = GridBagConstraints.WEST;
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 1;
      gridBagConstraints4.insets = new Insets(3, 0, 0, 0);
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints3.gridx = 5;
      gridBagConstraints3.gridy = 0;
      gridBagConstraints3.insets = new Insets(0, 1, 0, 0);
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints2.gridx = 3;
      gridBagConstraints2.gridy = 0;
      gridBagConstraints2.insets = new Insets(0, 1, 0, 0);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 3, 0, 0);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.anchor = GridBagConstraints.WEST;
      gridBagConstraints6.gridy = 0;
      gridBagConstraints6.gridx = 0;
      profileBarPanel = new JPanel();
      profileBarPanel.setLayout(new GridBagLayout());
      profileBarPanel.add(profileLabel, gridBagConstraints6);
      profileBarPanel.add(getProfileCombo(), gridBagConstraints);
      profileBarPanel.add(getSaveButton(), gridBagConstraints2);
      profileBarPanel.add(getDeleteButton(), gridBagConstraints3);
      profileBarPanel.add(itemLabel, gridBagConstraints4);
      profileBarPanel.add(getItemCombo(), gridBagConstraints7);
      profileBarPanel.add(getRenameButton(), gridBagConstraints10);
      profileBarPanel.add(getCreateButton(), gridBagConstraints9);
      profileBarPanel.add(hotkeyLabel, gridBagConstraints1);
      profileBarPanel.add(getHotkeyCombo(), gridBagConstraints8);
    }
    return profileBarPanel;
  }

  /**
   * SaveProfileListener handles the click; saveEditedProfile turns a save of a read-only profile
   * into the save-as prompt.
   */
  private JButton getSaveButton() {
    if (saveButton == null) {
      saveButton = new JButton();
      saveButton.setToolTipText(Messages.getString("NotePreference.saveProfileTooltip"));
      saveButton.setPreferredSize(new Dimension(18, 18));
      saveButton.setFocusPainted(false);
      saveButton.setBorderPainted(false);
      saveButton.setContentAreaFilled(false);
      saveButton.setIcon(new ImageIcon(getClass().getResource(Messages.getString("NotePreference.saveImg"))));
      saveButton.setRolloverIcon(new ImageIcon(getClass().getResource(Messages.getString("NotePreference.saveHoverImg"))));
      saveButton.addActionListener(new SaveProfileListener(this));
    }
    return saveButton;
  }

  /**
   * The bold preview label sits above the preview area, both anchored to the left.
   */
  private JPanel getPreviewLabelPanel() {
    if (previewLabelPanel == null) {
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints7.insets = new Insets(0, 0, 0, 0);
      gridBagConstraints7.gridwidth = 1;
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.gridy = 1;
      gridBagConstraints7.weightx = 0.0D;
      gridBagConstraints7.weighty = 0.0D;
      gridBagConstraints7.fill = GridBagConstraints.NONE;
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.anchor = GridBagConstraints.SOUTHWEST;
      gridBagConstraints8.gridy = 0;
      gridBagConstraints8.gridx = 0;
      previewLabelPanel = new JPanel();
      previewLabelPanel.setLayout(new GridBagLayout());
      previewLabelPanel.add(previewLabel, gridBagConstraints8);
      previewLabelPanel.add(getPreviewArea(), gridBagConstraints7);
    }
    return previewLabelPanel;
  }

  /**
   * Keeps the preferred width the text needs and fixes only the height at 20.
   */
  private JButton getChangeGroupButton() {
    if (changeGroupButton == null) {
      changeGroupButton = new JButton();
      changeGroupButton.setText(Messages.getString("NotePreference.changeGroupAction"));
      Dimension d = changeGroupButton.getPreferredSize();
      d.height = 20;
      changeGroupButton.setPreferredSize(d);
      changeGroupButton.addActionListener(new ChangeGroupListener(this));
    }
    return changeGroupButton;
  }

  /**
   * Row 0 holds the three column labels, row 1 the colour label and the three swatch buttons
   * (backgroundColorButton, foregroundColorButton, fontButton), row 2 the font label and the
   * colour code button spanning three columns.
   */
  private JPanel getColorPanel() {
    if (colorPanel == null) {
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      gridBagConstraints14.gridx = 3;
      gridBagConstraints14.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints14.insets = new Insets(2, 4, 0, 0);
      gridBagConstraints14.weightx = 0.25D;
      gridBagConstraints14.gridy = 1;
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.gridx = 3;
      gridBagConstraints10.insets = new Insets(0, 4, 0, 0);
      gridBagConstraints10.gridy = 0;
      bodyBgColorLabel = new JLabel();
      bodyBgColorLabel.setText(Messages.getString("NotePreference.bgColorLabel2"));
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 1;
      gridBagConstraints8.gridwidth = 3;
      gridBagConstraints8.fill = GridBagConstraints.BOTH;
      gridBagConstraints8.weightx = 0.25D;
      gridBagConstraints8.insets = new Insets(6, 10, 0, 3);
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      gridBagConstraints8.gridy = 2;
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.anchor = GridBagConstraints.WEST;
      gridBagConstraints4.insets = new Insets(6, 0, 0, 0);
      gridBagConstraints4.gridy = 2;
      fontLabel = new JLabel();
      fontLabel.setText(Messages.getString("NotePreference.fontLabel"));
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.insets = new Insets(2, 0, 0, 0);
      gridBagConstraints3.gridy = 1;
      colorLabel = new JLabel();
      colorLabel.setText(Messages.getString("NotePreference.colorLabel"));
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.gridx = 2;
      gridBagConstraints12.weightx = 0.25D;
      gridBagConstraints12.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints12.insets = new Insets(2, 4, 0, 0);
      gridBagConstraints12.gridy = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.weightx = 0.25D;
      gridBagConstraints.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints.insets = new Insets(2, 10, 0, 0);
      gridBagConstraints.gridy = 1;
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 2;
      gridBagConstraints2.insets = new Insets(0, 4, 0, 0);
      gridBagConstraints2.gridy = 0;
      backgroundColorLabel = new JLabel();
      backgroundColorLabel.setText(Messages.getString("NotePreference.bgColorLabel"));
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.anchor = GridBagConstraints.CENTER;
      gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
      gridBagConstraints1.gridy = 0;
      foregroundColorLabel = new JLabel();
      foregroundColorLabel.setText(Messages.getString("NotePreference.fgColorLabel"));
      colorPanel = new JPanel();
      colorPanel.setLayout(new GridBagLayout());
      colorPanel.add(foregroundColorLabel, gridBagConstraints1);
      colorPanel.add(backgroundColorLabel, gridBagConstraints2);
      colorPanel.add(getBackgroundColorButton(), gridBagConstraints);
      colorPanel.add(getForegroundColorButton(), gridBagConstraints12);
      colorPanel.add(colorLabel, gridBagConstraints3);
      colorPanel.add(fontLabel, gridBagConstraints4);
      colorPanel.add(getColorCodeButton(), gridBagConstraints8);
      colorPanel.add(bodyBgColorLabel, gridBagConstraints10);
      colorPanel.add(getFontButton(), gridBagConstraints14);
    }
    return colorPanel;
  }

  /**
   * Row 0 holds the width and height spinners, row 1 the x and y spinners, each after its label in
   * a titled border.
   */
  private JPanel getBoundsPanel() {
    if (boundsPanel == null) {
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.fill = GridBagConstraints.BOTH;
      gridBagConstraints11.gridy = 1;
      gridBagConstraints11.weightx = 1.0D;
      gridBagConstraints11.anchor = GridBagConstraints.WEST;
      gridBagConstraints11.insets = new Insets(3, 3, 3, 2);
      gridBagConstraints11.gridx = 3;
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.fill = GridBagConstraints.BOTH;
      gridBagConstraints10.gridy = 1;
      gridBagConstraints10.weightx = 1.0D;
      gridBagConstraints10.anchor = GridBagConstraints.WEST;
      gridBagConstraints10.insets = new Insets(3, 3, 3, 0);
      gridBagConstraints10.gridx = 1;
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.gridx = 2;
      gridBagConstraints9.anchor = GridBagConstraints.WEST;
      gridBagConstraints9.insets = new Insets(3, 6, 3, 0);
      gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints9.gridy = 1;
      xPosLabel = new JLabel();
      xPosLabel.setText(Messages.getString("NotePreference.xPosLabel"));
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      gridBagConstraints8.insets = new Insets(3, 2, 3, 0);
      gridBagConstraints8.gridy = 1;
      yPosLabel = new JLabel();
      yPosLabel.setText(Messages.getString("NotePreference.yPosLabel"));
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      gridBagConstraints13.fill = GridBagConstraints.BOTH;
      gridBagConstraints13.gridy = 0;
      gridBagConstraints13.weightx = 1.0D;
      gridBagConstraints13.anchor = GridBagConstraints.WEST;
      gridBagConstraints13.insets = new Insets(1, 3, 0, 2);
      gridBagConstraints13.gridx = 3;
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.fill = GridBagConstraints.BOTH;
      gridBagConstraints12.gridy = 0;
      gridBagConstraints12.weightx = 1.0D;
      gridBagConstraints12.anchor = GridBagConstraints.WEST;
      gridBagConstraints12.insets = new Insets(1, 3, 0, 0);
      gridBagConstraints12.gridx = 1;
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 2;
      gridBagConstraints7.anchor = GridBagConstraints.WEST;
      gridBagConstraints7.insets = new Insets(1, 6, 0, 0);
      gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints7.gridy = 0;
      heightLabel = new JLabel();
      heightLabel.setText(Messages.getString("NotePreference.heightLabel"));
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.anchor = GridBagConstraints.WEST;
      gridBagConstraints6.insets = new Insets(1, 2, 0, 0);
      gridBagConstraints6.gridy = 0;
      widthLabel = new JLabel();
      widthLabel.setText(Messages.getString("NotePreference.widthLabel"));
      boundsPanel = new JPanel();
      boundsPanel.setLayout(new GridBagLayout());
      boundsPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.getString("NotePreference.boundsTitle"), 0, 0, new Font("Dialog", 1, 12), new Color(51, 51, 51)));
      boundsPanel.add(widthLabel, gridBagConstraints6);
      boundsPanel.add(heightLabel, gridBagConstraints7);
      boundsPanel.add(getWidthSpinner(), gridBagConstraints12);
      boundsPanel.add(getHeightSpinner(), gridBagConstraints13);
      boundsPanel.add(yPosLabel, gridBagConstraints8);
      boundsPanel.add(xPosLabel, gridBagConstraints9);
      boundsPanel.add(getXSpinner(), gridBagConstraints10);
      boundsPanel.add(getYSpinner(), gridBagConstraints11);
    }
    return boundsPanel;
  }

  /**
   * Each of the three 20 by 11 swatches is created once and installed on its button, so setColor
   * followed by a repaint of the button shows the new colour.
   */
  final ColorSwatch getForegroundColorIcon() {
    if (foregroundColorIcon == null) {
      foregroundColorIcon = new ColorSwatch(20, 11);
    }
    return foregroundColorIcon;
  }

  final ColorSwatch getFontIcon() {
    if (fontIcon == null) {
      fontIcon = new ColorSwatch(20, 11);
    }
    return fontIcon;
  }

  final ColorSwatch getBackgroundColorIcon() {
    if (backgroundColorIcon == null) {
      backgroundColorIcon = new ColorSwatch(20, 11);
    }
    return backgroundColorIcon;
  }

  /**
   * Asks about editedProfile, which must already be set.
   */
  final boolean isCurrentProfileReadOnly() {
    return isReadOnlyName(editedProfile.getName());
  }

  /**
   * Read-only names count as existing; any other name is looked up in the user folder only, as
   * name plus .profile.
   */
  final boolean profileFileExists(String name) {
    if (isReadOnlyName(name)) {
      return true;
    }
    File f;
    return (f = new File(getProfileDirectory() + name + ".profile")).exists();
  }

  /**
   * Read-only means the current-profile label or a name whose .profile file is in the program
   * folder. Example: with Classic.profile in the program folder, Classic is read-only even when
   * the user folder has no such file.
   */
  static boolean isReadOnlyName(String name) {
    if (name.equals(Messages.getString("NotePreference.currentProfile")))
      return true;
    File f;
    if ((f = new File(AppConstants.PROFILE_DIR + File.separator + name + ".profile")).exists())
      return true;
    return false;
  }

  /**
   * Asks for a profile name until it is usable or the user cancels, then copies the widgets into
   * that profile, writes it to the user folder and selects it. A null title shows the
   * create-profile title on every prompt.
   */
  final void promptSaveProfile(String title) {
    PreferenceProfile newProfile = null;
    boolean error = true;
    // -1 is JOptionPane.PLAIN_MESSAGE; a cancel returns null, which skips the loop and the rest.
    String profileName = JOptionPane.showInputDialog(getDialogParent(), Messages.getString("NotePreference.profileNameLabel"), title == null ? Messages.getString("NotePreference.createProfileTitle") : title, -1);
    // Each pass clears error and sets it again on an empty name, a read-only name, or an existing
    // name the user does not want to overwrite; only a fresh name or a confirmed overwrite ends
    // the loop with a name.
    while ((profileName != null) && (error)) {
      error = false;
      if (profileName.trim().equals("")) {
        JOptionPane.showMessageDialog(getDialogParent(), Messages.getString("NotePreference.profileNameEmptyMessage"), title == null ? Messages.getString("NotePreference.createProfileTitle") : title, 1);
        error = true;
      } else if (isReadOnlyName(profileName)) {
        JOptionPane.showMessageDialog(getDialogParent(), Messages.getString("NotePreference.profileNameReadOnlyMessage"), title == null ? Messages.getString("NotePreference.createProfileTitle") : title, 1);
        error = true;
      } else if (profileFileExists(profileName)) {
        // YES_NO_OPTION; 0 is YES_OPTION. Yes reuses the combo entry of that name if one exists
        // and leaves the loop, no asks again.
        int overwrite = JOptionPane.showConfirmDialog(getDialogParent(), Messages.getString("NotePreference.profileNameOverwriteMessage"), title == null ? Messages.getString("NotePreference.createProfileTitle") : title, 0);
        if (overwrite == 0) {
          int count = getProfileCombo().getItemCount();
          for (int i = 0; i < count; i++) {
            if (profileName.equals(((PreferenceProfile)getProfileCombo().getItemAt(i)).getName())) {
              newProfile = (PreferenceProfile)getProfileCombo().getItemAt(i);
              break;
            }
          }
          break;
        }
        error = true;
      }
      // The new prompt shows the rejected name as its initial value, so the user can edit it.
      if (error) {
        profileName = (String)JOptionPane.showInputDialog(getDialogParent(), Messages.getString("NotePreference.profileNameExistsMessage"), title == null ? Messages.getString("NotePreference.createProfileTitle") : title, -1, null, null, profileName);
      }
    }
    // Covers a cancel during any retry as well as the first prompt.
    if ((profileName == null) || (profileName.trim().equals("")))
      return;
    // The checks above used the name as typed; the entry and file use the trimmed name, so " Work
    // " is saved as Work.profile.
    profileName = profileName.trim();
    // When no entry matched, a new profile with a fresh descriptor and preference is made and
    // added; copyToProfile below then fills either profile from the widgets.
    if (newProfile == null) {
      newProfile = new PreferenceProfile(new NoteDescriptor(), new NotePreference());
      newProfile.setName(profileName);
      getProfileCombo().addItem(newProfile);
    }
    copyToProfile(newProfile);
    File f = new File(getProfileDirectory() + profileName + ".profile");
    PreferenceProfile.write(newProfile, f);
    newProfile.setFile(f);
    // Selecting the entry notifies ProfileComboListener like a user choice.
    getProfileCombo().setSelectedItem(newProfile);
  }

  /**
   * Ends with a separator, so a name and .profile can be appended directly.
   */
  static String getProfileDirectory() {
    return AppEnvironment.getDataDirectory() + AppConstants.PROFILE_DIR_NAME + File.separator;
  }

  /**
   * Fills the title, group, bounds, lock and transparency widgets from a profile and records its
   * hotkey slot if the manager binds one.
   */
  private void fillFrom(PreferenceProfile ip) {
    NoteDescriptor descriptor = ip.getDescriptor();
    NotePreference preference = ip.getPreference();

    KeyStroke ks;
    if ((ks = AppEnvironment.getHotkeyManager().getHotkey(ip)) != null) {
      AppEnvironment.getHotkeyManager();
      Integer keyId = Integer.valueOf(HotkeyTable.indexOf(ks));
      profileHotkeys.put(ip, keyId);
      hotkeyProfiles[keyId.intValue()] = ip;
    }

    Group group = descriptor.getGroup();
    getGroupField().setText(group == null ? Messages.getString("Group.noGroup") : group.getDescriptiveName());
    getTitleField().setText(descriptor.getTitle());
    noteStyler.setTitle(descriptor.getTitle());

    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

    // The x range lets a note go left until 5 pixels stay on screen and right to 5 pixels from the
    // edge; y runs from -18 to 10 pixels above the bottom. Example: width 200 on a 1920 by 1080
    // screen gives x from -195 to 1915 and y from -18 to 1070.
    int minX = -(preference.getBounds().width - 5);
    int maxX = screenDim.width - 5;
    int maxY = screenDim.height - 10;

    // Each upper bound, and the lower bound for x and y, is widened to include the stored value,
    // because SpinnerNumberModel rejects a value outside its range with IllegalArgumentException.
    // Width runs from 60 to three screen widths, so 200 on a 1920-pixel screen gives 60 to 5760.
    getWidthSpinner().setModel(new SpinnerNumberModel(preference.getBounds().width, 60, Math.max(screenDim.width * 3, preference.getBounds().width), 1));
    getHeightSpinner().setModel(new SpinnerNumberModel(preference.getBounds().height, NoteCache.MIN_HEIGHT, Math.max(screenDim.height * 3, preference.getBounds().height), 1));
    getXSpinner().setModel(new SpinnerNumberModel(preference.getBounds().x, Math.min(minX, preference.getBounds().x), Math.max(maxX, preference.getBounds().x), 1));
    getYSpinner().setModel(new SpinnerNumberModel(preference.getBounds().y, Math.min(-18, preference.getBounds().y), Math.max(maxY, preference.getBounds().y), 1));

    getLockBox().setSelected(descriptor.isLocked());

    // The stored fraction becomes slider percent: 1.0 gives 100 and 0.5 gives 50; a missing value
    // counts as 1.0.
    float storedTrans = preference.getExtraPreferenceInFloat("Note.transparency", 1.0F);
    getTransparencySlider().setValue((int)(storedTrans * 100.0F));

    noteStyler.setLocked(descriptor.isLocked());
  }

  /**
   * Needs transparencySource to be set; sets full opacity on it without touching the slider.
   */
  public final void resetTransparency() {
    transparencySource.setTransparency(1.0F);
  }

  /**
   * Copies the widgets into the current profile, optionally makes it the default for new notes,
   * then hands every hotkey slot to the hotkey manager.
   */
  public final void saveSettings() {
    copyToProfile(currentProfile);

    if (getSaveAsDefaultBox().isSelected()) {
      NotePreference.setAsDefaultPreference(currentProfile.getPreference());
      NoteDescriptor.setAsDefaultDescriptor(currentProfile.getDescriptor());
    }

    // Passes each slot, free ones as null, so slots freed in this panel are also passed on.
    for (int i = 0; i < hotkeyProfiles.length; i++)
      AppEnvironment.getHotkeyManager().setHotkey(hotkeyProfiles[i], HotkeyTable.HOTKEYS[i]);
  }

  /**
   * Writes every widget and styler value into the profile's descriptor and preference; the same
   * copy serves the current profile and named profiles.
   */
  private void copyToProfile(PreferenceProfile profile) {
    profile.getDescriptor().setTitle(getTitleField().getText());

    NotePreference preference = profile.getPreference();

    preference.setAlwaysOnTop(getAlwaysOnTopBox().isSelected());
    preference.setTitleBarVisible(getShowTitleBox().isSelected());
    preference.setDateCreatedVisible(getShowDateBox().isSelected());
    preference.setGroupIconVisible(getShowGroupIconBox().isSelected());
    // In limited mode the roll-up and border boxes are hidden, so their stored values are left as
    // they were.
    if (!NoteDisplaySettings.isLimitedMode()) {
      preference.setRollUpWhenLoseFocus(getRollUpBox().isSelected());
      preference.setBorderVisible(getShowBorderBox().isSelected());
    }
    profile.getDescriptor().setGroup(group);
    // Background styles are stored by enum name, so renaming a BackgroundStyle constant changes
    // what stored profiles hold.
    preference.setExtraPreference("Note.bodyBackgroundType", noteStyler.getBodyBackgroundType().name());
    preference.setExtraPreference("Note.titleBackgroundType", noteStyler.getTitleBackgroundType().name());

    // A plain background has no second colour, and the text "null" is stored for it.
    if (noteStyler.getBodyBackgroundType() == BackgroundStyle.Plain)
      preference.setExtraPreference("Note.bodyBgColor2", "null");
    else
      preference.setExtraPreference("Note.bodyBgColor2", noteStyler.getBodyBackgroundColor2());

    if (noteStyler.getTitleBackgroundType() == BackgroundStyle.Plain)
      preference.setExtraPreference("Note.titleBgColor2", "null");
    else
      preference.setExtraPreference("Note.titleBgColor2", noteStyler.getTitleBackgroundColor2());

    preference.setTitleAttributeSet(noteStyler.getTitleAttributeSet());
    preference.setBodyAttributeSet(noteStyler.getBodyAttributeSet());

    preference.setBorderColor(noteStyler.getBorderColor());

    // The casts rely on the Integer models fillFrom installs.
    preference.setBounds(new Rectangle(((Integer)getXSpinner().getValue()).intValue(), ((Integer)getYSpinner().getValue()).intValue(),
                                                               ((Integer)getWidthSpinner().getValue()).intValue(), ((Integer)getHeightSpinner().getValue()).intValue()));

    profile.getDescriptor().setLocked(getLockBox().isSelected());
    // Transparency is read from the live source, not from the slider.
    preference.setExtraPreference("Note.transparency", transparencySource.getTransparency());
    // Stored in every mode, while loadEditedProfile loads it only outside limited mode.
    preference.setExtraPreference("Note.alsoRollWidth", getSmallerRollUpBox().isSelected());
  }

  public final PreferenceProfile getCurrentProfile() {
    return currentProfile;
  }

  public final void setOwnerWindow(Window window) {
    ownerWindow = window;
  }

  private JCheckBox getSaveAsDefaultBox() {
    if (saveAsDefaultBox == null) {
      saveAsDefaultBox = new JCheckBox();
      saveAsDefaultBox.setText(Messages.getString("NotePreference.saveAsDefaultLabel"));
    }
    return saveAsDefaultBox;
  }

  /**
   * Option panes centre on the owner window when known, otherwise on the main panel.
   */
  final Component getDialogParent() {
    if (ownerWindow != null)
      return ownerWindow;
    return getMainPanel();
  }

  @Override
  public final void selectEditTarget(String target) {
    // Only "title" and "body" switch the combo; any other target leaves it as it is.
    if (target.equals("title")) {
      getItemCombo().setSelectedItem(Messages.getString("NotePreference.titleBarList"));
    } else if (target.equals("body")) {
      getItemCombo().setSelectedItem(Messages.getString("NotePreference.editingAreaList"));
    }
  }

  final void setNoteWindow(ApplicationContext noteWindow) {
    this.noteWindow = noteWindow;
  }

  private JCheckBox getLockBox() {
    if (lockBox == null) {
      lockBox = new JCheckBox();
      lockBox.setText(Messages.getLabel("lockNoteLabel"));
      lockBox.setToolTipText(Messages.getString("lockNoteTooltip"));
      lockBox.addItemListener(new LockListener(this));
    }
    return lockBox;
  }

  /**
   * True after any editing-area colour change or markProfileModified call during this panel's
   * life.
   */
  public final boolean isProfileModified() {
    return profileModified;
  }

  /**
   * Entry 0 means no hotkey; entry i + 1 stands for slot i of HotkeyTable and shows the label and
   * the name of the profile the manager binds to it.
   */
  final JComboBox getHotkeyCombo() {
    if (hotkeyCombo == null) {
      hotkeyCombo = new JComboBox();
      hotkeyCombo.setPreferredSize(new Dimension(31, 20));
      hotkeyCombo.setToolTipText(Messages.getString("NotePreference.assignHotkeyTooltip"));
      hotkeyCombo.addItem(Messages.getString("NotePreference.hotkeyNotAssignedLabel"));
      for (int i = 0; i < HotkeyTable.HOTKEY_LABELS.length; i++) {
        PreferenceProfile assigned = AppEnvironment.getHotkeyManager().getProfile(HotkeyTable.HOTKEYS[i]);
        String profileName = "";
        if (assigned != null)
          profileName = assigned.getName();
        HotkeyItem item = new HotkeyItem(this, HotkeyTable.HOTKEY_LABELS[i], profileName);
        hotkeyCombo.addItem(item);
      }
      // Registered after the items, so building the list does not reach it.
      hotkeyCombo.addItemListener(new HotkeyComboListener(this));
    }
    return hotkeyCombo;
  }

  // Shows the name of the profile assigned to a hotkey; entry 0 is "not assigned"
  private void refreshHotkey(int keyId) {
    // A free slot shows an empty name; slot 2, for example, is combo entry 3.
    PreferenceProfile assigned = hotkeyProfiles[keyId];
    String profile = "";
    if (assigned != null)
      profile = assigned.getName();
    ((HotkeyItem)hotkeyCombo.getItemAt(keyId + 1)).setProfileName(profile);
  }

  private JButton getCreateButton() {
    if (createButton == null) {
      createButton = new JButton();
      createButton.setText("");
      createButton.setIcon(new ImageIcon(getClass().getResource(Messages.getString("NotePreference.createProfileImg"))));
      createButton.setRolloverIcon(new ImageIcon(getClass().getResource(Messages.getString("NotePreference.createProfileHoverImg"))));
      createButton.setToolTipText(Messages.getString("NotePreference.createProfileTooltip"));
      createButton.setPreferredSize(new Dimension(18, 18));
      createButton.setFocusPainted(false);
      createButton.setBorderPainted(false);
      createButton.setContentAreaFilled(false);
      createButton.addActionListener(new CreateProfileListener(this));
    }
    return createButton;
  }

  /**
   * Shows fontIcon, which applyFontColor sets to the second background colour of the title or
   * editing area.
   */
  final JButton getFontButton() {
    if (fontButton == null) {
      fontButton = new JButton();
      fontButton.setIcon(getFontIcon());
      fontButton.addActionListener(new FontButtonListener(this));
    }
    return fontButton;
  }

  /**
   * Its value is the opacity in percent: fillFrom and loadEditedProfile set the stored fraction
   * times 100.
   */
  final JSlider getTransparencySlider() {
    if (transparencySlider == null) {
      transparencySlider = new JSlider();
      transparencySlider.setMajorTickSpacing(10);
      transparencySlider.setMinorTickSpacing(5);
      transparencySlider.setPaintLabels(false);
      // The value is set while the default range 0 to 100 holds; raising the minimum afterwards
      // leaves 15 to 100, so the lowest opacity offered is 15 percent.
      transparencySlider.setValue(100);
      transparencySlider.setPaintTicks(false);
      transparencySlider.setPreferredSize(new Dimension(60, 22));
      transparencySlider.setInverted(true);
      transparencySlider.setMinimum(15);
      transparencySlider.setToolTipText(Messages.getString("NotePreference.transparencyTooltip"));
      transparencySlider.addChangeListener(new TransparencyListener(this));
    }
    return transparencySlider;
  }

  /**
   * Must be called before saveSettings or resetTransparency, which both use the source.
   */
  public final void setTransparencySource(TransparencySource ts) {
    transparencySource = ts;
  }

  /**
   * Has no listener; its state is read by copyToProfile and set by loadEditedProfile.
   */
  final JCheckBox getSmallerRollUpBox() {
    if (smallerRollUpBox == null) {
      smallerRollUpBox = new JCheckBox();
      smallerRollUpBox.setText(Messages.getString("NotePreference.smallerRollUpLabel"));
      smallerRollUpBox.setToolTipText(Messages.getString("NotePreference.smallerRollUpTooltip"));
    }
    return smallerRollUpBox;
  }

  /**
   * Shows editedProfile's look and behaviour; title, group, bounds and lock stay as they are, so
   * picking a profile changes neither the note's text nor its place.
   */
  static void loadEditedProfile(NotePreferencePanel dialog) {
    NotePreference preference = dialog.editedProfile.getPreference();
    dialog.noteStyler.loadPreference(preference);
    dialog.getAlwaysOnTopBox().setSelected(preference.isAlwaysOnTop());
    dialog.getShowDateBox().setSelected(preference.isDateCreatedVisible());
    dialog.getShowTitleBox().setSelected(preference.isTitleBarVisible());
    if (!NoteDisplaySettings.isLimitedMode()) {
      dialog.getShowBorderBox().setSelected(preference.isBorderVisible());
      dialog.getRollUpBox().setSelected(preference.isRollUpWhenLoseFocus());
      dialog.getSmallerRollUpBox().setSelected(preference.getExtraPreferenceInBoolean("Note.alsoRollWidth", false));
    }
    dialog.getShowGroupIconBox().setSelected(preference.isGroupIconVisible());
    // Refreshes the colour and font controls for whichever part the item combo shows.
    dialog.refreshForTarget((String)dialog.getItemCombo().getSelectedItem());
    Integer keyId;
    // A bound profile selects combo entry slot + 1, e.g. slot 0 selects entry 1; an unbound one
    // selects "not assigned".
    if ((keyId = (Integer)dialog.profileHotkeys.get(dialog.editedProfile)) != null) {
      dialog.getHotkeyCombo().setSelectedIndex(keyId.intValue() + 1);
    } else {
      dialog.getHotkeyCombo().setSelectedIndex(0);
    }
    float storedTrans = preference.getExtraPreferenceInFloat("Note.transparency", 1.0F);
    dialog.getTransparencySlider().setValue((int)(storedTrans * 100.0F));
  }

  /**
   * Sets profileModified and returns true whatever modified holds.
   */
  static boolean markProfileModified(NotePreferencePanel dialog, boolean modified) {
    dialog.profileModified = true;
    return true;
  }

  /**
   * A read-only profile goes to the save-as prompt; any other is filled from the widgets and
   * written to the user folder under its own name.
   */
  static void saveEditedProfile(NotePreferencePanel dialog) {
    if (dialog.isCurrentProfileReadOnly()) {
      dialog.promptSaveProfile(Messages.getString("NotePreference.saveAsProfileTitle"));
      return;
    }
    dialog.copyToProfile(dialog.editedProfile);
    File f = new File(getProfileDirectory() + dialog.editedProfile.getName() + ".profile");
    PreferenceProfile.write(dialog.editedProfile, f);
    dialog.editedProfile.setFile(f);
  }

  /**
   * Asks with YES_NO_CANCEL_OPTION (1) and acts only on YES_OPTION (0): the entry leaves the
   * combo, its hotkey slot is freed and redrawn, and its user-folder file is deleted. The hotkey
   * manager learns of the freed slot at saveSettings.
   */
  static void removeEditedProfile(NotePreferencePanel dialog) {
    int answer;
    if ((answer = JOptionPane.showConfirmDialog(dialog.getDialogParent(), Messages.getString("NotePreference.removeProfileMessage"), Messages.getString("NotePreference.removeProfileTitle"), 1)) == 0) {
      PreferenceProfile profile = dialog.editedProfile;
      dialog.getProfileCombo().removeItem(profile);
      Integer keyId = (Integer)dialog.profileHotkeys.remove(profile);
      if (keyId != null) {
        dialog.hotkeyProfiles[keyId.intValue()] = null;
        dialog.refreshHotkey(keyId.intValue());
      }
      File f;
      (f = new File(getProfileDirectory() + profile.getName() + ".profile")).delete();
    }
  }

  /**
   * First-column colour: for the title bar it sets the title foreground, for the editing area the
   * body foreground and marks the profile modified; for the border only the swatch changes.
   */
  static void applyBackgroundColor(NotePreferencePanel dialog, Color color) {
    String selectedItem;
    if (!(selectedItem = (String)dialog.getItemCombo().getSelectedItem()).equals(Messages.getString("NotePreference.noteBorderList"))) {
      if (selectedItem.equals(Messages.getString("NotePreference.titleBarList"))) {
        dialog.noteStyler.setTitleForeground(color);
      } else if (selectedItem.equals(Messages.getString("NotePreference.editingAreaList"))) {
        dialog.profileModified = true;
        dialog.noteStyler.setBodyForeground(color);
      }
    }
    dialog.getBackgroundColorIcon().setColor(color);
    dialog.getBackgroundColorButton().repaint();
  }

  /**
   * Second-column colour: the border colour, the title background, or the body background, which
   * also marks the profile modified; the swatch changes in every case.
   */
  static void applyForegroundColor(NotePreferencePanel dialog, Color color) {
    String selectedItem;
    if ((selectedItem = (String)dialog.getItemCombo().getSelectedItem()).equals(Messages.getString("NotePreference.noteBorderList"))) {
      dialog.noteStyler.setBorderColor(color);
    } else if (selectedItem.equals(Messages.getString("NotePreference.titleBarList"))) {
      dialog.noteStyler.setTitleBackground(color);
    } else if (selectedItem.equals(Messages.getString("NotePreference.editingAreaList"))) {
      dialog.profileModified = true;
      dialog.noteStyler.setBodyBackground(color);
    }
    dialog.getForegroundColorIcon().setColor(color);
    dialog.getForegroundColorButton().repaint();
  }

  /**
   * Created once and reused; the owner is the owner window when that is a Frame or Dialog,
   * otherwise none.
   */
  static FontDialog getFontDialog(NotePreferencePanel dialog) {
    if (dialog.fontDialog == null) {
      if (dialog.ownerWindow != null) {
        if (dialog.ownerWindow instanceof Frame) {
          dialog.fontDialog = new FontDialog((Frame)dialog.ownerWindow);
        } else if (dialog.ownerWindow instanceof Dialog) {
          dialog.fontDialog = new FontDialog((Dialog)dialog.ownerWindow);
        } else {
          dialog.fontDialog = new FontDialog((Frame)null);
        }
      } else {
        dialog.fontDialog = new FontDialog((Frame)null);
      }
    }
    return dialog.fontDialog;
  }

  /**
   * Asks for a new name with the old one filled in, checks it like promptSaveProfile, then writes
   * the profile under the new name, deletes the old file and moves its hotkey slot to the renamed
   * profile.
   */
  static void renameEditedProfile(NotePreferencePanel dialog) {
    String oldName = dialog.editedProfile.getName();
    String profileName = (String)JOptionPane.showInputDialog(dialog.getDialogParent(), Messages.getString("NotePreference.renameProfileMessage"), Messages.getString("NotePreference.renameProfileTitle"), -1, null, null, oldName);
    boolean error = true;
    while ((profileName != null) && (error)) {
      error = false;
      if (profileName.trim().equals("")) {
        JOptionPane.showMessageDialog(dialog.getDialogParent(), Messages.getString("NotePreference.profileNameEmptyMessage"), Messages.getString("NotePreference.renameProfileTitle"), 1);
        error = true;
      } else if (isReadOnlyName(profileName)) {
        JOptionPane.showMessageDialog(dialog.getDialogParent(), Messages.getString("NotePreference.profileNameReadOnlyMessage"), Messages.getString("NotePreference.renameProfileTitle"), 1);
        error = true;
      } else if (dialog.profileFileExists(profileName)) {
        // Keeping the same name ends the rename without writing anything.
        if (oldName.equals(profileName)) {
          return;
        }
        // Confirming the overwrite drops the other entry of that name from the combo; its file is
        // replaced by the write below.
        int overwrite = JOptionPane.showConfirmDialog(dialog.getDialogParent(), Messages.getString("NotePreference.profileNameOverwriteMessage"), Messages.getString("NotePreference.renameProfileTitle"), 0);
        if (overwrite == 0) {
          int count = dialog.getProfileCombo().getItemCount();
          for (int i = 0; i < count; i++) {
            if (profileName.equals(((PreferenceProfile)dialog.getProfileCombo().getItemAt(i)).getName())) {
              dialog.getProfileCombo().removeItemAt(i);
              break;
            }
          }
          break;
        }
        error = true;
      }
      if (error) {
        profileName = (String)JOptionPane.showInputDialog(dialog.getDialogParent(), Messages.getString("NotePreference.profileNameExistsMessage"), Messages.getString("NotePreference.renameProfileTitle"), -1, null, null, profileName);
      }
    }
    if ((profileName != null) && !profileName.trim().equals("")) {
      // The hotkey mapping is taken out before setName and put back after it under the renamed
      // profile.
      Integer keyId = (Integer)dialog.profileHotkeys.remove(dialog.editedProfile);
      String newName = profileName.trim();
      dialog.editedProfile.setName(newName);
      // Repaints so the combo draws the entry again after the rename.
      dialog.getProfileCombo().repaint();
      File f = new File(getProfileDirectory() + newName + ".profile");
      PreferenceProfile.write(dialog.editedProfile, f);
      dialog.editedProfile.setFile(f);
      String directory = getProfileDirectory();
      File oldFile = new File(directory + oldName + ".profile");
      // the trimmed name may point to the file that was just written
      if (!oldFile.equals(f))
        oldFile.delete();
      if (keyId != null) {
        // The manager is given the slot again for the renamed profile, as its file has changed.
        // Example: renaming Work to Home writes Home.profile, deletes Work.profile and keeps the
        // slot.
        AppEnvironment.getHotkeyManager().setHotkeyIndex(dialog.editedProfile, keyId.intValue());
        dialog.profileHotkeys.put(dialog.editedProfile, keyId);
        dialog.hotkeyProfiles[keyId.intValue()] = dialog.editedProfile;
        dialog.refreshHotkey(keyId.intValue());
      }
    }
  }

  /**
   * Runs the same prompt as save-as, under the create-profile title.
   */
  static void createProfile(NotePreferencePanel dialog, String title) {
    dialog.promptSaveProfile(null);
  }

  /**
   * Gives the listener classes access to the private refreshHotkey.
   */
  static void refreshHotkeyItem(NotePreferencePanel dialog, int keyId) {
    dialog.refreshHotkey(keyId);
  }

  /**
   * Font-column colour: the second background colour of the title bar or of the editing area, the
   * latter marking the profile modified; with the border chosen nothing changes, not even the
   * swatch.
   */
  static void applyFontColor(NotePreferencePanel dialog, Color color) {
    String selectedItem;
    if (!(selectedItem = (String)dialog.getItemCombo().getSelectedItem()).equals(Messages.getString("NotePreference.noteBorderList"))) {
      if (selectedItem.equals(Messages.getString("NotePreference.titleBarList"))) {
        dialog.noteStyler.setTitleBackground2(color);
      } else if (selectedItem.equals(Messages.getString("NotePreference.editingAreaList"))) {
        dialog.profileModified = true;
        dialog.noteStyler.setBodyBackground2(color);
      }
      dialog.getFontIcon().setColor(color);
      dialog.getFontButton().repaint();
    }
  }
}
