/*
 * Builds the Swing content of a note preferences dialog and keeps a live NotePreviewPanel in step
 * with every control. The constructor wraps the note's descriptor and preference into a
 * current-note PreferenceProfile. Building the panel tree through getGeneralPanel loads the saved
 * profiles from the system and user profile folders, and choosing one pushes its values into the
 * preview and the controls through update(). Edits go to the preview first; fillUpProfile later
 * copies the controls and preview state back into a profile, either to save it as a .profile file
 * or, through applyChanges, to apply it to the note. Hotkey assignments are kept in profileKey and
 * profileMap until applyChanges hands them to the PPKeyManager.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.PPKeyManager;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.core.swing.ColorIcon;
import org.bridemex.globonote.core.ui.CustomBgPanel.BackgroundType;
import org.bridemex.globonote.core.ui.NoteShell;
import org.bridemex.globonote.util.GNFormatter;
import org.bridemex.globonote.util.Utilities;
import org.bridemex.view.FontDialog;

/**
 * Owns the widgets, the current-note profile and the hotkey tables. It also receives mouse
 * selections from the preview, so clicking the preview's title or body switches the item being
 * edited. Widgets are created lazily by their getters, so any getter may run first and each getter
 * always returns the same instance. The owner window given to setParent is used by the font dialog
 * only if it is set before that dialog is first created. The group chooser uses whatever
 * controller was passed to setNotebookController.
 */
public class NotePreferenceUI implements NotePreviewPanel.PreviewListener {
    
    /**
     * Margins for the location spinners. A note may move off the left screen edge until only
     * X_OFFSET pixels of it remain, because x is never below -(width - X_OFFSET). Its left edge
     * may go up to X_OFFSET pixels short of the right screen edge. Y_OFFSET plays the same role
     * for the bottom edge.
     */
    final int X_OFFSET = 5;
    final int Y_OFFSET = 10;
    
    private JPanel  generalPane = null;  //  @jve:decl-index=0:visual-constraint="18,43"
    private JCheckBox  alwaysOnTopChkBx = null;
    private JCheckBox  rollUpChkBx = null;
    private JLabel titleLbl = null;
    private JTextField titleField = null;
    private JLabel groupLbl = null;
    private JTextField groupField = null;
    private JButton chooseGrpBtn = null;
    private JPanel generalBehaviorPanel = null;
    private JPanel generalShowPanel = null;
    private JCheckBox sTitleBarChkBx = null;
    private JCheckBox sCreationDateChkBx = null;
    private JCheckBox sGroupIconChkBx = null;
    private JCheckBox sBorderChkBx = null;
    private JLabel backgroundLbl = null;
    private JComboBox backgroundCbx = null;
    private JPanel appearancePanel = null;
    private JLabel previewLbl = null;
    private JPanel previewPanel = null;
    private JLabel profileLbl = null;
    private JComboBox profileCbx = null;
    private JButton saveProfileBtn = null;
    private JButton removeProfileBtn = null;
    private JLabel itemLbl = null;
    private JComboBox itemCbx = null;
    private JPanel colorPanel = null;
    private JLabel fgLbl = null;
    private JLabel bgLbl = null;
    private JButton fgBtn = null;
    private JButton bgBtn = null;
    private JLabel colorLbl = null;
    private JLabel fontLbl = null;
    private JButton fontBtn = null;
    private JPanel boundsPanel = null;
    private JLabel widthLbl = null;
    private JLabel heightLbl = null;
    private JSpinner widthField = null;
    private JSpinner heightField = null;
    private JLabel xLbl = null;
    private JLabel yLbl = null;
    private JSpinner xField = null;
    private JSpinner yField = null;
    private NotePreviewPanel preview = null;
    
    private JPanel generalPanel = null;
    private JPanel profilePanel = null;
    private JPanel previewPane = null;
    private JButton renameProfileBtn = null;
    private JButton newProfileBtn = null;
    private PreviewTitleUpdater titleUpdater;
    /**
     * Profile built from the edited note itself. It is the first profile combo entry, it counts as
     * read-only because of its localized name, and applyChanges fills it with the final values.
     */
    private PreferenceProfile userProfile;
    /**
     * Profile currently chosen in the profile combo, set only by that combo's item listener. The
     * listener runs as soon as userProfile is added, so this field is non-null once getProfileCbx
     * has built the combo.
     */
    private PreferenceProfile selectedProfile;
    
    private FontDialog fontDlg;
    private Window parent = null;
    private ColorIcon fgIcon = null;
    private ColorIcon bgIcon = null;
    private ColorIcon bg2Icon = null;
    private JCheckBox applyToNewChkBx = null;
    private JCheckBox lockChkBx = null;
    /**
     * Group the note will belong to. It starts as the descriptor's group, changes only when the
     * group chooser returns a non-null group, and is written into a profile by fillUpProfile.
     */
    private Group selectedGroup = null;
    private INotebookController notebook;

    /**
     * Raised when a profile is selected, or when the body's font, colours or second colour are
     * edited. Nothing here lowers it again; callers read it through isBodyModified.
     */
    private boolean bodyModified = false;

    private JLabel keyLabel = null;
    private JComboBox keyCbx = null;
    /**
     * Hotkey slot table: entry i is the profile bound to PPKeyManager.KEYS[i], or null. The key
     * combo listener, renameProfile and removeProfile keep it matched with profileMap.
     */
    private PreferenceProfile[] profileKey = 
        new PreferenceProfile[PPKeyManager.KEYS.length];
    /**
     * Reverse lookup from a profile to its hotkey slot index. A profile without a hotkey has no
     * entry here.
     */
    private HashMap<PreferenceProfile, Integer> profileMap = 
        new HashMap<PreferenceProfile, Integer>(PPKeyManager.KEYS.length);

    private JLabel bgColor2Label = null;

    private JButton bg2Btn = null;

	/**
	 * Wraps desc and pref in the current-note profile under the localized current-profile name,
	 * which isReadOnlyProfile treats as protected. The preview is created and registered before
	 * init, because init and the lock checkbox listener both write to it.
	 */
	NotePreferenceUI(NoteDescriptor desc, NotePreference pref) {
	    userProfile = new PreferenceProfile(desc, pref);
	    userProfile.setName(
	            Messages.getString("NotePreference.currentProfile"));
	    titleUpdater = new PreviewTitleUpdater();
	    preview = new NotePreviewPanel(pref);
	    preview.setPreviewListener(this);
	    selectedGroup = desc.getGroup();
	    
		init();
	}

	/**
	 * Loads the note-specific values that switching profiles never overwrites: the note's own
	 * hotkey, group text, title, size, position and lock state.
	 */
	private void init() {
	    NoteDescriptor desc = userProfile.getDescriptor();
	    NotePreference pref = userProfile.getPreference();
	    
	    // Asks the key manager whether the current-note profile already owns a key stroke, so that
	    // the key combo can show that key when this profile is selected.
	    KeyStroke ks = NoteResources.getPPKeyManager().getKeyStroke(
	            userProfile);
	    
	    if (ks != null) {
            Integer keyIndex = NoteResources.getPPKeyManager().getKeyIndex(ks);
            profileMap.put(userProfile, keyIndex);
            profileKey[keyIndex] = userProfile;
	    }

        // A note without a group shows the localized no-group text instead of a group name.
        getGroupField().setText(
	            desc.getGroup() == null? 
	                    Messages.getString("Group.noGroup") :
	                        desc.getGroup().getDescriptiveName());
	    getTitleField().setText(desc.getTitle());
	    preview.setTitle(desc.getTitle());
	    
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // min bounds
	    int minX = -(pref.getBounds().width - X_OFFSET);
	    int minY = -18;
	    // max bounds 
	    int maxX = screenSize.width - X_OFFSET;
	    int maxY = screenSize.height - Y_OFFSET;
	    //dimension
	    getWidthField().setModel(new SpinnerNumberModel(pref.getBounds().width, 50, Math.max(screenSize.width * 3, pref.getBounds().width), 1));
	    getHeightField().setModel(new SpinnerNumberModel(pref.getBounds().height, AbstractNoteWindow.MIN_WND_HEIGHT, Math.max(screenSize.height * 3, pref.getBounds().height), 1));
	    // location
	    getXField().setModel(new SpinnerNumberModel(pref.getBounds().x, Math.min(minX, pref.getBounds().x), Math.max(maxX, pref.getBounds().x), 1));
	    getYField().setModel(new SpinnerNumberModel(pref.getBounds().y, Math.min(minY, pref.getBounds().y), Math.max(maxY, pref.getBounds().y), 1));
	    
	    // If the box changes state, its listener updates the preview and the title field's
	    // editability. The explicit preview.setLocked after it also covers an unlocked note, where
	    // setSelected(false) on a new box fires no item event.
	    getLockChkBx().setSelected(desc.isLocked());
	    preview.setLocked(desc.isLocked());
	}
    
    /**
     * Pushes the selected profile's preference into the preview, then copies it to the behaviour
     * and show checkboxes and refreshes the colour, font and hotkey controls. Setting each
     * checkbox fires its listener, which writes the same value to the preview again. Title, group,
     * bounds and lock are not read from the profile, so switching profiles keeps the note's own
     * values for those.
     */
    private void update() {
	    NotePreference pref = selectedProfile.getPreference();
        preview.update(pref);
        
	    getAlwaysOnTopChkBx().setSelected(pref.isAlwaysOnTop());
        getSCreationDateChkBx().setSelected(pref.isDateCreatedVisible());
        getSTitleBarChkBx().setSelected(pref.isTitleBarVisible());
        // The roll-up and border boxes are hidden when the native decoration is visible, so their
        // values are left untouched in that mode; fillUpProfile skips them in the same way.
        if (!NoteShell.isNativeDecorationVisible()) {
            getSBorderChkBx().setSelected(pref.isBorderVisible());
            getRollUpChkBx().setSelected(pref.isRollUpWhenLoseFocus());
        }
        getSGroupIconChkBx().setSelected(pref.isGroupIconVisible());
        // Re-runs the item refresh for the item already chosen, so the swatches and font text show
        // the new profile's values as read back from the preview.
        updateSelectedItem((String)getItemCbx().getSelectedItem());

        // Combo index 0 means no hotkey, so slot i maps to index i + 1; for example, a profile in
        // slot 2 selects the fourth entry. If the index changes, the key combo listener fires, but
        // here it only records the same mapping again.
        Integer keyIndex = profileMap.get(selectedProfile);
        if (keyIndex != null) {
            getKeyCbx().setSelectedIndex(keyIndex + 1);
        } else {
            getKeyCbx().setSelectedIndex(0);
        }
	}
    
