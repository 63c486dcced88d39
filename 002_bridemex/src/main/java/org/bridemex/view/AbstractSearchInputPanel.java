package org.bridemex.view;

import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Base of the search input components: a panel that holds an editable field and may offer a
 * menu of search options.
 */
public abstract class AbstractSearchInputPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public abstract JTextField getEditorComponent();

	public abstract void setEditorFont(Font font);

	public abstract void setSearchOptionMenu(JPopupMenu menu);

	public abstract void setSearchOptionToolTipText(String toolTipText);
}
