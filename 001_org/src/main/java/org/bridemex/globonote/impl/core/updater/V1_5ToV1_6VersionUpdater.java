/*
 * Upgrades stored settings by moving them out of java.util.prefs under PREF_NODE into a new
 * GLOBONOTE.Preferences database table, one row per key and group. update runs three steps in a
 * fixed order: create the table, copy the keys in one transaction, then delete them from
 * Preferences. Each key is read by the type its array in init gives it and inserted into the
 * matching value column. General keys go to group "all", and OS-specific keys and keybindings go
 * to the group of the running OS.
 */
package org.bridemex.globonote.impl.core.updater;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;
import org.bridemex.globonote.util.SqlLoader;
import org.bridemex.util.OSUtil;

public class V1_5ToV1_6VersionUpdater extends ConnectionBackedUpdater {
  
  Logger logger = Logger.getLogger(getClass());
  
  private final String PREF_NODE = "/org/bridemex/globonote";
  private final String PREF_KEYS_NODE = "/org/bridemex/globonote/keybindings";
  
  /**
   * Key names under PREF_NODE; init sorts them into the typed arrays that decide how each key is
   * read, stored and removed.
   */
  final String BUSE_SIMPLE_DATE = "General.useSimpleDate";
  final String BHIGHLIGHT_ACTIVE_NOTE = "General.highlightActiveNote";
  final String BDECORATE_NWND = "General.showNativeDecoration";
  final String SNOTE_DATE_FORMAT = "General.noteDateFormat";
  final String SNOTE_TIME_FORMAT = "General.noteTimeFormat";
  final String SUSER_DIR = "General.userdir";
  final String NDEF_CATEGORY = "General.defaultCategoryId";
  final String SLAF = "General.lookAndFeel";
  final String BNOTE_DISPLAY_TIME = "General.noteDisplayTime";
  final String SEDITOR_INS_DATE_FORMAT = "Editor.insertDateFormat";
  final String SNOTE_TITLE = "Note.defaultTitle";
  final String SNOTE_BOUND = "Note.bound";
  final String BNOTE_ONTOP = "Note.alwaysOnTop";
  final String SNOTE_ONTOP_COLOR = "Note.alwaysOnTopBorderColor";
  final String SNOTE_HIGHLIGHT_COLOR = "Note.highlightActiveBorderColor";
  final String BNOTE_HIGHLIGHT_USETHIN = "Note.highlightUseThinBorder";
  final String BNOTE_ROLLUP = "Note.rollUpWhenLoseFocus";
  final String BNOTE_ROLLDOWN = "Note.rollDownWhenHover";
  final String SNOTE_BORDER_COLOR = "Note.borderColor";
  final String BSHOW_DATE = "Note.showDateCreatedInTitle";
  final String BSHOW_BORDER = "Note.borderVisible";
  final String BSHOW_TITLEBAR = "Note.titleBarVisible";
  final String BSHOW_GROUPICON = "Note.groupIconVisible";
  final String SNOTE_BODY_BACKGROUND = "Note.bodyBackground";
  final String SNOTE_TITLE_BACKGROUND = "Note.titleBackground";
  final String ANOTE_TITLE_ATTRSET = "Note.titleAttributeSet";
  final String ANOTE_BODY_ATTRSET = "Note.bodyAttributeSet";
  final String BEDITOR_DETECT_HYPERLINK = "Editor.detectHyperlink";
  final String SLINKDETECTION_PROT_REGEX = "Editor.detectHyperlinkProtPattern";
  final String SLINKDETECTION_LINK_REGEX = "Editor.detectHyperlinklinkPattern";
  final String SLINKDETECTION_EMAIL_REGEX = "Editor.detectHyperlinkEmailPattern";
  final String SNOTE_BODY_BG_COLOR2 = "Note.bodyBgColor2";
  final String SNOTE_BODY_BG_TYPE = "Note.bodyBackgroundType";
  final String SNOTE_TITLE_BG_COLOR2 = "Note.titleBgColor2";
  final String SNOTE_TITLE_BG_TYPE = "Note.titleBackgroundType";
  final String BNOTE_ROLL_WIDTH = "Note.alsoRollWidth";
  final String BNOTE_ALWAYS_ROLL_WIDTH = "Note.alwaysRollWidth";
  final String SLOCALE = "General.locale";
  final String FNOTE_TRANSPARENCY = "Note.transparency";
  final String BNOTE_USE_SYS_DROP_SHADOW = "Note.useSystemDropShadow";
  final String BUSE_GLOBAL_HOTKEY = "General.useGlobalHotkey";
  final String BNOTE_REMOVE_FROM_TASK_SWITCHER = "Note.removeNoteFromTaskSwitcher";
  final String PREFKEY_LAST_SAVED_BOUND = "desktopNoteListWindowBound";
  final String BINSERT_FILE_CREATE_COPY = "Editor.insertFileCreateCopy";
  final String PREFKEY_SEARCH_WND_LAST_SAVED_BOUND = "searchWindowBound";
  final String BINSERT_IMAGE_CREATE_COPY = "Editor.insertImageCreateCopy";
  final String BINSERT_IMAGE_FIT_TO_NOTE = "Editor.insertImageFitToNote";
  
