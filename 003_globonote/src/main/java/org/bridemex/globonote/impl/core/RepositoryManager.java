/*
 * Builds the repository folder layout and moves it in two phases. moveRepository and
 * switchRepository only write the request to a properties file in the current repository root, and
 * openRepository carries it out on the next open. A Move renames the root folder into the new
 * location, or copies it and deletes the old one; a Switch just starts using the new path. Each
 * normal return and each ModifyRepositoryException in openRepository comes after _openRepository,
 * which stores the path, creates any missing folders and marks the manager open.
 */
package org.bridemex.globonote.impl.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.core.AbstractRepositoryManager;
import org.bridemex.globonote.core.ModifyRepositoryException;
import org.bridemex.util.FileUtil;

public class RepositoryManager extends AbstractRepositoryManager {

	/**
	 * Name of the pending-request file, kept in the repository root folder.
	 */
	private final String REPO_FILENAME = "new.repository";

	@Override
	protected void createRepositoryStructure(String userPath) {
		// mkdirs also creates the parents of the data folder; mkdir just returns false for folders
		// that already exist.
		File f = new File(userPath + Constants.PATH_INOTE_DATA);
		f.mkdirs();

		f = new File(userPath + Constants.PATH_NOTE_INCLUDE);
		f.mkdir();

		f = new File(userPath + Constants.PATH_NOTE_DEL_INC);
		f.mkdir();

		f = new File(userPath + Constants.PATH_NOTE_PROFILE);
		f.mkdir();

		f = new File(userPath + Constants.PATH_ATTACHMENT);
		f.mkdir();

		f = new File(userPath + Constants.PATH_BACKUP);
		f.mkdir();
	}

	@Override
	public boolean moveRepository(File newLocation) {
		try {
			return modifyRepositoryLocation(newLocation, Action.Move);
		} catch (IOException e) {
			Logger logger = Logger.getLogger(RepositoryManager.class);
			logger.error("Failed to move repository", e);
		}
		return false;
	}

	@Override
	public boolean switchRepository(File newLocation) {
		try {
			return modifyRepositoryLocation(newLocation, Action.Switch);
		} catch (IOException e) {
			Logger logger = Logger.getLogger(RepositoryManager.class);
			logger.error("Failed to switch repository", e);
		}
		return false;
	}

	private boolean modifyRepositoryLocation(File newLocation, Action action)
			throws IOException {

		// Nothing is moved here; a missing or read-only target gives false, and writing replaces
		// any earlier pending request.
		if (newLocation.exists() && newLocation.canWrite()) {
			String userPath = getRepositoryPath();
			File propFile = new File(userPath + Constants.PATH_ROOT
					+ File.separator + REPO_FILENAME);
			Properties properties = new Properties();
			properties.put("action", action.name());
			properties.put("location", newLocation.getAbsolutePath());

			// An IOException here reaches the caller, which logs it and returns false.
			FileOutputStream propOutputStream = new FileOutputStream(propFile);
			try {
				properties
						.store(propOutputStream,
								"Information for GloboNote new repository. DO NOT MODIFY!");
			} finally {
				propOutputStream.close();
			}
			return true;
		} else {
			Logger logger = Logger.getLogger(RepositoryManager.class);
			logger
					.warn("Selected directory does not exists or is read only");
			return false;
		}
	}

	@Override
	public boolean isRepositoryExists(String userPath) {
		// A repository is judged to exist only by its data folder.
		File f = new File(userPath + Constants.PATH_INOTE_DATA);
		return f.exists();
	}

	@Override
	public void openRepository(String userPath)
			throws ModifyRepositoryException {

		// null means reopening the current repository path.
		if (userPath == null)
			userPath = getRepositoryPath();

		File propFile = new File(userPath + Constants.PATH_ROOT
				+ File.separator + REPO_FILENAME);

		if (propFile.exists()) {
			InputStream propInputStream = null;
			try {
				propInputStream = new FileInputStream(propFile);

				Properties properties = new Properties();
				try {
					properties.load(propInputStream);
				} finally {
					propInputStream.close();
				}
				// An action name outside the Action constants makes valueOf throw
				// IllegalArgumentException, which passes out of this method.
				Action action = Action.valueOf(properties.getProperty("action"));
				String newPath = properties.getProperty("location");
				File newLocation = new File(newPath);

				
				// A target equal to the current path drops the request and reopens the repository
				// in place.
				if(userPath.equals(newPath)) {
					propFile.delete();
				}
				else {
					if(!newLocation.exists()) {
						propFile.delete();
						_openRepository(userPath);
						throw new ModifyRepositoryException(
								"Cannot change repository. It is either not writable or does not exists.");
					}

					boolean success = true;
					if (action == Action.Move) {
						File oldGNLocation = new File(userPath
								+ Constants.PATH_ROOT);
						File newGNLocation = new File(newPath
								+ Constants.PATH_ROOT);

						// Empties the target first, so the rename lands on a free name.
						FileUtil.deleteDirectory(newGNLocation);

						success = oldGNLocation.renameTo(newGNLocation);
						if (!success) {
							// rename failed, fall back to copying
							success = FileUtil.copyDirectory(oldGNLocation,
									newGNLocation);
							if (!success) {
								propFile.delete();
								_openRepository(userPath);
								throw new ModifyRepositoryException(
										"Failed to move repository");
							} else if (!FileUtil.deleteDirectory(oldGNLocation)) {
								System.err.println("Old repository not deleted");
							}
						}
					}
					// The new path becomes the repository. The request file is looked up in the
					// new root, where a Move has carried it.
					userPath = newLocation.getAbsolutePath();
					if (success) {
						propFile = new File(userPath + Constants.PATH_ROOT
								+ File.separator + REPO_FILENAME);
						propFile.delete();
					}
				}
			} catch (IOException ex) {
				_openRepository(userPath);
				throw new ModifyRepositoryException("Failed to open repository",
						ex);
			}
		}

		_openRepository(userPath);
	}

	@Override
	public void discardChanges() {
		// Cancels a pending move or switch by deleting the request file.
		new File(getRepositoryPath() + Constants.PATH_ROOT
				+ File.separator + REPO_FILENAME).delete();
	}

	private void _openRepository(String userPath) {
		// Creating the structure after the path is set ensures that missing folders appear under
		// the final location.
		setRepositoryPath(userPath);
		createRepositoryStructure(userPath);
		this.opened = true;
	}

}
