/*
 * Builds the Swing form that edits one note's settings, with a live preview note, per-area color
 * and font controls, a bounds editor, transparency, saved profiles and up to eight profile
 * hotkeys. The constructor wraps the note's descriptor and preference into a working profile and
 * seeds the controls through lazily created getters. Every control listener writes straight into
 * the preview `appearance`, and `applyToProfile` later reads the controls and preview back into a
 * profile that `saveAll` or the profile buttons persist. Profiles load from a program directory,
 * whose names count as read-only, and from a per-user directory. The `hotkeyProfiles` array and
 * `profileHotkeys` map mirror each other, and `setTransparencyControl` must be called before
 * `applyToProfile`, `saveAll` or `resetTransparency` run.
 */
package org.bridemex.globonote.impl.dialogs;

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
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.DefaultFormats;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.bridemex.globonote.core.action.KeyBindingStore;
import org.bridemex.globonote.core.swing.ColorIcon;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.GradientPanel.BackgroundType;
import org.bridemex.globonote.core.swing.PanelState;
import org.bridemex.globonote.util.ColorChooserDialog;
import org.bridemex.globonote.util.Formats;
import org.bridemex.globonote.util.NoteUtils;
import org.bridemex.globonote.util.OptionPaneDialogs;
import org.bridemex.view.FontDialog;

/**
 * Listens to clicks on the preview note so that clicking its title or body selects the matching
 * target in the item combo.
 */
public class NotePreferencePanel implements NotePanel.ClickListener {
	private JPanel generalPanel = null;
	
	private JCheckBox alwaysOnTopBox = null;

	private JCheckBox rollUpBox = null;
	
	private JLabel noteTitleLabel = null;
	
	private JTextField titleField = null;

	private JLabel groupLabel = null;
	
	private JTextField groupField = null;

	private JButton changeGroupButton = null;

	private JPanel behaviorPanel = null;

	private JPanel showPanel = null;
	
	private JCheckBox showTitleBarBox = null;
	
	private JCheckBox showCreationDateBox = null;
	
	private JCheckBox showGroupIconBox = null;
	
	private JCheckBox showNoteBorderBox = null;
	
	private JLabel backgroundLabel = null;
		
	private JComboBox borderStyleCombo = null;
	
	private JPanel appearancePanel = null;
	
	private JLabel previewLabel = null;
	
	private JPanel previewPanel = null;
	
	private JLabel profileLabel = null;
	
	private JComboBox profileCombo = null;
	
	private JButton saveProfileButton = null;
		
	private JButton deleteProfileButton = null;
	
	private JLabel itemLabel = null;
	
	private JComboBox itemCombo = null;
	
	private JPanel colorPanel = null;
	
	private JLabel fgColorLabel = null;
	
	private JLabel bgColorLabel = null;
	
	private JButton fgColorButton = null;
	
	private JButton bgColorButton = null;
	
	private JLabel colorLabel = null;
	
	private JLabel fontLabel = null;
	
	private JButton fontButton = null;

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
	 * Preview note shown inside the form; it holds the edited colors, fonts and background types
	 * until `applyToProfile` copies them into a profile.
	 */
	private NotePanel appearance = null;
	
	private JPanel mainPanel = null;

	private JPanel profilePanel = null;

	private JPanel previewContainer = null;

	private JButton renameProfileButton = null;
	
	private JButton createProfileButton = null;
	
	/**
	 * Runnable queued on every key typed in the title field, so the preview title follows the
	 * text.
	 */
	private TitleRefresher refreshTask;
	
	/**
	 * Working profile for the note being edited, named with the localized "current profile" label,
	 * which `isReadOnlyProfileName` treats as read-only. `saveAll` writes the controls into it.
	 */
	private PreferenceProfile profile;
	
	/**
	 * Profile currently chosen in the profile combo; the save, rename, delete and hotkey actions
	 * all act on it. The combo's item listener sets it when the first item is added, so it is set
	 * once the combo has been built.
	 */
	PreferenceProfile selectedProfile;
	
	/**
	 * Created on first use by `getFontDialog`, with `owner` as its parent when `owner` is a frame
	 * or dialog.
	 */
	private FontDialog fontDialog;
	
	/**
	 * Window the form is shown in, set through `setOwner`; it parents the font and group dialogs,
	 * and `getDialogParent` falls back to the main panel when it is null.
	 */
	Window owner = null;
	
	/**
	 * Icon painted on the foreground color button; its fill color is the value shown to the user,
	 * so each change is followed by a repaint of the button.
	 */
	private ColorIcon fgColorChooser = null;

	/**
	 * Icon painted on the background color button; for the border target it shows the border color
	 * instead.
	 */
	private ColorIcon bgColorChooser = null;

	/**
	 * Icon painted on `borderColorButton`, which edits the second background color of the title
	 * bar or body when their background type is not Plain.
	 */
	private ColorIcon borderColorChooser = null;

	private JCheckBox saveAsDefaultBox = null;
	
	private JCheckBox lockBox = null;
	
	private JCheckBox protectBox = null;
		
	/**
	 * Group that `applyToProfile` stores in a profile; changed by the group dialog and by the
	 * group rules run when a profile is selected.
	 */
	Group currentGroup = null;
	
	/**
	 * Group the note started with, or the last one picked in the group dialog; profile selection
	 * falls back to it when a profile carries no usable group.
	 */
	Group defaultGroup;
	
	/**
	 * Optional; when null, selecting a profile leaves the group field and `currentGroup`
	 * untouched.
	 */
	INotebookController notebookController;
	
	/**
	 * Applies and reports the note's opacity. The slider listener checks it for null, but
	 * `applyToProfile` and `resetTransparency` call it directly.
	 */
	private PanelState transparencyControl;

	/**
	 * Set by profile selection and by color, font and second-color changes made to the editing
	 * area; read through `isEdited`.
	 */
	private boolean edited = false;
	
	private JLabel hotkeyLabel = null;
	
	JComboBox hotkeyCombo = null;

	/**
	 * Profile bound to each of the eight hotkey slots, or null; slot i is shown as item i + 1 in
	 * the hotkey combo.
	 */
	PreferenceProfile[] hotkeyProfiles;
	
	/**
	 * Reverse of `hotkeyProfiles`: profile to slot index; every change updates both so they stay
	 * in step.
	 */
	HashMap<PreferenceProfile, Integer> profileHotkeys;
	
	private JLabel borderColorLabel = null;
	
	private JButton borderColorButton = null;
	
	private JLabel transparencyLabel = null;
	
	private JSlider transparencySlider = null;

	private JCheckBox smallerRollUpBox = null;

	
	/**
	 * Package-private; the caller must also call `setOwner`, `setTransparencyControl` and
	 * optionally `setNotebookController` before the form is used.
	 */
	NotePreferencePanel(final NoteDescriptor descriptor, final NotePreference preference) {
		super();

		// The working profile shares the passed descriptor and preference objects, so later edits
		// made through `applyToProfile(profile)` land in them.
		profile = new PreferenceProfile(descriptor, preference);
		profile.setName(Messages.get("NotePreference.currentProfile"));
		refreshTask = new TitleRefresher();
		// The preview starts from the note's own preference and reports clicks back through
		// `onClick`.
		appearance = new NotePanel(preference);

		appearance.setClickListener(this);
		// Both groups start as the note's group; `currentGroup` may then change while
		// `defaultGroup` keeps the fallback.
		currentGroup = descriptor.getGroup();
		defaultGroup = descriptor.getGroup();

		final NotePreferencePanel self = this;
		final NoteDescriptor profileDescriptor = profile.getDescriptor();
		final NotePreference profilePreference = self.profile.getPreference();
		KeyBindingStore bindings = AppContext.getKeyBindings();
		// Eight slots match the eight hotkey items built in `getHotkeyCombo`.
		hotkeyProfiles = new PreferenceProfile[8];
		profileHotkeys = new HashMap<PreferenceProfile, Integer>(8);
		// indexOf returns the slot the working profile is bound to, or a negative number when it
		// has none.
		int boundProfile = bindings.indexOf(profile);
		if (boundProfile >= 0) {
			profileHotkeys.put(profile, boundProfile);
			hotkeyProfiles[boundProfile] = profile;
		}
		
		// A note without a group shows the localized "no group" text.
		getGroupField().setText(profileDescriptor.getGroup() == null ? Messages.get("Group.noGroup") : profileDescriptor.getGroup().getDescriptiveName());
		getTitleField().setText(profileDescriptor.getTitle());
		appearance.setTitle(profileDescriptor.getTitle());
		// Position limits come from the screen size; for example, on a 1280x800 screen with a
		// 300-wide note, minX = -(300 - 5) = -295, maxX = 1275 and maxY = 790.
		Dimension screenBounds = Toolkit.getDefaultToolkit().getScreenSize();
		int minX, maxX, maxY;
		minX = -(profilePreference.getBounds().width - 5);
		maxX = screenBounds.width - 5;
		maxY = screenBounds.height - 10;
		// Width ranges from the painter's base width up to three screen widths, raised to the
		// current width if that is larger, so the stored value always lies inside the model's
		// range.
		getWidthSpinner().setModel(new SpinnerNumberModel(profilePreference.getBounds().width, 
				FadingDialog.getPainter().getBaseWidth(), Math.max(screenBounds.width * 3, profilePreference.getBounds().width), 1));
		// Height uses the painter's scale as its minimum and three screen heights, or the current
		// height if larger, as its maximum.
		getHeightSpinner().setModel(new SpinnerNumberModel(profilePreference.getBounds().height,  
				FadingDialog.getPainter().getScale(), Math.max(screenBounds.height * 3, profilePreference.getBounds().height), 1));
		// The x range is widened to include the stored x, so a note already positioned outside the
		// normal range keeps its value instead of being rejected by the model.
		getXSpinner().setModel(new SpinnerNumberModel(profilePreference.getBounds().x, 
				Math.min(minX, profilePreference.getBounds().x), Math.max(maxX, profilePreference.getBounds().x), 1));
		// The y range runs from -18, or the stored y if lower, to maxY, or the stored y if higher.
		getYSpinner().setModel(new SpinnerNumberModel(profilePreference.getBounds().y, 
				Math.min(-18, profilePreference.getBounds().y), 
				Math.max(maxY, profilePreference.getBounds().y), 1));
		getLockBox().setSelected(profileDescriptor.isLocked());
		getProtectBox().setSelected(profileDescriptor.isPasswordProtected());
		// Opacity is stored as a fraction and the slider works in percent; a stored 0.6 becomes
		// slider value 60, and a missing value gives 100.
		float opacity = profilePreference.getExtraPreferenceInFloat("Note.transparency", 1.0f);
		getTransparencySlider().setValue((int) (opacity * 100));
		// The preview's end icon marks a locked note and its start icon a password-protected one,
		// matching what the lock and protect boxes later toggle.
		appearance.setEndIconVisible(profileDescriptor.isLocked());
		appearance.setStartIconVisible(profileDescriptor.isPasswordProtected());
	} 
		

