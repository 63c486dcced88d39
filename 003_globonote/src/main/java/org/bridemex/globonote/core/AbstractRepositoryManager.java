package org.bridemex.globonote.core;

import java.io.File;
import java.util.prefs.Preferences;

import org.bridemex.globonote.Constants;

/**
 * Represents an object that should manage the 'Repository'. Repository refers
 * to all the user data on disk and their file system structure.
 * 
 */
public abstract class AbstractRepositoryManager
{
	public static final String SYS_GN_DIR_KEY = "globonote.user.dir";

	// global repository actions
	public static enum Action {
		Switch("Switch Repository"), Move("Move Repository");

		private String name;

		private Action(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	/**
	 * While true, setRepositoryPath refuses to change the path.
	 */
	protected static boolean opened = false;

	public static String getRepositoryPath()
	{
		// Falls back to the user's home directory when no path has been stored.
		return Preferences.userRoot().node("/org/bridemex/globonote").get("General.userdir",
				System.getProperty("user.home"));
	}

	public static void setRepositoryPath(String path)
	{
		// The refusal is only printed; callers get no exception or return value to detect it.
		if (opened)
		{
			System.err.println("Cannot change repository path when it's already opened");
			return;
		}

		// path must not be null. Only one trailing separator is removed, for example "/home/u/"
		// becomes "/home/u", so PATH_ROOT can be appended directly.
		if (path.endsWith(File.separator))
		{
			path = path.substring(0, path.length() - File.separator.length());
		}

		// write the path to the user preferences
		Preferences.userRoot().node("/org/bridemex/globonote").put("General.userdir", path);

		// write the full path to the system properties
		String gnPath = path + Constants.PATH_ROOT;
		// The system property holds the full directory, parent plus PATH_ROOT, for code that reads
		// SYS_GN_DIR_KEY in this run.
		System.setProperty(SYS_GN_DIR_KEY, gnPath);
	}

	public boolean isRepositoryExists()
	{
		return isRepositoryExists(getRepositoryPath());
	}

	/**
	 * Opens the repository from the default user root path.
	 * 
	 * @throws ModifyRepositoryException
	 *           if the repository is not properly formatted or an I/O error
	 *           occurs.
	 */
	public void openRepository() throws ModifyRepositoryException
	{
		openRepository(null);
	}

	/**
	 * Opens the repository from the given user root directory. If
	 * <code>userRootPath</code> is null the default user root path is used.
	 * 
	 * @param userRootPath
	 *          The root path to open.
	 * @throws ModifyRepositoryException
	 *           if the repository is not properly formatted or an I/O error
	 *           occurs.
	 */
	public abstract void openRepository(String userRootPath) throws ModifyRepositoryException;

	/**
	 * Creates a new Globonote repository at the given
	 * <code>userRootPath</code>.
	 * 
	 * @param userRootPath
	 *          The parent directory where the globonote directoy will be created.
	 */
	protected abstract void createRepositoryStructure(String userRootPath);

	/**
	 * Returns true if a repository exists at the given root path.
	 * 
	 * @param userRootPath
	 *          The path to the root name (without the file separator character).
	 * @return
	 */
	public abstract boolean isRepositoryExists(String userRootPath);

	/**
	 * Moves the repository from the given specified directory to the currently
	 * open repository's root directory.
	 * 
	 * @param dir
	 * @return Returns true if the repository was successfully moved, and false
	 *         otherwise.
	 */
	public abstract boolean moveRepository(File dir);

	/**
	 * Closes the currently open repository and switch to the repository located
	 * at the given root directory.
	 * 
	 * @param dir
	 * @return Returns true if the repository was successfully switched, and false
	 *         otherwise.
	 */
	public abstract boolean switchRepository(File dir);

	/**
	 * Discards all changes made to the current repository such as moving or
	 * switching to a new repository. The current repository will roll-back to the
	 * last saved state and the session started.
	 */
	public abstract void discardChanges();
}
