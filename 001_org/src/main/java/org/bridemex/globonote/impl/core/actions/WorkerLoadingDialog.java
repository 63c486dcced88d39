/*
 * Document-modal loading dialog bound to one SwingWorker and one note window. It follows the
 * worker's state events: on STARTED it detaches the note window, pins it and shows itself. On DONE
 * it undoes those steps, removes both listeners and disposes itself. Cancelling through onCancel,
 * or closing the note's frame, cancels the worker. If the cancel fails, a DONE state event is
 * fired so the same cleanup still runs.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.impl.dialogs.LoadingDialog;

final class WorkerLoadingDialog extends LoadingDialog
                implements WindowListener, PropertyChangeListener {

	private SwingWorker     worker;
	private NoteWindowController owner;
	private Logger          logger;

	public WorkerLoadingDialog(final NoteWindowController owner, 
			             final SwingWorker worker,
			             final String buttonText,
			             final String tooltipText, 
			             final Logger logger) {
		
		// The listeners registered below are removed only in the DONE branch of propertyChange.
		super(owner.getWindowFrame(), Dialog.ModalityType.DOCUMENT_MODAL);
		
    	this.worker = worker;
    	this.owner = owner;
    	this.logger = logger;
        worker.addPropertyChangeListener(this);
        owner.getWindowFrame().addWindowListener(this);
        
        setTooltipText(tooltipText);
        setButtonText(buttonText);
        pack();
        setLocationRelativeTo(owner.getWindowFrame());
	}
	
	/**
     * Invoked when a property of the worker changes.
     */
    public final void propertyChange(PropertyChangeEvent evt) {
    	
    	logger.trace("Received property change event: " + evt.getPropertyName());
        if ("state".equals(evt.getPropertyName())) {
            if (evt.getNewValue() == SwingWorker.StateValue.STARTED) {
            	// A worker that has already finished when STARTED arrives gets no dialog at all.
            	if (worker.isDone()) {
            		return;
            	}
            	logger.debug("Loading window started.");
            	owner.getNoteWindow().setDetached(true);
            	owner.setPinned(true);
            	// Because the dialog is modal, this call does not return until the dialog is
            	// hidden.
            	setVisible(true);
            	return;
            }
            if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
            	logger.debug("Loading completed.");
            	owner.getNoteWindow().setDetached(false);
            	setVisible(false);
            	owner.setPinned(false);
            	worker.removePropertyChangeListener(this);
            	owner.getWindowFrame().removeWindowListener(this);
            	dispose();
            }
        }
    }
	
	@Override
	protected final void onCancel() {
		boolean cancelled = worker.cancel(true);
		logger.info("Cancelled loading");
		// cancel returns false when the worker cannot be cancelled, for example when it has
		// already completed. Firing DONE by hand sends the dialog through its normal cleanup
		// anyway.
		if (!cancelled) {
			worker.firePropertyChange("state", SwingWorker.StateValue.STARTED, 
					                           SwingWorker.StateValue.DONE);
			logger.warn("Fail to cancel loading.");
		}
	}
	
	public final void windowActivated(WindowEvent w) {}

	/**
	 * Closing the note's frame while loading cancels the worker through the same path as the
	 * dialog.
	 */
	public final void windowClosed(WindowEvent w) {
		onCancel();
	}

	public final void windowClosing(WindowEvent w) {}

	public final void windowDeactivated(WindowEvent w) {}

	public final void windowDeiconified(WindowEvent w) {}

	public final void windowIconified(WindowEvent w) {}

	public final void windowOpened(WindowEvent w) {}
}
