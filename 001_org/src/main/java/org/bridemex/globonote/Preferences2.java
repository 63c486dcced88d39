package org.bridemex.globonote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Program settings kept in a property file of the user, apart from the shared preference node:
 * the update check flags, the client id and the manager's ad flag. Changes are written by save().
 */
public final class Preferences2 {
	private static Preferences2 instance;

	private final Properties properties = new Properties();
	private final File file;
	/** Set when update checks are turned on during this run, so the check interval starts over. */
	private boolean resetUpdateCheck;
	/** Set by the -forceversion argument. */
	private boolean updateCheckForced;

	public static synchronized Preferences2 getInstance() {
		if (instance == null)
			instance = new Preferences2(new File(System.getProperty("user.home") + AppPaths.userDirSuffix,
					"preferences.properties"));
		return instance;
	}

	Preferences2(File file) {
		this.file = file;
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		catch (IOException e) {
			// no settings yet
		}
	}

	public String getProperty(String key, String def) {
		return properties.getProperty(key, def);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public boolean getBoolean(String key, boolean def) {
		String v = properties.getProperty(key);
		return v == null ? def : Boolean.parseBoolean(v);
	}

	public void putBoolean(String key, boolean value) {
		if (value && key.equals("General.autoCheckUpdates") && !getBoolean(key, false))
			resetUpdateCheck = true;
		properties.setProperty(key, String.valueOf(value));
	}

	public void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public boolean isResetUpdateCheck() {
		return resetUpdateCheck;
	}

	public boolean isUpdateCheckForced() {
		return updateCheckForced;
	}

	public void setUpdateCheckForced(boolean forced) {
		updateCheckForced = forced;
	}

	public void save() {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, AppPaths.applicationName + " settings");
		}
		catch (IOException e) {
			Logger.getLogger(Preferences2.class).warn("Settings not saved", e);
		}
	}
}
