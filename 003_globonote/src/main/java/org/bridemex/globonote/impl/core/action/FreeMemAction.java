/*
 * Reports heap usage in kilobytes. It reads free memory, asks for finalization and a garbage
 * collection, reads free and total memory again, and shows used, total and released amounts in a
 * message dialog.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.TrayAction;

/**
 * Report on Java free memory.
 *
 */
public class FreeMemAction extends TrayAction {

   public FreeMemAction() {
      super("freeMemory", KeyStroke.getKeyStroke("")); //$NON-NLS-1$ //$NON-NLS-2$
   }

   public void actionPerformed(ActionEvent e) {
      int before = (int) (Runtime.getRuntime().freeMemory() / 1024L);
      // Both calls are only requests to the JVM, so the released figure can be zero or even
      // negative.
      System.runFinalization();
      System.gc();

      int after = (int) (Runtime.getRuntime().freeMemory() / 1024L);
      int total = (int) (Runtime.getRuntime().totalMemory() / 1024L);

      // Worked example: before=20000, after=35000, total=65536 gives the text "30536kb used,
      // 65536kb total." followed by "Released: 15000kb".
      String msg = new StringBuilder().append(total - after).append("kb used, ").append(total).append("kb total.\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("Released: ").append(after - before).append("kb").toString(); //$NON-NLS-1$ //$NON-NLS-2$

      JOptionPane.showMessageDialog(null, msg, "Java Heap Memory Status", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$

   }

}
