package org.bridemex.globonote.util;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * General purpose utility class.
 * 
 */
public class Utilities {

    private static final int BUFFER_SIZE = 8129;

    /**
     * Extracts a filename from a URL by first checking if resource pointed to by
     * URL is a given file. Returns null in if URL is not a file.
     * 
     * @param url an url to check and extract filename from
     * @return a filename without parent (since this is a File URL)
     */
    public static String getFilename(URL url) {
	// getFile never returns null. A null here means the path is a directory or does not exist.
	File f = getFile(url);
	if (!f.isFile()) {
	    return null;
	}
	return f.getName();
    }

    /**
     * creates an absolute file system file path from a given URL.
     * 
     * @param url the file url
     * @return an absolute path (unless mal formated URL is given)
     */
    public static File getFile(URL url) {
	File f;
	try {
	    // A URL that is not a valid URI falls back to its raw path, with percent escapes left as
	    // they are.
	    f = new File(url.toURI());
	} catch (URISyntaxException e) {
	    f = new File(url.getPath());
	}
	return f;
    }

    /**
     * Creates (copy) a file from a srcUrl to dstFile. Calls
     * {@link #createFile(File, URL, FileMonitor)} with a dummy FileMonitor that is
     * never cancelled.
     * 
     * @param dstFile destination file
     * @param srcURL  url of the source file(a file to be copied)
     * @throws IOException could not create, write or open files or streams
     */
    public static void createFile(File dstFile, URL srcURL) throws IOException {
	createFile(dstFile, srcURL, new FileMonitor());
    }

    /**
     * Creates (copy) a file from a srcUrl to dstFile.
     * 
     * @param dstFile destination file
     * @param srcURL  url of the source file(a file to be copied)
     * @param monitor a monitor to check if the copy request was cancelled when
     *                we're doing multiple copies. The monitor cancel flag is
     *                checked after each buffer write to tell the writing thread
     *                to stop writing data. (if true is read)
     * @throws IOException could not create, write or open files or streams
     */
    public static void createFile(File dstFile, URL srcURL, FileMonitor monitor) throws IOException {

	int len = 0;
	InputStream input = null;
	FileOutputStream output = null;

	byte[] byteArray = null;

	try {
	    input = srcURL.openStream();
	    // An existing destination file is truncated.
	    output = new FileOutputStream(dstFile);
	    byteArray = new byte[BUFFER_SIZE];

	    while (true) {
		if ((len = input.read(byteArray)) == -1) {
		    break;
		}
		output.write(byteArray, 0, len);
		// Checked after each chunk is written, so a cancelled copy leaves a partial destination
		// holding whole chunks.
		if (monitor.isCancelled()) {
		    break;
		}
	    }

	} finally {
	    byteArray = null;
	    if (input != null) {
		input.close();
	    }
	    if (output != null) {
		output.close();
	    }
	}
    }

    /**
     * Creates (copy) a file from a srcUrl to dstFile.
     * 
     * @param dstFile destination file
     * @param srcURL  url of the source file(a file to be copied)
     * @throws IOException could not create, write or open files or streams
     */
    public static void createFileInChannel(File dstFile, URL srcURL) throws IOException {

	File inputFile;
	try {
	    inputFile = new File(srcURL.toURI());
	} catch (URISyntaxException e) {
	    inputFile = new File(srcURL.getPath());
	}

	// The source must be a local file. The URL is converted the same way as in getFile.
	FileChannel srcChannel = new FileInputStream(inputFile).getChannel();
	FileChannel dstChannel = null;
	try {
	    dstChannel = new FileOutputStream(dstFile).getChannel();

	// Copies from position 0 up to the source size as read at this moment.
	    dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
	} finally {
	    srcChannel.close();
	    if (dstChannel != null) {
		dstChannel.close();
	    }
	}

    }

    /**
     * Returns a regular expression that is used to search for
     * <code>img src="$urlPathRegex$file"</code> in html. The string $file will be
     * grouped if found with $urlPathRegex prepending it. This way we can determine
     * the file name without a initial url that might be pointing to a nonexistent
     * directory.
     * 
     * @param urlPathRegex matches the path to the file
     * @return the regular expression to match file name within url path.
     */
    public static String getHTMLImgSrcRegex(String urlPathRegex) {
	// Case-insensitive. Group 1 is the tag up to the opening quote, and the file name and the rest
	// of the tag are the last two groups, so any groups in urlPathRegex shift their numbers.
	// Example: with "images/" and <img src="images/a.png">, group 2 is a.png.
	String regex = "(?i)(<img\\s+[^>]*src=\")" + urlPathRegex + "([^\"]+)" + "(\"[^>]*>)"; // ignoring
												// alt
												// value
	return regex;
    }

