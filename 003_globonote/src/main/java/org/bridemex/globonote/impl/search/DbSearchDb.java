/*
 * Keeps a database search index of notes and answers keyword queries from it. Each note has up to
 * two rows in the NoteSearchIndex table, keyed by note id and field: its extracted text under the
 * Content field name and its group's descriptive name under "group". Notebook change events add,
 * delete or update these rows. The constructor creates the table if needed and fills it when it is
 * empty. A query is split into words, and the longest word is looked up in the database against
 * index text and note titles. The other words are then checked in memory on the notes that came
 * back, so every word must match.
 */
package org.bridemex.globonote.impl.search;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.NotebookChangeEvent;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.search.AbstractSearch;
import org.bridemex.globonote.search.SearchHits;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.util.SqlLoader;

public class DbSearchDb extends AbstractSearch {
    private static Logger logger = Logger.getLogger(DbSearchDb.class);
    private final Connection dbConn;
    private PreparedStatement stSearchIndex;
    private PreparedStatement stSearchTitleField;
    private PreparedStatement stUpdateNoteIndex;
    private PreparedStatement stDeleteNoteIndex;
    private PreparedStatement stInsertNoteIndex;
    /**
     * Orders query words by length, then alphabetically. It is set in _init, which the superclass
     * constructor calls, and since this field has no initializer that value is not overwritten
     * afterwards.
     */
    private Comparator<String> stringLengthComparator;
    /**
     * Held while stSearchIndex is filled and run, since every search call shares its parameters.
     */
    private Lock searchLock = new ReentrantLock();

    public DbSearchDb(final INotebookController nbCtrl, final Connection dbConn) {
        super(nbCtrl);
        this.dbConn = dbConn;
        // isIndexEmpty runs before any statement is prepared because on SQLState 42X05 it creates
        // the index table the statements refer to. It then reports true, so a newly created table
        // is filled at once.
        if ( isIndexEmpty() ) {
            // Statements are prepared before rebuildIndex because createIndex writes through
            // stInsertNoteIndex.
            createPreparedStatement();
            rebuildIndex();
        } else {
            createPreparedStatement();
        }
    }

    @Override
    protected void _init() {
        stringLengthComparator = new StringLengthComparator();
    }

    @Override
	public int deleteIndex(final NoteDescriptor desc) {
        int count = 0;
        try {
            stDeleteNoteIndex.clearParameters();
            stDeleteNoteIndex.setInt(1, desc.getId());
            // The count of rows removed for this note id, 0 if it had none; -1 marks a database
            // error.
            count = stDeleteNoteIndex.executeUpdate();
        }  catch (final SQLException e) {
            logger.warn("Failed to delete search index " + desc.getId(), e);
            return -1;
        }
        return count;
    }

    @Override
    public SearchHits search(String query, final SearchOptions options) {
        // The SQL compares against lcase of the index and title, so andSearching lowers the word
        // it looks up there. Lowering the query here makes the whole search case-insensitive;
        // with matchCase the words are kept as typed and checked against the text in memory.
        if (!options.matchCase) {
            query = query.toLowerCase();
        }
        Set<String> tokens;
        // Without matchWord the query is split on spaces into a set, so a repeated word counts
        // once. With matchWord the whole query, spaces included, is one token.
        if ( !options.matchWord ) {
            final StringTokenizer tokenizer = new StringTokenizer(query, " ");
            tokens = new TreeSet<String>(this.stringLengthComparator);
            while (tokenizer.hasMoreTokens()) {
                tokens.add(tokenizer.nextToken());
            }
            // descendingSet puts the longest word first, and andSearching sends only that first
            // word to the database. Example: "a note tab" sorts ascending as "a", "tab", "note"
            // and is searched as "note", then "tab", then "a".
            tokens = ((TreeSet<String>)tokens).descendingSet();
        } else {
            tokens = new HashSet<String>(1);
            tokens.add(query);
        }
        final SearchHits hits = new SearchHits();

        // An empty or all-space query gives no tokens, andSearching returns null, and the result
        // is an empty SearchHits.
        final Collection<Note> hitsFound = this.andSearching(null, tokens, options.matchCase);
        if (hitsFound != null) {
            for (final Note note : hitsFound) {
                hits.addHit(note);
            }
        }
        return hits;
    }

