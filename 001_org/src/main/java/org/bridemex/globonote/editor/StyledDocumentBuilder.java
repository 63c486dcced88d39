/*
 * Turns the tag and text callbacks of a note parse into Swing element specs and inserts them into
 * a NoteDocument at a given offset. onStartTag and onEndTag flush buffered text and pass each tag
 * to a handler from the table built in the constructor. Block handlers add ElementSpec start and
 * end tags, character handlers push and pop the current character attributes, and list handlers
 * carry list attributes into each item. Each content spec copies the character attributes in force
 * when it is added. After the parse, finish() trims the collected specs to fit the insertion
 * point, links ordered-list ids with the paragraph there, inserts the specs in one call and
 * restores paragraph attributes at both ends.
 */
package org.bridemex.globonote.editor;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument.ElementSpec;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.brisarex.editor.util.EditorUtil;
import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.editor.HtmlTag.HtmlAttribute;
import org.bridemex.globonote.editor.GNoteEditorKit.ParseListener;

public class StyledDocumentBuilder extends ParseListener {

	private static Logger log = Logger.getLogger(StyledDocumentBuilder.class);
	private static char[] spaceChars;
	private static char[] newlineChars;

	static {
		spaceChars = new char[1]; spaceChars[0] = ' ';
		newlineChars = new char[1]; newlineChars[0] = '\n';
	}

	/**
	 * Character attributes in force for the next content spec; style, font and anchor tags change
	 * it, and their end tags restore it from attrStack.
	 */
	protected MutableAttributeSet charAttrs = new SimpleAttributeSet();

	/**
	 * Attributes of the list most recently opened, holding the UL or OL tag mapped to its
	 * attributes plus the list's STYLE; null before any list and after a list ends, which makes li
	 * tags ignored.
	 */
	protected MutableAttributeSet listAttrs;

	/**
	 * Number of the next item of the open ordered list, incremented by each li it styles.
	 */
	private int listStart;

	/**
	 * Ids of ended ordered lists keyed by "marginLeft,nextNumber", so a later list at the same
	 * margin whose start continues the count reuses the id; an entry is removed once reused.
	 */
	private Hashtable<String, Integer> listIds = new Hashtable<String, Integer>();

	private int listId;

	private int listStyle;

	private Stack<? super AttributeSet> attrStack = new Stack<Object>();

	private Hashtable<HtmlTag, ? super TagHandler> handlers;

	private NoteDocument doc;

	// nesting depth of the open blocks
	private int blockDepth = 0;

	/**
	 * Whether the last content spec ended in a newline; endBlock adds a newline only when this is
	 * false.
	 */
	private boolean endsWithNewline = false;

	/**
	 * Set when endBlock added a newline; finish then strips that newline from the last content so
	 * the insertion does not end with an extra line break.
	 */
	private boolean pendingBreak = false;

	/**
	 * Specs collected during the parse, consumed and cleared by finish.
	 */
	private Vector<ElementSpec> specs = new Vector<ElementSpec>();

	/**
	 * Document position where the specs are inserted; finish advances it by the inserted length.
	 */
	private int offset;

    /**
     * Text received since the last tag; flushed into a content spec before each tag is handled, so
     * it takes the attributes active before that tag.
     */
    private StringBuilder textBuffer = new StringBuilder();

    private Style defaultStyle;

    /**
     * Attributes of the first and last blocks that finish cuts away or joins, reapplied to the
     * paragraphs at the ends of the insertion.
     */
    private AttributeSet leadingAttrs;
    private AttributeSet trailingAttrs;

    /**
     * Set by the end of the NOTE tag; every later callback returns at once.
     */
    private boolean finished;


    public StyledDocumentBuilder(NoteDocument doc, int offset) {
        this(doc, offset, 0,0,null);
    }

    private StyledDocumentBuilder(NoteDocument doc, int offset, int flags, int chunkSize, HtmlTag htmlTag) {
		this(doc, offset, (byte) 0);
	}

