/*
 * Holds one filter node's type, id and display name, and keeps a second copy of the name with a
 * result count appended for display. Identity is the pair of type and id, so two instances with
 * different names or counts are equal. Only type and id are bound to XML, and the nested adapter
 * lets JAXB read and write IFilterInfo fields as FilterInfo.
 */
package org.bridemex.globonote.manager;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Contains the filter information
 */
@XmlAccessorType(XmlAccessType.NONE)
public class FilterInfo implements IFilterInfo {

    @XmlAttribute(name="type")
    private FilterType filterType;

    @XmlAttribute
    private int id;
    private final boolean displayCount;
    private final boolean displayZeroCount;

    /**
     * nameWithCount is rebuilt by setName and updateCount, so toString never formats the string
     * itself.
     */
    private String name;
    private String nameWithCount;
    private int count;

    public FilterInfo() {
        this("GloboNote", 0);
    }

    public FilterInfo(String name, int id) {
        this(name, id, null);
    }

    public FilterInfo(String name, int id, FilterType type) {
        this(name, id, type, false, false);
    }

    public FilterInfo(String name, int id, FilterType type, boolean displayCount, boolean displayZeroCount) {
        this.id = id;
        this.displayCount = displayCount;
        this.displayZeroCount = displayZeroCount;

        // count is still 0 here, so a new filter's nameWithCount ends in " (0)".
        setName(name);
        setFilterType(type);
    }

    public void setFilterType(FilterType type) {
        this.filterType = type;
    }

    @Override
    public FilterType getFilterType() {
        return filterType;
    }

    @Override
    public String toString() {
        // For the name "Inbox" with displayCount set and a count of 3, this gives "Inbox (3)";
        // with a count of 0 it gives "Inbox" unless displayZeroCount is also set.
        return (this.displayCount && (this.displayZeroCount || this.count > 0)) ? this.nameWithCount : this.name;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.nameWithCount = name + " (" + this.count + ")";
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void updateCount(int count) {
        this.count = count;
        this.nameWithCount = this.name + " (" + this.count + ")";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields that equals compares, which keeps the two methods consistent.
        result = prime * result + ((filterType == null) ? 0 : filterType.hashCode());
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        FilterInfo other = (FilterInfo)obj;
        if (filterType != other.filterType)
            return false;
        if (id != other.id)
            return false;

        return true;
    }

    static class FilterInfoXmlAdapter extends XmlAdapter<FilterInfo, IFilterInfo> {
        @Override
        public IFilterInfo unmarshal(FilterInfo v) throws Exception {
            return v;
        }

        @Override
        public FilterInfo marshal(IFilterInfo v) throws Exception {
            // The cast requires every IFilterInfo written to XML to be a FilterInfo.
            return (FilterInfo) v;
        }
    }
}
