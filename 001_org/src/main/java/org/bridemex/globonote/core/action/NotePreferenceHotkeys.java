/*
 * Stores eight note-preference hotkey slots, each pairing a key stroke and a modification stamp
 * with the preference profile bound to it. clear builds the slots from saved key strokes and from
 * the notebook's NotePreferenceHotkey1 to NotePreferenceHotkey8 entries, so it must run before any
 * other method. Lookups reload a profile whose file changed since it was stamped, rebuild the
 * current-settings profile when the default descriptor or preference changes, and unbind a slot
 * whose file has vanished. setProfile writes each binding back to the notebook and keeps a profile
 * in at most one slot.
 */
package org.bridemex.globonote.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Vector;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.PreferenceProfile;

public class NotePreferenceHotkeys implements KeyBindingStore {
  /**
   * Index i holds hotkey number i + 1; clear replaces the whole list.
   */
  private List<SimpleEntry<HotkeySlot, PreferenceProfile>> slots;
  private NotebookDAO notebookDAO;
  
  public NotePreferenceHotkeys(NotebookDAO dao) {
    Logger.getLogger(NotePreferenceHotkeys.class);
    this.notebookDAO = dao;
  }
  
  public final void clear() {
    this.slots = new Vector<SimpleEntry<HotkeySlot, PreferenceProfile>>(8);
    for (int i = 0; i < 8; i ++) {
      NoteAction action = 
        createHotkeyAction(i);
      KeyStroke key = KeyBindingManager.getSavedKeyStroke(action);
      
      HotkeySlot ks = new HotkeySlot(key, 0L);
      SimpleEntry<HotkeySlot, PreferenceProfile> slot = new SimpleEntry<HotkeySlot, PreferenceProfile>(ks, null);
      slots.add(slot);
      
      // The notebook entry holds a profile file name, or the current-profile label for the live
      // default settings.
      String profileName = notebookDAO.getInfo("NotePreferenceHotkey" + (i + 1));
      
      if (profileName != null && !profileName.equals("")) {
        PreferenceProfile profile = null;

        if (profileName.equals(Messages.getString("NotePreference.currentProfile"))) {
          profile =  getCurrentProfile(false);
        }
        else {
          // Looks in the shared profile directory first, then in the profile folder under the data
          // directory.
          File file = new File(AppPaths.profileDirectory + File.separator + profileName);
          if (!file.exists())
            file = new File(AppContext.getDataDirectory() + AppPaths.profileSubdirectory + File.separator + profileName);
          if (file.exists()) {
            profile = PreferenceProfile.read(file);
            profile.setFile(file);
            // Stamping the slot with the file time lets lookupProfile skip rereading the file
            // until it changes.
            ks.setLastModified(file.lastModified());
          }
          else {
            // A profile that can no longer be found is unbound in the notebook, and its slot is
            // left empty.
            notebookDAO.putInfo("NotePreferenceHotkey" + (i + 1), "");
            continue;
          }
        }
        
        slot.setValue(profile);
      }
    }
  }
  
  /**
   * Shared by all instances: the current-settings profile, and the sum of the default descriptor
   * and preference modification times it was built from.
   */
  private static PreferenceProfile currentProfile;
  private static long currentProfileStamp;
  
  private PreferenceProfile getCurrentProfile(boolean refresh) {
    if (currentProfile == null || refresh) {
      currentProfile = new PreferenceProfile(
          new NoteDescriptor(true), new NotePreference(true));
      currentProfile.setName(Messages.getString("NotePreference.currentProfile"));
      currentProfileStamp = 
        NoteDescriptor.getDefaultDescriptorLastModified() +
          NotePreference.getDefaultPreferenceLastModified();
    }
    else {
      long stamp = 
        NoteDescriptor.getDefaultDescriptorLastModified() +
          NotePreference.getDefaultPreferenceLastModified();
      // When the sum changes, the refresh branch rebuilds the profile and stores the new stamp.
      if (NotePreferenceHotkeys.currentProfileStamp != stamp) {
        currentProfile = getCurrentProfile(true);
      }
    }
    return currentProfile;
  }
  
