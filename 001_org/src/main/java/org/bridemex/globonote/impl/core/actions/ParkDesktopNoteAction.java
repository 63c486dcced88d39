/*
 * Toggles between parking every shown note and showing every parked one. The current mode lives in
 * the action's own Name and ActionCommandKey values, which start as "parkDesktopNote" and switch
 * after each use. The event's action command chooses the branch.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/** 
 * parking lot for windows.
 */
public final class ParkDesktopNoteAction extends GlobalAction {

    public ParkDesktopNoteAction() {
        super("parkDesktopNote");
        // Starts in park mode, so the first event carries "parkDesktopNote".
        putValue("ActionCommandKey", "parkDesktopNote");
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        NoteDescriptor descriptorArray[];
        Collection<NoteDescriptor> collection;
        // Any other command does nothing.
        if (event.getActionCommand().equals("parkDesktopNote")) {
            if ((collection = getController().getShownNotes()).size() > 0) {
                NoteDescriptor notedescriptor;
                // The notes are copied to an array before their status changes, so the loop does
                // not walk a collection that setStatus may change.
                descriptorArray = new NoteDescriptor[collection.size()];
                collection.toArray(descriptorArray);
                int i = descriptorArray.length;
                for (int j = 0; j < i; j++) {
                    notedescriptor = descriptorArray[j];
                    getController().setStatus(NoteDescriptor.Status.PARK, notedescriptor);
                }
            }
            // The action switches to show mode only if at least one note ended up parked. With
            // nothing shown and nothing parked, it stays in park mode.
            if (getController().getParkedNoteCount() > 0) {
                super.putValue("Name", "showParkedNote");
                super.putValue("ActionCommandKey", "showParkedNote");
            }
        } else if (event.getActionCommand().equals("showParkedNote")) {
            NoteDescriptor notedescriptor1;
            // This branch runs even with no parked notes, and it always switches back to park
            // mode.
            descriptorArray = new NoteDescriptor[(collection = getController().getParkedNotes()).size()];
            collection.toArray(descriptorArray);
            int k = descriptorArray.length;
            for (int l = 0; l < k; l++) {
                notedescriptor1 = descriptorArray[l];
                getController().setStatus(NoteDescriptor.Status.SHOW, notedescriptor1);
            }
            super.putValue("Name", "parkDesktopNote");
            super.putValue("ActionCommandKey", "parkDesktopNote");
        }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // The menu shortcut key plus Alt and P.
        return KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.ALT_DOWN_MASK);
    }
}
