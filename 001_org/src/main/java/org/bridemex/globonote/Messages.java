package org.bridemex.globonote;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "org.bridemex.globonote.resources.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  /** The language of the base bundle, messages.properties. */
  public static final Locale defaultLocale = Locale.ENGLISH;

  /** The locale the bundle was loaded for. */
  public static final Locale displayLocale = Locale.getDefault();

  private Messages() {
    // suppress default constructor.
  }

  /**
   * A missing key returns "!key!" instead of throwing. Callers detect absence by comparing against
   * this marker, so a bundle value equal to it also counts as missing.
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
  
  public static URL getResource(String key) {
    String name = getString(key);
    if (name != null && !name.equals('!' + key + '!')) {
      return Messages.class.getResource(name);
    }
    
    return null;
  }
  
  /** Get Message and returns index of label location in the message and remove $ characters.
  */
  public static int getMessageLabelIndex(String key, StringBuffer messageOut) {
    String out = getString(key);
    if (out.equals('!' + key + '!')) {
      messageOut.append(out);
      return -1;
    }
    
    int indx = out.indexOf("$");
    messageOut.append(out.replace("$", ""));
    
    return indx;
  }
  
  public static String getMessageLabel(String key) {
    StringBuffer out = new StringBuffer();
    getMessageLabelIndex(key, out);
    
    return out.toString();
  }

  /** Same as {@link #getString(String)}. */
  public static String get(String key) {
    return getString(key);
  }

  /** The message with its {0}-style placeholders filled in. */
  public static String get(String key, Object... args) {
    return getString(key, args);
  }

  public static String getString(String key, Object... args) {
    String pattern = getString(key);
    if (args == null || args.length == 0 || pattern.equals('!' + key + '!')) {
      return pattern;
    }
    return MessageFormat.format(pattern, args);
  }

  /** Puts the label without '$' in the buffer and returns the mnemonic index, or -1. */
  public static int getString(String key, StringBuffer label) {
    return getMessageLabelIndex(key, label);
  }

  public static int getMnemonicString(String key, StringBuffer label) {
    return getMessageLabelIndex(key, label);
  }

  public static int parseMnemonic(String key, StringBuffer label) {
    return getMessageLabelIndex(key, label);
  }

  public static String getMessage(String key, Object... args) {
    return getString(key, args);
  }

  public static String format(String key, Object... args) {
    return getString(key, args);
  }

  public static String getFormattedString(String key, Object[] args) {
    return getString(key, args);
  }

  public static String formatMessagePattern(String key, Object[] args) {
    return getString(key, args);
  }

  /** A label with the mnemonic marker removed, for AWT menus and plain texts. */
  public static String getLabel(String key) {
    return getMessageLabel(key);
  }

  public static String getCommonString(String key) {
    return getMessageLabel(key);
  }

  public static String getPlainString(String key) {
    return getMessageLabel(key);
  }

  public static String getText(String key) {
    return getMessageLabel(key);
  }

  /** The label with '$' removed, or null when the bundle has no such key. */
  public static String findString(String key) {
    String value = getString(key);
    return value.equals('!' + key + '!') ? null : getMessageLabel(key);
  }

  public static URL getResourceUrl(String key) {
    return getResource(key);
  }

  /** The locales that have a message bundle, the base bundle's language first. */
  public static Locale[] getLocales() {
    List<Locale> locales = new ArrayList<Locale>();
    locales.add(defaultLocale);
    String base = '/' + BUNDLE_NAME.replace('.', '/') + '_';
    for (Locale locale : Locale.getAvailableLocales()) {
      if (!locale.toString().isEmpty() && !locale.equals(defaultLocale)
          && Messages.class.getResource(base + locale + ".properties") != null) {
        locales.add(locale);
      }
    }
    return locales.toArray(new Locale[locales.size()]);
  }

  public static Locale[] getAvailableLocales() {
    return getLocales();
  }
}
