/*
 * Holds program-wide constants: the version, the program name from the message bundle, data paths,
 * file extensions, preference node paths and keys, and default preference values. The data paths
 * are fragments built from PATH_ROOT and the platform separator, and each starts with a separator
 * so it can be appended to a user directory, as NoteResources.getIncludePath does. The static
 * block at the end runs after the field initializers above it. It sets the program directory, and
 * the two system paths are derived from it.
 */
package org.bridemex.globonote;

import java.awt.Color;
import java.io.File;
import java.text.SimpleDateFormat;

import org.bridemex.globonote.util.ConvertUtilities;
import org.bridemex.util.Utilities;

public abstract class Constants 
{
  public static final String VERSION = "1.2.2";
  /**
   * Read from the message bundle when this class loads; if the bundle has no "name" key,
   * Messages.getString returns "!name!" instead of throwing.
   */
  public static final String NAME = Messages.getString("name");
  
  /**
   * On a Unix-like system this is "/.globonote", so the derived paths below read like
   * "/.globonote/data/notes" and only become usable once prefixed with a user directory.
   */
  public static final String PATH_ROOT = File.separator + ".globonote";
  public static final String PATH_INOTE_DATA = PATH_ROOT 
    + File.separator + "data";
  public static final String PATH_ATTACHMENT = PATH_ROOT 
    + File.separator + "attachments";
  public static final String PATH_BACKUP = PATH_ROOT
    + File.separator + "backups";
  public static final String PATH_NOTE = PATH_INOTE_DATA 
    + File.separator + "notes";
  public static final String PATH_NOTE_INCLUDE = PATH_INOTE_DATA 
    + File.separator + "includes";
  /**
   * Nested under the includes directory, so on a Unix-like system it is
   * "/.globonote/data/includes/.deleted".
   */
  public static final String PATH_NOTE_DEL_INC = PATH_NOTE_INCLUDE 
    + File.separator + ".deleted";
  public static final String PATH_NOTE_PROFILE = PATH_INOTE_DATA 
    + File.separator + "profiles";
  
  /** The path to GloboNote program root directory. */
  public static String PATH_PROGRAM; 
  /**
   * Blank finals: the language requires them to be assigned exactly once, and that happens in the
   * static block at the bottom.
   */
  public static final String PATH_SYS_PROFILE;
  public static final String PATH_SYS_SOUND;
  
  public static final String EXT_NOTE = ".note";
  public static final String EXT_CONF = ".conf";
  public static final String EXT_DATA = ".egn";
  public static final String EXT_PROFILE = ".profile";
  /**
   * Joins the data directory, the file name and EXT_CONF, so on a Unix-like system it is
   * "/.globonote/data/menu-config.conf".
   */
  public static final String FILE_MENU_CONFIG = PATH_INOTE_DATA 
    + File.separator + "menu-config" + EXT_CONF;
  
  /**
   * Absolute preference node paths; the key-binding node is a child of the main node.
   */
  public static final String PREF_NODE = "/org/bridemex/globonote";
  public static final String PREF_KEYS_NODE = "/org/bridemex/globonote/keybindings";
  
  public static final int MAX_TITLE_LENGTH = 50;
  public static final int MIN_FONT_SIZE = 4;
  
  public static final String MSG_TIP_SUF = "Tooltip";
  public static final String MSG_LABEL_SUF = "Label";
  public static final String MSG_IMG_SUF = "Image";
  
  /** The uninitialized database identifier. */
  public static final byte UNINITIALIZED_ID = -1;
  /** The max last used groups cached in program information. */
  public static final int MAX_LAST_GROUP_CACHE = 6;
  
  /** Note state action type. */
  public static enum Action {
    /**
     * Enum ordinals follow declaration order, so reordering or inserting constants changes
     * ordinal() and the iteration order of values().
     */
    UNDELETE, DELETE, ADD, UPDATE_STATUS, UPDATE_CONTENT, UPDATE_ALARM
  }
  
  /** Info keys for PPInfo. */
  public static final String INFOKEY_APP_VER = "appVersion";
  /**
   * Lookups use the string values, not the constant names, so renaming a constant is harmless but
   * changing a string makes existing entries under the old key unreachable.
   */
  public static final String INFOKEY_NOTE_CREATED_COUNT = "noteCreatedCount";
  public static final String INFOKEY_TIME_ALIVE = "totalTimeAlive";
  /** Info key for the last used group names. */
  public static final String INFOKEY_LAST_USED_GROUPS = "lastUsedGroups";
  