	/**
	 * Builds the tag table; tags sharing a handler object share its state, and a tag missing from
	 * the table is logged as unknown at its start and ignored at its end.
	 */
	private StyledDocumentBuilder(NoteDocument doc, int offset, byte b) {
		this.doc = doc;
		defaultStyle = doc.getStyle("default");
		this.offset = offset;
		handlers = new Hashtable<HtmlTag, Object>(20);

		BlockHandler note = new BlockHandler();             // root block
		ParagraphHandler paragraph = new ParagraphHandler();
		ObjectHandler object = new ObjectHandler();         // img, gntodo

		// the standard HTML tag handlers
		StyleHandler style = new StyleHandler();            // <b> <i> <s> <u>
		AttributeHandler attribute = new AttributeHandler(); // font
		ListHandler blist = new ListHandler();              // ul, ol
		ListItemHandler listItem = new ListItemHandler();   // li

		handlers.put(HtmlTag.A, new AnchorHandler());
		handlers.put(HtmlTag.B, style);
		handlers.put(HtmlTag.I, style);
		handlers.put(HtmlTag.S, style);
		handlers.put(HtmlTag.U, style);
		handlers.put(HtmlTag.FONT, attribute);
		handlers.put(HtmlTag.IMG, object);
		handlers.put(HtmlTag.GNTODO, object);
		handlers.put(HtmlTag.P, paragraph);
		handlers.put(HtmlTag.NOTE, note);

		handlers.put(HtmlTag.UL, blist);
		handlers.put(HtmlTag.OL, blist);
		handlers.put(HtmlTag.LI, listItem);

		handlers.put(HtmlTag.H1, paragraph);
		handlers.put(HtmlTag.H2, paragraph);
		handlers.put(HtmlTag.H3, paragraph);
		handlers.put(HtmlTag.H4, paragraph);
		handlers.put(HtmlTag.H5, paragraph);
		handlers.put(HtmlTag.H6, paragraph);

	}

	@Override
	public final void onEndTag(HtmlTag tag) {
		if (finished) return;

		// The NOTE end still flushes text and runs its handler, closing the root block, before
		// later events are dropped.
		if (tag == HtmlTag.NOTE) finished = true;
		flushText();
		TagHandler handler;
		if ((handler  = (TagHandler) handlers.get(tag)) != null)
		    handler.endTag(tag);

	}

	@Override
	public final void onStartTag(HtmlTag tag, MutableAttributeSet attr) {
		if (finished) return;
		flushText();
		TagHandler handler = (TagHandler) handlers.get(tag);
		// The root block takes the document's default style attributes on top of its own.
		if (tag == HtmlTag.NOTE)
			attr.addAttributes(doc.getStyle("default").copyAttributes());
		if (handler != null) {
			handler.startTag(tag, attr);
		} else {
			log.warn("Unknown tag " + tag);
		}
	}

	@Override
	public final void onText(char[] fa) {
	    // Text is kept only inside a block nested in the root block, so blockDepth must exceed 1;
	    // text directly in the root or outside it is dropped.
	    if (!finished && (blockDepth>1)) {
            if (fa.length > 0) textBuffer.append(fa);
            return;
        }

	}

