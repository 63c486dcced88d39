/*
 * One column condition: the key is set at construction, and equalTo sets operator and value,
 * returning the same filter for chaining.
 */
package org.bridemex.globonote.search;

public final class SearchFilter {

    private SearchCriteria.QueryField key;
    private String value;
    private String operator;

    public SearchFilter(SearchCriteria.QueryField key) {
        this.key = key;
    }
    public SearchFilter() {
    }

    public final SearchCriteria.QueryField getKey() {
        return key;
    }
    public final String getValue() {
        return value;
    }
    public final String getOperator() {
        return this.operator;
    }

    /**
     * For example, filterBy(NoteStatus).equalTo("x") leads build to emit STATUS=? bound to "x".
     */
    public final SearchFilter equalTo(String val) {
        this.operator = "=";
        this.value = val;
        return this;
    }
}
