/*
 * Wraps an application-modal dialog with two tabs, note appearance and alarm, built from
 * NotePreferencePanel and NoteAlarmPanel for one note. showPreferences may be called once per
 * instance: it selects a tab and blocks until OK, Cancel, Escape or window close disposes the
 * dialog. It then returns the appearance profile, but only if OK was pressed. OK saves the
 * appearance panel and applies the alarm changes, recording for isChanged whether the alarm
 * settings changed; Cancel and Escape reset the transparency instead. While the alarm panel
 * reports a clip playing, a listener disables OK, Cancel and window closing.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.PanelState;
import org.bridemex.globonote.util.OptionPaneDialogs;

public final class NotePreferenceDialog {

    /**
     * Tab numbers for showPreferences, which subtracts 1: FIRST selects index 0, the appearance
     * tab, and SECOND selects index 1, the alarm tab.
     */
    public static final class Choice {

        public static final int FIRST = 1;
        public static final int SECOND = 2;

        private static final int[] VALUES = new int[]{
            FIRST, SECOND
        };
    }

    /**
     * Enables or disables the dialog controls while an alarm clip
     * is playing
     */
    final class PlaybackStateListener implements PropertyChangeListener {

        private NotePreferenceDialog owner;

        private PlaybackStateListener() {
            this.owner = NotePreferenceDialog.this;
        }

        /**
         * Only the values done and playing change anything. While a clip is playing, OK, Cancel
         * and the window's close button do nothing. done enables them again and makes closing
         * dispose the dialog.
         */
        public final void propertyChange(final PropertyChangeEvent event) {
            if (event.getNewValue().equals("done")) {
                owner.getOkButton().setEnabled(true);
                owner.getCancelButton().setEnabled(true);
                owner.getDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            } else if (event.getNewValue().equals("playing")) {
                owner.getOkButton().setEnabled(false);
                owner.getCancelButton().setEnabled(false);
                owner.getDialog().setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            }
        }
    }

    final class CancelAction extends AbstractAction {

        private NotePreferenceDialog owner;

        private CancelAction() {
            this.owner = NotePreferenceDialog.this;
        }

        /**
         * Shared by the Cancel button and the Escape binding. It undoes the live transparency
         * preview before closing and leaves confirmed false, so showPreferences returns null.
         */
        public final void actionPerformed(final ActionEvent event) {
            owner.appearancePanel.resetTransparency();
            owner.dialog.dispose();
        }
    }

    /**
     * Static, so the limited-option warning appears at most once across all instances in the
     * running program.
     */
    private static boolean limitedOptionWarned = false;
    private JPanel contentPanel = null;
    private JTabbedPane tabbedPane = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private NotePreferencePanel appearancePanel;
    private NoteAlarmPanel alarmPanel;
    /**
     * Set only by OK, and decides whether showPreferences returns the profile or null.
     */
    private boolean confirmed = false;
    private JDialog dialog = null;
    private Window owner = null;
    /**
     * Set at the end of the first showPreferences call; any later call on the same instance
     * throws.
     */
    private boolean shown = false;
    private boolean changed = false;
    private CancelAction cancelAction = new CancelAction();
    private PropertyChangeListener playbackListener = new PlaybackStateListener();

    public NotePreferenceDialog(final Window owner,
            final NoteDescriptor descriptor,
            final NotePreference initials) {
        this.owner = owner;
        this.appearancePanel = new NotePreferencePanel(descriptor, initials);
        this.alarmPanel = new NoteAlarmPanel(descriptor);
        // Both panels must exist before getDialog runs, because building the dialog builds the
        // tabbed pane, which adds these panels. The panels then receive the dialog as their owner.
        this.appearancePanel.setOwner(getDialog());
        this.alarmPanel.setOwner(getDialog());
        this.alarmPanel.addStatusListener(playbackListener);
    }

    /**
     * This method initializes the dialog
     * 
     * @return javax.swing.JDialog
     */
    private JDialog getDialog() {
        if (dialog == null) {
            dialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setSize(383, 248);
            dialog.setTitle(Messages.getString("NotePreference.dialogTitle")); 
            dialog.setContentPane(getContentPanel());
            final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                    0, false);
            // Escape is bound on the root pane for the whole focused window and mapped to the same
            // cancelAction that the Cancel button uses.
            dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    escape, "ESCAPE");
            dialog.getRootPane().getActionMap().put("ESCAPE", cancelAction);
        }
        return dialog;
    }

    /**
     * This method initializes contentPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(getTabbedPane(), BorderLayout.CENTER);
            contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
        }
        return contentPanel;
    }

    /**
     * This method initializes tabbedPane
     * 
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
            Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            appearancePanel.getMainPanel().setBorder(emptyBorder);
            tabbedPane.add(Messages.getString("NotePreference.appearanceTitle"), //$NON-NLS-1$
                    appearancePanel.getMainPanel());
            emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            alarmPanel.setBorder(emptyBorder);
            tabbedPane.add(Messages.getString("NotePreferenceDialog.alarmTitle"), //$NON-NLS-1$
                    alarmPanel);
            tabbedPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        }
        return tabbedPane;
    }

    /**
     * This method initializes buttonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            final FlowLayout flowLayout1 = new FlowLayout();
            flowLayout1.setAlignment(FlowLayout.RIGHT);
            buttonPanel = new JPanel();
            buttonPanel.setLayout(flowLayout1);
            buttonPanel.add(getOkButton(), null);
            buttonPanel.add(getCancelButton(), null);
        }
        return buttonPanel;
    }

    /**
     * This method initializes okButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText(Messages.getString("Common.okAction")); 
            // Calling getCancelButton here creates the cancel button first, so OK can copy its
            // preferred size and both buttons come out the same size.
            okButton.setPreferredSize(getCancelButton().getPreferredSize());
            okButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    appearancePanel.saveAll();
                    // Appearance values are saved before the alarm changes are applied. confirmed
                    // is set before dispose, so showPreferences, which resumes when the modal
                    // dialog closes, sees it.
                    changed = alarmPanel.applyChanges();
                    confirmed = true;
                    getDialog().dispose();

                }
            });
        }
        return okButton;
    }

    /**
     * This method initializes cancelButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText(Messages.getString("Common.cancelAction")); 
            cancelButton.addActionListener(cancelAction);
        }
        return cancelButton;
    }

    public final PreferenceProfile showPreferences(final int tab) {
        if (shown) {
            throw new RuntimeException(Messages.getString("NotePreference.multipleInstanceXMessage"));
        }
        final JDialog dialog = getDialog();
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setResizable(false);
        dialog.setAlwaysOnTop(true);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // tab is 1-based: 1 selects the appearance tab and 2 the alarm tab.
        getTabbedPane().setSelectedIndex(tab - 1);
        // The listener shows the warning once the dialog has opened, then removes itself and sets
        // the static flag, so later dialogs skip the warning.
        if (!limitedOptionWarned && FadingDialog.isDecorated()) {
            dialog.addWindowListener(new WindowAdapter() {

                public void windowOpened(final WindowEvent event) {
                    OptionPaneDialogs.showMessage(dialog,
                            Messages.getString("NotePreference.limitedOptionMessage"), 
                            Messages.getString("Common.warningTitle"), 
                            JOptionPane.WARNING_MESSAGE, true);
                    dialog.removeWindowListener(this);
                    limitedOptionWarned = true;
                }
            });
        }
        // Blocks here because the dialog is application modal. Control returns once OK, Cancel,
        // Escape or window close disposes it.
        dialog.setVisible(true);
        getDialog().dispose();
        final PreferenceProfile preferences = appearancePanel.getProfile();
        // Emptying the content pane and setting shown mean this instance cannot be shown again, so
        // each use needs a new NotePreferenceDialog.
        getDialog().getContentPane().removeAll();
        shown = true;
        // The profile is read even when the user cancelled, but then it is discarded and null is
        // returned.
        return confirmed ? preferences : null;
    }

    public final boolean isValid() {
        return this.appearancePanel.isEdited();
    }

    public final void setController(final INotebookController notebookController) {
        this.appearancePanel.setNotebookController(notebookController);
    }

    public final void setDataSource(final PanelState panelState) {
        appearancePanel.setTransparencyControl(panelState);
    }

    /**
     * True only if OK was pressed and alarmPanel.applyChanges reported a change; false before OK
     * and after Cancel.
     */
    public final boolean isChanged() {
        return changed;
    }
}
