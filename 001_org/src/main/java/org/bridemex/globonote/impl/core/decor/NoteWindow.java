package org.bridemex.globonote.impl.core.decor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;
import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.action.KeyBindingManager;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.bridemex.globonote.core.swing.BottomBar;
import org.bridemex.globonote.core.swing.GradientPanel;
import org.bridemex.globonote.core.swing.NoteControlBar;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.core.swing.PopupProvider;
import org.bridemex.globonote.editor.GNoteEditorKit;
import org.bridemex.globonote.impl.editor.BodyTextPane;
import org.bridemex.globonote.impl.editor.NoteDocument;
import org.bridemex.globonote.util.Formats;
import org.bridemex.globonote.util.WindowDrag;

/**
 * The window of one note: the text pane in the note's FadingDialog, with the note popup menu, the
 * link popup, the alarm popup, the control bar on the title bar and the bottom bar. Roll-up state
 * and caret position are kept in the extra preferences "roll up" and "caret_pos".
 */
public final class NoteWindow extends NoteWindowController {
  private static Logger logger = Logger.getLogger(NoteWindow.class);

  /** One popup menu, link popup and alarm popup serve every note window. */
  private static NotePopupMenu notePopupMenu;
  private static AlarmPopupMenu alarmPopupMenu;
  private static final NoteMouseHandler mouseHandler = new NoteMouseHandler();

  private BodyTextPane textPane;
  private JScrollPane scrollPane;
  private JPanel contentPanel;
  private UndoManager undoManager;
  private UndoableEditListener undoHandler;
  private JLabel alarmLabel;

  public NoteWindow(final Note note, final boolean isNew) {
    super(note, isNew);
  }

  /**
   * The note popup menu, built on the first call. The start hands it the online service providers.
   */
  public static PopupProvider getPopupProvider() {
    if (notePopupMenu == null) {
      notePopupMenu = new NotePopupMenu(getController());
      notePopupMenu.createPopupMenu();
    }
    return notePopupMenu;
  }

  @Override
  protected void initWidgets() {
    textPane = new BodyTextPane();
    textPane.setOpaque(false);
    textPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    scrollPane = new JScrollPane(textPane);
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    // The bottom bar goes to the south of this panel, whose first child must be the scroll pane.
    contentPanel = new JPanel(new BorderLayout());
    contentPanel.setOpaque(false);
    contentPanel.add(scrollPane, BorderLayout.CENTER);
    undoManager = new UndoManager();
    undoManager.setLimit(35); // limit undo/redo to 35 edits
    undoHandler = new UndoableEditListener() {
      @Override
      public void undoableEditHappened(final UndoableEditEvent e) {
        undoManager.addEdit(e.getEdit());
      }
    };
  }

  @Override
  protected void createComponents() {
    window.addBodyComponent(contentPanel);
    readContent();
    refresh();
    window.setBounds(note.getPreference().getBounds());
    window.setFloating(note.getPreference().getExtraPreferenceInBoolean("roll up", false));
    setLocked(note.getDescriptor().isLocked());
  }

