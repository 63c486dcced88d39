/*
 * Operations a searchable view offers to find/replace: find, replace and replaceAll driven by
 * SearchFlags, show and hide, and reading the selected text.
 */
package org.bridemex.globonote.search;

public interface SearchTarget {
    public int find(String searchString, SearchFlags options);
    public int replace(String replaceString, String replaceWithString, SearchFlags options);
    public int replaceAll(String replaceString, String replaceWithString, SearchFlags options);
    public void show();
    public void hide();
    public String getSelectedText();
}
