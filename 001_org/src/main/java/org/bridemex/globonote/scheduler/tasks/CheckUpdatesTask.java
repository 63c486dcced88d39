/*
 * Checks for a newer version on a growing back-off schedule and shows a message window when one is
 * found. The next check date and an index into intervalDays are kept in the notebook's info store,
 * as a full-style date string and a number. A run whose date has passed, or one with a reset
 * pending, moves the index one step. The new date and index are written only when an update is
 * found.
 */
package org.bridemex.globonote.scheduler.tasks;

import java.awt.Window;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Preferences2;
import org.bridemex.globonote.scheduler.Task;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.updater.UpdateChecker;
import org.bridemex.globonote.impl.dialogs.MessageWindow;
import org.bridemex.globonote.impl.dialogs.UpdateDialog;

public class CheckUpdatesTask implements Task {
    private static Logger logger = Logger.getLogger(CheckUpdatesTask.class);

    private final NotebookDAO notebookDao;
    private final Preferences2 preferences;
    private final UpdateChecker updater;

    private MessageWindow dialog;

    /**
     * Days until the next check, by step index; the index stops at the last entry, so checks are
     * never set more than 30 days apart.
     */
    private final int[] intervalDays = new int[] { 1, 3, 3, 7, 7, 14, 14, 21, 21, 28, 28, 30 };

    public CheckUpdatesTask(NotebookDAO notebookDao, Preferences2 preferences, UpdateChecker updater,
	    MessageWindow dialog) {
	this.notebookDao = notebookDao;
	this.preferences = preferences;
	this.updater = updater;
	this.dialog = dialog;
    }

    @Override
    public final String getName() {
        return "Check for updates";
    }

    @Override
    public void run() {
        boolean autoCheckUpdates = preferences.getBoolean("General.autoCheckUpdates", true);
        // With auto-check off, the run is skipped unless a reset or a forced check is pending.
        if (!autoCheckUpdates && !preferences.isResetUpdateCheck() && !preferences.isUpdateCheckForced()) {
            return;
        }
        Date nextCheckUpdates = null;
        int nextCheckUpdatesIndex = -1;
        DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
        try {
            nextCheckUpdates = df.parse(notebookDao.getInfo("nextCheckUpdates"));
            String str = notebookDao.getInfo("nextCheckUpdatesDayIndex");
            if (str != null) {
                nextCheckUpdatesIndex = Integer.parseInt(str);
            }
        } catch (Exception e) {
        }
        Calendar cal = Calendar.getInstance();
        boolean checkUpdates = false;
        if (preferences.isResetUpdateCheck() || nextCheckUpdates == null || nextCheckUpdates.before(cal.getTime())) {
            checkUpdates = autoCheckUpdates;
            if (preferences.isResetUpdateCheck()) {
                logger.info("Reset update check frequency");
                nextCheckUpdatesIndex = 0;
            } else {
                // From -1 the index becomes 0, giving one day; from 2 it becomes 3, giving 7 days.
                nextCheckUpdatesIndex++;
                nextCheckUpdatesIndex = Math.min(nextCheckUpdatesIndex, intervalDays.length - 1);
            }
        }
        // hasNewUpdates is evaluated first, so the updater is queried on every run past the early
        // return, even when checkUpdates is false. The index is only used when checkUpdates is
        // true, and then it lies within intervalDays.
        if (hasNewUpdates() && checkUpdates) {
            logger.debug("Updates found!");

            cal.add(Calendar.DATE, intervalDays[nextCheckUpdatesIndex]);
            notebookDao.putInfo("nextCheckUpdates", df.format(cal.getTime()));
            notebookDao.putInfo("nextCheckUpdatesDayIndex", String.valueOf(nextCheckUpdatesIndex));

            logger.debug("Notify user about the updates.");
            // Check if we already displaying updates...
            for (Window window : Window.getWindows()) {
                if (window instanceof MessageWindow) {
                    window.toFront();
                    return;
                }
            }

            final MessageWindow d = (dialog != null) ? dialog : new UpdateDialog(AppContext.getMainFrame());
            d.setMessage(updater.getVersion());
            d.pack();
            d.setAlwaysOnTop(true);
            d.setLocationRelativeTo(null);
            SwingUtilities.invokeLater(new ShowDialogRunnable(this, d));
        }
    }

    /**
     * An IOException is logged and counts as no update.
     */
    private boolean hasNewUpdates() {
        try {
            updater.checkForUpdate();
            return !updater.isUpToDate() ? true : false;
        } catch (IOException ioe) {
            logger.warn("Failed to check updates.", ioe);
        } 
                return false;
    }

}
