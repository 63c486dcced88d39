/*
 * Text-size action on Ctrl+] that gives AbstractTextSizeAction a step of plus one point.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Increase font size of text
 * 
 */
public class IncreaseTextSizeAction extends AbstractTextSizeAction {

   public IncreaseTextSizeAction() {
      super("incFont", KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET,
            KeyEvent.CTRL_DOWN_MASK));
   }

   @Override
   protected int getUpdatedSize(int size) {
      // For example, 12 becomes 13; no upper limit is applied here.
      return size + 1;
   }

}