	/**
	 * Shows the colors, font and background type of the chosen target in the shared controls. The
	 * border target has only a background (border) color, so foreground, font and style are
	 * disabled and the style shown as Plain.
	 */
	private void onTargetChanged(String target){
		if (target.equals(Messages.get("NotePreference.noteBorderList"))) {
			getFgColorButton().setEnabled(false);
			getFgColorChooser().setFillColor(Color.BLACK);
			getBorderColorButton().setEnabled(false);
			getBorderStyleCombo().setEnabled(false);
			getFontButton().setEnabled(false);
			getBgColorChooser().setFillColor(appearance.getBorderColor());
			getFontButton().setText("");
			// Setting the style combo also runs its action listener, which for the border target
			// only disables the second-color button.
			getBorderStyleCombo().setSelectedItem(BackgroundType.Plain);
		}
		else if (target.equals(Messages.get("NotePreference.titleBarList"))) {
			getFgColorButton().setEnabled(true);
			getBorderStyleCombo().setEnabled(true);
			getFontButton().setEnabled(true);
			getFgColorChooser().setFillColor(appearance.getTitleForeground());
			getBgColorChooser().setFillColor(appearance.getTitleBackground());
			getFontButton().setText(Formats.describeFont(appearance.getTitleFont()));
			// For the title bar, this runs the style combo's action listener, which reapplies the
			// same type and refreshes the second-color button.
			getBorderStyleCombo().setSelectedItem(appearance.getTitleBackgroundType());
		}
		else if (target.equals(Messages.get("NotePreference.editingAreaList"))) {
			getFgColorButton().setEnabled(true);
			getBorderStyleCombo().setEnabled(true);
			getFontButton().setEnabled(true);
			getFgColorChooser().setFillColor(appearance.getBodyForeground());
			getBgColorChooser().setFillColor(appearance.getBodyBackground());
			getFontButton().setText(Formats.describeFont(appearance.getBodyFont()));
			getBorderStyleCombo().setSelectedItem(appearance.getBodyBackgroundType());
		}
		// The choosers are icons whose fill changed without the buttons noticing, so the buttons
		// are repainted explicitly.
		getFgColorButton().repaint();
		getBgColorButton().repaint();
	}

