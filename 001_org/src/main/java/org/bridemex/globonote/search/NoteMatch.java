/*
 * Holds one note's search hit: the descriptor, an optional text window with its offset into the
 * note content, and the matched character ranges with relevance, snippet, image and free-form
 * attributes. Ranges are stored in note-content coordinates and merged as they are added.
 * getMatches() caches a view shifted into window coordinates, and every addMatch call drops that
 * cache. Equality and hashing use only the descriptor.
 */
package org.bridemex.globonote.search;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.bridemex.globonote.core.dao.NoteDescriptor;

public final class NoteMatch {

    private NoteDescriptor note;
    private String content;
    /**
     * Start of the text window within the note content; 0 means the text is the whole content, so
     * no ranges are shifted.
     */
    private int contentOffset = 0;
    /**
     * Ranges in note-content coordinates, kept in no particular order.
     */
    private List<MatchRange> matches;
    /**
     * Cached result of getMatches(); null until first asked for. It is the same list as matches
     * when there is no offset.
     */
    private List<MatchRange> visibleMatches;
    private float relevance = 1.0f;
    private String snippet;
    private Hashtable<String, Object> extras;
    /**
     * First image of the note, shown as the thumbnail of the result.
     */
    private String imageSource;

    public NoteMatch(NoteDescriptor note) {
        this.note = note;
        this.matches = new Vector<MatchRange>();
    }

    public NoteMatch(NoteMatch match) {
        this.note = match.note;
        this.matches = new Vector<MatchRange>();
        // Copy the source's stored ranges, which are in note-content coordinates; the copy's own
        // getMatches() applies the content offset.
        this.matches.addAll(match.matches);
        this.setText(match.content, match.contentOffset);
        this.snippet = match.snippet;
        this.relevance = match.relevance;
        this.imageSource = match.imageSource;
        if (match.extras != null) {
            this.extras = new Hashtable<String, Object>(match.extras);
        }
    }

    public final NoteDescriptor getDescriptor() {
        return this.note;
    }

    public final String getText() {
        return content;
    }

    public final void setText(String content, int contentOffset) {
        this.content = content;
        this.contentOffset = contentOffset;
    }

    /**
     * Returns true if matches are for a range within the note content
     * @return boolean
     */
    public final boolean hasContentOffset() {
        if (this.contentOffset > 0) return true;
        return false;
    }

    /**
     * Rebuilds until merging stops shrinking the list. For example [0,5), [10,15), [4,12) become
     * [10,15), [0,12), then [0,15), then stay at one range.
     */
    public final List<MatchRange> getMatches() {
        int prevSize = 0;
        if (this.visibleMatches != null) return this.visibleMatches;

        do {
            // re-add matches so overlapping ranges get merged
            prevSize = this.matches.size();
            List<MatchRange> origMatches = this.matches;
            this.matches = new Vector<MatchRange>(prevSize);
            this.addMatches(origMatches);
            // repeat until merging no longer changes the list
        } while (prevSize != this.matches.size());

        // filter matches
        if (this.hasContentOffset()) {
            // shift content matches inside the 192 char window by the offset; other fields are kept as they are
            this.visibleMatches = new Vector<MatchRange>(this.matches.size());
            MatchRange currentMatch;
            for (MatchRange match : this.matches) {
                currentMatch = match;
                if (currentMatch.field == SearchOptions.Field.Content) {
                    // With offset 300, a content range starting at 350 becomes 50; one starting at
                    // 492 or later, or before 300, is left out.
                    if (currentMatch.start >= this.contentOffset && currentMatch.start < this.contentOffset + 192) {
                        this.visibleMatches.add(new MatchRange(currentMatch.start - this.contentOffset, currentMatch.length, currentMatch.field));
                    }
                }
                else {
                    this.visibleMatches.add(new MatchRange(currentMatch.start, currentMatch.length, currentMatch.field));
                }
            }
        }
        else {
            this.visibleMatches = this.matches;
        }

        return this.visibleMatches;
    }

    /**
     * Counts stored ranges, including content ranges outside the window that getMatches() drops.
     */
    public final int getMatchCount() {
        return this.matches.size();
    }

