package org.bridemex.globonote.editor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;

/**
 * Parser callback that collects element specs from the parsed tags and
 * inserts them into a GNDocument when flushed.
 */
public class GNDocumentReader extends GNEditorKit.ParserCallback {
public GNDocumentReader(GNDocument doc, int offset) {
	this(doc, offset, 0, 0, null);
}

 /**
  * @param doc     Document to read into
  * @param offset  Starting offset into the document
  * @param popDepth Not used
  * @param pushDepth Not used
  * @param insertTag Not used
  *
  */
public GNDocumentReader(GNDocument doc, int offset, int popDepth,
		int pushDepth, HtmlTag insertTag) {
	this(doc, offset, popDepth, pushDepth, insertTag, true, false, true);
}

/**
 * Creates a parser reader.
 *
 * @param doc            Document to read into
 * @param offset         Starting offset
 */
GNDocumentReader(GNDocument doc, int offset, int popDepth,
		int pushDepth, HtmlTag insertTag, boolean insertInsertTag,
		boolean insertAfterImplied, boolean wantsTrailingNewline) {
	this.doc = doc;
	this.offset = offset;
	defaultStyle = doc.getStyle("default");
	tagMap = new Hashtable<>(14);

	/* Create the actions to handle the tags */
	TagAction blockAction = new BlockAction();
	TagAction paragraphAction = new ParagraphAction();
	TagAction specialAction = new SpecialAction();
	TagAction convertAction = new ConvertAction();
	TagAction characterAction = new CharacterAction();

	/* Register handlers for the various tags */
	tagMap.put(HtmlTag.A, new AnchorAction());
	tagMap.put(HtmlTag.B, convertAction);
	tagMap.put(HtmlTag.I, convertAction);
	tagMap.put(HtmlTag.S, convertAction);
	tagMap.put(HtmlTag.U, convertAction);
	tagMap.put(HtmlTag.FONT, characterAction);
	tagMap.put(HtmlTag.IMG, specialAction);
	tagMap.put(HtmlTag.P, paragraphAction);
	tagMap.put(HtmlTag.NOTE, blockAction);
}

/**
 * Invoked when an end tag is encountered. Everything after the end of the
 * note is ignored.
 */
@Override
public void handleEndTag(HtmlTag tag, int pos) {
	if (receivedEndNote) {
		return;
	}
	// The flag is set before the action runs, so the closing NOTE itself is still handled and
	// closes its block. Any later input is dropped.
	if (tag == HtmlTag.NOTE) {
		receivedEndNote = true;
	}
	// Pending text is buffered before the action runs, so it keeps the character attributes in
	// effect before this end tag pops them.
	moveContentToBuffer();
	TagAction action = (TagAction) tagMap.get(tag);
	if (action != null) {
		action.end(tag);
	}
}

@Override
public void handleStartTag(HtmlTag tag, MutableAttributeSet attributes, int pos) {
	if (receivedEndNote) {
		return;
	}
	// Pending text is buffered before the action runs, so it does not pick up the attributes this
	// start tag pushes.
	moveContentToBuffer();
	TagAction action = (TagAction) tagMap.get(tag);
	if (tag == HtmlTag.NOTE) {
		// The note block starts out with the attributes of the document's "default" style.
		attributes.addAttributes(doc.getStyle("default").copyAttributes());
	}
	if (action != null) {
		action.start(tag, attributes);
	} else {
		// Unregistered tags are only logged here. Their end tags are ignored without a message.
		logger.warn("Unknown tag " + tag);
	}
}

/**
 * Invoked when text is received.
 *
 * @param data       Text from the parsed input.
 * @param pos        the current position in the parsing process.
 */
@Override
public void handleText(char[] data, int pos) {
	if (receivedEndNote) {
		return;
	}
	// Text is kept only inside a paragraph, which means inside NOTE and P (depth 2 or more). Text
	// that sits directly in NOTE or outside it is discarded.
	if (isInParagraph()) {
		if (data.length >= 1) {
			content.append(data);
		}
		return;
	}
}

@Override
public void flush() throws BadLocationException {
	flushBuffer(true);

}

public class TagAction {

	/**
	 * Invoked when a start tag is encountered.
	 *
	 * @param t The HTML tag that was encountered
	 * @param a A set of HTML attributes
	 */
	public void start(HtmlTag t, MutableAttributeSet a) {
	}

