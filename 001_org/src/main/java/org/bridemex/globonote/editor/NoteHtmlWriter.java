/*
 * Serializes a StyledDocument, or a range of it, as GNote markup. write() walks the element tree
 * depth first: it opens a note tag for a section, and a p, heading or li tag for each paragraph,
 * then inline tags for each text run, closing them in reverse as the walk climbs back up. Branch
 * elements are tracked on elementStack, while inline tags live in the parallel
 * openTags/openTagValues vectors and are closed or reopened by closeChangedTags() before each run
 * and at each paragraph end. Consecutive list paragraphs share one ul or ol tag, kept open through
 * previousListAttrs and numbered through listCounters. Document text is escaped by the output()
 * override, while markup is written raw.
 */
package org.bridemex.globonote.editor;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AbstractWriter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.brisarex.editor.util.EditorUtil;
import org.apache.log4j.Logger;
import org.bridemex.globonote.editor.HtmlTag.HtmlAttribute;

/**
 * Writer for the GNote text format
 */
public class NoteHtmlWriter extends AbstractWriter {

    private static Logger logger = Logger.getLogger(NoteHtmlWriter.class);

    /**
     * Branch elements (section, paragraphs) whose start tag has been written but not their end
     * tag; leaves are never pushed.
     */
    private Stack<Element> elementStack;
    /**
     * Set when an li is opened or when the first non-empty run of a paragraph is reached, and
     * cleared when a plain paragraph opens; endElement() uses it to put a line break before a
     * closing p or heading tag.
     */
    private boolean inListItem;

    /**
     * Inline tags currently open, innermost last; openTagValues holds, at the same index, the
     * value each tag was opened with, which closeChangedTags() compares against the next run.
     */
    private Vector<HtmlTag> openTags;
    private Vector<Object> openTagValues;
    /**
     * Self-closing tags found in the current run, with their attribute sets at the same index; the
     * next closeChangedTags() call writes and then clears both.
     */
    private Vector<HtmlTag> pendingEmptyTags;
    private Vector<Object> pendingEmptyValues;

    /**
     * Reused buffer for document text; write() drops its array reference when done.
     */
    private Segment segment;
    /**
     * Scratch list rebuilt on every closeChangedTags() call.
     */
    private Vector<HtmlTag> closingTags;

    /**
     * True only while text() writes document text, so that output() escapes it; markup written
     * through write(String) is not escaped.
     */
    private boolean inTextContent;
    
    /**
     * Grown on demand by writeRaw() and reused across calls.
     */
    private char[] charBuffer;

    /**
     * Last item number written for each ordered list id, so that items of one list keep counting
     * across separate ol tags.
     */
    private Hashtable<Integer, Integer> listCounters;
    /**
     * Attributes of the last list paragraph ended, or null when no ul/ol is open; startElement()
     * uses them to decide whether to continue the list, and closeList() uses them to choose the
     * closing tag.
     */
    private AttributeSet previousListAttrs;

    /**
     * Constructs a NoteHtmlWriter
     * 
     * @param w
     *            the Writer
     * @param doc
     *            the document to write
     * @param pos
     *            the starting position in the document &gt;= 0
     * @param len
     *            the number of items to store >= 0
     */
    public NoteHtmlWriter(Writer w, StyledDocument doc, int pos, int len) {
        super(w, doc, pos, len);
        elementStack = new Stack<Element>();
        inListItem = false;

        openTags = new Vector<HtmlTag>(10);
        openTagValues = new Vector<Object>(10);
        pendingEmptyTags = new Vector<HtmlTag>(2);
        pendingEmptyValues = new Vector<Object>(2);
        closingTags = new Vector<HtmlTag>(10);
        listCounters = new Hashtable<Integer, Integer>();
    }

