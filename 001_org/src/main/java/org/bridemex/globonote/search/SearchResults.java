package org.bridemex.globonote.search;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

/**
 * Wraps the caller's list without copying, so sort reorders that list in place.
 */
public final class SearchResults {

    private List<NoteMatch> matches;

    public SearchResults(List<NoteMatch> found) {
        this.matches = found;
    }

    public final List<NoteMatch> getMatches() {
        return this.matches;
    }

    public final int getCount() {
        return this.matches.size();
    }

    public final void sort(SearchOptions.SortType sortingOn, final SortOrder sortOrder) {
        // Any order other than DESCENDING, including UNSORTED, sorts ascending. A sort type with
        // no branch, or null, leaves the order unchanged; Collections.sort is stable, so ties keep
        // their prior order.
        if (sortingOn == SearchOptions.SortType.Relevance) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    // right is the first argument and left the second, so the DESCENDING branch
                    // compares o2 with o1 and puts larger values first.
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        return Float.compare(left.getRelevance(), right.getRelevance());
                    } else {
                        return Float.compare(right.getRelevance(), left.getRelevance());
                    }
                }
            });
        } else if (sortingOn == SearchOptions.SortType.DateModified) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        // Both notes need a non-null last-modified date; calling compareTo on null
                        // throws NullPointerException.
                        return left.getNote().getLastModified().compareTo(right.getNote().getLastModified());
                    } else {
                        return right.getNote().getLastModified().compareTo(left.getNote().getLastModified());
                    }
                }
            });
        } else if (sortingOn == SearchOptions.SortType.DateCreated) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        return left.getNote().getDateCreated().compareTo(right.getNote().getDateCreated());
                    } else {
                        return right.getNote().getDateCreated().compareTo(left.getNote().getDateCreated());
                    }
                }
            });
        } else if (sortingOn == SearchOptions.SortType.Title) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        // Titles are compared after toLowerCase, so case does not affect order; a
                        // null title throws.
                        return left.getNote().getTitle().toLowerCase().compareTo(right.getNote().getTitle().toLowerCase());
                    } else {
                        return right.getNote().getTitle().toLowerCase().compareTo(left.getNote().getTitle().toLowerCase());
                    }
                }
            });
        } else if (sortingOn == SearchOptions.SortType.LastRead) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        return left.getNote().getLastReadDate().compareTo(right.getNote().getLastReadDate());
                    } else {
                        return right.getNote().getLastReadDate().compareTo(left.getNote().getLastReadDate());
                    }
                }
            });
        } else if (sortingOn == SearchOptions.SortType.ReadCount) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        // Boxed compareTo avoids the overflow that subtracting two ints could
                        // cause.
                        return Integer.valueOf(left.getNote().getReadCount()).compareTo(Integer.valueOf(right.getNote().getReadCount()));
                    } else {
                        return Integer.valueOf(right.getNote().getReadCount()).compareTo(Integer.valueOf(left.getNote().getReadCount()));
                    }
                }
            });
        }
    }
}
