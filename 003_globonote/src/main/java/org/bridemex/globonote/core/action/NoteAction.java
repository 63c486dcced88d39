package org.bridemex.globonote.core.action;

import javax.swing.Icon;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Utility class for organizing group name.
 */
public abstract class NoteAction extends GNAction {

    protected Logger logger = Logger.getLogger(NoteAction.class);
    /**
     * Compile-time constant, so getGroupName returns it even when called from the GNAction
     * constructor. It prefixes accelerator preference keys, e.g. "noteWindow.copy".
     */
    protected final String GROUP_NAME = "noteWindow";
    
    
    //commands
    public static final String sendToAction = "sendTo";
    /**
     * Passed as actionName to ActionManager.initMenuItem, these names gain the suffixes "Label",
     * "Tooltip" and "Image" to form bundle keys. Given to the keystroke constructor, they become
     * the last part of the preference key. Renaming one therefore also changes its bundle entries
     * and any stored key binding.
     */
    public static final String preferenceAction = "notePreference";
    public static final String computeAction = "compute";
    public static final String printAction = "printNote";
        
    public static final String selectAllAction = "selectAll";
    public static final String commentTextAction = "commentText";
    public static final String uncommentTextAction = "uncommentText";
    public static final String toggleCaseAction = "toggleCase";
    public static final String copyAction = "copy";
    public static final String copySpecialAction = "copySpecial";
    public static final String cutAction = "cut";
    public static final String cutSpecialAction = "cutSpecial";
    public static final String pasteAction = "paste";
    public static final String pasteSpecialAction = "pasteSpecial";
    public static final String boldAction = "bold";
    public static final String italicAction = "italic";
    public static final String underlineAction = "underline";
    public static final String strikeThroughAction = "strikeThrough";
    public static final String removeTextStyleAction = "removeStyle";
    public static final String undoAction = "undo";
    public static final String redoAction = "redo";
    public static final String findAction = "findReplace";
    
    public static final String increaseFontAction = "incFont";
    public static final String decreaseFontAction = "decFont";
    public static final String importAction = "importNote";
    public static final String exportAction = "exportNote";
    public static final String alwaysOnTopPropAction = "alwaysOnTop";
    public static final String autoRollUpPropAction = "rollUpWhenLoseFocus";
    public static final String rollUpPropAction = "rollUp";
    public static final String rollDownPropAction = "rollDownWhenHover";
    public static final String lockNoteAction = "lockNote";
    public static final String noteInfoAction = "noteInfo";
    public static final String fontAction = "changeNoteFont";
    public static final String insertDateAction = "insertDate";
    public static final String insertImageAction = "insertImage";
    public static final String insertFileAction = "insertFile";
    public static final String addGroupAction = "addGroup";
    public static final String changeGroupAction = "changeGroup";

    
    
    /**
     * Creates a new instance of <code>NoteAction</code> without
     * any icon, accelerator key or name.
     */
    public NoteAction() {
    }

    /**
     * Creates a new instance of <code>NoteAction</code> with
     * the specified name and icon.
     *
     * @param name The action name.
     * @param icon The action icon.
     */
    public NoteAction(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * Creates a new instance of <code>NoteAction</code> with
     * the specified name and accelerator key.
     *
     * @param name  The action name.
     * @param defks The default accelerator keystroke.
     */
    public NoteAction(String name, KeyStroke defks) {
        // Looks up a stored accelerator under "noteWindow." plus the name; defks applies only when
        // none is stored.
        super(name, defks);
    }

    /**
     * Creates a new instance of <code>NoteAction</code> with
     * the specified name.
     *
     * @param name The action name.
     */
    public NoteAction(String name) {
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