    /**
     * Writes out the document to a file
     * 
     * @throws IOException
     * @throws BadLocationException
     */
    public void write() throws IOException, BadLocationException {
        ElementIterator it = getElementIterator();
        Element prevElem, curElem;

        prevElem = null;
        // Line wrapping is turned off so that AbstractWriter does not insert breaks into markup or
        // text.
        setCurrentLineLength(0); // reset the current line length
        inTextContent = false;
        setCanWrapLines(false);

        if (segment == null)
            segment = new Segment();

        while ((curElem = it.next()) != null) {
            // Elements that do not overlap the range are skipped; see inRange().
            if (!inRange(curElem))
                continue;

            // Before curElem is handled, every element the walk has left is ended. When the parent
            // changes, the walk has climbed out of one or more paragraphs, so the stack is popped
            // and each popped element ended until the top is the new element's parent. For
            // example, going from the last leaf of a paragraph to the next paragraph ends that
            // paragraph and leaves the section on top.
            if (prevElem != null) {
                if (prevElem.getParentElement() != curElem.getParentElement()) {
                    // moving up in nesting level
                    Element e = elementStack.peek();

                    while (e != curElem.getParentElement()) {
                        elementStack.pop();
                        decrIndent();
                        endElement(e);

                        e = elementStack.peek();
                    }
                } else if (prevElem.getParentElement() == curElem.getParentElement()) {
                    // With the same parent, a previous element still on top was a branch with no
                    // leaves, so it is ended here before its sibling starts.
                    Element top = elementStack.peek();

                    if (top == prevElem) {
                        elementStack.pop();
                        endElement(top);
                    }
                }
            }

            // Branches get their start tag now and their end tag once the walk leaves them.
            if (!curElem.isLeaf()) {
                // visit new paragraph
                elementStack.push(curElem);
                startElement(curElem);
            } else {
                // output leaf
                if (!isEmptyLeaf(curElem) && !inListItem) {
                    // Before the first non-empty run of a plain paragraph, a line break follows
                    // the opening tag; setting the flag keeps the later runs of that paragraph on
                    // the same line.
                    writeLineSeparator();
                    inListItem = true;
                }
                AttributeSet attrs = curElem.getAttributes();
                // Tags the new run no longer carries are closed first, so openAttributes() only
                // opens what is missing and tags stay properly nested.
                closeChangedTags(attrs);
                openAttributes(attrs);
                // Only content leaves carry text; other leaves contribute only their tags.
                if (curElem.getName() == AbstractDocument.ContentElementName)
                    text(curElem);
            }
            prevElem = curElem;
        }
        // A null set counts every open inline tag as changed, so all of them are closed and any
        // queued self-closing tags are flushed before the remaining branches are ended.
        closeChangedTags((AttributeSet) null);
        while (!elementStack.empty()) {
            Element top = elementStack.pop();
            decrIndent();
            endElement(top);
        }
        // Releases the segment's reference to the document's text array.
        segment.array = null;
    }

    /**
     * Writes the attributes of the passed in attributeset
     * 
     * @throws IOException
     */
    protected void writeAttributes(AttributeSet attr) throws IOException {
        // Each remaining entry is written as a lowercase name with a quoted value; nested HtmlTag
        // keys, the list id, named styles and the style name are skipped.
        Enumeration e = attr.getAttributeNames();
        while (e.hasMoreElements()) {
            Object name = e.nextElement();
            if (name instanceof HtmlTag) {
                // nested tags are not written as attributes
                continue;
            } else if (name == "olid") {
                // list ID
                continue;
            }

            Object value = attr.getAttribute(name);

            if (value instanceof StyleContext.NamedStyle) {
                // styles defined in document are not written
                continue;
            }

            if (name == Style.NameAttribute) {
                // the paragraph style's name is not written
                continue;
            } else if (name == StyleConstants.Alignment) {
                String align = "";
                // The codes match StyleConstants ALIGN_CENTER, ALIGN_RIGHT and ALIGN_JUSTIFIED;
                // ALIGN_LEFT and any other value fall through to left.
                int alignType = ((Integer) attr.getAttribute(name)).intValue();
                switch (alignType) {
                case 1:
                    align = "center";
                    break;
                case 2:
                    align = "right";
                    break;
                case 3:
                    align = "justify";
                    break;
                default:
                    align = "left";
                    break;
                }
                write(" " + HtmlAttribute.ALIGN + "=\"" + align + "\"");
            } else {
                // Only ampersands are replaced in string values, so a value a&b is written as
                // a&amp;b; other values are written through their toString().
                if (value instanceof String) {
                    // quote
                    value = ((String) value).replaceAll("&", "&amp;");
                }
                write(" " + name.toString().toLowerCase() + "=\"" + value + "\"");
            }

            logger.debug("writeAttr = " + attr.getAttribute(name));
        }
    }

