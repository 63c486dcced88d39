package org.bridemex.globonote.core;

import java.io.File;
import java.util.prefs.Preferences;

import org.bridemex.globonote.AppPaths;

/**
 * Tracks the repository location. Repository is the directory where a notebook
 * resides. Tracks the current repository location, sets a new path, and
 * provides services to move and switch the data directory at runtime.
 * 
 */
public abstract class RepositoryLocator {

	/**
	 * Operation on the repository directory at runtime.
	 */
	public enum RepositoryOperation {
		/**
		 * Switch to another user directory.
		 */
		Switch("Switch Repository"), //$NON-NLS-1$
		/**
		 * Move current user directory to another path.
		 */
		Move("Move Repository"); //$NON-NLS-1$

		private String label;

		RepositoryOperation(String label) {
			this.label = label;
		}

		@Override
		public final String toString() {
			return this.label;
		}
	}

	/**
	 * Single point of preferences object access.
	 */
	private Preferences prefs;

	/**
	 * Whether current repository is opened.
	 */
	protected boolean opened = false;

	/**
	 * @param pref
	 *            preference node associated with this repository location; the
	 *            user root is used when null.
	 */
	public RepositoryLocator(Preferences pref) {
		// A null pref is kept as is and resolved to the user root on every access.
		prefs = pref;
	}

	private Preferences getPreferences() {
		return prefs == null ? Preferences.userRoot() : prefs;
	}

	/**
	 * @return the repository directory path.
	 */
	public final String getRepositoryPath() {
		// The path defaults to the user's home directory when none was stored.
		String path = getPreferences().node("/org/bridemex/globonote").get("General.userdir",
				System.getProperty("user.home")); //$NON-NLS-1$
		return path;
	}

	/**
	 * Sets the repository path preference and the user directory system
	 * property. Does nothing when the repository is already opened.
	 * 
	 * @param path
	 *            path
	 */
	public final void setRepositoryPath(String path) {
		// Once opened is true, neither the preference nor globonote.user.dir changes here.
		if (opened) {
			System.err.println("Cannot change repository path when it's already opened");
			return;
		}
		// Only one trailing separator is stripped, for example "/data/notes/" becomes
		// "/data/notes". A null path throws NullPointerException.
		if (path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - File.separator.length());
		}
		getPreferences().node("/org/bridemex/globonote").put("General.userdir", path);
		// The property gets the path plus AppPaths.userDirSuffix, while the preference keeps the
		// bare path.
		System.setProperty("globonote.user.dir", path + AppPaths.userDirSuffix);
	}

	/**
	 * Checks whether the repository at the stored path can be opened.
	 */
	public final boolean openRepository() {
		// This only checks the path; opened is not changed here.
		String path = getRepositoryPath();
		return canOpenPath(path);
	}

	public abstract void openRepositoryAt(String location) throws RepositoryException;

	public abstract boolean canOpenPath(String path);

	/**
	 * Move files to another location.
	 * 
	 * @return true if the repository was moved
	 */
	public abstract boolean moveRepositoryTo(File newloc);

	/**
	 * Switch to another location and reload the data.
	 * 
	 * @return true if the repository was switched
	 */
	public abstract boolean switchRepositoryTo(File newloc);

	/**
	 * Close/unregister the allocated resources of the current repository.
	 */
	public abstract void closeRepository();
}
