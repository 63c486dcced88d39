package org.bridemex.globonote.core.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.ActionManager;
import org.bridemex.globonote.core.action.GNAction;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.editor.GNDocument;
import org.bridemex.globonote.editor.GNDocumentListener;
import org.bridemex.globonote.util.WindowUtilities;

/**
 * Abstract class having the capabilities of all specific note window edition.
 * 
 */
public abstract class AbstractNoteWindow {

    /** Logger for this class */
    private static Logger logger = Logger.getLogger(AbstractNoteWindow.class);

    /**
     * Doubled when native decoration is shown, so 40 pixels with the native frame and 20 without
     * it.
     */
    public static final int MIN_WND_HEIGHT = 20 *
                                            (NoteShell.isNativeDecorationVisible() ? 2
                                                                                   : 1);

    public static final int MIN_WND_WIDTH = 50;

    // -- Actions constants
    public static final String hideAction = "hideNote";
    public static final String deleteAction = "deleteNote";
    public static final String parkAction = "parkNote";
    public static final String saveAction = "saveNote";

    // note id, note window instance references are primary in the theory.
    // (we don't use getWindows() method of window class)
    private static volatile AbstractNoteWindow focusedNoteWindow; // avoid
                                                                 // synchronization

    // ---- Shell constants
    final protected int BODY_BORDER_TB_SIZE = 1; // pixels
    final protected int BODY_BORDER_LR_SIZE = 1; // pixels
    final protected int SCROLL_MIN_WIDTH = 16; // pixels
    final protected int SCROLL_MIN_HEIGHT = 16; // pixels

    protected NoteShell shell;
    private static INotebookController nbCtrl;

    protected Note note;
    private transient boolean modified = false;

    // == Static actions Handling ==
    protected static InputMap inputMap;
    protected static ActionMap actionMap;

    protected final static TitleBarAction titleBarAction = new TitleBarAction();
    protected final static GNDocumentListener nwChangeAction = new GNDocumentListener();
    private WindowAdapter windowFocused;

    private JLabel lockLbl = null;

    // -------------------
    private final static ReadWriteLock focusLock = new ReentrantReadWriteLock();
    // -------------------

    private boolean statusLock = false;
    private JDialog findReplaceDialog;

    /**
     * Sets the basic notebook controller object.
     * 
     * @param nbc the basic request handling object
     */
    public static void registerNotebookController(INotebookController nbc) {
        nbCtrl = nbc;
    }

    /**
     * Constructor.
     * 
     * @param note Note object the window is created from
     */
    public AbstractNoteWindow(Note note) {
        this(note, false);
    }

    /**
     * Secondary constructor.
     * 
     * @param note Note object the window is created from
     * @param newNote true if the note is not yet saved
     *            (new, not previously persisted)
     */
    public AbstractNoteWindow(Note note, boolean newNote) {
        this.note = note;
        init();
        // Must come after init(). updateShellProperties() calls lockNote(), which can set the flag
        // to true, so this resets it to the real newNote state.
        setModified(newNote);
    }

    /**
     * Creates for a specific Note object, mains swings object,
     * shell closes the editor functionality.
     */
    protected void init() {

        // The JFrame is only the owner of the shell. dispose() disposes this owner, which also
        // disposes the owned shell.
        final JFrame root = new JFrame();
        root.setIconImage(NoteResources.getIconImage());
        shell = new NoteShell(root, this);
        shell.setMinimumSize(new Dimension(MIN_WND_WIDTH, MIN_WND_HEIGHT));
        windowFocused = new NoteWindowListener();
        shell.addWindowFocusListener(windowFocused);
        shell.addWindowListener(windowFocused);
        shell.getTitleLabel().addMouseListener(titleBarAction);

        // Runs before the shared action maps and the content are built, since it may change note
        // attributes that those steps read.
        _init();

        // --- Static attributes initialization
        if (actionMap == null) {
            final GNAction[] actions = getActions();
            inputMap = new InputMap();
            actionMap = new ActionMap();
            for (int i = 0; i < actions.length; i++) {
                final GNAction action = (GNAction) actions[i];
                final String key = (String) action.getValue(Action.NAME);
                actionMap.put(key, action);
                final KeyStroke ks = (KeyStroke) action
                        .getValue(Action.ACCELERATOR_KEY);
                // Only actions with an accelerator get an input binding and a change listener.
                // Actions without one are reachable by name through the action map only.
                if (ks != null) {
                    inputMap.put(ks, key);
                    action.addPropertyChangeListener(ActionManager
                            .createActionChangeListener(inputMap));
                }
            }
            NoteResources.getActionManager().putActionGroup(NoteAction.class,
                    actionMap);
        } // static init

        // Content comes before updateShellProperties(), because that method calls getEditor()
        // through lockNote().
        _initContent();
        updateShellProperties();
    }

