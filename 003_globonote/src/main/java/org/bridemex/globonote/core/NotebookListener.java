/*
 * Callback interface with one notice after loading and one per change event.
 */
package org.bridemex.globonote.core;

public interface NotebookListener {

    public void dataLoaded();

    public void dataChanged(NotebookChangeEvent<?> event);
}
