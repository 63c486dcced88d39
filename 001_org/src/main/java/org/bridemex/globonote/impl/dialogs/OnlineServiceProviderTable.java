/*
 * Shows the providers of one type in a table. For every type except Social, double-clicking a row
 * opens OnlineServiceProviderDialog to edit that provider, and a read-only provider produces only
 * a beep. Because the dialog is modal, the click handler waits until it closes and then tells the
 * model that the row changed. Columns after the first show their cell text as the tooltip.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.bridemex.globonote.core.dao.OnlineServiceProvider;
import org.bridemex.globonote.impl.dialogs.providers.OnlineServiceProviderModel;

/**
 * Table of providers of one type. Its model must be an OnlineServiceProviderModel, since getProviderModel
 * and the click handler cast to it.
 */
public final class OnlineServiceProviderTable extends JTable {

    private final OnlineServiceProvider.ProviderType providerType;

    public OnlineServiceProviderTable(final OnlineServiceProvider.ProviderType providerType) {
        this.providerType = providerType;

        // Social tables get no mouse listener, so double-clicks on them do nothing.
        if (this.providerType != OnlineServiceProvider.ProviderType.Social)
            this.addMouseListener((new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    if (event.getClickCount() == 2) {
                        Point p = event.getPoint();
                        JTable table = (JTable) event.getSource();
                        int row = table.rowAtPoint(p);
                        OnlineServiceProvider serviceProvider = ((OnlineServiceProviderModel) getModel()).getProvider(row);
                        if (serviceProvider.isReadOnly()) {
                            Toolkit.getDefaultToolkit().beep();
                            return;
                        }
                        // The dialog's parent is the nearest enclosing JDialog. setServiceProvider
                        // blocks while the dialog is open, so providerChanged runs only after it
                        // closes.
                        OnlineServiceProviderDialog dialog = new OnlineServiceProviderDialog((JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, OnlineServiceProviderTable.this));
                        dialog.setServiceProvider(serviceProvider);
                        // The editor changes the provider in place, so the model is told to save it.
                        getProviderModel().providerChanged(row);
                    }
                }
            })
            );
    }

    @Override
    public final String getToolTipText(final MouseEvent event) {
        String tip = null;
        java.awt.Point p = event.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);
        int realColumnIndex = convertColumnIndexToModel(colIndex);

        // Column 0 keeps JTable's default tooltip. For any other column the value is cast straight
        // to String, so those cells must hold Strings; the model index decides which case applies,
        // while getValueAt receives the view column.
        if (realColumnIndex == 0) {
            tip = super.getToolTipText(event);
        } else {
            tip = (String) getValueAt(rowIndex, colIndex);
        }
        return tip;
    }

    public final OnlineServiceProviderModel getProviderModel() {
        return (OnlineServiceProviderModel) super.getModel();
    }

    public final OnlineServiceProvider.ProviderType getProviderType() {
        return this.providerType;
    }

}
