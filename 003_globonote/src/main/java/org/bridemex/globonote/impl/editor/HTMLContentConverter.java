/*
 * Converts HTML read from a Reader into note markup written to a Writer by running Swing's HTML
 * parser with the HTMLParser callback. The callback looks up a TagAction for each tag. The actions
 * share four flags that track whether the parser is in the body, whether a paragraph is open,
 * whether that paragraph has content, and whether its leading newline has been written. Body
 * content is flattened into paragraphs: text or inline tags outside one open a paragraph, and p,
 * div, tr and headings close the previous one. The html tag wraps everything in a note element,
 * and attributes are filtered and location-rewritten on the way out.
 */
package org.bridemex.globonote.impl.editor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLEditorKit.ParserCallback;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.log4j.Logger;
import org.bridemex.globonote.editor.AbstractContentConverter;
import org.bridemex.globonote.editor.HtmlTag;

public class HTMLContentConverter extends AbstractContentConverter {
	private static Logger logger = Logger.getLogger(HTMLContentConverter.class);

	/**
	 * Platform line separator. The tab, LF and CR characters in source text are dropped, so this
	 * is the only line break written.
	 */
	private static String newline = System.getProperty("line.separator");
	/**
	 * Takes the superclass value once, at construction; afterwards only setStoragePath changes
	 * what getStoragePath and the location rewriting see.
	 */
	private String storagePath = super.getStoragePath();

	@Override
	protected void _convert(Reader in, Writer out, URI source) throws IOException {
		// The third parse argument true makes the delegator ignore a charset directive in the
		// document, so the Reader's decoding is kept.
		ParserDelegator parser= new ParserDelegator();
		ParserCallback callback = new HTMLParser(out, source);
		parser.parse(in, callback, true);
	}

	/**
	 * A fresh instance is built per conversion, so its flags start cleared for each document;
	 * IOExceptions from any callback are logged and handed to setException instead of being thrown
	 * back into the parser.
	 */
	class HTMLParser extends HTMLEditorKit.ParserCallback {
		/**
		 * One heading action serves H1 to H6, and div and tr share one paragraph-converting
		 * action; start and end tags missing from the map fall back to ignoreAction.
		 */
		Hashtable<Tag,TagAction> tagMap = new Hashtable<Tag,TagAction>();
		final TagAction ignoreAction;
		final Writer writer;
		final URI source;

		/**
		 * These flags are the only state carried between callbacks; paragraphOpen and
		 * paragraphClose reset the last two, so those describe only the current paragraph.
		 */
		boolean inBody = false;
		boolean inParagraph = false;
		boolean isContentEmpty = true;
		boolean newlineWritten = false;

		public HTMLParser(Writer converted, URI source) {
			writer = converted;
			this.source = source;

			TagAction heading = new HeadingTagAction();
			TagAction defaultAction = new TagAction();
			TagAction toParagraphAction = new ConvertToPTagAction(); 
			ignoreAction = new IgnoredTagAction();

			tagMap.put(Tag.HTML, new HTMLTagAction());
			tagMap.put(Tag.BODY, new BodyTagAction());
			tagMap.put(Tag.P, new PTagAction());
			tagMap.put(Tag.BR, new BRTagAction());
			tagMap.put(Tag.IMG, new ImgTagAction());
			tagMap.put(Tag.FONT, new FontTagAction());

			tagMap.put(Tag.H1, heading);
			tagMap.put(Tag.H2, heading);
			tagMap.put(Tag.H3, heading);
			tagMap.put(Tag.H4, heading);
			tagMap.put(Tag.H5, heading);
			tagMap.put(Tag.H6, heading);

			tagMap.put(Tag.B, defaultAction);
			tagMap.put(Tag.U, defaultAction);
			tagMap.put(Tag.I, defaultAction);
			tagMap.put(Tag.S, defaultAction);
			tagMap.put(Tag.A, defaultAction);
			tagMap.put(Tag.STRONG, new MappedTagAction(HtmlTag.B));
			tagMap.put(Tag.STRIKE, new MappedTagAction(HtmlTag.S));

			tagMap.put(Tag.DIV, toParagraphAction);
			tagMap.put(Tag.TR, toParagraphAction);
		}

