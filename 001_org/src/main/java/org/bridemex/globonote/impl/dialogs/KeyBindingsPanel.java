/*
 * Builds a Swing panel that lists the application's key bindings, lets the user filter them,
 * select one, press a new key combination or remove or restore it, and then writes the changes
 * through KeyBindingManager and a Preferences node. loadBindings wraps every global and note
 * action in a KeyBinding held in two lists, and the table model is pointed at one of them
 * depending on the scope combo, so edits made to a KeyBinding through the key field or buttons
 * show in the table after refreshSelectedRow. A TableRowSorter with a KeyFilter hides rows that do
 * not match the filter text, so view rows are converted to model rows before each lookup. Nothing
 * is persisted until saveSettings is called, which compares each binding with the saved key
 * stroke, writes only those that differ, and stores the global hotkey checkbox.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.AppAction;
import org.bridemex.globonote.core.action.GlobalAction;
import org.bridemex.globonote.core.action.KeyBindingManager;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.util.Formats;
import org.bridemex.globonote.util.NoteUtils;

/**
 *
 * Panel to view and edit keyboard bindings.
 */
public final class KeyBindingsPanel extends JPanel {
    
    /**
     * Components are created lazily by their getters and cached in these fields; the constructor's
     * layout code creates them in the order it calls the getters.
     */
    private JLabel scopeLabel;
    private JComboBox scopeCombo;
    private JScrollPane tableScroll;
    private JTable table;
    private JLabel actionLabel;
    private JTextField actionNameField;
    private JLabel descriptionLabel;
    private JLabel keyBindingLabel;
    private JTextField keyField;
    private JPanel buttonPanel;
    private JButton removeButton;
    private JButton restoreButton;
    private JCheckBox globalKeyCheckBox;

    /**
     * Both lists are built once by loadBindings and hold the KeyBinding objects the table shows;
     * the table model is given one of these very lists, not a copy, so in-place changes to a
     * binding are what saveSettings later persists.
     */
    private ArrayList<KeyBinding> globalBindings;
    private ArrayList<KeyBinding> noteBindings;

    private JLabel filterLabel;
    private JTextField filterField;
    private JLabel warningLabel;
    private JTextField descriptionField;
    /**
     * Created together with the table in getTable and updated by the filter field's document
     * listener.
     */
    private TableRowSorter<KeyBindingTableModel> sorter;

    /**
     * Used only for the global hotkey flag, read in getGlobalKeyCheckBox and written in
     * saveSettings under the same key.
     */
    private final Preferences preferences;