    /**
     * True when the element strictly contains the writer's range, covering it without being
     * exactly equal. With a range of 10 to 20, an element from 5 to 30 encloses it, while an
     * element from 10 to 20 does not. An enclosing list paragraph is written without list tags, so
     * a selection inside a single list item is saved as a plain paragraph.
     */
    private boolean encloses(Element elem) {
        if ((elem.getStartOffset() == this.getStartOffset()) && (elem.getEndOffset() == this.getEndOffset())) {
            return false;
        }
        if ((elem.getStartOffset() <= this.getStartOffset()) && (elem.getEndOffset() >= this.getEndOffset())) {
            return true;
        }
        return false;
    }

    /**
     * Overlap test: the element starts inside [start, end), or the range starts inside the
     * element. With a range of 10 to 20, an element from 5 to 12 passes the second test, while an
     * element from 20 to 25 fails both, because end offsets are exclusive.
     */
    protected boolean inRange(Element elem) {
        int startOffset = this.getStartOffset();
        int endOffset = this.getEndOffset();
        if (((elem.getStartOffset() >= startOffset) && (elem.getStartOffset() < endOffset))
                || ((startOffset >= elem.getStartOffset()) && (startOffset < elem.getEndOffset()))) {
            return true;
        }
        return false;
    }

    /**
     * checks if the current Leaf element is empty
     */
    private static boolean isEmptyLeaf(Element elem) {
        // A leaf is empty only when its text is blank and it has no attributes, so a styled or
        // component leaf never counts as empty. If the text cannot be read, the leaf counts as
        // non-empty.
        int len = elem.getEndOffset() - elem.getStartOffset();
        boolean is = false;
        try {
            String txt = elem.getDocument().getText(elem.getStartOffset(), len);
            if ((txt.trim().length() == 0) || ((len == 1) && txt.equals("\n"))) {
                is = true;
            }
        } catch (BadLocationException e) {
            logger.info("isLeafElementEmpty(): " + e);
        }
        AttributeSet attr = elem.getAttributes();
        if (attr.getAttributeCount() == 0 && is == true) {
            return true;
        }

        return false;
    }

    /**
     * Writes out the text of the element.
     */
    protected void text(Element elem) throws BadLocationException, IOException {
        // The element is clamped to the writer's range; for example, an element from 10 to 16 with
        // a range ending at 13 yields only offsets 10 to 12.
        int start = Math.max(getStartOffset(), elem.getStartOffset());
        int end = Math.min(getEndOffset(), elem.getEndOffset());
        if (start < end) {

            if (segment == null)
                segment = new Segment();

            getDocument().getText(start, end - start, segment);

            if (segment.count > 0) {

                // remove line break at end
                boolean lastBreak = (segment.array[segment.offset + segment.count - 1] == '\n');

                // The flag makes output() escape the text. It is reset straight afterwards so that
                // the following markup is written raw, and a trailing newline is dropped, so
                // "hello\n" is written as "hello".
                inTextContent = true;
                write(segment.array, segment.offset, segment.count - ((lastBreak) ? 1 : 0));
                inTextContent = false;
            }
        }
    }