    /**
     * Dereference current Note object to allow memory cleaning
     * after window disposing.
     * 
     */
    public void release() {
        // After this call getNote() returns null. windowLostFocus relies on that to tell that a
        // window has already been unloaded.
        note = null;
    }

    /**
     * Re-initializes this window as a new widget.
     * 
     * @param note Note instance reference previously loaded with on.
     * @param edited set to true if the instance contains unsaved
     *            modifications.
     */
    public void reinit(Note note, boolean edited) {
        this.note = note;
        _reinitContent();
        updateShellProperties();
        // Last for the same reason as in the constructor: the lockNote() inside
        // updateShellProperties() would otherwise leave the flag set to true.
        setModified(edited);
    }

    /**
     * Subclass-spefific implementation of component initialization.
     * Must be called at first in the init method as some values
     * of the note atributs can be changed.
     */
    protected abstract void _init();

    /**
     * Update the state of visual components and properties following the
     * Note object
     * properties values.
     * 
     */
    protected void updateShellProperties() {
        shell.setShellAlwaysOnTop(note.getPreference().isAlwaysOnTop());
        shell.setBounds(note.getPreference().getBounds());
        shell.setBackground(note.getPreference().getBodyBGColor());

        String type = note.getPreference().getExtraPreferenceInString(
                "Note.bodyBackgroundType");
        // A missing preference falls back to Plain. A stored name that matches no BackgroundType
        // makes valueOf throw IllegalArgumentException.
        shell.setBackgroundType(type == null ? CustomBgPanel.BackgroundType.Plain
                : CustomBgPanel.BackgroundType.valueOf(type));
        shell.setBackground2(note.getPreference().getExtraPreferenceInColor(
                "Note.bodyBgColor2"));

        updateTitleBarContent();
        shell.setTitleBG(note.getPreference().getTitleBGColor()); // titleBG
        type = note.getPreference().getExtraPreferenceInString(
                "Note.titleBackgroundType");
        shell.setTitleBGType(type == null ? CustomBgPanel.BackgroundType.Plain
                : CustomBgPanel.BackgroundType.valueOf(type));
        shell.setTitleBG2(note.getPreference().getExtraPreferenceInColor(
                "Note.titleBgColor2")); // titleBG
        shell.setTitleFG(note.getPreference().getTitleFGColor()); // titleFG
        shell.setTitleFont(note.getPreference().getTitleFont()); // titleFont
        shell.setTitleBarVisible(note.getPreference().isTitleBarVisible()); // titleBarVisibility

        shell.setDateCreated(note.getDescriptor().getFormattedDateCreated());
        shell.setDateCreatedVisible(note.getPreference()
                .isDateCreatedVisible());

        shell.setBorderColor(note.getPreference().getBorderColor());
        // native frame takes precedence over Note's one
        shell.setBorderVisible(!NoteShell.isNativeDecorationVisible()
                && note.getPreference().isBorderVisible());
        shell.setRollUpWhenLoseFocus(note.getPreference()
                .isRollUpWhenLoseFocus());

        // ----- Lock/Unlock note
        lockNote(note.getDescriptor().isLocked());
    }

