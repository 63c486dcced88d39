package org.bridemex.globonote.util;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Like JOptionsPane but with possibilty to show dialog "on top" of any app.
 */
public final class OptionPaneDialogs extends JOptionPane {

    /**
     * Uses the question icon. optionType decides the buttons, and the result is the matching
     * JOptionPane constant or CLOSED_OPTION.
     */
    public static int showYesNoCancel(Component parentComponent,
            Object message, String title,
            int optionType, boolean alaysOnTop)
            throws HeadlessException {

        return showChoice(parentComponent, message, title, optionType,
                QUESTION_MESSAGE, alaysOnTop);
    }

    /**
     * Brings up a dialog and returns the option selected by the user.
     */
    public static int showChoice(Component parentComponent,
            Object message, String title, int optionType,
            int messageType, boolean alwaysOnTop)
            throws HeadlessException {

        // No icon or custom options are passed, so the look and feel supplies the buttons and the
        // result is a JOptionPane option constant.
        return showOptionDialog(parentComponent, message, title, optionType,
                messageType, null, null, null, alwaysOnTop);
    }

    /**
     * Brings up a dialog that displays a message.
     *
     * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns
     * true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static void showMessage(Component parentComponent,
            String message, String title,
            int messageType, boolean isAlwaysOnTop) {

        // DEFAULT_OPTION shows a single OK button; the answer is discarded.
        showOptionDialog(parentComponent, message, title,
                DEFAULT_OPTION, messageType, null,
                null, null, isAlwaysOnTop);
    }

    /**
     * Brings up a dialog that displays an information-message.
     */
    public static void showInfo(Component parentComponent,
            String message, boolean alwaysOnTop) {

        // The title comes from the look and feel's message dialog title.
        showMessage(parentComponent, message, UIManager.getString("OptionPane.messageDialogTitle"),
                INFORMATION_MESSAGE, alwaysOnTop);
    }

