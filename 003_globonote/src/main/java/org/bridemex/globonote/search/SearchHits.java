package org.bridemex.globonote.search;

import java.util.ArrayList;
import java.util.List;

import org.bridemex.globonote.core.dao.Note;

/**
 * Represent the result of search process, it contains a list of notes that its text are stored in the corresponding index that match the query.
 */
public class SearchHits {
    private List<Note> notes;

    public SearchHits() {
        notes = new ArrayList<Note>();
    }

    public void addHit(final Note note) {
        notes.add(note);
    }

    public List<Note> getHits() {
        // Returns the live list, so changes to it show up in size and in later calls.
        return notes;
    }

    public int size() {
        return notes.size();
    }
}
