package org.bridemex.globonote.impl.dialogs;

import java.awt.Component;

/**
 * The method signatures match those of java.awt.Window, so any Window subclass can implement this
 * with no extra code.
 */
public interface DialogWindow {

    /**
     * Sets the location of Dialog window
     * according to component reference
     * 
     * @param component {@link Component} reference
     */
    public void setLocationRelativeTo(Component component);
    
    
    /**
     * Sets window state to {@literal visible/hidden}
     * 
     * @param visible new appearance state
     */
    public void setVisible(boolean visible);
    
}