  /** Preference keys and defaults. */
  public abstract static class Pref {
    
    /** Preference keys group General. */
    public static final String BUSE_SIMPLE_DATE = "General.useSimpleDate";
    /**
     * Each key's text before the dot names its preference group, here "General".
     */
    public static final String BHIGHLIGHT_ACTIVE_NOTE = "General.highlightActiveNote";
    public static final String BDECORATE_NWND = "General.showNativeDecoration";
    public static final String SNOTE_DATE_FORMAT = "General.noteDateFormat";
    public static final String SNOTE_TIME_FORMAT = "General.noteTimeFormat";
    public static final String SUSER_DIR = "General.userdir";
    public static final String NDEF_CATEGORY = "General.defaultCategoryId";
    /** Java look and feel. */
    public static final String SLAF = "General.lookAndFeel";
    /** Display time with date. */
    public static final String BNOTE_DISPLAY_TIME = "General.noteDisplayTime";
    
    /** Preference keys group Editor. */
    public static final String SEDITOR_INS_DATE_FORMAT = "Editor.insertDateFormat";
    
    /** Preference keys group Note. */
    public static final String SNOTE_TITLE = "Note.defaultTitle";
    public static final String SNOTE_BOUND = "Note.bound";
    /** Always on top. */
    public static final String BNOTE_ONTOP = "Note.alwaysOnTop";
    /** Title border color when always on top. */
    public static final String SNOTE_ONTOP_COLOR = "Note.alwaysOnTopBorderColor";
    /** Title border highlight color. */
    public static final String SNOTE_HIGHLIGHT_COLOR = "Note.highlightActiveBorderColor";
    /** Thin highlight border. */
    public static final String BNOTE_HIGHLIGHT_USETHIN = "Note.highlightUseThinBorder";
    /** Roll up when lose focus. */
    public static final String BNOTE_ROLLUP = "Note.rollUpWhenLoseFocus";
    /** Roll down when hover. */
    public static final String BNOTE_ROLLDOWN = "Note.rollDownWhenHover";
    public static final String BSHOW_DATE = "Note.showDateCreatedInTitle";
    public static final String SNOTE_BORDER_COLOR = "Note.borderColor";
    public static final String BSHOW_BORDER = "Note.borderVisible";
    public static final String BSHOW_TITLEBAR = "Note.titleBarVisible";
    public static final String BSHOW_GROUPICON = "Note.groupIconVisible";
    /** Body background value. */
    public static final String SNOTE_BODY_BACKGROUND = "Note.bodyBackground";
    public static final String SNOTE_TITLE_BACKGROUND = "Note.titleBackground";
    /** Title attribute set key. */
    public static final String ANOTE_TITLE_ATTRSET = "Note.titleAttributeSet";
    public static final String ANOTE_BODY_ATTRSET = "Note.bodyAttributeSet";
    
    /** PP keys in group Editor (under LinkDetection). */
    public static final String BEDITOR_DETECT_HYPERLINK = "Editor.detectHyperlink";
    /**
     * These three keys hold the regular expressions whose defaults are the LINKDETECTION_* values
     * in DValue.
     */
    public static final String SLINKDETECTION_PROT_REGEX = "Editor.detectHyperlinkProtPattern";
    public static final String SLINKDETECTION_LINK_REGEX = "Editor.detectHyperlinklinkPattern";
    public static final String SLINKDETECTION_EMAIL_REGEX = "Editor.detectHyperlinkEmailPattern";
    
    /** PP keys in group Note (under Gradient). */
    public static final String SNOTE_BODY_BG_COLOR2 = "Note.bodyBgColor2";
    /**
     * The *_BG_COLOR2 keys have defaults as Color objects in DValue (TITLE_BG_COLOR2,
     * BODY_BG_COLOR2), not RGB strings.
     */
    public static final String SNOTE_BODY_BG_TYPE = "Note.bodyBackgroundType";
    public static final String SNOTE_TITLE_BG_COLOR2 = "Note.titleBgColor2";
    public static final String SNOTE_TITLE_BG_TYPE = "Note.titleBackgroundType";
    
    public static final String BAUTO_CHECK_UPDATES = "General.autoCheckUpdates";
    
    /** Default Preference values. */
    public abstract static class DValue {
      
