/*
 * Makes the given message window visible; CheckUpdatesTask queues it on the Swing event dispatch
 * thread.
 */
package org.bridemex.globonote.scheduler.tasks;

import org.bridemex.globonote.impl.dialogs.MessageWindow;

final class ShowDialogRunnable implements Runnable {
	private MessageWindow dialog;

	ShowDialogRunnable(CheckUpdatesTask updatesTask, MessageWindow d) {
		this.dialog = d;
	}

	@Override
	public final void run() {
		dialog.setVisible(true);
	}
}
