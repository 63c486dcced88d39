/*
 * Base for the program's Swing actions. All subclasses share one statically held notebook
 * controller and one tray controller, which the static setters must set before any action uses
 * them. A named action takes its accelerator from the user's saved key binding for its scope.
 */
package org.bridemex.globonote.core.action;

import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.swing.TrayController;
import org.bridemex.util.FileUtil;

public abstract class AppAction extends AbstractAction {
  private static INotebookController controller;
  private static TrayController      noteService;
  
  public static void setController(INotebookController controller) {
    AppAction.controller = controller;
  }

  public static void setNoteService(TrayController service) {
    AppAction.noteService = service;
  }

  public AppAction() {
    super();
  }
  
  public AppAction(String actionName) {
    super(actionName);
    // This runs inside the super constructor, so getScope and getDefaultKeyStroke overrides must
    // not rely on subclass fields. With no saved binding it falls back to the default, which may
    // be null.
    KeyStroke aks = KeyBindingManager.loadKeyStroke(getScope(), actionName, getDefaultKeyStroke());
    super.putValue(Action.ACCELERATOR_KEY, aks);
  }

  protected static INotebookController getController() {
    return AppAction.controller;
  }

  protected static TrayController getNoteService() {
    return AppAction.noteService;
  }

  protected abstract String getScope();
  
  
  protected static File getNoteFile(Note note, String shortName) {
    File filename = new File(AppContext.getNotePath(
            note.getDescriptor().getId()) + File.separator + shortName);
    File ret = FileUtil.getUniqueFile(filename);
    // Creates the note's directory if it is absent. mkdir makes only one level, so the directory
    // above it must already exist.
    ret.getParentFile().mkdir();
    return ret;
  }
  
  /**
   * Override this method to make this action have a default accelerator key.
   * @return	default key binding.
   */
  public KeyStroke getDefaultKeyStroke() { return null; }
  
}
