/*
 * A label that remembers the repository mode chosen in the preferences dialog and shows it after
 * an asterisk, or shows nothing when no mode is set.
 */
package org.bridemex.globonote.impl.dialog;

import javax.swing.JLabel;

import org.bridemex.globonote.core.RepositoryMode;

/**
 * 選択されたRepositoryの種類を表示するラベル.
 *
 */
final class RepositoryChooser extends JLabel {

    private RepositoryMode group;

    /**
     * Creates a new RepositoryChooser object.
     *
     */
    private RepositoryChooser(GeneralPreferencesDialog preferences) {
    }

    /**
     * Creates a new RepositoryChooser object.
     *
     */
    RepositoryChooser(GeneralPreferencesDialog preferences, byte b) {
        // The byte argument is ignored; both constructors leave the label empty and the mode null.
        this(preferences);
    }

    /**
     *
     * @param group
     */
    final void setGroup(RepositoryMode group) {
        this.group = group;
        if (group == null) {
            this.setText("");
        }
        else {
            this.setText("* " + group.toString());
        }
    }

    /**
     *
     * @return
     */
    final RepositoryMode getGroup() {
        return group;
    }
}
