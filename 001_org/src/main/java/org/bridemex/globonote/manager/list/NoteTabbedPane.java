package org.bridemex.globonote.manager.list;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.manager.event.TabChangeListener;
import org.bridemex.globonote.manager.event.TabRemovedEvent;

/**
 * Tabbed pane whose tabs show a {@link TabHeader} component with a title
 * label and a close button.
 */
@SuppressWarnings("serial")
public final class NoteTabbedPane extends JTabbedPane {

	/**
	 * Font used in the draw of TabHeader class
	 */
	private static final Font TAB_FONT = UIManager.getLookAndFeel()
			.getDefaults().getFont("TabbedPane.font");

	/**
	 * Creates a TabbedPane with tabs on top
	 */
	public NoteTabbedPane() {
	}

	/**
	 * Creates a TabbedPane with tabs on top
	 * 
	 * @param tabs
	 *            ignored, the tabs are always placed on top.
	 */
	public NoteTabbedPane(final int tabs) {
		// TOP is passed explicitly, so the argument never changes placement; the no-argument
		// constructor gets top placement from the JTabbedPane default.
		super(SwingConstants.TOP);
	}

	/**
	 * Shows the specified note in the selected tab and updates the tab title
	 * and tooltip.
	 * 
	 * @param note
	 *            note to show
	 */
	public final void updateSelectedTab(final Note note) {
	    // Requires a selected tab that holds a NoteEditorPanel; with no tab selected, panel is
	    // null and showNote below fails.
	    NoteEditorPanel panel = (NoteEditorPanel) super.getSelectedComponent();

		panel.showNote(note);
		String toolTipText = note.getDescriptor().getTitle();
		// The placeholder replaces an empty title only in the tooltip; the tab label handles empty
		// titles itself in TabHeader.setTitle.
		if (toolTipText.isEmpty()) {
			toolTipText = Messages.getString("Note.noTitle");
		}
		// update title in the selected tab
		setTitleAt(getSelectedIndex(), note.getDescriptor().getTitle());
		// update tooltip text for the tab
		setToolTipTextAt(getSelectedIndex(), toolTipText);
	}

	/**
	 * Adds a listener that is notified when a tab is removed. The listener is
	 * also registered as a change listener.
	 */
	public final void addTabRemovedListener(final TabChangeListener listener) {
		// Stored under its own key in listenerList, so removeTabAt can fetch just these listeners
		// apart from plain ChangeListeners.
		listenerList.add(TabChangeListener.class, listener);
	    addChangeListener(listener);
	}

	/**
	 * Returns the note panel from the selected tab. If there is no tabs in the
	 * control, this method returns <code>null</code>.
	 */
	public final NoteEditorPanel getSelectedNotePanel() {
		return (NoteEditorPanel) super.getSelectedComponent();
	}

	@Override
	public final void insertTab(final String title, final Icon icon,
			final Component component, final String tip, final int index) {
		super.insertTab(title, icon, component, tip, index);

		// Must follow super.insertTab, because setTabComponentAt needs a tab at index. addTab also
		// goes through insertTab, so every tab gets a TabHeader, which setTitleAt relies on.
		NoteTabbedPane.this.setTabComponentAt(index, this.new TabHeader(title));

	}

	@Override
	public final void setTitleAt(final int index, final String title) {
		// The cast below requires a TabHeader at index; only tabs added through insertTab are
		// guaranteed one. The header shortens long titles itself.
		super.setTitleAt(index, title);

		((TabHeader) getTabComponentAt(index)).setTitle(title);
	}

	/**
	 * Notifies all listeners that have registered {@link TabChangeListener}
	 * interface about tab removing.
	 * 
	 * @param tabIndex
	 *            the index which will be removed
	 */
	@Override
	public final void removeTabAt(final int tabIndex) {
		// The header is read before super.removeTabAt, after which index no longer refers to this
		// tab.
		Component component = getTabComponentAt(tabIndex);
		
	    super.removeTabAt(tabIndex);
		
		final TabRemovedEvent event = new TabRemovedEvent(this, tabIndex, component);

		// Guaranteed to return a non-null array
		Object[] listeners = NoteTabbedPane.this.listenerList.getListeners(TabChangeListener.class);

		// Notify every registered listener
		for (Object tmp : listeners) {
			((TabChangeListener) tmp).onTabRemoved();
		}
	}
	
    @Override
    public final Component getSelectedComponent() {
        // Narrows to NoteEditorPanel: a tab holding any other component throws ClassCastException,
        // and null passes through when nothing is selected.
        return (NoteEditorPanel) super.getSelectedComponent();
    }    