  public final int indexOf(PreferenceProfile pp) {
    for (int i = 0; i < slots.size(); i ++) {
      SimpleEntry<HotkeySlot, PreferenceProfile> slot = slots.get(i);
      PreferenceProfile prof = slot.getValue();
      if (prof == null) continue;
      // Returns the first slot whose profile equals pp, or -1; empty slots never match.
      if (prof.equals(pp))
        return i;
    }
    return -1;
  }
  
  public final PreferenceProfile findProfile(KeyStroke keyStroke) {
    // find first key slot match
    int j = -1;
    for (int i = 0; i < slots.size(); i ++) {
      SimpleEntry<HotkeySlot, PreferenceProfile> slot = slots.get(i);
      KeyStroke ks = slot.getKey().getKeyStroke();
      if (ks != null && ks.equals(keyStroke)) {
        j = i;
        break;
      }
    }
    
    if (j < 0) return null;
    // Only the first slot with this stroke counts, even if later slots share it.
    return lookupProfile(j);
  }

  public final PreferenceProfile getProfile(int keySlotIndex) {
    if (keySlotIndex >= 8)
      throw new IllegalArgumentException("keyIndex cannot be >= " + 8);
    
    return lookupProfile(keySlotIndex);
  }

  /**
   * Null unbinds the slot, and rebinding the profile a slot already holds returns early.
   */
  public final void setProfile(PreferenceProfile pp, int keySlotIndex) {
    if (keySlotIndex >= slots.size())  {
      throw new IndexOutOfBoundsException();
    }
    
    // remove slot
    if (pp == null) {
      PreferenceProfile oldpp = slots.get(keySlotIndex).getValue();
      if (oldpp != null) {
        slots.get(keySlotIndex).setValue(null);
        notebookDAO.putInfo("NotePreferenceHotkey" + (keySlotIndex + 1), "");
      }
    }
    else {
      PreferenceProfile oldpp = slots.get(keySlotIndex).getValue();
      if (oldpp != null) {
        if (oldpp.equals(pp))
          return;
        else
          slots.get(keySlotIndex).setValue(null);
      }
      
      // Finds another slot already holding pp. If there is one, a null setProfile call clears it,
      // emptying only that slot and its notebook entry, so a profile has at most one hotkey.
      int k = -1;
      for (int i = 0; i < slots.size(); i ++) {
        if (pp == null) break;
        
        if (pp.equals(slots.get(i).getValue())) {
          k = i;
          break;
        }
      }
      
      //remove profile binding from slot.
      if (k >= 0 && k != keySlotIndex)
        setProfile(null, k);
      
      // set keyslot up ...
      File file = pp.getFile();
      long f;
      String filename;
      
      // A profile without a file is treated as the current settings, and is stamped and named like
      // them.
      if (file == null) {
        f = NoteDescriptor.getDefaultDescriptorLastModified() +
        NotePreference.getDefaultPreferenceLastModified();
        filename = Messages.getString("NotePreference.currentProfile");
      }
      else {
        f = file.lastModified();
        filename = file.getName();
      }
      notebookDAO.putInfo("NotePreferenceHotkey" + (keySlotIndex + 1), filename);
      SimpleEntry<HotkeySlot, PreferenceProfile> slot = slots.get(keySlotIndex);
      slot.getKey().setLastModified(f);
      slot.setValue(pp);
    }
  }

  
  
