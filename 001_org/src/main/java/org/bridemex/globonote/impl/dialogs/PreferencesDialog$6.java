package org.bridemex.globonote.impl.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PreferencesDialog$6 implements ListSelectionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$6(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void valueChanged(ListSelectionEvent e)
	{
		boolean hasSelection = this.outer.translateTable.getSelectedRow()>=0;

		// Any selection enables the first control. getSelectedRow is -1 when nothing is selected.
		PreferencesDialog.access$3100(this.outer).setEnabled(hasSelection);

		// Disabled on the last row, e.g. rows 0–2 of 4 enable it.
		PreferencesDialog.access$3200(this.outer).setEnabled(
				hasSelection && this.outer.translateTable.getSelectedRow()!=this.outer.translateTable.getRowCount()-1);

		// Disabled on the first row.
		PreferencesDialog.access$3300(this.outer).setEnabled(
				hasSelection && this.outer.translateTable.getSelectedRow()>0);
	}

}