    static Pattern dotEndPattern = Pattern.compile("([\\W&&[^/]]+)$");
    /**
     * A link ends at whitespace or at any non-ASCII character outside the surrogate range.
     */
    static Pattern stopWordPattern = Pattern.compile("(\\s|(?![\\uD800-\\uDBFF])(?![\\uDC00-\\uDFFF])[\\u0080-\\uFFFF])");

    /**
     * These start null. The setters must be called before getHyperlink or the format checks are
     * used.
     */
    private static Pattern linkPattern;
    private static Pattern urlProtPattern;
    public static Pattern emailPattern;

    public static String getHyperlink(JTextComponent c, int offs) {
	return getHyperlink(c, offs, null);
    }

    /**
     * Given a JTextComponent and an offset, this method returns the non-whitespace
     * chars surrounding the offset when they form a link or e-mail address. The
     * <code>offs</code> argument must be greater or equal to zero and less than or
     * equal to the length of the document. If there is no such word at that
     * location, <code>null</code> is returned.
     */
    public static String getHyperlink(JTextComponent c, int offs, Point mousePos) {
	String word = null;
	try {
	    String tmp = c.getText(offs, 1);
	    // Only a plain space at the offset returns early. Other characters go on to the checks
	    // below.
	    if (tmp.equals(" ")) {
		return null;
	    }

	    // Find the word start
	    int start = javax.swing.text.Utilities.getWordStart(c, offs);
	    // Steps back word by word while the character before the start is in the range 33 to 127,
	    // so a link made of several words is taken whole.
	    while (start > 0) {
		tmp = c.getDocument().getText(start - 1, 1);
		if (tmp.charAt(0) < 33 || tmp.charAt(0) > 127) {
		    break;
		}
		start = javax.swing.text.Utilities.getWordStart(c, start - 1);
	    }

	    Element line = javax.swing.text.Utilities.getParagraphElement(c, offs);
	    if (line == null) {
		throw new BadLocationException("No word at " + offs, offs);
	    }

	    // The paragraph end offset can exceed the document length.
	    int lineEnd = Math.min(line.getEndOffset(), c.getDocument().getLength());

	    tmp = c.getDocument().getText(offs, lineEnd - offs);
	    Matcher stopWordMatcher = stopWordPattern.matcher(tmp);
	    int end = -1;
	    if (stopWordMatcher.find()) {
		end = stopWordMatcher.start() + offs;
	    } else {
		// Without a stop character, the link runs to the end of the line.
		end = lineEnd;
	    }

	    // if we're doing mouseMovedEvents then we got to check if we are
	    // hovering over it.
	    if (mousePos != null) {
		// When a mouse position is given, the text is returned only if the pointer lies over its
		// drawn extent.
		if (false == doesLinkContainLocation(c, start, end, mousePos)) {
		    return null;
		}
	    }
	    word = c.getDocument().getText(start, end - start).trim();

	    // Text that is neither a link nor an e-mail address yields null.
	    if (false == isValidLinkFormat(word) && false == isValidEmailFormat(word)) {
		return null;
	    }
	    // sometimes it can get . at end
	    Matcher dotEndMatcher = dotEndPattern.matcher(word);
	    if (dotEndMatcher.find()) {
		word = dotEndMatcher.replaceFirst("");
	    }
	    return word;

	} catch (BadLocationException e) {
	    // Any offset error yields null, since word is assigned only after the last call that can
	    // throw.
	    e.printStackTrace();
	}
	return word;
    }

