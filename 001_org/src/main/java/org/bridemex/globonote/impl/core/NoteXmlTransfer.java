/*
 * Serializes one note to a ZIP archive and reads it back into an existing Note. writeNote writes a
 * single XML entry holding the descriptor attributes, the preferences and the content, then
 * optionally one entry per local attachment file. readNote walks the archive in entry order:
 * attachment entries are copied into the note's directory, and the XML entry is copied to a
 * temporary file and parsed by parseNote. The descriptor is read and written through reflection
 * driven by the static name, alias and type tables. Preferences go through explicit getters and
 * setters, with a fallback map for unknown keys.
 */
package org.bridemex.globonote.impl.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.brisarex.editor.util.EditorUtil;
import org.apache.commons.codec.binary.Base64OutputStream;
import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.NoteSerializer;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.NoteException;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.util.DataConverter;

/**
 * This XML serializer stores notes in a ZIP file containing:<p/>
 * <ol>
 * <li>an <tt>ID.note</tt> entry that contains the note itself as XML and</li> 
 * <li><tt>ID/</tt> entries that contain the attachments associated with
 * this note.</li>
 * </ol>
 * 
 * <p>When reading, a <tt>.note</tt> entry is parsed as the note XML. An entry
 * containing a <tt>/</tt> is considered an attachment and is extracted to the
 * note's attachment directory on the local drive.</p>
 */
public class NoteXmlTransfer implements NoteSerializer {
  private static final Logger logger = Logger.getLogger(NoteXmlTransfer.class);
  
  /**
   * Written between elements only to make the XML readable; parseNote drops whitespace-only text,
   * so these newlines never reach the note.
   */
  private static final String NEWLINE = "\n";
  
  /**
   * Fixed order in which writeAttributes emits descriptor properties. Each name is also the XML
   * key that parseNote maps back to a setter.
   */
  private static final String[] ATTRIBUTE_NAMES = new String[] {
    "title",
    "created",
    "lastModified",
    "status",
    "locked",
    "protected",
    "lastHideDate",
    "lastShowDate",
    "lastReadDate",
    "readCount",
    "noteType"};
  
  // attribute names that differ from the bean property names
  private static Hashtable<String,String> ATTRIBUTE_ALIASES = 
    new Hashtable<String, String>();
  static {
    ATTRIBUTE_ALIASES.put("created", "dateCreated");
    ATTRIBUTE_ALIASES.put("protected", "passwordProtected");
  }
  
  /**
   * Parameter type of each known descriptor setter, used by parseNote to pick both the setter
   * overload and the string conversion. A key missing from this table is stored with
   * descriptor.setAttribute instead.
   */
  private static Hashtable<String,Class<?>> ATTRIBUTE_TYPES = new Hashtable<String,Class<?>>();
  static {
    ATTRIBUTE_TYPES.put("title", String.class);
    ATTRIBUTE_TYPES.put("created", Date.class);
    ATTRIBUTE_TYPES.put("lastModified", Date.class);
    ATTRIBUTE_TYPES.put("status", NoteDescriptor.Status.class);
    ATTRIBUTE_TYPES.put("locked", boolean.class);
    ATTRIBUTE_TYPES.put("protected", boolean.class);
    ATTRIBUTE_TYPES.put("lastHideDate", Date.class);
    ATTRIBUTE_TYPES.put("lastShowDate", Date.class);
    ATTRIBUTE_TYPES.put("lastReadDate", Date.class);
    ATTRIBUTE_TYPES.put("readCount", int.class);
    ATTRIBUTE_TYPES.put("noteType", short.class);
  }

  /**
   * Names of the two attributes that every add element inside attributes or preferences carries,
   * as written by writeProperty.
   */
  private QName keyName = new QName("key");
  private QName valueName = new QName("value");
  
  /**
   * Initialized to true; when false, writeNote emits only the .note entry.
   */
  private boolean includeAttachments = true;
  
  public NoteXmlTransfer() {   
  }

  @Override
  public final void writeNote(OutputStream out, Note note) 
  throws XMLStreamException, IOException, NoteException {
    
    ZipOutputStream zip = null;
    try {
      // Closing this ZipOutputStream in the finally block also closes the caller's stream.
      zip = new ZipOutputStream(out);
      // Entry name is the descriptor id plus .note, e.g. id 42 gives 42.note. readNote recognizes
      // the XML entry by this suffix.
      zip.putNextEntry(new ZipEntry(note.getDescriptor().getId() + ".note"));
      
      // writeEntryNote must finish before closeEntry, because it writes the XML directly into the
      // open entry.
      writeEntryNote(zip, note);
      zip.closeEntry();

      if (includeAttachments) {
        writeAttachments(zip, note);
      }
    } finally {
      if (zip != null) zip.close();
    }
  }

