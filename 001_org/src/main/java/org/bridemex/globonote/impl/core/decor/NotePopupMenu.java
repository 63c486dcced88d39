/*
 * Builds and caches a single popup menu for a note window, filled mostly with menu items that the
 * application's action manager creates by action name. The popup is built on the first
 * createPopupMenu call and reused after that. setProviders later refills four service submenus
 * (search, define, translate, share) from the enabled online providers, and registers each
 * provider in ProviderStore so that an item's action command maps back to it. Listener classes
 * refresh items just before they show: menu listeners on the properties, edit and insert submenus
 * set enabled and checked states from the invoking note, and a popup listener shows the service
 * menus only when text is selected and relabels their items with that text.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.OnlineServiceProvider;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.core.swing.PopupProvider;
import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.impl.core.ProviderStore;

/**
 * Nothing here is built in the constructor, so setProviders has no effect until createPopupMenu
 * has run once.
 */
public final class NotePopupMenu implements PopupProvider {

    /**
     * The four service submenus are fields, not locals, because setProviders empties and refills
     * them and ServiceMenuListener relabels them and sets their visibility on each popup.
     */
    private JMenu defineMenu;
    private JMenu translateMenu;
    private JMenu searchMenu;
    private JMenu socialMenu;

    /**
     * Non-null only while setProviders runs; createServiceItem reads it to load each provider's
     * icon, and setProviders clears and drops it afterwards.
     */
    private Hashtable<String, String> icons;
    /**
     * Stays null until the first createPopupMenu call, and also serves as the "already built" flag
     * that setProviders checks.
     */
    private JPopupMenu popupMenu;
    /**
     * Kept as a field so ServiceMenuListener can hide it together with the service menus it
     * follows.
     */
    private JPopupMenu.Separator separator;

    private final INotebookController controller;

    public NotePopupMenu(INotebookController controller) {
        this.controller = controller;
    }