    /**
     * We overwrite writeLineSeparator() function so that the line separator is written without escaping.
     */
    protected void writeLineSeparator() throws IOException {
        // The flag is cleared so the separator goes out unchanged, then restored, so that when
        // this is called in the middle of text() the rest of that text is still escaped.
        boolean sv = inTextContent;
        inTextContent = false;
        super.writeLineSeparator();
        inTextContent = sv;
    }

    /**
     * We overwrite output() function to write out special HTML entities.
     */
    protected void output(char[] chars, int offset, int length) throws IOException {

        // only text content gets escaped
        if (!inTextContent) {
            super.output(chars, offset, length);
            return;
        }

        // Unescaped runs are collected from start to i and flushed before each entity, so the
        // characters keep their order. For example, "a<b" becomes "a", "&lt;", "b".
        int start = offset;
        int end = offset + length;
        for (int i = offset; i < end; i++) {

            switch (chars[i]) {
            case '\t':
                // whitespace is written unchanged
                break;
            case '\n':
                break;
            case '\r':
                break;
            // Each entity case first flushes the pending run, then moves start past the replaced
            // character.
            case '<':
                if (i > start) {
                    super.output(chars, start, i - start);
                }
                start = i + 1;
                writeRaw("&lt;");
                break;
            case '>':
                if (i > start) {
                    super.output(chars, start, i - start);
                }
                start = i + 1;
                writeRaw("&gt;");
                break;
            case '&':
                if (i > start) {
                    super.output(chars, start, i - start);
                }
                start = i + 1;
                writeRaw("&amp;");
                break;
            case '"':
                if (i > start) {
                    super.output(chars, start, i - start);
                }
                start = i + 1;
                writeRaw("&quot;");
                break;
            default:
                // Control characters other than tab, CR and LF, and everything above 0x7f, become
                // decimal references. For example, 'é' (233) is written as "&#233;".
                if (chars[i] < ' ' || chars[i] > 0x7f) {
                    if (i > start) {
                        super.output(chars, start, i - start);
                    }
                    start = i + 1;
                    writeRaw("&#");
                    writeRaw(String.valueOf((int) chars[i]));
                    writeRaw(";");
                }
                break;
            } // switch
        }

        // write out remaining string
        if (start < end) {
            super.output(chars, start, end - start);
        }

    }

    /**
     * Writes a string through AbstractWriter's output without escaping, copying it into
     * charBuffer; the buffer grows when it is shorter than the string, for example to four chars
     * for &lt;.
     */
    private void writeRaw(String s) throws IOException {
        int n = s.length();
        if (charBuffer == null || charBuffer.length < n)
            charBuffer = new char[n];
        s.getChars(0, n, charBuffer, 0);
        super.output(charBuffer, 0, n);
    }