  private static void writeAttachments(ZipOutputStream zip, Note note) 
  throws IOException {
    
    // The list elements are cast to String file names below.
    List resources = EditorUtil.findLocalResources(note);
    
    for (Iterator iter = resources.iterator(); iter.hasNext();) {
      String filename = (String) iter.next();
      
      File file = new File(filename);
      // Missing files are skipped silently, so the archive holds only attachments that exist at
      // export time.
      if (file.exists()) {
        // Only the base name is kept, e.g. /tmp/a/img.png for note 42 becomes 42/img.png. readNote
        // restores it under the note's attachment directory. Two resources with the same base name
        // produce the same entry name, which ZipOutputStream rejects with a ZipException.
        zip.putNextEntry(new ZipEntry(note.getDescriptor().getId() + 
            "/" + file.getName()));

        BufferedInputStream in = null;
        try {
          in = new BufferedInputStream(
                new FileInputStream(filename));

          int len;
          byte[] data = new byte[1024];
          // Copies in 1 KB chunks until read returns -1 at end of file.
          while ((len = in.read(data, 0, data.length)) > 0) {
            zip.write(data, 0, len);
          }
        } finally {
          if (in != null) in.close();
        }

        zip.closeEntry();
      }
    }    
  }
  
  private static void writeEntryNote(ZipOutputStream zip, 
      Note note) 
  throws XMLStreamException, IOException, NoteException {
    
    OutputStream out = zip;
              
    XMLOutputFactory factory = XMLOutputFactory.newInstance();
        
    Note current = note;
    OutputStream os = out;
    
    XMLStreamWriter writer = null;
    
    Date modifiedDate = current.getLastModified();

    try {
      // The stream is the open ZIP entry. Closing an XMLStreamWriter does not close its underlying
      // stream, so writeNote can still call closeEntry afterwards.
      writer = factory.createXMLStreamWriter(os, "utf8");
      writer.writeStartDocument("UTF-8", "1.0");
      writeNewLine(writer);

      // The export-date attribute records when the export ran, not any note date. version is fixed
      // at 1.0; parseNote reads neither attribute.
      writer.writeStartElement("gnote");      
      writer.writeAttribute("export-date", DataConverter.formatDate(new Date()));
      writer.writeAttribute("version", "1.0");
      writeNewLine(writer);

      // write note descriptor
      writeAttributes(writer, current.getDescriptor());
      
      // Element order is attributes, preferences, content. parseNote does not depend on this
      // order, because it tracks sections by element name.
      writePreferences(writer, current.getPreference()); 
      
      writer.writeStartElement("content");
      // The modified attribute is written only for a non-null date; parseNote applies it only when
      // present.
      if (current.isEncrypted()) {
        writer.writeAttribute("encrypted", "true");
      }
      if (current.getDescriptor().getContentModifiedDate() != null) {
        writer.writeAttribute("modified", DataConverter.formatDate(
                            current.getDescriptor().getContentModifiedDate()));
      }
      writeNewLine(writer);
      // Content is written as CDATA so markup inside the note text is not escaped. The surrounding
      // newlines are whitespace-only text that parseNote ignores.
      writer.writeCData(current.getContent());
      writeNewLine(writer);
      writer.writeEndElement();
      writeNewLine(writer);

      writer.writeEndElement();
      writeNewLine(writer);
      writer.writeEndDocument();
      
    } finally {
      if (writer != null) {
       // Flush pushes any buffered XML into the ZIP entry before the caller closes it; this runs
       // even when writing failed partway.
       writer.flush();
       writer.close();   
      }
    }    
  }