		/**
		 * Unmapped end tags go to ignoreAction, so an unknown element's text still passes through
		 * handleText while the tag itself is dropped.
		 */
		public void handleEndTag(Tag tag, int pos) {
			try {
				TagAction action = tagMap.get(tag);
				if (action == null) action = ignoreAction;
				action.endTag(tag);
			} catch (IOException e) {
				logger.error(e);
				setException(e);
			}
		}
		/**
		 * Simple tags such as br are handled only inside an open paragraph; img inside the body
		 * opens one when needed.
		 */
		public void handleSimpleTag(Tag tag, MutableAttributeSet attr, int position) {
			// drop simple tags outside a paragraph, except img inside the body
			if (!inParagraph && !(inBody && tag == Tag.IMG)) return;
			try {
				TagAction action = tagMap.get(tag);
				if (action != null) action.startTag(tag, attr);
				else logger.info("Unhandled simple tag <" + tag + ">");
			} catch (IOException e) {
				logger.error(e);
				setException(e);
			}
		}
		public void handleStartTag(Tag tag, MutableAttributeSet attr, int position) {
			try {
				TagAction action = tagMap.get(tag);
				if (action == null) action = ignoreAction;
				action.startTag(tag, attr);
			} catch (IOException e) {
				logger.error(e);
				setException(e);
			}
		}
		/**
		 * Text outside the body is logged and discarded. Inside it, the text is always placed in a
		 * paragraph; for example "<p>hi</p>" yields "<p>", newline, "hi", newline, "</p>",
		 * newline.
		 */
		public void handleText(char[] data, int position) {
			try {
				if (inBody) {
					if (!inParagraph) {
						paragraphOpen(null);
					}
					if (!newlineWritten) {
						// Whitespace-only text before any real content leaves isContentEmpty true
						// and writes no newline, so a blank paragraph closes as "<p></p>" without
						// an inner line break.
						isContentEmpty = (new String(data)).trim().length() == 0;
						if (!isContentEmpty) {
							newline();
						}
					}
					output(data);
				} else {
					logger.info("Unhandled text not inside body: " + (new String(data)));
				}
			} catch(IOException e) {
				logger.error(e);
				setException(e);
			}
		}
		public void flush() throws BadLocationException {
			try { writer.flush(); } catch (IOException e) { logger.error(e); setException(e); }
		}

		private void newline() throws IOException {
			writer.write(HTMLContentConverter.newline);
			newlineWritten = true;
		}
		/**
		 * Attributes pass through the base TagAction filter of the P action; a null set writes a
		 * bare "<p>".
		 */
		private void paragraphOpen(MutableAttributeSet p) throws IOException {
			writer.write("<p");
			tagMap.get(Tag.P).writeAttributes(Tag.P, p);
			writer.write(">");
			inParagraph = true;
			isContentEmpty = true;
			newlineWritten = false;
		}
		/**
		 * The newline before the closing tag mirrors the one written ahead of the first content,
		 * so only paragraphs that got content have a line of their own between the tags.
		 */
		private void paragraphClose() throws IOException {
			if (!isContentEmpty) {
				newline();
			}
			writer.write("</p>");
			newline();
			inParagraph = false;
			newlineWritten = false;
		}