	/**
	 * This method initializes alwaysOnTopBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getAlwaysOnTopBox() {
		// Toggling the box changes only the preview; the choice is written to a profile in
		// `applyToProfile`.
		if (alwaysOnTopBox == null) {
			alwaysOnTopBox = new JCheckBox();
			alwaysOnTopBox.setText(Messages.get("NotePreference.alwayOnTopLabel"));
			alwaysOnTopBox.addItemListener(new ItemListener(){
				public final void itemStateChanged(ItemEvent e){
					appearance.setAlwaysOnTop(alwaysOnTopBox.isSelected());
				}
			});
		}
		return alwaysOnTopBox;
	}

	/**
	 * This method initializes rollUpBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getRollUpBox() {
		if (rollUpBox == null) {
			rollUpBox = new JCheckBox();
			rollUpBox.setText(Messages.get("NotePreference.rollUpLabel"));
			rollUpBox.setToolTipText(Messages.get("NotePreference.rollUpWhenLoseFocusTooltip"));
            rollUpBox.addItemListener(new java.awt.event.ItemListener() { 
                public final void itemStateChanged(java.awt.event.ItemEvent e) {
                }
            });
		}
		return rollUpBox;
	}

	/**
	 * This method initializes titleField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTitleField() {
		// Title text goes to the profile in `applyToProfile`; while typing only the preview title
		// changes.
		if (titleField == null) {
			titleField = new JTextField();
			titleField.setPreferredSize(new Dimension(150, 22));
			titleField.addKeyListener(new KeyAdapter() {
				public final void keyTyped(KeyEvent e) {
	             	// keyTyped arrives before the typed character is in the field's document, so
	             	// the refresh is queued to run after the text has changed.
	             	SwingUtilities.invokeLater(refreshTask);
				}
			});
		}
		return titleField;
	}

	/**
	 * This method initializes groupField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	final JTextField getGroupField() {
		// Read-only: the group text changes only through the change-group button and the group
		// rules of profile selection.
		if (groupField == null) {
			groupField = new JTextField();
			groupField.setEditable(false);
			groupField.setPreferredSize(new Dimension(100, 22));
		}
		return groupField;
	}

	/**
	 * This method initializes showTitleBarBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getShowTitleBarBox() {
		if (showTitleBarBox == null) {
			showTitleBarBox = new JCheckBox();
			showTitleBarBox.setText(Messages.get("NotePreference.showTitleBarLabel"));
			showTitleBarBox.addItemListener(new ItemListener(){
				public final void itemStateChanged (ItemEvent e){
					// Hides or shows the preview's title bar as the box changes.
					appearance.setHeaderVisible(getShowTitleBarBox().isSelected());
				}
			});
		}
		return showTitleBarBox;
	}

	/**
	 * This method initializes showCreationDateBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getShowCreationDateBox() {
		if (showCreationDateBox == null) {
			showCreationDateBox = new JCheckBox();
			showCreationDateBox.setText(Messages.get("NotePreference.showCreationDateLabel"));
			showCreationDateBox.addItemListener(new ItemListener(){
				public final void itemStateChanged (ItemEvent e){
					appearance.setDateCreatedVisible(showCreationDateBox.isSelected());
				}
			});
		}
		return showCreationDateBox;
	}

	/**
	 * This method initializes showGroupIconBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getShowGroupIconBox() {
		if (showGroupIconBox == null) {
			showGroupIconBox = new JCheckBox();
			showGroupIconBox.setText(Messages.get("NotePreference.showGroupIconLabel"));
			// The group icon box is disabled and is also hidden in `getShowPanel`, but its state
			// is still applied and saved.
			showGroupIconBox.setEnabled(false);
			showGroupIconBox.addItemListener(new ItemListener(){
				public final void itemStateChanged (ItemEvent e){
					appearance.setIconPanelVisible(showGroupIconBox.isSelected());
				}
			});
		}
		return showGroupIconBox;
	}

	/**
	 * This method initializes showNoteBorderBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getShowNoteBorderBox() {
		if (showNoteBorderBox == null) {
			showNoteBorderBox = new JCheckBox();
			showNoteBorderBox.setText(Messages.get("NotePreference.showNoteBorderLabel"));
			showNoteBorderBox.addItemListener(new ItemListener(){
				public final void itemStateChanged (ItemEvent e){
					// Shows or hides the preview border; profile selection sets it false whenever
					// the dialog is decorated.
					appearance.updateBorder(getShowNoteBorderBox().isSelected());
				}
			});
		}
		return showNoteBorderBox;
	}

	/**
	 * This method initializes borderStyleCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getBorderStyleCombo() {
		// Lists every `BackgroundType` value; the selection applies to the title bar or editing
		// area chosen in the item combo.
		if (borderStyleCombo == null) {
			borderStyleCombo = new JComboBox();
			borderStyleCombo.setPreferredSize(new Dimension(31, 22));
			for (BackgroundType type : BackgroundType.values())
				borderStyleCombo.addItem(type);
			borderStyleCombo.addActionListener(new ActionListener(){
				public final void actionPerformed(ActionEvent e){
					// Reads the chosen type and the current target, then updates the preview and
					// the second-color button to match.
					BackgroundType background = (BackgroundType) borderStyleCombo.getSelectedItem();
					Color color = null;
					String target = (String) getItemCombo().getSelectedItem();
					// A Plain type disables the second-color button and paints its chooser black
					// before the target-specific handling.
					if (background == BackgroundType.Plain) {
						getBorderColorButton().setEnabled(false);
						getBorderColorChooser().setFillColor(Color.BLACK);
						getBorderColorButton().repaint();
					}
					// The border has no background type, so nothing more is done for it.
					if (target.equals(Messages.get("NotePreference.noteBorderList")))
						return;
					else if (target.equals(Messages.get("NotePreference.titleBarList"))) {
						appearance.setTitleBackgroundType(background);
						// A gradient needs a second color; if none is stored and the type is not
						// Plain, one is derived by blending the title background with the default
						// title-bar color using factor 0.19.
						if ((color = appearance.getTitleBackgroundColor2()) == null && background != BackgroundType.Plain)
							color = NoteUtils.blendColors(appearance.getTitleBackground(), 
									DefaultFormats.titleBarColor, 0.19f);
						appearance.setTitleBackgroundColor2(color);
					}
					else if (target.equals(Messages.get("NotePreference.editingAreaList"))) {
						// Same rule as the title bar, blending the body background with the
						// default editing-area color.
						appearance.setBodyBackgroundType(background);
						if ((color = appearance.getBodyBackgroundColor2()) == null && background != BackgroundType.Plain)
							color = NoteUtils.blendColors(appearance.getBodyBackground(), 
									DefaultFormats.editingAreaColor, 0.19f);
						appearance.setBodyBackgroundColor2(color);
					}
					// Whenever a second color results, even one already stored for a Plain type,
					// it is shown in its chooser and its button enabled.
					if (color != null) {
						getBorderColorChooser().setFillColor(color);
						getBorderColorButton().setEnabled(true);
						getBorderColorButton().repaint();
					}
				}
			});
		}
		return borderStyleCombo;
	}

	/**
	 * This method initializes previewPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPreviewPanel() {
		// The preview is the NotePanel's own panel, fixed at a preferred 220 by 80 pixels.
		if (previewPanel == null) {
			previewPanel = appearance.getPanel();
			Dimension size = new Dimension(220, 80);
			previewPanel.setPreferredSize(size);
		}
		return previewPanel;
	}

	/**
	 * This method initializes profileCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getProfileCombo() {
		// Built lazily; the first call also loads every saved profile and records its hotkey slot.
		if (profileCombo == null) {
			profileCombo = new JComboBox();
			profileCombo.setPreferredSize(new Dimension(100, 20));
			profileCombo.setMinimumSize(new Dimension(100, 20));
			// The listener is registered before any item is added, because adding the first item
			// to an empty combo selects it and fires SELECTED, which sets `selectedProfile`.
			profileCombo.addItemListener(new ItemListener(){
				public final void itemStateChanged(ItemEvent e){
					// Only SELECTED events act; the DESELECTED event for the old item is ignored.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						PreferenceProfile profile = (PreferenceProfile) e.getItem();
						selectedProfile = profile;
						// Read-only profiles cannot be deleted or renamed, so those buttons follow
						// the new selection.
						boolean isReadOnly = isSelectedProfileReadOnly();
						getDeleteProfileButton().setEnabled(!isReadOnly);
						getRenameProfileButton().setEnabled(!isReadOnly);
						final NotePreference pref = selectedProfile.getPreference();
						NotePanel panelRef = appearance;
						panelRef.setAlwaysOnTop(pref.isAlwaysOnTop());
						panelRef.setDateCreatedVisible(pref.isDateCreatedVisible());
						// Copies every stored setting of the chosen profile into the preview,
						// which then becomes the source for the color and font controls.
						panelRef.setBodyAttributes(pref.getBodyAttributeSet());
						// The border is drawn only when the dialog is undecorated and the profile
						// asks for it.
						panelRef.updateBorder(!FadingDialog.isDecorated() && pref.isBorderVisible());
						panelRef.setBorderColor(pref.getBorderColor());
						panelRef.setTitleAttributes(pref.getTitleAttributeSet());
						panelRef.setHeaderVisible(pref.isTitleBarVisible());
						// Background types are stored by enum name with Plain as the default;
						// valueOf throws IllegalArgumentException for a stored name that is not a
						// `BackgroundType`.
						panelRef.setBodyBackgroundType(BackgroundType.valueOf(pref.getExtraPreferenceInString("Note.bodyBackgroundType", BackgroundType.Plain.name())));
						panelRef.setTitleBackgroundType(BackgroundType.valueOf(pref.getExtraPreferenceInString("Note.titleBackgroundType", BackgroundType.Plain.name())));
						panelRef.setBodyBackgroundColor2(pref.getExtraPreferenceInColor("Note.bodyBgColor2"));
						panelRef.setTitleBackgroundColor2(pref.getExtraPreferenceInColor("Note.titleBgColor2"));
						
						getAlwaysOnTopBox().setSelected(pref.isAlwaysOnTop());
						getShowCreationDateBox().setSelected(pref.isDateCreatedVisible());
						getShowTitleBarBox().setSelected(pref.isTitleBarVisible());
						// Border and roll-up boxes exist only for undecorated notes, so in
						// decorated mode their states are left alone, matching `applyToProfile`,
						// which also skips them.
						if (!FadingDialog.isDecorated()) {
							getShowNoteBorderBox().setSelected(pref.isBorderVisible());
							getRollUpBox().setSelected(pref.isRollUpWhenLoseFocus());
							getSmallerRollUpBox().setSelected(pref.getExtraPreferenceInBoolean("Note.alsoRollWidth", false));
						}
		            	getShowGroupIconBox().setSelected(pref.isGroupIconVisible());
		            	
						// Refreshes the color and font controls for the current target from the
						// preview just updated.
						onTargetChanged((String) getItemCombo().getSelectedItem());
						
						Integer boundKeyIdx;
						// Combo item 0 means no hotkey, so slot n is item n + 1; a profile bound
						// to slot 2 selects item 3.
						if ((boundKeyIdx = profileHotkeys.get(selectedProfile)) != null)
							getHotkeyCombo().setSelectedIndex(boundKeyIdx + 1);
						else
							getHotkeyCombo().setSelectedIndex(0);

						float opacity = pref.getExtraPreferenceInFloat("Note.transparency", 1.0f);
						getTransparencySlider().setValue((int) (opacity * 100));

						// Group rules run only when a notebook controller is present; otherwise
						// the group field keeps its value.
						NoteDescriptor selDescriptor = selectedProfile.getDescriptor();
						if (notebookController != null) {
							boolean isHeir = false;
							// The note counts as heir when its default group is null, has no
							// parent or is the default group itself.
							if (defaultGroup == null || defaultGroup.getParent() == null ||
										Group.getDefaultGroup() == defaultGroup)
								isHeir = true;
							// For an heir note and a profile whose group has a parent, the group
							// is resolved through the controller; a null answer falls back to
							// `defaultGroup`.
							if (isHeir && selDescriptor.getGroup() != null && selDescriptor.getGroup().getParent() != null) {
								// look up the profile's group through the notebook controller
								Group selectedGroup = notebookController.getParentGroup(selDescriptor.getGroup());
								if (selectedGroup == null) {
									getGroupField().setText(defaultGroup == null ? Messages.get("Group.noGroup") : defaultGroup.getDescriptiveName());
									currentGroup = defaultGroup;
								}
								else {
									getGroupField().setText(selectedGroup.getDescriptiveName());
									currentGroup = selectedGroup;
								}
							}
							else if ((selDescriptor.getGroup() == null || selDescriptor.getGroup().getParent() == null)
									&& (currentGroup == null ? defaultGroup != null : !currentGroup.equals(defaultGroup))) {
								getGroupField().setText(defaultGroup == null ? Messages.get("Group.noGroup") : defaultGroup.getDescriptiveName());
								currentGroup = defaultGroup;
							}
						}
						// Any profile selection, including the one made while the combo is being
						// built, marks the form edited.
						edited = true;
					}
				}
			});
			// The working profile is always the first entry, so it is the one selected once
			// loading ends.
			profileCombo.addItem(profile);
			// The program directory is created if missing, so listing it does not fail on a first
			// run.
			File profileRoot = new File(AppPaths.PROGRAM_PROFILES_DIRECTORY);
			if (!profileRoot.exists()) 
				profileRoot.mkdirs();
			HashSet<String> names;
			// listFiles returns null when the directory cannot be read; that case leaves an empty
			// name set.
			File[] profileFiles = profileRoot.listFiles();
			if (profileFiles != null) {
				names = new HashSet<String>(profileFiles.length);
				for (File profileFile : profileFiles) {
					// Only plain files ending in .profile are read; a file that
					// PreferenceProfile.read returns null for is skipped.
					if (!profileFile.isDirectory() && profileFile.getName().endsWith(".profile")) {
						PreferenceProfile profile = PreferenceProfile.read(profileFile);
						if (profile == null)
							continue;
						// Remembering the source file ties the profile to where it was loaded
						// from.
						profile.setFile(profileFile);
						profileCombo.addItem(profile);
						// File names from the program directory are recorded so user files with
						// the same name can be refused below.
						names.add(profileFile.getName());
						int boundKeyIdx;
						// A profile already bound to a hotkey slot is entered into both hotkey
						// structures.
						if ((boundKeyIdx = AppContext.getKeyBindings().indexOf(profile)) >= 0) {
							profileHotkeys.put(profile, boundKeyIdx);
							hotkeyProfiles[boundKeyIdx] = profile;
						}
					}
				}
			}
			else {
				names = new HashSet<String>(0);
			}
			// User profiles live under the application's base directory and may be missing, in
			// which case nothing is loaded.
			String profilePath = NotePreferencePanel.getProfileDirectory();
			File profileDir = new File(profilePath);
			File[] userFiles = profileDir.listFiles();
			for (File profileFile : userFiles != null ? userFiles : new File[0]) {
				if (!profileFile.isDirectory() && profileFile.getName().endsWith(".profile")) {
					// A user profile whose file name matches a program profile is not loaded and a
					// message goes to standard error, so the program profile keeps that name.
					if (!names.contains(profileFile.getName())) {
						PreferenceProfile profile = PreferenceProfile.read(profileFile);
						if (profile == null) {
							continue;
						}
						profile.setFile(profileFile);
						profileCombo.addItem(profile);
						int boundKeyIdx;
						if ((boundKeyIdx = AppContext.getKeyBindings().indexOf(profile)) >= 0) {
							profileHotkeys.put(profile, boundKeyIdx);
							hotkeyProfiles[boundKeyIdx] = profile;
						}
					}
					else {
						System.err.println(profileFile.getName() + " already exists in program's profile. Not loaded.");
					}
				}
			}
			// The name set is needed only while loading.
			names.clear();
		}
		return profileCombo;
	}

	/**
	 * This method initializes saveProfileButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSaveProfileButton() {
		// Saving writes to the user profile directory; read-only profiles are redirected to
		// save-as.
		if (saveProfileButton == null) {
			saveProfileButton = new JButton();
			saveProfileButton.setToolTipText(Messages.get("NotePreference.saveProfileTooltip"));
			saveProfileButton.setPreferredSize(new Dimension(18, 18));
			saveProfileButton.setFocusPainted(false);
			saveProfileButton.setBorderPainted(false);
			saveProfileButton.setContentAreaFilled(false);
			saveProfileButton.setIcon(new ImageIcon(getClass().getResource(Messages.get("NotePreference.saveImg"))));
			saveProfileButton.setRolloverIcon(new ImageIcon(getClass().getResource(Messages.get("NotePreference.saveHoverImg"))));
			saveProfileButton.addActionListener(new ActionListener(){
				public final void actionPerformed(ActionEvent e){
					// read-only profiles can only be saved under a new name
					if (isSelectedProfileReadOnly()) {
						saveProfileAs(Messages.get("NotePreference.saveAsProfileTitle"));
						return;
					}
					// Copies all control and preview values into the selected profile before it is
					// written.
					applyToProfile(selectedProfile);
					// The file name is the profile name plus .profile in the user directory; a
					// profile named "Work" goes to Work.profile.
					File profileFile = new File(NotePreferencePanel.getProfileDirectory() + selectedProfile.getName() + ".profile");
					PreferenceProfile.write(selectedProfile, profileFile);
					selectedProfile.setFile(profileFile);
				}
			});
		}
		return saveProfileButton;
	}

	/**
	 * This method initializes deleteProfileButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDeleteProfileButton() {
		// The button is disabled for read-only profiles by the profile combo listener.
		if (deleteProfileButton == null) {
			deleteProfileButton = new JButton();
			deleteProfileButton.setMnemonic(KeyEvent.VK_UNDEFINED);
			deleteProfileButton.setToolTipText(Messages.get("NotePreference.deleteProfileTooltip"));
			deleteProfileButton.setPreferredSize(new Dimension(18, 18));
			deleteProfileButton.setFocusPainted(false);
			deleteProfileButton.setBorderPainted(false);
			deleteProfileButton.setContentAreaFilled(false);
			deleteProfileButton.setIcon(new ImageIcon(getClass().getResource(Messages.get("NotePreference.deleteImg"))));
			deleteProfileButton.setRolloverIcon(new ImageIcon(getClass().getResource(Messages.get("NotePreference.deleteHoverImg"))));
			deleteProfileButton.addActionListener(new ActionListener(){
				public final void actionPerformed(ActionEvent e){
					// Only the answer returned as 0 goes on to delete; any other answer leaves
					// everything unchanged.
					int response = OptionPaneDialogs.showYesNoCancel(getDialogParent(), Messages.get("NotePreference.removeProfileMessage"),
							Messages.get("NotePreference.removeProfileTitle"), 1, true);
					if (response == 0) {
						PreferenceProfile otherProfile = selectedProfile;
						// Removing the selected item makes the combo select another entry, which
						// reloads the controls from it.
						getProfileCombo().removeItem(otherProfile);
						// A deleted profile gives up its hotkey slot, and the slot's combo label
						// loses its name.
						final Integer hotkeyIdx = profileHotkeys.remove(otherProfile);
						if (hotkeyIdx != null) {
							hotkeyProfiles[hotkeyIdx.intValue()] = null;
							refreshHotkeyItem(hotkeyIdx.intValue());
						}
						// The file is removed only from the user directory, rebuilt from the
						// profile's current name.
						File profileFile = new File(NotePreferencePanel.getProfileDirectory() + otherProfile.getName() + ".profile");
						profileFile.delete();
					}
				}
			});
		}
		return deleteProfileButton;
	}

	/**
	 * This method initializes itemCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getItemCombo() {
		// Its entries are the three targets, compared everywhere by their localized strings: note
		// border, title bar and editing area.
		if (itemCombo == null) {
			itemCombo = new JComboBox();
			itemCombo.setPreferredSize(new Dimension(31, 20));
			// The listener is added before the items, so adding the first entry selects the border
			// target and sets up the color controls for it.
			itemCombo.addItemListener(new ItemListener(){
				public final void itemStateChanged (ItemEvent e){
					if (e.getStateChange() == ItemEvent.SELECTED)
						onTargetChanged((String) e.getItem());	
				}
			});
			itemCombo.addItem(Messages.get("NotePreference.noteBorderList"));
			itemCombo.addItem(Messages.get("NotePreference.titleBarList"));
			itemCombo.addItem(Messages.get("NotePreference.editingAreaList"));
		}
		return itemCombo;
	}

	/**
	 * This method initializes fgColorButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFgColorButton() {
		// Its chooser shows the current target's foreground; it is disabled for the border target.
		if (fgColorButton == null) {
			fgColorButton = new JButton();
			fgColorButton.setIcon(getFgColorChooser());
			fgColorButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					Color color;
					// A null color means the dialog was cancelled and nothing changes.
					if ((color = ColorChooserDialog.showColorDialog(getPreviewPanel(), 
							Messages.get("NotePreference.selectFgColorTitle"), 
							getFgColorChooser().getFillColor(), true)) != null) {
						String target = (String) getItemCombo().getSelectedItem();
						// The border has no foreground, so only the chooser is updated for it.
						if (target.equals(Messages.get("NotePreference.noteBorderList")))
							;
						else if (target.equals(Messages.get("NotePreference.titleBarList")))
							appearance.setTitleForeground(color);
						else if (target.equals(Messages.get("NotePreference.editingAreaList"))) {
							// Only changes to the editing area mark the form edited.
							edited = true;
							appearance.setBodyForeground(color);
						}
						getFgColorChooser().setFillColor(color);
						getFgColorButton().repaint();
					}
				}
			});
		}
		return fgColorButton;
	}
	
	/**
	 * This method initializes bgColorButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBgColorButton() {
		// The same button edits the border color, the title background or the body background,
		// depending on the target.
		if (bgColorButton == null) {
			bgColorButton = new JButton();
			bgColorButton.setIcon(getBgColorChooser());
			bgColorButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					Color color;
					// A null color from the dialog means it was cancelled.
					if ((color = ColorChooserDialog.showColorDialog(getDialogParent(), 
							Messages.get("NotePreference.selectBgColorTitle"), 
							getBgColorChooser().getFillColor(), true)) != null) {
						String target = (String) getItemCombo().getSelectedItem();
						if (target.equals(Messages.get("NotePreference.noteBorderList")))
							appearance.setBorderColor(color);
						else if (target.equals(Messages.get("NotePreference.titleBarList")))
							appearance.setTitleBackground(color);
						else if (target.equals(Messages.get("NotePreference.editingAreaList"))) {
							edited = true;
							appearance.setBodyBackground(color);
						}
						getBgColorChooser().setFillColor(color);
						getBgColorButton().repaint();
					}
				}
			});
		}
		return bgColorButton;
	}
		
	/**
	 * This method initializes fontButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFontButton() {
		// The button's height is matched to the foreground color button so the rows line up.
		if (fontButton == null) {
			fontButton = new JButton();
			Dimension size = fontButton.getPreferredSize();
			size.height = getFgColorButton().getPreferredSize().height;
			fontButton.setPreferredSize(size);
			fontButton.addActionListener(new ActionListener(){
				public final void actionPerformed(ActionEvent e){
					// The dialog is seeded with the current target's attributes; the border target
					// has no font and only logs a warning.
					String target = (String) getItemCombo().getSelectedItem();
					if (target.equals(Messages.get("NotePreference.titleBarList")))
						getFontDialog().setAttributes(appearance.getTitleAttributes());
					else if (target.equals(Messages.get("NotePreference.editingAreaList"))) {
						edited = true;
						getFontDialog().setAttributes(appearance.getBodyAttributes());
					}
					else {
						Logger.getLogger(NotePreferencePanel.class).warn("Font button should be disabled!");
						return;
					}
					// The result is read right after setVisible returns; `succeeded` reports
					// whether the user accepted.
					getFontDialog().setVisible(true);
					if (getFontDialog().succeeded()) {
						// The chosen attributes replace the target's attributes in the preview,
						// and the button text shows the resolved font.
						MutableAttributeSet attr = (MutableAttributeSet) getFontDialog().getAttributes();
						if (target.equals(Messages.get("NotePreference.titleBarList")))
							appearance.setTitleAttributes(attr);
						else if (target.equals(Messages.get("NotePreference.editingAreaList")))
							appearance.setBodyAttributes(attr);
						getFontButton().setText(
								Formats.describeFont(
										StyleContext.getDefaultStyleContext().getFont(attr)
								)
						);
						// The attribute set also carries a foreground color, which is applied to
						// the same target and shown in the foreground chooser.
						Color selColor = StyleConstants.getForeground(attr);
						target = (String) getItemCombo().getSelectedItem();
						if (target.equals(Messages.get("NotePreference.noteBorderList")))
							;
						else if (target.equals(Messages.get("NotePreference.titleBarList")))
							appearance.setTitleForeground(selColor);
						else if (target.equals(Messages.get("NotePreference.editingAreaList"))) {
							edited = true;
							appearance.setBodyForeground(selColor);
						}
						getFgColorChooser().setFillColor(selColor);
						getFgColorButton().repaint();
					}
				}
			});					
		}
		return fontButton;
	}

	/**
	 * This method initializes fontDialog, owned by the owner window if it is a frame or a dialog.
	 * 
	 * @return org.bridemex.view.FontDialog
	 */
	private FontDialog getFontDialog() {
		// A frame or dialog owner becomes the font dialog's parent; any other window, or none,
		// gives a dialog without a parent.
		if (fontDialog == null) {
			if (owner != null) {
				if (owner instanceof Frame) {
					fontDialog = new FontDialog((Frame) owner);
				}
				else if (owner instanceof Dialog) {
					fontDialog = new FontDialog((Dialog) owner);
				}
				else {
					fontDialog = new FontDialog((Frame) null);
				}
			}
			else
				fontDialog = new FontDialog((Frame) null);
		}
		return fontDialog;
	}

