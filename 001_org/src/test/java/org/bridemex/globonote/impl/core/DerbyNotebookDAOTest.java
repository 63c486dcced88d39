/*
 * Runs DerbyNotebookDAO against a fresh Derby folder for each test. open() builds a new DAO,
 * records each status value it reports and calls start() when INITIALIZED arrives, as the start-up
 * code does. Tests add, list, update and delete groups and notes, then shut down and open again to
 * show what the store keeps. One test first builds an older schema with plain JDBC to drive the
 * upgrade. Group.getRoot() is a shared object, so the test that changes it sets it back.
 */
package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.bridemex.globonote.core.GroupAggregateType;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAO.StatusValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DerbyNotebookDAOTest {

  /**
   * Temporary folder holding this test's store and Derby log.
   */
  private File folder;
  private DerbyNotebookDAO dao;
  /**
   * Status values in the order the DAO reported them; open() empties it first.
   */
  private final List<Object> events = new ArrayList<Object>();

  static {
    // the v1.6 updater moves and removes user preferences; keep the real ones out of reach
    try {
      System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Before
  public void setUp() throws Exception {
    folder = Files.createTempDirectory("notebook").toFile();
    // Sends Derby's log file into the test folder.
    System.setProperty("derby.stream.error.file", new File(folder, "derby.log").getPath());
  }

  @After
  public void tearDown() throws Exception {
    // Only the last instance opened is shut down here; tests that reopen shut down the earlier one
    // themselves.
    if (dao != null) dao.shutdown();
  }

  /** Opens the store the way the start-up code does: start() when INITIALIZED. */
  private DerbyNotebookDAO open() throws Exception {
    events.clear();
    dao = new DerbyNotebookDAO(folder.getPath());
    // The listener records every new value and starts the DAO as soon as it is INITIALIZED, so
    // READY follows within init().
    dao.addPropertyChangeListener(e -> {
      events.add(e.getNewValue());
      if (e.getNewValue() == StatusValue.INITIALIZED) {
        try {
          ((NotebookDAO) e.getSource()).start();
        } catch (Exception ex) {
          // The lambda cannot throw a checked exception, so start()'s failure is rethrown
          // unchecked and breaks the test.
          throw new IllegalStateException(ex);
        }
      }
    });
    // init() drives the whole status sequence recorded above.
    dao.init();
    return dao;
  }

  /**
   * Linear search by id; null shows the note is absent, as after a delete.
   */
  private static NoteDescriptor find(Collection<NoteDescriptor> notes, int id) {
    for (NoteDescriptor d : notes)
      if (d.getId() == id) return d;
    return null;
  }

  @Test
  public void freshStoreIsCreatedAndReadBackByTheNextInstance() throws Exception {
    open();
    // An empty folder gives CREATING before INITIALIZED and READY.
    assertEquals(Arrays.asList(StatusValue.CREATING, StatusValue.INITIALIZED, StatusValue.READY), events);
    Group work = new Group();
    work.setName("Work");
    work.setParent(Group.getRoot());
    // add() gives the group its id, which later lookups use.
    dao.add(work);
    Note note = new Note(new NoteDescriptor(true));
    note.getDescriptor().setTitle("Shopping");
    note.getDescriptor().setGroup(work);
    note.getDescriptor().getAlarmInfo().setAlarmOn(true);
    note.getPreference().setExtraPreference("Note.transparency", 0.8f);
    note.setContent("<p>milk</p>");
    dao.add(note);
    // Shut down so the next open must read everything back from disk.
    dao.shutdown();

    open();
    // The store now exists, so CREATING is not reported.
    assertEquals(Arrays.asList(StatusValue.INITIALIZED, StatusValue.READY), events);
    // listNoteDescriptors takes this group table and links each descriptor to the same Group
    // object, as the assertSame below shows.
    Hashtable<Integer, Group> groups = new Hashtable<Integer, Group>(dao.listGroups());
    assertEquals("Work", groups.get(work.getId()).getName());
    NoteDescriptor d = find(dao.listNoteDescriptors(groups), note.getDescriptor().getId());
    assertEquals("Shopping", d.getTitle());
    assertSame(groups.get(work.getId()), d.getGroup());
    assertTrue(d.getAlarmInfo().isAlarmOn());
    Note read = dao.getNote(d);
    assertEquals("<p>milk</p>", read.getContent());
    // The float extra preference survives the reopen; 1 is only the fallback.
    assertEquals(0.8f, read.getPreference().getExtraPreferenceInFloat("Note.transparency", 1), 0);
  }

  @Test
  public void notesAndGroupsAreAddedListedUpdatedAndDeleted() throws Exception {
    open();
    Group parent = new Group();
    parent.setName("Home");
    parent.setParent(Group.getRoot());
    dao.add(parent);
    Group child = new Group();
    child.setName("Garden");
    child.setParent(parent);
    dao.add(child);
    // Each group gets its own positive id on add.
    assertTrue(child.getId() > 0 && child.getId() != parent.getId());

    Note note = new Note(new NoteDescriptor());
    note.getDescriptor().setGroup(child);
    note.getDescriptor().setAttribute("Alarm.alarm", "y:03.15.2010 9:05");
    note.setContent("seeds");
    dao.add(note);
    int id = note.getDescriptor().getId();
    assertTrue(id > 0);

    Hashtable<Integer, Group> groups = new Hashtable<Integer, Group>(dao.listGroups());
    assertSame(groups.get(parent.getId()), groups.get(child.getId()).getParent());
    assertSame(Group.getRoot(), groups.get(parent.getId()).getParent());
    NoteDescriptor d = find(dao.listNoteDescriptors(groups), id);
    assertSame(groups.get(child.getId()), d.getGroup());
    assertEquals("y:03.15.2010 9:05", d.getAttributeInString("Alarm.alarm"));
    // The note is not hidden yet, so it counts under BOTH but not under HIDDEN_ONLY.
    assertEquals(1, dao.getNoteCount(child.getId(), GroupAggregateType.BOTH));
    assertEquals(0, dao.getNoteCount(child.getId(), GroupAggregateType.HIDDEN_ONLY));

    Note loaded = dao.getNote(d);
    loaded.setContent("seeds and bulbs");
    // The status is set on the descriptor before update(loaded) and the title after it, followed
    // by update(d); both changes and the new content are read back.
    d.setStatus(NoteDescriptor.Status.HIDE);
    dao.update(loaded);
    d.setTitle("Garden list");
    dao.update(d);
    NoteDescriptor again = find(dao.listNoteDescriptors(groups), id);
    assertEquals("Garden list", again.getTitle());
    assertEquals(NoteDescriptor.Status.HIDE, again.getStatus());
    assertEquals("seeds and bulbs", dao.getNote(again).getContent());

    // delete, then undo: the note comes back under its id
    dao.delete(loaded);
    assertNull(find(dao.listNoteDescriptors(groups), id));
    dao.add(loaded);
    // The restored note keeps its old id.
    assertEquals(id, loaded.getDescriptor().getId());
    assertEquals("seeds and bulbs", dao.getNote(find(dao.listNoteDescriptors(groups), id)).getContent());
    Note other = new Note(new NoteDescriptor());
    dao.add(other);
    // A note added later still gets an id above the restored one.
    assertTrue(other.getDescriptor().getId() > id);

    child.setName("Yard");
    dao.update(child);
    // Deleting the parent leaves the child, which is then listed directly under the root.
    dao.delete(parent);
    groups = new Hashtable<Integer, Group>(dao.listGroups());
    assertFalse(groups.containsKey(parent.getId()));
    assertEquals("Yard", groups.get(child.getId()).getName());
    assertSame(Group.getRoot(), groups.get(child.getId()).getParent());
  }

  @Test
  public void infoStoreReturnsNullForMissingKeyAndKeepsTheLastValue() throws Exception {
    open();
    // A missing key gives null, and a second put replaces the first value.
    assertNull(dao.getInfo("noteCreatedCount"));
    dao.putInfo("noteCreatedCount", "1");
    dao.putInfo("noteCreatedCount", "2");
    assertEquals("2", dao.getInfo("noteCreatedCount"));
  }

  @Test
  public void currentStoreWithoutInfoTableKeepsInfoAfterReopen() throws Exception {
    open();
    // Drops the info table under a current store, then shuts down so the next open meets a store
    // without it.
    try (Connection c = dao.getConnection(); Statement st = c.createStatement()) {
      st.execute("DROP TABLE GLOBONOTE.NotebookInfo");
    }
    dao.shutdown();

    open();
    dao.putInfo("Group.imgSrc.7", "tree.png");
    // After that reopen, info can be stored and read again.
    assertEquals("tree.png", dao.getInfo("Group.imgSrc.7"));
  }

  @Test
  public void rootPasswordProtectionReadsBackAfterReopen() throws Exception {
    open();
    // The root is a shared object, so the flag is saved and then cleared in memory; the true read
    // back must come from the store.
    Group.getRoot().setPasswordProtected(true);
    dao.update(Group.getRoot());
    dao.shutdown();
    Group.getRoot().setPasswordProtected(false);

    open();
    assertTrue(dao.listGroups().get(Group.getRoot().getId()).isPasswordProtected());
    // Cleared again so other tests see an unprotected root.
    Group.getRoot().setPasswordProtected(false);
  }

  @Test
  public void v11StoreIsUpgradedThroughTheThreeUpdaters() throws Exception {
    // The store lives in a "notebook" subfolder of the DAO's folder; create=true makes the
    // database there.
    String url = "jdbc:derby:" + new File(folder, "notebook").getAbsolutePath();
    try (Connection c = DriverManager.getConnection(url + ";create=true"); Statement st = c.createStatement()) {
      st.execute("CREATE SCHEMA GLOBONOTE");
      st.execute("CREATE TABLE GLOBONOTE.NoteGroup (ID INT NOT NULL PRIMARY KEY GENERATED BY DEFAULT AS IDENTITY, "
          + "NAME VARCHAR(50), PARENT_ID INT)");
      st.execute("CREATE TABLE GLOBONOTE.Note (ID INT NOT NULL PRIMARY KEY GENERATED BY DEFAULT AS IDENTITY, "
          + "DATE_CREATED TIMESTAMP, GROUP_ID INT, CONTENT CLOB(2M), ALWAYS_ON_TOP SMALLINT, "
          + "ROLL_UP_WHEN_LOSE_FOCUS SMALLINT, ROLL_DOWN_WHEN_HOVER SMALLINT, BORDER_COLOR VARCHAR(15), "
          + "TITLE_ATTRSET VARCHAR(4096) FOR BIT DATA, BODY_ATTRSET VARCHAR(4096) FOR BIT DATA, BOUNDS VARCHAR(30), "
          + "TITLE VARCHAR(50), STATUS VARCHAR(8), LAST_MODIFIED TIMESTAMP, LOCKED SMALLINT, TITLE_SHOW_DATE SMALLINT, "
          + "BORDER_VISIBLE SMALLINT, TITLE_BAR_VISIBLE SMALLINT, GROUP_ICON_VISIBLE SMALLINT, "
          + "BODY_BACKGROUND LONG VARCHAR, TITLE_BACKGROUND LONG VARCHAR)");
      st.execute("CREATE TABLE GLOBONOTE.NoteExtraInfo (NOTE_ID INT NOT NULL, NAME VARCHAR(100) NOT NULL, "
          + "VALUE LONG VARCHAR, TYPE CHAR(1) NOT NULL)");
      st.execute("CREATE TABLE GLOBONOTE.NoteSearchIndex (NOTE_ID INT NOT NULL, FIELD VARCHAR(256) NOT NULL, INDEX CLOB(2M))");
      // Group 7 under parent 0 and note 41, hidden, with alarm and sound settings held as extra
      // info rows of type A.
      st.execute("INSERT INTO GLOBONOTE.NoteGroup (ID, NAME, PARENT_ID) VALUES (7, 'Old', 0)");
      st.execute("INSERT INTO GLOBONOTE.Note (ID, DATE_CREATED, GROUP_ID, CONTENT, TITLE, STATUS, LAST_MODIFIED) "
          + "VALUES (41, TIMESTAMP('2010-03-01 10:00:00'), 7, 'old text', 'Old note', 'HIDE', TIMESTAMP('2010-03-02 10:00:00'))");
      st.execute("INSERT INTO GLOBONOTE.NoteExtraInfo VALUES (41, 'Alarm.alarm', 'y:03.15.2010 9:05', 'A')");
      st.execute("INSERT INTO GLOBONOTE.NoteExtraInfo VALUES (41, 'Alarm.sound', 'n:bell.wav', 'A')");
    }
    try {
      // A Derby database shutdown reports success by throwing SQLException, so it is caught and
      // ignored.
      DriverManager.getConnection(url + ";shutdown=true");
    } catch (java.sql.SQLException expected) {
    }

    open();
    // An older store gives UPGRADING where a new one gives CREATING.
    assertEquals(Arrays.asList(StatusValue.UPGRADING, StatusValue.INITIALIZED, StatusValue.READY), events);
    Hashtable<Integer, Group> groups = new Hashtable<Integer, Group>(dao.listGroups());
    NoteDescriptor d = find(dao.listNoteDescriptors(groups), 41);
    assertSame(groups.get(7), d.getGroup());
    assertEquals("Old note", d.getTitle());
    // After the upgrade, the hidden note's last hide date equals its last modified time.
    assertEquals(d.getLastModified(), d.getLastHideDate());
    // The Alarm.alarm and Alarm.sound rows become alarm info ("n:bell.wav" gives the file
    // bell.wav), and Alarm.alarm is no longer a plain attribute.
    assertTrue(d.getAlarmInfo().isAlarmOn());
    assertEquals("bell.wav", d.getAlarmInfo().getAlarmSoundFile());
    assertNull(d.getAttributeInString("Alarm.alarm"));
    assertEquals("old text", dao.getNote(d).getContent());
    Note fresh = new Note(new NoteDescriptor());
    dao.add(fresh);
    // The next new note gets 42, one above the highest id written by hand (41).
    assertEquals(42, fresh.getDescriptor().getId());
    // The info store also works on the upgraded store.
    dao.putInfo("lastUsedGroups", "7");
    assertEquals("7", dao.getInfo("lastUsedGroups"));
  }
}
