package org.bridemex.globonote.core.action;

import javax.swing.KeyStroke;

import org.bridemex.globonote.core.dao.PreferenceProfile;

/**
 * A KeyBindingStore object is used on note preference binding.
 */
public interface KeyBindingStore {

  /**
   * Rebuilds every slot from saved keystrokes and stored profile names.
   */
  void clear();

  int indexOf(PreferenceProfile pp);

  PreferenceProfile findProfile(KeyStroke keyStroke);
  
  PreferenceProfile getProfile(int keyBindingIdx);

  /**
   * set a profile of a specific key binding slot.
   * @param keySlotIndex 0 based
   */
  void setProfile(PreferenceProfile pp, int keySlotIndex);

  KeyStroke getKeyStroke(int keySlotIndex);

  /**
   * i is a 0-based slot index, as in setProfile.
   */
  void setKeyStroke(int i, KeyStroke keyStroke);


}
