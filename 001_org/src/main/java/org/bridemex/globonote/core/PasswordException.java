/*
 * Checked exception that PasswordProtector.changePassword declares; it carries no message or
 * cause.
 */
package org.bridemex.globonote.core;

public final class PasswordException extends Exception {
}