    /**
     * Called prior to output an opening paragraph tag
     */
    private void startElement(Element elem) throws IOException {
        // A section opens the note root with its content type; a paragraph opens a list item, a
        // heading or a p; any other element only logs.
        if (elem.getName() == "section") {
            write("<" + HtmlTag.NOTE + " " + HtmlAttribute.CONTENT + "=\""
                    + "text/gnote; charset=UTF-8; version=1.0" + "\">");
            writeLineSeparator();

        } else if (elem.getName() == "paragraph") {
            // A paragraph carrying an OL or UL attribute becomes a list item, unless it encloses
            // the whole range.
            if (!encloses(elem) && (elem.getAttributes().isDefined(HtmlTag.OL) || elem.getAttributes().isDefined(HtmlTag.UL))) {

                AttributeSet listAttrs;

                if ((listAttrs = (AttributeSet) elem.getAttributes().getAttribute(HtmlTag.UL)) != null) {
                    // unordered list
                    // close opened list only when attributes are different
                    if (previousListAttrs == null || !previousListAttrs.isDefined(HtmlTag.UL)
                            || !equalMargin(
                                    (CssStyle) previousListAttrs.getAttribute(HtmlAttribute.STYLE),
                                    (CssStyle) elem.getAttributes().getAttribute(HtmlAttribute.STYLE))) {
                        // A new ul is opened, after any open list is closed, when no list is open,
                        // when the open list is ordered, or when its left margin differs; the
                        // paragraph attributes are written first, then the entries of the UL
                        // attribute set.
                        closeList();
                        write('<');
                        write(HtmlTag.UL.toString());
                        writeAttributes(elem.getAttributes());
                        writeAttributes(listAttrs);
                        write('>');
                        writeLineSeparator();
                    }

                } else {
                    // ordered list

                    // if list counter set, reset number order
                    int start = EditorUtil.getListStart((AttributeSet) elem.getAttributes().getAttribute(HtmlTag.OL));
                    // Numbering is kept per list id. A positive start resets the counter;
                    // otherwise the item counts on from the last item of that id, or starts at 1.
                    // For example, items of id 3 without a start get 1, 2 and 3, while an item
                    // with start 5 gets 5 and the next one 6.
                    int listId = EditorUtil.getListId(listAttrs = (AttributeSet) elem.getAttributes().getAttribute(HtmlTag.OL));
                    Integer cur = listCounters.get(listId);
                    int count;
                    if (start > 0) {
                        listCounters.put(listId, start);
                        count = start;
                    } else {
                        if (cur == null) {
                            count = 1;
                        } else {
                            count = cur.intValue() + 1;
                        }
                        listCounters.put(listId, count);
                    }

                    // close opened list only when order id's are different
                    if (previousListAttrs == null || !previousListAttrs.isDefined(HtmlTag.OL)
                            || EditorUtil.getListId((AttributeSet) previousListAttrs.getAttribute(HtmlTag.OL)) != EditorUtil
                                    .getListId((AttributeSet) elem.getAttributes().getAttribute(HtmlTag.OL))
                            || !equalMargin(
                                    (CssStyle) previousListAttrs.getAttribute(HtmlAttribute.STYLE),
                                    (CssStyle) elem.getAttributes().getAttribute(HtmlAttribute.STYLE))) {

                        // A new ol is opened when no list is open, the open list is a ul, or its
                        // id or margin differs. Without an explicit start, the start attribute
                        // carries the running count: if list 3 is broken by a plain paragraph
                        // after item 3, its next item opens an ol with start 4.
                        closeList();
                        write('<');
                        write(HtmlTag.OL.toString());
                        writeAttributes(elem.getAttributes());
                        if (start <= 0) {
                            write(" " + HtmlAttribute.START + "=\"" + count + "\"");
                        }
                        writeAttributes(listAttrs);
                        write('>');
                        writeLineSeparator();
                    }
                }

                // Each list paragraph gets an li; the flag suppresses the line break that write()
                // would otherwise add before its first run.
                write('<');
                write(HtmlTag.LI.toString());
                write('>');
                inListItem = true;
            } else {
                // A plain paragraph ends any list left open by the previous list item.
                closeList();

                write('<');
                String tag;
                // Named styles h1 to h6 become that heading tag without attributes; any other
                // style name, default, or no name gives p with the paragraph attributes.
                if ((tag = (String) elem.getAttributes().getAttribute(StyleConstants.NameAttribute)) != null
                        && tag != "default") {
                    if (!tag.equals("h1") 
                            && !tag.equals("h2") 
                            && !tag.equals("h3") 
                            && !tag.equals("h4") 
                            && !tag.equals("h5") 
                            && !tag.equals("h6")) {
                        write(HtmlTag.P.toString());
                        writeAttributes(elem.getAttributes());
                    } else {
                        write(tag);
                    }
                } else {
                    write(HtmlTag.P.toString());
                    writeAttributes(elem.getAttributes());
                }
                write('>');
                inListItem = false;
            }
        } else {
            logger.debug("startTag() elem " + elem.getName() + " not handled");
        }
    }

