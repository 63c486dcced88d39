/*
 * Inserts checklist items into the active note: one at the caret when nothing is selected, or one
 * at the start of each non-empty paragraph the selection covers. Inserts over several paragraphs
 * run with document batching switched on, and a finally block switches it off again. Any exception
 * is logged and swallowed, which leaves whatever was already inserted in place.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.Element;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;

/**
 * Inserts a checklist item at the caret or on each selected paragraph.
 * 
 */
public class InsertChecklistAction extends NoteAction {
    private static Logger logger = Logger
            .getLogger(InsertChecklistAction.class);

    public InsertChecklistAction() {
        super("insertChecklist");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        NoteWindowController activeNoteModel = NoteWindowController.getActive();

        if (activeNoteModel.getNote().getDescriptor().isLocked()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        NoteTextPane editor = (NoteTextPane) activeNoteModel
                .getTextComponent();

        try {
            NoteDocument doc = (NoteDocument) editor.getDocument();

            int cursorStartPos = editor.getSelectionStart();
            int cursorEndPos = editor.getSelectionEnd();
            
            if(cursorStartPos == cursorEndPos){
                // The caret is clamped to the document length so the insert offset is never past
                // the end.
                doc.insertSpace(Math.min(editor.getCaretPosition(), doc.getLength()), false);
                return;
            }
            
            doc.setBatching(true);            
            try {
            int endOffset;
            
            // endOffset is read before the insert, so endOffset + 1 lands on the next paragraph's
            // shifted start. Example: paragraphs [0,3) and [3,6) with selection 0 to 5: insert at
            // 0, end 6, next pos 4; then paragraph [4,7), insert at 4, end 7, and 7 <= 7 stops the
            // loop.
            for (int pos = cursorStartPos; pos < cursorEndPos; pos = endOffset +1 ){

                Element paragraphElement = doc.getParagraphElement(pos);
                endOffset = paragraphElement.getEndOffset();
                int paragraphLength = paragraphElement.getEndOffset() - paragraphElement.getStartOffset(); 
                if(paragraphLength != 1){
                    doc.insertSpace(pos, false);
                    // The selection end moves by one for each insert, so it stays on the same
                    // text.
                    cursorEndPos++;
                }else{
                    // A one-character paragraph holds only its line break and gets no item; the
                    // decrement makes the next pos equal the old end offset, because nothing
                    // shifted.
                    endOffset--;
                }
                
                // The loop stops once the selection end falls within the paragraph just handled.
                if( cursorEndPos <= endOffset){
                    break;
                }                
            }
            
            } finally {
                doc.setBatching(false);
            }
        } catch (Exception ex) {
            logger.error("Failed to insert image", ex);
            return;
        }

    }

    @Override
    public final KeyStroke getDefaultKeyStroke() {
        // Menu shortcut plus Shift+C.
        return KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask()
                | KeyEvent.SHIFT_DOWN_MASK);
    }

}
