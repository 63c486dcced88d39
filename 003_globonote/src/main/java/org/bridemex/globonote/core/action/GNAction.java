/*
 * Base class for the program's Swing actions, giving every subclass access to a notebook
 * controller and a note tray held in static fields. registerNotebookController and
 * registerNoteTray must run first, or the getters return null. Each subclass names a group that is
 * combined with the action name to look up a stored accelerator. A helper builds a unique file
 * path inside a note's include folder.
 */
package org.bridemex.globonote.core.action;

import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.ui.AbstractNoteTray;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.util.FileUtil;

public abstract class GNAction extends AbstractAction {

    private static INotebookController notebook;
    private static AbstractNoteTray noteTray;

    public static void registerNotebookController(INotebookController nctrl) {
        notebook = nctrl;
    }

    public static void registerNoteTray(AbstractNoteTray noteTray) {
        GNAction.noteTray = noteTray;
    }

    public GNAction() {
        super();
    }

    public GNAction(String name, Icon icon) {
        super(name, icon);
    }

    public GNAction(String name) {
        super(name);
    }

    public GNAction(String name, KeyStroke defks) {
        super(name);
        // A stored keystroke, if any, replaces defks; it is looked up under the key group name
        // plus "." plus action name.
        super.putValue(AbstractAction.ACCELERATOR_KEY, ActionManager.getKeyStroke(getGroupName(), name, defks));
    }

    protected INotebookController getNotebookController() {
        return notebook;
    }

    protected AbstractNoteTray getNoteTray() {
        return noteTray;
    }

    protected abstract String getGroupName();
    
    protected File createIncludeFilePath(AbstractNoteWindow anw, String filename){
	File destFile = new File(NoteResources.getIncludePath(anw.getNote().getDescriptor().getId())+File.separator+filename);
	//ensure uniqueness of destFile
	destFile = FileUtil.getUniqueFile(destFile);
	// mkdir creates only the immediate parent folder and not any missing folders above it.
	destFile.getParentFile().mkdir();
	return destFile;
    }
    
}
