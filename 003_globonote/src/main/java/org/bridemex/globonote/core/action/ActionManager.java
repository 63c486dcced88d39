package org.bridemex.globonote.core.action;

import java.awt.MenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.bridemex.globonote.Messages;

/**
 * Holds one ActionMap per action class; putting a second map for the same class replaces the
 * first.
 */
public class ActionManager {

    private Hashtable<Class<?>, ActionMap> gnActions = new Hashtable<Class<?>, ActionMap>(2);

    public void putActionGroup(Class<?> actionClass, ActionMap commands) {
        gnActions.put(actionClass, commands);
    }

    /**
     * Returns null when no map was registered for the class.
     */
    public ActionMap getActionGroup(Class<?> actionClass) {
        return gnActions.get(actionClass);
    }

    //static utility functions	
    public static <T extends JMenuItem> T createMenuItem(String actionName, GNAction action, T menuItem) {
        return initMenuItem(actionName, action, menuItem);
    }

    /**
     * Initializes a menu item from the action and button labels.
     * Adds a listener to the menu item that is
     * triggered when the action fires its changed property.
     */
    public static <T extends JMenuItem> T initMenuItem(String actionName, GNAction action, T menuItem) {

        // The label is set even when the action is null, so a missing action still shows a
        // readable, disabled item.
        initMenuLabel(actionName, menuItem);

        if (action != null) {
            // Keeps the item's label, enabled state and accelerator in step with later changes to
            // the action.
            action.addPropertyChangeListener(createActionChangeListener(menuItem));
            menuItem.addActionListener(action);
            menuItem.setEnabled(action.isEnabled());

            // Copies the accelerator once; later changes arrive through the listener added above.
            menuItem.setAccelerator((KeyStroke) action.getValue(Action.ACCELERATOR_KEY));

        } else {
            menuItem.setEnabled(false);
        }

        return menuItem;
    }

    /**
     * AWT variant: no accelerator, icon or mnemonic, only label, action listener and enabled
     * state.
     */
    public static <T extends MenuItem> T initMenuItem(String actionName, GNAction action, T menuItem) {

        initMenuLabel(actionName, menuItem);

        if (action != null) {
            action.addPropertyChangeListener(createActionChangeListener(menuItem));
            menuItem.addActionListener(action);
            menuItem.setEnabled(action.isEnabled());
        } else {
            menuItem.setEnabled(false);
        }

        return menuItem;
    }

    /**
     * Merges by Action.NAME: a later action with the same name replaces an earlier one, so list2
     * wins over list1. All unnamed actions share the empty key and collapse to one. The result
     * order follows the Hashtable, not the inputs.
     */
    public static final GNAction[] augmentList(GNAction[] list1, GNAction[] list2) {
        Hashtable<String, GNAction> table = new Hashtable<String, GNAction>();

        for (int i = 0; i < list1.length; i++) {
            GNAction action = list1[i];
            String value = (String) action.getValue(Action.NAME);
            table.put((value != null ? value : ""), action);
        }

        for (int i = 0; i < list2.length; i++) {
            GNAction action = list2[i];
            String value = (String) action.getValue(Action.NAME);
            table.put((value != null ? value : ""), action);
        }

        GNAction[] actions = new GNAction[table.size()];
        int i = 0;

        for (Enumeration<?> e = table.elements(); e.hasMoreElements();) {
            actions[i++] = (GNAction) e.nextElement();
        }

        return actions;
    }

    /**
     * Returns an accelerator keystroke from preferences.
     *
     * @param category   The group name.
     * @param actionName The action name.
     * @param defks      The keystroke used when no preference is stored.
     *
     * @return Returns the stored accelerator, or the default one.
     */
    public static KeyStroke getKeyStroke(String category, String actionName, KeyStroke defks) {
        // Bindings are stored under "category.actionName", e.g. "noteWindow.copy"; a missing or
        // empty entry falls back to defks.
        Preferences keyPref = Preferences.userRoot().node("/org/bridemex/globonote/keybindings");
        String ks = keyPref.get(category + "." + actionName, "");
        if (ks.equals("")) {
            return defks;
        }
        // A stored string KeyStroke cannot parse yields null, meaning no accelerator rather than
        // the default.
        return KeyStroke.getKeyStroke(ks);
    }

