package org.bridemex.globonote.impl.core.decor;

import java.awt.Menu;
import java.awt.event.ActionListener;

import org.bridemex.globonote.core.dao.NoteDescriptor;

/**
 * Base class for menus that list notes.
 */
public abstract class NoteMenuBase
{
    protected Menu menu;
    protected ActionListener listener;
    
    NoteMenuBase(Menu menu, ActionListener listener)
    {
        this.menu = menu;
        this.listener = listener;
    }

    /**
     * Builds a label from the first 20 characters of the title and the creation date.
     */
    protected static String formatDescriptor(NoteDescriptor descriptor)
    {
        StringBuffer label = new StringBuffer(descriptor.getTitle().substring(0,
                Math.min(descriptor.getTitle().length(), 20)));
        // A blank title gets no " - " separator, so only the date follows it.
        if (label.toString().trim().length() > 0)
        {
            label.append(" - ");
        }
        label.append(descriptor.getFormattedDateCreated());
        
        return label.toString();
    }
}