	@Override
	public final void finish() throws BadLocationException {

			// Document length before insertion, used afterwards to work out how many characters
			// were inserted.
			int len = doc.getLength();

			leadingAttrs = null;
			trailingAttrs = null;
			// drop the specs of the enclosing element
			specs.remove(0);
			specs.remove(specs.size() - 1);
			specs.remove(specs.size() - 1);

            // ensure the list id correctly matches the list that is altered
            boolean resetOlId = false;
            // If the paragraph at the insertion point belongs to an ordered list, the first
            // inserted block joins that list when it has the same left margin: it takes the
            // paragraph's olid and start number, and later inserted items that shared its old id
            // follow, so numbering continues across the insertion.
            Element p = doc.getParagraphElement(offset);
            AttributeSet attr = p.getAttributes();
            if (attr.isDefined(HtmlTag.OL)) {
                AttributeSet ol = (AttributeSet) attr.getAttribute(HtmlTag.OL);
                int localId = (int) ol.getAttribute("olid");
                short style = 0;
                CssStyle cssStyle = (CssStyle) attr.getAttribute(HtmlAttribute.STYLE);
                if (cssStyle != null) {
                    style = cssStyle.getMarginLeft();
                }
                int start = -1;
                if (ol.isDefined(HtmlAttribute.START)) {
                    // The paragraph's start number moves to the inserted block; -1 means none, and
                    // the inserted block's own START is then removed.
                    start = Integer.parseInt(ol.getAttribute(HtmlAttribute.START).toString());
                    ((MutableAttributeSet) ol).removeAttribute(HtmlAttribute.START);
                }
                int size = specs.size();
                int i = 0;
                int oldId = 0;
                boolean found = false;
                for (; i < size; i++) {
                    ElementSpec es = specs.get(i);
                    if (es.getType() != ElementSpec.StartTagType) continue;
                    MutableAttributeSet attrT = (MutableAttributeSet) es.getAttributes();
                    if (attrT.isDefined(HtmlTag.OL)) {
                        short stylet = 0;
                        CssStyle cssStylet = (CssStyle) attrT.getAttribute(HtmlAttribute.STYLE);
                        if (cssStylet != null) stylet = cssStylet.getMarginLeft();
                        if (style == stylet) {
                            MutableAttributeSet olt = (MutableAttributeSet) attrT.getAttribute(HtmlTag.OL);
                            oldId = (int) olt.getAttribute("olid");
                            if (start >= 0) olt.addAttribute(HtmlAttribute.START, start);
                            else olt.removeAttribute(HtmlAttribute.START);
                            olt.addAttribute("olid", localId);
                            found = true;
                        }
                    }
                    // only the first start tag is examined
                    break;
                }
                if (found) {
                    resetOlId = true;
                    // Scanning resumes after the matched start tag, relabeling only items of the
                    // same old list and dropping their START so their numbers run on.
                    i++;
                    for (; i < size; i++) {
                        ElementSpec es = specs.get(i);
                        if ( es.getType() != ElementSpec.StartTagType) continue;
                        AttributeSet as = es.getAttributes();
                        if (!as.isDefined(HtmlTag.OL)) continue;
                        MutableAttributeSet olT = (MutableAttributeSet) as.getAttribute(HtmlTag.OL);
                        if ((int) olT.getAttribute("olid") == oldId) {
                            olT.removeAttribute(HtmlAttribute.START);
                            olT.addAttribute("olid", localId);
                        }
                    }
                }
            }



            // True when the insertion falls at the start of a paragraph, except at document
            // position 0.
            boolean atStart = (offset != 0) &&
                    (doc.getParagraphElement(offset).getStartOffset() == offset);
			// Inserting inside a paragraph: the opening block specs are dropped so the first text
			// goes into the existing paragraph, and the last dropped start tag's attributes are
			// kept in leadingAttrs.
			if (!atStart) {
				// drop the leading block specs, remembering the attributes of the last start tag
				while (specs.size() > 0 && specs.get(0).getType() != ElementSpec.ContentType) {
					ElementSpec spec = specs.remove(0);
					if (spec.getType() == ElementSpec.StartTagType) {
						leadingAttrs = spec.getAttributes();
					}
				}
			} else {
			    // At a paragraph start an end tag is prepended so the inserted blocks begin after
			    // the element that ends at offset.
			    specs.insertElementAt(new ElementSpec(null, ElementSpec.EndTagType),0);
            }



			// Scanning backwards, startDirection finds the last content spec and endDirection the
			// nearest start tag before it, the block holding the last inserted text; trailingAttrs
			// takes that block's attributes.
			int n = specs.size();
			int startDirection = -1;
			int endDirection = -1;
			for (int i = n - 1; i >= 0; i--) {
				if (startDirection == -1 && specs.get(i).getType() == ElementSpec.ContentType) {
					startDirection = i;
					continue;
				}
				if (specs.get(i).getType() == ElementSpec.StartTagType) {
					trailingAttrs = specs.get(i).getAttributes();
					endDirection = i;
					break;
				}
			}
			// The last block joins the fractured remainder of the paragraph when inserting
			// mid-paragraph, or the following element at a paragraph start; after an ordered-list
			// merge it is joined only when the insertion is at the end of the document.
			if (endDirection != -1) {
				boolean endInSameBlock = (doc.getLength() == offset);
				if (resetOlId) {
					if (endInSameBlock) specs.get(endDirection).setDirection(ElementSpec.JoinFractureDirection);
				} else {
					if (!atStart)
						specs.get(endDirection).setDirection(ElementSpec.JoinFractureDirection);
					else
						specs.get(endDirection).setDirection(ElementSpec.JoinNextDirection);
				}
			}
			if (!resetOlId) {
				// remove the trailing newline added when the last block ended
				int sIndex = startDirection;
				// Strips the newline endBlock added, unless the last content directly follows a
				// non-content spec. Example: a last content of "abc\n" becomes "abc", and a
				// content of just "\n" is removed.
				if (pendingBreak && (sIndex != -1)) {
					ElementSpec bsSpec = specs.get(sIndex);
					if (bsSpec.getType()==ElementSpec.ContentType) {
						char[] ca = bsSpec.getArray();
						int last = ca.length - 1;
						if (sIndex == 0 || specs.get(sIndex - 1).getType() == ElementSpec.ContentType) {
							specs.remove(sIndex);
							if (last > 0) {
								char[] newArray = Arrays.copyOf(ca, last);
								ElementSpec newSpec = new ElementSpec(bsSpec.getAttributes(), ElementSpec.ContentType, newArray, 0, newArray.length);
								newSpec.setDirection(bsSpec.getDirection());
								specs.insertElementAt(newSpec, sIndex);
							}
						}
					}
				}
			}
			n = specs.size();

            // transfer the collected spec's to the document.
            ElementSpec[] array = new ElementSpec[n];
            specs.copyInto(array);
            doc.setBatching(true);
            doc.insert(offset, array);

			specs.removeAllElements();


		int start = offset;
		// Position of the last inserted character: offset 10, length 100 before and 115 after
		// gives 10 + 115 - 100 - 1 = 24.
		int end = offset + doc.getLength() - len - 1;

		// Leading attributes replace those of the first paragraph when they hold more than one
		// attribute, unless the whole insertion stays in one ordered-list paragraph, whose list
		// attributes are kept.
		if (this.leadingAttrs != null) {
			if (leadingAttrs.getAttributeCount() > 1) {
				Element p1 = doc.getParagraphElement(start);
				Element p2 = doc.getParagraphElement(end);
				if (!((p1 == p2) && p1.getAttributes().isDefined(HtmlTag.OL)))
					doc.setParagraphAttributes(start, 0, this.leadingAttrs, true);
			}


		}
		// Trailing attributes go to the last paragraph only when the insertion spans more than one
		// paragraph.
		if (this.trailingAttrs != null) {
			if (end >= 0) {
				if (trailingAttrs.getAttributeCount() > 1) {
					Element p1 = doc.getParagraphElement(start);
					Element p2 = doc.getParagraphElement(end);
					if (p1 != p2)
						doc.setParagraphAttributes(end, 0, this.trailingAttrs, true);
				}
			}

		}

        doc.setBatching(false);
        // Moves offset past the inserted text, so it points just after the insertion.
        offset += (doc.getLength() - len);

	}


