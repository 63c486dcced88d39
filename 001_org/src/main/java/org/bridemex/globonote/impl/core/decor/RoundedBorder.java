/*
 * Gives fading dialogs a rounded outline and draws their frame lines. Once applyMinimumSize
 * registers this object as a component listener, each resize reshapes the window through a method
 * looked up by reflection. The two paint methods draw the border at width 1 or 2, and they shift
 * or extend the outline so some of its edges fall outside the component.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Method;

import javax.swing.JComponent;

import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.WindowStyle;

/**
 * Creates a round rect border for windows
 */
public final class RoundedBorder extends WindowStyle implements
		ComponentListener {
 
	@Override
	protected final void applyMinimumSize(FadingDialog dlg) {
		// Registering here means each later resize of the dialog triggers componentResized.
		super.applyMinimumSize(dlg);
		dlg.addComponentListener(this);
	}
 	private Method setWindowShapeMethod = null;
	
	public RoundedBorder() throws Exception {
		// The lookup happens at construction, so a runtime without this class or method makes the
		// constructor throw.
		setWindowShapeMethod = Class.forName("com.sun.awt.AWTUtilities").getMethod("setWindowShape",
				new Class[] { Window.class, Shape.class });
	}
	
	@Override
	public final void componentResized(ComponentEvent e) {
		// Rebuilds the shape at the window's current size with 6-pixel corner arcs; any failure is
		// printed and the window keeps its previous shape.
		Window comp = (Window) e.getComponent();
		Shape shape = new RoundRectangle2D.Float(0.0f, 0.0f, comp.getWidth(),
				comp.getHeight(), 6.0f, 6.0f);
		try {
			setWindowShapeMethod.invoke(null, new Object[] { comp, shape });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}

	@Override
	protected final void paintFrame(Graphics2D g, JComponent comp, FadingDialog window) {
		// as per attention, not attention or if we should
		// decorate at all
		if (!shouldDecorate(window))
			return;

		int borderLength = getFrameStyle(window);
		Color borderColor = getFrameColor(window);

		// based on border length, paint the correct frame
		if (borderLength > 2)
			throw new IllegalArgumentException("border width cannot be greater than 2");

		BasicStroke thin = new BasicStroke(1.0f);

		g.setColor(borderColor);
		g.setStroke(thin);
		
		// The outline below ends at height+2, below the last visible row h-1, so its bottom edge
		// falls outside the component. In the attention state this line draws a bottom edge.
		if (isAttentionState(window))
			g.drawLine(0, comp.getHeight() - 1,
				comp.getWidth() - 1, comp.getHeight() - 1);

		g.drawRoundRect(0, 0, comp.getWidth() - 1, comp.getHeight() + 2,
				6, 6);
		g.drawRect(0, 0, comp.getWidth() - 1, comp.getHeight() + 2);

		// A 2-pixel frame adds an inner rectangle inset by one pixel, drawn with the wider stroke.
		if (borderLength > 1) {
			g.setStroke(new BasicStroke(borderLength));
			g.drawRect(1, 1, comp.getWidth() - 2,
					comp.getHeight() + 2);
		}
	}

	@Override
	protected final void paintFrameHighlighted(Graphics2D g, JComponent comp,
			FadingDialog window, boolean highlighted) {
		// as per attention, not attention or if we should
		// decorate at all
		if (!shouldDecorate(window))
			return;

		int borderLength = getFrameStyle(window);
		Color borderColor = getFrameColor(window);

		// based on border length, paint the correct frame
		if (borderLength > 2)
			throw new IllegalArgumentException("border width cannot be greater than 2");

		BasicStroke thin = new BasicStroke(1.0f);

		g.setColor(borderColor);
		g.setStroke(thin);

		int top_y = 0;
		int bottom_y = 0;

		// When highlighted, y=0 and height h-1 place all four edges inside. Otherwise y=-3 and
		// height h+2 put the top edge above the component, while the bottom still lands on row
		// h-1.
		if (highlighted) {
			top_y = 0;
			bottom_y = comp.getHeight() - 1;
		} else {
			top_y = -3;
			bottom_y = comp.getHeight() + 2;
		}

		g.drawRoundRect(0, top_y, comp.getWidth() - 1, bottom_y,
				6, 6);
		g.drawRect(0, top_y, comp.getWidth() - 1, bottom_y);

		if (borderLength > 1) {
			g.setStroke(new BasicStroke(borderLength));
			if (highlighted)
				g.drawRect(1, top_y + 1, comp.getWidth() - 2,
					bottom_y - 1);
			else
				g.drawRect(1, top_y, comp.getWidth() - 2, bottom_y);
		} else {
			// This case arises only for a highlighted window of height 4 or an unhighlighted
			// window of height 1. It then sets one pixel on row 0 near each side.
			if (bottom_y == 3) {
				g.drawLine(1, 0, 1, 0);
				g.drawLine(comp.getWidth() - 2, 0,
						(comp.getWidth() - 1) - 1, 0);
			}
		}
	}
}
