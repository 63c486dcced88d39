package org.bridemex.globonote.impl.dialogs;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.AlarmScheduler;

/**
 * A dialog for selecting a prompt for hidden note alarm.  Supports a popup
 * menu when the MRU button is held down.
 *
 */
public final class SnoozeOptionDialog implements ActionListener {
	/**
	 * The codes returned by chooseOption are taken from each option's action command: 0 cancel, 1
	 * mark completed, 2 remind at the previous time, 3 one hour, 4 one day, 5 ignore, 6 five
	 * minutes.
	 */
	private JButton defaultButton;
	private JPopupMenu snoozeMenu;
	private Object options[];
	private JDialog dialog;
	/**
	 * Time of the last mouse press on the default button. actionPerformed uses it to tell a click
	 * from a hold.
	 */
	long lastPressTime;
	// marker for no selection
	private short selectedOption = -1;

	/**
	 * Add a snooze menu item.
	 *
	 * @param snoozeOption The snooze option code (3 = hour, 4 = day,
	 *  6 = minutes)
	 */
	private void addSnoozeItem(short snoozeOption) {
		// The code is mapped to minutes for the label: 4 is 1440, 3 is 60, 6 is 5. getSnoozeLabels
		// has its own labels for exactly 60 and 1440, and any other value uses the minutes label.
		int snoozeInMins;
		switch (snoozeOption) {
		case 4:
			snoozeInMins = 60 * 24;
			break;
		case 3:
			snoozeInMins = 60;
			break;
		case 6:
			snoozeInMins = 5;
			break;
		default:
			throw new IllegalArgumentException("Unknown snoozeOption " +
					snoozeOption);
		}
		String label[] = getSnoozeLabels(snoozeInMins);
		JMenuItem snoozeItem = new JMenuItem(label[0]);
		snoozeItem.setToolTipText(label[1]);
		snoozeItem.setActionCommand(Short.toString(snoozeOption));
		snoozeItem.addActionListener(this);
		snoozeMenu.add(snoozeItem);
	}

