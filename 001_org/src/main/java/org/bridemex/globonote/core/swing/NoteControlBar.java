/*
 * Singleton control strip with a menu button and a close button that is attached to one note
 * container at a time. A shared mouse listener on the bar and both buttons times each press: a
 * short click on close hides the note and a hold over 700 ms asks whether to delete, hide or
 * cancel, while either click on the menu button opens ControlBarPopupMenu. The bar detaches itself
 * when the pointer leaves its parent's bounds on screen. Popup hide times and locations are kept
 * so a click that just closed the menu does not reopen it.
 */
package org.bridemex.globonote.core.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.impl.core.decor.ControlBarPopupMenu;
import org.bridemex.globonote.ui.icons.CloseIcon;
import org.bridemex.globonote.ui.icons.ControlIcon;
import org.bridemex.globonote.ui.icons.MenuIcon;
import org.bridemex.globonote.util.OptionPaneDialogs;

public final class NoteControlBar extends JPanel {

	private static NoteControlBar instance;
	private JButton menuButton;
	private JButton closeButton;
	private final INotebookController controller;
	/**
	 * Layout used each time attachTo adds the bar to a container.
	 */
	private GridBagConstraints constraints;
	private MouseListener mouseListener;
   private Container container;
	private ControlBarPopupMenu popupMenu;
	/**
	 * Screen location and hide time of the last popup, compared on the next menu click.
	 */
	private Point lastPopupLocation;
	private long lastPopupHiddenTime;

	/**
	 * Only the first call's controller is used; later calls return the existing bar and ignore
	 * their argument.
	 */
	public static NoteControlBar getInstance(INotebookController controller) {
		if(instance == null) {
			instance = new NoteControlBar(controller);
		}
      return instance;
	}

   public final void attachTo(Container container) {
      // Re-attaching to the current container is a no-op; otherwise the bar is first taken out of
      // its old container.
      if(this.container == container) return;
      if(this.container != null) {
         this.container.remove(this);
         this.container.validate();
      }
      this.container = container;
      this.container.add(this, constraints);
      this.container.validate();
   }

   public final void detachFrom(Container container) {
      // Removes the bar from the given container even if it is not the current one, clearing the
      // current reference only when they match.
      if(this.container == null) return;
      if(this.container == container) {
         this.container = null;
      }
      container.remove(this);
      container.validate();
   }

   private NoteControlBar(final INotebookController controller) {

		this.controller = controller;
		final NoteControlBar bar = this;
		bar.popupMenu = new ControlBarPopupMenu(bar.controller);
		bar.popupMenu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				bar.lastPopupHiddenTime = System.currentTimeMillis();
			}