    /**
     * Creates a new <code>KeyBindingsPanel</code>.
     */
    public KeyBindingsPanel(Preferences preferences) {
        this.preferences = preferences;
        // Three columns: labels, a stretching middle column for fields, and a right column holding
        // the button panel on the key row; row 2 has the only nonzero row weight, so the table
        // takes all extra height.
        final GridBagLayout gbl_keysPanel = new GridBagLayout();
        gbl_keysPanel.columnWeights = new double[]{0.0, 1.0, 0.0};
        gbl_keysPanel.rowWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        setLayout(gbl_keysPanel);

        final GridBagConstraints gbc_scopeLabel = new GridBagConstraints();
        gbc_scopeLabel.insets = new Insets(0, 0, 5, 5);
        gbc_scopeLabel.anchor = GridBagConstraints.WEST;
        gbc_scopeLabel.gridx = 0;
        gbc_scopeLabel.gridy = 0;
        add(getScopeLabel(), gbc_scopeLabel);

        final GridBagConstraints gbc_scopeCombo = new GridBagConstraints();
        gbc_scopeCombo.gridwidth = 2;
        gbc_scopeCombo.insets = new Insets(0, 0, 5, 0);
        gbc_scopeCombo.fill = GridBagConstraints.HORIZONTAL;
        gbc_scopeCombo.gridx = 1;
        gbc_scopeCombo.gridy = 0;
        add(getScopeCombo(), gbc_scopeCombo);

        final GridBagConstraints gbc_filterLabel = new GridBagConstraints();
        gbc_filterLabel.anchor = GridBagConstraints.WEST;
        gbc_filterLabel.insets = new Insets(0, 0, 5, 5);
        gbc_filterLabel.gridx = 0;
        gbc_filterLabel.gridy = 1;
        add(getFilterLabel(), gbc_filterLabel);

        final GridBagConstraints gbc_filterField = new GridBagConstraints();
        gbc_filterField.gridwidth = 2;
        gbc_filterField.insets = new Insets(0, 0, 5, 0);
        gbc_filterField.fill = GridBagConstraints.HORIZONTAL;
        gbc_filterField.gridx = 1;
        gbc_filterField.gridy = 1;
        add(getFilterField(), gbc_filterField);

        final GridBagConstraints gbc_tableScroll = new GridBagConstraints();
        gbc_tableScroll.weightx = 1.0;
        gbc_tableScroll.insets = new Insets(0, 0, 5, 0);
        gbc_tableScroll.gridwidth = 3;
        gbc_tableScroll.fill = GridBagConstraints.BOTH;
        gbc_tableScroll.gridx = 0;
        gbc_tableScroll.gridy = 2;
        add(getTableScroll(), gbc_tableScroll);

        final GridBagConstraints gbc_actionLabel = new GridBagConstraints();
        gbc_actionLabel.anchor = GridBagConstraints.WEST;
        gbc_actionLabel.insets = new Insets(0, 0, 5, 5);
        gbc_actionLabel.gridx = 0;
        gbc_actionLabel.gridy = 3;
        add(getActionLabel(), gbc_actionLabel);

        final GridBagConstraints gbc_actionNameField = new GridBagConstraints();
        gbc_actionNameField.gridwidth = 2;
        gbc_actionNameField.insets = new Insets(0, 0, 5, 0);
        gbc_actionNameField.fill = GridBagConstraints.HORIZONTAL;
        gbc_actionNameField.gridx = 1;
        gbc_actionNameField.gridy = 3;
        add(getActionNameField(), gbc_actionNameField);

        final GridBagConstraints gbc_descriptionLabel = new GridBagConstraints();
        gbc_descriptionLabel.anchor = GridBagConstraints.EAST;
        gbc_descriptionLabel.insets = new Insets(0, 0, 5, 5);
        gbc_descriptionLabel.gridx = 0;
        gbc_descriptionLabel.gridy = 4;
        add(getDescriptionLabel(), gbc_descriptionLabel);

        final GridBagConstraints gbc_descriptionField = new GridBagConstraints();
        gbc_descriptionField.gridwidth = 2;
        gbc_descriptionField.insets = new Insets(0, 0, 5, 0);
        gbc_descriptionField.fill = GridBagConstraints.HORIZONTAL;
        gbc_descriptionField.gridx = 1;
        gbc_descriptionField.gridy = 4;
        add(getDescriptionField(), gbc_descriptionField);

        final GridBagConstraints gbc_keyBindingLabel = new GridBagConstraints();
        gbc_keyBindingLabel.fill = GridBagConstraints.VERTICAL;
        gbc_keyBindingLabel.anchor = GridBagConstraints.WEST;
        gbc_keyBindingLabel.insets = new Insets(0, 0, 5, 5);
        gbc_keyBindingLabel.gridx = 0;
        gbc_keyBindingLabel.gridy = 5;
        add(getKeyBindingLabel(), gbc_keyBindingLabel);

        final GridBagConstraints gbc_keyField = new GridBagConstraints();
        gbc_keyField.weightx = 1.0;
        gbc_keyField.insets = new Insets(0, 0, 5, 5);
        gbc_keyField.fill = GridBagConstraints.BOTH;
        gbc_keyField.gridx = 1;
        gbc_keyField.gridy = 5;
        add(getKeyField(), gbc_keyField);

        final GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
        gbc_buttonPanel.insets = new Insets(0, 0, 5, 0);
        gbc_buttonPanel.fill = GridBagConstraints.BOTH;
        gbc_buttonPanel.gridx = 2;
        gbc_buttonPanel.gridy = 5;
        add(getButtonPanel(), gbc_buttonPanel);

        // The warning label sits in row 7, below the checkbox in row 6, though it is added first;
        // grid positions, not add order, decide placement.
        final GridBagConstraints gbc_warningLabel = new GridBagConstraints();
        gbc_warningLabel.anchor = GridBagConstraints.WEST;
        gbc_warningLabel.gridwidth = 3;
        gbc_warningLabel.gridx = 0;
        gbc_warningLabel.gridy = 7;
        add(getWarningLabel(), gbc_warningLabel);

        final GridBagConstraints gbc_globalKeyCheckBox = new GridBagConstraints();
        gbc_globalKeyCheckBox.insets = new Insets(0, 0, 5, 0);
        gbc_globalKeyCheckBox.anchor = GridBagConstraints.NORTHWEST;
        gbc_globalKeyCheckBox.gridwidth = 3;
        gbc_globalKeyCheckBox.gridx = 0;
        gbc_globalKeyCheckBox.gridy = 6;
        add(getGlobalKeyCheckBox(), gbc_globalKeyCheckBox);

        // Runs after all components exist; it installs the global list into the table model,
        // matching the combo's first item, which JComboBox selects when it is added to an empty
        // combo.
        loadBindings();
    }