    /**
     * Compose a tooltip to be displayed on the title bar.
     * 
     * @return formatted informational String.
     */
    protected String getTitleToolTip() {
        final String grpStr = note.getDescriptor().getGroup()
                .getDescriptiveName();
        if (grpStr.length() > 50) {
            // TBD Shorten String to 50car.
        }
        final StringBuffer buff = new StringBuffer();
        String title = note.getDescriptor().getTitle().trim();
        // Only '<' is escaped, which is enough to keep title text from being read as tags inside
        // the html tooltip.
        title = title.replaceAll("<", "&lt;"); // HTML content escaping
        buff.append("<html>");
        buff.append(Messages.getString("NoteWindow.titleHTitleTooltip"));
        // A title that is blank after trimming is shown as the localized no-title text.
        buff.append(title.length() < 1 ? Messages
                .getString("Note.noTitle") : title);
        buff.append("<br>");
        buff.append(Messages.getString("NoteWindow.groupHTitleTooltip"));
        buff.append(grpStr);
        buff.append("<br>");
        buff.append(Messages.getString("NoteWindow.cdateHTitleTooltip"));
        buff.append(note.getDescriptor().getDateCreated());
        buff.append("<br>");
        buff
                .append(Messages
                        .getString("NoteWindow.changeTitleHTitleTooltip"));
        buff.append("</html>");
        return buff.toString();
    }

    /**
     * Retrieve the note.
     * 
     * @return Note instance associated.
     * 
     */
    public Note getNote() {
        return note;
    }

    /**
     * Define whether if Note window is visible.
     * 
     * @param visible shown (at the last position) for true,
     *            hidden otherwise
     */
    public void setVisible(boolean visible) {
        shell.setVisible(visible);
    }

    /**
     * Release shell window instance.
     * 
     */
    public void dispose() {
        // Listeners are removed first, so no focus or close event reaches this window while it is
        // half torn down.
        shell.getTitleLabel().removeMouseListener(titleBarAction);
        shell.removeWindowFocusListener(windowFocused);
        shell.removeWindowListener(windowFocused);

        try {
            // The write lock is held across the check and the clear, so another thread cannot
            // change the focused window in between. Both nested calls lock again: the write lock
            // is reentrant, and a writer may take the read lock.
            focusLock.writeLock().lock();
            if (getFocusedNoteWindow() == this)
                setFocusedNoteWindow(null);
        } finally {
            focusLock.writeLock().unlock();
        }
        release();
        disposeEditor();
        windowFocused = null;

        lockLbl = null;
        shell.setVisible(false);
        // The owner is read before shell is nulled. After this method, any member that uses shell
        // throws NullPointerException.
        Window owner = shell.getOwner();
        shell = null;
        owner.dispose();
    }

    /**
     * Retrieve and updates current note content, descriptor and preferences.
     * Note descriptor contents (title...) and content
     * are updated.
     * 
     * @return a refreshed Note instance
     */
    public Note updatedNote() {
        // For the moment, only preferences and content
        note.getPreference().setBounds(shell.getShellBounds());
        updatedNoteContent();

        // A blank title with non-empty text gets the first line of the text as its title, cut to
        // 50 characters. Example: "  Shopping\r\nmilk" trims to "Shopping\r\nmilk", endPos is 8,
        // and the title is "Shopping".
        if (note.getDescriptor().getTitle().trim().equals("")
            && getEditor().getText().length() > 0) {
            String content = "";
            try {
                content = getEditor().getDocument().getText(0,
                        getEditor().getDocument().getLength()).trim();
            }
            catch (BadLocationException e) {
                // On failure content stays "" and endPos stays 0, so the derived title is empty.
                logger.info("cannot update note content", e);
            }
            int endPos = 0;
            if (content.length() > 0) {
                // End of 1st line or content end presumed
                endPos = content.indexOf('\r');
                if (endPos < 0) {
                    endPos = content.indexOf('\n');
                    if (endPos < 0) endPos = content.length();
                }
            }
            // Example: a single 80-character line with no line break gives endPos 80, capped by
            // Math.min to 50.
            final String title = new String(content.substring(0, Math.min(
                    endPos, 50)));
            note.getDescriptor().setTitle(title.trim());
            updateTitleBarContent();
            setModified(true);
        }
        return note;
    }

