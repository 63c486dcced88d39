/*
 * Binds up to four note-preference profiles to the fixed hotkeys Alt+1 to Alt+4. Each binding is
 * kept in the notebook DAO under NotePreferenceHotkey1 to NotePreferenceHotkey4 as a profile file
 * name or the localized current-profile name. keyMap maps a keystroke to its profile, and
 * profileMap maps that profile back to its keystroke and the timestamp it was read at. start reads
 * the stored entries, and getPreferenceProfile re-reads a profile whose file or defaults have
 * changed, dropping the binding if the file is gone.
 */
package org.bridemex.globonote.core.action;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.PreferenceProfile;

/**
 * So far, only support four keys defined in KEYS.
 */
public class PPKeyManager {

    Logger logger = Logger.getLogger(PPKeyManager.class);
    /**
     * A keystroke's index in KEYS is its slot: index i is stored as NotePreferenceHotkey(i+1), so
     * Alt+1 at index 0 uses NotePreferenceHotkey1.
     */
    static final KeyStroke KEY1 = KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK);
    static final KeyStroke KEY2 = KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK);
    static final KeyStroke KEY3 = KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_DOWN_MASK);
    static final KeyStroke KEY4 = KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.ALT_DOWN_MASK);
    public static final KeyStroke[] KEYS = {KEY1, KEY2, KEY3, KEY4};
    public static final String[] KEYNAMES = {"Alt+1", "Alt+2", "Alt+3", "Alt+4"};
    private Hashtable<KeyStroke, PreferenceProfile> keyMap = new Hashtable<KeyStroke, PreferenceProfile>(KEYS.length);
    /**
     * Reverse of keyMap; the two tables are updated together so a profile and its keystroke always
     * point at each other.
     */
    private Hashtable<PreferenceProfile, DataArray> profileMap = new Hashtable<PreferenceProfile, DataArray>(KEYS.length);
    private NotebookDAO dao;
    /**
     * Static, so every PPKeyManager instance shares the cached default profile and its stamp.
     */
    private static PreferenceProfile defaultProfile;
    /**
     * Sum of the default descriptor and default preference modification times when defaultProfile
     * was built; a change to either one alters the sum.
     */
    private static long defaultProfileLastUpdate;

    public PPKeyManager(NotebookDAO dao) {
        this.dao = dao;
    }

    /**
     * Loads the four stored bindings, one per KEYS index; a key with no stored entry stays
     * unbound.
     */
    public void start() {
        loadKeyFromDAO(0);
        loadKeyFromDAO(1);
        loadKeyFromDAO(2);
        loadKeyFromDAO(3);
    }

    /**
     * Returns the cached default profile while its stamp equals the current sum, and otherwise
     * rebuilds it. Example: descriptor 1000 plus preference 2000 gives 3000; if the preference
     * time moves to 2500, the sum 3500 differs and the recursive createNew call recreates the
     * profile.
     */
    private PreferenceProfile getDefaultProfile(boolean createNew) {
        if (defaultProfile != null && !createNew) {
            long lastMod = NoteDescriptor.getDefaultDescriptorLastModified() + NotePreference.getDefaultPreferenceLastModified();
            if (defaultProfileLastUpdate == lastMod) {
                return defaultProfile;
            } else {
                defaultProfile = getDefaultProfile(true);
            }
        } else {
            defaultProfile = new PreferenceProfile(new NoteDescriptor(true), new NotePreference(true));
            defaultProfile.setName(Messages.getString("NotePreference.currentProfile"));
            defaultProfileLastUpdate = NoteDescriptor.getDefaultDescriptorLastModified() + NotePreference.getDefaultPreferenceLastModified();
        }

        return defaultProfile;
    }

    private void loadKeyFromDAO(int keyIndex) {
        String fileName = dao.getInfo("NotePreferenceHotkey" + (keyIndex + 1));
        if (fileName == null || fileName.equals("")) {
            return;
        }
        PreferenceProfile prof;
        DataArray data;
        // The current-profile name stands for the default settings rather than a file; its 0
        // timestamp is never compared, since loadUpdated checks defaults through
        // defaultProfileLastUpdate.
        if (fileName.equals(Messages.getString("NotePreference.currentProfile"))) {
            prof = getDefaultProfile(false);
            data = new DataArray(KEYS[keyIndex], 0L);
        } else {
            // System profiles are searched first, so a system file hides a user profile file of
            // the same name.
            File file = new File(Constants.PATH_SYS_PROFILE + File.separator + fileName);
            if (!file.exists()) {
                file = new File(NoteResources.getUserPath() + Constants.PATH_NOTE_PROFILE + File.separator + fileName);//maybe a user profile
            }
            if (!file.exists()) {
                //file has been deleted
                dao.putInfo("NotePreferenceHotkey" + (keyIndex + 1), "");
                //delete it
                return;
            }
            prof = PreferenceProfile.read(file);
            prof.setFile(file);
            data = new DataArray(KEYS[keyIndex], file.lastModified());
        }
        keyMap.put(KEYS[keyIndex], prof);
        profileMap.put(prof, data);
    }

    public void shutdown() {
    }

    public KeyStroke getKeyStroke(PreferenceProfile profile) {
        DataArray data = profileMap.get(profile);
        if (data == null) {
            return null;
        }
        return data.getKeyStroke();
    }

    /**
     * Return index or -1.
     */
    public int getKeyIndex(KeyStroke ks) {
        // Compares by reference, so only a keystroke that is the same object as an entry of KEYS
        // matches.
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i] == ks) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get Profile or return null
     */
    public PreferenceProfile getPreferenceProfile(KeyStroke ks) {
        PreferenceProfile prof = keyMap.get(ks);
        if (prof != null) {
            // May return a freshly read profile object, or null when the profile's file no longer
            // exists.
            return loadUpdated(prof);
        }
        return null;
    }

    public void setPreferenceProfileKey(PreferenceProfile profile, KeyStroke ks) {
        int keyIndx = getKeyIndex(ks);
        if (keyIndx < 0) {
            // A keystroke outside KEYS is not bound, and nothing is stored.
            logger.warn("Assigning preference profile to invalid keystroke=" + ks.toString() + " ignored.");
            return;
        }
        setPreferenceProfileKey(profile, keyIndx);
    }

    /**
     * Set or delete hot key for the given profile.
     * The key previously mapped from this profile will never be used.
     * The previous profile mapped from this key will be deleted from keyMap/profileMap.
     * If it is null, then the key will be deleted.
     *
     * @throws IndexOutOfBoundsException if keyIndex is invalid.
     */
    public void setPreferenceProfileKey(PreferenceProfile profile, int keyIndex) {
        // A negative index also fails, at the KEYS array access below.
        if (keyIndex >= KEYS.length) {
            throw new IndexOutOfBoundsException();
        }
        // A null profile unbinds the key; the DAO entry is cleared only if a profile was bound to
        // it.
        if (profile == null) {
            PreferenceProfile delProf = keyMap.remove(KEYS[keyIndex]);
            if (delProf != null) {
                profileMap.remove(delProf);
                dao.putInfo("NotePreferenceHotkey" + (keyIndex + 1), "");
            }
            return;//done
        }

        //For old KeyStroke/profile
        PreferenceProfile oldProf = keyMap.get(KEYS[keyIndex]);
        if (oldProf != null) {
            if (oldProf.equals(profile)) {
                return;//nothing changed
            }
            keyMap.remove(KEYS[keyIndex]);
            profileMap.remove(oldProf);
            //we don't need to put dao info as we will put the new profile info later.
        }

        //For new KeyStroke/profile
        DataArray data = profileMap.get(profile);
        if (data != null && data.getKeyStroke() != KEYS[keyIndex]) {
            // A profile holds at most one key: moving it from Alt+1 to Alt+3 first unbinds Alt+1
            // and clears NotePreferenceHotkey1 through the null-profile branch.
            setPreferenceProfileKey(null, data.getKeyStroke());//release the key previously bound to this profile
        }

        //for possible new KeyStroke/profile
        File file = profile.getFile();
        // A profile without a file is stored under the current-profile name and stamped with the
        // defaults' modification sum.
        long lastModified = NoteDescriptor.getDefaultDescriptorLastModified() + NotePreference.getDefaultPreferenceLastModified();
        String filename = Messages.getString("NotePreference.currentProfile");
        if (file != null) {
            filename = file.getName();
            lastModified = file.lastModified();
        }
        dao.putInfo("NotePreferenceHotkey" + (keyIndex + 1), filename);
        keyMap.put(KEYS[keyIndex], profile);
        profileMap.put(profile, new DataArray(KEYS[keyIndex], lastModified));

    }

    /**
     * Will always return the profile, or delete the key stroke when no such profile is found.
     * Will autonatically reload file if profile is set using a file and it has been changed.
     */
    private PreferenceProfile loadUpdated(PreferenceProfile prof) {
        // The value the stored timestamp is compared with: the profile file's time, or the
        // defaults' sum for a profile without a file.
        long lastModified = prof.getFile() != null ? prof.getFile().lastModified()
                : (NoteDescriptor.getDefaultDescriptorLastModified() + NotePreference.getDefaultPreferenceLastModified());
        DataArray data = profileMap.get(prof);
        PreferenceProfile newProf;
        if (prof.getName().equals(Messages.getString("NotePreference.currentProfile"))) {
            long beforeGet = defaultProfileLastUpdate;
            newProf = getDefaultProfile(false);//will reload if the defaults have been modified
            if (beforeGet == defaultProfileLastUpdate) {
                return newProf;//has not been modified
            }
        } else {
            // A deleted file releases the key and clears its DAO entry, so the lookup returns
            // null.
            if (!prof.getFile().exists()) {
                data = profileMap.get(prof);
                setPreferenceProfileKey(null, data.getKeyStroke());
                return null;
            }
            if (data.getLastModified() == lastModified) {
                return prof;
            }
            newProf = PreferenceProfile.read(prof.getFile());
            newProf.setFile(prof.getFile());
        }
        // Moves the same keystroke and DataArray record onto the new profile object and records
        // the new timestamp, keeping keyMap and profileMap in step.
        keyMap.remove(data.getKeyStroke());
        keyMap.put(data.getKeyStroke(), newProf);
        profileMap.remove(prof);
        profileMap.put(newProf, data);
        data.setLastModified(lastModified);
        return newProf;
    }

    private class DataArray {

        /**
         * Slot 0 holds the KeyStroke and slot 1 a boxed Long; getLastModified unboxes slot 1, so a
         * timestamp must be set before it is called.
         */
        Object[] data;//0:KeyStroke, 1:Long

        DataArray(KeyStroke ks, long lastModified) {
            data = new Object[2];
            setData(ks, lastModified);
        }

        public DataArray() {
            data = new Object[2];
        }

        KeyStroke getKeyStroke() {
            return (KeyStroke) data[0];
        }

        long getLastModified() {
            return (Long) data[1];
        }

        void setData(KeyStroke ks) {
            data[0] = ks;
        }

        void setLastModified(long lastModified) {
            data[1] = lastModified;
        }

        void setData(KeyStroke ks, long lastModified) {
            setData(ks);
            setLastModified(lastModified);
        }
    }
}
