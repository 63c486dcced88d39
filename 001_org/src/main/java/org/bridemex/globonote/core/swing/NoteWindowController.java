/*
 * Pairs one note with a FadingDialog owned by a hidden per-note JFrame that only carries the
 * application icon. The constructor wires the window listeners and the shared title editor, then
 * runs the subclass hooks initWidgets, createComponents and initListeners in that order before
 * setting the initial dirty state. A single static active controller, guarded by a read-write
 * lock, records which note window has focus; the static save, park and delete actions and the
 * title editor act on it. Focus loss commits the note into its model and saves it through the
 * static INotebookController, so setController must be called before any window is used.
 */
package org.bridemex.globonote.core.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;
import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.AppAction;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.editor.ModificationTracker;
import org.bridemex.globonote.editor.NoteDocument;

/**
 * The base class for those that implement a window displaying the contents of a note.
 * 
 */
public abstract class NoteWindowController {
  private static Logger logger = Logger.getLogger(NoteWindowController.class);

  /**
   * Volatile so reads see the latest value; writes happen only under activeLock's write lock, and
   * getActive reads under its read lock.
   */
  private static volatile NoteWindowController activeNote = null;

  public FadingDialog window;

  private static INotebookController controller;

  protected Note note;
  /**
   * Sticky: once true, isChanged returns true without rechecking bounds or document until
   * setDirty(false), which the focus-loss handler calls only after saveNote reports success.
   */
  private transient boolean dirty = false;
  /**
   * One instance serves every note window's title label, so its per-interaction fields always
   * describe whichever title was last clicked.
   */
  protected static final TitleEditor titleEditor = new TitleEditor();

  protected static final ModificationTracker documentAction = new ModificationTracker();
  private WindowAdapter windowListener;
  private JLabel lockedLabel = null;

  private static final ReadWriteLock activeLock = new ReentrantReadWriteLock();

  private boolean pinned = false;
  private JDialog dialog;
  /**
   * Set whenever the window gains focus; focus loss compares it with the current time to decide
   * whether the note counts as read, and the title click timer uses it to ignore a click within
   * 500 ms of focusing.
   */
  private long lastFocusTime;
  private JFrame ownerFrame;

  /**
   * Must run before any code path that dereferences the static controller: setActive with an
   * existing active note, updateAllTitleDates, the focus-loss save and the note actions.
   */
  public static void setController(final INotebookController ctrl) {
    controller = ctrl;
  }

  /**
   * Constructor.
   * 
   * @param nd
   *          note
   * @param isNew
   *          initial changed state of the note
   */
  public NoteWindowController(final Note nd, final boolean isNew) {
    note = nd;
    // The invisible frame exists only to own the dialog and give it the application icon;
    // disposeWindow disposes it after the dialog.
    final JFrame frame = new JFrame();
    ownerFrame = frame;
    frame.setIconImage(AppContext.getAppIcon());
    window = new FadingDialog(frame, this);
    windowListener = new NoteWindowListener();
    window.addWindowFocusListener(windowListener);
    window.addWindowListener(windowListener);
    window.getTitleLabel().addMouseListener(titleEditor);
    // These hooks run inside the base constructor, so subclass fields that have initializers are
    // not yet assigned when the hooks execute.
    initWidgets();
    createComponents();
    initListeners();
    // Runs last so that whatever the hooks did to the dirty flag is replaced by the caller's isNew
    // value.
    setDirty(isNew);
  }

  public void clearNote() {
    note = null;
  }

  protected abstract void initWidgets();

  protected abstract void initListeners();

  public final Note getNote() {
    return note;
  }

  /**
   * Change the visibility of the note window.
   * 
   * @param isVisible
   *          visibility flag
   */
  public final void setNoteVisible(boolean isVisible) {
    // Alarm-shown notes appear without stealing focus: the window is made non-focusable around
    // setVisible and focusable again afterwards, and the controller is made active explicitly
    // because no focus event will do it.
    final boolean raiseOnAlarm = note.getDescriptor().isShowByAlarm();
    if (raiseOnAlarm && isVisible) {
      // Roll-down alarms clear the floating state before the window is shown.
      if (AlarmScheduler.isRolldownOnAlarm(note.getDescriptor())) {
        window.setFloating(false);
      }
      // show the window without taking the focus
      window.setFocusableWindowState(false);
      window.setVisible(isVisible);
      window.setFocusableWindowState(true);
      setActive(this);
    } else {
      window.setVisible(isVisible);
    }

  }

