/*
 * Opens the mail program for the active note through a mailto URI. The subject and body are
 * encoded by encode, and a launch failure is shown as an error dialog over the note window.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import javax.swing.KeyStroke;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.util.BrowserException;
import org.brisarex.editor.util.EditorUtil;

/**
 * Sends the active note by e-mail: the mail program opens with the title as subject and the
 * text as body.
 */
public final class SendToAction extends NoteAction {

	public SendToAction() {
		super("sendTo");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		NoteWindowController c = NoteWindowController.getActive();
		try {
			// The URI has no recipient, only a subject and a body, so the user fills in the
			// address.
			URI uri = URI.create("mailto:?subject=" + encode(c.getNote().getDescriptor().getTitle())
					+ "&body=" + encode(c.getTextComponent().getText()));
			AppContext.getDesktopService().open(uri);
		} catch (BrowserException ex) {
			// The dialog stays on top exactly when the note window itself is always on top.
			EditorUtil.showErrorDialog(c.getWindowFrame(),
					Messages.getString("OnlineServiceNoteAction.failedToLaunchBrowser"), ex,
					c.getWindowFrame().isAlwaysOnTop());
		}
	}

	/**
	 * Percent-encodes as a mailto URI needs it, with %20 rather than "+" for spaces.
	 */
	static String encode(final String s) {
		try {
			// URLEncoder writes spaces as "+" and a literal plus as %2B, so the replace affects
			// only spaces. For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException ex) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