  /**
   * Returns the slot's profile, refreshed when stale. A file profile compares the file time with
   * the slot stamp. The current profile is refreshed by getCurrentProfile and written back only if
   * its stamp moved.
   */
  private PreferenceProfile lookupProfile(int keySlotIndex) {
    PreferenceProfile pp = null;
    SimpleEntry<HotkeySlot, PreferenceProfile> slot = slots.get(keySlotIndex);
    PreferenceProfile value = slot.getValue();
    if (value == null)
      return null;
    
    long f;
    if (value.getFile() != null)
      f = value.getFile().lastModified();
    else
      f = NoteDescriptor.getDefaultDescriptorLastModified() +
        NotePreference.getDefaultPreferenceLastModified();
    HotkeySlot key = slot.getKey();
    if (value.getName().equals(Messages.getString("NotePreference.currentProfile"))) {
      long cps = currentProfileStamp;
      pp = getCurrentProfile(false);
      // An unchanged stamp means the cached current profile is still valid, so the slot is left as
      // it is.
      if (cps == currentProfileStamp) 
        return pp;
    }
    else {
      if (!(value.getFile()).exists()) {
        // A deleted profile file unbinds both the slot and its notebook entry.
        setProfile(null, keySlotIndex);
        return null;
      }
      if (key.getLastModified() == f)
        return value;
      pp = PreferenceProfile.read(value.getFile());
      pp.setFile(value.getFile());
    }
    
    slot.setValue(pp);
    key.setLastModified(f);
    return pp;
  }
  
  public final KeyStroke getKeyStroke(int keySlotIndex) {
    if (keySlotIndex >= 8)
      throw new IllegalArgumentException("keyIndex cannot be >= 8");
    SimpleEntry<HotkeySlot, PreferenceProfile> slot = slots.get(keySlotIndex);
    return slot.getKey().getKeyStroke();
  }
  /**
   * Changes only the in-memory stroke; callers such as saveKeyStroke write the preference.
   */
  public final void setKeyStroke(int keySlotIndex, KeyStroke keyStroke) {
    if (keySlotIndex >= 8)
      throw new IllegalArgumentException("keyIndex cannot be >= 8");
    
    SimpleEntry<HotkeySlot, PreferenceProfile> slot = slots.get(keySlotIndex);
    HotkeySlot hotkey = slot.getKey();
    hotkey.setKeyStroke(keyStroke);
  }

  
  /**
   * Builds a throwaway action named notePreferenceHotkey1 to notePreferenceHotkey8 for slot index
   * 0 to 7, used only to carry the key binding. Its accelerator is read from the noteWindow
   * preferences and defaults to Alt plus the slot number. Performing it does nothing.
   */
  static NoteAction createHotkeyAction(final int index) {
    NoteAction action = 
      new NoteAction("notePreferenceHotkey" + (index + 1)) {
      public void actionPerformed(ActionEvent e) {
      }
      
      public KeyStroke getDefaultKeyStroke() {
        switch (index) {
        case 0:
          return KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK);
        case 1:
          return KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK);
        case 2:
          return KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_DOWN_MASK);
        case 3:
          return KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.ALT_DOWN_MASK);
        case 4:
          return KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.ALT_DOWN_MASK);
        case 5:
          return KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.ALT_DOWN_MASK);
        case 6:
          return KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.ALT_DOWN_MASK);
        case 7:
          return KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.ALT_DOWN_MASK);
        default: return null;
        }
      }
    };
    return action;
  }







  /**
   * Mutable key half of a slot's SimpleEntry, updated in place when its stroke or stamp changes.
   */
  static final class HotkeySlot {
    private KeyStroke keyStroke;
    private long lastModified;
    
    HotkeySlot(KeyStroke stroke, long lastModified) {
      this.keyStroke = stroke;
      this.lastModified = 0L;
    }
    
    final KeyStroke getKeyStroke() {
      return this.keyStroke;
    }
  
    final long getLastModified() {
      return lastModified;
    }
  
    final void setKeyStroke(KeyStroke keyStroke) {
      this.keyStroke = keyStroke;
    }
  
    final void setLastModified(long lastModified) {
      this.lastModified = lastModified;
    }
  }
  
  
}