  private final SimpleDateFormat descFormatter = new SimpleDateFormat("MM.dd.yyyy H:mm");
  
  private Date now;
  private String sqlInsertStringValue;
  private String sqlInsertBoolValue;
  private String sqlInsertIntValue;
  
  /**
   * Filled by init; the same arrays drive both the copy into the table and the later removal from
   * Preferences.
   */
  private String[] boolKeys;
  private String[] osBoolKeys;
  private String[] strKeys;
  private String[] byteArrKeys;
  private String[] justRemoveKeys;
  
  /**
   * Creates a new version updater
   *
   * @param dao dao object
   * @param conn connection requested for attempting update
   */
  public V1_5ToV1_6VersionUpdater(NotebookDAO dao, Connection conn) {
    super(dao, conn);
    // Must run in the constructor so the SQL strings and key arrays exist before update is called.
    init();
  }

  @Override
  public boolean isUpgradeDbVersionRequired() {
    return true;
  }
  
  /**
   * The steps only run in this order: inserts need the table, and Preferences are deleted only
   * after the copy has committed. The first two steps return true or throw NotebookDAOException,
   * so on failure the settings stay in Preferences.
   */
  public boolean update() throws NotebookDAOException {
    if (!createPreferencesTable()) {
      return false;
    }
    
    if (!movePreferencesToTable()) {
      return false;
    }
    
    if (!removePreferences()) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Removing a key that is absent does nothing, so keys not present are harmless. SUSER_DIR and
   * any leftover key not listed here stay in Preferences.
   */
  private boolean removePreferences() {
    Preferences node = Preferences.userRoot().node(PREF_NODE);
    
    for (String k : boolKeys) {
      node.remove(k);
    }
    
    for (String k : osBoolKeys) {
      node.remove(k);
    }

    for (String k : strKeys) {
      node.remove(k);
    }
    
    for (String k : byteArrKeys) {
      node.remove(k);
    }
    
    node.remove(FNOTE_TRANSPARENCY);
    node.remove(NDEF_CATEGORY);
    
    for (String i : justRemoveKeys) {
      node.remove(i);
    }
    
    removeKeybindingPreferences();
    
    return true;
  }
  
  /**
   * Runs after the database commit. A failure here is only logged and does not fail the upgrade,
   * because the keybindings were already copied.
   */
  private void removeKeybindingPreferences() {
    Preferences node = Preferences.userRoot().node(PREF_KEYS_NODE);
    
    boolean failed = true;
    
    try {
      node.removeNode();
      failed = false;
    }
    catch (Exception e) {
      // do nothing;
    }
    
    if (failed) {
      logger.warn("Failed to remove Preferences node " + PREF_KEYS_NODE);
    }
  }
  
  private void init() {
    // Placeholders are NAME, GRP, one typed value column and LAST_MODIFIED, matching the parameter
    // indexes 1 to 4 used in addPreferences. The other value columns stay null.
    sqlInsertStringValue = "INSERT INTO GLOBONOTE.Preferences (NAME, GRP, STR_VALUE, LAST_MODIFIED)     VALUES (?, ?, ?, ?)";
    sqlInsertBoolValue = "INSERT INTO GLOBONOTE.Preferences (NAME, GRP, BOOL_VALUE, LAST_MODIFIED)     VALUES (?, ?, ?, ?)";
    sqlInsertIntValue = "INSERT INTO GLOBONOTE.Preferences (NAME, GRP, INT_VALUE, LAST_MODIFIED)     VALUES (?, ?, ?, ?)";
    
    boolKeys = new String[] {
        BUSE_SIMPLE_DATE,
        BHIGHLIGHT_ACTIVE_NOTE,
        BNOTE_DISPLAY_TIME, 
        BNOTE_ONTOP,
        BNOTE_HIGHLIGHT_USETHIN,
        BNOTE_ROLLUP, 
        BNOTE_ROLLDOWN, 
        BSHOW_DATE,
        BSHOW_BORDER,
        BSHOW_GROUPICON,
        BEDITOR_DETECT_HYPERLINK,
        BNOTE_ROLL_WIDTH,
        BNOTE_ALWAYS_ROLL_WIDTH,
        BINSERT_FILE_CREATE_COPY,
        BINSERT_IMAGE_CREATE_COPY,
        BINSERT_IMAGE_FIT_TO_NOTE
    };
    
    // Stored under the current OS group ("win", "mac" or "nix") instead of "all".
    osBoolKeys = new String[] {
      BDECORATE_NWND,
      BSHOW_TITLEBAR,
      BNOTE_USE_SYS_DROP_SHADOW,
      BUSE_GLOBAL_HOTKEY,
      BNOTE_REMOVE_FROM_TASK_SWITCHER
    };
    
    strKeys = new String[] {
        SNOTE_DATE_FORMAT,
        SNOTE_TIME_FORMAT,
        SEDITOR_INS_DATE_FORMAT,
        SNOTE_TITLE,
        SNOTE_BOUND,
        SNOTE_ONTOP_COLOR,
        SNOTE_HIGHLIGHT_COLOR,
        SNOTE_BORDER_COLOR,
        SNOTE_BODY_BACKGROUND,
        SNOTE_TITLE_BACKGROUND,
        SLINKDETECTION_PROT_REGEX,
        SLINKDETECTION_LINK_REGEX,
        SLINKDETECTION_EMAIL_REGEX,
        SNOTE_BODY_BG_COLOR2,
        SNOTE_BODY_BG_TYPE,
        SNOTE_TITLE_BG_COLOR2,
        SNOTE_TITLE_BG_TYPE
    };
    
    byteArrKeys = new String[] {
      ANOTE_BODY_ATTRSET,
      ANOTE_TITLE_ATTRSET
    };
    
    // Not copied, only removed; they are also struck from the leftover set so that no warning is
    // logged for them.
    justRemoveKeys = new String[] {
        PREFKEY_LAST_SAVED_BOUND,
        PREFKEY_SEARCH_WND_LAST_SAVED_BOUND
    };
  }
  
  /**
   * Starts from the set of keys actually present. Each mover strikes the keys it handles, so
   * whatever remains at the end is logged as not migrated.
   */
  private boolean movePreferencesToTable() throws NotebookDAOException {
    Preferences node = Preferences.userRoot().node(PREF_NODE);
    
    String[] keys;
    HashSet<String> keysList;
    String allGroup = "all";
    
    try {
      keys = node.keys();
      
      keysList = new HashSet<>(Arrays.asList(keys));
      // Kept out of the leftover warning. It is in no array, so it is neither copied nor removed.
      keysList.remove(SUSER_DIR);
    }
    catch (BackingStoreException e) {
      throw new NotebookDAOException("Failed to get setting keys from Preferences", e);
    }
    
    try {
      // All inserts, including keybindings, share one transaction. Either exception path rolls
      // back, and finally restores auto-commit. If restoring fails, its exception replaces any
      // exception already in flight.
      getConnection().setAutoCommit(false);
      moveBoolPreferences(keysList, boolKeys, allGroup);
      // os specific
      moveBoolPreferences(keysList, osBoolKeys, getCurrentGroup());
      
      moveStringPreferences(keysList, strKeys, allGroup);
      moveByteArrayPreferences(keysList, byteArrKeys, allGroup);
      
      // Only a non-default value gets a row, stored as text. For example, a stored 0.8 becomes
      // STR_VALUE "0.8", while an absent key or 1.0 adds no row.
      float transparency = node.getFloat(FNOTE_TRANSPARENCY, 1);
      if (transparency != 1.0f) {
        // no need to add if default
        addPreferences(FNOTE_TRANSPARENCY, allGroup, Float.toString(transparency));
      }
      keysList.remove(FNOTE_TRANSPARENCY);
      
      // The root group id serves as the default. A row (INT_VALUE) is written only when the stored
      // category differs from it.
      int id = Group.getRoot().getId();
      int defaultCategoryId = node.getInt(NDEF_CATEGORY, id);
      
      if (defaultCategoryId != id) {
        addPreferences(NDEF_CATEGORY, allGroup, defaultCategoryId);
      }
      keysList.remove(NDEF_CATEGORY);
      
      moveKeybindingPreferences();
      
      getConnection().commit();  
      
      // keys that are not needed anymore are not migrated; any other leftover keys are logged as warnings
      for (String i : justRemoveKeys) {
        keysList.remove(i);
      }

      if (!keysList.isEmpty()) {
        logger.warn("These keys from Preferences were not migrated: " + keysList.toString());
      }
    }
    catch (SQLException e) {
      try {
        getConnection().rollback();
      }
      catch (SQLException e1) {
        logger.error("Failed to rollback to previous version", e1);
      }
      throw new NotebookDAOException("Cannot move preferences to DB. Failed to update to v1.6", e);      
    }
    catch (NotebookDAOException e) {
      try {
        getConnection().rollback();
      }
      catch (SQLException e1) {
        logger.error("Failed to rollback to previous version", e1);
      }
      throw e;
    }
    finally {
      try {
        getConnection().setAutoCommit(true);
      }
      catch (SQLException e) {
        throw new NotebookDAOException("Failed to set auto commit to true", e);
      }
    }
    return true;
  }
  
  private void moveKeybindingPreferences() throws NotebookDAOException {
    Preferences node = Preferences.userRoot().node(PREF_KEYS_NODE);
    
    String[] keys;
    
    try {
      keys = node.keys();
    }
    catch (BackingStoreException e) {
      throw new NotebookDAOException("Failed to get setting keys from Preferences", e);
    }
    
    // Each keybinding becomes a row named "k." plus its key, for example "x" becomes "k.x", in the
    // current OS group. A null value is inserted as a null STR_VALUE.
    for (String k : keys) {
      String val = node.get(k, null);
      String key = "k." + k;
      
      addPreferences(key, getCurrentGroup(), val);
    }
  }
  
  /**
   * Preferences.getBoolean returns the default when the stored text is not "true" or "false"
   * (ignoring case), so a malformed value is stored as false.
   */
  private void moveBoolPreferences(HashSet<String> tobeMigrated, String[] keys, String group) throws NotebookDAOException {
    Preferences node = Preferences.userRoot().node(PREF_NODE);
    for (String k : keys) {
      if (tobeMigrated.contains(k)) {
        boolean val = node.getBoolean(k, false);
        
        addPreferences(k, group, val);
        tobeMigrated.remove(k);
      }
    }
  }
  
  private void moveStringPreferences(HashSet<String> tobeMigrated, String[] keys, String group) throws NotebookDAOException {
    Preferences node = Preferences.userRoot().node(PREF_NODE);
    for (String k : keys) {
      if (tobeMigrated.contains(k)) {
        String val;
      
        // A key with no value adds no row but is still struck from the set, so it is not reported
        // as a leftover.
        if ((val = node.get(k, null)) != null) {
          addPreferences(k, group, val);
        }
      
        tobeMigrated.remove(k);
      }
    }
  }
  
  private void moveByteArrayPreferences(HashSet<String> tobeMigrated, String[] keys, String group) throws NotebookDAOException {
    Preferences node = Preferences.userRoot().node(PREF_NODE);
    for (String k : keys) {
      if (tobeMigrated.contains(k)) {
        byte[] val;
      
        // Preferences keeps byte arrays as Base64 text; getByteArray decodes it and returns null
        // for invalid Base64, in which case no row is written. Valid data is re-encoded with
        // java.util.Base64 into STR_VALUE.
        if ((val = node.getByteArray(k, null)) != null) {
          String encodedVal = Base64.getEncoder().encodeToString(val);
          logger.info("Preference key '" + k + "' base64 value has length of " + encodedVal.length());
          addPreferences(k, group, encodedVal);
        }
        
        tobeMigrated.remove(k);
      }
    }
  }
  
  /**
   * Drops any existing table first and ignores the error when there is none, so a rerun starts
   * from an empty table and loses rows from an earlier attempt. GRP is CHAR(3) to fit "all",
   * "win", "mac" and "nix". The primary key (NAME, GRP) allows one row per key and group.
   */
  private boolean createPreferencesTable() throws NotebookDAOException {
    logger.info("Creating Preferences table...");
    Statement stmt = null;
    
    try {
      stmt = getConnection().createStatement();
      try {
        stmt.execute("DROP TABLE GLOBONOTE.Preferences");
      }
      catch (SQLException e) {
        // do nothing
      }
      
      stmt.execute("create table GLOBONOTE.Preferences "
          + "("
          + "    NAME        CHAR(50) NOT NULL,"
          + "    GRP         CHAR(3) NOT NULL,"
          + "    LAST_MODIFIED TIMESTAMP,"
          + "    STR_VALUE   LONG VARCHAR,"
          + "    BOOL_VALUE  SMALLINT,"
          + "    INT_VALUE   INTEGER,"
          + "    PRIMARY KEY(NAME, GRP)"
          + ")");
    }
    catch (SQLException e) {
      throw new NotebookDAOException("Failed to create Preferences table", e);
    }
    finally {
      SqlLoader.closeStatement(stmt);
    }
    return true;
  }
  
  /**
   * Each overload binds only parameter 3 with its type and passes the SQL for the matching value
   * column.
   */
  private void addPreferences(String key, String group, boolean value) throws NotebookDAOException {
    addPreferences(sqlInsertBoolValue, key, group, (PreparedStatement ps) -> {      
      ps.setBoolean(3, value);
    });
  }

  private void addPreferences(String key, String group, String value) throws NotebookDAOException {
    addPreferences(sqlInsertStringValue, key, group, (PreparedStatement ps) -> {
      ps.setString(3, value);
    });
  }
  
  private void addPreferences(String key, String group, int value) throws NotebookDAOException {
    addPreferences(sqlInsertIntValue, key, group, (PreparedStatement ps) -> {
      ps.setInt(3, value);
    });
  }
  
  /**
   * Binds name and group, lets the action bind the value, then the timestamp, and inserts one row.
   * An SQLException is rethrown as NotebookDAOException carrying the key, which makes the caller
   * roll back.
   */
  private void addPreferences(String sql, String key, String group, SqlAction<PreparedStatement> action) throws NotebookDAOException {
    PreparedStatement ps = null;
    
    try {
      ps = getConnection().prepareStatement(sql);
      
      ps.setString(1, key);
      ps.setString(2, group);
      action.action(ps);
      ps.setTimestamp(4, new Timestamp(getNow().getTime()));        
      ps.executeUpdate();  
      // JDBC defines close on an already closed statement as having no effect, so the second close
      // in finally is harmless.
      ps.close();
    }
    catch (SQLException e) {
      throw new NotebookDAOException("Cannot setPreferences() " + key, e);
    }
    finally {
      SqlLoader.closeStatement(ps);
    }
  }
  
  /**
   * While now is null, every insert gets the current time, so rows of one run may differ slightly
   * in LAST_MODIFIED.
   */
  private Date getNow() {
    if (now == null) {
      return new Date();
    }
    return now;
  }
  
  /**
   * Any OS that is neither Windows nor Mac falls into "nix"; all three values fit GRP CHAR(3).
   */
  private String getCurrentGroup() {
    if (OSUtil.isWindows()) {
      return "win";
    }
    else if (OSUtil.isMac()) {
      return "mac";
    }
    return "nix";
  }
  
  /**
   * Lets the typed overloads pass a binding lambda that may throw SQLException, which the
   * java.util.function interfaces do not allow.
   */
  interface SqlAction<T> {
    void action(T t) throws SQLException;
  }
  
}
