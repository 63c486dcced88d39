/*
 * Starts the note application: init opens or creates the note repository, writes and applies the
 * log4j configuration, copies user preferences into static settings of NoteShell, GNFormatter,
 * GNEditorKit and Utilities, and creates the parent frame for dialogs. start builds the
 * DerbyNotebookDAO, Notebook and NoteTray, then runs the DAO's init on the shared executor. The
 * DAO's "status" events, handled by DAOPropertyChangeListener, drive an optional splash window and
 * start the DAO once it is initialized. When the DAO is ready, the listener starts the notebook,
 * tray and key manager on the Swing event thread and then checks for updates. Failures while
 * creating, initializing or starting the DAO are logged and end the process with status 1.
 */
package org.bridemex.globonote.impl.core;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.AbstractMain;
import org.bridemex.globonote.core.AbstractRepositoryManager;
import org.bridemex.globonote.core.ModifyRepositoryException;
import org.bridemex.globonote.core.action.PPKeyManager;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;
import org.bridemex.globonote.core.ui.NoteShell;
import org.bridemex.globonote.editor.GNEditorKit;
import org.bridemex.globonote.impl.core.ui.NoteTray;
import org.bridemex.globonote.impl.core.ui.RoundedNoteShellShape;
import org.bridemex.globonote.impl.core.updater.CheckUpdate;
import org.bridemex.globonote.impl.dialog.RepositoryCreatorDialog;
import org.bridemex.globonote.impl.dialog.UpdateDialog;
import org.bridemex.globonote.impl.editor.HTMLContentConverter;
import org.bridemex.globonote.util.AudioPlayer;
import org.bridemex.globonote.util.ConvertUtilities;
import org.bridemex.globonote.util.GNFormatter;
import org.bridemex.globonote.util.MoveWindowSupport;
import org.bridemex.globonote.util.ResizeWindowSupport;
import org.bridemex.globonote.util.Utilities;

/**
 * Main class that loads up the entire program.
 */
public class MainImpl extends AbstractMain {

	public MainImpl(String[] args) {
		super(args);
	}
	
	private static Logger logger = Logger.getLogger(MainImpl.class);
	
    /**
     * Prepares what does not depend on note storage. Logging is configured before preferences are
     * read, so warnings logged while loading preferences already go through the configured
     * appenders.
     */
    @Override
    protected void init() {
    	//Opening Repository...
    	openRepository();
    	
    	//Load Property File...
    	loadPropertyFile();
    	
    	//load preferences...
    	loadPreferences();
    	
    	//Set default exception handler to log4j
    	Thread.setDefaultUncaughtExceptionHandler(
    			new UncaughtExceptionLogger());
    	
    	// The frame serves as the shared parent for dialogs and carries the application icon;
    	// nothing here makes it visible.
    	final JFrame root = new JFrame();
    	root.setIconImage(NoteResources.getIconImage());
    	NoteResources.setParentFrame(root);
    	
    	//Set which executor service to use
    	ResizeWindowSupport.setExecutor(NoteResources.getExecutorService());
    	// Like the resize helper above, the move and audio helpers get the executor service from
    	// NoteResources, which start() also uses for DAO initialization.
    	MoveWindowSupport.setExecutor(NoteResources.getExecutorService());
    	AudioPlayer.setExecutor(NoteResources.getExecutorService());
    }
    