  @Override
  protected void initListeners() {
    // note actions and their keys are shared with the editor
    textPane.setEditorInputMap(KeyBindingManager.getInstance().getKeyMap());
    textPane.setEditorActionMap(KeyBindingManager.getInstance().getNoteActionMap());
    textPane.addMouseListener(mouseHandler);
    textPane.addHyperlinkListener(mouseHandler);
    window.getTitleLabel().addMouseListener(mouseHandler);
    // Alt-drag moves the window from the body
    WindowDrag.installListeners(textPane, true);
    WindowDrag.installListeners(scrollPane, true);
    BottomBar.getInstance().install(textPane);
    // The key of a note preference profile's hotkey slot gives this note the profile's look.
    textPane.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(final KeyEvent e) {
        final PreferenceProfile profile = AppContext.getKeyBindings().findProfile(KeyStroke.getKeyStrokeForEvent(e));
        if (profile != null) {
          profile.applyToNote(note);
          setProperty("all", null, true);
          e.consume();
        }
      }
    });
  }

  /**
   * Reads the note content into a new document.
   */
  private void readContent() {
    undoManager.discardAllEdits();
    final NoteDocument doc = new NoteDocument(GNoteEditorKit.createStyles(), note);
    if (note.getContent() != null && note.getContent().length() > 0) {
      try {
        if (!((GNoteEditorKit) textPane.getEditorKit()).readDocument(
            new StringReader(note.getContent()), doc, 0)) {
          logger.warn("Failed to read note " + note.getDescriptor().getId());
        }
      } catch (final IOException e) {
        logger.warn("cannot parse document", e);
      }
    }
    doc.setModified(false);
    doc.addUndoableEditListener(undoHandler);
    textPane.setDocument(doc);
    textPane.setPreference(note.getPreference());
    textPane.applyPreference(note.getPreference());
    textPane.refreshView();
    final int caret = Integer.parseInt(note.getPreference().getExtraPreferenceInString("caret_pos", "0"));
    textPane.getCaret().setDot(Math.min(caret, doc.getLength()));
    doc.addDocumentListener(documentAction);
  }

  /**
   * Writes the document into the note when it was changed, and keeps roll-up state and caret.
   */
  @Override
  protected Note loadNote() {
    final NoteDocument doc = (NoteDocument) textPane.getDocument();
    if (doc.getModified()) {
      final StringWriter writer = new StringWriter();
      try {
        ((GNoteEditorKit) textPane.getEditorKit()).writeDocument(writer, doc);
        note.setContent(writer.toString());
        note.getDescriptor().setContentModifiedDate(new Date(), true);
      } catch (final IOException e) {
        // the note keeps its previous content
        logger.error("cannot set note content", e);
      }
    }
    note.getPreference().setExtraPreference("roll up", window.isFloating());
    note.getPreference().setExtraPreference("caret_pos", Integer.toString(textPane.getCaret().getDot()));
    return note;
  }

  /**
   * Clearing the flag clears the document's flag too, so a saved note counts as unchanged.
   */
  @Override
  public void setDirty(final boolean value) {
    if (!value && textPane != null) {
      ((NoteDocument) textPane.getDocument()).setModified(false);
    }
    super.setDirty(value);
  }

  /**
   * Applies one window property and stores it in the note; apply then shows all preferences again.
   * Names: "all" (a NotePreference to copy, or null), "alwaysOnTop", "rollUpWhenLoseFocus",
   * "compactNote", "lockNote" (Boolean), "bounds" (Rectangle), "bodyFont", "titleFont" (Font),
   * "bodyBG", "bodyFG", "titleBG", "titleFG", "borderColor" (Color), "group" (title only).
   */
  @Override
  public void setProperty(final String name, final Object value, final boolean apply) {
    final NotePreference pref = note.getPreference();
    if (name.equals("all")) {
      if (value != null) {
        pref.copy((NotePreference) value);
      }
    } else if (name.equals("alwaysOnTop")) {
      pref.setAlwaysOnTop((Boolean) value);
    } else if (name.equals("rollUpWhenLoseFocus")) {
      pref.setRollUpWhenLoseFocus((Boolean) value);
    } else if (name.equals("compactNote")) {
      pref.setExtraPreference("Note.alsoRollWidth", ((Boolean) value).booleanValue());
    } else if (name.equals("lockNote")) {
      setLocked((Boolean) value);
    } else if (name.equals("bounds")) {
      pref.setBounds((Rectangle) value);
      window.setBounds(pref.getBounds());
    } else if (name.equals("bodyFont")) {
      pref.setBodyFont((Font) value);
    } else if (name.equals("titleFont")) {
      pref.setTitleFont((Font) value);
    } else if (name.equals("bodyBG")) {
      pref.setBodyBGColor((Color) value);
    } else if (name.equals("bodyFG")) {
      pref.setBodyFGColor((Color) value);
    } else if (name.equals("titleBG")) {
      pref.setTitleBGColor((Color) value);
    } else if (name.equals("titleFG")) {
      pref.setTitleFGColor((Color) value);
    } else if (name.equals("borderColor")) {
      pref.setBorderColor((Color) value);
    }
    if (apply) {
      refresh();
    }
    setDirty(true);
  }

  /**
   * Shows the note's preferences, title and alarm state in the window.
   */
  @Override
  public void refresh() {
    final NotePreference pref = note.getPreference();
    window.setStayOnTop(pref.isAlwaysOnTop());
    window.setTitleBarVisible(pref.isTitleBarVisible());
    window.setTitleBarBackground(pref.getTitleBGColor());
    window.setTitleBarAccent(pref.getExtraPreferenceInColor("Note.titleBgColor2"));
    window.setTitleBarStyle(backgroundType(pref.getExtraPreferenceInString("Note.titleBackgroundType")));
    window.setTitleTextColor(pref.getTitleFGColor());
    window.setTitleFont(pref.getTitleFont());
    window.setBodyBackground(pref.getBodyBGColor());
    window.setBodyAccent(pref.getExtraPreferenceInColor("Note.bodyBgColor2"));
    window.setBodyStyle(backgroundType(pref.getExtraPreferenceInString("Note.bodyBackgroundType")));
    window.setBorderColor(pref.getBorderColor());
    window.setPinned(pref.isRollUpWhenLoseFocus());
    window.setMinimalWidth(pref.getExtraPreferenceInBoolean("Note.alsoRollWidth", false));
    window.setStoredOpacity(pref.getExtraPreferenceInFloat("Note.transparency", 1f));
    if (!window.isFocused()) {
      window.applyOpacity(window.getStoredOpacity());
    }
    window.setTitleSuffix(note.getDescriptor().getFormattedDateCreated());
    window.setShowSuffix(pref.isDateCreatedVisible());
    updateTitleTooltip();
    textPane.applyPreference(pref);
    textPane.refreshView();
    updateAlarmIcon();
  }

  private static GradientPanel.BackgroundType backgroundType(final String type) {
    return type == null ? GradientPanel.BackgroundType.Plain : GradientPanel.BackgroundType.valueOf(type);
  }

  /**
   * Shows the alarm label while the note's alarm is on; its tooltip is the next alarm time.
   */
  private void updateAlarmIcon() {
    final AlarmInfo alarm = note.getDescriptor().getAlarmInfo();
    final boolean on = alarm != null && AlarmScheduler.isAlarmEnabled(alarm);
    if (on || alarmLabel != null) {
      getAlarmLabel().setVisible(on);
      final Date next = on ? alarm.getNextAlarmTime() : null;
      alarmLabel.setToolTipText(next == null ? null : Formats.formatDate(next));
    }
  }

  private JLabel getAlarmLabel() {
    if (alarmLabel == null) {
      alarmLabel = new JLabel(AppContext.getAlarmIcon());
      alarmLabel.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(final MouseEvent e) {
          showAlarmMenu(e);
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
          showAlarmMenu(e);
        }

        private void showAlarmMenu(final MouseEvent e) {
          if (e.isPopupTrigger()) {
            if (alarmPopupMenu == null) {
              alarmPopupMenu = new AlarmPopupMenu(getController());
            }
            alarmPopupMenu.show(e.getComponent(), e.getX(), e.getY());
          }
        }
      });
      window.addTitleAccessory(alarmLabel, 1);
      window.validate();
    }
    return alarmLabel;
  }

  @Override
  protected void releaseResources() {
    textPane.removeMouseListener(mouseHandler);
    textPane.removeHyperlinkListener(mouseHandler);
    window.getTitleLabel().removeMouseListener(mouseHandler);
    textPane.getDocument().removeDocumentListener(documentAction);
    textPane.getDocument().removeUndoableEditListener(undoHandler);
    NoteControlBar.getInstance(getController()).detachFrom(window.getTitleLabel().getParent());
    // a shared popup must not keep this editor
    if (notePopupMenu != null) {
      final JPopupMenu menu = notePopupMenu.createPopupMenu();
      if (menu.getInvoker() == textPane || menu.getInvoker() == window.getTitleLabel()) {
        menu.setInvoker(null);
      }
    }
    undoManager.discardAllEdits();
  }

  @Override
  public UndoManager getUndoManager() {
    return undoManager;
  }

  @Override
  public JTextComponent getTextComponent() {
    return textPane;
  }

  /**
   * Called when the note's protection changes; the note has to be saved.
   */
  @Override
  public void setContentEditable(final boolean value) {
    setDirty(true);
  }

  /**
   * Serves every note window: the note popup menu and link popup on the text and the title, the
   * control bar on the title bar.
   */
  private static final class NoteMouseHandler extends MouseAdapter implements HyperlinkListener {
    private final HyperlinkPopupMenu linkPopupMenu = new HyperlinkPopupMenu();
    private HyperlinkEvent currentLink;

    @Override
    public void mousePressed(final MouseEvent e) {
      if (e.isPopupTrigger()) {
        showPopup(e);
      }
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
      if (e.isPopupTrigger()) {
        showPopup(e);
      }
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
      if (e.getComponent() instanceof JLabel) {
        NoteControlBar.getInstance(getController()).attachTo(e.getComponent().getParent());
      }
    }

    @Override
    public void mouseExited(final MouseEvent e) {
      if (e.getComponent() instanceof JLabel) {
        final Container titleBar = e.getComponent().getParent();
        if (!new Rectangle(titleBar.getLocationOnScreen(), titleBar.getSize()).contains(e.getLocationOnScreen())) {
          NoteControlBar.getInstance(getController()).detachFrom(titleBar);
        }
      }
    }

    private void showPopup(final MouseEvent e) {
      final Component source = e.getComponent();
      final NoteWindowController model = EditorUtil.getNoteModel(source);
      if (model == null) {
        return;
      }
      // over a link of this editor only the link menu shows
      if (currentLink != null && currentLink.getSource() == source) {
        linkPopupMenu.showPopup(source, e.getX(), e.getY(), !model.getTextComponent().isEditable());
        return;
      }
      getPopupProvider().createPopupMenu().show(source, e.getX(), e.getY());
    }

    @Override
    public void hyperlinkUpdate(final HyperlinkEvent e) {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        linkPopupMenu.onLinkEntered(e);
      } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
        currentLink = e;
        linkPopupMenu.onLinkExited(e);
      } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
        currentLink = null;
      }
    }
  }
}
