package org.bridemex.globonote.search;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.bridemex.globonote.util.NoteUtils;

/**
 * Provides basic functionality for generating a WHERE clause for a SQL queryText using a Filter
 * Represents the WHERE clause and parameter bind values for a prepared statement
 */
public final class WhereClause {

    private String queryText;
    /**
     * One entry per '?' placeholder, in the order the placeholders appear in the query text.
     */
    private List<AbstractMap.SimpleEntry<SearchCriteria.ValueType, String>> parameters;

    public final String getQueryText() {
        return queryText;
    }

    /* Assumes prepared statement with parameter delimiters as '?'
       Throws exception on invalid parameter binds
     */
    public final void bindParameters(PreparedStatement ps, int startIndex) throws SQLException, Exception {
        // JDBC bind positions are 1-based; the first entry is bound at position startIndex.
        int ii = startIndex;
        try {
            for (AbstractMap.SimpleEntry<SearchCriteria.ValueType, String> param : parameters) {
                switch (param.getKey()) {
                    case String:
                        // An empty value binds SQL NULL of the matching type rather than an empty
                        // string.
                        if (NoteUtils.isEmpty(param.getValue())) {
                            ps.setNull(ii, java.sql.Types.VARCHAR);
                        } else {
                            ps.setString(ii, param.getValue());
                        }
                        break;
                    case Boolean:
                        if (NoteUtils.isEmpty(param.getValue())) {
                            ps.setNull(ii, java.sql.Types.BOOLEAN);
                        } else {
                            // Boolean.parseBoolean never throws; any text other than "true"
                            // (ignoring case) binds false.
                            ps.setBoolean(ii, Boolean.parseBoolean(param.getValue()));
                        }
                        break;
                    case Integer:
                        if (NoteUtils.isEmpty(param.getValue())) {
                            ps.setNull(ii, java.sql.Types.INTEGER);
                        } else {
                            // A non-numeric value throws NumberFormatException, which is rethrown
                            // below with the parameter details.
                            ps.setInt(ii, Integer.parseInt(param.getValue()));
                        }
                        break;
                    // Date and Decimal values bind nothing here, but the position counter still
                    // advances.
                    default:
                }
                ii++;
            }
        }
        catch (NumberFormatException ex) {
            // ii is the 1-based position of the failing bind, so ii - startIndex is its list index;
            // the message reports that index.
            AbstractMap.SimpleEntry<SearchCriteria.ValueType, String> badParam = parameters.get(ii - startIndex);
            throw new Exception("Cannot assign parameter at '" + String.valueOf(ii - startIndex) +
                    "' with data type '" + badParam.getKey().toString() + "' and value '" + badParam.getValue() + "'", ex);
        }
    }

    public static WhereClause build(SearchFilter filter, String tableName) {
        SearchFilter ff = filter;
        List<AbstractMap.SimpleEntry<SearchCriteria.ValueType, String>> params = new ArrayList<AbstractMap.SimpleEntry<SearchCriteria.ValueType, String>>();
        StringBuilder whereClause = new StringBuilder("WHERE ");
        // Table prefix: "notes" gives "notes.STATUS"; a null or empty name leaves the bare column.
        String tblName = NoteUtils.isEmpty(tableName) ? "" : tableName + ".";
        int ii = 0;
        while (ff != null) {
            if (ff.getKey() != null) {
                switch (ff.getKey()) {
                    case NoteStatus:
                        // toString() of the key yields its column name, and the operator is
                        // appended without spaces, e.g. "WHERE notes.STATUS=?".
                        whereClause.append(tblName).append(ff.getKey().toString());
                        params.add(new AbstractMap.SimpleEntry<SearchCriteria.ValueType, String>(ff.getKey().getValueType(), ff.getValue()));
                        if (ff.getOperator() != null) {
                            whereClause.append(ff.getOperator()).append("?");
                        }
                        break;

                    default:
                        // Keys without a case here fail fast instead of producing partial SQL.
                        throw new IllegalArgumentException("Filter key " + ff.getKey().toString() + " not supported");
                }
            }
            // only a single filter is applied
            ff = null;
        }
        for (; ii > 0; ii--) {
            whereClause.append(")");
        }
        WhereClause result = new WhereClause();
        result.queryText = whereClause.toString();
        result.parameters = params;
        return result;
    }
}
