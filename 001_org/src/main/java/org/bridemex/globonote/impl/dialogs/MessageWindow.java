package org.bridemex.globonote.impl.dialogs;

import java.awt.Component;

/**
 * Unifies appearance of general information
 * Message-Window objects in application.
 * 
 */
public interface MessageWindow {

    /**
     * Sets displayed message for Message-Window
     * component objects
     * 
     * @param message - {@link String} message perspective
     */
    public void setMessage(String message);
    
    
    /**
     * Resizes Message-Window to fit its contents
     */
    public void pack();
    
    /**
     * Sets whether Message-Window stays on top of other windows
     * @param topable - {@literal true/false} state
     */
    public void setAlwaysOnTop(boolean topable);
    
    /**
     * Sets location for Message-Window according to
     * another {@link Component}
     * 
     * @param component {@link Component} reference
     */
    public void setLocationRelativeTo(Component component);
    
    /**
     * Sets physical visibility status for 
     * Message-Window ojbect
     * 
     * @param visible - {@literal true/false} state
     */
    public void setVisible(boolean visible);
}
