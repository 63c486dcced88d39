/*
 * Requests finalization and a garbage collection, then shows the heap use and total in kilobytes,
 * together with how much free memory grew across the collection.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.bridemex.globonote.core.action.GlobalAction;

/**
 * Free memory of GloboNote application.
 * 
 */
public final class FreeMemoryAction extends GlobalAction {

    public FreeMemoryAction() {
        super("freeMemory");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Free memory is sampled before the collection so the difference can be shown. Example:
        // 51200 KB free before and 61440 KB after gives "Released: 10240kb", and the figure is
        // negative if free memory dropped.
        int prevFreeMemory = (int) (Runtime.getRuntime().freeMemory() / 1024);
        System.runFinalization();
        System.gc();
        int freeMemory = (int) (Runtime.getRuntime().freeMemory() / 1024);
        int totalMemory = (int) (Runtime.getRuntime().totalMemory() / 1024);
        String message = (totalMemory - freeMemory) + "kb used, "
                + totalMemory + "kb total.\nReleased: "
                + (freeMemory - prevFreeMemory) + "kb";
        JOptionPane.showMessageDialog(null, message,
                "Java Heap Memory Status", JOptionPane.INFORMATION_MESSAGE);   
    }
}