    /**
     * Merges range into the first stored range of the same field that it touches, then returns.
     * One call therefore can leave other overlaps, which getMatches() resolves.
     */
    public final void addMatch(MatchRange range) {
        int start, end, prevStart, prevEnd, len;
        // Lists earlier returned by getMatches() are emptied in place when they are a separate
        // copy. They are not cleared when they are the stored list itself, since that would erase
        // the ranges.
        if (this.visibleMatches != null) {
            if (this.visibleMatches != this.matches) {
                this.visibleMatches.clear();
            }
            this.visibleMatches = null;
        }
        len = this.matches.size();
        for (int ii = 0; ii < len; ii++) {
            MatchRange searchMatch = this.matches.get(ii);
            if (searchMatch.field != range.field) continue;
            if (searchMatch.start <= range.start) {
                // ignore any additional occurrences of same text
                prevStart = searchMatch.start;
                prevEnd = searchMatch.start + searchMatch.length;
                start = range.start;
                end = range.start + range.length;
                // The new range lies inside the existing one, e.g. [4,8) within [2,10), so it is
                // dropped.
                if (prevEnd >= end) {
                    return;
                }
                // overlapping
                if (prevEnd >= start) {
                    this.matches.remove(ii);
                    len = end - prevStart;
                    this.matches.add(new MatchRange(prevStart, len, searchMatch.field));
                    return;
                }
            }
            else {
                prevStart = searchMatch.start;
                prevEnd = searchMatch.start + searchMatch.length;
                start = range.start;
                end = range.start + range.length;
                if (end >= prevStart) {
                    // overlapping or adjacent
                    if (end > prevStart + searchMatch.length) {
                        this.matches.remove(ii);
                        this.matches.add(range);
                    }
                    else {
                        // The new range starts earlier and ends inside, e.g. new [8,12) and
                        // existing [10,15) become start 8 length 7.
                        len = prevEnd - start;
                        this.matches.remove(ii);
                        this.matches.add(new MatchRange(start, len, range.field));
                    }
                    return;
                }
            }
        }

        // do not need to bother inserting in order
        this.matches.add(range);
    }
    public final void addMatches(Collection<MatchRange> matches) {
        for (MatchRange range : matches) {
            this.addMatch(range);
        }
    }

    public final void addMatch(int start, int length, SearchOptions.Field field, boolean isPrefix) {
        // start is relative to the text window, so the offset is added to store it in note-content
        // coordinates.
        this.addMatch(new MatchRange(this.contentOffset + start, length, field));
    }

    public final float getRelevance() {
        return this.relevance;
    }

    public final void setRelevance(float relevance) {
        this.relevance = relevance;
    }

    public final String getSnippet() {
        return this.snippet;
    }

    public final void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    @Override
    public final boolean equals(Object other) {
        // Two matches for the same note are equal whatever their ranges, so sets and maps keep one
        // per note.
        if (other instanceof NoteMatch) {
            return this.note.equals(((NoteMatch)other).note);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.note.hashCode();
    }

    public final Object getAttribute(String key) {
        if (this.extras != null) {
            return this.extras.get(key);
        }
        return null;
    }

    public final void addAttribute(String key, Object data) {
        // The table is created only on first write, so hasExtras() and getAttribute() handle a
        // null table.
        if (this.extras == null) {
            this.extras = new Hashtable<String, Object>();
        }
        this.extras.put(key, data);
    }

    public final String getImageSource() {
        return this.imageSource;
    }

    public final void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    /**
     * A match whose text is a window of the content found by a keyword search is kept as it is.
     */
    public final boolean isLoaded() {
        return this.hasContentOffset();
    }

    /**
     * Matches read by a recent activity search carry the activity time.
     */
    public final boolean isActivity() {
        return this.getAttribute("ACTIVITY_TMS") != null;
    }

    public final boolean hasExtras() {
        if (this.extras != null && this.extras.isEmpty() == false) {
            return true;
        }
        return false;
    }

    public static final class MatchRange {
        public final int start;
        public final int length;
        public final SearchOptions.Field field;

        public MatchRange(int start, int length, String field) {
            // Lowercase "group" maps to Group. Any other string must equal a Field constant name
            // exactly, or Enum.valueOf throws IllegalArgumentException.
            if (field.equals("group")) {
                this.field = SearchOptions.Field.Group;
            } else {
                this.field = SearchOptions.Field.valueOf(field);
            }
            this.start = start;
            this.length = length;
        }
        public MatchRange(int start, int length, SearchOptions.Field field) {
            this.start = start;
            this.length = length;
            this.field = field;
        }
    }
}
