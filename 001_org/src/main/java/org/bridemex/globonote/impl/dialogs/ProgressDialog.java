package org.bridemex.globonote.impl.dialogs;

import java.awt.Component;
import java.awt.event.WindowListener;

/**
 * This interface describes general appearance
 * of Progress-Dialog components in application module
 * 
 */
public interface ProgressDialog {

    /**
     * Sets current values for Progress-Dialog components
     * 
     * @param progress - current progress value
     * @param stepValue - current associated step value
     */
    public void setProgress(int progress,int stepValue);
    
    
    /**
     * Sets current location for Progress-Dialog window
     * 
     * @param comp - associated {@link Component} reference
     */
    public void setLocationRelativeTo(Component comp);
    
    /**
     * Sets Dialog-window state to {@literal visible/hidden}
     * 
     * @param visible - new visibility state
     */
    public void setVisible(boolean visible);

    /**
     * Indicates whether the process is done
     * 
     * @return boolean {@literal true/false} process status
     */
    public boolean isDone();
    
    
    /**
     * Adds a window event listener to the dialog
     * 
     * @param listener - assigned Event listener
     */
    public void addWindowListener(WindowListener listener);


}
