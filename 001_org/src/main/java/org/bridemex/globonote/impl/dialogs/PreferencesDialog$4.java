package org.bridemex.globonote.impl.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PreferencesDialog$4 implements ListSelectionListener {

	private PreferencesDialog outer;
	
	PreferencesDialog$4(PreferencesDialog outer) {
		this.outer = outer;
	}
	
	@Override public final void valueChanged(ListSelectionEvent e)
	{
		boolean hasSelection = this.outer.socialTable.getSelectedRow()>=0;

		// getSelectedRow is -1 with no selection. Enabled unless the last row is selected, e.g.
		// rows 0–2 of 4.
		PreferencesDialog.access$2400(this.outer).setEnabled(
				hasSelection && this.outer.socialTable.getSelectedRow()!=this.outer.socialTable.getRowCount()-1);

		// Enabled for any selected row but the first.
		PreferencesDialog.access$2500(this.outer).setEnabled(
				hasSelection && this.outer.socialTable.getSelectedRow()>0);
	}

}