    /**
     * Define whether if this note window's note has been modifed
     * compared to the database.
     * 
     * @return true if it has to be saved.
     */
    public boolean isModified() {
        // The flag is sticky. Once it has been found true it stays true until setModified(false),
        // even if the bounds or the document match again.
        if (!modified) {
            // Description are settings - not displayed : not checked
            modified = !shell.getShellBounds().equals(
                    note.getPreference().getBounds());
            if (modified) return modified;
            modified = ((GNDocument) getEditor().getDocument()).isModified();
            if (modified) return modified;
        }
        return modified;
    }

    /**
     * Sets the Note title and refresh UI display.
     * Also updates Note descriptor with this new title.
     * 
     * @param newTitle
     */
    private void setTitle(String newTitle) {
        String title = newTitle.trim();
        // The title is compared after trimming, so a change in surrounding whitespace alone
        // neither marks the note modified nor refreshes the title bar.
        if (note.getDescriptor().getTitle().equals(title)) return;
        note.getDescriptor().setTitle(title);
        updateTitleBarContent();
        setModified(true);
    }

    /**
     * Updates the title-bar's content according to new Note descriptor state.<br>
     * Also affects a description of editable note as tooltip on title-bar.
     * 
     */
    protected void updateTitleBarContent() {
        shell.setShellTitle(note.getDescriptor().getTitle());
        shell.setTitleToolTip(getTitleToolTip());
    }

    /**
     * Get actions available for this note.
     * 
     * @return An array of action objects.
     */
    public GNAction[] getActions() {
        final GNAction[] defaultActions = { new HideAction(),
                new DeleteAction(), new ParkAction(), new SaveAction(),
                new CopySpecialAction(), new CutSpecialAction() };
        return defaultActions;
    }

    /**
     * Lock the note (make it uneditable) or checks for its lock status
     * (resets if applied).
     * 
     * @param lock specify whether if the Note content is editable.
     */
    public void lockNote(boolean lock) {
        // The descriptor is updated before any early return, so the lock state is always recorded.
        note.getDescriptor().setLocked(lock);
        getEditor().setEditable(!lock);
        if (lock) {
            getLockLabel().setVisible(true);
        } else {
            // Unlocking a window that was never locked returns here, before setModified(true),
            // which leaves the modified flag unchanged.
            if (lockLbl == null) return;
            // The caret is shown again only when the shell has focus.
            if (shell.isFocused()) getEditor().getCaret().setVisible(true);
            getLockLabel().setVisible(false);
        }
        setModified(true);
    }

    /**
     * Get an action for a specified name.
     * 
     * @param cmd name of the action
     * @return associated action instance
     */
    protected GNAction getAction(final String cmd) {
        return (GNAction) actionMap.get(cmd);
    }

    /**
     * Utility method to create note popup items.
     * 
     * @param actionName name of the action instance to link menu item with
     * @return instanciated menu item
     */
    protected JMenuItem createMenuItem(String actionName) {
        return initMenuItem(actionName, new JMenuItem());
    }

    /**
     * Initialize a menu item with a specified action.
     * 
     * @param actionName specified name of the action to use
     * @param menuItem existing (already constructed) menu item instance to be
     *            initialized
     * @return modified menu item instance
     */
    protected JMenuItem initMenuItem(String actionName, JMenuItem menuItem) {
        return ActionManager.initMenuItem(actionName, getAction(actionName),
                menuItem);
    }

    /**
     * Retrieve the shell (the displayable component).
     * 
     * @return shell controller object interface.
     */
    public INoteShellController getShellController() {
        return shell;
    }

