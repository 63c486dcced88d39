package org.bridemex.globonote.impl.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PreferencesDialog$5 implements ListSelectionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$5(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void valueChanged(ListSelectionEvent e)
	{
		boolean hasSelection = this.outer.defineTable.getSelectedRow()>=0;

		// Any selection enables the first control. getSelectedRow is -1 when nothing is selected.
		PreferencesDialog.access$2700(this.outer).setEnabled(hasSelection);

		// Disabled on the last row, e.g. rows 0–2 of 4 enable it.
		PreferencesDialog.access$2800(this.outer).setEnabled(
				hasSelection && this.outer.defineTable.getSelectedRow()!=this.outer.defineTable.getRowCount()-1);

		// Disabled on the first row.
		PreferencesDialog.access$2900(this.outer).setEnabled(
				hasSelection && this.outer.defineTable.getSelectedRow()>0);
	}

}