	// --- internal implementation ------------------------------------

	/**
	 * Called when an object tag ends; no tag needs extra handling.
	 */
	protected static void checkTag(HtmlTag tag) {
		switch (tag) {
		case IMG:
			return;
		}
	}

	/**
	 * Starts a block tag.
	 *
	 * @param tag the tag
	 * @param a the associated attributes
	 */
	protected final void startBlock(HtmlTag tag, MutableAttributeSet a) {
		// A new block holds no text yet, so the newline tracking flags are reset.
		blockDepth++;
		endsWithNewline = false;
		pendingBreak = false;
		Style s;
		if (tag == HtmlTag.H1 ||
				tag == HtmlTag.H2 ||
				tag == HtmlTag.H3 ||
				tag == HtmlTag.H4 ||
				tag == HtmlTag.H5 ||
				tag == HtmlTag.H6
				) {
			// Headings get a new unnamed style holding a copy of the document's style named after
			// the tag, so the tag's attributes leave that shared style alone; other blocks get a
			// new unnamed style resolving to the default style.
			s = doc.addStyle(null, defaultStyle);
			Style heading = doc.getStyle(tag.toString());
			if (heading != null) s.addAttributes(heading);
		} else {
		    s = doc.addStyle(null, defaultStyle);
		}

		// The tag's attributes are copied last, so they override heading attributes of the same
		// key.
		s.addAttributes(a.copyAttributes());
		ElementSpec es = new ElementSpec(s, ElementSpec.StartTagType);
		specs.addElement(es);
	}

