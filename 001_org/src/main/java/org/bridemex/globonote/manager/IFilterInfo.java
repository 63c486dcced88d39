package org.bridemex.globonote.manager;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB binds this interface through FilterInfo.FilterInfoXmlAdapter, so only FilterInfo
 * implementations can be marshalled.
 */
@XmlJavaTypeAdapter(value=FilterInfo.FilterInfoXmlAdapter.class)
public interface IFilterInfo {
    /**
     * @return the name of the filter
     */
    public String toString();

    /**
     * @return type (group, tasks)
     */
    public FilterType getFilterType();

    /**
     * @return id
     */
    public int getId();

    /**
     * Update how many search results are found for this filter
     *
     * @param count number of found results
     */
    public void updateCount(int count);
}
