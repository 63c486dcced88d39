/*
 * Builds NoteWindow instances on the Swing event thread around notes from emptyNote and checks how
 * edits reach the note. Inserting text marks the window changed, commitChanges copies text and
 * dates into the note and descriptor, and setDirty(false) clears the flag. Two more tests cover
 * UndoDeleteMenu with a descriptor it does not list, and AlarmPopupMenu's default snooze item,
 * with controller calls recorded through a proxy. Each test is skipped without a display.
 */
package org.bridemex.globonote.impl.core.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.junit.Assume;
import org.junit.Test;

/**
 * The note window reads the note text, counts edits as changes and writes them back to the note.
 * Needs a screen (Xvfb in CI).
 */
public class NoteWindowTest {

  private static Note emptyNote(String title) {
    // Installs NoteBorder as FadingDialog's painter before any window is built from the note.
    FadingDialog.setPainter(new NoteBorder());
    NoteDescriptor descriptor = new NoteDescriptor(true);
    descriptor.setTitle(title);
    descriptor.setGroup(Group.getRoot());
    Note note = new Note(descriptor);
    note.getPreference().setBounds(new Rectangle(10, 10, 300, 200));
    note.setContent("");
    return note;
  }

  @Test
  public void textIsLoadedEditedAndSavedBack() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        Note note = emptyNote("");
        NoteDescriptor descriptor = note.getDescriptor();

        NoteWindow window = new NoteWindow(note, false);
        assertFalse(window.isChanged());
        try {
          Document doc = window.getTextComponent().getDocument();
          doc.insertString(0, "Buy milk\nand eggs", null);
        } catch (Exception e) {
          throw new AssertionError(e);
        }
        assertTrue(window.isChanged());
        window.commitChanges();
        // a blank title becomes the first line
        assertEquals("Buy milk", descriptor.getTitle());
        window.setDirty(false);
        assertFalse(window.isChanged());
        window.close();

        // A second window on the same note loads the committed content, and that loading does not
        // count as a change.
        NoteWindow reopened = new NoteWindow(note, false);
        assertEquals("Buy milk\nand eggs", reopened.getTextComponent().getText().trim());
        assertFalse(reopened.isChanged());
        reopened.close();
      }
    });
  }

  @Test
  public void changedTextMovesTheModificationDatesAndUnchangedTextLeavesThem() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        Note note = emptyNote("Titled");
        NoteDescriptor descriptor = note.getDescriptor();
        Date old = new Date(0);
        descriptor.setLastModified(old);

        NoteWindow window = new NoteWindow(note, false);
        // Committing with no edit leaves lastModified at the epoch date and the content date null.
        // Only after text is inserted do both move past it.
        window.commitChanges();
        assertEquals(old, descriptor.getLastModified());
        assertNull(descriptor.getContentModifiedDate());
        try {
          window.getTextComponent().getDocument().insertString(0, "second ", null);
        } catch (Exception e) {
          throw new AssertionError(e);
        }
        window.commitChanges();
        assertTrue(descriptor.getLastModified().after(old));
        assertTrue(descriptor.getContentModifiedDate().after(old));
        window.close();
      }
    });
  }

  @Test
  public void undeletingANoteMissingFromTheEmptyUndoMenuKeepsTheMenu() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    Menu undelete = new Menu("undelete");
    undelete.add(new MenuItem("empty"));
    // The menu holds only its placeholder item. Removing a descriptor it never listed must leave
    // that item in place, so the count stays 1.
    UndoDeleteMenu menu = new UndoDeleteMenu(undelete, null);
    menu.removeNote(new NoteDescriptor(true));
    assertEquals(1, undelete.getItemCount());
  }

  @Test
  public void defaultSnoozeAfterAMissedAlarmSnoozesByTheNotesOwnLength() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    final List<String> calls = new ArrayList<String>();
    final INotebookController controller = (INotebookController) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] { INotebookController.class },
        (proxy, m, args) -> {
          // Records each call by method name, adding the second argument for snoozeAlarm. Methods
          // returning boolean get true and all others get null.
          calls.add(m.getName() + (m.getName().equals("snoozeAlarm") ? " " + args[1] : ""));
          return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        Note note = emptyNote("Alarm");
        AlarmInfo info = new AlarmInfo();
        info.setAlarmOn(true);
        // The note's own snooze length is 7 with one missed alarm, so the expected call
        // snoozeAlarm 7 shows the default item uses this note's length.
        info.setSnoozeConfig("7");
        info.setMissedAlarmCount((short) 1);
        info.setNextSnoozeTime(new Date());
        note.getDescriptor().setAlarmInfo(info);
        NoteWindow window = new NoteWindow(note, false);
        NoteWindowController.setController(controller);
        // The window is made active so the popup's item acts on it, and the active window is reset
        // before the window closes.
        NoteWindowController.setActive(window);
        // the items: seven lengths, a separator, then the default snooze
        ((JMenuItem) new AlarmPopupMenu(controller).getComponent(8)).doClick();
        NoteWindowController.setActive((NoteWindowController) null);
        window.close();
      }
    });
    // Only the first two recorded calls are compared, snoozeAlarm with 7 and then setStatus; any
    // calls after them are not checked.
    assertEquals("[snoozeAlarm 7, setStatus]", calls.subList(0, 2).toString());
  }
}
