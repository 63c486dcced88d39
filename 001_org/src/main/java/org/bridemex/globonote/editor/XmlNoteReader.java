/*
 * Reads a note stored as XML with a SAX parser and replays it as a stream of start tags, text and
 * end tags on a GNoteEditorKit.ParseListener. Element and attribute names are matched
 * case-insensitively against the HtmlTag and HtmlAttribute enums; unknown ones are logged and
 * dropped, and formatting attributes become Swing StyleConstants values or a CssStyle. load stores
 * the listener in sink before the inner handler parses, since every callback forwards through it,
 * and records a failed parse in the inherited flagged field.
 */
package org.bridemex.globonote.editor;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.bridemex.globonote.editor.HtmlTag.HtmlAttribute;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlNoteReader extends GNoteEditorKit.ParseState {
    
    private static Logger logger = Logger.getLogger(XmlNoteReader.class);
    /**
     * One factory shared by all readers and configured once in the static block; each parse asks
     * it for a new parser.
     */
    static SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    GNoteEditorKit.ParseListener sink;
    
    static {
        parserFactory.setValidating(false);
        // keep external entities and DTDs from being resolved
        try {
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException | SAXException ex) {
            // Parsing still goes ahead when the parser does not support these features; the
            // failure is only logged.
            logger.warn("Could not disable external entities", ex);
        }
    }
    
    public final void load(Reader rreader, GNoteEditorKit.ParseListener rsink)
    throws IOException {
        NoteSaxHandler handler = new NoteSaxHandler();
        sink = rsink;
        // flagged is true when parsing stopped on a SAX or configuration error; an IOException
        // from the reader propagates to the caller instead.
        flagged = !handler.parse(rreader);
    }
    
    final class NoteSaxHandler extends DefaultHandler {
        
        private XmlNoteReader outer = XmlNoteReader.this;
        
        private NoteSaxHandler() {
            super();
        }
        
        /**
         * Returns true only when the whole document was parsed; errors are logged, not rethrown.
         * The handler is registered on the XMLReader and passed to parse as well, which sets the
         * same handler again.
         */
        public final boolean parse(Reader reader)
        throws IOException {
            boolean result = false;
            
            try {
                SAXParser parser = parserFactory.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();
                xmlReader.setContentHandler(this);
                xmlReader.setErrorHandler(this);
                parser.parse(new InputSource(reader), this);
                result = true;
            }  catch (SAXParseException spex) {
                // Logs the wrapped cause when there is one, together with the line the parser
                // stopped at.
                Exception exception = spex;
                if (spex.getException() != null) {
                    exception = spex.getException();
                }
                logger.warn("Parsing error, line " + spex.getLineNumber(), exception);
            } catch (SAXException saxex) {
                Exception exception = saxex;
                if (saxex.getException() != null) {
                    exception = saxex.getException();
                }
                logger.error("Problem in parser", exception);
            } catch (ParserConfigurationException ex) {
                logger.error("Problem in parser", ex);
            }
            return result;
        }
        
        @Override
        public final void startElement(String namespaceURI, String sName, String qName, Attributes iAttr)
        throws SAXException {

            // With the factory's default of no namespace awareness the local name is empty, so the
            // qualified name is used.
            String eName = "".equals(sName) ? qName : sName;
            try {
                // Locale.ROOT keeps upper-casing independent of the default locale, so "li" always
                // becomes LI. A name with no enum constant throws IllegalArgumentException and its
                // start tag is not reported, though the element's text still reaches the sink
                // through characters.
                HtmlTag tag = HtmlTag.valueOf(eName.toUpperCase(Locale.ROOT));
                MutableAttributeSet attrs = new SimpleAttributeSet();
                if (iAttr != null) {
                    applyAttributes(iAttr, attrs);
                }
                outer.sink.onStartTag(tag, attrs);

                if (logger.isTraceEnabled()) {
                    logger.trace("start tag: " + tag +
                                  "  attr(" + attrs.getAttributeCount() + "): " + attrs);
                }

            } catch (IllegalArgumentException ex) {
                logger.warn("Unknown start tag: " + eName);
            }
        }
        
        /**
         * Fills attrs one attribute at a time; a value that fails to parse or a name that is not
         * an HtmlAttribute skips only that attribute. NumberFormatException is caught before
         * IllegalArgumentException because it is a subclass, so bad numbers and colors are
         * reported as such rather than as unknown attributes.
         */
        private void applyAttributes(Attributes iAttr, MutableAttributeSet attrs) {
            if (iAttr == null) {
                throw new NullPointerException("iAttr is null");
            }

            HtmlAttribute attr = null;
            for (int ii = 0; ii < iAttr.getLength(); ++ii) {

                String sAttrName = iAttr.getLocalName(ii);
                if ("".equals(sAttrName)) {
                    sAttrName = iAttr.getQName(ii);
                }

                String attName = iAttr.getValue(ii);

                try {
                    attr = HtmlAttribute.valueOf(sAttrName.toUpperCase(Locale.ROOT));
                    switch (attr) {
                        case ALIGN: {
                            int align = 0;
                            // Values follow StyleConstants' alignment codes: left 0, center 1,
                            // right 2, justified 3; any other text, including left, gives 0.
                            if (attName.equals("center")) { align = 1; }
                            else if (attName.equals("justify")) { align = 3; }
                            else if (attName.equals("right")) { align = 2; }
                            StyleConstants.setAlignment(attrs, align);
                            break;
                        }
                        case LEFTINDENT:
                            StyleConstants.setLeftIndent(attrs, Float.parseFloat(attName)); break;
                        case RIGHTINDENT:
                            StyleConstants.setRightIndent(attrs, Float.parseFloat(attName)); break;
                        case SPACEABOVE:
                            StyleConstants.setSpaceAbove(attrs, Float.parseFloat(attName)); break;
                        case SPACEBELOW:
                            StyleConstants.setSpaceBelow(attrs, Float.parseFloat(attName)); break;
                        case SIZE:
                            StyleConstants.setFontSize(attrs, Integer.parseInt(attName)); break;
                        case COLOR:
                            // Color.decode takes forms such as #ff0000 or 0xff0000; anything else
                            // throws NumberFormatException and is logged as an invalid color.
                            StyleConstants.setForeground(attrs, Color.decode(attName)); break;
                        case BGCOLOR:
                            StyleConstants.setBackground(attrs, Color.decode(attName)); break;
                        case FACE:
                            StyleConstants.setFontFamily(attrs, attName); break;
                        // The style text is parsed into a CssStyle kept under the STYLE key, which
                        // is where NoteDocument reads margin levels.
                        case STYLE: {
                            CssStyle style = new CssStyle();
                            style.parseStyle(attName);
                            attrs.addAttribute(attr, style);
                            break;
                        }
                        // Other known attributes are kept as raw strings under their enum key,
                        // such as SRC and HREF, which getLinkedFiles reads.
                        default: attrs.addAttribute(attr, attName); break;
                    }
                } catch (NumberFormatException nfe) {
                    if (attr == HtmlAttribute.BGCOLOR || attr == HtmlAttribute.COLOR) {
                        logger.warn(attName + " is not a valid color");
                    } else { logger.warn(attName + " is not a valid number"); }
                } catch (IllegalArgumentException ex) {
                    logger.warn("Unknown attribute: " + sAttrName);
                }
            }            
        }

        @Override
        public final void characters(char[] ch, int start, int length)
        throws SAXException {
            // Drops at most one line feed at each end of the chunk; a parser may split one text
            // run into several chunks, so this applies per chunk. Example: "\nHi\n" gives "Hi",
            // "\n\nHi" gives "\nHi", and "\n" alone sends nothing.
            if (length > 0 && ch[start] == (char)0x0a) {
                ++start;
                --length;
            }
            if (length > 0 && ch[start+length-1] == (char)0x0a) {
                --length;
            }
            if (length > 0) {
                String str = new String(ch, start, length);
                // The sink gets its own char array because the parser may reuse ch after this call
                // returns.
                outer.sink.onText(str.toCharArray());
            }
        }

        @Override
        public final void endElement(String namespaceURI, String sName, String qName)
        throws SAXException {
            String eName = "".equals(sName) ? qName : sName;
            try {
                // Same name mapping as startElement, so unknown end tags are dropped just as their
                // start tags were.
                HtmlTag tag = HtmlTag.valueOf(eName.toUpperCase(Locale.ROOT));
                outer.sink.onEndTag(tag);

                logger.trace("end tag: " + tag);
            } catch (IllegalArgumentException ex) {
                logger.warn("Unknown end tag: " + eName);
            }
        }
    }
}
