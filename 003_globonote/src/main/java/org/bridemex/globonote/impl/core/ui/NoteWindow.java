/*
 * Shows one note as a desktop window whose body is a rich-text editor inside a transparent scroll
 * pane, and keeps the editor, the note's stored content and its preferences in step. _init builds
 * the editor, undo manager and undo handler. _initContent must run after it: it mounts the scroll
 * pane in the shell, wires listeners and then calls _reinitContent, which parses the note's
 * content into a fresh document. The popup menu, the alarm popup menu and the mouse/hyperlink
 * listener are static, so every window shares them, and each action or menu listener finds its
 * target through getFocusedNoteWindow. Preference changes arrive by key through updateProperties,
 * while updatedNote and updatedNoteContent write editor state back into the note.
 */
package org.bridemex.globonote.impl.core.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.AbstractNoteScheduler;
import org.bridemex.globonote.core.action.ActionManager;
import org.bridemex.globonote.core.action.GNAction;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.core.ui.NoteShell;
import org.bridemex.globonote.editor.GNDocument;
import org.bridemex.globonote.editor.GNTextPane;
import org.bridemex.globonote.impl.core.action.AddGroupNoteAction;
import org.bridemex.globonote.impl.core.action.BoldTextStyleAction;
import org.bridemex.globonote.impl.core.action.ChangeGroupNoteAction;
import org.bridemex.globonote.impl.core.action.ComputeNoteAction;
import org.bridemex.globonote.impl.core.action.CopyTextNoteAction;
import org.bridemex.globonote.impl.core.action.CutTextNoteAction;
import org.bridemex.globonote.impl.core.action.DecreaseTextSizeAction;
import org.bridemex.globonote.impl.core.action.ExportNoteAction;
import org.bridemex.globonote.impl.core.action.FindReplaceNoteAction;
import org.bridemex.globonote.impl.core.action.IncreaseTextSizeAction;
import org.bridemex.globonote.impl.core.action.InsertDateNoteAction;
import org.bridemex.globonote.impl.core.action.InsertFileNoteAction;
import org.bridemex.globonote.impl.core.action.InsertImageNoteAction;
import org.bridemex.globonote.impl.core.action.ItalicTextStyleAction;
import org.bridemex.globonote.impl.core.action.PasteTextNoteAction;
import org.bridemex.globonote.impl.core.action.PreferenceNoteAction;
import org.bridemex.globonote.impl.core.action.PrintNoteAction;
import org.bridemex.globonote.impl.core.action.RemoveTextStyleAction;
import org.bridemex.globonote.impl.core.action.SelectAllNoteAction;
import org.bridemex.globonote.impl.core.action.StrikeThroughTextStyleAction;
import org.bridemex.globonote.impl.core.action.UnderlineTextStyleAction;
import org.bridemex.globonote.impl.editor.GNDocumentImpl;
import org.bridemex.globonote.impl.editor.GNTextPaneImpl;
import org.bridemex.globonote.util.MoveWindowSupport;
import org.bridemex.globonote.util.WindowUtilities;

/**
 * Concrete note window; the abstract base supplies the shell, the note, the shared input and
 * action maps and the change listener nwChangeAction used below.
 */
public class NoteWindow extends AbstractNoteWindow {
    /**
     * Static so the static nested actions and listeners can log through it as well.
     */
    private static Logger logger = Logger.getLogger(NoteWindow.class);

    /**
     * The editor for the note body; disposeEditor sets it to null, after which getEditor also
     * returns null.
     */
    private GNTextPaneImpl content;

    /**
     * Wraps content and is what the shell shows as its body, so it, not the editor, is removed
     * from the shell on disposal.
     */
    private JScrollPane contentScroll;

    /**
     * Static and built lazily by getPopupMenu, so one menu instance serves every note window; its
     * handlers resolve the target window when they run rather than holding one.
     */
    private static JPopupMenu popupMenu;

    /**
     * Created on the first popup trigger over an alarm label and then reused for all windows.
     */
    private static AlarmPopupMenu alarmPopupMenu;

    /**
     * A single instance is attached to every window's editor and title label, so its fields
     * (current link, title-item state) are shared across windows.
     */
    private static final PopupMenuListener popupListener = new PopupMenuListener();

    /**
     * Holds this window's edit history; the undo/redo actions and the edit menu listener read it
     * through the focused window, and _reinitContent clears it whenever the document is replaced.
     */
    protected UndoManager undoMngr;

    /**
     * Kept as a field so the same instance can be detached from the document in _reinitContent,
     * release and dispose.
     */
    private UndoHandler undoHandler;

    /**
     * Null until getAlarmLabel first runs; updateAlarmIcon uses null to mean nothing has been
     * added to the title bar yet.
     */
    private JLabel alarmLbl;

    /**
     * Opens an existing note, passing false as the newNote flag.
     */
    public NoteWindow(Note note) {
        this(note, false);
    }

    /**
     * Both values are handed unchanged to the base constructor.
     */
    public NoteWindow(Note note, boolean newNote) {
        super(note, newNote);
    }