    /**
     * Returns true if both styles are the same or have the same margin.
     */
    private static boolean equalMargin(CssStyle style1, CssStyle style2) {
        // Two nulls count as equal, while one null and one style do not; left margins of 20 and 20
        // match, so the list continues.
        return style1 == style2 || style1 != null && style2 != null && style1.getMarginLeft() == style2.getMarginLeft();
    }

    /**
     * Called subsequent to outputting tags to close the opening paragraph tag.
     */
    private void endElement(Element elem) throws IOException {
        if (elem.getName() == "section") {
            // Any list still open is ended before the note root closes.
            closeList();
            write("</" + HtmlTag.NOTE + ">");

        } else if (elem.getName() == "paragraph") {
            // Open inline tags that the paragraph's attributes do not carry are closed, so none
            // runs past the paragraph end.
            closeChangedTags(elem.getAttributes());
            // This makes the same list decision as startElement(), so li and p tags pair up.
            if (!encloses(elem) && (elem.getAttributes().isDefined(HtmlTag.OL) || elem.getAttributes().isDefined(HtmlTag.UL))) {
                write("</" + HtmlTag.LI + ">");
                // remembered so the list can be closed later
                this.previousListAttrs = elem.getAttributes();
            } else {
                // The closing tag goes on its own line when the paragraph had a non-empty run.
                if (inListItem) {
                    writeLineSeparator();
                }
                
                String tag;
                // Chooses the same closing tag that startElement() chose for the opening.
                if ((tag = (String) elem.getAttributes().getAttribute(StyleConstants.NameAttribute)) != null
                        && tag != "default") {
                    if (!tag.equals("h1") 
                            && !tag.equals("h2") 
                            && !tag.equals("h3") 
                            && !tag.equals("h4") 
                            && !tag.equals("h5") 
                            && !tag.equals("h6")) {                    
                        write("</" + HtmlTag.P + ">");
                    } else {
                        write("</" + tag + ">");
                    }
                } else {
                    write("</" + HtmlTag.P + ">");
                }
            }
            // Every paragraph end, list item or not, is followed by a line break.
            writeLineSeparator();
        } else {
            logger.debug("endTag() elem " + elem.getName() + " not handled");
        }
    }

    /**
     * close list if any
     * @throws IOException
     */
    private void closeList() throws IOException {
        // The last list item's attributes decide between closing ol and ul; they are then cleared
        // so the list is closed only once.
        if (previousListAttrs != null) {
            if (previousListAttrs.isDefined(HtmlTag.OL)) {
                write("</" + HtmlTag.OL + ">");
            } else {
                write("</" + HtmlTag.UL + ">");
            }
            previousListAttrs = null;
            writeLineSeparator();
        }
    }

