package org.bridemex.globonote.core.swing;

import java.awt.Component;

import javax.swing.event.HyperlinkEvent;

/**
 * HTML hyperlink handler and context menu provider.
 *
 */
public interface HyperlinkHandler {
	
	void onLinkEntered(HyperlinkEvent event);
	void onLinkExited(HyperlinkEvent event);
	
	/**
	 * Shows the context menu on invoker at x, y.
	 */
	void showPopup(Component invoker, int x, int y, boolean withHistoryActions);
	
}