	/**
	 * Invoked when an end tag is encountered.
	 *
	 * @param t The HTML tag that was encountered
	 */
	public void end(HtmlTag t) {
	}
}

public class BlockAction extends TagAction {

	public BlockAction() {
	}

	/**
	 * Invoked when an end tag is encountered.
	 *
	 * @param t        The HTML tag that was encountered
	 */
	public void end(HtmlTag t) {
		blockClose(t);
	}

	/**
	 * Invoked when a start tag is encountered.
	 *
	 * @param t The HTML tag that was encountered
	 * @param a A set of HTML attributes
	 */
	public void start(HtmlTag t, MutableAttributeSet a) {
		blockOpen(t, a);
	}
}

/**
 * Current character attributes applied to added content.
 */
protected MutableAttributeSet charAttr = new SimpleAttributeSet();

/**
 * Contains the set of methods for a given tag.
 */
Hashtable<HtmlTag, ? super TagAction> tagMap;

/**
 * Destination document
 */
GNDocument doc;

/**
 * How deep the current content is inside a block element.
 * For example: blockOpen increments this
 * blockClose decrements this
 */
int inBlock = 0;

/**
 * Indicates that the last added content ended with a newline.
 */
boolean lastWasNewline = false;

/**
 * Indicates that we manually added a newline when closing a block.
 */
boolean newlineManuallyAdded = false;

/**
 * Buffer for forming elements; they get inserted into the document on flush.
 */
protected Vector<DefaultStyledDocument.ElementSpec> parseBuffer = new Vector<>();
int offset;

StringBuilder content = new StringBuilder();
final Style defaultStyle;

public class ParagraphAction extends BlockAction {
	public ParagraphAction() {
	}

	/**
	 * Invoked when an end tag is encountered.
	 *
	 * @param t        The HTML tag that was encountered
	 */
	public void end(HtmlTag t) {
		super.end(t);
	}

	/**
	 * Invoked when a start tag is encountered.
	 *
	 * @param t The HTML tag that was encountered
	 * @param a A set of HTML attributes
	 */
	public void start(HtmlTag t, MutableAttributeSet a) {
		// The CONTENT attribute is dropped so it does not become part of the paragraph's block
		// style.
		a.removeAttribute(HtmlTag.HtmlAttribute.CONTENT);
		super.start(t, a);
	}
}

/**
 * Stack used to maintain the current character style as tags are
 * encountered. The attributes are pushed and popped by the tag actions.
 */
Stack<? super AttributeSet> charAttrStack = new Stack<>();

/**
 * Creates a special ElementSpec for the element represented by
 * <code>tag</code>.
 */
protected void addSpecialElement(HtmlTag tag, MutableAttributeSet attributes) {
	switch(tag){
		case IMG: {
			MutableAttributeSet attr = (MutableAttributeSet) charAttr.copyAttributes();
			String src = (String) attributes.getAttribute(HtmlTag.HtmlAttribute.SRC);
			ImageIcon icon = null;
			// A "gndb:" source is resolved against the document's storage path. For example,
			// "gndb:img/a.png" becomes the storage path followed by "img/a.png". It is then loaded
			// as a file name, not a URL.
			if (src.startsWith("gndb:")) {
				src = new String(doc.getStoragePath() + src.substring("gndb:".length()));
			} else {
				try {
					URL imgURL = new URL(src);
					icon = new ImageIcon(imgURL);
				} catch (MalformedURLException ignored) {
				}
			}

			// This covers both a gndb path and a source that is not a valid URL. Either one is
			// loaded as a file path.
			if (icon == null) {
				icon = new ImageIcon(src);
			}
			StyleConstants.setIcon(attr, icon);
			attr.addAttribute(tag, attributes);
			// The image becomes a single space character that carries the icon, with the tag's own
			// attributes stored under the tag key.
			DefaultStyledDocument.ElementSpec elementSpec = new DefaultStyledDocument.ElementSpec(attr, DefaultStyledDocument.ElementSpec.ContentType,
					SPACE, 0, 1);
			parseBuffer.addElement(elementSpec);
		} break;
	}
}

public class AnchorAction extends CharacterAction {

	public AnchorAction() {
	}

	/**
	 * Invoked when an end tag is encountered.
	 *
	 * @param t        The HTML tag that was encountered
	 */
	public void end(HtmlTag t) {
		popCharacterStyle();
	}

