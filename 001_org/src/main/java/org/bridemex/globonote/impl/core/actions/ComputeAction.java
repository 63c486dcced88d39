/*
 * Evaluates arithmetic typed in the active note and writes the result back into the text.
 * actionPerformed takes the selection, or the word before the caret, and passes it to
 * parseFormula. parseFormula splits the input into lines, picks one line as the main expression
 * and turns the others into name=value variables. evaluate then runs that expression with EvalEx
 * and formats the number for the default locale. The result is inserted after an equals sign at
 * the end of the expression, or after the first line when that line holds the assignment. Locked
 * notes, unusable input and evaluation errors only cause a beep.
 */
package org.bridemex.globonote.impl.core.actions;

import com.udojava.evalex.Expression;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;

public final class ComputeAction extends NoteAction {

	public ComputeAction() {
		super("compute");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		
		NoteWindowController c = NoteWindowController.getActive();
		
		if (c.getNote().getDescriptor().isLocked()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		NoteTextPane textPane = (NoteTextPane) c.getTextComponent();
		NoteDocument doc =
			(NoteDocument) textPane.getDocument();
		
		// 1. Obtain the formula to evaluate
		String selectedText = textPane.getSelectedText();
		String expr = selectedText;
		int pos;
		// Without a selection, the expression is the text from the start of the caret's paragraph
		// up to the caret, cut after its last space. For example, "total 2+3" with the caret at
		// the end gives "2+3".
		if (expr == null) {
			pos = textPane.getCaretPosition();
			Element currentLine = doc.getParagraphElement(pos);
			try {
				expr = doc.getText(currentLine.getStartOffset(),
						                 pos - currentLine.getStartOffset());
				int has = expr.lastIndexOf(" ");
				expr = expr.substring(has + 1);
			} catch (BadLocationException ble) {
				log.error("Fail to execute Compute Tool.", ble);
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
		else {
			// With a selection the result is inserted after its end, unless the branch below moves
			// it.
			pos = textPane.getSelectionEnd();
		}
		// 2. Parse the formula
		Formula formula;
		if ((formula = parseFormula(expr)) == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		log.debug("Compute Tool: Evaluate expression '" + formula + "'");
		// Variables only come from multi-line input, which only a selection can give, so
		// selectedText is non-null here. The result then goes right after the first line inside
		// the selection.
		if (!formula.getVariables().isEmpty() && formula.isAssignmentFirst()) {
			pos = textPane.getSelectionStart();
			pos += selectedText.indexOf(formula.getLines()[0]);
			pos += formula.getLines()[0].length();
		}
		try {
			expr = evaluate(formula);
		} catch (Exception ex) {
			log.info("Fail to compute '" + formula + "'");
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// 3. Insert result into the document
		try {
			// The character before pos decides whether an "=" is added: "2+3=" becomes "2+3=5" and
			// "2+3" also becomes "2+3=5". The inserted text takes that character's attributes.
			String ch = doc.getText(pos - 1, 1);
			AttributeSet attr = doc.getCharacterElement(
					Math.max(0, pos - 1)).getAttributes();
			String equalsSign = !ch.equals("=") ? "=" : "";
			doc.insertString(pos, equalsSign + expr, attr);
			// After a selection, the inserted number without its equals sign is selected.
			if (selectedText != null) {
				textPane.select(pos + equalsSign.length(), 
						      pos + expr.length() + equalsSign.length());
			}
		} catch (BadLocationException ble) {
			log.error("Cannot insert '" + expr + "' to document.", ble);
			Toolkit.getDefaultToolkit().beep();
			return;
		}
	}

	/**
	 * Returns null for blank input, for an assignment line that already holds a plain number, and
	 * for any other line lacking an "=" after its first character.
	 */
	private Formula parseFormula(String expr) {

		expr = expr.trim();
		if (expr.equals("")) {
			return null;
		}
		String[] lines = expr.split("\\r?\\n");
		Formula f = new Formula(lines);

		int assignmentLine = -1;
		String firstLine, lastLine;
		int firstEquals, lastEquals;
		// Picks the assignment line, which is the line that gets computed. A single line is its
		// own assignment line. For example, "a*b", "a=2", "b=3" picks the first line, since only
		// the last line has "=". "a=2", "b=3", "a*b" picks the last line.
		if (lines.length == 1) {
			assignmentLine = 0;
		}
		else {
			lastLine = lines[lines.length - 1];
			firstLine = lines[0];
			if ((firstEquals = firstLine.indexOf('=')) > 0) {
				if ((lastEquals = lastLine.indexOf('=')) > 0) {
					String firstLeft = firstLine.substring(0, firstEquals);
					// When the first line's left side matches variablePattern, the first line
					// reads as a definition and the last line is taken as the assignment.
					// Otherwise the last line's left side decides.
					Pattern variablePattern = Pattern.compile("^\\w+[\\S&&[^\\\\+-\\\\*/%\\\\^!<>|]]*$");
					if (variablePattern.matcher(firstLeft).matches()) {
						assignmentLine = lines.length - 1;
					}
					else {
						String lastLeft = lastLine.substring(0, 
								                Math.max(lastEquals, 0));
						assignmentLine = 
							variablePattern.matcher(lastLeft).matches() 
							       ? 0 
							       : lines.length - 1;
					}
				}
				else {
					assignmentLine = lines.length - 1;
				}				
			}
			else {
				if (lastLine.indexOf('=') > 0) {
					assignmentLine = 0;
				}
				else {
					assignmentLine = lines.length - 1;
				}
			}
		}
		// Recorded so that actionPerformed can place the result after the first line instead of at
		// the end.
		f.assignmentFirst = (assignmentLine == 0);

		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// Spaces are stripped from every line before it is split at "=".
			StringBuilder sb = new StringBuilder(line.replaceAll(" ", ""));
			if (i == assignmentLine) {
				// The expression is what follows the last "=", after a single trailing "=" is
				// dropped. "x=2*3=" becomes "2*3", and "2*3=" becomes "2*3".
				int pos = sb.lastIndexOf("=");
				if (pos > 0 && pos != sb.length() - 1) {
					sb.delete(0, pos + 1);
				}
				else {
					if (pos == sb.length() - 1) {
						sb.deleteCharAt(pos);
						pos = sb.lastIndexOf("=");
						if (pos > 0) {
							sb.delete(0, pos + 1);
						}
					}
				}
				double fixedValue;
				// If what remains already parses as a double, as in "x=5", there is nothing to
				// compute, and null makes the action beep.
				try {
					fixedValue = Double.parseDouble(sb.toString());
					// If assignment pattern specifies fixed number,then
					// no need to perform the calculation.					
					log.trace("No need to calculate: " + fixedValue);
					return null;
				} catch (NumberFormatException nfe) {
					
					// A grouping separator found in the input also turns grouping on for the
					// formatted result.
					if (normalizeDecimalSeparators(sb)) {
						f.groupingUsed = true;
					}
					f.mainExpression = sb.toString();
				}
			}
			else {
				// Other lines must be name=value after any trailing "=" is dropped. The name is
				// the text before the first "=" and the value is the text after the last one, so
				// "a=b=4" gives a and 4.
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '=') {
					sb.delete(sb.length() - 1, sb.length());
				}
				int from;
				if ((from = sb.indexOf("=")) > 0) {
					int pos = sb.lastIndexOf("=");
					if (pos > 0) {
						String value = sb.substring(pos + 1);
						StringBuilder valueSb = new StringBuilder(value);
						if (normalizeDecimalSeparators(valueSb)) {
							f.groupingUsed = true;
						}
						value = valueSb.toString();
						f.addVariable(sb.substring(0, from), value);
					}
					else {
						return null;
					}
				}
				else {
					return null;
				}
			}
		}
		return f;
	}

	/**
	 * Rewrites numbers in the default locale's format into the form passed to EvalEx: grouping
	 * separators are removed and the decimal separator inside digit runs becomes '.'. Returns
	 * whether a grouping separator was found. Text calling if, min, max, round or log10 is left as
	 * it is, and false is returned.
	 */
	private static boolean normalizeDecimalSeparators(StringBuilder sb) {

		boolean groupingUsed = false;
		DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance();
		String str = sb.toString();
		String functionsPattern = ".*(if\\(|min\\(|max\\(|round\\(|log10\\()+.*";
		if (!str.toLowerCase().matches(functionsPattern)) {
			String groupingSep = Character.toString(decimalSymbols
					.getGroupingSeparator());
			if (str.indexOf(groupingSep) >= 0) {
				// A '.' separator is escaped because replaceAll treats its first argument as a
				// regular expression.
				if (decimalSymbols.getGroupingSeparator() == '.') {
					groupingSep = "\\.";
				}
				str = str.replaceAll(groupingSep, "");
				groupingUsed = true;
			}
			// Replace the locale's decimal separator in numbers with '.'.
			if (decimalSymbols.getDecimalSeparator() != '.') {
				// For a locale whose decimal separator is ',', "1,5+2" becomes "1.5+2". Only
				// matched number runs change, and the text between them is copied as it is.
				Pattern p = Pattern.compile("(\\d+("
						+ decimalSymbols.getDecimalSeparator() + "\\d+(e\\d+)?){1})");
				Matcher m = p.matcher(str);
				int endOfPrevious = 0;
				StringBuffer b = new StringBuffer();
				while (m.find()) {
					b.append(str.substring(endOfPrevious, m.start()));
					String ss = str.substring(m.start(), m.end());
					b.append(ss.replace(decimalSymbols.getDecimalSeparator(), 
							   '.'));
					endOfPrevious = m.end();
				}
				b.append(str.substring(endOfPrevious));
				str = b.toString();
			}
			sb.setLength(0);
			sb.append(str);
		}
		return groupingUsed;
	}

	/**
	 * Binds each variable to the main expression, which is evaluated at 22 digits of precision. A
	 * value longer than one character whose rest matches operationsPattern is evaluated on its own
	 * first and bound as a number; if that fails, the raw string is bound instead. The result is
	 * formatted for the default locale with at most six fraction digits. Errors from the final
	 * eval propagate to actionPerformed, which beeps.
	 */
	private static String evaluate(final Formula formula) 
		                                 throws Exception {

		Expression exp = new Expression(formula.getMainExpression());
		exp.setPrecision(22);
		Pattern operationsPattern = 
			Pattern.compile("[\\\\+-\\\\*/%\\\\^]");
		for (SimpleEntry<String, String> var : 
			formula.getVariables()) {
			if (var.getValue().length() > 1	&& operationsPattern
					       .matcher(var.getValue().substring(1)).find()) {
				Expression innerExp = 
					new Expression(var.getValue());
				try {
					exp.setVariable(var.getKey(), innerExp.eval());
				} catch (Exception ex) {
					exp.setVariable(var.getKey(), var.getValue());
				}
			}
			else {
				exp.setVariable(var.getKey(), var.getValue());
			}
		}
		BigDecimal result = exp.eval();
		NumberFormat nf = java.text.NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(6);
		nf.setGroupingUsed(formula.isGroupingUsed());
		return nf.format(result);
	}
	
	@Override
	public final KeyStroke getDefaultKeyStroke() {
		// F2 with no modifier keys is the default shortcut.
		return KeyStroke.getKeyStroke(KeyEvent.VK_F2,
				0);
	}
	
	/**
	 * Parsed compute request filled in by parseFormula. It holds the input lines, the main
	 * expression, the name=value variables in input order, and flags for grouping and for whether
	 * the first line is the assignment line.
	 */
	public static final class Formula {
		// true means use grouping separator
		private boolean          groupingUsed;
		private List<SimpleEntry<String, String>> variables = 
			new ArrayList<SimpleEntry<String, String>>();
		private String           mainExpression;
		private boolean          assignmentFirst;
		/**
		 * The trimmed input split at line breaks. actionPerformed finds lines[0] in the selection
		 * to place the result.
		 */
		private final String[]   lines;
		
		public Formula(final String[] lines) {
			this.lines = lines;
		}
		public final String getMainExpression() {
			return mainExpression;
		}
		
		public final void addVariable(final String name, final String value) {
			variables.add(new SimpleEntry<String, String>(name, value));		
		}
		
		public final List<SimpleEntry<String, String>> getVariables() {
			return variables;
		}
		
		@Override
		public final String toString() {
			StringBuilder sb = new StringBuilder("mainExpression: ");
			sb.append(mainExpression);
			sb.append("; variables: '");
			sb.append(variables.toString());
			sb.append("'");
			return sb.toString();
		}
		
		public final boolean isGroupingUsed() {
			return groupingUsed;
		}
		
		public final boolean isAssignmentFirst() {
			return assignmentFirst;
		}
		
		public final String[] getLines() {
			return lines;
		}
	}
}
