/*
 * Paints a panel's background either plain or as a two-colour gradient from getBackground() to
 * background2. The gradient is drawn once into a one-pixel strip image, and every paint stretches
 * that strip over the whole panel. The strip is rebuilt when the panel's size along the gradient
 * axis changes, or when a colour setter raises createNewBuffer, which paintComponent clears after
 * drawing.
 */
package org.bridemex.globonote.core.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class CustomBgPanel extends JPanel {

    public static enum BackgroundType {
        Plain("None"), HorizontalGradient("Horizontal Gradient"), VerticalGradient("Vertical Gradient");

        String desc;

        private BackgroundType(String desc) {
            this.desc = desc;
        }

        public String toString() {
            return desc;
        }
    }

    private BufferedImage gradientImage = null;
    private Color background2 = null;
    private boolean createNewBuffer = false;
    BackgroundType backgroundType = BackgroundType.Plain;
    
    /**
     * HorizontalGradient fills a 1 x height strip from c1 at the top to c2 at the bottom, and
     * VerticalGradient fills a width x 1 strip from c1 on the left to c2 on the right. drawImage
     * then scales the strip to width x height, so a 1 x 100 strip on a 300 x 100 panel becomes 300
     * identical columns.
     */
    private void paint(Graphics g, BackgroundType type, boolean forceCreate) {
        
        Graphics2D g2d = null;
        int srcHeight = getHeight();
        int srcWidth = getWidth();
        GradientPaint paint = null;
        Color c1 = getBackground();
        Color c2 = getBackground2();
        if (type == BackgroundType.HorizontalGradient) {
            // Only the height matters for this strip, so a change in width alone reuses the cached
            // image.
            if (forceCreate || gradientImage == null || gradientImage.getHeight() != srcHeight) {
                gradientImage = new BufferedImage(1, srcHeight, BufferedImage.TYPE_INT_RGB);
                g2d = gradientImage.createGraphics();
                paint = new GradientPaint(0, 0, c1, 0, srcHeight, c2, true);
                g2d.setPaint(paint);
                g2d.fillRect(0, 0, 1, srcHeight);
                g2d.dispose();
            }
        } else if (type == BackgroundType.VerticalGradient) {
            if (forceCreate || gradientImage == null || gradientImage.getWidth() != srcWidth) {
                gradientImage = new BufferedImage(srcWidth, 1, BufferedImage.TYPE_INT_RGB);
                g2d = gradientImage.createGraphics();
                paint = new GradientPaint(0, 0, c1, srcWidth, 0, c2, true);
                g2d.setPaint(paint);
                g2d.fillRect(0, 0, srcWidth, 1);
                g2d.dispose();
            }
        } else return;
        // Plain never reaches here, so gradientImage is always set by one of the branches above.
        g.drawImage(gradientImage, 0, 0, srcWidth, srcHeight, null);
    }
    
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // super has already painted the plain fill, and the gradient is drawn over it only when
        // there is a second colour to blend to.
        if (backgroundType == BackgroundType.Plain || getBackground2() == null) return;
        paint(g, backgroundType, createNewBuffer);
        createNewBuffer = false;
    }

    public Color getBackground2() {
        return background2;
    }

    public void setBackground2(Color background2) {
        Color oldBg = getBackground2();
        this.background2 = background2;
        // Flags a rebuild only on a real change: null to red or red to blue sets it, but red to an
        // equal red does not.
        if (oldBg != null ? !oldBg.equals(background2) :
                (background2 != null && !background2.equals(oldBg))) {
            createNewBuffer = true;
            repaint();
        }
    }
    
    public void setBackgroundType(BackgroundType type) {
        backgroundType = type;
        repaint();
    }
    
    public void setBackground(Color bg) {
        super.setBackground(bg);
        // No repaint here: paintComponent picks up the flag on the next paint.
        createNewBuffer = true;
    }
    
    public BackgroundType getBackgroundType() {
        return backgroundType;
    }
}
