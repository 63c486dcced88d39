package org.bridemex.globonote.impl.core;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.codec.digest.DigestUtils;
import org.bridemex.globonote.core.PasswordException;
import org.bridemex.globonote.core.PasswordProtector;
import org.bridemex.globonote.core.dao.NotebookDAO;

final class PasswordGuard implements PasswordProtector {
	private final NotebookDAO notebookDao;
	private boolean unlocked = true;
	// the timer will be alive only for as long the notebook is unprotected
	private Timer relockTimer;
	private ReentrantLock lock;

	public PasswordGuard(NotebookDAO dao) {
		this.notebookDao = dao;
		lock = new ReentrantLock();
	}

	/*
	 * (non-Javadoc)
	 * @see org.bridemex.globonote.core.PasswordProtector#isPasswordSet()
	 */
	@Override
	public final boolean isPasswordSet() {
		return notebookDao.getInfo("notePassword") != null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.bridemex.globonote.core.PasswordProtector#changePassword(char[], char[])
	 */
	@Override
	public final void changePassword(char[] oldPassword, char[] newPassword) throws PasswordException, UnsupportedEncodingException {
		if (!checkPassword(oldPassword))
			throw new PasswordException();

		// Calculate the digest value
		byte[] newDigest = new String(newPassword).getBytes("UTF-8");
		String cpwd = DigestUtils.sha256Hex(newDigest);
		notebookDao.putInfo("notePassword", cpwd);
	}

	/*
	 * (non-Javadoc)
	 * @see org.bridemex.globonote.core.PasswordProtector#checkPassword(char[])
	 */
	@Override
	public final boolean checkPassword(char[] pwd) {
		String cpwd = notebookDao.getInfo("notePassword");
		if (cpwd == null) {
			if (pwd.length <= 0)
				return true;
		}
		else {
			try {
				// Calculate the digest value
				byte[] givenDigest = new String(pwd).getBytes("UTF-8");
				String pwdHex = DigestUtils.sha256Hex(givenDigest);
				if (cpwd.equals(pwdHex))
					return true;
			}
			catch (UnsupportedEncodingException e) {
				// treated as a wrong password
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.bridemex.globonote.core.PasswordProtector#isLocked()
	 */
	@Override
	public final boolean isLocked() {
		return unlocked;
	}

	/*
	 * (non-Javadoc)
	 * @see org.bridemex.globonote.core.PasswordProtector#setKeyLength(char[], int)
	 */
	@Override
	public final void setKeyLength(char[] password, int length) {
		if (!checkPassword(password))
			return;

		// password accepted: clear the flag until the timer sets it again
		unlocked = false;

		lock.lock();
		try {
			// make sure there is only one timer.
			if (relockTimer != null)
				return;// already set!
			relockTimer = new Timer("ForgetProtectedNotePasswordTimer");
		}
		finally {
			lock.unlock();
		}

		relockTimer.schedule(new TimerTask() {

			@Override
			public final void run() {
				unlocked = true;
				lock.lock();
				try {
					// close timer
					relockTimer.cancel();
					relockTimer = null;
				}
				finally {
					lock.unlock();
				}
			}
		}, 5 * 60000);
	}
}
