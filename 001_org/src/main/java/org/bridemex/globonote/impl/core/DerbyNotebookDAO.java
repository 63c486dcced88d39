/*
 * Stores notes, groups and settings in an embedded Derby database through one shared JDBC
 * connection, which init opens and shutdown closes. On first use init creates the GLOBONOTE
 * schema. Otherwise it probes for certain tables and columns to choose which version updaters to
 * run, and each status change is sent to property-change listeners as "status". Group and note
 * reads build new objects from rows. Writes bind fixed column lists, so the column-name constants
 * and the setter order in setDescriptor, setPreference and readDescriptor must stay in step. Each
 * public method that uses the shared connection is synchronized, so the manual commit blocks of
 * note writes never interleave.
 */
package org.bridemex.globonote.impl.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.core.GroupAggregateType;
import org.bridemex.globonote.core.dao.AlarmInfo;
import org.bridemex.globonote.core.dao.DatabaseProvider;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;
import org.bridemex.globonote.impl.core.updater.ConnectionBackedUpdater;
import org.bridemex.globonote.impl.core.updater.V1_1ToV1_4VersionUpdater;
import org.bridemex.globonote.impl.core.updater.V1_4ToV1_5VersionUpdater;
import org.bridemex.globonote.impl.core.updater.V1_5ToV1_6VersionUpdater;
import org.bridemex.globonote.util.DataConverter;
import org.bridemex.globonote.util.SqlLoader;

/**
 * The note store in an embedded Derby database (schema GLOBONOTE) in the folder "notebook" of
 * the repository data folder. Notes, groups, descriptor attributes (NoteExtraInfo type 'A'),
 * extra note preferences (type 'P') and a key/value info store.
 */
public class DerbyNotebookDAO implements NotebookDAO, DatabaseProvider {

  private static final Logger logger = Logger.getLogger(DerbyNotebookDAO.class);

  /** Largest stored serialized attribute set: the n of the VARCHAR(n) FOR BIT DATA columns. */
  public static int maxAttributeSize = 32672;

  /**
   * This order is the bind order of setDescriptor and the read order of readDescriptor, which
   * starts at result column 2 after ID. A new column means changing all three places and
   * DESCRIPTOR_COLUMN_COUNT.
   */
  private static final String DESCRIPTOR_COLUMNS = "DATE_CREATED, GROUP_ID, TITLE, STATUS, LAST_MODIFIED, LOCKED, "
      + "LAST_HIDE_DATE, LAST_SHOW_DATE, LAST_READ_DATE, READ_COUNT, CONTENT_LAST_MODIFIED, PASSWORD_PROTECTED, "
      + "NOTE_TYPE, LAST_COMPLETED, IS_ALARM_ON, IS_SNOOZE_ON, SNOOZE_CONFIG, IS_AUTO_STOP_SNOOZE_ON, "
      + "AUTO_STOP_SNOOZE_COUNT, IS_ALARM_SOUND_ON, ALARM_SOUND_FILEPATH, IS_RECUR_ON, RECUR_CONFIG, "
      + "IS_AUTO_STOP_RECUR_ON, AUTO_STOP_RECUR_TIME, NEXT_ALARM_TIME, NEXT_SNOOZE_TIMEOUT, LAST_ALARM_TIME, "
      + "SNOOZE_COUNT, MISSED_ALARM_COUNT, FIRST_ALARM_TIME";
  /**
   * Must equal the number of names in DESCRIPTOR_COLUMNS, because add builds its placeholders from
   * this count and not from the string.
   */
  private static final int DESCRIPTOR_COLUMN_COUNT = 31;
  /**
   * setPreference binds these columns and getNote reads them in this order. The last one, CONTENT,
   * holds the note text.
   */
  private static final String PREFERENCE_COLUMNS = "ALWAYS_ON_TOP, ROLL_UP_WHEN_LOSE_FOCUS, ROLL_DOWN_WHEN_HOVER, "
      + "BORDER_COLOR, TITLE_ATTRSET, BODY_ATTRSET, BOUNDS, TITLE_SHOW_DATE, BORDER_VISIBLE, TITLE_BAR_VISIBLE, "
      + "GROUP_ICON_VISIBLE, BODY_BACKGROUND, TITLE_BACKGROUND, CONTENT";
  /**
   * Count of the PREFERENCE_COLUMNS names. add sums it with DESCRIPTOR_COLUMN_COUNT to get 45
   * placeholders.
   */
  private static final int PREFERENCE_COLUMN_COUNT = 14;