    @Override
    public final JPopupMenu createPopupMenu() {
        // The whole menu is built only once; later calls return the same instance with the same
        // items and listeners attached.
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            JMenu groupMenu, notePropertiesMenu,
                    editNoteMenu, insertMenu,
                    noteToolsMenu, importExportMenu,
                    globoNoteMenu;

            JMenuItem sendToItem = AppContext.getActionManager().getAction("sendTo");
            groupMenu = new GroupMenu(controller).getMenu();
            notePropertiesMenu = new JMenu();
            JMenuItem notePreferenceItem = AppContext.getActionManager().getAction("notePreference");
            editNoteMenu = new JMenu();
            insertMenu = new JMenu(Messages.get("insertLabel"));
            JMenuItem findReplaceItem = AppContext.getActionManager().getAction("findReplace");
            noteToolsMenu = new JMenu();
            JMenuItem computeItem = AppContext.getActionManager().getAction("compute");
            JMenuItem hideNoteItem = AppContext.getActionManager().getAction("hideNote");
            JMenuItem parkNoteItem = AppContext.getActionManager().getAction("parkNote");
            importExportMenu = new JMenu();
            JMenuItem saveNoteItem = AppContext.getActionManager().getAction("saveNote");
            JMenuItem printNoteItem = AppContext.getActionManager().getAction("printNote");
            JMenuItem deleteNoteItem = AppContext.getActionManager().getAction("deleteNote");
            globoNoteMenu = new JMenu();
            separator = new JPopupMenu.Separator();

            searchMenu = new JMenu();
            defineMenu = new JMenu();
            translateMenu = new JMenu();
            socialMenu = new JMenu();

            // applyMenuLabels sets each menu's text and mnemonic from the message key. insertMenu
            // is left out because its constructor already received plain label text.
            applyMenuLabels(new Object[][]{
                {notePropertiesMenu, "notePropertiesLabel"},
                {editNoteMenu, "editNoteLabel"},
                {noteToolsMenu, "noteToolsLabel"},
                {importExportMenu, "importExportNoteLabel"},
                {globoNoteMenu, "gnMenuNoteLabel"},
                {searchMenu, "NotePopupMenu.searchWebNoteLabel"},
                {defineMenu, "NotePopupMenu.defineNoteLabel"},
                {translateMenu, "NotePopupMenu.translateNoteLabel"},
                {socialMenu, "NotePopupMenu.shareNoteLabel"}
            });

            noteToolsMenu.add(computeItem);

            JMenuItem functionItem = AppContext.getActionManager().getAction("importNote");
            importExportMenu.add(functionItem);

            functionItem = AppContext.getActionManager().getAction("exportNote");
            importExportMenu.add(functionItem);

            // The service menus come first, followed by their separator; sharing goes with Send To.
            popupMenu.add(searchMenu);
            popupMenu.add(defineMenu);
            popupMenu.add(translateMenu);
            // This separator divides the service menus from the rest, and ServiceMenuListener
            // shows it only when at least one of search, define or translate is visible.
            popupMenu.add(separator);
            popupMenu.add(sendToItem);
            popupMenu.add(socialMenu);
            popupMenu.add(groupMenu);
            popupMenu.add(notePropertiesMenu);
            popupMenu.add(notePreferenceItem);
            popupMenu.addSeparator();

            popupMenu.add(editNoteMenu);
            popupMenu.add(insertMenu);
            popupMenu.add(findReplaceItem);
            popupMenu.add(noteToolsMenu);
            popupMenu.addSeparator();

            popupMenu.add(saveNoteItem);
            popupMenu.add(printNoteItem);
            popupMenu.add(importExportMenu);
            popupMenu.addSeparator();
            popupMenu.add(globoNoteMenu);
            popupMenu.addSeparator();

            popupMenu.add(hideNoteItem);
            popupMenu.add(parkNoteItem);
            popupMenu.add(deleteNoteItem);

            JMenuItem currentItem;

            // getAction hands a new JCheckBoxMenuItem to the action manager as a template and
            // returns the resulting item. The cast assumes that a checkbox template yields a
            // checkbox item; if it does not, the cast throws ClassCastException.
            currentItem = getAction("alwaysOnTop", new JCheckBoxMenuItem());
            JCheckBoxMenuItem alwaysOnTopItem = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction("compactRollNote", new JCheckBoxMenuItem());
            JCheckBoxMenuItem compactRollNoteItem = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction("rollUp", new JCheckBoxMenuItem());
            JCheckBoxMenuItem rollUpItem = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction("rollUpWhenLoseFocus", new JCheckBoxMenuItem());
            JCheckBoxMenuItem rollUpLoseFocusItem = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction("lockNote", new JCheckBoxMenuItem());
            JCheckBoxMenuItem lockNoteItem = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction("protectNote", new JCheckBoxMenuItem());
            JCheckBoxMenuItem protectedNoteItem = (JCheckBoxMenuItem) currentItem;

            notePropertiesMenu.add(AppContext.getActionManager().getAction("noteInfo"));
            notePropertiesMenu.add(alwaysOnTopItem);
            notePropertiesMenu.add(lockNoteItem);
            notePropertiesMenu.add(protectedNoteItem);

            // The roll-up items are added only for undecorated dialogs, and compactRollNote only
            // when the width does not follow the minimum. All six items are still registered with
            // the listener below, because its menuSelected updates every one of them whether or
            // not it is in the menu.
            if (!FadingDialog.isDecorated()) {
                notePropertiesMenu.add(rollUpItem);
                if (!FadingDialog.widthFollowsMinimum) {
                    notePropertiesMenu.add(compactRollNoteItem);
                }
                notePropertiesMenu.add(rollUpLoseFocusItem);
            }

            // Each time the Note Properties submenu opens, ViewMenuListener copies the note's
            // current settings into these checkmarks.
            ViewMenuListener vml = new ViewMenuListener();
            vml.register("alwaysOnTop", alwaysOnTopItem);
            vml.register("lockNote", lockNoteItem);
            vml.register("protectNote", protectedNoteItem);
            vml.register("compactRollNote", compactRollNoteItem);
            vml.register("rollUpWhenLoseFocus", rollUpLoseFocusItem);
            vml.register("rollUp", rollUpItem);
            notePropertiesMenu.addMenuListener(vml);

            JMenuItem undoItem = AppContext.getActionManager().getAction("undo");
            editNoteMenu.add(undoItem);
            JMenuItem redoItem = AppContext.getActionManager().getAction("redo");
            editNoteMenu.add(redoItem);
            functionItem = AppContext.getActionManager().getAction("selectAll");
            editNoteMenu.add(functionItem);
            editNoteMenu.addSeparator();
            JMenuItem cutItem = AppContext.getActionManager().getAction("cut");
            editNoteMenu.add(cutItem);
            JMenuItem copyItem = AppContext.getActionManager().getAction("copy");
            editNoteMenu.add(copyItem);
            JMenuItem pasteItem = AppContext.getActionManager().getAction("paste");
            editNoteMenu.add(pasteItem);
            editNoteMenu.addSeparator();

            JCheckBoxMenuItem boldItem = (JCheckBoxMenuItem) getAction("bold", new JCheckBoxMenuItem());
            editNoteMenu.add(boldItem);

            JCheckBoxMenuItem italicItem = (JCheckBoxMenuItem) getAction("italic", new JCheckBoxMenuItem());
            editNoteMenu.add(italicItem);

            JCheckBoxMenuItem underlineItem = (JCheckBoxMenuItem) getAction("underline", new JCheckBoxMenuItem());
            editNoteMenu.add(underlineItem);

            JCheckBoxMenuItem strikeThroughItem = (JCheckBoxMenuItem) getAction("strikeThrough", new JCheckBoxMenuItem());
            editNoteMenu.add(strikeThroughItem);
            JMenuItem removeStyleItem = AppContext.getActionManager().getAction("removeStyle");
            editNoteMenu.add(removeStyleItem);

            // incFont is fetched before decFont but added after it, so "decrease" sits above
            // "increase" in the menu.
            JMenuItem incFontItem = AppContext.getActionManager().getAction("incFont");

            JMenuItem decFontItem = AppContext.getActionManager().getAction("decFont");
            editNoteMenu.add(decFontItem);
            editNoteMenu.add(incFontItem);

            JMenuItem changeNoteFontItem = AppContext.getActionManager().getAction("changeNoteFont");
            editNoteMenu.add(changeNoteFontItem);
            editNoteMenu.addSeparator();

            JMenu paragraphMenu= new JMenu(Messages.get("Common.paragraph"));
            editNoteMenu.add(paragraphMenu);
            
            JMenu paragraphStylesMenu = new JMenu(Messages.get("NotePopupMenu.paragraphStyles"));
            editNoteMenu.add(paragraphStylesMenu);
            
            JMenuItem insertNumberItem = AppContext.getActionManager().getAction("insertNumber");
            editNoteMenu.add(insertNumberItem);
            JMenuItem insertBulletItem = AppContext.getActionManager().getAction("insertBullet");
            editNoteMenu.add(insertBulletItem);
            
            AppContext.getActionManager().getAction("commentText");
            AppContext.getActionManager().getAction("uncommentText");
            AppContext.getActionManager().getAction("toggleCase");

            // FormatMenuListener looks up each key it needs in its map when the menu opens, and a
            // missing key returns null. Every key it reads must therefore be registered here; the
            // alignment, indent and heading keys are added further down, still before the popup is
            // returned.
            FormatMenuListener fml = new FormatMenuListener();
            fml.register("undo", undoItem);
            fml.register("redo", redoItem);
            fml.register("cut", cutItem);
            fml.register("copy", copyItem);
            fml.register("paste", pasteItem);
            fml.register("bold", boldItem);
            fml.register("italic", italicItem);
            fml.register("underline", underlineItem);
            fml.register("strikeThrough", strikeThroughItem);
            fml.register("removeStyle", removeStyleItem);
            fml.register("incFont", incFontItem);
            fml.register("decFont", decFontItem);
            fml.register("changeNoteFont", changeNoteFontItem);
            fml.register(Messages.get("Common.paragraph"), paragraphMenu);
            fml.register("insertNumber", insertNumberItem);
            fml.register("insertBullet", insertBulletItem);
            
            
            editNoteMenu.addMenuListener(fml);

            currentItem = getAction("alignLeft", new JCheckBoxMenuItem());
            JCheckBoxMenuItem alignLeftItem = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction("alignCenter", new JCheckBoxMenuItem());
            JCheckBoxMenuItem alignCenterItem = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction("alignRight", new JCheckBoxMenuItem());
            JCheckBoxMenuItem alignRightItem = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction("alignJustify", new JCheckBoxMenuItem());
            JCheckBoxMenuItem alignJustifyItem = (JCheckBoxMenuItem) currentItem;

            JMenuItem incIndentItem = AppContext.getActionManager().getAction("incIndent");
            JMenuItem decIndentItem = AppContext.getActionManager().getAction("decIndent");

            paragraphMenu.add(alignLeftItem);
            paragraphMenu.add(alignCenterItem);
            paragraphMenu.add(alignRightItem);
            paragraphMenu.add(alignJustifyItem);
            paragraphMenu.addSeparator();
            
            paragraphMenu.add(decIndentItem);
            paragraphMenu.add(incIndentItem);

            fml.register("alignLeft", alignLeftItem);
            fml.register("alignCenter", alignCenterItem);
            fml.register("alignRight", alignRightItem);
            fml.register("alignJustify", alignJustifyItem);

            fml.register("incIndent", incIndentItem);
            fml.register("decIndent", decIndentItem);

            currentItem = getAction("normalStyle", new JCheckBoxMenuItem());
            JCheckBoxMenuItem normalStyleItem= (JCheckBoxMenuItem) currentItem;

            // Heading items are keyed by the HtmlTag name string. FormatMenuListener compares that
            // same string with the paragraph element's NameAttribute to decide which heading is
            // checked.
            currentItem = getAction(HtmlTag.H1.toString(), new JCheckBoxMenuItem());
            JCheckBoxMenuItem heading1Item = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction(HtmlTag.H2.toString(),new JCheckBoxMenuItem());
            JCheckBoxMenuItem heading2Item = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction(HtmlTag.H3.toString(), new JCheckBoxMenuItem());
            JCheckBoxMenuItem heading3Item = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction(HtmlTag.H4.toString(), new JCheckBoxMenuItem());
            JCheckBoxMenuItem heading4Item = (JCheckBoxMenuItem) currentItem;

            currentItem = getAction(HtmlTag.H5.toString(),new JCheckBoxMenuItem());
            JCheckBoxMenuItem heading5Item = (JCheckBoxMenuItem) currentItem;
            
            currentItem = getAction(HtmlTag.H6.toString(),new JCheckBoxMenuItem());
            JCheckBoxMenuItem heading6Item = (JCheckBoxMenuItem) currentItem;
            
            paragraphStylesMenu.add(normalStyleItem);
            paragraphStylesMenu.add(heading1Item);
            paragraphStylesMenu.add(heading2Item);
            paragraphStylesMenu.add(heading3Item);
            paragraphStylesMenu.add(heading4Item);
            paragraphStylesMenu.add(heading5Item);
            paragraphStylesMenu.add(heading6Item);
            
            fml.register("normalStyle", normalStyleItem);// handle default(normal) styles
            fml.register(HtmlTag.H1.toString(),heading1Item);
            fml.register(HtmlTag.H2.toString(),heading2Item);
            fml.register(HtmlTag.H3.toString(),heading3Item);
            fml.register(HtmlTag.H4.toString(),heading4Item);
            fml.register(HtmlTag.H5.toString(),heading5Item);
            fml.register(HtmlTag.H6.toString(),heading6Item);

            currentItem = AppContext.getActionManager().getAction("newNote");
            globoNoteMenu.add(currentItem);
            currentItem = AppContext.getActionManager().getAction("newClipNote");
            globoNoteMenu.add(currentItem);
            currentItem = AppContext.getActionManager().getAction("showManager");
            globoNoteMenu.add(currentItem);
            currentItem = AppContext.getActionManager().getAction("searchNote");
            globoNoteMenu.add(currentItem);
            currentItem = AppContext.getActionManager().getAction("desktopNoteToFront");
            globoNoteMenu.add(currentItem);
            currentItem = AppContext.getActionManager().getAction("parkDesktopNote");
            globoNoteMenu.add(currentItem);

            // InsertMenuListener enables these four items only when the note's text pane is
            // editable, so each one is registered under the key it looks up.
            InsertMenuListener iml = new InsertMenuListener();
            functionItem = AppContext.getActionManager().getAction("insertDate");
            insertMenu.add(functionItem);
            iml.register("insertDate", functionItem);
            functionItem = AppContext.getActionManager().getAction("insertImage");
            insertMenu.add(functionItem);
            iml.register("insertImage", functionItem);
            functionItem = AppContext.getActionManager().getAction("insertFile");
            insertMenu.add(functionItem);
            iml.register("insertFile", functionItem);

            functionItem = AppContext.getActionManager().getAction("insertChecklist");
            insertMenu.add(functionItem);
            iml.register("insertChecklist", functionItem);
            insertMenu.addMenuListener(iml);

            // This listener goes on the whole popup rather than on a submenu, because it must set
            // the top-level service menus' visibility before the popup appears.
            ServiceMenuListener sml = new ServiceMenuListener();

            popupMenu.addPopupMenuListener(sml);
           
        }
        return popupMenu;
    }

    /**
     * Rebuilds the four service submenus and the ProviderStore registry from scratch on every
     * call. Any items and providers from an earlier call are discarded.
     */
    @Override
    public final void setProviders(List<OnlineServiceProvider> providers) {
        // If the popup has not been built yet, the submenu fields are still null, so the call
        // returns without registering anything and the given providers are not kept.
        if (popupMenu == null) {
            return;
        }
        // The icon map is fetched once per rebuild and passed to loadServiceIcon for each provider
        // in createServiceItem.
        icons = AppContext.getServiceIcons();

        // Clearing the store first means action commands of removed providers no longer resolve,
        // and ServiceMenuListener.updateItemLabels then leaves such items untouched.
        ProviderStore.clear();
        socialMenu.removeAll();
        defineMenu.removeAll();
        translateMenu.removeAll();
        searchMenu.removeAll();

        // Disabled providers are skipped completely: they get no menu item and are not put into
        // ProviderStore.
        for (OnlineServiceProvider provider : providers) {
            if (provider.isEnabled()) {
                ProviderStore.register(provider);
                // A provider whose type is not one of the four cases is still registered in
                // ProviderStore but gets no menu item.
                switch (provider.getProviderType()) {
                    case Define:
                        defineMenu.add(createServiceItem(provider));
                        break;
                    case Search:
                        searchMenu.add(createServiceItem(provider));
                        break;
                    case Social:
                        socialMenu.add(createServiceItem(provider));
                        break;
                    case Translate:
                        translateMenu.add(createServiceItem(provider));
                }
            }
        }
        // icon cleaning...
        icons.clear();
        // After the loop the icon map is emptied and released, so createServiceItem can only be
        // called inside this loop while icons is set.
        icons = null;
        // Only the share menu's visibility is set here, from its item count, because sharing does
        // not depend on a selection. The other three menus are shown or hidden per popup by
        // ServiceMenuListener.
        socialMenu.setVisible(socialMenu.getMenuComponentCount() > 0);
    }

    /**
     * Every service item is built on the same shared "onlineService" action. Items differ only in
     * text, tooltip, icon and action command, and the action command identifies the provider.
     */
    private JMenuItem createServiceItem(OnlineServiceProvider provider) {

        // The text set below overrides the name that the shared action would give the item.
        JMenuItem item = new JMenuItem(
                AppContext.getActionManager().getActionTable().get("onlineService"));

        // When no icon is found for the provider's name, the item is shown without one.
        ImageIcon icon = AppContext.loadServiceIcon(icons, provider.getName());
        if (icon != null) {
            item.setIcon(icon);
        }
        item.setText(provider.getName());
        item.setToolTipText(provider.getDescription());
        // ServiceMenuListener passes this key to ProviderStore.get to find the provider behind
        // each item.
        item.setActionCommand(ProviderStore.keyOf(provider));
        return item;
    }

    /**
     * When the Insert submenu opens, each of its four items is enabled only when the note's text
     * pane is editable.
     */
    static final class InsertMenuListener extends ItemMenuListener {

        @Override
        public final void menuSelected(MenuEvent e) {
            // The event source is the submenu itself, and EditorUtil resolves the note controller
            // from that component. The cast assumes the note's text component is a NoteTextPane.
            NoteWindowController noteModel = EditorUtil.getNoteModel((Component) e.getSource());
            NoteTextPane textPane = (NoteTextPane) noteModel.getTextComponent();
            JMenuItem item = items.get("insertDate");
            item.setEnabled(textPane.isEditable());
            item = items.get("insertImage");
            item.setEnabled(textPane.isEditable());

            item = items.get("insertFile");
            item.setEnabled(textPane.isEditable());
            item = items.get("insertChecklist");
            item.setEnabled(textPane.isEditable());

        }
    }

    /**
     * Each time the Note Properties submenu opens, the six checkmarks are set from the note's
     * preferences, its descriptor and its window state.
     */
    static final class ViewMenuListener extends ItemMenuListener {

        @Override
        public final void menuSelected(MenuEvent e) {
            NoteWindowController model = EditorUtil.getNoteModel((Component) e.getSource());
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) items.get("alwaysOnTop");
            item.setSelected(model.getNote().getPreference().isAlwaysOnTop());
            item = (JCheckBoxMenuItem) items.get("lockNote");
            item.setSelected(model.getNote().getDescriptor().isLocked());
            item = (JCheckBoxMenuItem) items.get("protectNote");
            item.setSelected(model.getNote().getDescriptor().isPasswordProtected());

            item = (JCheckBoxMenuItem) items.get("rollUpWhenLoseFocus");
            item.setSelected(model.getNote().getPreference().isRollUpWhenLoseFocus());

            // rollUp is checked from the window's isFloating state and compactRollNote from
            // isVisibleState; neither is read from the note's preferences.
            item = (JCheckBoxMenuItem) items.get("rollUp");
            item.setSelected(model.getNoteWindow().isFloating());

            item = (JCheckBoxMenuItem) items.get("compactRollNote");
            item.setSelected(model.getNoteWindow().isVisibleState());
        }

    }

    /**
     * Each time the Edit submenu opens, editing items are enabled from the pane's editability, the
     * selection and undo state, and style checkmarks are set from the attributes at the caret and
     * the paragraph at the selection start.
     */
    static final class FormatMenuListener extends ItemMenuListener {

        @Override
        public final void menuSelected(MenuEvent e) {
            NoteWindowController noteModel = EditorUtil.getNoteModel((Component) e.getSource());
            NoteTextPane textPane = (NoteTextPane) noteModel.getTextComponent();
            // This is the selection length, not an end offset. For example, selection 5..9 gives
            // 4, so cut and copy become enabled, while a bare caret gives 0.
            int selEnd = textPane.getSelectionEnd() - textPane.getSelectionStart();
            boolean hasSelection = selEnd > 0;

            JMenuItem item = items.get("cut");
            item.setEnabled(hasSelection);
            item = items.get("copy");
            item.setEnabled(hasSelection);
            // On a read-only pane, cut is turned off even with a selection, but copy stays
            // enabled.
            if (!textPane.isEditable()) {
               item = items.get("cut");
                item.setEnabled(false);
            }

            item = items.get("removeStyle");
            item.setEnabled(textPane.isEditable());

            item = items.get("incFont");
            item.setEnabled(textPane.isEditable());
            item = items.get("bold");
            item.setEnabled(textPane.isEditable());
            item = items.get("italic");
            item.setEnabled(textPane.isEditable());
            item = items.get("underline");
            item.setEnabled(textPane.isEditable());
            item = items.get("strikeThrough");
            item.setEnabled(textPane.isEditable());

            item = items.get("paste");
            item.setEnabled(textPane.isEditable());
            item = items.get("changeNoteFont");
            item.setEnabled(textPane.isEditable());
            item = items.get("insertNumber");
            item.setEnabled(textPane.isEditable());
            item = items.get("insertBullet");
            item.setEnabled(textPane.isEditable());

            item = items.get("incIndent");
            item.setEnabled(textPane.isEditable());
            item = items.get("decIndent");
            item.setEnabled(textPane.isEditable());
            
            item= items.get("undo");
            // Undo and redo need both available history and an editable pane.
            item.setEnabled(noteModel.getUndoManager().canUndo()&& textPane.isEditable());
            item= items.get("redo");
            item.setEnabled(noteModel.getUndoManager().canRedo()&& textPane.isEditable());

            // Bold, italic, underline, strike-through, alignment and font size are all read from
            // the pane's current input attributes.
            AttributeSet attrs = textPane.getCurrentAttributes();

            JCheckBoxMenuItem itemCheckbox;
            AttributeSet set = attrs;

            // Font size limits are handled separately; see adjustFontMenuItems.
            adjustFontMenuItems(textPane, set);

            itemCheckbox = (JCheckBoxMenuItem) items.get("bold");
            itemCheckbox.setSelected(StyleConstants.isBold(attrs));

            itemCheckbox = (JCheckBoxMenuItem) items.get("italic");
            itemCheckbox.setSelected(StyleConstants.isItalic(attrs));

            itemCheckbox = (JCheckBoxMenuItem) items.get("underline");
            itemCheckbox.setSelected(StyleConstants.isUnderline(attrs));
            
            itemCheckbox = (JCheckBoxMenuItem) items.get("strikeThrough");
            itemCheckbox.setSelected(StyleConstants.isStrikeThrough(attrs));
            
            // Handle text alignment menu items
            int currentAlignment = StyleConstants.getAlignment(attrs);

            // Each alignment checkbox is checked only when its constant equals the current
            // alignment, so at most one of the four is checked.
            itemCheckbox = (JCheckBoxMenuItem) items.get("alignCenter");
            itemCheckbox.setSelected(currentAlignment == StyleConstants.ALIGN_CENTER);
            itemCheckbox.setEnabled(textPane.isEditable());

            itemCheckbox = (JCheckBoxMenuItem) items.get("alignJustify");
            itemCheckbox.setSelected(currentAlignment == StyleConstants.ALIGN_JUSTIFIED);
            itemCheckbox.setEnabled(textPane.isEditable());

            itemCheckbox = (JCheckBoxMenuItem) items.get("alignLeft");
            itemCheckbox.setSelected(currentAlignment == StyleConstants.ALIGN_LEFT);
            itemCheckbox.setEnabled(textPane.isEditable());
            
            itemCheckbox = (JCheckBoxMenuItem) items.get("alignRight");
            itemCheckbox.setSelected(currentAlignment == StyleConstants.ALIGN_RIGHT);
            itemCheckbox.setEnabled(textPane.isEditable());

           

            NoteTextPane pane = textPane;
            NoteDocument doc = (NoteDocument) pane.getDocument();
            // The paragraph style is read at the selection start, so when a selection spans
            // several paragraphs, only the first one's style is reflected.
            int start = pane.getSelectionStart();

            Element paraElem = doc.getParagraphElement(start);
            AttributeSet paraAttrs = paraElem.getAttributes();
            // The element's NameAttribute is the tag name that the heading checks below compare
            // against.
            String paragraphName  = (String) paraAttrs.getAttribute(StyleConstants.NameAttribute);
            
            itemCheckbox = (JCheckBoxMenuItem) items.get(HtmlTag.H1.toString());
            itemCheckbox.setSelected(HtmlTag.H1.toString().equals(paragraphName));
            itemCheckbox.setEnabled(textPane.isEditable());

            itemCheckbox = (JCheckBoxMenuItem) items.get(HtmlTag.H2.toString());
            itemCheckbox.setSelected(HtmlTag.H2.toString().equals(paragraphName));
            itemCheckbox.setEnabled(textPane.isEditable());

            itemCheckbox = (JCheckBoxMenuItem) items.get(HtmlTag.H3.toString());
            itemCheckbox.setSelected(HtmlTag.H3.toString().equals(paragraphName));
            itemCheckbox.setEnabled(textPane.isEditable());
            
             itemCheckbox = (JCheckBoxMenuItem) items.get(HtmlTag.H4.toString());
            itemCheckbox.setSelected(HtmlTag.H4.toString().equals(paragraphName));
            itemCheckbox.setEnabled(textPane.isEditable());
            
             itemCheckbox = (JCheckBoxMenuItem) items.get(HtmlTag.H5.toString());
            itemCheckbox.setSelected(HtmlTag.H5.toString().equals(paragraphName));
            itemCheckbox.setEnabled(textPane.isEditable());
            
             itemCheckbox = (JCheckBoxMenuItem) items.get(HtmlTag.H6.toString());
            itemCheckbox.setSelected(HtmlTag.H6.toString().equals(paragraphName));
            itemCheckbox.setEnabled(textPane.isEditable());
            
             itemCheckbox = (JCheckBoxMenuItem) items.get("normalStyle");
            // Normal is checked whenever the paragraph name does not start with "h". For example,
            // "p" checks it and "h2" clears it.
            itemCheckbox.setSelected(!paragraphName.startsWith("h"));
            itemCheckbox.setEnabled(textPane.isEditable());
       }

        /**
         * The font size comes from the attributes at the caret, and both items also require an
         * editable pane.
         */
        void adjustFontMenuItems(NoteTextPane pane, AttributeSet set) {
            int fontSize = StyleConstants.getFontSize(set);
            boolean editable = pane.isEditable();
            JMenuItem item;
            
            item = items.get("decFont");
            // decFont is available only above size 4. For example, size 5 enables it and size 4
            // disables it. incFont has no upper limit.
            item.setEnabled(editable && fontSize > 4);
            
            item = items.get("incFont");
            item.setEnabled(editable);
           
        }
    }

    /**
     * An inner, non-static class, so that it can reach the owning menu's service submenus and
     * separator.
     */
    final class ServiceMenuListener implements PopupMenuListener {

        /**
         * An explicit reference to the enclosing NotePopupMenu, used to reach its service menus
         * and separator.
         */
        private NotePopupMenu owner = NotePopupMenu.this;

        public ServiceMenuListener() {
        }

        /**
         * Rewrites each service item's text using the provider's display pattern filled with the
         * selected text, or the provider's name when there is no usable pattern.
         */
        private static void updateItemLabels(JMenu menu, String data) {
            // Long selections are shortened to 24 characters. For example, a 30-character
            // selection becomes its first 21 characters plus "...", which is 24 in total.
            if (data.length() > 24) {
                data = data.substring(0, 21) + "...";
            }

            // This loop assumes every component in the menu is a JMenuItem; setProviders adds only
            // such items.
            for (Component component : menu.getMenuComponents()) {
                JMenuItem item = (JMenuItem) component;
                // Items whose action command no longer resolves to a provider keep their current
                // text.
                OnlineServiceProvider provider = ProviderStore.get(item.getActionCommand());
                if (provider != null) {
                    // A null or empty display string falls back to the provider's plain name.
                    if (provider.getDisplayString() != null && !provider.getDisplayString().isEmpty()) {
                        try {
                            // The display string is used as a MessageFormat pattern with the
                            // selected text as argument {0}. If formatting throws, the item falls
                            // back to the provider's name.
                            item.setText(MessageFormat.format(provider.getDisplayString(), data));
                        } catch (Exception ex) {
                            item.setText(provider.getName());
                        }
                    } else {
                        item.setText(provider.getName());
                    }
                }
            }
        }

        @Override
        public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {

            // The invoker is the component the popup was shown on, and it is used to find the note
            // whose selection drives the service menus.
            JPopupMenu menu = (JPopupMenu) e.getSource();
            Component source = menu.getInvoker();
            NoteWindowController model = EditorUtil.getNoteModel(source);
            JTextComponent textPane = model.getTextComponent();
            String data = textPane.getSelectedText();
            // A selection made only of whitespace counts as no selection, so the service menus
            // stay hidden.
            boolean hasSelectedText = data != null && data.trim().length() > 0;

            // update provider menu item labels with token text
            if (hasSelectedText) {
                updateItemLabels(owner.defineMenu, data);
                updateItemLabels(owner.searchMenu, data);
                updateItemLabels(owner.translateMenu, data);
            }
            // Each service menu is visible only with a selection and at least one provider item.
            // Labels are not refreshed without a selection, but the menus are hidden then anyway.
            owner.defineMenu.setVisible(hasSelectedText && owner.defineMenu.getMenuComponentCount() > 0);
            owner.searchMenu.setVisible(hasSelectedText && owner.searchMenu.getMenuComponentCount() > 0);
            owner.translateMenu.setVisible(hasSelectedText && owner.translateMenu.getMenuComponentCount() > 0);
            // Because the menus' visibility was set just above, the separator hides whenever all
            // three service menus are hidden.
            owner.separator.setVisible(hasSelectedText && (owner.defineMenu.isVisible() || owner.searchMenu.isVisible() || owner.translateMenu.isVisible()));
        }

        /**
         * Nothing needs resetting when the popup closes, because the next
         * popupMenuWillBecomeVisible recomputes all labels and visibility.
         */
        @Override
        public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        @Override
        public final void popupMenuCanceled(PopupMenuEvent e) {
        }
    }

    /**
     * Applies labels/mnemonics from {@code labels} to menus.
     *
     * @param labels pairs of a menu and the message key of its label. If the
     * message contains a mnemonic marker, the mnemonic is applied to the menu
     * as well.
     */
    private static void applyMenuLabels(Object[][] labels) {
        // One buffer is reused for every entry; parseMnemonic writes the label text into it and
        // returns the mnemonic's index in that text, or a negative value if there is none.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < labels.length; i++) {
            // Column 0 of each row must be a JMenu and column 1 a message key String; otherwise
            // the casts fail.
            int mnemonic = Messages.parseMnemonic((String) labels[i][1], sb);
            ((JMenu) labels[i][0]).setText(sb.toString());
            // With a non-negative index, the character at that position becomes the menu's
            // mnemonic and is underlined at the same index.
            if (mnemonic >= 0) {
                ((JMenu) labels[i][0]).setMnemonic(sb.charAt(mnemonic));
                ((JMenu) labels[i][0]).setDisplayedMnemonicIndex(mnemonic);
            }
            // The buffer is reset so the next label does not get appended to this one.
            sb.setLength(0);
        }
    }

    /**
     * Asks the action manager to build a menu item for the named action using fromOther as the
     * item instance or template. Callers pass a JCheckBoxMenuItem and cast the result back to that
     * type.
     */
    private static JMenuItem getAction(String actionName, JMenuItem fromOther) {
        return AppContext.getActionManager().createMenuItem(actionName, fromOther);
    }

    //--------- Menu Listener classes --------------------
    static abstract class ItemMenuListener implements MenuListener {

        /**
         * Maps action names, or other keys such as heading tag names, to the items that a subclass
         * updates in menuSelected.
         */
        Hashtable<String, JMenuItem> items = new Hashtable<String, JMenuItem>();

        /**
         * Registering the same key again replaces the earlier item.
         */
        final void register(String actionName, JMenuItem menuItem) {
            items.put(actionName, menuItem);
        }

        /**
         * No-op defaults, so that subclasses need to override only menuSelected.
         */
        @Override
        public void menuCanceled(MenuEvent e) {
        }

        @Override
        public void menuDeselected(MenuEvent e) {
        }

        @Override
        public void menuSelected(MenuEvent e) {
        }
    }
}