	/**
	 * This method initializes widthSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getWidthSpinner() {
		// Width changes adjust the x limit so the note cannot be moved fully off the left edge.
		if (widthSpinner == null) {
			widthSpinner = new JSpinner();
			widthSpinner.addChangeListener(new ChangeListener(){
				public final void stateChanged(ChangeEvent e){
					int value = ((Integer) getWidthSpinner().getValue()).intValue();
					// The left limit keeps at least 5 pixels on screen: for width 300 the minimum
					// x is -295, and an x of -400 is raised to -295.
					int minX = -(value - 5);
					int xValue = ((Integer) getXSpinner().getValue()).intValue();
					if (xValue < minX) {
						getXSpinner().setValue(minX);
					}

					((SpinnerNumberModel) getXSpinner().getModel()).setMinimum(minX);
				}
			});
		}
		return widthSpinner;
	}

	/**
	 * This method initializes heightSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getHeightSpinner() {
		if (heightSpinner == null) {
			heightSpinner = new JSpinner();
		}
		return heightSpinner;
	}

	/**
	 * This method initializes xSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getXSpinner() {
		if (xSpinner == null) {
			xSpinner = new JSpinner();
		}
		return xSpinner;
	}

	/**
	 * This method initializes ySpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getYSpinner() {
		if (ySpinner == null) {
			ySpinner = new JSpinner();
		}
		return ySpinner;
	}

	/**
	 * Lays out the general panel on the left, the appearance panel on the right, and the
	 * save-as-default box across both on a second row.
	 */
	public final JPanel getMainPanel() {
		if (mainPanel == null) {
			GridBagConstraints bounds = new GridBagConstraints();
			bounds.gridx = 0;
			bounds.fill = GridBagConstraints.HORIZONTAL;
			bounds.anchor = GridBagConstraints.WEST;
			bounds.gridwidth = 2;
			bounds.insets = new Insets(10, 0, 0, 0);
			bounds.gridy = 1;
			// The right column gets the larger horizontal weight (1.0 against 0.6) and a 15-pixel
			// gap from the left column.
			GridBagConstraints bounds1 = new GridBagConstraints();
			bounds1.gridx = 0;
			bounds1.weightx = 0.6;
			bounds1.fill = GridBagConstraints.HORIZONTAL;
			bounds1.anchor = GridBagConstraints.NORTHWEST;
			bounds1.weighty = 1.0;
			bounds1.gridy = 0;
			GridBagConstraints bounds2 = new GridBagConstraints();
			bounds2.gridx = 1;
			bounds2.weightx = 1.0;
			bounds2.fill = GridBagConstraints.HORIZONTAL;
			bounds2.anchor = GridBagConstraints.NORTHWEST;
			bounds2.weighty = 1.0;
			bounds2.insets = new Insets(0, 15, 0, 0);
			bounds2.gridy = 0;
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.setSize(new Dimension(574, 403));
			mainPanel.add(getGeneralPanel(), bounds1);
			mainPanel.add(getAppearancePanel(), bounds2);
			mainPanel.add(getSaveAsDefaultBox(), bounds);
		}
		return mainPanel;
	}

	/**
	 * This method initializes renameProfileButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRenameProfileButton() {
		// The button is disabled for read-only profiles by the profile combo listener.
		if (renameProfileButton == null) {
			renameProfileButton = new JButton();
			renameProfileButton.setIcon(new ImageIcon(getClass().getResource(Messages.get("NotePreference.renameProfileImg"))));
			renameProfileButton.setRolloverIcon(new ImageIcon(getClass().getResource(Messages.get("NotePreference.renameProfileHoverImg"))));
			renameProfileButton.setPreferredSize(new Dimension(18, 18));
			renameProfileButton.setBorderPainted(false);
			renameProfileButton.setFocusPainted(false);
			renameProfileButton.setContentAreaFilled(false);
			renameProfileButton.setToolTipText(Messages.get("NotePreference.renameProfileTooltip"));
            renameProfileButton.addActionListener(new java.awt.event.ActionListener() { 
                public final void actionPerformed(java.awt.event.ActionEvent e) {
                	// Asks for a new name, prefilled with the current one, and repeats the
                	// question until a usable name is given or the input is cancelled (null).
                	String name = selectedProfile.getName();
                	String peekName;
                	peekName = (String) OptionPaneDialogs.showInputDialog(getDialogParent(), Messages.get("NotePreference.renameProfileMessage"),
                			Messages.get("NotePreference.renameProfileTitle"), 
                			-1, null, null, name, true);
                	boolean retry = true;
                	while (peekName != null && retry) {
                		retry = false;
                		// A blank name is refused and asked again.
                		if (peekName.trim().equals("")) {
                			retry = true;
                			OptionPaneDialogs.showMessage(getDialogParent(), Messages.get("NotePreference.profileNameEmptyMessage"), 
                					Messages.get("NotePreference.renameProfileTitle"), 1, true);
                		}
                		else if (isReadOnlyProfileName(peekName)) {
                			retry = true;
                			OptionPaneDialogs.showMessage(getDialogParent(), Messages.get("NotePreference.profileNameReadOnlyMessage"), 
                					Messages.get("NotePreference.renameProfileTitle"), 1, true);
                		}
                		else if (profileExists(peekName)) {
                			// Keeping the same name is a no-op.
                			if (name.equals(peekName))
                				return;
                			// Taking an existing user profile's name needs confirmation; on yes,
                			// that profile's combo entry is removed and its file is overwritten
                			// below.
                			int response = OptionPaneDialogs.showYesNoCancel(getDialogParent(), Messages.get("NotePreference.profileNameOverwriteMessage"),
                					Messages.get("NotePreference.renameProfileTitle"), 0, true);
                			if (response != 0)
                				retry = true;
                			else {
                				int count = getProfileCombo().getItemCount();
                				for (int i = 0; i < count; ++i) {
                					if (peekName.equals(((PreferenceProfile)getProfileCombo().getItemAt(i)).getName())) {
                						getProfileCombo().removeItemAt(i);
                						break;
                					}
                				}
                				break;
                			}
                		}
                		// After any refusal the input dialog is shown again with the rejected
                		// text.
                		if (retry)
                			peekName = (String) OptionPaneDialogs.showInputDialog(getDialogParent(), Messages.get("NotePreference.profileNameExistsMessage"),
                					Messages.get("NotePreference.renameProfileTitle"), 
                					-1, null, null, peekName, true);
                	}
                	// The name is trimmed before use, so " Home " becomes Home.
                	if (peekName != null && !(peekName = peekName.trim()).equals("")) {
                		// The hotkey mapping is taken out before the name changes and put back
                		// after, and the binding store is given the renamed profile.
                		Integer hotkeyIdx = profileHotkeys.remove(selectedProfile);
                		// rename
						selectedProfile.setName(peekName);
                		getProfileCombo().repaint();
                		// The profile is written under the new name first and the old file deleted
                		// afterwards; renaming Work to Home writes Home.profile, then deletes
                		// Work.profile.
                		File profileFile = new File(NotePreferencePanel.getProfileDirectory() + peekName + ".profile");
                		PreferenceProfile.write(selectedProfile, profileFile);
                		selectedProfile.setFile(profileFile);
            			File oldFile = new File(NotePreferencePanel.getProfileDirectory() + name + ".profile");
                		oldFile.delete();
                		if (hotkeyIdx != null) {
                			AppContext.getKeyBindings().setProfile(selectedProfile, hotkeyIdx.intValue());
                			profileHotkeys.put(selectedProfile, hotkeyIdx);
                			hotkeyProfiles[hotkeyIdx.intValue()] = selectedProfile;
                			refreshHotkeyItem(hotkeyIdx.intValue());
                		}
                	}
                }
            });
		}
		return renameProfileButton;
	}

	/**
	 * This method initializes bgColorChooser	
	 *
	 * @return org.bridemex.globonote.core.swing.ColorIcon	
	 */
	private ColorIcon getBgColorChooser() {
		// One icon instance per chooser; setting its fill and repainting the owning button updates
		// what the user sees.
		if (bgColorChooser == null) {
			bgColorChooser = new ColorIcon(20, 11);
		}
		return bgColorChooser;
	}

	/**
	 * This method initializes borderColorChooser	
	 *
	 * @return org.bridemex.globonote.core.swing.ColorIcon	
	 */
	private ColorIcon getBorderColorChooser() {
		if (borderColorChooser == null) {
			borderColorChooser = new ColorIcon(20, 11);
		}
		return borderColorChooser;
	}
	/**
	 * This method initializes fgColorChooser	
	 *
	 * @return org.bridemex.globonote.core.swing.ColorIcon	
	 */
	private ColorIcon getFgColorChooser() {
		if (fgColorChooser == null) {
			fgColorChooser = new ColorIcon(20, 11);
		}
		return fgColorChooser;
	}
	
