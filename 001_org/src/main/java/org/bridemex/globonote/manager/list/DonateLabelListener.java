/*
 * Mouse listener for the donate label in NoteManagerWindow: it shows a hand cursor while the
 * pointer is over the label and, on release, opens a fixed donation page through the browser from
 * AppContext, then stores NoteManager.hideAds as true so later builds of the window's left
 * container leave the donate panel out.
 */
package org.bridemex.globonote.manager.list;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Preferences2;

final class DonateLabelListener extends MouseAdapter {

	private NoteManagerWindow owner;

	DonateLabelListener(NoteManagerWindow owner) {
		this.owner = owner;
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		owner.donateLabel.setCursor(Cursor.getDefaultCursor());

	}

	@Override

	public void mouseReleased(MouseEvent arg0) {

		// If building the URI or browsing throws, control jumps to the empty catch before the
		// preference is set, so the donate panel still shows next time.
		try {
			URI uri = new URI(
					"https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40notes%2eexample&lc=PH&item_name=Support%20GloboNote&item_number=globonote&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted");
			AppContext.getBrowser().browse(uri);
			// once the donate link was followed, the donate panel stays hidden
			Preferences2.getInstance().setProperty("NoteManager.hideAds", "true");
			Preferences2.getInstance().save();
		}

		catch (Exception ex) {

		}
	}

	@Override

	public void mouseEntered(MouseEvent arg0) {
		owner.donateLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

	}

}
