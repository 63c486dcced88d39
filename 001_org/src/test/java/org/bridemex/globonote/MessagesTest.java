/*
 * Checks message lookups against the bundled texts: labels with a mnemonic, the marker a missing
 * key gives, and arguments filled into patterns.
 */
package org.bridemex.globonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MessagesTest {

  @Test
  public void mnemonicIndexIsReturnedAndDollarRemoved() {
    StringBuffer label = new StringBuffer();
    int index = Messages.getMnemonicString("copySpecialLabel", label);
    assertEquals("Copy as Plain Text", label.toString());
    // The index refers to the label after the dollar sign is taken out, so 8 points at the P of
    // "Plain".
    assertEquals(8, index);
    assertEquals("Copy as Plain Text", Messages.getLabel("copySpecialLabel"));
  }

  @Test
  public void missingKeyGivesMarker() {
    assertEquals("!no.such.key!", Messages.getString("no.such.key"));
    StringBuffer label = new StringBuffer();
    // A missing key gives -1 as its mnemonic index, and findString gives null instead of the
    // marker text.
    assertEquals(-1, Messages.getMnemonicString("no.such.key", label));
    assertNull(Messages.findString("no.such.key"));
  }

  @Test
  public void argumentsAreFilledIn() {
    assertEquals("3 days ago", Messages.get("SearchResult.daysAgo", 3));
    assertEquals("Delete 5 notes? 2 of them are protected.",
        Messages.getString("NoteManagerWindow.deleteNoteConfirm.message2", 5, 2));
  }
}