    /**
     * Load key bindings, combine with saved key strokes.
     */
    private void loadBindings() {

        // first load global keys
        final List<GlobalAction> globalActions = KeyBindingManager.getGlobalActions();
        // Only these global actions get their label from the GeneralPreferenceDialog.keys prefix;
        // for example hideAllNote reads GeneralPreferenceDialog.keys.hideAllNoteLabel, replacing
        // the label the KeyBinding constructor looked up.
        final List<String> operationKeys = Arrays.asList("hideAllNote", "showAllNote", "selectShowGroup", "selectHideGroup");
        globalBindings = new ArrayList<KeyBinding>(globalActions.size());

        for (final GlobalAction action : globalActions) {
            final String actionName = (String)action.getValue("Name");
            final KeyBinding b = new KeyBinding(action);
            if (operationKeys.contains(actionName)) {
                b.label = Messages.getString("GeneralPreferenceDialog.keys." + actionName + "Label");
            }
            globalBindings.add(b);
        }

        ((KeyBindingTableModel)getTable().getModel()).setBindings(globalBindings);

        // then load note scoped keys
        final List<NoteAction> noteActions = KeyBindingManager.getNoteActions();
        // The note list is built but not shown here; the scope combo listener swaps it into the
        // model when the second item is chosen.
        noteBindings = new ArrayList<KeyBinding>(noteActions.size());
        // Same label override as above for these note actions, e.g. insertImage uses
        // GeneralPreferenceDialog.keys.insertImageLabel.
        final List<String> formatKeys = Arrays.asList("changeNoteFont", "insertDate", "insertImage",
                "alignCenter", "alignLeft", "alignRight", "alignJustify", "insertChecklist");

        for (final NoteAction action : noteActions) {
            final String actionName = (String)action.getValue("Name");
            final KeyBinding b = new KeyBinding(action);
            if (formatKeys.contains(actionName)) {
                b.label = Messages.getString("GeneralPreferenceDialog.keys." + actionName + "Label");
            }
            noteBindings.add(b);
        }
    }

    /**
     * Saves all key bindings to the KeyBindingManager.
     */
    public final void saveSettings() {
        // Global and note bindings are saved in one pass; the combined list is a fresh ArrayList,
        // so the panel's own lists are not altered.
        final List<KeyBinding> allBindings = new ArrayList<KeyBindingsPanel.KeyBinding>(globalBindings);
        allBindings.addAll(noteBindings);

        for (final KeyBinding b : allBindings) {
            final KeyStroke current = KeyBindingManager.getSavedKeyStroke(b.action);

            // Writes only when the panel's stroke differs from the saved one: a binding cleared to
            // null over a saved stroke is saved as null, and a non-null stroke is saved when it is
            // not equal to the saved value. When both are null no write occurs.
            if ((b.getKeyStroke() == null && current != null)
                    || (b.getKeyStroke() != null && !b.getKeyStroke().equals(current))) {
                KeyBindingManager.saveKeyStroke(b.action, b.getKeyStroke());
            }
        }
        // The hotkey flag is stored on every save, whether or not the checkbox changed.
        preferences.putBoolean("General.useGlobalHotkey", getGlobalKeyCheckBox().isSelected());
    }

    /**
     * Gets the selected key binding, may be null if no keybinding is selected
     */
    public final KeyBinding getSelectedBinding() {
        // getSelectedRow reports a view index; with a filter active, view row 0 can be model row
        // 5, so it must be converted before indexing the model's list.
        final int selectedIndex = getTable().getSelectedRow();
        if (selectedIndex < 0) {
            return null;
        }
        final int modelIndex = getTable().convertRowIndexToModel(selectedIndex);
        final KeyBindingTableModel model = (KeyBindingTableModel)getTable().getModel();
        return model.getBinding(modelIndex);
    }

