package org.bridemex.globonote.core.dao;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.bridemex.globonote.core.GroupAggregateType;

/**
 * The note store: notes, groups and a key/value info store.
 *
 * <p>Life cycle: init() opens the store, creating (status CREATING) or upgrading (UPGRADING) it
 * as needed, then the status becomes INITIALIZED; start() makes it READY. Status changes are sent
 * to the listeners as property "status".
 */
public interface NotebookDAO {

  enum StatusValue {
    CREATING, UPGRADING, INITIALIZED, READY
  }

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  StatusValue getStatus();

  void init() throws NotebookDAOException;

  void start() throws NotebookDAOException;

  void shutdown() throws NotebookDAOException;

  /** @return the value, or null when the key is not stored */
  String getInfo(String key);

  void putInfo(String key, String value);

  /** All groups by id, the root included. */
  Map<Integer, Group> listGroups();

  /** All notes, each attached to its group instance from the given map. */
  Collection<NoteDescriptor> listNoteDescriptors(Hashtable<Integer, Group> groups);

  /** The full note (content and look) of the descriptor. */
  Note getNote(NoteDescriptor descriptor);

  /** Counts the notes directly in the group with the given id (hidden, visible or both). */
  int getNoteCount(int groupId, GroupAggregateType type);

  /** Stores a new note and gives it an id, or keeps its id when it is put back after a delete. */
  void add(Note note) throws NotebookDAOException;

  /** Stores a new group and gives it an id. */
  void add(Group group) throws NotebookDAOException;

  void update(Note note) throws NotebookDAOException;

  void update(NoteDescriptor descriptor) throws NotebookDAOException;

  void update(Group group) throws NotebookDAOException;

  void delete(Note note);

  void delete(NoteDescriptor descriptor);

  void delete(Group group);
}