	/**
	 * Component to be used as the 'tab' for a JTabbedPane, which displays both
	 * a label describing the content, and a button to close the tab.
	 */
	final class TabHeader extends JPanel {

        private JLabel titleLabel;
		
		TabHeader(final String title) {
			super(new GridBagLayout());
			// Transparent, so the tab's own background shows behind the title and the close
			// button.
			setOpaque(false);

			{
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.anchor = GridBagConstraints.LINE_START;
				// The 4 px right inset keeps the title apart from the close button in column 1.
				gbc.insets = new Insets(2, 0, 2, 4);

				add(this.getTitleLabel(), gbc);
				setTitle(title);
			}

			{
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 0;
				gbc.anchor = GridBagConstraints.LINE_END;
				gbc.insets = new Insets(2, 0, 0, 0);

				add(new CloseTabButton(), gbc);
			}
		}
		
		private JLabel getTitleLabel() {
		    if (titleLabel == null) {
		        titleLabel = new JLabel();
                titleLabel.setFont(TAB_FONT);
		    }
		    return titleLabel;
		}
		
		public final void setTitle(final String title) {
	        String toolTipText;
	        // title must not be null. A 25-character title shows its first 17 characters plus
	        // "...", 20 in all; titles of 20 characters or fewer show unchanged.
	        if (title.isEmpty()) {
	            toolTipText = Messages.getString("Note.noTitle");
	        }
	        else if (title.length() > 20) {
	            toolTipText = title.substring(0, 17) + "...";
	        }
	        else {
	            toolTipText = title;
	        }
	        this.getTitleLabel().setText(toolTipText);
		}

		/**
		 * Returns the containing note tabbed pane.
		 */
		final NoteTabbedPane getTabbedPane() {
		    // A qualified this is needed; plain this inside this inner class is the TabHeader.
		    return NoteTabbedPane.this;
		}
		
		/**
		 * This button is added last in TabHeader class and implement {@link ActionListener}
		 * interface. The {@link #actionPerformed(ActionEvent)} event method is called
		 * when user clicked at the button.
		 */
		final class CloseTabButton extends JButton implements ActionListener {
		
			CloseTabButton() {
				// The fixed 10x10 size keeps the header height stable; paintComponent draws the X
				// 2 px inside each edge.
				setPreferredSize(new Dimension(10, 10));
				// make fix size '10x10' the button border to fix tab header size
				setToolTipText(Messages.getString("NoteManagerWindow.closeTabTooltip"));
				// use the same button 'X' for all components, exclude pluggable
				// Button UI.
				setUI(new BasicButtonUI());
				// configure button to look like non-button component on almost everywhere.
				setContentAreaFilled(false);
				// Not focusable, so clicking close does not move keyboard focus.
				setFocusable(false);
				setBorder(null);
				setBorderPainted(false);
				setRolloverEnabled(true);
				addActionListener(this);
			}
	
			@Override
			public final void actionPerformed(final ActionEvent event) {
				
				int index;
				
				// The header is looked up at click time because indices shift as other tabs close;
				// -1 means this tab is already gone.
				index = getTabbedPane().indexOfTabComponent(TabHeader.this);
				if (index != -1) {
				    // JTabbedPane.remove(int) calls removeTabAt, so tab-removed listeners are
				    // notified.
				    getTabbedPane().remove(index);
				    // Detached after removal, so a later click on this button does nothing.
				    removeActionListener(this);
				}
			}
	
			/**
			 * Ignores look and feel updates to keep the custom button UI.
			 */
			@Override
			public final void updateUI() {
			}
	
			/**
			 * Inspect buttons state and draw <code>X</code> with custom stroke and
			 * color.
			 */
			@Override
			protected final void paintComponent(final Graphics g) {
				super.paintComponent(g);
				// Draws on a copy, so stroke and color changes do not leak into the caller's
				// Graphics; the copy is disposed below.
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setStroke(new BasicStroke(2));
				g2d.setColor(new Color(0xa1, 0xa1, 0xa1));
				if (getModel().isRollover()) {
					// draw X with color: RGB(80, 80, 80)
					g2d.setColor(new Color(80, 80, 80));
				}
				// Checked after rollover, so the pressed color wins when both hold.
				if (getModel().isPressed()) {
					// draw X with color: RGB(38, 38, 38)
					g2d.setColor(new Color(38, 38, 38));
				}
				// Both diagonals run 2 px inside the edges; on the 10x10 button they go from (2,2)
				// to (7,7) and from (7,2) to (2,7).
				g2d.drawLine(2, 2, getWidth() - 2 - 1, getHeight() - 2 - 1);
				g2d.drawLine(getWidth() - 2 - 1, 2, 2, getHeight() - 2 - 1);
				g2d.dispose();
			}
		}
	}

}
