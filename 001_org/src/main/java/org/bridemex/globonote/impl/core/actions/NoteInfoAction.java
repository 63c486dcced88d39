/*
 * Builds an HTML table for the active note and shows it in a message dialog owned by the note
 * window. The table lists the title, group, created, modified and last-read dates, read count, and
 * character and word counts. Each row pairs a message key for its label with its value. The dialog
 * stays on top only when the note window does.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.util.Formats;
import org.bridemex.globonote.util.OptionPaneDialogs;

/**
 * Shows the title, group, dates, read count and size of the active note.
 */
public final class NoteInfoAction extends NoteAction {

	public NoteInfoAction() {
		super("noteInfo");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		NoteWindowController c = NoteWindowController.getActive();
		NoteDescriptor d = c.getNote().getDescriptor();
		// The text is trimmed, so leading and trailing whitespace is not counted.
		String text = c.getTextComponent().getText().trim();
		// Words are whitespace-separated runs, and empty text counts 0. For example, "a  b\nc"
		// gives 6 characters and 3 words.
		String[][] rows = {
			{ "NoteWindow.titleHTitleTooltip", d.getTitle() },
			{ "NoteWindow.groupHTitleTooltip", d.getGroup().getDescriptiveName() },
			{ "NoteWindow.cdateHTitleTooltip", format(d.getDateCreated()) },
			{ "NoteWindow.mdateHTitleTooltip", format(d.getLastModified()) },
			{ "NoteInfo.lastReadLabel", format(d.getLastReadDate()) },
			{ "NoteInfo.readCountLabel", String.valueOf(d.getReadCount()) },
			{ "NoteInfo.charactersLabel", String.valueOf(text.length()) },
			{ "NoteInfo.wordsLabel", String.valueOf(text.isEmpty() ? 0 : text.split("\\s+").length) } };
		StringBuilder sb = new StringBuilder("<html><table>");
		for (String[] row : rows) {
			// Each '<' in a value is escaped, so a title such as "<b>" shows as text instead of
			// markup.
			sb.append("<tr><td>").append(Messages.getString(row[0])).append(":</td><td>")
				.append(row[1].replace("<", "&lt;")).append("</td></tr>");
		}
		sb.append("</table></html>");
		OptionPaneDialogs.showMessage(c.getWindowFrame(), sb.toString(),
				Messages.getString("NoteInfo.title"), JOptionPane.INFORMATION_MESSAGE,
				c.getWindowFrame().isAlwaysOnTop());
	}

	/**
	 * A null date shows as a dash.
	 */
	private static String format(final Date date) {
		return date == null ? "-" : Formats.formatDate(date);
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		// Ctrl+Alt+I, with Command in place of Ctrl where Command is the menu key.
		return KeyStroke.getKeyStroke(KeyEvent.VK_I,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.ALT_DOWN_MASK);
	}
}
