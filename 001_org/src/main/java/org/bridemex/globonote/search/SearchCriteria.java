/*
 * Holds one filter on a queryable note column and turns it into a SQL WHERE clause through
 * WhereClause.build.
 */
package org.bridemex.globonote.search;

/**
 * Defines a basic object to support various types of search criteria in a reusable form
 */
public final class SearchCriteria {

    public enum QueryField {
        NoteStatus(0, ValueType.String, "STATUS"),
        ;

        private ValueType valueType;
        private String columnName;

        QueryField(int ordinal, ValueType valueType, String columnName) {
            this.valueType = valueType;
            this.columnName = columnName;
        }

        /**
         * Returns the column name, which WhereClause.build writes straight into the SQL, e.g.
         * NoteStatus gives STATUS.
         */
        public final String toString() {
            return this.columnName;
        }

        public final ValueType getValueType() {
            return this.valueType;
        }
    }

    public enum ValueType {Integer, String, Boolean, Date, Decimal}

    private SearchFilter filter;

    /**
     * Each call replaces the stored filter, so only the last one counts.
     */
    public final SearchFilter filterBy(QueryField key) {
        this.filter = new SearchFilter(key);
        return this.filter;
    }

    public final WhereClause toWhereClause(String tableName, String alias) {
        return WhereClause.build(this.filter, tableName);
    }
}
