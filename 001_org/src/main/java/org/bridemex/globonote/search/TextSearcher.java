/*
 * Finds and replaces plain text in the Document of a Swing text component, which must be set
 * before any call. Case sensitivity and whole-word matching are stored settings read by find().
 * replaceAll loops replaceNext, which finds and then calls replaceText, each time continuing after
 * the inserted text.
 */
package org.bridemex.globonote.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class TextSearcher {

    private Logger logger = Logger.getLogger(TextSearcher.class);
    private JTextComponent component;
    private boolean caseSensitive;
    private boolean wholeWord;

    public final void setComponent(JTextComponent component) {
        this.component = component;
    }

    public final JTextComponent getComponent() {
        return this.component;
    }

    /**
     * Returns the offset just past the inserted replacement, so the next search starts after it
     * and cannot match inside it, or a negative value when nothing is found.
     */
    private int replaceNext(String searchString, String replaceText, int startIndex, int maxLength, boolean reverseDirection) {
        int searchPos = find(searchString, startIndex, maxLength, false);
        if (searchPos < 0) return searchPos;
        replaceText(replaceText, searchPos, searchString.length());
        return searchPos + replaceText.length();
    }

    public final int replaceAll(String searchString, String replaceString) {
        int searchPos = 0;
        // Starts at -1 because the last pass finds nothing yet still increments. For example, two
        // hits give positions, positions, -1, so the count is 2.
        int replaceCount = -1;
        int maxLength = -1;
        Document doc = this.component.getDocument();
        maxLength = doc.getLength() - searchPos;
        boolean searchFwd = true;
        do {
            searchPos = replaceNext(searchString, replaceString, searchPos, maxLength, !searchFwd);
            // The document length changes after each replacement, so the remaining length is
            // recomputed from the new position.
            maxLength = doc.getLength() - searchPos;
            replaceCount++;
        } while (searchPos >= 0);
        return replaceCount;
    }

    /**
     * Searches only the slice starting at startIndex with maxLength characters and returns an
     * absolute document offset, or -1. A bad range is logged and also gives -1.
     */
    public final int find(String findString, int startIndex, int maxLength, boolean shouldReverse) {
        int searchPos = -1;
        String searchExpr = findString;
        try {
            String text = this.component.getDocument().getText(startIndex, maxLength);

            // whole word search using word boundaries
            if (wholeWord) {
                if (shouldReverse) logger.warn("Cannot perform reverse find when whole word option is ON");
                int flags = (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                // Pattern.quote makes the search text literal, and \b requires word boundaries on
                // both sides. This path always searches forward.
                Pattern pattern = Pattern.compile("\\b" + Pattern.quote(findString) + "\\b", flags);
                Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {
                    searchPos = matcher.start() + startIndex;
                }
                return searchPos;
            }

            // Both sides are lowercased, so the returned index still refers to the slice.
            if (!caseSensitive) {
                searchExpr = findString.toLowerCase();
                text = text.toLowerCase();
            }

            if (shouldReverse) {
                searchPos = text.lastIndexOf(searchExpr);
            } else {
                searchPos = text.indexOf(searchExpr);
            }
            if (searchPos >= 0) {
                searchPos += startIndex;
            }
        } catch (BadLocationException e) {
            logger.debug("Invalid find position.", e);
        }
        return searchPos;
    }

    /**
     * Inserts before removing, so the original text sits right after the new text. endIndex is
     * passed to Document.remove as a length, and replaceNext supplies the search string's length.
     */
    public final void replaceText(String replaceText, int startIndex, int endIndex) {
        try {
            this.component.getDocument().insertString(startIndex, replaceText, null);
            startIndex = startIndex + replaceText.length();
            this.component.getDocument().remove(startIndex, endIndex);
        } catch (BadLocationException e) {
            logger.debug("Invalid find position.", e);
        }
    }

    public final void setCaseSensitive(boolean flag) {
        this.caseSensitive = flag;
    }

    public final void setWholeWord(boolean flag) {
        this.wholeWord = flag;
    }
}
