/*
 * Tests PasswordGuard against a NotebookDAO built as a dynamic proxy that only remembers putInfo
 * values and answers getInfo. A first password is set by changing from an empty one, then checked.
 * It is changed with the old password, and the change is refused when the old one is wrong.
 * setKeyLength decides whether the protected notes stay locked.
 */
package org.bridemex.globonote.impl.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.bridemex.globonote.core.PasswordException;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.junit.Test;

/**
 * Setting, checking and changing the password of the protected notes, kept in the notebook's info
 * store.
 */
public class PasswordGuardTest {

	/** A note store that keeps only its info values. */
	private static NotebookDAO infoStore() {
		final Map<Object, Object> info = new HashMap<Object, Object>();
		return (NotebookDAO) Proxy.newProxyInstance(NotebookDAO.class.getClassLoader(),
				new Class<?>[] { NotebookDAO.class }, new InvocationHandler() {
					// Every other method, and putInfo itself, returns null, so only DAO methods
					// with an object return type can be called through this proxy. A primitive
					// return type would fail when null is unboxed.
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("putInfo"))
							info.put(args[0], args[1]);
						return m.getName().equals("getInfo") ? info.get(args[0]) : null;
					}
				});
	}

	@Test
	public void setCheckAndChangePassword() throws Exception {
		PasswordGuard guard = new PasswordGuard(infoStore());
		assertFalse(guard.isPasswordSet());
		// An empty old password is how the first password is set while none exists yet.
		guard.changePassword(new char[0], "secret".toCharArray());
		assertTrue(guard.isPasswordSet());
		assertTrue(guard.checkPassword("secret".toCharArray()));
		assertFalse(guard.checkPassword("wrong".toCharArray()));
		assertFalse(guard.checkPassword(new char[0]));

		guard.changePassword("secret".toCharArray(), "better".toCharArray());
		assertTrue(guard.checkPassword("better".toCharArray()));
		assertFalse(guard.checkPassword("secret".toCharArray()));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		PasswordGuard guard = new PasswordGuard(infoStore());
		guard.changePassword(new char[0], "secret".toCharArray());
		try {
			guard.changePassword("wrong".toCharArray(), "other".toCharArray());
			fail("changed with a wrong password");
		}
		catch (PasswordException e) {
			assertTrue(guard.checkPassword("secret".toCharArray()));
		}
		// protected notes stay locked after a wrong password and open after the right one
		assertTrue(guard.isLocked());
		guard.setKeyLength("wrong".toCharArray(), 5);
		assertTrue(guard.isLocked());
		guard.setKeyLength("secret".toCharArray(), 5);
		assertFalse(guard.isLocked());
	}
}
