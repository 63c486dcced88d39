/*
 * Mouse listener for the about label: it shows a hand cursor while the pointer is over the label,
 * restores the default cursor on exit, and on release opens a fixed home page through the browser
 * from AppContext.
 */
package org.bridemex.globonote.manager.list;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import org.bridemex.globonote.AppContext;

final class WebsiteLabelListener extends MouseAdapter {

	private NoteManagerWindow owner;

	WebsiteLabelListener(NoteManagerWindow owner) {
		this.owner = owner;
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		owner.aboutLabel.setCursor(Cursor.getDefaultCursor());
	}

	@Override

	public void mouseReleased(MouseEvent arg0) {

		// If building the URI or browsing throws, the empty catch ends the handler with nothing
		// else done.
		try {
			URI uri = new URI("http://notes-home.example");
			AppContext.getBrowser().browse(uri);
		}

		catch (Exception ex) {

		}
	}

	@Override

	public void mouseEntered(MouseEvent arg0) {
		owner.aboutLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

}
