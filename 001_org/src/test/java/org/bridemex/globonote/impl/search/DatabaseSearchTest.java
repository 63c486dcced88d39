/*
 * Opens a Derby-backed notebook in a temporary repository and adds three groups (Projects under
 * Work) and five hidden notes, one of them password-protected. It then loads the notebook through
 * a NoteManager and takes its search service. The tests run word searches with different
 * SearchOptions and read back result titles and the matched ranges per field. The helpers titles,
 * only and ranges turn results into sorted strings. Setup opens the repository, starts the DAO,
 * stores groups and notes, and only then loads the notebook. All tests share one store, which is
 * closed after the last test.
 */
package org.bridemex.globonote.impl.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SortOrder;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.impl.core.DerbyNotebookDAO;
import org.bridemex.globonote.impl.core.NoteManager;
import org.bridemex.globonote.impl.core.RepositoryManager;
import org.bridemex.globonote.search.AbstractSearch;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.search.SearchCriteria;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.search.SearchOptions.Field;
import org.bridemex.globonote.search.SearchOptions.SortType;
import org.bridemex.globonote.search.SearchResults;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search of the program on a temporary store: the tray's word search and its rules, the group
 * listing of the note manager and the desktop note list.
 */
public class DatabaseSearchTest {
	private static DerbyNotebookDAO dao;
	private static NoteManager manager;
	private static AbstractSearch search;
	private static Group work;
	private static Group projects;

	@BeforeClass
	public static void openStore() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
		File repository = Files.createTempDirectory("gnrepo").toFile();
		new RepositoryManager().openRepositoryAt(repository.getPath());
		dao = new DerbyNotebookDAO();
		dao.init();
		dao.start();
		// Named home2 because home is already the temporary path above.
		Group home2 = group("Home", Group.getRoot());
		work = group("Work", Group.getRoot());
		projects = group("Projects", work);
		note("Shopping", home2, "buy Apple pie and milk", false);
		note("Apple notes", work, "nothing here", false);
		note("Tart", home2, "apple tart recipe", false);
		note("Plan", projects, "project plan for the apple harvest", false);
		// Secret is the only protected note and the only one containing "code".
		note("Secret", work, "secret apple code", true);
		manager = new NoteManager(dao);
		manager.loadNotebook();
		search = manager.getSearchService();
	}

	@AfterClass
	public static void close() throws Exception {
		manager.closeNotebook();
		dao.shutdown();
	}

	private static Group group(String name, Group parent) throws Exception {
		Group g = new Group();
		g.setName(name);
		g.setParent(parent);
		dao.add(g);
		return g;
	}

	private static void note(String title, Group group, String text, boolean protect) throws Exception {
		Note note = new Note(new NoteDescriptor(true));
		note.getDescriptor().setTitle(title);
		note.getDescriptor().setGroup(group);
		note.getDescriptor().setStatus(NoteDescriptor.Status.HIDE);
		note.getDescriptor().setPasswordProtected(protect);
		// Content is wrapped in a paragraph tag; ranges are checked against match.getText(), not
		// against this markup.
		note.setContent("<p>" + text + "</p>");
		dao.add(note);
	}

	private static SearchOptions options(boolean matchCase, boolean wholeWord, Field field) {
		// Results are sorted by title, ascending; titles() sorts them again regardless.
		return new SearchOptions(matchCase, wholeWord, field, SortType.Title, SortOrder.ASCENDING);
	}

	private static List<String> titles(SearchResults results) {
		List<String> titles = new ArrayList<String>();
		for (NoteMatch m : results.getMatches())
			titles.add(m.getDescriptor().getTitle());
		Collections.sort(titles);
		return titles;
	}

	private static NoteMatch only(SearchResults results) {
		// Fails the test unless exactly one note matched.
		assertEquals(1, results.getCount());
		return results.getMatches().get(0);
	}

	/**
	 * Title ranges index into the title and all others into the match's text. Ranges of other
	 * fields are skipped, and the words are sorted so the order of matching does not matter.
	 */
	private static List<String> ranges(NoteMatch match, Field field) {
		List<String> words = new ArrayList<String>();
		String text = field == Field.Title ? match.getDescriptor().getTitle() : match.getText();
		for (NoteMatch.MatchRange r : match.getMatches())
			if (r.field == field)
				words.add(text.substring(r.start, r.start + r.length));
		Collections.sort(words);
		return words;
	}

	@Test
	public void wordsMatchInAnyOrderAndMarkTheirPositions() {
		// Case is ignored and word order is free: "pie APPLE" finds only Shopping, the one note
		// containing "pie".
		NoteMatch match = only(search.search("pie APPLE", options(false, false, Field.Any)));
		assertEquals("Shopping", match.getDescriptor().getTitle());
		assertEquals("[Apple, pie]", ranges(match, Field.Content).toString());
		assertEquals("[Apple, pie]", ranges(only(search.search("apple pie", options(false, false, Field.Any))), Field.Content).toString());
		// Both words appear only in the title "Apple notes"; its content has neither.
		assertEquals("[Apple, notes]", ranges(only(search.search("apple notes", options(false, false, Field.Any))), Field.Title).toString());
	}

	@Test
	public void groupListingIncludesSubgroupsOnRequest() {
		SearchOptions opt = options(false, false, Field.GroupId);
		// The group id is the search text. Without subgroups, only Work's own notes come back:
		// Apple notes and Secret. Plan lives in Projects.
		assertEquals("[Apple notes, Secret]", titles(search.search(Integer.toString(work.getId()), opt)).toString());
		opt.setIncludeSubgroups(true);
		assertEquals("[Apple notes, Plan, Secret]", titles(search.search(Integer.toString(work.getId()), opt)).toString());
	}

	@Test
	public void protectedContentIsLeftOut() {
		// "code" occurs only in the protected note, whose text comes back as the mask string with
		// no content ranges marked.
		NoteMatch match = only(search.search("code", options(false, false, Field.Any)));
		assertEquals(Messages.getString("AbstractSearch.protectedNoteContentMask"), match.getText());
		assertTrue(ranges(match, Field.Content).isEmpty());
		SearchOptions opt = options(false, false, Field.Any);
		// With protected notes included, the real text comes back and "code" is marked in it.
		opt.setIncludeProtected(true);
		assertEquals("[code]", ranges(only(search.search("code", opt)), Field.Content).toString());
	}

	@Test
	public void searchingWithinResultsKeepsContentMarksInPlace() {
		SearchOptions opt = options(false, false, Field.Any);
		SearchResults first = search.search("harvest", opt);
		// Searching within the first results marks the same content range as the first search did.
		assertEquals("[harvest]", ranges(only(search.searchWithin(first, "harvest", opt)), Field.Content).toString());
	}

	@Test
	public void criteriaListsNotesByStatus() {
		SearchCriteria criteria = new SearchCriteria();
		criteria.filterBy(SearchCriteria.QueryField.NoteStatus).equalTo("HIDE");
		// All five notes were stored as HIDE, so SHOW finds none.
		assertEquals(5, search.search(criteria, options(false, false, Field.Any)).getCount());
		criteria.filterBy(SearchCriteria.QueryField.NoteStatus).equalTo("SHOW");
		assertEquals(0, search.search(criteria, options(false, false, Field.Any)).getCount());
	}
}
