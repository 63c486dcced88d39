/*
 * Exercises editing actions on the active note window: ComputeAction, IncFontAction, and
 * InsertImageAction's worker with a missing file. onNote builds a window on the Swing event thread
 * and makes it active. It inserts the text and runs the check on its text component, closing the
 * window even when the check fails.
 */
package org.bridemex.globonote.impl.core.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.impl.core.decor.NoteBorder;
import org.bridemex.globonote.impl.core.decor.NoteWindow;
import org.bridemex.globonote.impl.dialogs.URLFileDialog;
import org.junit.Assume;
import org.junit.Test;

/**
 * Editing actions on the active note window. Needs a screen (Xvfb in CI).
 */
public class NoteActionsTest {

    /** Runs the check on the event thread with a fresh active note window holding the text. */
    private static void onNote(final String text, final WindowCheck check) throws Exception {
        // On a headless runtime the test is marked skipped rather than failed, since no window can
        // be created.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // A controller proxy that answers null to each call lets the window be built
                // without a real notebook.
                NoteWindowController.setController((INotebookController) Proxy.newProxyInstance(
                        getClass().getClassLoader(), new Class<?>[] { INotebookController.class },
                        (proxy, method, args) -> null));
                FadingDialog.setPainter(new NoteBorder());
                NoteDescriptor descriptor = new NoteDescriptor(true);
                descriptor.setGroup(Group.getRoot());
                Note note = new Note(descriptor);
                note.getPreference().setBounds(new Rectangle(10, 10, 300, 200));
                note.setContent("");
                NoteWindow window = new NoteWindow(note, false);
                NoteWindowController.setActive(window);
                try {
                    window.getTextComponent().getDocument().insertString(0, text, null);
                    check.run(window.getTextComponent());
                } catch (Exception e) {
                    throw new AssertionError(e);
                } finally {
                    window.close();
                }
            }
        });
    }

    private interface WindowCheck {
        void run(JTextComponent text) throws Exception;
    }

    @Test
    public void expressionIsComputedInTheNote() throws Exception {
        onNote("total 2*(3+4)\nw=3\nh=4\nw*h", text -> {
            // Offset 13 is the end of the first line, so that line is computed: 2*(3+4) = 2*7 =
            // 14, appended after an equals sign.
            text.setCaretPosition(13);
            new ComputeAction().actionPerformed(null);
            assertEquals("total 2*(3+4)=14", text.getText().split("\n")[0]);

            // After the first result the first line is 16 characters long, so offset 17 starts
            // w=3. The assignments w=3 and h=4 feed the last line, and w*h gives 3*4 = 12.
            text.select(17, text.getDocument().getLength());
            new ComputeAction().actionPerformed(null);
            assertEquals("w*h=12", text.getText().split("\n")[3]);
        });
    }

    @Test
    public void resultFollowsTheFirstLineOfASelectionStartingAtALineBreak() throws Exception {
        onNote("note\nw*h\nw=3\nh=4", text -> {
            // Offset 4 is the line break after note, so the selection opens with an empty line.
            // The result still follows w*h, which is worked out from w=3 and h=4 below it.
            text.select(4, text.getDocument().getLength());
            new ComputeAction().actionPerformed(null);
            assertEquals("w*h=12", text.getText().split("\n")[1]);
        });
    }

    @Test
    public void eachRunKeepsItsOwnSizeStep() throws Exception {
        onNote("small large", text -> {
            StyledDocument doc = (StyledDocument) text.getDocument();
            SimpleAttributeSet size = new SimpleAttributeSet();
            StyleConstants.setFontSize(size, 12);
            // small plus its space (offsets 0 to 5) gets size 12 and large (6 to 10) gets 20. One
            // action over both raises each by a step, 12 to 13 and 20 to 21, rather than giving
            // both one size.
            doc.setCharacterAttributes(0, 6, size, false);
            StyleConstants.setFontSize(size, 20);
            doc.setCharacterAttributes(6, 5, size, false);

            text.select(0, 11);
            new IncFontAction().actionPerformed(null);
            assertEquals(13, StyleConstants.getFontSize(doc.getCharacterElement(0).getAttributes()));
            assertEquals(21, StyleConstants.getFontSize(doc.getCharacterElement(8).getAttributes()));
        });
    }

    @Test
    public void missingImageFileFailsSoTheDialogAsksAgain() throws Exception {
        onNote("", text -> {
            URLFileDialog dialog = new URLFileDialog(null, Dialog.ModalityType.APPLICATION_MODAL);
            dialog.configureFitToNote(true, true);
            // selectedUrl is private, so reflection sets it to a file that does not exist.
            Field url = URLFileDialog.class.getDeclaredField("selectedUrl");
            url.setAccessible(true);
            url.set(dialog, new File("no-such-image.png").toURI().toURL());
            InsertImageAction.InsertImageWorker worker = new InsertImageAction().new InsertImageWorker(
                    dialog, NoteWindowController.getActive().getNote(), (NoteTextPane) text);
            // doInBackground is called directly; for the missing file it returns null, the failure
            // that lets the dialog ask again.
            assertNull(worker.doInBackground());
        });
    }
}
