/*
 * Toggles italic on the selected text. Given the current attributes, it returns a new set holding
 * only the inverted italic flag, so italic text becomes non-italic and the reverse.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Italicize selected text
 * 
 */
public class ItalicTextStyleAction extends AbstractTextStyleAction {

   public ItalicTextStyleAction() {
      super("italic", KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK)); //$NON-NLS-1$
   }

   protected AttributeSet getUpdatedAttribute(AttributeSet attr) {
      MutableAttributeSet mAttr = new SimpleAttributeSet();
      // Only the italic attribute is placed in the new set, so other styles are not part of the
      // update.
      StyleConstants.setItalic(mAttr, !StyleConstants.isItalic(attr));
      return mAttr;
   }

}