    // the popup menu is built once and shared by all note windows
    private JPopupMenu getPopupMenu() {
        // Later calls return the cached menu, so any change to its structure affects all windows.
        if (popupMenu != null) {
            return popupMenu;
        }
        popupMenu = new JPopupMenu();
        JMenuItem sendItem = createMenuItem("sendTo");

        // groups
        AssignGroupMenuManager assignGroupMenuMngr = new AssignGroupMenuManager(getNotebookController());
        JMenu changeGroupMenu = assignGroupMenuMngr.getAssignGroupMenu();
        // change group
        ArrayList<JComponent> groupItemList = new ArrayList<JComponent>(2);
        groupItemList.add(new JPopupMenu.Separator());
        groupItemList.add(createMenuItem("changeGroup"));
        assignGroupMenuMngr.addMenuItems(groupItemList);

        // properties menu
        JMenu propMenu = new JMenu();
        // setting text with i18n label
        JMenuItem prefItem = createMenuItem("notePreference");

        // edit menu
        JMenu editMenu = new JMenu();

        JMenu insertMenu = new JMenu(Messages.getString("insertLabel"));

        JMenuItem findItem = createMenuItem("findReplace");
        // tools menu
        JMenu toolsMenu = new JMenu();
        JMenuItem computeItem = createMenuItem("compute");
            
        JMenuItem hideItem = createMenuItem("hideNote");
        JMenuItem parkItem = createMenuItem("parkNote");

        // import/export
        JMenu importMenu = new JMenu();

        JMenuItem saveItem = createMenuItem("saveNote");
        JMenuItem printItem = createMenuItem("printNote");

        JMenuItem deleteItem = createMenuItem("deleteNote");
        
        // gn other menu items
        JMenu gnMenu = new JMenu();

        // Each row pairs a still-unlabelled submenu with its message key; initMenuLabel fills in
        // text and mnemonic for all of them in one pass.
        Object[][] menu = {{propMenu, "notePropertiesLabel"}, {editMenu, "editNoteLabel"}, 
                {toolsMenu, "noteToolsLabel"}, {importMenu, "importExportNoteLabel"}, 
                {gnMenu, "gnMenuNoteLabel"}};
        initMenuLabel(menu);

        toolsMenu.add(computeItem);

        JMenuItem importItem = createMenuItem("importNote");
        JMenuItem exportItem = createMenuItem("exportNote");
        importMenu.add(importItem);
        importMenu.add(exportItem);

        // The order of the add calls sets the on-screen order; separators split the menu into note
        // settings, editing, file operations, application-wide items and hide/park/delete.
        popupMenu.add(sendItem);
        popupMenu.add(changeGroupMenu);
        popupMenu.add(propMenu);
        popupMenu.add(prefItem);

        popupMenu.addSeparator();

        popupMenu.add(editMenu);
        popupMenu.add(insertMenu);
        popupMenu.add(findItem);
        popupMenu.add(toolsMenu);

        popupMenu.addSeparator();

        popupMenu.add(saveItem);
        popupMenu.add(printItem);
        popupMenu.add(importMenu);

        popupMenu.addSeparator();

        popupMenu.add(gnMenu);

        popupMenu.addSeparator();

        popupMenu.add(hideItem);
        popupMenu.add(parkItem);
        popupMenu.add(deleteItem);
       

        // The submenus are filled after being placed; each registers a MenuListener that refreshes
        // its items every time it opens.
        createPropertyMenu(propMenu);
        createEditMenu(editMenu);
        createInsertMenu(insertMenu);
        createGNMenu(gnMenu);

        return popupMenu;
    }

    /**
     * Builds the check-box items for window properties; their checked state is never kept here but
     * set from the focused window by PropertyMenuListener on each opening.
     */
    private void createPropertyMenu(JMenu propMenu) {
        JCheckBoxMenuItem alwaysOnTopItem = (JCheckBoxMenuItem) initMenuItem("alwaysOnTop", new JCheckBoxMenuItem());
        JCheckBoxMenuItem rollUp = (JCheckBoxMenuItem) initMenuItem("rollUp", new JCheckBoxMenuItem());
        JCheckBoxMenuItem autoRollUp = (JCheckBoxMenuItem) initMenuItem("rollUpWhenLoseFocus", new JCheckBoxMenuItem());
        JCheckBoxMenuItem lockItem = (JCheckBoxMenuItem) initMenuItem("lockNote", new JCheckBoxMenuItem());
        JMenuItem showInfoItem = createMenuItem("noteInfo");

        propMenu.add(alwaysOnTopItem);
        propMenu.add(lockItem);
        // Roll-up items are offered only when the shell draws its own decoration; the matching
        // actions also do nothing in the other case.
        if (!NoteShell.isNativeDecorationVisible()) {
            propMenu.add(rollUp);
        }
        if (!NoteShell.isNativeDecorationVisible()) {
            propMenu.add(autoRollUp);
        }
        propMenu.addSeparator();

        propMenu.add(showInfoItem);

        // Both roll-up items are registered even when they were not added to the menu, because
        // menuSelected looks up all four keys and would fail on a missing one.
        PropertyMenuListener propMenuLis = new PropertyMenuListener(propMenu);
        propMenuLis.putMenuItem("alwaysOnTop", alwaysOnTopItem);
        propMenuLis.putMenuItem("lockNote", lockItem);
        propMenuLis.putMenuItem("rollUpWhenLoseFocus", autoRollUp);
        propMenuLis.putMenuItem("rollUp", rollUp);
        propMenu.addMenuListener(propMenuLis);
    }

    /**
     * Builds the edit submenu: history, clipboard, character style, font size and text transforms.
     */
    private void createEditMenu(JMenu editMenu) {
        JMenuItem undoItem = createMenuItem("undo");
        JMenuItem redoItem = createMenuItem("redo");

        JMenuItem selectAllItem = createMenuItem("selectAll");

        JMenuItem cutItem = createMenuItem("cut");
        JMenuItem copyItem = createMenuItem("copy");
        JMenuItem pasteItem = createMenuItem("paste");

        // style menu
        JCheckBoxMenuItem boldStyleItem = (JCheckBoxMenuItem) initMenuItem("bold",
                new JCheckBoxMenuItem());
        JCheckBoxMenuItem italicStyleItem = (JCheckBoxMenuItem) initMenuItem("italic",
                new JCheckBoxMenuItem());
        JCheckBoxMenuItem underlineStyleItem = (JCheckBoxMenuItem) initMenuItem("underline",
                new JCheckBoxMenuItem());
        JCheckBoxMenuItem strikeThroughStyleItem = (JCheckBoxMenuItem) initMenuItem(
                "strikeThrough", new JCheckBoxMenuItem());
        JMenuItem incSizeItem = createMenuItem("incFont");
        JMenuItem decSizeItem = createMenuItem("decFont");
        JMenuItem fontItem = createMenuItem("changeNoteFont");

        JMenuItem removeStyleItem = createMenuItem("removeStyle");

        JMenuItem commentItem = createMenuItem("commentText");
        JMenuItem uncommentItem = createMenuItem("uncommentText");
        JMenuItem toggleCaseItem = createMenuItem("toggleCase");

        editMenu.add(undoItem);
        editMenu.add(redoItem);
        editMenu.add(selectAllItem);
        editMenu.addSeparator();

        editMenu.add(cutItem);
        editMenu.add(copyItem);
        editMenu.add(pasteItem);
        editMenu.addSeparator();

        editMenu.add(boldStyleItem);
        editMenu.add(italicStyleItem);
        editMenu.add(underlineStyleItem);
        editMenu.add(strikeThroughStyleItem);
        editMenu.add(removeStyleItem);
        editMenu.add(decSizeItem);
        editMenu.add(incSizeItem);
        editMenu.add(fontItem);
        editMenu.addSeparator();

        editMenu.add(commentItem);
        editMenu.add(uncommentItem);
        editMenu.add(toggleCaseItem);

        // The keys must match those looked up in EditMenuListener.menuSelected; selectAll,
        // changeNoteFont and the comment/uncomment/toggleCase items are not registered, so the
        // listener leaves their state alone.
        EditMenuListener editMenuLis = new EditMenuListener(editMenu);
        editMenuLis.putMenuItem("undo", undoItem);
        editMenuLis.putMenuItem("redo", redoItem);
        editMenuLis.putMenuItem("cut", cutItem);
        editMenuLis.putMenuItem("copy", copyItem);
        editMenuLis.putMenuItem("paste", pasteItem);
        editMenuLis.putMenuItem("bold", boldStyleItem);
        editMenuLis.putMenuItem("italic", italicStyleItem);
        editMenuLis.putMenuItem("underline", underlineStyleItem);
        editMenuLis.putMenuItem("strikeThrough", strikeThroughStyleItem);
        editMenuLis.putMenuItem("removeStyle", removeStyleItem);
        editMenuLis.putMenuItem("incFont", incSizeItem);
        editMenuLis.putMenuItem("decFont", decSizeItem);

        editMenu.addMenuListener(editMenuLis);
    }

