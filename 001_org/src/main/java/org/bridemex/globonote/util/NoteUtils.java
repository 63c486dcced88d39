/*
 * Helpers for a Swing note editor: URL-to-file conversion, stream download and checksums, color
 * blending, and finding the word under a text position or mouse pointer. The word, path and URL
 * patterns are static state with no initial value, so the setters must run before wordAt,
 * matchesPathPattern or matchesUrlPattern. wordAt finds the word's bounds, uses isPointInWord to
 * confirm the pointer is over it, then accepts the word only if one of those patterns matches.
 */
package org.bridemex.globonote.util;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Utilities;

/** Static note utility methods. */
public final class NoteUtils {

  /** Find the trailing non alpha-numeric characters in a word. */
  private static Pattern trailingPunctPattern = Pattern.compile("([\\W&&[^/]]+)$");
  /** Find word break characters in a string */
  private static Pattern wordBreakPattern =
      Pattern.compile(
          "(" + "\\s|" + "(?![\\uD800-\\uDBFF])(?![\\uDC00-\\uDFFF])[\\u0080-\\uFFFF]" + ")");

  /**
   * Null until the matching setter is called; wordAt and the match methods call matcher on these
   * fields and so need them set.
   */
  private static Pattern wordPattern;
  private static Pattern pathPattern;
  private static Pattern urlPattern;

  /**
   * Returns the name only for an existing regular file, else null. new File(URI) rejects non-file
   * URLs with IllegalArgumentException, and the last path segment is used instead, so path
   * "/docs/x.html" gives "x.html".
   */
  public static String getFileName(final URL url) {
    try {
      final File f = toFile(url);
      if (f.isFile()) {
        return f.getName();
      }
    } catch (final IllegalArgumentException e) {
      final String s = url.getPath();
      return s.substring(s.lastIndexOf('/') + 1);
    }
    return null;
  }

  public static File toFile(final URL url) {
    try {
      return new File(url.toURI());
    } catch (final URISyntaxException e) {
      // If the URL is not valid as a URI, its raw path is used as is.
      return new File(url.getPath());
    }
  }

  /** Returns the jar file that a jar:file: URL points into, or null. */
  public static File fileFromJarUrl(final String navUrl) {
    if (navUrl.startsWith("jar:file:")) {
      // URI.create rejects spaces, so they are escaped first.
      String uri = navUrl.replaceAll(" ", "%20"); // it may have spaces not encoded!!!
      uri = uri.startsWith("jar:file:/") ? uri : "jar:file:/" + uri.substring("jar:file:".length());
      File f;
      try {
        // Strips the leading "jar:" and everything from the last '!', so "jar:file:lib/a b.jar!/x"
        // becomes "file:/lib/a%20b.jar". A URL with no '!' makes substring throw, which is caught
        // below and gives null.
        final String furi = uri.substring(4, uri.lastIndexOf('!'));
        f = new File(URI.create(furi));
      } catch (final Throwable t) {
        t.printStackTrace();
        return null;
      }
      return f;
    }
    return null;
  }

  public static void download(final File out, final URL url) throws IOException {
    downloadCancellable(out, url, new CancelFlag());
  }

  public static void downloadCancellable(final File out, final URL url, final CancelFlag cf)
      throws IOException {
    InputStream in = null;
    FileOutputStream fos = null;
    try {
      in = url.openStream();
      fos = new FileOutputStream(out);
      final byte[] buf = new byte[8129];
      int i;
      while ((i = in.read(buf)) != -1) {
        fos.write(buf, 0, i);
        // The flag is checked only after each chunk is written, so a cancelled download leaves a
        // partial file in place.
        if (cf.isCancelled()) {
          break;
        }
      }
    } finally {
      if (in != null) {
        in.close();
      }
      if (fos != null) {
        fos.close();
      }
    }
  }

  /**
   * Case-insensitive; group 1 runs through src=" plus the given prefix, group 2 is the rest of the
   * attribute value, and group 3 runs from the closing quote to the '>'.
   */
  public static String imgTagPattern(final String src) {
    return "(?i)(<img\\s+[^>]*src=\")" + src + "([^\"]+)(\"[^>]*>)";
  }

  /**
   * Determines the word that the cursor is currently on, with its own end-of-word detection.
   */
  public static String wordAt(final JTextComponent tc, final int offset, final Point mouseLoc) {
    String selection = null;
    try {
      // An offset at the end of the document has no character, so getText throws and the method
      // returns null.
      final String ch = tc.getText(offset, 1);
      if (ch.equals(" ")) { // position pointer is on space between words, no word to select
        return null;
      }
      // get word start position
      int wordStart = Utilities.getWordStart(tc, offset);
      // go back until we find a word delimiter
      while (wordStart > 0) {
        final String prevChar = tc.getDocument().getText(wordStart - 1, 1);
        if (prevChar.charAt(0) < '!' || prevChar.charAt(0) > '\u007f') {
          break;
        }
        wordStart = Utilities.getWordStart(tc, wordStart - 1);
      }

      final Element paragraph = Utilities.getParagraphElement(tc, offset);
      if (paragraph == null) {
        throw new BadLocationException("No word at " + offset, offset);
      }
      final int bwdOffset = Math.min(paragraph.getEndOffset(), tc.getDocument().getLength());
      final String str = tc.getDocument().getText(offset, bwdOffset - offset);
      // The end is the first whitespace or non-surrogate non-ASCII character at or after offset,
      // else the paragraph end capped at the document length.
      final Matcher wbm = wordBreakPattern.matcher(str);
      final int wordEnd = wbm.find() ? (wbm.start() + offset) : bwdOffset;
      if (mouseLoc != null && !isPointInWord(tc, wordStart, wordEnd, mouseLoc)) {
        return null;
      }
      selection = tc.getDocument().getText(wordStart, wordEnd - wordStart).trim();

      if (matchesPathPattern(selection) || wordPattern.matcher(selection).matches() || matchesUrlPattern(selection)) {
        // Strips trailing non-word characters other than '/', so "docs/x.html," becomes
        // "docs/x.html".
        final Matcher ptmb = trailingPunctPattern.matcher(selection);
        if (ptmb.find()) {
          selection = ptmb.replaceFirst("");
        }
      } else {
        selection = null;
      }
    } catch (final BadLocationException ex) {
      // selection is still null at this point, so any bad location gives null.
      ex.printStackTrace();
    }
    return selection;
  }

