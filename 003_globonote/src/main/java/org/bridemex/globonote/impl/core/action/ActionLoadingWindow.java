/*
 * Shows a document-modal loading window over a note window while a SwingWorker runs, driven by the
 * worker's state events. On STARTED it locks the note window and shows itself. On DONE it unlocks
 * the note window, hides itself, removes both its listeners and disposes itself. Its stop control,
 * and closing the note window, both cancel the worker.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.impl.dialog.LoadingWindow;

class ActionLoadingWindow extends LoadingWindow implements PropertyChangeListener, WindowListener {

	private SwingWorker worker;
	private AbstractNoteWindow noteWindow;
	final Logger logger;

	public ActionLoadingWindow(AbstractNoteWindow noteWindow, SwingWorker worker, String displayText, String tooltipText, Logger logger) {
		super(noteWindow.getWindow(), Dialog.ModalityType.DOCUMENT_MODAL);
		this.worker = worker;
		this.noteWindow = noteWindow;
		this.logger = logger;
		this.worker.addPropertyChangeListener(this);
		noteWindow.getWindow().addWindowListener(this);

		this.setLoadingTooltip(tooltipText);
		this.setLoadingText(displayText);
		this.pack();
		this.setLocationRelativeTo(noteWindow.getWindow());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		logger.trace("Received property change event: " + evt.getPropertyName());
		if ("state".equals(evt.getPropertyName())) {
			if (evt.getNewValue() == SwingWorker.StateValue.STARTED) {
				if (worker.isDone()) {
					return; // just in case - if the thread already finishes at this point
				}
				logger.debug("Loading window started.");
				noteWindow.getShellController().setIgnoreRollUpRequest(true);
				noteWindow.setStatusLock(true);
				// The window is document-modal, so setVisible blocks here until the DONE branch
				// hides it, while events keep being dispatched.
				this.setVisible(true);
			} else if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
				logger.debug("Loading completed.");
				noteWindow.getShellController().setIgnoreRollUpRequest(false);
				this.setVisible(false);
				noteWindow.setStatusLock(false);
				worker.removePropertyChangeListener(this);
				noteWindow.getWindow().removeWindowListener(this);
				this.dispose();
			}
		}
	}

	@Override
	protected void stopAction(ActionEvent evt) {
		// cancel(true) also interrupts the worker's thread. A successful cancel ends in a DONE
		// state event, which tears the window down.
		boolean success = worker.cancel(true);
		logger.info("Cancelled loading");
		if (!success) { // fail to cancel - manually enforce window to "finish" off
			// When cancel returns false, for example because the worker has already completed,
			// this synthetic STARTED-to-DONE event runs the same teardown in propertyChange.
			worker.firePropertyChange("state", SwingWorker.StateValue.STARTED, SwingWorker.StateValue.DONE);
			logger.warn("Fail to cancel loading.");
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
		// Closing the note window cancels the worker, since this loading window belongs to that
		// note window.
		stopAction(null);
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

}