			@Override
			public final void popupMenuCanceled(PopupMenuEvent e) {
			}
		});

		bar.constraints = new GridBagConstraints();
		bar.constraints.fill = GridBagConstraints.BOTH;
		bar.constraints.anchor = GridBagConstraints.WEST;
		bar.constraints.insets = new Insets(3, 3, 1, 3);
		// Must be created before createButton runs below, since each button registers this
		// listener.
		bar.mouseListener = new MouseAdapter() {

			// Reset on every press; mouseReleased measures how long the button was held from it.
			private Date pressTime = new Date();

			@Override
			public final void mouseExited(MouseEvent e) {

				Point mouseLoc = e.getLocationOnScreen();
				Container c = bar.getParent();
				Rectangle r = new Rectangle(c.getLocationOnScreen(), c.getSize());
				// Detaches when the pointer's screen location falls outside the parent's screen
				// rectangle as tested by EditorUtil.isInsideWithOffset.
				if( !EditorUtil.isInsideWithOffset( r, mouseLoc) )
					bar.detachFrom(c);
			}

			@Override
			public final void mouseReleased(MouseEvent e) {
				if (e.getSource() instanceof JButton) {
					long timeDiff = new Date().getTime() - pressTime.getTime();
					// Long press: e.g. pressed at 0 ms and released at 900 ms takes this branch,
					// while 500 ms falls through to the short-click handling.
					if (timeDiff > 700) {
						if (e.getSource() == bar.closeButton) {
							Action delAction;
							NoteWindowController wc = NoteWindowController.getActive();
							// Locked notes skip the dialog and are simply hidden.
							if(! wc.getNote().getDescriptor().isLocked()) {
								wc.getNoteWindow().setDetached(true);
								wc.getNoteWindow().setSelected(true);

								String deleteOption = Messages.getString("Common.action.yes");
								String hideOption = Messages.getString("NoteControlBar.hideItAction");
								String cancelOption = Messages.getString("Common.cancelAction");
								String[] options = new String[] {deleteOption, hideOption, cancelOption};

								Window window = wc.getWindowFrame();
								int result = OptionPaneDialogs.showOptionDialog(window, Messages.getString("deleteNoteWarningMessage"),
										Messages.getString("deleteNoteWarningTitle"), JOptionPane.YES_NO_CANCEL_OPTION,
										 JOptionPane.QUESTION_MESSAGE, null, options, null, window.isAlwaysOnTop());

								wc.getNoteWindow().setDetached(false);
								wc.getNoteWindow().setSelected(false);
								// With options ordered delete, hide, cancel, result 0 (YES_OPTION)
								// deletes, 1 (NO_OPTION) hides, and any other result returns
								// without acting.
								if (result != JOptionPane.YES_OPTION && result != JOptionPane.NO_OPTION) {
									return;
								}
								if (result == JOptionPane.YES_OPTION) {
									NoteWindowController.setActive(wc);
									delAction = AppContext.getInstance().getActions().get("deleteNote");
								} else {
									NoteWindowController.setActive(wc);
									delAction = AppContext.getInstance().getActions().get("hideNote");
								}
							} else {
								delAction = AppContext.getInstance().getActions().get("hideNote");
							}
							delAction.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
											   (String) delAction.getValue(Action.ACTION_COMMAND_KEY), e.getWhen(), e.getModifiers()));
						} else {
							 
							JComponent component = (JComponent)e.getSource();
							Point currentLocation = component.getLocationOnScreen();
							long currentTime = System.currentTimeMillis();

							 // A click that closes an open popup hides it first; within 180 ms at
							 // the same spot it is not reopened. On the first click
							 // lastPopupHiddenTime is 0, so the time test is true and the null
							 // lastPopupLocation is never read.
							 boolean show = currentTime - lastPopupHiddenTime > 180
									 || !bar.lastPopupLocation.equals(currentLocation);

							if(show) {
								bar.lastPopupLocation = component.getLocationOnScreen();
								bar.popupMenu.show(component,
										component.getX(),
										component.getY()+component.getHeight()
								);
							}
						}
						return;
					}

					// Short click on close hides the note without asking.
					if (e.getSource() == bar.closeButton) {
						Action action = AppContext.getInstance().getActions().get("hideNote");
						action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
										   (String) action.getValue(Action.ACTION_COMMAND_KEY), e.getWhen(), e.getModifiers()));
					} else {

						JComponent component = (JComponent)e.getSource();
						Point currentLocation = component.getLocationOnScreen();
						long currentTime = System.currentTimeMillis();

						boolean show = currentTime - lastPopupHiddenTime>180
								 || !bar.lastPopupLocation.equals(currentLocation);

						if(show) {
							bar.lastPopupLocation = component.getLocationOnScreen();
							bar.popupMenu.show(component,
									component.getX(),
									component.getY() + component.getHeight()
							);
						}
						return;

					}
				}
			}

			@Override
			public final void mousePressed(MouseEvent e) {
				pressTime = new Date();
			}
		};
		addMouseListener(mouseListener);
		
		bar.setLayout(new GridBagLayout());
		bar.setOpaque(false);
		final GridBagConstraints menuButtonConstraints = new GridBagConstraints();
		menuButtonConstraints.anchor = GridBagConstraints.WEST;
		menuButtonConstraints.gridx = 0;
		menuButtonConstraints.gridy = 0;
		menuButtonConstraints.weighty = 1;
		menuButtonConstraints.fill = GridBagConstraints.VERTICAL;
		menuButton = createButton(MenuIcon.class);
		menuButton.setToolTipText(Messages.getString("showControlBarMenuTooltip"));
		bar.add(menuButton, menuButtonConstraints);
		final GridBagConstraints closeButtonConstraints = new GridBagConstraints();
		closeButtonConstraints.anchor = GridBagConstraints.WEST;
		closeButtonConstraints.gridx = 1;
		closeButtonConstraints.gridy = 0;
		closeButtonConstraints.weighty = 1;
		closeButtonConstraints.fill = GridBagConstraints.VERTICAL;
		closeButton = createButton(CloseIcon.class);
		closeButton.setToolTipText(Messages.getString("controlBarCloseTooltip"));
		bar.add(closeButton, closeButtonConstraints);
	}

	/**
	 * The icon class needs a public no-argument constructor; three instances are colored gray 120,
	 * gray 80 and black for normal, rollover and pressed states. Any exception makes this return
	 * null.
	 */
	private JButton createButton(Class<? extends ControlIcon> buttonClass) {
		try {
			Dimension size = new Dimension(12, 12);
			ControlIcon icon = buttonClass.newInstance();
			icon.setColor(new Color(120, 120, 120));
			
			ControlIcon rolloverIcon = buttonClass.newInstance();
			rolloverIcon.setColor(new Color(80, 80, 80));
			
			ControlIcon pressedIcon = buttonClass.newInstance();
			pressedIcon.setColor(Color.BLACK);
			
			JButton result = new JButton(icon);
			result.setIconTextGap(0);
			result.setMinimumSize(size);
			
			result.setPressedIcon(pressedIcon);
			result.setRolloverIcon(rolloverIcon);
			result.setContentAreaFilled(false);
			result.setFocusPainted(false);
			result.setBorderPainted(false);
			result.setFocusable(false);
			result.setBorder(null);
			result.addMouseListener(mouseListener);
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
