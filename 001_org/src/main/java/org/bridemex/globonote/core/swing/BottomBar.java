/*
 * Shows a shared bar holding a window-resize grip at the bottom of a note's JPanel while the mouse
 * is near that panel's lower edge or over its scroll pane, and hides it otherwise. install wires
 * one shared BarMouseHandler into a component, its enclosing scroll pane and parts of that pane's
 * scroll bars; the bar panel and grip report to the same handler. The bar is moved between
 * containers: showBar adds it at BorderLayout.SOUTH and raises the vertical scroll value by
 * barHeight, and hideBar removes it and lowers the value by the same amount.
 */
package org.bridemex.globonote.core.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bridemex.globonote.util.WindowDrag;
import org.bridemex.globonote.util.WindowResizer;

public class BottomBar {

	private static BottomBar instance;
	
	/**
	 * One handler serves the bar, the grip and every installed component, so its pressed flag is
	 * shared across all of them.
	 */
	private BarMouseHandler mouseHandler = new BarMouseHandler();
    private int barHeight;
	private JPanel barPanel;

	/**
	 * Lazily creates the single bar on first call; every caller gets the same panel and the same
	 * handler.
	 */
	public static BottomBar getInstance() {
		if(instance==null) {
			instance = new BottomBar();
		}
		return instance;
	}

	private BottomBar() {
		barPanel = new JPanel();
		barPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.anchor = GridBagConstraints.SOUTHEAST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		JLabel grip = WindowResizer.createGrip();
		barPanel.add(grip, constraints);
		barPanel.setOpaque(false);
		barPanel.setVisible(false);
		// Measured once while the panel still holds only the grip; this is the scroll offset
		// applied by showBar and subtracted by hideBar.
		barHeight = barPanel.getPreferredSize().height;

		WindowDrag.installListeners(barPanel, true);

		barPanel.addMouseListener(mouseHandler);
		grip.addMouseListener(mouseHandler);
	}
	
	public final void install(JComponent component) {
		component.addMouseMotionListener(mouseHandler);

		// Precondition: the component's grandparent is a JScrollPane, as for a view inside its
		// viewport; any other parent chain makes this cast throw ClassCastException.
		JScrollPane scrollPane = (JScrollPane)component.getParent().getParent();
		scrollPane.addMouseListener(mouseHandler);

		JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
		horizontalScrollBar.addMouseListener(mouseHandler);
		for(Component c : horizontalScrollBar.getComponents()) {
			c.addMouseListener(mouseHandler);
		}

		JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
		Component[] scrollBarComponents = verticalScrollBar.getComponents();
		// The listener goes on the first child only when the vertical scroll bar has exactly two
		// children and that first one is a JButton.
		if(scrollBarComponents.length == 2 && scrollBarComponents[0] instanceof JButton) {
			scrollBarComponents[0].addMouseListener(mouseHandler);
		}
	}
	
	public final void addBarListener(MouseListener barListener) {
		barPanel.addMouseListener(barListener);
	}

	class BarMouseHandler extends MouseAdapter {

		private boolean pressed;

		@Override
		public void mouseMoved(MouseEvent e) {

			JPanel panel = findPanel(e.getComponent());
			MouseEvent mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, panel);
			// The bottom 10 pixels of the enclosing panel trigger the bar: with a panel height of
			// 300, y from 290 upward shows it; hiding first lets the bar move from another panel
			// to this one.
			if (mouseEvent.getY() >= panel.getHeight() - 10) {
				if(barPanel.isVisible()) {
					hideBar();
				}
				showBar(e.getComponent(), panel);
			} else {
				// Outside that strip the bar is hidden, except while a resize is running so that
				// dragging the grip keeps it on screen.
				if(barPanel.isVisible() && !WindowResizer.isResizing()) {
					hideBar();
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Presses on scroll bars or the scroll pane leave pressed untouched, so scrolling does
			// not pin the bar open.
			if(isInScrollArea(e.getComponent())) return;
			pressed = true;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if(isInScrollArea(e.getComponent())) return;
			pressed = false;
			// On release the bar stays only if the pointer ended strictly inside it.
			if(!isInsideBar(e)) {
				if(barPanel.isVisible()) {
					hideBar();
				}
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			// Hides on exit unless the source is scroll-related and the pointer left more than 2
			// pixels from its right edge, or the source is a scroll bar exited at y 2 or below; an
			// active resize, a pointer inside the bar or a held button also keep it.
			if((!isScrollRelated(e.getComponent())
					|| ((JComponent)e.getSource()).getWidth() - e.getX() < 3)
					&& (!(e.getSource() instanceof JScrollBar) || e.getY() < 2)) {
				
				if(WindowResizer.isResizing()) return;
				if(isInsideBar(e)) return;
				if(pressed) return;
				hideBar();
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			if(!isInScrollArea(e.getComponent())) return;

			JPanel mainContainer = findPanel(e.getComponent());
			if(mainContainer==null) {
				Logger.getLogger(BarMouseHandler.class).warn("Cannot show bottom bar because mainContainer is null. component=" + e.getComponent());
				return;
			}
			// Already parented by this container means the bar is showing here, so nothing is
			// re-added.
			boolean visible = barPanel.getParent()==mainContainer;
			if(visible) {
				return;
			}

			if(barPanel.isVisible()) {
				hideBar();
			}
			showBar(e.getComponent(), mainContainer);
		}

		private boolean isInsideBar(MouseEvent e) {
			MouseEvent mouseEvent;
			mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, barPanel);
			// Edges are excluded: a point at x 0 or y 0 in bar coordinates counts as outside.
			return (mouseEvent.getX() > 0
					&& mouseEvent.getX() < barPanel.getWidth()
					&& mouseEvent.getY() > 0
					&& mouseEvent.getY() < barPanel.getHeight());
		}
		
		private boolean isInScrollArea(Component c) {
			if( c instanceof JScrollBar || isScrollRelated(c) ) return true;
			return false;
		}

		private static boolean isScrollRelated(Component c) {
			if( c.getParent() instanceof JScrollBar|| c instanceof JScrollPane ) {
				return true;
			}
			return false;
		}

		private void hideBar() {
			barPanel.setVisible(false);
			JPanel oldMainContainer =  findPanel(barPanel);
			if(oldMainContainer==null) {
				return;
			}
			// Assumes the scroll pane is the container's first child; e.g. a value of 15 with a
			// barHeight of 20 clamps to 0 rather than going negative.
			JScrollPane scrollPane = (JScrollPane)oldMainContainer.getComponent(0);
			int value = Math.max(0, scrollPane.getVerticalScrollBar().getValue() - barHeight);
			scrollPane.getVerticalScrollBar().setValue(value);
			oldMainContainer.remove(barPanel);
			oldMainContainer.validate();
		}

		private void showBar(Component c, JPanel container) {
			container.add(barPanel, BorderLayout.SOUTH);
			barPanel.setVisible(true);
			
			final JScrollPane scrollPane = c instanceof JScrollPane ? (JScrollPane)c
					: (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, c);
			// Computed before layout changes, then applied with invokeLater so the setValue runs
			// after the current event has finished.
			final int scrollValue = scrollPane.getVerticalScrollBar().getValue() + barHeight;

			SwingUtilities.invokeLater(new Runnable() {
				public final void run() {
					scrollPane.getVerticalScrollBar().setValue(scrollValue);
				}
			});
		}
		
		private static JPanel findPanel(Component component) {
			return (JPanel)SwingUtilities.getAncestorOfClass(JPanel.class, component);
		}
	}
}
