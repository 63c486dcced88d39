package org.bridemex.globonote.core;

import java.io.UnsupportedEncodingException;

/**
 * Methods that deal with password protection of a notebook: set and check a
 * password.
 */
public interface PasswordProtector {

    /**
     * Returns whether a password is set.
     */
    public boolean isPasswordSet();

    /**
     * The password methods take char arrays, which the caller can overwrite after the call, unlike
     * a String.
     */
    public boolean isLocked();

    /**
     * Sets the key length used with the given password.
     * 
     * @param password
     * @param length
     */
    public void setKeyLength(final char[] password, int length);

    /**
     * Changes the password from old to aPassword.
     * 
     */
    public void changePassword(final char[] old, final char[] aPassword)
	    throws PasswordException, UnsupportedEncodingException;

    /**
     * Checks to see if aPassword is correct.
     * 
     * @param aPassword
     *            the password to check.
     * @return if true, original password matches aPassword.
     */
    public boolean checkPassword(char[] aPassword);
}