    /**
     * find if pos is within start and end given component.
     * 
     * @param start The start offset of the link
     * @param end   The end offset of the link
     * @param pos   Position to check if it is within start and end in given
     *              JTextComponent
     * @return True if pos is within given start and end
     */
    private static boolean doesLinkContainLocation(JTextComponent editor, int start, int end, Point pos) {
	// If mapping an offset to the view fails, the position counts as inside the link.
	try {
	    TextUI ui = editor.getUI();
	    Shape s1 = ui.modelToView(editor, start, Position.Bias.Forward);
	    if (s1 == null) {
		// not visible
		return false;
	    }
	    // modelToView may return any Shape, so its bounds are used.
	    Rectangle r1 = (s1 instanceof Rectangle) ? (Rectangle) s1 : s1.getBounds();

	    if (pos.x < r1.x) {
		// We're not on the link
		return false;
	    }

	    Shape s2 = ui.modelToView(editor, end, Position.Bias.Backward);
	    if (s2 != null) {
		Rectangle r2 = (s2 instanceof Rectangle) ? (Rectangle) s2 : s2.getBounds();

		// determine rectangle confining the location
		r1.add(r2);

		// if link spans over two lines then ...
		if (r1.y != r2.y && pos.y >= r2.y) {
		    // identify if it is on new line the mouse is in or
		    // in the empty space over a previous line.
		    // this is where r1.width means something as it is not
		    // proposed width of rectangle but width from 0 to
		    // rectangle end.
		    int lLineFirstPos = ui.viewToModel(editor, new Point(r1.x, r2.y));
		    Rectangle lLineFirstRect = ui.modelToView(editor, lLineFirstPos);
		    if (pos.x < lLineFirstRect.x) {
			// We're not on the link
			return false;
		    }
		}
		// if not spanned over two lines then we need to only check if
		// contained rect.
		boolean containPos = r1.contains(pos);
		// if over two lines we are hovering over next line
		// of link then we return true.
		// If mouse is over non empty space on previous link line then
		// it is already calculated earlier as return.
		containPos = containPos || r1.y != r2.y && pos.y < r2.y;
		return containPos;
	    }
	    // no return value for s2 (not visible)
	    return r1.contains(pos);

	} catch (BadLocationException ble) {
	    // mapping an offset to the view failed
	    return true;
	}

    }

    public static boolean isValidLinkFormat(String text) {
	if (Utilities.isLinkContainProtocol(text)) {
	    return true;
	}
	// A protocol match is enough. Otherwise the whole text must match linkPattern.
	return linkPattern.matcher(text).matches();
    }

    public static boolean isLinkContainProtocol(String text) {
	return urlProtPattern.matcher(text).matches();
    }

    public static boolean isValidEmailFormat(String text) {
	return Utilities.emailPattern.matcher(text).matches();
    }

    public static Pattern getLinkPattern() {
	return linkPattern;
    }

    public static void setLinkPattern(Pattern linkPattern) {
	Utilities.linkPattern = linkPattern;
    }

    public static Pattern getEmailPattern() {
	return emailPattern;
    }

    public static void setEmailPattern(Pattern emailPattern) {
	Utilities.emailPattern = emailPattern;
    }

    public static Pattern getUrlProtPattern() {
	return urlProtPattern;
    }

    public static void setUrlProtPattern(Pattern urlProtPattern) {
	Utilities.urlProtPattern = urlProtPattern;
    }

    /**
     * Tests a string to see if each of the characters are a valid java identifier
     * characters.
     */
    public static boolean isWord(String st) {
	// Null and empty strings are not words.
	if (st == null || st.length() == 0) {
	    return false;
	}
	for (int i = 0; i < st.length(); i++) {
	    if (!Character.isJavaIdentifierPart(st.charAt(i))) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Fade one color into another according to the specified ratio.
     * 
     * ratio = 0 : color1 ratio = 1 : color2 ratio = 0.5 : in between
     * 
     * @throws IllegalArgumentException if ratio < 0 or ratio > 1
     */
    public static Color fadeColor(Color color1, Color color2, float ratio) {
	if (ratio < 0.0F || ratio > 1.0F) {
	    throw new IllegalArgumentException("Ratio should be from range 0 to 1");
	}

	int r1 = color1.getRed();
	int g1 = color1.getGreen();
	int b1 = color1.getBlue();

	int r2 = color2.getRed();
	int g2 = color2.getGreen();
	int b2 = color2.getBlue();

	// Example: black to white at ratio 0.5 gives 0 + round(127.5) = 128 for each channel.
	int r = r1 + Math.round((r2 - r1) * ratio);
	int g = g1 + Math.round((g2 - g1) * ratio);
	int b = b1 + Math.round((b2 - b1) * ratio);

	return new Color(r, g, b);
    }

    /**
     * Holds a flag that tells a running copy to stop.
     */
    public static class FileMonitor {

	private volatile boolean cancelled = false;

	public boolean isCancelled() {
	    return cancelled;
	}

	public void setCancelled(boolean cancelled) {
	    this.cancelled = cancelled;
	}
    }
}