    /**
     * Causes a refresh of the selected key binding in the UI.
     */
    public final void refreshSelectedRow() {
        // Fires an update for just the selected model row, so its label, key text and user marker
        // are redrawn after a KeyBinding was changed in place; it expects a row to be selected, as
        // in the key field and button handlers that call it.
        final int selectedIndex = getTable().getSelectedRow();
        final int modelIndex = getTable().convertRowIndexToModel(selectedIndex);
        final KeyBindingTableModel model = (KeyBindingTableModel)getTable().getModel();
        model.fireTableRowsUpdated(modelIndex, modelIndex);
    }

    /**
     * Inner table model used in Globonote.
     */
    static final class KeyBindingTableModel extends AbstractTableModel {

        /**
         * Resolved once when the class loads; the column count comes from this array, so adding a
         * column here needs a matching case in getValueAt.
         */
        private static final String[] columnNames = {
            Messages.getString("GeneralPreferenceDialog.keys.table.action"),
            Messages.getString("GeneralPreferenceDialog.keys.table.keyBinding"),
            Messages.getString("GeneralPreferenceDialog.keys.table.user")
        };

        private List<KeyBinding> bindings = new ArrayList<KeyBindingsPanel.KeyBinding>();

        /**
         * Private, so only KeyBindingsPanel creates the model, which it does once in getTable.
         */
        private KeyBindingTableModel() {
        }

        @Override
        public final String getColumnName(final int column) {
            return columnNames[column];
        }

        @Override
        public final int getRowCount() {
            return bindings.size();
        }

        @Override
        public final int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public final Object getValueAt(final int rowIndex, final int columnIndex) {
            // Column 2 shows the user indicator text only for bindings marked user defined; any
            // other column index yields an empty string.
            final KeyBinding b = bindings.get(rowIndex);
            switch (columnIndex) {
            case 0:
                return b.getLabel();
            case 1:
                return b.getDisplayText();
            case 2:
                return b.isUserDefined() ? Messages.getString("GeneralPreferenceDialog.keys.table.userIndicator") : "";

            default:
                return "";
            }
        }

        /**
         * No cell is editable; key strokes change only through the key field and the remove and
         * restore buttons.
         */
        public final boolean isCellEditable(final int rowIndex, final int columnIndex) {
            return false;
        }

        /**
         * Sets the list of key bindings in this model.
         */
        public final void setBindings(final List<KeyBinding> bindings) {
            // Keeps the given list itself rather than a copy, so later changes to its bindings are
            // visible to the table, and the data-changed event makes the sorter and table rebuild
            // all rows.
            this.bindings = bindings;
            fireTableDataChanged();
        }

        /**
         * Gets the <code>KeyBinding</code> from its model row index.
         */
        public final KeyBinding getBinding(final int rowIndex) {
            return bindings.get(rowIndex);
        }
    }

    /**
     * Row filter built anew from the filter field text on each document change; a row passes when
     * every space-separated word appears, case-insensitively, somewhere in its label, description
     * or key text.
     */
    static final class KeyFilter extends RowFilter<KeyBindingTableModel, Object> {

        private String text;

        public KeyFilter(final String text) {
            // Lowercased once here, and the row text is lowercased in include, so matching ignores
            // case.
            this.text = text.toLowerCase();
        }

