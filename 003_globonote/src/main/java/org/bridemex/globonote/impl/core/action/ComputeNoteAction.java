/*
 * Evaluates an arithmetic expression taken from the focused note and writes the result after it;
 * bound to F2. The expression is the selected text or, with no selection, the text from the
 * paragraph start to the caret. createExpression cuts out its last term and evaluate computes it.
 * The result goes in at the selection end or caret, preceded by "=" unless one is already there.
 * Any failure beeps and leaves the text unchanged.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import org.matheclipse.parser.client.eval.DoubleEvaluator;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.editor.GNDocument;
import org.bridemex.globonote.editor.GNTextPane;

public class ComputeNoteAction extends NoteAction {

	public ComputeNoteAction() {
		super("compute", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
		if (anw.getNote().getDescriptor().isLocked()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		int injectPos = 0;

		GNTextPane txtCmp = (GNTextPane) anw.getEditor();
		GNDocument doc = txtCmp.getGNDocument();
		String line;
		String selected = txtCmp.getSelectedText();
		if (selected != null) {
			line = selected;
			injectPos = txtCmp.getSelectionEnd();
			selected = null;
		} else {
			int curPos = txtCmp.getCaretPosition();
			Element elem = doc.getParagraphElement(curPos);
			injectPos = curPos;
			try {
				line = doc.getText(elem.getStartOffset(), curPos - elem.getStartOffset());
			} catch (BadLocationException e1) {
				logger.error("Fail to execute Compute Tool.", e1);
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
		String retVal = createExpression(line);
		if (retVal.equals("")) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		logger.debug("Compute Tool: Evaluate expression '" + retVal + "'");
		try {
			retVal = evaluate(retVal);
		} catch (Exception e1) {
			logger.info("Fail to compute '" + retVal + "'");
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		try {
			// The character before the insertion point decides whether an "=" is still needed, and
			// its attributes style the inserted result.
			String lastStr = doc.getText(injectPos - 1, 1);
			AttributeSet oAttr = doc.getCharacterElement(Math.max(0, injectPos - 1)).getAttributes();
			doc.insertString(injectPos, (lastStr.equals("=") ? "" : "=") + retVal, oAttr);
		} catch (BadLocationException e1) {
			logger.error("Cannot insert '" + retVal + "' to document.", e1);
			Toolkit.getDefaultToolkit().beep();
			return;
		}
	}

	/**
	 * Keeps the last space-separated word, then the part after its last "=", or the part between
	 * the last two "=" signs when the text ends with "=". A plain number gives "", since there is
	 * nothing to compute. Example: "x=2*5=" drops the final "=" and keeps "2*5", while "total 3+4"
	 * keeps "3+4".
	 */
	private String createExpression(String line) {
		if (line.trim().equals("")) {
			return "";
		}
		StringBuilder exprBuilder = new StringBuilder(line);

		int indx; // read last expression entity after post-fixed or prefixed space
		if ((indx = exprBuilder.lastIndexOf(" ")) > 0) {
			exprBuilder.delete(0, indx + 1);
		}

		// read last expression entity after equal sign
		if ((indx = exprBuilder.lastIndexOf("=")) > 0 && indx != exprBuilder.length() - 1) {
			exprBuilder.delete(0, indx + 1);
		} else if (indx >= 0 && indx == exprBuilder.length() - 1) {
			exprBuilder.deleteCharAt(indx); // remove last equal sign
			if ((indx = exprBuilder.lastIndexOf("=")) > 0) { // read the word between last two equal sign
				exprBuilder.delete(0, indx + 1);
			}
		}
		String exp = exprBuilder.toString().trim();
		try {
			Double.parseDouble(exp);
			return "";
		} catch (NumberFormatException e) {
			// not a plain number, so it is an expression
		}

		return exp;
	}

	/**
	 * Formats with the default locale and no grouping, so 12345.5 comes out without thousands
	 * separators. The default number format keeps at most three fraction digits, so 1/3 shows as
	 * 0.333 in an English locale.
	 */
	private String evaluate(String mathExpression) throws Exception {
		DoubleEvaluator engine = new DoubleEvaluator();
		double result = engine.evaluate(mathExpression);
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setGroupingUsed(false);
		return formatter.format(result);
	}

}
