package org.bridemex.globonote.util;

import java.awt.Color;
import java.awt.Font;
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
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.bridemex.globonote.editor.HtmlTag;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ConvertUtilities {

	private static Logger logger = Logger.getLogger(ConvertUtilities.class);
	
	/**
	 * Used to tokenize data chunk with tab, new line, formfeed, comma or carriage return
	 */
	private static final String delim = "\t\n\r\f,";
	
	/**
	 * Create a rectangle object base on String format of:
	 *    x, y, width, height
	 *    (comma can be replaced with new line, tab, carriage return or form feed)
	 *  
	 * @param bound formatted boundary string
	 * @return rectangle object created from the string format
	 */
	public static Rectangle parseRectangle(String bound) {
		// Adjacent delimiters merge, so empty fields are skipped, and trim() removes the space
		// after each comma. "10, 20, 300, 200" gives x=10, y=20, width=300, height=200. Anything
		// other than four tokens, or a non-integer token (NumberFormatException), is rejected.
		StringTokenizer t = new StringTokenizer(bound, delim);
		if (t.countTokens() != 4) {
			throw new IllegalArgumentException("incorrect format");
		}
		Rectangle rect = new Rectangle();
		rect.x = Integer.parseInt(t.nextToken().trim());
		rect.y = Integer.parseInt(t.nextToken().trim());
		rect.width = Integer.parseInt(t.nextToken().trim());
		rect.height = Integer.parseInt(t.nextToken().trim());
		return rect;
	}
	
	/**
	 * Create a string of boundary information from a rectangle:
	 *    x, y, width, height
	 *    
	 * @param rect rectangle object to be converted
	 * @return formatted boundary string
	 */
	public static String rectangleToString(Rectangle rect) {
		// Produces the format that parseRectangle reads back.
		return rect.x + ", " + rect.y + ", " + rect.width + ", " + rect.height;
	}
	
	/**
	 * Convert color information to RGBA format
	 * 
	 * @param color color object to be converted
	 * @return formatted RGBA string, ex: "204,204,204,255"
	 */
	public static String colorToRGBString(Color color) {
		// Always writes alpha, so parseRGB takes the four-token branch on the way back.
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + color.getAlpha();
	}
	
	/**
	 * Create color information from a RGB value
	 * @param rgbColor RGB color value string
	 * @return color object represents the color information in RGB string
	 */
	public static Color parseRGB(String rgbColor) {
		StringTokenizer t = new StringTokenizer(rgbColor, delim);
		// Three tokens give an opaque color (alpha 255). Each value must be 0..255, or Color
		// throws IllegalArgumentException.
		if (t.countTokens() == 3) {
			return new Color(Integer.parseInt(t.nextToken().trim()), Integer.parseInt(t.nextToken().trim()),
					Integer.parseInt(t.nextToken().trim()));
		} else if (t.countTokens() == 4) {
			return new Color(Integer.parseInt(t.nextToken().trim()), Integer.parseInt(t.nextToken().trim()),
					Integer.parseInt(t.nextToken().trim()), Integer.parseInt(t.nextToken().trim()));
		}else {
			throw new IllegalArgumentException("incorrect format");
		}
	}
	
	/**
	 * convert font information to string format: 
	 *   Name, Style, Size
	 * 
	 * @param f font object to be converted
	 * @return formatted font information
	 */
	public static String fontToString(Font f) {
		// null is stored as "", which parseFont turns back into null.
		if (f == null) {
			return "";
		}
		return f.getName() + ", " + f.getStyle() + ", " + f.getSize();
	}

	/**
	 * 
	 * create font object from formatted string
	 * @param font formatted string
	 * @return font object contains font information
	 */
	public static Font parseFont(String font) {
		// font must not be null. A font name that contains a comma changes the token count and is
		// rejected. "Dialog, 1, 12" is a bold 12-point Dialog, since style 1 is Font.BOLD.
		if (font.equals("")) {
			return null;
		}

		StringTokenizer t = new StringTokenizer(font, delim);
		if (t.countTokens() != 3) {
			throw new IllegalArgumentException("incorrect format");
		}
		return new Font(t.nextToken().trim(), Integer.parseInt(t.nextToken().trim()), 
				Integer.parseInt(t.nextToken().trim()));
	}
	

	/**
	 * Convert a {@link AttributeSet} to an byte array
	 * @param attr the {@link AttributeSet}
	 * @return byte array contains stream content of the input attributes
	 */
	public static byte[] attributeSetToByteArray(AttributeSet attr) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// close() flushes the object stream's buffer into baos before toByteArray(). On
			// failure this returns null after logging at info level.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			StyleContext.writeAttributeSet(oos, attr);
			oos.close();
			return baos.toByteArray();
		} catch (UnsupportedEncodingException e) {
			logger.info(null, e);
		} catch (IOException e) {
			logger.info(null, e);
		}
		return null;
	}
	
	/**
	 * parse {@link AttributeSet} in a byte array format into a {@link MutableAttributeSet}
	 * @param attrByte
	 * @return the {@link MutableAttributeSet} parsed from input byte array 
	 * @see #attributeSetToByteArray(AttributeSet)
	 */
	public static MutableAttributeSet parseAttributeSet(byte[] attrByte) {
		// If the stream header cannot be read, attr is still null. If reading fails later, the set
		// is returned filled only with what was read before the error.
		if (attrByte == null) {
			return null;
		}
		MutableAttributeSet attr = null;
		ObjectInputStream ois = null;
		try {
			ByteArrayInputStream bais = null;
			bais = new ByteArrayInputStream(attrByte);
			ois = new ObjectInputStream(bais);
			attr = new SimpleAttributeSet();
			StyleContext.readAttributeSet(ois, attr);
		} catch (IOException e) {
			logger.info(null, e);
		} catch (ClassNotFoundException e) {
			logger.info(null, e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					logger.info(null, e);
				}
			}
		}
		return attr;
	}


	/**
	 * Get the text content from a string contains XML tags
	 * 
	 * @param xml xml content
	 * @return String without XML tags
	 */
	public static String getXMLContent(String xml) {
		// xml must not be null. Blank input skips parsing.
		if (xml.trim().length() == 0) {
			return "";
		}

		StringWriter writer = new StringWriter();
		try {
			// Constructing the handler runs the whole parse into writer. Parse errors are logged,
			// not thrown, so the text written before the error is still returned.
			XMLHandler handler = new XMLHandler(new StringReader(xml), writer);
		} catch (IOException e) {
			logger.error(e);
			return null;
		}
		return writer.toString();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * The handler used to output XML without tags 
	 */
	private static class XMLHandler extends DefaultHandler {
		// Platform line separator
		static char[] NEWLINE = System.getProperty("line.separator").toCharArray();
		
		static SAXParserFactory factory = SAXParserFactory.newInstance();

		// Parser features that would fetch external entities or DTDs
		static final String[] EXTERNAL_FEATURES = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};

		// Where to send output.
		Writer output;
	
	    public XMLHandler(Reader input, Writer output) throws IOException {
	        this.output = output; // Save output.
	
	        try { // Use SAX's input source object and parser object. 
	        	SAXParser saxParser = factory.newSAXParser();
	        	XMLReader xmlReader = saxParser.getXMLReader();
	        	// Each feature is switched off on its own. A parser that rejects one still gets
	        	// the others switched off, and parsing continues.
	        	for (String feature : EXTERNAL_FEATURES) {
	        		try {
	        			xmlReader.setFeature(feature, false);
	        		} catch (SAXException e) {
	        			logger.debug("Parser feature not supported: " + feature);
	        		}
	        	}
	            xmlReader.setContentHandler(this); // Set handler to use.
	            xmlReader.setErrorHandler(this);
	            saxParser.parse(new InputSource(input), this);
	        }
	        catch(SAXParseException spe) {
	            // Logs the wrapped cause when there is one, so the root error is shown.
	            Exception x = spe;
	            if (spe.getException() != null)
	                x = spe.getException();
	
	            logger.warn("Parsing error, line " + spe.getLineNumber(), x);
	        }
	        catch(SAXException sxe) {
	            Exception x = sxe;
	            if (sxe.getException() != null)
	                x = sxe.getException();
	
	            logger.error("Problem in parser", x);
	        }
	        catch(ParserConfigurationException pce) {
	            logger.error("Problem in parser", pce);
	        }
	    }
	
	    /** Output all characters without any translation. */
	    public void characters(char ch[], int start, int length) throws SAXException {
	        try {
	            // Drops one newline at each end of every chunk. "\nabc\n" writes "abc". SAX may
	            // split one text node into several chunks, so this applies to each chunk.
	            if ((length > 0) && (ch[start] == '\n')) { 
	            	start++;
	            	length--; 
	            }
	            if ((length > 0) && (ch[start+length-1] == '\n')) 
	            {
	                length--;
	            }
	            if (length > 0) {
	                output.write(ch, start, length); 
	            }
	        }
	        catch(IOException e) {
	            logger.error(e);
	        }
	
	    }
	
	    /** Add newline to </p>. */
	    public void endElement(String uri, String localName, String qName) throws SAXException {
	    	// localName is empty when the parser is not namespace aware, so the qualified name is
	    	// used.
	    	String eName = "".equals(localName)?qName:localName; 
	    	try { 
	    		// valueOf throws IllegalArgumentException for any name outside HtmlTag. This is
	    		// caught below. Only a closing P adds a line separator.
	    		HtmlTag tag = HtmlTag.valueOf(eName.toUpperCase(Locale.ROOT));
	            if (tag == HtmlTag.P) { 
	            	output.write(NEWLINE);
	            }
	        }
	        catch(IOException e) {
	            logger.error(e);
        	}
	        catch(IllegalArgumentException e) {
	        	logger.warn("Unknown end tag: " + eName);
	        }
	    }
	}

}
