/*
 * Builds a Swing panel that edits one note's alarm: an enable box, a date and time, snooze and
 * auto-stop periods, an alarm sound, and a recurrence rule with a preview of the next firing time.
 * The constructor copies the note's alarm settings into a scratch descriptor, lays out the
 * controls through lazy getters, and then loads the stored values into them. Listener objects
 * built with this panel react to edits and call back into its package-visible getters and setters.
 * updateNextAlarmLabel writes the current choices into the scratch copy to compute the preview.
 * saveSettings compares each group of controls with the real note, writes only the groups that
 * differ and reports whether anything was written; the shared dateChanged flag decides whether the
 * date is rebuilt from the spinners.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import net.sourceforge.jdatepicker.JDatePanel;
import net.sourceforge.jdatepicker.JNextIcon;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppConstants;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.Frequency;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.ui.icon.ArrowIcon;
import org.bridemex.globonote.util.AudioPlayer;

/**
 * Fields and getters without the private modifier can be reached by the listener classes this
 * panel creates with itself as argument. Those classes are named without an import, so they share
 * this package.
 */
public class AlarmSettingsPanel extends JPanel
{
    private static final long   serialVersionUID           = 1L;
    /**
     * Master switch for the alarm. load selects it from the note and passes the same value to
     * setAlarmEnabled, and saveSettings hands its state to AlarmScheduler.setAlarm.
     */
    JCheckBox                   enableAlarmBox             = null;
    private JPanel              contentPanel               = null;
    JSpinner                    dateSpinner                = null;
    
    private JPanel              snoozePanel                = null;
    JCheckBox                   snoozeCheckBox             = null;
    private JSpinner            snoozeSpinner              = null;
    private JLabel              snoozeMinutesLabel         = null;
    
    private JPanel              autoStopPanel              = null;
    private JCheckBox           autoStopCheckBox           = null;
    private JSpinner            autoStopSpinner            = null;
    private JLabel              autoStopMinutesLabel       = null;
    
    private JPanel              dateTimePanel              = null;
    private JPanel              optionsPanel               = null;
    private JSpinner            timeSpinner                = null;
    /**
     * Calendar panel laid out under the date and time spinners; setAlarmEnabled enables or
     * disables it together with them.
     */
    JDatePanel                  datePicker                 = null;
    
    private JPanel              soundPanel                 = null;
    JCheckBox                   playSoundCheckBox          = null;
    
    private JPanel              recurringPanel             = null;
    private JPanel              repeatPanel                = null;
    JCheckBox                   repeatCheckBox             = null;
    private JSpinner            repeatCountSpinner         = null;
    private JComboBox           frequencyCombo             = null;
    private JLabel              nextAlarmLabel             = null;
    private JLabel              nextAlarmTimeLabel         = null;
    private JComboBox           soundCombo                 = null;
    JButton                     playButton                 = null;
    
    /**
     * The descriptor being edited. load reads it, and saveSettings is the only method here that
     * writes to it.
     */
    private final NoteDescriptor note;
    /**
     * Scratch copy of note's alarm settings, made in the constructor. updateNextAlarmLabel writes
     * the in-progress date and recurrence into it, so the next-alarm preview can be computed
     * without altering note.
     */
    private NoteDescriptor      editedNote;
    private JLabel              blankLabel                 = null;
    
    /**
     * Cleared at the end of load. When true, updateNextAlarmLabel and saveSettings rebuild the
     * alarm date from the two spinners through getAlarmDateTime. When false, they keep the stored
     * date and write only the recurrence.
     */
    boolean                     dateChanged;

    /**
     * Created at the end of load, with a PlayerStatusListener registered for its status property.
     * addStatusListener relies on it, so that method works only after the constructor has
     * returned.
     */
    AudioPlayer                 audioPlayer;
    private JNextIcon           nextIcon;
    private ArrowIcon           arrowIcon;
    Window                      parentWindow               = null;
    private JButton             browseButton               = null;
    /**
     * Null until getFileChooser first builds it; that chooser is then reused for every later
     * browse.
     */
    JFileChooser                fileChooser                = null;

    AlarmSettingsPanel(NoteDescriptor note)
    {
        super();
        this.note = note;
        editedNote = new NoteDescriptor();
        // editedNote must hold the copied settings before load runs. load ends by calling
        // updateNextAlarmLabel, which reads the alarm date from editedNote while dateChanged is
        // false.
        AlarmScheduler.copyAlarmSettings(this.note, editedNote);
        // initialize places the lazily built controls in the layout, and load then fills those
        // same instances with the stored values.
        initialize();
        load();
    }
    
    /**
     * Copies each stored setting into its control, with fallbacks for values the note lacks, then
     * clears dateChanged and creates the audio player. Setting spinner and combo values can fire
     * the change and item listeners attached in the getters, so the flag is reset only after every
     * value has been set.
     */
    private void load()
    {
        boolean alarmEnabled = AlarmScheduler.isAlarmEnabled(note);
        getEnableAlarmBox().setSelected(alarmEnabled);

        Date d = AlarmScheduler.getAlarmDate(note);
        // A note with no alarm date gets the current time plus five minutes; for example, a panel
        // opened at 9:00 proposes 9:05.
        if (d == null)
        {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, 5);
            d = cal.getTime();
        }
        // Both spinners hold the same full Date. The date editor shows only its day part and the
        // time editor only its hour, minute and AM/PM marker, and getAlarmDateTime merges the two
        // back together.
        getDateSpinner().setValue(d);
        getTimeSpinner().setValue(d);

