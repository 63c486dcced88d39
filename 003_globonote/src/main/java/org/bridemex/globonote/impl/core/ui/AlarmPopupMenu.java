/*
 * Builds the pop-up menu that snoozes, edits or disables the alarm of the note window that has
 * focus. Each time the menu is shown, it enables items from that note's alarm flags. One shared
 * handler acts on whichever item was picked, again using the focused window. Snoozing stores a
 * timeout in minutes on the note's descriptor, arranges the next alarm and hides the note. Stop
 * and disable change the alarm through the controller and save the note.
 */
package org.bridemex.globonote.impl.core.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ActionMap;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.AbstractNoteScheduler;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.impl.core.action.PreferenceNoteAction;
import org.bridemex.globonote.impl.dialog.NotePreferenceDialog;

public class AlarmPopupMenu extends JPopupMenu {
    /**
     * Controller used to update the alarm schedule, save the note and change its status.
     */
    private final INotebookController nbCtrl;
    private JMenuItem min1Item;
    private JMenuItem min5Item;
    private JMenuItem min10Item;
    private JMenuItem min15Item;
    private JMenuItem min30Item;
    private JMenuItem min45Item;
    private JMenuItem hr1Item;
    private JMenuItem defRemindItem;
    private JMenuItem stopRemindItem;
    private JMenuItem editAlarmItem;
    private JMenuItem disableAlarmItem;

    public AlarmPopupMenu(INotebookController nbCtrl){
        this.nbCtrl = nbCtrl;
        init();
    }

    /**
     * The order of the add calls is the order shown in the menu, with separators splitting snooze
     * lengths, default and stop snooze, and alarm editing. Every item shares one handler, which
     * tells them apart by the identity of the event source.
     */
    protected void init(){
        ActionHandler handler = new ActionHandler();
        min1Item = new JMenuItem("Snooze 1 minute");
        min1Item.setToolTipText("Hide this note. Remind me again every 1 minute.");
        min1Item.addActionListener(handler); 
        min5Item = new JMenuItem("Snooze 5 minutes");
        min5Item.setToolTipText("Hide this note. Remind me again every 5 minutes.");
        min5Item.addActionListener(handler); 
        min10Item = new JMenuItem("Snooze 10 minutes");
        min10Item.setToolTipText("Hide this note. Remind me again every 10 minutes.");
        min10Item.addActionListener(handler); 
        min15Item = new JMenuItem("Snooze 15 minutes");
        min15Item.setToolTipText("Hide this note. Remind me again every 15 minutes.");
        min15Item.addActionListener(handler); 
        min30Item = new JMenuItem("Snooze 30 minutes");
        min30Item.setToolTipText("Hide this note. Remind me again every 30 minutes.");
        min30Item.addActionListener(handler); 
        min45Item = new JMenuItem("Snooze 45 minutes");
        min45Item.setToolTipText("Hide this note. Remind me again every 45 minutes.");
        min45Item.addActionListener(handler); 
        hr1Item = new JMenuItem("Snooze 1 hour");
        hr1Item.setToolTipText("Hide this note. Remind me again every 1 hour.");
        hr1Item.addActionListener(handler); 
        defRemindItem = new JMenuItem("Default Snooze");
        defRemindItem.setToolTipText("Hide this note. Remind me again after snooze timeout.");
        defRemindItem.addActionListener(handler); 
        stopRemindItem = new JMenuItem("Stop Snooze");
        stopRemindItem.setToolTipText("Stop alarm snooze");
        stopRemindItem.addActionListener(handler); 

        editAlarmItem = new JMenuItem("Edit Alarm");
        editAlarmItem.addActionListener(handler); 
        disableAlarmItem = new JMenuItem("Disable Alarm");
        disableAlarmItem.addActionListener(handler); 
        
        add(min1Item);
        add(min5Item);
        add(min10Item);
        add(min15Item);
        add(min30Item);
        add(min45Item);
        add(hr1Item);
        addSeparator();
        add(defRemindItem);
        add(stopRemindItem);
        addSeparator();
        add(editAlarmItem);
        add(disableAlarmItem);
    }

    /**
     * @see javax.swing.JPopupMenu#show(java.awt.Component, int, int)
     */
    @Override
    public void show(Component invoker, int x, int y) {
        // Item states are recomputed on each show so they match the note that has focus now, not
        // the one shown last time.
        prepareMenuItem();
        super.show(invoker, x, y);
    }