    /**
     * The three insert items are enabled or disabled together by InsertMenuListener according to
     * whether the editor is editable.
     */
    private void createInsertMenu(JMenu insertMenu) {
        JMenuItem insDateItem = createMenuItem("insertDate");
        JMenuItem insImageItem = createMenuItem("insertImage");
        JMenuItem insFileItem = createMenuItem("insertFile");

        insertMenu.add(insDateItem);
        insertMenu.add(insImageItem);
        insertMenu.add(insFileItem);

        MenuStatusUpdater insertMenuLis = new InsertMenuListener(insertMenu);
        insertMenuLis.putMenuItem("insertDate", insDateItem);
        insertMenuLis.putMenuItem("insertImage", insImageItem);
        insertMenuLis.putMenuItem("insertFile", insFileItem);
        insertMenu.addMenuListener(insertMenuLis);

    }

    /**
     * For each row, Messages.getMessageLabelIndex writes the display text into lbl and returns the
     * mnemonic's index in it, with a negative value meaning no mnemonic; for a label "Edit" with
     * index 0 the menu gets mnemonic 'E', underlined at position 0.
     */
    private void initMenuLabel(Object[][] data) {
        StringBuffer lbl = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int mnemonicIndx = Messages.getMessageLabelIndex((String) data[i][1], lbl);
            ((JMenu) data[i][0]).setText(lbl.toString());
            if (mnemonicIndx >= 0) {
                ((JMenu) data[i][0]).setMnemonic(lbl.charAt(mnemonicIndx));
                ((JMenu) data[i][0]).setDisplayedMnemonicIndex(mnemonicIndx);
            }
            // Cleared so each row starts with an empty buffer.
            lbl.setLength(0);
        }
    }

    /**
     * Fills the application-wide submenu from actions looked up by name; those names resolve to
     * the tray actions that getActions adds to this window's list.
     */
    protected void createGNMenu(JMenu gnMenu) {
        JMenuItem newNoteItem = ActionManager.initMenuItem("newNote",
                getAction("newNote"), new JMenuItem());
        JMenuItem searchNoteItem = ActionManager.initMenuItem("searchNote",
                getAction("searchNote"), new JMenuItem());
        JMenuItem parkDesktopItem = ActionManager.initMenuItem(
                "parkDesktopNote", getAction("parkDesktopNote"),
                new JMenuItem());
        JMenuItem toFrontItem = ActionManager.initMenuItem("desktopNoteToFront",
                getAction("desktopNoteToFront"), new JMenuItem());

        gnMenu.add(newNoteItem);
        gnMenu.add(searchNoteItem);
        gnMenu.add(toFrontItem);
        gnMenu.add(parkDesktopItem);
    }

    /**
     * Sharing the window's input and action maps lets the key bindings registered for the window
     * work while the editor has focus.
     */
    protected void _initContent() {
        // share with editor
        content.setSharedInputMap(inputMap);
        content.setSharedActionMap(actionMap);

        contentScroll.setBorder(BorderFactory.createEmptyBorder());

        // The scroll pane, not the editor, becomes the shell body, so the editor shows through the
        // transparent scroll pane set up in _init.
        shell.setBodyComponent(contentScroll);
        content.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The shared popupListener handles both the right-click menus and hyperlink tracking for
        // the editor.
        content.addMouseListener(popupListener);
        content.addHyperlinkListener(popupListener);

        // Move support is registered on both the editor and its scroll pane and removed from both
        // again in dispose.
        MoveWindowSupport.addMoveSupport(content, true);
        MoveWindowSupport.addMoveSupport(contentScroll, true);

        // Loads the note's stored content into the freshly mounted editor.
        _reinitContent();
    }

    /**
     * Serialises the document back into the note only when the document reports a change, so an
     * unedited note keeps its stored string as is.
     */
    protected Note updatedNoteContent() {
        if (!content.getGNDocument().isModified()) {
            return note;
        }
        try {
            StringWriter writer = new StringWriter();
            // The editor kit writes the whole document in its own note format into the
            // StringWriter.
            content.getGNEditorKit().writeGNote(writer, content.getDocument());
            note.setContent(writer.toString());
        }
        catch (IOException e) {
            // On failure the note keeps its previous content, and the same note object is still
            // returned.
            logger.error("cannot set note content", e);
        }
        return note;
    }

    /**
     * Creates the editor and undo machinery; the listeners that need the note and shell are wired
     * later in _initContent and _reinitContent.
     */
    protected void _init() {
        // create content component
        content = new GNTextPaneImpl();
        contentScroll = new JScrollPane(content);
        // The editor, the scroll pane and its viewport are all made non-opaque so the shell
        // background colour set for bodyBG is what shows behind the text.
        content.setOpaque(false);
        contentScroll.setOpaque(false);
        contentScroll.getViewport().setOpaque(false);

        // The title label shares the popup listener, which tells title clicks from editor clicks
        // by the event source.
        shell.getTitleLabel().addMouseListener(popupListener);
        undoMngr = new UndoManager();
        undoMngr.setLimit(35); // limit undo/redo to 35 edits
        // Created here but attached to a document only in _reinitContent.
        undoHandler = new UndoHandler();
    }

    /**
     * Lists the actions this window type contributes; ActionManager.augmentList merges them with
     * the base class actions.
     */
    public GNAction[] getActions() {
        ActionMap trayMenuActionMap = NoteResources.getActionManager().getActionGroup(
                TrayAction.class);
        // The last four entries are pulled from the tray action group by key, so the
        // application-wide submenu reuses those actions instead of new instances.
        GNAction[] actions = new GNAction[] { new FindReplaceNoteAction(),
                new PreferenceNoteAction(), new ComputeNoteAction(), new PrintNoteAction(),
                new AlwaysOnTopAction(), new LockNoteAction(), new SelectAllNoteAction(),
                new CutTextNoteAction(), new CopyTextNoteAction(), new PasteTextNoteAction(),
                new AutoRollUpAction(), new InsertDateNoteAction(), new RemoveTextStyleAction(),
                new InsertImageNoteAction(), new AddGroupNoteAction(), new ChangeGroupNoteAction(),
                new BoldTextStyleAction(), new ItalicTextStyleAction(),
                new IncreaseTextSizeAction(), new DecreaseTextSizeAction(),
                new UnderlineTextStyleAction(), new StrikeThroughTextStyleAction(),
                new RollUpAction(), new UndoAction(),
                new RedoAction(), new ExportNoteAction(), new InsertFileNoteAction(),
                (GNAction) trayMenuActionMap.get("newNote"),
                (GNAction) trayMenuActionMap.get("searchNote"),
                (GNAction) trayMenuActionMap.get("parkDesktopNote"),
                (GNAction) trayMenuActionMap.get("desktopNoteToFront"), };
        return ActionManager.augmentList(super.getActions(), actions);
    }

    /**
     * Handles popup triggers from editors and title labels and remembers which hyperlink the
     * pointer is over, so a right-click on a link shows the link menu instead of the note menu.
     */
    private static class PopupMenuListener implements MouseListener,
            HyperlinkListener {
        /**
         * Bit flags for popupMenuDisplayStatus; DISPLAY_CTITLE set means the rename item and its
         * separator are currently inserted at the top of the shared popup menu.
         */
        private final short DISPLAY_NORMAL = 0;

        private final short DISPLAY_CTITLE = 0x01;

        /**
         * Shown instead of the note menu when the popup trigger happens over a link, and also used
         * to open activated links.
         */
        private HyperlinkPopupMenu linkPopupMenu = new HyperlinkPopupMenu();

        /**
         * Created once on the first title-label popup and then reinserted as needed.
         */
        private JMenuItem changeTitleItem;

        private short popupMenuDisplayStatus = DISPLAY_NORMAL;

        /**
         * The most recent ENTERED link event; cleared on EXITED, so non-null means the pointer is
         * over a link.
         */
        private HyperlinkEvent curLinkEvent = null;

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * Both press and release are checked because the popup trigger fires on different ones
         * depending on the platform.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            }
        }

        /**
         * Finds the window that owns the clicked component, refreshes the delete and save items,
         * adjusts the shared menu for title or editor clicks and shows it.
         */
        private void showPopupMenu(MouseEvent e) {
            NoteWindow nw = null;

            if (e.getSource() instanceof Component) {
                // The window is reached through the shell that contains the source component.
                nw = (NoteWindow) WindowUtilities.getNoteShell(((Component) e.getSource())).getNoteWindow();
            }

            // A missing note counts as locked.
            boolean locked = (nw.getNote() == null ? true : nw.getNote().getDescriptor().isLocked());
            
            // Delete and save stay available only while the note is unlocked and the window is not
            // in status lock.
            nw.getAction("deleteNote").setEnabled(!locked && !nw.isStatusLock());
            nw.getAction("saveNote").setEnabled(!locked && !nw.isStatusLock());
            if (e.getSource() == nw.shell.getTitleLabel()) {
                // Inserts the rename item and separator only when the flag says they are not
                // already present, so repeated title clicks do not stack copies.
                if ((popupMenuDisplayStatus & DISPLAY_CTITLE) != DISPLAY_CTITLE) {
                    if (changeTitleItem == null) {
                        changeTitleItem = new JMenuItem(Messages.getString("renameTitleLabel"));
                        changeTitleItem.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // Resolves the focused window when clicked, because this one
                                    // listener is reused for every window's title.
                                    NoteWindow nw = (NoteWindow) getFocusedNoteWindow();
                                    titleBarAction.activateChangeTitleField(nw.shell.getTitleLabel().getParent());
                                }
                            });
                    }
                    nw.getPopupMenu().insert(changeTitleItem, 0);
                    nw.getPopupMenu().insert(new JPopupMenu.Separator(), 1);
                    popupMenuDisplayStatus |= DISPLAY_CTITLE;
                }
                // Re-evaluated on each title popup, since lock state can change between clicks.
                changeTitleItem.setEnabled(!nw.getNote().getDescriptor().isLocked());
            }
            else {
                // show the link popup while the pointer is over a link in this editor
                if (curLinkEvent != null && nw.getEditor() == curLinkEvent.getSource()) {
                    linkPopupMenu.setCurrentHyperlinkEvent(curLinkEvent);
                    linkPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    return;
                }

                // Coming from the editor after a title popup, the rename entries must be taken out
                // of the shared menu before it is shown.
                if (popupMenuDisplayStatus != DISPLAY_NORMAL) {
                    int index = nw.getPopupMenu().getComponentIndex(changeTitleItem);
                    if (index >= 0) {
                        // The same index is removed twice because removing the item shifts the
                        // separator into its slot; with the item at 0, the first call removes it
                        // and the separator moves from 1 to 0, so the second call removes the
                        // separator.
                        nw.getPopupMenu().remove(index); // remove the menu item
                        nw.getPopupMenu().remove(index);; // and separator
                    }
                    popupMenuDisplayStatus = DISPLAY_NORMAL;
                }
            }
            nw.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        }

        /**
         * ACTIVATED opens the link through the link popup menu; ENTERED and EXITED only keep
         * curLinkEvent current for the next right-click.
         */
        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                linkPopupMenu.openLink(e);
            }
            else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                logger.trace("hyperlink entered: " + e.getDescription());
                curLinkEvent = e; // keep a reference so that you can use the
                                    // status to figure out what should show in
                                    // popup
            }
            else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                logger.trace("hyperlink exited: " + e.getDescription());
                curLinkEvent = null;
            }
        }
    }

    /**
     * Bound to Ctrl+Z; undoes the last edit of the focused window, checking canUndo first and
     * logging if the manager still refuses.
     */
    private static class UndoAction extends NoteAction {
        public UndoAction() {
            super("undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                    InputEvent.CTRL_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            NoteWindow nw = (NoteWindow) getFocusedNoteWindow();
            try {
                if (nw.undoMngr.canUndo()) {
                    nw.undoMngr.undo();
                }
            }
            catch (CannotUndoException ex) {
                logger.error("Unable to undo", ex);
            }
        }
    }

    /**
     * Bound to Ctrl+Y; redoes the focused window's last undone edit, with the same check-then-log
     * handling as undo.
     */
    private static class RedoAction extends NoteAction {
        public RedoAction() {
            super("redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                    InputEvent.CTRL_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            NoteWindow nw = (NoteWindow) getFocusedNoteWindow();
            try {
                if (nw.undoMngr.canRedo()) {
                    nw.undoMngr.redo();
                }
            }
            catch (CannotRedoException ex) {
                logger.error("Unable to redo", ex);
            }
        }
    }

    /**
     * Bound to Ctrl+T; passes the inverse of the stored flag under the "alwaysOnTop" key, which
     * the three-argument updateProperties handles by storing the preference and updating the
     * shell.
     */
    private static class AlwaysOnTopAction extends NoteAction {
        public AlwaysOnTopAction() {
            super("alwaysOnTop", KeyStroke.getKeyStroke(KeyEvent.VK_T,
                    InputEvent.CTRL_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            NotePreference pref = getFocusedNoteWindow().getNote().getPreference();
            getFocusedNoteWindow().updateProperties("alwaysOnTop",
                    Boolean.valueOf(!pref.isAlwaysOnTop()));
        }
    }

    /**
     * Bound to Ctrl+Shift+R; flips the roll-up-when-focus-lost preference through
     * updateProperties, and does nothing when native decoration is shown, matching the menu that
     * hides this item then.
     */
    private static class AutoRollUpAction extends NoteAction {
        public AutoRollUpAction() {
            super("rollUpWhenLoseFocus", KeyStroke.getKeyStroke(KeyEvent.VK_R,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            if (NoteShell.isNativeDecorationVisible()) {
                return; // do nothing
            }
            AbstractNoteWindow anw = getFocusedNoteWindow();
            anw.updateProperties("rollUpWhenLoseFocus", Boolean.valueOf(!anw.getNote().getPreference().isRollUpWhenLoseFocus()));
        }
    }

    /**
     * Bound to Ctrl+R; toggles the shell's roll-up directly without touching the preference; the
     * state reaches the note later through the "roll up" extra preference written in updatedNote
     * and compared in isModified.
     */
    private static class RollUpAction extends NoteAction {
        public RollUpAction() {
            super("rollUp", KeyStroke.getKeyStroke(KeyEvent.VK_R,
                    InputEvent.CTRL_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            if (NoteShell.isNativeDecorationVisible()) {
                return; // do nothing
            }
            AbstractNoteWindow anw = getFocusedNoteWindow();
            anw.getShellController().setShellRollUp(!anw.getShellController().isShellRolledUp());
        }

    }

    /**
     * Bound to Ctrl+L; locks or unlocks the focused note by inverting its descriptor's current
     * lock flag.
     */
    private static class LockNoteAction extends NoteAction {
        public LockNoteAction() {
            super("lockNote", KeyStroke.getKeyStroke(KeyEvent.VK_L,
                    InputEvent.CTRL_DOWN_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            NoteDescriptor desc = getFocusedNoteWindow().getNote().getDescriptor();
            getFocusedNoteWindow().lockNote(!desc.isLocked());
        }
    }

    /**
     * Base for submenu listeners that refresh item state on opening; items are kept in a map by
     * key and subclasses override menuSelected to read them.
     */
    abstract static class MenuStatusUpdater implements MenuListener {
        Hashtable<String, JMenuItem> menuItems;

        public MenuStatusUpdater(JMenu menu) {
            // The initial capacity is the menu's item count at construction, which is why the
            // listeners are created after their menus are filled.
            menuItems = new Hashtable<String, JMenuItem>(menu.getItemCount());
        }

        void putMenuItem(String key, JMenuItem menuItem) {
            menuItems.put(key, menuItem);
        }

        public void menuCanceled(MenuEvent e) {
        }

        public void menuDeselected(MenuEvent e) {
        }

        public void menuSelected(MenuEvent e) {
        }
    }

    static final class EditMenuListener extends MenuStatusUpdater {

        public EditMenuListener(JMenu menu) {
            super(menu);
        }

        void putMenuItem(String key, JMenuItem menuItem) {
            menuItems.put(key, menuItem);
        }

        /**
         * Runs each time the edit menu opens and sets every registered item from the focused
         * window's editor and undo manager.
         */
        public void menuSelected(MenuEvent e) {
            NoteWindow nw = (NoteWindow) getFocusedNoteWindow();
            GNTextPane textComp = (GNTextPane) nw.getEditor();
            // A selection from 3 to 7 has length 4, so cut and copy are enabled; with no selection
            // start equals end and both are disabled.
            boolean hasSelected = textComp.getSelectionEnd() - textComp.getSelectionStart() > 0;
            menuItems.get("cut").setEnabled(hasSelected);
            menuItems.get("copy").setEnabled(hasSelected);
            // Copy only needs a selection, but cut also changes the text, so a read-only editor
            // disables it.
            if (!textComp.isEditable()) {
                menuItems.get("cut").setEnabled(false);
            }
            menuItems.get("removeStyle").setEnabled(textComp.isEditable());
            menuItems.get("incFont").setEnabled(textComp.isEditable());
            menuItems.get("bold").setEnabled(textComp.isEditable());
            menuItems.get("italic").setEnabled(textComp.isEditable());
            menuItems.get("underline").setEnabled(textComp.isEditable());
            menuItems.get("strikeThrough").setEnabled(textComp.isEditable());
            menuItems.get("paste").setEnabled(textComp.isEditable());

            menuItems.get("undo").setEnabled(nw.undoMngr.canUndo());
            menuItems.get("redo").setEnabled(nw.undoMngr.canRedo());

            // reflect the style its state
            AttributeSet attr;
            // With no selection the check boxes reflect the input attributes, the style the next
            // typed character gets.
            if (textComp.getSelectedText() == null) {
                attr = textComp.getGNEditorKit().getInputAttributes();
            }
            else {
                // get the attribute set from character element instead
                attr = textComp.getGNDocument().getCharacterElement(
                        Math.max(0, textComp.getSelectionEnd() - 1)).getAttributes();
            }
            updateStyleItems(attr, textComp);
        }

        /**
         * Decrease-font is allowed only while the size is above 4, so size 5 can still shrink but
         * size 4 cannot; the style check boxes mirror the given attributes.
         */
        protected void updateStyleItems(AttributeSet attr, JTextComponent textComp) {
            int size = StyleConstants.getFontSize(attr);
            menuItems.get("decFont").setEnabled(textComp.isEditable() && size > 4);
            menuItems.get("bold").setSelected(StyleConstants.isBold(attr));
            menuItems.get("italic").setSelected(StyleConstants.isItalic(attr));
            menuItems.get("underline").setSelected(StyleConstants.isUnderline(attr));
            menuItems.get("strikeThrough").setSelected(StyleConstants.isStrikeThrough(attr));
        }
    }

    /**
     * Enables the date, image and file insert items only while the focused window's editor is
     * editable.
     */
    static final class InsertMenuListener extends MenuStatusUpdater {
        public InsertMenuListener(JMenu menu) {
            super(menu);
        }

        public void menuSelected(MenuEvent e) {
            NoteWindow nw = (NoteWindow) getFocusedNoteWindow();
            GNTextPane textComp = (GNTextPane) nw.getEditor();

            menuItems.get("insertDate").setEnabled(textComp.isEditable());
            menuItems.get("insertImage").setEnabled(textComp.isEditable());
            menuItems.get("insertFile").setEnabled(textComp.isEditable());
        }
    }

    /**
     * Sets the property check boxes from the focused window's stored preferences, lock flag and
     * shell roll-up state each time the property menu opens.
     */
    static final class PropertyMenuListener implements MenuListener {
        Hashtable<String, JMenuItem> menuItems;

        public PropertyMenuListener(JMenu menu) {
            menuItems = new Hashtable<String, JMenuItem>(menu.getItemCount());
        }

        void putMenuItem(String key, JMenuItem menuItem) {
            menuItems.put(key, menuItem);
        }

        public void menuSelected(MenuEvent e) {
            menuItems.get("alwaysOnTop").setSelected(getFocusedNoteWindow().getNote().getPreference().isAlwaysOnTop());
            menuItems.get("lockNote").setSelected(getFocusedNoteWindow().getNote().getDescriptor().isLocked());
            menuItems.get("rollUpWhenLoseFocus").setSelected(getFocusedNoteWindow().getNote().getPreference().isRollUpWhenLoseFocus());
            menuItems.get("rollUp").setSelected(getFocusedNoteWindow().getShellController().isShellRolledUp());
        }

        public void menuDeselected(MenuEvent e) {
        }

        public void menuCanceled(MenuEvent e) {
        }
    }

    /**
     * Background task that deletes files in a note's include directory that its document no longer
     * references.
     */
    private static class IncludeFileRemover implements Runnable {
        Logger logger = Logger.getLogger(IncludeFileRemover.class);

        private int noteId;

        private GNDocument doc;

        public IncludeFileRemover(int noteId, GNDocument document) {
            this.noteId = noteId;
            this.doc = document;
        }

        public void run() {
            // If the directory does not exist or is empty, nothing is done.
            File noteDir = new File(NoteResources.getIncludePath(this.noteId));
            if (noteDir.exists()) {
                File[] incFiles = noteDir.listFiles();
                if (incFiles.length > 0) {
                    Set<String> usedFiles = doc.getIncludeFilenames();
                    logger.debug("Deleting unused files");
                    for (int i = 0; i < incFiles.length; i++) {
                        // Subdirectories are left alone; only plain files whose names are not in
                        // the document's include set are deleted.
                        if (!incFiles[i].isDirectory()
                                && !usedFiles.contains(incFiles[i].getName())) {
                            incFiles[i].delete();
                            logger.trace(incFiles[i].getName() + " deleted");
                        }
                    }
                }
            }
        }
    }

    /**
     * Exposes the editor to menus and actions that work on the focused window's text.
     */
    public JTextComponent getEditor() {
        return content;
    }

    /**
     * Replaces the editor's document with one freshly parsed from the note's stored content; an
     * empty content string leaves the new document empty.
     */
    protected void _reinitContent() {
        // History from the previous document is dropped so undo cannot apply old edits to the new
        // document.
        undoMngr.discardAllEdits();
        content.setPreference(note.getPreference());

        GNDocument doc = new GNDocumentImpl(note);
        if (note.getContent().length() > 0) {
            try {
                boolean success = content.getGNEditorKit().readGNote(new StringReader(
                        note.getContent()), doc);
                if (!success) {
                    // A failed or throwing read is only logged; the new document still replaces
                    // the old one.
                    logger.warn("Failed to read note " + note.getDescriptor().getId());
                }
            }
            catch (IOException e) {
                logger.warn("cannot parse document", e);
            }
        }

        // remove old listener
        content.getGNDocument().removeDocumentListener(nwChangeAction);
        content.getGNDocument().removeUndoableEditListener(undoHandler);

        // update document listeners
        doc.addUndoableEditListener(undoHandler);

        content.setDocument(doc);
        content.updateProperties(false);
        // The caret is restored from the "caret_pos" extra preference that updatedNote writes,
        // defaulting to 0.
        content.getCaret().setDot(
                Integer.parseInt(getNote().getPreference().getExtraPreferenceInString("caret_pos", "0")));
        // The change listener is attached last, so reading the content, applying properties and
        // moving the caret are not reported as changes.
        content.getGNDocument().addDocumentListener(nwChangeAction);
    }

    /**
     * Schedules cleanup of unused include files on the shared executor with the current document,
     * detaches the editor from the preference and the document listeners, then lets the base class
     * finish.
     */
    public void release() {
        if (note != null) {
            // remove all include file that is not used anymore
            Runnable unusedFileRemover = new IncludeFileRemover(note.getDescriptor().getId(), content.getGNDocument());
            NoteResources.getExecutorService().execute(unusedFileRemover);
        }
        content.setPreference(null);
        content.getGNDocument().removeDocumentListener(nwChangeAction);
        content.getGNDocument().removeUndoableEditListener(undoHandler);

        super.release();
    }

    /**
     * Detaches this window from everything shared: the static popup listener, document listeners
     * and move support.
     */
    public void dispose() {
        content.removeMouseListener(popupListener);
        content.removeHyperlinkListener(popupListener);
        content.getGNDocument().removeDocumentListener(nwChangeAction);
        content.getGNDocument().removeUndoableEditListener(undoHandler);

        // if popup is from content, detach it from this editor
        if (getPopupMenu().getInvoker() == content) {
            getPopupMenu().setInvoker(null);
        }

        MoveWindowSupport.removeMoveSupport(content);
        MoveWindowSupport.removeMoveSupport(contentScroll);

        shell.getTitleLabel().removeMouseListener(popupListener);

        super.dispose();
    }

    /**
     * Unshares the key maps, takes the editor out of the shell and scroll pane and drops both
     * references; afterwards getEditor returns null.
     */
    protected void disposeEditor() {
        content.setSharedActionMap(null);
        content.setSharedInputMap(null);
        shell.remove(contentScroll);
        contentScroll.remove(content);
        contentScroll = null;
        content = null;
    }

    /**
     * Dispatches on key: each branch checks the value's type, throwing IllegalArgumentException on
     * a mismatch or null, stores it in the note's preference and pushes it to the shell or editor;
     * any key that does not throw, including unknown ones, ends by marking the window modified.
     */
    public void updateProperties(String key, Object value, boolean reformatDoc) {
        if (key.equals("all")) {
            // For "all", a null value reapplies the current preference instead of copying a new
            // one in.
            if (value != null) {
                if (!(value instanceof NotePreference)) {
                    throw new IllegalArgumentException("value should be instance of NotePreference");
                }
                NotePreference ref = (NotePreference) value;
                NotePreference notePref = note.getPreference();
                notePref.copy(ref);
            }
            updateShellProperties();
            
            content.updateProperties(reformatDoc);
        }
        else if (key.equals("bodyFont")) {
            if (!(value instanceof Font)) {
                throw new IllegalArgumentException("value should be instance of Font");
            }
            note.getPreference().setBodyFont((Font) value);
            
            content.updateProperties();
        }
        else if (key.equals("bodyBG")) {
            if (!(value instanceof Color)) {
                throw new IllegalArgumentException("value should be instance of Color");
            }
            note.getPreference().setBodyBGColor((Color) value);
             
            // The background goes on the shell because the editor and scroll pane are transparent.
            shell.setBackground(note.getPreference().getBodyBGColor());
            content.updateProperties(false);
        }
        else if (key.equals("bodyFG")) {
            if (!(value instanceof Color)) {
                throw new IllegalArgumentException("value should be instance of Color");
            }
            note.getPreference().setBodyFGColor((Color) value);
            
            content.updateProperties();
        }
        else if (key.equals("titleFont")) {
            if (!(value instanceof Font)) {
                throw new IllegalArgumentException("value should be instance of Font");
            }
            note.getPreference().setTitleFont((Font) value);
            shell.setTitleFont(note.getPreference().getTitleFont());
        }
        else if (key.equals("titleBG")) {
            if (!(value instanceof Color)) {
                throw new IllegalArgumentException("value should be instance of Color");
            }
            note.getPreference().setTitleBGColor((Color) value);
            shell.setTitleBG(note.getPreference().getTitleBGColor());
        }
        else if (key.equals("titleFG")) {
            if (!(value instanceof Color)) {
                throw new IllegalArgumentException("value should be instance of Color");
            }
            note.getPreference().setTitleFGColor((Color) value);
            shell.setTitleFG(note.getPreference().getTitleFGColor());
        }
        else if (key.equals("alwaysOnTop")) {
            if (!(value instanceof Boolean)) {
                throw new IllegalArgumentException("value should be instance of Boolean");
            }
            note.getPreference().setAlwaysOnTop(((Boolean) value).booleanValue());
            shell.setShellAlwaysOnTop(note.getPreference().isAlwaysOnTop());
        }
        else if (key.equals("rollUpWhenLoseFocus")) {
            if (!(value instanceof Boolean)) {
                throw new IllegalArgumentException("value should be instance of Boolean");
            }
            note.getPreference().setRollUpWhenLoseFocus(((Boolean) value).booleanValue());
            shell.setRollUpWhenLoseFocus(note.getPreference().isRollUpWhenLoseFocus());
        }
        else if (key.equals("showDateCreated")) {
            if (!(value instanceof Boolean)) {
                throw new IllegalArgumentException("value should be instance of Boolean");
            }
            note.getPreference().setDateCreatedVisible(((Boolean) value).booleanValue());
            shell.setDateCreatedVisible(note.getPreference().isDateCreatedVisible());
        }
        else if (key.equals("boderColor")) {
            if (!(value instanceof Color)) {
                throw new IllegalArgumentException("value should be instance of Color");
            }
            this.note.getPreference().setBorderColor((Color) value);
            shell.setBorderColor(note.getPreference().getBorderColor());
        }
        else if (key.equals("bounds")) {
            if (!(value instanceof Rectangle)) {
                throw new IllegalArgumentException("value should be instance of Rectangle");
            }
            this.note.getPreference().setBounds((Rectangle) value);
            shell.setBounds(note.getPreference().getBounds());
        }
        else if (key.equals("lockNote")) {
            if (!(value instanceof Boolean)) {
                throw new IllegalArgumentException("value should be instance of Boolean");
            }

            // Locking is delegated to lockNote rather than stored in the preference.
            lockNote((Boolean) value);
        }
        else if (key.equals("group")) {
            // refresh the title bar for the new group
            super.updateTitleBarContent();
        }
        setModified(true);
    }

    /**
     * Clearing also resets the document's own flag so updatedNoteContent skips serialising until
     * the next edit; setting true leaves the document flag as it is.
     */
    public void setModified(boolean b) {
        if (!b) {
            content.getGNDocument().setModified(false);
        }
        super.setModified(b);
    }

    /**
     * After the base class applies the common shell properties, restores the roll-up state saved
     * as the "roll up" extra preference and refreshes the alarm icon.
     */
    protected void updateShellProperties() {
        super.updateShellProperties();
        
        // set roll up
        shell.setShellRollUp(getNote().getPreference().getExtraPreferenceInBoolean("roll up"));
        updateAlarmIcon();
    }

    /**
     * Besides the base class update, records roll-up state and caret offset under the extra keys
     * that updateShellProperties, _reinitContent and isModified read back.
     */
    public Note updatedNote() {
        super.updatedNote();
        // save roll up state and caret position to extra preference
        this.note.getPreference().setExtraPreference("roll up", shell.isShellRolledUp());
        this.note.getPreference().setExtraPreference("caret_pos", Integer.toString(getEditor().getCaret().getDot()));
        return this.note;
    }

    /**
     * When the base class reports no change, still counts a changed roll-up state or caret
     * position as a change; with a saved caret of 12 and the caret now at 15 the window is marked
     * modified and true is returned.
     */
    public boolean isModified() {
        boolean modified = super.isModified();
        if (!modified) {
            NotePreference pref = getNote().getPreference();
            modified = (shell.isShellRolledUp() != pref.getExtraPreferenceInBoolean("roll up"));
            if (modified) {
                setModified(true);
                return true;
            }
            
            modified = (content.getCaret().getDot() != Integer.parseInt(pref.getExtraPreferenceInString("caret_pos", "0")));
            if (modified) {
                setModified(true);
                return true;
            }
        }
        return modified;
    }

    /**
     * Inner class so each window's handler feeds that window's own undo manager.
     */
    class UndoHandler implements UndoableEditListener {
        /**
         * Messaged when the Document has created an edit, the edit is added to
         * <code>undoMngr</code>.
         */
        public void undoableEditHappened(UndoableEditEvent e) {
            undoMngr.addEdit(e.getEdit());
        }
    }

    /**
     * Creates the alarm icon on first use, places it in the title bar at index 1 and validates the
     * shell so it appears; later calls return the same label.
     */
    private JLabel getAlarmLabel() {
        if (alarmLbl == null) {
            alarmLbl = new JLabel(NoteResources.getAlarmImageIcon());
            alarmLbl.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        // A left double-click turns the alarm off, updates the notebook's alarm,
                        // hides the icon through updateAlarmIcon and saves the note.
                        if (e.getClickCount() == 2
                                && SwingUtilities.isLeftMouseButton(e)) {
                            AbstractNoteScheduler.setAlarmEnabled(
                                NoteWindow.this.getNote().getDescriptor(), false);
                            getNotebookController().updateNoteAlarm(NoteWindow.this.getNote().getDescriptor());
                            updateAlarmIcon();
                            getNotebookController().save(getNote());
                        }
                    }

                    public void mousePressed(MouseEvent e) {
                        if (e.isPopupTrigger()) {
                            showPopupMenu(e);
                        }
                    }

                    public void mouseReleased(MouseEvent e) {
                        if (e.isPopupTrigger()) {
                            showPopupMenu(e);
                        }
                    }

                    private void showPopupMenu(MouseEvent e) {
                        if (alarmPopupMenu == null) {
                            alarmPopupMenu = new AlarmPopupMenu(getNotebookController());
                        }
                        alarmPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                });
            shell.addTitleIcon(alarmLbl, 1);
            shell.validate();
        }
        return alarmLbl;
    }

    /**
     * Shows the alarm icon with an HTML tooltip while the note's alarm is enabled, listing alarm
     * time, snooze details and recurrence, and hides it otherwise.
     */
    protected void updateAlarmIcon() {
        boolean visible = AbstractNoteScheduler.isAlarmEnabled(getNote().getDescriptor());

        // show alarm icon
        if (visible) {
            Date date = AbstractNoteScheduler.getAlarmTime(getNote().getDescriptor());
            String recurringMsg = "";
            String snoozeMsg = "";
            if (AbstractNoteScheduler.isRecurringAlarm(getNote().getDescriptor())) {
                StringBuffer buff = new StringBuffer("Repeat Every: ");
                AbstractNoteScheduler.TimeUnit unit = AbstractNoteScheduler.getRecurringAlarmTimeUnit(getNote().getDescriptor());
                // Weekday and weekend units carry no count, so only the lowercased unit follows
                // "Repeat Every: ".
                if (unit != AbstractNoteScheduler.TimeUnit.Weekdays && unit != AbstractNoteScheduler.TimeUnit.Weekends) {
                    buff.append(AbstractNoteScheduler.getRecurringAlarmValue(getNote().getDescriptor()) + " ");
                }
                buff.append(unit.toString().toLowerCase());
                buff.append("<br>");
                recurringMsg = buff.toString();
            }

            if (AbstractNoteScheduler.isAlarmSnoozeEnabled(getNote().getDescriptor())) {
                StringBuffer buff = new StringBuffer("Remind Every: ");
                double timeout = AbstractNoteScheduler.getSnoozeTimeout(getNote().getDescriptor());
                NumberFormat formatter = NumberFormat.getNumberInstance();
                // Grouping is off so a timeout of 1500 prints as 1500 rather than with a thousands
                // separator.
                formatter.setGroupingUsed(false);
                buff.append(formatter.format(timeout));
                buff.append(" minute(s)<br>");
                if (AbstractNoteScheduler.isAutoStopAlarmEnabled(getNote().getDescriptor())) {
                    buff.append("Stop Reminding After: ");
                    buff.append(AbstractNoteScheduler.getAutoStopAfter(getNote().getDescriptor()));
                    buff.append(" minute(s)<br>");
                }
                snoozeMsg = buff.toString();
            }

            getAlarmLabel().setToolTipText(
                    "<html>Alarm Time: "
                            + SimpleDateFormat.getDateTimeInstance().format(date) + "<br>"
                            + snoozeMsg + recurringMsg
                            + "(Right-click for menu. Double-click to disable alarm.)");
            getAlarmLabel().setVisible(true);
        }
        else if (alarmLbl == null) {
            return; // label was never created, nothing to hide
        }
        else {
            getAlarmLabel().setVisible(false);
        }
    }
}