    /**
     * Update the existing index of a note.
     *
     * @param note the note to be updated
     *
     * @return
     * true is successfully,
     * false for otherwise
     */
	@Override
	public boolean updateIndex(final Note note) {
        // Both rows must already exist, since updateSearchIndex reports false when no row matches.
        // Because of &&, the group row is not updated if the content update fails.
        return this.updateSearchIndex(note.getDescriptor(),
				SearchOptions.Field.Content.toString(), note.getExtractedText())
                && this.updateSearchIndex(note.getDescriptor(), "group",
						note.getDescriptor().getGroup().getDescriptiveName());
	}

    /**
     *
     * @return true is the index storage is empty,
     * false otherwise
     */
	@Override
    public boolean isIndexEmpty() {
        int count = 0;
        Statement st = null;
        try {
            st = dbConn.createStatement();
            st.setMaxRows(1);
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM GLOBONOTE.NoteSearchIndex");
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch(SQLException e) {
            // On SQLState 42X05 the table is created. Any SQL error makes the method report an
            // empty index, so the constructor goes on to rebuild.
            if (e.getSQLState().equals("42X05")) {
                createSearchTable();
            } else {
                logger.warn("Failed to get search index size", e);
            }
            return true;
        } finally {
            SqlLoader.closeStatement(st);
        }
        return (count == 0);
    }

	@Override
    public void dataChanged(final NotebookChangeEvent<?> evt) {
        // Events about other objects are ignored. ADD must carry a Note and DELETE a
        // NoteDescriptor; a wrong type ends in a ClassCastException that the catch below only
        // logs.
        if (!(evt.changedObj instanceof NoteDescriptor)
                && !(evt.changedObj instanceof Note)) {
            return;
        }
        try {
            switch (evt.action) {
            case ADD:
                createIndex((Note) evt.changedObj);
                break;
            case DELETE:
                deleteIndex((NoteDescriptor) evt.changedObj);
                break;
            case UPDATE_CONTENT:
                // Content updates with no oldGroup are skipped. Otherwise the note is reloaded by
                // id from the controller, so the index gets its current text and group name.
                if (evt.oldGroup == null) {
                    break;
                }
                final int noteId = ((NoteDescriptor) evt.changedObj).getId();
                updateIndex(super.getNotebookController().getNote(noteId));
                break;
            default:
                break;
            }
        } catch (final Exception e) {
            logger.error(e);
        }
    }

	@Override
    public void dataLoaded() {
        //NOP
    }

    /**
     * Create a new index.
     *
     * @param note the note to create the index for
     *
     * @return
     * true is successfully,
     * false for otherwise
     */
	@Override
	public boolean createIndex(final Note note) {
        // Two rows are inserted, content then group. With the primary key on (NOTE_ID, FIELD), an
        // insert fails if that note already has a row for the field. The group row is not
        // attempted once the content insert fails.
        if ( logger.isTraceEnabled() ) {
            logger.trace("Create search index for note " + note.getDescriptor().getId());
        }

        // add index for extracted text
        // add index for group name
        return
        this.addSearchIndex(note.getDescriptor(),
                SearchOptions.Field.Content.toString(), note.getExtractedText())
            &&
        this.addSearchIndex(note.getDescriptor(),
                "group", note.getDescriptor().getGroup().getDescriptiveName());
	}

    @Override
	public int deleteAllIndex() {
        int count = 0;
        Statement st = null;
        try {
            st = dbConn.createStatement();
            // Returns the number of rows deleted, or -1 on a database error.
            count = st.executeUpdate("DELETE FROM GLOBONOTE.NoteSearchIndex");
        }  catch (final SQLException e) {
            logger.warn("Failed to delete search index", e);
            return -1;
        } finally {
            SqlLoader.closeStatement(st);
        }
        return count;
    }

    @Override
	public boolean rebuildIndex() {
        logger.info("Building search index...");
        // Get all notes and create index
        final Collection<? extends NoteDescriptor> descs = getNotebookController().getNoteDescriptors();
        final Set<Integer> failedNotes = new HashSet<Integer>();
        Note note = null;
        for (final NoteDescriptor desc : descs) {
            note = getNotebookController().getNote(desc.getId());
            if ( !createIndex(note) ) {
                failedNotes.add(note.getDescriptor().getId());
            }
            note = null;
        }
        System.gc();
        if ( failedNotes.size() == 0 ) {
            return true;
        }
        logger.error("There are " + failedNotes.size() + " notes index that was not rebuild.");
        return false;
    }

    private boolean addSearchIndex(final NoteDescriptor desc,
			final String field, final String value) {
        boolean success = false;
        try {
            stInsertNoteIndex.clearParameters();
            // Parameter positions follow the insert's column list: NOTE_ID, FIELD, INDEX.
            stInsertNoteIndex.setInt(1, desc.getId());
            stInsertNoteIndex.setString(2, field);
            stInsertNoteIndex.setString(3, value);
        	// Returns false both on a logged SQLException and when no row was inserted.
        	success = stInsertNoteIndex.executeUpdate() > 0 ;
        } catch (final SQLException e) {
            logger.warn("Failed to add search index " + desc.getId(), e);
        }
        return success;
	}

    private boolean updateSearchIndex(final NoteDescriptor desc,
			final String field, final String value) {
        boolean success = false;
        try {
            stUpdateNoteIndex.clearParameters();
            // Positions follow the SQL text: the new value for SET INDEX, then the note id and
            // field of the WHERE clause. Zero updated rows, as when the row is missing, gives
            // false.
            stUpdateNoteIndex.setString(1, value);
            stUpdateNoteIndex.setInt(2, desc.getId());
            stUpdateNoteIndex.setString(3, field);
            success = stUpdateNoteIndex.executeUpdate() > 0;
        } catch (final SQLException e) {
            logger.warn("Failed to update search index " + desc.getId(), e);
        }
        return success;
    }

    private boolean createSearchTable() {
        // The table, the NOTE_ID index and the composite primary key are made in this order. The
        // primary key limits each note to one row per field.
        final String[] strCreateTables = {
            "create table GLOBONOTE.NoteSearchIndex (" +
            "    NOTE_ID     INT NOT NULL," +
            "    FIELD       VARCHAR(256) NOT NULL," +
            "    INDEX       CLOB(2M))",
            "create index GLOBONOTE.NoteSearchIndexIndx on GLOBONOTE.NoteSearchIndex (NOTE_ID)",
            "alter table GLOBONOTE.NoteSearchIndex ADD PRIMARY KEY (NOTE_ID, FIELD)"
        };

        boolean bCreatedTables = false;
        Statement statement = null;
        try {
            statement = dbConn.createStatement();
            for (final String tableDef : strCreateTables) {
                // A failure stops the loop and leaves earlier statements in effect, and the method
                // then returns false.
                statement.execute(tableDef);
            }
            bCreatedTables = true;
        } catch (final SQLException e) {
            logger.error("Failed to create search table", e);
        } finally {
            SqlLoader.closeStatement(statement);
        }
        return bCreatedTables;
    }

    /**
     * Prepare the statement(s) for search processing.
     *
     * @return
     * true if successfully,
     * false for otherwise
     */
    private boolean createPreparedStatement() {
        boolean success = false;
        try {
            // lcase is applied only to the columns, so the word passed in must already be
            // lowercase. locate(?, x) > 0 is a substring test, so "note" also matches "notebook".
            // DISTINCT returns a note once even when several of its rows match.
            String sql =
                "select DISTINCT(NOTE_ID) " +
                "from GLOBONOTE.NoteSearchIndex as NoteIndex, GLOBONOTE.Note as Note " +
                "where Note.ID=NoteIndex.NOTE_ID " +
                        "AND (locate(?, lcase(NoteIndex.INDEX)) > 0 OR locate(?, lcase(Note.TITLE)) > 0 )";
            stSearchIndex = dbConn.prepareStatement(sql);

            sql = "select ID, TITLE from GLOBONOTE.Note where locate(?, lcase(TITLE)) > 0";
            stSearchTitleField = dbConn.prepareStatement(sql);

            sql = "UPDATE GLOBONOTE.NoteSearchIndex SET INDEX = ? " +
                  "WHERE NOTE_ID = ? AND FIELD = ?";
            stUpdateNoteIndex = dbConn.prepareStatement(sql);

            sql = "DELETE FROM GLOBONOTE.NoteSearchIndex WHERE NOTE_ID = ?";
            stDeleteNoteIndex = dbConn.prepareStatement(sql);

            sql = "insert into GLOBONOTE.NoteSearchIndex (NOTE_ID, FIELD, INDEX) VALUES (?, ?, ?)";
            // If any prepare fails, the statements after it stay null and false is returned.
            stInsertNoteIndex = dbConn.prepareStatement(sql);
            success = true;
        } catch (final SQLException e) {
            logger.error("Failed to create prepared statement for searching", e);
        }
        return success;
    }

    /**
     * Get all the notes that match the given <code>queryTokens</code> combine with AND operation.
     *
     * @param field the field that the query will execute on
     * @param queryTokens the tokens to lookup
     *
     * @return the matching notes, or null if there are no tokens
     */
    private Collection<Note> andSearching(final String field, final Collection<String> queryTokens,
            final boolean matchCase) {
        if (queryTokens.size() < 1) {
            return null;
        }

        final Iterator<String> tokensIt = queryTokens.iterator();
        String queryWord = tokensIt.next();

        // get a list of note-ids that match the first word
        final Hashtable<Integer, Note> notes;
        // The lock covers filling and running the shared stSearchIndex and loading the hit notes.
        searchLock.lock();
        try {
        // The first word is lowercased even with matchCase, since the SQL compares against
        // lowercased text.
        final Set<Integer> tmpHits = search(field, queryWord.toLowerCase());
        notes = new Hashtable<Integer, Note>(tmpHits.size());
        for (int id : tmpHits) {
            notes.put(id, getNotebookController().getNote(id));
        }
        } finally {
            searchLock.unlock();
        }

        // AND searching by removing the items that not containing the token word. With matchCase
        // the first word is checked here as well, since the database lookup ignored its case.
        final Iterator<String> filterIt = matchCase ? queryTokens.iterator() : tokensIt;
        while (filterIt.hasNext()) {
            queryWord = filterIt.next();
            // for each item in notes, check its body
            final Set<Integer> keys = new HashSet<Integer>(notes.keySet());
            for (Integer id : keys) {
                final Note note = notes.get(id);
                // Later tokens are checked in memory against the text, title and group name,
                // lowercased unless matchCase is set.
                if (!caseFold(note.getExtractedText(), matchCase).contains(queryWord)
                        && !caseFold(note.getDescriptor().getTitle(), matchCase).contains(queryWord)
                        && !caseFold(note.getDescriptor().getGroup().getDescriptiveName(), matchCase).contains(queryWord)) {
                    // A note is dropped unless the word occurs in its text, title or group name.
                    // After all words, only notes containing each word remain.
                    notes.remove(id);
                }
            }
        }

        return notes.values();
    }

    private static String caseFold(final String text, final boolean matchCase) {
        return matchCase ? text : text.toLowerCase();
    }

    /**
     * Executes the index query for the given word and returns the ids of the matching notes.
     *
     * @param field
     * @param queryWord
     * @return the ids of the notes found
     */
    private Set<Integer> search(final String field, final String queryWord) {
        final Set<Integer> noteIds = new HashSet<Integer>();
        try {
            // Both placeholders take the same word: one for the index text, one for the note
            // title.
            stSearchIndex.clearParameters();
            stSearchIndex.setString(1, queryWord);
            stSearchIndex.setString(2, queryWord);
            final ResultSet rs = stSearchIndex.executeQuery();
            while (rs.next()) {
                noteIds.add(rs.getInt(1));
            }
            rs.close();
        } catch (final SQLException e) {
            // On an SQL error the trace is printed and the ids read so far, possibly none, are
            // returned.
            e.printStackTrace();
        }
        return noteIds;
    }

    /**
     * The comparator for comparing the String base length.
     */
    private class StringLengthComparator implements Comparator<String> {
        @Override
        public int compare(final String o1, final String o2) {
            // Ties in length fall back to compareTo because a TreeSet treats 0 as a duplicate;
            // this lets "cat" and "tab" both be kept. Example: "tab" against "note" gives 3 - 4 =
            // -1, so "tab" sorts first.
            final int ret = o1.length() - o2.length();
            return ret == 0 ? o1.compareTo(o2) : ret;
        }
    }
}