    /**
     * Opens the tags for the attributes of a leaf element. Self-closing tags are queued and written by
     * <code>closeChangedTags()</code>.
     * 
     * @throws IOException
     */
    private void openAttributes(AttributeSet attr) throws IOException {
        // Walks the run's attribute names: HtmlTag keys are written as their own tags, known
        // StyleConstants keys are mapped to inline tags, and any other key is skipped.
        Enumeration e = attr.getAttributeNames();

        while (e.hasMoreElements()) {
            Object name;
            if ((name = e.nextElement()) instanceof HtmlTag) {
                Object value;
                
                // Self-closing tags do not wrap text, so they are only queued with their attribute
                // set until the next closeChangedTags().
                if (((HtmlTag) name).selfClosing) {
                    pendingEmptyTags.add((HtmlTag)name);
                    // save value for check states
                    value = pendingEmptyValues;
                    MutableAttributeSet tagAttrs = (MutableAttributeSet) attr.getAttribute(name);
                    switch ((HtmlTag)name) {
                    case GNTODO:
                        // we want to change the state of checkbox
                        JCheckBox checkBox = (JCheckBox) attr.getAttribute(StyleConstants.ComponentAttribute);
                        // CHECKED is removed and added back only when the embedded check box is
                        // selected, so the written tag reflects the box's state at write time.
                        tagAttrs.removeAttribute(HtmlAttribute.CHECKED);
                        if (checkBox.isSelected()) {
                            tagAttrs.addAttribute(HtmlAttribute.CHECKED, true);
                        }
                        break;
                    default:
                        // nothing to do
                    }
                    ((Vector) value).add(tagAttrs);
                } else if (!openTags.contains(name)) {
                    // Other tags are opened once and stay open while they remain in openTags;
                    // their value is recorded so that closeChangedTags() can detect a change.
                    write('<');
                    write(name.toString());
                    value = attr.getAttribute(name);

                    // NOTE: writeAttributes() outputs styles too
                    if (value != null) {
                        if (value instanceof AttributeSet) {
                            writeAttributes((AttributeSet) value);
                        }
                    }
                    write('>');
                    openTags.addElement((HtmlTag) name);
                    openTagValues.addElement(value);
                }
            } else {
                HtmlTag tag;
                if (name == StyleConstants.Italic) {
                    tag = HtmlTag.I;
                } else if (name == StyleConstants.Bold) {
                    tag = HtmlTag.B;
                } else if (name == StyleConstants.StrikeThrough) {
                    tag = HtmlTag.S;
                } else if (name == StyleConstants.Underline) {
                    tag = HtmlTag.U;
                } else if (name == StyleConstants.Family || name == StyleConstants.Size
                        || name == StyleConstants.Background || name == StyleConstants.Foreground) {
                    // Family, size, background and foreground share one FONT tag, opened the first
                    // time any of them is seen. All four are read from the run at once, so later
                    // font keys in the same run find the tag already open.
                    tag = HtmlTag.FONT;
                    // special case: all font attributes go into one font tag
                    // check if this tag is already added
                    if (!openTags.contains(tag)) {
                        HtmlTag fontTag = HtmlTag.FONT;
                        write("<" + fontTag);

                        // add all font attributes
                        MutableAttributeSet fontAttr = new SimpleAttributeSet();
                        Object value;
                        if ((value = attr.getAttribute(StyleConstants.Family)) != null) {
                            write(" " + HtmlAttribute.FACE + "=\"" + value + "\"");
                            // fontAttr collects the values written and is stored as the tag's
                            // value in openTagValues.
                            fontAttr.addAttribute(StyleConstants.Family, value);
                        }

                        if ((value = attr.getAttribute(StyleConstants.Size)) != null) {
                            write(" " + HtmlAttribute.SIZE + "=\"" + value + "\"");
                            fontAttr.addAttribute(StyleConstants.Size, value);
                        }

                        if ((value = attr.getAttribute(StyleConstants.Background)) != null) {
                            // Colors become six hex digits: setting bit 24 keeps leading zeros,
                            // and substring(1) then drops the extra digit. For example, pure blue
                            // 0x0000ff becomes 10000ff and then 0000ff.
                            String colorVal = Integer.toHexString(((Color) value).getRGB() & 0xffffff | 0x1000000).substring(1);
                            write(" " + HtmlAttribute.BGCOLOR + "=\"#" + colorVal + "\"");
                            fontAttr.addAttribute(StyleConstants.Background, value);
                        }

                        if ((value = attr.getAttribute(StyleConstants.Foreground)) != null) {
                            String colorVal = Integer.toHexString(((Color) value).getRGB() & 0xffffff | 0x1000000).substring(1);
                            write(" " + HtmlAttribute.COLOR + "=\"#" + colorVal + "\"");
                            fontAttr.addAttribute(StyleConstants.Foreground, value);
                        }

                        write('>');
                        openTags.addElement(tag);
                        openTagValues.addElement(fontAttr);
                    }
                    continue;
                } else if (name == StyleConstants.IconAttribute) {
                    // Icons, the element name and the to-do check box component produce no tag.
                    continue;
                } else if (name == AbstractDocument.ElementNameAttribute) {
                    // element name attribute
                    continue;
                } else if (name == StyleConstants.ComponentAttribute) {
                    // the check box of the todo element
                    continue;
                } else {
                    logger.debug("attribute not handled: " + name);
                    continue;
                }

                // do not open a tag more than once for the same element
                Object value;
                // A style flag opens its tag only when its value is Boolean true and the tag is
                // not already open, so bold set to false writes nothing.
                if (!openTags.contains(tag) && (value = attr.getAttribute(name)) instanceof Boolean) {
                    if (((Boolean) value).booleanValue()) {
                        write("<" + tag + ">");
                        openTags.addElement(tag);
                        openTagValues.addElement(value);
                    }
                }
            }
        }
    }

