/*
 * Parses the editor's XML document text with SAX and replays it as start-tag, text and end-tag
 * calls on a GNEditorKit.ParserCallback. Element and attribute names are upper-cased and looked up
 * in HtmlTag and HtmlTag.HtmlAttribute; style attributes become StyleConstants values and the rest
 * stay raw strings. parse stores the callback in a field that the inner Handler reads, so one
 * parser instance runs one parse at a time. Parse failures are logged and reported through
 * hasError rather than thrown.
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
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GNDocumentParser extends GNEditorKit.Parser {
    private static Logger logger = Logger.getLogger(GNDocumentParser.class);

    /**
     * One factory shared by every instance and configured once in the static block; each parse
     * asks it for a fresh SAXParser.
     */
    static SAXParserFactory factory = SAXParserFactory.newInstance();
    GNEditorKit.ParserCallback callback;

    static {
        // If the implementation rejects a feature, the exception is logged as a warning and
        // parsing still goes ahead.
        factory.setValidating(false);

        // Do not resolve external entities or DTDs
        try {
            factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            factory.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    false);
        } catch (Exception e) {
            logger.warn("Could not disable external entities", e);
        }
    }

    private class Handler extends DefaultHandler {
        /**
         * True on success; on a SAX or configuration failure it logs and returns false. An
         * IOException from the reader propagates to the caller.
         */
        public boolean parse(Reader r) throws IOException {
            try {
                SAXParser saxParser = factory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();

                xmlReader.setContentHandler(this);
                xmlReader.setErrorHandler(this);

                saxParser.parse(new InputSource(r), this);

                return true;
            } catch (SAXParseException spe) {
                // Log the wrapped cause when there is one, so the real error shows instead of the
                // SAX wrapper.
                Exception x = spe;

                if (spe.getException() != null) {
                    x = spe.getException();
                }

                logger.warn("Parsing error, line " + spe.getLineNumber(), x);
            } catch (SAXException sxe) {
                Exception x = sxe;

                if (sxe.getException() != null) {
                    x = sxe.getException();
                }

                logger.error("Problem in parser", x);
            } catch (ParserConfigurationException pce) {
                logger.error("Problem in parser", pce);
            }

            return false;
        }

        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            // With the factory's default, not namespace-aware, localName can be empty, so the
            // qualified name is used.
            String eName = "".equals(localName) ? qName : localName;

            try {
                // Element names map to HtmlTag by upper-casing. An unknown element throws
                // IllegalArgumentException, so no callback is made for it, but its children are
                // still parsed.
                HtmlTag tag = HtmlTag.valueOf(eName.toUpperCase(Locale.ROOT));
                MutableAttributeSet attr = new SimpleAttributeSet();

                if (attributes != null) {
                    convertXMLAttributeToTextAttribute(attributes, attr);
                }

                // Offsets are not tracked; 0 is passed for every event.
                callback.handleStartTag(tag, attr, 0);

                if (logger.isTraceEnabled()) {
                    logger.trace("start tag: " + tag + "  attr("
                            + attr.getAttributeCount() + "): " + attr);
                }
            } catch (IllegalArgumentException e) {
                logger.warn("Unknown start tag: " + eName);
            }
        }

        /**
         * Convert XML Attributes to Attribute Set of JTextPane
         * 
         * @param iAttr
         * @param oAttrSet
         */
        void convertXMLAttributeToTextAttribute(Attributes iAttr,
                MutableAttributeSet oAttrSet) {
            if (iAttr == null) {
                throw new NullPointerException("iAttr is null");
            }

            // Declared outside the loop so the NumberFormatException handler knows which attribute
            // failed.
            HtmlTag.HtmlAttribute gnAttr = null;

            for (int i = 0; i < iAttr.getLength(); i++) {
                String aName = iAttr.getLocalName(i);

                if ("".equals(aName)) {
                    aName = iAttr.getQName(i);
                }

                String value = iAttr.getValue(i);

                try {
                    gnAttr = HtmlTag.HtmlAttribute.valueOf(aName.toUpperCase(Locale.ROOT));

                    switch (gnAttr) {
                    case ALIGN: {
                        int align;

                        // Matching is case-sensitive, and any other value, "left" included, gives
                        // left alignment.
                        if (value.equals("center")) {
                            align = StyleConstants.ALIGN_CENTER;
                        } else if (value.equals("justified")) {
                            align = StyleConstants.ALIGN_JUSTIFIED;
                        } else if (value.equals("right")) {
                            align = StyleConstants.ALIGN_RIGHT;
                        } else {
                            align = StyleConstants.ALIGN_LEFT;
                        }

                        StyleConstants.setAlignment(oAttrSet, align);
                        break;
                    }

                    // A value that isn't a number throws NumberFormatException. That one attribute
                    // is skipped while the others still apply.
                    case LEFTINDENT:
                        StyleConstants.setLeftIndent(oAttrSet, Float
                                .parseFloat(value));
                        break;
                    case RIGHTINDENT:
                        StyleConstants.setRightIndent(oAttrSet, Float
                                .parseFloat(value));
                        break;
                    case SPACEABOVE:
                        StyleConstants.setSpaceAbove(oAttrSet, Float
                                .parseFloat(value));
                        break;
                    case SPACEBELOW:
                        StyleConstants.setSpaceBelow(oAttrSet, Float
                                .parseFloat(value));
                        break;
                    // Parsed as an int, so "12.5" is rejected where the indent cases would accept
                    // it.
                    case SIZE:
                        StyleConstants.setFontSize(oAttrSet, Integer
                                .parseInt(value));
                        break;
                    case COLOR:
                        StyleConstants.setForeground(oAttrSet, Color
                                .decode(value));
                        break;
                    case BGCOLOR:
                        StyleConstants.setBackground(oAttrSet, Color
                                .decode(value));
                        break;
                    case FACE:
                        StyleConstants.setFontFamily(oAttrSet, value);
                        break;
                    // Any other attribute, such as SRC or HREF, is stored as its raw string under
                    // its HtmlAttribute key.
                    default:
                        oAttrSet.addAttribute(gnAttr, value);
                        break;
                    }
                } catch (NumberFormatException e) {
                    if (gnAttr == HtmlTag.HtmlAttribute.BGCOLOR
                            || gnAttr == HtmlTag.HtmlAttribute.COLOR) {
                        logger.warn(value + " is not a valid color");
                    } else {
                        logger.warn(value + " is not a valid number");
                    }
                } catch (IllegalArgumentException e) {
                    logger.warn("Unknown attribute: " + aName);
                }
            }
        }

        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // Drop one leading and one trailing line feed per chunk so line breaks around tags
            // don't become text. "\nHello\n" sends "Hello", and "\n\n" sends nothing. SAX may
            // split text across calls, and the trim applies to each call.
            if (length > 0 && ch[start] == 0x0a) {
                start++;
                length--;
            }

            if (length > 0 && ch[start + (length - 1)] == 0x0a) {
                length--;
            }

            if (length > 0) {
                // Copies the range into a new array that starts at index 0.
                String str = new String(ch, start, length);
                callback.handleText(str.toCharArray(), 0);
            }
        }

        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // Same name rule as startElement, so matched start and end tags map to the same
            // HtmlTag.
            String eName = "".equals(localName) ? qName : localName;

            try {
                HtmlTag tag = HtmlTag.valueOf(eName.toUpperCase(Locale.ROOT));

                callback.handleEndTag(tag, 0);

                logger.trace("end tag: " + tag);
            } catch (IllegalArgumentException e) {
                logger.warn("Unknown end tag: " + eName);
            }
        }
    }

    /**
     * Each call uses a new Handler but replaces the shared callback field.
     */
    public void parse(Reader r, GNEditorKit.ParserCallback cb, boolean ignoreCharSet)
            throws IOException {
        Handler handler = new Handler();

        callback = cb;

        // Set from the handler's result; an IOException leaves it untouched.
        hasError = !handler.parse(r);
    }
}