	/**
	 * Ends a block tag.
	 */
	protected final void endBlock() {
		blockDepth--;

		// A block whose last content lacks a trailing newline gets one in the current character
		// attributes, so the block closes on a line end; pendingBreak records this for finish.
		if (!endsWithNewline) {
			pushAttributes();
			appendText(newlineChars, 0, 1);
			popAttributes();
			pendingBreak = true;
		}

		ElementSpec end = null;
		if (specs.size() > 0) {
			end = specs.lastElement();
		}
		if ((end != null) && (end.getType() == ElementSpec.StartTagType)) {
			// empty element, needs to have something in it so that it can
			// be rendered.
			appendText(spaceChars, 0, 1);
		}
		end = new ElementSpec(null, ElementSpec.EndTagType);
		specs.addElement(end);
	}

	protected final void addObject(HtmlTag tag, MutableAttributeSet ta) {
		switch (tag) {
		case IMG:
			// Each object becomes one space character carrying the current character attributes
			// plus what EditorUtil adds to them.
			MutableAttributeSet contentAttr = (MutableAttributeSet) charAttrs.copyAttributes();
			// properties
			String src = (String)ta.getAttribute(HtmlAttribute.SRC);
			String alt = (String)ta.getAttribute(HtmlAttribute.ALT);
			String iwidth = (String)ta.getAttribute(HtmlAttribute.WIDTH);
			String iheight = (String)ta.getAttribute(HtmlAttribute.HEIGHT);
			int nWidth = -1;
			int nHeight = -1;

			// Width and height are used only as a pair: if either is missing or not a number, both
			// fall back to -1, e.g. width "40" without a height gives -1 and -1.
			if (iwidth != null || iheight != null) {
				try {
					nWidth = Integer.parseInt(iwidth);
					nHeight = Integer.parseInt(iheight);
				} catch (Exception e) {
					nWidth = -1;
					nHeight = -1;
				}
			}
			try {
				EditorUtil.insertImage(doc, contentAttr, src, alt, nWidth, nHeight);
			} catch (IOException e) {
				// If the image insert fails with an IOException, the tag's attributes are stored
				// under the tag key in the content attributes instead.
				contentAttr.addAttribute(tag, ta);
			}
			ElementSpec objElementSpec = new ElementSpec(contentAttr, ElementSpec.ContentType, spaceChars, 0, 1);
			specs.addElement(objElementSpec);
			break;

		case GNTODO:
			MutableAttributeSet contentAttr2 = (MutableAttributeSet) charAttrs.copyAttributes();
			boolean isChecked = false;
			String checked = (String)ta.getAttribute(HtmlAttribute.CHECKED);
			if (checked != null) {
				try {
					// parseBoolean gives true only for "true" in any letter case; any other value
					// leaves the box unchecked.
					isChecked = Boolean.parseBoolean(checked);
				} catch (Exception e) {
					isChecked = false;
				}
			}
			EditorUtil.insertCheckBox(doc, contentAttr2, isChecked);

			objElementSpec = new ElementSpec(contentAttr2, ElementSpec.ContentType, spaceChars, 0, 1);
			specs.addElement(objElementSpec);
			break;
		}
	}

