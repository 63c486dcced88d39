/*
 * Builds a search box from an option button and an editable combo box whose look comes from the
 * nested SearchComboBoxUI. The combo's arrow button becomes a hidden clear button. The shared
 * EditorListener shows it while the editor holds text, hides it when the editor is empty, and
 * clears the text on a click or a released Escape. History appears in an AlignedComboPopup sized
 * to the whole panel, and the option button toggles the JPopupMenu given to setSearchOptionMenu.
 */
package org.bridemex.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.JTextComponent;

import org.bridemex.icons.ClearIcon;
import org.bridemex.icons.FindOptionIcon;

public class WCSearchInputField extends JPanel {

	private static final long serialVersionUID = 1L;
	private JComboBox comboBox = null;
	private JButton optionButton = null;
	private JPopupMenu optionMenu = null;

	public WCSearchInputField() {
		super();
		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createEtchedBorder());

		// The option button sits in column 0 with a small horizontal gap. The combo in column 1
		// has weightx 1, so it takes all extra width when the panel is resized.
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.insets = new Insets(0, 2, 0, 3);
		gridBagConstraints4.gridy = 0;
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.weightx = 1;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.weighty = 0;
		gridBagConstraints3.gridx = 1;

		this.setSize(283, 22);
		this.setLayout(new GridBagLayout());
		this.add(getComboBox(), gridBagConstraints3);
		this.add(getOptionButton(), gridBagConstraints4);
	}

	private JComboBox getComboBox() {
		if (comboBox == null) {
			comboBox = new JComboBox();

			// The UI is handed this panel, not the combo, so the popup can be sized and placed
			// against the full panel, option button included.
			comboBox.setUI((ComboBoxUI) SearchComboBoxUI.forComponent(this));

			comboBox.setEditable(true);
			// The combo is non-opaque and borderless, so the panel's white background and etched
			// border frame both the button and the editor.
			comboBox.setOpaque(false);
			comboBox.setBorder(null);
		}
		return comboBox;
	}

	private JButton getOptionButton() {
		if (optionButton == null) {
			optionButton = new JButton();
			optionButton.addMouseListener(new MouseAdapter() {
				@Override
				public final void mouseClicked(MouseEvent e) {
					// Only a left click acts, and only once a menu has been set. It toggles the
					// menu, showing it at the button's left edge, offset down by this panel's
					// height, because getHeight resolves to the enclosing panel.
					if (e.getButton() == MouseEvent.BUTTON1) {
						if (optionMenu != null) {
							if (!optionMenu.isVisible()) {
								optionMenu.show(getOptionButton(), 0,
										getHeight());
							} else {
								optionMenu.setVisible(false);
							}
						}
					}
				}
			});
			optionButton.setRequestFocusEnabled(false);
			optionButton.setFocusable(false);
			optionButton.setBorder(null);
			optionButton.setBorderPainted(false);
			optionButton.setContentAreaFilled(false);
			optionButton.setIcon(new FindOptionIcon());

		}
		return optionButton;
	}

	/**
	 * Relies on the option button already existing, which the constructor ensures; the icon
	 * switches to the FindOptionIcon(true) variant once a menu is attached.
	 */
	public void setSearchOptionMenu(JPopupMenu menu) {
		this.optionMenu = menu;
		optionButton.setIcon(new FindOptionIcon(true));
	}

	public void setSearchHistoryList(List list) {
		for (int i = 0; i < list.size(); i++) {
			getComboBox().addItem(list.get(i));
		}
		// Selecting an empty string after filling the list keeps the editor empty instead of
		// showing the first history entry, which adding to an empty combo would otherwise select.
		getComboBox().setSelectedItem("");
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		getComboBox().setFont(font);
	}

	@Deprecated
	public String getText() {
		return ((JTextField) getComboBox().getEditor().getEditorComponent())
				.getText();
	}

	public JTextField getEditor() {
		return (JTextField) getComboBox().getEditor().getEditorComponent();
	}

	public void setSearchOptionToolTipText(String toolTipText) {
		getOptionButton().setToolTipText(toolTipText);
	}

	
	/**
	 * Replaces the combo's arrow with a clear button and its popup with an AlignedComboPopup. One
	 * EditorListener instance serves as the arrow's action listener, the editor's key listener and
	 * the combo's item listener.
	 */
	final static class SearchComboBoxUI extends BasicComboBoxUI {

		private SearchComboBoxUI(JComponent c) {
			_c = c;
		}

		private EditorListener listener = new EditorListener();
		private JComponent _c;

		public static ComponentUI forComponent(final JComponent c) {
			return new SearchComboBoxUI(c);
		}

		@Override
		protected final ComboPopup createPopup() {
			return new AlignedComboPopup(comboBox, _c);
		}

		@Override
		protected final JButton createArrowButton() {
			return new JButton();
		}

		@Override
		public final void configureArrowButton() {
			if (arrowButton != null) {
				arrowButton.setVisible(false);
				arrowButton.setFocusable(false);
				arrowButton.setRequestFocusEnabled(false);				
				arrowButton.setInheritsPopupMenu(true);
				arrowButton.setBorder(null);
				arrowButton.setContentAreaFilled(false);
				arrowButton.setIcon(new ClearIcon());				
				arrowButton.addActionListener(listener);
			}
		}

		@Override
		public final void unconfigureArrowButton() {
			arrowButton.removeActionListener(listener);
		}

		/**
		 * Gives the editor the full width minus the insets, and minus the clear button's width
		 * only while that button is visible. For a 200 px combo with 1 px insets and a 16 px
		 * button that is 182 px, starting at the left inset in left-to-right layouts and shifted
		 * right by the button width otherwise.
		 */
		@Override
		protected final Rectangle rectangleForCurrentValue() {
			int width = comboBox.getWidth();
			int height = comboBox.getHeight();
			Insets insets = getInsets();
			int buttonWidth = 0;
			if (arrowButton != null && arrowButton.isVisible()) {
				buttonWidth = arrowButton.getWidth();
			}
			if (comboBox.getComponentOrientation().isLeftToRight()) {
				return new Rectangle(insets.left, insets.top, width
						- (insets.left + insets.right + buttonWidth), height
						- (insets.top + insets.bottom));
			} else {
				return new Rectangle(insets.left + buttonWidth, insets.top,
						width - (insets.left + insets.right + buttonWidth),
						height - (insets.top + insets.bottom));
			}
		}

		@Override
		protected final void configureEditor() {
			super.configureEditor();
			editor.addKeyListener(listener);
			((JTextComponent) editor).setOpaque(false);
		}

		@Override
		protected final void unconfigureEditor() {
			super.unconfigureEditor();
			editor.removeKeyListener(listener);
		}

		/**
		 * Returning the shared listener in place of the default item listener makes picking a
		 * history entry refresh the clear button.
		 */
		@Override
		protected final ItemListener createItemListener() {
			return listener;
		}

		private final class EditorListener implements ActionListener,
				ItemListener, KeyListener {

			public final void keyPressed(KeyEvent e) {
				
			}

			/**
			 * Visibility is recomputed from the text on every key release, so deleting the last
			 * character hides the button. With text present, Escape clears it through the button's
			 * click, and any printable key keeps the button shown; control keys and undefined
			 * characters return early.
			 */
			public final void keyReleased(KeyEvent e) {
				
				final JTextComponent textComponent = ((JTextComponent) comboBox
						.getEditor().getEditorComponent());
				final String text = textComponent.getText();

				updateArrowButtonVisibility();				

				if (text.length() == 0) {
					
					return;
				} else {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						arrowButton.doClick();						
						return;
					}
					char ch = e.getKeyChar();

					if (ch == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(ch)) {
						
						return;
					} else {						
						arrowButton.setVisible(true);
						
					}
				}
			}

			public final void keyTyped(KeyEvent arg0) {

			}

			/**
			 * Only clicks on the clear button are handled; emptying the text and hiding the button
			 * happen together.
			 */
			public final void actionPerformed(ActionEvent e) {
				if (e.getSource() == arrowButton) {					
					JTextComponent text = (JTextComponent) comboBox.getEditor()
							.getEditorComponent();
					text.setText("");
					arrowButton.setVisible(false);
				}
			}

			public final void itemStateChanged(ItemEvent e) {
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateArrowButtonVisibility();
				} 
			}
			
			private void updateArrowButtonVisibility() {
				final JTextComponent textComponent = ((JTextComponent) comboBox
						.getEditor().getEditorComponent());
				arrowButton
				.setVisible(textComponent.getText().length() != 0);
			}

		}

	}

	/**
	 * Combo popup that takes its width, background and position from the given component, here the
	 * whole search panel.
	 */
	static final class AlignedComboPopup extends BasicComboPopup {
		
		private JComponent c;

		public AlignedComboPopup(JComboBox combo, JComponent c) {
			super(combo);
			this.c = c;
			list.setBackground(c.getBackground());							
		}

		@Override
		public final void show() {						
			// Show the popup only if there are some items.
			if (comboBox.getModel().getSize() == 0) {				
				return;
			}
			// Syncs the list with the combo's selection, clearing it when nothing is selected, so
			// the current entry is highlighted and scrolled into view.
			int selectedIndex = comboBox.getSelectedIndex();
			if (selectedIndex == -1) {
				list.clearSelection();
			} else {
				list.setSelectedIndex(selectedIndex);
				list.ensureIndexIsVisible(selectedIndex);
			}

			// Calculate the dimensions of the popup menu.
			Dimension size = c.getSize();			
			// The width is the panel's width minus the popup's own insets, and the height fits the
			// combo's maximum row count. The bounds start at the panel's left edge, directly below
			// it, and the scroller is pinned to that size before the popup is shown relative to
			// the panel.
			Insets insets = getInsets();
			size.setSize(size.width - (insets.right + insets.left),
					getPopupHeightForRowCount(comboBox.getMaximumRowCount()));

			// Set popup bounds as desired.
			Rectangle popupBounds = computePopupBounds(0, c.getBounds().height,
					size.width, size.height);
			Dimension scrollSize = popupBounds.getSize();
			Point popupLocation = popupBounds.getLocation();

			scroller.setMaximumSize(scrollSize);
			scroller.setPreferredSize(scrollSize);
			scroller.setMinimumSize(scrollSize);
			list.revalidate();

			show(c, popupLocation.x, popupLocation.y);
		}
	}
}
