package org.bridemex.globonote.impl.core.updater;

import java.io.IOException;

/**
 * Checks for a newer version once, off the caller's thread, and logs the answer. A failed check
 * (no network, no server) is only logged.
 */
class UpdateCheckThread extends Thread {

	UpdateCheckThread() {
		super("UpdateCheck");
		setDaemon(true);
	}

	@Override
	public void run() {
		CheckUpdate checker = new CheckUpdate();
		try {
			checker.connect();
			if (checker.isLatestVersion()) {
				CheckUpdate.logger.info("No newer version available.");
			} else {
				CheckUpdate.logger.info("Version " + checker.getLatestVersionNumber() + " is available.");
			}
		} catch (IOException e) {
			CheckUpdate.logger.info("Update check failed: " + e);
		}
	}
}
