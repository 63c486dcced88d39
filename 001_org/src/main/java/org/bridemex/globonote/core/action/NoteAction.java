/*
 * Base for note-window actions. Their key bindings are saved under the noteWindow scope, and each
 * instance holds a log4j logger.
 */
package org.bridemex.globonote.core.action;

import org.apache.log4j.Logger;

public abstract class NoteAction extends AppAction {
  protected Logger log = Logger.getLogger(NoteAction.class);

  public NoteAction() {
    super();
  }

  public NoteAction(String name) {
    super(name);
  }

  @Override
  protected final String getScope() {
    return "noteWindow";
  }

}