    @SuppressWarnings("unchecked")
    private void updateSelectedItem(String selectedItem) {
        if (selectedItem.equals(
                Messages.getString("NotePreference.noteBorderList"))) {
            // The border has a single colour, which is shown on the background swatch. Foreground,
            // second colour, background type and font are disabled, the foreground swatch turns
            // black, the font text is cleared and the type is forced to Plain.
            getFgBtn().setEnabled(false);
            getFgIcon().setColor(Color.BLACK);
            getBg2Btn().setEnabled(false);
            getBackgroundCbx().setEnabled(false);
            getFontBtn().setEnabled(false);
            
            getBgIcon().setColor(preview.getBorderColor());
            getFontBtn().setText("");
            getBackgroundCbx().setSelectedItem(
                    BackgroundType.Plain);
        } else if (selectedItem.equals(
                Messages.getString("NotePreference.titleBarList"))) {
            getFgBtn().setEnabled(true);
            getBackgroundCbx().setEnabled(true);
            getFontBtn().setEnabled(true);
            
            getFgIcon().setColor(preview.getTitleFG());
            getBgIcon().setColor(preview.getTitleBG());
            getFontBtn().setText(
                    GNFormatter.getFontDescription(preview.getTitleFont()));
            // If the selected type changes, the background combo's action listener runs, which
            // re-applies the type to this item and refreshes the second-colour swatch.
            getBackgroundCbx().setSelectedItem(preview.getTitleBGType());
        } else if (selectedItem.equals(
                Messages.getString("NotePreference.editingAreaList"))) {
            getFgBtn().setEnabled(true);
            getBackgroundCbx().setEnabled(true);
            getFontBtn().setEnabled(true);
            
            getFgIcon().setColor(preview.getBodyFG());
            getBgIcon().setColor(preview.getBodyBG());
            getFontBtn().setText(
                    GNFormatter.getFontDescription(preview.getBodyFont()));
            getBackgroundCbx().setSelectedItem(preview.getBodyBGType());
        }
        // The swatch icons are changed in place, so both buttons are repainted to show the new
        // colours.
        getFgBtn().repaint();
        getBgBtn().repaint();
    }

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getGeneralPane() {
		// Lays out the left column on a grid. The behaviour box is in row 1 and the show box in
		// row 2, both spanning three columns. Rows 3 to 5 hold title, group and background type,
		// with labels in column 1 and fields from column 2. The group row puts the chooser button
		// in column 3, next to the read-only group field.
		if (generalPane == null) {
		    GridBagConstraints backgroundCbxConstraints = 
		        new GridBagConstraints();
		    backgroundCbxConstraints.fill = GridBagConstraints.BOTH;
		    backgroundCbxConstraints.gridy = 5;
		    backgroundCbxConstraints.weightx = 0.0;
		    backgroundCbxConstraints.gridwidth = 2;
		    backgroundCbxConstraints.insets = new Insets(3, 0, 0, 0);
		    backgroundCbxConstraints.anchor = GridBagConstraints.NORTHWEST;
		    backgroundCbxConstraints.gridx = 2;
		    GridBagConstraints backgroundLblConstraints = 
		        new GridBagConstraints();
		    backgroundLblConstraints.gridx = 1;
		    backgroundLblConstraints.insets = new Insets(3, 0, 0, 0);
		    backgroundLblConstraints.anchor = GridBagConstraints.WEST;
		    backgroundLblConstraints.gridy = 5;
		    backgroundLbl = new JLabel();
		    backgroundLbl.setText(
		            Messages.getString("NotePreference.backgroundLabel"));
            GridBagConstraints titleLblConstraints = new GridBagConstraints();
            titleLblConstraints.gridx = 1;
            titleLblConstraints.anchor = GridBagConstraints.WEST;
            titleLblConstraints.insets = new Insets(6, 0, 0, 0);
            titleLblConstraints.gridy = 3;
            titleLbl = new JLabel();
            titleLbl.setText(
                    Messages.getString("NotePreference.noteTitleLabel"));
            GridBagConstraints generalShowPanelConstraints = new GridBagConstraints();
            generalShowPanelConstraints.gridx = 1;
            generalShowPanelConstraints.gridwidth = 3;
            generalShowPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            generalShowPanelConstraints.insets = new Insets(6, 0, 0, 0);
            generalShowPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
            generalShowPanelConstraints.gridy = 2;
            GridBagConstraints spareConstraints15 = new GridBagConstraints();
            spareConstraints15.gridx = 1;
            spareConstraints15.gridwidth = 3;
            spareConstraints15.anchor = GridBagConstraints.WEST;
            spareConstraints15.fill = GridBagConstraints.HORIZONTAL;
            spareConstraints15.gridy = 2;
            GridBagConstraints spareConstraints14 = new GridBagConstraints();
            spareConstraints14.anchor = GridBagConstraints.WEST;
            spareConstraints14.gridy = 5;
            spareConstraints14.gridx = 1;
            GridBagConstraints spareConstraints13 = new GridBagConstraints();
            spareConstraints13.anchor = GridBagConstraints.WEST;
            spareConstraints13.gridy = 4;
            spareConstraints13.gridx = 1;
            GridBagConstraints spareConstraints10 = new GridBagConstraints();
            spareConstraints10.anchor = GridBagConstraints.WEST;
            spareConstraints10.gridx = 1;
            spareConstraints10.gridy = 1;
            spareConstraints10.weightx = 1.0D;
            spareConstraints10.fill = GridBagConstraints.NONE;
            GridBagConstraints generalBehaviorPanelConstraints = new GridBagConstraints();
            generalBehaviorPanelConstraints.gridx = 1;
            generalBehaviorPanelConstraints.gridwidth = 3;
            generalBehaviorPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
            generalBehaviorPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            generalBehaviorPanelConstraints.gridy = 1;
            GridBagConstraints chooseGrpBtnConstraints = new GridBagConstraints();
            chooseGrpBtnConstraints.gridx = 3;
            chooseGrpBtnConstraints.insets = new Insets(3, 3, 0, 0);
            chooseGrpBtnConstraints.gridy = 4;
            GridBagConstraints groupFieldConstraints = new GridBagConstraints();
            groupFieldConstraints.fill = GridBagConstraints.BOTH;
            groupFieldConstraints.gridy = 4;
            groupFieldConstraints.weightx = 0.5D;
            groupFieldConstraints.insets = new Insets(3, 0, 0, 0);
            groupFieldConstraints.gridx = 2;
            GridBagConstraints groupLblConstraints = new GridBagConstraints();
            groupLblConstraints.gridx = 1;
            groupLblConstraints.anchor = GridBagConstraints.WEST;
            groupLblConstraints.insets = new Insets(3, 0, 0, 0);
            groupLblConstraints.gridy = 4;
            groupLbl = new JLabel();
            groupLbl.setText(
                    Messages.getString("NotePreference.groupLabel"));
            GridBagConstraints titleFieldConstraints = new GridBagConstraints();
            titleFieldConstraints.fill = GridBagConstraints.BOTH;
            titleFieldConstraints.gridy = 3;
            titleFieldConstraints.weightx = 0.0;
            titleFieldConstraints.gridwidth = 2;
            titleFieldConstraints.insets = new Insets(6, 0, 0, 0);
            titleFieldConstraints.gridx = 2;
			generalPane = new JPanel();
			generalPane.setLayout(new GridBagLayout());
			generalPane.add(getTitleField(), titleFieldConstraints);
			generalPane.add(groupLbl, groupLblConstraints);
			generalPane.add(getGroupField(), groupFieldConstraints);
			generalPane.add(getChooseGrpBtn(), chooseGrpBtnConstraints);
			generalPane.add(getGeneralBehaviorPanel(), generalBehaviorPanelConstraints);
			generalPane.add(getGeneralShowPanel(), generalShowPanelConstraints);
			generalPane.add(titleLbl, titleLblConstraints);
			generalPane.add(backgroundLbl, backgroundLblConstraints);
			generalPane.add(getBackgroundCbx(), backgroundCbxConstraints);
		}
		return generalPane;
	}