    /**
     * Returns an action change listener.
     *
     * @param menuItem The menu item associated with the change listener.
     *
     * @return Returns a new propery change listener for the specified menu item.
     */
    public static PropertyChangeListener createActionChangeListener(JMenuItem menuItem) {
        return new ActionChangedListener(menuItem);
    }

    public static PropertyChangeListener createActionChangeListener(final MenuItem menuItem) {
        return new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                // The new NAME value is used as a bundle key to look up the label, not shown as
                // text.
                if (evt.getPropertyName().equals(Action.NAME)) {
                    String text = (String) evt.getNewValue();
                    initMenuLabel(text, menuItem);
                } else if (propertyName.equals("enabled")) {
                    // Enabled events carry a Boolean; a null new value would fail at unboxing.
                    Boolean enabledState = (Boolean) evt.getNewValue();
                    menuItem.setEnabled(enabledState.booleanValue());
                }
            }
        };
    }

    public static PropertyChangeListener createActionChangeListener(final InputMap map) {
        return new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals(Action.ACCELERATOR_KEY)) {
                    // Moves the binding from the old keystroke to the new one; a null new value
                    // only removes it.
                    Object value = map.get((KeyStroke) evt.getOldValue());
                    map.remove((KeyStroke) evt.getOldValue());
                    if (evt.getNewValue() != null) {
                        map.put((KeyStroke) evt.getNewValue(), value);
                    }
                }

            }
        };
    }

    /**
     * This action change listener will listen for property changes
     * in the specified action (button), and update the menu items
     * it maintains.
     */
    public static class ActionChangedListener implements PropertyChangeListener {

        JMenuItem menuItem;

        ActionChangedListener(JMenuItem menuItem) {
            super();
            this.menuItem = menuItem;
        }

        /**
         * Unlike the AWT listener, this one also follows accelerator changes.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            if (evt.getPropertyName().equals(Action.NAME)) {
                String text = (String) evt.getNewValue();
                initMenuLabel(text, menuItem);
            } else if (propertyName.equals("enabled")) {
                Boolean enabledState = (Boolean) evt.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            } else if (propertyName.equals(Action.ACCELERATOR_KEY)) {
                menuItem.setAccelerator((KeyStroke) evt.getNewValue());
            }
        }
    }

    /**
     * Initializes the text and mnemonic from the messages bundle for
     * the specified menu item.
     *
     * @param actionName Action name and identifier in the messages bundle.
     * @param menuItem The menu item to initialize.
     */
    private static void initMenuLabel(String actionName, JMenuItem menuItem) {
        StringBuffer lbl = new StringBuffer();
        // Fills lbl with the label text and returns the mnemonic position in it, negative when
        // there is none.
        int mnemonicIndx = Messages.getMessageLabelIndex(actionName + "Label", lbl);
        String tooltip = Messages.getString(actionName + "Tooltip");

        menuItem.setText(lbl.toString());
        // A missing bundle entry comes back as the key wrapped in '!', e.g. "!copyTooltip!"; that
        // case gets no tooltip.
        menuItem.setToolTipText(tooltip.equals('!' + actionName + "Tooltip" + '!') ? null : tooltip);
        URL url = Messages.getResource(actionName + "Image");
        if (url != null) {
            // Text is placed right of the icon only when an image resource exists.
            menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
            menuItem.setIcon(new ImageIcon(url));
        }
        if (mnemonicIndx >= 0) {
            menuItem.setMnemonic(lbl.charAt(mnemonicIndx));
            menuItem.setDisplayedMnemonicIndex(mnemonicIndx);
        }
        // The action command carries the name so a shared listener can tell which item fired.
        menuItem.setActionCommand(actionName);
    }

    /**
     * Initializes the label from the messages bundle for
     * the specified menu item.
     *
     * @param actionName Action name and identifier in the messages bundle.
     * @param menuItem The menu item to initialize.
     */
    private static void initMenuLabel(String actionName, MenuItem menuItem) {
        menuItem.setLabel(Messages.getMessageLabel(actionName + "Label"));
        menuItem.setActionCommand(actionName);
    }
} // class ActionManager