    /**
     * Brings up a dialog displaying an error message.
     *
     * @param optionType an int designating the options available on the dialog;
     * YES_NO_OPTION, or YES_NO_CANCEL_OPTION
     * @param isAlwaysOnTop
     * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns
     * true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static void showError(Component parentComponent,
            Object message, String title, int optionType,
            boolean isAlwaysOnTop)
            throws HeadlessException {

        // Always shows a single-button error dialog.
        showOptionDialog(parentComponent, message, title,
                DEFAULT_OPTION, ERROR_MESSAGE, null,
                null, null, isAlwaysOnTop);
    }

    /**
     * Shows a plain-message dialog, always on top, requesting input from the
     * user. The dialog uses the default frame, or in case there isn't one, a
     * "hidden" <code>JFrame</code> is used.
     *
     * @param parentComponent the parent component for the dialog
     * @param message the <code>Object</code> to display
     * @param title the <code>String</code> to display in the dialog title bar
     * @param messageType the type of message to be displayed: ERROR_MESSAGE,
     * INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE,
     * or PLAIN_MESSAGE
     * @return the <code>String</code> entered by the user
     * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns
     * true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static String showInput(Component parentComponent,
            Object message, String title, int messageType,
            boolean isAlwaysOnTop)
            throws HeadlessException {

        // Returns the typed text, or null when the user cancels or closes the dialog. The cast
        // holds because no selection values are set, so the pane shows a text field.
        return (String) showInputDialog(parentComponent, message, title,
                PLAIN_MESSAGE, null, null,
                null, true);
    }

    /**
     * Shows a dialog requesting input from the user parented to
     * <code>parentComponent</code> with the dialog having the title
     * <code>title</code> and message type <code>messageType</code>.
     *
     * @param parentComponent the parent <code>Component</code> for the dialog
     * @param message the <code>Object</code> to display
     * @param title the <code>String</code> to display in the dialog title bar
     * @param messageType the type of message that is to be displayed:
     * ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     * QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @param icon the <code>Icon</code> image to display
     * @param selectionValues an array of <code>Object</code>s that gives the
     * possible selections
     * @param initialSelectionValue the value used to initialize the input
     * field
     * @return user's input, or <code>null</code> meaning the user canceled the
     * input
     * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns
     * true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static Object showInputDialog(Component parentComponent,
            Object message, String title, int messageType,
            Icon icon,
            Object[] selectionValues, 
            Object initialSelectionValue, boolean alwaysOnTop)
            throws HeadlessException {

        // The buttons are always OK and Cancel.
        JOptionPane pane = new JOptionPane(message, messageType,
                OK_CANCEL_OPTION, icon,
                null, null);

        pane.setWantsInput(true);
        pane.setSelectionValues(selectionValues);
        pane.setInitialSelectionValue(initialSelectionValue);

        Component parent
                = (parentComponent == null)
                        ? getRootFrame()
                        : parentComponent;
        pane.setComponentOrientation(((parent == null) ? parent : parent).getComponentOrientation());

        // A null parentComponent lets JOptionPane fall back to its root frame as owner.
        JDialog dialog = pane.createDialog(parentComponent, title);

        pane.selectInitialValue();

        dialog.setAlwaysOnTop(alwaysOnTop);
        // The dialog is modal, so this returns only after it closes; dispose then frees its native
        // resources.
        dialog.setVisible(true);
        dialog.dispose();
        Object result = pane.getInputValue();
        // The input value stays UNINITIALIZED_VALUE unless OK is pressed, so cancelling and
        // closing both give null.
        if (result == UNINITIALIZED_VALUE) {
            return null;
        }
        return result;
    }

    /**
     * Brings up a dialog with a specified icon, where the initial choice is
     * determined by the <code>initialValue</code> parameter and the number of
     * choices is determined by the <code>optionType</code> parameter.
     * <p>
     * If <code>optionType</code> is YES_NO_OPTION or YES_NO_CANCEL_OPTION and
     * the <code>options</code> parameter is <code>null</code>, then the options
     * are supplied by the look and feel.
     * <p>
     * If <code>optionType</code> is YYES_NO_OPTION, YES_NO_CANCEL_OPTION, or
     * OK_CANCEL_OPTION and the <code>options</code> parameter is <code>
     * null</code>,
     * then the options are supplied by the look and feel.
     * <p>
     * The <code>messageType</code> parameter is primarily used to supply a
     * default icon from the look and feel.
     *
     * @param parentComponent the parent <code>Component</code> for the dialog
     * @param message the <code>Object</code> to display
     * @param title the <code>String</code> to display in the dialog title bar
     * @param optionType the options to display in the dialog;
     * DEFAULT_OPTION, YES_NO_OPTION,
     * YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION
     * @param messageType the type of message to be displayed: ERROR_MESSAGE,
     * INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE,
     * or PLAIN_MESSAGE
     * @param icon the icon to display in the dialog
     * @param options an array of objects indicating the possible choices the
     * user can make; if the objects are components, they are rendered
     * properly; non-<code>String</code> objects are
     * rendered using their <code>toString</code> methods;
     * if this parameter is <code>null</code>,
     * the options are determined by the Look and Feel
     * @param initialValue the object that represents the default selection for
     * the dialog; only meaningful if <code>options</code>
     * is used; can be <code>null</code>
     * @return an integer indicating the option selected by the user
     * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns
     * true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static int showOptionDialog(Component parentComponent,
            Object message, String title, int optionType,
            int messageType,
            Icon icon,
            Object[] options, 
            Object initialValue, boolean alwaysOnTop)
            throws HeadlessException {

        JOptionPane pane = new JOptionPane(message, messageType,
                optionType, icon,
                options, initialValue);

        pane.setInitialValue(initialValue);

        Component parent
                = (parentComponent == null)
                        ? getRootFrame()
                        : parentComponent;
        pane.setComponentOrientation((parent == null ? parent : parent).getComponentOrientation());

        JDialog dialog = pane.createDialog(parentComponent, title);

        pane.selectInitialValue();

        dialog.setAlwaysOnTop(alwaysOnTop);
        dialog.setVisible(true);
        dialog.dispose();
        // Closing the window leaves the value null.
        Object selectedValue = pane.getValue();

        if (selectedValue == null) {
            return CLOSED_OPTION;
        }
        if (options == null) {
            // Without custom options, the value is the pressed button's Integer constant, e.g.
            // YES_OPTION.
            if (selectedValue instanceof Integer) {
                return ((Integer) selectedValue).intValue();
            }
            return CLOSED_OPTION;
        }
        // With custom options, the index of the chosen one is returned. A value that matches none
        // gives CLOSED_OPTION.
        for (int counter = 0, maxCounter = options.length;
                counter < maxCounter; counter++) {
            if (options[counter].equals(selectedValue)) {
                return counter;
            }
        }
        return CLOSED_OPTION;
    }

}