    /*
     * Close out any open tags that are different with the passed in AttributeSet. This will close out the tags in an
     * ordered fashion, eg &lt;font&gt; &lt;p&gt; &lt;/p&gt; &lt;/font&gt;
     * 
     * @param newAttr AttributeSet that will be written out next, may be null.
     * 
     * @throws IOException
     */
    private void closeChangedTags(AttributeSet newAttr) throws IOException {
        // closingTags is rebuilt from scratch on each call.
        closingTags.removeAllElements();

        // Determine what tags we need to close.
        int firstIndex = -1;
        // Queued self-closing tags are written first, at the current position and with their
        // attribute sets; then the queue is cleared.
        int tagCount = pendingEmptyTags.size();
        for (int i = 0; i < tagCount; i++) {
            HtmlTag tag = pendingEmptyTags.elementAt(i);
            Object attrValue = pendingEmptyValues.elementAt(i);
            // write self-closing tag and attributes (if any)
            write('<');
            write(tag.toString());
            if (attrValue != null && attrValue instanceof AttributeSet) {
                writeAttributes((AttributeSet) attrValue);
            }
            write("/>");
        }
        pendingEmptyTags.removeAllElements();
        pendingEmptyValues.removeAllElements();

        tagCount = openTags.size();

        // Scans from innermost to outermost. A tag counts as changed when newAttr is null, lacks
        // its key, or holds a different value, and firstIndex ends at the outermost changed tag.
        for (int i = tagCount - 1; i >= 0; i--) {
            HtmlTag tag = openTags.elementAt(i);
            boolean isChanged = true;
            Object oldAttrValue = openTagValues.elementAt(i);

            if (newAttr != null) {
                if (!newAttr.isDefined(tag)
                        || !tagValuesEqual(oldAttrValue, newAttr.getAttribute(tag))) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            }
            if (isChanged) {
                firstIndex = i;
                closingTags.addElement(tag);
            }
        }

        if (firstIndex != -1) {
            // Need to do some work...
            boolean isAll = tagCount - firstIndex == closingTags.size();

            for (int i = tagCount - 1; i >= firstIndex; i--) {
                HtmlTag tag = openTags.elementAt(i);

                if (isAll || closingTags.contains(tag)) {
                    openTags.removeElementAt(i);
                    openTagValues.removeElementAt(i);
                }
                write('<');
                write('/');
                write(tag.toString());
                write('>');
            }

            int openCount = openTags.size();
            // Unchanged tags that were closed are reopened in their old order, with their recorded
            // attributes.
            for (int i = firstIndex; i < openCount; i++) {
                HtmlTag tag = openTags.elementAt(i);

                write('<');
                write(tag.toString());
                Object value = openTagValues.elementAt(i);
                if (value != null && value instanceof AttributeSet)
                    writeAttributes((AttributeSet) value);
                write('>');
            }
        }
    }

    /**
     * Returns true if <code>o1</code> equals <code>o2</code>, or both <code>o1</code> and <code>o2</code> are null.
     */
    private static boolean tagValuesEqual(Object o1, Object o2) {
        return ((o1 == null) ? (o2 == null) : ((o2 != null) && o1.equals(o2)));
    }

}
