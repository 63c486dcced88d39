/*
 * Builds and refreshes the right-click menu of a note window's control bar. On the first show it
 * creates the fixed items from the application's shared action map and records the stateful ones
 * in menuItems by key. On every show it syncs check states and the delete action with the active
 * note. It shows the font, size, text-color and highlight submenus only when unlocked text is
 * selected. Those submenus are filled once and lazily; font families arrive through a SwingWorker
 * whose process and done callbacks insert items ahead of a loading placeholder and then remove it.
 * The inner action classes work out which item or submenu fired and apply the matching text
 * attribute through their base actions.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.action.AppAction;
import org.bridemex.globonote.core.action.KeyBindingManager;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.swing.ColorMenuItem;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.impl.core.actions.AttributeToggleAction;

public final class ControlBarPopupMenu extends JPopupMenu {
    /**
     * Point sizes for the size submenu; each becomes an item labelled like "12 pt", which
     * parseFontSize later reads back, so a label must keep the number before its first space.
     */
    private final int[] fontSizes = {8, 10, 12, 14, 18, 24, 36};
    /**
     * Pairs of localized label and Color, in menu order; each pair yields two ColorMenuItems, one
     * for text color and one for highlight.
     */
    private final Object[][] colorChoices = {{Messages.get("ControlBarPopupMenu.black"), Color.BLACK}, {
            Messages.get("ControlBarPopupMenu.lightGray"),
            Color.LIGHT_GRAY
    }, {Messages.get("ControlBarPopupMenu.blue"), Color.BLUE}, {Messages.get("ControlBarPopupMenu.red"), Color.RED}, {
            Messages.get("ControlBarPopupMenu.green"),
            Color.GREEN
    }, {Messages.get("ControlBarPopupMenu.yellow"), Color.YELLOW}, {
            Messages.get("ControlBarPopupMenu.cyan"),
            Color.CYAN
    }, {Messages.get("ControlBarPopupMenu.pink"), Color.PINK}, {Messages.get("ControlBarPopupMenu.white"), Color.WHITE}};
    /**
     * Kept outside menuItems but shown and hidden together with the four text submenus.
     */
    private Separator fontSeparator;
    /**
     * initialized guards the one-time building of the fixed items in show; populated guards the
     * one-time filling of the submenus, which happens only on a show with selected text.
     */
    private boolean initialized = false, populated = false;
    /**
     * Key-to-item map for the entries each show must update; FontLoader reads "fontMenu" from it
     * through its owner. It stays null until the first show.
     */
    Hashtable<String, JMenuItem> menuItems;
    private ActionMap actions;
    private final INotebookController notebookController;
    /**
     * Family at the caret for the current show, or null; done reads it so fonts that load after
     * the menu appears still get their check mark.
     */
    private String currentFontFamily;

    public ControlBarPopupMenu(INotebookController controller) {
        this.notebookController = controller;
    }

    @Override
    public final void show(Component invoker, int x, int y) {
        // Cleared first so a show without selected text leaves no stale family for the font loader
        // to mark.
        this.currentFontFamily = null;
        NoteWindowController noteWindowController;

        if (!this.initialized) {
            this.initialized = true;
            this.actions = AppContext.getInstance().getActionMap();
            this.menuItems = new Hashtable<>();
            JMenuItem newNote = KeyBindingManager.bindMenuItem("newNote", (AppAction) this.actions.get("newNote"), new JMenuItem());
            JMenuItem newClipNote = KeyBindingManager.bindMenuItem("newClipNote", (AppAction) this.actions.get("newClipNote"), new JMenuItem());
            JMenuItem searchNote = KeyBindingManager.bindMenuItem("searchNote", (AppAction) this.actions.get("searchNote"), new JMenuItem());
            this.add(newNote);
            this.add(newClipNote);
            this.add(searchNote);
            this.addSeparator();
            this.add((new GroupMenu(this.notebookController)).getMenu());
            this.addSeparator();
            // The checkbox items are stored in menuItems so later shows can set their selection
            // from the note's state.
            JCheckBoxMenuItem alwaysOnTop = (JCheckBoxMenuItem) KeyBindingManager.createMenuItem((AppAction) this.actions.get("alwaysOnTop"), new JCheckBoxMenuItem());
            JCheckBoxMenuItem lock = (JCheckBoxMenuItem) KeyBindingManager.createMenuItem((AppAction) this.actions.get("lockNote"), new JCheckBoxMenuItem());
            JCheckBoxMenuItem protect = (JCheckBoxMenuItem) KeyBindingManager.createMenuItem((AppAction) this.actions.get("protectNote"), new JCheckBoxMenuItem());
            JMenuItem collapseItem = AppContext.getInstance().createMenuItem("compactRollNote", new JCheckBoxMenuItem());
            this.menuItems.put("alwaysOnTop", alwaysOnTop);
            this.menuItems.put("lockNote", lock);
            this.menuItems.put("protectNote", protect);
            this.add(alwaysOnTop);
            this.add(lock);
            this.add(protect);
            // The compact-roll toggle is added and registered only for undecorated dialogs whose
            // width does not follow the minimum; later code checks containsKey before touching it.
            if (!FadingDialog.isDecorated() && !FadingDialog.widthFollowsMinimum) {
                this.menuItems.put("compactRollNote", collapseItem);
                this.add(collapseItem);
            }

            this.addSeparator();
            JMenu fontMenu = new JMenu(Messages.get("ControlBarPopupMenu.font"));
            JMenu sizeMenu = new JMenu(Messages.get("ControlBarPopupMenu.fontSize"));
            JMenu colorMenu = new JMenu(Messages.get("ControlBarPopupMenu.fontColor"));
            JMenu highlightMenu = new JMenu(Messages.get("ControlBarPopupMenu.highlightColor"));
            // Separates the text submenus from the note commands and follows their visibility.
            this.fontSeparator = new Separator();
            this.add(fontMenu);
            this.add(sizeMenu);
            this.add(colorMenu);
            this.add(highlightMenu);
            this.add(this.fontSeparator);
            this.menuItems.put("fontMenu", fontMenu);
            this.menuItems.put("sizeMenu", sizeMenu);
            this.menuItems.put("textColorMenu", colorMenu);
            this.menuItems.put("highlightMenu", highlightMenu);
            JMenuItem parkNote = KeyBindingManager.createMenuItem((AppAction) this.actions.get("parkNote"));
            JMenuItem deleteNote = KeyBindingManager.createMenuItem((AppAction) this.actions.get("deleteNote"));
            this.add(KeyBindingManager.createMenuItem((AppAction) this.actions.get("notePreference")));
            this.add(parkNote);
            this.add(deleteNote);
        }

        // With no active note window, item states and submenu visibility stay as the previous show
        // left them.
        if ((noteWindowController = NoteWindowController.getActive()) != null) {
            NoteTextPane textPane = (NoteTextPane) noteWindowController.getTextComponent();
            NoteDescriptor descriptor = noteWindowController.getNote().getDescriptor();
            NotePreference preferences = noteWindowController.getNote().getPreference();
            Action deleteAction = this.actions.get("deleteNote");
            // The enabled state is set on the shared action taken from the map, not on a menu
            // item.
            deleteAction.setEnabled(!descriptor.isLocked());
            this.menuItems.get("alwaysOnTop").setSelected(preferences.isAlwaysOnTop());
            this.menuItems.get("lockNote").setSelected(descriptor.isLocked());
            this.menuItems.get("protectNote").setSelected(descriptor.isPasswordProtected());
            if (this.menuItems.containsKey("compactRollNote")) {
                this.menuItems.get("compactRollNote").setSelected(noteWindowController.getNoteWindow().isVisibleState());
            }

            // Both conditions are needed: for example, a locked note with text selected still
            // hides the text submenus.
            boolean textSelected = !descriptor.isLocked() && textPane.getSelectedText() != null;
            this.menuItems.get("fontMenu").setVisible(textSelected);
            this.menuItems.get("sizeMenu").setVisible(textSelected);
            this.menuItems.get("textColorMenu").setVisible(textSelected);
            this.menuItems.get("highlightMenu").setVisible(textSelected);
            this.fontSeparator.setVisible(textSelected);
            if (textSelected) {
                // Filling runs before the selection marks so the size items exist; font items may
                // still be loading, which is why done marks the family again.
                this.populateSubmenus();
                AttributeSet attributes = textPane.getCurrentAttributes();
                int fontSize = StyleConstants.getFontSize(attributes);
                this.currentFontFamily = StyleConstants.getFontFamily(attributes);
                // Only the item whose parsed size equals the caret size is checked; text at 13 pt
                // leaves no size item checked.
                ControlBarPopupMenu.selectFontSize((JMenu) this.menuItems.get("sizeMenu"), fontSize);
                selectFontFamily((JMenu) this.menuItems.get("fontMenu"), this.currentFontFamily);
            }
        }

        super.show(invoker, x, y);
    }

    /**
     * Fills the size, font, text-color and highlight submenus on the first call and does nothing
     * afterwards; the font list is completed asynchronously by FontLoader.
     */
    private void populateSubmenus() {
        if (!this.populated) {
            this.populated = true;
            JMenu sizeMenu = (JMenu) this.menuItems.get("sizeMenu");
            SizeMenuAction onSize = new SizeMenuAction();
            int[] fontSizes = this.fontSizes;

            for (int index = 0; index < fontSizes.length; index++) {
                int fontSize = fontSizes[index];
                // Each item is drawn in its own size, and its "N pt" label is what SizeMenuAction
                // and selectFontSize parse.
                JMenuItem mItem = new JCheckBoxMenuItem(fontSize + " pt");
                mItem.setFont(mItem.getFont().deriveFont((float) fontSize));
                mItem.addActionListener(onSize);
                sizeMenu.add(mItem);
            }

            JMenu fontFamilyMenu = (JMenu) this.menuItems.get("fontMenu");
            // The font menu starts as placeholder, separator and "more fonts", so the loader
            // receives 3 as its count of trailing fixed items, and every font is inserted ahead of
            // them.
            JMenuItem loadingItem = new JMenuItem(Messages.get("LoadingWindow.loadingMessage"));
            loadingItem.setEnabled(false);
            fontFamilyMenu.add(loadingItem);
            fontFamilyMenu.addSeparator();
            JMenuItem moreFontsItem = AppContext.getInstance().createMenuItem("changeNoteFont");
            moreFontsItem.setText(Messages.get("ControlBarPopupMenu.moreFonts"));
            fontFamilyMenu.add(moreFontsItem);
            FontStyleAction onFont = new FontStyleAction();
            FontLoader fontLoader = new FontLoader(onFont, fontFamilyMenu.getItemCount());
            // execute runs doInBackground on a worker thread; process and done then run on the
            // event dispatch thread.
            fontLoader.execute();
            JMenu highlightMenu = (JMenu) this.menuItems.get("highlightMenu");
            JMenu colorMenu = (JMenu) this.menuItems.get("textColorMenu");
            // Each clear item sits first in its color submenu and uses its own action rather than
            // onFont.
            JMenuItem clearHigh = new JMenuItem(Messages.get("ControlBarPopupMenu.clearHighlight"));
            clearHigh.addActionListener(new ClearBackgroundAction());
            highlightMenu.add(clearHigh);
            JMenuItem clearColor = new JMenuItem(Messages.get("ControlBarPopupMenu.clearHighlight"));
            clearColor.addActionListener(new ClearForegroundAction());
            colorMenu.add(clearColor);
            Object[][] colorChoices = this.colorChoices;

            for (int index = 0; index < colorChoices.length; index++) {
                String colorName = (String) colorChoices[index][0];
                Color color = (Color) colorChoices[index][1];
                ColorMenuItem cMenuItem = new ColorMenuItem(color, colorName);
                // Both color items share onFont, which tells text color from highlight by the
                // submenu whose popup holds the clicked item.
                cMenuItem.addActionListener(onFont);
                colorMenu.add(cMenuItem);
                ColorMenuItem hMenuItem = new ColorMenuItem(color, colorName);
                hMenuItem.addActionListener(onFont);
                highlightMenu.add(hMenuItem);
            }
        }

    }

    /**
     * Checks the checkbox items whose font family equals family and unchecks the others; plain
     * items such as the placeholder and "more fonts" are skipped by the instanceof test. family is
     * compared with equals, so it must not be null.
     */
    private static void selectFontFamily(JMenu menu, String family) {
        int itemCount = menu.getItemCount();

        for (int i = 0; i < itemCount; ++i) {
            if (menu.getItem(i) instanceof JCheckBoxMenuItem) {
                menu.getItem(i).setSelected(family.equals(menu.getItem(i).getFont().getFamily()));
            }
        }

    }

    private static void selectFontSize(JMenu menu, int fontSize) {
        int itemCount = menu.getItemCount();

        for (int i = 0; i < itemCount; ++i) {
            JMenuItem item = menu.getItem(i);
            // Every item in the size menu is parsed, so that menu must hold only "N pt" items.
            int size = parseFontSize(item);
            item.setSelected(fontSize == size);
        }

    }

    private static int parseFontSize(JMenuItem item) {
        String text = item.getText();
        // 32 is the space character; for "18 pt" the text before it gives 18, while a label
        // without a space gives index -1 and substring throws.
        int spaceIndex = text.indexOf(32);
        return Integer.parseInt(text.substring(0, spaceIndex));
    }

    /**
     * Fills the font submenu off the event thread: doInBackground creates one Font per distinct
     * family and publishes it, process inserts a checkbox item for each ahead of the fixed items,
     * and done removes the placeholder and re-marks the caret family.
     */
    final class FontLoader extends SwingWorker {
        /**
         * When a family is not installed, Font resolves to a fallback family, and the set in
         * doInBackground drops any repeats of that fallback.
         */
        private final String[] fontFamilies = {"Arial", "Times New Roman", "Comic Sans MS", "Courier New", "Garuda", "Purisa", "Liberation Serif", "Verdana"};
        private final FontStyleAction listener;
        /**
         * Number of fixed items that stay after the font entries; it locates both the insertion
         * point and the placeholder.
         */
        private final int initialItemCount;
        private ControlBarPopupMenu owner;

        public FontLoader(FontStyleAction listener, int initialItemCount) {
            owner = ControlBarPopupMenu.this;
            this.listener = listener;
            this.initialItemCount = initialItemCount;
        }

        @Override
        protected final void process(List fonts) {
            JMenu fontMenu = (JMenu) this.owner.menuItems.get("fontMenu");
            // new fonts go in front of the loading placeholder and the trailing fixed items
            int offset = fontMenu.getItemCount() - this.initialItemCount;

            // Example: with 3 fixed items and 2 fonts already inserted the count is 5, so offset
            // starts at 2; each insert pushes the fixed items down and offset follows.
            for (Font font : (List<Font>) fonts) {
                JCheckBoxMenuItem newItem = new JCheckBoxMenuItem(font.getFamily());
                newItem.setFont(font);
                newItem.addActionListener(this.listener);
                fontMenu.insert(newItem, offset);
                ++offset;
            }

        }

        @Override
        protected final void done() {
            JMenu fontFamilyMenu = (JMenu) this.owner.menuItems.get("fontMenu");
            // The placeholder is the first fixed item; with 8 fonts and 3 fixed items the count is
            // 11 and index 8 is removed, leaving the separator and "more fonts".
            fontFamilyMenu.remove(fontFamilyMenu.getItemCount() - this.initialItemCount);
            // Null when the latest show had no selected text; otherwise the newly added font items
            // receive their check mark.
            if (this.owner.currentFontFamily != null) {
                ControlBarPopupMenu.selectFontFamily(fontFamilyMenu, this.owner.currentFontFamily);
            }

        }

        @Override
        protected final Object doInBackground() throws Exception {
            // Holds resolved family names, so two requested names that resolve to the same family
            // yield a single item.
            HashSet familySet = new HashSet<>(8);
            JMenu fontFamilyMenu = (JMenu) this.owner.menuItems.get("fontMenu");
            // Fonts use the font menu's own point size so entries show their face at the menu's
            // text size.
            int fontSize = fontFamilyMenu.getFont().getSize();
            int fontsLoaded = 0;
            String[] fontFamilies = this.fontFamilies;

            for (int index = 0; index < fontFamilies.length; ++index) {
                String fontFamily = fontFamilies[index];
                Font font = new Font(fontFamily, Font.PLAIN, fontSize);
                if (!familySet.contains(font.getFamily())) {
                    familySet.add(font.getFamily());
                    // Fonts are published one at a time, though process may receive several in one
                    // list.
                    this.publish(new Font[]{font});
                    ++fontsLoaded;
                }
            }

            return Integer.valueOf(fontsLoaded);
        }
    }

    /**
     * One instance serves the font, text-color and highlight items; actionPerformed records the
     * firing item and its submenu key in fields before delegating to the base action, and
     * computeAttributes reads them to build a one-attribute set.
     */
    final class FontStyleAction extends AttributeToggleAction {
        private String styleKey;
        private JMenuItem source;
        private ControlBarPopupMenu owner;

        public FontStyleAction() {
            super("");
            owner = ControlBarPopupMenu.this;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            this.source = (JMenuItem) e.getSource();
            // The item's parent is the submenu's popup, whose invoker is the JMenu; that menu is
            // compared by identity with the stored submenus.
            JPopupMenu menu = (JPopupMenu) this.source.getParent();
            JMenu invokerMenu = (JMenu) menu.getInvoker();
            if (this.owner.menuItems.get("fontMenu") == invokerMenu) {
                this.styleKey = "fontMenu";
            } else if (this.owner.menuItems.get("textColorMenu") == invokerMenu) {
                this.styleKey = "textColorMenu";
            } else {
                // Events from any other menu return without applying anything.
                if (this.owner.menuItems.get("highlightMenu") != invokerMenu) {
                    return;
                }

                this.styleKey = "highlightMenu";
            }

            super.actionPerformed(e);
        }

        @Override
        protected final AttributeSet computeAttributes(AttributeSet attributes) {
            SimpleAttributeSet set = new SimpleAttributeSet();
            if (this.styleKey == "fontMenu") {
                // The family comes from the item's font, which FontLoader set to the face the item
                // lists.
                StyleConstants.setFontFamily(set, this.source.getFont().getFamily());
            } else if (this.styleKey == "textColorMenu") {
                StyleConstants.setForeground(set, ((ColorMenuItem) this.source).getColor());
            } else {
                // The remaining key is the highlight menu, so the color becomes the background.
                StyleConstants.setBackground(set, ((ColorMenuItem) this.source).getColor());
            }

            return set;
        }
    }

    /**
     * Copies the given attributes and drops Background when it is defined; scaleFontSize returns
     * its input, so the size is left as it was.
     */
    final class ClearBackgroundAction extends org.bridemex.globonote.impl.core.actions.FontSizeAction {
        public ClearBackgroundAction() {
            super("");
        }

        @Override
        protected final AttributeSet computeAttributes(AttributeSet attributes) {
            MutableAttributeSet sas = new SimpleAttributeSet(attributes);
            if (attributes.isDefined(StyleConstants.Background)) {
                sas.removeAttribute(StyleConstants.Background);
            }

            return sas;
        }

        @Override
        protected final boolean replaceAttributes() {
            return true;
        }

        @Override
        protected final int scaleFontSize(int fontSize) {
            return fontSize;
        }
    }

    /**
     * Mirrors ClearBackgroundAction for Foreground, and likewise leaves the font size as it was.
     */
    final class ClearForegroundAction extends org.bridemex.globonote.impl.core.actions.FontSizeAction {
        public ClearForegroundAction() {
            super("");
        }

        @Override
        protected final AttributeSet computeAttributes(AttributeSet attributes) {
            MutableAttributeSet sas = new SimpleAttributeSet(attributes);
            if (attributes.isDefined(StyleConstants.Foreground)) {
                sas.removeAttribute(StyleConstants.Foreground);
            }

            return sas;
        }

        @Override
        protected final boolean replaceAttributes() {
            return true;
        }

        @Override
        protected final int scaleFontSize(int fontSize) {
            return fontSize;
        }
    }

    /**
     * One instance is shared by all size items: actionPerformed parses the clicked label into
     * fontSize before delegating, and scaleFontSize ignores the incoming size, so clicking "24 pt"
     * always yields 24; the value is 12 until the first click.
     */
    final class SizeMenuAction extends org.bridemex.globonote.impl.core.actions.FontSizeAction {
        private int fontSize = 12;

        public SizeMenuAction() {
            super("");
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            this.fontSize = ControlBarPopupMenu.parseFontSize((JCheckBoxMenuItem) e.getSource());
            super.actionPerformed(e);
        }

        @Override
        protected final int scaleFontSize(int fontSize) {
            return this.fontSize;
        }
    }
}
