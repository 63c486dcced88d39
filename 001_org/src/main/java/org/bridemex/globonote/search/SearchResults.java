package org.bridemex.globonote.search;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

/**
 * Wraps a list of NoteMatch results and sorts it in place by one of the SearchOptions sort types.
 * The list given to the constructor is stored by reference, so getMatches() and sort() act on that
 * same list, and callers see the reordering.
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

    /**
     * Every branch names o1 right and o2 left. For DESCENDING it compares o2 to o1, so larger keys
     * come first; any other SortOrder, including UNSORTED, sorts ascending. Collections.sort is
     * stable, so equal keys keep their prior order. A null sortingOn matches no branch and leaves
     * the list as is.
     */
    public final void sort(SearchOptions.SortType sortingOn, final SortOrder sortOrder) {
        if (sortingOn == SearchOptions.SortType.Relevance) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    // Trace with relevances o1 0.5 and o2 0.9 descending: Float.compare(0.9, 0.5)
                    // is positive, so 0.9 sorts before 0.5.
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
                        return left.getDescriptor().getLastModified().compareTo(right.getDescriptor().getLastModified());
                    } else {
                        return right.getDescriptor().getLastModified().compareTo(left.getDescriptor().getLastModified());
                    }
                }
            });
        } else if (sortingOn == SearchOptions.SortType.DateCreated) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        return left.getDescriptor().getDateCreated().compareTo(right.getDescriptor().getDateCreated());
                    } else {
                        return right.getDescriptor().getDateCreated().compareTo(left.getDescriptor().getDateCreated());
                    }
                }
            });
        } else if (sortingOn == SearchOptions.SortType.Title) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        // Titles are lowercased on both sides, so case does not affect the order.
                        return left.getDescriptor().getTitle().toLowerCase().compareTo(right.getDescriptor().getTitle().toLowerCase());
                    } else {
                        return right.getDescriptor().getTitle().toLowerCase().compareTo(left.getDescriptor().getTitle().toLowerCase());
                    }
                }
            });
        } else if (sortingOn == SearchOptions.SortType.LastRead) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        return left.getDescriptor().getLastReadDate().compareTo(right.getDescriptor().getLastReadDate());
                    } else {
                        return right.getDescriptor().getLastReadDate().compareTo(left.getDescriptor().getLastReadDate());
                    }
                }
            });
        } else if (sortingOn == SearchOptions.SortType.ReadCount) {
            Collections.sort(this.matches, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NoteMatch right = (NoteMatch) o1;
                    NoteMatch left = (NoteMatch) o2;
                    if (sortOrder == SortOrder.DESCENDING) {
                        // Read counts are boxed to use Integer.compareTo, which gives the same
                        // order as comparing the ints.
                        return Integer.valueOf(left.getDescriptor().getReadCount()).compareTo(Integer.valueOf(right.getDescriptor().getReadCount()));
                    } else {
                        return Integer.valueOf(right.getDescriptor().getReadCount()).compareTo(Integer.valueOf(left.getDescriptor().getReadCount()));
                    }
                }
            });
        }
    }
}
