package org.bridemex.globonote.impl.core.ui;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

import org.bridemex.globonote.core.ui.AbstractNoteShellShape;

public class DefaultNoteShellShape extends AbstractNoteShellShape {

    /**
     * Resizing needs no handling, because lines are computed from the component size on each
     * paint.
     */
    public void componentResized(ComponentEvent e) {
    }

    /**
     * Paints the body border; without the top border only the bottom,
     * left and right lines are drawn.
     */
    @Override
    protected void paintBodyBorder(Graphics2D g2, JComponent comp, float borderWidth, boolean drawTopBorder) {
        g2.setStroke(new BasicStroke(borderWidth));
        // Lines are inset by borderWidth-1 pixels, e.g. a width of 3 gives 2 and a width of 1
        // gives 0.
        int x = (int)borderWidth -1;
        int y = (int)borderWidth-1;
        if(drawTopBorder){            
            // drawRect covers x..x+width, so the right edge lands on the last column. For example,
            // width 100 and border 3 give x=2 and 2+97=99.
            int width = comp.getWidth() - (int)borderWidth;
            int height = comp.getHeight() - (int)borderWidth;            
            g2.drawRect(x, y, width, height);   
        } else {
            int width = comp.getWidth() - 1;
            int height = comp.getHeight() - 1;            
            // draw bottom line
            g2.drawLine(x, height, width, height);
            // draw left line
            g2.drawLine(x, y, x, height); 
            // draw right line;
            g2.drawLine(width, y, width, height);       
        }
    }
    
    /**
     * The header draws top, left and right only. Together with a body painted without its top
     * border, this makes one closed outline.
     */
    @Override
    protected void paintHeaderBorder(Graphics2D g2, JComponent comp, float borderWidth) {
        g2.setStroke(new BasicStroke(borderWidth));
        int x = (int)borderWidth -1;
        int y = (int)borderWidth-1;
        int width = comp.getWidth() -1;
        int height = comp.getHeight() -1;            
        // draw top line
        g2.drawLine(x, y, width, y);
        // draw left line
        g2.drawLine(x, y, x, height); 
        // draw right line;
        g2.drawLine(width, y, width, height);
    }
}
