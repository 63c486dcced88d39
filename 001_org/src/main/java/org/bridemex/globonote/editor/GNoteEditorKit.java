/*
 * Supplies a Swing styled editor kit for "text/gnote": it creates note documents with heading
 * styles, reads them through the shared XML note reader, writes them through NoteHtmlWriter, and
 * maps elements to views. When installed on a NoteTextPane it attaches two listeners. The link
 * handler tracks the hovered link, switches the cursor and fires hyperlink events on hover and
 * click. The caret tracker decides whether the link attribute should carry into newly typed text.
 * The tracker and createInputAttributes share the kit's inputNeedsUpdate flag, and install and
 * deinstall must be paired on the same pane so the same listener instances are removed.
 */
package org.bridemex.globonote.editor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.JTextComponent;
import javax.swing.text.LabelView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import org.apache.log4j.Logger;
import org.bridemex.globonote.editor.view.ContentView;
import org.bridemex.globonote.editor.view.LinkView;
import org.bridemex.globonote.editor.view.NoteParagraphView;
import org.bridemex.globonote.util.NoteUtils;

/**
 * The EditorKit for working with the Gnote content types.
 * This extends the StyledEditorKit to provide a GnoteDocument.
 *
 */
public class GNoteEditorKit extends StyledEditorKit {
    private static Logger logger = Logger.getLogger(GNoteEditorKit.class);

    /**
     * One parser is shared by all kit instances; readDocument reads its flag right after each
     * load, so the result reflects the most recent load.
     */
    private static XmlNoteReader parser = new XmlNoteReader();

    /**
     * Holding this key switches the link handler into link mode, and releasing it ends that mode.
     */
    private static int linkKeyCode = KeyEvent.VK_CONTROL;

    /** Used for rich-text clipboard transfer. */
    public static final DataFlavor gnoteFlavor = new DataFlavor(PasteContent.class, "GNote");

