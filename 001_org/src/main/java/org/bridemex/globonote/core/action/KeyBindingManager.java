/*
 * Keeps the application's actions and their keyboard bindings. registerActions fills a
 * name-to-action map for note actions and an accelerator-to-name input map, and
 * registerGlobalActions fills a second name map. Menu items are built from either map and kept in
 * step with their action through property listeners. Bindings are stored in Java Preferences under
 * scope.name keys; saveKeyStroke writes a change there and pushes it into the action, the input
 * map or the note-preference hotkey store. Global actions can also become system-wide hotkeys
 * through the keymaster Provider, which registerHotKeys, suspendHotKeys and disposeHotKeys start,
 * clear and stop.
 */
package org.bridemex.globonote.core.action;

import com.tulskiy.keymaster.common.HotKey;
import com.tulskiy.keymaster.common.HotKeyListener;
import com.tulskiy.keymaster.common.Provider;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;

/**
 * Lazily created singleton. Its maps stay null until the matching register method runs.
 */
public final class KeyBindingManager {
  private static KeyBindingManager instance;

  private InputMap keyMap;
  private ActionMap noteActions;
  private ActionMap globalActions;
  
  private Provider hotKeyProvider;
  private GlobalHotKeyDispatcher hotKeyListener;

  public static KeyBindingManager getInstance() {
    if (instance == null)
      instance = new KeyBindingManager();
    return instance;
  }

  private KeyBindingManager() {
  }

  
  public final ActionMap getGlobalActionMap() {
    return this.globalActions;
  }
  public final ActionMap getNoteActionMap() {
    return this.noteActions;
  }
  public final InputMap getKeyMap() {
    return this.keyMap;
  }

  public final void registerActions(AppAction[] a) {
    // Each call replaces both maps, so actions registered earlier drop out of lookup. Accelerators
    // map to the command name, and noteActions maps that name to the action.
    this.keyMap = new InputMap();
    this.noteActions = new ActionMap();

    for (int i = 0; i < a.length; i++) {
      AppAction action = a[i];
      String cmdKey = (String) action.getValue("Name");
      this.noteActions.put(cmdKey, action);
      // do we have an accelerator key?
      KeyStroke akey;
      if ((akey = (KeyStroke) action.getValue("AcceleratorKey")) != null) {
        // then bind accelerator with action
        this.keyMap.put(akey, cmdKey);
        // The listener moves the input-map entry when the action's accelerator changes, so keyMap
        // stays consistent after saveKeyStroke.
        action.addPropertyChangeListener(keyStrokeSyncListener(this.keyMap));
      }
    }
  }
  
  public final void registerGlobalActions(AppAction[] a) {
    this.globalActions = new ActionMap();
    for (int i = 0; i < a.length; i++) {
      AppAction action = a[i];
      String cmdKey = (String) action.getValue("Name");
      this.globalActions.put(cmdKey, action);
    }
  }
  
  public final JMenuItem createMenuItem(String command) {
    return createMenuItem(command, new JMenuItem());
  }

  public final JMenuItem createMenuItem(String command, JMenuItem menuItem) {
    // Note actions take precedence over global ones with the same name. registerActions must have
    // run first, and globalActions is read only on a miss, which then needs registerGlobalActions
    // too.
    AppAction action = (AppAction) noteActions.get(command);
    if (action == null) action = (AppAction) globalActions.get(command);
    return bindMenuItem(command, action, menuItem);
  }
  
  public static JMenuItem createMenuItem(AppAction action) {
    return createMenuItem(action, new JMenuItem());
  }
  public static JMenuItem createMenuItem(AppAction action, JMenuItem _menuItem) {
    String command = (String) action.getValue("Name");
    return bindMenuItem(command, action, _menuItem);
  }

  /**
   * Sets label, tooltip, icon and mnemonic from the Messages resources for command, then wires the
   * item to the action. With no action the item is hidden and disabled rather than left clickable.
   * Each call adds a new listener to the action, and that listener keeps a reference to the item.
   */
  public static <T extends JMenuItem> T bindMenuItem(String command, AppAction action, T menuItem) {
    // configure menu item
    configureMenuItem(command, menuItem);
    
    if (action != null) {
      // add property listener
      action.addPropertyChangeListener(new MenuItemSync(menuItem));
      
      menuItem.addActionListener(action);
      menuItem.setEnabled(action.isEnabled());
      menuItem.setAccelerator((KeyStroke) action.getValue("AcceleratorKey"));
    }
    else {
      menuItem.setVisible(false);
      menuItem.setEnabled(false);
    }
    return menuItem;
  }

