package org.bridemex.globonote.search;

/**
 * Any component who want to implement the FindReplace function must implement
 * this interface so that the replace dialog can function properly.
 */
public interface IFindReplaceHandler {
	/**
	 * Status codes below -1, so they cannot be confused with a valid position or with -1 for not
	 * found.
	 */
	public static short UNINITIALIZED = -2;
	public static short EMPTY_WORD = -3;
	public static short NOT_EDITABLE = -4;

    /**
     * Do searching for the text with respect to the find option.
     *
     * @param text
     *        the text to search for
     * @param options
     *        the find option
     *
     * @return
     * the position where the <code>text</code> is found or
     * -1 if not found
     */
    public int find(String text, final FindReplaceOption options);

    /**
     * Do searching the text (one more time) with respect to the find option.
     *
     * @return
     * the position where the <code>text</code> is found or
     * -1 if not found
     */
    public int findNext();

    /**
     * Do replacing with option.
     *
     * @param find
     * @param replace
     * @param options
     * @return
     */
    public int replace(final String find, final String replace, final FindReplaceOption options);

    /**
     * Do replace all.
     *
     * @param find
     * @param replace
     * @param options
     * @return
     */
    public int replaceAll(final String find, final String replace, final FindReplaceOption options);

	/**
	 * Marks the current position. This is so that sequential find will start
	 * from the current position
	 */
	public void markCaretPosition();

	/**
	 * Go to the marked position (marked using <code>markCaretPosition()</code>)
	 */
	public void goToMarkedPosition();

	/**
	 * The selected text, which the dialog offers as the text to find.
	 */
	public String getSelectedText();
}
