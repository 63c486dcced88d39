/*
 * Alt+Shift+S tray action that makes the search window visible. That window is held in a static
 * field, so every instance shares one window. Because it only hides on close, its state carries
 * over between uses.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.action.TrayAction;
import org.bridemex.globonote.search.ui.SearchWindow;

public class SearchAction extends TrayAction {

	private static SearchWindow searchWindow;
	
	public SearchAction() {
		super("searchNote",
		KeyStroke.getKeyStroke(KeyEvent.VK_S,
		        KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
		
		// Only the first constructed instance builds the window, with that instance's notebook
		// controller; later instances reuse it.
		if(searchWindow == null)
		{
			searchWindow = new SearchWindow(getNotebookController(), "Search Notes..."); 
			searchWindow.setIconImage(NoteResources.getIconImage());
			searchWindow.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}
	}

	public void actionPerformed(ActionEvent e) {
		searchWindow.setVisible(true);
	}
}