    /**
     * Enable or disable menu items based on alarm boolean flags
     */
    private void prepareMenuItem(){
        AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
        // With no focused note window, the items keep whatever enabled state they had before.
        if (anw == null)
            return;
        NoteDescriptor desc = anw.getNote().getDescriptor();
        // The snooze choices can only be picked after this note's alarm has gone off.
        boolean enable = desc.getAttributeInBoolean("Alarm.hasAlarmed");
        setSnoozeItemEnable(enable);
        boolean snoozeOn = AbstractNoteScheduler.isAlarmSnoozeEnabled(desc);
        // Stopping the snooze needs both a fired alarm and an active snooze.
        stopRemindItem.setEnabled(enable && snoozeOn);
    }
    
    private void setSnoozeItemEnable(boolean enable){
        min1Item.setEnabled(enable);
        min5Item.setEnabled(enable);
        min10Item.setEnabled(enable);
        min15Item.setEnabled(enable);
        min30Item.setEnabled(enable);
        min45Item.setEnabled(enable);
        hr1Item.setEnabled(enable);
        defRemindItem.setEnabled(enable);
    }
    
    private class ActionHandler implements ActionListener {
        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // The cast to NoteWindow gives access to updateAlarmIcon, which the disable branch
            // needs.
            NoteWindow nw = (NoteWindow) AbstractNoteWindow.getFocusedNoteWindow();
            if (nw == null)
                return;
            NoteDescriptor desc = nw.getNote().getDescriptor();
            // Reading the note's current timeout first means "Default Snooze" reuses it unchanged,
            // and stopping passes it back as it was.
            double snoozeTimeout = AbstractNoteScheduler.getSnoozeTimeout(desc);
            // Stop, edit and disable each finish and return here, so they never fall through to
            // the snooze code below.
            if (e.getSource() == stopRemindItem){
                AbstractNoteScheduler.setAlarmSnooze(desc, false, snoozeTimeout);
                nbCtrl.updateNoteAlarm(desc);
                // The note is looked up again by its id so that the stored note, not just its
                // descriptor, is saved.
                nbCtrl.save(nbCtrl.getNote(desc.getId()));
                return;
            }
            if (e.getSource() == editAlarmItem){
                // Editing opens the note preference dialog at its Alarm section through the shared
                // "notePreference" action, and it changes no alarm state itself.
                ActionMap noteMenuActionMap = NoteResources.getActionManager().getActionGroup(NoteAction.class);
                ((PreferenceNoteAction)noteMenuActionMap.get("notePreference")).showPreference(NotePreferenceDialog.Section.Alarm);
                return;
            }
            if (e.getSource() == disableAlarmItem){
                // The alarm icon is refreshed right away so the window shows that the alarm is
                // off.
                AbstractNoteScheduler.setAlarmEnabled(desc, false);
                nbCtrl.updateNoteAlarm(desc);
                nw.updateAlarmIcon();
                nbCtrl.save(nbCtrl.getNote(desc.getId()));
                return;
            }
            // Each item maps to a timeout in minutes: for example the 15-minute item gives 15d and
            // the hour item 60d. The default item keeps the timeout read above, and any other
            // source returns with nothing changed.
            if ( e.getSource() == min1Item){
                snoozeTimeout = 1d;
            } else if ( e.getSource() == min5Item){
                snoozeTimeout = 5d;
            } else if ( e.getSource() == min10Item){
                snoozeTimeout = 10d;
            } else if ( e.getSource() == min15Item){
                snoozeTimeout = 15d;
            } else if ( e.getSource() == min30Item){
                snoozeTimeout = 30d;
            } else if ( e.getSource() == min45Item){
                snoozeTimeout = 45d;
            } else if ( e.getSource() == hr1Item){
                snoozeTimeout = 60d;
            } else if ( e.getSource() == defRemindItem){
            } else {
                return;
            }
            // The snooze is turned on with the timeout chosen above before the alarm is
            // rescheduled, so the next alarm is worked out from this timeout.
            AbstractNoteScheduler.setAlarmSnooze(desc, true, snoozeTimeout);
            if (AbstractNoteScheduler.isRecurringAlarm(desc)){
                // overrides auto schedule for recurring alarm by reusing the snooze.
                AbstractNoteScheduler.setAllowScheduleNextAlarm(desc, false);
            } else 
                nbCtrl.updateNoteAlarm(desc);              
            // Hiding the note happens last, once the snooze is stored on its descriptor.
            nbCtrl.setStatus(NoteDescriptor.Status.HIDE, desc);
        }
    }
}
