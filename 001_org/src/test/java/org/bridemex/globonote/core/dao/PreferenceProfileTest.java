/*
 * Round-trips a PreferenceProfile through a file and the default note look through the user
 * preferences. The static block points the preferences root at a temporary folder before either
 * test runs.
 */
package org.bridemex.globonote.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PreferenceProfileTest {

  static {
    // the default look is kept in the user preferences; keep the real ones out of reach
    try {
      System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Test
  public void profileFileIsReadBack() throws Exception {
    NoteDescriptor d = new NoteDescriptor();
    d.setTitle("Todo");
    d.setLocked(true);
    d.setAttribute("Note.kind", "list");
    // Builds the chain root > Work > Project, so the profile's group is read back with its
    // parents.
    Group work = new Group(7, "Work"), project = new Group(8, "Project");
    work.setParent(Group.getRoot());
    project.setParent(work);
    d.setGroup(project);
    NotePreference p = new NotePreference(true);
    p.setBodyBGColor(Color.pink);
    p.setTitleFont(new Font(Font.SERIF, Font.ITALIC, 15));
    p.setBounds(new Rectangle(1, 2, 300, 400));
    // A colour preference explicitly set to null must come back as null, not as some default
    // colour.
    p.setExtraPreference("Note.bodyBgColor2", (Color) null);
    PreferenceProfile profile = new PreferenceProfile(d, p);
    profile.setName("Pink");
    File file = File.createTempFile("pink", ".profile");
    PreferenceProfile.write(profile, file);

    PreferenceProfile read = PreferenceProfile.read(file);
    assertEquals("Pink", read.getName());
    assertEquals("Todo", read.getDescriptor().getTitle());
    assertEquals("list", read.getDescriptor().getAttributeInString("Note.kind"));
    // The group read back is a new object, so it is compared to Project with the two-argument
    // equals.
    assertTrue(project.equals(read.getDescriptor().getGroup(), true));
    assertEquals(Color.pink, read.getPreference().getBodyBGColor());
    assertEquals(new Font(Font.SERIF, Font.ITALIC, 15), read.getPreference().getTitleFont());
    assertEquals(new Rectangle(1, 2, 300, 400), read.getPreference().getBounds());
    assertNull(read.getPreference().getExtraPreferenceInColor("Note.bodyBgColor2"));
    // A file that does not exist gives null instead of an exception.
    assertNull(PreferenceProfile.read(new File(file.getPath() + ".missing")));
  }

  @Test
  public void defaultLookIsStoredAndReloaded() throws Exception {
    // The timestamp from before the change, so the assert at the end can show that it moved.
    long before = NotePreference.getDefaultPreferenceLastModified();
    NotePreference p = new NotePreference(true);
    p.setAlwaysOnTop(false);
    p.setBorderColor(Color.green);
    p.setExtraPreference("Note.transparency", 0.5f);
    // The 2 ms pause lets the new last-modified time differ from the one read above.
    Thread.sleep(2);
    NotePreference.setAsDefaultPreference(p);
    NotePreference.modified(); // dropped and read again from the preference node
    // A new default-based preference must show the stored values: always on top off, a green
    // border and 0.5 transparency.
    NotePreference q = new NotePreference(true);
    assertFalse(q.isAlwaysOnTop());
    assertEquals(Color.green, q.getBorderColor());
    assertEquals(0.5f, q.getExtraPreferenceInFloat("Note.transparency", 1), 0);
    assertFalse(before == NotePreference.getDefaultPreferenceLastModified());
  }
}