  @Override
  public final void readNote(InputStream in, Note note) 
  throws XMLStreamException, IOException, NoteException {    
    ZipInputStream zip = null;
    try {    
      // Adds a buffer only when the caller did not already supply one. Closing zip in the finally
      // block closes the caller's stream as well.
      if (in instanceof BufferedInputStream) {
        zip = new ZipInputStream(in);
      } else {
        zip = new ZipInputStream(new BufferedInputStream(in)); 
      }
      
      ZipEntry entry = null;
      
      while ((entry = zip.getNextEntry()) != null) {
        // handle resources
        int sep = entry.getName().indexOf('/');
        // A separator at index 0 or no separator at all means the entry is not an attachment. For
        // example, 42/img.png gives sep 2 and the file name img.png, while /x or readme.txt fall
        // through. Anything after the first slash, including further slashes, becomes the relative
        // path.
        if (sep > 0) {
          entry.getName();
          String filename = entry.getName().substring(sep + 1);
          
          // Attachments go to the directory of the note passed in, keyed by its current id, not by
          // the id prefix stored in the entry name.
          String dirname = AppContext.getNotePath(note.getDescriptor().getId());
          new File(dirname).mkdirs();
          String path = dirname + File.separator + filename;
          // A name such as 42/../../x resolves outside the directory and is skipped without error;
          // getNextEntry then skips the unread data.
          File dest = new File(path);
          // do not write outside of the attachment directory
          if (!isInsideDirectory(new File(dirname), dest)) {
            continue;
          }
          extractEntry(zip, dest);
        } else if (entry.getName().endsWith(".note")) {
          // The XML entry is copied to a temporary file so the XML reader works on its own stream,
          // never on the shared zip stream that the loop still needs for later entries. The
          // temporary file is deleted in the finally block even if parsing fails.
          File temp = File.createTempFile("gnote", null);
          BufferedInputStream bin = null;
          try {
            extractEntry(zip, temp);
            bin = new BufferedInputStream(new FileInputStream(temp));
            parseNote(bin, note);
          } finally {
            if (bin != null) bin.close();
            temp.delete();
          }
        }
      }
    } finally {
      if (zip != null) zip.close();
    }    
  }
  
  /**
   * Both paths are made canonical, which resolves .. and symbolic links. Appending the separator
   * keeps a sibling such as /notes/420/x from matching the directory /notes/42. A file equal to
   * the directory itself returns false.
   */
  private static boolean isInsideDirectory(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(dirPath);
  }
  
  /**
   * Reads only the current entry: ZipInputStream.read returns -1 at the entry's end. zin is left
   * open so the caller can move on to the next entry. An existing dest is overwritten.
   */
  private static void extractEntry(ZipInputStream zin, File dest) throws IOException {
    byte[] data = new byte[1024];
    
    BufferedOutputStream bout = null;
    try {
      bout = new BufferedOutputStream(new FileOutputStream(dest));
      
      int len = 0;
      while ((len = zin.read(data)) > 0) {
        bout.write(data, 0, len);
      }      
    } finally {
      if (bout != null) bout.close();
    }
  }
  
