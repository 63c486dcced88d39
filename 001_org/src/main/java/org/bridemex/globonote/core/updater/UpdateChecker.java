package org.bridemex.globonote.core.updater;

import java.io.IOException;

/**
 * Asks an update server for the latest version of the program.
 */
public interface UpdateChecker {

	/** Fetches the latest version; the other methods read its answer. */
	void checkForUpdate() throws IOException;

	/** The latest version the server reported. */
	String getVersion();

	boolean isUpToDate();
}