	/**
	 * This method initializes jCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getAlwaysOnTopChkBx() {
		if (alwaysOnTopChkBx == null) {
			alwaysOnTopChkBx = new JCheckBox();
            alwaysOnTopChkBx.setText(
                    Messages.getString("NotePreference.alwayOnTopLabel"));
            // Mirrors the box into the preview on every state change, including the changes made
            // by update() when a profile is selected.
            alwaysOnTopChkBx.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    preview.setAlwaysOnTop(alwaysOnTopChkBx.isSelected());
                }
            });
		}
		return alwaysOnTopChkBx;
	}

	/**
	 * This method initializes jCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getRollUpChkBx() {
		if (rollUpChkBx == null) {
			rollUpChkBx = new JCheckBox();
            rollUpChkBx.setText(
                    Messages.getString("NotePreference.rollUpLabel"));
            // The tooltip joins the roll-up hint with the no-preview message. The preview is never
            // told about this box; its value reaches a profile only through fillUpProfile.
            rollUpChkBx.setToolTipText(
                    Messages.getString("rollUpWhenLoseFocusTooltip") + 
                    Messages.getString("NotePreference.noPreviewMessage"));
            rollUpChkBx.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                }
            });
		}
		return rollUpChkBx;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTitleField() {
		if (titleField == null) {
			titleField = new JTextField();
            titleField.setPreferredSize(new Dimension(150, 22));
            // keyTyped arrives before the typed character is in the document, so the read is
            // deferred with invokeLater until the insertion has happened. The shared titleUpdater
            // then copies the whole text into the preview.
            titleField.addKeyListener(new KeyAdapter() {
                public void keyTyped(KeyEvent e) {
                    SwingUtilities.invokeLater(titleUpdater);
                }
            });
		}
		return titleField;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getGroupField() {
		if (groupField == null) {
			groupField = new JTextField();
			// Read-only: the group changes only through the chooser button.
			groupField.setEditable(false);
            groupField.setPreferredSize(new Dimension(100, 22));
		}
		return groupField;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getChooseGrpBtn() {
		if (chooseGrpBtn == null) {
			chooseGrpBtn = new JButton();
            chooseGrpBtn.setText(
                    Messages.getString("NotePreference.changeGroupAction"));
            
            Dimension prefSize = chooseGrpBtn.getPreferredSize();
            // Keeps the button's natural width but fixes its height at 20 pixels.
            prefSize.height = 20;
            
            chooseGrpBtn.setPreferredSize(prefSize);
            chooseGrpBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    
                    // A new chooser is built on each click with the current parent window and
                    // notebook controller. It opens at the group root with selectedGroup
                    // preselected. A null result leaves both the field and selectedGroup
                    // unchanged.
                    GroupSelectionDialog selDlg = 
                        new GroupSelectionDialog(parent, notebook);
                    
                    selDlg.setLocationRelativeTo(parent);
                    Group retVal = 
                        selDlg.showDialog(Group.getRoot(), selectedGroup);
                    
                    if (retVal != null) {
                        getGroupField().setText(retVal.getDescriptiveName());
                        selectedGroup = retVal;
                    }
                }
            });
		}
		return chooseGrpBtn;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getGeneralBehaviorPanel() {
		// Stacks the always-on-top, roll-up and lock boxes in rows 1 to 3 under a titled border.
		// The roll-up box is hidden when the native window decoration is visible.
		if (generalBehaviorPanel == null) {
		    GridBagConstraints lockConstraints = new GridBagConstraints();
		    lockConstraints.gridx = 1;
		    lockConstraints.anchor = GridBagConstraints.WEST;
		    lockConstraints.gridy = 3;
		    GridBagConstraints spareConstraints2 = new GridBagConstraints();
		    spareConstraints2.anchor = GridBagConstraints.WEST;
		    spareConstraints2.gridx = 1;
		    spareConstraints2.gridy = 3;
		    spareConstraints2.insets = new Insets(0, 20, 0, 0);
		    spareConstraints2.gridwidth = 1;
		    GridBagConstraints rollUpConstraints = new GridBagConstraints();
		    rollUpConstraints.anchor = GridBagConstraints.WEST;
		    rollUpConstraints.gridx = 1;
		    rollUpConstraints.gridy = 2;
		    rollUpConstraints.gridwidth = 1;
		    GridBagConstraints alwaysOnTopConstraints = new GridBagConstraints();
		    alwaysOnTopConstraints.anchor = GridBagConstraints.WEST;
		    alwaysOnTopConstraints.gridx = 1;
		    alwaysOnTopConstraints.gridy = 1;
		    alwaysOnTopConstraints.fill = GridBagConstraints.NONE;
		    alwaysOnTopConstraints.weightx = 1.0;
		    alwaysOnTopConstraints.gridwidth = 1;
			generalBehaviorPanel = new JPanel();
			generalBehaviorPanel.setLayout(new GridBagLayout());
            generalBehaviorPanel
            .setBorder(BorderFactory.createTitledBorder(null, 
                    Messages.getString("NotePreference.behaviorTitle"), 
                    TitledBorder.DEFAULT_JUSTIFICATION, 
                    TitledBorder.DEFAULT_POSITION, 
                    new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51))); //$NON-NLS-1$
			generalBehaviorPanel.add(getAlwaysOnTopChkBx(), alwaysOnTopConstraints);
			generalBehaviorPanel.add(getRollUpChkBx(), rollUpConstraints);
			generalBehaviorPanel.add(getLockChkBx(), lockConstraints);

			if (NoteShell.isNativeDecorationVisible()) {
			    getRollUpChkBx().setVisible(false);
			}
		}
		return generalBehaviorPanel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getGeneralShowPanel() {
		// Stacks the title bar, creation date, group icon and border boxes in rows 0 to 3 under a
		// titled border. The border box is hidden under native decoration, matching update and
		// fillUpProfile, which skip it in that mode.
		if (generalShowPanel == null) {
		    GridBagConstraints sBorderConstraints = new GridBagConstraints();
		    sBorderConstraints.gridx = 0;
		    sBorderConstraints.anchor = GridBagConstraints.WEST;
		    sBorderConstraints.gridy = 3;
		    GridBagConstraints sGroupIconConstraints = new GridBagConstraints();
		    sGroupIconConstraints.gridx = 0;
		    sGroupIconConstraints.anchor = GridBagConstraints.WEST;
		    sGroupIconConstraints.gridy = 2;
		    GridBagConstraints sCreationDateConstraints = new GridBagConstraints();
		    sCreationDateConstraints.gridx = 0;
		    sCreationDateConstraints.anchor = GridBagConstraints.WEST;
		    sCreationDateConstraints.weightx = 1.0D;
		    sCreationDateConstraints.gridy = 1;
		    GridBagConstraints sTitleBarConstraints = new GridBagConstraints();
		    sTitleBarConstraints.gridx = 0;
		    sTitleBarConstraints.anchor = GridBagConstraints.WEST;
		    sTitleBarConstraints.weightx = 1.0D;
		    sTitleBarConstraints.gridy = 0;
			generalShowPanel = new JPanel();
			generalShowPanel.setLayout(new GridBagLayout());
            generalShowPanel
            .setBorder(BorderFactory.createTitledBorder(null, 
                    Messages.getString("NotePreference.showTitle"), 
                    TitledBorder.DEFAULT_JUSTIFICATION, 
                    TitledBorder.DEFAULT_POSITION, 
                    new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51))); //$NON-NLS-1$
			generalShowPanel.add(getSTitleBarChkBx(), sTitleBarConstraints);
			generalShowPanel.add(getSCreationDateChkBx(), sCreationDateConstraints);
			generalShowPanel.add(getSGroupIconChkBx(), sGroupIconConstraints);
			generalShowPanel.add(getSBorderChkBx(), sBorderConstraints);

			if (NoteShell.isNativeDecorationVisible()) {
			    getSBorderChkBx().setVisible(false);
			}
		}
		return generalShowPanel;
	}

	/**
	 * This method initializes jCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSTitleBarChkBx() {
		if (sTitleBarChkBx == null) {
			sTitleBarChkBx = new JCheckBox();
            sTitleBarChkBx.setText(
                    Messages.getString("NotePreference.showTitleBarLabel"));
            sTitleBarChkBx.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    preview.setTitleBarVisible(getSTitleBarChkBx().isSelected());
                }
            });
		}
		return sTitleBarChkBx;
	}

	/**
	 * This method initializes jCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSCreationDateChkBx() {
		if (sCreationDateChkBx == null) {
			sCreationDateChkBx = new JCheckBox();
            sCreationDateChkBx.setText(
                    Messages.getString("NotePreference.showCreationDateLabel"));
            sCreationDateChkBx.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    preview.setShowDateCreated(sCreationDateChkBx.isSelected());
                }
            });
		}
		return sCreationDateChkBx;
	}

	/**
	 * This method initializes jCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSGroupIconChkBx() {
		if (sGroupIconChkBx == null) {
			sGroupIconChkBx = new JCheckBox();
            sGroupIconChkBx.setText(
                    Messages.getString("NotePreference.showGroupIconLabel"));
            // Starts disabled, and nothing in this class enables it. Its state still follows the
            // selected profile through update() and is still written by fillUpProfile.
            sGroupIconChkBx.setEnabled(false);
            sGroupIconChkBx.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    preview.setGroupIconVisible(sGroupIconChkBx.isSelected());
                }
            });
		}
		return sGroupIconChkBx;
	}

	/**
	 * This method initializes jCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSBorderChkBx() {
		if (sBorderChkBx == null) {
			sBorderChkBx = new JCheckBox();
            sBorderChkBx.setText(
                    Messages.getString("NotePreference.showNoteBorderLabel"));
            sBorderChkBx.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    preview.setBorderVisible(getSBorderChkBx().isSelected());
                }
            });
		}
		return sBorderChkBx;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	@SuppressWarnings("unchecked")
    private JComboBox getBackgroundCbx() {
		// Lists every BackgroundType in declaration order. The action listener applies the chosen
		// type to the item currently being edited.
		if (backgroundCbx == null) {
			backgroundCbx = new JComboBox<BackgroundType>();
            backgroundCbx.setPreferredSize(new Dimension(31, 22));
            
            for (BackgroundType type : BackgroundType.values()) {
                backgroundCbx.addItem(type);
            }
            backgroundCbx.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    BackgroundType bgType = 
                        (BackgroundType)backgroundCbx.getSelectedItem();
                    Color c2 = null;
                    String selectedItem = (String)getItemCbx().getSelectedItem();
                    // Plain uses one colour, so the second-colour button is disabled and its
                    // swatch set to black before the item-specific handling below.
                    if (bgType == BackgroundType.Plain) {
                        getBg2Btn().setEnabled(false);
                        getBg2Icon().setColor(Color.BLACK);
                        getBg2Btn().repaint();
                    }
                    // Returning here for the border also skips the swatch update at the end of the
                    // listener.
                    if (selectedItem.equals(
                            Messages.getString("NotePreference.noteBorderList"))) {
                        // Not applicable for border
                        return;
                    }
                    else if (selectedItem.equals(
                            Messages.getString("NotePreference.titleBarList"))) {
                        // Stores the type, then makes sure a non-Plain type has a second colour.
                        // An existing one is kept; otherwise one is made with Utilities.fadeColor
                        // from the title's first colour, Constants.Pref.DValue.TITLE_BG_COLOR2 and
                        // 0.19f, and stored in the preview.
                        preview.setTitleBGType(bgType);
                        c2 = preview.getTitleBG2();
                        if (c2 == null && bgType != BackgroundType.Plain) {
                            // set default title background color two
                            c2 = Utilities.fadeColor(preview.getTitleBG(), 
                                    Constants.Pref.DValue.TITLE_BG_COLOR2, 0.19f);
                        }
                        preview.setTitleBG2(c2);
                    }
                    else if (selectedItem.equals(
                            Messages.getString("NotePreference.editingAreaList"))) {
                        // Same steps for the editing area, using the body's first colour and
                        // Constants.Pref.DValue.BODY_BG_COLOR2 to derive a missing second colour.
                        preview.setBodyBGType(bgType);
                        c2 = preview.getBodyBG2();
                        if (c2 == null && bgType != BackgroundType.Plain) {
                            // set default body background color two
                            c2 = Utilities.fadeColor(preview.getBodyBG(), 
                                    Constants.Pref.DValue.BODY_BG_COLOR2, 0.19f);
                        }
                        preview.setBodyBG2(c2);
                    }
                    // Whenever the item has a second colour, including one kept under Plain, the
                    // swatch shows it and the button is enabled.
                    if (c2 != null) {
                        getBg2Icon().setColor(c2);
                        getBg2Btn().setEnabled(true);
                        getBg2Btn().repaint();
                    }
                }
            });
		}
		return backgroundCbx;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAppearancePanel() {
		// Right column: the preview is in row 0, the profile controls in row 2, the colour and
		// font controls in row 3 and the bounds in row 4. Building it creates the profile combo,
		// which loads the profiles from disk and selects the current-note profile.
		if (appearancePanel == null) {
            GridBagConstraints previewConstraints = new GridBagConstraints();
            previewConstraints.gridx = 0;
            previewConstraints.insets = new Insets(10, 0, 15, 0);
            previewConstraints.gridy = 0;
            GridBagConstraints profileConstraints = new GridBagConstraints();
            profileConstraints.gridy = 2;
            profileConstraints.insets = new Insets(10, 0, 0, 0);
            profileConstraints.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints boundsConstraints = new GridBagConstraints();
            boundsConstraints.gridx = 0;
            boundsConstraints.gridwidth = 1;
            boundsConstraints.fill = GridBagConstraints.HORIZONTAL;
            boundsConstraints.insets = new Insets(10, 0, 0, 0);
            boundsConstraints.gridy = 4;
            GridBagConstraints colorConstraints = new GridBagConstraints();
            colorConstraints.gridx = 0;
            colorConstraints.gridwidth = 1;
            colorConstraints.fill = GridBagConstraints.BOTH;
            colorConstraints.weightx = 1.0;
            colorConstraints.weighty = 0.0;
            colorConstraints.gridheight = 1;
            colorConstraints.insets = new Insets(10, 0, 0, 0);
            colorConstraints.gridy = 3;
			itemLbl = new JLabel();
			itemLbl.setText(
			        Messages.getString("NotePreference.itemLabel"));
			profileLbl = new JLabel();
			profileLbl.setText(
			        Messages.getString("NotePreference.profileLabel"));
			previewLbl = new JLabel();
			previewLbl.setText(
			        Messages.getString("NotePreference.previewLabel"));
			previewLbl.setFont(new Font("Dialog", Font.BOLD, 12));
			appearancePanel = new JPanel();
			appearancePanel.setLayout(new GridBagLayout());
			appearancePanel.add(getColorPanel(), colorConstraints);
			appearancePanel.add(getBoundsPanel(), boundsConstraints);
			appearancePanel.add(getProfilePanel(), profileConstraints);
			appearancePanel.add(getPreviewPane(), previewConstraints);
		}
		return appearancePanel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPreviewPanel() {
		if (previewPanel == null) {
			// Reuses the panel owned by the preview object and fixes its preferred size at 220 by
			// 80; the preview pane's fill NONE keeps it at that size.
			previewPanel = preview.getPreviewPanel();
            java.awt.Dimension dim = new java.awt.Dimension(220, 80);
            previewPanel.setPreferredSize(dim);
		}
		return previewPanel;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getProfileCbx() {
		// Fills the combo with the current-note profile first, then the system profiles, then the
		// user profiles, and records each stored hotkey in profileKey and profileMap. The item
		// listener is added before the first addItem. Adding userProfile to the empty combo
		// therefore selects it and runs the listener at once, which sets selectedProfile, runs
		// update() and raises bodyModified.
		if (profileCbx == null) {
			profileCbx = new JComboBox<PreferenceProfile>();
            profileCbx.setPreferredSize(new Dimension(100, 20));
            profileCbx.setMinimumSize(new Dimension(100, 20));
            profileCbx.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        selectedProfile = (PreferenceProfile) e.getItem();
                        // Read-only profiles (the current-note profile and any system profile) can
                        // only be saved as a copy, so delete and rename are disabled for them.
                        boolean readOnly = isReadOnlyProfile();
                        getRemoveProfileBtn().setEnabled(!readOnly);
                        getRenameProfileBtn().setEnabled(!readOnly);
                        update();
                        bodyModified = true;
                    }
                }
            });
            profileCbx.addItem(userProfile);
            // Add system profiles
            File file = new File(Constants.PATH_SYS_PROFILE);
            if (!file.exists()) {
                file.mkdirs();
            }
            
            File[] profileFiles = file.listFiles();
            
            HashSet<String> sysProfiles;
            
            if (profileFiles != null) {
            
                sysProfiles = new HashSet<String>(profileFiles.length);
                
                // Only regular files ending in .profile are loaded, and each keeps a reference to
                // its source file. The file names go into sysProfiles, so that user files with the
                // same name are skipped below.
                for (File f: profileFiles) {
                    if (!f.isDirectory() && f.getName().endsWith(".profile")) {
                        PreferenceProfile prefProfile = 
                            PreferenceProfile.read(f);
                        prefProfile.setFile(f);
                        profileCbx.addItem(prefProfile);
                        sysProfiles.add(f.getName());
                        
                        KeyStroke ks = NoteResources.getPPKeyManager().
                            getKeyStroke(prefProfile);
                        
                        // The key slot comes from the key manager's stroke for this profile. A
                        // later profile with the same stroke takes over the slot in profileKey.
                        if (ks != null) {
                            Integer keyIndex = 
                                NoteResources.getPPKeyManager().getKeyIndex(ks);
                            profileMap.put(prefProfile, keyIndex);
                            profileKey[keyIndex] = prefProfile;
                        }
                    }
                }
                
            }
            else {
                sysProfiles = new HashSet<String>(0);
            }
            // Add user profiles
            file = new File(getProfilePath());
            profileFiles = file.listFiles();
            if (profileFiles == null) {
                // user profile folder missing or unreadable
                profileFiles = new File[0];
            }
            
            for (File f: profileFiles) {
                if (!f.isDirectory() && f.getName().endsWith(".profile")) {
                    if (!sysProfiles.contains(f.getName())) {
                        PreferenceProfile prefProfile = PreferenceProfile.read(f);
                        prefProfile.setFile(f);
                        profileCbx.addItem(prefProfile);
                        
                        KeyStroke ks = NoteResources.getPPKeyManager().
                            getKeyStroke(prefProfile);
                        
                        if (ks != null) {
                            Integer keyIndex = 
                                NoteResources.getPPKeyManager().getKeyIndex(ks);
                            profileMap.put(prefProfile, keyIndex);
                            profileKey[keyIndex] = prefProfile;
                        }
                    }
                    else {
                        System.err.println(f.getName() + 
                                " already exists in " + 
                                "program's profile. Not loaded.");
                    }
                }
            }
            sysProfiles.clear();
		}
		return profileCbx;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSaveProfileBtn() {
		if (saveProfileBtn == null) {
			saveProfileBtn = new JButton();
            saveProfileBtn.setToolTipText(
                    Messages.getString("NotePreference.saveProfileTooltip"));
            saveProfileBtn.setPreferredSize(new Dimension(18, 18));
            saveProfileBtn.setFocusPainted(false);
            saveProfileBtn.setBorderPainted(false);
            saveProfileBtn.setContentAreaFilled(false);
            // Icon-only 18-pixel button; its normal and rollover icons are class resources whose
            // paths come from message keys. The delete, rename and new buttons are built the same
            // way.
            saveProfileBtn.setIcon(new ImageIcon(getClass()
                    .getResource(Messages.getString("NotePreference.saveImg"))));
            saveProfileBtn.setRolloverIcon(new ImageIcon(getClass().getResource(
                    Messages.getString("NotePreference.saveHoverImg"))));
            // Saves into the selected profile, or asks for a new name when that profile is
            // read-only.
            saveProfileBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveProfile();
                }
            });
		}
		return saveProfileBtn;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRemoveProfileBtn() {
		if (removeProfileBtn == null) {
			removeProfileBtn = new JButton();
            removeProfileBtn.setMnemonic(KeyEvent.VK_UNDEFINED);
            removeProfileBtn.setToolTipText(
                    Messages.getString("NotePreference.deleteProfileTooltip"));
            removeProfileBtn.setPreferredSize(new Dimension(18, 18));
            removeProfileBtn.setFocusPainted(false);
            removeProfileBtn.setBorderPainted(false);
            removeProfileBtn.setContentAreaFilled(false);
            removeProfileBtn.setIcon(new ImageIcon(getClass()
                    .getResource(Messages.getString("NotePreference.deleteImg"))));
            removeProfileBtn.setRolloverIcon(new ImageIcon(getClass()
                    .getResource(Messages.getString("NotePreference.deleteHoverImg"))));
            removeProfileBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Asks for confirmation, then removes the selected profile; the button is
                    // disabled while a read-only profile is selected.
                    removeProfile();
                }
            });
		}
		return removeProfileBtn;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	@SuppressWarnings("unchecked")
    private JComboBox getItemCbx() {
		// Lists the three editable items by their localized labels. The rest of the class
		// recognises an item by comparing against these same labels. The listener is attached
		// before the items, so adding the first item selects it and calls updateSelectedItem for
		// the border.
		if (itemCbx == null) {
			itemCbx = new JComboBox<String>();
            itemCbx.setPreferredSize(new Dimension(31, 20));
            itemCbx.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        updateSelectedItem((String)e.getItem());
                    }
                }
            });
            itemCbx.addItem(
                    Messages.getString("NotePreference.noteBorderList"));
            itemCbx.addItem(
                    Messages.getString("NotePreference.titleBarList"));
            itemCbx.addItem(
                    Messages.getString("NotePreference.editingAreaList"));
		}
		return itemCbx;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getColorPanel() {
		// Grid with the foreground, background and second-background labels in row 0. Row 1 holds
		// the colour label and the three swatch buttons, and row 2 the font label and the font
		// button spanning three columns.
		if (colorPanel == null) {
            GridBagConstraints bg2BtnConstraints = new GridBagConstraints();
            bg2BtnConstraints.gridx = 3;
            bg2BtnConstraints.fill = GridBagConstraints.VERTICAL;
            bg2BtnConstraints.insets = new Insets(2, 4, 0, 0);
            bg2BtnConstraints.weightx = .25;
            bg2BtnConstraints.gridy = 1;
            GridBagConstraints bgColor2LabelConstraints = 
                new GridBagConstraints();
            bgColor2LabelConstraints.gridx = 3;
            bgColor2LabelConstraints.insets = new Insets(0, 4, 0, 0);
            bgColor2LabelConstraints.gridy = 0;
            bgColor2Label = new JLabel();
            bgColor2Label.setText("Background2");
            GridBagConstraints fontBtnConstraints = new GridBagConstraints();
            fontBtnConstraints.gridx = 1;
            fontBtnConstraints.gridwidth = 3;
            fontBtnConstraints.fill = GridBagConstraints.BOTH;
            fontBtnConstraints.weightx = .25;
            fontBtnConstraints.insets = new Insets(6, 10, 0, 3);
            fontBtnConstraints.anchor = GridBagConstraints.WEST;
            fontBtnConstraints.gridy = 2;
            GridBagConstraints fontLblConstraints = new GridBagConstraints();
            fontLblConstraints.gridx = 0;
            fontLblConstraints.anchor = GridBagConstraints.WEST;
            fontLblConstraints.insets = new Insets(6, 0, 0, 0);
            fontLblConstraints.gridy = 2;
            fontLbl = new JLabel();
            fontLbl.setText(
                    Messages.getString("NotePreference.fontLabel"));
            GridBagConstraints colorLblConstraints = new GridBagConstraints();
            colorLblConstraints.gridx = 0;
            colorLblConstraints.anchor = GridBagConstraints.WEST;
            colorLblConstraints.insets = new Insets(2, 0, 0, 0);
            colorLblConstraints.gridy = 1;
            colorLbl = new JLabel();
            colorLbl.setText(
                    Messages.getString("NotePreference.colorLabel"));
            GridBagConstraints bgBtnConstraints = new GridBagConstraints();
            bgBtnConstraints.gridx = 2;
            bgBtnConstraints.weightx = .25;
            bgBtnConstraints.fill = GridBagConstraints.VERTICAL;
            bgBtnConstraints.insets = new Insets(2, 4, 0, 0);
            bgBtnConstraints.gridy = 1;
            GridBagConstraints fgBtnConstraints = new GridBagConstraints();
            fgBtnConstraints.gridx = 1;
            fgBtnConstraints.weightx = .25;
            fgBtnConstraints.fill = GridBagConstraints.VERTICAL;
            fgBtnConstraints.insets = new Insets(2, 10, 0, 0);
            fgBtnConstraints.gridy = 1;
            GridBagConstraints bgLblConstraints = new GridBagConstraints();
            bgLblConstraints.gridx = 2;
            bgLblConstraints.insets = new Insets(0, 4, 0, 0);
            bgLblConstraints.gridy = 0;
            bgLbl = new JLabel();
            bgLbl.setText(
                    Messages.getString("NotePreference.bgColorLabel"));
            GridBagConstraints fgLblConstraints = new GridBagConstraints();
            fgLblConstraints.gridx = 1;
            fgLblConstraints.anchor = GridBagConstraints.CENTER;
            fgLblConstraints.insets = new Insets(0, 10, 0, 0);
            fgLblConstraints.gridy = 0;
            fgLbl = new JLabel();
            fgLbl.setText(
                    Messages.getString("NotePreference.fgColorLabel"));
			colorPanel = new JPanel();
			colorPanel.setLayout(new GridBagLayout());
			colorPanel.add(fgLbl, fgLblConstraints);
			colorPanel.add(bgLbl, bgLblConstraints);
			colorPanel.add(getFgBtn(), fgBtnConstraints);
			colorPanel.add(getBgBtn(), bgBtnConstraints);
			colorPanel.add(colorLbl, colorLblConstraints);
			colorPanel.add(fontLbl, fontLblConstraints);
			colorPanel.add(getFontBtn(), fontBtnConstraints);
			colorPanel.add(bgColor2Label, bgColor2LabelConstraints);
			colorPanel.add(getBg2Btn(), bg2BtnConstraints);
		}
		return colorPanel;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFgBtn() {
		if (fgBtn == null) {
			fgBtn = new JButton();
			fgBtn.setIcon(getFgIcon());
			fgBtn.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			        // The chooser starts at the current swatch colour. A null result means no
			        // colour was chosen, so nothing changes. This chooser is placed relative to
			        // the preview panel; the background choosers use getParent().
			        Color color = 
			            JColorChooser.showDialog(
			                    getPreviewPanel(),
                                Messages.getString(
                                        "NotePreference.selectFgColorTitle"), 
                                getFgIcon().getColor());
			        if (color != null) {
			            setForeground(color);
			        }
			    }
			});
		}
		return fgBtn;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBgBtn() {
		if (bgBtn == null) {
			bgBtn = new JButton();
			bgBtn.setIcon(getBgIcon());
			bgBtn.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
                    Color color = 
                        JColorChooser.showDialog(
                                getParent(),
                                Messages.getString(
                                        "NotePreference.selectBgColorTitle"), 
                                getBgIcon().getColor());
                    // A chosen colour goes to setBackground, which routes it to the border, title
                    // or body according to the item combo.
                    if (color != null) {
                        setBackground(color);
                    }
			    }
			});
		}
		return bgBtn;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFontBtn() {
		if (fontBtn == null) {
			fontBtn = new JButton();
            fontBtn.setPreferredSize(new Dimension(34, 20));
            fontBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only the title bar and editing area have fonts. updateSelectedItem disables
                    // this button for the border, so the else branch only logs and returns. For
                    // the body, bodyModified is raised as soon as the dialog is opened, whether or
                    // not a font is then chosen.
                    String item = (String)getItemCbx().getSelectedItem();
                    if (item.equals(
                            Messages.getString("NotePreference.titleBarList"))) {
                        getFontDialog().setAttributes(preview.getTitleAttributeSet());
                    }
                    else if (item.equals(
                            Messages.getString("NotePreference.editingAreaList"))) {
                        bodyModified = true;
                        getFontDialog().setAttributes(preview.getBodyAttributeSet());
                    }
                    else {
                        Logger.getLogger(NotePreferenceUI.class)
                            .warn("Font button should be disabled!");
                        return;
                    }
                    
                    // The result is read as soon as setVisible returns. A dialog that did not
                    // succeed leaves the preview, the button text and the swatch untouched.
                    getFontDialog().setVisible(true);
                    
                    if (getFontDialog().succeeded()) {
                        MutableAttributeSet selectedAtt = 
                            (MutableAttributeSet)getFontDialog().getAttributes();
                        if (item.equals(
                                Messages.getString("NotePreference.titleBarList"))) {
                            preview.setTitleAttributeSet(selectedAtt);
                        }
                        else if (item.equals(
                                Messages.getString("NotePreference.editingAreaList"))){
                            preview.setBodyAttributeSet(selectedAtt);
                        }
                        getFontBtn().setText(
                                GNFormatter.getFontDescription(
                                        StyleContext.getDefaultStyleContext()
                                            .getFont(selectedAtt)));
                        // The attribute set also carries a foreground colour, so it is applied
                        // through setForeground to keep the foreground swatch and the preview in
                        // step with the font choice.
                        setForeground(StyleConstants.getForeground(selectedAtt));
                    }
                }
            });
		}
		return fontBtn;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBoundsPanel() {
		// Two rows under a titled border: the width and height spinners first, then x and y, each
		// with its label to its left.
		if (boundsPanel == null) {
            GridBagConstraints yFieldConstraints = new GridBagConstraints();
            yFieldConstraints.fill = GridBagConstraints.BOTH;
            yFieldConstraints.gridy = 1;
            yFieldConstraints.weightx = 1.0;
            yFieldConstraints.anchor = GridBagConstraints.WEST;
            yFieldConstraints.insets = new Insets(3, 3, 3, 2);
            yFieldConstraints.gridx = 3;
            GridBagConstraints xFieldConstraints = new GridBagConstraints();
            xFieldConstraints.fill = GridBagConstraints.BOTH;
            xFieldConstraints.gridy = 1;
            xFieldConstraints.weightx = 1.0;
            xFieldConstraints.anchor = GridBagConstraints.WEST;
            xFieldConstraints.insets = new Insets(3, 3, 3, 0);
            xFieldConstraints.gridx = 1;
            GridBagConstraints yLblConstraints = new GridBagConstraints();
            yLblConstraints.gridx = 2;
            yLblConstraints.anchor = GridBagConstraints.WEST;
            yLblConstraints.insets = new Insets(3, 6, 3, 0);
            yLblConstraints.fill = GridBagConstraints.HORIZONTAL;
            yLblConstraints.gridy = 1;
            yLbl = new JLabel();
            yLbl.setText(
                    Messages.getString("NotePreference.yPosLabel"));
            GridBagConstraints xLblConstraints = new GridBagConstraints();
            xLblConstraints.gridx = 0;
            xLblConstraints.anchor = GridBagConstraints.WEST;
            xLblConstraints.insets = new Insets(3, 2, 3, 0);
            xLblConstraints.gridy = 1;
            xLbl = new JLabel();
            xLbl.setText(
                    Messages.getString("NotePreference.xPosLabel"));
            GridBagConstraints heightFieldConstraints = new GridBagConstraints();
            heightFieldConstraints.fill = GridBagConstraints.BOTH;
            heightFieldConstraints.gridy = 0;
            heightFieldConstraints.weightx = 1.0;
            heightFieldConstraints.anchor = GridBagConstraints.WEST;
            heightFieldConstraints.insets = new Insets(1, 3, 0, 2);
            heightFieldConstraints.gridx = 3;
            GridBagConstraints widthFieldConstraints = new GridBagConstraints();
            widthFieldConstraints.fill = GridBagConstraints.BOTH;
            widthFieldConstraints.gridy = 0;
            widthFieldConstraints.weightx = 1.0;
            widthFieldConstraints.anchor = GridBagConstraints.WEST;
            widthFieldConstraints.insets = new Insets(1, 3, 0, 0);
            widthFieldConstraints.gridx = 1;
            GridBagConstraints heightLblConstraints = new GridBagConstraints();
            heightLblConstraints.gridx = 2;
            heightLblConstraints.anchor = GridBagConstraints.WEST;
            heightLblConstraints.insets = new Insets(1, 6, 0, 0);
            heightLblConstraints.fill = GridBagConstraints.HORIZONTAL;
            heightLblConstraints.gridy = 0;
            heightLbl = new JLabel();
            heightLbl.setText(
                    Messages.getString("NotePreference.heightLabel"));
            GridBagConstraints widthLblConstraints = new GridBagConstraints();
            widthLblConstraints.gridx = 0;
            widthLblConstraints.anchor = GridBagConstraints.WEST;
            widthLblConstraints.insets = new Insets(1, 2, 0, 0);
            widthLblConstraints.gridy = 0;
            widthLbl = new JLabel();
            widthLbl.setText(
                    Messages.getString("NotePreference.widthLabel"));
			boundsPanel = new JPanel();
			boundsPanel.setLayout(new GridBagLayout());
            boundsPanel.setBorder(BorderFactory.createTitledBorder(null, 
                    Messages.getString("NotePreference.boundsTitle"), 
                    TitledBorder.DEFAULT_JUSTIFICATION, 
                    TitledBorder.DEFAULT_POSITION, 
                    new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51))); //$NON-NLS-1$
			boundsPanel.add(widthLbl, widthLblConstraints);
			boundsPanel.add(heightLbl, heightLblConstraints);
			boundsPanel.add(getWidthField(), widthFieldConstraints);
			boundsPanel.add(getHeightField(), heightFieldConstraints);
			boundsPanel.add(xLbl, xLblConstraints);
			boundsPanel.add(yLbl, yLblConstraints);
			boundsPanel.add(getXField(), xFieldConstraints);
			boundsPanel.add(getYField(), yFieldConstraints);
		}
		return boundsPanel;
	}

	/**
	 * This method initializes jSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getWidthField() {
		if (widthField == null) {
			widthField = new JSpinner();
            widthField.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // When the width changes, the x minimum becomes -(width - X_OFFSET), so at
                    // least X_OFFSET pixels of the note stay on screen at the left. The value is
                    // raised before the minimum, because SpinnerNumberModel.setMinimum does not
                    // move a value that is already below it. Example: the width drops from 300 to
                    // 100 with x = -250, giving minX = -95, so x becomes -95.
                    int minX = 
                        - (((Integer) getWidthField().getValue()).intValue() - 
                                X_OFFSET);
                    if (((Integer) getXField().getValue()).intValue() < minX) {
                        getXField().setValue(minX);
                    }
                    ((SpinnerNumberModel)getXField().getModel()).setMinimum(minX);
                }
            });
		}
		return widthField;
	}

	/**
	 * This method initializes jSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getHeightField() {
		// The height, x and y spinners get their models and limits in init. Only width has a
		// listener, because the x limit depends on it.
		if (heightField == null) {
			heightField = new JSpinner();
		}
		return heightField;
	}

	/**
	 * This method initializes jSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getXField() {
		if (xField == null) {
			xField = new JSpinner();
		}
		return xField;
	}

	/**
	 * This method initializes jSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getYField() {
		if (yField == null) {
			yField = new JSpinner();
		}
		return yField;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getGeneralPanel() {
		// Root of the whole UI and the only public builder. The general pane sits on the left, the
		// appearance column on the right takes more of the extra width, and the apply-to-new
		// checkbox spans both below them. Building it loads the profiles and selects the
		// current-note profile. It is also the dialog owner returned by getParent when no window
		// has been set.
		if (generalPanel == null) {
            GridBagConstraints applyToNewConstraints = new GridBagConstraints();
            applyToNewConstraints.gridx = 0;
            applyToNewConstraints.fill = GridBagConstraints.HORIZONTAL;
            applyToNewConstraints.anchor = GridBagConstraints.WEST;
            applyToNewConstraints.gridwidth = 2;
            applyToNewConstraints.insets = new Insets(10, 0, 0, 0);
            applyToNewConstraints.gridy = 1;
            GridBagConstraints generalPaneConstraints = new GridBagConstraints();
            generalPaneConstraints.gridx = 0;
            generalPaneConstraints.weightx = .6;
            generalPaneConstraints.fill = GridBagConstraints.HORIZONTAL;
            generalPaneConstraints.anchor = GridBagConstraints.NORTHWEST;
            generalPaneConstraints.weighty = 1.0;
            generalPaneConstraints.gridy = 0;
            GridBagConstraints appearanceConstraints = new GridBagConstraints();
            appearanceConstraints.gridx = 1;
            appearanceConstraints.weightx = 1.0;
            appearanceConstraints.fill = GridBagConstraints.HORIZONTAL;
            appearanceConstraints.anchor = GridBagConstraints.NORTHWEST;
            appearanceConstraints.weighty = 1.0D;
            appearanceConstraints.insets = new Insets(0, 15, 0, 0);
            appearanceConstraints.gridy = 0;
			generalPanel = new JPanel();
			generalPanel.setLayout(new GridBagLayout());
			generalPanel.setSize(new Dimension(549, 343));
			generalPanel.add(getGeneralPane(), generalPaneConstraints);
			generalPanel.add(getAppearancePanel(), appearanceConstraints);
			generalPanel.add(getApplyToNewChkBx(), applyToNewConstraints);
		}
		return generalPanel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getProfilePanel() {
		// Row 0 holds the profile label and combo, then the new, save, rename and delete buttons
		// in columns 2 to 5. Row 1 holds the item label and combo, and row 2 the hotkey label and
		// combo, both combos spanning five columns.
		if (profilePanel == null) {
		    GridBagConstraints keyCbxConstraints = new GridBagConstraints();
		    keyCbxConstraints.fill = GridBagConstraints.HORIZONTAL;
		    keyCbxConstraints.gridy = 2;
		    keyCbxConstraints.weightx = 1.0D;
		    keyCbxConstraints.anchor = GridBagConstraints.WEST;
		    keyCbxConstraints.gridwidth = 5;
		    keyCbxConstraints.insets = new Insets(3, 3, 0, 0);
		    keyCbxConstraints.gridx = 1;
		    GridBagConstraints keyLabelConstraints = new GridBagConstraints();
		    keyLabelConstraints.gridx = 0;
		    keyLabelConstraints.anchor = GridBagConstraints.WEST;
		    keyLabelConstraints.insets = new Insets(3, 0, 0, 0);
		    keyLabelConstraints.gridy = 2;
		    keyLabel = new JLabel();
		    keyLabel.setText(
                    Messages.getString("NotePreference.hotkeyLabel"));
            GridBagConstraints newProfileConstraints = new GridBagConstraints();
            newProfileConstraints.gridx = 2;
            newProfileConstraints.fill = GridBagConstraints.VERTICAL;
            newProfileConstraints.anchor = GridBagConstraints.WEST;
            newProfileConstraints.insets = new Insets(0, 3, 0, 0);
            newProfileConstraints.gridy = 0;
            GridBagConstraints renameProfileConstraints = new GridBagConstraints();
            renameProfileConstraints.gridx = 4;
            renameProfileConstraints.anchor = GridBagConstraints.WEST;
            renameProfileConstraints.fill = GridBagConstraints.BOTH;
            renameProfileConstraints.insets = new Insets(0, 1, 0, 0);
            renameProfileConstraints.gridy = 0;
            GridBagConstraints itemCbxConstraints = new GridBagConstraints();
            itemCbxConstraints.fill = GridBagConstraints.HORIZONTAL;
            itemCbxConstraints.gridwidth = 5;
            itemCbxConstraints.gridx = 1;
            itemCbxConstraints.gridy = 1;
            itemCbxConstraints.weightx = 1.0D;
            itemCbxConstraints.anchor = GridBagConstraints.WEST;
            itemCbxConstraints.insets = new Insets(3, 3, 0, 0);
            GridBagConstraints itemLblConstraints = new GridBagConstraints();
            itemLblConstraints.anchor = GridBagConstraints.WEST;
            itemLblConstraints.gridx = 0;
            itemLblConstraints.gridy = 1;
            itemLblConstraints.insets = new Insets(3, 0, 0, 0);
            GridBagConstraints removeProfileConstraints = new GridBagConstraints();
            removeProfileConstraints.fill = GridBagConstraints.VERTICAL;
            removeProfileConstraints.gridx = 5;
            removeProfileConstraints.gridy = 0;
            removeProfileConstraints.insets = new Insets(0, 1, 0, 0);
            GridBagConstraints saveProfileConstraints = new GridBagConstraints();
            saveProfileConstraints.fill = GridBagConstraints.VERTICAL;
            saveProfileConstraints.gridx = 3;
            saveProfileConstraints.gridy = 0;
            saveProfileConstraints.insets = new Insets(0, 1, 0, 0);
            GridBagConstraints profileCbxConstraints = new GridBagConstraints();
            profileCbxConstraints.anchor = GridBagConstraints.WEST;
            profileCbxConstraints.insets = new Insets(0, 3, 0, 0);
            profileCbxConstraints.gridx = 1;
            profileCbxConstraints.gridy = 0;
            profileCbxConstraints.weightx = 1;
            profileCbxConstraints.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints profileLblConstraints = new GridBagConstraints();
            profileLblConstraints.anchor = GridBagConstraints.WEST;
            profileLblConstraints.gridy = 0;
            profileLblConstraints.gridx = 0;
			profilePanel = new JPanel();
			profilePanel.setLayout(new GridBagLayout());
			profilePanel.add(profileLbl, profileLblConstraints);
			profilePanel.add(getProfileCbx(), profileCbxConstraints);
			profilePanel.add(getSaveProfileBtn(), saveProfileConstraints);
			profilePanel.add(getRemoveProfileBtn(), removeProfileConstraints);
			profilePanel.add(itemLbl, itemLblConstraints);
			profilePanel.add(getItemCbx(), itemCbxConstraints);
			profilePanel.add(getRenameProfileBtn(), renameProfileConstraints);
			profilePanel.add(getNewProfileBtn(), newProfileConstraints);
			profilePanel.add(keyLabel, keyLabelConstraints);
			profilePanel.add(getKeyCbx(), keyCbxConstraints);
		}
		return profilePanel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPreviewPane() {
		// Places the preview label above the preview panel. Fill NONE and zero weights keep the
		// panel at its preferred 220 by 80.
		if (previewPane == null) {
			
            GridBagConstraints previewPanelConstraints = new GridBagConstraints();
            previewPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
            previewPanelConstraints.insets = new Insets(0, 0, 0, 0);
            previewPanelConstraints.gridwidth = 1;
            previewPanelConstraints.gridx = 0;
            previewPanelConstraints.gridy = 1;
            previewPanelConstraints.weightx = 0.0D;
            previewPanelConstraints.weighty = 0.0D;
            previewPanelConstraints.fill = GridBagConstraints.NONE;
            
            GridBagConstraints previewLblConstraints = new GridBagConstraints();
            previewLblConstraints.anchor = GridBagConstraints.SOUTHWEST;
            previewLblConstraints.gridy = 0;
            previewLblConstraints.gridx = 0;
			previewPane = new JPanel();
			previewPane.setLayout(new GridBagLayout());
			previewPane.add(previewLbl, previewLblConstraints);
			previewPane.add(getPreviewPanel(), previewPanelConstraints);
		}
		return previewPane;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRenameProfileBtn() {
		if (renameProfileBtn == null) {
			renameProfileBtn = new JButton();
            renameProfileBtn.setIcon(new ImageIcon(getClass()
                    .getResource(Messages.getString("NotePreference.renameProfileImg"))));
            renameProfileBtn.setRolloverIcon(new ImageIcon(getClass()
                    .getResource(Messages.getString("NotePreference.renameProfileHoverImg"))));
            renameProfileBtn.setPreferredSize(new Dimension(18, 18));
            renameProfileBtn.setBorderPainted(false);
            renameProfileBtn.setFocusPainted(false);
            renameProfileBtn.setContentAreaFilled(false);
            renameProfileBtn.setToolTipText(Messages.getString("NotePreference.renameProfileTooltip"));
            renameProfileBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Renames the selected profile; the button is disabled while a read-only
                    // profile is selected.
                    renameProfile();
                }
            });
		}
		return renameProfileBtn;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getNewProfileBtn() {
		if (newProfileBtn == null) {
			newProfileBtn = new JButton();
            newProfileBtn.setText("");
            newProfileBtn.setIcon(new ImageIcon(getClass()
                    .getResource(Messages.getString("NotePreference.createProfileImg"))));
            newProfileBtn.setRolloverIcon(new ImageIcon(getClass()
                    .getResource(Messages.getString("NotePreference.createProfileHoverImg"))));
            newProfileBtn.setToolTipText(Messages.getString("NotePreference.createProfileTooltip"));
            newProfileBtn.setPreferredSize(new Dimension(18, 18));
            newProfileBtn.setFocusPainted(false);
            newProfileBtn.setBorderPainted(false);
            newProfileBtn.setContentAreaFilled(false);
            newProfileBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Passing null makes createNewProfile use the default create-profile dialog
                    // title.
                    createNewProfile(null);
                }
            });
		}
		return newProfileBtn;
	}

    /**
     * Routes a chosen background colour by the edited item: to the border colour, the title
     * background or the body background, then updates the swatch. Only body edits raise
     * bodyModified.
     */
    private void setBackground(Color color) {
        String item = (String)getItemCbx().getSelectedItem();
        if (item.equals(
                Messages.getString("NotePreference.noteBorderList"))) {
            preview.setBorderColor(color);
        }
        else if (item.equals(
                Messages.getString("NotePreference.titleBarList"))) {
            preview.setTitleBG(color);
        }
        else if (item.equals(
                Messages.getString("NotePreference.editingAreaList"))){
            bodyModified = true;
            preview.setBodyBG(color);
        }
        getBgIcon().setColor(color);
        getBgBtn().repaint();
    }
    