        @Override
        public final boolean include(final Entry<? extends KeyBindingTableModel, ? extends Object> entry) {

            // Blank or whitespace-only text shows every row.
            if (text.trim().isEmpty()) {
                return true;
            }

            // TableRowSorter passes the model row index as the entry identifier, so it indexes the
            // model's list directly.
            final int row = (Integer) entry.getIdentifier();
            final KeyBinding b = entry.getModel().getBinding(row);
            // Splitting on single spaces means two spaces in a row give an empty word, which every
            // row contains, so extra spaces do not narrow the result; trailing spaces give no
            // extra words.
            final String[] filters = text.split(" ");

            // Each field is followed by a space, so a word without spaces can only match inside
            // one field, while different words may match different fields: the filter "insert
            // date" keeps a row whose label holds "insert" and whose description holds "date".
            String combined = "";
            if (!NoteUtils.isEmpty(b.getLabel())) {
                combined += b.getLabel().toLowerCase() + " ";
            }
            if (!NoteUtils.isEmpty(b.getDescription())) {
                combined += b.getDescription().toLowerCase() + " ";
            }
            if (!NoteUtils.isEmpty(b.getDisplayText())) {
                combined += b.getDisplayText().toLowerCase() + " ";
            }

            for (final String filter : filters) {
                if (!combined.contains(filter)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Inner class used in Key bindings panel.
     *
     */
    static final class KeyBinding {
        /**
         * Conflict checks compare this by identity, and saveSettings writes the stroke for it.
         */
        private final AppAction action;
        /**
         * Starts from Messages.findString in the constructor and may be replaced directly by
         * loadBindings.
         */
        private String label;
        private String description;
        /**
         * Drives the user indicator column; the key field and buttons set it, and the constructor
         * starts it from whether a stroke was saved.
         */
        private boolean userDefined;
        private KeyStroke keyStroke;
        /**
         * Kept in step with keyStroke by setKeyStroke; read by the table, the key field and
         * KeyFilter.
         */
        private String displayText;

        public KeyBinding(final AppAction action) {
            this.action = action;
            // setKeyStroke is used rather than assigning the field so displayText is filled in
            // too.
            setKeyStroke(KeyBindingManager.getSavedKeyStroke(action));
            this.userDefined = KeyBindingManager.hasSavedKeyStroke(action);
            // The action's Name value keys both the tooltip used as description and the label
            // lookup, e.g. a Name of insertDate looks up insertDateLabel.
            final String actionName = (String) action.getValue("Name");
            description = KeyBindingManager.getTooltip(actionName);
            label = Messages.findString(actionName + "Label");
        }

        final String getDisplayText() {
            return displayText;
        }

        public final String getLabel() {
            return label;
        }

        public final String getDescription() {
            return description;
        }

        public final boolean isUserDefined() {
            return userDefined;
        }

        public final void setUserDefined(final boolean userDefined) {
            this.userDefined = userDefined;
        }

        public final KeyStroke getKeyStroke() {
            return keyStroke;
        }

        public final void setKeyStroke(final KeyStroke keyStroke) {
            this.keyStroke = keyStroke;
            // A null stroke means unbound and shows as an empty cell.
            if (keyStroke == null) {
                displayText = "";
            } else {
                displayText = Formats.describeKeyStroke(keyStroke);
            }
        }
    }

    /**
     * Creates the UI label for the scope combo box.
     */
    private JLabel getScopeLabel() {
        if (scopeLabel == null) {
            scopeLabel = new JLabel(Messages.getString("GeneralPreferenceDialog.keys.scope"));
        }
        return scopeLabel;
    }

    /**
     * Creates the combo box that displays key binding scope.
     */
    private JComboBox getScopeCombo() {
        if (scopeCombo == null) {
            // Item order matters: index 0 selects the global list and index 1 the note list, both
            // in this listener and in the table selection listener.
            scopeCombo = new JComboBox();
            scopeCombo.addItem(Messages.getString("GeneralPreferenceDialog.keys.globalScope"));
            scopeCombo.addItem(Messages.getString("GeneralPreferenceDialog.keys.noteScope"));

            scopeCombo.addItemListener(new ItemListener() {

                @Override
                public final void itemStateChanged(final ItemEvent e) {
                    // Changing the selection fires a DESELECTED event for the old item and a
                    // SELECTED one for the new; only the latter swaps the list, so the model is
                    // reset once per change.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        switch (scopeCombo.getSelectedIndex()) {
                        case 0:
                            ((KeyBindingTableModel)getTable().getModel()).setBindings(globalBindings);
                            break;

                        case 1:
                            ((KeyBindingTableModel)getTable().getModel()).setBindings(noteBindings);
                            break;

                        default:
                            ((KeyBindingTableModel)getTable().getModel()).setBindings(new ArrayList<KeyBinding>());
                            break;
                        }
                    }
                }
            });
        }
        return scopeCombo;
    }

    /**
     * Creates a scroll panel for the table view.
     */
    private JScrollPane getTableScroll() {
        if (tableScroll == null) {
            tableScroll = new JScrollPane();
            // A small preferred size lets the grid's weighted table row decide the real size.
            tableScroll.setPreferredSize(new Dimension(2, 80));
            tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            tableScroll.setViewportView(getTable());
        }
        return tableScroll;
    }

    /**
     * Creates the main table view panel.
     */
    private JTable getTable() {
        if (table == null) {
            table = new JTable();
            // Single selection, because the key field, buttons and getSelectedBinding each work on
            // one row.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            table.setModel(new KeyBindingTableModel());
            // The sorter is bound to the model created on the line above, and is the one the
            // filter field later updates.
            sorter = new TableRowSorter<KeyBindingTableModel>((KeyBindingTableModel)table.getModel());
            table.setRowSorter(sorter);

            // Starting widths for the action, key and user columns.
            table.getColumnModel().getColumn(0).setPreferredWidth(200);
            table.getColumnModel().getColumn(1).setPreferredWidth(150);
            table.getColumnModel().getColumn(2).setPreferredWidth(38);

            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public final void valueChanged(final ListSelectionEvent e) {

                    // A negative index means no row is selected; the detail fields are cleared and
                    // the key field and buttons are disabled.
                    final int selectedIndex = table.getSelectedRow();
                    if (selectedIndex < 0) {
                        getActionNameField().setText("");
                        getDescriptionField().setText("");
                        getKeyField().setText("");
                        getKeyField().setEditable(false);
                        getRemoveButton().setEnabled(false);
                        getRestoreButton().setEnabled(false);
                    } else {

                        final int modelIndex = table.convertRowIndexToModel(selectedIndex);

                        // Reads the same list the model currently holds, chosen by the scope
                        // index, so the converted model index lines up with it.
                        final List<KeyBinding> saved = (getScopeCombo().getSelectedIndex() == 0) ? globalBindings : noteBindings;
                        final KeyBinding b = saved.get(modelIndex);

                        getActionNameField().setText(b.getLabel());
                        getDescriptionField().setText(b.getDescription());
                        getKeyField().setText(b.getDisplayText());
                        getKeyField().setEditable(true);

                        // Skips moving focus while the user is typing in the filter, since
                        // filtering can change the selection and would otherwise pull focus away
                        // mid-word.
                        if (!getFilterField().isFocusOwner()) {
                            // focus on the key field so user can edit
                            getKeyField().requestFocus();
                        }
                        getRemoveButton().setEnabled(true);
                        getRestoreButton().setEnabled(true);
                    }
                    // Any warning from an earlier key press or restore belongs to the old row, so
                    // it is reset to a single space on each selection change.
                    getWarningLabel().setText(" ");
                }
            });
        }
        return table;
    }

