/*
 * Lets Swing windows be resized by dragging their border or a corner grip label, with the window
 * following the pointer while the button is held. One shared mouse listener, installed on each
 * window, works out which of eight edges or corners was pressed from the content pane's border
 * insets and sets the matching resize cursor. While dragging, it computes target bounds clamped to
 * the window's minimum size and hands them to one shared ResizeWorker, which runs on the
 * configured executor or on a new thread and posts the latest target to the event dispatch thread
 * about every 50 ms. On release the worker is stopped and the final bounds are set directly. The
 * grip label does the same for the bottom-right corner only.
 */
package org.bridemex.globonote.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.concurrent.Executor;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.brisarex.editor.util.EditorUtil;
import org.apache.log4j.Logger;

public abstract class WindowResizer {

    /**
     * When null, every resize start spawns a new thread for the worker.
     */
    private static Executor executor;
    /**
     * A single instance serves every installed window, so its press and edge state describe only
     * the latest press.
     */
    private static final ResizeListener resizeListener = new ResizeListener();
    /**
     * One worker is shared by the border listener and every grip, so only one window can be
     * resized at a time.
     */
    private static ResizeWorker resizeWorker = new ResizeWorker();

    public static void setExecutor(Executor executor) {
        WindowResizer.executor = executor;
    }

    public static void installResizing(Window window) {
        window.addMouseListener(resizeListener);
        window.addMouseMotionListener(resizeListener);
    }

    public static void uninstallResizing(final Window window) {
        window.removeMouseListener(resizeListener);
        window.removeMouseMotionListener(resizeListener);
        // Resets the cursor so a resize cursor shown at removal time does not stay on the window.
        window.setCursor(Cursor.getDefaultCursor());
    }

    static final class ResizeListener implements MouseListener, MouseMotionListener {

        /**
         * True only when the last press landed inside the border band; the release and drag
         * handlers do nothing otherwise.
         */
        private boolean dragging;
        /**
         * Press position in window coordinates; drag and release offsets are measured from it.
         */
        private Point pressPoint = new Point();
        /**
         * Default 3-pixel band used when the content pane has no border.
         */
        private Insets borderInsets = new Insets(3, 3, 3, 3);
        /**
         * Side being resized:<br> 0 - none<br> 1 - top<br> 2 - top-right<br> 3
         * - right<br> 4 - bottom-right<br> 5 - bottom<br> 6 - bottom-left<br>
         * 7 - left<br> 8 - top-left
         */
        private int edge;

