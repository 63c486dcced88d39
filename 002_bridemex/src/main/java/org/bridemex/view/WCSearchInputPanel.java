/*
 * Builds a search box from an option button, a borderless text field and a small clear button,
 * laid out in one row. A single PanelListener watches the field's document so the clear button
 * shows only while there is text. The same listener clears the field on Escape or a clear-button
 * click and records when the option menu closes. The option button uses that close time to decide
 * whether a press or click should open the menu again.
 */
package org.bridemex.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicTextFieldUI;

import org.bridemex.icons.ClearIcon;
import org.bridemex.icons.FindOptionIcon;

/**
 * 
 * A component that combines a search option button, an editable field and a clear button
 *
 */

public class WCSearchInputPanel extends AbstractSearchInputPanel {

	private static final long serialVersionUID = 1L;
	private JTextField editor = null; 
	private JButton optionButton = null;
	private JButton clearButton = null;
	private JPopupMenu optionMenu = null;
	private PanelListener listener = null;
	
	/**
	 * Time in milliseconds at which the option menu last started hiding; zero until it first
	 * closes.
	 */
	private long lastPopupHiddenTime;	
	/**
	 * Screen position of the option button when the menu was last opened, compared with the
	 * button's current position before reopening.
	 */
	private Point popupLocation;	

	public WCSearchInputPanel() {
		super();
		this.listener = new PanelListener();
		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createEtchedBorder());

