package org.bridemex.globonote.core;

/**
 * Response to data changes in groups & note state and make proper display in
 * the active view(s).
 * 
 */
public interface DataChangeListener {
	/**
	 * Called on groups change:
	 * <ul>
	 * <li>ANY group structure change
	 * <li>ANY note added/deleted/updated
	 * <li>other notable change
	 * </ul>
	 */
	public void onDataChanged(DataChangeEvent<?> evt);

	/**
	 * Called when the repository has changed.
	 */
	public void onRepositoryChanged();
}
