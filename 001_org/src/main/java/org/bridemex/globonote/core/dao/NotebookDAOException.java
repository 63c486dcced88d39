package org.bridemex.globonote.core.dao;

/**
 * Thrown by the note store when it cannot open, upgrade, read or write the notebook.
 */
public class NotebookDAOException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Set when the message is meant for the user; read by the start-up code to show a dialog.
   */
  public boolean displayDialog;

  public NotebookDAOException(String message) {
    super(message);
  }

  public NotebookDAOException(String message, Throwable cause) {
    super(message, cause);
  }
}