	/**
	 * Invoked when a start tag is encountered.
	 *
	 * @param t The HTML tag that was encountered
	 * @param a A set of HTML attributes
	 */
	public void start(HtmlTag t, MutableAttributeSet attr) {
		pushCharacterStyle();
		// The anchor's attributes are nested under the tag key instead of being merged into
		// charAttr, as CharacterAction does.
		charAttr.addAttribute(t, attr);
	}
}

public class SpecialAction extends TagAction {

	public SpecialAction() {
	}

	/**
	 * Invoked when a start tag is encountered.
	 *
	 * @param tag The HTML tag that was encountered
	 * @param a A set of HTML attributes
	 */
	public void start(HtmlTag tag, MutableAttributeSet a) {
		addSpecialElement(tag, a);
	}

	/**
	 * Invoked when an end tag is encountered.
	 *
	 * @param tag The HTML tag that was encountered
	 */
	public void end(HtmlTag tag) {
		endSpecialElement(tag);
	}
}

/**
 * Adds a content ElementSpec for the given characters using the current
 * character attributes.
 */
protected void addContent(char[] data, int offs, int length) {
	AttributeSet a = charAttr.copyAttributes();
	DefaultStyledDocument.ElementSpec elementSpec = new DefaultStyledDocument.ElementSpec(a, DefaultStyledDocument.ElementSpec.ContentType,
			data, offs, length);
	parseBuffer.addElement(elementSpec);
	// Empty content leaves lastWasNewline unchanged.
	if (length > 0) {
		lastWasNewline = data[offs + length - 1] == '\n';
	}
}

void flushBuffer(boolean endOfStream) throws BadLocationException {
	// Push the parsed elements into the document.
	int oldLength = doc.getLength();
	// The size is read before adjustEndElementSpec runs. This is fine because that method replaces
	// a spec in place and never changes the count.
	int size = parseBuffer.size();
	if (endOfStream) {
		adjustEndElementSpec();
	}
	DefaultStyledDocument.ElementSpec[] spec = new DefaultStyledDocument.ElementSpec[size];
	parseBuffer.copyInto(spec);
	// An empty document gets its whole element structure built by create. Otherwise the specs are
	// inserted at the running offset.
	if (oldLength == 0) {
		doc.create(spec);
	} else {
		doc.insert(offset, spec);
	}
	parseBuffer.removeAllElements();
	// Moves offset past what was just inserted, so a later flush lands after it. For example, a
	// length of 10 before and 15 after moves offset forward by 5.
	offset += doc.getLength() - oldLength;
}

/**
 * Marks the last start tag to join the following element and drops the
 * trailing manually added newline from the last content.
 */
void adjustEndElementSpec() {
	int count = parseBuffer.size();
	if (count < 1) {
		return;
	}
	int lastContentIndex = -1;
	for (int i = count - 1; i >= 0; i--) {
		// Scans backwards: the first content spec seen is the last one in the buffer, and the
		// first start tag seen gets JoinNextDirection so it merges with the element that follows
		// the insertion point. Only that one start tag is changed.
		if (lastContentIndex == -1 && parseBuffer.get(i).getType() == DefaultStyledDocument.ElementSpec.ContentType) {
			lastContentIndex = i;
		} else if (parseBuffer.get(i).getType() == DefaultStyledDocument.ElementSpec.StartTagType) {
			parseBuffer.get(i).setDirection(DefaultStyledDocument.ElementSpec.JoinNextDirection);
			break;
		}
	}

	// This only trims when the most recent blockClose added the newline itself, so a newline that
	// came from the parsed text is kept. It removes exactly one char from the end of the last
	// content spec.
	if (newlineManuallyAdded && lastContentIndex != -1) {
		// check the last block had a newline added to it. If it did then remove the newline
		DefaultStyledDocument.ElementSpec oldElem = parseBuffer.get(lastContentIndex);
		char[] oldChars = oldElem.getArray();
		char[] newChars = Arrays.copyOf(oldChars, oldChars.length - 1);
		DefaultStyledDocument.ElementSpec newElem = new DefaultStyledDocument.ElementSpec(oldElem.getAttributes(), DefaultStyledDocument.ElementSpec.ContentType, newChars, 0, newChars.length);
		parseBuffer.remove(lastContentIndex);
		parseBuffer.insertElementAt(newElem, lastContentIndex);
	}
}

protected void blockOpen(HtmlTag t, MutableAttributeSet attr) {
	inBlock++;
	lastWasNewline = false;
	newlineManuallyAdded = false;
	// An unnamed style whose resolving parent is the default style. It holds this block's
	// attributes.
	Style s = doc.addStyle(null, defaultStyle);
	s.addAttributes(attr.copyAttributes());
	DefaultStyledDocument.ElementSpec elementSpec =
			new DefaultStyledDocument.ElementSpec(s, DefaultStyledDocument.ElementSpec.StartTagType);
	parseBuffer.addElement(elementSpec);
}

protected void blockClose(HtmlTag t) {
	inBlock--;
	// Every closed block ends in a newline. A newline is added only when the last content did not
	// already end with one.
	if (!lastWasNewline) {
		pushCharacterStyle();
		addContent(NEWLINE, 0, 1);
		popCharacterStyle();
		newlineManuallyAdded = true;
	}
	final DefaultStyledDocument.ElementSpec prev =
			(parseBuffer.size() > 0 ? parseBuffer.lastElement() : null);
	if (prev != null && prev.getType() == DefaultStyledDocument.ElementSpec.StartTagType) {
		addContent(SPACE, 0, 1);
	}
	DefaultStyledDocument.ElementSpec elementSpec =
			new DefaultStyledDocument.ElementSpec(null, DefaultStyledDocument.ElementSpec.EndTagType);
	parseBuffer.addElement(elementSpec);
}

protected void endSpecialElement(HtmlTag tag) {
	switch(tag){
	}

}

/**
 * Saves the current character attributes on the stack.
 */
protected void pushCharacterStyle() {
	charAttrStack.push(charAttr.copyAttributes());
}

/**
 * Pulls the current character tag style from the stack.
 */
protected void popCharacterStyle() {
	// When the stack is empty, an unmatched end tag leaves the current attributes as they are.
	if (!charAttrStack.empty()) {
		charAttr = (MutableAttributeSet) charAttrStack.pop();
	}
}

public class CharacterAction extends TagAction {

