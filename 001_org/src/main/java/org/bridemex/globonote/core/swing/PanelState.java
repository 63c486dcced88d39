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
   Rectangle getNormalBounds();

   void setSelected(boolean selected);
   void applyOpacity(float opacity);
   float getAppliedOpacity();

   boolean isVisibleState();
   void setVisibleState(boolean value);
}