    private static final Cursor defaultCursor =
	Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
	textCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),
	handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    /**
     * A single stateless factory is shared by every kit instance.
     */
    private static final ViewFactory viewFactory = new GNoteViewFactory();

    /**
     * Static, so setLinkDetectionEnabled affects every pane using any instance of this kit; it
     * only gates entering link mode in keyPressed.
     */
    private static boolean linkDetectionEnabled = true;

    private LinkInputHandler linkHandler = new LinkInputHandler();

    private InputAttributeTracker caretTracker = new InputAttributeTracker();

    /**
     * Set by InputAttributeTracker when typed text at the caret should not join a link; while
     * true, createInputAttributes also strips the link (A) attribute.
     */
    private boolean inputNeedsUpdate = false;

    public GNoteEditorKit() {
    }

    // --- EditorKit methods -------------------------

    /**
     * Fetches a MutableDocument appropriate for this editor to model
     * Gnote.
     *
     * @return the document
     */
    public Document createDefaultDocument() {
	return new NoteDocument(createStyles());
    }

    /**
     * Gets the mime type used for the data transfer flavor
     */
    public String getContentType() {
	return "text/gnote";
    }

    /**
     * Gets the view factory to be used for creating View instances
     * for the model.
     */
    public ViewFactory getViewFactory() {
	return viewFactory;
    }

    protected void createInputAttributes(Element element,
					 MutableAttributeSet set)
    {
        if (element.getAttributes().getAttributeCount() > 0 ||
            element.getEndOffset() - element.getStartOffset() > 1 ||
            element.getEndOffset() < element.getDocument().getLength()) {
            // Passing the set to its own removeAttributes empties it before the element's
            // attributes are copied in.
            set.removeAttributes(set);
            set.addAttributes(element.getAttributes());
            set.removeAttribute(StyleConstants.ComponentAttribute);
            set.removeAttribute(StyleConstants.IconAttribute);
            set.removeAttribute("$ename");
            set.removeAttribute(StyleConstants.ComposedTextAttribute);
            set.removeAttribute(HtmlTag.IMG);
            set.removeAttribute(HtmlTag.GNTODO);
	    if (inputNeedsUpdate)
		set.removeAttribute(HtmlTag.A);
	}
    }

    /**
     * Removes exactly the listener instances install added; panes that are not a NoteTextPane
     * never got them.
     */
    public void deinstall(JEditorPane paneToKillOnSight) {
	super.deinstall(paneToKillOnSight);
	if (paneToKillOnSight instanceof NoteTextPane) {
	    paneToKillOnSight.removeMouseListener(linkHandler);
	    paneToKillOnSight.removeMouseMotionListener(linkHandler);
	    paneToKillOnSight.removeKeyListener(linkHandler);
	    paneToKillOnSight.removeFocusListener(linkHandler);
	    paneToKillOnSight.removeCaretListener(caretTracker);
	    paneToKillOnSight.removePropertyChangeListener(caretTracker);
	}
    }

    public void install(JEditorPane paneToInvade) {
	super.install(paneToInvade);
	// Only a NoteTextPane gets the listeners, because the link handler casts every event source to
	// NoteTextPane.
	if (paneToInvade instanceof NoteTextPane) {
	    paneToInvade.addMouseListener(linkHandler);
	    paneToInvade.addMouseMotionListener(linkHandler);
	    paneToInvade.addKeyListener(linkHandler);
	    paneToInvade.addFocusListener(linkHandler);
	    paneToInvade.addCaretListener(caretTracker);
	    paneToInvade.addPropertyChangeListener(caretTracker);
	}
    }

    /**
     * Writes the whole document to the given writer.
     *
     * @param writer the stream to write to
     * @exception IOException on any I/O error
     */
    public final void writeDocument(final Writer writer, final Document doc)
	throws IOException
    {
	// Passing length + 1 makes the range cover the document's implicit trailing newline as well.
	writeRange(writer, doc, 0, doc.getLength() + 1);
    }

    /**
     * A BadLocationException is logged and swallowed, so the caller sees a normal return even if
     * nothing was written.
     */
    public final void writeRange(final Writer writer, final Document doc,
				 final int start, final int end)
	throws IOException
    {
	try {
	    if (doc instanceof NoteDocument) {
		final NoteHtmlWriter w =
		    new NoteHtmlWriter(writer, (NoteDocument)doc, start, end);
		w.write();
	    } else {
		logger.info("Not GNDocument instance, using default writer");
		// end is a length, as NoteHtmlWriter takes it; the plain writer gets no trailing newline.
		write(writer, doc, start, Math.min(end, doc.getLength() - start));
	    }
	} catch (BadLocationException e) {
	    logger.error(e);
	}
    }

    /**
     * Inserts content from the given stream which is expected to be in
     * a format appropriate for this kind of content handler.
     *
     * @param reader the stream to read from
     * @exception IOException on any I/O error
     */
    public final boolean readDocument(final Reader reader,
				      final Document doc, final int pos)
	throws IOException
    {
	// For a note document the reader is parsed into a StyledDocumentBuilder inserting at pos, and
	// finish is called once parsing ends. The result is false when the parser is flagged or a
	// BadLocationException occurs. Other documents use the inherited read and return true.
	try {
	    if (doc instanceof NoteDocument) {
		final NoteDocument ndoc = (NoteDocument) doc;
		final ParseListener listener =
		    new StyledDocumentBuilder(ndoc, pos);
		final Boolean ignoreCharset = (Boolean)
		    doc.getProperty("IgnoreCharsetDirective");
		parser.load(reader, listener);
		listener.finish();
		return !parser.isFlagged();
	    } else {
		logger.info("Not GNDocument instance, using default reader");
		read(reader, doc, pos);
		return true;
	    }
	} catch (BadLocationException e) {
	    logger.error(e);
	    return false;
	}
    }

    /**
     * Controls the ability to click on links.
     * @param linkDetectionEnabled linkDetectionEnabled
     */
    public static void setLinkDetectionEnabled(boolean linkDetectionEnabled) {
	// Takes effect on the next key press; a link mode already active is not cleared here.
	GNoteEditorKit.linkDetectionEnabled = linkDetectionEnabled;
    }

    // --- Factory methods ---------------------------

    /**
     * Creates the style context with bold heading styles H1 to H6,
     * each based on the default style.
     *
     * @return the set of styles
     */
    public static StyleContext createStyles() {
	// Each heading style is named by its tag's toString and is bold, with sizes stepping down from
	// 24 for H1 to 10 for H6.
	final StyleContext styles = new StyleContext();
	final Style defaultStyle =
	    styles.getStyle(StyleContext.DEFAULT_STYLE);
        //
	// heading styles
	//
	Style s = styles.addStyle(HtmlTag.H1.toString(), defaultStyle);
	StyleConstants.setBold(s, true);
	StyleConstants.setFontSize(s, 24);

	s = styles.addStyle(HtmlTag.H2.toString(), defaultStyle);
	StyleConstants.setBold(s, true);
	StyleConstants.setFontSize(s, 18);

	s = styles.addStyle(HtmlTag.H3.toString(), defaultStyle);
	StyleConstants.setBold(s, true);
	StyleConstants.setFontSize(s, 14);

	s = styles.addStyle(HtmlTag.H4.toString(), defaultStyle);
	StyleConstants.setBold(s, true);
	StyleConstants.setFontSize(s, 12);

	s = styles.addStyle(HtmlTag.H5.toString(), defaultStyle);
	StyleConstants.setBold(s, true);
	StyleConstants.setFontSize(s, 11);

	s = styles.addStyle(HtmlTag.H6.toString(), defaultStyle);
	StyleConstants.setBold(s, true);
	StyleConstants.setFontSize(s, 10);

	return styles;
    }


    // --- classes -----------------------------------
    final class InputAttributeTracker
	implements PropertyChangeListener, Serializable, CaretListener
    {
	private GNoteEditorKit editorKit;

	InputAttributeTracker() {
	    editorKit = GNoteEditorKit.this;
	}

	/**
	 * Orders dot and mark into start and end, then compares the link attribute at start (a1) with
	 * the one before the caret or at the selection end (a2). Example: with a link ending at offset
	 * 5 and the caret at 5, offset 4 has a link and offset 5 has none, so the flag is set and the
	 * input attributes are rebuilt without A.
	 */
	private void updateInputAttributes(int dot, int mark,
					   JTextComponent comp)
	{
	    // The old value is kept so that a change from true to false can restore the link attribute
	    // at the end of this method.
	    boolean oldUpdate = editorKit.inputNeedsUpdate;
	    editorKit.inputNeedsUpdate = false;
	    final Document doc = comp.getDocument();
	    if (!(doc instanceof StyledDocument))
		return;
	    int start, end;
	    if (dot < mark) {
		start = dot;
		end = mark;
	    } else {
		start = mark;
		end = dot;
	    }
	    StyledDocument sdoc = (StyledDocument) doc;
	    Element e = sdoc.getCharacterElement(start);
	    Object a1 = e.getAttributes().getAttribute(HtmlTag.A);
	    Object a2;

	    if (start == end) {
		// Math.max keeps offset 0 valid at the document start, where a1 and a2 come from the same
		// element.
		e = sdoc.getCharacterElement(Math.max(start - 1, 0));
		a2 = e.getAttributes().getAttribute(HtmlTag.A);
		// No link before the caret: only the flag is set, and it takes effect when the input
		// attributes are next rebuilt.
		if (a2 == null) {
		    editorKit.inputNeedsUpdate = true;
		} else if (a1 == null) {
		    editorKit.inputNeedsUpdate = true;
		    editorKit.createInputAttributes(editorKit.getCharacterAttributeRun(),
						    editorKit.getInputAttributes());
		    GNoteEditorKit.logger.trace("Input attribute changed by tracker1");
		}
	    } else {
		// For a selection, a link that covers the start but not the end character sets the flag.
		e = sdoc.getCharacterElement(end);
		a2 = e.getAttributes().getAttribute(HtmlTag.A);
		if ((a1 != null) && (a2 == null)) {
		    editorKit.inputNeedsUpdate = true;
		    editorKit.createInputAttributes(editorKit.getCharacterAttributeRun(),
						    editorKit.getInputAttributes());
		    GNoteEditorKit.logger.trace("Input attribute changed by tracker2");
		    
		}
	    }
	    // When the flag turns off, the input attributes are rebuilt so the link attribute stripped
	    // earlier returns.
	    if (oldUpdate && !editorKit.inputNeedsUpdate) {
		editorKit.createInputAttributes(editorKit.getCharacterAttributeRun(),
						editorKit.getInputAttributes());
		GNoteEditorKit.logger.trace("Input attribute changed by tracker3");
	    }
	}

	public final void propertyChange(final PropertyChangeEvent e) {
	    final Object newValue = e.getNewValue();
	    final Object source = e.getSource();
	    // Only a property change whose new value is a Document, such as a replaced document,
	    // counts; it is handled as a caret at offset 0.
	    if (source instanceof JTextComponent &&
		newValue instanceof Document)
	    {
		updateInputAttributes(0, 0, (JTextComponent) source);
	    }
	}

	public final void caretUpdate(final CaretEvent e) {
	    updateInputAttributes(e.getDot(), e.getMark(), (JTextComponent) e.getSource());
	}
    }

    /**
     * Static and holding its own state, so hoverElement, hoverUrl and link mode persist between
     * events until clearLinkMode or a new hover resets them.
     */
    public static final class LinkInputHandler extends MouseAdapter
	                                       implements FocusListener, KeyListener, MouseMotionListener
    {
	private boolean linkModeActive;
	private Element hoverElement = null;
	private boolean hoverHandled = false;
	private String hoverUrl = null;
	/**
	 * One-element array that viewToModel fills with the bias of the hit position.
	 */
	private transient Position.Bias[] bias = new Position.Bias[1];
	private int clickCount = 0;

	public LinkInputHandler() {
	}

	/**
	 * A Backward bias ties the hit position to the preceding character, so the offset steps back
	 * one to that character before the link lookup.
	 */
	public final void mouseClicked(final MouseEvent e) {
	    final NoteTextPane pane = (NoteTextPane) e.getSource();
	    if (SwingUtilities.isLeftMouseButton(e)) {
		final javax.swing.plaf.TextUI ui = pane.getUI();
		final Point p = new Point(e.getX(), e.getY());
		int pos = ui.viewToModel(pane, p, bias);
		if (bias[0] == Position.Bias.Backward && pos > 0)
		    pos--;
		if (pos >= 0) {
		    clickCount = e.getClickCount();
		    linkClicked(pane, pos, clickCount,
				e.getX(), e.getY());
		}
	    }
	}

	public final void mouseDragged(MouseEvent e) {
	}

	/**
	 * Recomputes hover state only when the element under the pointer changes or link mode is on. A
	 * link gives its href and an image its src. In link mode, plain text gives the word under the
	 * pointer, reusing the hoverUrl reference when the word equals it, so the reference check
	 * below sees no change and no events repeat. A new URL fires EXITED and ENTERED and sets a
	 * hand cursor, or the default cursor for an image without a link; a null URL restores the text
	 * cursor.
	 */
	public final void mouseMoved(MouseEvent e) {
	    final NoteTextPane pane = (NoteTextPane) e.getSource();
	    boolean updateCursor = true;
	    Cursor newCursor = GNoteEditorKit.textCursor;
	    Point p = new Point(e.getX(), e.getY());
	    javax.swing.plaf.TextUI ui = pane.getUI();
	    int pos = ui.viewToModel(pane, p, bias);
	    if (bias[0] == Position.Bias.Backward && pos > 0)
		pos--;
	    if (pos >= 0) {
		if (pane.getDocument() instanceof NoteDocument) {
		    NoteDocument doc = (NoteDocument) pane.getDocument();
		    Element elem = doc.getCharacterElement(pos);
		    AttributeSet linkAttr = null, imgAttr = null;
		    
		    // An element starting exactly at pos may lie just right of the pointer, so it is
		    // dropped when the pointer is outside its drawn area.
		    if (!isPointOnLink(pane, elem, pos, e.getX(), e.getY()))
			elem = null;
		    if (hoverElement != elem || linkModeActive) {
			Element oldElem = hoverElement;
			hoverElement = elem;
			hoverHandled = false;
			String url = null;
			if (hoverElement != null) {
			    AttributeSet attr = elem.getAttributes();
			    linkAttr = (AttributeSet) attr.getAttribute(HtmlTag.A);
			    imgAttr = (AttributeSet) attr.getAttribute(HtmlTag.IMG);
			    if (linkAttr != null)
				url = (String) linkAttr.getAttribute(HtmlTag.HtmlAttribute.HREF);
			    else if (imgAttr != null)
				url = (String) imgAttr.getAttribute(HtmlTag.HtmlAttribute.SRC);
			    else if (linkModeActive &&
				     (url = NoteUtils.wordAt(pane, pos, e.getPoint())) != null &&
				     url.equals(hoverUrl))
				url = hoverUrl;
			}
			// Reference comparison: a distinct String with equal text counts as a change.
			if (url != hoverUrl) {
			    updateHoverLink(pane, url, oldElem);
			    hoverUrl = url;
			    if (url != null) {
				if ((imgAttr != null) && (linkAttr == null))
				    newCursor = GNoteEditorKit.defaultCursor;
				else
				    newCursor = GNoteEditorKit.handCursor;
			    }
			} else
			    updateCursor = false;
		    } else
			updateCursor = false;
		}
	    }
	    if (updateCursor && pane.getCursor() != newCursor)
		pane.setCursor(newCursor);
	}


	/**
	 * Returns true, keeping the element, unless it starts exactly at offs > 0; then the view
	 * rectangles of its start and end are joined and the point is tested. A missing start shape
	 * gives false, and a bad location gives true.
	 */
	private static boolean isPointOnLink(JEditorPane pane, Element e, int offs, int x, int y) {
	    if (e == null || offs <= 0 || e.getStartOffset() != offs)
		return true;
	    try {
		javax.swing.plaf.TextUI ui = pane.getUI();
		Shape vs = ui.modelToView(pane, offs, Position.Bias.Forward);
		if (vs == null)
		    return false;
		Rectangle area =
		    (vs instanceof Rectangle) ? (Rectangle) vs : vs.getBounds();
		vs = ui.modelToView(pane, e.getEndOffset(), Position.Bias.Backward);
		if (vs != null) {
		    Rectangle vsr =
			(vs instanceof Rectangle) ? (Rectangle) vs : vs.getBounds();
		    area.add(vsr);
		}
		return area.contains(x, y);
	    } catch (BadLocationException ex) {
		return true;
	    }
	}

	/**
	 * A string that is not a valid URL still yields an ACTIVATED event, with a null URL, the raw
	 * string as description and the click count.
	 */
	private static HyperlinkEvent createLinkEvent(final JEditorPane pane,
						      String url, Element elem,
						      final int clickCount)
	{
	    HyperlinkEvent hle = null;
	    URL urlObj;
	    try {
		urlObj = new URL(url);
	    } catch (MalformedURLException e) {
		urlObj = null;
	    }
	    hle = new GNoteHyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED,
					  urlObj, url, elem, clickCount);
	    return hle;
	}

	/**
	 * Looks for a link at pos. If none is found but the cursor shows a hand, it tries an image at
	 * pos - 1, then at pos + 1, and takes that element's link. An image src is the fallback. If
	 * nothing is found, the hoverUrl left by mouseMoved, such as a word found in link mode, is
	 * still fired.
	 */
	private void linkClicked(final JEditorPane pane, final int pos,
				 final int clickCount, final int x, final int y)
	{
	    Document doc = pane.getDocument();
	    if (doc instanceof NoteDocument) {
		NoteDocument ndoc = (NoteDocument) doc;
		Element elem = ndoc.getCharacterElement(pos);
		AttributeSet attr = elem.getAttributes();
		
		AttributeSet a = (AttributeSet) attr.getAttribute(HtmlTag.A);
		if ((a == null) && (pane.getCursor() == GNoteEditorKit.handCursor)) {
		    elem = ndoc.getCharacterElement(Math.max(0, pos - 1));
		    attr = elem.getAttributes();
		    if ((a = (AttributeSet) attr.getAttribute(HtmlTag.IMG)) == null) {
			// Math.min keeps pos + 1 within the document's last character.
			elem = ndoc.getCharacterElement(Math.min(ndoc.getLength() - 1, pos + 1));
			attr = elem.getAttributes();
			a = (AttributeSet) attr.getAttribute(HtmlTag.IMG);
		    }
		    // An image was found, so its element's link is used; when there is none, a stays null
		    // and the src branch below applies.
		    if (a != null)
			a = (AttributeSet) attr.getAttribute(HtmlTag.A);
		}
		// a link found here replaces the remembered hover link
		if (a != null) {
		    hoverUrl = (String) a.getAttribute(HtmlTag.HtmlAttribute.HREF);
		} else if ((a = (AttributeSet) attr.getAttribute(HtmlTag.IMG)) != null) {
		    hoverUrl = (String) a.getAttribute(HtmlTag.HtmlAttribute.SRC);
		}
		HyperlinkEvent linkEvent = null;
		if (hoverUrl != null)
		    linkEvent = createLinkEvent(pane, hoverUrl, elem, clickCount);
		if (linkEvent != null)
		    pane.fireHyperlinkUpdate(linkEvent);
	    }
	}

	/**
	 * Fires EXITED for the previous hoverUrl with the old element, then ENTERED for url with the
	 * current hoverElement; callers assign hoverUrl only afterwards, so this order depends on
	 * hoverUrl still holding the old value.
	 */
	private void updateHoverLink(JEditorPane pane, String url,
				     Element oldElem)
	{
	    if (hoverUrl != null) {
		URL urlObj;
		try {
		    urlObj = new URL(hoverUrl);
		} catch (MalformedURLException e) {
		    urlObj = null;
		}
		pane.fireHyperlinkUpdate(new GNoteHyperlinkEvent(pane, HyperlinkEvent.EventType.EXITED,
								 urlObj, hoverUrl, oldElem));
	    }
	    if (url != null) {
		URL urlObj;
		try {
		    urlObj = new URL(url);
		} catch (MalformedURLException e) {
		    urlObj = null;
		}
		pane.fireHyperlinkUpdate(new GNoteHyperlinkEvent(pane, HyperlinkEvent.EventType.ENTERED,
								 urlObj, url, hoverElement));
	    }
	}

	// implements KeyListener

	public final void keyPressed(KeyEvent e) {
	    // The !linkModeActive check means key auto-repeat does not turn the mode on or log again.
	    if (linkDetectionEnabled && !linkModeActive && e.getKeyCode() == linkKeyCode) {
		linkModeActive = true;
		logger.trace("link detection activated.");
	    }
	}

	public final void keyReleased(KeyEvent e) {
	    if (e.getKeyCode() == linkKeyCode)
		clearLinkMode(e);
	}

	public final void keyTyped(KeyEvent e) {
	}

	// implements FocusListener

	public final void focusGained(FocusEvent e) {
	}

	public final void focusLost(FocusEvent e) {
	    clearLinkMode(e);
	}

	/**
	 * Shared by key release and focus loss: it fires EXITED for the hovered link and resets hover
	 * state so the next mouse move recomputes it from scratch.
	 */
	private void clearLinkMode(ComponentEvent e) {
	    if (linkModeActive) {
		linkModeActive = false;
		NoteTextPane pane = (NoteTextPane) e.getSource();
		pane.setCursor(GNoteEditorKit.textCursor);
		updateHoverLink((NoteTextPane) e.getSource(), null, hoverElement);
		hoverUrl = null;
		hoverElement = null;
	    }
	}
    }

    /**
     * Callbacks are no-ops; subclasses such as StyledDocumentBuilder override the ones they need,
     * and readDocument calls finish once after parsing.
     */
    public static class ParseListener {
	public void finish() throws BadLocationException {
	}
	public void onText(final char[] text) {
	};
	public void onStartTag(final HtmlTag t, final MutableAttributeSet set) {
	}
	public void onEndTag(final HtmlTag t) {
	}
    }

    /**
     * Subclasses set flagged to report a problem; isFlagged is final so it always reports that
     * field.
     */
    public abstract static class ParseState {
	protected boolean flagged = false;

	public final boolean isFlagged() {
	    return flagged;
	}
    }

    /**
     * Gnote view
     */
    static final class GNoteViewFactory implements ViewFactory {
	/**
	 * Content elements carrying an A attribute get a LinkView and other content a ContentView.
	 * Paragraph, section, component and icon elements get matching views, and unnamed or unknown
	 * elements fall back to LabelView.
	 */
	public final View create(final Element elem) {
	    final String kind = elem.getName();
	    if (kind != null) {
		if (kind.equals("content")) {
		    if (elem.getAttributes().isDefined(HtmlTag.A))
			return new LinkView(elem);
		    else
			return new ContentView(elem);
		}
		else if (kind.equals("paragraph")) {
		    return new NoteParagraphView(elem);
		}
		else if (kind.equals("section")) {
		    return new BoxView(elem, View.Y_AXIS);
		}
		else if (kind.equals("component")) {
		    return new ComponentView(elem);
		}
		else if (kind.equals("icon")) {
		    return new IconView(elem);
		}
	    }
	    // default to text display
	    return new LabelView(elem);
	}
    }
    
}
