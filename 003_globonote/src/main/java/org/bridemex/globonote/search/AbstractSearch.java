package org.bridemex.globonote.search;

import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.NotebookListener;

/**
 * Subclass of this class maintain the search capability of Globonote
 * application. Subclasses are responsible for creating the index and
 * manage storing at the physical level. Further more the subclasses
 * should listen for notebook changes so that they can create, update or
 * delete the corresponding index promptly.
 */
public abstract class AbstractSearch implements ISearchIndexHandler,
		NotebookListener {

	private final INotebookController nbCtrl;

	/**
	 * Registers this object as a listener and calls _init before the subclass constructor body
	 * runs. Events may arrive from this point on.
	 */
	public AbstractSearch(final INotebookController nbCtrl) {
		this.nbCtrl = nbCtrl;
		nbCtrl.addNotebookListener(this);
		init();
	}

	public void init() {
		_init();
	}

	public abstract SearchHits search(String query, SearchOptions options);

	protected INotebookController getNotebookController() {
		return nbCtrl;
	}

	/**
	 * The subclasses perform its own initialization here
	 */
	protected abstract void _init();
}