		// Columns are 0 for the option button, 1 for the text field (stretched by weightx 1 to
		// fill the width) and 2 for the clear button.
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridheight = 1;
		gridBagConstraints6.gridx = 2;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gridBagConstraints6.insets = new Insets(1, 2, 1, 2);
		gridBagConstraints6.gridwidth = 1;
		GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
		gridBagConstraints51.insets = new Insets(1, 0, 1, 0);
		gridBagConstraints51.fill = GridBagConstraints.BOTH;
		gridBagConstraints51.gridwidth = 1;
		gridBagConstraints51.gridx = 1;
		gridBagConstraints51.gridy = 0;
		gridBagConstraints51.weightx = 1;
		gridBagConstraints51.anchor = GridBagConstraints.WEST;
		gridBagConstraints51.gridheight = 1;
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridy = 0;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints5.insets = new Insets(1, 2, 1, 2);
		gridBagConstraints5.gridx = 0;
		this.setLayout(new GridBagLayout());
		this.add(getOptionButton(), gridBagConstraints5);
		this.add(getEditorField(), gridBagConstraints51);
		this.add(getClearButton(), gridBagConstraints6);
	}	

	@Override
	public JTextField getEditorComponent() {
		return getEditorField();
	}
	
	@Override
	public void setEditorFont(Font font) {
		this.editor.setFont(font);
	}

	@Override
	public void setSearchOptionMenu(JPopupMenu menu) {
		// Setting the same menu again does nothing, so the popup listener is never added twice.
		// Otherwise the listener moves from the old menu to the new one, and the icon switches
		// between the plain and the FindOptionIcon(true) variant.
		if(optionMenu == menu) {
			return;
		}
		if(optionMenu != null) {
			optionMenu.removePopupMenuListener(listener);
		}
		this.optionMenu = menu;
		if(optionMenu == null) {
			getOptionButton().setIcon(new FindOptionIcon());
		} else {
			getOptionButton().setIcon(new FindOptionIcon(true));
			optionMenu.addPopupMenuListener(listener);
		}
		
	}

	@Override
	public void setSearchOptionToolTipText(String toolTipText) {
		getOptionButton().setToolTipText(toolTipText);
	}

	private JButton getOptionButton() {
		if (optionButton == null) {
			optionButton = new JButton();
			optionButton.setFocusPainted(false);					
			optionButton.setIconTextGap(0);
			optionButton.addMouseListener(new MouseAdapter() {
				@Override
				public final void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e) && optionMenu != null) {
						Point currentPopupLocation = getOptionButton()
								.getLocationOnScreen();
						// A press on the button while the menu is open hides the menu first, so a
						// show within 180 ms of that close is skipped and the press just dismisses
						// it; a moved button still reopens. popupLocation is only read when the
						// time check fails, which in this flow needs an earlier show that set it.
						boolean needShow = System.currentTimeMillis() - lastPopupHiddenTime > 180
								|| !popupLocation.equals(currentPopupLocation);
						if(needShow) {
							// The menu opens relative to the panel at the button's x, directly
							// under the button.
							popupLocation = getOptionButton().getLocationOnScreen();
							optionMenu.show(WCSearchInputPanel.this, getOptionButton()
									.getX(), getOptionButton().getHeight()
									+ getOptionButton().getY());
						}
					}
				}
				
				// The press repeats the click logic so the menu appears on press rather than
				// waiting for release.
				@Override
				public final void mousePressed(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e) && optionMenu != null) {
						Point currentPopupLocation = getOptionButton().getLocationOnScreen();
						boolean needShow = System.currentTimeMillis() - lastPopupHiddenTime > 180
								|| !popupLocation.equals(currentPopupLocation);
						if(needShow) {
							popupLocation = getOptionButton().getLocationOnScreen();
							optionMenu.show(WCSearchInputPanel.this,
									getOptionButton().getX(),
									getOptionButton().getHeight()
											+ getOptionButton().getY());
						}
					}
				}
			});
			optionButton.setRequestFocusEnabled(false);
			optionButton.setFocusable(false);
			optionButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));			
			optionButton.setBorderPainted(false);
			optionButton.setContentAreaFilled(false);
			optionButton.setInheritsPopupMenu(true);
			optionButton.setIcon(new FindOptionIcon());			
		}
		return optionButton;
	}

	private JButton getClearButton() {
		if(clearButton == null) {
			clearButton = new JButton();
			clearButton.setVisible(false);
			clearButton.setFocusable(false);
			clearButton.setRequestFocusEnabled(false);
			clearButton.setBorder(BorderFactory.createEmptyBorder());			
			clearButton.setContentAreaFilled(false);
			clearButton.setBorderPainted(false);			
			clearButton.setIcon(new ClearIcon());
			clearButton.addActionListener(listener);
			// The button has a fixed 12 by 12 size; it starts hidden and appears only once the
			// field has text.
			clearButton.setPreferredSize(new Dimension(12,12));
		}
		return clearButton;
	}

	private JTextField getEditorField() {
		if (editor == null) {
			// Ignoring every setBorder call keeps look-and-feel borders off the field, leaving the
			// panel's etched border as the only frame.
			editor = new JTextField(){
				@Override
				public final void setBorder(Border border) {
				}
			};
			editor.setOpaque(false);
			// Five columns only sets a small preferred width; the layout stretches the field.
			editor.setColumns(5);			
			editor.addKeyListener(listener);
			editor.getDocument().addDocumentListener(listener);
			// Under the GTK look and feel the field gets BasicTextFieldUI in place of the GTK one.
			if(UIManager.getLookAndFeel().getID().equals("GTK")) {
				editor.setUI(new BasicTextFieldUI());
			}
		}
		return editor;
	}

	private final class PanelListener implements ActionListener, KeyListener, DocumentListener, PopupMenuListener {
		
		private WCSearchInputPanel panel;

		private PanelListener() {
			super();
			this.panel = WCSearchInputPanel.this;
		}

		public final void keyPressed(KeyEvent e) {}

		/**
		 * Escape clears through the clear button's click, so it follows the same path as a mouse
		 * click.
		 */
		public final void keyReleased(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				panel.getClearButton().doClick();
				return;
			}
		}
		
		public final void keyTyped(KeyEvent e) {}

		public final void actionPerformed(ActionEvent e) {
			if (e.getSource() == panel.getClearButton()) {				
				panel.getEditorField().setText("");				
				panel.getClearButton().setVisible(false);				
			}
		}

		/**
		 * Called on every insert and remove, so the clear button tracks the text however it
		 * changed, including through setText.
		 */
		private void updateClearButton() {
			panel.getClearButton().setVisible(
					panel.getEditorField().getText().length() != 0);
		}

		public final void insertUpdate(DocumentEvent e) {
			updateClearButton();			
		}

		public final void removeUpdate(DocumentEvent e) {						
			updateClearButton();			
		}

		/**
		 * Attribute changes leave the text length unchanged, so there is nothing to update.
		 */
		public final void changedUpdate(DocumentEvent e) {
						
		}

		public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			
		}

		/**
		 * Recording the moment hiding starts is what lets the option button's handlers ignore the
		 * press that closed the menu.
		 */
		public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			panel.lastPopupHiddenTime = System.currentTimeMillis();
		}

		public final void popupMenuCanceled(PopupMenuEvent e) {
			
		}
	}
	
}