	private void appendText(char[] chars, int i, int length) {
		// A copy is taken so later attribute changes do not alter specs already added.
		AttributeSet tmpAttr = charAttrs.copyAttributes();
		ElementSpec textElementSpec = new ElementSpec(tmpAttr, ElementSpec.ContentType, chars, i, length);
		specs.addElement(textElementSpec);
		// endsWithNewline changes only for non-empty text.
		if (length >0) {
			endsWithNewline = (chars[i+length-1] == '\n');
		}
	}

	/**
	 * Saves the current attributes on a stack.  An attribute set may
	 * be pushed multiple times, in which case it must be popped the
	 * same number of times.
	 */
	protected final void pushAttributes() {
		attrStack.push(charAttrs.copyAttributes());
	}

	/**
	 * Pops the last set of attributes off the stack.
	 */
	protected final void popAttributes() {
		// A pop with nothing saved leaves charAttrs unchanged.
		if (!attrStack.empty()) {
			charAttrs = (MutableAttributeSet)attrStack.pop();
		}
	}

	private void flushText() {
		int length = textBuffer.length();
		if (length > 0) {
			String text = textBuffer.toString();
			appendText(text.toCharArray(),0,length);
			textBuffer.setLength(0);
		}
	}


	// handlers for the specific tags

	// block:
	public class TagHandler {

		public void startTag(HtmlTag t, MutableAttributeSet a) {
		}

		public void endTag(HtmlTag tag) {

		}

	}

	public class BlockHandler extends TagHandler {

        @Override
        public void startTag(HtmlTag t, MutableAttributeSet a) {
            startBlock(t, a);
        }

        @Override
        public void endTag(HtmlTag tag) {
            endBlock();
        }

	}

	public final class ParagraphHandler extends BlockHandler {

        @Override
        public final void startTag(HtmlTag t, MutableAttributeSet a) {
            // CONTENT is dropped from paragraph and heading tags before the block style copies the
            // attributes.
            a.removeAttribute(HtmlAttribute.CONTENT);
            super.startTag(t, a);
        }

        @Override
        public final void endTag(HtmlTag tag) {

            super.endTag(tag);
        }

	}


	public final class ListHandler extends TagHandler {
		@Override
		public final void startTag(HtmlTag tag, MutableAttributeSet a) {
			listAttrs = new SimpleAttributeSet();
			// The list's STYLE moves from the tag attributes to listAttrs, so each li copies it,
			// and its left margin becomes part of the list id key.
			CssStyle style = ((CssStyle) a.getAttribute(HtmlAttribute.STYLE));
			listStyle = 0;
			if (style != null) {
				a.removeAttribute(HtmlAttribute.STYLE);
				listAttrs.addAttribute(HtmlAttribute.STYLE, style);
				listStyle = style.getMarginLeft();
			}

			if (tag == HtmlTag.OL) {
			    // An ordered list without START is numbered from 1 with a new random id other than
			    // -1.
			    if (!a.isDefined(HtmlAttribute.START)) {
			        a.addAttribute(HtmlAttribute.START, 1);
			        listId = AppContext.getRandom().nextInt();
			        while (listId == -1) listId = AppContext.getRandom().nextInt();
			        listStart = 1;
                } else {
                    listStart = Integer.parseInt(a.getAttribute(HtmlAttribute.START).toString());
                    // With START, a list that ended at the same margin whose next number equals
                    // START is continued: an ol at margin 0 with three items ends with key "0,4",
                    // and a later ol start=4 at margin 0 reuses its id and drops START.
                    String k = listStyle + ","+ listStart;
                    if (listIds.containsKey(k)) {
                        listId = listIds.remove(k);
                        if (listStart != 1) a.removeAttribute(HtmlAttribute.START);
                    } else listId = AppContext.getRandom().nextInt();
                }
                // olid ties the items of one list together; finish compares it when merging into a
                // list at the insertion point.
                a.addAttribute("olid", listId);
            }
			listAttrs.addAttribute(tag, a);
		}

