/*
 * Shakes a dialog sideways by moving it along a sine wave around its starting position on a Swing
 * timer, then puts it back. start records the origin and begins ticking. Each tick calls stop once
 * duration has passed, and stop needs start to have run first.
 */
package org.bridemex.globonote.util;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * To create "shaked" dialogs
 */
public final class DialogShaker {

    private JDialog	dialog;
    
    private Point	origin; 
    private Timer	timer; 
    private long	startTime;
    
    // customizable parameters
    private int		amplitude = 5;
    private double	period = 50;
    private int		duration = 500;
    private int		delay = 4;
    
    public DialogShaker(JDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void start() {
        origin    =    dialog.getLocation();
        startTime =    System.currentTimeMillis();

        timer = new Timer(delay, new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) 
            {    
                long   elapsed = System.currentTimeMillis() - startTime;
                // Phase comes from elapsed milliseconds modulo period: with period 50, elapsed 62
                // gives 12, pct 0.24, theta about 1.51, sine about 0.998, so the dialog sits
                // origin.x plus 4 after the cast.
                double cycles = elapsed % period;
                double pct = cycles / period;
                double theta = pct * 2 * Math.PI;
                int    newX = (int) (Math.sin(theta) * amplitude + origin.x);
                dialog.setLocation(newX, 
                        origin.y);
                dialog.repaint();
                if (elapsed >= duration) {
                    stop();
                }
            }
        });
        timer.start();
    }
    
    public final void stop() {
        timer.stop();
        dialog.setLocation(origin);
        dialog.repaint();
    }

    /**
     * Runs for about 500 ms, moving up to 6 px each way on 5 ms ticks with the default 50 ms
     * period.
     */
    public static void shake(JDialog dialog, int period, int amplitude, int duration) {
        DialogShaker shaker = new DialogShaker(dialog);
        shaker.duration = 500;
        shaker.amplitude = 6;
        shaker.delay = 5;

        shaker.start();
    }

}
