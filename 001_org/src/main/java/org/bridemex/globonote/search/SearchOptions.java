/*
 * Options for a note search. The two include switches are mutable, while field, case sensitivity,
 * exact phrase and sorting are fixed at construction.
 */
package org.bridemex.globonote.search;

import javax.swing.SortOrder;

public final class SearchOptions {

    private boolean flag1;
    private boolean flag2;

    public final boolean includeProtected() { return this.flag1; }
    public final void setIncludeProtected(boolean flag) { this.flag1 = flag; }
    public final boolean includeSubgroups() { return this.flag2; }
    public final void setIncludeSubgroups(boolean flag) { this.flag2 = flag; }

    /**
     * GroupId, Recent and ImageSource are marked internal; all others use the no-argument
     * constructor and are not.
     */
    public enum Field { Any, Title, Content, GroupId(true), Group, Recent(true), ImageSource(true), ImageDesc
        ;
        private boolean isInternal;
        Field(boolean isInternal) {
            this.isInternal = isInternal;
        }
        Field() {
            this(false);
        }
        public final boolean isInternal() {
            return isInternal;
        }
    }

    public enum SortType { Relevance, Title, DateCreated, DateModified, LastRead, ReadCount  }

    public final Field field;
    public final boolean caseSensitive;
    public final boolean exactPhrase;
    public final SortType sortType;
    public final SortOrder sortOrder;

    /**
     * option1 becomes caseSensitive and option2 becomes exactPhrase. The private constructor's
     * last argument is not stored.
     */
    public SearchOptions(boolean option1, boolean option2, Field field, SortType sortType, SortOrder sortOrder) {
        this(option1, option2, field, sortType, sortOrder, false);
    }

    private SearchOptions(boolean isEmail, boolean advSearch, Field field, SortType sortType, SortOrder sortOrder, boolean ignored) {
        this.caseSensitive = isEmail;
        this.exactPhrase = advSearch;
        this.field = field;
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }
}
