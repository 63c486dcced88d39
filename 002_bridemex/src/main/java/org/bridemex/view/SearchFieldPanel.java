/*
 * Builds a panel that holds one text field, stretched by a one-cell grid. Every accessor goes
 * through getSearchField, which creates and configures the field on first use; the constructor
 * makes that first call. Font, search variant and popup menu are all applied to that single field.
 */
package org.bridemex.view;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Панель поиска - поле ввода со сбросом содержимого по Esc.
 */
final class SearchFieldPanel extends AbstractSearchInputPanel {

    /**
     * Stays null until getSearchField runs. The constructor calls it, so the field exists by the
     * time any other method is used.
     */
    private JTextField searchField = null;

    public SearchFieldPanel() {
        this.setLayout(new GridLayout());
        this.add(getSearchField());
    }

    public final JTextField getEditorComponent() {
        return getSearchField();
    }

    public final void setEditorFont(Font font) {
        getSearchField().setFont(font);
    }

    public final void setSearchOptionMenu(JPopupMenu menu) {
        // The menu is only stored under a client property key, so it takes effect only where the
        // look and feel reads that key.
        getSearchField().putClientProperty("JTextField.Search.FindPopup", menu);
    }

    public final void setSearchOptionToolTipText(String toolTipText) {
        // Do nothing
    }

    private JTextField getSearchField() {
        if (searchField == null) {
            searchField = new JTextField();
            searchField.setColumns(5);

            searchField.addKeyListener(new KeyAdapter() {
                public final void keyReleased(KeyEvent e) {
                    // Escape clears the whole text when the key is released. Other keys reach the
                    // field untouched.
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        getSearchField().setText("");
                        return;
                    }
                }
            });

            // set up Aqua style
            searchField.putClientProperty("JTextField.variant", "search");
        }

        return searchField;
    }
}