  /**
   * AWT counterpart of bindMenuItem. It follows only Name and enabled changes and sets no
   * accelerator or icon, and a missing action leaves the item visible but disabled.
   */
  public static <T extends MenuItem> T bindAwtMenuItem(String command, AppAction action, final T menuItem) {
    // configure menu item
    configureAwtMenuItem(command, menuItem);
    
    if (action != null) {
      action.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          String evtName = evt.getPropertyName();
          // Process Action attribute 'Name'
          if (evt.getPropertyName().equals("Name")) {
            // A renamed action relabels the item, using the new name as its message key.
            String label = (String) evt.getNewValue();
            configureAwtMenuItem(label, menuItem);
          }
          else if (evtName.equals("enabled")) {
            Boolean enabledState = (Boolean) evt.getNewValue();
            menuItem.setEnabled(enabledState.booleanValue());
          }
        }
      });
      menuItem.addActionListener(action);
      menuItem.setEnabled(action.isEnabled());
    }
    else {
      menuItem.setEnabled(false);
    }
    return menuItem;
  }
  
  /**
   * 根据参数加载KeyStroke
   * 如果user配置已经不存在则返回defaultKey;否则返回用户配置中的KeyStroke;
   */
  public static KeyStroke loadKeyStroke(String group, String subkey, KeyStroke defaultKey) {
    Preferences prefs = Preferences.userRoot().node("/org/bridemex/globonote/keybindings");
    // Keys join scope and action name; for example, a GlobalAction named newNote is stored under
    // global.newNote.
    String kstr = prefs.get(group + "." + subkey, null);
    if (kstr == null) {
      return defaultKey;
    }
    else {
      return KeyStroke.getKeyStroke(kstr);
    }
  }
  public static KeyStroke getSavedKeyStroke(AppAction action) {
    String group = action.getScope();
    return loadKeyStroke(group, (String) action.getValue("Name"), action.getDefaultKeyStroke());
  }
  
  /**
   * Persists only differences from the default. A stroke equal to the default removes the entry,
   * so the default applies again. Clearing a key whose default is non-null stores an empty entry,
   * which counts as a saved setting and so differs from having no entry.
   */
  public static void saveKeyStroke(AppAction action, KeyStroke aks) {
    String group = action.getScope();
    String cmdKey = (String) action.getValue("Name");
    String keyname = group + "." + cmdKey;

    Preferences prefs = Preferences.userRoot().node("/org/bridemex/globonote/keybindings");
    KeyStroke dks = action.getDefaultKeyStroke();
    if (aks == null) {
      // Here aks is null, so this tests for a non-null default.
      if (dks != aks)
        prefs.put(keyname, "");
      else
        prefs.remove(keyname);
    }
    else {
      if (!aks.equals(dks))
        prefs.put(keyname, aks.toString());
      else
        prefs.remove(keyname);
    }
    
    
    // Note-preference hotkey actions are fresh instances from createHotkeyAction rather than
    // registered ones, so their key goes into a KeyBindingStore slot instead. For example,
    // notePreferenceHotkey3 has its 20-character prefix cut off, leaving 3, which gives slot index
    // 2.
    if (action instanceof NoteAction
        && cmdKey.startsWith("notePreferenceHotkey")) {
      String numb = cmdKey.substring(20);
      try {
        int index = Integer.parseInt(numb) - 1;
        AppContext.getKeyBindingStore().setKeyStroke(index, aks);
      }
      catch (Exception e) {
        // A non-numeric suffix or a failing store ends the save quietly; the preference has
        // already been written.
        return;
      }
    }
    else {
      KeyStroke ks = (KeyStroke) action.getValue("AcceleratorKey");
      // Changing the accelerator fires a property change, which MenuItemSync and any
      // keyStrokeSyncListener already on the action use to update menus and keyMap.
      action.putValue("AcceleratorKey", aks);
      // An action that had no accelerator has no sync listener: registerActions skipped it, and
      // the listener detaches itself when the key is set to null. So the binding and a new
      // listener are added here, and only for registered note actions.
      if (ks == null && aks != null) {
        if (getInstance().noteActions.get((String) action.getValue("Name")) != null) {
          KeyBindingManager kb = getInstance();
          kb.keyMap.put(aks, cmdKey);
          action.addPropertyChangeListener(keyStrokeSyncListener(kb.keyMap));
        }
      }
    }
  }
  
  /**
   * Returns true even for an empty entry, meaning a key the user deliberately cleared.
   */
  public static boolean hasSavedKeyStroke(AppAction action) {
    String group = action.getScope();
    String name = (String) action.getValue("Name");
    String keyname = group + "." + name;

    Preferences prefs = Preferences.userRoot().node("/org/bridemex/globonote/keybindings");
    String kstr = prefs.get(keyname, null);
    if (kstr != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * The returned listener re-keys keymap. It reads the command under the old stroke, removes that
   * entry and puts the command under the new stroke. A null new stroke drops the binding and
   * detaches the listener.
   */
  private static PropertyChangeListener keyStrokeSyncListener(final InputMap keymap) {
    return new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("AcceleratorKey")) {
          KeyStroke oldKey = (KeyStroke) evt.getOldValue();
          Object command = keymap.get(oldKey); // find old command
          keymap.remove(oldKey); // remove old accelerator binding
  
          if (evt.getNewValue() != null) {
            // if there is a new key stroke, set it
            keymap.put((KeyStroke) evt.getNewValue(), command);
          }
          else {
            // or else, unregister events
            AppAction source = (AppAction) evt.getSource();
            source.removePropertyChangeListener(this);
          }
        }
      }
    };
  }
  
  /**
   * A result equal to the key wrapped in exclamation marks is treated as no tooltip.
   */
  public static String getTooltip(String command) {
    String tooltip = Messages.getString(command + "Tooltip");
    // no tooltip? set to null
    if (tooltip.equals("!" + command + "Tooltip!"))
      return null;
    else
      return tooltip;
  }

  private static void configureMenuItem(String command, JMenuItem menuItem) {
    StringBuffer key = new StringBuffer();
    // getMnemonicString fills key with the label text and returns the mnemonic's position in it,
    // or a negative value when there is none.
    int pos = Messages.getMnemonicString(command + "Label", key);
    String tooltip = getTooltip(command);
    menuItem.setText(key.toString());
    menuItem.setToolTipText(tooltip);
    URL imgURL = Messages.getResourceUrl(command + "Image");
    if (imgURL != null) {
      menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
      menuItem.setIcon(new ImageIcon(imgURL));
    }
    if (pos >= 0) {
      menuItem.setMnemonic(key.charAt(pos));
      menuItem.setDisplayedMnemonicIndex(pos);
    }
    menuItem.setActionCommand(command);
  }
  
  static void configureAwtMenuItem(String command, MenuItem menuItem) {
    String label = Messages.getPlainString(command + "Label");
    menuItem.setLabel(label);
    menuItem.setActionCommand(command);
  }
  
  
  
  /**
   * Keeps one Swing menu item in step with its action's Name, enabled and accelerator properties;
   * other property changes are ignored.
   */
  public static final class MenuItemSync implements PropertyChangeListener {
    private JMenuItem menuItem;
    
    MenuItemSync(JMenuItem menuItem) {
      this.menuItem = menuItem;
    }

    public void propertyChange(PropertyChangeEvent evt) {
      String evtName = evt.getPropertyName();
      // Process Action attribute 'Name'
      if (evt.getPropertyName().equals("Name")) {
        String command = (String) evt.getNewValue();
        configureMenuItem(command, menuItem);
      }
      else if (evtName.equals("enabled")) {
        Boolean enabledState = (Boolean) evt.getNewValue();
        menuItem.setEnabled(enabledState.booleanValue());
      }
      else if (evtName.equals("AcceleratorKey")) {
        menuItem.setAccelerator((KeyStroke) evt.getNewValue());
      }
    }
  }
  
  /**
   * 返回所有用户可以定制快速键的全局Action.
   */
  public static List<GlobalAction> getGlobalActions() {
    // Fixed order of the global actions offered for customising. Names with no registered action
    // are skipped, and registerGlobalActions must have run first.
    final String[] actionKeys = new String[] {
        "hideAllNote",
        "showAllNote",
        "newNote",
        "newClipNote",
        "desktopNoteToFront",
        "parkDesktopNote",
        "showParkedNote",
        "selectShowGroup",
        "selectHideGroup",
        "generalPreference",

        "searchNote",

        "showAlarmedNote",
        "hideAlarmedNote",

        "showManager",
        
        "pasteToPrevNote",
        "prevNoteToFront",
        "showDesktopNotes",
    };

    KeyBindingManager kb = getInstance();
    List<GlobalAction> gactions = new ArrayList<GlobalAction>(actionKeys.length);
    for (String k : actionKeys) {
      GlobalAction ga = (GlobalAction) kb.globalActions.get(k);
      if (ga != null)
        gactions.add(ga);
    }
    return gactions;
  }
  

  /**
   * 返回所有用户可以定制快速键的Action.
   */
  public static List<NoteAction> getNoteActions() {
    final String[] keys = new String[] {
        "hideNote",
        "deleteNote",
        "parkNote",
        "saveNote",
        "sendTo",
        "notePreference",
        "compute",
        "printNote",

        "selectAll",
        "commentText",
        "uncommentText",
        "toggleCase",
        "copy",
        "copySpecial",
        "cut",
        "cutSpecial",
        "paste",
        "pasteSpecial",
        "bold",
        "italic",
        "underline",
        "strikeThrough",
        "removeStyle",
        "undo",
        "redo",
        "findReplace",
        
        "incFont",
        "decFont",
        "importNote",
        "exportNote",
        "alwaysOnTop",
        "rollUpWhenLoseFocus",
        "rollUp",
        "lockNote",
        "changeNoteFont",


        "insertDate",
        "insertImage",
        "insertFile",
        "alignCenter",
        "alignLeft",
        "alignRight",
        "alignJustify",
        "insertChecklist",
        "compactRollNote",
        "insertNumber",
        "insertBullet",
        "protectNote",


        "h1",
        "h2",
        "h3",
        "h4",
        "h5",
        "h6",
        "normalStyle",
    };

    KeyBindingManager kb = getInstance();
    // The capacity leaves room for the eight note-preference hotkey actions appended after the
    // registered ones. Those are new instances on every call, not entries of noteActions.
    List<NoteAction> actions = new ArrayList<NoteAction>(keys.length + 8);
    for (String k : keys) {
      NoteAction na = (NoteAction) kb.noteActions.get(k);
      if (na != null)
        actions.add(na);
    }
    
    actions.add(NotePreferenceHotkeys.createHotkeyAction(0));
    actions.add(NotePreferenceHotkeys.createHotkeyAction(1));
    actions.add(NotePreferenceHotkeys.createHotkeyAction(2));
    actions.add(NotePreferenceHotkeys.createHotkeyAction(3));
    actions.add(NotePreferenceHotkeys.createHotkeyAction(4));
    actions.add(NotePreferenceHotkeys.createHotkeyAction(5));
    actions.add(NotePreferenceHotkeys.createHotkeyAction(6));
    actions.add(NotePreferenceHotkeys.createHotkeyAction(7));

    return actions;
  }
  
  
  /**
   * register global hotkeys.
   */
  public final void registerHotKeys() {
    Preferences prefs = Preferences.userRoot().node("/org/bridemex/globonote");
    // The General.useGlobalHotkey preference, true when unset, switches all system-wide hotkeys
    // off.
    boolean useGlobalHotKey = prefs.getBoolean("General.useGlobalHotkey", true);
    
    if (useGlobalHotKey) {
      //初始化第一次注册global hot key.
      if (hotKeyProvider == null) {
        // The provider and dispatcher are created once and reused after suspendHotKeys.
        // disposeHotKeys nulls them, so the next call builds new ones.
        hotKeyProvider = Provider.getCurrentProvider(true);
        hotKeyListener = new GlobalHotKeyDispatcher();
      }
      
      List<GlobalAction> actions = getGlobalActions();
      for (GlobalAction action : actions) {
        // Each action uses its saved stroke or else its default, and actions with neither stay
        // unregistered. One dispatcher serves every key.
        KeyStroke key = getSavedKeyStroke(action);
        if (key == null)
          continue;
        hotKeyListener.bind(key, action);
        hotKeyProvider.register(key, hotKeyListener);
      }
    }
  }
  /**
   * suspend global hotkeys.
   */
  public final void suspendHotKeys() {
    if (this.hotKeyProvider != null) {
      // Unregisters all keys but keeps the provider alive, so registerHotKeys can bind the current
      // strokes again.
      this.hotKeyProvider.reset();
      this.hotKeyListener.clear();
    }
  }
  
  public final void disposeHotKeys() {
    if (this.hotKeyProvider != null) {
      this.hotKeyProvider.reset();
      this.hotKeyProvider.stop();
      this.hotKeyListener.clear();
      this.hotKeyProvider = null;
      this.hotKeyListener = null;
    }
  }
  
  /**
   * Receives every registered hotkey from the provider and looks up the action bound to its
   * stroke, ignoring strokes bound to nothing. The ActionEvent it fires carries the action's
   * command-key value as its command and no modifiers.
   */
  final static class GlobalHotKeyDispatcher implements HotKeyListener {
    private Hashtable<KeyStroke, AppAction> bindings;
    public GlobalHotKeyDispatcher() {
      bindings = new Hashtable<KeyStroke, AppAction>();
    }
    public void onHotKey(HotKey hotkey) {
      AppAction action = bindings.get(hotkey.keyStroke);
      if (action == null) return;
      ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, 
          (String) action.getValue(Action.ACTION_COMMAND_KEY), System.currentTimeMillis(), 0);
      action.actionPerformed(ev);
    }
    public void bind(KeyStroke k, AppAction action) {
      bindings.put(k, action);
    }
    public void clear() {
      bindings.clear();
    }
  }
  
  
}
