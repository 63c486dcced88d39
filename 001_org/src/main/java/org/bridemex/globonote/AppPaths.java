package org.bridemex.globonote;

import java.io.File;

import org.bridemex.util.Utilities;

/**
 * Folder names and fixed names of the program. Repository folders start with a separator, so
 * they are appended straight to the repository path, e.g. "/home/u" + REPOSITORY_DIR gives
 * "/home/u/.globonote".
 */
public abstract class AppPaths {
	public static final String applicationName = Messages.getString("name");

	/** Name of the folder a repository keeps its data in. */
	public static final String repositoryFileName = ".globonote";
	public static final String userDirSuffix = File.separator + repositoryFileName;

	public static final String REPOSITORY_DIR = userDirSuffix;
	public static final String NOTEBOOK_DIR = REPOSITORY_DIR + File.separator + "data";
	public static final String BACKUP_DIR = REPOSITORY_DIR + File.separator + "backups";
	public static final String TEMPLATES_DIR = REPOSITORY_DIR + File.separator + "templates";
	public static final String EXPORT_DIR = REPOSITORY_DIR + File.separator + "exports";
	public static final String SOUNDS_DIR = REPOSITORY_DIR + File.separator + "sounds";
	public static final String ICONS_DIR = REPOSITORY_DIR + File.separator + "icons";

	/** Below the data path: the note folders, and the folders of deleted notes. */
	public static final String includeFolder = File.separator + "includes";
	public static final String deletedFolder = includeFolder + File.separator + ".deleted";
	/** Below the data path: the user's note preference profiles. */
	public static final String profileSubdirectory = File.separator + "profiles";
	public static final String PROFILES_FOLDER = profileSubdirectory;

	/** The program folder: the class path root or jar folder, else the working directory. */
	public static final String PROGRAM_DIR;
	/** Profiles and sounds shipped with the program. */
	public static final String PROGRAM_PROFILES_DIRECTORY;
	public static final String profileDirectory;
	public static final String SOUND_DIR;
	public static final String soundDir;

	/** The kind of change a DataChangeEvent reports. */
	public static enum Type {
		UNDELETE, DELETE, ADD, UPDATE_STATUS, UPDATE_CONTENT, UPDATE_ALARM
	}

	static {
		String progPath = Utilities.getResourcePath("/org/bridemex/globonote/AppPaths.class");
		PROGRAM_DIR = progPath != null ? progPath : System.getProperty("user.dir");
		PROGRAM_PROFILES_DIRECTORY = PROGRAM_DIR + File.separator + "data" + File.separator + "profiles";
		profileDirectory = PROGRAM_PROFILES_DIRECTORY;
		SOUND_DIR = PROGRAM_DIR + File.separator + "data" + File.separator + "sounds";
		soundDir = SOUND_DIR;
	}
}