    /**
     * Same routing for the second background colour. The border has none, so this returns before
     * touching the swatch.
     */
    private void setBackground2(Color color2) {
        String item = (String)getItemCbx().getSelectedItem();
        if (item.equals(
                Messages.getString("NotePreference.noteBorderList"))) {
            // Not applicable for border
            return;
        }
        else if (item.equals(
                Messages.getString("NotePreference.titleBarList"))) {
            preview.setTitleBG2(color2);
        }
        else if (item.equals(
                Messages.getString("NotePreference.editingAreaList"))){
            bodyModified = true;
            preview.setBodyBG2(color2);
        }
        getBg2Icon().setColor(color2);
        getBg2Btn().repaint();
    }

    /**
     * Routes a foreground colour to the title or body text; for the border only the swatch
     * changes. The font dialog also calls this with the attribute set's foreground.
     */
    private void setForeground(Color color) {
        String item = (String)getItemCbx().getSelectedItem();
        if (item.equals(
                Messages.getString("NotePreference.noteBorderList"))) {
            // Border has no foreground; only the swatch is updated
        }
        else if (item.equals(
                Messages.getString("NotePreference.titleBarList"))) {
            preview.setTitleFG(color);
        }
        else if (item.equals(
                Messages.getString("NotePreference.editingAreaList"))){
            bodyModified = true;
            preview.setBodyFG(color);
        }
        getFgIcon().setColor(color);
        getFgBtn().repaint();
    }
    
