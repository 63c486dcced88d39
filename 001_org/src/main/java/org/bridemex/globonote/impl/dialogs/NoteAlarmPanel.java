/*
 * Shows and edits the alarm settings of one note: on/off, date and time, snooze and auto-stop,
 * alarm sound, rolldown, hide behavior and recurrence. The constructor copies the note's settings
 * into workingDescriptor, builds every widget through lazy getters, loads the fields from that
 * copy and snapshots the result as savedDescriptor. Listeners keep the date spinner and date
 * picker in step, pass enabled states down to dependent controls, and refresh the next-alarm label
 * by copying the form into workingDescriptor and asking AlarmScheduler. applyChanges copies the
 * form again, compares it with the snapshot, writes to the note only on a difference and resets or
 * reschedules snooze state. A SoundPlayer previews the chosen sound, and its "status" event "done"
 * restores the controls.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.Color;
import java.awt.Component;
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
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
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
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.gui.icons.StopIcon;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.AlarmScheduler.AlarmRecurUnit;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.util.ExtFileChooser;
import org.bridemex.globonote.util.OptionPaneDialogs;
import org.bridemex.globonote.util.SoundPlayer;
import org.bridemex.view.WCTimeSpinner;

/**
 * This contains the alarm settings for a note descriptor
 */
