/*
 * Contract for creating a JPopupMenu and receiving a list of OnlineServiceProvider objects.
 */
package org.bridemex.globonote.core.swing;

import java.util.List;

import javax.swing.JPopupMenu;

import org.bridemex.globonote.core.dao.OnlineServiceProvider;

/**
 * Popup provider.
 *
 */
public interface PopupProvider {

	JPopupMenu createPopupMenu();

	void setProviders(List<OnlineServiceProvider> providers);

}
