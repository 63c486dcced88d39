package org.bridemex.globonote.core.dao;

/**
 * Thrown when a note cannot be read or written in a transfer format.
 */
public class NoteException extends Exception {

  private static final long serialVersionUID = 1L;

  public NoteException(String message) {
    super(message);
  }

  public NoteException(String message, Throwable cause) {
    super(message, cause);
  }
}
