/*
 * Edits one note's appearance and alarm settings in a modal tabbed dialog. The constructor builds
 * both panels from the same descriptor. showDialog selects a tab, then blocks on setVisible until
 * OK or Cancel disposes the window. OK has the appearance panel and then the alarm panel apply
 * their edits, records whether the alarm panel reported a schedule change, and stores the
 * appearance panel's profile as the result; Cancel leaves the result unset. The two getters report
 * state for the caller after showDialog returns.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.PreferenceProfile;

/**
 * Modal note preference dialog: the appearance panel (NotePreferenceUI) and the alarm panel
 * (NoteAlarmUI) as tabs. OK writes both panels into the note's descriptor and preference.
 */
public class NotePreferenceDialog extends JDialog {

	/**
	 * Used by ordinal as the tab index, so this order must match the order the tabs are added in
	 * the constructor: Appearance is 0 and Alarm is 1.
	 */
	public enum Section { Appearance, Alarm }

	private final NotePreferenceUI preferenceUI;
	private final NoteAlarmUI alarmUI;
	private final JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Stays null unless OK is pressed, which is how showDialog tells OK from Cancel.
	 */
	private PreferenceProfile result;
	private boolean alarmScheduleChanged;

	public NotePreferenceDialog(Window owner, NoteDescriptor desc, NotePreference pref) {
		super(owner, Messages.getString("NotePreference.dialogTitle"), ModalityType.APPLICATION_MODAL);
		preferenceUI = new NotePreferenceUI(desc, pref);
		preferenceUI.setParent(this);
		alarmUI = new NoteAlarmUI(desc);
		alarmUI.setParent(this);
		tabbedPane.add(Messages.getString("NotePreference.appearanceTitle"), preferenceUI.getGeneralPanel());
		tabbedPane.add(Messages.getString("NotePreferenceDialog.alarmTitle"), alarmUI);

		JButton okButton = new JButton(Messages.getString("Common.okAction"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				preferenceUI.applyChanges();
				// Holds whatever the alarm panel's applyChanges returns; it stays false if the
				// dialog is cancelled.
				alarmScheduleChanged = alarmUI.applyChanges();
				result = preferenceUI.getUserProfile();
				dispose();
			}
		});
		JButton cancelButton = new JButton(Messages.getString("Common.cancelAction"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
	}

	public void setNotebookController(INotebookController notebook) {
		preferenceUI.setNotebookController(notebook);
	}

	/**
	 * Shows the dialog at the given tab and blocks until it closes.
	 *
	 * @return the note's edited profile after OK, or null after Cancel
	 */
	public PreferenceProfile showDialog(Section section) {
		tabbedPane.setSelectedIndex(section.ordinal());
		pack();
		setLocationRelativeTo(getOwner());
		// The dialog is application-modal, so this call returns only after OK or Cancel has called
		// dispose.
		setVisible(true);
		return result;
	}

	public boolean isNoteBodyModified() {
		return preferenceUI.isBodyModified();
	}

	public boolean isAlarmScheduleChanged() {
		return alarmScheduleChanged;
	}
}
