/*
 * A Swing panel that edits the alarm settings stored on a NoteDescriptor: on/off, date and time,
 * snooze, auto-stop, alarm sound and recurrence. The constructor copies the descriptor into a
 * scratch descriptor, builds the widget tree through lazy getters and then loads the stored values
 * into the widgets. While the user edits, change listeners recompute the "next alarm" preview
 * against the scratch copy only. applyChanges then compares each widget group with the real
 * descriptor, writes back only the groups that differ and reports whether anything changed. A
 * sound preview through AudioPlayer locks the other controls until the player reports "done".
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.sourceforge.jdatepicker.graphics.JNextIcon;
import net.sourceforge.jdatepicker.impl.JDatePanelImpl;
import net.sourceforge.jdatepicker.impl.UtilDateModel;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.core.AbstractNoteScheduler;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.gui.icons.StopIcon;
import org.bridemex.globonote.util.AudioPlayer;

public class NoteAlarmUI extends JPanel {

	private static final long serialVersionUID = 1L;
	private JCheckBox enableAlarmChkBx = null;
	private JPanel alarmPanel = null;
	private JSpinner dateSpinner = null;
	private JPanel snoozePanel = null;
	private JCheckBox snoozeChkBx = null;
	private JSpinner snoozeTimeoutSpinner = null;
	private JLabel snoozeUnitLabel = null;
	private JPanel stopAlarmPanel = null;
	private JCheckBox autoStopChkBx = null;
	private JSpinner autoStopTimeSpinner = null;
	private JLabel autoStopUnitLabel = null;
	private JPanel dateTimePanel = null;
	private JPanel optionPanel = null;
	private JSpinner timeSpinner = null;
	private JDatePanelImpl datePanel = null;
	private JPanel alarmSoundPanel = null;
	private JCheckBox playSoundChkBx = null;
	private JPanel recurPanel = null;
	private JPanel repeatPanel = null;
	private JCheckBox repeatAlarmChkBx = null;
	private JSpinner freqSpinner = null;
	private JComboBox timeUnitCbx = null;
	private JLabel nextAlarmMsgLabel = null;
	private JLabel nextAlarmTimeMsgLabel = null;
	private JComboBox soundCbx = null;
	private JButton playSoundBtn = null;
	/**
	 * The descriptor being edited; only applyChanges writes to it, so closing the panel without
	 * calling it leaves the note untouched.
	 */
	private final NoteDescriptor noteDescriptor;
	/**
	 * Scratch copy that updateNextAlarmTimeMessage overwrites on every edit to compute the preview
	 * without touching noteDescriptor.
	 */
	private NoteDescriptor tmpDesc;
	private JLabel emptyLabel = null;
	/**
	 * True once the user has touched the enable box or a date/time control; it decides whether
	 * applyChanges rewrites the whole schedule or only the recurrence settings.
	 */
	private boolean alarmTimeModified;
	/**
	 * Created at the end of init, so it is null until the constructor has finished.
	 */
	private AudioPlayer audioPlayer;
	private JNextIcon playIcon;
	private StopIcon stopIcon;
	/**
	 * Owner window for the error dialogs and the file chooser; null until setParent is called.
	 */
	private Window parent = null;
	private JButton browseSoundBtn = null;
	private JFileChooser soundFileChooser = null;

	/**
	 * The attributes are copied before the widgets exist because the listeners fired while init
	 * loads values already read tmpDesc.
	 */
	NoteAlarmUI(NoteDescriptor desc) {
		this.noteDescriptor = desc;
		tmpDesc = new NoteDescriptor();
		AbstractNoteScheduler.copyAttributes(noteDescriptor, tmpDesc);
		initialize();
		init();
	}

	/**
	 * Pushes the stored settings into the widgets. The setters called here fire several listeners,
	 * so the order matters and the flag that tracks date/time edits is cleared only at the end.
	 */
	private void init() {
		boolean alarmOn;
		boolean option;
		Date alarmTime;
		double snoozeTimeout;
		int number;
		AbstractNoteScheduler.TimeUnit unit;

		// setSelected does not fire the checkbox's ActionListener, which is why setControlsEnabled
		// is called explicitly further down.
		alarmOn = AbstractNoteScheduler.isAlarmEnabled(noteDescriptor);
		getEnableAlarmChkBx().setSelected(alarmOn);

		alarmTime = AbstractNoteScheduler.getAlarmTime(noteDescriptor);
		// A note without a stored alarm time gets a proposed time five minutes from now; it is not
		// saved unless the user edits the time.
		if (alarmTime == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, 5);
			alarmTime = cal.getTime();
		}
		// Each setValue fires the spinner listeners, which set alarmTimeModified and recompute the
		// preview; the date spinner also syncs the calendar panel.
		getDateSpinner().setValue(alarmTime);
		getTimeSpinner().setValue(alarmTime);

		option = AbstractNoteScheduler.isAlarmSnoozeEnabled(noteDescriptor);
		getSnoozeChkBx().setSelected(option);
		// Called directly because setSelected may not change the selection, and then the item
		// listener never runs.
		setSnoozeComponentsEnabled(option);

		snoozeTimeout = AbstractNoteScheduler.getSnoozeTimeout(noteDescriptor);
		getSnoozeTimeoutSpinner().setValue(snoozeTimeout);

		option = AbstractNoteScheduler.isAutoStopAlarmEnabled(noteDescriptor);
		getAutoStopChkBx().setSelected(option);

		number = AbstractNoteScheduler.getAutoStopAfter(noteDescriptor);
		getAutoStopTimeSpinner().setValue(number);

		option = AbstractNoteScheduler.isAlarmSoundEnabled(noteDescriptor);
		getPlaySoundChkBx().setSelected(option);
		setPlaySoundComponentsEnabled(option);

		String soundFileName = AbstractNoteScheduler.getAlarmSound(noteDescriptor);

		// A stored name found in the built-in list selects that entry, which relies on
		// SoundFile.equals matching path and system flag. Any other value is treated as a user
		// file path and appended as a new entry.
		if (AbstractNoteScheduler.getAlarmSounds().contains(soundFileName)) {
			getSoundCbx().setSelectedItem(
					new SoundFile(AbstractNoteScheduler.getSoundFile(soundFileName), true));
		} else {
			getSoundCbx().addItem(new SoundFile(AbstractNoteScheduler.getSoundFile(soundFileName)));
			// The appended entry is the last one, so its index is the model size minus one.
			getSoundCbx().setSelectedIndex(getSoundCbx().getModel().getSize() - 1);
		}

		option = AbstractNoteScheduler.isRecurringAlarm(noteDescriptor);
		getRepeatAlarmChkBx().setSelected(option);
		// The repeat checkbox only has an ActionListener, which setSelected does not trigger, so
		// the dependent controls and the preview labels are set here by hand.
		setRepeatAlarmComponentsEnabled(option);
		setNextAlarmTimeMessageVisible(option);

		number = AbstractNoteScheduler.getRecurringAlarmValue(noteDescriptor);
		// A stored count of zero or less is shown as 1, the frequency spinner's minimum.
		if (number <= 0)
			number = 1;

		getFreqSpinner().setValue(number);
		unit = AbstractNoteScheduler.getRecurringAlarmTimeUnit(noteDescriptor);
		// Hours is the fallback when no recurrence unit is stored.
		if (unit == null)
			unit = AbstractNoteScheduler.TimeUnit.Hours;

		getTimeUnitCbx().setSelectedItem(unit);

		updateNextAlarmTimeMessage();

		// When the alarm is off this disables the top-level checkboxes; their "enabled" listeners
		// then cascade the disabled state down to the snooze, sound and repeat sub-controls set
		// above.
		setControlsEnabled(alarmOn);

		// Cleared last because the spinner setValue calls above have already set it through their
		// listeners.
		alarmTimeModified = false;

		audioPlayer = new AudioPlayer();
		// When playback ends, the button goes back to its play state and the controls locked by
		// the play action are unlocked.
		audioPlayer.addPropertyChangeListener("status", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getNewValue().equals("done")) {
					NoteAlarmUI.this.getPlaySoundBtn().setIcon(NoteAlarmUI.this.getPlayIcon());
					NoteAlarmUI.this.setControlsEnabled(true);
					NoteAlarmUI.this.getEnableAlarmChkBx().setEnabled(true);
					NoteAlarmUI.this.playSoundBtn.setToolTipText("Play the selected sound");
				}
			}
		});
	}

	/**
	 * This method initializes this
	 * 
     */
	private void initialize() {
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.weighty = 1.0D;
		gridBagConstraints3.weightx = 1.0D;
		gridBagConstraints3.insets = new Insets(4, 8, 8, 8);
		gridBagConstraints3.gridy = 1;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 0;

		// Two rows: the enable checkbox at the top, and below it the alarm panel, which takes all
		// extra space.
		this.setSize(534, 328);
		this.setLayout(new GridBagLayout());
		this.add(getEnableAlarmChkBx(), gridBagConstraints);
		this.add(getAlarmPanel(), gridBagConstraints3);
	}

	/**
	 * This method initializes enableAlarmChkBx
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getEnableAlarmChkBx() {
		if (enableAlarmChkBx == null) {
			enableAlarmChkBx = new JCheckBox();
			enableAlarmChkBx.setText("Enable alarm");
			// Fires only on user clicks. It enables or disables the controls, marks the schedule
			// as changed so applyChanges writes enable state and time together, and refreshes the
			// preview.
			enableAlarmChkBx.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					boolean enabled = enableAlarmChkBx.isSelected();
					setControlsEnabled(enabled);
					alarmTimeModified = true;
					updateNextAlarmTimeMessage();
				}
			});
		}
		return enableAlarmChkBx;
	}

	/**
	 * This method initializes alarmPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getAlarmPanel() {
		// Date and time sit at top left, Options at top right with a 15 px gap, and Recurring
		// Alarm spans both columns below.
		if (alarmPanel == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.insets = new Insets(14, 0, 0, 0);
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 0.5;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 0.0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.weightx = 0.5;
			gridBagConstraints1.insets = new Insets(0, 15, 0, 0);
			gridBagConstraints1.weighty = 0.0;
			alarmPanel = new JPanel();
			alarmPanel.setLayout(new GridBagLayout());
			alarmPanel.add(getDateTimePanel(), gridBagConstraints);
			alarmPanel.add(getOptionPanel(), gridBagConstraints1);
			alarmPanel.add(getRecurPanel(), gridBagConstraints2);
		}
		return alarmPanel;
	}

	/**
	 * This method initializes dateSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getDateSpinner() {
		if (dateSpinner == null) {
			dateSpinner = new JSpinner(new SpinnerDateModel());
			// Uses the default locale's date pattern; the cast assumes getDateInstance returns a
			// SimpleDateFormat.
			String pattern = ((SimpleDateFormat) SimpleDateFormat.getDateInstance()).toPattern();
			JSpinner.DateEditor editor = new JSpinner.DateEditor(dateSpinner, pattern);
			dateSpinner.setEditor(editor);
			// Mirrors the date into the calendar panel, whose listener writes it back; the loop
			// stops because SpinnerDateModel fires only when the new value differs.
			dateSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					((UtilDateModel) getDatePanel().getModel()).setValue((Date) dateSpinner.getValue());
					alarmTimeModified = true;
					updateNextAlarmTimeMessage();
				}
			});
		}
		return dateSpinner;
	}

	/**
	 * This method initializes snoozePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSnoozePanel() {
		if (snoozePanel == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints6.weightx = 1.0;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			snoozePanel = new JPanel();
			snoozePanel.setLayout(new GridBagLayout());
			snoozePanel.add(getSnoozeChkBx(), gridBagConstraints4);
			snoozePanel.add(getSnoozeTimeoutSpinner(), gridBagConstraints5);
			snoozePanel.add(getSnoozeUnitLabel(), gridBagConstraints6);
		}
		return snoozePanel;
	}

	/**
	 * This method initializes snoozeChkBx
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getSnoozeChkBx() {
		if (snoozeChkBx == null) {
			snoozeChkBx = new JCheckBox();
			snoozeChkBx.setText("Snooze timeout every");

			snoozeChkBx.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Both listeners use "selected and enabled", so the snooze sub-controls follow
					// the tick and also the alarm-wide enable state that setControlsEnabled sets
					// on this checkbox.
					boolean enabled = snoozeChkBx.isSelected() && snoozeChkBx.isEnabled();
					setSnoozeComponentsEnabled(enabled);
				}
			});

			// Fires when setControlsEnabled changes this checkbox's enabled state, keeping the
			// dependent controls in line without a direct call.
			snoozeChkBx.addPropertyChangeListener("enabled", new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent e) {
					boolean enabled = snoozeChkBx.isSelected() && snoozeChkBx.isEnabled();
					setSnoozeComponentsEnabled(enabled);
				}
			});
		}
		return snoozeChkBx;
	}

	/**
	 * This method initializes snoozeTimeoutSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getSnoozeTimeoutSpinner() {
		if (snoozeTimeoutSpinner == null) {
			snoozeTimeoutSpinner = new JSpinner();
			// Minutes as a double: default 5, range 0 to 60, step 1. applyChanges casts the value
			// back to Double.
			SpinnerNumberModel model = new SpinnerNumberModel(5.0, 0.0, 60.0, 1.0);
			snoozeTimeoutSpinner.setModel(model);
			snoozeTimeoutSpinner.setPreferredSize(new Dimension(40, 20));
		}
		return snoozeTimeoutSpinner;
	}

	/**
	 * This method initializes stopAlarmPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getStopAlarmPanel() {
		if (stopAlarmPanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.gridy = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridwidth = 1;
			gridBagConstraints7.fill = GridBagConstraints.NONE;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			stopAlarmPanel = new JPanel();
			stopAlarmPanel.setLayout(new GridBagLayout());
			stopAlarmPanel.add(getAutoStopChkBx(), gridBagConstraints7);
			stopAlarmPanel.add(getAutoStopTimeSpinner(), gridBagConstraints8);
			stopAlarmPanel.add(getAutoStopUnitLabel(), gridBagConstraints9);
		}
		return stopAlarmPanel;
	}

	/**
	 * This method initializes autoStopChkBx
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getAutoStopChkBx() {
		if (autoStopChkBx == null) {
			autoStopChkBx = new JCheckBox();
			autoStopChkBx.setText("Stop after");

		}
		return autoStopChkBx;
	}

	/**
	 * This method initializes autoStopTimeSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getAutoStopTimeSpinner() {
		if (autoStopTimeSpinner == null) {
			autoStopTimeSpinner = new JSpinner();
			// Auto-stop minutes: default 30, no upper bound other than Integer.MAX_VALUE;
			// applyChanges reads it as Integer.
			SpinnerNumberModel model = new SpinnerNumberModel(30, 0, Integer.MAX_VALUE, 1);
			autoStopTimeSpinner.setModel(model);
			autoStopTimeSpinner.setPreferredSize(new Dimension(40, 20));
		}
		return autoStopTimeSpinner;
	}

	/**
	 * This method initializes dateTimePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getDateTimePanel() {
		if (dateTimePanel == null) {
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.insets = new Insets(0, 0, 0, 0);
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.NORTH;
			gridBagConstraints11.gridwidth = 2;
			gridBagConstraints11.insets = new Insets(8, 0, 0, 0);
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.weighty = 0.0;
			gridBagConstraints11.gridy = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.insets = new Insets(0, 0, 0, 6);
			gridBagConstraints10.gridy = 0;
			dateTimePanel = new JPanel();
			dateTimePanel.setLayout(new GridBagLayout());
			// The date spinner stretches while the time spinner keeps its size; the calendar panel
			// spans both columns underneath.
			dateTimePanel.add(getDateSpinner(), gridBagConstraints10);
			dateTimePanel.add(getTimeSpinner(), gridBagConstraints12);
			dateTimePanel.add(getDatePanel(), gridBagConstraints11);
		}
		return dateTimePanel;
	}

	/**
	 * This method initializes optionPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getOptionPanel() {
		if (optionPanel == null) {
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridx = 0;
			gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.insets = new Insets(4, 0, 0, 0);
			gridBagConstraints18.gridy = 2;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.gridwidth = 1;
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.gridy = 1;
			gridBagConstraints15.insets = new Insets(2, 20, 0, 0);
			gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.gridwidth = 1;
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.gridy = 0;
			gridBagConstraints14.weightx = 1.0;
			gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
			optionPanel = new JPanel();
			optionPanel.setLayout(new GridBagLayout());
			optionPanel.setBorder(BorderFactory.createTitledBorder(null, "Options",
			        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",
			                Font.BOLD, 12), new Color(51, 51, 51)));
			optionPanel.add(getSnoozePanel(), gridBagConstraints14);
			optionPanel.add(getStopAlarmPanel(), gridBagConstraints15);
			optionPanel.add(getAlarmSoundPanel(), gridBagConstraints18);
		}
		return optionPanel;
	}

	/**
	 * This method initializes timeSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getTimeSpinner() {
		if (timeSpinner == null) {
			timeSpinner = new JSpinner(new SpinnerDateModel());
			// 12-hour editor with AM/PM and no seconds field, so an edit keeps whatever seconds
			// the value already had; getAlarmTime copies them.
			JSpinner.DateEditor editor = new JSpinner.DateEditor(timeSpinner, "hh:mm a");
			timeSpinner.setEditor(editor);
			timeSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					alarmTimeModified = true;
					updateNextAlarmTimeMessage();
				}
			});
		}
		return timeSpinner;
	}

	/**
	 * This method initializes datePanel
	 * 
	 * @return net.sourceforge.jdatepicker.impl.JDatePanelImpl
	 */
	private JDatePanelImpl getDatePanel() {
		if (datePanel == null) {
			datePanel = new JDatePanelImpl(new UtilDateModel(new Date()));
			// Selecting a day in the calendar pushes that date into the date spinner, which in
			// turn marks the schedule as modified.
			datePanel.getModel().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					getDateSpinner().setValue(datePanel.getModel().getValue());
				}
			});
		}
		return datePanel;
	}

	/**
	 * This method initializes alarmSoundPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getAlarmSoundPanel() {
		if (alarmSoundPanel == null) {
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 3;
            gridBagConstraints21.insets =new Insets(0, 1, 4, 0);
            gridBagConstraints21.gridy = 1;
            GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
            gridBagConstraints24.gridx = 2;
            gridBagConstraints24.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints24.insets =new Insets(0, 2, 4, 0);
            gridBagConstraints24.gridy = 1;
            GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
            gridBagConstraints23.fill = GridBagConstraints.BOTH;
            gridBagConstraints23.gridy = 1;
            gridBagConstraints23.weightx = 1.0;
            gridBagConstraints23.insets =new Insets(0, 20, 4, 0);
            gridBagConstraints23.anchor = GridBagConstraints.WEST;
            gridBagConstraints23.gridx = 0;
            GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
            gridBagConstraints22.anchor = GridBagConstraints.WEST;
            gridBagConstraints22.weightx = 0.0;
            gridBagConstraints22.gridwidth = 4;
            gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
            
			alarmSoundPanel = new JPanel();
			alarmSoundPanel.setLayout(new GridBagLayout());
			alarmSoundPanel.add(getPlaySoundChkBx(), gridBagConstraints22);
			alarmSoundPanel.add(getSoundCbx(), gridBagConstraints23);
			alarmSoundPanel.add(getPlaySoundBtn(), gridBagConstraints24);
			alarmSoundPanel.add(getBrowseSoundBtn(), gridBagConstraints21);
		}
		return alarmSoundPanel;
	}

	/**
	 * This method initializes playSoundChkBx
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getPlaySoundChkBx() {
		if (playSoundChkBx == null) {
			playSoundChkBx = new JCheckBox();
			playSoundChkBx.setText("Play sound during alarm");

			// Same "selected and enabled" rule as snooze: the sound combo, play and browse buttons
			// are usable only when this box is ticked and the alarm is enabled.
			playSoundChkBx.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					boolean enabled = playSoundChkBx.isSelected() && playSoundChkBx.isEnabled();
					setPlaySoundComponentsEnabled(enabled);
				}
			});

			playSoundChkBx.addPropertyChangeListener("enabled", new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent e) {
					boolean enabled = playSoundChkBx.isSelected() && playSoundChkBx.isEnabled();
					setPlaySoundComponentsEnabled(enabled);
				}
			});
		}
		return playSoundChkBx;
	}

	/**
	 * This method initializes recurPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getRecurPanel() {
		if (recurPanel == null) {
			GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
			gridBagConstraints30.gridx = 2;
			gridBagConstraints30.anchor = GridBagConstraints.WEST;
			gridBagConstraints30.insets = new Insets(0, 0, 4, 0);
			gridBagConstraints30.fill = GridBagConstraints.NONE;
			gridBagConstraints30.gridy = 2;
			// A blank third cell in the message row, so the layout keeps that column even when the
			// preview labels are hidden.
			emptyLabel = new JLabel();
			emptyLabel.setText(" ");
			GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.gridx = 1;
			gridBagConstraints29.anchor = GridBagConstraints.WEST;
			gridBagConstraints29.insets = new Insets(0, 4, 4, 0);
			gridBagConstraints29.gridy = 2;
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.anchor = GridBagConstraints.WEST;
			gridBagConstraints19.insets = new Insets(0, 6, 4, 0);
			gridBagConstraints19.gridy = 2;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints16.gridwidth = 3;
			gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints16.insets = new Insets(0, 0, 4, 0);
			gridBagConstraints16.weightx = 1.0;
			gridBagConstraints16.gridy = 1;
			recurPanel = new JPanel();
			recurPanel.setLayout(new GridBagLayout());
			recurPanel.setBorder(BorderFactory.createTitledBorder(null, "Recurring Alarm",
			        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",
			                Font.BOLD, 12), new Color(51, 51, 51)));
			recurPanel.add(getRepeatPanel(), gridBagConstraints16);
			recurPanel.add(getNextAlarmMsgLabel(), gridBagConstraints19);
			recurPanel.add(getNextAlarmTimeMsgLabel(), gridBagConstraints29);
			recurPanel.add(emptyLabel, gridBagConstraints30);
		}
		return recurPanel;
	}

	/**
	 * This method initializes repeatPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getRepeatPanel() {
		if (repeatPanel == null) {
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.fill = GridBagConstraints.NONE;
			gridBagConstraints17.anchor = GridBagConstraints.WEST;
			gridBagConstraints17.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints17.weightx = 1.0;
			repeatPanel = new JPanel();
			repeatPanel.setLayout(new GridBagLayout());
			// Checkbox and spinner use default constraints; only the unit combo gets weight, so
			// extra width goes to its right.
			repeatPanel.add(getRepeatAlarmChkBx(), new GridBagConstraints());
			repeatPanel.add(getFreqSpinner(), new GridBagConstraints());
			repeatPanel.add(getTimeUnitCbx(), gridBagConstraints17);
		}
		return repeatPanel;
	}

	/**
	 * This method initializes repeatAlarmChkBx
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getRepeatAlarmChkBx() {
		if (repeatAlarmChkBx == null) {
			repeatAlarmChkBx = new JCheckBox();
			repeatAlarmChkBx.setText("Repeat this alarm every");
			// Shows or hides the preview with the tick, enables the recurrence controls, then
			// disables the frequency spinner again for units that take no count.
			repeatAlarmChkBx.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setNextAlarmTimeMessageVisible(repeatAlarmChkBx.isSelected());
					boolean enabled = repeatAlarmChkBx.isSelected() && repeatAlarmChkBx.isEnabled();
					setRepeatAlarmComponentsEnabled(enabled);
					// The order matters: setRepeatAlarmComponentsEnabled has just enabled the
					// spinner, and this line may turn it back off.
					enabled = canEnableFreqSpinner() && enabled;
					getFreqSpinner().setEnabled(enabled);

					updateNextAlarmTimeMessage();
				}
			});

			// Re-applies the same rules when setControlsEnabled changes this checkbox's enabled
			// state, but does not touch the preview's visibility.
			repeatAlarmChkBx.addPropertyChangeListener("enabled", new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent e) {
					boolean enabled = repeatAlarmChkBx.isSelected() && repeatAlarmChkBx.isEnabled();
					setRepeatAlarmComponentsEnabled(enabled);
					enabled = canEnableFreqSpinner() && enabled;
					getFreqSpinner().setEnabled(enabled);
				}
			});

		}
		return repeatAlarmChkBx;
	}

	/**
	 * This method initializes freqSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getFreqSpinner() {
		if (freqSpinner == null) {
			freqSpinner = new JSpinner();
			// Minimum 1, so a recurring alarm can never be set to repeat every 0 units.
			SpinnerNumberModel model = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
			freqSpinner.setModel(model);
			freqSpinner.setPreferredSize(new Dimension(40, 20));
			freqSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updateNextAlarmTimeMessage();
				}
			});
		}
		return freqSpinner;
	}

	/**
	 * This method initializes timeUnitCbx
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getTimeUnitCbx() {
		if (timeUnitCbx == null) {
			timeUnitCbx = new JComboBox();
			timeUnitCbx.setPreferredSize(new Dimension(100, 20));

			// Lists every TimeUnit constant in declaration order; the stored unit is selected
			// later by init.
			AbstractNoteScheduler.TimeUnit[] units = AbstractNoteScheduler.TimeUnit.values();
			for (AbstractNoteScheduler.TimeUnit timeUnit : units) {
				timeUnitCbx.addItem(timeUnit);
			}
			// Index 0 is selected so canEnableFreqSpinner never sees a null unit before init runs.
			timeUnitCbx.setSelectedIndex(0);
			timeUnitCbx.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Only SELECTED events are handled, because each selection change also fires a
					// DESELECTED event for the old item and that would run the update twice.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						boolean enabled = repeatAlarmChkBx.isSelected() && repeatAlarmChkBx.isEnabled()
						        && canEnableFreqSpinner();
						getFreqSpinner().setEnabled(enabled);
						updateNextAlarmTimeMessage();
					}
				}
			});
		}
		return timeUnitCbx;
	}

	/**
	 * This method initializes soundCbx
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getSoundCbx() {
		if (soundCbx == null) {
			soundCbx = new JComboBox();

			// The narrow preferred width lets the grid layout size the combo through its fill and
			// weight rather than by its longest entry.
			soundCbx.setPreferredSize(new Dimension(31, 20));
			// Add system sound files to the list
			for (String s : AbstractNoteScheduler.getAlarmSounds()) {
				// Built-in sounds are listed as system entries, which display their capitalised
				// file name and are saved by name only.
				soundCbx.addItem(new SoundFile(new File(Constants.PATH_SYS_SOUND + File.separator + s),
				        true));
			}
		}
		return soundCbx;
	}

	/**
	 * This method initializes playSoundBtn
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getPlaySoundBtn() {
		if (playSoundBtn == null) {
			playSoundBtn = new JButton(getPlayIcon());
			playSoundBtn.setPreferredSize(new Dimension(30, 17));
			playSoundBtn.setToolTipText("Play the selected sound");
			playSoundBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The icon in use is the play/stop state: the play icon means idle, anything
					// else means playing.
					if (playSoundBtn.getIcon() == getPlayIcon()) {
						playSoundBtn.setIcon(getStopIcon());
						// setControlsEnabled(false) cascades through the sound checkbox and also
						// disables this button, so the button and its stop icon are re-enabled
						// right after to keep them usable for stopping.
						setControlsEnabled(false);
						getEnableAlarmChkBx().setEnabled(false);
						getPlaySoundBtn().setEnabled(true);
						getStopIcon().setEnabled(true);
						playSoundBtn.setToolTipText("Stop playing");

						SoundFile sndFile = ((SoundFile) getSoundCbx().getSelectedItem());
						// On failure the same idle state as the "done" listener is restored, and
						// the error shows in a dialog owned by parent.
						try {
							audioPlayer.play(sndFile.file);

						} catch (UnsupportedAudioFileException e1) {
							JOptionPane.showMessageDialog(parent, "Selected file is not supported",
							        "Failed to Play Audio File", JOptionPane.ERROR_MESSAGE);
							playSoundBtn.setIcon(getPlayIcon());
							setControlsEnabled(true);
							getEnableAlarmChkBx().setEnabled(true);
							playSoundBtn.setToolTipText("Play the selected sound");
						} catch (Exception e1) {
							JOptionPane.showMessageDialog(parent,
							        "Cannot play selected file.\n" + e1.getMessage(),
							        "Failed to Play Audio File", JOptionPane.ERROR_MESSAGE);
							playSoundBtn.setIcon(getPlayIcon());
							setControlsEnabled(true);
							getEnableAlarmChkBx().setEnabled(true);
							playSoundBtn.setToolTipText("Play the selected sound");
						}
					} else {
						// Stopping changes no widgets here; the button and controls reset when the
						// player reports "done".
						audioPlayer.stop();
						audioPlayer.stop();
					}

				}
			});
		}

		return playSoundBtn;
	}

	/**
	 * Shows or hides both preview labels together.
	 */
	private void setNextAlarmTimeMessageVisible(boolean visible) {
		getNextAlarmMsgLabel().setVisible(visible);
		getNextAlarmTimeMsgLabel().setVisible(visible);
	}

	private void setNextAlarmTimeMessageEnabled(boolean enabled) {
		getNextAlarmMsgLabel().setEnabled(enabled);
		getNextAlarmTimeMsgLabel().setEnabled(enabled);
	}

	/**
	 * This method initializes nextAlarmMsgLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getNextAlarmMsgLabel() {
		if (nextAlarmMsgLabel == null) {
			nextAlarmMsgLabel = new JLabel();
			nextAlarmMsgLabel.setText("Next alarm time will be on");
		}
		return nextAlarmMsgLabel;
	}

	/**
	 * This method initializes nextAlarmTimeMsgLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getNextAlarmTimeMsgLabel() {
		if (nextAlarmTimeMsgLabel == null) {
			nextAlarmTimeMsgLabel = new JLabel();
		}
		return nextAlarmTimeMsgLabel;
	}

	/**
	 * This method initializes autoStopUnitLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getAutoStopUnitLabel() {
		if (autoStopUnitLabel == null) {
			autoStopUnitLabel = new JLabel();
			autoStopUnitLabel.setText("minute(s)");
		}
		return autoStopUnitLabel;
	}

	/**
	 * This method initializes snoozeUnitLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getSnoozeUnitLabel() {
		if (snoozeUnitLabel == null) {
			snoozeUnitLabel = new JLabel();
			snoozeUnitLabel.setText("minute(s)");
		}
		return snoozeUnitLabel;
	}

	private JNextIcon getPlayIcon() {
		if (playIcon == null) {
			playIcon = new JNextIcon(7, 7);
		}
		return playIcon;
	}

	private StopIcon getStopIcon() {
		if (stopIcon == null) {
			stopIcon = new StopIcon(7, 7);
		}
		return stopIcon;
	}

	/**
	 * Toggles only the date/time controls and the top-level option checkboxes; their sub-controls
	 * follow through the checkboxes' "enabled" listeners.
	 */
	private void setControlsEnabled(boolean enabled) {

		getDatePanel().setEnabled(enabled);
		getDateSpinner().setEnabled(enabled);
		getTimeSpinner().setEnabled(enabled);

		getSnoozeChkBx().setEnabled(enabled);

		getPlaySoundChkBx().setEnabled(enabled);

		getRepeatAlarmChkBx().setEnabled(enabled);

		setNextAlarmTimeMessageEnabled(enabled);
	}

	/**
	 * Also enables the frequency spinner unconditionally, so callers apply canEnableFreqSpinner
	 * afterwards.
	 */
	private void setRepeatAlarmComponentsEnabled(boolean enabled) {
		getFreqSpinner().setEnabled(enabled);
		getTimeUnitCbx().setEnabled(enabled);
		getNextAlarmMsgLabel().setEnabled(enabled);
		getNextAlarmTimeMsgLabel().setEnabled(enabled);
	}

	/**
	 * The stop icon is switched along with the button because the play handler swaps it in as the
	 * button's icon.
	 */
	private void setPlaySoundComponentsEnabled(boolean enabled) {
		getSoundCbx().setEnabled(enabled);
		getPlaySoundBtn().setEnabled(enabled);
		getStopIcon().setEnabled(enabled);

		getBrowseSoundBtn().setEnabled(enabled);
	}

	/**
	 * Auto-stop is tied to snooze here: its checkbox and spinner are usable only while snooze is
	 * ticked and enabled.
	 */
	private void setSnoozeComponentsEnabled(boolean enabled) {
		getAutoStopChkBx().setEnabled(enabled);
		getAutoStopTimeSpinner().setEnabled(enabled);
		getAutoStopUnitLabel().setEnabled(enabled);

		getSnoozeTimeoutSpinner().setEnabled(enabled);
		getSnoozeUnitLabel().setEnabled(enabled);
	}

	/**
	 * False for Weekdays and Weekends, which take no repeat count, so the frequency spinner is
	 * disabled for them.
	 */
	private boolean canEnableFreqSpinner() {
		AbstractNoteScheduler.TimeUnit timeUnit = (AbstractNoteScheduler.TimeUnit) getTimeUnitCbx().getSelectedItem();
		return !(timeUnit == AbstractNoteScheduler.TimeUnit.Weekdays || timeUnit == AbstractNoteScheduler.TimeUnit.Weekends);
	}

	/**
	 * Skipped while the preview is hidden. Once a null result hides it, it stays hidden until the
	 * repeat checkbox's action listener shows it again.
	 */
	private void updateNextAlarmTimeMessage() {
		if (!getNextAlarmTimeMsgLabel().isVisible())
			return;
		Date alarmTime;
		// After a date/time or enable edit, the whole schedule is rebuilt from the widgets;
		// otherwise the stored time is kept and only the recurrence settings are refreshed in the
		// scratch copy.
		if (alarmTimeModified) {
			alarmTime = getAlarmTime();
			AbstractNoteScheduler.setSchedule(tmpDesc, getEnableAlarmChkBx().isSelected(),
			        alarmTime, getRepeatAlarmChkBx().isSelected(), (AbstractNoteScheduler.TimeUnit) getTimeUnitCbx()
			                .getSelectedItem(), (Integer) getFreqSpinner().getValue());

		} else {
			alarmTime = AbstractNoteScheduler.getAlarmTime(tmpDesc);
			AbstractNoteScheduler.setRecurringAlarm(tmpDesc, getRepeatAlarmChkBx().isSelected(),
			        (AbstractNoteScheduler.TimeUnit) getTimeUnitCbx().getSelectedItem(),
			        (Integer) getFreqSpinner().getValue());
		}

		Date nextAlarm;
		// The preview is computed by the scheduler from the scratch descriptor and the chosen
		// start time.
		nextAlarm = AbstractNoteScheduler.getNextAlarmTime(tmpDesc, alarmTime);

		if (nextAlarm != null) {
			// Shown with the FULL date style and SHORT time style of the default locale.
			getNextAlarmTimeMsgLabel().setText(
			        SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.SHORT).format(
			                nextAlarm));
		} else {
			// A null next time hides the preview. A warning is logged only if the user asked for
			// repetition, since only then a time was expected.
			setNextAlarmTimeMessageVisible(false);
			if (getRepeatAlarmChkBx().isSelected()) {
				Logger.getLogger(NoteAlarmUI.class).warn(
				        "Cannot display next alarm time for note " + noteDescriptor.getId() + " alarm time on "
				                + alarmTime);
			}
		}
	}

	/**
	 * Combines the day from the date spinner with the clock time from the time spinner. Example:
	 * date spinner at 09:15:30 AM on some day and time spinner at 07:45:00 PM give HOUR 7, MINUTE
	 * 45, SECOND 0, AM_PM PM, which is 19:45:00 on that day.
	 */
	private Date getAlarmTime() {
		Date date = (Date) getDateSpinner().getValue();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Date time = (Date) getTimeSpinner().getValue();
		Calendar ctime = Calendar.getInstance();
		ctime.setTime(time);
		// HOUR is the 0–11 field, so AM_PM must also be copied or a PM time would land in the
		// morning.
		cal.set(Calendar.HOUR, ctime.get(Calendar.HOUR));
		cal.set(Calendar.MINUTE, ctime.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, ctime.get(Calendar.SECOND));
		cal.set(Calendar.AM_PM, ctime.get(Calendar.AM_PM));
		return cal.getTime();
	}

	/**
	 * Sets the window used to own the error dialogs and the file chooser opened from this panel.
	 */
	public void setParent(Window parent) {
		this.parent = parent;
	}

	/**
	 * Writes each setting group to noteDescriptor only when it differs from the stored value, and
	 * returns true if any group was written. The caller decides what to do with that result.
	 */
	public boolean applyChanges() {
		boolean current;
		boolean modified = false;

		current = AbstractNoteScheduler.isAlarmSnoozeEnabled(noteDescriptor);
		double snoozeTimeout = AbstractNoteScheduler.getSnoozeTimeout(noteDescriptor);
		// The snooze tick and timeout are written together whenever either one differs.
		if (current != getSnoozeChkBx().isSelected()
		        || snoozeTimeout != (Double) getSnoozeTimeoutSpinner().getValue()) {
			modified = true;
			AbstractNoteScheduler.setAlarmSnooze(noteDescriptor,
			        getSnoozeChkBx().isSelected(), (Double) getSnoozeTimeoutSpinner().getValue());

		}

		current = AbstractNoteScheduler.isAutoStopAlarmEnabled(noteDescriptor);
		int autoStopAfter = AbstractNoteScheduler.getAutoStopAfter(noteDescriptor);
		if (current != getAutoStopChkBx().isSelected()
		        || autoStopAfter != (Integer) getAutoStopTimeSpinner().getValue()) {
			modified = true;
			// The new value is read through the model's Number, while the comparison above casts
			// the value to Integer.
			SpinnerNumberModel model = (SpinnerNumberModel) getAutoStopTimeSpinner().getModel();
			AbstractNoteScheduler.setAlarmAutoStop(noteDescriptor,
			        getAutoStopChkBx().isSelected(), model.getNumber().intValue());
		}

		current = AbstractNoteScheduler.isAlarmSoundEnabled(noteDescriptor);
		String soundSetting = AbstractNoteScheduler.getAlarmSound(noteDescriptor);
		SoundFile sf = ((SoundFile) getSoundCbx().getSelectedItem());
		// Built-in sounds are stored by file name and browsed ones by full path, which matches how
		// init tells the two apart.
		String soundFile = sf.systemFile ? sf.file.getName() : sf.file.getPath();

		// Written when either the tick or the chosen file differs from the stored setting.
		if (current != getPlaySoundChkBx().isSelected() || !soundSetting.equals(soundFile)) {
			modified = true;
			AbstractNoteScheduler.setAlarmSound(noteDescriptor, getPlaySoundChkBx().isSelected(),
			        soundFile);
		}

		// A date/time or enable edit rewrites the whole schedule (enable flag, time and
		// recurrence) in one call.
		if (alarmTimeModified) {
			modified = true;
			Date alarmTime;

			alarmTime = getAlarmTime();
			AbstractNoteScheduler.setSchedule(noteDescriptor, getEnableAlarmChkBx().isSelected(),
			        alarmTime, getRepeatAlarmChkBx().isSelected(), (AbstractNoteScheduler.TimeUnit) getTimeUnitCbx()
			                .getSelectedItem(), (Integer) getFreqSpinner().getValue());

			// Stores the current snooze tick under this attribute each time the schedule is
			// rewritten.
			noteDescriptor.setAttribute("Alarm.firstSnoozeOn", getSnoozeChkBx().isSelected());
		} else {
			current = AbstractNoteScheduler.isRecurringAlarm(noteDescriptor);
			AbstractNoteScheduler.TimeUnit tUnit = AbstractNoteScheduler.getRecurringAlarmTimeUnit(noteDescriptor);
			// In this branch autoStopAfter holds the stored recurrence count, not an auto-stop
			// value.
			autoStopAfter = AbstractNoteScheduler.getRecurringAlarmValue(noteDescriptor);

			// Without a time edit, only the recurrence unit, count and repeat flag are compared,
			// and they are written together if any one differs.
			if (!((AbstractNoteScheduler.TimeUnit) getTimeUnitCbx().getSelectedItem()).equals(tUnit)
			        || autoStopAfter != (Integer) getFreqSpinner().getValue()
			        || current != getRepeatAlarmChkBx().isSelected()) {
				modified = true;
				AbstractNoteScheduler.setRecurringAlarm(noteDescriptor,
				        getRepeatAlarmChkBx().isSelected(),	(AbstractNoteScheduler.TimeUnit) getTimeUnitCbx().getSelectedItem(),
				                (Integer) getFreqSpinner().getValue());
			}
		}
		return modified;
	}

	/**
	 * Combo entry for a sound: the file plus a flag telling built-in sounds from files chosen by
	 * the user. It gives the text shown in the list and the equality used to find entries.
	 */
	private class SoundFile {
		final File file;
		final boolean systemFile;

		public SoundFile(File file) {
			this(file, false);
		}

		public SoundFile(File file, boolean systemFile) {
			this.file = file;
			this.systemFile = systemFile;
		}

		@Override
		public String toString() {
			// Built-in entries show the file name with its first letter capitalised, e.g.
			// "bell.wav" becomes "Bell.wav".
			if (systemFile) {
				StringBuilder buff = new StringBuilder(file.getName());
				buff.replace(0, 1, Character.toUpperCase(buff.charAt(0)) + "");
				return buff.toString();
			} else {
				// User entries show the path, shortened when more than 8 characters come before
				// the name. Example: "/opt/media/sounds/ring.wav" has 26 characters and an
				// 8-character name, so 18 remain, and characters 4 to 16 become "...", giving
				// "/opt.../ring.wav".
				StringBuilder buff = new StringBuilder(file.getPath());
				int filenameLength = file.getName().length();
				int remaining = buff.length() - filenameLength;
				if (remaining > 8) {
					buff.replace(4, remaining - 1, "...");
				}
				return buff.toString();
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			// Two entries are equal only if both path and system flag match, so a browsed file is
			// never merged with a built-in entry of the same path.
			if (!(obj instanceof SoundFile)) 
				return false;
			return obj != null ? this.file.getPath().equals(((SoundFile) obj).file.getPath())
			        && this.systemFile == ((SoundFile) obj).systemFile : false;
		}

		/**
		 * Uses only the path, which stays consistent with equals because equal entries always
		 * share a path.
		 */
		@Override
		public int hashCode() {
			return this.file.getPath().hashCode();
		}
	}

	/**
	 * This method initializes browseSoundBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBrowseSoundBtn() {
		if (browseSoundBtn == null) {
			browseSoundBtn = new JButton();
			browseSoundBtn.setText("...");
			browseSoundBtn.setToolTipText("Browse sound files");
			browseSoundBtn.setPreferredSize(new Dimension(30, 20));
			browseSoundBtn.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// The chooser opens over parent. A file already in the list is selected again
					// instead of being added twice, using SoundFile.equals through getIndexOf.
					int ret = getSoundFileChooser().showOpenDialog(NoteAlarmUI.this.parent);
					if (ret == JFileChooser.APPROVE_OPTION) {
						File file = getSoundFileChooser().getSelectedFile();
						SoundFile sf = new SoundFile(file);
						DefaultComboBoxModel model = (DefaultComboBoxModel) getSoundCbx().getModel();
						int index;
						if ((index = model.getIndexOf(sf)) < 0) {
							getSoundCbx().addItem(sf);
							// A newly added entry is last, so it gets the model size minus one as
							// its index.
							index = model.getSize() -1;
						}
						getSoundCbx().setSelectedIndex(index);
					}
				}
			});
		}
		return browseSoundBtn;
	}

	/**
	 * This method initializes soundFileChooser	
	 * 	
	 * @return javax.swing.JFileChooser	
	 */
	private JFileChooser getSoundFileChooser() {
		if (soundFileChooser == null) {
			soundFileChooser = new JFileChooser();
			// Limited to single regular files accepted by the player's supported-file filter.
			soundFileChooser.setFileFilter(AudioPlayer.getSupportedFileFilter());
			soundFileChooser.setMultiSelectionEnabled(false);
			soundFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		return soundFileChooser;
	}
	
	/**
	 * Only works after the constructor has run, because the player is created in init.
	 */
	public void addAudioPlayerStatusListener (PropertyChangeListener listener) {
		audioPlayer.addPropertyChangeListener("status", listener);
	}
}
