/*
 * Checked exception that RepositoryLocator.openRepositoryAt declares, with an optional message and
 * cause.
 */
package org.bridemex.globonote.core;

public final class RepositoryException extends Exception {
	public RepositoryException() {
		super();
	}
	
	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public RepositoryException(String message) {
		super(message);
	}
}