        // Snooze
        boolean snoozeEnabled = AlarmScheduler.isSnoozeEnabled(note);
        getSnoozeCheckBox().setSelected(snoozeEnabled);
        // The auto-stop row follows the snooze flag, not its own checkbox. setAutoStopEnabled also
        // toggles the snooze spinner and its minutes label.
        setAutoStopEnabled(snoozeEnabled);
        
        double snoozePeriod = AlarmScheduler.getSnoozePeriod(note);
        // The snooze model holds Double values, which matches the double returned here and the
        // Double casts in saveSettings.
        getSnoozeSpinner().setValue(snoozePeriod);

        boolean autoStopEnabled = AlarmScheduler.isAutoStopEnabled(note);
        getAutoStopCheckBox().setSelected(autoStopEnabled);
        
        int autoStopPeriod = AlarmScheduler.getAutoStopPeriod(note);
        getAutoStopSpinner().setValue(autoStopPeriod);
        
        boolean playSoundEnabled = AlarmScheduler.isPlaySoundEnabled(note);
        getPlaySoundCheckBox().setSelected(playSoundEnabled);
        // Enables the sound combo, play and browse buttons only when playing a sound is switched
        // on.
        setSoundEnabled(playSoundEnabled);

        String soundFilename = AlarmScheduler.getSoundFileName(note);
        // Built-in sounds are stored by bare file name and any other sound by path, which mirrors
        // how saveSettings chooses between getName and getPath. A built-in name is selected by
        // passing a fresh SoundItem. The selection changes only if SoundItem equality matches one
        // of the items getSoundCombo added.
        if (AlarmScheduler.getBuiltInSounds().contains(soundFilename))
        {
            getSoundCombo().setSelectedItem(
                            new SoundItem(this, AlarmScheduler.getSoundFile(soundFilename), true));
        }
        else
        {
            // A sound outside the built-in list is appended as a non-built-in item and then
            // selected as the last entry.
            getSoundCombo().addItem(new SoundItem(this, AlarmScheduler.getSoundFile(soundFilename)));
            getSoundCombo().setSelectedIndex(getSoundCombo().getModel().getSize() - 1);
        }
        
        boolean recurringEnabled = AlarmScheduler.isRecurring(note);
        getRepeatCheckBox().setSelected(recurringEnabled);
        setRepeatEnabled(recurringEnabled);
        // The recurrence flag both enables the count and frequency controls and shows or hides the
        // next-alarm labels.
        setNextAlarmVisible(recurringEnabled);
        int repeatCount = AlarmScheduler.getRepeatCount(note);
        // A stored count of zero or below becomes 1, the spinner model's minimum.
        if (repeatCount <= 0) repeatCount = 1;
        getRepeatCountSpinner().setValue(repeatCount);

        Frequency frequency = AlarmScheduler.getFrequency(note);
        // A missing frequency falls back to Hours. In that case saveSettings sees the combo differ
        // from the null stored value and writes the recurrence even if nothing was edited.
        if (frequency == null) frequency = Frequency.Hours;
        getFrequencyCombo().setSelectedItem(frequency);