  /**
   * Event-driven parse that fills the given note in place. The variable section holds the local
   * name of the most recent start element and decides where text goes. The two flags mark whether
   * add elements are descriptor attributes or preferences. Base64 resource elements, which
   * writeEntryNote does not emit, are decoded into attachment files when present.
   */
  private void parseNote(InputStream in, Note note) 
  throws XMLStreamException, IOException, NoteException {

    InputStream inputStream = in;
    
    // Turning off DTD support and external entities means a DOCTYPE in the input cannot pull in
    // outside content.
    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    // do not resolve DTDs or external entities
    inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

    XMLEventReader reader = inputFactory.createXMLEventReader(inputStream);        
    
    // parse
    String section = "";
    // Non-null only while a resource element is open. It decodes the Base64 text into the
    // attachment file.
    Base64OutputStream out = null;      
    // Text can arrive split across several character events, so the chunks are gathered here and
    // the note content is reset to the whole text so far.
    StringBuilder content = new StringBuilder();
    
    // disable setting last modified while parsing
    note.getDescriptor().setIgnoreLastModified(true);
    // Flags are restored in the finally block, including when parsing throws.
    note.getPreference().setIgnoreLastModified(true);

    boolean insidePreferences = false;
    boolean insideAttributes = false;

    try {
      while (reader.hasNext()) {
        XMLEvent event = reader.nextEvent();
  
        if (event.isStartElement()) {
          StartElement startElement = event.asStartElement();
          section = startElement.getName().getLocalPart();
          
          // A resource element without a filename, or one whose name escapes the note directory,
          // is logged and skipped. Because out stays null, its text is then discarded.
          if (section == "resource") {              
            // sanity check - this should not happen
            if (out != null) {
              logger.warn("Previous Base64 stream not closed properly.");
              out.close();
              out = null;
            }
            
            Attribute filename = startElement.getAttributeByName(new QName("filename"));
            if (filename == null) {
              logger.error("Cannot create a file for note " + note.getDescriptor().getId()
                  + ". Attribute 'filename" + "' not found.");
              continue;
            }                          
            
            // dirname already ends with a separator, so the filename is appended directly.
            String dirname = AppContext.getNotePath(note.getDescriptor().getId()) + File.separator;
            
            logger.debug("Decoding base64 file '" + filename.getValue() + "'");
              
            (new File(dirname)).mkdirs();
            File dest = new File(dirname + filename.getValue());
            // do not write outside of the attachment directory
            if (!isInsideDirectory(new File(dirname), dest)) {
              logger.error("Cannot create a file for note " + note.getDescriptor().getId()
                  + ". Invalid filename '" + filename.getValue() + "'.");
              continue;
            }
            // With false as the second argument, Base64OutputStream decodes what is written to it
            // instead of encoding.
            out = new Base64OutputStream(new FileOutputStream(dest), false);
          } else if (section == "content") {
            // An unparseable date is logged and the content modified date is left unchanged;
            // parsing continues.
            Attribute modifiedDate = startElement.getAttributeByName(new QName("modified"));
            if (modifiedDate != null) {                
              try {
                note.getDescriptor().setContentModifiedDate(
                    DataConverter.parseDate(modifiedDate.getValue()), true);
              } catch (ParseException e) {
                logger.warn("Cannot parse date " + modifiedDate.getValue(), e);
              }
            }
          } else if (section == "preferences") {
            insidePreferences = true;
          } else if (section == "attributes") {
            insideAttributes = true;
          } else if (insidePreferences) {
            // Every child element inside preferences must carry both key and value attributes.
            // Unknown keys go to the extra-preference map, mirroring how writePreferences writes
            // extra preferences.
            NotePreference preference = note.getPreference();
            
            String key = startElement.getAttributeByName(keyName).getValue();
            String value = startElement.getAttributeByName(valueName).getValue();

            // check special properties
            if (key.equals("bodyBackground")) {
              preference.setBodyBackground(value);
            } else if (key.equals("titleBackground")) {
              preference.setTitleBackground(value);
            } else if (key.equals("alwaysOnTop")) {
              preference.setAlwaysOnTop(Boolean.parseBoolean(value));
            } else if (key.equals("borderColor")) {
              preference.setBorderColor(DataConverter.parseColor(value));
            } else if (key.equals("bounds")) {
              preference.setBounds(DataConverter.parseRectangle(value));
            } else if (key.equals("rollDownWhenHover")) {
              preference.setRollDownWhenHover(Boolean.parseBoolean(value));
            } else if (key.equals("rollUpWhenLoseFocus")) {
              preference.setRollUpWhenLoseFocus(Boolean.parseBoolean(value));
            } else if (key.equals("dateCreatedVisible")) {
              preference.setDateCreatedVisible(Boolean.parseBoolean(value));
            } else if (key.equals("borderVisible")) {
              preference.setBorderVisible(Boolean.parseBoolean(value));
            } else if (key.equals("titleBarVisible")) {
              preference.setTitleBarVisible(Boolean.parseBoolean(value));
            } else if (key.equals("groupIconVisible")) {
              preference.setGroupIconVisible(Boolean.parseBoolean(value));
            } else {
              preference.setExtraPreference(key, value);
            }
          } else if (insideAttributes) {
            // Setter name comes from the key or its alias, e.g. created becomes
            // setDateCreated(Date) and readCount becomes setReadCount(int). A value of 3 is passed
            // as Integer.parseInt("3"). Keys without a type entry, such as the extra attributes,
            // are stored as strings through setAttribute.
            NoteDescriptor descriptor = note.getDescriptor();
            
            String key = startElement.getAttributeByName(keyName).getValue();
            String value = startElement.getAttributeByName(valueName).getValue();
            
            Class<?> descriptorClass = descriptor.getClass();
            Class<?> type = ATTRIBUTE_TYPES.get(key);
            
            // get method
            String method;
            if (ATTRIBUTE_ALIASES.containsKey(key)) {
              String alias = ((String)ATTRIBUTE_ALIASES.get(key));
              method = "set" + Character.toUpperCase(alias.charAt(0)) + alias.substring(1);
            } else {
              method = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            }

            // invoke
            if (type != null) {
              try {                                    
                Method m = descriptorClass.getMethod(method, new Class<?>[] {type});
                
                // A bad date is only logged, leaving the descriptor's existing value. A bad number
                // or unknown status name throws and is wrapped into a NoteException below.
                if (type.equals(Date.class)) {
                  try {
                    m.invoke(descriptor, new Object[] {DataConverter.parseDate(value)});                  
                  } catch (ParseException e) {
                    // ignore date and use default 
                    logger.error("Cannot parse " + key + " " + value, e);
                  }
                } else if (type.equals(boolean.class)) {
                  m.invoke(descriptor, new Object[] {Boolean.parseBoolean(value)});
                } else if (type.equals(int.class)) {
                  m.invoke(descriptor, new Object[] {Integer.parseInt(value)});
                } else if (type.equals(short.class)) {
                  m.invoke(descriptor, new Object[] {Short.parseShort(value)});
                } else if (type.equals(String.class)) {
                  m.invoke(descriptor, new Object[] {value});
                } else if (type.equals(NoteDescriptor.Status.class)) {
                  m.invoke(descriptor, new Object[] {NoteDescriptor.Status.valueOf(value)});
                } else {
                  throw new NoteException("Cannot convert type " + type);
                }
              } catch (NoteException e) {
                throw e;
              } catch (Exception e) {
                // Reflection and conversion failures (missing setter, NumberFormatException,
                // IllegalArgumentException from valueOf) end parsing with the setter name in the
                // message.
                throw new NoteException("Failed to invoke NoteDescriptor." + method + "().", e);
              }
            } else {
              descriptor.setAttribute(key, value);
            }
          }
        } else if (event.isEndElement()) {
          EndElement endElement = event.asEndElement();
          String name = endElement.getName().getLocalPart();
          // Closing the Base64 stream flushes its last decoded bytes to the file and readies the
          // next resource element.
          if (name == "resource") {
            if (out != null) {
              out.flush();
              out.close();
              out = null;
            }
          } else if (name == "attributes") {
            insideAttributes = false;
          } else if (name == "preferences") {
            insidePreferences = false;
          }
        }
  
        // Checked for every event, separately from the start and end handling above.
        // Whitespace-only chunks are dropped for all sections.
        if (event.isCharacters()) {
          Characters chars = event.asCharacters();
          if (!chars.isWhiteSpace()) {
            if (section == "content") {
              content.append(chars.getData());
              note.setContent(content.toString());
            } else if (section == "resource") {
              if (out != null) {
                // getBytes uses the platform charset, which is enough here because Base64 text is
                // ASCII.
                out.write(chars.getData().getBytes());
              }
            }
          }
        }
      }
    } finally {
      if (reader != null) reader.close();
      // reenable 
      note.getDescriptor().setIgnoreLastModified(false);
      note.getPreference().setIgnoreLastModified(false);
      // An attachment stream left open by truncated input is closed here.
      if (out != null) out.close();
    }
  }
    
