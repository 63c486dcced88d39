/*
 * Base for search engines over a notebook. The constructor stores the controller, registers the
 * instance as its data-change listener, then runs initialize(), which calls the subclass's load().
 * Subclasses supply index upkeep, free-text and criteria searches, and searchWithin for narrowing
 * earlier results.
 */
package org.bridemex.globonote.search;

import org.bridemex.globonote.core.DataChangeListener;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;

public abstract class AbstractSearch implements DataChangeListener {

    private final INotebookController controller;

    public AbstractSearch(INotebookController controller) {
        this.controller = controller;
        // load() runs inside this constructor, before any subclass constructor body or field
        // initializer, so it must not depend on subclass fields already being set.
        controller.addListener(this);
        this.initialize();
    }

    public void initialize() {
        this.load();
    }

    public abstract boolean loadMatches(NoteMatch toFilter);
    public abstract boolean refreshIndex(Note note);
    public abstract int deleteIndexForNote(int noteId);
    public abstract SearchResults search(String criteria, SearchOptions options);
    public abstract SearchResults searchWithin(SearchResults allMatches, String criteria, SearchOptions options);
    public abstract SearchResults search(SearchCriteria criteria, SearchOptions options);

    protected INotebookController getController() {
        return this.controller;
    }

    protected abstract void load();

    /**
     * Forwards by note id to deleteIndexForNote.
     */
    public int deleteNoteIndex(NoteDescriptor descriptor) {
        return this.deleteIndexForNote(descriptor.getId());
    }
}