    /**
     * Starts from the stored repository path. When no repository exists, the user picks a
     * directory; a cancelled dialog returns null and the stored path is kept. A
     * ModifyRepositoryException only produces an information dialog, and startup continues.
     */
    private void openRepository() {
		AbstractRepositoryManager repo = new RepositoryManager();
		String userPath = AbstractRepositoryManager.getRepositoryPath();
		//If does not exist, then show RepositoryCreatorDialog
		if (!repo.isRepositoryExists()) { 
			String path = RepositoryCreatorDialog.chooseDirectory();
			if (path != null) userPath = path;
		}
		
		//Set repository user's path to the one chosen and open repository
		try {
			repo.openRepository(userPath);
		} catch (ModifyRepositoryException e) {
			JOptionPane.showMessageDialog(
					NoteResources.getParentFrame(), e.getMessage(),
					"Problem Modifying Repository Location", //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
		}
    }


    /**
     * Builds the storage objects on the calling thread and hands the DAO's init() to the executor.
     * The status listener is attached before init() is queued, so every status change reported
     * after that point reaches it.
     */
    @Override
    protected void start() {

        try {
            notebookDAO = new DerbyNotebookDAO(NoteResources.getUserPath() + Constants.PATH_INOTE_DATA);
            notebookDAO.addPropertyChangeListener(new DAOPropertyChangeListener());
            notebook = new Notebook(notebookDAO);
            noteTray = new NoteTray(notebook);
            // The tray registers as a notebook listener so it follows notebook changes from here
            // on.
            notebook.addNotebookListener(noteTray);
            NoteResources.setPPKeyManager(new PPKeyManager(notebookDAO));
        } catch (NotebookDAOException e1) {
            logger.fatal("Cannot start " + Constants.NAME, e1); //$NON-NLS-1$
            // The dialog appears only when the exception asks for it; the process exits with
            // status 1 either way.
            if (e1.displayDialog)
                JOptionPane.showMessageDialog(
                        NoteResources.getParentFrame(), 
                        e1.getMessage(), 
                        Messages.getString("Main.cannotStartTitle") + Constants.NAME, //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        
        // init() runs off the calling thread, so its failures are handled inside the task; an
        // exception thrown there would not reach start()'s caller.
        NoteResources.getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    notebookDAO.init();
                } catch (NotebookDAOException e) {
                    
                    // For an SQLException cause, a dialog is shown only for Derby's SQL state
                    // XJ040 (database failed to start). Its chained next exception holds the
                    // reason, and a message about beta databases selects a dedicated text. Other
                    // SQL states just log and exit.
                    if (e.getCause() instanceof SQLException) {
                        if (((SQLException)e.getCause()).getSQLState().equals("XJ040")) {
                            String msg;
                            String exMsg = ((SQLException) e.getCause()).getNextException().getMessage();
                            if (exMsg.contains("Beta databases cannot be upgraded")) {
                            	msg = Messages.getString("Main.betaDbMessasge"); //$NON-NLS-1$
                            } else {
                            	msg = Messages.getString("Main.cannotStartMessage"); //$NON-NLS-1$
                            }
                            
                            JOptionPane.showMessageDialog(
                                    NoteResources.getParentFrame(), 
                                    msg, 
                                    Messages.getString("Main.cannotStartTitle") + Constants.NAME, //$NON-NLS-1$
                                    JOptionPane.ERROR_MESSAGE);
                            
                        }
                        
                    } else if (e.displayDialog) {
                        
                        JOptionPane.showMessageDialog(
                                NoteResources.getParentFrame(), 
                                e.getMessage(), 
                                Messages.getString("Main.cannotStartTitle") + Constants.NAME, 
                                JOptionPane.ERROR_MESSAGE);
                        
                    }
                    
                    // Every failure path in this task ends here: the error is logged as fatal and
                    // the process exits with status 1.
                    logger.fatal("Cannot start " + Constants.NAME, e); //$NON-NLS-1$
                    System.exit(1);
                }
            }
            
        });
        

    }
    
	@Override
	public void exit() {
        System.exit(0);
    }

    /**
     * Load user preferences
     */
    private void loadPreferences() {
        
    	// All startup preferences come from this one user node; each key read below has a default
    	// that is used when the key is absent.
    	Preferences pref = Preferences.userRoot().node(
                "/org/bridemex/globonote"); //$NON-NLS-1$
        
    	//Define whether to use native decoration or program decoration.
        boolean nativeDecorationVisible = pref.getBoolean(
                "General.showNativeDecoration", Constants.Pref.DValue.DECORATE_NWND); //$NON-NLS-1$
        NoteShell.setNativeDecorationVisible(nativeDecorationVisible);
        // With native window decoration, focus highlighting is forced off and the rounded shell
        // shape is not applied; both apply only to the program's own decoration.
        if (nativeDecorationVisible) {
            //No highlighting with native decoration
            NoteShell.setHighlightNoteWhenFocus(false);
        } else {
            //Highlight according to user settings
            boolean highlight = pref.getBoolean("General.highlightActiveNote", false); //$NON-NLS-1$
            NoteShell.setHighlightNoteWhenFocus(highlight);
            
            //Also use rounded shapes for them
            try {
                // A failure to create or install the rounded shape is only logged, and startup
                // continues without it.
                NoteShell.setShellShape(new RoundedNoteShellShape());
            } catch (Exception e) {
                logger.warn("NoteShell cannot use rounded corners.", e); //$NON-NLS-1$
            }
        }
        
        //Set LookAndFeel (user settings) otherwise use default
        String laf = pref.get("General.lookAndFeel", null); //$NON-NLS-1$
        // The value is a look-and-feel class name; if it cannot be applied, the stack trace is
        // printed and the current look and feel stays.
        if (laf != null) {
            try {
                UIManager.setLookAndFeel(laf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
        boolean flag = pref.getBoolean("General.noteDisplayTime", true); //$NON-NLS-1$
        // When time display is on, the note date format is the date pattern, a space and the time
        // pattern; for example, "dd/MM/yyyy" and "HH:mm" give "dd/MM/yyyy HH:mm". The time format
        // is also set on its own below in both cases.
        if (flag) {
            GNFormatter.setDateFormat(pref.get("General.noteDateFormat", Constants.Pref.DValue.NOTE_DATE_FORMAT) //$NON-NLS-1$
                    + " " + pref.get("General.noteTimeFormat", Constants.Pref.DValue.NOTE_TIME_FORMAT)); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            GNFormatter.setDateFormat(pref.get("General.noteDateFormat", Constants.Pref.DValue.NOTE_DATE_FORMAT)); //$NON-NLS-1$
        }
        GNFormatter.setTimeFormat(pref.get("General.noteTimeFormat", Constants.Pref.DValue.NOTE_TIME_FORMAT)); //$NON-NLS-1$

        //Set border color prefs
        NoteShell.AOT_BORDER_COLOR = ConvertUtilities.parseRGB(pref.get(
                "Note.alwaysOnTopBorderColor", Constants.Pref.DValue.NOTE_ONTOP_COLOR)); //$NON-NLS-1$
        // Both border colors are stored as RGB strings and converted by ConvertUtilities.parseRGB.
        NoteShell.FOCUS_BORDER_COLOR = ConvertUtilities.parseRGB(pref.get(
                "Note.highlightActiveBorderColor", Constants.Pref.DValue.NOTE_HIGHLIGHT_COLOR)); //$NON-NLS-1$
        
        // A thin border, the default, gives a size of 1; otherwise the size is 2.
        NoteShell.FOCUS_BORDER_SIZE = (short) (pref.getBoolean(
                "Note.highlightUseThinBorder", true) ? 1 : 2); //$NON-NLS-1$
        
        //Link Detection Prefs
        loadLinkDetectionPreferences(pref);
        
    }
    
    /**
     * Scans the arguments left to right. "-forceversion" must match exactly, while "-repository"
     * is matched ignoring case and takes the next argument as an existing directory; other
     * arguments are ignored.
     */
    @Override
    protected void loadArguments(String[] args) {
        for (int i = 0; i < args.length; i += 1) {
            if (args[i].equals("-forceversion")) {  //$NON-NLS-1$
                NoteResources.ARG_FORCE_VERSION = true;
            } else if (args[i].equalsIgnoreCase("-repository")) { //$NON-NLS-1$
                // A missing or nonexistent path prints a message to standard error and aborts with
                // a RuntimeException.
                if (i + 1 >= args.length) {
                    System.err.println("-repository requires directory path"); //$NON-NLS-1$
                    throw new RuntimeException();
                }
                // Skipping the path keeps it from being read as an option: for {"-repository",
                // "/x", "-forceversion"}, the path is taken at index 1 and the loop resumes at
                // index 2.
                i += 1;
                String path = args[i];
                File filePath = new File(path);
                if (!filePath.exists()) {
                    System.err.println("-repository directory path not exists"); //$NON-NLS-1$
                    throw new RuntimeException();
                }
                NoteResources.setUserPath(path);
            }
        }
    }


    /**
     * The file lives at the user path plus Constants.PATH_ROOT, is named globonote.properties, and
     * is passed to log4j on every start.
     */
    private void loadPropertyFile() {
        String gnPath = NoteResources.getUserPath() + Constants.PATH_ROOT;
        String propLoc = gnPath + File.separator + "globonote.properties"; //$NON-NLS-1$
        File file = new File(propLoc);
        
        //Rewrite property file when missing or older than this date
        long fileDateInMs = file.lastModified();
        Calendar latestDateCal = Calendar.getInstance();
        latestDateCal.setTimeInMillis(1261670400539L);
        long latestDateInMs = latestDateCal.getTimeInMillis();
        
        // lastModified() returns 0 for a missing file, so the file is written when it is absent or
        // was last modified before the fixed cutoff; a rewrite replaces any edits made to it.
        if (!file.exists() || fileDateInMs < latestDateInMs) {

            
            BufferedWriter writer;
            try {
                // ISO-8859-1 matches the encoding in which Java properties files are read.
                writer = new BufferedWriter( 
                        new OutputStreamWriter(new FileOutputStream(file),"8859_1"));
                // The root category logs at info level to the rolling appender only. That appender
                // writes globonote.log in the directory named by the globonote.user.dir system
                // property, which log4j substitutes, keeping up to 100KB per file plus two
                // backups. Quartz logging is turned off.
                String[] lines = { //$NON-NLS-1$
                        "#Contain application configurations", //$NON-NLS-1$
                        "#Configure logging properties", //$NON-NLS-1$
                        "log4j.rootCategory=info, rolling", //$NON-NLS-1$
                        "#Display in console - stdout", //$NON-NLS-1$
                        "log4j.appender.stdout=org.apache.log4j.ConsoleAppender", //$NON-NLS-1$
                        "log4j.appender.stdout.layout=org.apache.log4j.TTCCLayout", //$NON-NLS-1$
                        "#Rolling File - rolling", //$NON-NLS-1$
                        "log4j.appender.rolling=org.apache.log4j.RollingFileAppender", //$NON-NLS-1$
                        "log4j.appender.rolling.File=${globonote.user.dir}/globonote.log", //$NON-NLS-1$
                        "log4j.appender.rolling.MaxFileSize=100KB", //$NON-NLS-1$
                        "log4j.appender.rolling.MaxBackupIndex=2", //$NON-NLS-1$
                        "log4j.appender.rolling.layout=org.apache.log4j.PatternLayout", //$NON-NLS-1$
                        "log4j.appender.rolling.layout.ConversionPattern=%d{ISO8601} %-5p [%t] %c{3}:%L - %m%n", //$NON-NLS-1$
                        "#File Appender - file", //$NON-NLS-1$
                        "log4j.appender.file=org.apache.log4j.FileAppender", //$NON-NLS-1$
                        "log4j.appender.file.File=${globonote.user.dir}/globonote.log", //$NON-NLS-1$
                        "log4j.appender.file.Append=true", //$NON-NLS-1$
                        "log4j.appender.file.layout=org.apache.log4j.PatternLayout", //$NON-NLS-1$ 
                        "log4j.appender.file.layout.ConversionPattern=%d{ISO8601} %-5p [%t] %c{3}:%L - %m%n", //$NON-NLS-1$
                        "#Turn off logging for quartz scheduler package", //$NON-NLS-1$
                        "log4j.logger.org.quartz=OFF" //$NON-NLS-1$
                
                };
                
                try {
                    for (String line : lines) {
                        writer.write(line);
                        writer.newLine();
                    }
                } finally {
                    writer.close();
                }
                
            } catch (IOException e1) {
                // A write failure is only reported on standard error; log4j is still configured
                // from whatever file exists at that path.
                System.err.println("Cannot create property file for logging. " + e1.getMessage()); //$NON-NLS-1$
            }
            
        }

        PropertyConfigurator.configure(propLoc);
    }
    
    
    
    /**
     * Handles DAO status changes during startup.
     */
    private class DAOPropertyChangeListener implements PropertyChangeListener {
        
        //Splash screen
        private JWindow popupWindow;
        /**
         * Like popupWindow, this label is created only when the splash is enabled; every use below
         * checks displaySplash first.
         */
        private JLabel messageLbl;
        private boolean displaySplash;
        /**
         * Set by a CREATING status so that freshly created storage opens the How To note once it
         * is ready.
         */
        private boolean newlyInstalled = false;
        
        /**
         * Reads General.displaySplash once. The splash is a 280 by 100 window holding one bold
         * label, centred on screen by the null relative location.
         */
        public DAOPropertyChangeListener() {
            Preferences pref = Preferences.userRoot().node("/org/bridemex/globonote"); //$NON-NLS-1$
            displaySplash = pref.getBoolean("General.displaySplash", true); //$NON-NLS-1$
            
            if (displaySplash) {
                popupWindow = new JWindow();
                messageLbl = new JLabel();
                messageLbl.setFont(new Font("Arial", Font.BOLD, 18)); //$NON-NLS-1$
                popupWindow.setLayout(new BorderLayout());
                popupWindow.add(messageLbl, BorderLayout.CENTER);
                popupWindow.setSize(280,100);
                popupWindow.setLocationRelativeTo(null);
            }
        }
        
        
        /**
         * Handles only "status" events. CREATING and UPGRADING show progress in the tray tooltip
         * and the splash, INITIALIZED starts the DAO, and READY closes the splash, starts the
         * notebook side and detaches this listener.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            
            if ("status".equals(evt.getPropertyName())) { //$NON-NLS-1$
                
                if (evt.getNewValue() == NotebookDAO.StatusValue.CREATING) {
                    
                    String msg = "Creating " + Constants.NAME +" storage...";
                    noteTray.setTrayIconTooltip(msg);
                    if (displaySplash) {
                        messageLbl.setText(msg);
                        popupWindow.setVisible(true);
                    }
                    newlyInstalled = true;
                    
                } else if (evt.getNewValue() == NotebookDAO.StatusValue.UPGRADING) {
                    
                    String msg = "Upgrading " + Constants.NAME +" storage...";
                    noteTray.setTrayIconTooltip(msg);
                    if (displaySplash) {
                        messageLbl.setText(msg);
                        popupWindow.setVisible(true);
                    }
                    
                } else if (evt.getNewValue() == NotebookDAO.StatusValue.INITIALIZED) {
                    
                    String msg = "Loading " + Constants.NAME +" storage...";
                    noteTray.setTrayIconTooltip(msg);
                    
                    // A failed DAO start is logged and shown in a dialog, and the process exits
                    // with status 1.
                    try {
                        ((NotebookDAO) evt.getSource()).start();
                    } catch (NotebookDAOException e) {
                        logger.error("Failed to start DAO", e); //$NON-NLS-1$
                        msg = Messages.getString("Main.cannotStartMessage2"); //$NON-NLS-1$
                        JOptionPane.showMessageDialog(
                                NoteResources.getParentFrame(), 
                                msg,
                                Messages.getString("Main.cannotStartTitle") + Constants.NAME, //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                        System.exit(1);
                    }
                    
                } else if (evt.getNewValue() == NotebookDAO.StatusValue.READY) {
                    
                    // The splash is disposed and its reference dropped, so its window resources
                    // are released and it is not reused.
                    if (displaySplash) {
                        popupWindow.setVisible(false);
                        popupWindow.dispose();
                        popupWindow = null;
                    }
                    
                    // The notebook, tray and key manager are started on the Swing event thread.
                    // The listener then removes itself so READY is handled once, and the update
                    // check runs on the thread that delivered this event.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            
                            notebook.start();
                            noteTray.start();
                            
                            NoteResources.getPPKeyManager().start();
                            
                            if (newlyInstalled) {
                                //Directly show How To note when newly installed.
                                showHowTo();
                            }

                        }

                    });
                    
                    // remove listener once notebook is ready
                    ((NotebookDAO) evt.getSource()).removePropertyChangeListener(this);
                    
                    //Now Check for updates
                    checkUpdates();
                    
                }

            }
            
        }
        
        
        /**
         * Builds a read-only How To note from doc/HowTo.html under the program path; nothing
         * happens if that file is absent.
         */
        private void showHowTo() {

            File f = new File(Constants.PATH_PROGRAM + File.separator 
                    + "doc" + File.separator + "HowTo.html"); //$NON-NLS-1$ //$NON-NLS-2$
            if (f.exists()) {
                
                try {
                    
                    StringBuffer buff = new StringBuffer();
                    BufferedReader in = new BufferedReader(new FileReader(f));
                    try {
                        // readLine() drops line terminators, so the lines are joined with no
                        // separator between them.
                        while (in.ready()) {
                            buff.append(in.readLine());
                        }
                    } finally {
                        in.close();
                    }
                    
                    // f now names the doc/images directory; its URL and URI serve below as the
                    // base for images.
                    f = new File(Constants.PATH_PROGRAM + File.separator 
                            + "doc" + File.separator + "images"); //$NON-NLS-1$ //$NON-NLS-2$
                    
                    //Change the root location to file:/[ProgramRootDirectory]/doc/images
                    String howtoContent = buff.toString();
                    // Each image source matched by the Utilities regex for the "images/" prefix is
                    // rewritten so that the file URL of the images directory follows group 1,
                    // ahead of groups 2 and 3. This points the note's images at the installed
                    // files.
                    howtoContent = howtoContent.replaceAll(
                            Utilities.getHTMLImgSrcRegex("images/"), //$NON-NLS-1$
                            "$1" + f.toURI().toURL() + "$2" + "$3"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    
                    StringReader htmlReader = new StringReader(howtoContent);
                    StringWriter gnWriter = new StringWriter();
                    
                    HTMLContentConverter converter = new HTMLContentConverter();
                    converter.convert(htmlReader, gnWriter, f.toURI());
                    
                    // The note is locked and given a fixed 320 by 190 box at 380,180. It is shown
                    // without its creation date but with a border, then made visible through the
                    // notebook.
                    Note howto = notebook.newNote();
                    howto.setContent(gnWriter.toString());
                    howto.getDescriptor().setLocked(true);//Read-only
                    howto.getDescriptor().setTitle("GloboNote HowTo..."); //$NON-NLS-1$
                    
                    howto.getPreference().setBounds(new Rectangle(380, 180, 320, 190));
                    howto.getPreference().setDateCreatedVisible(false);
                    howto.getPreference().setBorderVisible(true);
                    
                    notebook.setStatus(NoteDescriptor.Status.SHOW, howto.getDescriptor());
                    
                } catch (IOException e) {
                    // An I/O failure is logged at info level, and startup goes on.
                    logger.info(e);
                }

            }

        }
        
        
        /**
         * Runs a check only when one is due. The next due date is kept in the DAO info entry
         * "nextCheckUpdates" as a FULL-style date in the default locale.
         */
        private void checkUpdates() {
            
            Preferences pref = Preferences.userRoot().node("/org/bridemex/globonote"); //$NON-NLS-1$
            boolean autoCheck = pref.getBoolean("General.autoCheckUpdates", true); //$NON-NLS-1$
            
            if (!autoCheck) return;

            Date nextCheckDate = null;
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);

            // A missing or unparsable entry, including one written in another locale, leaves
            // nextCheckDate null, which triggers a check.
            try {
                String strNextCheckDate = notebookDAO.getInfo("nextCheckUpdates"); //$NON-NLS-1$
                nextCheckDate = dateFormat.parse(strNextCheckDate);
            } catch (Exception ex) {
                
            }
            
            Calendar currentCal = Calendar.getInstance();
            // A FULL date has no time part, so the stored date parses to midnight, and the check
            // runs on the first start after that midnight.
            if (nextCheckDate == null || nextCheckDate.before(currentCal.getTime())) {
                
                logger.info("Check for updates."); //$NON-NLS-1$
                
                // Runs on the storage thread; a newer version is shown in UpdateDialog.
                final CheckUpdate checker = new CheckUpdate();
                try {
                    checker.connect();
                    if (!checker.isLatestVersion()) {
                        // Swing components must be created on the event thread, so the dialog is
                        // queued there.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                UpdateDialog dialog = new UpdateDialog(NoteResources.getParentFrame());
                                dialog.setLatestVersion(checker.getLatestVersionNumber());
                                dialog.setLocationRelativeTo(null);
                                dialog.setVisible(true);
                            }
                        });
                    }
                } catch (IOException e) {
                    // A failed connection is logged at info level; the next due date is still
                    // advanced below.
                    logger.info("Update check failed: " + e); //$NON-NLS-1$
                }
                
                // The next check is due 14 days later whether or not this one succeeded; a check
                // run on the 3rd makes the next one due on the 17th.
                currentCal.add(Calendar.DAY_OF_MONTH, 14);
                
                notebookDAO.putInfo("nextCheckUpdates", dateFormat.format(currentCal.getTime())); //$NON-NLS-1$
                
            }
            
        }

    }
    
    /**
     * Installed in init() as the default handler, it logs any uncaught throwable at error level
     * with no message and without naming the thread.
     */
    private class UncaughtExceptionLogger implements
            Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            logger.error(null, e);
        }
        
    }
    
    private void loadLinkDetectionPreferences(Preferences pref) {
        
        boolean detectLink = pref.getBoolean("Editor.detectHyperlink", true); //$NON-NLS-1$
        GNEditorKit.setLinkDetectionEnabled(detectLink);
        
        //To avoid exception always use try... catch for compiling patterns
        String tmp;
        Pattern pattern; 
        
        tmp = pref.get("Editor.detectHyperlinkEmailPattern", //$NON-NLS-1$
                "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$"); //$NON-NLS-1$
        try {
            pattern = Pattern.compile(tmp);
        } catch (PatternSyntaxException e) {
            pattern = Pattern.compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$"); //$NON-NLS-1$
        }
        Utilities.setEmailPattern(pattern);
        
        // The default matches, ignoring case, words starting with "www." or "ftp.", up to the next
        // whitespace.
        tmp = pref.get("Editor.detectHyperlinklinkPattern", "(?i)(\\b(www\\.|ftp\\.)\\S+)"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            pattern = Pattern.compile(tmp);
        } catch (PatternSyntaxException e) {
            pattern = Pattern.compile("(?i)(\\b(www\\.|ftp\\.)\\S+)"); //$NON-NLS-1$
        }
        Utilities.setLinkPattern(pattern);
        
        tmp = pref.get("Editor.detectHyperlinkProtPattern", //$NON-NLS-1$
                "(?i)(\\b((ht|f)tp(s?)://|file:/|mailto:|gopher://)\\S+)"); //$NON-NLS-1$
        try {
            pattern = Pattern.compile(tmp);
        } catch (PatternSyntaxException e) {
            pattern = Pattern.compile("(?i)(\\b((ht|f)tp(s?)://|file:/|mailto:|gopher://)\\S+)"); //$NON-NLS-1$
        }
        Utilities.setUrlProtPattern(pattern);
        
    }
    

}