        // Refreshes the preview. When the note does not recur, the labels were just hidden, so the
        // call returns at once.
        updateNextAlarmLabel();
        // Applied last, so the master switch overrides the enabled states set above for the date,
        // time, snooze, play-sound and repeat boxes and the next-alarm labels.
        setAlarmEnabled(alarmEnabled);
        // Reset after all setters, so loading the stored date does not count as an edit.
        dateChanged = false;
        // The player exists only from this point on; addStatusListener and sound playback need it.
        audioPlayer = new AudioPlayer();
        audioPlayer.addPropertyChangeListener("status", new PlayerStatusListener(this));
    }

    /**
     * Stacks the enable box in row 0 above the content panel in row 1. Only the content row has
     * non-zero weights and fills in both directions, so it takes all spare space.
     */
    private void initialize()
    {
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        gridBagConstraints12.gridy = 0;
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(4, 8, 8, 8);
        gridBagConstraints1.gridx = 0;
        this.setSize(534, 328);
        this.setLayout(new GridBagLayout());
        this.add(getEnableAlarmBox(), gridBagConstraints12);
        this.add(getContentPanel(), gridBagConstraints1);
    }

    /**
     * This method initializes enableAlarmBox
     * 
     * @return javax.swing.JCheckBox
     */
    final JCheckBox getEnableAlarmBox()
    {
        // Created on the first call and cached. Every getter below follows the same lazy pattern,
        // so layout code and load can call them in any order and always get the same component.
        if (enableAlarmBox == null)
        {
            enableAlarmBox = new JCheckBox();
            enableAlarmBox.setText(Messages.getString("NoteAlarm.enableAlarmLabel"));
            // An action listener is triggered by user clicks, not by the setSelected call in load.
            enableAlarmBox.addActionListener(new EnableAlarmActionListener(this));
        }
        return enableAlarmBox;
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
            // Places the date/time block and the options block side by side in row 0, where equal
            // weightx of 0.5 splits spare width evenly. The recurrence block sits below them and
            // spans both columns.
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints10.insets = new Insets(14, 0, 0, 0);
            gridBagConstraints10.gridx = 0;
            gridBagConstraints10.gridy = 1;
            gridBagConstraints10.gridwidth = 2;
            // Only the recurrence block has vertical weight, so extra height collects in its row,
            // while the NORTHWEST anchor keeps the block at the top.
            gridBagConstraints10.weighty = 1.0D;
            gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints11.weightx = 0.5;
            gridBagConstraints11.fill = GridBagConstraints.BOTH;
            gridBagConstraints11.weighty = 0.0D;
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
            gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints21.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints21.weightx = 0.5;
            // A 15-pixel left inset separates the options block from the date and time.
            gridBagConstraints21.insets = new Insets(0, 15, 0, 0);
            gridBagConstraints21.weighty = 0.0D;
            contentPanel = new JPanel();
            contentPanel.setLayout(new GridBagLayout());
            contentPanel.add(getDateTimePanel(), gridBagConstraints11);
            contentPanel.add(getOptionsPanel(), gridBagConstraints21);
            contentPanel.add(getRecurringPanel(), gridBagConstraints10);
        }
        return contentPanel;
    }

    /**
     * This method initializes dateSpinner
     * 
     * @return javax.swing.JSpinner
     */
    final JSpinner getDateSpinner()
    {
        if (dateSpinner == null)
        {
            dateSpinner = new JSpinner(new SpinnerDateModel());
            // The date editor uses the default locale's date pattern, so the order of day, month
            // and year follows the user's locale.
            SimpleDateFormat f = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
            String s = f.toPattern();
            JSpinner.DateEditor editor = new JSpinner.DateEditor(dateSpinner, s);
            dateSpinner.setEditor(editor);
            dateSpinner.addChangeListener( new DateSpinnerChangeListener(this));
        }
        return dateSpinner;
    }

    /**
     * This method initializes snoozePanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getSnoozePanel()
    {
        if (snoozePanel == null)
        {
            // Checkbox, spinner and minutes label share one row. Only the label carries weightx,
            // so spare width goes to the label's cell and the first two stay packed on the left.
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.insets = new Insets(0, 4, 0, 0);
            gridBagConstraints4.weightx = 1.0D;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            snoozePanel = new JPanel();
            snoozePanel.setLayout(new GridBagLayout());
            snoozePanel.add(getSnoozeCheckBox(), gridBagConstraints2);
            snoozePanel.add(getSnoozeSpinner(), gridBagConstraints3);
            snoozePanel.add(getSnoozeMinutesLabel(), gridBagConstraints4);
        }
        return snoozePanel;
    }

    /**
     * This method initializes snoozeCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getSnoozeCheckBox()
    {
        if (snoozeCheckBox == null)
        {
            snoozeCheckBox = new JCheckBox();
            snoozeCheckBox.setText(Messages.getString("NoteAlarm.enableSnoozeLabel"));
            snoozeCheckBox.addItemListener(new SnoozeItemListener(this));
            // Besides the item listener for selection changes, a listener on the enabled property
            // is notified whenever setAlarmEnabled turns this box on or off.
            snoozeCheckBox.addPropertyChangeListener("enabled", new SnoozeEnabledListener(this));
        }
        return snoozeCheckBox;
    }

    /**
     * This method initializes snoozeSpinner
     * 
     * @return javax.swing.JSpinner
     */
    private JSpinner getSnoozeSpinner()
    {
        if (snoozeSpinner == null)
        {
            snoozeSpinner = new JSpinner();
            // Snooze minutes: default 5, range 1 to 60, step 1. Values are Doubles, so readers
            // cast to Double.
            SpinnerNumberModel model = new SpinnerNumberModel(5.0D, 1.0D, 60.0D, 1.0D);
            snoozeSpinner.setModel(model);
            snoozeSpinner.setPreferredSize(new Dimension(40, 20));
        }
        return snoozeSpinner;
    }

    /**
     * This method initializes autoStopPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getAutoStopPanel()
    {
        if (autoStopPanel == null)
        {
            // Same row pattern as the snooze panel. The spinner is pinned to column 1, and the
            // weighted label takes the leftover width.
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.weightx = 1.0D;
            gridBagConstraints8.insets = new Insets(0, 4, 0, 0);
            gridBagConstraints8.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.gridx = 1;
            gridBagConstraints7.gridy = 0;
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridwidth = 1;
            gridBagConstraints6.fill = GridBagConstraints.NONE;
            gridBagConstraints6.anchor = GridBagConstraints.WEST;
            autoStopPanel = new JPanel();
            autoStopPanel.setLayout(new GridBagLayout());
            autoStopPanel.add(getAutoStopCheckBox(), gridBagConstraints6);
            autoStopPanel.add(getAutoStopSpinner(), gridBagConstraints7);
            autoStopPanel.add(getAutoStopMinutesLabel(), gridBagConstraints8);
        }
        return autoStopPanel;
    }

    /**
     * This method initializes autoStopCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getAutoStopCheckBox()
    {
        if (autoStopCheckBox == null)
        {
            // Has no listener of its own. Its selection matters only when saveSettings reads it,
            // and setAutoStopEnabled decides whether it can be clicked.
            autoStopCheckBox = new JCheckBox();
            autoStopCheckBox.setText(Messages.getString("NoteAlarm.autoStopLabel"));
        }
        return autoStopCheckBox;
    }

    /**
     * This method initializes autoStopSpinner
     * 
     * @return javax.swing.JSpinner
     */
    private JSpinner getAutoStopSpinner()
    {
        if (autoStopSpinner == null)
        {
            autoStopSpinner = new JSpinner();
            // Auto-stop minutes: default 30, minimum 1, no practical maximum. Values are Integers,
            // which matches the Integer cast in saveSettings.
            SpinnerNumberModel model = new SpinnerNumberModel(30, 1, Integer.MAX_VALUE, 1);
            autoStopSpinner.setModel(model);
            autoStopSpinner.setPreferredSize(new Dimension(40, 20));
        }
        return autoStopSpinner;
    }

    /**
     * This method initializes timeSpinner
     * 
     * @return javax.swing.JSpinner
     */
    private JSpinner getTimeSpinner()
    {
        if (timeSpinner == null)
        {
            timeSpinner = new JSpinner(new SpinnerDateModel());
            // The 12-hour pattern with an AM/PM marker matches getAlarmDateTime, which copies the
            // HOUR and AM_PM fields. Seconds are not shown, but they are still kept in the value
            // and copied too.
            JSpinner.DateEditor editor = new JSpinner.DateEditor(timeSpinner, "hh:mm a");
            timeSpinner.setEditor(editor);
            timeSpinner.addChangeListener(new TimeSpinnerChangeListener(this));
        }
        return timeSpinner;
    }

    /**
     * This method initializes datePicker
     * 
     * @return net.sourceforge.jdatepicker.JDatePanel
     */
    final JDatePanel getDatePicker()
    {
        if (datePicker == null)
        {
            datePicker = new JDatePanel();
            // The date picker gets a change listener created with this panel.
            datePicker.addChangeListener(new DatePickerChangeListener(this));
        }
        return datePicker;
    }

    /**
     * This method initializes dateTimePanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getDateTimePanel()
    {
        if (dateTimePanel == null)
        {
            // The date spinner at (0,0) stretches and leaves a 6-pixel gap before the fixed-width
            // time spinner. The date picker fills row 1 across both columns, 8 pixels lower.
            GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
            gridBagConstraints23.anchor = GridBagConstraints.WEST;
            gridBagConstraints23.insets = new Insets(0, 0, 0, 0);
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridx = 0;
            gridBagConstraints5.anchor = GridBagConstraints.NORTH;
            gridBagConstraints5.gridwidth = 2;
            gridBagConstraints5.insets = new Insets(8, 0, 0, 0);
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints5.weighty = 0.0D;
            gridBagConstraints5.gridy = 1;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.weightx = 1.0;
            gridBagConstraints4.insets = new Insets(0, 0, 0, 6);
            gridBagConstraints4.gridy = 0;
            dateTimePanel = new JPanel();
            dateTimePanel.setLayout(new GridBagLayout());
            dateTimePanel.add(getDateSpinner(), gridBagConstraints4);
            dateTimePanel.add(getTimeSpinner(), gridBagConstraints23);
            dateTimePanel.add(getDatePicker(), gridBagConstraints5);
        }
        return dateTimePanel;
    }

    /**
     * This method initializes optionsPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getOptionsPanel()
    {
        if (optionsPanel == null)
        {
            // Three stacked rows: snooze, then auto-stop indented 20 pixels, then the sound block.
            GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
            gridBagConstraints22.gridx = 0;
            gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints22.anchor = GridBagConstraints.WEST;
            gridBagConstraints22.insets = new Insets(4, 0, 0, 0);
            gridBagConstraints22.gridy = 2;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridwidth = 1;
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.insets = new Insets(2, 20, 0, 0);
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            optionsPanel = new JPanel();
            optionsPanel.setLayout(new GridBagLayout());
            // The titled border uses bold 12-point Dialog in dark grey, the same style as the
            // recurrence block.
            optionsPanel.setBorder(BorderFactory.createTitledBorder(null, Messages
                            .getString("NoteAlarm.optionTitle"), TitledBorder.DEFAULT_JUSTIFICATION,
                            TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
                            new Color(51, 51, 51)));
            optionsPanel.add(getSnoozePanel(), gridBagConstraints);
            optionsPanel.add(getAutoStopPanel(), gridBagConstraints2);
            optionsPanel.add(getSoundPanel(), gridBagConstraints22);
        }
        return optionsPanel;
    }

    /**
     * This method initializes soundPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getSoundPanel()
    {
        if (soundPanel == null)
        {
            // Row 0 holds the play-sound box across four columns. Row 1 holds the sound combo,
            // which is indented 20 pixels and absorbs spare width, then the play button in column
            // 2 and the browse button in column 3.
            GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
            gridBagConstraints31.gridx = 3;
            gridBagConstraints31.insets = new Insets(0, 1, 4, 0);
            gridBagConstraints31.gridy = 1;
            GridBagConstraints gridBagConstraint33 = new GridBagConstraints();
            gridBagConstraint33.gridx = 2;
            gridBagConstraint33.fill = GridBagConstraints.VERTICAL;
            gridBagConstraint33.insets = new Insets(0, 2, 4, 0);
            gridBagConstraint33.gridy = 1;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.gridy = 1;
            gridBagConstraints3.weightx = 1.0D;
            gridBagConstraints3.insets = new Insets(0, 20, 4, 0);
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.gridx = 0;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.weightx = 0.0D;
            gridBagConstraints1.gridwidth = 4;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            soundPanel = new JPanel();
            soundPanel.setLayout(new GridBagLayout());
            soundPanel.add(getPlaySoundCheckBox(), gridBagConstraints1);

            soundPanel.add(getSoundCombo(), gridBagConstraints3);
            soundPanel.add(getPlayButton(), gridBagConstraint33);
            soundPanel.add(getBrowseButton(), gridBagConstraints31);
        }
        return soundPanel;
    }

    /**
     * This method initializes playSoundCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getPlaySoundCheckBox()
    {
        if (playSoundCheckBox == null)
        {
            playSoundCheckBox = new JCheckBox();
            playSoundCheckBox.setText(Messages.getString("NoteAlarm.playSoundDuringAlarmLabel"));
            playSoundCheckBox.addItemListener(new PlaySoundItemListener(this));
            // As with snooze, a listener on the enabled property follows setAlarmEnabled's changes
            // to this box.
            playSoundCheckBox.addPropertyChangeListener("enabled", new PlaySoundEnabledListener(this));
        }
        return playSoundCheckBox;
    }

    /**
     * This method initializes recurringPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getRecurringPanel()
    {
        if (recurringPanel == null)
        {
            // Row 1 holds the repeat controls. Row 2 holds the next-alarm caption, its time text
            // and a label containing a single space. GridBagLayout gives hidden components no
            // room, so the blank label keeps row 2 one line high while the next-alarm labels are
            // hidden.
            GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
            gridBagConstraints32.gridx = 2;
            gridBagConstraints32.anchor = GridBagConstraints.WEST;
            gridBagConstraints32.insets = new Insets(0, 0, 4, 0);
            gridBagConstraints32.fill = GridBagConstraints.NONE;
            gridBagConstraints32.gridy = 2;
            blankLabel = new JLabel();
            blankLabel.setText(" ");
            GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
            gridBagConstraints19.gridx = 1;
            gridBagConstraints19.anchor = GridBagConstraints.WEST;
            gridBagConstraints19.insets = new Insets(0, 4, 4, 0);
            gridBagConstraints19.gridy = 2;
            GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
            gridBagConstraints20.gridx = 0;
            gridBagConstraints20.anchor = GridBagConstraints.WEST;
            gridBagConstraints20.insets = new Insets(0, 6, 4, 0);
            gridBagConstraints20.gridy = 2;
            GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
            gridBagConstraints26.gridx = 0;
            gridBagConstraints26.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints26.gridwidth = 3;
            gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints26.insets = new Insets(0, 0, 4, 0);
            gridBagConstraints26.weightx = 1.0D;
            gridBagConstraints26.gridy = 1;
            recurringPanel = new JPanel();
            recurringPanel.setLayout(new GridBagLayout());
            recurringPanel.setBorder(BorderFactory.createTitledBorder(null, Messages
                            .getString("NoteAlarm.recurringTitle"), TitledBorder.DEFAULT_JUSTIFICATION,
                            TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
                            new Color(51, 51, 51)));
            recurringPanel.add(getRepeatPanel(), gridBagConstraints26);
            recurringPanel.add(getNextAlarmLabel(), gridBagConstraints20);
            recurringPanel.add(getNextAlarmTimeLabel(), gridBagConstraints19);
            recurringPanel.add(blankLabel, gridBagConstraints32);
        }
        return recurringPanel;
    }

    /**
     * This method initializes repeatPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getRepeatPanel()
    {
        if (repeatPanel == null)
        {
            // The checkbox and count spinner use default constraints and pack to the left. The
            // frequency combo has weightx but no fill, so it keeps its preferred width and spare
            // space lies to its right.
            GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
            gridBagConstraints30.fill = GridBagConstraints.NONE;
            gridBagConstraints30.anchor = GridBagConstraints.WEST;
            gridBagConstraints30.insets = new Insets(0, 4, 0, 0);
            gridBagConstraints30.weightx = 1.0D;
            repeatPanel = new JPanel();
            repeatPanel.setLayout(new GridBagLayout());
            repeatPanel.add(getRepeatCheckBox(), new GridBagConstraints());
            repeatPanel.add(getRepeatCountSpinner(), new GridBagConstraints());
            repeatPanel.add(getFrequencyCombo(), gridBagConstraints30);
        }
        return repeatPanel;
    }

    /**
     * This method initializes repeatCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getRepeatCheckBox()
    {
        if (repeatCheckBox == null)
        {
            repeatCheckBox = new JCheckBox();
            repeatCheckBox.setText(Messages.getString("NoteAlarm.repeatAlarmLabel"));
            // An action listener is used, so the setSelected call in load does not trigger it.
            repeatCheckBox.addActionListener(new RepeatActionListener(this));
            repeatCheckBox.addPropertyChangeListener("enabled", new RepeatEnabledListener(this));
        }
        return repeatCheckBox;
    }

    /**
     * This method initializes repeatCountSpinner
     * 
     * @return javax.swing.JSpinner
     */
    final JSpinner getRepeatCountSpinner()
    {
        if (repeatCountSpinner == null)
        {
            repeatCountSpinner = new JSpinner();
            // The count's minimum is 1. Values are Integers, which matches the casts in
            // updateNextAlarmLabel and saveSettings.
            repeatCountSpinner.setModel(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
            repeatCountSpinner.setPreferredSize(new Dimension(40, 20));
            repeatCountSpinner.addChangeListener(new RepeatCountChangeListener(this));
        }
        return repeatCountSpinner;
    }

    /**
     * This method initializes frequencyCombo
     * 
     * @return javax.swing.JComboBox
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    final JComboBox getFrequencyCombo()
    {
        if (frequencyCombo == null)
        {
            frequencyCombo = new JComboBox();
            frequencyCombo.setPreferredSize(new Dimension(100, 20));
            // Offers every Frequency constant in declaration order. The first is selected before
            // the item listener is attached, so this initial selection raises no event to it.
            for (Frequency f : Frequency.values())
            {
                frequencyCombo.addItem(f);
            }
            frequencyCombo.setSelectedIndex(0);
            frequencyCombo.addItemListener(new FrequencyItemListener(this));
        }
        return frequencyCombo;
    }

    /**
     * This method initializes soundCombo
     * 
     * @return javax.swing.JComboBox
     */
    final JComboBox getSoundCombo()
    {
        if (soundCombo == null)
        {
            soundCombo = new JComboBox();
            // The small preferred width is overridden in the sound panel, where the combo fills
            // its cell and takes the spare width.
            soundCombo.setPreferredSize(new Dimension(31, 20));

            // Adds one built-in item per name, each pointing at a file under
            // AppConstants.SOUND_DIRECTORY. load may append one further item for a custom file.
            for (String filename : AlarmScheduler.getBuiltInSounds())
            {
                soundCombo.addItem(new SoundItem(this, new File(AppConstants.SOUND_DIRECTORY + File.separator
                                + filename), true));
            }
        }
        return soundCombo;
    }

    /**
     * This method initializes playButton
     * 
     * @return javax.swing.JButton
     */
    final JButton getPlayButton()
    {
        if (playButton == null)
        {
            // Its icon is the cached JNextIcon, which setSoundEnabled enables and disables
            // together with the button.
            playButton = new JButton(getNextIcon());
            playButton.setPreferredSize(new Dimension(30, 17));
            playButton.setToolTipText(Messages.getString("NoteAlarm.playSelectedSoundTooltip"));
            playButton.addActionListener(new PlayButtonActionListener(this));
        }
        return playButton;
    }

    /**
     * Shows or hides both next-alarm labels. While they are hidden, updateNextAlarmLabel returns
     * without recomputing.
     */
    private void setNextAlarmVisible(boolean visible)
    {
        getNextAlarmLabel().setVisible(visible);
        getNextAlarmTimeLabel().setVisible(visible);
    }

    /**
     * This method initializes nextAlarmLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getNextAlarmLabel()
    {
        if (nextAlarmLabel == null)
        {
            nextAlarmLabel = new JLabel();
            nextAlarmLabel.setText(Messages.getString("NoteAlarm.nextAlarmMessage"));
        }
        return nextAlarmLabel;
    }

    /**
     * This method initializes nextAlarmTimeLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getNextAlarmTimeLabel()
    {
        if (nextAlarmTimeLabel == null)
        {
            nextAlarmTimeLabel = new JLabel();
        }
        return nextAlarmTimeLabel;
    }

    /**
     * This method initializes autoStopMinutesLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getAutoStopMinutesLabel()
    {
        if (autoStopMinutesLabel == null)
        {
            autoStopMinutesLabel = new JLabel();
            autoStopMinutesLabel.setText(Messages.getString("NoteAlarm.minutesLabel"));
        }
        return autoStopMinutesLabel;
    }

    /**
     * This method initializes snoozeMinutesLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getSnoozeMinutesLabel()
    {
        if (snoozeMinutesLabel == null)
        {
            snoozeMinutesLabel = new JLabel();
            snoozeMinutesLabel.setText(Messages.getString("NoteAlarm.minutesLabel"));
        }
        return snoozeMinutesLabel;
    }

    /**
     * Built once at 7 by 7 pixels and shared, so enabling it in setSoundEnabled changes the play
     * button's icon.
     */
    final JNextIcon getNextIcon()
    {
        if (nextIcon == null)
        {
            nextIcon = new JNextIcon(7, 7);
        }
        return nextIcon;
    }

    /**
     * Built once at 7 by 7 pixels; setSoundEnabled toggles it along with the sound controls.
     */
    final ArrowIcon getArrowIcon()
    {
        if (arrowIcon == null)
        {
            arrowIcon = new ArrowIcon(7, 7);
        }
        return arrowIcon;
    }

    /**
     * Toggles only the top-level alarm controls. The snooze spinner, auto-stop row, sound combo
     * and buttons, repeat count and frequency are not touched here. The snooze, play-sound and
     * repeat boxes each carry an enabled-property listener registered in their getters.
     */
    final void setAlarmEnabled(boolean enabled)
    {
        getDatePicker().setEnabled(enabled);
        getDateSpinner().setEnabled(enabled);
        getTimeSpinner().setEnabled(enabled);
        getSnoozeCheckBox().setEnabled(enabled);
        getPlaySoundCheckBox().setEnabled(enabled);
        getRepeatCheckBox().setEnabled(enabled);

        getNextAlarmLabel().setEnabled(enabled);
        getNextAlarmTimeLabel().setEnabled(enabled);
    }

    /**
     * Changes only the enabled state of the next-alarm labels; their visibility is handled
     * separately by setNextAlarmVisible.
     */
    final void setRepeatEnabled(boolean enabled)
    {
        getRepeatCountSpinner().setEnabled(enabled);
        getFrequencyCombo().setEnabled(enabled);
        getNextAlarmLabel().setEnabled(enabled);
        getNextAlarmTimeLabel().setEnabled(enabled);
    }

    /**
     * The sound combo, play button, its icon, the arrow icon and the browse button all switch
     * together.
     */
    final void setSoundEnabled(boolean enabled)
    {
        getSoundCombo().setEnabled(enabled);
        getPlayButton().setEnabled(enabled);
        getNextIcon().setEnabled(enabled);
        getArrowIcon().setEnabled(enabled);
        getBrowseButton().setEnabled(enabled);
    }
    
    /**
     * Also covers the snooze spinner and minutes label, so one call with the snooze state enables
     * or disables the snooze period and the whole auto-stop row at once.
     */
    final void setAutoStopEnabled(boolean enabled)
    {
        getAutoStopCheckBox().setEnabled(enabled);
        getAutoStopSpinner().setEnabled(enabled);
        getAutoStopMinutesLabel().setEnabled(enabled);
        
        getSnoozeSpinner().setEnabled(enabled);
        getSnoozeMinutesLabel().setEnabled(enabled);
    }

    /**
     * Recomputes the next firing time from editedNote and shows it. If getNextAlarmDate returns
     * null, the labels are hidden, and a warning with the note id and base date is logged only
     * when repeat is selected.
     */
    final void updateNextAlarmLabel()
    {
        // Skips all work while the labels are hidden. This happens after load hides them for a
        // non-recurring note, or after an earlier call found no next date.
        if (!getNextAlarmTimeLabel().isVisible()) return;

        Date date;
        // An edited date is rebuilt from the spinners and written into editedNote together with
        // the enable flag and the recurrence. Otherwise the stored date is kept and only the
        // recurrence is replaced.
        if (dateChanged)
        {
            date = getAlarmDateTime();
            AlarmScheduler.setAlarm(editedNote, getEnableAlarmBox().isSelected(), date,
                            getRepeatCheckBox().isSelected(), (Frequency) getFrequencyCombo()
                                            .getSelectedItem(), (Integer) getRepeatCountSpinner()
                                            .getValue());
        }
        else
        {
            date = AlarmScheduler.getAlarmDate(editedNote);
            AlarmScheduler.setRecurrence(editedNote, getRepeatCheckBox().isSelected(), (Frequency) getFrequencyCombo()
                            .getSelectedItem(), (Integer) getRepeatCountSpinner().getValue());
        }
        
        // The base date is passed alongside editedNote, which already holds the frequency and
        // count written just above.
        Date nextDate = AlarmScheduler.getNextAlarmDate(editedNote, date);
        if (nextDate == null)
        {
            setNextAlarmVisible(false);
            if (getRepeatCheckBox().isSelected())
            {
                Logger log = Logger.getLogger(AlarmSettingsPanel.class);
                log.warn(new StringBuilder("Cannot display next alarm time for note ").append(
                                note.getId()).append(" alarm time on ").append(date).toString());
            }
        }
        else
        {
            // Shows the date in FULL style and the time in SHORT style, using the default locale.
            String s = SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)
                            .format(nextDate);
            getNextAlarmTimeLabel().setText(s);
        }
    }
    
    /**
     * Merges the day from the date spinner with the clock time from the time spinner. HOUR is the
     * 12-hour field, so AM_PM must be copied as well. For example, a time value of 3:45:10 PM sets
     * HOUR 3, MINUTE 45, SECOND 10 and AM_PM PM, giving 15:45:10 on the date spinner's day.
     * Milliseconds keep the date spinner's value.
     */
    private Date getAlarmDateTime()
    {
        Date date = (Date) getDateSpinner().getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        date = (Date) getTimeSpinner().getValue();
        Calendar calTime = Calendar.getInstance();
        calTime.setTime(date);
        calendar.set(Calendar.HOUR, calTime.get(Calendar.HOUR));
        calendar.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
        calendar.set(Calendar.AM_PM, calTime.get(Calendar.AM_PM));
        
        return calendar.getTime();
    }
    
    /**
     * Stores the hosting window in the package-visible parentWindow field.
     */
    public final void setParentWindow(Window parentWindow)
    {
        this.parentWindow = parentWindow;
    }
    
    /**
     * Writes a group of settings to note only when it differs from what note already holds, and
     * returns true if any group was written. The groups are snooze, auto-stop, sound, and then
     * either the whole alarm or just the recurrence.
     */
    public final boolean saveSettings()
    {
        boolean noteChanged = false;
        
        boolean originalToggle = AlarmScheduler.isSnoozeEnabled(note);
        double originalPeriod = AlarmScheduler.getSnoozePeriod(note);
        // Snooze counts as changed when either the toggle or the period differs, and both values
        // are then written together.
        if (originalToggle != getSnoozeCheckBox().isSelected() || 
            originalPeriod != (Double) getSnoozeSpinner().getValue())
        {
            noteChanged = true;
            AlarmScheduler.setSnooze(note, getSnoozeCheckBox().isSelected(), (Double) getSnoozeSpinner().getValue());
        }
        
        originalToggle = AlarmScheduler.isAutoStopEnabled(note);
        int originalMaxPeriod = AlarmScheduler.getAutoStopPeriod(note);
        if (originalToggle != getAutoStopCheckBox().isSelected() ||
            originalMaxPeriod != (Integer) getAutoStopSpinner().getValue()) 
        {
            noteChanged = true;
            // The period is read through the model's Number, the same value the comparison above
            // unboxed as an Integer.
            SpinnerNumberModel m = (SpinnerNumberModel) getAutoStopSpinner().getModel();
            
            AlarmScheduler.setAutoStop(note, getAutoStopCheckBox().isSelected(), m.getNumber().intValue());
        }

        boolean originalPlaySound = AlarmScheduler.isPlaySoundEnabled(note);
        String originalSoundFileName = AlarmScheduler.getSoundFileName(note);
        String currentSoundFileName = null;
        SoundItem soundFileName = (SoundItem) getSoundCombo().getSelectedItem();
        // A built-in sound is saved by file name alone and any other sound by its path. This is
        // the form load expects when it checks the name against the built-in list.
        if (soundFileName.builtIn)
        {
            currentSoundFileName = soundFileName.file.getName();
        }
        else
        {
            currentSoundFileName = soundFileName.file.getPath();
        }
        
        // Sound counts as changed when the toggle or the file name differs, and both are then
        // written together.
        if (originalPlaySound != getPlaySoundCheckBox().isSelected()
                        || !originalSoundFileName.equals(currentSoundFileName))
        {
            noteChanged = true;
            AlarmScheduler.setPlaySound(note, getPlaySoundCheckBox().isSelected(), currentSoundFileName);
        }
        
        // setAlarm writes the enable flag, the rebuilt date and the recurrence in one call. It is
        // the only call here that takes the enable box's state, so that state reaches the note
        // only on this branch.
        if (dateChanged)
        {
            noteChanged = true;
            Date date = getAlarmDateTime();
            AlarmScheduler.setAlarm(note, getEnableAlarmBox().isSelected(), date,
                            getRepeatCheckBox().isSelected(), (Frequency) getFrequencyCombo()
                                            .getSelectedItem(), (Integer) getRepeatCountSpinner()
                                            .getValue());
            // Whenever the date is rewritten, the snooze toggle is also stored under the
            // Alarm.firstSnoozeOn attribute.
            note.setAttribute("Alarm.firstSnoozeOn", getSnoozeCheckBox().isSelected());
        }
        else
        {
            // Without a date edit, the recurrence is compared field by field. Frequency is
            // compared with equals, so a null stored frequency always counts as changed; for
            // example, a stored count of 0 shown as 1 also counts. Then the toggle is compared.
            boolean originalRepeat = AlarmScheduler.isRecurring(note);
            Frequency originalFreq = AlarmScheduler.getFrequency(note);
            int originalRepeatCount = AlarmScheduler.getRepeatCount(note);
            if (!((Frequency) getFrequencyCombo().getSelectedItem()).equals(originalFreq)
                            || originalRepeatCount != (Integer) getRepeatCountSpinner().getValue()
                            || originalRepeat != getRepeatCheckBox().isSelected())
            {
                noteChanged = true;
                AlarmScheduler.setRecurrence(note, getRepeatCheckBox().isSelected(), (Frequency) getFrequencyCombo()
                                .getSelectedItem(), (Integer) getRepeatCountSpinner().getValue());
            }
        }
        return noteChanged;
    }

    /**
     * This method initializes browseButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getBrowseButton()
    {
        if (browseButton == null)
        {
            browseButton = new JButton();
            browseButton.setText("...");
            browseButton.setToolTipText(Messages.getString("NoteAlarm.browseSoundTooltip"));
            browseButton.setPreferredSize(new Dimension(30, 20));
            browseButton.addActionListener(new BrowseButtonActionListener(this));
        }
        return browseButton;
    }

    /**
     * Adds a listener for the player's status property next to the panel's own
     * PlayerStatusListener. Call it only after construction, since the player is created at the
     * end of load.
     */
    public final void addStatusListener(PropertyChangeListener listener)
    {
        audioPlayer.addPropertyChangeListener("status", listener);
    }

    /**
     * Flags the alarm date as edited; the flag is always set to true.
     */
    static boolean markDateChanged(AlarmSettingsPanel panel, boolean changed)
    {
        panel.dateChanged = true;
        return true;
    }

    static void showNextAlarm(AlarmSettingsPanel panel, boolean visible)
    {
        // Gives other classes in the package access to the private setNextAlarmVisible. Showing
        // the labels again lets updateNextAlarmLabel recompute after it had hidden them.
        panel.setNextAlarmVisible(visible);
    }

    /**
     * Returns false when weekdays or weekends are selected as frequency.
     */
    static boolean isIntervalFrequency(AlarmSettingsPanel panel)
    {
        // A null selection matches neither constant, so it yields true.
        Frequency selected = (Frequency) panel.getFrequencyCombo().getSelectedItem();
        return selected != Frequency.Weekdays && selected != Frequency.Weekends;
    }

    /**
     * Lazily creates the chooser used to pick a sound file.
     */
    static JFileChooser getFileChooser(AlarmSettingsPanel panel)
    {
        // Built on the first call and stored on the panel, so later browses reuse the same
        // chooser. It accepts a single regular file at a time, filtered by AudioPlayer's file
        // filter.
        if (panel.fileChooser == null)
        {
            panel.fileChooser = new JFileChooser();
            panel.fileChooser.setFileFilter(AudioPlayer.getFileFilter());
            panel.fileChooser.setMultiSelectionEnabled(false);
            panel.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        return panel.fileChooser;
    }

}
