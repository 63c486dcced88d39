package org.bridemex.globonote.search.ui;

import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * UI class for the JTextArea that appears in the result panel - the {@link SearchResultPanel}.
 * Used to style the text appearance. Supplies its own text view, which follows the
 * text area's word wrap style, and its own caret.
 */
public class SearchResultTextAreaUI extends BasicTextAreaUI {

	public SearchResultTextAreaUI() {
		super();
	}

	/**
	 * The word-wrap flag is read each time a view is built, so the view follows the text area's
	 * current setting rather than a fixed one.
	 */
	@Override
	public View create(Element elem) {
		return new SearchResultTextView(elem, ((JTextArea) getComponent()).getWrapStyleWord());
	}

	@Override
	protected Caret createCaret() {
		// Each text area using this UI gets its own SearchCaret instance.
		return new SearchCaret();
	}
}
