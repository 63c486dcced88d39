/*
 * Keeps a database table of searchable text per note and field (content, group name, image
 * sources, image descriptions) and answers keyword, group, recent-activity and criteria searches
 * from it. The index is filled on construction when it is empty, then kept current by
 * onDataChanged, which sends added, updated and deleted notes to createIndex, refreshIndex and the
 * index deletion call. Keyword searches run from searchWithin through searchWords. That path
 * queries the index for one word, filters the hits note by note with findWordPositions for the
 * other words, and then lets markMatches score titles and text. Group, recent and criteria
 * searches build SQL around lazily loaded static query text and all decode rows through
 * readResults, which merges rows into one NoteMatch per note unless asked to keep rows separate.
 * Connections come from the DatabaseProvider per operation and are closed in finally blocks.
 */
package org.bridemex.globonote.impl.search;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.SortOrder;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.DataChangeEvent;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.DatabaseProvider;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.search.AbstractSearch;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.search.SearchCriteria;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.search.SearchOptions.Field;
import org.bridemex.globonote.search.SearchOptions.SortType;
import org.bridemex.globonote.search.SearchResults;
import org.bridemex.globonote.search.WhereClause;
import org.bridemex.globonote.util.DataConverter;
import org.bridemex.globonote.util.NoteUtils;
import org.bridemex.globonote.util.SqlLoader;

/**
 * Search implementation that maintains a 'search index' table in the
 * database. It indexes the note content, the group name, the image sources and
 * the image descriptions.
 * 
 */
public class DatabaseSearch extends AbstractSearch {
	private static Logger LOG = Logger.getLogger(DatabaseSearch.class);
	/**
	 * Source of every connection; it must be assigned before the constructor calls isIndexEmpty,
	 * which already uses it.
	 */
	private final DatabaseProvider dataSource;
	/**
	 * Set only by load. If it is still null when searchWithin builds its TreeSet, the set falls
	 * back to natural String order.
	 */
	private Comparator<String> wordOrder;

	public DatabaseSearch(INotebookController controller,
			DatabaseProvider dataSource) {
		super(controller);
		this.dataSource = dataSource;
		// An empty or newly created index is filled from all notes. Failed notes are only
		// counted and logged, not retried.
		if (isIndexEmpty()) {
			LOG.info("Building search index...");
			Collection<? extends NoteDescriptor> descriptors = getController().getAllNotes();
			Set<Integer> notesToUpdate = new HashSet<Integer>();
			for (NoteDescriptor descriptor : descriptors) {
				Note note = getController().getNote(descriptor.getId());
				// createIndex catches its own failures and returns false, so one bad note does not
				// stop the loop over the remaining notes.
				if (!createIndex(note))
					notesToUpdate.add(note.getDescriptor().getId());
			}
			System.gc();
			if (notesToUpdate.size() != 0) {
				LOG.error("There are " + notesToUpdate.size()
						+ " notes index that was not rebuild.");
			}
		}

	}

	/**
	 * Initializes the wordOrder used to iterate over the search words. Words
	 * are sorted first by length, then alphabetically.
	 */
	@Override
	protected final void load() {
		wordOrder = new LengthThenAlphaComparator();
	}