	public CharacterAction() {
	}

	/**
	 * Invoked when a start tag is encountered.
	 *
	 * @param t The HTML tag that was encountered
	 * @param a A set of HTML attributes
	 */
	public void start(HtmlTag t, MutableAttributeSet attr) {
		pushCharacterStyle();
		charAttr.addAttributes(attr.copyAttributes());
	}

	/**
	 * Invoked when an end tag is encountered.
	 *
	 * @param t        The HTML tag that was encountered
	 */
	public void end(HtmlTag t) {
		popCharacterStyle();
	}
}

/**
 * Move any text collected so far into the parse buffer as content.
 */
private void moveContentToBuffer() {
	int contentLen = content.length();
	if (contentLen > 0) {
		addContent(content.toString().toCharArray(), 0, contentLen);
		content.setLength(0);
	}
}

private boolean isInParagraph() {
	// Depth 1 is the NOTE block and depth 2 is a paragraph inside it.
	return inBlock > 1;
}

public class ConvertAction extends TagAction {

	public ConvertAction() {
	}

	/**
	 * Invoked when an end tag is encountered.
	 *
	 * @param t        The HTML tag that was encountered
	 */
	public void end(HtmlTag t) {
		popCharacterStyle();
	}

	/**
	 * Invoked when a start tag is encountered.
	 *
	 * @param t The HTML tag that was encountered
	 * @param a A set of HTML attributes
	 */
	public void start(HtmlTag t, MutableAttributeSet a) {
		pushCharacterStyle();
		charAttr.addAttributes(a.copyAttributes());
		// Tag attributes are merged first, then the style flag that matches the tag is set on top
		// of them.
		switch(t){
			case I:
				StyleConstants.setItalic(charAttr, true);
				break;
			case B:
				StyleConstants.setBold(charAttr, true);
				break;
			case S:
				StyleConstants.setStrikeThrough(charAttr, true);;
				break;
			case U:
				StyleConstants.setUnderline(charAttr, true);;
				break;
		}
	}
}

private static Logger logger = Logger.getLogger(GNDocumentReader.class);
private boolean receivedEndNote;
/**
 * Shared one-character buffers. ElementSpec content refers to them, so their contents must not
 * change.
 */
private static char[] SPACE = new char[1];
static {
	SPACE[0] = ' ';
}
private static char[] NEWLINE = new char[1];
static {
	NEWLINE[0] = '\n';
}
}
