/*
 * Lets the window that contains a component be moved by dragging the mouse on that component.
 * Every registered component shares one static listener, so the drag start points are global
 * state. A press records the mouse's screen point and the window's location, each drag moves the
 * window by the distance moved since the press, and a release clears the state. The Alt variant
 * forwards presses and drags only while Alt is held.
 */
package org.bridemex.globonote.util;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.concurrent.Executor;

import javax.swing.JComponent;

public abstract class MoveWindowSupport {
	private final static InternalMoveMouseListener moveLis = new InternalMoveMouseListener(); 
	/**
	 * The Alt variant wraps the same instance, so it drives the drag state that isMoving reads.
	 */
	private final static InternalMoveMouseListenerWithAltMod altMoveLis = new InternalMoveMouseListenerWithAltMod(moveLis);
	
	/**
	 * Has no effect.
	 */
	public static void setExecutor(Executor executor) {
	}
	
	public static InternalMoveMouseListener getSharedMoveMouseListener() {
		return moveLis;
	}
	
	/**
	 * With altDown, a drag moves the window only while Alt is held; otherwise any drag moves it.
	 */
	public static void addMoveSupport(JComponent component, boolean altDown) {
		if (altDown) {
			component.addMouseListener(altMoveLis);
			component.addMouseMotionListener(altMoveLis);
		} else {
			addMoveSupport(component);
		}
	}
	
	public static void addMoveSupport(JComponent component) {
		component.addMouseListener(moveLis);
		component.addMouseMotionListener(moveLis);
	}
	
	/**
	 * Removes both variants, so it works whichever one addMoveSupport added.
	 */
	public static void removeMoveSupport(JComponent component) {
		component.removeMouseListener(moveLis);
		component.removeMouseMotionListener(moveLis);
		component.removeMouseListener(altMoveLis);
		component.removeMouseMotionListener(altMoveLis);
	}
	
	static boolean isMoving() {
		return moveLis.isMoving;
	}


////////////////////////////////	////////////////	////////////////	////////////////
	private static class InternalMoveMouseListener implements MouseListener, MouseMotionListener
	{
		Point start_drag;
		Point start_loc;
		volatile boolean isMoving;

		/**
		 * Screen location of the mouse event.
		 */
		private Point getScreenLocation(MouseEvent e) {
			// Adds the event's component-relative coordinates to the component's screen origin.
			// For example, a component at (300,100) and an event at (5,8) give (305,108).
			// getLocationOnScreen requires the component to be showing.
			Point target_location = e.getComponent().getLocationOnScreen();
			return new Point((int)(target_location.getX() + e.getX()), (int)(target_location.getY() + e.getY()) );
		}
		
	    @Override
	    public void mouseClicked(MouseEvent e){}
	    
	    @Override
	    public void mouseEntered(MouseEvent e){}
	    
	    @Override
	    public void mouseExited(MouseEvent e){}
	    
	    @Override
	    public void mousePressed(MouseEvent e)
	    { 
	    	// The cast requires the event source to be a JComponent.
	    	Window w = WindowUtilities.getWindow((JComponent)e.getComponent());
	        start_drag = getScreenLocation(e);
	        start_loc = w.getLocation();
	    }
	    
	    @Override
	    public void mouseReleased(MouseEvent e)
	    {
	        isMoving = false;
	        start_drag = null;
	        start_loc = null;
	    }
	    
	    @Override
	    public void mouseDragged(MouseEvent e)
	    {
	        // isMoving becomes true on any drag, even one whose press was never recorded, and
	        // stays true until release.
	        isMoving = true;
	        Window window = WindowUtilities.getWindow((JComponent)e.getComponent());
	        Point current = getScreenLocation(e);
	        
	        // With no recorded press, for example an Alt-variant press made without Alt, there is
	        // no start point to measure from.
	        if (start_drag == null) {
	        	return;
	        }
	        
			// Example: a press at screen (100,200) with the window at (50,60), followed by a drag
			// to (130,190), gives an offset of (30,-10) and moves the window to (80,50).
			Point offset = new Point((int)current.getX() - (int)start_drag.getX(), 
					(int)current.getY() - (int)start_drag.getY());
	        Point new_location = new Point((int)(start_loc.getX() + offset.getX()), (int)(start_loc.getY() + offset.getY()));
	 
	        window.setLocation(new_location);
	    }
	    
	    @Override
	    public void mouseMoved(MouseEvent e){}
	}

	private static class InternalMoveMouseListenerWithAltMod implements MouseListener, MouseMotionListener
	{
		InternalMoveMouseListener moveLis;
		public InternalMoveMouseListenerWithAltMod(InternalMoveMouseListener moveLis) {
			this.moveLis = moveLis;
		}
		
	    @Override
	    public void mouseClicked(MouseEvent e){
	    	moveLis.mouseClicked(e);
	    }
	    
	    @Override
	    public void mousePressed(MouseEvent e){
	    	if (e.isAltDown()) {
		    	moveLis.mousePressed(e);
	    	}
	    }
	    
	    @Override
	    public void mouseReleased(MouseEvent e){
	    	// Release is always forwarded, so letting go of Alt before the button still clears the
	    	// drag state.
	    	moveLis.mouseReleased(e);
	    }
	    
	    @Override
	    public void mouseEntered(MouseEvent e){
	    	moveLis.mouseEntered(e);
	    }
	    
	    @Override
	    public void mouseExited(MouseEvent e){
	    	moveLis.mouseExited(e);
	    }
	    
	    @Override
	    public void mouseDragged(MouseEvent e){
	    	if (e.isAltDown()) {
		    	moveLis.mouseDragged(e);
	    	}
	    }
	    
	    @Override
	    public void mouseMoved(MouseEvent e){
	    	moveLis.mouseMoved(e);
	    }
	};

}