  /**
   * Closes the note window.
   * 
   */
  public void close() {
    // disposeWindow touches Swing components, so off the event thread it is queued and close
    // returns before disposal happens.
    if (SwingUtilities.isEventDispatchThread()) {
      disposeWindow();
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public final void run() {
          disposeWindow();
        }
      });
    }
  }

  private void disposeWindow() {
    // Listeners are detached before the note is cleared, so the focus handlers, which read the
    // note, stop firing for this window.
    window.getTitleLabel().removeMouseListener(titleEditor);
    window.removeWindowFocusListener(windowListener);
    window.removeWindowListener(windowListener);
    try {
      // The check and the clear run under the write lock so no other setActive can slip between
      // them; getActive's read lock and setActive's write lock are both reacquirable by the thread
      // holding the write lock.
      activeLock.writeLock().lock();
      if (getActive() == this) {
        setActive((NoteWindowController) null);
      }
    } finally {
      activeLock.writeLock().unlock();
    }
    // The note reference is dropped before the subclass releases its resources and before the
    // dialog and owner frame are disposed.
    clearNote();
    releaseResources();
    windowListener = null;
    lockedLabel = null;
    window.dispose();
    ownerFrame.dispose();
  }

  /**
   * Stores the window settings and contents into the note.
   * 
   * @return note
   */
  public Note commitChanges() {
    // Bounds are stored first; loadNote then lets the subclass copy its content into the note.
    note.getPreference().setBounds(window.getNormalBounds());
    loadNote();
    // An untitled note with text takes its title from the first line of its first 50 characters;
    // for example "Buy milk\r\nand eggs" gives "Buy milk", and 80 characters with no line break
    // give the first 50.
    if (note.getDescriptor().getTitle().trim().equals("")
        && getTextComponent().getText().length() > 0) {
      String part = "";
      try {
        part = getTextComponent().getDocument().getText(0,
            Math.min(getTextComponent().getDocument().getLength(), 50));
      } catch (final BadLocationException e) {
        logger.info("cannot update note content", e);
      }
      int cut = 0;
      if (part.length() > 0) {
        // A carriage return is looked for first and a line feed only if there is none; with
        // neither, the whole 50-character slice is used, and an empty slice gives an empty title.
        if ((cut = part.indexOf((char) 13)) < 0) {
          cut = part.indexOf((char) 10);
        }
        if (cut < 0) {
          cut = part.length();
        }
      }
      final String newTitle = new String(part.substring(0, cut));
      note.getDescriptor().setTitle(newTitle.trim());
      updateTitleTooltip();
      // The derived title changes the note, so it is marked dirty even though the caller may be
      // about to save.
      setDirty(true);
    }
    return note;
  }

  /**
   * Returns whether the note window has unsaved changes.
   * 
   * @return true if there are changes unsaved
   */
  public boolean isChanged() {
    // Bounds are compared before the document's modified flag; as soon as either differs, dirty
    // latches true and stays so until setDirty(false).
    if (!dirty) {
      dirty = !window.getNormalBounds().equals(note.getPreference().getBounds());
      if (dirty) {
        return dirty;
      }
      // The text component must use a NoteDocument, otherwise this cast throws ClassCastException.
      dirty = ((NoteDocument) getTextComponent().getDocument()).getModified();
      if (dirty) {
        return dirty;
      }
    }
    return dirty;
  }

  /**
   * Updates the title and the title tooltip of the note window.
   * 
   */
  protected final void updateTitleTooltip() {
    window.setTitleText(note.getDescriptor().getTitle());
    final String notebook = note.getDescriptor().getGroup().getDescriptiveName();
    final StringBuffer buf = new StringBuffer();
    final String name = note.getDescriptor().getTitle().trim();
    // Only "<" is escaped, so a title such as "a<b" shows as text rather than opening a tag; a
    // title that is empty after trimming shows the Note.noTitle message instead.
    final String html = name.replaceAll("<", "&lt;");
    buf.append("<html>").append(Messages.getString("NoteWindow.titleHTitleTooltip"))
        .append((html.length() > 0) ? html : Messages.getString("Note.noTitle")).append("<br>")
        .append(Messages.getString("NoteWindow.groupHTitleTooltip")).append(notebook).append("<br>")
        .append(Messages.getString("NoteWindow.cdateHTitleTooltip"))
        .append(note.getDescriptor().getDateCreated()).append("<br>")
        .append(Messages.getString("NoteWindow.mdateHTitleTooltip")).append(note.getLastModified())
        .append("<br>").append(Messages.getString("NoteWindow.changeTitleHTitleTooltip")).append("</html>");
    this.window.setTooltip(buf.toString());
  }

  /**
   * Set value blocking changes of the current note.
   * 
   * @param value
   *          true to block changes
   */
  public final void setLocked(boolean value) {
    // Locking creates the lock label on first use; unlocking returns early when the label was
    // never created, which also skips marking the note dirty.
    getTextComponent().setEditable(!value);

    if (value) {
      getLockedLabel().setVisible(true);
    } else {
      if (lockedLabel == null) {
        return;
      }
      if (window.isFocused()) {
        // The caret is shown again only when the window has focus.
        getTextComponent().getCaret().setVisible(true);
      }
      getLockedLabel().setVisible(false);
    }
    // Every lock change that gets here marks the note dirty so the next save picks it up.
    setDirty(true);
  }

  public static AppAction findAction(final String key) {
    return AppContext.getInstance().getNoteActions().get(key);
  }

  /**
   * Returns the note window.
   * 
   * @return note window
   */
  public final PanelState getNoteWindow() {
    return window;
  }

  /**
   * Raise the note window on top of other windows.
   * 
   */
  public final void bringToFront() {
    raiseWindow(false);
  }

  /**
   * Raise the note window on top of other windows.
   * 
   * @param onTop
   *          if true the window is made always-on-top while being raised, then its previous state is restored
   */
  public final void raiseWindow(final boolean onTop) {
    // Alarm-shown notes are made non-focusable while raised so toFront does not move focus to
    // them.
    final boolean raiseOnAlarm = note.getDescriptor().isShowByAlarm();
    if (raiseOnAlarm) {
      window.setFocusableWindowState(false);
    }

    if (onTop) {
      // Always-on-top is set briefly to push the window above all others, then the earlier value
      // is restored.
      final boolean floating = window.isAlwaysOnTop();
      window.setAlwaysOnTop(true);
      window.toFront();
      window.setAlwaysOnTop(floating);
    } else {
      window.toFront();
    }
    if (raiseOnAlarm) {
      window.setFocusableWindowState(true);
    }
  }

  /**
   * Created once and inserted at index 1 of the title accessories; a left double click runs the
   * lockNote action, and a single left click on a floating active window clears its floating
   * state.
   */
  private JLabel getLockedLabel() {
    if (lockedLabel == null) {
      lockedLabel = new JLabel(AppContext.getLockIcon());
      lockedLabel.setToolTipText(Messages.getString("NoteWindow.lockedNoteHeaderTooltip"));
      lockedLabel.addMouseListener(new MouseAdapter() {
        @Override
        public final void mouseClicked(final MouseEvent event) {
          if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
            findAction("lockNote").actionPerformed(
                new ActionEvent(lockedLabel, 0, "lockNote", System.currentTimeMillis(), 0));
          } else if (event.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(event)
              && getActive().window.isFloating()) {
            // Acts on the current active controller from getActive, which is not necessarily this
            // window.
            getActive().window.setFloating(false);
            return;
          }
        }
      });
      window.addTitleAccessory(lockedLabel, 1);
      window.validate();
    }
    return lockedLabel;
  }

  public abstract void setProperty(String name, Object value, boolean apply);

  protected abstract void createComponents();

  protected abstract Note loadNote();

  protected abstract void releaseResources();

  public abstract UndoManager getUndoManager();

  /**
   * Saves the active note only when it has changes and is not locked; a locked note beeps, and an
   * unchanged unlocked note does nothing. There must be an active note.
   */
  public static final class SaveNoteAction extends NoteAction {
    public SaveNoteAction() {
      super("saveNote");
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
      final NoteWindowController active = getActive();
      if (active.isChanged() && !active.getNote().getDescriptor().isLocked()) {
        // This path does not reset the dirty flag, so the note still reports changes afterwards.
        final Note note = active.commitChanges();
        getController().saveNote(note);
      } else if (active.getNote().getDescriptor().isLocked()) {
        Toolkit.getDefaultToolkit().beep();
      }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
      // The key is S combined with the platform's menu shortcut modifier.
      return KeyStroke.getKeyStroke(KeyEvent.VK_S,
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }
  }

  public static final class ParkNoteAction extends NoteAction {
    public ParkNoteAction() {
      super("parkNote");
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
      // The descriptor is captured now, so the deferred status change targets this note even if
      // the active note changes before it runs.
      final NoteWindowController active = getActive();
      final NoteDescriptor note = active.getNote().getDescriptor();
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public final void run() {
          getController().setStatus(NoteDescriptor.Status.PARK, note);
        }
      });
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
      return KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, Toolkit.getDefaultToolkit()
          .getMenuShortcutKeyMask());
    }
  }

  public static final class DeleteNoteAction extends NoteAction {
    public DeleteNoteAction() {
      super("deleteNote");
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
      final NoteWindowController active = getActive();
      final NoteDescriptor note = active.getNote().getDescriptor();
      // A locked note beeps and is kept; otherwise deletion is queued on the event thread.
      if (!note.isLocked()) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public final void run() {
            getController().deleteNote(note);
          }
        });
      } else {
        Toolkit.getDefaultToolkit().beep();
      }
    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
      return KeyStroke.getKeyStroke(KeyEvent.VK_F4, Toolkit.getDefaultToolkit()
          .getMenuShortcutKeyMask());
    }
  }

  /**
   * May return null when no note window has focus, since every focus loss clears the active note.
   */
  public static NoteWindowController getActive() {
    try {
      activeLock.readLock().lock();
      return activeNote;
    } finally {
      activeLock.readLock().unlock();
    }
  }

  public static void setActive(final NoteWindowController nwc) {
    // Before replacing the active note, the controller records the id of the previous one.
    // This requires setController to have been called.
    try {
      activeLock.writeLock().lock();
      // This reads the previous controller's note, so that controller must still hold its note
      // when it is replaced.
      if (activeNote != null) {
        controller.setLastActiveNoteId(activeNote.note.getDescriptor().getId());
      }
      activeNote = nwc;
    } finally {
      activeLock.writeLock().unlock();
    }
  }

  /**
   * Re-reads the window list from the controller and sets each title suffix to the note's
   * formatted creation date, so every window must still hold its note.
   */
  public static void updateAllTitleDates() {
    logger.debug("Update title dates");
    final List windows = controller.getNoteWindows();
    for (final Iterator iterator = windows.iterator(); iterator.hasNext();) {
      final NoteWindowController mcw = (NoteWindowController) iterator.next();
      mcw.window.setTitleSuffix(mcw.note.getDescriptor().getFormattedDateCreated());
      mcw.window.repaint();
    }
  }

  public abstract JTextComponent getTextComponent();

  public abstract void setContentEditable(boolean value);

  private class NoteWindowListener extends WindowAdapter {
    @Override
    public final void windowClosing(final WindowEvent evt) {
      // Closing the window runs the hideNote action instead of disposing the note window.
      final ActionEvent actionEvent = new ActionEvent(this, 0, "hideNote", 0);
      findAction("hideNote").actionPerformed(actionEvent);
    }

    @Override
    public final void windowGainedFocus(final WindowEvent e) {
      final NoteWindowController win = owner;
      win.setLastFocusTime(System.currentTimeMillis());
      if (logger.isDebugEnabled()) {
        logger.debug("Note " + win.getNote().getDescriptor().getId() + " got focus.");
      }
      setActive(win);
    }

    @Override
    public final void windowLostFocus(final WindowEvent e) {
      final NoteWindowController win = owner;
      win.getNoteWindow().setVisibleState(false);
      // A window whose note was already cleared by disposeWindow only gives up the active slot.
      if (win.getNote() == null) {
        setActive((NoteWindowController) null);
        return;
      }

      final int id = win.getNote().getDescriptor().getId();
      boolean savedReadDate = false;
      final long thisTime = System.currentTimeMillis();
      // the note counts as read when it had the focus for at least five seconds
      if (thisTime - win.getLastFocusTime() >= 5 * 1000) {
        savedReadDate = true;
        win.getNote().getDescriptor().setLastReadDate(new Date(thisTime));
        win.getNote().getDescriptor().incrementReadCount();
      }
      // The note is saved only while visible and either just read or changed. Dirty is cleared
      // only when saveNote reports success, so a failed save is retried on the next focus loss.
      if (win.getWindowFrame().isVisible() && (savedReadDate || win.isChanged())) {
        // commitChanges may also derive a title for an untitled note before the save.
        final Note note = owner.commitChanges();
        if (controller.saveNote(note)) {
          win.setDirty(false);
          win.updateTitleTooltip();
          if (logger.isDebugEnabled()) {
            logger.debug("Note " + id + " modified on " + win.getNote().getLastModified()
                + " with " + win.getNote().getDescriptor().getReadCount() + " read count was saved.");
          }
        }
      }
      if (logger.isDebugEnabled()) {
        logger.debug("Note " + id + " focus lost.");
      }
      // Each focus loss clears the active note; windowGainedFocus sets it again for whichever
      // window receives focus next.
      setActive((NoteWindowController) null);
    }

    /**
     * Bound to the enclosing controller when the listener is created in the constructor.
     */
    private NoteWindowController owner = NoteWindowController.this;
  }

  public void setDirty(boolean value) {
    dirty = value;
  }

  public final void setPinned(final boolean value) {
    pinned = value;

  }

  public final boolean isPinned() {
    return pinned;
  }

  public final Window getWindowFrame() {
    return window;
  }

  protected static INotebookController getController() {
    return controller;
  }

  public final JDialog getDialog() {
    return dialog;
  }

  public final void setDialog(JDialog dialog) {
    this.dialog = dialog;
  }

  protected final void setLastFocusTime(long lastFocusTime) {
    this.lastFocusTime = lastFocusTime;
  }

  public final long getLastFocusTime() {
    return lastFocusTime;
  }

  public abstract void refresh();

  /**
   * A single left click starts a 200 ms timer that toggles the clicked note's floating state
   * unless a double click arrives first; a double click opens a popup text field over the title.
   * Enter commits through actionPerformed, and cancelling the popup commits the text unless Escape
   * was pressed.
   */
  public static final class TitleEditor implements ActionListener, MouseListener {
    JTextField textField;
    private JPopupMenu popupMenu;
    private Timer clickTimer;
    boolean doubleClicked = false;
    Timer hideTimer;
    boolean suppressClick = false;
    boolean escapePressed = false;
    NoteWindowController targetNote;

    TitleEditor() {
      super();
      textField = new JTextField();
      textField.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
      textField.setFocusable(true);
      // titles are limited to 50 characters
      ((PlainDocument) textField.getDocument()).setDocumentFilter(new DocumentFilter() {
        @Override
        public final void replace(final FilterBypass fb, final int offset, final int length,
            final String text, final AttributeSet attrs) throws BadLocationException {
          // New length is the current length minus the replaced span plus the new text; for
          // example 48 characters with 2 replaced by 5 gives 51, which is over 50, so it beeps and
          // keeps the old text.
          final int l = textField.getText().length() - length + text.length();
          if (l > 50) {
            Toolkit.getDefaultToolkit().beep();
          } else {
            super.replace(fb, offset, length, text, attrs);
          }
        }

        @Override
        public final void insertString(final FilterBypass fb, final int offset, final String text,
            final AttributeSet attr) throws BadLocationException {
          // Inserts only add characters, so the new length is the current length plus the inserted
          // text.
          if (textField.getText().length() + text.length() > 50) {
            Toolkit.getDefaultToolkit().beep();
          } else {
            super.insertString(fb, offset, text, attr);
          }
        }
      });

      textField.addActionListener(this);
      textField.addKeyListener(new KeyAdapter() {
        @Override
        public final void keyPressed(final KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Read when the popup is cancelled to throw away the edit; it is reset when the popup
            // becomes invisible.
            escapePressed = true;
          }
        }
      });
      popupMenu = new JPopupMenu();
      // A heavyweight popup has its own window, so the field is not clipped to the note dialog's
      // bounds.
      popupMenu.setLightWeightPopupEnabled(false);
      popupMenu.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      popupMenu.add(textField);
      popupMenu.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public final void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
          // no-op
        }

        @Override
        public final void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
          // Undoes the detached and selected states set by showEditor and ends the edit session.
          if (targetNote != null) {
            targetNote.getNoteWindow().setDetached(false);
            targetNote.getNoteWindow().setSelected(false);
          }
          targetNote = null;
          escapePressed = false;
        }

        @Override
        public final void popupMenuCanceled(final PopupMenuEvent e) {
          // The hide timer clears suppressClick after 400 ms.
          hideTimer.start();
          if (!escapePressed && targetNote != null) {
            // The raw text is compared first and the trimmed text second, so only a real change
            // after trimming sets the title and dirty flag.
            if (!(targetNote.getNote().getDescriptor().getTitle().equals(textField.getText()))) {
              final String title = textField.getText().trim();
              if (!targetNote.note.getDescriptor().getTitle().equals(title)) {
                targetNote.note.getDescriptor().setTitle(title);
                targetNote.updateTitleTooltip();
                targetNote.setDirty(true);
              }
            }
          }
        }
      });
      hideTimer = new Timer(400, new ActionListener() {
        @Override
        public final void actionPerformed(final ActionEvent e) {
          suppressClick = false;
        }
      });
      hideTimer.setRepeats(false);

      // a single click toggles the floating state unless a double click follows
      clickTimer = new Timer(200, new ActionListener() {
        @Override
        public final void actionPerformed(final ActionEvent e) {
          // A double click within the 200 ms window cancels the toggle.
          if (doubleClicked) {
            return;
          }
          // After the editor was shown, one pending single click is swallowed here instead of
          // toggling.
          if (suppressClick) {
            suppressClick = false;
            return;
          }
          // A click within 500 ms of the window gaining focus does not make it float, so the click
          // that focused it is ignored; a floating window still toggles back.
          final long time = System.currentTimeMillis() - targetNote.getLastFocusTime();
          if (time < 500 && !targetNote.window.isFloating()) {
            return;
          }
          targetNote.window.setFloating(!targetNote.window.isFloating());
          targetNote = null;
        }
      });
      clickTimer.setRepeats(false);
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
      if (e.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(e)) {
        doubleClicked = true;
        // The lock check uses the active note, not the note whose title was clicked.
        if (getActive().getNote().getDescriptor().isLocked()) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        showEditor(((JComponent) e.getSource()).getParent());
      } else if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
        final Container container = ((JComponent) e.getSource()).getParent();
        // The clicked title's container is resolved to its note controller, which the click timer
        // then acts on.
        targetNote = EditorUtil.getNoteWindow(container).getContext();
        doubleClicked = false;
        clickTimer.start();
      }
    }

    @Override
    public final void mousePressed(final MouseEvent e) {
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
    }

    @Override
    public final void mouseEntered(final MouseEvent e) {
    }

    @Override
    public final void mouseExited(final MouseEvent e) {
    }

    public final void showEditor(final Container container) {
      targetNote = EditorUtil.getNoteWindow(container).getContext();
      targetNote.getNoteWindow().setFloating(false);
      targetNote.getNoteWindow().setDetached(true);
      targetNote.getNoteWindow().setSelected(true);
      // The field is 4 px narrower than the title area, and the popup opens at the container's
      // bottom edge; the text is preselected so typing replaces it.
      textField.setPreferredSize(new Dimension(container.getSize().width - 4, container.getSize().height));
      textField.setText(targetNote.window.getTitleText());
      textField.setSelectionStart(0);
      textField.setSelectionEnd(textField.getText().length());
      popupMenu.show(container, 1, container.getHeight());
      textField.requestFocusInWindow();
      // Makes the click timer skip its next run so a pending single click does not toggle
      // floating.
      suppressClick = true;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
      // Enter commits the trimmed title if it differs, then hides the popup and clears the invoker
      // and target.
      final String title = textField.getText().trim();
      if (!(targetNote.note.getDescriptor().getTitle().equals(title))) {
        targetNote.note.getDescriptor().setTitle(title);
        targetNote.updateTitleTooltip();
        targetNote.setDirty(true);
      }
      popupMenu.setVisible(false);
      popupMenu.setInvoker(null);
      targetNote = null;
    }
  }
}
