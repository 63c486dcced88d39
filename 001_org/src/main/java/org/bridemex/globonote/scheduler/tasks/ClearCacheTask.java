package org.bridemex.globonote.scheduler.tasks;

import javax.swing.SwingUtilities;

import org.bridemex.globonote.scheduler.Task;
import org.bridemex.globonote.core.INotebookController;

/**
 * Executes {@link INotebookController#clearDateFormatCaches()} on the Swing event
 * dispatch thread.
 * 
 */
public final class ClearCacheTask implements Task {
	private final INotebookController nbController;
	
	public ClearCacheTask(INotebookController nbController) {
		this.nbController = nbController;
	}

	@Override
	public final String getName() {
		return "Clear NoteDescriptor Cache";
	}
	
	@Override
	public final void run() {
		// clearDateFormatCaches runs on the Swing event dispatch thread, not on a scheduler pool
		// thread. run returns right after posting, so a fixed delay counts from the posting, not
		// from clearDateFormatCaches finishing.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public final void run() {
				nbController.clearDateFormatCaches();
			}
		});
	}

}