    /**
     * Creates the UI label for the filter text field.
     */
    private JLabel getFilterLabel() {
        if (filterLabel == null) {
            filterLabel = new JLabel(Messages.getString("GeneralPreferenceDialog.keys.filter"));
        }
        return filterLabel;
    }

    /**
     * Creates the UI label for the action text field.
     */
    private JLabel getActionLabel() {
        if (actionLabel == null) {
            actionLabel = new JLabel(Messages.getString("GeneralPreferenceDialog.keys.action"));
        }
        return actionLabel;
    }

    /**
     * Creates a text field that shows the action name for the selected key binding.
     */
    private JTextField getActionNameField() {
        if (actionNameField == null) {
            actionNameField = new JTextField();
            actionNameField.setEditable(false);
        }
        return actionNameField;
    }

    /**
     * Creates the UI label for the description text field.
     */
    private JLabel getDescriptionLabel() {
        if (descriptionLabel == null) {
            descriptionLabel = new JLabel(Messages.getString("GeneralPreferenceDialog.keys.description"));
        }
        return descriptionLabel;
    }

    /**
     * Creates a text field that shows the description for the selected key binding.
     */
    private JTextField getDescriptionField() {
        if (descriptionField == null) {
            descriptionField = new JTextField();
            descriptionField.setEditable(false);
            descriptionField.setColumns(10);
        }
        return descriptionField;
    }

    /**
     * Creates the UI label for the key binding text field.
     */
    private JLabel getKeyBindingLabel() {
        if (keyBindingLabel == null) {
            keyBindingLabel = new JLabel(Messages.getString("GeneralPreferenceDialog.keys.keyBinding"));
        }
        return keyBindingLabel;
    }