  /**
   * Extra preferences are written first, then the named ones. writeProperty skips null values, so
   * a missing color or bounds simply produces no add element.
   */
  private static void writePreferences(XMLStreamWriter writer, 
      NotePreference preference) throws XMLStreamException {
    writer.writeStartElement("preferences");
    writeNewLine(writer);
    
    // write extra preferences
    String[] keys = preference.getExtraPreferenceKeys();
    for (int i = 0, len = keys.length; i < len; i++) {
      String key = keys[i];
      writeProperty(writer, key, preference.getExtraPreference(key)); 
    }

    writeProperty(writer, "bodyBackground", 
          preference.getBodyBackground());

    writeProperty(writer, "titleBackground", 
        preference.getTitleBackground());

    writeBooleanProperty(writer, "alwaysOnTop", 
        preference.isAlwaysOnTop());
        
    writeProperty(writer, "borderColor", 
        DataConverter.formatColor(preference.getBorderColor()));

    writeProperty(writer, "bounds", 
        DataConverter.formatRectangle(preference.getBounds()));
    
    writeBooleanProperty(writer, "rollDownWhenHover", 
        preference.isRollDownWhenHover());
    
    writeBooleanProperty(writer, "rollUpWhenLoseFocus", 
        preference.isRollUpWhenLoseFocus());
    
    writeBooleanProperty(writer, "dateCreatedVisible", 
        preference.isDateCreatedVisible());
    
    writeBooleanProperty(writer, "borderVisible", 
        preference.isBorderVisible());
    
    writeBooleanProperty(writer, "titleBarVisible", 
        preference.isTitleBarVisible());
    
    writeBooleanProperty(writer, "groupIconVisible", 
        preference.isGroupIconVisible());
  
    writer.writeEndElement();
    writeNewLine(writer);
  }
  
