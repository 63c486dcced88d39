/*
 * Hides one note window, first settling any alarm on it that needs action. The controller comes
 * from the event source component, falls back to the active window, and the action does nothing if
 * neither gives one. A stored hide behaviour either completes the alarm, clears its flag, or opens
 * a snooze dialog whose answer chooses archive, keep, or a snooze delay. Some answers end the
 * action without hiding the note. The hide itself is queued on the Swing event thread.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.impl.dialogs.SnoozeOptionDialog;

/**
 * Hide the Note.
 * 
 */
public final class HideNoteAction extends NoteAction {
    public HideNoteAction() {
        super("hideNote");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        NoteWindowController controller = null;
        // A source that is not a component skips the lookup and goes straight to the active
        // window.
        if (e.getSource() instanceof Component) {
            controller = EditorUtil.getNoteModel(((Component) e.getSource()));
        }
        if (controller == null) {
            controller = NoteWindowController.getActive();
        }

        if (controller == null) {
            return;
        }
        final NoteDescriptor descriptor = controller.getNote().getDescriptor();
        // The alarm handling runs only when an action is required; otherwise the note is simply
        // hidden.
        if (AlarmScheduler.isActionRequired(descriptor)) {
            short behavior = AlarmScheduler.getHideBehavior(descriptor);

            // Behaviour 1 clears the action flag and completes the alarm, and 2 only clears it. Any
            // other value asks the user.
            if (behavior == 1) {
                AlarmScheduler.clearActionRequired(descriptor);
                getController().completeAlarm(descriptor);
            } else if (behavior == 2) {
                AlarmScheduler.clearActionRequired(descriptor);
            } else {
                AlarmInfo alarmInfo = descriptor.getAlarmInfo();
                SnoozeOptionDialog d = new SnoozeOptionDialog();
                int answer = d.chooseOption(controller.getWindowFrame(),
                        descriptor.getTitle(), alarmInfo.getNextSnoozeTime(),
                        alarmInfo.getNextAlarmTime());

                // Every answer except OK_OPTION clears the action flag before the switch runs.
                if (answer != JOptionPane.OK_OPTION) {
                    AlarmScheduler.clearActionRequired(descriptor);
                }

                // Answers 5, 6, 3 and 4 snooze for 0, 5, 60 and 1440 minutes. Any unlisted answer,
                // including OK_OPTION, returns without hiding the note.
                switch (answer) {
                // Answer 1 completes the alarm, the same as behaviour 1, and then the note is
                // hidden.
                case 1: // Archive
                    getController().completeAlarm(descriptor);
                    break;
                // The flag is already cleared above, so the note is hidden and its alarm schedule
                // is left as it was.
                case JOptionPane.CANCEL_OPTION: // Snooze
                    break;
                case 5:
                    getController().snoozeAlarm(descriptor,
                        0);
                    break;
                case 6:
                    getController().snoozeAlarm(descriptor, 5);
                    break;
                case 3:
                    getController().snoozeAlarm(descriptor, 60);
                    break;
                case 4:
                    getController().snoozeAlarm(descriptor, 1440);
                    break;
                // Because OK_OPTION also skipped clearing the flag, that answer leaves the note
                // visible with its alarm still pending.
                default:
                    return;
                }
            }
        }

        // descriptor is final so the anonymous Runnable can capture it, and invokeLater runs the
        // hide after this handler, and any dialog it opened, has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                getController().setStatus(NoteDescriptor.Status.HIDE,
                    descriptor);
            }
        });
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // Menu shortcut plus H.
        return KeyStroke.getKeyStroke(KeyEvent.VK_H, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask());
    }
}