  private final String url;
  private final File dbDir;
  /**
   * The one connection the data methods share. It is null before init and after shutdown, and
   * upgrade replaces it when it reboots the database.
   */
  private Connection conn;
  /**
   * The last value passed to setStatus; it stays null until init starts.
   */
  private StatusValue status;
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);

  /** The store in the notebook folder of the opened repository. */
  public DerbyNotebookDAO() {
    // The path is the repository path with AppPaths.NOTEBOOK_DIR appended as plain text. Unlike
    // the String constructor, this one does not create the folder.
    this(new File(new RepositoryManager().getRepositoryPath() + AppPaths.NOTEBOOK_DIR));
  }

  /**
   * @param folder the repository data folder, made when missing; the database is its sub-folder
   *          "notebook"
   * @throws NotebookDAOException when the folder cannot be made
   */
  public DerbyNotebookDAO(String folder) throws NotebookDAOException {
    this(new File(folder));
    // The check comes after delegation because this(...) must be the first statement. An existing
    // directory passes without mkdirs, and a path that names a file fails both tests and throws.
    if (!new File(folder).isDirectory() && !new File(folder).mkdirs())
      throw new NotebookDAOException("Cannot create the notebook folder " + folder);
  }

  /**
   * derby.system.home is set only while unset, so a value given at launch, or the first instance
   * built, decides it for the whole JVM.
   */
  private DerbyNotebookDAO(File folder) {
    // derby.log goes to the notebook folder rather than the working directory
    if (System.getProperty("derby.system.home") == null)
      System.setProperty("derby.system.home", folder.getAbsolutePath());
    // The database is the "notebook" sub-folder, and url names it by absolute path.
    dbDir = new File(folder, "notebook");
    url = "jdbc:derby:" + dbDir.getAbsolutePath();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    support.removePropertyChangeListener(listener);
  }

  @Override
  public StatusValue getStatus() {
    return status;
  }

  /**
   * PropertyChangeSupport skips events whose old and new values are equal and non-null, so
   * listeners hear only real changes.
   */
  private void setStatus(StatusValue newStatus) {
    StatusValue old = status;
    status = newStatus;
    support.firePropertyChange("status", old, newStatus);
  }

  /** A new connection to the store, in auto-commit mode; the caller closes it. */
  @Override
  public Connection getConnection() {
    try {
      // Opens a separate connection on each call, outside the shared conn and its lock, and turns
      // SQL errors into an unchecked IllegalStateException.
      return DriverManager.getConnection(url);
    } catch (SQLException e) {
      throw new IllegalStateException("Cannot connect to " + url, e);
    }
  }

  /**
   * Opens the store: creates it when there is none, runs the updaters an older one needs.
   */
  @Override
  public synchronized void init() throws NotebookDAOException {
    try {
      // A Derby database folder holds service.properties. If that file is missing, no database is
      // taken to exist yet, and create=true builds one.
      if (!new File(dbDir, "service.properties").exists()) {
        setStatus(StatusValue.CREATING);
        conn = DriverManager.getConnection(url + ";create=true");
        createSchema();
      } else {
        conn = DriverManager.getConnection(url);
        // Each probe maps by index to one updater. No LAST_HIDE_DATE selects v1.1 to 1.4, no
        // IS_ALARM_ON selects 1.4 to 1.5, and no PREFERENCES table selects 1.5 to 1.6. The names
        // are upper case because Derby stores unquoted identifiers that way in its metadata.
        boolean[] needed = { !hasColumn("NOTE", "LAST_HIDE_DATE"), !hasColumn("NOTE", "IS_ALARM_ON"),
            !hasTable("PREFERENCES") };
        if (needed[0] || needed[1] || needed[2])
          upgrade(needed);
        // Stores that lack the info table get it here even when no updater ran; after an upgrade
        // this check finds it already made.
        if (!hasTable("NOTEBOOKINFO"))
          execute("CREATE TABLE GLOBONOTE.NotebookInfo (NAME VARCHAR(100) NOT NULL PRIMARY KEY, VALUE LONG VARCHAR)");
      }
    } catch (SQLException e) {
      // On failure the status stays at CREATING or UPGRADING; INITIALIZED is set only after
      // everything above succeeds.
      throw new NotebookDAOException("Cannot open the notebook in " + dbDir, e);
    }
    setStatus(StatusValue.INITIALIZED);
  }

  /** The updaters the store needs, in order: v1.1 to 1.4, 1.4 to 1.5, 1.5 to 1.6. */
  private List<ConnectionBackedUpdater> updaters(boolean[] needed) {
    // The indexes of needed must match the probes in init. The updaters are built on the current
    // conn, which is why upgrade builds them again after it reconnects.
    List<ConnectionBackedUpdater> updaters = new ArrayList<ConnectionBackedUpdater>();
    if (needed[0]) updaters.add(new V1_1ToV1_4VersionUpdater(this, conn));
    if (needed[1]) updaters.add(new V1_4ToV1_5VersionUpdater(this, conn));
    if (needed[2]) updaters.add(new V1_5ToV1_6VersionUpdater(this, conn));
    return updaters;
  }

  private void upgrade(boolean[] needed) throws SQLException, NotebookDAOException {
    setStatus(StatusValue.UPGRADING);
    List<ConnectionBackedUpdater> updaters = updaters(needed);
    for (ConnectionBackedUpdater u : updaters) {
      // Every updater is asked before any of them runs. The first that needs the on-disk format
      // upgraded triggers a single reboot for all of them.
      if (u.isUpgradeDbVersionRequired()) {
        // a hard upgrade of the database files to this engine's version needs a fresh boot
        shutdownDatabase();
        // Booting with upgrade=true lets Derby upgrade the database files; conn now refers to this
        // new connection.
        conn = DriverManager.getConnection(url + ";upgrade=true");
        // The old list holds updaters bound to the closed connection, so it is rebuilt on the new
        // one.
        updaters = updaters(needed);
        break;
      }
    }
    // Updaters run in list order, so each later version sees the earlier changes. The first one
    // that returns false stops the rest.
    for (ConnectionBackedUpdater u : updaters) {
      logger.info("Running " + u.getClass().getSimpleName());
      if (!u.update()) {
        NotebookDAOException e = new NotebookDAOException("Failed to upgrade the notebook (" + u.getClass().getSimpleName() + ")");
        e.displayDialog = true;
        throw e;
      }
    }
    if (!hasTable("NOTEBOOKINFO"))
      execute("CREATE TABLE GLOBONOTE.NotebookInfo (NAME VARCHAR(100) NOT NULL PRIMARY KEY, VALUE LONG VARCHAR)");
  }

  /**
   * Runs only on a fresh database and builds every table and index in the latest layout, so no
   * updater follows it. The attribute columns take their width from maxAttributeSize at this
   * moment.
   */
  private void createSchema() throws SQLException {
    execute("CREATE SCHEMA GLOBONOTE");
    execute("CREATE TABLE GLOBONOTE.NoteGroup (ID INT NOT NULL PRIMARY KEY GENERATED BY DEFAULT AS IDENTITY, "
        + "NAME VARCHAR(50), PARENT_ID INT, ICON_ID INT, LAST_MODIFIED TIMESTAMP, PASSWORD_PROTECTED SMALLINT)");
    execute("CREATE TABLE GLOBONOTE.Note (ID INT NOT NULL PRIMARY KEY GENERATED BY DEFAULT AS IDENTITY, "
        + "DATE_CREATED TIMESTAMP, GROUP_ID INT, CONTENT CLOB(2M), ALWAYS_ON_TOP SMALLINT, "
        + "ROLL_UP_WHEN_LOSE_FOCUS SMALLINT, ROLL_DOWN_WHEN_HOVER SMALLINT, BORDER_COLOR VARCHAR(15), "
        + "TITLE_ATTRSET VARCHAR(" + maxAttributeSize + ") FOR BIT DATA, "
        + "BODY_ATTRSET VARCHAR(" + maxAttributeSize + ") FOR BIT DATA, BOUNDS VARCHAR(30), TITLE VARCHAR(50), "
        + "STATUS VARCHAR(8), LAST_MODIFIED TIMESTAMP, LOCKED SMALLINT, TITLE_SHOW_DATE SMALLINT, "
        + "BORDER_VISIBLE SMALLINT, TITLE_BAR_VISIBLE SMALLINT, GROUP_ICON_VISIBLE SMALLINT, "
        + "BODY_BACKGROUND LONG VARCHAR, TITLE_BACKGROUND LONG VARCHAR, LAST_HIDE_DATE TIMESTAMP, "
        + "LAST_SHOW_DATE TIMESTAMP, LAST_READ_DATE TIMESTAMP, READ_COUNT INT, CONTENT_LAST_MODIFIED TIMESTAMP, "
        + "PASSWORD_PROTECTED SMALLINT, NOTE_TYPE SMALLINT, DELETED_DATE TIMESTAMP, IS_ALARM_ON SMALLINT, "
        + "IS_SNOOZE_ON SMALLINT, SNOOZE_CONFIG VARCHAR(50), IS_AUTO_STOP_SNOOZE_ON SMALLINT, "
        + "AUTO_STOP_SNOOZE_COUNT SMALLINT, IS_ALARM_SOUND_ON SMALLINT, ALARM_SOUND_FILEPATH VARCHAR(1024), "
        + "IS_RECUR_ON SMALLINT, RECUR_CONFIG VARCHAR(100), IS_AUTO_STOP_RECUR_ON SMALLINT, "
        + "AUTO_STOP_RECUR_TIME TIMESTAMP, LAST_COMPLETED TIMESTAMP, NEXT_ALARM_TIME TIMESTAMP, "
        + "NEXT_SNOOZE_TIMEOUT TIMESTAMP, LAST_ALARM_TIME TIMESTAMP, SNOOZE_COUNT SMALLINT, "
        + "MISSED_ALARM_COUNT SMALLINT, FIRST_ALARM_TIME TIMESTAMP)");
    // These indexes cover alarm lookup by on-flag and next time, and ordering by last completion,
    // newest first.
    execute("create index GLOBONOTE.NOTEISALARMONANDNEXTALARMTIMEINDX on GLOBONOTE.Note (IS_ALARM_ON, NEXT_ALARM_TIME)");
    execute("create index GLOBONOTE.NOTELASTCOMPLETEDDESCINDX on GLOBONOTE.Note (LAST_COMPLETED DESC)");
    execute("create table GLOBONOTE.NoteExtraInfo (NOTE_ID INT NOT NULL, NAME VARCHAR(100) NOT NULL, "
        + "VALUE LONG VARCHAR, TYPE CHAR(1) NOT NULL, PRIMARY KEY(NOTE_ID, NAME))");
    execute("create index GLOBONOTE.NoteExtraInfoIndx on GLOBONOTE.NoteExtraInfo (NOTE_ID, TYPE)");
    execute("create table GLOBONOTE.NoteSearchIndex (NOTE_ID INT NOT NULL, FIELD VARCHAR(256) NOT NULL, INDEX CLOB(2M))");
    execute("create index GLOBONOTE.NoteSearchIndexIndx on GLOBONOTE.NoteSearchIndex (NOTE_ID)");
    execute("alter table GLOBONOTE.NoteSearchIndex ADD PRIMARY KEY (NOTE_ID, FIELD)");
    execute("create table GLOBONOTE.Preferences (NAME CHAR(50) NOT NULL, GRP CHAR(3) NOT NULL, "
        + "LAST_MODIFIED TIMESTAMP, STR_VALUE LONG VARCHAR, BOOL_VALUE SMALLINT, INT_VALUE INTEGER, PRIMARY KEY(NAME, GRP))");
    execute("CREATE TABLE GLOBONOTE.NotebookInfo (NAME VARCHAR(100) NOT NULL PRIMARY KEY, VALUE LONG VARCHAR)");
  }

  /**
   * Runs one statement on the shared conn and closes it even when execution throws.
   */
  private void execute(String sql) throws SQLException {
    Statement st = conn.createStatement();
    try {
      st.execute(sql);
    } finally {
      SqlLoader.closeStatement(st);
    }
  }

  private boolean hasTable(String table) throws SQLException {
    // The table and column names are LIKE patterns, so an underscore matches any single character.
    // Any matching row means the table or column exists.
    ResultSet rs = conn.getMetaData().getTables(null, "GLOBONOTE", table, null);
    try {
      return rs.next();
    } finally {
      SqlLoader.closeResultSet(rs);
    }
  }

  private boolean hasColumn(String table, String column) throws SQLException {
    ResultSet rs = conn.getMetaData().getColumns(null, "GLOBONOTE", table, column);
    try {
      return rs.next();
    } finally {
      SqlLoader.closeResultSet(rs);
    }
  }

  @Override
  public synchronized void start() throws NotebookDAOException {
    // start only checks that init opened the connection and then announces READY.
    if (conn == null) throw new NotebookDAOException("The notebook is not open");
    setStatus(StatusValue.READY);
  }

  @Override
  public synchronized void shutdown() throws NotebookDAOException {
    // After this, start throws until init opens a new connection.
    SqlLoader.closeConnection(conn);
    conn = null;
    shutdownDatabase();
  }

  /** Closes the database; Derby reports a clean shutdown as SQL state 08006. */
  private void shutdownDatabase() {
    try {
      SqlLoader.closeConnection(conn);
      // Shutting down by URL stops the whole database, which also ends the connections handed out
      // by getConnection.
      DriverManager.getConnection(url + ";shutdown=true");
    } catch (SQLException e) {
      // Other SQL errors are only logged, so shutdown and upgrade carry on past them.
      if (!"08006".equals(e.getSQLState())) logger.warn("Notebook shutdown failed", e);
    }
  }

  // ---- info store

  @Override
  public synchronized String getInfo(String key) {
    PreparedStatement ps = null;
    try {
      // A missing key and a read error both return null.
      ps = conn.prepareStatement("SELECT VALUE FROM GLOBONOTE.NotebookInfo WHERE NAME = ?");
      ps.setString(1, key);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } catch (SQLException e) {
      logger.error("Cannot read info " + key, e);
      return null;
    } finally {
      SqlLoader.closeStatement(ps);
    }
  }

  @Override
  public synchronized void putInfo(String key, String value) {
    PreparedStatement ps = null;
    try {
      // Works as an upsert. The UPDATE reports how many rows it changed, and only zero rows leads
      // to the INSERT. Errors are logged, not thrown, so the caller never sees a failed save.
      ps = conn.prepareStatement("UPDATE GLOBONOTE.NotebookInfo SET VALUE = ? WHERE NAME = ?");
      ps.setString(1, value);
      ps.setString(2, key);
      if (ps.executeUpdate() == 0) {
        // The first statement is closed before ps is reassigned, because finally closes only the
        // last one.
        ps.close();
        ps = conn.prepareStatement("INSERT INTO GLOBONOTE.NotebookInfo (VALUE, NAME) VALUES (?, ?)");
        ps.setString(1, value);
        ps.setString(2, key);
        ps.executeUpdate();
      }
    } catch (SQLException e) {
      logger.error("Cannot save info " + key, e);
    } finally {
      SqlLoader.closeStatement(ps);
    }
  }

  // ---- groups

  @Override
  public synchronized Map<Integer, Group> listGroups() {
    Hashtable<Integer, Group> groups = new Hashtable<Integer, Group>();
    Group root = Group.getRoot();
    // The root's current children are detached first, walking a copy of the child list, and the
    // rows read below are then attached to it.
    for (Group g : new ArrayList<Group>(root.children())) g.setParent(null);
    groups.put(root.getId(), root);
    // The root is no row of NoteGroup: its password protection is kept in NotebookInfo.
    root.setPasswordProtected(Boolean.parseBoolean(getInfo("Group.passwordProtected." + root.getId())));
    Hashtable<Group, Integer> parents = new Hashtable<Group, Integer>();
    Statement st = null;
    try {
      st = conn.createStatement();
      // This first pass only records each group's parent id. Links are made after every row is
      // read, so a parent with a higher ID than its child still resolves.
      ResultSet rs = st.executeQuery("SELECT ID, NAME, PARENT_ID, PASSWORD_PROTECTED FROM GLOBONOTE.NoteGroup ORDER BY ID");
      while (rs.next()) {
        Group g = new Group();
        g.setId(rs.getInt(1));
        g.setName(rs.getString(2));
        // getInt gives 0 for a NULL PARENT_ID, and that id is then resolved like any other in the
        // linking loop.
        parents.put(g, rs.getInt(3));
        g.setPasswordProtected(rs.getBoolean(4));
        groups.put(g.getId(), g);
      }
      rs.close();
      rs = st.executeQuery("SELECT NAME, VALUE FROM GLOBONOTE.NotebookInfo WHERE NAME LIKE 'Group.imgSrc.%'");
      while (rs.next()) {
        // Keys have the form Group.imgSrc.<id>. The prefix is 13 characters, so substring(13)
        // leaves the id, and ids with no loaded group are skipped.
        Group g = groups.get(Integer.valueOf(rs.getString(1).substring(13)));
        if (g != null) g.setImgSrc(rs.getString(2));
      }
    } catch (SQLException e) {
      // After a read error the map keeps whatever was loaded so far, including the root.
      logger.error("Cannot list groups", e);
    } finally {
      SqlLoader.closeStatement(st);
    }
    for (Map.Entry<Group, Integer> e : parents.entrySet()) {
      Group parent = groups.get(e.getValue());
      // An unknown parent id, or a group that names itself as parent, falls back to the root.
      e.getKey().setParent(parent == null || parent == e.getKey() ? root : parent);
    }
    return groups;
  }

  @Override
  public synchronized void add(Group group) throws NotebookDAOException {
    PreparedStatement ps = null;
    try {
      // ICON_ID is always written as 0; saveImgSrc keeps the group's image in NotebookInfo.
      ps = conn.prepareStatement("INSERT INTO GLOBONOTE.NoteGroup (NAME, PARENT_ID, ICON_ID, LAST_MODIFIED, "
          + "PASSWORD_PROTECTED) VALUES (?, ?, 0, ?, ?)", Statement.RETURN_GENERATED_KEYS);
      setGroup(ps, group);
      ps.executeUpdate();
      ResultSet keys = ps.getGeneratedKeys();
      // The group gets its generated id before saveImgSrc runs, because saveImgSrc keys its info
      // row by that id.
      keys.next();
      group.setId(keys.getInt(1));
      saveImgSrc(group);
    } catch (SQLException e) {
      throw new NotebookDAOException("Cannot add group " + group.getName(), e);
    } finally {
      SqlLoader.closeStatement(ps);
    }
  }

  @Override
  public synchronized void update(Group group) throws NotebookDAOException {
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement("UPDATE GLOBONOTE.NoteGroup SET NAME = ?, PARENT_ID = ?, LAST_MODIFIED = ?, "
          + "PASSWORD_PROTECTED = ? WHERE ID = ?");
      setGroup(ps, group);
      ps.setInt(5, group.getId());
      ps.executeUpdate();
      saveImgSrc(group);
      // This applies only to the root; listGroups reads this key back for it.
      if (group == Group.getRoot())
        putInfo("Group.passwordProtected." + group.getId(), String.valueOf(group.isPasswordProtected()));
    } catch (SQLException e) {
      throw new NotebookDAOException("Cannot update group " + group.getName(), e);
    } finally {
      SqlLoader.closeStatement(ps);
    }
  }

  /**
   * Binds the four parameters that the group INSERT and UPDATE share: the name cut to the
   * 50-character column, the parent id (a null parent is stored as the root's id), the current
   * time and the password flag. The UPDATE binds its ID as the fifth.
   */
  private static void setGroup(PreparedStatement ps, Group group) throws SQLException {
    ps.setString(1, cut(group.getName(), 50));
    ps.setInt(2, group.getParent() == null ? Group.getRoot().getId() : group.getParent().getId());
    ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
    ps.setBoolean(4, group.isPasswordProtected());
  }

  private void saveImgSrc(Group group) {
    // Writes only when there is an image or an earlier entry. A group that never had an image gets
    // no row, while clearing an image overwrites its row with a null value.
    if (group.getImgSrc() != null || getInfo("Group.imgSrc." + group.getId()) != null)
      putInfo("Group.imgSrc." + group.getId(), group.getImgSrc());
  }

  @Override
  public synchronized void delete(Group group) {
    PreparedStatement ps = null;
    try {
      // Removes the group row and its image entry as two auto-commit statements, logging errors
      // instead of throwing. Groups and notes still pointing at this id fall back to the root when
      // listGroups and readDescriptor load them.
      ps = conn.prepareStatement("DELETE FROM GLOBONOTE.NoteGroup WHERE ID = ?");
      ps.setInt(1, group.getId());
      ps.executeUpdate();
      ps.close();
      ps = conn.prepareStatement("DELETE FROM GLOBONOTE.NotebookInfo WHERE NAME = ?");
      ps.setString(1, "Group.imgSrc." + group.getId());
      ps.executeUpdate();
    } catch (SQLException e) {
      logger.error("Cannot delete group " + group.getId(), e);
    } finally {
      SqlLoader.closeStatement(ps);
    }
  }

  // ---- notes

  @Override
  public synchronized Collection<NoteDescriptor> listNoteDescriptors(Hashtable<Integer, Group> groups) {
    // The id map lets the attribute pass find descriptors, while the list keeps the ID order of
    // the query.
    Hashtable<Integer, NoteDescriptor> notes = new Hashtable<Integer, NoteDescriptor>();
    ArrayList<NoteDescriptor> list = new ArrayList<NoteDescriptor>();
    Statement st = null;
    try {
      st = conn.createStatement();
      ResultSet rs = st.executeQuery("SELECT ID, " + DESCRIPTOR_COLUMNS + " FROM GLOBONOTE.Note ORDER BY ID");
      while (rs.next()) {
        NoteDescriptor d = new NoteDescriptor();
        d.setId(rs.getInt(1));
        readDescriptor(rs, d, groups);
        notes.put(d.getId(), d);
        list.add(d);
      }
      rs.close();
      // Attribute rows whose note id has no loaded descriptor are skipped.
      rs = st.executeQuery("SELECT NOTE_ID, NAME, VALUE FROM GLOBONOTE.NoteExtraInfo WHERE TYPE = 'A'");
      while (rs.next()) {
        NoteDescriptor d = notes.get(rs.getInt(1));
        if (d != null) {
          // Each attribute is set inside setIgnoreLastModified(true/false), the same way
          // readDescriptor loads the columns.
          d.setIgnoreLastModified(true);
          d.setAttribute(rs.getString(2), rs.getString(3));
          d.setIgnoreLastModified(false);
        }
      }
    } catch (SQLException e) {
      logger.error("Cannot list notes", e);
    } finally {
      SqlLoader.closeStatement(st);
    }
    return list;
  }

  /**
   * Reads columns 2 onward in DESCRIPTOR_COLUMNS order, column 1 being ID, so the index i reaches
   * 32 at FIRST_ALARM_TIME.
   */
  private static void readDescriptor(ResultSet rs, NoteDescriptor d, Map<Integer, Group> groups) throws SQLException {
    int i = 2;
    d.setIgnoreLastModified(true);
    d.setDateCreated(rs.getTimestamp(i++));
    Group group = groups.get(rs.getInt(i++));
    // An unknown group id, including the 0 that getInt gives for NULL, puts the note in the root.
    d.setGroup(group == null ? Group.getRoot() : group);
    d.setTitle(rs.getString(i++));
    String status = rs.getString(i++);
    // A NULL status means HIDE. Otherwise the trimmed text must be a Status constant name, or
    // valueOf throws IllegalArgumentException, which is not an SQLException.
    d.setStatus(status == null ? NoteDescriptor.Status.HIDE : NoteDescriptor.Status.valueOf(status.trim()));
    // Read here in column order but applied last, after every other setter, so the stored value is
    // the one left on the descriptor.
    Timestamp lastModified = rs.getTimestamp(i++);
    d.setLocked(rs.getBoolean(i++));
    d.setLastHideDate(rs.getTimestamp(i++));
    d.setLastShowDate(rs.getTimestamp(i++));
    d.setLastReadDate(rs.getTimestamp(i++));
    d.setReadCount(rs.getInt(i++));
    d.setContentModifiedDate(rs.getTimestamp(i++), false);
    d.setPasswordProtected(rs.getBoolean(i++));
    d.setNoteType(rs.getShort(i++));
    d.setLastCompleted(rs.getTimestamp(i++));
    AlarmInfo a = new AlarmInfo();
    a.setAlarmOn(rs.getBoolean(i++));
    a.setSnoozeOn(rs.getBoolean(i++));
    a.setSnoozeConfig(rs.getString(i++));
    a.setAutoStopSnoozeOn(rs.getBoolean(i++));
    a.setAutoStopSnoozeCount(rs.getShort(i++));
    a.setAlarmSoundOn(rs.getBoolean(i++));
    a.setAlarmSoundFile(rs.getString(i++));
    a.setRecurOn(rs.getBoolean(i++));
    a.setRecurConfig(rs.getString(i++));
    a.setAutoStopRecurOn(rs.getBoolean(i++));
    a.setAutoStopRecurTime(rs.getTimestamp(i++));
    a.setNextAlarmTime(rs.getTimestamp(i++));
    a.setNextSnoozeTime(rs.getTimestamp(i++));
    a.setLastAlarmTime(rs.getTimestamp(i++));
    a.setSnoozeCount(rs.getShort(i++));
    a.setMissedAlarmCount(rs.getShort(i++));
    a.setFirstAlarmTime(rs.getTimestamp(i++));
    d.setAlarmInfo(a);
    d.setLastModified(lastModified);
    d.setIgnoreLastModified(false);
  }

  /** Binds the descriptor columns from the given index on; returns the next index. */
  private static int setDescriptor(PreparedStatement ps, int i, NoteDescriptor d) throws SQLException {
    // The bind order mirrors readDescriptor one to one. Starting at i = 1 this returns 32;
    // starting at 2, after an ID, it returns 33.
    ps.setTimestamp(i++, ts(d.getDateCreated()));
    ps.setInt(i++, d.getGroup() == null ? Group.getRoot().getId() : d.getGroup().getId());
    ps.setString(i++, cut(d.getTitle(), 50));
    ps.setString(i++, d.getStatus() == null ? null : d.getStatus().name());
    ps.setTimestamp(i++, ts(d.getLastModified()));
    ps.setBoolean(i++, d.isLocked());
    ps.setTimestamp(i++, ts(d.getLastHideDate()));
    ps.setTimestamp(i++, ts(d.getLastShowDate()));
    ps.setTimestamp(i++, ts(d.getLastReadDate()));
    ps.setInt(i++, d.getReadCount());
    ps.setTimestamp(i++, ts(d.getContentModifiedDate()));
    ps.setBoolean(i++, d.isPasswordProtected());
    ps.setShort(i++, d.getNoteType());
    ps.setTimestamp(i++, ts(d.getLastCompleted()));
    // A descriptor without alarm info is saved with the values of a new AlarmInfo.
    AlarmInfo a = d.getAlarmInfo() == null ? new AlarmInfo() : d.getAlarmInfo();
    ps.setBoolean(i++, a.isAlarmOn());
    ps.setBoolean(i++, a.isSnoozeOn());
    ps.setString(i++, a.getSnoozeConfig());
    ps.setBoolean(i++, a.isAutoStopSnoozeOn());
    ps.setShort(i++, a.getAutoStopSnoozeCount());
    ps.setBoolean(i++, a.isAlarmSoundOn());
    ps.setString(i++, a.getAlarmSoundFile());
    ps.setBoolean(i++, a.isRecurOn());
    ps.setString(i++, a.getRecurConfig());
    ps.setBoolean(i++, a.isAutoStopRecurOn());
    ps.setTimestamp(i++, ts(a.getAutoStopRecurTime()));
    ps.setTimestamp(i++, ts(a.getNextAlarmTime()));
    ps.setTimestamp(i++, ts(a.getNextSnoozeTime()));
    ps.setTimestamp(i++, ts(a.getLastAlarmTime()));
    ps.setShort(i++, a.getSnoozeCount());
    ps.setShort(i++, a.getMissedAlarmCount());
    ps.setTimestamp(i++, ts(a.getFirstAlarmTime()));
    return i;
  }

  /** Binds the look and content columns from the given index on; returns the next index. */
  private static int setPreference(PreparedStatement ps, int i, Note note) throws SQLException {
    NotePreference p = note.getPreference();
    ps.setBoolean(i++, p.isAlwaysOnTop());
    ps.setBoolean(i++, p.isRollUpWhenLoseFocus());
    ps.setBoolean(i++, p.isRollDownWhenHover());
    // Colour and bounds are stored as text through DataConverter, and null stays NULL. The two
    // attribute sets are stored as bytes in columns that are maxAttributeSize wide.
    ps.setString(i++, p.getBorderColor() == null ? null : DataConverter.formatColor(p.getBorderColor()));
    ps.setBytes(i++, DataConverter.serializeAttributes(p.getTitleAttributeSet()));
    ps.setBytes(i++, DataConverter.serializeAttributes(p.getBodyAttributeSet()));
    ps.setString(i++, p.getBounds() == null ? null : DataConverter.formatRectangle(p.getBounds()));
    ps.setBoolean(i++, p.isDateCreatedVisible());
    ps.setBoolean(i++, p.isBorderVisible());
    ps.setBoolean(i++, p.isTitleBarVisible());
    ps.setBoolean(i++, p.isGroupIconVisible());
    ps.setString(i++, p.getBodyBackground());
    ps.setString(i++, p.getTitleBackground());
    ps.setString(i++, note.getContent());
    return i;
  }

  /**
   * Returns n comma-separated question marks; for example, 3 gives "?, ?, ?". Any n below 2 gives
   * a single "?".
   */
  private static String placeholders(int n) {
    StringBuilder sb = new StringBuilder("?");
    for (int i = 1; i < n; i++) sb.append(", ?");
    return sb.toString();
  }

  private static String assignments(String columns) {
    // Turns each name in a column list into an assignment; for example, "TITLE, STATUS" becomes
    // "TITLE = ?, STATUS = ?". Each comma stays after its name, and the following space is kept.
    return columns.replaceAll("(\\w+)(,|$)", "$1 = ?$2");
  }

  @Override
  public synchronized Note getNote(NoteDescriptor descriptor) {
    PreparedStatement ps = null;
    try {
      // Reads only the look and content columns; the descriptor passed in already holds the rest
      // and becomes the note's descriptor.
      ps = conn.prepareStatement("SELECT " + PREFERENCE_COLUMNS + " FROM GLOBONOTE.Note WHERE ID = ?");
      ps.setInt(1, descriptor.getId());
      ResultSet rs = ps.executeQuery();
      // Returns null when no row has this id, and also on any SQL error below.
      if (!rs.next()) return null;
      Note note = new Note(descriptor);
      NotePreference p = note.getPreference();
      // Resets the note's preference to a new NotePreference's values before the row is applied.
      p.copy(new NotePreference());
      p.setIgnoreLastModified(true);
      int i = 1;
      p.setAlwaysOnTop(rs.getBoolean(i++));
      p.setRollUpWhenLoseFocus(rs.getBoolean(i++));
      p.setRollDownWhenHover(rs.getBoolean(i++));
      String s = rs.getString(i++);
      // A NULL border colour or NULL bounds leaves the reset value in place instead of being
      // parsed.
      if (s != null) p.setBorderColor(DataConverter.parseColor(s));
      p.setTitleAttributeSet(DataConverter.deserializeAttributes(rs.getBytes(i++)));
      p.setBodyAttributeSet(DataConverter.deserializeAttributes(rs.getBytes(i++)));
      s = rs.getString(i++);
      if (s != null) p.setBounds(DataConverter.parseRectangle(s));
      p.setDateCreatedVisible(rs.getBoolean(i++));
      p.setBorderVisible(rs.getBoolean(i++));
      p.setTitleBarVisible(rs.getBoolean(i++));
      p.setGroupIconVisible(rs.getBoolean(i++));
      p.setBodyBackground(rs.getString(i++));
      p.setTitleBackground(rs.getString(i++));
      note.setContent(rs.getString(i++));
      rs.close();
      // ps is closed before it is reused for the type 'P' rows, because finally closes only the
      // last statement.
      ps.close();
      ps = conn.prepareStatement("SELECT NAME, VALUE FROM GLOBONOTE.NoteExtraInfo WHERE NOTE_ID = ? AND TYPE = 'P'");
      ps.setInt(1, descriptor.getId());
      rs = ps.executeQuery();
      while (rs.next()) p.setExtraPreference(rs.getString(1), rs.getString(2));
      p.setIgnoreLastModified(false);
      return note;
    } catch (SQLException e) {
      logger.error("Cannot read note " + descriptor.getId(), e);
      return null;
    } finally {
      SqlLoader.closeStatement(ps);
    }
  }

  @Override
  public synchronized int getNoteCount(int groupId, GroupAggregateType type) {
    // Any type other than HIDDEN_ONLY or VISIBLE_ONLY counts every note of the group. STATUS is
    // compared with the stored enum name.
    String sql = "SELECT COUNT(*) FROM GLOBONOTE.Note WHERE GROUP_ID = ?";
    if (type == GroupAggregateType.HIDDEN_ONLY) sql += " AND STATUS = 'HIDE'";
    else if (type == GroupAggregateType.VISIBLE_ONLY) sql += " AND STATUS <> 'HIDE'";
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement(sql);
      ps.setInt(1, groupId);
      ResultSet rs = ps.executeQuery();
      rs.next();
      return rs.getInt(1);
    } catch (SQLException e) {
      logger.error("Cannot count notes of group " + groupId, e);
      // A failed count returns 0.
      return 0;
    } finally {
      SqlLoader.closeStatement(ps);
    }
  }

  /**
   * Inserts the note. A note without an id gets a new one; a note that has one (a deleted note
   * put back) keeps it.
   */
  @Override
  public synchronized void add(Note note) throws NotebookDAOException {
    NoteDescriptor d = note.getDescriptor();
    // A missing creation date becomes now, and a missing last-modified date takes the creation
    // date, so both columns get a value.
    if (d.getDateCreated() == null) d.setDateCreated(new Date());
    if (d.getLastModified() == null) d.setLastModified(d.getDateCreated());
    // An id above 0 is written into the identity column as given, which GENERATED BY DEFAULT
    // allows. With 0 or below, Derby picks the id.
    boolean keepId = d.getId() > 0;
    PreparedStatement ps = null;
    try {
      // The note row and both kinds of extra info commit together or not at all, and finally
      // restores auto-commit either way.
      conn.setAutoCommit(false);
      // With keepId, the ID column and its placeholder come first. For example, ID binds at 1, the
      // descriptor columns at 2 to 32 and the preference columns at 33 to 46; without keepId they
      // start at 1.
      ps = conn.prepareStatement("INSERT INTO GLOBONOTE.Note (" + (keepId ? "ID, " : "") + DESCRIPTOR_COLUMNS
          + ", " + PREFERENCE_COLUMNS + ") VALUES (" + (keepId ? "?, " : "")
          + placeholders(DESCRIPTOR_COLUMN_COUNT + PREFERENCE_COLUMN_COUNT) + ")", Statement.RETURN_GENERATED_KEYS);
      int i = 1;
      if (keepId) ps.setInt(i++, d.getId());
      // setDescriptor returns the next free index, and setPreference continues from it.
      setPreference(ps, setDescriptor(ps, i, d), note);
      ps.executeUpdate();
      if (!keepId) {
        ResultSet keys = ps.getGeneratedKeys();
        keys.next();
        // The generated key is read only for a new id. The descriptor then carries it into the
        // extra info rows below and into later updates.
        d.setId(keys.getInt(1));
      }
      // Attributes are passed with the descriptor and extra preferences with the preference;
      // saveExtraInfo reads whichever of the two is non-null.
      saveExtraInfo(d.getId(), 'A', d.getAttributeKeys(), d, null);
      saveExtraInfo(d.getId(), 'P', note.getPreference().getExtraPreferenceKeys(), null, note.getPreference());
      conn.commit();
    } catch (SQLException e) {
      SqlLoader.rollback(conn);
      throw new NotebookDAOException("Cannot add note " + d.getId(), e);
    } finally {
      SqlLoader.closeStatement(ps);
      autoCommit();
    }
  }

  @Override
  public synchronized void update(Note note) throws NotebookDAOException {
    update(note.getDescriptor(), note);
  }

  @Override
  public synchronized void update(NoteDescriptor d) throws NotebookDAOException {
    update(d, null);
  }

  /** Saves the descriptor, and with a note its preference too. */
  private void update(NoteDescriptor d, Note note) throws NotebookDAOException {
    PreparedStatement ps = null;
    try {
      conn.setAutoCommit(false);
      // Without a note only the descriptor columns are set. For example, the descriptor binds 1 to
      // 31 and ID goes to 32; with a note, the preference binds 32 to 45 and ID goes to 46.
      ps = conn.prepareStatement("UPDATE GLOBONOTE.Note SET " + assignments(DESCRIPTOR_COLUMNS)
          + (note != null ? ", " + assignments(PREFERENCE_COLUMNS) : "") + " WHERE ID = ?");
      int i = setDescriptor(ps, 1, d);
      ps.setInt(note != null ? setPreference(ps, i, note) : i, d.getId());
      ps.executeUpdate();
      // Attribute rows are rewritten on every update, extra preference rows only when a full note
      // is saved.
      saveExtraInfo(d.getId(), 'A', d.getAttributeKeys(), d, null);
      if (note != null)
        saveExtraInfo(d.getId(), 'P', note.getPreference().getExtraPreferenceKeys(), null, note.getPreference());
      conn.commit();
    } catch (SQLException e) {
      SqlLoader.rollback(conn);
      throw new NotebookDAOException("Cannot update note " + d.getId(), e);
    } finally {
      SqlLoader.closeStatement(ps);
      autoCommit();
    }
  }

  /** Replaces the note's extra info rows of one type (descriptor attributes or extra preferences). */
  private void saveExtraInfo(int noteId, char type, String[] keys, NoteDescriptor d, NotePreference p)
      throws SQLException {
    // Replaces instead of merging: all rows of this note and type are deleted first, so a dropped
    // key disappears and an empty key array just clears the type. The statements run inside the
    // caller's transaction.
    PreparedStatement ps = conn.prepareStatement("DELETE FROM GLOBONOTE.NoteExtraInfo WHERE NOTE_ID = ? AND TYPE = ?");
    try {
      ps.setInt(1, noteId);
      ps.setString(2, String.valueOf(type));
      ps.executeUpdate();
      ps.close();
      ps = conn.prepareStatement("INSERT INTO GLOBONOTE.NoteExtraInfo (NOTE_ID, NAME, VALUE, TYPE) VALUES (?, ?, ?, ?)");
      for (String key : keys) {
        ps.setInt(1, noteId);
        ps.setString(2, key);
        // With d non-null the value is the attribute string; otherwise it comes from p's extra
        // preferences.
        ps.setString(3, d != null ? d.getAttributeInString(key) : p.getExtraPreference(key));
        ps.setString(4, String.valueOf(type));
        ps.executeUpdate();
      }
    } finally {
      SqlLoader.closeStatement(ps);
    }
  }

  /**
   * Puts the shared connection back into auto-commit, which the other methods rely on because they
   * never call commit.
   */
  private void autoCommit() {
    try {
      conn.setAutoCommit(true);
    } catch (SQLException e) {
      logger.error("Failed to set auto commit to true", e);
    }
  }

  @Override
  public void delete(Note note) {
    // Not synchronized itself; the overload it delegates to takes the lock.
    delete(note.getDescriptor());
  }

  @Override
  public synchronized void delete(NoteDescriptor descriptor) {
    PreparedStatement ps = null;
    try {
      // Extra info is deleted before the note row, each statement committing on its own; errors
      // are logged, not thrown.
      ps = conn.prepareStatement("DELETE FROM GLOBONOTE.NoteExtraInfo WHERE NOTE_ID = ?");
      ps.setInt(1, descriptor.getId());
      ps.executeUpdate();
      ps.close();
      ps = conn.prepareStatement("DELETE FROM GLOBONOTE.Note WHERE ID = ?");
      ps.setInt(1, descriptor.getId());
      ps.executeUpdate();
    } catch (SQLException e) {
      logger.error("Cannot delete note " + descriptor.getId(), e);
    } finally {
      SqlLoader.closeStatement(ps);
    }
  }

  private static Timestamp ts(Date date) {
    // Keeps null as null, so nullable date columns store SQL NULL.
    return date == null ? null : new Timestamp(date.getTime());
  }

  private static String cut(String s, int max) {
    // Truncates to at most max characters; for example, a 60-character title keeps its first 50.
    // Null and shorter strings pass unchanged.
    return s != null && s.length() > max ? s.substring(0, max) : s;
  }
}
