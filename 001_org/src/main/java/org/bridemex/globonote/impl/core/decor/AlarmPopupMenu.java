/*
 * Builds the popup menu for the active note's alarm. It offers fixed snooze lengths from one
 * minute to an hour, the note's default snooze, stop snooze, editing the alarm and turning the
 * alarm off. Each time the menu opens, show reads the active note's AlarmInfo and enables only the
 * entries that fit its missed-alarm and next-alarm state. One inner listener tells the clicked
 * item apart by identity and then opens the preference dialog, turns the alarm off and saves, or
 * passes a minute count to the controller's snoozeAlarm and hides the note. The menu keeps no note
 * of its own: both show and the listener act on whatever window NoteWindowController.getActive
 * returns at that moment.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.impl.core.actions.NotePreferenceAction;
import org.bridemex.globonote.impl.dialogs.NotePreferenceDialog;

public final class AlarmPopupMenu extends JPopupMenu
{
    /**
     * Used only by the action listener to snooze, reschedule, save and hide the active note's
     * descriptor.
     */
    private final INotebookController controller;

    /**
     * Kept as fields because the listener matches event sources against these exact instances and
     * show toggles their enabled state.
     */
    private JMenuItem oneMinuteItem;
    private JMenuItem fiveMinuteItem;
    private JMenuItem tenMinuteItem;
    private JMenuItem fifteenMinuteItem;
    private JMenuItem thirtyMinuteItem;
    private JMenuItem fortyFiveMinuteItem;
    private JMenuItem oneHourItem;
    private JMenuItem defaultSnoozeItem;
    private JMenuItem stopSnoozeItem;
    private JMenuItem editAlarmItem;
    private JMenuItem disableAlarmItem;

    public AlarmPopupMenu(INotebookController controller)
    {
        this.controller = controller;

        // One listener instance serves every item, so adding an item means adding a matching
        // source branch in AlarmActionListener.
        AlarmActionListener listener = new AlarmActionListener();

        oneMinuteItem = new JMenuItem(Messages.getString("AlarmPopupMenu.min1Label"));
        oneMinuteItem.setToolTipText(Messages.getString("AlarmPopupMenu.min1Tooltip"));
        oneMinuteItem.addActionListener(listener);

        fiveMinuteItem = new JMenuItem(Messages.getString("AlarmPopupMenu.min5Label"));
        fiveMinuteItem.setToolTipText(Messages.getString("AlarmPopupMenu.min5Tooltip"));
        fiveMinuteItem.addActionListener(listener);

        tenMinuteItem = new JMenuItem(Messages.getString("AlarmPopupMenu.min10Label"));
        tenMinuteItem.setToolTipText(Messages.getString("AlarmPopupMenu.min10Tooltip"));
        tenMinuteItem.addActionListener(listener);

        fifteenMinuteItem = new JMenuItem(Messages.getString("AlarmPopupMenu.min15Label"));
        fifteenMinuteItem.setToolTipText(Messages.getString("AlarmPopupMenu.min15Tooltip"));
        fifteenMinuteItem.addActionListener(listener);

        thirtyMinuteItem = new JMenuItem(Messages.getString("AlarmPopupMenu.min30Label"));
        thirtyMinuteItem.setToolTipText(Messages.getString("AlarmPopupMenu.min30Tooltip"));
        thirtyMinuteItem.addActionListener(listener);

        fortyFiveMinuteItem = new JMenuItem(Messages.getString("AlarmPopupMenu.min45Label"));
        fortyFiveMinuteItem.setToolTipText(Messages.getString("AlarmPopupMenu.min45Tooltip"));
        fortyFiveMinuteItem.addActionListener(listener);

        oneHourItem = new JMenuItem(Messages.getString("AlarmPopupMenu.hr1Label"));
        oneHourItem.setToolTipText(Messages.getString("AlarmPopupMenu.hr1Tooltip"));
        oneHourItem.addActionListener(listener);

        defaultSnoozeItem = new JMenuItem(Messages.getString("AlarmPopupMenu.defaultSnoozeLabel"));
        defaultSnoozeItem.setToolTipText(Messages.getString("AlarmPopupMenu.defaultSnoozeTooltip"));
        defaultSnoozeItem.addActionListener(listener);

        stopSnoozeItem = new JMenuItem(Messages.getString("AlarmPopupMenu.stopSnoozeLabel"));
        stopSnoozeItem.setToolTipText(Messages.getString("AlarmPopupMenu.stopSnoozeTooltip"));
        stopSnoozeItem.addActionListener(listener);

        // The edit and disable items get no tooltip, unlike the snooze items above.
        editAlarmItem = new JMenuItem(Messages.getString("AlarmPopupMenu.editAlarmLabel"));
        editAlarmItem.addActionListener(listener);

        disableAlarmItem = new JMenuItem(Messages.getString("AlarmPopupMenu.disableAlarmLabel"));
        disableAlarmItem.addActionListener(listener);

        // The order of these calls is the on-screen layout: seven fixed lengths, a separator,
        // default and stop snooze, a separator, then edit and disable.
        add(oneMinuteItem);
        add(fiveMinuteItem);
        add(tenMinuteItem);
        add(fifteenMinuteItem);
        add(thirtyMinuteItem);
        add(fortyFiveMinuteItem);
        add(oneHourItem);
        addSeparator();
        add(defaultSnoozeItem);
        add(stopSnoozeItem);
        addSeparator();
        add(editAlarmItem);
        add(disableAlarmItem);
    }

    /**
     * Recomputes item states just before display, so they reflect the alarm as it is when the menu
     * opens. With no active window the items keep whatever state the previous opening left.
     */
    @Override
    public final void show(Component invoker, int x, int y)
    {
        NoteWindowController activeWindow;

        if ((activeWindow = NoteWindowController.getActive()) != null)
        {
            NoteDescriptor descriptor = activeWindow.getNote().getDescriptor();

            // Update the snooze items
            boolean missedAlarm = descriptor.getAlarmInfo().hasMissedAlarm();
            updateSnoozeItems(missedAlarm, descriptor.getAlarmInfo().getNextAlarmTime());
            // Stop snooze depends only on a pending snooze time, so it stays enabled even when the
            // alarm was not missed. The default snooze below also needs that snooze time to be
            // non-null, not just a missed alarm.
            stopSnoozeItem.setEnabled(descriptor.getAlarmInfo().getNextSnoozeTime() != null);
            // Enable the default snooze only if the note has missed the alarm
            defaultSnoozeItem.setEnabled(missedAlarm && descriptor.getAlarmInfo().getNextSnoozeTime() != null);
        }

        super.show(invoker, x, y);
    }

    /**
     * First enables or disables all seven fixed lengths together. When an alarm falls within the
     * next 60 minutes, it then trims the lengths that would run past it. The checks go from the
     * longest threshold down and stop at the first match. Example: an alarm 50 minutes away passes
     * the 60-minute test, and now+45 is not after it, so only the one-hour item is disabled. An
     * alarm 3 minutes away falls through every check, and only the one-minute item stays enabled.
     */
    private void updateSnoozeItems(boolean enabled, Date alamTime)
    {
        oneMinuteItem.setEnabled(enabled);
        fiveMinuteItem.setEnabled(enabled);
        tenMinuteItem.setEnabled(enabled);
        fifteenMinuteItem.setEnabled(enabled);
        thirtyMinuteItem.setEnabled(enabled);
        fortyFiveMinuteItem.setEnabled(enabled);
        oneHourItem.setEnabled(enabled);

        // Disable snooze options that would end after the alarm time
        if (enabled && alamTime != null &&
            AlarmScheduler.addMinutes(new Date(), 60).after(alamTime))
        {
            // Disable all items if adding one minute is greater than the alarm time
            if (AlarmScheduler.addMinutes(new Date(), 1).after(alamTime))
            {
                // The recursive call with false and null disables all seven items. It cannot
                // recurse again, because its own condition then fails.
                updateSnoozeItems(false, null);
                return;
            }

            // Because "after" is strict, an alarm exactly 45 minutes away still leaves the
            // 45-minute item enabled and disables only the hour.
            if (!AlarmScheduler.addMinutes(new Date(), 45).after(alamTime))
            {
                oneHourItem.setEnabled(false);
                return;
            }
            if (!AlarmScheduler.addMinutes(new Date(), 30).after(alamTime))
            {
                fortyFiveMinuteItem.setEnabled(false);
                oneHourItem.setEnabled(false);
                return;
            }
            if (!AlarmScheduler.addMinutes(new Date(), 15).after(alamTime))
            {
                thirtyMinuteItem.setEnabled(false);
                fortyFiveMinuteItem.setEnabled(false);
                oneHourItem.setEnabled(false);
                return;
            }
            if (!AlarmScheduler.addMinutes(new Date(), 10).after(alamTime))
            {
                fifteenMinuteItem.setEnabled(false);
                thirtyMinuteItem.setEnabled(false);
                fortyFiveMinuteItem.setEnabled(false);
                oneHourItem.setEnabled(false);
                return;
            }
            if (!AlarmScheduler.addMinutes(new Date(), 5).after(alamTime))
            {
                tenMinuteItem.setEnabled(false);
                fifteenMinuteItem.setEnabled(false);
                thirtyMinuteItem.setEnabled(false);
                fortyFiveMinuteItem.setEnabled(false);
                oneHourItem.setEnabled(false);
                return;
            }

            // Reached when the alarm is between 1 and 5 minutes away, so only the one-minute
            // snooze remains.
            fiveMinuteItem.setEnabled(false);
            tenMinuteItem.setEnabled(false);
            fifteenMinuteItem.setEnabled(false);
            thirtyMinuteItem.setEnabled(false);
            fortyFiveMinuteItem.setEnabled(false);
            oneHourItem.setEnabled(false);
        }
    }

    /**
     * Non-static so it can read the item fields and the controller. Every branch works on the
     * window that is active when the click arrives, not the one that was active when the menu was
     * shown.
     */
    final class AlarmActionListener implements ActionListener
    {
        @Override
        public final void actionPerformed(ActionEvent event)
        {
            NoteDescriptor d;
            NoteWindow activeWindow;

            // Does nothing if no note window is active at click time.
            if ((activeWindow = (NoteWindow)NoteWindowController.getActive()) == null)
            {
                return;
            }

            d = activeWindow.getNote().getDescriptor();
            AlarmInfo alarm;
            alarm = d.getAlarmInfo();
            // Computed for every click, including edit and disable, though only the default-snooze
            // branch uses it.
            int defaultMinutes = AlarmScheduler.getSnoozeMinutes(d.getAlarmInfo());
            int minutes;

            // Stop snooze passes 0 minutes through the same snoozeAlarm-then-hide path as the
            // fixed lengths.
            if (event.getSource() == stopSnoozeItem)
            {
                minutes = 0;
            }
            else if (event.getSource() == editAlarmItem)
            {
                ((NotePreferenceAction)AppContext.getActions().
                        getActionMap().get("notePreference")).editPreference(NotePreferenceDialog.Choice.SECOND);
                // Editing opens the note preference dialog on its SECOND choice through the
                // "notePreference" action and leaves the note visible.
                return;
            }
            else if (event.getSource() == disableAlarmItem)
            {
                // alarmOn is cleared first, so clearing actionRequired, updating and saving all see
                // the alarm off. Refresh comes last so the window shows the new state.
                alarm.setAlarmOn(false);
                AlarmScheduler.clearActionRequired(d);
                controller.rescheduleAlarm(d);
                controller.saveDescriptor(d);
                activeWindow.refresh();
                return;
            }
            else if (event.getSource() == oneMinuteItem)
            {
                minutes = 1;
            }
            else if (event.getSource() == fiveMinuteItem)
            {
                minutes = 5;
            }
            else if (event.getSource() == tenMinuteItem)
            {
                minutes = 10;
            }
            else if (event.getSource() == fifteenMinuteItem)
            {
                minutes = 15;
            }
            else if (event.getSource() == thirtyMinuteItem)
            {
                minutes = 30;
            }
            else if (event.getSource() == fortyFiveMinuteItem)
            {
                minutes = 45;
            }
            else if (event.getSource() == oneHourItem)
            {
                minutes = 60;
            }
            else if (event.getSource() == defaultSnoozeItem)
            {
                // The default snooze uses the note's own snooze length.
                minutes = defaultMinutes;
            }
            else
            {
                // Clicks from any other source are ignored.
                return;
            }

            // Fixed lengths, the default snooze and stop snooze reach this point. The minutes go to
            // snoozeAlarm before the note is hidden.
            controller.snoozeAlarm(d, minutes);
            // Hiding comes after snoozing, so the note is hidden only once the snooze request has
            // been passed to the controller.
            controller.setStatus(NoteDescriptor.Status.HIDE, d);
        }
    }
}
