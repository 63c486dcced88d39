package org.bridemex.globonote.impl.editor;

import java.awt.Font;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.search.FindReplaceOption;
import org.bridemex.globonote.search.IFindReplaceHandler;
import org.bridemex.globonote.search.TextSearcher;

/**
 * The text pane of a note: body font and colour from the note preference, and find and replace
 * over the note text.
 */
public class BodyTextPane extends NoteTextPane implements IFindReplaceHandler {

    private NotePreference preference;

    private final TextSearcher finder = new TextSearcher();

    /** The word and options of the last find; findNext repeats it. */
    private String prevFind = null;
    private FindReplaceOption prevFindOptions = null;

    private int caretMarkedPosition = 0;

    public BodyTextPane() {
        finder.setComponent(this);
    }

    public final void setPreference(NotePreference preference) {
        this.preference = preference;
    }

    public final void applyPreference(NotePreference preference) {
        setPreference(preference);
        refreshStyle();
    }

    /**
     * Puts the body font and text colour of the preference into the document's default style, on
     * which all text of the note rests.
     */
    public final void refreshStyle() {
        if (preference == null) {
            return;
        }
        Font font = preference.getBodyFont();
        setFont(font);
        setForeground(preference.getBodyFGColor());
        setCaretColor(preference.getBodyFGColor());
        setBackground(preference.getBodyBGColor());
        Style style = ((StyledDocument) getDocument()).getStyle(StyleContext.DEFAULT_STYLE);
        if (style != null) {
            StyleConstants.setFontFamily(style, font.getFamily());
            StyleConstants.setFontSize(style, font.getSize());
            StyleConstants.setBold(style, font.isBold());
            StyleConstants.setItalic(style, font.isItalic());
            StyleConstants.setForeground(style, preference.getBodyFGColor());
        }
    }

    public final void refreshView() {
        revalidate();
        repaint();
    }

    /**
     * A found word is selected, mark at its start and dot at its end. A repeated search starts
     * after the current match (before it when reverse); an incremental one at the match itself,
     * so a longer word can still match in place.
     *
     * @return the position of the word, -1 when not found, -3 for an empty word
     */
    @Override
    public int find(String word, FindReplaceOption options) {
        int start;
        if (options.isFromStart()) {
            start = options.isReverse() ? getDocument().getLength() : 0;
        } else if (options.isIncremental()) {
            start = options.isReverse() ? getCaret().getDot() : getCaret().getMark();
        } else {
            start = options.isReverse() ? getCaret().getMark() : getCaret().getDot();
        }
        if (word.length() == 0) {
            getCaret().setDot(start);
            return -3;
        }
        finder.setCaseSensitive(options.isMatchCase());
        finder.setWholeWord(options.isWholeWord());
        int foundIndex = options.isReverse()
                ? finder.find(word, 0, start, true)
                : finder.find(word, start, getDocument().getLength() - start, false);
        if (foundIndex > -1) {
            getCaret().setDot(foundIndex);
            getCaret().moveDot(foundIndex + word.length());
            getCaret().setSelectionVisible(true);
        } else {
            getCaret().setDot(start);
        }
        prevFind = word;
        prevFindOptions = options;
        return foundIndex;
    }

    /**
     * Replaces the selection when it is the word found.
     *
     * @return 0 when replaced, -1 when the selection is not the word, -4 when not editable
     */
    @Override
    public int replace(String find, String replace, FindReplaceOption options) {
        if (!isEditable()) {
            return -4;
        }
        String selected = getSelectedText();
        if ((selected == null)
                || (options.isMatchCase() ? !selected.equals(find) : !selected.equalsIgnoreCase(find))) {
            return -1;
        }
        finder.replaceText(replace, getSelectionStart(), find.length());
        return 0;
    }

    /**
     * Repeats the last find; a miss wraps round to the start (the end when reverse) once.
     *
     * @return the position found, -1 when not found, -2 without an earlier find
     */
    @Override
    public int findNext() {
        if (prevFind == null || prevFindOptions == null) {
            return -2;
        }
        prevFindOptions.setIncremental(false);
        prevFindOptions.setFromStart(false);
        int index = find(prevFind, prevFindOptions);
        if (index < 0) {
            markCaretPosition();
            prevFindOptions.setFromStart(true);
            index = find(prevFind, prevFindOptions);
            if (index < 0) {
                goToMarkedPosition();
            }
        }
        return index;
    }

    /**
     * @return the number of replacements, -4 when not editable
     */
    @Override
    public int replaceAll(String find, String replace, FindReplaceOption options) {
        if (!isEditable()) {
            return -4;
        }
        finder.setCaseSensitive(options.isMatchCase());
        finder.setWholeWord(options.isWholeWord());
        return finder.replaceAll(find, replace);
    }

    @Override
    public void markCaretPosition() {
        if (prevFindOptions != null && prevFindOptions.isReverse()) {
            caretMarkedPosition = getCaret().getDot();
        } else {
            caretMarkedPosition = getCaret().getMark();
        }
    }

    @Override
    public void goToMarkedPosition() {
        getCaret().setDot(caretMarkedPosition);
    }
}