    /**
     * The swatch icons are 20 by 11, created once and shared with their buttons. Changing an
     * icon's colour and repainting its button is how every colour edit becomes visible.
     */
    private ColorIcon getBgIcon() {
        if (bgIcon == null) {
            bgIcon = new ColorIcon(20, 11);
        }
        return bgIcon;
    }

    private ColorIcon getBg2Icon() {
        if (bg2Icon == null) {
            bg2Icon = new ColorIcon(20, 11);
        }
        return bg2Icon;
    }
    
    private ColorIcon getFgIcon() {
        if (fgIcon == null) {
            fgIcon = new ColorIcon(20, 11);
        }
        return fgIcon;
    }
    
    /**
     * Creates the font dialog once, owned by the parent when the parent is a Frame or Dialog, and
     * unowned otherwise. Because the dialog is cached, a parent set after the first font edit does
     * not change its owner.
     */
    private FontDialog getFontDialog() {
        if (fontDlg == null) {
            if (parent != null) {
                if (parent instanceof Frame) {
                    fontDlg = new FontDialog((Frame)parent);
                }
                else if (parent instanceof Dialog) {
                    fontDlg = new FontDialog((Dialog)parent);
                }
                else {
                    fontDlg = new FontDialog((Frame)null);
                }
            }
            else {
                fontDlg = new FontDialog((Frame)null);
            }
        }
        return fontDlg;
    }