      public static final boolean USE_SIMPLE_DATE = true;
      public static final boolean HIGHLIGHT_ACTIVE_NOTE = false;
      public static final boolean NOTE_ONTOP = true;
      /**
       * Derived once, at class load, from the default locale's SHORT date pattern; for US English
       * this gives "M/d/yy". The cast holds when the platform DateFormat is a SimpleDateFormat,
       * and otherwise throws ClassCastException during initialization.
       */
      public static final String NOTE_DATE_FORMAT =
        ((SimpleDateFormat) SimpleDateFormat
          .getDateInstance(SimpleDateFormat.SHORT)).toPattern();
      public static final String NOTE_TIME_FORMAT =
        ((SimpleDateFormat) SimpleDateFormat
          .getTimeInstance(SimpleDateFormat.SHORT)).toPattern();
      /**
       * Combines the SHORT date and SHORT time patterns of the default locale into one pattern
       * string, fixed when the class loads.
       */
      public static final String EDITOR_INS_DATE_FORMAT =
        ((SimpleDateFormat) SimpleDateFormat
          .getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT))
            .toPattern();
      public static final boolean NOTE_DISPLAY_TIME = true;
      /**
       * Stored in the same string form as the preference values, converted by ConvertUtilities
       * from the AWT constants.
       */
      public static final String NOTE_ONTOP_COLOR = ConvertUtilities.colorToRGBString(Color.RED);
      public static final String NOTE_HIGHLIGHT_COLOR = ConvertUtilities.colorToRGBString(Color.BLUE);
      public static final boolean NOTE_HIGHLIGHT_USETHIN = true;
      public static final boolean EDITOR_DETECT_HYPERLINK = true;
      public static final String LINKDETECTION_PROT_REGEX = "(?i)(\\b((ht|f)tp(s?)://|file:/|mailto:|gopher://)\\S+)";
      public static final String LINKDETECTION_LINK_REGEX = "(?i)(\\b(www\\.|ftp\\.)\\S+)";
      /**
       * Anchored with ^ and $, so the whole string must be one address: word characters, dots or
       * hyphens, then "@", one or more dot-terminated labels, and a final group of 2 to 4 letters
       * or digits.
       */
      public static final String LINKDETECTION_EMAIL_REGEX = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
      
      /**
       * Computed once at class load: false when the OS name starts with "Windows", true on any
       * other system.
       */
      public static final boolean DECORATE_NWND = !System.getProperty("os.name").startsWith("Windows");
      
      public static final float TITLE_FADE_RATIO = 0.19f;
      public static final Color TITLE_BG_COLOR2 = Color.BLACK;
      
      public static final float BODY_FADE_RATIO = 0.19f;
      /** Default body background color. */
      public static final Color BODY_BG_COLOR2 = Color.WHITE;
      
      /* PP alarm defaults. */
      public static final boolean ALARM_ENABLE_SNOOZE = true;
      /**
       * Snooze length in minutes; snoozing is on by default through ALARM_ENABLE_SNOOZE.
       */
      public static final int ALARM_SNOOZE_TIMEOUT = 5;  // in minutes
      
      public static final boolean ALARM_AUTO_STOP_SNOOZE = false;
      /**
       * Minutes before snoozing stops automatically, which only applies when
       * ALARM_AUTO_STOP_SNOOZE is enabled, and that is off by default.
       */
      public static final int ALARM_AUTO_STOP_SNOOZE_TIME = 30;  // in minutes
      
      public static final boolean ALARM_ENABLE_REPEAT = false;
      public static final boolean ALARM_ENABLE_SOUND = true;
      public static final String ALARM_SOUND_NAME = "defaultAlarm.wav";
      
      /** Enable automatic check for updates. */
      public static final boolean AUTO_CHECK_UPDATES = true;
    }
  }
  
  static {
    // Absolute classpath name of this class's own file, used to find the directory the program
    // runs from.
    String cName = "/org/bridemex/globonote/Constants.class";
    
    String progPath = Utilities.getResourcePath(cName);
    // When Utilities.getResourcePath returns null, the working directory is used instead.
    if (progPath == null) {
      PATH_PROGRAM = System.getProperty("user.dir");
    }
    else {
      PATH_PROGRAM = progPath;
    }
    // Computed once from PATH_PROGRAM as it stands here, so later changes to PATH_PROGRAM do not
    // reach these paths. For example, a program directory of "/opt/app" gives
    // "/opt/app/data/profiles".
    PATH_SYS_PROFILE = PATH_PROGRAM + File.separator + "data" + File.separator + "profiles";
    PATH_SYS_SOUND = PATH_PROGRAM + File.separator + "data" + File.separator + "sounds";
  }
}