		@Override
		public final void endTag(HtmlTag tag) {
			// Only one list level is held; after any list ends, li start tags are ignored until the
			// next list starts.
			listAttrs = null;

			if (HtmlTag.OL == tag) {
			    String k = listStyle + ","+ listStart;
			    // listStart now holds the number after the last item, forming the key a continuing
			    // list will look up.
			    listIds.put(k, listId);
            }


		}

	}

	public final class ListItemHandler extends BlockHandler {
		/**
		 * One entry per li start tag, true if it opened a block, so its end tag closes a block
		 * only in that case.
		 */
		private Stack<Boolean> openItems = new Stack<Boolean>();

		@Override
		public final void startTag(HtmlTag tag, MutableAttributeSet a) {
			openItems.push(listAttrs != null);
			if (listAttrs == null) return;
			// Each item copies the list's attributes, then replaces the list tag's attribute set
			// with a fresh copy of its own.
			a.addAttributes(listAttrs.copyAttributes());
			MutableAttributeSet ol = (MutableAttributeSet) listAttrs.getAttribute(HtmlTag.OL);
			// reset the ol start number
			if (ol==null) {
				MutableAttributeSet ul = (MutableAttributeSet) a.getAttribute(HtmlTag.UL);
				a.addAttribute(HtmlTag.UL, ul.copyAttributes());
			} else {
				a.addAttribute(HtmlTag.OL, ol.copyAttributes());
				// START is removed from the shared list attributes after the first item, so only
				// the first item carries the start number.
				ol.removeAttribute(HtmlAttribute.START);
				listStart++;
			}


			super.startTag(tag, a);
		}

		@Override
		public final void endTag(HtmlTag tag) {
			if (openItems.empty() ? listAttrs == null : !openItems.pop()) return;
			super.endTag(tag);
		}

	}


	// char-level:
	public class AttributeHandler extends TagHandler {

		@Override
		public void startTag(HtmlTag tag, MutableAttributeSet a) {
			pushAttributes();
			charAttrs.addAttributes(a.copyAttributes());
		}

		@Override
		public void endTag(HtmlTag tag) {
			popAttributes();
		}

	}

	public final class StyleHandler extends TagHandler {


		@Override
		public final void startTag(HtmlTag tag, MutableAttributeSet a) {
			pushAttributes();
			charAttrs.addAttributes(a.copyAttributes());


			// Beyond the tag's attributes, the font flag matching the tag is set; the end tag
			// undoes it by popping the saved set.
			switch (tag) {
			case I:
				StyleConstants.setItalic(charAttrs, true);
				break;
			case U:
				StyleConstants.setUnderline(charAttrs, true);
				break;
			case S:
				StyleConstants.setStrikeThrough(charAttrs, true);
				break;
			case B:
				StyleConstants.setBold(charAttrs, true);
				break;
			}
		}

		@Override
		public final void endTag(HtmlTag tag) {
			popAttributes();
		}

	}


	public final class ObjectHandler extends TagHandler {

		@Override
		public final void startTag(HtmlTag tag, MutableAttributeSet a) {
			addObject(tag, a);
		}


		@Override
		public final void endTag(HtmlTag tag) {
			checkTag(tag);
		}

	}

	public final class AnchorHandler extends AttributeHandler {
		@Override
		public final void startTag(HtmlTag tag, MutableAttributeSet a) {
			pushAttributes();
			// The anchor's attributes are nested under the tag key rather than merged into the
			// character attributes.
			charAttrs.addAttribute(tag, a);
		}

		@Override
		public final void endTag(HtmlTag a) {
			popAttributes();
		}

	}

}