    /**
     * Runnable posted after each keystroke in the title field. It reads the field's text when it
     * runs, so a single instance serves every keystroke.
     */
    private class PreviewTitleUpdater implements Runnable {

        public void run() {
            
            preview.setTitle(getTitleField().getText());

        }
    }
    
    /**
     * Checks the selected profile by its name, so selectedProfile must already have been set by
     * the profile combo.
     */
    private boolean isReadOnlyProfile() {
        return isReadOnlyProfile(selectedProfile.getName());
    }
    
    /**
     * A name is taken when it is read-only or when a user file named <name>.profile exists in the
     * user profile folder; for example, Work is checked as Work.profile there.
     */
    private boolean isNameExists(String name) {
        if (isReadOnlyProfile(name)) {
            return true;
        }
        File file = 
            new File(getProfilePath() + name + ".profile");
        return file.exists();
    }

    /**
     * The read-only names are the localized current-profile name and any name with a matching file
     * in the system profile folder. The check follows the files on disk, not the combo contents.
     */
    private boolean isReadOnlyProfile(String name) {
        if (name.equals(Messages.getString("NotePreference.currentProfile"))) {
            return true;
        }
        else {
            File file = 
                new File(Constants.PATH_SYS_PROFILE + 
                File.separator + name + ".profile");
            if (file.exists()) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    
    /**
     * Asks for a profile name, copies the current controls and preview into that profile, writes
     * it to <name>.profile in the user profile folder and selects it. A null title uses the
     * default create-profile title; saveProfile passes a Save As title instead.
     */
    private void createNewProfile(String title) {

        PreferenceProfile profile = null;

        boolean retry = true;

        String name = 
            JOptionPane.showInputDialog(
                    getParent(),
                    Messages.getString("NotePreference.profileNameLabel"), 
                    title == null ? 
                            Messages.getString("NotePreference.createProfileTitle") :
                                title, JOptionPane.PLAIN_MESSAGE);

        // Loops until the user cancels (a null name) or gives an acceptable name. Blank and
        // read-only names show a message and ask again. A name that already exists asks whether to
        // overwrite, and No asks again.
        while (name != null && retry) {
            retry = false;
            if (name.trim().equals("")) {
                JOptionPane.showMessageDialog(getParent(), 
                        Messages.getString("NotePreference.profileNameEmptyMessage"),
                        title == null ? 
                                Messages.getString("NotePreference.createProfileTitle") :
                                    title, JOptionPane.INFORMATION_MESSAGE);
                retry = true;
            }
            else if (isReadOnlyProfile(name)) {
                JOptionPane.showMessageDialog(getParent(), 
                        Messages.getString("NotePreference.profileNameReadOnlyMessage"),
                        title == null ? 
                                Messages.getString("NotePreference.createProfileTitle") :
                                    title, JOptionPane.INFORMATION_MESSAGE);
                retry = true;
            }
            else if (isNameExists(name)) {        
                int overwrite = JOptionPane.showConfirmDialog(getParent(),
                        Messages.getString("NotePreference.profileNameOverwriteMessage"),
                        title == null ? 
                                Messages.getString("NotePreference.createProfileTitle") :
                                    title, JOptionPane.YES_NO_OPTION);
                // On overwrite, the combo entry with that name is reused, so no duplicate entry is
                // added. The outer break leaves the while loop, not just the for loop.
                if (overwrite == JOptionPane.YES_OPTION) {

                    int count = getProfileCbx().getItemCount();
                    for (int i = 0; i < count; i++) {
                        if (name.equals(
                                ((PreferenceProfile)getProfileCbx()
                                        .getItemAt(i)).getName())) {
                            profile = 
                                (PreferenceProfile)getProfileCbx().getItemAt(i);
                            break;
                        }
                    }
                    break;

                }
                else {
                    retry = true;
                }
            }
            if (retry) {
                name = (String)JOptionPane.showInputDialog(getParent(), 
                        Messages.getString("NotePreference.profileNameExistsMessage"), 
                        title == null ? 
                                Messages.getString("NotePreference.createProfileTitle") :
                                    title, JOptionPane.PLAIN_MESSAGE, null, null,
                                    name);
            }
        }

        // Names are checked as typed and stored trimmed. A new profile starts from a fresh
        // descriptor and preference and is added to the combo before fillUpProfile fills it.
        if (name != null && !name.trim().equals("")) {
            name = name.trim();
            if (profile == null) {
                profile = 
                    new PreferenceProfile(new NoteDescriptor(), new NotePreference());
                profile.setName(name);
                getProfileCbx().addItem(profile);
            }
            fillUpProfile(profile);

            File file = new File(getProfilePath() + name + ".profile");
            PreferenceProfile.write(profile, file);
            profile.setFile(file);
            // Selecting the profile fires the combo listener, so update() reloads the preview and
            // controls from what was just saved.
            getProfileCbx().setSelectedItem(profile);
        }

    }

    /**
     * Asks for a new name for the selected profile with the same checks as createNewProfile. It
     * then writes the profile under the new name, deletes the old file and carries the hotkey
     * over. Entering the unchanged name returns without doing anything.
     */
    private void renameProfile() {
        String oldName = selectedProfile.getName();
        String newName = (String)JOptionPane.showInputDialog(getParent(), 
                Messages.getString("NotePreference.renameProfileMessage"), 
                Messages.getString("NotePreference.renameProfileTitle"), 
                JOptionPane.PLAIN_MESSAGE, null, null, oldName);

        boolean retry = true;
        while (newName != null && retry) {
            retry = false;
            if (newName.trim().equals("")) {
                JOptionPane.showMessageDialog(getParent(), 
                        Messages.getString("NotePreference.profileNameEmptyMessage"),
                        Messages.getString("NotePreference.renameProfileTitle"), 
                        JOptionPane.INFORMATION_MESSAGE);
                retry = true;
            }
            else if (isReadOnlyProfile(newName)) {
                JOptionPane.showMessageDialog(getParent(), 
                        Messages.getString("NotePreference.profileNameReadOnlyMessage"),
                        Messages.getString("NotePreference.renameProfileTitle"), 
                        JOptionPane.INFORMATION_MESSAGE);
                retry = true;
            }
            else if (isNameExists(newName)) {
                if (oldName.equals(newName)) {
                    return;
                }
                int overwrite = JOptionPane.showConfirmDialog(getParent(),
                        Messages.getString("NotePreference.profileNameOverwriteMessage"),
                        Messages.getString("NotePreference.renameProfileTitle"), 
                        JOptionPane.YES_NO_OPTION);
                // Confirming the overwrite removes the other combo entry with that name; its file
                // is replaced when the renamed profile is written below.
                if (overwrite == JOptionPane.YES_OPTION) {
                    int count = getProfileCbx().getItemCount();
                    for (int i = 0; i < count; i++) {
                        if (newName.equals(
                                ((PreferenceProfile)getProfileCbx()
                                        .getItemAt(i)).getName())) {
                            getProfileCbx().removeItemAt(i);
                            break;
                        }
                    }
                    break;

                }
                else {
                    retry = true;
                }
            }
            if (retry) {
                newName = (String)JOptionPane.showInputDialog(getParent(), 
                        Messages.getString("NotePreference.profileNameExistsMessage"), 
                        Messages.getString("NotePreference.renameProfileTitle"), 
                        JOptionPane.PLAIN_MESSAGE, null, null,
                        newName);

            }
        }

        if (newName != null && !newName.trim().equals("")) {

            // The hotkey entry is removed before setName and put back after it, so the map holds
            // the entry under the renamed profile. The key manager is told at once here rather
            // than waiting for applyChanges.
            Integer keyIndex = profileMap.remove(selectedProfile);

            newName = newName.trim();
            selectedProfile.setName(newName);
            // Redraws the combo so the renamed entry is shown again.
            getProfileCbx().repaint();                

            File file = new File(getProfilePath() + newName + ".profile");
            PreferenceProfile.write(selectedProfile, file);
            selectedProfile.setFile(file);
            File oldFile = new File(getProfilePath() + oldName + ".profile");
            oldFile.delete();

            if (keyIndex != null) {
                NoteResources.getPPKeyManager().setPreferenceProfileKey(
                        selectedProfile, keyIndex.intValue());
                profileMap.put(selectedProfile, keyIndex);
                profileKey[keyIndex] = selectedProfile;
            }

        }

    }

    /**
     * A read-only profile is saved as a new one under a Save As title. Any other profile is
     * refilled from the controls and written over its own file in the user profile folder.
     */
    private void saveProfile() {
        if (isReadOnlyProfile()) {
            createNewProfile(Messages.getString("NotePreference.saveAsProfileTitle"));
        }
        else {
            fillUpProfile(selectedProfile);

            File file = 
                new File(getProfilePath() + selectedProfile.getName() + ".profile");
            PreferenceProfile.write(selectedProfile, file);
            selectedProfile.setFile(file);
        }
    }


    /**
     * Only Yes removes; No, Cancel or closing keep the profile. Removal clears its hotkey slot,
     * drops it from the combo, which can select another entry and run update(), and deletes its
     * user file.
     */
    private void removeProfile() {
        int ans = JOptionPane.showConfirmDialog(
                getParent(), 
                Messages.getString("NotePreference.removeProfileMessage"),
                Messages.getString("NotePreference.removeProfileTitle"), JOptionPane.YES_NO_CANCEL_OPTION);

        if (ans == JOptionPane.YES_OPTION) {
            PreferenceProfile profile = (PreferenceProfile)selectedProfile;
            Integer keyIdx = profileMap.remove(profile);
            if (keyIdx != null) {
                profileKey[keyIdx] = null;
            }
            getProfileCbx().removeItem(profile);
            File file = new File(getProfilePath() + profile.getName() + ".profile");
            file.delete();
        }
    }

    /**
     * The path ends with a file separator, so callers append <name>.profile directly.
     */
    private String getProfilePath() {
        return NoteResources.getUserPath() + 
            Constants.PATH_NOTE_PROFILE + File.separator;
    }

    /**
     * Copies the dialog state into profile: title, group and lock into its descriptor, and the
     * checkboxes, background types, second colours, text attributes, border colour and bounds into
     * its preference. Background types are stored as enum names in extra preferences, and a Plain
     * type stores the string null as its second colour.
     */
    private void fillUpProfile(PreferenceProfile profile) {
        profile.getDescriptor().setTitle(getTitleField().getText());
        NotePreference pref = profile.getPreference();
        pref.setAlwaysOnTop(getAlwaysOnTopChkBx().isSelected());
        pref.setTitleBarVisible(getSTitleBarChkBx().isSelected());
        pref.setDateCreatedVisible(getSCreationDateChkBx().isSelected());
        pref.setGroupIconVisible(getSGroupIconChkBx().isSelected());
        if (!NoteShell.isNativeDecorationVisible()) {
            pref.setRollUpWhenLoseFocus(getRollUpChkBx().isSelected());
            pref.setBorderVisible(getSBorderChkBx().isSelected());
        }
        profile.getDescriptor().setGroup(selectedGroup);
        pref.setExtraPreference("Note.bodyBackgroundType", 
                preview.getBodyBGType().name());
        pref.setExtraPreference("Note.titleBackgroundType", 
                preview.getTitleBGType().name());
        
        if (preview.getBodyBGType() == BackgroundType.Plain) {
            pref.setExtraPreference("Note.bodyBgColor2", "null");
        }
        else {
            pref.setExtraPreference("Note.bodyBgColor2", 
                preview.getBodyBG2());
        }
        if (preview.getTitleBGType() == BackgroundType.Plain) {
            pref.setExtraPreference("Note.titleBgColor2", "null");
        }
        else {
            pref.setExtraPreference("Note.titleBgColor2", 
                preview.getTitleBG2());
        }
        
        pref.setTitleAttributeSet(preview.getTitleAttributeSet());
        pref.setBodyAttributeSet(preview.getBodyAttributeSet());
        pref.setBorderColor(preview.getBorderColor());
        
        // Bounds come from the spinners in x, y, width, height order. Their models hold Integer
        // values, as set up in init.
        pref.setBounds(new Rectangle(
                ((Integer) getXField().getValue()).intValue(), 
                ((Integer) getYField().getValue()).intValue(), 
                ((Integer) getWidthField().getValue()).intValue(), 
                ((Integer) getHeightField().getValue()).intValue()));
        
        profile.getDescriptor().setLocked(getLockChkBx().isSelected());
    }
    
    /**
     * Writes the dialog state into the current-note profile and, when apply-to-new is checked,
     * makes its preference and descriptor the defaults. It then hands every hotkey slot to the key
     * manager, passing null for slots without a profile.
     */
    public void applyChanges() {
      
        fillUpProfile(userProfile);
        
        if (getApplyToNewChkBx().isSelected()) {
            NotePreference.setAsDefaultPreference(userProfile.getPreference());
            NoteDescriptor.setAsDefaultDescriptor(userProfile.getDescriptor());
        }
        
        for (int i = 0; i < profileKey.length; i++) {
            
            NoteResources.getPPKeyManager().setPreferenceProfileKey(
                    profileKey[i], PPKeyManager.KEYS[i]);
            
        }
        
    }

    /**
     * Current-note profile; after applyChanges it holds the values chosen in the dialog.
     */
    public PreferenceProfile getUserProfile() {
        return userProfile;
    }
    
    /**
     * Owner window for the option panes, the colour choosers and the group chooser; the font
     * dialog picks up its owner only when it is first created.
     */
    public void setParent(Window parent) {
        this.parent = parent;
    }

    /**
     * This method initializes jCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getApplyToNewChkBx() {
        if (applyToNewChkBx == null) {
            applyToNewChkBx = new JCheckBox();
            applyToNewChkBx.setText(
                    Messages.getString("NotePreference.saveAsDefaultLabel"));
        }
        return applyToNewChkBx;
    }
    
    /**
     * Owner for option panes and colour choosers: the window given to setParent, or the root panel
     * while none is set.
     */
    private Component getParent() {
        if (parent != null) {
            return parent;
        }
        else {
            return getGeneralPanel();
        }
    }

    /**
     * Preview callback. A click on the preview's title or body area selects that item in the item
     * combo, whose listener refreshes the colour and font controls. Other names are ignored.
     */
    public void mouseSelected(String name, MouseEvent e) {
        if (name.equals("title")) {
            getItemCbx().setSelectedItem(
                    Messages.getString("NotePreference.titleBarList"));
        }
        else if (name.equals("body")) {
            
            getItemCbx().setSelectedItem(
                    Messages.getString("NotePreference.editingAreaList"));
            
        }
    }

    /**
     * @param notebook the notebook to set
     */
    void setNotebookController(INotebookController notebook) {
        this.notebook = notebook;
    }

    /**
     * This method initializes lockChkBx	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getLockChkBx() {
        if (lockChkBx == null) {
            lockChkBx = new JCheckBox();
            lockChkBx.setText(
                    Messages.getMessageLabel("lockNoteLabel"));
            lockChkBx.setToolTipText(
                    Messages.getString("lockNoteTooltip"));
            // Locking is shown in the preview and makes the title field read-only, so a locked
            // note's title cannot be edited here.
            lockChkBx.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    preview.setLocked(lockChkBx.isSelected());
                    getTitleField().setEditable(!lockChkBx.isSelected());
                }
            });
        }
        return lockChkBx;
    }

    /**
     * @return the bodyModified
     */
    public boolean isBodyModified() {
        return bodyModified;
    }

    /**
     * This method initializes keyCbx	
     * 	
     * @return javax.swing.JComboBox	
     */
    @SuppressWarnings("unchecked")
    private JComboBox getKeyCbx() {
        // Entry 0 is the not-assigned label and entry i + 1 is PPKeyManager.KEYNAMES[i], so the
        // combo index minus one is the slot index used in profileKey.
        if (keyCbx == null) {
            keyCbx = new JComboBox();
            keyCbx.setPreferredSize(new Dimension(31, 20));
            keyCbx.setToolTipText(Messages.getString("NotePreference.assignHotkeyTooltip"));
            
            keyCbx.addItem(Messages.getString("NotePreference.hotkeyNotAssignedLabel"));
            
            for (int i = 0; i < PPKeyManager.KEYNAMES.length; i++) {
                keyCbx.addItem(PPKeyManager.KEYNAMES[i]);
            }
            keyCbx.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // keyIndex = -1: no key selected, >= 0: index of the selected key
                        Integer keyIndex = keyCbx.getSelectedIndex() - 1;
                        
                        // Example: picking the third entry gives slot 1. If profileKey[1] holds
                        // another profile, the user is asked whether to take the key from it. No
                        // restores the selected profile's previous entry, which runs this listener
                        // again with an unchanged mapping.
                        if (keyIndex >= 0) {
                            PreferenceProfile prof = profileKey[keyIndex];
                            if (prof != null && !selectedProfile.equals(prof)) {
                                // another profile has assigned this key
                                Object[] msgArgs = {
                                        prof.getName(),
                                        selectedProfile.getName()
                                        };
                                MessageFormat formatter = 
                                    new MessageFormat(
                                    Messages.getString("NotePreference.hotkeyAlreadyUsedMessage"));
                                String msg = formatter.format(msgArgs);
                                int overwrite = JOptionPane.showConfirmDialog(
                                        getParent(), msg, 
                                        Messages.getString("NotePreference.hotkeyAlreadyUsedTitle"),
                                        JOptionPane.YES_NO_OPTION);
                                if (overwrite != JOptionPane.YES_OPTION) {
                                    // ignore and restore previous state
                                    keyIndex = profileMap.get(selectedProfile);
                                    if (keyIndex != null) {
                                        getKeyCbx().setSelectedIndex(keyIndex + 1);
                                    }
                                    else {
                                        getKeyCbx().setSelectedIndex(0);
                                    }
                                    return;
                                }
                                else if (overwrite == JOptionPane.YES_OPTION) {
                                    // remove the key for other profile
                                    profileMap.remove(prof);
                                }
                            }
                            
                            // The selected profile gives up its old slot before taking the new
                            // one, so it ends with only this key.
                            Integer oldKeyIdx = profileMap.remove(selectedProfile);
                            if (oldKeyIdx != null) {
                                profileKey[oldKeyIdx] = null;
                            }
                            profileMap.put(selectedProfile, keyIndex);
                            profileKey[keyIndex] = selectedProfile;
                        }
                        else {
                            // Choosing the not-assigned entry frees the selected profile's slot,
                            // if it had one.
                            keyIndex = profileMap.remove(selectedProfile);
                            if (keyIndex != null) {
                                profileKey[keyIndex] = null;
                            }
                        }
                    }                
                }
            });
        }
        return keyCbx;
    }

    /**
     * This method initializes button	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getBg2Btn() {
        // Picker for the second background colour. The choice reaches the preview only for the
        // title bar or the editing area, because setBackground2 ignores the border.
        if (bg2Btn == null) {
            bg2Btn = new JButton();
            bg2Btn.setIcon(getBg2Icon());
            bg2Btn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Color color = 
                        JColorChooser.showDialog(
                                getParent(),
                                Messages.getString(
                                        "NotePreference.selectBgColorTitle"), 
                                getBg2Icon().getColor());
                    if (color != null) {
                        setBackground2(color);
                    }
                }
            });
        }
        return bg2Btn;
    }
}