    /**
     * Creates a text field in which keys can be typed.
     */
    private JTextField getKeyField() {
        if (keyField == null) {
            keyField = new JTextField();
            // Not editable until a row is selected; even when editable, typed characters never
            // enter the text because the listener consumes every key event and sets the text
            // itself.
            keyField.setEditable(false);

            keyField.addKeyListener(new KeyAdapter() {

                // Pressing one of these alone is not a binding; the handler waits for a
                // non-modifier key pressed while they are held.
                private final List<Integer> modifierKeyCodes =
                    Arrays.asList(KeyEvent.VK_ALT_GRAPH, KeyEvent.VK_ALT, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT, KeyEvent.VK_META);

                /* (non-Javadoc)
                 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
                 */
                @Override
                public final void keyPressed(final KeyEvent e) {
                    // Consumed first so the field's own key handling does not insert or delete
                    // text.
                    e.consume();
                    if (modifierKeyCodes.contains(e.getKeyCode())) {
                        keyField.setText("");
                        getWarningLabel().setText(" ");
                        return;
                    }

                    // Without a selected row there is nothing to bind; the field text is left as
                    // it was.
                    final KeyBinding selectedBinding = getSelectedBinding();
                    if (selectedBinding == null) {
                        // nothing selected to bind the key to
                        return;
                    }

                    // Built from the pressed event, so it carries the key code and the modifiers
                    // held, such as Ctrl with S; the text shows the combination even if it is then
                    // rejected as a conflict.
                    final KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(e);
                    keyField.setText(Formats.describeKeyStroke(keyStroke));

                    // Looks for another action in either scope that already uses this stroke; the
                    // identity test on action lets the selected action re-enter its own stroke
                    // without a warning. Note bindings are checked first, global ones only if no
                    // conflict was found.
                    boolean ok = true;

                    // check doesn't exist in note bindings
                    for (final KeyBinding b : noteBindings) {
                        if (b.action != selectedBinding.action && b.getKeyStroke() != null && b.getKeyStroke().equals(keyStroke)) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        // check doesn't exist in global bindings
                        for (final KeyBinding b : globalBindings) {
                            if (b.action != selectedBinding.action && b.getKeyStroke() != null && b.getKeyStroke().equals(keyStroke)) {
                                ok = false;
                                break;
                            }
                        }
                    }

                    // On conflict only the warning is shown and the binding keeps its previous
                    // stroke.
                    if (!ok) {
                        getWarningLabel().setText(Messages.getString("GeneralPreferenceDialog.keys.warn.keyAlreadyUsed"));
                    } else {
                        getWarningLabel().setText(" ");
                        // Pressing the stroke the binding already has changes nothing, so its
                        // user-defined flag stays as it was.
                        if (!keyStroke.equals(selectedBinding.getKeyStroke())) {
                            selectedBinding.setKeyStroke(keyStroke);
                            selectedBinding.setUserDefined(true);
                            refreshSelectedRow();
                        }
                    }
                }

                /* (non-Javadoc)
                 * @see java.awt.event.KeyAdapter#keyTyped(java.awt.event.KeyEvent)
                 */
                public final void keyTyped(final KeyEvent e) {
                    e.consume();
                }

                /* (non-Javadoc)
                 * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
                 */
                public final void keyReleased(final KeyEvent e) {
                    e.consume();
                }
            });
        }
        return keyField;
    }

