/*
 * Lets the user resize a Swing window by dragging its edges or corners, using one shared mouse
 * listener that is added to and removed from windows through static methods. On a press, the
 * listener records the start point, whether the press landed on the border, and a compass
 * direction worked out from the content pane's border insets. Moving the mouse only changes the
 * cursor. Each drag works out new bounds, kept at or above the window's minimum size, and hands
 * them to a worker that applies them on the event thread at most once per 50 ms. The release stops
 * the worker and sets the final bounds directly.
 */
package org.bridemex.globonote.util;

import static javax.swing.SwingConstants.EAST;
import static javax.swing.SwingConstants.NORTH;
import static javax.swing.SwingConstants.NORTH_EAST;
import static javax.swing.SwingConstants.NORTH_WEST;
import static javax.swing.SwingConstants.SOUTH;
import static javax.swing.SwingConstants.SOUTH_EAST;
import static javax.swing.SwingConstants.SOUTH_WEST;
import static javax.swing.SwingConstants.WEST;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.concurrent.Executor;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This class provides functionality to resize any {@link Window} by mouse drag.
 * 
 */
public abstract class ResizeWindowSupport {

    /**
     * Length in pixels of the corner zones: a point on one edge that is this close to a
     * perpendicular edge resizes diagonally.
     */
    public static final int DIAGONAL_RESIZE_SIZE = 4;
    /**
     * Border thickness used on all four sides when the content pane has no border.
     */
    public static final int DEFAULT_INSET_SIZE = 2;

    /**
     * A single listener serves every window, so all windows share its direction, press state,
     * start point and worker.
     */
    private static final InternalResizeWindowSupport imws = new InternalResizeWindowSupport();
    /**
     * When null, each resize session starts a new thread.
     */
    private static Executor executor;

    /**
     * Sets the {@link Executor} used to run the resize updates. When none is set,
     * a new thread is started for each resize.
     * 
     * @param executor the {@link Executor} to use to resize the window
     */
    public static void setExecutor(Executor executor) {
	// Read only when a resize session starts, so it affects later sessions and not one already
	// running.
	ResizeWindowSupport.executor = executor;
    }

    /**
     * Add the ability for the specified window to resize itself from any edge or
     * corner.
     * 
     * @param window the window to enable resizing on
     */
    public static void addResizeSupport(Window window) {
	window.addMouseListener(imws);
	window.addMouseMotionListener(imws);
    }