	/**
	 * Choose an alarm option.
	 * @param owner The owner window
	 * @param caption The note title shown in the message
	 * @param remindDate If non-null, this is the previous time that the user
	 *  had specified they wanted to be reminded.
	 * @param limitRemind This is a latter date that this note is supposed to
	 * 	be hidden until.  This prevents asking the user for reminder times
	 * 	with this period.
	 * @return The selected snooze option code.  0 if user cancels.
	 */
	public final int chooseOption(Window owner, String caption,
			Date remindDate, Date limitRemind) {
		this.snoozeMenu = new JPopupMenu();
		String label[];
		String mruActionCmd;
		// With a previous reminder time, the default button repeats that time (code 2), and it is
		// also the first menu item.
		if (remindDate != null) {
			DateFormat fmtr = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, DateFormat.SHORT);
			label = new String[2];
			label[0] = Messages.getString("HideAlarmedNoteOptionDialog.remindLater");
			label[1] = Messages.getString(
					"HideAlarmedNoteOptionDialog.remindLater.tooltip",
					fmtr.format(remindDate));
			mruActionCmd = Short.toString((short) 2);
			JMenuItem mruItem = new JMenuItem(label[0]);
			mruItem.setToolTipText(label[1]);
			mruItem.setActionCommand(mruActionCmd);
			mruItem.addActionListener(this);
			snoozeMenu.add(mruItem);
		} else {
			// determine the interval to snooze
			if (limitRemind != null &&
					AlarmScheduler.addMinutes(new Date(),
							60).after(limitRemind)) {
				// Less than an hour remains before limitRemind, so the default is a five-minute
				// snooze. For example, a limit 40 minutes ahead gives now+60 after the limit,
				// which gives code 6.
				label = getSnoozeLabels(5);
				mruActionCmd = Short.toString((short) 6);
			} else {
				label = getSnoozeLabels(60);
				mruActionCmd = Short.toString((short) 3);
			}
		}
		// create the main default button for re-snooze
		this.defaultButton = new JButton(label[0]);
		defaultButton.setToolTipText(
				Messages.getString("HideAlarmedNoteOptionDialog.defaultRemind.tooltip",
						label[1]));
		defaultButton.setActionCommand(mruActionCmd);
		defaultButton.addMouseListener(new MouseAdapter() {
			public final void mousePressed(MouseEvent e) {
				lastPressTime = System.currentTimeMillis();
			}
		});
		defaultButton.addActionListener(this);
		// Create the menu prompting for how to remind, depending on how
		// much of the hidden time remains.
		if (limitRemind != null &&
				AlarmScheduler.addMinutes(new Date(),
						1440).after(limitRemind)) {
			// limitRemind falls within the next day, so the menu offers only intervals that end
			// before it.
			if (! AlarmScheduler.addMinutes(new Date(),
					60).after(limitRemind)) {
				// at least an hour remains
				addSnoozeItem((short) 6);
				addSnoozeItem((short) 3);
			} else if (! AlarmScheduler.addMinutes(new Date(),
					5).after(limitRemind)) {
				// less than an hour, but at least five minutes remain
				addSnoozeItem((short) 6);
				// Without a previous time the default button already snoozes five minutes, so the
				// duplicate menu item is removed and the menu is left empty.
				if (remindDate == null) {
					this.defaultButton.setToolTipText(label[1]);
					this.snoozeMenu.remove(0);
				}
			} else if (remindDate != null) {
				// we're below the quickest snooze, so remove the menu
				// item and make the default button the custom one
				this.defaultButton.setToolTipText(label[1]);
				// Under five minutes remain, so the previous-time item is removed. The menu is
				// then empty, and a hold acts as a plain click.
				this.snoozeMenu.remove(0);
			} else {
				// Under five minutes remain and there is no previous time, so no snooze option is
				// offered and the options array omits it.
				this.defaultButton = null;
			}
		} else {
			// we can allow snoozing by whatever.
			addSnoozeItem((short) 6);
			addSnoozeItem((short) 3);
			addSnoozeItem((short) 4);
		}
		// now create the rest of the buttons
		JButton completeOption = new JButton(
				Messages.getString("HideAlarmedNoteOptionDialog.markAsCompletedAction")); //$NON-NLS-1$
		completeOption.setToolTipText(
				Messages.getString("HideAlarmedNoteOptionDialog.markAsCompletedAction.tooltip")); //$NON-NLS-1$
		completeOption.setActionCommand(Short.toString((short) 1));
		completeOption.addActionListener(this);
		JButton ignoreOption = new JButton(
				Messages.getString("HideAlarmedNoteOptionDialog.ignoreAction")); //$NON-NLS-1$
		ignoreOption.setToolTipText(
				Messages.getString("HideAlarmedNoteOptionDialog.ignore.tooltip")); //$NON-NLS-1$
		ignoreOption.setActionCommand(Short.toString((short) 5));
		ignoreOption.addActionListener(this);
		JButton cancelOption = new JButton(
				Messages.getString("Common.cancelAction")); //$NON-NLS-1$
		cancelOption.setActionCommand(Short.toString((short) 0));
		cancelOption.addActionListener(this);
		// resize buttons to the same width
		Dimension ignorePreferred = ignoreOption.getPreferredSize();
		Dimension completePreferred = completeOption.getPreferredSize();
		if (completePreferred.getWidth() <
				ignorePreferred.getWidth()) {
			// The complete button is widened only when it is narrower than ignore, never narrowed.
			completeOption.setPreferredSize(ignorePreferred);
		}
		if (defaultButton != null) {
			this.options = new Object[] {
					completeOption, defaultButton, ignoreOption, cancelOption };
		} else {
			this.options = new Object[] {
					completeOption, ignoreOption, cancelOption };
		}
		JOptionPane pane = null;
		// caption must not be null. Titles longer than 20 characters are cut to 20 and given
		// "...", so a 25-character caption shows its first 20 characters plus "...". An empty
		// caption uses the no-title text.
		String title = caption.substring(0,
				Math.min(caption.length(), 20)); //$NON-NLS-1$
		if (caption.length() > 20)
			title += "..."; //$NON-NLS-1$
		else if (caption.length() <= 0)
			title = Messages.getString("Note.noTitle"); //$NON-NLS-1$
		String msg = Messages.getString(
				"HideAlarmedNoteOptionDialog.body", title);
		// options[0] is always the complete button, and it becomes the initial value.
		pane = new JOptionPane(msg,
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_CANCEL_OPTION,
				null,
				options,
				options[0]);
		// owner must not be null, because its orientation and always-on-top state are copied to
		// the dialog.
		pane.setComponentOrientation(owner.getComponentOrientation());
		dialog = pane.createDialog(owner,
				Messages.getString("HideAlarmedNoteOptionDialog.title")); //$NON-NLS-1$
		pane.selectInitialValue();
		dialog.setAlwaysOnTop(owner.isAlwaysOnTop());
		dialog.setVisible(true);
		dialog.dispose();
		// Closing the dialog window without choosing leaves -1 here, which is reported as 0, the
		// same as Cancel.
		if (this.selectedOption < 0)
			return 0 /* CANCEL */;
		else
			return this.selectedOption;
	}

	/**
	 * Calculate the label for a time interval.
	 * @param minutes The minutes to create a label for
	 * @return A two element string array where the 0 index is the label and
	 * 1 index is the tooltip.
	 */
	private static String[] getSnoozeLabels(int minutes) {
		String label[] = new String[2];
		switch (minutes) {
		case 60:
			label[0] = Messages.getString(
					"HideAlarmedNoteOptionDialog.remindIn1Hr"); //$NON-NLS-1$
			label[1] = Messages.getString(
					"HideAlarmedNoteOptionDialog.remindIn1Hr.tooltip"); //$NON-NLS-1$
			break;
		case 1440:
			label[0] = Messages.getString(
					"HideAlarmedNoteOptionDialog.remindTomorrow"); //$NON-NLS-1$
			label[1] = Messages.getString(
					"HideAlarmedNoteOptionDialog.remindTomorrow.tooltip"); //$NON-NLS-1$
			break;
		default:
			label[0] = Messages.getString(
					"HideAlarmedNoteOptionDialog.remindInMins",
					Integer.valueOf(minutes)); //$NON-NLS-1$
			label[1] = Messages.getString(
					"HideAlarmedNoteOptionDialog.remindInMins.tooltip",
					Integer.valueOf(minutes)); //$NON-NLS-1$
			break;
		}
		return label;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		// the mainDefaultButton changes from a direct button to a menu
		// if the user presses and holds it long enough
		if (e.getSource() == this.defaultButton) {
			// A press held at least 750 ms turns the default button into a menu. For example, a
			// release 800 ms after the press opens the menu, while a release at 300 ms selects the
			// button's own code. An empty menu never opens.
			boolean show = this.lastPressTime > 0 &&
					(System.currentTimeMillis() - this.lastPressTime) >= 750 /*ms*/;
			if (show && this.snoozeMenu.getComponentCount() > 0) {
				this.snoozeMenu.show(this.defaultButton,
						0,
						this.defaultButton.getHeight()) ;
			} else {
				this.selectedOption = Short.parseShort(e.getActionCommand());
				this.dialog.setVisible(false);
			}
		} else if (e.getSource() instanceof JMenuItem ||
				e.getSource() instanceof JButton) {
			this.selectedOption = Short.parseShort(e.getActionCommand());
			this.dialog.setVisible(false);
		}
	}
}