  private static void writeBooleanProperty(XMLStreamWriter writer, 
      String name, boolean value) throws XMLStreamException {

    writeProperty(writer, name, Boolean.toString(value));    
  }
  
  /**
   * Each property becomes an empty add element with key and value attributes, one per line. A null
   * value writes nothing, so parseNote keeps the note's existing value for that key.
   */
  private static void writeProperty(XMLStreamWriter writer, 
      String name, String value) throws XMLStreamException {
    if (value != null) {
      writer.writeEmptyElement("add");
      writer.writeAttribute("key", name);
      writer.writeAttribute("value", value);
      writeNewLine(writer);
    }
  }
  
  /**
   * For each name in ATTRIBUTE_NAMES, the getter is found by reflection, its value is formatted
   * and written as an add element. Extra attributes are written after them, in string form.
   */
  private static void writeAttributes(XMLStreamWriter writer, 
                          NoteDescriptor note) 
  throws XMLStreamException, NoteException {
    writer.writeStartElement("attributes");
    writeNewLine(writer);
    
    // get note descriptor properties
    Class<?> descriptorClass = note.getClass();
    
    int len = ATTRIBUTE_NAMES.length;
    for (int i = 0; i < len; i++) {
      String key = ATTRIBUTE_NAMES[i];
                      
      String method = "";
      try {
        // get method
        String accessor;
        if (ATTRIBUTE_ALIASES.containsKey(key)) {
          String alias = ((String)ATTRIBUTE_ALIASES.get(key));
          accessor = Character.toUpperCase(alias.charAt(0)) + alias.substring(1);
        } else {
          accessor = Character.toUpperCase(key.charAt(0)) + key.substring(1);
        }

        Method m;
        // Tries getX first, then isX for boolean properties. For example, locked falls back to
        // isLocked and protected to the alias getter or isPasswordProtected. If neither exists,
        // the NoSuchMethodException is wrapped below.
        try {
          method = "get" + accessor;
          m = descriptorClass.getMethod(method, new Class<?>[] {});
        } catch (NoSuchMethodException e) {
          method = "is" + accessor;
          m = descriptorClass.getMethod(method, new Class<?>[] {});
        }        

        Object value = null;
        
        // A null getter result writes nothing. Boxed primitives such as an int readCount arrive as
        // Number or Boolean and are written with String.valueOf.
        if ((value = m.invoke(note)) != null) {
          if (value instanceof Date) {
            writeProperty(writer, key, DataConverter.formatDate(
                (Date) value));
          } else if (value instanceof String) {
            writeProperty(writer, key, (String) value);
          } else if (value instanceof NoteDescriptor.Status) {            
            writeProperty(writer, key, ((NoteDescriptor.Status) value).toString());
          } else if (value instanceof Number || 
              value instanceof Boolean) {
            
            writeProperty(writer, key, String.valueOf(value));
          } else {
            throw new NoteException("Cannot write " + key + 
                ". Instance of " + value.getClass().getName() 
                + " not supported.");
          }
        }
      } catch (NoteException e) {
        throw e;
      } catch (Exception e) {
        throw new NoteException("Failed to invoke NoteDescriptor." + method + "().", e);
      }
    }
    
    // write extra attributes
    String[] keys = note.getAttributeKeys();
    // Extra attributes share the element with the fixed ones, so parseNote tells them apart only
    // by whether the key has an entry in ATTRIBUTE_TYPES.
    for (int i = 0, l = keys.length; i < l; i++) {
      String key = keys[i];
      writeProperty(writer, key, note.getAttributeInString(key)); 
    }
    
    writer.writeEndElement();
    writeNewLine(writer);
  }
    
  private static void writeNewLine(XMLStreamWriter writer) throws XMLStreamException {
    writer.writeCharacters(NEWLINE);
  }
}