    /**
     * remove the ability for a previously added {@link Window} to be resize by
     * dragging the mouse.
     * 
     * @param window
     */
    public static void removeResizeSupport(Window window) {
	window.removeMouseListener(imws);
	window.removeMouseMotionListener(imws);
	// Puts back the default cursor, since handleDirections may have left a resize cursor on the
	// window.
	window.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Picks the resize direction on a press and turns later drag and release events into new
     * window bounds.
     */
    private static class InternalResizeWindowSupport implements MouseListener, MouseMotionListener {

	/**
	 * Built once per listener and returned as the same object each time no border is set.
	 */
	final Insets DEFAULT_INSETS = new Insets(DEFAULT_INSET_SIZE, DEFAULT_INSET_SIZE,
		DEFAULT_INSET_SIZE, DEFAULT_INSET_SIZE);

	/**
	 * A compass constant from SwingConstants, or 0 for the interior; 0 matches no case in
	 * windowResized, so a drag from inside the window changes nothing.
	 */
	int direction;
	/**
	 * Set on each press and read by drag and release to decide whether this gesture resizes at
	 * all.
	 */
	boolean isMouseOnBorder;
	/**
	 * Press location in window coordinates; drag and release deltas are measured from it.
	 */
	Point startPos = new Point();

	ResizeThread r = new ResizeThread();

	protected Insets getBorderSize(Window window) {
	    // The content pane's border insets, or the defaults when it has no border.
	    if (window instanceof JFrame) {
		// The cast requires the content pane to be a JPanel; any other pane throws
		// ClassCastException here.
		JPanel panel = (JPanel) ((JFrame) window).getContentPane();
		if (panel.getBorder() == null) {
		    return DEFAULT_INSETS;
		} else {
		    return panel.getBorder().getBorderInsets(panel);
		}
	    } else if (window instanceof JWindow) {
		JPanel panel = (JPanel) ((JWindow) window).getContentPane();
		if (panel.getBorder() == null) {
		    return DEFAULT_INSETS;
		} else {
		    return panel.getBorder().getBorderInsets(panel);
		}
	    } else if (window instanceof JDialog) {
		JPanel panel = (JPanel) ((JDialog) window).getContentPane();
		if (panel.getBorder() == null) {
		    return DEFAULT_INSETS;
		} else {
		    return panel.getBorder().getBorderInsets(panel);
		}
	    } else {
		// A window that is not a JFrame, JWindow or JDialog fails every mouse handler that asks
		// for border sizes.
		throw new RuntimeException("unknown type");
	    }
	}

	/**
	 * Based on the mouse's location, change the currently used cursor and determine
	 * in which direction it would resize the [frame].
	 */
	protected void handleDirections(MouseEvent e, boolean changeDirection) {
	    // While MoveWindowSupport.isMoving() returns true, neither the cursor nor the direction
	    // changes.
	    if (MoveWindowSupport.isMoving()) {
		return;
	    }
	    // Determine how to resize the window based on the direction
	    Window window = WindowUtilities.getWindow(e.getComponent());
	    Insets borderSize = getBorderSize(window);

	    // The branches are tested in order, so the left edge wins over the bottom and right. With
	    // a 300x200 window and 2-pixel insets, (1,3) gives NORTH_WEST, (1,100) gives WEST and
	    // (3,199) gives SOUTH_WEST through the bottom-edge branch.
	    if ((e.getX() <= borderSize.left) && e.getY() <= DIAGONAL_RESIZE_SIZE) {
		if (changeDirection) {
		    direction = NORTH_WEST;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));

	    } else if ((e.getX() <= borderSize.left) && e.getY() >= window.getHeight() - DIAGONAL_RESIZE_SIZE) {
		if (changeDirection) {
		    direction = SOUTH_WEST;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));

	    } else if (e.getX() <= borderSize.left) {
		if (changeDirection) {
		    direction = WEST;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));

	    } else if ((e.getY() >= window.getHeight() - borderSize.bottom) && e.getX() <= DIAGONAL_RESIZE_SIZE) {
		if (changeDirection) {
		    direction = SOUTH_WEST;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));

	    } else if ((e.getY() >= window.getHeight() - borderSize.bottom)
		    && e.getX() >= window.getWidth() - DIAGONAL_RESIZE_SIZE) {
		if (changeDirection) {
		    direction = SOUTH_EAST;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
	    } else if (e.getY() >= window.getHeight() - borderSize.bottom) {
		if (changeDirection) {
		    direction = SOUTH;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));

	    } else if ((e.getX() >= window.getWidth() - borderSize.right)
		    && e.getY() >= window.getHeight() - DIAGONAL_RESIZE_SIZE) {
		if (changeDirection) {
		    direction = SOUTH_EAST;
		}
		window.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
	    } else if ((e.getX() >= window.getWidth() - borderSize.right) && e.getY() <= DIAGONAL_RESIZE_SIZE) {
		if (changeDirection) {
		    direction = NORTH_EAST;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));

	    } else if (e.getX() >= window.getWidth() - borderSize.right) {
		if (changeDirection) {
		    direction = EAST;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));

	    } else if ((e.getY() <= borderSize.top) && e.getX() <= DIAGONAL_RESIZE_SIZE) {
		if (changeDirection) {
		    direction = NORTH_WEST;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));

	    } else if ((e.getY() <= borderSize.top) && e.getX() >= window.getWidth() - DIAGONAL_RESIZE_SIZE) {
		if (changeDirection) {
		    direction = NORTH_EAST;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));

	    } else if (e.getY() <= borderSize.top) {
		if (changeDirection) {
		    direction = NORTH;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
	    } else if ((e.getX() > borderSize.left) && (e.getX() < window.getWidth() - borderSize.right)
		    && (e.getY() > borderSize.top) && (e.getY() < window.getHeight() - borderSize.bottom)) {
		if (changeDirection) {
		    direction = 0;
		}
		window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }
	}

	/**
	 * A plain edge test with no corner zones; it is true for exactly the points that
	 * handleDirections does not treat as interior.
	 */
	protected boolean isMouseOnBorder(MouseEvent e) {
	    Window window = WindowUtilities.getWindow(e.getComponent());
	    Insets borderSize = getBorderSize(window);

	    if (e.getY() >= e.getComponent().getHeight() - borderSize.bottom) {
		return true;
	    }
	    if (e.getX() <= borderSize.left) {
		return true;
	    }
	    if (e.getX() >= e.getComponent().getWidth() - borderSize.right) {
		return true;
	    }
	    if (e.getY() <= borderSize.top) {
		return true;
	    }
	    return false;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	    // Checked before the direction is chosen, so a press inside the window leaves later drags
	    // and the release doing nothing.
	    isMouseOnBorder = isMouseOnBorder(e);

	    // handle the resizes
	    startPos.x = e.getX();
	    startPos.y = e.getY();
	    // Only a press fixes the direction; moves and enters pass false and update just the
	    // cursor.
	    handleDirections(e, true);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	    // A press that started in the interior ends without any change to the bounds.
	    if (!isMouseOnBorder) {
		return;
	    }

	    // The cast holds because the listener is added to the window itself. isDragging false
	    // stops the worker and sets the bounds at once.
	    windowResized((Window) e.getComponent(), e.getX(), e.getY(), e.getX() - startPos.x, e.getY() - startPos.y,
		    false);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	    handleDirections(e, false);
	}

	@Override
	public void mouseExited(MouseEvent ev) {
	    // The resize cursor stays while the worker runs, because a fast drag can carry the pointer
	    // outside the window.
	    if (!r.isResizing()) {
		ev.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	    if (!isMouseOnBorder) {
		return;
	    }
	    windowResized((Window) e.getComponent(), e.getX(), e.getY(), e.getX() - startPos.x, e.getY() - startPos.y,
		    true);
	    // Marks the drag as consumed, so listeners that check isConsumed can skip it.
	    e.consume();
	}

	@Override
	public void mouseMoved(MouseEvent ev) {
	    handleDirections(ev, false);

	}

	/**
	 * posX and posY are the pointer position inside the window, and they become the new width or
	 * height for east and south edges. changeX and changeY are deltas from the press, and they
	 * move the west and north edges.
	 */
	protected void windowResized(Window window, int posX, int posY, int changeX, int changeY, boolean isDragging) {
	    if (isDragging) {
		// Skips drags that would only push an edge further inward once the window is already at
		// its minimum.
		if (limitReached(window, posX, posY, changeX, changeY)) {
		    return;
		}
	    }
	    // setWindow sets isResizing before the worker is handed off, so the following drags do not
	    // start a second worker.
	    if (!r.isResizing()) {
		r.setWindow(window);
		if (executor != null) {
		    executor.execute(r);
		} else {
		    new Thread(r).start();
		}
	    }
	    if (isDragging) {
		int nChangeX, nChangeY;
		// With no default case, direction 0 sends no update, and the worker keeps the bounds it
		// recorded at the start.
		switch (direction) {
		case NORTH_WEST:
		    // Capping the move keeps the size at or above the minimum: height 300, minimum 100,
		    // changeY 250 gives nChangeY 200, so y moves down 200 and the height becomes 100.
		    nChangeY = Math.min(changeY, window.getHeight() - window.getMinimumSize().height);
		    nChangeX = Math.min(changeX, window.getWidth() - window.getMinimumSize().width);
		    r.update(window.getX() + nChangeX, window.getY() + nChangeY, window.getWidth() - nChangeX,
			    window.getHeight() - nChangeY);
		    break;
		case NORTH:
		    nChangeY = Math.min(changeY, window.getHeight() - window.getMinimumSize().height);
		    r.update(window.getX(), window.getY() + nChangeY, window.getWidth(),
			    window.getHeight() - nChangeY);
		    break;
		case NORTH_EAST:
		    nChangeY = Math.min(changeY, window.getHeight() - window.getMinimumSize().height);
		    // The east edge follows the pointer directly, because x is measured from the window's
		    // left edge: posX 350 gives a width of 350 when the minimum is smaller.
		    r.update(window.getX(), window.getY() + nChangeY,
			    Math.max(posX, window.getMinimumSize().width), window.getHeight() - nChangeY);
		    break;
		case SOUTH_EAST:
		    r.update(window.getX(), window.getY(), Math.max(posX, window.getMinimumSize().width),
			    Math.max(posY, window.getMinimumSize().height));
		    break;
		case SOUTH:
		    r.update(window.getX(), window.getY(), window.getWidth(),
			    Math.max(posY, window.getMinimumSize().height));
		    break;
		case WEST:
		    nChangeX = Math.min(changeX, window.getWidth() - window.getMinimumSize().width);
		    r.update(window.getX() + nChangeX, window.getY(), window.getWidth() - nChangeX, window.getHeight());
		    break;
		case EAST:
		    r.update(window.getX(), window.getY(), Math.max(posX, window.getMinimumSize().width),
			    window.getHeight());
		    break;
		case SOUTH_WEST:
		    nChangeX = Math.min(changeX, window.getWidth() - window.getMinimumSize().width);
		    r.update(window.getX() + nChangeX, window.getY(), window.getWidth() - nChangeX,
			    Math.max(posY, window.getMinimumSize().height));
		}
	    } else {
		// Stopping first makes any SwingResize runs still queued return early instead of
		// overwriting the final bounds with older ones.
		r.stopResizing();
		int nChangeX, nChangeY;
		switch (direction) {
		case NORTH_WEST:
		    nChangeY = Math.min(changeY, window.getHeight() - window.getMinimumSize().height);
		    nChangeX = Math.min(changeX, window.getWidth() - window.getMinimumSize().width);
		    window.setBounds(window.getX() + nChangeX, window.getY() + nChangeY, window.getWidth() - nChangeX,
			    window.getHeight() - nChangeY);
		    break;
		case NORTH:
		    nChangeY = Math.min(changeY, window.getHeight() - window.getMinimumSize().height);
		    window.setBounds(window.getX(), window.getY() + nChangeY, window.getWidth(),
			    window.getHeight() - nChangeY);
		    break;
		case NORTH_EAST:
		    nChangeY = Math.min(changeY, window.getHeight() - window.getMinimumSize().height);
		    window.setBounds(window.getX(), window.getY() + nChangeY,
			    Math.max(posX, window.getMinimumSize().width), window.getHeight() - nChangeY);
		    break;
		case SOUTH_EAST:
		    window.setSize(Math.max(posX, window.getMinimumSize().width),
			    Math.max(posY, window.getMinimumSize().height));
		    break;
		case SOUTH:
		    window.setSize(window.getWidth(), Math.max(posY, window.getMinimumSize().height));
		    break;
		case WEST:
		    nChangeX = Math.min(changeX, window.getWidth() - window.getMinimumSize().width);
		    window.setBounds(window.getX() + nChangeX, window.getY(), window.getWidth() - nChangeX,
			    window.getHeight());
		    break;
		case EAST:
		    window.setSize(Math.max(posX, window.getMinimumSize().width), window.getHeight());
		    break;
		case SOUTH_WEST:
		    nChangeX = Math.min(changeX, window.getWidth() - window.getMinimumSize().width);
		    window.setBounds(window.getX() + nChangeX, window.getY(), window.getWidth() - nChangeX,
			    Math.max(posY, window.getMinimumSize().height));
		}
		// let the content pane lay out again at the new size
		if (window instanceof JFrame) {
		    ((JFrame) window).getContentPane().invalidate();
		} else if (window instanceof JDialog) {
		    ((JDialog) window).getContentPane().invalidate();
		} else if (window instanceof JWindow) {
		    ((JWindow) window).getContentPane().invalidate();
		}
	    }
	}

	/**
	 * True only when the dimensions the direction changes are already at or below the minimum and
	 * the pointer still asks to shrink them. For EAST with width 100 and minimum 100, posX 80
	 * gives true and posX 120 gives false. Corners need every condition, so one axis that can
	 * still change lets the drag through.
	 */
	protected boolean limitReached(Window window, int posX, int posY, int changeX, int changeY) {
	    switch (direction) {
	    case SOUTH_EAST:
		return ((window.getHeight() <= window.getMinimumSize().height)
			&& (window.getWidth() <= window.getMinimumSize().width)
			&& (posX <= window.getMinimumSize().width) && (posY <= window.getMinimumSize().height));
	    case SOUTH_WEST:
		return ((window.getHeight() <= window.getMinimumSize().height)
			&& (posY <= window.getMinimumSize().height)
			&& (window.getWidth() <= window.getMinimumSize().width)
			&& (changeX >= (window.getWidth() - window.getMinimumSize().width)));
	    case EAST:
		return ((window.getWidth() <= window.getMinimumSize().width) && (posX <= window.getMinimumSize().width));

	    case SOUTH:
		return ((window.getHeight() <= window.getMinimumSize().height)
			&& (posY <= window.getMinimumSize().height));
	    case WEST:
		return ((window.getWidth() <= window.getMinimumSize().width)
			&& (changeX >= (window.getWidth() - window.getMinimumSize().width)));
	    case NORTH:
		return ((window.getHeight() <= window.getMinimumSize().height)
			&& (changeY >= (window.getHeight() - window.getMinimumSize().height)));
	    case NORTH_EAST:
		return ((window.getHeight() <= window.getMinimumSize().height) && (window.getWidth() <= window
			.getMinimumSize().width) && (changeY >= (window.getHeight() - window.getMinimumSize().height))
			&& (posX <= window.getMinimumSize().width));
	    case NORTH_WEST:
		return ((window.getHeight() <= window.getMinimumSize().height)
			&& (window.getWidth() <= window.getMinimumSize().width)
			&& (changeY >= (window.getHeight() - window.getMinimumSize().height)) && (changeX >= (window
				.getWidth() - window.getMinimumSize().width)));
	    // Direction 0 or any other value never blocks a drag.
	    default:
		return false;
	    }

	}

    }

    /**
     * Holds the latest target bounds under its own monitor. The event thread writes them through
     * update, and run wakes and queues SwingResize to apply them on the event thread.
     */
    private static class ResizeThread implements Runnable {

	/**
	 * Written under the lock in update and setWindow, and read under the lock by the wait loop and
	 * SwingResize.
	 */
	private int x, y, width, height;

	/**
	 * Volatile because isResizing() and SwingResize read it without the lock, from threads other
	 * than the worker.
	 */
	private volatile boolean isResizing;

	private Window w;

	private SwingResize swingResize = new SwingResize();

	/**
	 * Records the current bounds, so that until the first update the worker targets the size the
	 * window already has.
	 */
	public synchronized void setWindow(Window w) {
	    isResizing = true;
	    this.w = w;
	    setBounds(w);
	}

	private void setBounds(Window w) {
	    Rectangle bounds = w.getBounds();
	    x = bounds.x;
	    y = bounds.y;
	    width = bounds.width;
	    height = bounds.height;
	}

	/**
	 * Wakes run if it is waiting because the target matched the window's bounds.
	 */
	public synchronized void update(int x, int y, int width, int height) {
	    this.x = x;
	    this.y = y;
	    this.width = width;
	    this.height = height;
	    notify();
	}

	/**
	 * Clears the flag before notifying, so the woken wait loop sees it false and leaves.
	 */
	public void stopResizing() {
	    isResizing = false;
	    synchronized (this) {
		notify();
	    }
	}

	public boolean isResizing() {
	    return isResizing;
	}

	@Override
	public void run() {
	    // Each pass queues one apply and sleeps 50 ms, then waits until the target differs from
	    // the window's actual bounds or resizing stops.
	    while (isResizing) {
		SwingUtilities.invokeLater(swingResize);
		try {
		    Thread.sleep(50L);
		    synchronized (this) {
			// The window's bounds change on the event thread through SwingResize, so a target
			// already reached means there is nothing to do yet.
			while (isResizing && w.getX() == x && w.getY() == y && w.getWidth() == width
				&& w.getHeight() == height) {
			    wait();
			}
		    }
		    // A hidden window ends the session without waiting for a release.
		    if (w == null || !w.isVisible()) {
			isResizing = false;
			break;
		    }
		} catch (InterruptedException e) {
		    // Interruption is only logged, and the loop continues while isResizing holds.
		    Logger.getLogger(ResizeWindowSupport.class).debug(null, e);
		}
	    }
	    // A new session may already have called setWindow; clearing w only when not resizing
	    // leaves that session's window in place.
	    synchronized (this) {
		if (!isResizing) {
		    w = null;
		}
	    }
	}

	/**
	 * Runs on the event thread and copies the latest target bounds onto the window.
	 */
	private class SwingResize implements Runnable {

	    @Override
	    public void run() {
		// Returns once the session has ended, so a run still queued after the release cannot undo
		// its final bounds.
		if (w == null || !isResizing || !w.isVisible()) {
		    return;
		}
		// Holding the lock reads x, y, width and height as one set, never half of an update.
		synchronized (ResizeThread.this) {
		    w.setBounds(x, y, width, height);
		}
		if (w instanceof JFrame) {
		    ((JFrame) w).getContentPane().invalidate();
		} else if (w instanceof JDialog) {
		    ((JDialog) w).getContentPane().invalidate();
		} else if (w instanceof JWindow) {
		    ((JWindow) w).getContentPane().invalidate();
		}
	    }

	}
    }
}