	/**
	 * Requires `selectedProfile` to be set, which happens once the profile combo has been built.
	 */
	final boolean isSelectedProfileReadOnly() {
		return isReadOnlyProfileName(selectedProfile.getName());
	}
	
	/**
	 * Read-only names count as taken; otherwise a name is taken when the user directory holds a
	 * matching .profile file.
	 */
	private boolean profileExists(final String name) {
		if (isReadOnlyProfileName(name))
			return true;
		String path = NotePreferencePanel.getProfileDirectory();
		File profileFile = new File(path + name + ".profile");
		return profileFile.exists();
	}
	
	/**
	 * A name is read-only when it is the working profile's localized name or a .profile file of
	 * that name exists in the program directory.
	 */
	private static boolean isReadOnlyProfileName(final String name) {
		if (name.equals(Messages.get("NotePreference.currentProfile")))
			return true;
		String path = AppPaths.PROGRAM_PROFILES_DIRECTORY;
		File profileFile = new File(path + File.separator + name + ".profile");
		if (profileFile.exists())
			return true;
		return false;
	}
	
	/**
	 * Asks for a name (a null title uses the create-profile title), saves the current settings
	 * under it and selects the result. Used by the create button and by the save button for
	 * read-only profiles.
	 */
	final void saveProfileAs(final String title) {
       	PreferenceProfile otherProfile = null;
        String peekName;
       	boolean retry = true;
       	peekName = OptionPaneDialogs.showInput(getDialogParent(), Messages.get("NotePreference.profileNameLabel"), 
       			title == null ? Messages.get("NotePreference.createProfileTitle") : title, 
       			-1, true);
       	
       	// Blank and read-only names are refused, and an existing name needs confirmation, as in
       	// rename.
       	while (peekName != null && retry) {
       		retry = false;
       		if (peekName.trim().equals("")) {
       			retry = true;
       			OptionPaneDialogs.showMessage(getDialogParent(), Messages.get("NotePreference.profileNameEmptyMessage"), 
       					title == null ? Messages.get("NotePreference.createProfileTitle") : title, 
       					1, true);
       		}
       		else if (isReadOnlyProfileName(peekName)) {
       			retry = true;
       			OptionPaneDialogs.showMessage(getDialogParent(), Messages.get("NotePreference.profileNameReadOnlyMessage"), 
       					title == null ? Messages.get("NotePreference.createProfileTitle") : title, 
       					1, true);
       		}
       		else if (profileExists(peekName)) {
       			int response = OptionPaneDialogs.showYesNoCancel(getDialogParent(), 
       					Messages.get("NotePreference.profileNameOverwriteMessage"),
        					title == null ? Messages.get("NotePreference.createProfileTitle") : title, 
       					0, true);
       			if (response != 0)
       				retry = true;
       			else {
       				// On overwrite, the existing combo entry with that name is reused instead of
       				// adding a second entry.
       				int count = getProfileCombo().getItemCount();
       				for (int i = 0; i < count; ++i) {
       					if (peekName.equals(((PreferenceProfile)getProfileCombo().getItemAt(i)).getName())) {
       						otherProfile = (PreferenceProfile) getProfileCombo().getItemAt(i);
       						break;
       					}
       				}
       				// Leaves the loop right after the overwrite is confirmed.
       				break;
       			}
       		}
       		if (retry)
       			peekName = (String) OptionPaneDialogs.showInputDialog(getDialogParent(), Messages.get("NotePreference.profileNameExistsMessage"),
       					title == null ? Messages.get("NotePreference.createProfileTitle") : title, 
       					-1, null, null, peekName, true);
       	}
       	if (peekName != null && !(peekName = peekName.trim()).equals("")) {
       		// A new name gets a fresh profile built from an empty descriptor and preference, which
       		// `applyToProfile` then fills from the controls.
       		if (otherProfile == null) {
       			otherProfile = new PreferenceProfile(new NoteDescriptor(), new NotePreference());
       			otherProfile.setName(peekName);
           		getProfileCombo().addItem(otherProfile);
       		}
        	applyToProfile(otherProfile);
       		File profileFile = new File(NotePreferencePanel.getProfileDirectory() + peekName + ".profile");
       		PreferenceProfile.write(otherProfile, profileFile);
       		otherProfile.setFile(profileFile);
       		// Selecting the saved profile runs the combo listener, which reloads the controls from
       		// what was just written.
       		getProfileCombo().setSelectedItem(otherProfile);
       	}
	}

	/**
	 * Ends with a separator so callers can append a name and .profile directly.
	 */
	static String getProfileDirectory() {
		return AppContext.getBaseDirectory() + AppPaths.PROFILES_FOLDER + File.separator;
	}
	
	/**
	 * Copies every control and the preview's colors, fonts and background types into the given
	 * profile; shared by saving, save-as and `saveAll`.
	 */
	private void applyToProfile(PreferenceProfile profile) {
		profile.getDescriptor().setTitle(getTitleField().getText());
		NotePreference pnote = profile.getPreference();
		pnote.setAlwaysOnTop(getAlwaysOnTopBox().isSelected());
		pnote.setTitleBarVisible(getShowTitleBarBox().isSelected());
		pnote.setDateCreatedVisible(getShowCreationDateBox().isSelected());
		pnote.setGroupIconVisible(getShowGroupIconBox().isSelected());
		// Roll-up and border settings are kept only for undecorated notes, where their boxes are
		// visible.
		if (!FadingDialog.isDecorated()) {
			pnote.setRollUpWhenLoseFocus(getRollUpBox().isSelected());
			pnote.setBorderVisible(getShowNoteBorderBox().isSelected());
		}

		profile.getDescriptor().setGroup(currentGroup);
		
		pnote.setExtraPreference("Note.bodyBackgroundType", appearance.getBodyBackgroundType().name());
		pnote.setExtraPreference("Note.titleBackgroundType", appearance.getTitleBackgroundType().name());
		// A Plain background stores the text "null" as its second color; a gradient stores the
		// preview's second color.
		if (appearance.getBodyBackgroundType() == BackgroundType.Plain)
			pnote.setExtraPreference("Note.bodyBgColor2", "null");
		else
			pnote.setExtraPreference("Note.bodyBgColor2", appearance.getBodyBackgroundColor2());
		if (appearance.getTitleBackgroundType() == BackgroundType.Plain)
			pnote.setExtraPreference("Note.titleBgColor2", "null");
		else
			pnote.setExtraPreference("Note.titleBgColor2", appearance.getTitleBackgroundColor2());
		
		pnote.setTitleAttributeSet(appearance.getTitleAttributes());
		pnote.setBodyAttributeSet(appearance.getBodyAttributes());
		pnote.setBorderColor(appearance.getBorderColor());
		// Bounds are taken from the four spinners, not from the note window.
		pnote.setBounds(
				new Rectangle(
						((Integer) getXSpinner().getValue()).intValue(), 
						((Integer) getYSpinner().getValue()).intValue(), 
						((Integer) getWidthSpinner().getValue()).intValue(), 
						((Integer) getHeightSpinner().getValue()).intValue()
				)
		);
		profile.getDescriptor().setLocked(getLockBox().isSelected());
		// Opacity comes from the transparency control's applied value rather than the slider
		// position.
		pnote.setExtraPreference("Note.transparency", transparencyControl.getAppliedOpacity());
		pnote.setExtraPreference("Note.alsoRollWidth", getSmallerRollUpBox().isSelected());
		profile.getDescriptor().setPasswordProtected(getProtectBox().isSelected());
	}
	
	/**
	 * Opacity 1.0 is the same value the constructor uses when no transparency is stored.
	 */
	public final void resetTransparency() {
		transparencyControl.applyOpacity(1f);
	}
	
	/**
	 * Commits the form: the working profile gets the control values, becomes the default when the
	 * box is ticked, and all eight hotkey slots are written to the key bindings.
	 */
	public final void saveAll() {
		applyToProfile(profile);
		if (getSaveAsDefaultBox().isSelected()) {
			NotePreference.setAsDefaultPreference(profile.getPreference());
			NoteDescriptor.setAsDefaultDescriptor(profile.getDescriptor());
		}
		// Every slot is written, empty ones as null, so slots cleared in this form are also
		// cleared in the bindings.
		for (int i = 0; i < hotkeyProfiles.length; ++i)
			AppContext.getKeyBindings().setProfile(hotkeyProfiles[i], i);
	}
	
	public final PreferenceProfile getProfile() {
		return profile;
	}
	
	public final void setOwner(Window owner) {
		this.owner = owner;
	}

	/**
	 * This method initializes saveAsDefaultBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSaveAsDefaultBox() {
		if (saveAsDefaultBox == null) {
			saveAsDefaultBox = new JCheckBox();
			saveAsDefaultBox.setText(Messages.get("NotePreference.saveAsDefaultLabel"));
		}
		return saveAsDefaultBox;
	}
	
	/**
	 * Dialogs are parented to the owner window, or to the main panel while no owner is set.
	 */
	final Component getDialogParent() {
		return owner != null ? owner : (Component) getMainPanel();
	}
	
	/**
	 * The preview reports "title" or "body"; selecting the matching target runs the item combo
	 * listener, which loads that target's controls. Other ids are ignored.
	 */
	@Override
	public final void onClick(String id) {
		if (id.equals("title"))
			getItemCombo().setSelectedItem(Messages.get("NotePreference.titleBarList"));	
		else if (id.equals("body")) 
			getItemCombo().setSelectedItem(Messages.get("NotePreference.editingAreaList"));	
	}
	
	final void setNotebookController(INotebookController notebookController) {
		this.notebookController = notebookController;
	}
	
