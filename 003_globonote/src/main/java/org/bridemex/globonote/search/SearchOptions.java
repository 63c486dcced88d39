/*
 * Immutable settings for an index search: case matching, whole-query matching and a target field.
 */
package org.bridemex.globonote.search;

public class SearchOptions {
    public final boolean matchCase;
    public final boolean matchWord;
    public final Field searchField;

    /**
     * The name Content is also stored as the field key of each note's text row in the search
     * index.
     */
    public enum Field {
        Any,
        Title,
        Content,
        DateCreated,
        LastModified
    };

    public SearchOptions(final boolean matchCase, final boolean matchWord, final Field searchField) {
        this.matchCase = matchCase;
        this.matchWord = matchWord;
        this.searchField = searchField;
    }
}
