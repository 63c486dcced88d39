/*
 * Moves a window when the user drags with the mouse on a component inside it. One handler instance
 * is shared by every component, so the press point and window origin it stores belong to whichever
 * drag is in progress. installDragging lets any drag move the window, while installListeners goes
 * through a dispatcher that starts presses and drags only with Alt held. A press records the
 * screen point and window location, each drag moves the window by the offset from that press, and
 * a release clears the state.
 */
package org.bridemex.globonote.util;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import org.brisarex.editor.util.EditorUtil;

public abstract class WindowDrag {
  private static final WindowDragHandler dragHandler;
  private static final MouseDispatcher dispatcher;

  static {
    dragHandler = new WindowDragHandler();
    dispatcher = new MouseDispatcher(dragHandler);
  }

  /**
   * Calling this loads the class and so runs the static block that creates the shared handler and
   * dispatcher.
   */
  public static void init() { /* no-op */ }

  public static void installListeners(JComponent comp, boolean nested) {
    comp.addMouseListener(dispatcher);
    comp.addMouseMotionListener(dispatcher);
  }

  public static void installDragging(JComponent comp) {
    comp.addMouseListener(dragHandler);
    comp.addMouseMotionListener(dragHandler);
  }

  public static void uninstallDragging(JComponent comp) {
    comp.removeMouseListener(dragHandler);
    comp.removeMouseMotionListener(dragHandler);
  }

  static boolean isDragging() {
    return dragHandler.dragging;
  }

  static final class WindowDragHandler implements MouseListener, MouseMotionListener {
    private Point pressPoint, windowOrigin;
    /**
     * Read by isDragging; set on any drag event reaching the handler and cleared on release.
     */
    volatile boolean dragging;

    private WindowDragHandler() {}

    private static Point toScreenPoint(MouseEvent e) {
      Point screenOrigin;

      screenOrigin = e.getComponent().getLocationOnScreen();
      // Adds the event offset to the component's screen position so points stay comparable after
      // the window moves.
      return new Point((int)(screenOrigin.getX() + e.getX()), (int)(screenOrigin.getY() + e.getY()));
    }

    public final void mouseClicked(MouseEvent e) { /* no-op */ }
    public final void mouseEntered(MouseEvent e) { /* no-op */ }
    public final void mouseExited(MouseEvent e) { /* no-op */ }
    public final void mousePressed(MouseEvent e) {
      Window window;

      window = EditorUtil.getContainingWindow((JComponent)e.getComponent());
      pressPoint = toScreenPoint(e);
      // Saved with the press point so each drag is measured from the start, not from the previous
      // drag event.
      windowOrigin = window.getLocation();
    }
    public final void mouseReleased(MouseEvent e) {
      dragging = false;
      pressPoint = windowOrigin = null;
    }
    public final void mouseDragged(MouseEvent e) {
      Window window;
      Point scrnPoint, dragVec, newLoc;

      dragging = true;
      window = EditorUtil.getContainingWindow((JComponent)e.getComponent());
      scrnPoint = toScreenPoint(e);
      // With no recorded press, as when a drag began without Alt under the dispatcher, the window
      // is not moved, though the flag is already set.
      if (pressPoint == null)
        return;
      dragVec = new Point((int)scrnPoint.getX() - (int)pressPoint.getX(),
                          (int)scrnPoint.getY() - (int)pressPoint.getY());
      // Pressing at (100,100) with the window at (50,40) and dragging to (130,90) gives an offset
      // of (30,-10) and a new location of (80,30).
      newLoc = new Point((int)(windowOrigin.getX() + dragVec.getX()),
                         (int)(windowOrigin.getY() + dragVec.getY()));
      window.setLocation(newLoc);
    }
    public final void mouseMoved(MouseEvent e) { /* no-op */ }
  }

  // Forwards events to the drag handler; presses and drags only while Alt is held
  static final class MouseDispatcher implements MouseListener, MouseMotionListener {
    private WindowDragHandler handler;

    public MouseDispatcher(WindowDragHandler handler) { this.handler = handler; }

    public final void mouseClicked(MouseEvent e) {
      handler.mouseClicked(e);
    }

    public final void mousePressed(MouseEvent e) {
      if (e.isAltDown())
        handler.mousePressed(e);
    }

    public final void mouseReleased(MouseEvent e) {
      // Releases are always forwarded, so letting go of Alt before the mouse still clears the
      // stored press and the flag.
      handler.mouseReleased(e);
    }

    public final void mouseEntered(MouseEvent e) {
      handler.mouseEntered(e);
    }

    public final void mouseExited(MouseEvent e) {
      handler.mouseExited(e);
    }

    public final void mouseDragged(MouseEvent e) {
      if (e.isAltDown())
        handler.mouseDragged(e);
    }

    public final void mouseMoved(MouseEvent e) {
      handler.mouseMoved(e);
    }
  }
}
