/*
 * Lets the user pick the highlight color with the standard color chooser. The chooser starts from
 * the color the preferences dialog currently holds, and the choice is written back to it.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import org.bridemex.globonote.Messages;

/**
 * ハイライト選択ボタンリスナ.
 *
 */
final class HighlightColorListener implements ActionListener {

    private GeneralPreferencesDialog preferences;

    /**
     * Creates a new HighlightColorListener object.
     *
     * @param preferences
     */
    HighlightColorListener(GeneralPreferencesDialog preferences) {
        this.preferences = preferences;
    }

    /**
     * カラーチューザーを使用して色を変更する.
     *
     * @param e
     */
    public final void actionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(preferences.getDialog(),
                Messages.getString("GeneralPreferenceDialog.highlightedColorTitle"),
                preferences.getHighlightColor().getColor());
        // showDialog returns null when the chooser is cancelled or closed, so the old color is
        // kept.
        if (c != null) {
            preferences.getHighlightColor().setColor(c);
        }
    }
}
