/*
 * Finds and replaces text in a Swing text component's document, with the matchCase and wholeWord
 * flags held on this object. Each search reads a slice of the document as a string and maps the
 * hit back to a document offset. Replacing inserts the new text and then removes the old.
 * replaceAll chains findReplace calls forward from offset 0, each starting just past the last
 * replacement. setEditor must be called before any find or replace.
 */
package org.bridemex.globonote.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class FindReplace {
    Logger logger = Logger.getLogger(FindReplace.class);
    protected JTextComponent editor;
    protected boolean matchCase;
    protected boolean wholeWord;

    public void setEditor(final JTextComponent editor) {
        this.editor = editor;
    }

    public JTextComponent getEditor() {
        return editor;
    }

    public int findReplace(String find, final String replace,
            final int start, final int len, final boolean reverse) {

        final int index = find(find, start, len, reverse);
        if (index < 0) {
            return index;
        }

        replace(replace, index, find.length());

        // Returning the end of the inserted text lets the next search start after it, so replacing
        // "a" with "aa" does not match its own output again.
        return (index + replace.length());
    }

    public int replaceAll(String find, final String replace) {
        int index = 0;
        // Starts at -1 because the last, failing pass also increments. Example: three matches give
        // four passes and a count of 3.
        int replaceCount = -1;
        do {
            index =
                findReplace(find, replace, index,
                        editor.getDocument().getLength() - index, false);
            replaceCount++;
        } while (index > -1);

        return replaceCount;
    }

    public int find(final String find, int start, final boolean reverse) {
        // we know that the search scope will affect the returned position
        // in case of searching in reverse, the index returned will start
        // from the backward of the search index

        final int len;
        // Reverse searches the text before start; forward searches from start to the end. Example:
        // in a 100-character document with start 40, reverse searches 0 with length 40 and forward
        // searches 40 with length 60.
        if (reverse) {
            len = start;
            start = 0;
        } else {
            len = (getEditor().getDocument().getLength() - start);
        }

        return find(find, start, len, reverse);
    }

    public int find(String find, final int start,
            final int len, final boolean reverse) {
        int lastFoundPos = -1;
        String query = find;

        try {
            String body = getEditor().getDocument().getText(start, len);

            // In whole-word mode the first match in the range is returned even when reverse is
            // set. \b boundaries wrap the quoted text, so regex characters in find are matched
            // literally.
            if (isWholeWord()) {
                if (reverse) {
                    logger.warn("Cannot perform reverse find when whole word option is ON");
                }

                int patternFlags = 0;
                if (!isMatchCase()) {
                    patternFlags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
                }

                // use regular expression (this might be slow)
                final Pattern findPattern =
                    Pattern.compile("\\b" + Pattern.quote(find) + "\\b", patternFlags);
                final Matcher findMatcher = findPattern.matcher(body);
                if (findMatcher.find()) {
                    // Offsets in body are relative to start: a match at 5 in a range from 40
                    // returns 45.
                    return (findMatcher.start() + start);
                }
                return -1;
            }
            if (!isMatchCase()) {
                query = find.toLowerCase();
                body = body.toLowerCase();
            }

            if (reverse) {
                lastFoundPos = body.lastIndexOf(query);
            } else {
                lastFoundPos = body.indexOf(query);
            }

            if (lastFoundPos >= 0) {
                lastFoundPos += start;
            }
        } catch (final BadLocationException e) {
            // An out-of-range slice prints the trace and returns -1.
            e.printStackTrace();
        }

        return lastFoundPos;
    }

    public void replace(final String replace, final int start, final int length) {
        try {
            // The new text goes in first, which pushes the old text to start + replace.length(),
            // where it is removed. Example: replacing "cat" at 10 with "dog" inserts at 10 and
            // removes 3 characters at 13.
            editor.getDocument().insertString(start, replace, null);

            final int remStartPos = start + replace.length();
            editor.getDocument().remove(remStartPos, length);

        } catch (final BadLocationException e) {
            e.printStackTrace();
        }
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public void setMatchCase(final boolean matchCase) {
        this.matchCase = matchCase;
    }

    public boolean isWholeWord() {
        return wholeWord;
    }

    public void setWholeWord(final boolean wholeWord) {
        this.wholeWord = wholeWord;
    }
}