  private static boolean isPointInWord(
      final JTextComponent tc, final int start, final int end, final Point p) {
    try {
      final TextUI ui = tc.getUI();
      // The point must not lie left of the word's first character.
      Shape sh = ui.modelToView(tc, start, Position.Bias.Forward);
      if (sh == null) {
        return false;
      }
      final Rectangle wordBounds = sh instanceof Rectangle ? (Rectangle) sh : sh.getBounds();
      if (p.x < wordBounds.x) {
        return false;
      }
      sh = ui.modelToView(tc, end, Position.Bias.Backward);
      if (sh == null) {
        return wordBounds.contains(p);
      }
      final Rectangle endBounds = sh instanceof Rectangle ? (Rectangle) sh : sh.getBounds();
      wordBounds.add(endBounds);
      // For a word that wraps onto further lines, finds the model position on the last line at the
      // word's start x and rejects points on that line left of it.
      if (wordBounds.y != endBounds.y && p.y >= endBounds.y) {
        final int cornerOffset = ui.viewToModel(tc, new Point(wordBounds.x, endBounds.y));
        final Rectangle cornerBounds = ui.modelToView(tc, cornerOffset);
        if (p.x < cornerBounds.x) {
          return false;
        }
      }
      // Points on lines above the last are accepted without a horizontal check.
      return wordBounds.contains(p) || (wordBounds.y != endBounds.y && p.y < endBounds.y);
    } catch (final BadLocationException ex) {
      // If a position cannot be mapped, the point is treated as inside the word.
      return true;
    }
  }

  public static boolean matchesPathPattern(final String s) {
    return pathPattern.matcher(s).matches();
  }

  public static boolean matchesUrlPattern(final String s) {
    return urlPattern.matcher(s).matches();
  }

  public static Pattern getWordPattern() {
    return wordPattern;
  }

  public static void setWordPattern(final Pattern wordPattern) {
    NoteUtils.wordPattern = wordPattern;
  }

  public static Pattern getUrlPattern() {
    return urlPattern;
  }

  public static void setUrlPattern(final Pattern urlPattern) {
    NoteUtils.urlPattern = urlPattern;
  }

  public static Pattern getPathPattern() {
    return pathPattern;
  }

  public static void setPathPattern(final Pattern pathPattern) {
    NoteUtils.pathPattern = pathPattern;
  }

  public static boolean isJavaIdentifier(final String str) {
    if (str == null || str.length() == 0) {
      return false;
    }
    // Every character, the first included, gets only the isJavaIdentifierPart test; null or empty
    // input gives false.
    for (int i = 0; i < str.length(); i++) {
      if (!Character.isJavaIdentifierPart(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static boolean isEmpty(final String s) {
    return s == null || s.isEmpty();
  }

  /** Moves c1 a fixed 19% of the way towards c2; the third argument is not used. */
  public static Color blendColors(final Color c1, final Color c2, final float darken) {
    final int rc1 = c1.getRed();
    final int rgc1 = c1.getGreen();
    final int bc1 = c1.getBlue();
    // Each channel moves by the rounded difference times 0.19, e.g. red 100 toward red 200 gives
    // 100 + 19 = 119.
    final int r = rc1 + Math.round((c2.getRed() - rc1) * 0.19F);
    final int g = rgc1 + Math.round((c2.getGreen() - rgc1) * 0.19F);
    final int b = bc1 + Math.round((c2.getBlue() - bc1) * 0.19F);
    return new Color(r, g, b);
  }

  public static String crc32Hex(final InputStream is) throws IOException {
    CheckedInputStream cin = null;
    try {
      cin = new CheckedInputStream(is, new CRC32());
      final byte[] buf = new byte[1024];
      // Reads to end of stream so the checksum covers all of it.
      while (cin.read(buf) >= 0) {}
      // Hex without leading zeros. Closing cin also closes the caller's stream, and a failure on
      // close is ignored.
      return Long.toHexString(cin.getChecksum().getValue());
    } finally {
      if (cin != null) {
        try {
          cin.close();
        } catch (final IOException ex) {}
      }
    }
  }

  /** Util class to support cancellation of long ops. */
  public static final class CancelFlag {
    /**
     * Volatile so a flag set on one thread is seen by a download loop running on another.
     */
    private volatile boolean cancelled = false;

    public CancelFlag() {}

    public final boolean isCancelled() {
      return cancelled;
    }

    public final void setCancelled(final boolean b) {
      this.cancelled = true; // allways cancel when called
    }
  }
}
