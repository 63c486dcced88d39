package org.bridemex.globonote.impl.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PreferencesDialog$3 implements ListSelectionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$3(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void valueChanged(ListSelectionEvent e)
	{
		boolean hasSelection = this.outer.searchTable.getSelectedRow()>=0;

		// The first control needs a selected provider that is not read-only.
		PreferencesDialog.access$2000(this.outer).setEnabled(
				hasSelection &&
				!this.outer.searchTable.getProviderModel().
				getProviderAt(this.outer.searchTable.getSelectedRow()).isReadOnly());

		// Needs a selection that is neither row 0 nor the last row, e.g. rows 1–3 of 5.
		PreferencesDialog.access$2100(this.outer).setEnabled(
				hasSelection && this.outer.searchTable.getSelectedRow()!=this.outer.searchTable.getRowCount()-1 &&
				this.outer.searchTable.getSelectedRow()!=0);

		// Needs row 2 or later, so rows 0 and 1 keep it disabled.
		PreferencesDialog.access$2200(this.outer).setEnabled(
				hasSelection && this.outer.searchTable.getSelectedRow()>1);
	}

}