    /**
     * Brings this Window to the front using Swing mechanisms.
     */
    public void toFront() {
        toFront(false);
    }

    /**
     * Brings this Window to the front using Swing mechanisms forcing if needed
     * some rendering overriding mechanisms, such as setting the window to
     * alwaysOnTop setting temporarily the forced param to true.
     * 
     * @param forced doesn't force if false
     */
    public void toFront(boolean forced) {
        // Raising is done by temporarily switching alwaysOnTop on, then restoring the original
        // value. This way the window also rises above other always-on-top windows.
        if (forced) {
            final boolean orig = shell.isAlwaysOnTop();
            shell.setAlwaysOnTop(true);
            shell.toFront();
            shell.setAlwaysOnTop(orig);
        } else // cannot simulate a toFront action if alwaysOnTop properties is
               // true
            shell.toFront();
    }

    /**
     * Check whereas the window associated to this note has focus.
     * 
     * @return Whereas the window associated to this note has focus.
     */
    public boolean isFocusedWindow() {
        // Focus on the hidden owner frame counts as focus on this note.
        return (KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .getFocusedWindow() == shell || KeyboardFocusManager
                .getCurrentKeyboardFocusManager().getFocusedWindow() == shell
                .getOwner());
    }

    /**
     * Retrieves the label component displaying the lock icon on the
     * note title-bar.
     * If not already instanciated it will be initialized based on resources
     * binding to the icon, mouslistener ...
     * 
     * @return lock icon label component
     */
    private JLabel getLockLabel() {
        if (lockLbl == null) {
            lockLbl = new JLabel(NoteResources.getLockImageIcon());
            lockLbl.setToolTipText(Messages
                    .getString("NoteWindow.lockedNoteHeaderTooltip"));
            lockLbl.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double left click runs the action named "lockNote" from the shared action
                    // map, so such an action must have been registered there.
                    if (e.getClickCount() == 2
                        && SwingUtilities.isLeftMouseButton(e))
                        getAction("lockNote").actionPerformed(
                                new ActionEvent(lockLbl, 0, "lockNote", System
                                        .currentTimeMillis(), 0)); // simulate
                    // the action
                }
            });
            // Index 0 places the lock icon first among the title icons. validate() lays out the
            // title bar again after the insertion.
            shell.addTitleIcon(lockLbl, 0); // title icon index known at init
            // time
            shell.validate();
        }
        return lockLbl;
    }

    /**
     * Update visual properties when firing event as been received, like
     * computing new coordinates if window has been relocated ...
     * 
     * @param key property name of the updated field
     * @param value updated value
     * @param fire whether if the property update is compulsory recorded
     *            or not
     */
    public abstract void updateProperties(String key, Object value,
            boolean fire);

    /**
     * <p>
     * Update a component and eventually record Note's changes.
     * </p>
     * 
     * @param key property name of the updated field
     * @param value updated value
     */
    public void updateProperties(String key, Object value) {
        updateProperties(key, value, true);
    }

    /**
     * Load all object specific content pane's component initialization,
     * components ...
     */
    protected abstract void _reinitContent();

    /**
     * Load all object specific content including listeners (after the basic
     * initialization which may use dynamic object attributes).
     */
    protected abstract void _initContent();

    /**
     * Store modifications into the note. Note's content is copied.
     * 
     * @return updated Note instance to be stored after associating modified
     *         content to it.
     */
    protected abstract Note updatedNoteContent();

    protected abstract void disposeEditor();

    static public AbstractNoteWindow getFocusedNoteWindow() {
        try {
            focusLock.readLock().lock();
            return focusedNoteWindow;
        } finally {
            focusLock.readLock().unlock();
        }
    }

    /**
     * @param activeNoteWindow the activeNoteWindow to set
     */
    static public void setFocusedNoteWindow(
            AbstractNoteWindow activeNoteWindow) {
        try {
            focusLock.writeLock().lock();
            AbstractNoteWindow.focusedNoteWindow = activeNoteWindow;
        } finally {
            focusLock.writeLock().unlock();
        }
    }

    public static void updateNoteWindows() {
        logger.debug("Update title dates");
        // nbCtrl must have been registered before this runs. The dates are refreshed so that a
        // creation date formatted relative to the current day stays correct.
        final List<AbstractNoteWindow> nws = nbCtrl
                .getAllNoteWindows();
        for (Iterator<AbstractNoteWindow> iter = nws.iterator(); iter
                .hasNext();) {
            final AbstractNoteWindow nw = iter.next();
            nw.shell.setDateCreated(nw.getNote().getDescriptor()
                    .getFormattedDateCreated()); // updates Date for cdate when
            // created this day
            nw.shell.repaint(); // force rendering
        }
    }

    /**
     * Get this note text component.
     * 
     * @return Hosted text component.
     */
    public abstract JTextComponent getEditor();

    /**
     * @param modified the modified to set
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Specifies whether if this aspect of the Note state (status = ) is locked
     * or not.
     * 
     * @param lock true to prevent a change of this aspect
     */
    public void setStatusLock(boolean lock) {
        statusLock = lock;
    }

    /**
     * Specifies whether if this aspect of the Note state (status = ) is locked
     * or not.
     * 
     * @return lock state
     */
    public boolean isStatusLock() {
        return statusLock;
    }

    /**
     * Get window AWT reference
     * 
     * @return the shell window
     */
    public Window getWindow() {
        return shell;
    }

    /**
     * <p>
     * Retrieve the command pipe to perform requested actions.
     * </p>
     * 
     * @return the nbCtrl Controller object
     */
    protected INotebookController getNotebookController() {
        return nbCtrl;
    }

    /**
     * @return the findReplaceDialog
     */
    public JDialog getFindReplaceDialog() {
        return findReplaceDialog;
    }

    /**
     * @param findReplaceDialog the findReplaceDialog to set
     */
    public void setFindReplaceDialog(JDialog findReplaceDialog) {
        this.findReplaceDialog = findReplaceDialog;
    }

    // Window listener in charge of getFocus events
    private class NoteWindowListener extends WindowAdapter {

        /**
         * Closing the window is routed to the shared hide action, which acts on the focused note
         * window, not necessarily this one.
         */
        public void windowClosing(WindowEvent e) {
            ActionEvent evt = new ActionEvent(this, 0, hideAction, 0);
            AbstractNoteWindow.this.getAction(hideAction).actionPerformed(evt);
        }

        public void windowGainedFocus(WindowEvent e) {

            final AbstractNoteWindow anw = AbstractNoteWindow.this;
            if (logger.isDebugEnabled()) {
                logger.debug("Note " + getNote().getDescriptor().getId()
                        + " got focus.");
            }
            // All static actions and the title bar handler resolve their target through this
            // value.
            setFocusedNoteWindow(anw);
        }

        public void windowLostFocus(WindowEvent e) {
            final AbstractNoteWindow anw = AbstractNoteWindow.this;
            // Cleared here because release() has already dropped the note, and the rest of this
            // method needs it.
            if (anw.getNote() == null) { // happens when the window has already
                // been unloaded from memory
                setFocusedNoteWindow(null);
                return;
            }
            final int noteId = anw.getNote().getDescriptor().getId();

            // Visible notes with changes are saved on focus loss. The flag is reset only when save
            // reports success, so a failed save is tried again on the next focus loss.
            if (anw.getWindow().isVisible() && anw.isModified()) {
                // Saves modified notes at focus lost.
                if (nbCtrl.save(updatedNote())) {
                    anw.setModified(false);
                    if (logger.isDebugEnabled())
                        logger.debug("Note " + noteId + " changes saved.");
                }
            }
            if (logger.isDebugEnabled()) logger.debug("Note " + noteId
                    + " focus lost.");
            // Cleared after the save, so actions fired between gaining and losing focus still find
            // this window.
            setFocusedNoteWindow(null);
        }
    }

    // ** Actions **//
    private static class HideAction extends NoteAction {
        public HideAction() {
            super(hideAction, KeyStroke.getKeyStroke(KeyEvent.VK_H,
                    InputEvent.CTRL_DOWN_MASK));
        }

        /**
         * Requires a focused note window. The descriptor is captured now, while that window is
         * still focused. The status change is posted later so the current event finishes first.
         */
        public void actionPerformed(ActionEvent evt) {
            final NoteDescriptor desc = getFocusedNoteWindow().getNote()
                    .getDescriptor();
            SwingUtilities.invokeLater(new Runnable() { // allows windows to
                        // unload at first

                        public void run() {
                            nbCtrl.setStatus(NoteDescriptor.Status.HIDE, desc);
                        }
                    });
        }
    }

    private static class DeleteAction extends NoteAction {
        public DeleteAction() {
            super(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                    InputEvent.CTRL_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent evt) {
            final NoteDescriptor desc = getFocusedNoteWindow().getNote()
                    .getDescriptor();
            // A locked note is never deleted: the action only beeps.
            if (desc.isLocked()) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                SwingUtilities.invokeLater(new Runnable() { // allows windows to
                            // unload at first

                            public void run() {
                                nbCtrl.delete(desc);
                            }
                        });
            }
        }
    }

    private static class ParkAction extends NoteAction {
        ParkAction() {
            super(parkAction, KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD,
                    InputEvent.CTRL_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent evt) {
            final NoteDescriptor desc = getFocusedNoteWindow().getNote()
                    .getDescriptor();
            SwingUtilities.invokeLater(new Runnable() { // allows windows to
                        // unload at first

                        public void run() {
                            nbCtrl.setStatus(NoteDescriptor.Status.PARK, desc);
                        }
                    });
        }
    }
    
    public static class SaveAction extends NoteAction {
        public SaveAction() {
            super(saveAction, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                    InputEvent.CTRL_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent evt) {
            final AbstractNoteWindow anw = getFocusedNoteWindow();
            // Saves only a modified, unlocked note. A locked note beeps. An unmodified, unlocked
            // note is ignored. isModified() may set the flag as a side effect.
            if (anw.isModified() && !anw.getNote().getDescriptor().isLocked()) {
                if (getNotebookController().save(anw.updatedNote()))
                    anw.setModified(false);
                // TBD Refresh back tooltip
            } else if (anw.getNote().getDescriptor().isLocked()) Toolkit
                    .getDefaultToolkit().beep();
        }
    }
    
    /**
     * Bound to Ctrl+Shift+C. Copying is allowed even on a locked note.
     */
    private static class CopySpecialAction extends NoteAction {
        public CopySpecialAction() {
            super("copySpecial", KeyStroke.getKeyStroke(KeyEvent.VK_C,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent evt) {
            final AbstractNoteWindow anw = getFocusedNoteWindow();
            anw.getEditor().copy();
        }
    }
    
    private static class CutSpecialAction extends NoteAction {
        public CutSpecialAction() {
            super("cutSpecial", KeyStroke.getKeyStroke(KeyEvent.VK_X,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent evt) {
            final AbstractNoteWindow anw = getFocusedNoteWindow();
            // Cutting changes the text, so it is refused on a locked note, unlike copySpecial.
            if (anw.getNote().getDescriptor().isLocked()) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                anw.getEditor().cut();
            }
        }
    }

    // -- Listeners --
    protected static class TitleBarAction implements MouseListener,
            ActionListener {
        // Title
        JTextField textCmp = new JTextField();
        JPopupMenu popup;
        AbstractNoteWindow noteWindow;

        TitleBarAction() {
            // --- Title
            textCmp
                    .setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 1,
                            0, 1));
            ((PlainDocument) textCmp.getDocument())
                    .setDocumentFilter(new DocumentFilter() {
                        // title length is limited to 50 characters
                        public void replace(FilterBypass fb, int offset,
                                int length, String text, AttributeSet attrs)
                                throws BadLocationException {
                            // The new length is the current length, minus the replaced span, plus
                            // the inserted text. Example: 48 characters with 3 selected and 5
                            // typed gives 50, which is accepted; 6 typed gives 51, which only
                            // beeps.
                            final int newLen = textCmp.getText().length()
                                               - length + text.length();
                            if (newLen <= 50)
                                super.replace(fb, offset, length, text, attrs);
                            else Toolkit.getDefaultToolkit().beep();
                        }
                        public void insertString(FilterBypass fb, int offset,
                                String string, AttributeSet attr)
                                throws BadLocationException {
                            final int newLen = textCmp.getText().length()
                                               + string.length();
                            if (newLen <= 50)
                                super.insertString(fb, offset, string, attr);
                            else Toolkit.getDefaultToolkit().beep();
                        }
                    });
            textCmp.addActionListener(this);

            popup = new JPopupMenu();
            // Forces a heavyweight popup, which gets its own native window instead of being
            // painted inside the note's layered pane.
            popup.setLightWeightPopupEnabled(false);
            popup.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            popup.add(textCmp);
            popup.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

                // A cancelled popup, for example one closed by Escape or by clicking elsewhere,
                // drops the pending window, so no title is written.
                public void popupMenuCanceled(PopupMenuEvent e) {
                    noteWindow = null;
                }
            });
        }

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(e)) {
                // Locked or not, the test uses the focused note window, not the window whose title
                // was clicked.
                if (getFocusedNoteWindow().getNote().getDescriptor().isLocked()) // locked
                    // note
                    // - are not updated and not otherwise affected by changes
                    // than unlock
                    Toolkit.getDefaultToolkit().beep();
                else {
                    // A rolled-up note is unrolled before the title editor opens over it.
                    if (getFocusedNoteWindow().shell.isShellRolledUp()) getFocusedNoteWindow().shell
                            .setShellRollUp(!getFocusedNoteWindow().shell
                                    .isShellRolledUp());
                    final Container c = (Container) ((JComponent) e
                            .getSource()).getParent();
                    activateChangeTitleField(c);
                }
            }
            else if (e.getClickCount() == 1
                     && SwingUtilities.isLeftMouseButton(e)
                     && getFocusedNoteWindow().shell.isShellRolledUp()) getFocusedNoteWindow().shell
                    .setShellRollUp(false); // reactivates note when
            // focused
        }

        public void mousePressed(MouseEvent e) {}

        public void mouseReleased(MouseEvent e) {}

        public void mouseEntered(MouseEvent e) {}

        public void mouseExited(MouseEvent e) {}

        /**
         * Replace title bar with a JTextField and monitoring of key for
         * unhalted encoding.
         * 
         * @param c
         */
        public void activateChangeTitleField(Container c) {

            // Here the target comes from the clicked container's shell, not from the focused
            // window.
            noteWindow = WindowUtilities.getNoteShell(c).getNoteWindow();
            textCmp.setPreferredSize(new Dimension(c.getSize().width - 4, c
                    .getSize().height));
            // The whole current title is preselected, so the first keystroke replaces it.
            textCmp.setText(noteWindow.shell.getShellTitle());
            textCmp.setSelectionStart(0);
            textCmp.setSelectionEnd(textCmp.getText().length());

            // Shown at x 1, just below the bottom edge of the container.
            popup.show(c, 1, c.getHeight());
            textCmp.requestFocusInWindow();
        }

        public void actionPerformed(ActionEvent e) {
            // Enter commits the text. setTitle() trims it and ignores a title equal to the current
            // one.
            noteWindow.setTitle(textCmp.getText());
            popup.setVisible(false);
            // Clearing the invoker keeps the shared popup from holding on to the last title bar it
            // was shown over.
            popup.setInvoker(null);
            noteWindow = null;
        }
    }
}
