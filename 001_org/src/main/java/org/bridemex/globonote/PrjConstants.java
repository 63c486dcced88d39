package org.bridemex.globonote;

/**
 * Names shown to the user.
 */
public abstract class PrjConstants {
	public static final String PROGNAME = AppPaths.applicationName;
}