		/**
		 * Escapes text for the output markup. Tab, LF and CR are dropped, so line breaks come only
		 * from paragraph and br handling. Characters outside 0x20..0x7f become numeric references,
		 * e.g. 'é' (0xE9) is written as "&#233;".
		 */
		private void output(char[] chars) throws IOException {
			for(int counter=0; counter<chars.length; counter++) {
				switch(chars[counter]) {
				case '"':
					writer.write("&quot;");
					break;
				case '&':
					writer.write("&amp;");
					break;
				case '<':
					writer.write("&lt;");
					break;
				case '>':
					writer.write("&gt;");
					break;
				case 0x9: case 0xA: case 0xD:
					logger.trace("found newline");
					break;
				default:
					if (chars[counter] >= 0x20 && chars[counter] <= 0x7f) {
						writer.write(chars[counter]);
					} else {
						writer.write("&#");
						writer.write(String.valueOf((int) chars[counter]));
						writer.write(";");
					}
				}
			}
		}

		private String convertToXMLAttributeValue(String str) {
			// The ampersand must be replaced first: for a"b the result is a&quot;b, whereas
			// replacing quotes first would turn it into a&amp;quot;b.
			return str.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;");
		}

		private boolean isEventHandlerAttribute(Object name) {
			// Matches names like onclick or ONLOAD in any case, and any other name that begins
			// with "on".
			return name.toString().toLowerCase(Locale.ROOT).startsWith("on");
		}

		private boolean isScriptLocation(Object value) {
			if (!(value instanceof String)) return false;
			StringBuilder sb = new StringBuilder();
			// Every character up to 0x20 is removed wherever it occurs, so " java\tscript:x" still
			// compares as "javascript:x"; non-String values never match.
			for (char c : ((String) value).toCharArray()) {
				if (c > 0x20) sb.append(c);
			}
			return sb.toString().toLowerCase(Locale.ROOT).startsWith("javascript:");
		}

		/**
		 * Applied to every String attribute value after escaping; with storage path "/data/notes/"
		 * the value "/data/notes/img/a.png" becomes "gndb:img/a.png". A null or empty path leaves
		 * values unchanged.
		 */
		private String convertLocationAttribute(String value) {
			// map locations under the storage path to internal gndb: URLs
			if(HTMLContentConverter.this.getStoragePath() != null
					&& HTMLContentConverter.this.getStoragePath().length() > 0
					&& value.startsWith(HTMLContentConverter.this.getStoragePath())) {
				value = "gndb:" + value.substring(HTMLContentConverter.this.getStoragePath().length());
			}
			return value;
		}

		/**
		 * Default action for inline tags such as b, u, i, s and a: echoes the tag lowercased with
		 * filtered attributes, only inside the body, opening a paragraph first when none is open.
		 */
		class TagAction {
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				if (!inBody) {
					logger.info("Unhandled end tag <" + tag + ">. Not in body.");
					return;
				}

				if (!inParagraph) {
					paragraphOpen(null);
				}

				// The first content of a paragraph is preceded by a newline and marks the
				// paragraph non-empty, so paragraphClose adds the matching newline before "</p>".
				if (!newlineWritten) {
					isContentEmpty = false;
					newline();
				}

