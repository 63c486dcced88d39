package org.bridemex.globonote.core.swing;

import java.awt.Rectangle;

/**
 * Provides an ability to transfer panel state from their actual view.
 *
 */
public interface PanelState {

	/**
	 * Floating and detached are set separately; only floating can be read back.
	 */
	boolean isFloating();
   void setFloating(boolean value);

   void setDetached(boolean detached);
   Rectangle getBounds();

   void setSelected(boolean selected);
   void setOpacity(float opacity);
   float getOpacity();

   boolean isVisibleState();
   void setVisibleState(boolean value);
}
