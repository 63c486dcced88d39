package org.bridemex.globonote.core.action;

import javax.swing.Icon;
import javax.swing.KeyStroke;

import org.bridemex.globonote.core.INotebookController;

public abstract class TrayAction extends GNAction {

    /**
     * Compile-time constant, so getGroupName returns it even during the GNAction constructor.
     * Accelerator preferences for tray actions live under "global.<name>".
     */
    protected final String GROUP_NAME = "global";
    
    //commands
    public static final String hideAllAction = "hideAllNote";
    /**
     * These names double as bundle-key prefixes and preference-key suffixes; renaming one also
     * changes its labels and stored binding.
     */
    public static final String showAllAction = "showAllNote";
    public static final String newNoteAction = "newNote";
    public static final String desktopNoteToFrontAction = "desktopNoteToFront";
    public static final String freeMemAction = "freeMemory";
    public static final String parkDesktopAction = "parkDesktopNote";
    public static final String showParkedAction = "showParkedNote";
    public static final String selectShowGroupAction = "selectShowGroup";
    public static final String selectHideGroupAction = "selectHideGroup";
    public static final String generalPreferenceAction = "generalPreference";
    public static final String searchNoteAction = "searchNote";
    public static final String showAlarmedNoteAction = "showAlarmedNote";
    public static final String hideAlarmedNoteAction = "hideAlarmedNote";

    /**
     * The argument is not kept; getNotebookController returns the controller registered statically
     * on GNAction.
     */
    public TrayAction(INotebookController notebook) {
        super();
    }

    /**
     * Creates a new instance of <code>TrayAction</code> with
     * the specified name and icon.
     *
     * @param name The action name.
     * @param icon The action icon.
     */
    public TrayAction(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * Creates a new instance of <code>TrayAction</code> with
     * the specified name and accelerator key.
     *
     * @param name  The action name.
     * @param defks The default accelerator keystroke.
     */
    public TrayAction(String name, KeyStroke defks) {
        // A stored "global." binding for this name overrides defks.
        super(name, defks);
    }

    /**
     * Creates a new instance of <code>TrayAction</code> with
     * the specified name.
     *
     * @param name The action name.
     */
    public TrayAction(String name) {
        super(name);
    }

    /**
     * Returns the group name.
     *
     * @return Returns the group name.
     */
    @Override
    protected String getGroupName() {
        return GROUP_NAME;
    }
    
}
