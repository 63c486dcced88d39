package org.bridemex.globonote.impl.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths;
import org.bridemex.globonote.core.RepositoryException;
import org.bridemex.globonote.core.RepositoryLocator;
import org.bridemex.util.FileUtil;

/**
 * Manage note repository location: move, switch and open repositories.
 */
public class RepositoryManager extends RepositoryLocator {

	public RepositoryManager() {
		this(null);
	}

	// to do pass the preferences object
	private RepositoryManager(Preferences prefs) {
		super(null);
	}

	@Override
	public final boolean moveRepositoryTo(File repDir) {
		try {
			return writePendingChange(repDir, RepositoryOperation.Move);
		}
		catch (IOException e) {
			Logger.getLogger(RepositoryManager.class).error("Failed to move repository", e);
		}
		return false;
	}

	@Override
	public final boolean switchRepositoryTo(File repDir) {
		try {
			return writePendingChange(repDir, RepositoryOperation.Switch);
		}
		catch (IOException e) {
			Logger.getLogger(RepositoryManager.class).error("Failed to switch repository", e);
		}
		return false;
	}

	/**
	 * Goes back to AppContext's default path at the next start: a pending switch to it, or, when
	 * the repository is there already, no pending change at all.
	 */
	public final boolean restoreDefault() {
		File defaultDir = new File(AppContext.getDefaultRepositoryPath());
		if (defaultDir.getAbsolutePath().equals(getRepositoryPath())) {
			closeRepository();
			return true;
		}
		return switchRepositoryTo(defaultDir);
	}

	private boolean writePendingChange(File newDir, RepositoryOperation action) throws IOException {
		if (!newDir.exists() || !newDir.canWrite()) {
			Logger.getLogger(RepositoryManager.class).warn("Selected directory does not exists or is read only");
			return false;
		}

		String oldDir = getRepositoryPath();
		File info = new File(oldDir + AppPaths.REPOSITORY_DIR + File.separator + "new.repository");

		// record the pending change, applied when the repository is opened next
		Properties pp = new Properties();
		pp.put("action", action.name());
		pp.put("location", newDir.getAbsolutePath());
		FileOutputStream out = new FileOutputStream(info);
		try {
			pp.store(out, "Information for GloboNote new repository. DO NOT MODIFY!");
		}
		finally {
			out.close();
		}

		return true;
	}

	@Override
	public final boolean canOpenPath(String repositoryPath) {
		File rdir = new File(repositoryPath + AppPaths.NOTEBOOK_DIR);
		return rdir.exists();
	}

	@Override
	public final void openRepositoryAt(String repPath) throws RepositoryException {
		if (repPath == null)
			repPath = getRepositoryPath();

		File newRepFlag = new File(repPath + AppPaths.REPOSITORY_DIR + File.separator + "new.repository");
		if (newRepFlag.exists()) {
			try {
				// load new repository settings from configuration file
				InputStream in = new FileInputStream(newRepFlag);
				Properties pp = new Properties();
				try {
					pp.load(in);
				}
				finally {
					in.close();
				}

				RepositoryOperation action = RepositoryOperation.valueOf(pp.getProperty("action"));
				String newLocation = pp.getProperty("location");
				File newRepLoc = new File(newLocation);
				boolean locationChanged = true;

				if (repPath.equals(newLocation)) {
					// same location, nothing to change
					newRepFlag.delete();
				}
				else if (!newRepLoc.exists()) {
					newRepFlag.delete();
					createDirectories(repPath);
					throw new RepositoryException("Cannot change repository. It is either not writable or does not exists.");
				}
				else {
					if (action == RepositoryOperation.Move) {
						File src = new File(repPath + AppPaths.REPOSITORY_DIR);
						File dst = new File(newLocation + AppPaths.REPOSITORY_DIR);

						FileUtil.deleteDirectory(dst);
						// rename, or copy and delete when renaming fails
						if (src.renameTo(dst)) {
							locationChanged = true;
						}
						else {
							locationChanged = FileUtil.copyDirectory(src, dst);
							if (locationChanged) {
								if (!FileUtil.deleteDirectory(src))
									System.err.println("Old repository not deleted");
							}
							else {
								// copy directory fail return immediately and leave old repository as is
								newRepFlag.delete();
								createDirectories(repPath);
								throw new RepositoryException("Failed to move repository");
							}
						}
					}

					// reset repository path to new
					repPath = newRepLoc.getAbsolutePath();
					if (locationChanged)
						new File(repPath + AppPaths.REPOSITORY_DIR + File.separator + "new.repository").delete();
				}
			}
			catch (IOException e) {
				createDirectories(repPath);
				throw new RepositoryException("Failed to open repository", e);
			}
		}

		createDirectories(repPath);
	}

	private void createDirectories(String repPath) {
		// prepare repository dir and resources
		setRepositoryPath(repPath);
		File repDir = new File(repPath + AppPaths.NOTEBOOK_DIR);
		repDir.mkdirs();

		File dir;
		// the parent of every note's own folder
		dir = new File(repPath + AppPaths.NOTEBOOK_DIR + AppPaths.includeFolder);
		dir.mkdir();
		// the user's note preference profiles
		dir = new File(repPath + AppPaths.NOTEBOOK_DIR + AppPaths.PROFILES_FOLDER);
		dir.mkdir();
		dir = new File(repPath + AppPaths.BACKUP_DIR);
		dir.mkdir();
		dir = new File(repPath + AppPaths.TEMPLATES_DIR);
		dir.mkdir();
		dir = new File(repPath + AppPaths.EXPORT_DIR);
		dir.mkdir();

		dir = new File(repPath + AppPaths.SOUNDS_DIR);
		dir.mkdir();
		dir = new File(repPath + AppPaths.ICONS_DIR);
		dir.mkdir();
		opened = true;
	}

	@Override
	public final void closeRepository() {

		// discard a pending repository change
		File newRepFlag = new File(getRepositoryPath() + AppPaths.REPOSITORY_DIR + File.separator + "new.repository");
		newRepFlag.delete();
	}
}