        private ResizeListener() {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        /**
         * The border of the content pane defines how thick the grab band is on each side. The
         * content pane must be a JPanel, and windows other than JFrame, JWindow or JDialog raise
         * an exception.
         */
        private Insets computeInsets(Window window) {
            if (window instanceof JFrame) {
                final JPanel panel;
                panel = (JPanel) ((JFrame) window).getContentPane();
                if (panel.getBorder() == null) {
                    return borderInsets;
                } else {
                    return panel.getBorder().getBorderInsets(panel);
                }
            } else if (window instanceof JWindow) {
                final JPanel panel;
                panel = (JPanel) ((JWindow) window).getContentPane();
                if (panel.getBorder() == null) {
                    return borderInsets;
                } else {
                    return panel.getBorder().getBorderInsets(panel);
                }
            } else if (window instanceof JDialog) {
                final JPanel panel;
                panel = (JPanel) ((JDialog) window).getContentPane();
                if (panel.getBorder() == null) {
                    return borderInsets;
                } else {
                    return panel.getBorder().getBorderInsets(panel);
                }
            }
            throw new RuntimeException("unknown type");
        }

        @Override
        public void mousePressed(MouseEvent e) {

            final Window window = EditorUtil.getWindow(e.getComponent());
            Insets insets = computeInsets(window);

            // The listener is installed on the window itself, so component width and height are
            // the window's. Example: a 400x300 window with 3-pixel insets starts a drag for a
            // press at y 298 but not at (200, 150).
            dragging = (e.getY() >= e.getComponent().getHeight() - insets.bottom)
                    || (e.getX() <= insets.left)
                    || (e.getX() >= e.getComponent().getWidth() - insets.right)
                    || (e.getY() <= insets.top);

            pressPoint.x = e.getX();
            pressPoint.y = e.getY();

            // Passing true fixes the edge for the coming drag; moves and enters only change the
            // cursor.
            updateCursor(e, true);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (!dragging) {
                return;
            }
            // The final resize is applied synchronously, with live set to false.
            final Window window = (Window) e.getComponent();
            resize(window, e.getX(), e.getY(),
                    e.getX() - pressPoint.x, e.getY() - pressPoint.y, false);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            updateCursor(e, false);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Keeps the resize cursor while a drag carries the pointer outside the window.
            if (!resizeWorker.isRunning()) {
                e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (!dragging) {
                return;
            }
            final Window window = (Window) e.getComponent();
            resize(window, e.getX(), e.getY(),
                    e.getX() - pressPoint.x, e.getY() - pressPoint.y, true);
            // Consuming the drag keeps later listeners on the same window from handling the resize
            // gesture.
            e.consume();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            updateCursor(e, false);
        }

        private void updateCursor(MouseEvent e, boolean updateEdge) {

            // Freezes cursor and edge during a window move or an active resize so the pointer
            // leaving the band mid-drag does not switch the edge.
            if (WindowDrag.isDragging() || resizeWorker.isRunning()) {
                return;
            }

            final Window window = EditorUtil.getWindow(e.getComponent());
            Insets insets = computeInsets(window);

            // Corners are tested before plain sides, using a fixed 4-pixel span along the other
            // axis. Example: a 400x300 window with 3-pixel insets gives edge 8 at (2, 1), 7 at (2,
            // 150) and 4 at (398, 298).
            if (e.getX() <= insets.left && e.getY() <= 4) {
                if (updateEdge) {
                    edge = 8;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
            } else if (e.getX() <= insets.left && e.getY() >= window.getHeight() - 4) {
                if (updateEdge) {
                    edge = 6;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
            } else if (e.getX() <= insets.left) {
                if (updateEdge) {
                    edge = 7;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
            } else if (e.getY() >= window.getHeight() - insets.bottom && e.getX() <= 4) {
                if (updateEdge) {
                    edge = 6;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
            } else if (e.getY() >= window.getHeight() - insets.bottom && e.getX() >= window.getWidth() - 4) {
                if (updateEdge) {
                    edge = 4;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            } else if (e.getY() >= window.getHeight() - insets.bottom) {
                if (updateEdge) {
                    edge = 5;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            } else if (e.getX() >= window.getWidth() - insets.right && e.getY() >= window.getHeight() - 4) {
                if (updateEdge) {
                    edge = 4;
                }
                window.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
            } else if (e.getX() >= window.getWidth() - insets.right && e.getY() <= 4) {
                if (updateEdge) {
                    edge = 2;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            } else if (e.getX() >= window.getWidth() - insets.right) {
                if (updateEdge) {
                    edge = 3;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else if (e.getY() <= insets.top && e.getX() <= 4) {
                if (updateEdge) {
                    edge = 8;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
            } else if (e.getY() <= insets.top && e.getX() >= window.getWidth() - 4) {
                if (updateEdge) {
                    edge = 2;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            } else if (e.getY() <= insets.top) {
                if (updateEdge) {
                    edge = 1;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            } else if (e.getX() > insets.left && e.getX() < window.getWidth() - insets.right && e.getY() > insets.top
                    && e.getY() < window.getHeight() - insets.bottom) {
                if (updateEdge) {
                    edge = 0;
                }
                window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        /**
         * x and y are pointer coordinates relative to the window, so for right and bottom edges
         * they are the new width and height; dx and dy are the offsets from the press point, used
         * to move the left and top edges.
         */
        private void resize(Window window, int x, int y, int dx, int dy, boolean live) {
            if (live) {
                boolean needCancel = false;
                switch (edge) {
                    case 0:
                        break;
                    case 1:
                        // Cancels drags that would push a window already at minimum size smaller,
                        // e.g. top edge at minimum height with dy still at least the remaining
                        // slack of zero.
                        needCancel = (window.getHeight() <= window.getMinimumSize().height)
                                && (dy >= window.getHeight() - window.getMinimumSize().height);
                        break;
                    case 2:
                        needCancel = (window.getHeight() <= window.getMinimumSize().height)
                                && (window.getWidth() <= window.getMinimumSize().width)
                                && (dy >= window.getHeight() - window.getMinimumSize().height)
                                && (x <= window.getMinimumSize().width);
                        break;
                    case 3:
                        needCancel = (window.getWidth() <= window.getMinimumSize().width)
                                && (x <= window.getMinimumSize().width);
                        break;
                    case 4:
                        needCancel = (window.getHeight() <= window.getMinimumSize().height)
                                && (y <= window.getMinimumSize().height)
                                && (window.getWidth() <= window.getMinimumSize().width)
                                && (x <= window.getMinimumSize().width);
                        break;
                    case 5:
                        needCancel = (window.getHeight() <= window.getMinimumSize().height)
                                && (y <= window.getMinimumSize().height);
                        break;
                    case 6:
                        needCancel = (window.getHeight() <= window.getMinimumSize().height)
                                && (y <= window.getMinimumSize().height)
                                && (window.getWidth() <= window.getMinimumSize().width)
                                && (dx >= window.getWidth() - window.getMinimumSize().width);
                        break;
                    case 7:
                        needCancel = (window.getWidth() <= window.getMinimumSize().width)
                                && (dx >= window.getWidth() - window.getMinimumSize().width);
                        break;
                    case 8:
                        needCancel = (window.getHeight() <= window.getMinimumSize().height)
                                && (window.getWidth() <= window.getMinimumSize().width)
                                && (dy >= window.getHeight() - window.getMinimumSize().height)
                                && (dx >= window.getWidth() - window.getMinimumSize().width);
                        break;
                }
                if (needCancel) {
                    return;
                }
            }
            // Capturing the current bounds first makes the worker's target equal the window, so it
            // waits until setTarget supplies a different one.
            if (!resizeWorker.isRunning()) {
                resizeWorker.captureBounds(window);

                if (executor != null) {
                    executor.execute(resizeWorker);
                } else {
                    new Thread(resizeWorker).start();
                }
            }
            if (live) {
                switch (edge) {
                    case 0:
                        break;
                    case 1:
                        // Clamps the shrink so height never drops below minimum: height 300,
                        // minimum 200 and dy 150 give dy 100, moving the top down 100 and leaving
                        // height 200.
                        dy = Math.min(dy, window.getHeight() - window.getMinimumSize().height);
                        resizeWorker.setTarget(window.getX(), window.getY() + dy, window.getWidth(), window.getHeight() - dy);
                        break;
                    case 2:
                        dy = Math.min(dy, window.getHeight() - window.getMinimumSize().height);
                        resizeWorker.setTarget(window.getX(), window.getY() + dy, Math.max(x, window.getMinimumSize().width), window.getHeight() - dy);
                        break;
                    case 3:
                        // Right-edge example: pointer at x 150 with a minimum width of 200 gives
                        // width 200.
                        resizeWorker.setTarget(window.getX(), window.getY(), Math.max(x, window.getMinimumSize().width), window.getHeight());
                        break;
                    case 4:
                        resizeWorker.setTarget(window.getX(), window.getY(), Math.max(x, window.getMinimumSize().width), Math.max(y, window.getMinimumSize().height));
                        break;
                    case 5:
                        resizeWorker.setTarget(window.getX(), window.getY(), window.getWidth(), Math.max(y, window.getMinimumSize().height));
                        break;
                    case 6:
                        // Moving the left edge by dx and shrinking the width by the same amount
                        // keeps the right edge fixed.
                        dx = Math.min(dx, window.getWidth() - window.getMinimumSize().width);
                        resizeWorker.setTarget(window.getX() + dx, window.getY(), window.getWidth() - dx, Math.max(y, window.getMinimumSize().height));
                        break;
                    case 7:
                        dx = Math.min(dx, window.getWidth() - window.getMinimumSize().width);
                        resizeWorker.setTarget(window.getX() + dx, window.getY(), window.getWidth() - dx, window.getHeight());
                        break;
                    case 8:
                        dy = Math.min(dy, window.getHeight() - window.getMinimumSize().height);
                        dx = Math.min(dx, window.getWidth() - window.getMinimumSize().width);
                        resizeWorker.setTarget(window.getX() + dx, window.getY() + dy, window.getWidth() - dx, window.getHeight() - dy);
                        break;
                }
            } else {
                // Stopping first makes any queued apply task return early, so it cannot overwrite
                // the final bounds set below.
                resizeWorker.stop();
                switch (edge) {
                    case 0:
                        break;
                    case 1:
                        dy = Math.min(dy, window.getHeight() - window.getMinimumSize().height);
                        window.setBounds(window.getX(), window.getY() + dy, window.getWidth(), window.getHeight() - dy);
                        break;
                    case 2:
                        dy = Math.min(dy, window.getHeight() - window.getMinimumSize().height);
                        window.setBounds(window.getX(), window.getY() + dy, Math.max(x, window.getMinimumSize().width), window.getHeight() - dy);
                        break;
                    case 3:
                        window.setSize(Math.max(x, window.getMinimumSize().width), window.getHeight());
                        break;
                    case 4:
                        window.setSize(Math.max(x, window.getMinimumSize().width), Math.max(y, window.getMinimumSize().height));
                        break;
                    case 5:
                        window.setSize(window.getWidth(), Math.max(y, window.getMinimumSize().height));
                        break;
                    case 6:
                        dx = Math.min(dx, window.getWidth() - window.getMinimumSize().width);
                        window.setBounds(window.getX() + dx, window.getY(), window.getWidth() - dx, Math.max(y, window.getMinimumSize().height));
                        break;
                    case 7:
                        dx = Math.min(dx, window.getWidth() - window.getMinimumSize().width);
                        window.setBounds(window.getX() + dx, window.getY(), window.getWidth() - dx, window.getHeight());
                        break;
                    case 8:
                        dy = Math.min(dy, window.getHeight() - window.getMinimumSize().height);
                        dx = Math.min(dx, window.getWidth() - window.getMinimumSize().width);
                        window.setBounds(window.getX() + dx, window.getY() + dy, window.getWidth() - dx, window.getHeight() - dy);
                        break;
                }
                // Invalidating the content pane marks its layout for recomputation at the new
                // size.
                if (window instanceof JFrame) {
                    ((JFrame) window).getContentPane().invalidate();
                } else if (window instanceof JDialog) {
                    ((JDialog) window).getContentPane().invalidate();
                } else if (window instanceof JWindow) {
                    ((JWindow) window).getContentPane().invalidate();
                }
            }
        }
    }

    static final class ResizeWorker implements Runnable {

        /**
         * The window being resized; cleared when the run loop ends after a stop.
         */
        private Window window;
        /**
         * Volatile because it is written on the event thread and read on the worker thread and in
         * the apply task.
         */
        private volatile boolean running;
        private ApplyBoundsTask task;
        /**
         * Target bounds, written by captureBounds and setTarget and read by the apply task, all
         * under this object's lock.
         */
        private int boundsX, boundsY, boundsWidth, boundsHeight;

        private ResizeWorker() {
            task = new ApplyBoundsTask();
        }

        public synchronized void captureBounds(final Window window) {
            // Setting running before the thread starts makes isRunning true at once, so a second
            // event does not start the worker again.
            running = true;
            this.window = window;
            Rectangle bounds = window.getBounds();
            boundsX = bounds.x;
            boundsY = bounds.y;
            boundsWidth = bounds.width;
            boundsHeight = bounds.height;
        }

        public synchronized void setTarget(int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
            this.boundsX = boundsX;
            this.boundsY = boundsY;
            this.boundsWidth = boundsWidth;
            this.boundsHeight = boundsHeight;
            // Wakes the run loop if it is waiting because the previous target had been reached.
            notify();
        }

        public void stop() {
            running = false;
            synchronized (this) {
                // Wakes a waiting run loop so it can see running is false and exit.
                notify();
            }
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            while (running) {
                // Only queues the apply task; the window bounds are changed on the event dispatch
                // thread.
                SwingUtilities.invokeLater(task);
                try {
                    // The pause limits updates to about twenty per second, however fast drag
                    // events arrive.
                    Thread.sleep(50);
                    synchronized (this) {
                        // wait until a new target differs from the current bounds
                        while (running
                                && window.getX() == boundsX
                                && window.getY() == boundsY
                                && window.getWidth() == boundsWidth
                                && window.getHeight() == boundsHeight) {
                            this.wait();
                        }
                    }
                    // Ends the loop when the window has gone or been hidden, so a resize of a
                    // closed window stops by itself.
                    if (window == null || !window.isVisible()) {
                        running = false;
                        break;
                    }
                } catch (InterruptedException ex) {
                    // An interrupt is logged at debug level and the loop continues while running
                    // is true.
                    Logger.getLogger(WindowResizer.class).debug(null, ex);
                }
            }
            synchronized (this) {
                if (!running) {
                    window = null;
                }
            }
        }

        final class ApplyBoundsTask implements Runnable {

            private ResizeWorker owner = ResizeWorker.this;

            private ApplyBoundsTask() {
            }

            @Override
            public void run() {
                // Covers tasks still queued after stop, or after the window was hidden.
                if (owner.window == null || !owner.running || !owner.window.isVisible()) {
                    return;
                }

                // Holding the worker's lock makes the four bounds a set written by one setTarget
                // call, not a mix of two.
                synchronized (owner) {
                    owner.window.setBounds(boundsX, boundsY, boundsWidth, boundsHeight);
                }
                if (owner.window instanceof JFrame) {
                    ((JFrame) owner.window).getContentPane().invalidate();
                } else if (owner.window instanceof JDialog) {
                    ((JDialog) owner.window).getContentPane().invalidate();
                } else if (owner.window instanceof JWindow) {
                    ((JWindow) owner.window).getContentPane().invalidate();
                }
            }
        }
    }

    //grip
    public static JLabel createGrip() {
        // The returned label resizes its window's bottom-right corner when dragged; the caller
        // places it in the window.
        return new ResizeGrip();
    }

    /**
     * True from the first drag step until the release stops the worker.
     */
    public static boolean isResizing() {
        return resizeWorker.isRunning();
    }
    static final class ResizeGrip extends JLabel implements MouseListener, MouseMotionListener {

        private static final Icon gripIcon = new GripIcon();
        private Cursor savedCursor = Cursor.getDefaultCursor();
        private Point pressPoint = new Point();
        /**
         * Distance from the pressed point to the window's bottom-right corner, added to each
         * pointer position so the corner keeps that offset from the pointer.
         */
        private Point cornerOffset = new Point();

        public ResizeGrip() {
            super(gripIcon);
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            Window window = EditorUtil.getWindow(e.getComponent());
            // Converts to window coordinates, since the event arrives relative to the small grip
            // label.
            e = convertEvent(window, e);
            resizeWindow(window, e.getX(), e.getY(), true);
            e.consume();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
            Window window = EditorUtil.getWindow(e.getComponent());
            e = convertEvent(window, e);
            pressPoint.x = e.getX();
            pressPoint.y = e.getY();
            // Example: a 400x300 window pressed at (392, 294) gives offset (8, 6); a drag to (450,
            // 320) then targets 458x326.
            cornerOffset.x = window.getWidth() - e.getX();
            cornerOffset.y = window.getHeight() - e.getY();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            Window window = EditorUtil.getWindow(e.getComponent());
            e = convertEvent(window, e);
            resizeWindow(window, e.getX(), e.getY(), false);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if (WindowDrag.isDragging() || resizeWorker.isRunning()) {
                return;
            }
            // Saved so leaving the grip restores the cursor it had before entering.
            savedCursor = e.getComponent().getCursor();
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (!resizeWorker.isRunning()) {
                e.getComponent().setCursor(savedCursor);
            }
        }

        private static MouseEvent convertEvent(Window window, MouseEvent e) {
            return SwingUtilities.convertMouseEvent(e.getComponent(), e, window);
        }

        private void resizeWindow(final Window window, int newWidth, int newHeight, boolean live) {
            newWidth += cornerOffset.x;
            newHeight += cornerOffset.y;
            if (live) {
                // Skips a drag step when the window is already at minimum size in both directions
                // and the new size would not grow it.
                if (window.getHeight() <= window.getMinimumSize().height
                        && newHeight <= window.getMinimumSize().height
                        && window.getWidth() <= window.getMinimumSize().width
                        && newWidth <= window.getMinimumSize().width) {
                    return;
                }
            }
            if (!resizeWorker.isRunning()) {
                resizeWorker.captureBounds(window);
                if (executor != null) {
                    executor.execute(resizeWorker);
                } else {
                    new Thread(resizeWorker).start();
                }
            }
            if (live) {
                resizeWorker.setTarget(window.getX(), window.getY(),
                        Math.max(newWidth, window.getMinimumSize().width),
                        Math.max(newHeight, window.getMinimumSize().height + gripIcon.getIconHeight()));
            } else {
                // Stops the worker before the direct setSize so no queued live update overrides
                // the final size.
                resizeWorker.stop();
                window.setSize(
                        Math.max(newWidth, window.getMinimumSize().width),
                        Math.max(newHeight, window.getMinimumSize().height + gripIcon.getIconHeight()));
                if (window instanceof JFrame) {
                    ((JFrame) window).getContentPane().invalidate();
                } else if (window instanceof JDialog) {
                    ((JDialog) window).getContentPane().invalidate();
                } else if (window instanceof JWindow) {
                    ((JWindow) window).getContentPane().invalidate();
                }
            }
        }
    }

    static final class GripIcon implements Icon {

        /**
         * The three shades for each dot's top-right, bottom-left and bottom-right pixel.
         */
        private Color[] colors = {
            new Color(207, 204, 134),
            new Color(229, 227, 147),
            new Color(179, 177, 115)
        };

        private GripIcon() {
        }

        @Override
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setStroke(new BasicStroke(1.0f));
            // Translating makes the dot offsets relative to the icon's origin; the reverse
            // translate below restores the caller's graphics origin.
            g2.translate(x, y);

            // Six dots form a triangle that fills toward the bottom-right corner, on a 3-pixel
            // grid within the 9x9 icon.
            drawBevelDot(g, 6, 0);
            drawBevelDot(g, 3, 3);
            drawBevelDot(g, 6, 3);
            drawBevelDot(g, 0, 6);
            drawBevelDot(g, 3, 6);
            drawBevelDot(g, 6, 6);
            g2.translate(-x, -y);
        }

        /**
         * Draws a 2x2 dot as three single pixels, using zero-length lines; the top-left pixel is
         * left unpainted.
         */
        private void drawBevelDot(final Graphics g, int x, int y) {
            ((Graphics) g).setColor(colors[0]);
            ((Graphics) g).drawLine(x + 1, y, x + 1, y);
            ((Graphics) g).setColor(colors[1]);
            ((Graphics) g).drawLine(x, y + 1, x, y + 1);
            ((Graphics) g).setColor(colors[2]);
            ((Graphics) g).drawLine(x + 1, y + 1, x + 1, y + 1);
        }

        @Override
        public int getIconWidth() {
            // Matches the dot grid: dots start at offsets up to 6 and span 2 pixels, fitting
            // within 9.
            return 9;
        }

        @Override
        public int getIconHeight() {
            return 9;
        }
    }
}