				writer.write("<" + tag.toString().toLowerCase());
				writeAttributes(tag, attr);
				writer.write(">");
			}
			public void endTag(Tag tag) throws IOException {
				if (!inBody) {
					logger.info("Unhandled end tag </" + tag + ">. Not in body.");
					return;
				}
				writer.write("</" + tag.toString().toLowerCase() + ">");
			}
			public void writeAttributes(Tag tag, MutableAttributeSet attr) throws IOException {
				if (attr == null) return;
				Enumeration<?> e = attr.getAttributeNames();
				while(e.hasMoreElements()) {
					Object attr_name = e.nextElement();
					Object attr_value = attr.getAttribute(attr_name);
					// Attribute names are compared with the HTML.Attribute constants by identity;
					// dropped attributes write nothing, not even the separating space.
					if (
							attr_name == Attribute.STYLE ||
							attr_name == Attribute.CLASS ||
							attr_name == Attribute.TARGET ||
							isEventHandlerAttribute(attr_name) ||
							isScriptLocation(attr_value)
					){
						continue;
					}
					writer.write(' ');
					// Only String values are escaped and location-mapped; other values are written
					// through their string form as they are.
					if (attr_value instanceof String) {
						attr_value = convertToXMLAttributeValue((String) attr_value);
						attr_value = convertLocationAttribute((String) attr_value);
					}
					writer.write(attr_name + "=\"" + attr_value + "\"");
				}
			}
		}
		/**
		 * Paragraphs never nest: a new p closes any open one, and a stray end tag without an open
		 * paragraph is ignored.
		 */
		class PTagAction extends TagAction {
			public void endTag(Tag tag) throws IOException {
				if (!inBody || !inParagraph) {
					logger.info("Unhandled end tag <" + tag + ">. Not in body.");
					return;
				}
				paragraphClose();
			}
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				if (!inBody) {
					logger.info("Unhandled start tag <" + tag + ">. Not in body.");
					return;
				}
				if (inParagraph) paragraphClose();
				paragraphOpen(attr);
			}
		}
		/**
		 * Not gated by inBody, so the note wrapper is written even if no body tag appears; the
		 * closing side first ends an open paragraph so it is not left unclosed.
		 */
		class HTMLTagAction extends TagAction {
			public void endTag(Tag tag) throws IOException {
				if (inParagraph) {
					tagMap.get(Tag.P).endTag(Tag.P);
				}
				writer.write("</" + HtmlTag.NOTE + ">");
			}
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				writer.write("<" + HtmlTag.NOTE + " content=\"" + "text/gnote" 
						+ "; charset=UTF-8; version=" + "1.0" + "\">");
				newline();
			}
		}
		/**
		 * Clearing inBody on the end tag makes later text and inline tags be discarded.
		 */
		class BodyTagAction extends TagAction {
			public void endTag(Tag tag) throws IOException {
				if (inParagraph) {
					tagMap.get(Tag.P).endTag(Tag.P);
				}
				inBody = false;
			}
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				inBody = true;
			}
		}
		/**
		 * Elements without content: nothing is written for an end tag.
		 */
		class SimpleTagAction extends TagAction {
			public void endTag(Tag tag) throws IOException { }
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				super.startTag(tag, attr);
			}
		}
		/**
		 * Reached only inside the body or an open paragraph, as handleSimpleTag filters; an image
		 * outside a paragraph gets one opened through the P action and is written self-closed.
		 */
		class ImgTagAction extends SimpleTagAction {
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				if (!inParagraph) {
					tagMap.get(Tag.P).startTag(Tag.P, null);
				}

				if (!newlineWritten) newline();
				writer.write("<" + HtmlTag.IMG);
				writeAttributes(tag, attr);
				writer.write("/>");
				isContentEmpty = false;
			}
		}

		/**
		 * A line break is turned into a paragraph boundary: the current paragraph closes and the
		 * next text or tag opens a new one. handleSimpleTag only lets br through while a paragraph
		 * is open.
		 */
		class BRTagAction extends SimpleTagAction {
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				paragraphClose();
			}
		}

		/**
		 * Maps HTML font sizes 1 to 7 onto point sizes from 9 to 32.
		 */
		class FontTagAction extends TagAction {
			final static int MAX_FONTSIZE = 32;
			final static int NORMAL_FONTSIZE = 12;
			final static int MIN_FONTSIZE = 9;

			Hashtable<Integer, Integer> fontTable = new Hashtable<Integer,Integer>();

			public FontTagAction() {
				fontTable.put(1, MIN_FONTSIZE);
				fontTable.put(2, 10);
				fontTable.put(3, NORMAL_FONTSIZE);
				fontTable.put(4, 14);
				fontTable.put(5, 16);
				fontTable.put(6, 24);
				fontTable.put(7, MAX_FONTSIZE);
			}

			@Override
			public void writeAttributes(Tag tag, MutableAttributeSet attr) throws IOException {
				// calculate and remap font sizes to physical sizes
				Object value = attr.getAttribute(Attribute.SIZE);
				// Missing, non-numeric or out-of-table sizes fall back to 12: size="5" gives 16,
				// size="9" or no size gives 12, since parsing null also throws
				// NumberFormatException.
				int size = NORMAL_FONTSIZE;
				try {
					int htmlSize = Integer.parseInt((String) value);
					Integer intSize = fontTable.get(htmlSize);
					if (intSize != null) size = intSize;
				} catch (NumberFormatException e) {
					// non-numeric size keeps the default
				}
				// The parser's attribute set is changed in place, and the Integer value bypasses
				// escaping, so the output reads size="16".
				attr.addAttribute(Attribute.SIZE, size);
				super.writeAttributes(tag, attr);
			}
		}
		/**
		 * Drops the tag and its attributes but not the text between them, which handleText still
		 * writes.
		 */
		class IgnoredTagAction extends TagAction {
			public void endTag(Tag tag) throws IOException {
				logger.trace("End tag ignored: <"+ tag + ">");
			}
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				logger.trace("Start tag ignored: <"+ tag + ">");
			}
			public void writeAttributes(Tag tag, MutableAttributeSet attr) throws IOException {}
		}
		/**
		 * Renames a tag and writes it without attributes, e.g. strong becomes b and strike becomes
		 * s.
		 */
		class MappedTagAction extends TagAction {
			final HtmlTag gntag;
			public MappedTagAction(HtmlTag tag) {
				gntag = tag;
			}
			public void endTag(Tag tag) throws IOException {
				if (!inBody) {
					logger.info("Unhandled end tag </" + tag + ">. Not in body.");
					return;
				}
				writer.write("</" + gntag.toString().toLowerCase() + ">");
			}
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				if (!inBody) {
					logger.info("Unhandled end tag <" + tag + ">. Not in body.");
					return;
				}
				if (!inParagraph) {
					paragraphOpen(null);
				}
				if (!newlineWritten) {
					isContentEmpty = false;
					newline();
				}

				writer.write("<" + gntag.toString().toLowerCase() + ">");
			}
		}
		/**
		 * A heading becomes its own paragraph holding bold text in a sized font: 18 for H1 down to
		 * 9 for H6.
		 */
		class HeadingTagAction extends TagAction {
			public void endTag(Tag tag) throws IOException {
				writer.write("</" + HtmlTag.B.toString().toLowerCase() + ">");
				writer.write("</" + HtmlTag.FONT.toString().toLowerCase() + ">");
				tagMap.get(Tag.P).endTag(Tag.P); 
			}
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				int size  = 18;

				// Going through the P action closes any open paragraph first; the explicit newline
				// sets newlineWritten, so the heading text adds no second one.
				tagMap.get(Tag.P).startTag(Tag.P, null);
				newline();
				isContentEmpty = false;

				if (tag == Tag.H1) size = 18;
				else if (tag == Tag.H2) size = 16;
				else if (tag == Tag.H3) size = 14;
				else if (tag == Tag.H4) size = 12;
				else if (tag == Tag.H5) size = 10;
				else if (tag == Tag.H6) size = 9;

				writer.write("<" + HtmlTag.FONT.toString().toLowerCase() + " " 
						+ HtmlTag.HtmlAttribute.SIZE + "=\"" + size + "\">");
				writer.write("<" + HtmlTag.B.toString().toLowerCase() + ">");
			}
		}
		/**
		 * div and tr behave exactly like p, with Tag.P passed on so the paragraph logic sees a p
		 * tag.
		 */
		class ConvertToPTagAction extends PTagAction {
			public void endTag(Tag tag) throws IOException {
				super.endTag(Tag.P);
			}
			public void startTag(Tag tag, MutableAttributeSet attr) throws IOException {
				super.startTag(Tag.P, attr);
			}
		}
	}

	/**
	 * Overridden so that the value given to setStoragePath is the one the parser's location
	 * rewriting reads.
	 */
	@Override
	protected String getStoragePath() {
		return storagePath ;
	}
	public void setStoragePath(String path) {
		storagePath = path;
	}
}
