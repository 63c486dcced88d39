/*
 * Shared application state held in static fields. Callers set the main controller, the parent
 * frame and the key manager through setters, and each getter returns null until its setter has
 * run. The user path is kept by AbstractRepositoryManager, and getIncludePath builds on it. The
 * file chooser and browser launcher are created on first request. The icons, the thread pool and
 * the action manager are created when the class loads.
 */
package org.bridemex.globonote;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.bridemex.globonote.core.AbstractRepositoryManager;
import org.bridemex.globonote.core.IMainController;
import org.bridemex.globonote.core.action.ActionManager;
import org.bridemex.globonote.core.action.PPKeyManager;
import org.bridemex.globonote.util.BrowserLauncher;
import org.bridemex.globonote.util.ExtFileChooser;

/** Shared static application resources. */
public class NoteResources {
  
  /** The main controller. */
  private static IMainController mainController;
  /** Program Parent Frame. */
  private static JFrame parentFrame;
  /** Force version program argument. */
  public static boolean ARG_FORCE_VERSION = false;
  /** Frame/s icon. */
  private static final Image iconImage;
  /** Lock icon image. */
  private static final ImageIcon lockImageIcon;
  /** Alarm icon image. */
  private static ImageIcon alarmImageIcon;
  /** Reusable static JFileChooser. */
  private static ExtFileChooser fileChooser;
  /** Default cached executor that can be used for worker threads. */
  private static final ExecutorService executorService;
  
  /** The shared ActionManager. */
  private static final ActionManager actionManager = new ActionManager();
  private static BrowserLauncher browserLauncher;
  
  /**
   * Stays null until setPPKeyManager is called; nothing here creates one.
   */
  private static PPKeyManager prefProfileKeyManager;
  
  public static IMainController getMainController() {
    return mainController;
  }

  public static void setMainController(IMainController mainController) {
    NoteResources.mainController = mainController;
  }

  public static JFrame getParentFrame() {
    return parentFrame;
  }

  public static void setParentFrame(JFrame parentFrame) {
    NoteResources.parentFrame = parentFrame;
  }
  
  /**
   * Only forwards to AbstractRepositoryManager, so the value that getUserPath and getIncludePath
   * read lives there.
   */
  public static void setUserPath(String path) {
    AbstractRepositoryManager.setRepositoryPath(path);
  }
  
  public static String getUserPath() {
    return AbstractRepositoryManager.getRepositoryPath();
  }
  
  /** Include path of the note, prefixed by the user path. */
  public static String getIncludePath(int noteId) {
    // Concatenates the user path, the relative include path and the id. For a user path of
    // "/home/u" and noteId 7 on a Unix-like system, the result is
    // "/home/u/.globonote/data/includes/7".
    return NoteResources.getUserPath() + Constants.PATH_NOTE_INCLUDE + File.separator + noteId;
  }
  
  public static Image getIconImage() {
    return NoteResources.iconImage;
  }
  
  public static ImageIcon getLockImageIcon() {
    return lockImageIcon;
  }
  
  public static ImageIcon getAlarmImageIcon() {
    return alarmImageIcon;
  }
  
  public static ExtFileChooser getFileChooser() {
    // Created on the first call, and the same instance is returned afterwards, so its state
    // carries over between uses.
    if(fileChooser == null) {
      fileChooser = new ExtFileChooser();
    }
    return fileChooser;
  }
  
  /**
   * A cached pool starts threads on demand and reuses idle ones. Tasks from every caller share
   * this one pool.
   */
  public static ExecutorService getExecutorService() {
    return executorService;
  }
  
  public static ActionManager getActionManager() {
    return actionManager;
  }
  
  public static BrowserLauncher getBrowserLauncher() {
    // Created on the first request, like the file chooser, and reused after that.
    if(browserLauncher == null) {
      browserLauncher = new BrowserLauncher();
    }
    return browserLauncher;
  }
  
  public static void setPPKeyManager(PPKeyManager prefProfKeyMngr) {
    prefProfileKeyManager = prefProfKeyMngr;
  }
  
  public static PPKeyManager getPPKeyManager() {
    return prefProfileKeyManager;
  }
  
  static {
    // Runs once at class load. The icon paths are absolute classpath names looked up through this
    // class. Toolkit.createImage may load its image lazily, whereas ImageIcon waits for its image
    // to finish loading.
    executorService = Executors.newCachedThreadPool();
    iconImage = Toolkit.getDefaultToolkit().createImage(
              NoteResources.class.getResource("/org/bridemex/globonote/resources/icons/globonote32.png")); //$NON-NLS-1$
    lockImageIcon = new ImageIcon(
              NoteResources.class.getResource("/org/bridemex/globonote/resources/icons/lock16.png")); //$NON-NLS-1$
    alarmImageIcon = new ImageIcon(
              NoteResources.class.getResource("/org/bridemex/globonote/resources/icons/alarmClock16.png")); //$NON-NLS-1$
  }
}
