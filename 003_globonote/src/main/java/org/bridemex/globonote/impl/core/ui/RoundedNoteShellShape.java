/*
 * Draws note borders with rounded corners and gives the note window a matching rounded outline.
 * The paint methods stroke a rounded rectangle and a square rectangle over the same bounds, with
 * an inset second pass for borders wider than one pixel. componentResized reshapes the window
 * through the setShape method looked up in the constructor.
 */
package org.bridemex.globonote.impl.core.ui;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Method;

import javax.swing.JComponent;

import org.bridemex.globonote.core.ui.AbstractNoteShellShape;

/**
 * Rounded note shape. The window outline is set through Window.setShape (formerly
 * com.sun.awt.AWTUtilities.setWindowShape), looked up by reflection.
 */
public class RoundedNoteShellShape extends AbstractNoteShellShape {

	/**
	 * Corner arc size in pixels, shared by the painted borders and the window shape so the two
	 * outlines match.
	 */
	private final int ARC_WIDTH = 6;
    private final int ARC_HEIGHT = 6;
    
    private Method mSetWindowShape = null;
	/**
	 * Fails with an exception when the setShape method is not available, so
	 * callers must be ready for construction to fail.
	 */
	public RoundedNoteShellShape() throws Exception {
        // getMethod throws NoSuchMethodException when Window has no setShape(Shape), so
        // construction fails instead of failing on each resize.
        mSetWindowShape = Window.class.getMethod("setShape", Shape.class);
    }
	
	protected void paintBodyBorder(Graphics2D g2, JComponent comp, float borderWidth, boolean drawTopBorder) {
		if (borderWidth > 2.0f) {
			throw new IllegalArgumentException("border width cannot be greater than 2");
		}
		int startX, startY, width, height;
		startX = 0;
		startY = 0;
		// Subtracting one keeps the right and bottom edges inside the component, because drawRect
		// covers width+1 by height+1 pixels.
		width = comp.getWidth() - 1;
		height = comp.getHeight() - 1;
		
		g2.setStroke(new BasicStroke(1.0f));
		if (drawTopBorder == true) {
			g2.drawRoundRect(startX, startY, width, height, ARC_WIDTH, ARC_HEIGHT);
			g2.drawRect(startX, startY, width, height);
			if (borderWidth > 1.0f) {
				g2.setStroke(new BasicStroke(borderWidth));
				// The thicker pass is inset by one pixel on every side. For a 100x50 component the
				// outer rectangle is (0,0,99,49) and the inner one is (1,1,98,48).
				g2.drawRect(++startX, ++startY, --width, --height);
			} else {
				// Only a component 4 pixels high gives height 3; the two single-pixel lines then
				// mark the top corners at x=1 and x=width-1.
				if (height == 3) {
					g2.drawLine(1, 0, 1, 0);
					g2.drawLine(width-1, 0, width-1, 0);
				}
			}
		} else {
			// Starts the outline 3 pixels above the component so its top edge is clipped away.
			// With height set to getHeight()+2, the bottom still lands at getHeight()-1; for a
			// 50-pixel component that is -3+52=49.
			startY = -3;
			height = comp.getHeight() + 2;
			
			g2.drawRoundRect(startX, startY, width, height, ARC_WIDTH, ARC_HEIGHT);
			g2.drawRect(startX, startY, width, height);
			if (borderWidth > 1.0f) {
				g2.setStroke(new BasicStroke(borderWidth));
				g2.drawRect(++startX, 
							startY, 
							--width, 
							height);
			} else {
				if (height == 3) {
					g2.drawLine(1, 0, 1, 0);
					g2.drawLine(width-1, 0, width-1, 0);
				}
			}
		}
	}
	protected void paintHeaderBorder(Graphics2D g2, JComponent comp, float borderWidth) {
		if (borderWidth > 2.0f) {
			throw new IllegalArgumentException("border width cannot be greater than 2");
		}
		int startX, startY, width, height;
		startX = 0;
		startY = 0;
		width = comp.getWidth() - 1;
		// The height runs 3 pixels past the component so the bottom edge is clipped and the header
		// joins the body seamlessly. For a 20-pixel header the rectangle spans y 0 to 22.
		height = comp.getHeight() + 2;
		
		g2.setStroke(new BasicStroke(1.0f));
		g2.drawRoundRect(startX, startY, width, height, ARC_WIDTH, ARC_HEIGHT);
		g2.drawRect(startX, startY, width, height);
		
		if (borderWidth > 1.0f) {
			g2.setStroke(new BasicStroke(borderWidth));
			g2.drawRect(++startX, ++startY, --width, height);
		}
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// The cast requires that this listener be registered only on a Window.
		Window setWindow = (Window) e.getComponent();
        Shape shape = null;
        // The outline is rebuilt from the window's current size on every resize, so the rounded
        // corners follow the new bounds.
        shape = new RoundRectangle2D.Float(0, 0, 
        		setWindow.getWidth(),
                setWindow.getHeight(),
                ARC_WIDTH,
                ARC_HEIGHT);
        try {
            // A failed reflective call is printed and the window keeps its previous shape.
            mSetWindowShape.invoke(setWindow, shape);
        } catch (Exception e1) {
            e1.printStackTrace();
        } 
	}
}
