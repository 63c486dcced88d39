/*
 * Holds the sort and time-range preferences for one filter type and records when any of them last
 * changed. Each setter moves the timestamp only when the new value differs from the old one, so
 * setting the same value again keeps it. buildSearchOptions turns the sort settings and the
 * subgroup flag into a SearchOptions for a given field.
 */
package org.bridemex.globonote.manager;

import javax.swing.SortOrder;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.bridemex.globonote.search.SearchOptions;

@XmlRootElement
public class FilterTypeSettings {

    @XmlAttribute(name="type")
    private FilterType filterType;
    private SortOrder sortOrder;
    private SearchOptions.SortType sortType;
    private boolean includeSubgroups;
    private String lastTimeUnit;
    private int lastTimeValue;

    @XmlTransient
    private long lastModifiedInMs = System.currentTimeMillis();

    public FilterTypeSettings() {
    }

    public FilterTypeSettings(FilterType filterType) {
        this.filterType = filterType;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        // Calls equals on the argument, so a null sort order is not accepted. The first non-null
        // value always differs from the initial null and updates the timestamp.
        if (!sortOrder.equals(this.sortOrder)) {
            updateLastModified();
        }

        this.sortOrder = sortOrder;
    }

    public SearchOptions.SortType getSortType() {
        return sortType;
    }

    public void setSortType(SearchOptions.SortType sortType) {
        if (!sortType.equals(this.sortType)) {
            updateLastModified();
        }

        this.sortType = sortType;
    }

    public boolean isIncludeSubgroups() {
        return includeSubgroups;
    }

    public void setIncludeSubgroups(boolean includeSubgroups) {
        if (includeSubgroups != this.includeSubgroups) {
            updateLastModified();
        }

        this.includeSubgroups = includeSubgroups;
    }

    public String getLastTimeUnit() {
        return lastTimeUnit;
    }

    public void setLastTimeUnit(String lastTimeUnit) {
        // Only "d" and "h" pass; any other text throws, and null fails on the equals call.
        if (!lastTimeUnit.equals("d") && !lastTimeUnit.equals("h"))
            throw new IllegalArgumentException("Invalid lastTimeUnit value '" + lastTimeUnit + "'");

        if (!lastTimeUnit.equals(this.lastTimeUnit)) {
            updateLastModified();
        }

        this.lastTimeUnit = lastTimeUnit;
    }

    public int getLastTimeValue() {
        return lastTimeValue;
    }

    public void setLastTimeValue(int lastTimeValue) {
        if (lastTimeValue != this.lastTimeValue) {
            updateLastModified();
        }

        this.lastTimeValue = lastTimeValue;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public SearchOptions buildSearchOptions(SearchOptions.Field field) {
        // Sort type and sort order are passed as stored, so either one may be null if it was never
        // set.
        SearchOptions opt = new SearchOptions(false, false, field, getSortType(), getSortOrder());
        opt.setIncludeSubgroups(isIncludeSubgroups());

        return opt;
    }

    public long getLastModifiedInMs() {
        return lastModifiedInMs;
    }

    /**
     * Uses wall-clock time, so comparing two timestamps shows which settings changed later.
     */
    protected void updateLastModified() {
        this.lastModifiedInMs = System.currentTimeMillis();
    }
}
