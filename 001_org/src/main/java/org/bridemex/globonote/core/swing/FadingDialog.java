/*
 * A modeless dialog with an 18-pixel title bar row above a body panel. It can collapse ("float")
 * to its minimum height and later restore its earlier size, fade to a stored opacity while
 * unfocused, and repaint as highlighted on hover. The static settings (decorated, utility,
 * painter, raise-on-focus) are read while a dialog is built, so they must be set before
 * construction; painter is also used by both panels' border painting. FocusHandler drives the
 * runtime behaviour: gaining focus restores full opacity and expands a dialog whose title bar is
 * hidden, and losing focus collapses pinned dialogs and applies the stored opacity.
 */
package org.bridemex.globonote.core.swing;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.util.WindowDrag;
import org.bridemex.globonote.util.WindowResizer;

public class FadingDialog
extends JDialog
implements PanelState {
	
	public static byte sizeMode = 1;
	
	public static Color focusColor = Color.RED;
	public static Color inactiveColor = Color.BLUE;
	
	/**
	 * When true, collapsing shrinks every dialog to its minimum width, as minimalWidth does for a
	 * single dialog.
	 */
	public static boolean widthFollowsMinimum = false;
	
	/**
	 * Takes the value focusColor has when the dialog is created; later changes to focusColor do
	 * not reach existing dialogs.
	 */
	private Color borderColor = focusColor;
	
	private static boolean decorated = false;
	private static boolean raiseOnFocus = true;
	
	private boolean highlighted;
	
	private String titleSuffix;
	private String titleText;
	private boolean showSuffix;
	
	private static WindowStyle painter;
	private static boolean utility;
	
	private TitleBar titleBar;
	private BodyPanel body;
	private boolean pinned = false;
	private FocusHandler focusHandler;
	
	/**
	 * storedOpacity is the opacity used while unfocused and is kept within 0.15..1 by
	 * setStoredOpacity; savedOpacity holds it while the dialog is hidden, with -1 meaning nothing
	 * is saved.
	 */
	private float storedOpacity = 1;
	private float savedOpacity = -1;
	
	/**
	 * While collapsed, collapsedHeight is the height to restore and savedWidth is the width to
	 * restore (set only when the width was shrunk); -1 means not collapsed or no width saved, and
	 * isFloating is simply collapsedHeight >= 0.
	 */
	private int collapsedHeight = -1;
	private int savedWidth = -1;
	
	private boolean hoverActive = false;
	
    private boolean resizable = false;
    /**
     * sizeLocked (set by setDetached) blocks setFloating, and hoverLocked (set by setSelected)
     * blocks setHoverActive.
     */
    private boolean sizeLocked = false;
    private boolean hoverLocked = false;

	private final NoteWindowController context;
	private boolean minimalWidth = false;
	
	public FadingDialog(Frame frame, NoteWindowController context) {
		super(frame, Dialog.ModalityType.MODELESS);
		this.context = context;
		// The static utility flag is read only here, so setUtility affects only dialogs created
		// afterwards.
		if(utility) {
			SwingCompat.getInstance().setWindowType(this, SwingCompat.WindowType.UTILITY);
		}
		this.setLayout(new GridBagLayout());
		titleBar = new TitleBar();
		GridBagConstraints titleBarConstraints = new GridBagConstraints();
		// This just is on the entire first row.
		titleBarConstraints.anchor = GridBagConstraints.WEST;
		titleBarConstraints.fill = GridBagConstraints.BOTH;
		titleBarConstraints.weightx = 1;
		titleBarConstraints.gridx = 0;
		titleBarConstraints.gridy = 0;
		add(titleBar, titleBarConstraints);
		
		body = new BodyPanel();
		GridBagConstraints bodyConstraints = new GridBagConstraints();
		// This fills the entire second row.
		bodyConstraints.anchor = GridBagConstraints.NORTHWEST;
		bodyConstraints.fill = GridBagConstraints.BOTH;
		bodyConstraints.weightx = 1;
		bodyConstraints.weighty = 1;
		bodyConstraints.gridx = 0;
		bodyConstraints.gridy = 1;
		add(body, bodyConstraints);

		focusHandler = new FocusHandler();
		addWindowFocusListener(focusHandler);
		// A window's decoration can only be changed before it becomes displayable, so this must
		// run in the constructor.
		setUndecorated(!decorated);
		setResizable(true);
		// Dragging is installed on the label and the accessory panel so that an undecorated window
		// can be moved by its title bar.
		WindowDrag.installDragging(titleBar.titleLabel);
		WindowDrag.installDragging(titleBar.accessoryPanel);
		if (decorated) {
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		}
		
		// Requires setPainter to have been called first, because the style sets the dialog's
		// minimum size here.
		painter.applyMinimumSize(this);
	}

	public static void setDecorated(boolean aDecorated) {
		decorated = aDecorated;
	}
	
    @Override
    public void setVisible(boolean vis) {
        // Hiding saves the stored opacity and resets it to 1; showing restores it once and clears
        // the saved value. For example, stored 0.5 then hide gives saved 0.5 and stored 1, and
        // show gives stored 0.5 and saved -1.
        if (!vis) {
            savedOpacity = storedOpacity;
            setStoredOpacity(1f);
        }
        else if (savedOpacity != -1) {
            setStoredOpacity(savedOpacity);
            savedOpacity = -1;
        }
        super.setVisible(vis);
    }

    public static boolean isDecorated() {
        return decorated;
    }

    public static void setRaiseOnFocus(boolean raiseOnFocus) {
		FadingDialog.raiseOnFocus = raiseOnFocus;
	}
	
	public static boolean isRaiseOnFocus() {
		return raiseOnFocus;
	}

	public static void setUtility(boolean aUtility) {
		utility = aUtility;
	}
	
	public static void setPainter(WindowStyle painter) {
		FadingDialog.painter = painter;
	}
	
	public static WindowStyle getPainter() {
		return painter;
	}

	private String buildTitle() {
		StringBuffer titleBuffer = new StringBuffer();
		int titleSize = 0;
		if(titleText != null) {
			titleBuffer.append(titleText);
			titleSize = titleText.length();
		}
		// The " - " separator is added only when there is non-empty text, so "Notes" with suffix
		// "draft" gives "Notes - draft", while empty text gives just "draft".
		if(showSuffix) {
			if(titleSize > 0) {
				titleBuffer.append(" - ");
			}
			titleBuffer.append(titleSuffix);
		}
		return titleBuffer.toString();
	}
	
	public final void setTitleText(String title) {
		titleText = title;
		title = buildTitle();
		titleBar.titleLabel.setText(title);
		// The native window title is kept in step with the painted label, and the native title is
		// the one shown when the dialog is decorated.
		super.setTitle(title);
	}
	
	public final void setTooltip(String tooltip) {
		titleBar.titleLabel.setToolTipText(tooltip);
	}

	public final void setBorderColor(Color aColor) {
		borderColor = aColor;
		// Re-applies the current highlight state so that both panels repaint with the new colour.
		setHighlighted(highlighted);
	}

	public final void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public final String getTitleText() {
		return titleText;
	}
	
	public final Color getBorderColor() {
		return borderColor;
	}
	
	public final void setTitleBarBackground(Color color) {
		titleBar.setBackground(color);
	}
	
	public final void setTitleBarAccent(Color color) {
		titleBar.setGradientColor(color);
	}
	
	public final void setTitleBarStyle(GradientPanel.BackgroundType style) {
		titleBar.setBackgroundType(style);
	}
	
	public final void setTitleTextColor(Color color) {
		titleBar.titleLabel.setForeground(color);
	}

	public final void setTitleFont(Font titleFont) {
		titleBar.titleLabel.setFont(titleFont);
	}
	
	
	public final boolean isPinned() {
		return pinned;
	}

	public final void setShowSuffix(boolean shouldShowSuffix) {
		if(showSuffix == shouldShowSuffix) {
			return;
		}
		showSuffix = shouldShowSuffix;
		String title = buildTitle();
		titleBar.titleLabel.setText(title);
		super.setTitle(title);
	}

	public final void setTitleSuffix(String suffix) {
		titleSuffix = suffix;
		String title = buildTitle();
		titleBar.titleLabel.setText(title);
		super.setTitle(title);
	}

	public final void setStayOnTop(boolean floating) {
		super.setAlwaysOnTop(floating);
		setHighlighted(highlighted);
	}

	public final void setTitleBarVisible(boolean visible) {
		titleBar.setVisible(visible);
	}
	
	public final boolean isTitleBarVisible() {
		return titleBar.isVisible();
	}

	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		body.repaint();
		titleBar.repaint();
	}
	public final boolean isHighlighted() {
		return highlighted;
	}

	public final void addBodyComponent(JComponent comp) {
		// Undecorated dialogs get a 3-pixel inset on every side around body content; decorated
		// dialogs get none.
		int inset = decorated ? 0 : 3;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0d;
		constraints.weighty = 1.0d;
		constraints.insets = new Insets(inset, inset, inset, inset);
		body.add(comp, constraints);
	}
	
	@Override
	public void dispose() {
		// Clearing the collapse state and opacity means a disposed dialog that is shown again
		// starts expanded and opaque, and the listeners added in the constructor and by
		// setResizable are removed.
		collapsedHeight = -1;
		savedWidth = -1;
		setStoredOpacity(1f);
		WindowResizer.uninstallResizing(this);
		removeWindowFocusListener(focusHandler);
		WindowDrag.uninstallDragging(titleBar.titleLabel);
		WindowDrag.uninstallDragging(titleBar.accessoryPanel);
		super.dispose();
	}
	
	@Override
	public void setBounds(Rectangle rectangle) {
		// While collapsed, only the location is applied, and the rectangle's size is stored as the
		// size to restore. For example, calling setBounds(10,20,300,200) on a collapsed dialog
		// moves it to (10,20), and expanding it later gives 300x200.
		if (isFloating()) {
			this.collapsedHeight = rectangle.height;
			this.savedWidth = rectangle.width;
			setLocation(rectangle.x, rectangle.y);
		} else {
			super.setBounds(rectangle);
		}
	}

	public final void addTitleAccessory(JLabel accessory, int index) {
		// An index beyond the current count is clamped so that the accessory is appended at the
		// end.
		if(index > titleBar.accessoryPanel.getComponentCount()) {
			index = titleBar.accessoryPanel.getComponentCount();
		}
		titleBar.accessoryPanel.add(accessory, index);
	}
	
	public final JLabel getTitleLabel() {
		return titleBar.titleLabel;
	}

	public final void setBodyBackground(Color color) {
		body.setBackground(color);
	}
	
	public final void setBodyAccent(Color color) {
		body.setGradientColor(color);
	}
	
	public final void setBodyStyle(GradientPanel.BackgroundType style) {
		body.setBackgroundType(style);
	}

	@Override
	public final Rectangle getNormalBounds() {
		Rectangle bounds = super.getBounds();
		// While collapsed, this reports the current location with the expanded size; savedWidth is
		// used only when it is positive, because it stays -1 when the width was not shrunk.
		if (isFloating()) {
			bounds.height = collapsedHeight;
			if (savedWidth > 0) {
				bounds.width = savedWidth;
			}
		}
		return bounds;
	}
	
	@Override
	public final void setFloating(boolean value) {
		// Does nothing when the dialog is already in the requested state, when its size is locked
		// through setDetached, or when it is decorated.
		if ((isFloating() == value) || sizeLocked) {
			return;
		}

		if (decorated) {
			return;
		} else {
			if (value) {
				setResizable(false);
				// Records the current height as the height to restore, then shrinks to the minimum
				// height; the width drops to the minimum width only under widthFollowsMinimum or
				// minimalWidth, and the old width is saved in that case.
				int smallHeight = this.getMinimumSize().height;
				this.collapsedHeight = this.getHeight();
				int finalWidth = getWidth();
				if (widthFollowsMinimum) {
					finalWidth = getMinimumSize().width;
					savedWidth = getWidth();
				} else if (minimalWidth) {
					finalWidth = getMinimumSize().width;
					savedWidth = getWidth();
				}
				// A collapsed window whose top lies more than 18 pixels above the screen origin is
				// moved down to y = -18.
				if(getY() < -18) {
					this.setLocation(getX(), -18);
				}
				setSize(finalWidth, smallHeight);
			} else {
				if (isFloating()) {
					setResizable(true);
					// Restores the saved width, or keeps the current width when none was saved,
					// then clears both fields to -1, which makes isFloating false.
					int finalWidth = savedWidth;
					if (finalWidth < 0) {
						finalWidth = getWidth();
					}
					setSize(finalWidth, collapsedHeight);
					this.collapsedHeight = -1;
					this.savedWidth = -1;
				}
			}		
		}
	}

	@Override
	public final boolean isFloating() {
		if (collapsedHeight >= 0) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean isVisibleState() {
		return minimalWidth;
	}

	public final void setMinimalWidth(boolean minimalStyle) {
		if(this.minimalWidth == minimalStyle) {
			return;
		}
		this.minimalWidth = minimalStyle;
		// When the dialog is collapsed, the width rule is applied at once. Turning minimalWidth
		// off while widthFollowsMinimum is false keeps the current width, so the full width
		// returns only when the dialog expands.
		if(isFloating()) {
			int finalWidth = getWidth();
			if (widthFollowsMinimum) {
				finalWidth = getMinimumSize().width;
				savedWidth = getWidth();
			} else if (minimalWidth) {
				finalWidth = getMinimumSize().width;
				savedWidth = getWidth();
			}
			setSize(finalWidth, getHeight());
		}
	}

    public final void setHoverActive(boolean hoverActive) {
        // Ignored while setSelected(true) holds the hover lock; otherwise both panels repaint to
        // show the new state.
        if (hoverLocked) {
            return;
        }
    	this.hoverActive = hoverActive;
    	titleBar.repaint();
    	body.repaint();
    }

    public final boolean isHoverActive() {
    	return hoverActive;
    }

    @Override
    public void setResizable(boolean resizable) {
        // The requested flag is always stored, so isResizable reports it even when no resizer was
        // installed.
        this.resizable = resizable;
        if (decorated) {
            super.setResizable(resizable);
        } else {
            // Undecorated dialogs get the custom resizer only when AppContext reports an OS X or
            // Windows Vista/7 device; on other platforms the flag is only recorded.
            if (!AppContext.isOSXDevice()) {
                if (!AppContext.isWindowsVistaOrSevenDevice()) {
                    return;
                }
            }
            if (resizable) {
                WindowResizer.installResizing(this);
            } else {
                WindowResizer.uninstallResizing(this);
            }
        }
    }

    @Override
    public boolean isResizable() {
        return resizable;
    }

    @Override
    public final void setDetached(boolean detached) {
        sizeLocked = detached;
    }

    @Override
    public final void setSelected(boolean selected) {
        hoverLocked = selected;
    }

    public final NoteWindowController getContext() {
        return context;
    }

    @Override
    public final void applyOpacity(float opacity) {
        // Values of 1 or more make the window fully opaque with double buffering on. Lower values
        // turn root-pane double buffering off and are raised to at least 0.15, so 0.05 becomes
        // 0.15.
        if (opacity >= 1) {
            getRootPane().setDoubleBuffered(true);
            SwingCompat.getInstance().setOpacity2(this, 1.0f);
            return;
        }
        getRootPane().setDoubleBuffered(false);
        SwingCompat.getInstance().setOpacity2(this, Math.max(opacity, .15f));
    }

    @Override
    public final float getAppliedOpacity() {
        return SwingCompat.getInstance().getOpacity2(this);
    }

	public final void setStoredOpacity(float value) {
		// Clamps to the range 0.15..1; for example, 1.4 becomes 1 and 0.1 becomes 0.15.
		this.storedOpacity = Math.max(0.15f, Math.min(1.0f, value));
	}
	
	public final float getStoredOpacity(){
		return storedOpacity;
	}

	@Override
	public final void setVisibleState(boolean visible) {
        // Registers the title bar with AppContext as a hover target while the mouse is over it,
        // and unregisters it when the mouse leaves.
        if (visible) {
            AppContext.getInstance().addHoverTarget(titleBar);
        } else {
            AppContext.getInstance().removeHoverTarget(titleBar);
        }
	}
	
	final class FocusHandler implements WindowFocusListener
	{
		private FadingDialog owner;
		
		private FocusHandler() {
			owner = FadingDialog.this;
		}

		@Override
		public final void windowGainedFocus(WindowEvent e) {
			// Hover highlighting on focus depends on the static raise-on-focus setting.
			if (FadingDialog.isRaiseOnFocus()) {
				owner.setHoverActive(true);
			}
            if (!owner.isTitleBarVisible()) {
                owner.setFloating(false);
            }
            if (owner.getStoredOpacity() != 1f) {
                owner.applyOpacity(1f);
            }
		}

		@Override
		public final void windowLostFocus(WindowEvent e) {
            if (owner.hoverActive) {
                owner.setHoverActive(false);
            }
            // Pinned dialogs collapse whenever they lose focus; setFloating still declines this if
            // the dialog is decorated or its size is locked.
            if(owner.isPinned()) {
            	owner.setFloating(true);
            }
			if (owner.getStoredOpacity() != 1f) {
				owner.applyOpacity(owner.getStoredOpacity());
			}
		}
	}
	
	final class BodyPanel extends GradientPanel {
		private FadingDialog owner;
		
		BodyPanel() {
			owner = FadingDialog.this;
			setLayout(new GridBagLayout());
		}

		@Override
		protected final void paintBorder(Graphics g) {
            // The final argument tells the style whether the title bar is hidden, so the body's
            // frame can be painted to match.
            painter.paintFrameHighlighted((Graphics2D) g, this, owner,
            		!owner.titleBar.isVisible());
		}
	}

	final class TitleBar extends GradientPanel {

		JLabel titleLabel = null;
		JPanel accessoryPanel = null;
        /**
         * On exit, the hover state is dropped only when the mouse's screen point falls outside the
         * title bar bounds as tested by EditorUtil.isInsideWithOffset, so moving between the label
         * and an accessory keeps it.
         */
        private MouseListener hoverListener = new MouseAdapter() {
            @Override
            public final void mouseEntered(MouseEvent e) {
                setVisibleState(true);
            }

            @Override
            public final void mouseExited(MouseEvent e) {
                Point globalMouse = e.getLocationOnScreen();
                Rectangle bodyBounds = new Rectangle(
                        TitleBar.this.getLocationOnScreen(), TitleBar.this.getSize());
                if (!EditorUtil.isInsideWithOffset(bodyBounds, globalMouse)) {
                    setVisibleState(false);
                }
            }
        };

		public TitleBar() {
			titleLabel = new JLabel();
			// Swing's html.disable property stops a title that starts with "<html>" from being
			// rendered as HTML.
			titleLabel.putClientProperty("html.disable", Boolean.TRUE);
			// Minimum, maximum and preferred heights are all fixed at 18 pixels, and the preferred
			// width of 0 keeps the title text from setting the dialog's width; weightx then gives
			// the label the spare width.
			titleLabel.setMinimumSize(new Dimension(0, 18));
			titleLabel.setMaximumSize(new Dimension(titleLabel
					.getMaximumSize().width, 18));
			titleLabel.setPreferredSize(new Dimension(0, 18));
			titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));

			this.setMinimumSize(new Dimension(0, 18));
			this.setMaximumSize(new Dimension(this.getMaximumSize().width,
					18));
			this.setPreferredSize(new Dimension(0, 18));
			this.setLayout(new GridBagLayout());
			GridBagConstraints cons = new GridBagConstraints();
			cons.fill = GridBagConstraints.BOTH;
			cons.anchor = GridBagConstraints.WEST;
			cons.insets = new Insets(3, 3, 1, 0);
			add(getAccessoryPanel(), cons);
			cons = new GridBagConstraints();
			cons.fill = GridBagConstraints.BOTH;
			cons.anchor = GridBagConstraints.WEST;
			cons.weightx = 1.0;
			cons.insets = new Insets(3, 0, 1, 0);
			add(titleLabel, cons);
			titleLabel.addMouseListener(hoverListener);
			getAccessoryPanel().addMouseListener(hoverListener);
		}
		
		/**
		 * Created once, on first use. Its container listener gives each added accessory the hover
		 * listener and dragging support, and takes both away again on removal; the cast requires
		 * every child to be a JComponent.
		 */
		private JPanel getAccessoryPanel() {
			if (accessoryPanel == null) {
				accessoryPanel = new JPanel();
				accessoryPanel.setLayout(new BoxLayout(accessoryPanel,
						BoxLayout.X_AXIS));
				accessoryPanel.setOpaque(false);
				accessoryPanel.addContainerListener(new ContainerAdapter(){
					@Override
					public final void componentAdded(ContainerEvent e) {
						e.getChild().addMouseListener(hoverListener);
		    			WindowDrag.installDragging((JComponent) e.getChild());
					}

                    @Override
                    public final void componentRemoved(ContainerEvent e) {
                        e.getChild().removeMouseListener(hoverListener);
                        WindowDrag.uninstallDragging((JComponent) e.getChild());
                    }
				});
			}
			return accessoryPanel;
		}
		
		
		@Override
		protected final void paintBorder(Graphics g) {
            painter.paintFrame((Graphics2D) g, this, FadingDialog.this);
		}
	}
	
	
}
