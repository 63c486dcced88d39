/*
 * Keeps the date format sample in step with the format combo box. Each newly selected pattern is
 * applied to the shared dateFormatter and used to format the time the dialog was opened.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.bridemex.globonote.Messages;

/**
 * 日付書式の選択に応じてサンプル表示を更新するリスナ.
 *
 */
final class InsertFormatItemListener implements ItemListener {

    private GeneralPreferencesDialog preferences;

    /**
     * Creates a new InsertFormatItemListener object.
     *
     */
    InsertFormatItemListener(GeneralPreferencesDialog preferences) {
        this.preferences = preferences;
    }

    /**
     * @param e
     */
    public final void itemStateChanged(ItemEvent e) {
        // Only SELECTED events are handled; the paired DESELECTED event for the previous item is
        // ignored.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            String option = (String) preferences.insertFormatCombo.getSelectedItem();
            try {
                preferences.dateFormatter.applyPattern(option);
            }
            catch (IllegalArgumentException ex) {
                // An invalid pattern is passed to the preferences dialog's handler, and an error
                // text is shown instead of a sample.
                GeneralPreferencesDialog.handleInvalidPattern(preferences, e);
                preferences.getInsertSampleField()
                           .setText(
                        Messages.getString("GeneralPreferenceDialog.invalidPatternMessage"));

                return;
            }
            // A negative index means the pattern was typed rather than picked, so once it has
            // parsed it is added as an item.
            if (preferences.insertFormatCombo.getSelectedIndex() < 0) {
                preferences.insertFormatCombo.addItem(option);
            }
            preferences.getInsertSampleField().setText(preferences.dateFormatter.format(
                    preferences.openedAt));
        }
    }
}
