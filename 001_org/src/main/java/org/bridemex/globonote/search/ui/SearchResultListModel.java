package org.bridemex.globonote.search.ui;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

import org.bridemex.globonote.search.NoteMatch;

/**
 * The {@link AbstractListModel} used to populate the list, see
 * {@link SearchResultCellRenderer}
 */
public final class SearchResultListModel extends AbstractListModel {

	/**
	 * Shared by every model instance when empty. It is never added to, and clearItems never clears
	 * it.
	 */
	private static ArrayList<NoteMatch> EMPTY_LIST = new ArrayList<NoteMatch>(0);
	private List<NoteMatch> items = SearchResultListModel.EMPTY_LIST;
	private WeakReference<List<NoteMatch>> itemsRef;

	/**
	 * Checks by identity whether the given list is the one last passed to setItems. Null matches
	 * after clearItems, after setItems(null), or once that list has been garbage collected.
	 */
	public final boolean referencesList(List<NoteMatch> items) {
		if ((items == null && this.itemsRef == null)
				|| (this.itemsRef != null && this.itemsRef.get() == items)) {
			return true;
		}
		return false;
	}

	public final List<NoteMatch> copyItems() {
		return new ArrayList<NoteMatch>(this.items);
	}

	public final void setItems(List<NoteMatch> items) {
		this.itemsRef = new WeakReference<List<NoteMatch>>(items);
		if (items == null) {
			this.items = SearchResultListModel.EMPTY_LIST;
		} else {
			// A copy is kept, so the caller's list and the model change independently.
			this.items = new ArrayList<NoteMatch>(items);
		}
		super.fireContentsChanged(this, 0, this.items.size());
	}

	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	@Override
	public final int getSize() {
		return this.items.size();
	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	@Override
	public final Object getElementAt(int i) {
		return this.items.get(i);
	}

	public final void clearItems() {
		this.itemsRef = null;
		// Already empty: no event is fired.
		if (this.items == SearchResultListModel.EMPTY_LIST) {
			return;
		}
		// Index of the last row, or -1 when the list is empty, in which case no removal event is
		// fired.
		int size = this.items.size() - 1;
		this.items.clear();
		this.items = SearchResultListModel.EMPTY_LIST;
		if (size >= 0) {
			fireIntervalRemoved(this, 0, size);
		}
	}

	/**
	 * Returns the first row with this id together with its index, or null if no row has it.
	 */
	public final Map.Entry<Integer, NoteMatch> findEntryById(int id) {
		int size = this.items.size();
		for (int idx = 0; idx < size; idx++) {
			NoteMatch match = this.items.get(idx);
			if (match.getDescriptor().getId() == id) {
				return new AbstractMap.SimpleEntry<Integer, NoteMatch>(
						Integer.valueOf(idx), match);
			}
		}
		return null;
	}

	/**
	 * Remove the entry with the given descriptor id
	 * from the list.
	 * 
	 * @param id
	 *            the id to remove
	 * @param removeAll
	 *            removes all versions of the descriptor
	 * @return the index of the item removed or null, if the
	 *         object was not found.
	 */
	public final int[] removeById(int id, boolean removeAll) {
		int size = this.items.size();
		int numRemoved = 0;
		// for removing multiple items - use a more efficient method if performance becomes an issue
		int[] ret = new int[size];
		for (int idx = 0; idx < size; idx++) {
			NoteMatch match = this.items.get(idx);
			if (match.getDescriptor().getId() == id) {
				this.items.remove(idx);
				// One removal event is fired per removed row, using the row's index at the time it
				// was removed.
				super.fireIntervalRemoved(this, idx, idx);
				if (!removeAll) {
					ret = new int[1];
					ret[0] = idx;
					return ret;
				}

				// record the index the item had before the earlier removals
				ret[numRemoved] = idx + numRemoved;
				numRemoved++;
				// The loop steps back because the next row has shifted into this index.
				--idx;
				size = this.items.size();
			}
		}
		if (numRemoved > 0) {
			int[] small = new int[numRemoved];
			System.arraycopy(ret, 0, small, 0, numRemoved);
			ret = small;
		} else {
			// Returns null when no row has the id, and also on an empty list.
			ret = null;
		}
		return ret;
	}

	/**
	 * Remove the elements from the list at the given idx
	 * 
	 * @param idx
	 *            element to remove
	 */
	public final void removeAt(int idx) {
		// The index must be inside the list; otherwise List.remove throws
		// IndexOutOfBoundsException.
		this.items.remove(idx);
		super.fireIntervalRemoved(this, idx, idx);
	}
}
