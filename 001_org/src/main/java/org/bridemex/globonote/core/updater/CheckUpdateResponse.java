package org.bridemex.globonote.core.updater;

/**
 * The update server's JSON answer: the client id it assigns and the latest version.
 */
public class CheckUpdateResponse {
	private String id;
	private String version;

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}
}
