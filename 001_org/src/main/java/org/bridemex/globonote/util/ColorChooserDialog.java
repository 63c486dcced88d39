package org.bridemex.globonote.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * JColor dialog.
 */
public final class ColorChooserDialog extends JColorChooser {

	/**
     * Pops up a modal dialog containing a <code>JColorChooser</code>.  The dialog
     * will remain open until the user hits one of the three buttons:
     * OK, Cancel, or Reset.  Based on which button was pressed, the
     * appropriate JColorChooser method will be called.
     * @param owner the Dialog from which the dialog is displayed
     * @param title  the String containing the dialog's title
     * @param initialColor the initial Color set when the color chooser is shown
     * @param toFront
     * @return the chosen Color or null.
     * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static Color showColorDialog(Component owner, String title, 
            Color initialColor, boolean toFront) 
            throws HeadlessException {

        // A null initial color starts the chooser at white.
        JColorChooser chooser = new JColorChooser(initialColor != null ? 
                initialColor : Color.white);
        ColorSelectionListener listener = 
                new ColorSelectionListener(chooser);
        // The dialog is modal and the listener is attached only to OK. Cancel or closing the
        // window leaves the returned color null.
        JDialog dialog = createDialog(owner, title, true, chooser, listener, 
                null);
        
        dialog.setAlwaysOnTop(toFront);
        dialog.setVisible(true); 	// blocks until user brings dialog down...

        return listener.color;
    }

    /**
     * Records the chooser's color when OK is pressed; otherwise color stays null.
     */
    static final class ColorSelectionListener implements ActionListener, 
            Serializable {

        private JColorChooser chooser;
        Color color;

        public ColorSelectionListener(JColorChooser c) {
            this.chooser = c;
        }

        @Override
        public final void actionPerformed(ActionEvent evt) {
            color = chooser.getColor();
        }
    }

}
