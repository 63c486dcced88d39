/*
 * Mutable set of five find/replace switches, each false until set, passed as options to
 * SearchTarget methods.
 */
package org.bridemex.globonote.search;

public final class SearchFlags {

    /**
     * Each flag is only stored. Nothing here ties one to another, so for example whole word and
     * regex can both be true at once.
     */
    private boolean wholeWord;
    private boolean searchBackward;
    private boolean wrapAround;
    private boolean matchCase;
    private boolean useRegex;

    public final boolean getWholeWord() {
        return this.wholeWord;
    }

    public final void setWholeWord(boolean value) {
        this.wholeWord = value;
    }

    public final boolean getSearchBackward() {
        return this.searchBackward;
    }

    public final void setSearchBackward(boolean value) {
        this.searchBackward = value;
    }

    public final boolean getWrapAround() {
        return this.wrapAround;
    }

    public final void setWrapAround(boolean value) {
        this.wrapAround = value;
    }

    public final boolean getMatchCase() {
        return this.matchCase;
    }

    public final void setMatchCase(boolean value) {
        this.matchCase = value;
    }


    public final boolean getUseRegex() {
        return this.useRegex;
    }

    public final void setUseRegex(boolean value) {
        this.useRegex = value;
    }
}
