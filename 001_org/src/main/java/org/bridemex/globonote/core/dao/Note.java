package org.bridemex.globonote.core.dao;

import java.util.Date;

import org.bridemex.globonote.util.DataConverter;

/**
 * A note: its descriptor, its look and its content (HTML).
 */
public class Note {

  private NoteDescriptor descriptor;
  private NotePreference preference;
  private String content = "";

  /** A note with the given descriptor, a copy of the default look and no content. */
  public Note(NoteDescriptor descriptor) {
    this.descriptor = descriptor;
    this.preference = new NotePreference(true);
  }

  public NoteDescriptor getDescriptor() { return descriptor; }
  public NotePreference getPreference() { return preference; }

  public String getContent() { return content; }
  public void setContent(String content) { this.content = content; }

  public Date getLastModified() { return descriptor.getLastModified(); }
  public void setLastModified(Date date) { descriptor.setLastModified(date); }

  /** Content is stored as plain text; the store encrypts nothing. */
  public boolean isEncrypted() { return false; }

  /** Text, images and links of the content, for searching. */
  public DataConverter.ParseResult getExtractedXMLNote() {
    return DataConverter.parseHtml(content == null ? "" : content, false);
  }

  /** Plain text of the content, for searching. */
  public String getExtractedText() {
    String text = getExtractedXMLNote().getText();
    return text == null ? "" : text;
  }

  /** Frees the content once the note is no longer shown. */
  public void clear() {
    content = null;
  }

  /** Drops the references held, once the note is gone. */
  public void release() {
    content = null;
    preference.release();
  }
}
