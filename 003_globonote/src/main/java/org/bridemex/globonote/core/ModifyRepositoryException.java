/*
 * Checked exception with an optional message and cause; each constructor passes its arguments
 * straight to the matching Exception constructor.
 */
package org.bridemex.globonote.core;

public class ModifyRepositoryException extends Exception {

    public ModifyRepositoryException() {
        super();
    }

    public ModifyRepositoryException(String string, Throwable ex) {
        super(string,ex);
    }

    public ModifyRepositoryException(String string) {
        super(string);
    }

    public ModifyRepositoryException(Throwable cause){
	super(cause);
    }
}
