package org.bridemex.globonote;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "org.bridemex.globonote.resources.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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
      URL url = Messages.class.getResource(name);
      return url;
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
}
