package org.bridemex.globonote.util;

/**
 * A link or file could not be opened by the browser or the desktop.
 */
public class BrowserException extends Exception {
    public BrowserException(String message) {
        super(message);
    }

    public BrowserException(Throwable cause) {
        super(cause);
    }
}