	/**
	 * Delete search index for the note id
	 * 
	 * @param noteId
	 *            Note id
	 * @return Number of index rows deleted, -1 on failure.
	 */
	@Override
	public final int deleteIndexForNote(int noteId) {
		// Stays -1 only when the SQL fails. A successful delete with no matching rows returns 0.
		int updateCount = -1;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement("DELETE FROM GLOBONOTE.NoteSearchIndex WHERE NOTE_ID = ?");
			pstmt.setInt(1, noteId);
			updateCount = pstmt.executeUpdate();
		} catch (SQLException e) {
			LOG.warn("Failed to delete search index " + noteId, e);
		} finally {
			SqlLoader.closeStatement(pstmt);
			SqlLoader.closeConnection(conn);
		}
		return updateCount;
	}

	/**
	 * Return the best note matches in current search context.
	 * 
	 * @param wordsExpr
	 *            List of words to search for. The keyword will be used as is to
	 *            search.
	 * @param options
	 *            Search options
	 * @return Search results
	 */
	@Override
	public final SearchResults search(String wordsExpr, SearchOptions options) {
		// A plain search is a searchWithin with no previous results, so the first keyword is
		// looked up in the whole index.
		return searchWithin(null, wordsExpr, options);
	}

	@Override
	public final SearchResults search(SearchCriteria criteria,
			SearchOptions options) {
		SearchResults results = runCriteriaSearch(criteria, options);
		return results;
	}

	/**
	 * Recreate the search index for the note if it can be found. If not found
	 * then creates a new search index.
	 * 
	 * @param note
	 *            Note
	 * @return True on success, otherwise failed.
	 */
	@Override
	public final boolean refreshIndex(Note note) {
		DataConverter.ParseResult result = note.getExtractedXMLNote();
		// The && short-circuits, so the group row is only updated when the content update touched
		// a row. Zero updated rows means the note has no index rows yet.
		boolean success = updateFieldIndex(note.getDescriptor(),
				Field.Content.toString(), result.getText())
				&& updateFieldIndex(note.getDescriptor(), "group", note
						.getDescriptor().getGroup().getDescriptiveName());
		if (!success) {
			LOG.info("Search index for note "
					+ note.getDescriptor().getId()
					+ " cannot be found. Creating new index.");
			// The table's primary key is (NOTE_ID, FIELD), so inserting is only used after the
			// update found nothing to change.
			success = createIndex(note);
		} else {
			// Update the image source and description
			if (result.getImages().isEmpty()) {
				// A note that no longer has images loses both image rows, so searches stop
				// matching old sources or descriptions.
				deleteFieldIndex(note.getDescriptor(),
						Field.ImageSource.toString());
				deleteFieldIndex(note.getDescriptor(),
						Field.ImageDesc.toString());
			} else {
				StringBuilder imgSrcSb = new StringBuilder();
				StringBuilder imgDescSb = new StringBuilder();
				collectIndexText(result, imgSrcSb, imgDescSb);
				success = updateFieldIndex(note.getDescriptor(),
						Field.ImageSource.toString(), imgSrcSb.toString())
						&& updateFieldIndex(note.getDescriptor(),
								Field.ImageDesc.toString(),
								imgDescSb.toString());
				// The updates fail when the note had no image rows before, for example on its
				// first image, so the rows are inserted instead.
				if (!success) {
					success = insertFieldIndex(note.getDescriptor(),
							Field.ImageSource.toString(), imgSrcSb.toString())
							&& insertFieldIndex(note.getDescriptor(),
									Field.ImageDesc.toString(),
									imgDescSb.toString());
				}
			}
		}
		return success;
	}

	/**
	 * Joins image sources with '|' and non-empty descriptions with a space, then drops the
	 * trailing separator. Example: (a.png, "cat") and (b.png, "") give "a.png|b.png" and "cat".
	 * The recent and loadMatches queries read back only the text before the first '|', which is
	 * the first image's source.
	 */
	private static void collectIndexText(DataConverter.ParseResult result,
			StringBuilder imgSrcSb, StringBuilder imgDescSb) {
		List<SimpleEntry<String, String>> images = result.getImages();
		for (SimpleEntry<String, String> pair : images) {
			imgSrcSb.append(pair.getKey());
			imgSrcSb.append('|');

			if (!NoteUtils.isEmpty(pair.getValue())) {
				imgDescSb.append(pair.getValue());
				imgDescSb.append(" ");
			}
		}
		// The description trim sits inside the source check; every image appends a '|', so the
		// source text is non-empty whenever any image exists.
		if (imgSrcSb.length() > 0 && imgSrcSb.charAt(imgSrcSb.length() - 1) == '|') {
			imgSrcSb.deleteCharAt(imgSrcSb.length() - 1);
			if (imgDescSb.length() > 0 && imgDescSb.charAt(imgDescSb.length() - 1) == ' ')
				imgDescSb.deleteCharAt(imgDescSb.length() - 1);
		}
	}

	private boolean isIndexEmpty() {
		int indexCount = 0;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = dataSource.getConnection();
			String selectSql = "SELECT 1 FROM GLOBONOTE.NoteSearchIndex";
			pstmt = conn.prepareStatement(selectSql);
			// Only whether a row exists matters, so at most one row is fetched. SELECT 1 makes
			// indexCount 1 when the table has any row.
			pstmt.setMaxRows(1);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
				indexCount = rs.getInt(1);
			rs.close();
		} catch (SQLException se) {
			// A missing table is created on the spot and reported as empty, which makes the
			// constructor fill it.
			if (se.getSQLState().equals("42X05")) { // Index table doesn't exists
				createIndexTable();
				return true;
			}
			LOG.warn("Failed to get search index size", se);
			// Any other SQL failure is also reported as empty, which triggers a full rebuild
			// attempt.
			return true;
		} finally {
			SqlLoader.closeStatement(pstmt);
			SqlLoader.closeConnection(conn);
		}

		if (indexCount == 0)
			return true;
		else
			return false;
	}

	/**
	 * Maintain search index by subscribing to data change notification
	 */
	@Override
	public final void onDataChanged(DataChangeEvent<?> dataChange) {
		if (LOG.isTraceEnabled())
			LOG.trace("Received dataChanged event. " + dataChange);
		// Events about groups or other objects are ignored; only notes and note descriptors affect
		// the index.
		if (!(dataChange.changedObj instanceof NoteDescriptor || dataChange.changedObj instanceof Note))
			return;
		if (LOG.isTraceEnabled())
			LOG.trace("Processing dataChanged event. " + dataChange);
		try {
			switch (dataChange.action) {
			case ADD: {
				// ADD events are expected to carry a full Note. Any other type fails the cast and
				// is logged by the catch below.
				Note addedNote = (Note) (dataChange.changedObj);
				createIndex(addedNote);
			}
				break;
			case UPDATE_CONTENT:
				Note updatedNote = null;
				// UPDATE_CONTENT may carry just a descriptor, in which case the note is fetched
				// from the controller so its content can be reindexed.
				if (dataChange.changedObj instanceof NoteDescriptor) {
					int noteId = ((NoteDescriptor) dataChange.changedObj).getId();
					updatedNote = super.getController().getNote(noteId);
				} else {
					updatedNote = (Note) dataChange.changedObj;
				}
				refreshIndex(updatedNote);
				break;
			case UNDELETE:
				// Nothing to be done
				break;
			case DELETE:
				// DELETE events are expected to carry a NoteDescriptor, not a Note.
				NoteDescriptor deletedNote = (NoteDescriptor) dataChange.changedObj;
				deleteNoteIndex(deletedNote);
				break;
			}
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	@Override
	public final void onRepositoryChanged() {
		// Nothing to be done
	}

	/**
	 * Indexed the note
	 * 
	 * @param note
	 *            Note
	 * @return True on success, otherwise false
	 */
	private boolean createIndex(Note note) {
		if (LOG.isTraceEnabled())
			LOG.trace("Create search index for note "
					+ note.getDescriptor().getId());
		boolean success = false;
		try {
			DataConverter.ParseResult pr = note.getExtractedXMLNote();
			// Content and group rows are required. Image rows are added only when both succeeded
			// and the note has images, so a note without images has just two rows.
			success = insertFieldIndex(note.getDescriptor(),
					Field.Content.toString(), pr.getText())
					&& insertFieldIndex(note.getDescriptor(), "group", note
							.getDescriptor().getGroup().getDescriptiveName());
			if (success && !pr.getImages().isEmpty()) {
				StringBuilder imgSrcSb = new StringBuilder();
				StringBuilder imgDescSb = new StringBuilder();
				collectIndexText(pr, imgSrcSb, imgDescSb);
				success = insertFieldIndex(note.getDescriptor(),
						Field.ImageSource.toString(), imgSrcSb.toString())
						&& insertFieldIndex(note.getDescriptor(),
								Field.ImageDesc.toString(),
								imgDescSb.toString());
			}
		} catch (Exception e) {
			LOG.warn("Failed to create index for note '"
					+ note.getDescriptor().getId(), e);
		}
		return success;
	}

	/**
	 * Insert search index field
	 * 
	 * @param desc
	 *            Note descriptor
	 * @param field
	 *            Field name (e.g Content, Group)
	 * @param content
	 *            Content
	 * @return True on success, otherwise false
	 */
	private boolean insertFieldIndex(NoteDescriptor desc, String field,
			String content) {
		int insertCount = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			String sqlInsert = "insert into GLOBONOTE.NoteSearchIndex (NOTE_ID, FIELD, INDEX) VALUES (?, ?, ?)";
			pstmt = conn.prepareStatement(sqlInsert);
			pstmt.setInt(1, desc.getId());
			pstmt.setString(2, field);
			pstmt.setString(3, content);
			insertCount = pstmt.executeUpdate();
		} catch (SQLException e) {
			LOG.warn("Failed to add search index " + desc.getId(), e);
		} finally {
			SqlLoader.closeStatement(pstmt);
			SqlLoader.closeConnection(conn);
		}

		// False covers both an SQL error and an insert that affected no row. An existing (NOTE_ID,
		// FIELD) row makes the insert fail on the primary key.
		return insertCount > 0;
	}

	/**
	 * Update search index for the note
	 * 
	 * @param desc
	 *            Note descriptor
	 * @param field
	 *            Field name (e.g Content, Group)
	 * @param content
	 *            New index
	 * @return True on success, otherwise false
	 */
	private boolean updateFieldIndex(NoteDescriptor desc, String field,
			String content) {
		int updateCount = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			String sqlUpdate = "UPDATE GLOBONOTE.NoteSearchIndex SET INDEX = ? WHERE NOTE_ID = ? AND FIELD = ?";
			pstmt = conn.prepareStatement(sqlUpdate);
			pstmt.setString(1, content);
			pstmt.setInt(2, desc.getId());
			pstmt.setString(3, field);
			updateCount = pstmt.executeUpdate();
		} catch (SQLException e) {
			LOG.warn("Failed to update search index " + desc.getId(), e);
		} finally {
			SqlLoader.closeStatement(pstmt);
			SqlLoader.closeConnection(conn);
		}

		// Zero updated rows means no row exists for this note and field. Callers use that false
		// result to fall back to inserting.
		return updateCount > 0;
	}

	/**
	 * Delete search index for the note and field
	 * 
	 * @param desc
	 *            Note descriptor
	 * @param field
	 *            Field name (e.g Content, Group)
	 * @return True on success, otherwise false
	 */
	private boolean deleteFieldIndex(NoteDescriptor desc, String field) {
		int updateCount = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			String sqlDelete = "DELETE FROM GLOBONOTE.NoteSearchIndex WHERE NOTE_ID = ? AND FIELD = ?";
			pstmt = conn.prepareStatement(sqlDelete);
			pstmt.setInt(1, desc.getId());
			pstmt.setString(2, field);
			updateCount = pstmt.executeUpdate();
		} catch (SQLException e) {
			LOG.warn("Failed to delete search index by field for note id "
					+ desc.getId(), e);
		} finally {
			SqlLoader.closeStatement(pstmt);
			SqlLoader.closeConnection(conn);
		}

		return updateCount > 0;
	}

	/**
	 * Create the search index table
	 * 
	 * @return True on success, otherwise failed
	 */
	private boolean createIndexTable() {
		// Run in order: the table, an index on NOTE_ID for per-note lookups and deletes, then the
		// (NOTE_ID, FIELD) primary key that allows one row per note and field.
		final String[] statements = {
				"create table GLOBONOTE.NoteSearchIndex (    NOTE_ID     INT NOT NULL,    FIELD       VARCHAR(256) NOT NULL,    INDEX       CLOB(2M))",
				"create index GLOBONOTE.NoteSearchIndexIndx on GLOBONOTE.NoteSearchIndex (NOTE_ID)",
				"alter table GLOBONOTE.NoteSearchIndex ADD PRIMARY KEY (NOTE_ID, FIELD)" };
		Connection conn = null;
		boolean success = false;
		try {
			conn = dataSource.getConnection();
			Statement stmt = conn.createStatement();
			try {
				for (String s : statements)
					stmt.execute(s);
				// Only reached when all three statements ran. A failure part way leaves whatever
				// was already created, and the method returns false.
				success = true;
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			LOG.error("Failed to create search table", e);
		} finally {
			SqlLoader.closeConnection(conn);
		}
		return success;
	}

	/**
	 * Return a result hit list which is a combination of previous search
	 * results and the keyword matches in the field. Basically we optimize a
	 * slight amount by only looking at notes that match previous search terms.
	 * Previous results can be null if this is the first or only search.
	 * 
	 * @param previousSearchResults
	 *            Previous search results or null
	 * @param keywords
	 *            List of keywords to search
	 * @param options
	 *            Search options
	 * @return Search results or empty if no match
	 */
	private SearchResults searchWords(SearchResults previousSearchResults,
			Collection<String> keywords, SearchOptions options) {
		// No keywords returns the previous results unchanged, or an empty result when there are
		// none.
		if (keywords.size() <= 0)
			return previousSearchResults != null ? previousSearchResults
					: new SearchResults(new ArrayList<NoteMatch>());
		final SearchOptions.Field field = options.field;
		Iterator<String> iter = keywords.iterator();
		Set<NoteMatch> matches;
		// Only a fresh search queries the whole index, and it uses the first keyword taken from
		// the iterator. With previous results the iterator is not advanced, so every keyword acts
		// as a filter.
		if (previousSearchResults == null) {
			ArrayList<NoteMatch> list = searchByField(field, iter.next(),
					options);
			matches = new HashSet<NoteMatch>(list);
		} else {
			// Work on copies so that the previous search results stay
			// unchanged.
			List<NoteMatch> matchList = previousSearchResults.getMatches();
			matches = new HashSet<NoteMatch>(matchList.size());
			for (NoteMatch m : matchList) {
				matches.add(new NoteMatch(m));
			}
		}

		while (iter.hasNext()) {
			String wordStr = iter.next();
			// Loops over an array snapshot because notes are removed from the set during the pass.
			// Removing while iterating the set itself would fail.
			NoteMatch[] currentResults = matches.toArray(new NoteMatch[matches
					.size()]);
			for (NoteMatch nm : currentResults) {
				// Each remaining note is queried per extra word. A note with no position for the
				// word, or whose query failed, drops out, so the result is the intersection of all
				// words.
				List<NoteMatch.MatchRange> newRanges = findWordPositions(nm
						.getDescriptor().getId(), wordStr, options.caseSensitive); // new search
															// results
				if (newRanges.isEmpty())
					matches.remove(nm);
				else {
					// For protected notes, if there are any matches in
					// the protected field, mask it out.
					if (!options.includeProtected()
							&& (nm.getDescriptor().isPasswordProtected() || nm.getDescriptor().getGroup().isPasswordProtected())) {
						for (NoteMatch.MatchRange r : newRanges) {
							NoteMatch.MatchRange range = (NoteMatch.MatchRange) r;
							if (range.field != Field.Content)
								nm.addMatch(range);
						}
					} else
						nm.addMatches(newRanges);
				}
			}
		}
		List<NoteMatch> noteMatches = new ArrayList<NoteMatch>(matches);
		
		// markMatches adds highlight ranges for every keyword in the text and title and returns
		// the highest match count among the notes.
		int maxScore = markMatches(keywords, options, noteMatches);
		
		// Normalize the score 
		if (maxScore > 0) {
			for (NoteMatch match : noteMatches) {
				match.setRelevance((float) match.getMatchCount() / maxScore);
			}
		}
		
		SearchResults results = new SearchResults(noteMatches);
		results.sort(options.sortType, options.sortOrder);
		return results;
	}

	/**
	 * Scans each note's text and title for every keyword and records non-overlapping hits.
	 * Example: text "abab" and keyword "ab" find index 0, move the offset to 2, find 2, move to 4,
	 * then get -1 and stop.
	 */
	private static int markMatches(Collection<String> keywords,
			SearchOptions options, List<NoteMatch> noteMatches) {
		int maxScore = 0;
		for (NoteMatch match : noteMatches) {
			for (String keyword : keywords) {
				// Skipped because indexOf of an empty string returns the offset itself. With a
				// zero advance the loop would never end.
				if (keyword.length() == 0)
					continue;
				// Mark only if the note is not protected or includes
				// protected notes
				int offset = 0;
				if (options.includeProtected() || !match.getDescriptor().isPasswordProtected() && !match.getDescriptor().getGroup().isPasswordProtected()) {
					do {
						int index = -1;
						if (options.caseSensitive) 
							index = match.getText().indexOf(keyword, offset);
						else
							index = match.getText().toLowerCase().indexOf(keyword, offset);
						offset = index;
						if (index >= 0) {
							match.addMatch(
									index,
									keyword.length(),
									Field.Content,
									true);	
							offset += keyword.length();
						}
					} while (offset >= 0);
				}
				// Titles are scanned whatever the protection setting, since only content is masked
				// for protected notes.
				offset = 0;
				do {
					int index = -1;
					if (options.caseSensitive) 
						index = match.getDescriptor().getTitle().indexOf(keyword, offset);
					else
						index = match.getDescriptor().getTitle().toLowerCase().indexOf(keyword, offset);
					offset = index;					
					if (index >= 0) {
						match.addMatch(new NoteMatch.MatchRange(index, keyword.length(), Field.Title));
						offset += keyword.length();
					}
				} while (offset >= 0);
			}
			
			int score = match.getMatchCount();
			maxScore = Math.max(maxScore, score);
		}
		return maxScore;
	}

	private ResultSet queryNotesByGroups(Connection db, List<Integer> ids,
			SearchOptions options) throws SQLException {
		// Only these batch sizes are accepted, matching the sizes chosen by searchGroup. Any other
		// size is rejected before SQL is built.
		final int size = ids.size();
		if (size != 1 && size != 51 && size != 11 && size != 3 && size != 4) {
			throw new IllegalArgumentException(
					"Unsupported query batch size '" + size + "'");
		}
		if (listNotesQuery == null) {
			listNotesQuery = loadSql("searchListNotes.sql",
					"C78B4F6F2A1DF15F2ACDBF9E8007ACC5-508", (short) 192);
		}
		StringBuilder sb = new StringBuilder(listNotesQuery);
		// The group ids are bound twice: first in the IN list, then in a CASE that sorts rows by
		// the id's position in the list. Example with 3 ids: IN (?, ?, ?), then WHEN ? THEN 0, 1
		// and 2, so notes of the requested group come before notes of its subgroups.
		sb.append(" WHERE A.GROUP_ID IN (?");
		StringBuilder sb2 = new StringBuilder();
		sb2.append("ORDER BY ");
		sb2.append("(CASE ");
		sb2.append("WHEN A.GROUP_ID = ? THEN 0 ");
		for (int i = 0; i < size - 1; i++) {
			sb.append(", ?");
			sb2.append("\nWHEN A.GROUP_ID = ? THEN ").append(i + 1).append(" ");
		}
		sb.append(") ");
		sb2.append("END) ");
		String s = orderByClause(options);
		// The user's sort key, if any, applies only within each group, after the group position.
		if (!s.isEmpty()) {
			sb2.append(", ");
			sb2.append(s);
		}
		sb.append(sb2);
		PreparedStatement ps = db.prepareStatement(sb.toString());
		// Parameter numbers start at 1. The second copy of each id starts after the first size
		// slots: with 3 ids, positions 1 to 3 and 4 to 6.
		for (int i = 0; i < size; i++) {
			ps.setInt(i + 1, ids.get(i));
			ps.setInt(i + size + 1, ids.get(i));
		}
		return ps.executeQuery();
	}

	/**
	 * Turns the sort type into an SQL sort expression, or "" for types without a column, such as
	 * relevance. Example: Title with DESCENDING gives "lower(A.TITLE) DESC ". ASCENDING and
	 * UNSORTED add no keyword, so the database default ascending order applies.
	 */
	private static String orderByClause(SearchOptions options) {
		StringBuilder sb = new StringBuilder();
		switch (options.sortType) {
		case DateCreated:
			sb.append("A.DATE_CREATED ");
			break;
		case DateModified:
			sb.append("A.LAST_MODIFIED ");
			break;
		case LastRead:
			sb.append("A.LAST_READ_DATE ");
			break;
		case Title:
			sb.append("lower(A.TITLE) ");
			break;
		case ReadCount:
			sb.append("A.READ_COUNT ");
			break;
		default:
			return "";
		}

		switch (options.sortOrder) {
		case ASCENDING:
			break;
		case DESCENDING:
			sb.append("DESC ");
			break;
		default:
			break;
		}

		return sb.toString();
	}

	/**
	 * Returns the matches of the keyword in the given field. Only
	 * {@link Field#Any} is currently supported.
	 * 
	 * @param field
	 *            Search field
	 * @param keyword
	 *            A search string
	 * @param options
	 *            Search options
	 * @return a non null collection of matches
	 */
	private ArrayList<NoteMatch> searchByField(Field field, String keyword,
			SearchOptions options) {
		ArrayList<NoteMatch> matches = new ArrayList<NoteMatch>();
		Connection conn = null;
		PreparedStatement initialQuery = null;
		try {
			conn = dataSource.getConnection();
			// Only Field.Any reaches the database. Any other field logs a warning and returns an
			// empty list.
			if (field == Field.Any) {
				String phrase = keyword;
				if (anySearchQuery == null) {
					anySearchQuery = loadSql("searchAnyResultSet.sql",
							"C8CB4AD216E5F412FADEA73989DB94D8-1330",
							(short) 192, (short) 24);
				}
				initialQuery = conn
						.prepareStatement(anySearchQuery);
				initialQuery.clearParameters();
				// The phrase fills both keyword placeholders of the loaded query, then the case flag.
				initialQuery.setString(1, phrase);
				initialQuery.setString(2, phrase);
				initialQuery.setBoolean(3, options.caseSensitive);
				ResultSet rs = initialQuery.executeQuery();
				// The keyword is passed for its length only. Ranges are built from the offsets the
				// query returns.
				readResults(rs, keyword, options.includeProtected(), false, matches);
				rs.close();
			} else {
				LOG.warn("Search using " + field.toString()
						+ " is not yet supported.");
			}
		} catch (SQLException se) {
			LOG.warn("Cannot search " + keyword + ". Error code "
					+ se.getErrorCode() + ". SQLState " + se.getSQLState(), se);
		} finally {
			SqlLoader.closeStatement(initialQuery);
			SqlLoader.closeConnection(conn);
		}
		return matches;
	}

	/**
	 * Read result set and adds to search result list
	 * @param rs Result set
	 * @param keyword Keyword
	 * @param includeProtected When not set the content of protected notes is masked
	 * @param gatherAdditionalInfo When set each row creates a new match instead of being merged with existing matches
	 * @param matches Search result container
	 * @throws SQLException
	 */
	private void readResults(ResultSet rs, String keyword, boolean includeProtected,
			boolean gatherAdditionalInfo, Collection<NoteMatch> matches)
			throws SQLException {
		// Row layout: note id, field, offset, field text, image source. Any column after the fifth
		// is extra data that becomes a match attribute.
		final int keywordLen = keyword.length();
		Hashtable<Integer, NoteMatch> matchHash = new Hashtable<Integer, NoteMatch>();
		// Pre-loading lets rows from several queries, such as the group batches, merge into the
		// NoteMatch objects already in the collection.
		if (!gatherAdditionalInfo && !matches.isEmpty()) {
			// pre-load the hash with the existing matches
			for (NoteMatch match : matches) {
				matchHash.put(match.getDescriptor().getId(), match);
			}
		}
		boolean hasAdditionalColumnInfo = false;
		ResultSetMetaData rsmdata = rs.getMetaData();
		int cols = rsmdata.getColumnCount();
		if (cols > 5)
			hasAdditionalColumnInfo = true;

		while (rs.next()) {
			boolean isProtectedField = false;
			int valueStartPos = 0;
			int i = 1;
			int noteId = rs.getInt(i++);
			String field = rs.getString(i++);
			int offset = rs.getInt(i++);
			String fieldContent = rs.getString(i++);
			String imageSrc = rs.getString(i++);

			NoteMatch match = null;
			// With gatherAdditionalInfo set, each row creates its own match, so one note may
			// appear several times.
			if (!gatherAdditionalInfo)
				match = matchHash.get(noteId);

			if (match == null) {
				// Extra columns are read only when a note's match is first created. Later rows for
				// the same note add ranges only.
				i = 6;
				NoteDescriptor note = getController()
						.getNoteDescriptor(noteId);
				// A note missing from the controller but still indexed has its index rows removed,
				// and the row is skipped.
				if (note == null) {
					// It seems that this note has been deleted but still
					// has an index present. To fix this situation now we
					// should just delete current index to avoid getting
					// null from the search in the future.
					deleteIndexForNote(noteId);
					continue;
				}
				match = new NoteMatch(note);
				if (hasAdditionalColumnInfo) {
					for (; i <= cols; i++) {
						switch (rsmdata.getColumnType(i)) {
						case Types.NVARCHAR:
						case Types.CHAR:
						case Types.VARCHAR:
							match.addAttribute(rsmdata.getColumnName(i), rs
									.getString(i).trim());
							break;
						case Types.INTEGER:
							// Special process for value_start_pos
							if (rsmdata.getColumnName(i).equals(
									"VALUE_START_POS")) {
								valueStartPos = rs.getInt(i);
							} else {
								match.addAttribute(rsmdata.getColumnName(i), rs
										.getInt(i));
							}
							break;
						case Types.TIMESTAMP:
							match.addAttribute(rsmdata.getColumnName(i), rs
									.getTimestamp(i));
							break;
						default:
							LOG
									.warn("Unknown ResultSet type "
											+ rsmdata.getColumnType(i)
											+ ". Cannot add to additional info.");
							break;
						}
					}
				}
				if (!gatherAdditionalInfo) {
					matchHash.put(noteId, match);
				}
				matches.add(match);
			}

			// If this field is protected then replace field content with masked
			// string
			if (!includeProtected && (match.getDescriptor().isPasswordProtected() || match.getDescriptor().getGroup().isPasswordProtected())) {
				fieldContent = Messages.getString("AbstractSearch.protectedNoteContentMask");
				imageSrc = null;
				isProtectedField = true;
			}
			NoteMatch.MatchRange range = new NoteMatch.MatchRange(offset, keywordLen, field);

			// Content rows always replace the text. Other fields fill it only when the match has
			// no text yet, so content wins whatever the row order.
			if (range.field == Field.Content) {
				if (fieldContent == null)
					fieldContent = "";
				match.setText(fieldContent, valueStartPos);
			} else {
				if (match.getText() == null || match.getText().isEmpty())
					match.setText(fieldContent, 0);
			}
			// No need to add match range to protected field
			if (!isProtectedField || range.field != Field.Content) {
				match.addMatch(range);
			}

			// Each row overwrites the image source, so the last row read for a note decides it.
			match.setImageSource(imageSrc);
		}
	}

	private List<NoteMatch.MatchRange> findWordPositions(int noteId,
			String keyword, boolean caseSensitive) {
		// The query text is cached in a static field shared by all instances and loaded on first
		// use.
		if (noteIdQuery == null) {
			noteIdQuery = loadSql("searchNoteIdQueryWordPosition.sql",
					"454A867A51CD172B4D97F0431E5742DE-629");
		}

		List<NoteMatch.MatchRange> matches = new Vector<NoteMatch.MatchRange>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(noteIdQuery);
			// The loaded query takes the keyword and the note id twice, in this order, then the
			// case flag. Any SQL failure returns an empty list, which makes searchWords drop the note.
			pstmt.setString(1, keyword);
			pstmt.setInt(2, noteId);
			pstmt.setString(3, keyword);
			pstmt.setInt(4, noteId);
			pstmt.setBoolean(5, caseSensitive);
			ResultSet rs = pstmt.executeQuery();
			final int keywordLen = keyword.length();
			while (rs.next()) {
				int i = 1;
				String field = rs.getString(i++);
				int offset = rs.getInt(i++);
				// Each row gives a field and an offset. The range length is the keyword's length,
				// since the query reports only where the word starts.
				NoteMatch.MatchRange r = new NoteMatch.MatchRange(offset,
						keywordLen, field);
				matches.add(r);
			}
			rs.close();
		} catch (SQLException se) {
			LOG.warn("Cannot search " + keyword + ". Error code "
					+ se.getErrorCode() + ". SQLState " + se.getSQLState(), se);
		} finally {
			SqlLoader.closeStatement(pstmt);
			SqlLoader.closeConnection(conn);
		}

		return matches;
	}

	@Override
	public final SearchResults searchWithin(SearchResults previousSearchResults,
			String wordsExpr, SearchOptions options) {
		SearchResults results;
		if (options.field == Field.GroupId) {
			// For GroupId searches the expression must be a plain integer; Integer.parseInt throws
			// on anything else.
			results = searchGroup(Integer.parseInt(wordsExpr), options);
		} else if (options.field == Field.Recent) {
			results = searchRecent(wordsExpr, options);
		} else {
			String searchWords = wordsExpr;

			if (!options.caseSensitive) {
				searchWords = searchWords.toLowerCase();
			}
			Collection<String> wordCollection;
			// Words are split on spaces and deduplicated. Iteration is longest first, then reverse
			// alphabetical. Example: "Foo bar Foo", not case sensitive, gives {bar, foo} and is
			// searched as foo then bar.
			if (!options.exactPhrase) {
				StringTokenizer st = new StringTokenizer(searchWords, " ");
				Set<String> words = new TreeSet<String>(wordOrder);
				while (st.hasMoreTokens()) {
					words.add(st.nextToken());
				}
				wordCollection = ((TreeSet<String>) words).descendingSet();
			} else {
				// An exact phrase is kept whole, spaces included, as one keyword.
				Set<String> wordSet = new HashSet<String>(1);
				wordSet.add(searchWords);
				wordCollection = wordSet;
			}

			results = searchWords(previousSearchResults, wordCollection,
					options);
		}
		return results;
	}

	private SearchResults searchRecent(String wordsExpr, SearchOptions options) {
		// Expects "queryId amount unit". Example: "4 7 d" means last modified within 7 days. Any
		// unit other than "d" means hours, so "3 12 h" means last read within 12 hours.
		String[] queryTokens = wordsExpr.split(" ");
		if (queryTokens.length < 3) {
			throw new IllegalArgumentException(
					"Incomplete query for Recent search field. Value="
							+ wordsExpr);
		}
		int queryId = Integer.parseInt(queryTokens[0]);
		int days = Integer.parseInt(queryTokens[1]);
		int calendarPeriodField = queryTokens[2].equals("d") ? Calendar.DATE
				: Calendar.HOUR_OF_DAY;
		ArrayList<NoteMatch> matches = new ArrayList<NoteMatch>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();

			ResultSet rs = null;
			// -1 selects the loaded all-activity query, which binds the same cutoff timestamp to
			// its five placeholders.
			if (queryId == -1) {
				// All mode
				if (queryId != -1)
					throw new IllegalArgumentException(
							"queryId is not -1");
				if (recentNotesQuery == null) {
					recentNotesQuery = loadSql("searchAllRecentNotes.sql",
							"B1921BC9EC8167E345848582B2D68E87-1512",
							(short) 192);
				}

				StringBuilder sb = new StringBuilder(recentNotesQuery);
				sb.append(" ORDER BY ");
				Calendar c = Calendar.getInstance();
				c.add(calendarPeriodField, -days);

				Timestamp t = new Timestamp(c.getTimeInMillis());
				// Relevance has no column in orderByClause, so recent searches sort by the
				// activity timestamp instead.
				if (options.sortType == SortType.Relevance) {
					sb.append("A.ACTIVITY_TMS ").append(
							(options.sortOrder == SortOrder.DESCENDING) ? "DESC "
									: "");
				} else
					sb.append(orderByClause(options));

				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setTimestamp(1, t);
				pstmt.setTimestamp(2, t);
				pstmt.setTimestamp(3, t);
				pstmt.setTimestamp(4, t);
				pstmt.setTimestamp(5, t);
				rs = pstmt.executeQuery();
			} else {
				// Individual mode

				StringBuilder sb = new StringBuilder(
						"SELECT ID, 'Content' AS FIELD, 0 AS OFFSET, CAST(B.INDEX AS VARCHAR(192)) AS VALUE, "
								+ "CASE WHEN locate('|', ImageIndex.INDEX) > 0\r\n"
								+ "THEN\r\n"
								+ "    cast(substr(ImageIndex.INDEX, 1, locate('|', ImageIndex.INDEX)-1) as varchar(32672))\r\n"
								+ "ELSE\r\n"
								+ "    cast(ImageIndex.INDEX as varchar(32672))\r\n"
								+ "END as IMAGE_SRC, \r\n");
				String sqlFrom = "FROM GLOBONOTE.NOTE"
						+ " AS A INNER JOIN GLOBONOTE.NOTESEARCHINDEX"
						+ " AS B ON A.ID = B.NOTE_ID AND B.FIELD = 'Content' "
						+ "LEFT JOIN GLOBONOTE.NoteSearchIndex"
						+ " as ImageIndex ON A.ID = ImageIndex.NOTE_ID "
						+ "AND ImageIndex.FIELD = 'ImageSource' ";

				Calendar c = Calendar.getInstance();
				c.add(calendarPeriodField, -days);
				Timestamp t = new Timestamp(c.getTimeInMillis());

				// Ids 1 to 5 pick the timestamp column: hide date, show date, last read, last
				// modified and created. Other ids throw.
				switch (queryId) {
				case 5:
					sb.append("A.DATE_CREATED AS ACTIVITY_TMS ");
					sb.append(sqlFrom);
					sb.append("WHERE A.DATE_CREATED >= ? ");

					sb.append("ORDER BY ");
					if (options.sortType == SortType.Relevance) {
						sb.append("A.DATE_CREATED ").append(
								(options.sortOrder == SortOrder.DESCENDING) ? "DESC "
										: "");
					} else
						sb.append(orderByClause(options));
					break;
				case 4:
					sb.append("A.LAST_MODIFIED AS ACTIVITY_TMS ");
					sb.append(sqlFrom);
					sb.append("WHERE A.LAST_MODIFIED >= ? ");
					sb.append("ORDER BY ");

					if (options.sortType == SortType.Relevance) {
						sb.append("A.LAST_MODIFIED ").append(
								(options.sortOrder == SortOrder.DESCENDING) ? "DESC "
										: "");
					} else
						sb.append(orderByClause(options));
					break;
				case 3:
					sb.append("A.LAST_READ_DATE AS ACTIVITY_TMS ");
					sb.append(sqlFrom);
					sb.append("WHERE A.LAST_READ_DATE >= ? ");
					sb.append("ORDER BY ");
					if (options.sortType == SortType.Relevance) {
						sb.append("A.LAST_READ_DATE ").append(
								(options.sortOrder == SortOrder.DESCENDING) ? "DESC "
										: "");
					} else
						sb.append(orderByClause(options));
					break;
				case 2:
					sb.append("A.LAST_SHOW_DATE AS ACTIVITY_TMS ");
					sb.append(sqlFrom);
					sb.append("WHERE A.LAST_SHOW_DATE >= ? ");
					sb.append("ORDER BY ");
					if (options.sortType == SortType.Relevance) {
						sb.append("A.LAST_SHOW_DATE ").append(
								(options.sortOrder == SortOrder.DESCENDING) ? "DESC "
										: "");
					} else
						sb.append(orderByClause(options));
					break;
				case 1:
					sb.append("A.LAST_HIDE_DATE AS ACTIVITY_TMS ");
					sb.append(sqlFrom);
					sb.append("WHERE A.LAST_HIDE_DATE >= ? ");
					sb.append("ORDER BY ");
					if (options.sortType == SortType.Relevance) {
						sb.append("A.LAST_HIDE_DATE ").append(
								(options.sortOrder == SortOrder.DESCENDING) ? "DESC "
										: "");
					} else
						sb.append(orderByClause(options));
					break;
				default:
					throw new IllegalArgumentException(
							"Unsupported queryId '" + queryId + "'");
				}
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setTimestamp(1, t);
				rs = pstmt.executeQuery();
			}
			// In all mode each row stays a separate match, so a note can appear once per activity
			// type.
			readResults(rs, "", options.includeProtected(), queryId == -1, matches);
			rs.close();
		} catch (SQLException se) {
			LOG.warn("Cannot search recent activity id '" + queryId
					+ "'. Error code " + se.getErrorCode() + ". SQLState "
					+ se.getSQLState(), se);
		} finally {
			SqlLoader.closeStatement(pstmt);
			SqlLoader.closeConnection(conn);
		}
		SearchResults results = new SearchResults(matches);
		return results;
	}

	private SearchResults searchGroup(int groupId, SearchOptions options) {
		if (options.field != Field.GroupId)
			throw new IllegalArgumentException("SearchOptions field is not GroupId");
		List<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(groupId);
		// Group 0 is never expanded into subgroups, and an unknown group id leaves only the id
		// itself.
		if (options.includeSubgroups() && groupId != 0) {
			Group g = super.getController().getGroup(groupId);
			if (g != null) {
				Collection<Group> children = g.listDescendant();
				for (Group c : children) {
					groupIds.add(c.getId());
				}
			}
		}
		ArrayList<NoteMatch> matches = new ArrayList<NoteMatch>();
		Connection conn = null;
		try {
			conn = dataSource.getConnection();
			// Executes the groups in batches of fixed sizes
			final int totalSubgroups = groupIds.size();
			int querySize;
			// track the size of the batches selected for debugging.
			int runs = 0;
			StringBuilder sb = new StringBuilder();
			while (!groupIds.isEmpty()) {
				int numberLeft = groupIds.size();
				// Picks the largest batch size that leaves ids to spare. Example: 60 ids run as
				// 51, 4, 4 and 1, and 4 ids run as 3 and 1.
				if (numberLeft > 51)
					querySize = 51;
				else if (numberLeft > 11)
					querySize = 11;
				else if (numberLeft > 4)
					querySize = 4;
				else if (numberLeft > 3)
					querySize = 3;
				else
					querySize = 1;
				runs++;
				sb.append(Integer.toString(querySize)).append(",");
				List<Integer> subItems = groupIds.subList(0, querySize);
				ResultSet rs = queryNotesByGroups(conn, subItems,
						options);
				// queryNotesByGroups does not return its statement, so it is recovered from the
				// result set and closed here.
				Statement stmt = rs.getStatement();
				try {
					readResults(rs, "", options.includeProtected(), false, matches);
					rs.close();
				} finally {
					stmt.close();
				}
				// subList is a view of groupIds, so clearing it removes the batch from the list
				// and the loop ends when none are left.
				subItems.clear(); // remove this list from the original list
									// leaving only unsearched pairs.
			}
			LOG
					.debug(String
							.format(
									"Executed '%d' runs to query group id '%d' that contain '%d' subgroups. Batch sizes used: %s",
									runs, groupId, totalSubgroups - 1, sb
											.toString()));
		} catch (SQLException se) {
			LOG.warn("Cannot search groupId " + groupId + ". IncludeSubgroup="
					+ options.includeSubgroups() + ". Error code "
					+ se.getErrorCode() + ". SQLState " + se.getSQLState(), se);
		} finally {
			SqlLoader.closeConnection(conn);
		}
		SearchResults results = new SearchResults(matches);
		return results;
	}

	/**
	 * Perform a search by specific criteria.
	 * @param criteria Search criteria
	 * @param options Options
	 * @return Search results
	 */
	private SearchResults runCriteriaSearch(SearchCriteria criteria,
			SearchOptions options) {
		ArrayList<NoteMatch> matches = new ArrayList<NoteMatch>();
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = dataSource.getConnection();
			if (listNotesQuery == null) {
				listNotesQuery = loadSql("searchListNotes.sql",
						"C78B4F6F2A1DF15F2ACDBF9E8007ACC5-508", (short) 192);
			}
			// The criteria build their own WHERE text against the aliases A and B, and their
			// parameters are bound from index 1.
			WhereClause where = criteria.toWhereClause("A", "B");
			StringBuilder sb = new StringBuilder(listNotesQuery);
			sb.append(new StringBuilder(" ").append(where.getQueryText())
					.toString());
			StringBuilder sb2 = new StringBuilder();
			sb2.append("ORDER BY ");
			String s = orderByClause(options);
			// ORDER BY is appended only when orderByClause gives a sort column, so relevance
			// sorting leaves the database order.
			if (!s.isEmpty()) {
				sb.append(sb2);
				sb.append(s);
			}
			ps = conn.prepareStatement(sb.toString());
			where.bindParameters(ps, 1);
			ResultSet rs = ps.executeQuery();
			readResults(rs, "", options.includeProtected(), false, matches);
			rs.close();
		} catch (SQLException e) {
			LOG.warn(
					"Cannot perform custom search. Error code "
							+ e.getErrorCode() + ". SQLState "
							+ e.getSQLState(), e);
		} catch (Exception e) {
			LOG.error("Cannot perform custom search.", e);
		} finally {
			SqlLoader.closeStatement(ps);
			SqlLoader.closeConnection(conn);
		}
		return new SearchResults(matches);
	}
	@Override
	public final boolean loadMatches(NoteMatch match)
	{
		// Returns false without querying when the text is already loaded or the note itself is
		// protected.
		if (match.isLoaded() || match.getDescriptor().isPasswordProtected())
			return false;
		
		String query = "SELECT ID, 'Content' AS FIELD, 0 AS OFFSET, CAST(B.INDEX AS VARCHAR(192)) AS VALUE, CASE WHEN locate('|', ImageIndex.INDEX) > 0\r\n" + 
				"THEN\r\n" + 
				"    cast(substr(ImageIndex.INDEX, 1, locate('|', ImageIndex.INDEX)-1) as varchar(32672))\r\n" + 
				"ELSE\r\n" + 
				"    cast(ImageIndex.INDEX as varchar(32672))\r\n" + 
				"END as IMAGE_SRC \r\n" + 
				"FROM GLOBONOTE.NOTE AS A INNER JOIN GLOBONOTE.NOTESEARCHINDEX AS B ON A.ID = B.NOTE_ID AND B.FIELD = 'Content' "
				+ "LEFT JOIN GLOBONOTE.NoteSearchIndex as ImageIndex \r\n" + 
				"ON A.ID = ImageIndex.NOTE_ID AND ImageIndex.FIELD = 'ImageSource' \r\n" + 
				"WHERE A.ID = ?";

		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(query);
			ps.setInt(1, match.getDescriptor().getId());
			ResultSet rs = ps.executeQuery();
			ArrayList<NoteMatch> list = new ArrayList<NoteMatch>(1);
			// includeProtected is false here, so a note in a protected group gets the mask text
			// instead of its content.
			readResults(rs, "", false, false, list);
			if (list.size() > 0)
			{
				NoteMatch result = list.get(0);
				// Only the text, from position 0, and the image source are copied into the
				// caller's match. Its ranges are left as they were.
				match.setText(result.getText(), 0);
				match.setImageSource(result.getImageSource());
			}
			else
				return false;
		} catch (SQLException se) {
			LOG.warn("Cannot search noteId " + match.getDescriptor().getId() + ". Error code "
					+ se.getErrorCode() + ". SQLState " + se.getSQLState(), se);
			return false;
		} finally {
			SqlLoader.closeStatement(ps);
			SqlLoader.closeConnection(conn);
		}		
		return true;
	}
	/*
	 * Static fields and methods follow
	 */
	private static String loadSql(String sqlResource, String md5Sum,
			Object... params) {
		// A load failure returns null and leaves the cached field null, so the next search tries
		// to load the script again.
		try {
			return SqlLoader.loadSql(sqlResource, md5Sum, params);
		} catch (Exception e) {
			LOG.error("Failed to load sql script.", e);
			return null;
		}
	}

	/**
	 * Static SQL caches shared by all instances. Each is null until its first use.
	 */
	private static String noteIdQuery = null;

	private static String anySearchQuery = null;

	private static String listNotesQuery = null;

	private static String recentNotesQuery = null;

	/**
	 * Orders words by length, then alphabetically. Example: "cat" before "apple" (difference -2),
	 * and "bar" before "foo" by compareTo.
	 */
	final class LengthThenAlphaComparator implements Comparator {
		@Override
		public final int compare(Object o1, Object o2) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			int lengthDiff = s1.length() - s2.length();
			if (lengthDiff == 0) {
				return s1.compareTo(s2);
			}
			return lengthDiff;
		}
	}
}
