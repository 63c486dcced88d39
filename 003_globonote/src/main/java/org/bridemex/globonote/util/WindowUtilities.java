/*
 * Helpers for Swing windows: finding the nearest enclosing Window or NoteShell of a component, and
 * showing error text in a modal dialog. Lookups climb through getParent and return null when no
 * such ancestor exists. An exception is first turned into its stack trace text and then shown
 * through the String overload.
 */
package org.bridemex.globonote.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.bridemex.globonote.core.ui.NoteShell;

public class WindowUtilities {
    /**
     * Recursively go up the container tree until a Window instance is found.
     */
    public static Window getWindow(Container container) {
        // A null argument fails instanceof, so the null check below can safely come second.
        if (container instanceof Window) {
            return (Window) container;
        }
        if (container == null) {
            return null;
        }
        return getWindow(container.getParent());
    }

    /**
     * Recursively go up the container tree until a Window instance is found.
     */
    public static Window getWindow(Component component) {
        if (component instanceof Window) {
            return (Window) component;
        }
        if (component == null) {
            return null;
        }
        // getParent returns a Container, so this call passes to the Container overload.
        return getWindow(component.getParent());
    }

    /**
     * Recursively go up the container tree until a NoteShell instance is found.
     */
    public static NoteShell getNoteShell(Component component) {
        if (component instanceof NoteShell) {
            return (NoteShell) component;
        }
        if (component == null) {
            return null;
        }
        return getNoteShell(component.getParent());
    }

    public static void showErrorDialog(Component parent, String title, Exception exception) {
        StringWriter writer = new StringWriter();
        // The printed trace includes the exception's message and its cause chain.
        exception.printStackTrace(new PrintWriter(writer));
        showErrorDialog(parent, title, writer.toString());
    }

    public static void showErrorDialog(Component parent, String title, String message) {
        // Four rows by forty columns fixes the visible size; longer text scrolls.
        JTextArea textArea = new JTextArea(4, 40);

        Font font = new Font("Sans-Serif", Font.PLAIN, 11);

        textArea.setFont(font);
        textArea.setEditable(false);
        textArea.setText(message);
        // Resets the caret so the scroll pane opens at the top of the text.
        textArea.setCaretPosition(0);

        JScrollPane scrollpane = new JScrollPane(textArea);

        JOptionPane.showMessageDialog(parent, scrollpane, title, JOptionPane.ERROR_MESSAGE);
    }
}
