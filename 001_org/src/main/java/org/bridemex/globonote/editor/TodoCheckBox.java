/*
 * Provides the check box embedded for a to-do element in a note. The box takes no focus, is drawn
 * transparent with platform-dependent side padding, and its model refuses press and arm while the
 * surrounding text component is read-only. A shared mouse listener marks the owning NoteDocument
 * modified when the box is clicked in an editable component, and shows the default cursor while
 * the pointer hovers over the box.
 */
package org.bridemex.globonote.editor;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.bridemex.globonote.AppContext;

/**
 * Swing JCheckBox component for the ToDo list element
 * 
 */
public final class TodoCheckBox extends JCheckBox {

    private final NoteDocument owner;
    
    /**
     * Horizontal padding of the empty border, set once when the class loads, based on the platform
     * check below.
     */
    private static int leftInset;
    private static int rightInset;
    
    static {
        if (AppContext.isWindows()) {
            // windows layout
            leftInset = 4;
            rightInset = 5;
        } else {
            leftInset = 6;
            rightInset = 8;
        }
    }

    /**
     * TodoCheckBox constructor
     * 
     * @param owner
     */
    public TodoCheckBox(NoteDocument owner) {
        super();
        
        this.owner = owner;
        
        setFocusable(false);

        setModel(new CheckModel());

        setIconTextGap(0);

        setAlignmentY(0.9f);

         setBorder(BorderFactory.createEmptyBorder(0, leftInset, 0, rightInset));

        setOpaque(false);

        addMouseListener(HoverCursorListener.getInstance());
    }
    
    /**
     * Model that only changes state while the enclosing text component is editable
     */
    final class CheckModel extends JToggleButton.ToggleButtonModel {
        private TodoCheckBox checkBox;

        CheckModel() {
            checkBox = TodoCheckBox.this;
        }

        public final void setPressed(boolean b) {
            // The box's parent's parent is cast to JTextComponent, so the box must sit two levels
            // below the editor. When the editor is not editable, the press is refused with a beep
            // and the state stays unchanged.
            if (!((JTextComponent) checkBox.getParent().getParent()).isEditable()) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            super.setPressed(b);
        }

        public final void setArmed(boolean b) {
            // Arming is refused silently; only the press beeps.
            if (!((JTextComponent) checkBox.getParent().getParent()).isEditable()) {
                return;
            }
            super.setArmed(b);
        }
    }

    /**
     * HoverCursorListener to handle hover mouse cursor behavior
     * 
     */
    static final class HoverCursorListener extends MouseAdapter {
        private static HoverCursorListener instance;

        /**
         * One cursor slot is shared by every box, because the listener is a single instance; it is
         * set on entry and restored on exit.
         */
        private Cursor savedCursor;

        private HoverCursorListener() {/* Singleton */
        }

        public static HoverCursorListener getInstance() {
            if (instance == null)
                instance = new HoverCursorListener();
            return instance;
        }

        public final void mouseClicked(MouseEvent e) {
            TodoCheckBox c = (TodoCheckBox) e.getSource();
            if (!((JTextComponent) c.getParent().getParent()).isEditable()) {
                return;
            }
            // A click in an editable component marks the owning document modified.
            c.owner.setModified(true);
        }

        public final void mouseEntered(MouseEvent e) {
            JCheckBox cb = (JCheckBox) e.getSource();
            // use the default cursor while hovering
            savedCursor = cb.getCursor();
            cb.setCursor(Cursor.getDefaultCursor());
        }

        public final void mouseExited(MouseEvent e) {
            JCheckBox cb = (JCheckBox) e.getSource();
            cb.setCursor(savedCursor);
        }
    }

}
