package org.bridemex.globonote.impl.editor;

import static org.junit.Assert.assertEquals;

import org.bridemex.globonote.search.FindReplaceOption;
import org.junit.Test;

/**
 * Find and replace in the text pane of a note, as the find and replace dialog drives it.
 */
public class BodyTextPaneTest {

    @Test
    public void findWrapsAroundAndReplaceAllCounts() throws Exception {
        BodyTextPane pane = new BodyTextPane();
        pane.getDocument().insertString(0, "Cat cat catalog", null);

        FindReplaceOption options = new FindReplaceOption(false, false, false);
        assertEquals(0, pane.find("cat", options));
        assertEquals(4, pane.findNext());
        assertEquals(8, pane.findNext());
        assertEquals(0, pane.findNext());

        // the word found and selected is replaced
        assertEquals(0, pane.replace("cat", "dog", options));
        assertEquals("dog cat catalog", pane.getText());

        assertEquals(1, pane.replaceAll("cat", "cow", new FindReplaceOption(true, true, false)));
        assertEquals("dog cow catalog", pane.getText());

        pane.setEditable(false);
        assertEquals(-4, pane.replaceAll("cow", "cat", options));
    }
}