	/**
	 * This method initializes lockBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getLockBox() {
		// A locked note shows the preview's end icon and makes the title field read-only.
		if (lockBox == null) {
			lockBox = new JCheckBox();
			lockBox.setText(Messages.getText("lockNoteLabel"));
			lockBox.setToolTipText(Messages.get("lockNoteTooltip"));
			lockBox.addItemListener(new ItemListener(){
				public final void itemStateChanged(ItemEvent e){
					appearance.setEndIconVisible(lockBox.isSelected());
					getTitleField().setEditable(!lockBox.isSelected());
				}
			});
		}
		return lockBox;
	}
	
	/**
	 * This method initializes protectBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getProtectBox() {
		// A protected note shows the preview's start icon.
		if (protectBox == null) {
			protectBox = new JCheckBox();
			protectBox.setText(Messages.getText("protectNoteLabel"));
			protectBox.setToolTipText(Messages.get("protectNoteTooltip"));
			protectBox.addItemListener(new ItemListener(){
				public final void itemStateChanged(ItemEvent e){
					appearance.setStartIconVisible(protectBox.isSelected());
				}
			});
		}
		return protectBox;
	}
	
	public final boolean isEdited() {
		return edited;
	}
	
	/**
	 * Item 0 means no hotkey; items 1 to 8 show each slot's key stroke and the profile bound to
	 * it.
	 */
	final JComboBox getHotkeyCombo() {
		if (hotkeyCombo == null) {
			hotkeyCombo = new JComboBox();
			hotkeyCombo.setPreferredSize(new Dimension(31, 20));
			hotkeyCombo.setToolTipText(Messages.get("NotePreference.assignHotkeyTooltip"));
			hotkeyCombo.addItem(Messages.get("NotePreference.hotkeyNotAssignedLabel"));
			KeyBindingStore bindings = AppContext.getKeyBindings();
			for (int i = 0; i < 8; ++i) {
				String profileName = "";
				PreferenceProfile profile;
				// A slot bound to no profile gets an empty name, so its item shows only the key
				// stroke.
				if ((profile = bindings.getProfile(i)) != null)
					profileName = profile.getName();
				HotkeyItem hotkeyItem = new HotkeyItem(Formats.describeKeyStroke(bindings.getKeyStroke(i)), profileName);
				hotkeyCombo.addItem(hotkeyItem);
			}
			hotkeyCombo.addItemListener(new ItemListener(){
				public final void itemStateChanged(ItemEvent e){
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// The assignment runs after the current event has been handled, so the
						// confirmation dialog and any reselection happen outside the combo's own
						// selection notification.
						SwingUtilities.invokeLater(new Runnable(){
							public final void run(){
								Integer index;
								// Item n maps to slot n - 1; item 0 gives -1 and takes the
								// clearing branch below.
								if ((index = hotkeyCombo.getSelectedIndex() - 1) >= 0) {
									PreferenceProfile previous;
									// A slot owned by another profile needs confirmation before it
									// is taken.
									if ((previous = hotkeyProfiles[index]) != null && !selectedProfile.equals(previous)) {
										String message = Messages.get("NotePreference.hotkeyAlreadyUsedMessage", previous.getName(), selectedProfile.getName());
										int response = OptionPaneDialogs.showYesNoCancel(getDialogParent(), 
												message, Messages.get("NotePreference.hotkeyAlreadyUsedTitle"), 
												0, true);
										// Any answer but "yes" restores the profile's previous slot, or
										// "not assigned" if it had none.
										if (response != 0){
											Integer previouslySavedIndex;
											if ((previouslySavedIndex = profileHotkeys.get(selectedProfile)) != null)
												getHotkeyCombo().setSelectedIndex(previouslySavedIndex + 1);
											else
												getHotkeyCombo().setSelectedIndex(0);
											return;
										}
										else if (response == 0){
											// On yes, the other profile loses its mapping; its
											// array slot is overwritten below.
											profileHotkeys.remove(previous);
										}
									}
									Integer previousHotkey;
									// The profile's old slot, if any, is freed and its label
									// cleared before the new slot is taken, so a profile holds at
									// most one slot.
									if ((previousHotkey = profileHotkeys.remove(selectedProfile)) != null) {
										hotkeyProfiles[previousHotkey] = null;
										refreshHotkeyItem(previousHotkey);
									}
									// Example: profile A on slot 2 picks item 5 (slot 4); slot 2
									// is emptied and hotkeyProfiles[4] becomes A.
									profileHotkeys.put(selectedProfile, index);
									hotkeyProfiles[index] = selectedProfile;
									refreshHotkeyItem(index);
									// Item labels changed in place, so the combo is repainted to
									// show them.
									hotkeyCombo.repaint();
								}
								else {
									// Choosing "not assigned" frees the profile's slot, if it has
									// one.
									Integer previousHotkey;
									if ((previousHotkey = profileHotkeys.remove(selectedProfile)) != null) {
										hotkeyProfiles[previousHotkey] = null;
										refreshHotkeyItem(previousHotkey);
									}
								}
							}
						});
					}
				}
			});
		}	
		return hotkeyCombo;
	}
	
	/**
	 * Relabels the combo item for a slot (item index + 1) with the name of the profile now bound
	 * to it, or none.
	 */
	private void refreshHotkeyItem(int index) {
		PreferenceProfile previous;
		String name = "";
		if ((previous = hotkeyProfiles[index]) != null)
			name = previous.getName();
		((HotkeyItem) hotkeyCombo.getItemAt(index + 1)).setProfileName(name);
	}
	
	/**
	 * This button edits the second background color of the title bar or editing area, used by the
	 * non-Plain background types.
	 */
	private JButton getBorderColorButton() {
		if (borderColorButton == null) {
			borderColorButton = new JButton();
			borderColorButton.setIcon(getBorderColorChooser());
            borderColorButton.addActionListener(new ActionListener() { 
                public final void actionPerformed(ActionEvent e) {
					Color color;
					if ((color = ColorChooserDialog.showColorDialog(getDialogParent(), 
							Messages.get("NotePreference.selectBgColorTitle"), 
							getBorderColorChooser().getFillColor(), true)) != null) {
						String target = (String) getItemCombo().getSelectedItem();
						// Nothing changes for the border target, which has no second color.
						if (!target.equals(Messages.get("NotePreference.noteBorderList"))) {
							if (target.equals(Messages.get("NotePreference.titleBarList")))
								appearance.setTitleBackgroundColor2(color);
							else if (target.equals(Messages.get("NotePreference.editingAreaList"))) {
								edited = true;
								appearance.setBodyBackgroundColor2(color);
							}
							getBorderColorChooser().setFillColor(color);
							getBorderColorButton().repaint();
						}
					}
                }
            });
		}
		return borderColorButton;
	}

	/**
	 * This method initializes transparencySlider	
	 * 	
	 * @return javax.swing.JSlider	
	 */
	private JSlider getTransparencySlider() {
		// Slider values run from 15 to 100 percent opacity, so a note cannot be made more than 85%
		// transparent; the inverted axis puts full opacity at the left end.
		if (transparencySlider == null) {
			transparencySlider = new JSlider();
			transparencySlider.setMajorTickSpacing(10);
			transparencySlider.setMinorTickSpacing(5);
			transparencySlider.setPaintLabels(false);
			transparencySlider.setValue(100) ;
			transparencySlider.setPaintTicks(false);
			transparencySlider.setInverted(true);
			transparencySlider.setMinimum(15);
			transparencySlider.setToolTipText(Messages.get("NotePreference.transparencyTooltip"));
			transparencySlider.addChangeListener(new javax.swing.event.ChangeListener(){
				public final void stateChanged(javax.swing.event.ChangeEvent e){
					JSlider slider;
					// Value 40 gives opacity 0.4.
					float opacity = ((slider = (JSlider) e.getSource()).getValue()) / 100f;
					// The constructor sets the slider before any transparency control is attached,
					// so a null control is skipped.
					if (transparencyControl != null) {
						transparencyControl.applyOpacity(opacity);
					}
				}
			});
		}
		return transparencySlider;
	}

	public final void setTransparencyControl(PanelState state) {
		transparencyControl = state;
	}

	/**
	 * This method initializes smallerRollUpBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSmallerRollUpBox() {
		if (smallerRollUpBox == null) {
			smallerRollUpBox = new JCheckBox();
			smallerRollUpBox.setText(Messages.get("NotePreference.smallerRollUpLabel"));
			smallerRollUpBox.setToolTipText(Messages.get("NotePreference.smallerRollUpTooltip"));
		}
		return smallerRollUpBox;
	}

	/** This method initializes appearancePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAppearancePanel() {
		// Rows: preview at 0, profile controls at 2, colors at 3 and bounds at 4.
		if (appearancePanel == null) {
			GridBagConstraints previewContainerConstraints = new GridBagConstraints();
			previewContainerConstraints.gridx = 0;
			previewContainerConstraints.insets = new Insets(10, 0, 15, 0);
			previewContainerConstraints.gridy = 0;
			GridBagConstraints profilePanelConstraints = new GridBagConstraints();
			profilePanelConstraints.gridy = 2;
			profilePanelConstraints.insets = new Insets(10, 0, 0, 0);
			profilePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints boundsPanelConstraints = new GridBagConstraints();
			boundsPanelConstraints.gridx = 0;
			boundsPanelConstraints.gridwidth = 1;
			boundsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			boundsPanelConstraints.insets = new Insets(10, 0, 0, 0);
			boundsPanelConstraints.gridy = 4;
			GridBagConstraints colorPanelConstraints = new GridBagConstraints();
			colorPanelConstraints.gridx = 0;
			colorPanelConstraints.gridwidth = 1;
			colorPanelConstraints.fill = GridBagConstraints.BOTH;
			colorPanelConstraints.weightx = 1.0;
			colorPanelConstraints.weighty = 0.0;
			colorPanelConstraints.gridheight = 1;
			colorPanelConstraints.insets = new Insets(10, 0, 0, 0);
			colorPanelConstraints.gridy = 3;
			// These labels must exist before `getProfilePanel` and `getPreviewContainer` run
			// below, since those add them to their panels.
			itemLabel = new JLabel();
			itemLabel.setText(Messages.get("NotePreference.itemLabel"));
			profileLabel = new JLabel();
			profileLabel.setText(Messages.get("NotePreference.profileLabel"));
			previewLabel = new JLabel();
			previewLabel.setText(Messages.get("NotePreference.previewLabel"));
			previewLabel.setFont(new Font("Dialog", Font.BOLD, 12));
			appearancePanel = new JPanel();
			appearancePanel.setLayout(new GridBagLayout());
			appearancePanel.add(getColorPanel(), colorPanelConstraints);
			appearancePanel.add(getBounds(), boundsPanelConstraints);
			appearancePanel.add(getProfilePanel(), profilePanelConstraints);
			appearancePanel.add(getPreviewContainer(), previewContainerConstraints);
		}
		return appearancePanel;
	}
	
	/**
	 * This method initializes boundsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBounds() {
		// Two rows: width label, width spinner, height label and height spinner on row 0; x label,
		// x spinner, y label and y spinner on row 1.
		if (boundsPanel == null) {
			GridBagConstraints[] components = {
				new GridBagConstraints(),
				new GridBagConstraints(),
				new GridBagConstraints(),
				new GridBagConstraints(),
				new GridBagConstraints(),  
				new GridBagConstraints(), 
				new GridBagConstraints(),
				new GridBagConstraints()
			};
			components[0].fill = GridBagConstraints.BOTH;
			components[0].gridy = 1;
			components[0].weightx = 1.0;
			components[0].anchor = GridBagConstraints.WEST;
			components[0].insets = new Insets(3, 3, 3, 2);
			components[0].gridx = 3;
			components[1].fill = GridBagConstraints.BOTH;
			components[1].gridy = 1;
			components[1].weightx = 1.0;
			components[1].anchor = GridBagConstraints.WEST;
			components[1].insets = new Insets(3, 3, 3, 0);
			components[1].gridx = 1;
			components[2].gridx = 2;
			components[2].anchor = GridBagConstraints.WEST;
			components[2].insets = new Insets(3, 6, 3, 0);
			components[2].fill = GridBagConstraints.HORIZONTAL;
			components[2].gridy = 1;
			xPosLabel = new JLabel();
			xPosLabel.setText(Messages.get("NotePreference.xPosLabel"));
			components[3].gridx = 0;
			components[3].anchor = GridBagConstraints.WEST;
			components[3].insets = new Insets(3, 2, 3, 0);
			components[3].gridy = 1;
			yPosLabel = new JLabel();
			yPosLabel.setText(Messages.get("NotePreference.yPosLabel"));
			components[4].fill = GridBagConstraints.BOTH;
			components[4].gridy = 0;
			components[4].weightx = 1.0;
			components[4].anchor = GridBagConstraints.WEST;
			components[4].insets = new Insets(1, 3, 0, 2);
			components[4].gridx = 3;
			components[5].fill = GridBagConstraints.BOTH;
			components[5].gridy = 0;
			components[5].weightx = 1.0;
			components[5].anchor = GridBagConstraints.WEST;
			components[5].insets = new Insets(1, 3, 0, 0);
			components[5].gridx = 1;
			components[6].gridx = 2;
			components[6].anchor = GridBagConstraints.WEST;
			components[6].insets = new Insets(1, 6, 0, 0);
			components[6].fill = GridBagConstraints.HORIZONTAL;
			components[6].gridy = 0;
			heightLabel = new JLabel();
			heightLabel.setText(Messages.get("NotePreference.heightLabel"));
			components[7].gridx = 0;
			components[7].anchor = GridBagConstraints.WEST;
			components[7].insets = new Insets(1, 2, 0, 0);
			components[7].gridy = 0;
			widthLabel = new JLabel();
			widthLabel.setText(Messages.get("NotePreference.widthLabel"));
			boundsPanel = new JPanel();
			boundsPanel.setLayout(new GridBagLayout());
			boundsPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.get("NotePreference.boundsTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			boundsPanel.add(widthLabel, components[7]);
			boundsPanel.add(heightLabel, components[6]);
			boundsPanel.add(getWidthSpinner(), components[5]);
			boundsPanel.add(getHeightSpinner(), components[4]);
			boundsPanel.add(yPosLabel, components[2]);
			boundsPanel.add(xPosLabel, components[3]);
			boundsPanel.add(getXSpinner(), components[1]);
			boundsPanel.add(getYSpinner(), components[0]);
		}
		return boundsPanel;
	}
		
	/**
	 * This method initializes colorPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getColorPanel() {
		// Row 0 holds the foreground, background and second-color labels; row 1 the color label
		// and their three buttons; row 2 the font label and the font button spanning three
		// columns.
		if (colorPanel == null) {
			GridBagConstraints[] components = {
				new GridBagConstraints(), 
				new GridBagConstraints(), 
				new GridBagConstraints(), 
				new GridBagConstraints(), 
				new GridBagConstraints(), 
				new GridBagConstraints(), 
				new GridBagConstraints(),
				new GridBagConstraints(),
				new GridBagConstraints()
			};
			components[0].gridx = 3;
			components[0].fill = GridBagConstraints.VERTICAL;
			components[0].insets = new Insets(2, 4, 0, 0);
			components[0].weightx = 0.25;
			components[0].gridy = 1;
			components[1].gridx = 3;
			components[1].insets = new Insets(0, 4, 0, 0);
			components[1].gridy = 0;
			borderColorLabel = new JLabel();
			borderColorLabel.setText(Messages.get("NotePreference.bgColorLabel2"));
			components[2].gridx = 1;
			components[2].gridwidth = 3;
			components[2].fill = GridBagConstraints.BOTH;
			components[2].weightx = 0.25;
			components[2].insets = new Insets(6, 10, 0, 3);
			components[2].anchor = GridBagConstraints.WEST;
			components[2].gridy = 2;
			components[3].gridx = 0;
			components[3].anchor = GridBagConstraints.WEST;
			components[3].insets = new Insets(6, 0, 0, 0);
			components[3].gridy = 2;
			fontLabel = new JLabel();
			fontLabel.setText(Messages.get("NotePreference.fontLabel"));
			components[4].gridx = 0;
			components[4].anchor = GridBagConstraints.WEST;
			components[4].insets = new Insets(2, 0, 0, 0);
			components[4].gridy = 1;
			colorLabel = new JLabel();
			colorLabel.setText(Messages.get("NotePreference.colorLabel"));
			components[5].gridx = 2;
			components[5].weightx = 0.25;
			components[5].fill = GridBagConstraints.VERTICAL;
			components[5].insets = new Insets(2, 4, 0, 0);
			components[5].gridy = 1;
			components[6].gridx = 1;
			components[6].weightx = 0.25;
			components[6].fill = GridBagConstraints.VERTICAL;
			components[6].insets = new Insets(2, 10, 0, 0);
			components[6].gridy = 1;
			components[7].gridx = 2;
			components[7].insets = new Insets(0, 4, 0, 0);
			components[7].gridy = 0;
			bgColorLabel = new JLabel();
			bgColorLabel.setText(Messages.get("NotePreference.bgColorLabel"));
			components[8].gridx = 1;
			components[8].anchor = GridBagConstraints.CENTER;
			components[8].insets = new Insets(0, 10, 0, 0);
			components[8].gridy = 0;
			fgColorLabel = new JLabel();
			fgColorLabel.setText(Messages.get("NotePreference.fgColorLabel"));
			colorPanel = new JPanel();
			colorPanel.setLayout(new GridBagLayout());
			colorPanel.add(fgColorLabel, components[8]);
			colorPanel.add(bgColorLabel, components[7]);
			colorPanel.add(getFgColorButton(), components[6]);
			colorPanel.add(getBgColorButton(), components[5]);
			colorPanel.add(colorLabel, components[4]);
			colorPanel.add(fontLabel, components[3]);
			colorPanel.add(getFontButton(), components[2]);
			colorPanel.add(borderColorLabel, components[1]);
			colorPanel.add(getBorderColorButton(), components[0]);
		}
		return colorPanel;
	}
	
	/**
	 * Row 0 holds the profile label, profile combo and the create, save, rename and delete
	 * buttons; row 1 the target item combo; row 2 the hotkey combo.
	 */
	private JPanel getProfilePanel() {
		if (profilePanel == null) {
			GridBagConstraints[] components = {
				new GridBagConstraints(), 
				new GridBagConstraints(), 
				new GridBagConstraints(), 
				new GridBagConstraints(),
				new GridBagConstraints(),
				new GridBagConstraints(),
				new GridBagConstraints(),
				new GridBagConstraints(),
				new GridBagConstraints(),
				new GridBagConstraints()
			};
			components[0].fill = GridBagConstraints.HORIZONTAL;
			components[0].gridy = 2;
			components[0].weightx = 1.0;
			components[0].anchor = GridBagConstraints.WEST;
			components[0].gridwidth = 5;
			components[0].insets = new Insets(3, 3, 0, 0);
			components[0].gridx = 1;
			components[1].gridx = 0;
			components[1].anchor = GridBagConstraints.WEST;
			components[1].insets = new Insets(3, 0, 0, 0);
			components[1].gridy = 2;
			hotkeyLabel = new JLabel();
			hotkeyLabel.setText(Messages.get("NotePreference.hotkeyLabel"));
			components[2].gridx = 2;
			components[2].fill = GridBagConstraints.VERTICAL;
			components[2].anchor = GridBagConstraints.WEST;
			components[2].insets = new Insets(0, 3, 0, 0);
			components[2].gridy = 0;
			components[3].gridx = 4;
			components[3].anchor = GridBagConstraints.WEST;
			components[3].fill = GridBagConstraints.BOTH;
			components[3].insets = new Insets(0, 1, 0, 0);
			components[3].gridy = 0;
			components[4].fill = GridBagConstraints.HORIZONTAL;
			components[4].gridwidth = 5;
			components[4].gridx = 1;
			components[4].gridy = 1;
			components[4].weightx = 1.0;
			components[4].anchor = GridBagConstraints.WEST;
			components[4].insets = new Insets(3, 3, 0, 0);
			components[5].anchor = GridBagConstraints.WEST;
			components[5].gridx = 0;
			components[5].gridy = 1;
			components[5].insets = new Insets(3, 0, 0, 0);
			components[6].fill = GridBagConstraints.VERTICAL;
			components[6].gridx = 5;
			components[6].gridy = 0;
			components[6].insets = new Insets(0, 1, 0, 0);
			components[7].fill = GridBagConstraints.VERTICAL;
			components[7].gridx = 3;
			components[7].gridy = 0;
			components[7].insets = new Insets(0, 1, 0, 0);
			components[8].anchor = GridBagConstraints.WEST;
			components[8].insets = new Insets(0, 3, 0, 0);
			components[8].gridx = 1;
			components[8].gridy = 0;
			components[8].weightx = 1.0;
			components[8].fill = GridBagConstraints.HORIZONTAL;
			components[9].anchor = GridBagConstraints.WEST;
			components[9].gridy = 0;
			components[9].gridx = 0;
			
			profilePanel = new JPanel();
			profilePanel.setLayout(new GridBagLayout());
			profilePanel.add(profileLabel, components[9]);
			profilePanel.add(getProfileCombo(), components[8]);
			profilePanel.add(getSaveProfileButton(), components[7]);
			profilePanel.add(getDeleteProfileButton(), components[6]);
			profilePanel.add(itemLabel, components[5]);
			profilePanel.add(getItemCombo(), components[4]);
			profilePanel.add(getRenameProfileButton(), components[3]);
			profilePanel.add(getCreateProfileButton(), components[2]);
			profilePanel.add(hotkeyLabel, components[1]);
			profilePanel.add(getHotkeyCombo(), components[0]);
		}
		return profilePanel;
	}
	
	/**
	 * This method initializes previewContainer	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPreviewContainer() {
		// Places the preview label above the fixed-size preview panel without stretching it.
		if (previewContainer == null) {
			GridBagConstraints previewPanel = new GridBagConstraints();
			previewPanel.anchor = GridBagConstraints.NORTHWEST;
			previewPanel.insets = new java.awt.Insets(0,0,0,0);
			previewPanel.gridwidth = 1;
			previewPanel.gridx = 0;
			previewPanel.gridy = 1;
			previewPanel.weightx = 0;
			previewPanel.weighty = 0;
			previewPanel.fill = GridBagConstraints.NONE;
			GridBagConstraints previewTitle = new GridBagConstraints();
			previewTitle.anchor = GridBagConstraints.SOUTHWEST;
			previewTitle.gridy = 0;
			previewTitle.gridx = 0;
			
			previewContainer = new JPanel();
			previewContainer.setLayout(new GridBagLayout());
			previewContainer.add(previewLabel, previewTitle);
			previewContainer.add(getPreviewPanel(), previewPanel);
		}
		return previewContainer;
	}

	/**
	 * This method initializes createProfileButton, which saves the current settings as a new profile.	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCreateProfileButton() {
		if (createProfileButton == null) {
			createProfileButton = new JButton();
			createProfileButton.setText("");
			createProfileButton.setIcon(new ImageIcon(getClass().getResource(Messages.get("NotePreference.createProfileImg"))));
			createProfileButton.setRolloverIcon(new ImageIcon(getClass().getResource(Messages.get("NotePreference.createProfileHoverImg"))));
			createProfileButton.setToolTipText(Messages.get("NotePreference.createProfileTooltip"));
			createProfileButton.setPreferredSize(new Dimension(18, 18));
			createProfileButton.setFocusPainted(false);
			createProfileButton.setBorderPainted(false);
			createProfileButton.setContentAreaFilled(false);
            createProfileButton.addActionListener(new java.awt.event.ActionListener() { 
                public final void actionPerformed(java.awt.event.ActionEvent e) {
                	// A null title makes `saveProfileAs` use the create-profile title.
                	saveProfileAs(null);
                }
            });
		}
		return createProfileButton;
	}
	
	/**
	 * This method initializes generalPanel
	 * 
	 * @return javax.swing.JPanel	
	 */
	private JPanel getGeneralPanel() {
		// Rows: behavior box at 1, show box at 2, title at 3, group at 4, background style at 5
		// and transparency at 6.
		if (generalPanel == null) {
			GridBagConstraints transparencySliderConstraints = new GridBagConstraints();
			transparencySliderConstraints.fill = GridBagConstraints.BOTH;
			transparencySliderConstraints.gridy = 6;
			transparencySliderConstraints.weightx = 1.0D;
			transparencySliderConstraints.anchor = GridBagConstraints.WEST;
			transparencySliderConstraints.insets = new java.awt.Insets(3,0,0,0);
			transparencySliderConstraints.gridwidth = 2;
			transparencySliderConstraints.gridx = 2;
			GridBagConstraints transparencyLabelConstraints = new GridBagConstraints();
			transparencyLabelConstraints.gridx = 1;
			transparencyLabelConstraints.insets = new java.awt.Insets(3,0,0,2);
			transparencyLabelConstraints.anchor = GridBagConstraints.WEST;
			transparencyLabelConstraints.gridy = 6;
			transparencyLabel = new JLabel();
			transparencyLabel.setText(Messages.get("NotePreference.transparencyLabel"));
			GridBagConstraints borderStyleConstraints = new GridBagConstraints();
			borderStyleConstraints.fill = GridBagConstraints.BOTH;
			borderStyleConstraints.gridy = 5;
			borderStyleConstraints.weightx = 0;
			borderStyleConstraints.gridwidth = 2;
			borderStyleConstraints.insets = new Insets(3, 0, 0, 0);
			borderStyleConstraints.anchor = GridBagConstraints.NORTHWEST;
			borderStyleConstraints.gridx = 2;
			GridBagConstraints backgroundLabelConstraints = new GridBagConstraints();
			backgroundLabelConstraints.gridx = 1;
			backgroundLabelConstraints.insets = new Insets(3, 0, 0, 0);
			backgroundLabelConstraints.anchor = GridBagConstraints.WEST;
			backgroundLabelConstraints.gridy = 5;
			backgroundLabel = new JLabel();
			backgroundLabel.setText(Messages.get("NotePreference.backgroundLabel"));
			GridBagConstraints generalPanelComponents = new GridBagConstraints();
			generalPanelComponents.gridx = 1;
			generalPanelComponents.anchor = GridBagConstraints.WEST;
			generalPanelComponents.insets = new Insets(6, 0, 0, 0);
			generalPanelComponents.gridy = 3;
			noteTitleLabel = new JLabel();
			noteTitleLabel.setText(Messages.get("NotePreference.noteTitleLabel"));
			GridBagConstraints generalPanelComponents1 = new GridBagConstraints();
			generalPanelComponents1.gridx = 1;
			generalPanelComponents1.gridwidth = 3;
			generalPanelComponents1.fill = GridBagConstraints.HORIZONTAL;
			generalPanelComponents1.insets = new Insets(6, 0, 0, 0);
			generalPanelComponents1.anchor = GridBagConstraints.NORTHWEST;
			generalPanelComponents1.gridy = 2;
			GridBagConstraints generalPanelComponents2 = new GridBagConstraints();
			generalPanelComponents2.gridx = 1;
			generalPanelComponents2.gridwidth = 3;
			generalPanelComponents2.anchor = GridBagConstraints.WEST;
			generalPanelComponents2.fill = GridBagConstraints.HORIZONTAL;
			generalPanelComponents2.gridy = 2;
			generalPanelComponents2 = new GridBagConstraints();
			generalPanelComponents2.anchor = GridBagConstraints.WEST;
			generalPanelComponents2.gridy = 5;
			generalPanelComponents2.gridx = 1;
			generalPanelComponents2 = new GridBagConstraints();
			generalPanelComponents2.anchor = GridBagConstraints.WEST;
			generalPanelComponents2.gridy = 4;
			generalPanelComponents2.gridx = 1;
			GridBagConstraints generalPanelComponents3 = new GridBagConstraints();
			generalPanelComponents3.anchor = GridBagConstraints.WEST;
			generalPanelComponents3.gridx = 1;
			generalPanelComponents3.gridy = 1;
			generalPanelComponents3.weightx = 1.0;
			generalPanelComponents3.fill = GridBagConstraints.NONE;
			GridBagConstraints generalPanelComponents4 = new GridBagConstraints();
			generalPanelComponents4.gridx = 1;
			generalPanelComponents4.gridwidth = 3;
			generalPanelComponents4.anchor = GridBagConstraints.NORTHWEST;
			generalPanelComponents4.fill = GridBagConstraints.HORIZONTAL;
			generalPanelComponents4.gridy = 1;
			GridBagConstraints generalPanelComponents5 = new GridBagConstraints();
			generalPanelComponents5.gridx = 3;
			generalPanelComponents5.insets = new Insets(3, 3, 0, 0);
			generalPanelComponents5.gridy = 4;
			GridBagConstraints generalPanelComponents6 = new GridBagConstraints();
			generalPanelComponents6.fill = GridBagConstraints.HORIZONTAL;
			generalPanelComponents6.gridy = 4;
			generalPanelComponents6.weightx = 0.5D;
			generalPanelComponents6.insets = new Insets(3, 0, 0, 0);
			generalPanelComponents6.gridx = 2;
			GridBagConstraints generalPanelComponents7 = new GridBagConstraints();
			generalPanelComponents7.gridx = 1;
			generalPanelComponents7.anchor = GridBagConstraints.WEST;
			generalPanelComponents7.insets = new Insets(3, 0, 0, 0);
			generalPanelComponents7.gridy = 4;
			groupLabel = new JLabel();
			groupLabel.setText(Messages.get("NotePreference.groupLabel"));
			GridBagConstraints generalPanelComponents8 = new GridBagConstraints();
			generalPanelComponents8.fill = GridBagConstraints.BOTH;
			generalPanelComponents8.gridy = 3;
			generalPanelComponents8.weightx = 0;
			generalPanelComponents8.gridwidth = 2;
			generalPanelComponents8.insets = new Insets(6, 0, 0, 0);
			generalPanelComponents8.gridx = 2;
			generalPanel = new JPanel();
			generalPanel.setLayout(new GridBagLayout());
			generalPanel.add(getTitleField(), generalPanelComponents8);
			generalPanel.add(groupLabel, generalPanelComponents7);
			generalPanel.add(getGroupField(), generalPanelComponents6);
			generalPanel.add(getChangeGroupButton(), generalPanelComponents5);
			generalPanel.add(getBehaviorPanel(), generalPanelComponents4);
			generalPanel.add(getShowPanel(), generalPanelComponents1);
			generalPanel.add(noteTitleLabel, generalPanelComponents);
			generalPanel.add(backgroundLabel, backgroundLabelConstraints);
			generalPanel.add(getBorderStyleCombo(), borderStyleConstraints);
			generalPanel.add(transparencyLabel, transparencyLabelConstraints);
			generalPanel.add(getTransparencySlider(), transparencySliderConstraints);
		}
		return generalPanel;
	}
	
	/**
	 * This method initializes changeGroupButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getChangeGroupButton() {
		// Outside the native look and feel, the button's height is matched to the group field.
		if (changeGroupButton == null) {
			changeGroupButton = new JButton();
			changeGroupButton.setText(Messages.get("NotePreference.changeGroupAction"));
			if (!AppContext.isNativeLookAndFeel()) {
				Dimension size = changeGroupButton.getPreferredSize();
				size.height = getGroupField().getPreferredSize().height;
				changeGroupButton.setPreferredSize(size);
			}
            changeGroupButton.addActionListener(new java.awt.event.ActionListener() { 
                public final void actionPerformed(java.awt.event.ActionEvent e) {
                	// The group dialog opens at the tree root with the current group preselected.
                	GroupSelectionDialog dlg = new GroupSelectionDialog(owner, notebookController);
                	dlg.positionRelativeTo(owner);
                	dlg.keepOnTop(true);
                	Group group = dlg.selectGroup(Group.getRoot(), currentGroup);
                	// A picked group also becomes `defaultGroup`, so later profile selections fall
                	// back to it; a null result changes nothing.
                	if (group != null) {
                		getGroupField().setText(group.getDescriptiveName());
                		currentGroup = group;
                		defaultGroup = group;
                	}
                }
            });
		}
		return changeGroupButton;
	}
	
	/**
	 * This method initializes behaviorPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBehaviorPanel() {
		// Rows: always-on-top, roll-up, the width roll-up box indented 20 pixels, lock and
		// protect.
		if (behaviorPanel == null) {
			GridBagConstraints generalPanelComponents9 = new GridBagConstraints();
			generalPanelComponents9.gridx = 1;
			generalPanelComponents9.anchor = GridBagConstraints.WEST;
			generalPanelComponents9.fill = GridBagConstraints.NONE;
			generalPanelComponents9.gridy = 3;
			GridBagConstraints lockConstraints = new GridBagConstraints();
			lockConstraints.gridx = 1;
			lockConstraints.anchor = GridBagConstraints.WEST;
			lockConstraints.gridy = 4;
			GridBagConstraints generalPanelComponents10 = new GridBagConstraints();
			generalPanelComponents10.gridx = 1;
			generalPanelComponents10.anchor = GridBagConstraints.WEST;
			generalPanelComponents10.gridy = 5;
			GridBagConstraints generalPanelComponents11 = new GridBagConstraints();
			generalPanelComponents11.anchor = GridBagConstraints.WEST;
			generalPanelComponents11.gridx = 1;
			generalPanelComponents11.gridy = 3;
			generalPanelComponents11.insets = new Insets(0, 20, 0, 0);
			generalPanelComponents11.gridwidth = 1;
			GridBagConstraints generalPanelComponents12 = new GridBagConstraints();
			generalPanelComponents12.anchor = GridBagConstraints.WEST;
			generalPanelComponents12.gridx = 1;
			generalPanelComponents12.gridy = 2;
			generalPanelComponents12.gridwidth = 1;
			GridBagConstraints generalPanelComponents13 = new GridBagConstraints();
			generalPanelComponents13.anchor = GridBagConstraints.WEST;
			generalPanelComponents13.gridx = 1;
			generalPanelComponents13.gridy = 1;
			generalPanelComponents13.fill = GridBagConstraints.NONE;
			generalPanelComponents13.weightx = 1.0;
			generalPanelComponents13.gridwidth = 1;
			behaviorPanel = new JPanel();
			behaviorPanel.setLayout(new GridBagLayout());
			behaviorPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.get("NotePreference.behaviorTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			behaviorPanel.add(getAlwaysOnTopBox(), generalPanelComponents13);
			behaviorPanel.add(getRollUpBox(), generalPanelComponents12);
			behaviorPanel.add(getLockBox(), lockConstraints);
			behaviorPanel.add(getProtectBox(), generalPanelComponents10);
			behaviorPanel.add(getSmallerRollUpBox(), generalPanelComponents9);
			// Decorated notes do not roll up, so both roll-up boxes are hidden; their values are
			// also skipped in profile loading and saving.
			if (FadingDialog.isDecorated()) {
				getRollUpBox().setVisible(false);
				getSmallerRollUpBox().setVisible(false);
			}
		}
		return behaviorPanel;
	}

	/**
	 * This method initializes showPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getShowPanel() {
		// Rows: title bar, creation date, group icon and border boxes.
		if (showPanel == null) {
			GridBagConstraints noteBorderConstraints = new GridBagConstraints();
			noteBorderConstraints.gridx = 0;
			noteBorderConstraints.anchor = GridBagConstraints.WEST;
			noteBorderConstraints.gridy = 3;
			GridBagConstraints groupIconConstraints = new GridBagConstraints();
			groupIconConstraints.gridx = 0;
			groupIconConstraints.anchor = GridBagConstraints.WEST;
			groupIconConstraints.gridy = 2;
			GridBagConstraints creationDateConstraints = new GridBagConstraints();
			creationDateConstraints.gridx = 0;
			creationDateConstraints.anchor = GridBagConstraints.WEST;
			creationDateConstraints.weightx = 1.0;
			creationDateConstraints.gridy = 1;
			GridBagConstraints titleBarConstraints = new GridBagConstraints();
			titleBarConstraints.gridx = 0;
			titleBarConstraints.anchor = GridBagConstraints.WEST;
			titleBarConstraints.weightx = 1.0;
			titleBarConstraints.gridy = 0;
			showPanel = new JPanel();
			showPanel.setLayout(new GridBagLayout());
			showPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.get("NotePreference.showTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			showPanel.add(getShowTitleBarBox(), titleBarConstraints);
			showPanel.add(getShowCreationDateBox(), creationDateConstraints);
			showPanel.add(getShowGroupIconBox(), groupIconConstraints);
			showPanel.add(getShowNoteBorderBox(), noteBorderConstraints);
			// The group icon box is always hidden here.
			getShowGroupIconBox().setVisible(false);
			// A decorated note has no separate border, so its box is hidden.
			if (FadingDialog.isDecorated()) {
				getShowNoteBorderBox().setVisible(false);
			}
		}
		return showPanel;
	}
	
	/**
	 * Queued by the title field's key listener; copies the field text into the preview title.
	 */
	final class TitleRefresher implements Runnable {
		/**
		 * Points at the enclosing panel, distinct from the panel's `owner` window field.
		 */
		private NotePreferencePanel owner;
		
		private TitleRefresher() {
			super();
			owner = NotePreferencePanel.this;
		}
		
		@Override
		public final void run() {
			owner.appearance.setTitle(owner.getTitleField().getText());
		}
	}
	
	/**
	 * Hotkey combo entry whose text is built from a key stroke description and the bound profile's
	 * name, updated in place by `refreshHotkeyItem`.
	 */
	final class HotkeyItem {
		private String label;
		private String profileName;
		
		public HotkeyItem(String label, String profileName) {
			super();
			this.label = label;
			this.profileName = profileName;
		}

		/**
		 * The name must not be null, since `toString` calls equals on it; callers pass an empty
		 * string for a free slot.
		 */
		public final void setProfileName(String profileName) {
			this.profileName = profileName;
		}
		
		@Override
		public final String toString() {
			return label + (profileName.equals("") ? "" : (" - " + profileName));
		}
	}
	
}
