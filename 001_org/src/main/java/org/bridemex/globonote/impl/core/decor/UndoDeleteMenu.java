/*
 * Maintains the undo-delete menu. Item 0 is an undo-all entry; once notes exist it is followed by
 * a separator and one item per deleted note, most recently added first. undoneNotes keeps the
 * notes in the order they were added, so list position k sits at menu index item count - 1 - k,
 * and every method converts between the two with that rule.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionListener;
import java.util.Vector;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.NoteDescriptor;

public final class UndoDeleteMenu extends NoteMenuBase
{
  private Vector<NoteDescriptor> undoneNotes;

  UndoDeleteMenu(Menu menu, ActionListener listener)
  {
    super(menu, listener);
    undoneNotes = new Vector<NoteDescriptor>();
  }

  public final void addNote(NoteDescriptor descriptor)
  {
    // The first note relabels and enables item 0, which must already exist, and adds the separator
    // at index 1.
    if(undoneNotes.isEmpty())
    {
      MenuItem undoItem = menu.getItem(0);
      undoItem.setLabel(Messages.getString("UndoDeleteMenuManager.undoAllNoteLabel"));
      undoItem.setEnabled(true);
      menu.addSeparator();
    }
    MenuItem noteItem = new MenuItem(formatDescriptor(descriptor));
    noteItem.addActionListener(listener);
    // Inserting at item count minus list size puts the newest note just after the separator; with
    // 2 notes in a 4-item menu it goes to index 2.
    menu.insert(noteItem, menu.getItemCount() - undoneNotes.size());
    undoneNotes.addElement(descriptor);
  }

  public final void removeNote(NoteDescriptor descriptor)
  {
    int i;
    if((i = undoneNotes.indexOf(descriptor)) >= 0)
    {
      menu.remove((menu.getItemCount() - i) - 1);
      undoneNotes.removeElementAt(i);
    }
    // Runs only when the note was found, and drops the separator at index 1.
    if(i >= 0 && undoneNotes.isEmpty())
    {
      MenuItem undoAllItem = menu.getItem(0);
      undoAllItem.setLabel(Messages.getString("UndoDeleteMenuManager.emptyLabel"));
      undoAllItem.setEnabled(false);
      menu.remove(1);
    }
  }

  public final NoteDescriptor getDescriptor(MenuItem item)
  {
    int notesStartIndex;
    int i;
    if((notesStartIndex = menu.getItemCount()) <= 0)
      return null;
    // Linear search by identity; the found index i maps to list position item count - i - 1.
    for(i = 0; i < notesStartIndex && menu.getItem(i) != item; i++) ;
    if(i >= notesStartIndex)
      return null;
    else
      return (NoteDescriptor)undoneNotes.get(notesStartIndex - i - 1);
  }

  public final boolean containsNote(NoteDescriptor noteDescriptor)
  {
    return undoneNotes.contains(noteDescriptor);
  }

  /**
   * Notes come back oldest first, the reverse of the menu order.
   */
  final NoteDescriptor[] getNotes()
  {
    NoteDescriptor descriptors[] = new NoteDescriptor[undoneNotes.size()];
    return (NoteDescriptor[])undoneNotes.toArray(descriptors);
  }

  public final void refreshUndoLabels()
  {
    int itemCount;
    if((itemCount = menu.getItemCount()) <= 0)
      return;
    // Walks the note items from the top, so menu index i reads list position item count - i - 1.
    int noteStartIndex = itemCount - undoneNotes.size();
    for(int i = noteStartIndex; i < itemCount; i++)
    {
      NoteDescriptor descriptor = (NoteDescriptor)undoneNotes.get(itemCount - i - 1);
      MenuItem item = menu.getItem(i);
      item.setLabel(formatDescriptor(descriptor));
    }

  }
}
