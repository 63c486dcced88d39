package org.bridemex.globonote.core.dao;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;

/**
 * An online service (search, dictionary, translation, social site) that selected note text can
 * be sent to. A JavaBean, written and read with XMLEncoder/XMLDecoder.
 */
public class OnlineServiceProvider {

  public enum ProviderType {
    Search, Define, Translate, Social
  }

  private String name;
  private String displayString;
  private String description;
  /** The query URL; {0} stands for the text sent. */
  private String queryURL;
  private int inputSizeLimit;
  private boolean enabled = true;
  private boolean readOnly;
  private boolean replaceSpaceToUnderscore;
  private ProviderType providerType = ProviderType.Search;

  public OnlineServiceProvider() {
  }

  /**
   * @return the query URL for the given text (cut to the input limit, spaces made underscores
   *         when asked, URL-encoded), or null when it is not a valid URI
   */
  public URI getURI(String text) {
    if (inputSizeLimit > 0 && text.length() > inputSizeLimit) text = text.substring(0, inputSizeLimit);
    if (replaceSpaceToUnderscore) text = text.replace(' ', '_');
    try {
      return new URI(MessageFormat.format(queryURL, URLEncoder.encode(text, "UTF-8")));
    } catch (UnsupportedEncodingException | URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getDisplayString() { return displayString; }
  public void setDisplayString(String displayString) { this.displayString = displayString; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public String getQueryURL() { return queryURL; }
  public void setQueryURL(String queryURL) { this.queryURL = queryURL; }
  public int getInputSizeLimit() { return inputSizeLimit; }
  public void setInputSizeLimit(int inputSizeLimit) { this.inputSizeLimit = inputSizeLimit; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  /** Built-in providers are read-only: they cannot be edited or removed. */
  public boolean isReadOnly() { return readOnly; }
  public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
  public boolean isReplaceSpaceToUnderscore() { return replaceSpaceToUnderscore; }
  public void setReplaceSpaceToUnderscore(boolean on) { replaceSpaceToUnderscore = on; }
  public ProviderType getProviderType() { return providerType; }
  public void setProviderType(ProviderType providerType) { this.providerType = providerType; }

  @Override
  public String toString() {
    return displayString != null ? displayString : name;
  }
}