public class NoteAlarmPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JCheckBox enableAlarmCheckBox = null;
	private JPanel optionsPanel = null;
	private JSpinner dateSpinner = null;
	private JPanel snoozePanel = null;
	private JCheckBox snoozeCheckBox = null;
	private JSpinner snoozeCountSpinner = null;			// minutes
	private JLabel minutesLabel = null;
	private JPanel autoStopPanel = null;
	private JCheckBox autoStopCheckBox = null;
	private JSpinner autoStopCountSpinner = null;
	private JLabel autoStopUnitLabel = null;
	private JPanel dateTimePanel = null;
	private JPanel alarmOptionsPanel = null;
	private JSpinner timeSpinner = null;
	private JDatePanelImpl datePanel = null;
	private JPanel soundPanel = null;
	private JCheckBox playSoundCheckBox = null;
	private JPanel recurPanel = null;
	private JPanel recurOptionsPanel = null;
	private JCheckBox repeatCheckBox = null;
	private JSpinner repeatCountSpinner = null;	// disabled when the unit is Weekdays or Weekends
	
	private JComboBox repeatUnitCombo = null;
	private JLabel nextAlarmLabel = null;
	private JLabel nextAlarmValueLabel = null;
	private JComboBox soundFileCombo = null;
	private JButton playSoundButton = null;
	private final NoteDescriptor note;					// reference to note so we can update it
	private NoteDescriptor workingDescriptor;			// updated as user modifies settings
	private NoteDescriptor savedDescriptor;			// snapshot so we can tell what user changed
	private JLabel blankLabel = null;
	/**
	 * Created at the end of the constructor; the play button listener and addStatusListener both
	 * use it, so it must exist before either runs.
	 */
	private SoundPlayer soundPlayer;
	/**
	 * The play button tells "play" from "stop" by comparing its current icon to this exact
	 * instance, so the getter must keep returning the same object.
	 */
	private JNextIcon playIcon;
	private StopIcon stopIcon;
	private Window owner = null;
	private JButton browseButton = null;
	private ExtFileChooser fileChooser = null;
	/**
	 * True while initializeFields loads values; the setValue and setSelected calls there fire
	 * change listeners, and this flag keeps refreshNextAlarmText from running against a
	 * half-filled form.
	 */
	private boolean initializing = false;
	private JCheckBox rolldownCheckBox;
	private JPanel whenHidingPanel;
	private JLabel whenHidingLabel;
	private JComboBox onHideCombo;
	
	/**
	 * Constructor
	 * @param descriptor note descriptor to display
	 */
	NoteAlarmPanel(final NoteDescriptor descriptor) {
		super();
		
		// Only a reference is kept; the note itself is not touched until applyChanges copies the
		// edited settings back.
		note = descriptor;
		// All edits from the form go into this private copy first, so the note stays unchanged if
		// applyChanges is never called.
		workingDescriptor = new NoteDescriptor();
		AlarmScheduler.copyAlarmSettings(note, workingDescriptor);
		// initializePanel must run first: building the layout calls every lazy getter, so each
		// widget and its listeners exist before initializeFields sets their values.
		initializePanel();
		initializeFields();
		// Taken after initializeFields has run copyFormToDescriptor, so the baseline holds the
		// form's normalized values (such as a default quarter-hour time or an interval raised to
		// 1) and applyChanges does not report those as user changes.
		savedDescriptor = new NoteDescriptor();
		AlarmScheduler.copyAlarmSettings(workingDescriptor, savedDescriptor);
		// JCheckBox.setSelected does not fire ActionEvents, so the enable checkbox's listener did
		// not run during initializeFields; this call applies its loaded state to the other
		// controls.
		setAlarmControlsEnabled(enableAlarmCheckBox.isSelected());
		soundPlayer = new SoundPlayer();
		// Undoes what the play button did when playback started: restores the play icon and
		// tooltip and re-enables the alarm controls and the enable checkbox.
		soundPlayer.addPropertyChangeListener("status", new PropertyChangeListener() {

			public final void propertyChange(final PropertyChangeEvent event) {
				// Other status values are ignored; only "done" restores the controls.
				if (event.getNewValue().equals("done")) {
					getPlaySoundButton().setIcon(getPlayIcon());
					setAlarmControlsEnabled(true);
					getEnableAlarmCheckBox().setEnabled(true);
					playSoundButton.setToolTipText(Messages.getString("NoteAlarm.playSelectedSoundTooltip"));
				}
			}});
	}

	/**
	 * This method initializes enableAlarmCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getEnableAlarmCheckBox() {
		// The action listener runs only on user clicks, not on setSelected, which is why the
		// constructor applies the loaded state itself.
		if (enableAlarmCheckBox == null) {
			enableAlarmCheckBox = new JCheckBox();
			enableAlarmCheckBox.setText(Messages.getString("NoteAlarm.enableAlarmLabel"));
			enableAlarmCheckBox.addActionListener(new ActionListener() {
				public final void actionPerformed(final ActionEvent event) {
					boolean onOff = enableAlarmCheckBox.isSelected();
					setAlarmControlsEnabled(onOff);
					// Enabling or disabling the alarm can change whether the next alarm can be
					// computed, so the label is refreshed here.
					refreshNextAlarmText();
				}
			});
			
		}
		return enableAlarmCheckBox;
	}
	
	/**
	 * This method initializes dateSpinner to hold alarm date
	 * 	
	 * @return the wiget to pick the alarm date
	 */
	private JSpinner getDateSpinner() {
		if (dateSpinner == null) {
			dateSpinner = new JSpinner(new SpinnerDateModel());
			// Uses the default locale's date pattern, so the spinner shows dates the same way the
			// locale's short date format would.
			String pattern = ((SimpleDateFormat) SimpleDateFormat.getDateInstance()).toPattern();
			JSpinner.DateEditor editor = new JSpinner.DateEditor(dateSpinner, pattern);
			dateSpinner.setEditor(editor);
			// The spinner and the date picker update each other; the round trip stops because a
			// SpinnerDateModel fires no event when handed a value equal to the one it holds.
			dateSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// set datepicker to same date
					((UtilDateModel) getDatePanel().getModel()).setValue((Date) dateSpinner.getValue());
					refreshNextAlarmText();
				}
			});
		}
		return dateSpinner;
	}
	
	/**
	 * This method initializes snoozeCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSnoozeCheckBox() {
		if (snoozeCheckBox == null) {
			snoozeCheckBox = new JCheckBox();
			snoozeCheckBox.setText(Messages.getString("NoteAlarm.enableSnoozeLabel"));
			
			// Selection changes drive the snooze-dependent controls; both "selected" and "enabled"
			// are required, so an unchecked or disabled box turns them all off.
			snoozeCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean onOff = snoozeCheckBox.isSelected() && snoozeCheckBox.isEnabled();
					setSnoozeControlsEnabled(onOff);
				}
			});
			
			// Fires when setAlarmControlsEnabled changes this box's enabled state, so the
			// dependent controls follow even though the selection itself did not change.
			snoozeCheckBox.addPropertyChangeListener("enabled", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					boolean onOff = snoozeCheckBox.isSelected() && snoozeCheckBox.isEnabled();
					setSnoozeControlsEnabled(onOff);
				}
			});

		}
		return snoozeCheckBox;
	}
	
	/**
	 * This method initializes snoozeCountSpinner		
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getSnoozeCountSpinner() {
		if (snoozeCountSpinner == null) {
			snoozeCountSpinner = new JSpinner();
			// Snooze interval in minutes, default 5, allowed 1 to 60 in steps of 1;
			// copyFormToDescriptor stores the value's string form, e.g. "5", as the snooze config.
			SpinnerNumberModel model = new SpinnerNumberModel(5, 1, 60, 1);
			snoozeCountSpinner.setModel(model);
			snoozeCountSpinner.setPreferredSize(new Dimension(40, 20));
		}
		return snoozeCountSpinner;
	}
	
	/**
	 * Initialize auto stop UI
	 */
	private JCheckBox getAutoStopCheckBox() {
		// No listener of its own; its enabled state comes from setSnoozeControlsEnabled and its
		// value is read only in copyFormToDescriptor.
		if (autoStopCheckBox == null) {
			autoStopCheckBox = new JCheckBox();
			autoStopCheckBox.setText(Messages.getString("NoteAlarm.autoStopLabel"));
		}
		return autoStopCheckBox;
	}
	
	/**
	 * Initialize auto stop UI
	 */
	private JSpinner getAutoStopCountSpinner() {
		if (autoStopCountSpinner == null) {
			autoStopCountSpinner = new JSpinner();
			// Default 30, minimum 1, upper bound Integer.MAX_VALUE; copyFormToDescriptor narrows
			// the value to short when storing it.
			SpinnerNumberModel model = new SpinnerNumberModel(30, 1, Integer.MAX_VALUE, 1);
			autoStopCountSpinner.setModel(model);
			autoStopCountSpinner.setPreferredSize(new Dimension(40, 20));
		}
		return autoStopCountSpinner;
	}
	
	// time spinner for picking an alarm time
	private JSpinner getTimeSpinner() {
		if (timeSpinner == null) {
			// Its value is read as a Date in combineDateAndTime, which takes only the time-of-day
			// fields from it.
			timeSpinner = new WCTimeSpinner();
			timeSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					refreshNextAlarmText();
				}
			});
		}
		return timeSpinner;
	}
	
	// datepicker for setting an alarm date
	private JDatePanelImpl getDatePanel() {
		if (datePanel == null) {
			// Starts at the current date; initializeFields replaces it indirectly by setting the
			// date spinner, whose listener pushes the date here.
			datePanel = new JDatePanelImpl(new UtilDateModel(new Date()));
			datePanel.getModel().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// set date spinner to the same date as datepicker
					getDateSpinner().setValue(datePanel.getModel().getValue());
				}
			});
		}
		return datePanel;
	}
	
	// checkbox to enable an alarm sound
	private JCheckBox getPlaySoundCheckBox() {
		if (playSoundCheckBox == null) {
			playSoundCheckBox = new JCheckBox();
			playSoundCheckBox.setText(Messages.getString("NoteAlarm.playSoundDuringAlarmLabel"));
			// Same pattern as the snooze checkbox: the sound combo, play and browse buttons are on
			// only while this box is both selected and enabled.
			playSoundCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean onOff = playSoundCheckBox.isSelected() && playSoundCheckBox.isEnabled();
					setSoundControlsEnabled(onOff);
				}
			});
			// Follows enabled changes made by setAlarmControlsEnabled, which is how the play
			// button gets disabled during playback.
			playSoundCheckBox.addPropertyChangeListener("enabled", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					boolean onOff = playSoundCheckBox.isSelected() && playSoundCheckBox.isEnabled();
					setSoundControlsEnabled(onOff);
				}
			});
		}
		return playSoundCheckBox;
	}
	
	// checkbox to enable note recurrence
	private JCheckBox getRepeatCheckBox() {
		if (repeatCheckBox == null) {
			repeatCheckBox = new JCheckBox();
			repeatCheckBox.setText(Messages.getString("NoteAlarm.repeatAlarmLabel"));
			// Order matters here: setRepeatControlsEnabled enables the count spinner
			// unconditionally, so the next setEnabled call must follow it to turn the spinner back
			// off for Weekdays or Weekends.
			repeatCheckBox.addActionListener(new ActionListener() {
				public final void actionPerformed(final ActionEvent e) {
					// Visibility is set before refreshNextAlarmText because that method does
					// nothing while the value label is hidden.
					setNextAlarmVisible(repeatCheckBox.isSelected());
					boolean onOff = repeatCheckBox.isSelected() && repeatCheckBox.isEnabled();
					setRepeatControlsEnabled(onOff);
					onOff = onOff && isNotWeekdaysOrWeekends();
					getRepeatCountSpinner().setEnabled(onOff);
					refreshNextAlarmText();
				}
			});
			// Mirrors the action listener for enabled changes, but leaves visibility and the label
			// text alone.
			repeatCheckBox.addPropertyChangeListener("enabled", new PropertyChangeListener() {
				public final void propertyChange(final PropertyChangeEvent e) {
					boolean onOff = repeatCheckBox.isSelected() && repeatCheckBox.isEnabled();
					setRepeatControlsEnabled(onOff);
					onOff = onOff && isNotWeekdaysOrWeekends();
					getRepeatCountSpinner().setEnabled(onOff);
				}
			});
		}
		return repeatCheckBox;
	}
	
	// spinner to set unit count for recurrence interval
	private JSpinner getRepeatCountSpinner() {
		if (repeatCountSpinner == null) {
			repeatCountSpinner = new JSpinner();
			// Recurrence interval, default 1, minimum 1; initializeFields raises stored values of
			// 0 or less to 1 to fit this range.
			SpinnerNumberModel model = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
			repeatCountSpinner.setModel(model);
			repeatCountSpinner.setPreferredSize(new Dimension(40, 20));
			repeatCountSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					refreshNextAlarmText();
				}
			});
		}
		return repeatCountSpinner;
	}
	
	// combo to set the recurrence unit
	private JComboBox getRepeatUnitCombo() {
		if (repeatUnitCombo == null) {
			repeatUnitCombo = new JComboBox();
			repeatUnitCombo.setPreferredSize(new Dimension(100, 20));
			// One entry per AlarmRecurUnit constant in declaration order, with the first
			// preselected until initializeFields sets the stored unit.
			for (AlarmRecurUnit unit : AlarmRecurUnit.values()) {
				repeatUnitCombo.addItem(unit);
			}
			repeatUnitCombo.setSelectedIndex(0);
			repeatUnitCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// A combo fires a DESELECTED event for the old item and a SELECTED one for the
					// new item; reacting only to SELECTED refreshes once per change.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// Weekdays and Weekends use no count, so the spinner stays disabled for
						// them even while recurrence is on.
						boolean onOff = repeatCheckBox.isSelected() && repeatCheckBox.isEnabled() && isNotWeekdaysOrWeekends();
						getRepeatCountSpinner().setEnabled(onOff);
						refreshNextAlarmText();
					}
				}
			});

		}
		return repeatUnitCombo;
	}
	
	// combo to pick a sound to play during an alarm.
	// adds the built-in sounds from the sound directory
	private JComboBox getSoundFileCombo() {
		if (soundFileCombo == null) {
			soundFileCombo = new JComboBox();
			soundFileCombo.setPreferredSize(new Dimension(31, 20));
			// Built-in sounds are entries with showNameOnly set, pointing at the named file inside
			// AppPaths.SOUND_DIR.
			for (String name : AlarmScheduler.getSoundFiles()) {
				soundFileCombo.addItem(new SoundFileItem(new File(AppPaths.SOUND_DIR + File.separator + name), true));
			}
		}
		return soundFileCombo;
	}
	
	private JButton getPlaySoundButton() {
		if (playSoundButton == null) {
			playSoundButton = new JButton(getPlayIcon());
			// Width is fixed at 30; the height is forced to 20 except on macOS, where the look and
			// feel's own height is kept.
			Dimension size = playSoundButton.getPreferredSize();
			size.width = 30;
			if (! AppContext.isMacOs()) {
				size.height = 20;
			}
			playSoundButton.setPreferredSize(size);
			playSoundButton.setToolTipText(Messages.getString("NoteAlarm.playSelectedSoundTooltip"));
			playSoundButton.addActionListener(new ActionListener() {
				public final void actionPerformed(final ActionEvent e) {
					// The icon shows the current mode: the play icon means idle, so a click starts
					// playback; any other icon means playing, so a click stops it.
					if (playSoundButton.getIcon() == getPlayIcon()) {
						// start playing the sound
						playSoundButton.setIcon(getStopIcon());
						// Disabling the alarm controls also disables the sound checkbox, whose
						// enabled listener turns off the play button; the two calls after this
						// re-enable the button and its stop icon so playback can be stopped.
						setAlarmControlsEnabled(false);
						getEnableAlarmCheckBox().setEnabled(false);
						getPlaySoundButton().setEnabled(true);
						getStopIcon().setEnabled(true);
						playSoundButton.setToolTipText(Messages.getString("NoteAlarm.stopPlayingTooltip"));
						// Every combo entry is a SoundFileItem, built here or in initializeFields
						// and the browse listener.
						SoundFileItem file = (SoundFileItem) getSoundFileCombo().getSelectedItem();
						try {
							soundPlayer.play(file.file);
						} catch (UnsupportedAudioFileException x) {
							OptionPaneDialogs.showMessage(owner, Messages.getString("NoteAlarm.fileNotSupportedWarningMessage"),
									Messages.getString("NoteAlarm.failedToPlayWarningTitle"), JOptionPane.ERROR_MESSAGE, true);
							// failed to play sound...
							playSoundButton.setIcon(getPlayIcon());
							setAlarmControlsEnabled(true);
							getEnableAlarmCheckBox().setEnabled(true);
							playSoundButton.setToolTipText(Messages.getString("NoteAlarm.playSelectedSoundTooltip"));
						} catch (Exception x) {
							OptionPaneDialogs.showMessage(owner, Messages.format("NoteAlarm.cannotPlaySelectedFileWarningMessage",
									x.getMessage()), Messages.getString("NoteAlarm.failedToPlayWarningTitle"), JOptionPane.ERROR_MESSAGE,
									true);
							// failed to play sound...
							playSoundButton.setIcon(getPlayIcon());
							setAlarmControlsEnabled(true);
							getEnableAlarmCheckBox().setEnabled(true);
							playSoundButton.setToolTipText(Messages.getString("NoteAlarm.playSelectedSoundTooltip"));
						}
					} else {
						// stop playing the sound
						soundPlayer.stop();
						soundPlayer.stop();
					}
				}
			});
		}
		return playSoundButton;
	}

	/**
	 * Hide or unhide next alarm time
	 * @param b true to show, false to hide
	 */
	private void setNextAlarmVisible(final boolean b) {
		// Visibility also gates refreshNextAlarmText, which only computes text while the value
		// label is visible.
		getNextAlarmLabel().setVisible(b);
		getNextAlarmValueLabel().setVisible(b);
	}

	/**
	 * Enable or disable next alarm time
	 * @param b true to enable, false to disable
	 */
	private void setNextAlarmEnabled(final boolean b) {
		getNextAlarmLabel().setEnabled(b);
		getNextAlarmValueLabel().setEnabled(b);
	}

	/**
	 * This method initializes nextAlarmLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getNextAlarmLabel() {
		if (nextAlarmLabel == null) {
			nextAlarmLabel = new JLabel();
			nextAlarmLabel.setText(Messages.getString("NoteAlarm.nextAlarmMessage"));
		}
		return nextAlarmLabel;
	}

	/**
	 * This method initializes nextAlarmValueLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getNextAlarmValueLabel() {
		if (nextAlarmValueLabel == null) {
			// Starts empty; its text is set only by refreshNextAlarmText.
			nextAlarmValueLabel = new JLabel();
		}
		return nextAlarmValueLabel;
	}
	
	/**
	 * This method initializes autoStopUnitLabel
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getAutoStopUnitLabel() {
		if (autoStopUnitLabel == null) {
			autoStopUnitLabel = new JLabel();
			autoStopUnitLabel.setText(Messages.getString("NoteAlarm.autoStopUnitLabel"));
		}
		return autoStopUnitLabel;
	}
	
	/**
	 * This method initializes minutesLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getMinutesLabel() {
		if (minutesLabel == null) {
			minutesLabel = new JLabel();
			minutesLabel.setText(Messages.getString("NoteAlarm.minutesLabel"));
		}
		return minutesLabel;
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

	// enable or disable all of the alarm controls based on enableAlarmCheckBox state
	private void setAlarmControlsEnabled(final boolean b) {
		// The snooze, sound and repeat checkboxes pass this change on to their own dependent
		// controls through their "enabled" listeners, so those are not listed here.
		getDatePanel().setEnabled(b);
		getDateSpinner().setEnabled(b);
		getTimeSpinner().setEnabled(b);
		getSnoozeCheckBox().setEnabled(b);
		getPlaySoundCheckBox().setEnabled(b);
		getRepeatCheckBox().setEnabled(b);
		setNextAlarmEnabled(b);
		// The rolldown checkbox, hide label and hide combo have no listeners; the label and combo
		// start disabled and are enabled only through this method.
		getRolldownCheckBox().setEnabled(b);
		getWhenHidingLabel().setEnabled(b);
		getOnHideCombo().setEnabled(b);
	}

	// enable or disable the controls associated with a repeating note
	private void setRepeatControlsEnabled(final boolean b) {
		// Enables the count spinner regardless of unit; callers that care about Weekdays or
		// Weekends disable it again afterwards.
		getRepeatCountSpinner().setEnabled(b);
		getRepeatUnitCombo().setEnabled(b);
		setNextAlarmEnabled(b);
	}

	// enable or disable the alarm sound controls
	private void setSoundControlsEnabled(final boolean b) {
		getSoundFileCombo().setEnabled(b);
		getPlaySoundButton().setEnabled(b);
		getStopIcon().setEnabled(b);
		getBrowseButton().setEnabled(b);
	}

	/**
	 * Enable and disable all the snooze controls based on the status of the snooze option
	 * 
	 * @param b true to enable snooze controls, false to disable them all
	 */
	private void setSnoozeControlsEnabled(final boolean b) {
		// Called from the snooze checkbox listeners and initializeFields; the auto-stop checkbox
		// has no listener, so its spinner and label follow snooze rather than its own state.
		getAutoStopCheckBox().setEnabled(b);
		getAutoStopCountSpinner().setEnabled(b);
		getAutoStopUnitLabel().setEnabled(b);
		getSnoozeCountSpinner().setEnabled(b);
		getMinutesLabel().setEnabled(b);
	}

	// calculate and display the next scheduled alarm, if recurrence is on
	private void refreshNextAlarmText() {
		// Does nothing while recurrence is off (the label is hidden) or while initializeFields is
		// loading values.
		if (getNextAlarmValueLabel().isVisible() && ! initializing) {
			Date alarmTime = combineDateAndTime();
			// get the alarm settings from the UI
			copyFormToDescriptor(workingDescriptor);
			// compute the time of the next occurrence of a recurring alarm
			Date next = AlarmScheduler.computeNextAlarm(workingDescriptor.getAlarmInfo(), alarmTime);
			if (next != null) {
				// Formats with the default locale, full date style and short time style.
				getNextAlarmValueLabel().setText(SimpleDateFormat.getDateTimeInstance(
						SimpleDateFormat.FULL, SimpleDateFormat.SHORT).format(next));
			} else {
				// Once hidden here, refresh keeps returning early, so the row reappears only when
				// the repeat checkbox is clicked again or the panel is reloaded.
				setNextAlarmVisible(false);
                if (getRepeatCheckBox().isSelected()) {
                    Logger log = Logger.getLogger(NoteAlarmPanel.class);
                    log.warn("Cannot display next alarm time for note " + note.getId() + " alarm time on " + alarmTime);
                }
			}
		}
	}

	// merge selected date and time and return the composite
	private Date combineDateAndTime() {
		// The date comes from the date spinner and the time from the time spinner. Example: date
		// spinner on some day at 09:00, time spinner at 3:30:00 PM; HOUR becomes 3 and AM_PM
		// becomes PM, giving that day at 15:30:00. Milliseconds stay as they were in the date
		// spinner's value.
		Date date = (Date) getDateSpinner().getValue();
		Calendar alarmDate = Calendar.getInstance();
		alarmDate.setTime(date);

		Date time = (Date) getTimeSpinner().getValue();
		Calendar alarmTime = Calendar.getInstance();
		alarmTime.setTime(time);

		alarmDate.set(Calendar.HOUR, alarmTime.get(Calendar.HOUR));
		alarmDate.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
		alarmDate.set(Calendar.SECOND, alarmTime.get(Calendar.SECOND));
		alarmDate.set(Calendar.AM_PM, alarmTime.get(Calendar.AM_PM));
		return alarmDate.getTime();
	}
	
	/**
	 * Parent window for the error dialogs and the file chooser; null until this is called.
	 */
	public final void setOwner(final Window o) {
		owner = o;
	}
	
	// copy the UI settings to the note if the user changed anything; returns true if there were changes
	public final boolean applyChanges() {
		// Refreshes workingDescriptor so the comparison below sees the current form.
		copyFormToDescriptor(workingDescriptor);
		// Rolldown and hide behavior are read through separate AlarmScheduler calls and compared
		// on their own; if they and the AlarmInfo all match the snapshot, the note is left as it
		// was.
		if (workingDescriptor.getAlarmInfo().equals(savedDescriptor.getAlarmInfo())
				&& (AlarmScheduler.isRolldownOnAlarm(workingDescriptor) == AlarmScheduler.isRolldownOnAlarm(savedDescriptor))
				&& (AlarmScheduler.getHideBehavior(workingDescriptor) == AlarmScheduler.getHideBehavior(savedDescriptor))) {
			return false;
		}

		// Guarantees the note has an AlarmInfo before the settings are copied into it.
		AlarmInfo info = note.getAlarmInfo();
		if (info == null) {
			info = new AlarmInfo();
			note.setAlarmInfo(info);
		}
		// From here on the note holds the new settings; the branches below only adjust its runtime
		// snooze and alarm state.
		AlarmScheduler.copyAlarmSettings(workingDescriptor, note);
		
		// Null-aware comparison of next alarm times: both null means unchanged, exactly one null
		// means changed, otherwise equals decides.
		boolean alarmTimeChanged = workingDescriptor.getAlarmInfo().getNextAlarmTime() == null
				? savedDescriptor.getAlarmInfo().getNextAlarmTime() != null
				: ! workingDescriptor.getAlarmInfo().getNextAlarmTime().equals(
						savedDescriptor.getAlarmInfo().getNextAlarmTime());
		if (alarmTimeChanged) {
			// user changed the alarm time and/or date, reset everything
			AlarmScheduler.clearActionRequired(note);
			note.getAlarmInfo().setNextSnoozeTime(null);
			note.getAlarmInfo().setMissedAlarmCount((short) 0);
			note.getAlarmInfo().setSnoozeCount((short) 0);
		} else {
			// Runs only when the alarm time is unchanged; snooze counts as changed if it was
			// switched on or off or its config string (the minutes) differs.
			if (workingDescriptor.getAlarmInfo().isSnoozeOn() != savedDescriptor.getAlarmInfo()
					.isSnoozeOn()
					|| !workingDescriptor.getAlarmInfo().getSnoozeConfig().equals(savedDescriptor
							.getAlarmInfo().getSnoozeConfig())) {
				// snooze settings changed
				if (!workingDescriptor.getAlarmInfo().isSnoozeOn()) {
					note.getAlarmInfo().setNextSnoozeTime(null);
					note.getAlarmInfo().setSnoozeCount((short) 0);
				} else {
					// user enabled snooze or changed the snooze interval - schedule a new snooze
					if (AlarmScheduler.isActionRequired(note)) {
						Date d = new Date();
						d = AlarmScheduler.computeSnoozeTime(note.getAlarmInfo(), d);
						note.getAlarmInfo().setNextSnoozeTime(d);
					}
				}
			} else if (workingDescriptor.getAlarmInfo().isAutoStopSnoozeOn() != savedDescriptor.getAlarmInfo()
					.isAutoStopSnoozeOn()
					|| workingDescriptor.getAlarmInfo().getAutoStopSnoozeCount() != savedDescriptor
							.getAlarmInfo().getAutoStopSnoozeCount()) {
				// auto stop snooze settings changed
				AlarmInfo info2 = workingDescriptor.getAlarmInfo();
				if (!info2.isAutoStopSnoozeOn()) {
                    // resume snoozing if it had started and was stopped
                    if (info2.getSnoozeCount() > 0 && info2.getNextSnoozeTime() == null) {
                        Date d = AlarmScheduler.computeSnoozeTime(note.getAlarmInfo(), new Date());
                        note.getAlarmInfo().setNextSnoozeTime(d);                    
                    }   
				} else {
					// if the new auto stop count is lower than the old one and has already been
					// reached, stop snoozing, or if the new auto stop count is higher than the old one
					// and the snooze count is below it, snooze again
					short oldSnoozeCount = savedDescriptor.getAlarmInfo().getSnoozeCount();
					short oldStopCount = savedDescriptor.getAlarmInfo().getAutoStopSnoozeCount();
					// ensure there was at least one snooze
					if (oldSnoozeCount != 0) {
						// if the new count is less than the old stop count and not above the old snooze count, stop snoozing
						if (info2.getAutoStopSnoozeCount() < oldStopCount) {
							if ( info2.getAutoStopSnoozeCount() <= oldSnoozeCount) {
								note.getAlarmInfo().setNextSnoozeTime(null);
							}
						}
						// if the new count is > old and the note count < new count, snooze again
						else if ((info2.getAutoStopSnoozeCount() > oldStopCount)
								&& (oldSnoozeCount >= oldStopCount)
								&& (oldSnoozeCount < info2.getAutoStopSnoozeCount())) {
							Date d = AlarmScheduler.computeSnoozeTime(note.getAlarmInfo(),
									new Date());
							note.getAlarmInfo().setNextSnoozeTime(d);
						}
					}
				}
			}
		}
		// True tells the caller the note was modified.
		return true;
	}

	/**
	 * Initialize all the fields based on the selected note's current alarm info
	 */
	private void initializeFields() {
		// INITIALIZE ALARM CONTROLS
		initializing = true;
        // get alarm info from copy of descriptor we are building up
		AlarmInfo info = workingDescriptor.getAlarmInfo();
		// A note without alarm info is shown with a fresh default AlarmInfo.
		if (info == null) {
			info = new AlarmInfo();
			workingDescriptor.setAlarmInfo(info);
		}
        // check if alarm is on
		boolean onOff = info.isAlarmOn();
		// Sets only the selection; the constructor applies the enabled state because setSelected
		// fires no ActionEvent.
		getEnableAlarmCheckBox().setSelected(onOff);
		
		// construct a date to display in alarm date spinner.  Initialize with next alarm time.  If next
		// alarm time is not set (non repeating notes), use last alarm time.  If that is null too use
		// the next quarter hour
		Date alarmTime = info.getNextAlarmTime();
		// Rounds up to the next quarter hour with seconds and milliseconds zeroed. Example: 10:07
		// gives a delta of 8 and 10:15; 10:50 gives 10 and 11:00. An exact quarter moves on, so
		// 10:15 gives 10:30.
		if (alarmTime == null) {
			alarmTime = info.getLastAlarmTime();
			if (alarmTime == null) {
				Calendar alarmTimeCalendar = Calendar.getInstance();
				int mins = alarmTimeCalendar.get(Calendar.MINUTE);
				int delta = 0;
				if (mins < 15) {
					delta = 15 - mins;
				} else if (mins < 30) {
					delta = 30 - mins;
				} else if (mins < 45) {
					delta = 45 - mins;
				} else {
					delta = 60 - mins;
				}
				alarmTimeCalendar.add(Calendar.MINUTE, delta);
				alarmTimeCalendar.set(Calendar.SECOND, 0);
				alarmTimeCalendar.set(Calendar.MILLISECOND, 0);
				alarmTime = alarmTimeCalendar.getTime();
			} else if (info.isRecurOn()) {
				// recurring alarms have no next alarm set.  Compute next alarm from last alarm time with this info
				alarmTime = AlarmScheduler.computeNextAlarm(info, info.getLastAlarmTime());
			}
		}

		// show the alarm date and time
		getDateSpinner().setValue(alarmTime);
		getTimeSpinner().setValue(alarmTime);
		
		// initialize snooze
		onOff = info.isSnoozeOn();
		getSnoozeCheckBox().setSelected(onOff);
		// Called directly because setSelected fires no item event when the selection is already at
		// the loaded value, so the listener would not run.
		setSnoozeControlsEnabled(onOff);
		int snoozeMinutes = AlarmScheduler.getSnoozeMinutes(info);
		getSnoozeCountSpinner().setValue(snoozeMinutes);
		
		// initialize auto stop
		boolean autoStopOnOff = info.isAutoStopSnoozeOn();
		getAutoStopCheckBox().setSelected(autoStopOnOff);
		int autoStopSnoozeCount = info.getAutoStopSnoozeCount();
		getAutoStopCountSpinner().setValue(autoStopSnoozeCount);
		
		// initialize alarm sound
		onOff = info.isAlarmSoundOn();
		getPlaySoundCheckBox().setSelected(onOff);
		// Called directly for the same reason as the snooze controls above.
		setSoundControlsEnabled(onOff);
		String soundFileName = info.getAlarmSoundFile();
		// built-in sounds are stored by name only and shown by name
		if (AlarmScheduler.getSoundFiles().contains(soundFileName)) {
			getSoundFileCombo().setSelectedItem(new SoundFileItem(
					AlarmScheduler.findAlarmSoundFile(soundFileName), true));
		} else {
			// it's a path specification to a user-selected sound file
			getSoundFileCombo().addItem(new SoundFileItem(AlarmScheduler.findAlarmSoundFile(soundFileName)));
			getSoundFileCombo().setSelectedIndex(getSoundFileCombo().getModel().getSize() - 1);
		}
		
		// initialize rolldown and hide behavior
		boolean rolldown = AlarmScheduler.isRolldownOnAlarm(workingDescriptor);
		getRolldownCheckBox().setSelected(rolldown);
		short hide = AlarmScheduler.getHideBehavior(workingDescriptor);
		// The hide combo has three entries, so stored values outside 0 to 2 fall back to the
		// first.
		if ((hide < 0) || (hide > 2)) hide = 0;
		getOnHideCombo().setSelectedIndex(hide);
		
		// initialize recurrence
		onOff = info.isRecurOn();
		getRepeatCheckBox().setSelected(onOff);
		setRepeatControlsEnabled(onOff);
		setNextAlarmVisible(onOff);
		int interval = AlarmScheduler.getRecurrenceInterval(info);
		// Keeps the value inside the spinner's minimum of 1.
		if (interval <= 0) {
			interval = 1;
		}
		getRepeatCountSpinner().setValue(interval);
		AlarmRecurUnit unit = AlarmScheduler.getRecurrenceUnit(info);
		// Hours is the default unit when none is stored.
		if (unit == null) {
			unit = AlarmRecurUnit.Hours;
		}
		getRepeatUnitCombo().setSelectedItem(unit);		
		// copy the settings to the working descriptor
		copyFormToDescriptor(workingDescriptor);		
		
		initializing = false;
		
		refreshNextAlarmText();
	}

	private JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton();
			browseButton.setText("...");
			browseButton.setToolTipText(Messages.getString("NoteAlarm.browseSoundTooltip"));
			Dimension size = browseButton.getPreferredSize();
			size.width = 30;
			if (! AppContext.isMacOs()) {
				size.height = 20;
			}
			browseButton.setPreferredSize(size);
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Modal dialog parented to owner; nothing happens unless the user approves a
					// file.
					int ret = getFileChooser().showOpenDialog(owner);
					if (ret == JFileChooser.APPROVE_OPTION) {
						File file = getFileChooser().getSelectedFile();
						// User-chosen files are shown by abbreviated path and stored by full path.
						SoundFileItem item = new SoundFileItem(file);
						int index = -1;
						// reuse the entry if the file is already in the list
						DefaultComboBoxModel model = (DefaultComboBoxModel) getSoundFileCombo().getModel();
						// getIndexOf uses SoundFileItem.equals, so choosing the same file again
						// selects the existing entry instead of adding a duplicate.
						if ((index = model.getIndexOf(item)) < 0) {
							getSoundFileCombo().addItem(item);
							index = model.getSize() - 1;
						}
						getSoundFileCombo().setSelectedIndex(index);
					}
				}
			});
		}
		return browseButton;
	}
	
	private ExtFileChooser getFileChooser() {
		if (fileChooser == null) {
			// Built once and reused, so it reopens in the last folder it showed; only single files
			// matching SoundPlayer's sound filter can be picked.
			fileChooser = new ExtFileChooser();
			fileChooser.setFileFilter(SoundPlayer.getSoundFileFilter());
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setAlwaysOnTop(true);
		}
		return fileChooser;
	}

	/**
	 * Add a property change listener that listens for the status change to DONE when the sound
	 * finishes playing.
	 * @param l listener to add
	 */
	public final void addStatusListener(final PropertyChangeListener l) {
		// Lets the owner react when preview playback finishes, alongside the panel's own "done"
		// listener.
		soundPlayer.addPropertyChangeListener("status", l);
	}
	
	/**
	 * Combo entry pairing a sound file with how to show and store it: built-in sounds by name,
	 * user files by path.
	 */
	final class SoundFileItem {
		final File file;
		final boolean showNameOnly;  // show only name if true
		public SoundFileItem(final File f) {
			this(f, false);
		}

		public SoundFileItem(final File f, final boolean b) {
			file = f;
			showNameOnly = b;
		}

		public final String toString() {
			if (showNameOnly) {
				// Capitalizes the first character of the file name, e.g. "bell.wav" becomes
				// "Bell.wav".
				StringBuilder buf = new StringBuilder(file.getName());
				buf.replace(0, 1, new StringBuilder().append(Character.toUpperCase(buf.charAt(0))).toString());
				return buf.toString();
			} else {
				StringBuilder pathBuf = new StringBuilder(file.getPath());
				// pathLen is the length of the directory part including its trailing separator. If
				// it exceeds 8, the middle is replaced by "...", keeping the first four characters
				// and the last separator. Example: "/opt/sounds/a.wav" has pathLen 12, so
				// characters 4 to 10 are replaced and it shows "/opt.../a.wav".
				int nameLen = file.getName().length();
				int pathLen = pathBuf.length() - nameLen;
				if (pathLen > 8) {
					pathBuf.replace(4, pathLen - 1, "...");
				}
				return pathBuf.toString();
			}
		}

		/**
		 * Two items are equal when their path strings and showNameOnly flags match, so a built-in
		 * entry and a user entry for the same file are distinct.
		 */
		public final boolean equals(final Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof SoundFileItem)) {
				return false;
			}
			if (o != null) {
				if (file.getPath().equals(((SoundFileItem) o).file.getPath())
						&& (showNameOnly == ((SoundFileItem) o).showNameOnly)) {
					return true;
				}
				return false;
			}
			return false;
		}

		/**
		 * Uses only the path, which stays consistent with equals because equal items share a path.
		 */
		public final int hashCode() {
			return file.getPath().hashCode();
		}
	}
	
	/**
	 * Copy the settings from the UI to a note descriptor
	 * 
	 * @param desc descriptor to copy to
	 */
	private void copyFormToDescriptor(final NoteDescriptor desc) {
		AlarmInfo info = desc.getAlarmInfo();
		info.setAlarmOn(getEnableAlarmCheckBox().isSelected());
		Date date = combineDateAndTime();
		// First and next alarm times are overwritten with the form's date-time unless it equals
		// the stored last alarm time, in which case the existing values are kept.
		if ((info.getLastAlarmTime() == null) || ! info.getLastAlarmTime().equals(date)) {
			info.setFirstAlarmTime(date);
			info.setNextAlarmTime(date);
		}
		info.setSnoozeOn(getSnoozeCheckBox().isSelected());
		// The snooze minutes are stored as their string form.
		info.setSnoozeConfig(getSnoozeCountSpinner().getValue().toString());
		info.setAutoStopSnoozeOn(getAutoStopCheckBox().isSelected());
		// The spinner holds an Integer; it is narrowed to short for storage.
		info.setAutoStopSnoozeCount((short) ((Integer) getAutoStopCountSpinner().getValue()).intValue());
		SoundFileItem item = (SoundFileItem) getSoundFileCombo().getSelectedItem();
		String fileName = "";
		// Built-in sounds are stored by file name alone and user files by full path, matching how
		// initializeFields looks them up.
		if (item.showNameOnly) {
			// it's a built-in sound name, not a path
			fileName = item.file.getName();
		} else {
			fileName = item.file.getPath();
		}
		info.setAlarmSoundOn(getPlaySoundCheckBox().isSelected());
		info.setAlarmSoundFile(fileName);
		// set the recurrence info
		boolean onOff = getRepeatCheckBox().isSelected();
		AlarmRecurUnit unit = (AlarmRecurUnit) getRepeatUnitCombo().getSelectedItem();
		int interval = ((Integer) getRepeatCountSpinner().getValue()).intValue();
		// Interval and unit are passed through even when recurrence is off, so they are stored
		// with the on/off flag.
		AlarmScheduler.setRecurrence(info, onOff, unit, interval);
		AlarmScheduler.setRolldownOnAlarm(desc, getRolldownCheckBox().isSelected());
		// The hide behavior is stored as the combo index, 0 to 2, in the order of the combo's
		// entries.
		AlarmScheduler.setHideBehavior(desc, (short) getOnHideCombo().getSelectedIndex());
	}
	
	/**
	 * No listener; its value is read only in copyFormToDescriptor and applyChanges.
	 */
	private JCheckBox getRolldownCheckBox() {
		if (rolldownCheckBox == null) {
			rolldownCheckBox = new JCheckBox(Messages.getString("NoteAlarm.rolldownOnAlarm.text"));
			rolldownCheckBox.setToolTipText(Messages.getString("NoteAlarm.rolldownOnAlarm.tooltip"));
		}
		return rolldownCheckBox;
	}

	// combo to choose what happens when an alarm note is hidden; shows a tooltip per entry
    private JComboBox getOnHideCombo() {
		if (onHideCombo == null) {
			onHideCombo = new JComboBox();
			// Starts disabled; setAlarmControlsEnabled turns it on when the alarm is enabled.
			onHideCombo.setEnabled(false);
			onHideCombo.setModel(new DefaultComboBoxModel(new String[] {
					Messages.getString("NoteAlarm.onHideAskStatus.text"),
					Messages.getString("NoteAlarm.onHideMarkCompleted.text"),
					Messages.getString("NoteAlarm.onHideJustHide.text") }));
			// The tooltips are in the same order as the three entries. The list's tooltip is set
			// to the highlighted entry's text and cleared for other cells. Index is -1 when
			// painting the closed combo's own value, and Math.max maps that to the first tooltip.
			onHideCombo.setRenderer(new DefaultListCellRenderer() {
				private String[] tooltips = { Messages.getString("NoteAlarm.onHideAskStatus.tooltip"), 
						Messages.getString("NoteAlarm.onHideMarkCompleted.tooltip"), 
						Messages.getString("NoteAlarm.onHideJustHide.tooltip") };
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					JComponent renderer = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (isSelected) {
						list.setToolTipText(tooltips[Math.max(index, 0)]);
					} else {
						list.setToolTipText("");
					}
					return renderer;
				}
				
			});
			onHideCombo.setSelectedIndex(0);
		}
		return onHideCombo;
	}

	private JLabel getWhenHidingLabel() {
		if (whenHidingLabel == null) {
			whenHidingLabel = new JLabel(Messages.getString("NoteAlarm.whenHidingAlarm.text"));
			// Starts disabled like the hide combo and is enabled with it by
			// setAlarmControlsEnabled.
			whenHidingLabel.setEnabled(false);
			whenHidingLabel.setToolTipText(Messages.getString("NoteAlarm.whenHidingAlarm.tooltip"));
		}
		return whenHidingLabel;
	}

	/**
	 * Check if the current period for the note's recurrence is Weekdays or Weekends
	 * 
	 * @return false if the period is Weekdays or Weekends, true otherwise
	 */
	private boolean isNotWeekdaysOrWeekends() {
		boolean b = true;
		AlarmRecurUnit unit = (AlarmRecurUnit) getRepeatUnitCombo().getSelectedItem();
		if ((unit == AlarmRecurUnit.Weekdays) || (unit == AlarmRecurUnit.Weekends)) {
			b = false;
		}
		return b;
	}
	/**
	 * Date and time on the left and the options box on the right with a 15 pixel gap share the top
	 * row; the recurrence box spans both columns below and takes the extra height.
	 */
	private JPanel getOptionsPanelInternal() {
		if (optionsPanel == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints6.insets = new Insets(14, 0, 0, 0);
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 1;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.weighty = 1.0D;
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints31.weightx = 0.5D;
			gridBagConstraints31.fill = GridBagConstraints.BOTH;
			gridBagConstraints31.weighty = 0.0D;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.weightx = 0.5D;
			gridBagConstraints4.insets = new Insets(0, 15, 0, 0);
			gridBagConstraints4.weighty = 0.0D;
			optionsPanel = new JPanel();
			optionsPanel.setLayout(new GridBagLayout());
			optionsPanel.add(getDateTimePanel(), gridBagConstraints31);
			optionsPanel.add(getAlarmOptionsPanel(), gridBagConstraints4);
			optionsPanel.add(getRecurPanel(), gridBagConstraints6);
		}
		return optionsPanel;
	}

	/**
	 * This method initializes dateTimePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDateTimePanel() {
		// The date spinner stretches across the first column with the time spinner beside it; the
		// date picker sits below, spanning both.
		if (dateTimePanel == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(0, 0, 0, 0);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.NORTH;
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.insets = new Insets(8, 0, 0, 0);
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.weighty = 0.0D;
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.insets = new Insets(0, 0, 0, 6);
			gridBagConstraints3.gridy = 0;
			dateTimePanel = new JPanel();
			dateTimePanel.setLayout(new GridBagLayout());
			dateTimePanel.add(getDateSpinner(), gridBagConstraints3);
			dateTimePanel.add(getTimeSpinner(), gridBagConstraints5);
			dateTimePanel.add(getDatePanel(), gridBagConstraints2);
		}
		return dateTimePanel;
	}

	/**
	 * This method initializes alarmOptionsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAlarmOptionsPanel() {
		// Rows from top: snooze, auto-stop indented 20 pixels, sound, rolldown, then the hide row;
		// the last row's weight of 1 absorbs extra height.
		if (alarmOptionsPanel == null) {
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 0;
			gridBagConstraints41.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints41.anchor = GridBagConstraints.WEST;
			gridBagConstraints41.insets = new Insets(4, 0, 5, 0);
			gridBagConstraints41.gridy = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridwidth = 1;
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.insets = new Insets(2, 20, 5, 0);
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.gridwidth = 1;
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.weightx = 1.0D;
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			alarmOptionsPanel = new JPanel();
			GridBagLayout gbl_alarmOptionsPanel = new GridBagLayout();
			gbl_alarmOptionsPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0};
			gbl_alarmOptionsPanel.columnWeights = new double[]{1.0};
			alarmOptionsPanel.setLayout(gbl_alarmOptionsPanel);
			alarmOptionsPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.getString("NoteAlarm.optionTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			alarmOptionsPanel.add(getSnoozePanel(), gridBagConstraints8);
			alarmOptionsPanel.add(getAutoStopPanel(), gridBagConstraints3);
			alarmOptionsPanel.add(getSoundPanel(), gridBagConstraints41);
			GridBagConstraints gbc_chckbxRollDownOn = new GridBagConstraints();
			gbc_chckbxRollDownOn.insets = new Insets(0, 0, 5, 0);
			gbc_chckbxRollDownOn.anchor = GridBagConstraints.WEST;
			gbc_chckbxRollDownOn.gridx = 0;
			gbc_chckbxRollDownOn.gridy = 3;
			alarmOptionsPanel.add(getRolldownCheckBox(), gbc_chckbxRollDownOn);
			
			GridBagConstraints gbc_whenHidingPnale = new GridBagConstraints();
			gbc_whenHidingPnale.anchor = GridBagConstraints.WEST;
			gbc_whenHidingPnale.fill = GridBagConstraints.BOTH;
			gbc_whenHidingPnale.gridx = 0;
			gbc_whenHidingPnale.gridy = 4;
			alarmOptionsPanel.add(getWhenHidingPnale(), gbc_whenHidingPnale);
		}
		return alarmOptionsPanel;
	}

	/**
	 * The label sits on the left and the combo fills the remaining width through the column weight
	 * of 1.
	 */
	private JPanel getWhenHidingPnale() {
		if (whenHidingPanel == null) {
			whenHidingPanel = new JPanel();
			GridBagLayout gbl_whenHidingPanel = new GridBagLayout();
			gbl_whenHidingPanel.columnWidths = new int[]{0, 0, 0};
			gbl_whenHidingPanel.rowHeights = new int[]{0, 0};
			gbl_whenHidingPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
			gbl_whenHidingPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			whenHidingPanel.setLayout(gbl_whenHidingPanel);
			GridBagConstraints gbc_whenHidingLabel = new GridBagConstraints();
			gbc_whenHidingLabel.insets = new Insets(0, 0, 0, 5);
			gbc_whenHidingLabel.anchor = GridBagConstraints.EAST;
			gbc_whenHidingLabel.gridx = 0;
			gbc_whenHidingLabel.gridy = 0;
			whenHidingPanel.add(getWhenHidingLabel(), gbc_whenHidingLabel);
			GridBagConstraints gbc_onHideCombo = new GridBagConstraints();
			gbc_onHideCombo.fill = GridBagConstraints.HORIZONTAL;
			gbc_onHideCombo.gridx = 1;
			gbc_onHideCombo.gridy = 0;
			whenHidingPanel.add(getOnHideCombo(), gbc_onHideCombo);
		}
		return whenHidingPanel;
	}
	
	/**
	 * This method initializes snoozePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSnoozePanel() {
		// One row: checkbox, minutes spinner and unit label; the label's weight pushes the row to
		// the left.
		if (snoozePanel == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints2.weightx = 1.0D;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			snoozePanel = new JPanel();
			snoozePanel.setLayout(new GridBagLayout());
			snoozePanel.add(getSnoozeCheckBox(), gridBagConstraints);
			snoozePanel.add(getSnoozeCountSpinner(), gridBagConstraints1);
			snoozePanel.add(getMinutesLabel(), gridBagConstraints2);
		}
		return snoozePanel;
	}

	/**
	 * One row: checkbox, count spinner and unit label; the label's weight keeps the row packed to
	 * the left.
	 */
	private JPanel getAutoStopPanel() {
		if (autoStopPanel == null) {
			GridBagConstraints gbc_autoStopUnitLabel = new GridBagConstraints();
			gbc_autoStopUnitLabel.weightx = 1.0;
			gbc_autoStopUnitLabel.insets = new Insets(0, 4, 0, 0);
			gbc_autoStopUnitLabel.anchor = GridBagConstraints.WEST;
			GridBagConstraints gbc_autoStopCountSpinner = new GridBagConstraints();
			gbc_autoStopCountSpinner.gridx = 1;
			gbc_autoStopCountSpinner.gridy = 0;
			GridBagConstraints gbc_autoStopCheckBox = new GridBagConstraints();
			gbc_autoStopCheckBox.gridwidth = 1;
			gbc_autoStopCheckBox.fill = GridBagConstraints.NONE;
			gbc_autoStopCheckBox.anchor = GridBagConstraints.WEST;
			autoStopPanel = new JPanel();
			autoStopPanel.setLayout(new GridBagLayout());
			autoStopPanel.add(getAutoStopCheckBox(), gbc_autoStopCheckBox);
			autoStopPanel.add(getAutoStopCountSpinner(), gbc_autoStopCountSpinner);
			autoStopPanel.add(getAutoStopUnitLabel(), gbc_autoStopUnitLabel);
		}
		return autoStopPanel;
	}
	/**
	 * The checkbox spans the first row; below it the sound combo, indented 20 pixels, stretches,
	 * followed by the play and browse buttons.
	 */
	private JPanel getSoundPanel() {
		if (soundPanel == null) {
			GridBagConstraints gridBagConstraints54 = new GridBagConstraints();
			gridBagConstraints54.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints54.gridx = 2;
			gridBagConstraints54.insets = new Insets(0, 1, 4, 0);
			gridBagConstraints54.gridy = 1;
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.gridx = 1;
			gridBagConstraints51.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints51.insets = new Insets(0, 2, 4, 0);
			gridBagConstraints51.gridy = 1;
			GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
			gridBagConstraints52.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints52.gridy = 1;
			gridBagConstraints52.weightx = 1.0D;
			gridBagConstraints52.insets = new Insets(0, 20, 4, 0);
			gridBagConstraints52.anchor = GridBagConstraints.WEST;
			gridBagConstraints52.gridx = 0;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.weightx = 0.0D;
			gridBagConstraints5.gridwidth = 3;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;

			soundPanel = new JPanel();
			soundPanel.setLayout(new GridBagLayout());
			soundPanel.add(getPlaySoundCheckBox(), gridBagConstraints5);
			soundPanel.add(getSoundFileCombo(), gridBagConstraints52);
			soundPanel.add(getPlaySoundButton(), gridBagConstraints51);
			soundPanel.add(getBrowseButton(), gridBagConstraints54);
		}
		return soundPanel;
	}
	/**
	 * This method initializes recurPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRecurPanel() {
		// The repeat controls fill the first row; the next-alarm label and value sit below, with a
		// blank label as a third column.
		if (recurPanel == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 2;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(0, 0, 4, 0);
			gridBagConstraints7.fill = GridBagConstraints.NONE;
			gridBagConstraints7.gridy = 2;
			blankLabel = new JLabel();
			blankLabel.setText(" ");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(0, 4, 4, 0);
			gridBagConstraints6.gridy = 2;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(0, 6, 4, 0);
			gridBagConstraints5.gridy = 2;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.gridwidth = 3;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.insets = new Insets(0, 0, 4, 0);
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.gridy = 1;
			recurPanel = new JPanel();
			recurPanel.setLayout(new GridBagLayout());
			recurPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.getString("NoteAlarm.recurringTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			recurPanel.add(getRecurOptionsPanel(), gridBagConstraints4);
			recurPanel.add(getNextAlarmLabel(), gridBagConstraints5);
			recurPanel.add(getNextAlarmValueLabel(), gridBagConstraints6);
			recurPanel.add(blankLabel, gridBagConstraints7);
		}
		return recurPanel;
	}

	/**
	 * This method initializes recurOptionsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRecurOptionsPanel() {
		// Repeat checkbox, count spinner and unit combo in one row; the combo's weight keeps them
		// packed to the left.
		if (recurOptionsPanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.NONE;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints9.weightx = 1.0D;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			recurOptionsPanel = new JPanel();
			recurOptionsPanel.setLayout(new GridBagLayout());
			recurOptionsPanel.add(getRepeatCheckBox(), gridBagConstraints3);
			recurOptionsPanel.add(getRepeatCountSpinner(), gridBagConstraints8);
			recurOptionsPanel.add(getRepeatUnitCombo(), gridBagConstraints9);
		}
		return recurOptionsPanel;
	}
	
	/**
	 * This method initializes this
	 */
	private void initializePanel() {
		// The enable checkbox sits alone on the top row and the options panel fills everything
		// below it; adding them creates every widget through the lazy getters.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(4, 8, 8, 8);
		gridBagConstraints.gridy = 1;
		
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 0;
		this.setSize(534, 328);
		this.setLayout(new GridBagLayout());
		this.add(getEnableAlarmCheckBox(), gridBagConstraints1);
		this.add(getOptionsPanelInternal(), gridBagConstraints);
	}

}
