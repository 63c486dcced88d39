/*
 * Converts between application values and text or byte forms: rectangles and colours as
 * comma-separated integers, dates as fixed UTC timestamps, Swing attribute sets as serialized
 * bytes, a DOM document as an XML string, and note markup as plain text. parseHtml creates a
 * HtmlToTextHandler whose constructor runs a SAX parse. The handler's callbacks write text into a
 * StringWriter and record images and links into the caller's ParseResult. Both date methods share
 * the one static formatter built in the static block. parseHtml input has to be well-formed XML,
 * since a SAX parser reads it.
 */
package org.bridemex.globonote.util;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.bridemex.globonote.editor.HtmlTag;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Converters
 */
public class DataConverter {

    private static Logger log = Logger.getLogger(DataConverter.class);

    /**
     * Shared by parseDate and formatDate, so both use the same pattern and zone.
     */
    private static final SimpleDateFormat dateFormat;

    static {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // Four-digit year, month and day, a literal T, 24-hour time, then a literal Z; the zone is
        // fixed to UTC so the Z suffix holds whatever the local zone is.
        dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Spaces are not delimiters, so "10, 20, 300, 400" splits on commas into "10", " 20", " 300",
     * " 400" and trim removes the spaces; this lets formatRectangle's output parse back. Any count
     * other than four throws IllegalArgumentException, and a non-numeric token throws
     * NumberFormatException.
     */
    public static Rectangle parseRectangle(String arg) {
        final String delim = "\t\n\r\f,";
        StringTokenizer st = new StringTokenizer(arg, delim);
        if (st.countTokens() != 4) {
            throw new IllegalArgumentException("incorrect format");
        }
        Rectangle result = new Rectangle();
        result.x = Integer.parseInt(st.nextToken().trim());
        result.y = Integer.parseInt(st.nextToken().trim());
        result.width = Integer.parseInt(st.nextToken().trim());
        result.height = Integer.parseInt(st.nextToken().trim());
        return result;
    }

    public static String formatRectangle(Rectangle r) {
        return r.x + ", " + r.y + ", " + r.width + ", " + r.height;
    }

    /**
     * Always writes alpha as a fourth component, so parseColor takes its four-token branch on this
     * output.
     */
    public static String formatColor(Color c) {
        return c.getRed() + "," + c.getGreen() + ","
                + c.getBlue() + "," + c.getAlpha();
    }

    //get color from arg string, decimal components separated by ","
    public static Color parseColor(String arg) {
        final String delim = "\t\n\r\f,";
        StringTokenizer st = new StringTokenizer(arg, delim);
        Color result;
        // Three tokens give an opaque colour because the three-argument Color constructor sets
        // alpha to 255, so "255, 0, 0" is opaque red; a component outside 0-255 makes Color throw
        // IllegalArgumentException.
        if (st.countTokens() == 3) {
            result = new Color(
                    Integer.parseInt(st.nextToken().trim()),
                    Integer.parseInt(st.nextToken().trim()),
                    Integer.parseInt(st.nextToken().trim())
            );
        } else if (st.countTokens() == 4) {
            result = new Color(
                    Integer.parseInt(st.nextToken().trim()),
                    Integer.parseInt(st.nextToken().trim()),
                    Integer.parseInt(st.nextToken().trim()),
                    Integer.parseInt(st.nextToken().trim())
            );
        } else {
            throw new IllegalArgumentException("incorrect format");
        }
        return result;
    }

    /**
     * Serialize attributes into one byte array
     *
     * @param source - attribute set
     * @return serialized data
     */
    public static byte[] serializeAttributes(AttributeSet source) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            ObjectOutputStream os = new ObjectOutputStream(bs);
            // The object stream is closed before toByteArray so its buffered bytes reach bs; after
            // a logged IOException the method returns null.
            StyleContext.writeAttributeSet(os, source);
            os.close();
            return bs.toByteArray();
        } catch (UnsupportedEncodingException e) {
            log.info(null, e);
        } catch (IOException e) {
            log.info(null, e);
        }
        return null;
    }

    /**
     * Deserialize attributes
     *
     * @param data - serialized data
     * @return attribute set
     */
    public static MutableAttributeSet deserializeAttributes(byte[] data) {
        MutableAttributeSet result = null;
        // Null input gives null, the same value serializeAttributes returns on failure.
        if (data == null) {
            return result;
        }
        ObjectInputStream is = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            is = new ObjectInputStream(bis);
            // If ObjectInputStream's constructor fails the method returns null, but if
            // readAttributeSet fails part way the partly filled set is returned.
            result = new SimpleAttributeSet();
            StyleContext.readAttributeSet(is, result);
        } catch (IOException e) {
            log.info(null, e);
        } catch (ClassNotFoundException e) {
            log.info(null, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.info(null, e);
                }
            }
        }
        return result;
    }

    public static Date parseDate(String dateString) throws ParseException {
        return dateFormat.parse(dateString);
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Blank input gives an empty result with null text and no images; an IOException gives null.
     * If the SAX parse itself fails the handler only logs it, so text stays null while images and
     * links found before the error remain. preserveLayout becomes the handler's preserveWhitespace
     * flag.
     */
    public static ParseResult parseHtml(String html, boolean preserveLayout) {
        ParseResult result
                = new ParseResult();
        if (html.trim().length() == 0) {
            return result;
        }
        try {
            // the handler parses in its constructor and fills the result
            new HtmlToTextHandler(new StringReader(html), result, preserveLayout);
        } catch (IOException e) {
            log.error(e);
            return null;
        }
        return result;
    }

    /**
     * Converting method
     *
     * @param document to convert
     * @return XML-string of the XMLDocument
     */
    public static String documentToString(Document document) throws Exception {
        // Only the document element is serialized, so nodes beside it, such as comments before the
        // root, are not written; each call builds a new identity Transformer.
        DOMSource source = new DOMSource(document.getDocumentElement());
        StringWriter stringWriter = new StringWriter();
        StreamResult result = new StreamResult(stringWriter);
        Transformer transformer;
        TransformerFactory factory;
        factory = TransformerFactory.newInstance();
        transformer = factory.newTransformer();
        transformer.transform(source, result);
        StringBuffer sb = stringWriter.getBuffer();
        return sb.toString();
    }

    /**
     * Result of HTML parsing
     */
    public static final class ParseResult {

        private String text;

        /**
         * Key is the img src, value the alt text as cut by the handler; either is null when its
         * attribute is missing.
         */
        private ArrayList<AbstractMap.SimpleEntry<String, String>> images = new ArrayList<>();

        private ArrayList<AbstractMap.SimpleEntry<String, String>> links = new ArrayList<>();

        public ParseResult() {
        }

        public final String getText() {
            return text;
        }

        protected final void setText(String text) {
            this.text = text;
        }

        protected final void addImage(String src, String alt) {
            images.add(new AbstractMap.SimpleEntry<>(src, alt));
        }

        /**
         * Returns the internal list itself, so changes by the caller show in this result.
         */
        public final List<AbstractMap.SimpleEntry<String, String>> getImages() {
            return images;
        }

        protected final void addLink(String src, String alt) {
            links.add(new AbstractMap.SimpleEntry<>(src, alt));
        }
    }

    /**
     * Builds text as SAX events arrive: character data is written apart from edge newlines,
     * closing P and LI become separators, to-do elements become ballot-box marks, and images and
     * file links go to the ParseResult.
     */
    static final class HtmlToTextHandler extends DefaultHandler {

        /**
         * May hold more than one character, so endElement records only its last one in lastChar.
         */
        private final static char[] lineSeparator
                = System.getProperty("line.separator").toCharArray();

        //empty ballot box
        private static String uncheckedMark = "☐";

        //ballot box with check
        private static String checkedMark = "☑";

        /**
         * One factory serves every handler. External general and parameter entities are turned
         * off; if the factory rejects either feature, a warning is logged and parsing continues
         * with the factory's defaults.
         */
        private static SAXParserFactory parserFactory;

        static {
            parserFactory = SAXParserFactory.newInstance();
            try {
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException | SAXException e) {
                log.warn("Cannot disable external entities", e);
            }
        }

        private Writer output;
        private boolean preserveWhitespace;

        /**
         * Starting at a space means a closing P or LI before any text adds nothing in the
         * non-layout mode.
         */
        private char lastChar = ' ';
        private ParseResult result;

        /**
         * Constructing the handler performs the whole conversion. As the error handler,
         * DefaultHandler ignores recoverable errors and lets fatal ones reach the catch blocks.
         * Text is stored only when parse returns normally.
         */
        public HtmlToTextHandler(Reader html, ParseResult handler, boolean preserveWhitespace)
                throws IOException {
            this.result = handler;
            this.output = new StringWriter();
            this.preserveWhitespace = preserveWhitespace;
            try {
                SAXParser parser = parserFactory.newSAXParser();
                XMLReader xr = parser.getXMLReader();
                xr.setContentHandler(this);
                xr.setErrorHandler(this);
                parser.parse(new InputSource(html), this);
                //set text to result
                result.setText(output.toString());
            } catch (SAXParseException e) {
                Exception nested = e.getException() != null ? e.getException() : e;
                log.warn("Parsing error, line " + e.getLineNumber(), nested);
            } catch (SAXException e) {
                Exception nested = e.getException() != null ? e.getException() : e;
                log.error("Problem in parser", nested);
            } catch (ParserConfigurationException e) {
                // parser is not configured well
                log.error("Problem in parser", e);
            }
        }

        //strip one leading and one trailing newline
        @Override
        public final void characters(char[] chars, int offset, int length) throws SAXException {
            try {
                // Drops at most one newline at each end of this chunk, so "\nHello\n" writes
                // "Hello"; a text node may arrive in several chunks, and each is trimmed
                // separately.
                if (length > 0 && chars[offset] == '\n') {
                    offset++;
                    length--;
                }
                if (length > 0 && chars[offset + length - 1] == '\n') {
                    length--;
                }
                if (length > 0) {
                    output.write(chars, offset, length);
                    lastChar = chars[offset + length - 1];
                }
            } catch (IOException e) {
                log.error(e);
            }
        }

        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            String tagName;
            // Without namespace awareness, the factory default, localName is empty and the
            // qualified name supplies the tag.
            if ("".equals(localName)) {
                tagName = qName;
            } else {
                tagName = localName;
            }
            try {
                // Matches HtmlTag constants case-insensitively; a name with no constant throws
                // IllegalArgumentException, logged below as an unknown tag. Tags the switch does
                // not handle add nothing.
                HtmlTag tag = HtmlTag.valueOf(tagName.toUpperCase(Locale.ROOT));
                switch (tag) {
                    case GNTODO: {
                        String checked = attributes.getValue(HtmlTag.HtmlAttribute.CHECKED.toString());
                        // Only the value true, in any letter case, counts as checked; a missing or
                        // other value writes the empty box.
                        if (checked != null && checked.toLowerCase().equals("true")) {
                            output.write(checkedMark);
                        } else {
                            output.write(uncheckedMark);
                        }
                        break;
                    }
                    case IMG: {
                        //collect image source and alt text
                        String image = attributes.getValue(HtmlTag.HtmlAttribute.SRC.toString());
                        String alt = attributes.getValue(HtmlTag.HtmlAttribute.ALT.toString());
                        if (!NoteUtils.isEmpty(alt)) {
                            // Keeps the part from the pipe on, pipe included: "photo|caption"
                            // becomes "|caption".
                            int ind = alt.indexOf('|');
                            if (ind >= 0) {
                                alt = alt.substring(ind);
                            }
                        }
                        result.addImage(image, alt);
                        break;
                    }

                    case A: {
                        //extract href value
                        String link = attributes.getValue(HtmlTag.HtmlAttribute.HREF.toString());
                        // Only links with either file prefix are recorded; other hrefs are
                        // skipped.
                        if (link != null && (link.startsWith("gndb:file:") || link.startsWith("file:"))) {
                            String alt = attributes.getValue(HtmlTag.HtmlAttribute.ALT.toString());
                            result.addLink(link, alt);
                        }
                        break;
                    }
                }
            } catch (IOException e) {
                log.error(e);
            } catch (IllegalArgumentException e) {
                log.warn("Unknown start tag: " + tagName);
            }
        }

        @Override
        public final void endElement(String uri, String localName, String qName) throws SAXException {
            String tagName;
            if ("".equals(localName)) {
                tagName = qName;
            } else {
                tagName = localName;
            }
            try {
                HtmlTag tag = HtmlTag.valueOf(tagName.toUpperCase(Locale.ROOT));
                switch (tag) {
                    case P:
                    // Without layout, a space is added unless one was just written, so
                    // "<p>a</p><p>b</p>" builds "a b " with no doubled spaces; with layout each
                    // close adds a full line separator.
                    case LI: //replace with separator,
                        if (preserveWhitespace) {
                            output.write(lineSeparator);
                            lastChar = lineSeparator[lineSeparator.length - 1];
                        } else {
                            if (lastChar != ' ') {
                                output.write(' ');
                                lastChar = ' ';
                            }
                        }
                        break;

                    // Without layout, closing the note removes whatever the last character is,
                    // turning the "a b " above into "a b"; empty output is left alone. output is
                    // always the StringWriter made in the constructor, so the instanceof test
                    // passes.
                    case NOTE:
                        //Without layout, drop the trailing separator character
                        if (!preserveWhitespace
                                && output instanceof StringWriter) {
                            StringBuffer sb = ((StringWriter) output).getBuffer();
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                        }
                }
            } catch (IOException e) {
                log.error(e);
            } catch (IllegalArgumentException e) {
                log.warn("Unknown end tag: " + tagName);
            }
        }
    }
}
