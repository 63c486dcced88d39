/*
 * Carries the flags of one find or replace request: match case, whole word, reverse direction,
 * start from the beginning, and incremental search. The constructors set the first four, and the
 * three-argument form leaves fromStart false. Incremental stays false unless its setter is called.
 */
package org.bridemex.globonote.search;

public class FindReplaceOption {
    private boolean matchCase;
    private boolean wholeWord;
    private boolean reverse;
    private boolean fromStart;
    private boolean incremental;

    /**
     * Leaves all five flags false.
     */
    public FindReplaceOption() {
    }

    public FindReplaceOption(final boolean matchCase, final boolean wholeWord, final boolean reverse) {
        this(matchCase, wholeWord, reverse, false);
    }

    public FindReplaceOption(final boolean matchCase, final boolean wholeWord, final boolean reverse, final boolean fromStart) {
        this.matchCase = matchCase;
        this.wholeWord = wholeWord;
        this.reverse   = reverse;
        setFromStart(fromStart);
    }

    public boolean isFromStart() {
        return fromStart;
    }

    public void setFromStart(final boolean fromStart) {
        this.fromStart = fromStart;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(final boolean incremental) {
        this.incremental = incremental;
    }

    public boolean isMatchCase() {
        return matchCase;
    }
    public void setMatchCase(final boolean matchCase) {
        this.matchCase = matchCase;
    }
    public boolean isReverse() {
        return reverse;
    }
    public void setReverse(final boolean reverse) {
        this.reverse = reverse;
    }
    public boolean isWholeWord() {
        return wholeWord;
    }
    public void setWholeWord(final boolean wholeWord) {
        this.wholeWord = wholeWord;
    }
}
