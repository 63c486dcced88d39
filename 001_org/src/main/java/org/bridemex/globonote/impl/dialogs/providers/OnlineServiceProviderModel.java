package org.bridemex.globonote.impl.dialogs.providers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.dao.OnlineServiceProvider;

/**
 * The providers of one type in the preferences: column 0 turns a provider on or off, columns 1
 * and 2 show its name and description. Remembers whether anything was changed.
 */
public class OnlineServiceProviderModel extends AbstractTableModel {
	private final List<OnlineServiceProvider> providers;
	private boolean changed;

	public OnlineServiceProviderModel(List<OnlineServiceProvider> providers) {
		this.providers = new ArrayList<OnlineServiceProvider>(providers);
	}

	public List<OnlineServiceProvider> getProviders() {
		return providers;
	}

	public OnlineServiceProvider getProvider(int row) {
		return providers.get(row);
	}

	public boolean isChanged() {
		return changed;
	}

	public void addProvider(OnlineServiceProvider provider) {
		providers.add(provider);
		changed = true;
		fireTableRowsInserted(providers.size() - 1, providers.size() - 1);
	}

	public void removeProvider(int row) {
		providers.remove(row);
		changed = true;
		fireTableRowsDeleted(row, row);
	}

	/** Moves the provider at row to target, e.g. 2 to 1 moves it up one place. */
	public void moveProvider(int row, int target) {
		providers.add(target, providers.remove(row));
		changed = true;
		fireTableRowsUpdated(Math.min(row, target), Math.max(row, target));
	}

	/** The provider at row was edited in place. */
	public void providerChanged(int row) {
		changed = true;
		fireTableRowsUpdated(row, row);
	}

	@Override
	public int getRowCount() {
		return providers.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		return Messages.get(new String[] { "GeneralPreferenceDialog.svcEnabledColumn",
				"GeneralPreferenceDialog.svcNameColumn", "GeneralPreferenceDialog.svcDescriptionColumn" }[column]);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? Boolean.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	@Override
	public Object getValueAt(int row, int column) {
		OnlineServiceProvider p = providers.get(row);
		return column == 0 ? Boolean.valueOf(p.isEnabled()) : column == 1 ? p.getName() : p.getDescription();
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		providers.get(row).setEnabled((Boolean) value);
		changed = true;
		fireTableCellUpdated(row, column);
	}
}
