/*
 * Refreshes the dates in all note window titles by queuing
 * NoteWindowController.updateAllTitleDates on the Swing event dispatch thread.
 */
package org.bridemex.globonote.scheduler.tasks;

import javax.swing.SwingUtilities;

import org.bridemex.globonote.scheduler.Task;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * Updates all note windows on the Swing event dispatch thread.
 * 
 */
public final class UpdateWindowsTask implements Task {

	@Override
	public final String getName() {
		// The name is fixed, so JobScheduler rejects a second schedule of this task while the
		// first job is held.
		return "Update Note Windows";
	}

	@Override
	public final void run() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public final void run() {
				NoteWindowController.updateAllTitleDates();
			}
		});
	}

}
