package org.bridemex.globonote.search;

import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * Maintains a note search index. Boolean methods report failure instead of throwing, and int
 * methods return a negative value on error.
 */
public interface ISearchIndexHandler {

    /**
     * Update existing index.
     *
     * @param note the note to be updated
     *
     * @return
     * true is successfully,
     * false for otherwise
     */
    public boolean updateIndex(final Note note);

    /**
     * Create a new index.
     *
     * @param note the note to create the index for
     *
     * @return
     * true is successfully,
     * false for otherwise
     */
    public boolean createIndex(final Note note);

    /**
     * Delete one note's index.
     *
     * @param desc the note descriptor to delete
     *
     * @return negative number if an error occurs
     *         otherwise this should return the number or affected rows
     */
    public int deleteIndex(final NoteDescriptor desc);

    /**
     * Deletes all indexes.
     *
     * @return negative number if an error occurs
     *         otherwise this should return the number or affected rows
     */
    public int deleteAllIndex();

    /**
     *
     * @return true is the index storage is empty,
     * false otherwise
     */
    public boolean isIndexEmpty();

    /**
     * Rebuild the index storage.
     *
     * @return
     * true if successfully,
     * false for otherwise
     */
	public boolean rebuildIndex();
}