    /**
     * Creates the remove button for the panel.
     */
    private JButton getRemoveButton() {
        if (removeButton == null) {
            removeButton = new JButton(Messages.getString("GeneralPreferenceDialog.keys.remove"));
            removeButton.setToolTipText(Messages.getString("GeneralPreferenceDialog.keys.remove.toolTipText"));
            removeButton.setEnabled(false);

            removeButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    getWarningLabel().setText(" ");
                    final KeyBinding selectedBinding = getSelectedBinding();
                    if (selectedBinding == null) {
                        return;
                    }

                    // Clearing the stroke of an action that has a default differs from that
                    // default, so it counts as user defined; for an action with no default, an
                    // empty binding is the default state.
                    selectedBinding.setUserDefined(selectedBinding.action.getDefaultKeyStroke() != null);
                    selectedBinding.setKeyStroke(null);
                    getKeyField().setText("");
                    refreshSelectedRow();
                }
            });
        }
        return removeButton;
    }

    /**
     * Creates the panel for the key binding buttons.
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();

            final FlowLayout fl_buttonPanel = (FlowLayout) buttonPanel.getLayout();
            fl_buttonPanel.setVgap(0);
            fl_buttonPanel.setHgap(2);
            buttonPanel.add(getRemoveButton());
            buttonPanel.add(getRestoreButton());
        }
        return buttonPanel;
    }

    /**
     * Creates the restore button for the panel.
     */
    private JButton getRestoreButton() {
        if (restoreButton == null) {
            restoreButton = new JButton(Messages.getString("GeneralPreferenceDialog.keys.restore"));
            restoreButton.setToolTipText(Messages.getString("GeneralPreferenceDialog.keys.restore.toolTipText"));
            restoreButton.setEnabled(false);

            restoreButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    getWarningLabel().setText(" ");

                    final KeyBinding selectedBinding = getSelectedBinding();
                    // The saved stroke comes from KeyBindingManager, not from the binding, so it
                    // reflects the last saved state rather than edits made in this panel.
                    KeyStroke keyStroke = KeyBindingManager.getSavedKeyStroke(selectedBinding.action);

                    // If the binding equals the saved stroke, the default is restored; if it
                    // differs and a stroke was saved, the saved one is restored; if nothing was
                    // saved, the default is used. For example, with default Ctrl+N saved as Ctrl+M
                    // and edited to Ctrl+K, a first press goes back to Ctrl+M and a second press
                    // to Ctrl+N.
                    boolean isDefault = false;
                    if (selectedBinding.getKeyStroke() != null && selectedBinding.getKeyStroke().equals(keyStroke)) {
                        isDefault = true;
                        keyStroke = selectedBinding.action.getDefaultKeyStroke();
                    } else if (keyStroke != null) {
                        isDefault = keyStroke.equals(selectedBinding.action.getDefaultKeyStroke());
                    } else {
                        // With no saved and no default stroke, only the key field is blanked and
                        // the binding is left as it is.
                        keyStroke = selectedBinding.action.getDefaultKeyStroke();
                        isDefault = keyStroke != null;
                        if (!isDefault) {
                            // no default, and no saved key.  set to empty content.
                            getKeyField().setText("");
                            return;
                        }
                    }

                    // The same conflict test as in the key field; a restored stroke already used
                    // by another action is refused with its own warning.
                    boolean ok = true;
                    // check doesn't exist in note bindings
                    for (final KeyBinding b : noteBindings) {
                        if (b.action != selectedBinding.action && b.getKeyStroke() != null && b.getKeyStroke().equals(keyStroke)) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        // check doesn't exist in global bindings
                        for (final KeyBinding b : globalBindings) {
                            if (b.action != selectedBinding.action && b.getKeyStroke() != null && b.getKeyStroke().equals(keyStroke)) {
                                ok = false;
                                break;
                            }
                        }
                    }

                    if (!ok) {
                        getWarningLabel().setText(Messages.getString("GeneralPreferenceDialog.keys.warn.cannotRestore"));
                    } else {
                        selectedBinding.setKeyStroke(keyStroke);
                        // Marked user defined only when the restored stroke is not the action's
                        // default.
                        selectedBinding.setUserDefined(!isDefault);
                        getKeyField().setText(selectedBinding.getDisplayText());
                        refreshSelectedRow();
                    }
                }

            });
        }
        return restoreButton;
    }

    /**
     * Creates the global key checkbox.
     */
    private JCheckBox getGlobalKeyCheckBox() {
        if (globalKeyCheckBox == null) {
            globalKeyCheckBox = new JCheckBox(Messages.getString("GeneralPreferenceDialog.keys.enableGlobalKey"));
            // Defaults to checked when the preference has never been stored.
            final boolean useGlobalHotkey = preferences.getBoolean("General.useGlobalHotkey", true);
            globalKeyCheckBox.setSelected(useGlobalHotkey);
        }
        return globalKeyCheckBox;
    }

    /**
     * Creates a text field that allows you to filter keybindings.
     */
    private JTextField getFilterField() {
        if (filterField == null) {
            filterField = new JTextField();
            filterField.setColumns(10);

            // All three document events rebuild the filter from the full current text, so each
            // change in the filter field re-filters the table; sorter is already set because the
            // constructor built the table before any text can be typed.
            filterField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public final void removeUpdate(final DocumentEvent e) {
                    sorter.setRowFilter(new KeyFilter(getFilterField().getText()));
                }

                @Override
                public final void insertUpdate(final DocumentEvent e) {
                    sorter.setRowFilter(new KeyFilter(getFilterField().getText()));
                }

                @Override
                public final void changedUpdate(final DocumentEvent e) {
                    sorter.setRowFilter(new KeyFilter(getFilterField().getText()));
                }
            });
        }
        return filterField;
    }

    private JLabel getWarningLabel() {
        if (warningLabel == null) {
            warningLabel = new JLabel(" ");
            // Uses the look-and-feel label font and red text; it starts as a single space so the
            // label keeps one line of height and the layout does not jump when a warning appears.
            warningLabel.setFont(UIManager.getFont("Label.font"));
            warningLabel.setForeground(Color.RED);
        }
        return warningLabel;
    }
}
