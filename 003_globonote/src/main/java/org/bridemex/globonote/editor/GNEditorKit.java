package org.bridemex.globonote.editor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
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
import javax.swing.plaf.TextUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import org.apache.log4j.Logger;
import org.bridemex.globonote.editor.view.AnchorLabelView;
import org.bridemex.globonote.util.Utilities;

/**
 * Editor kit for the "text/gnote" content type. It supplies GNDocument instances and anchor views,
 * and hooks link tracking and anchor-aware input attributes into each GNTextPane it is installed
 * on.
 */
public class GNEditorKit extends StyledEditorKit {
	private static Logger logger = Logger.getLogger(GNEditorKit.class);
	
	/**
	 * One parser is shared by every kit, so hasError() read after a parse reflects whichever parse
	 * ran last on it.
	 */
	private static GNDocumentParser gnParser = new GNDocumentParser();
	/**
	 * Static, so changing it affects link detection in every pane.
	 */
	private static int linkActivationKey = KeyEvent.VK_CONTROL;
	
	public static final String CONTENT_VALUE = "text/gnote; charset=UTF-8; version=1.0";
	public static final String CONTENT_TYPE = "text/gnote";
	public static final String GN_PROTOCOL = "gndb:";
	public static final String GN_PROT_FILE = "gndb:file:";
	public static final String GN_PROT_NOTE = "gndb:note:";
	public static final String VERSION = "1.0";

	 private static final Cursor LinkCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	 private static final Cursor DefaultCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);

	/**
	 * Fallback factory: every element that is not an anchor gets the standard styled views.
	 */
	private static final ViewFactory styledEditorKitFactory = new StyledEditorKit().getViewFactory();
	private static final ViewFactory defaultFactory = new GNViewFactory();

	private static boolean linkDetectionEnabled = true;
	/**
	 * One listener instance per kit. It is added to each GNTextPane the kit is installed on, so
	 * its hover state is shared between those panes.
	 */
	private LinkController linkHandler = new LinkController();
	private AnchorAttributeTracker anchorAttributeUpdater = new AnchorAttributeTracker();
	
	/**
	 * Set by AnchorAttributeTracker and read by createInputAttributes to decide whether typed text
	 * keeps the anchor attribute.
	 */
	private boolean removeAnchor = false;
	
	@Override
	public Document createDefaultDocument() {
		return new GNDocument();
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}

	@Override
	public ViewFactory getViewFactory() {
		return defaultFactory;
	}
	
	/**
	 * Controls how the parser reports what it parses.
	 */
	public static class ParserCallback {

		/**
		 * flush the data to the reciever
		 */
		public void flush() throws BadLocationException {
		}

		/**
		 * The parser found a block of text
		 *
		 * @param data block of text
		 * @param pos offset in the original text
		 */
		public void handleText(char[] data, int pos) {
		}

		/**
		 * The parser found a start tag
		 *
		 * @param t tag representation
		 * @param a attributes the the tag
		 * @param pos offset into the text document
		 */
		public void handleStartTag(HtmlTag t, MutableAttributeSet a, int pos) {
		}

		/**
		 * The parser found an end tag
		 *
		 * @param t tag representation
		 * @param pos offset into the text document
		 */
		public void handleEndTag(HtmlTag t, int pos) { 
		}

		/**
		 * The parser found a (simple) tag (all tags are handled as single
		 * elements since they don't affect the flow of the document, and
		 * are not terminated by end tags so they won't show up in a stream
		 * of start and end tags with this API in any case).
		 *
		 * @param t tag representation
		 * @param a attributes the the tag
		 * @param pos offset into the text document
		 */
		public void handleSimpleTag(HtmlTag t, MutableAttributeSet a, int pos) {
		}

		/**
		 * The parser encountered an error.  This method will be
		 * useful to people building up things like error logs.
		 *
		 * @param errorMsg String containing description of the error.
		 * @param pos the position of the error
		 */
		public void handleError(String errorMsg, int pos) {
		}

		/**
		 * A callback delivered in the event of a result
		 * from HTML, XML or SGML in which an EOL string
		 * was used other than that contained in the document.
		 *
		 * @param eol the EOL string
		 */
		public void handleEndOfLineString(String eol) {
		}
	}
	
	/**
	 * Subclasses set hasError during parse(). readGNote uses it as its success result.
	 */
	public static abstract class Parser{
		
		/**
		 * Parse the given stream and drive the given callback
		 * with the results of the parse.  This method should
		 * be implemented to be thread-safe.
		 *
		 * @param r the stream to parse
		 * @param cb the callback for parsing events
		 * @param ignoreCharSet Ignores charset directive if
		 * this is true.
		 */
		public abstract void parse(Reader r, ParserCallback cb, boolean ignoreCharSet)
		throws IOException;

		protected boolean hasError = false;
		public boolean hasError() {
			return hasError;
		}
	}
	
	/**
	 * ViewFactory for GNote
	 */
	static class GNViewFactory implements ViewFactory {

		/**
		 * Creates a view from the given structural element of a
		 * document.
		 *
		 * @param elem the piece of the document to build a view of
		 * @return the view
		 */
		public View create(Element elem) {
			String elementName = elem.getName();
			
			// Only "content" leaves carrying an A attribute get an AnchorLabelView. All other
			// elements, including unnamed ones, go to the styled factory.
			if (elementName != null) {
				if (elementName.equals("content")){
					if (elem.getAttributes().getAttribute(HtmlTag.A)!=null){
						return new AnchorLabelView(elem);
					}
				}
			}
			
			return styledEditorKitFactory.create(elem); 
		}

	}
	
	/**
	 * Tracks which link is under the pointer, fires ENTERED/EXITED/ACTIVATED events, and runs the
	 * held-key link detection mode. The source of every event is cast to GNTextPane.
	 */
	public static class LinkController extends MouseAdapter implements
		MouseMotionListener, KeyListener, FocusListener{

		/** True when linkdedection mode activated */
		private boolean linkDetectionActivated;
		private Element curElem = null;

		// true when the pointer has paied attention to an image.
		private boolean curElemImage = false;

		/** The entered string in anchor attribute */
		private String href = null;
		/**
		 * One-element out parameter that viewToModel fills with the bias of the hit position.
		 */
		private transient Position.Bias[]  bias = new Position.Bias[1];

		/**
		 * Records the click count on a mouse click.
		 */
		private int clickCount = 0;

		// ---- MouseListener methods --------------------------------------

		/**
		 * Calls linkActivated if over a link. This forwards
		 * to the JEditorPane any MouseClicked events that result
		 * in an HREF. This is implemented to forward to the
		 * LINK if the hotspot is an image.
		 *
		 * @see #activateLink
		 */
		public void mouseClicked(MouseEvent e){
			GNTextPane editor = (GNTextPane)e.getSource();
			if(SwingUtilities.isLeftMouseButton(e)){
				Point pt = new Point(e.getX(), e.getY());
				int pos = editor.viewToModel(pt);
				// viewToModel returns -1 when the point maps to no position.
				if (pos >= 0) {
					clickCount = e.getClickCount();
					activateLink(pos, editor, e.getX(), e.getY());
				}
			}
		}
		
		//MouseMotionListener
		public void mouseDragged(MouseEvent e){
		}
		
		/**
		 * Updates the cursor and fires entered/exited events when the
		 * pointer moves onto or off a link.
		 */
		public void mouseMoved(MouseEvent e){
			GNTextPane editor = (GNTextPane)e.getSource();
			boolean adjustCursor = true;
			Cursor newCursor = DefaultCursor;

			Point pt = new Point(e.getX(), e.getY());
			int pos = editor.getUI().viewToModel(editor, pt, bias);
			// A backward bias means the point lies on the trailing half of the previous character.
			// Stepping back selects the element actually under the pointer.
			if(bias[0] == Position.Bias.Backward && pos > 0){
				pos--;
			}
			if (pos >= 0 && editor.getDocument() instanceof GNDocument) {
				GNDocument gndoc = (GNDocument)editor.getDocument();
				
				Element elem = gndoc.getCharacterElement(pos);
				// A point beyond the visible text of the element, such as past the end of a line,
				// counts as over no element.
				if(!doesElementContainLocation(editor, elem, pos, e.getX(),e.getY())){
					elem = null;
				}
				// check if we've excited or entered an link
				if(curElem == elem && !curElemImage && !linkDetectionActivated){
					// No change, do nothing, cursor will be fixed later on
					adjustCursor = false;
				} else {
					Element lastElem = curElem;
					curElem = elem;
					String href = null;
					curElemImage = false;
					if(elem != null) {
						AttributeSet a = elem.getAttributes();
						AttributeSet anchor = (AttributeSet)a.getAttribute(HtmlTag.A);
						if (linkDetectionActivated && anchor == null) {
							href = Utilities.getHyperlink(editor, pos, e.getPoint());
							// Reusing the existing instance lets the reference comparison below
							// treat an equal href as unchanged.
							if (href != null && href.equals(this.href)) {
								href = this.href; // don't duplicate the String instance
							}
						} else if (anchor != null) {
							href = (String)anchor.getAttribute(HtmlTag.HtmlAttribute.HREF);
						}
					}
					// Compared by reference. Anchor hrefs read from the same attribute set, and
					// the reused instance above, count as no change.
					if(href != this.href){
						// reference changed, fire event(s)
						fireEvents(editor, gndoc, href, lastElem);
						this.href = href;
						if(href != null){
							newCursor = LinkCursor;
						}
					} else {
						// No hyper change, do nothing, cursor will be fixed later on
						adjustCursor = false;
					}
				}
			}
			if(adjustCursor && editor.getCursor() != newCursor){
				editor.setCursor(newCursor);
			}
		}


		private boolean doesElementContainLocation(JEditorPane editor,
				Element e, int offset, int x, int y) {
			// Only a position at the very start of an element (and past offset 0) is checked. The
			// element's start-to-end bounds must contain the point. Every other case counts as
			// contained.
			if (e != null && offset > 0 && e.getStartOffset() == offset) {
				try {
					TextUI        ui = editor.getUI();
					Rectangle rect;

					Shape s1 = ui.modelToView(editor, offset,
							Position.Bias.Forward);
					if (s1 == null) {
						return false;
					}
					rect = (s1 instanceof Rectangle) ? (Rectangle)s1 :
						s1.getBounds();
					Shape s2 = ui.modelToView(editor, e.getEndOffset(),
							Position.Bias.Backward);
					if (s2 != null) {
						Rectangle r2 = (s2 instanceof Rectangle) ? (Rectangle)s2 :
							s2.getBounds();
						rect.add(r2);
					}
					return rect.contains(x, y);
				} catch (BadLocationException ble) {
					// Should never happen
				}
			}
			// Reached for a null element, for offset 0, for a position not at the element start,
			// or after a BadLocationException.
			return true;
		}
		
		protected void activateLink(int pos, JEditorPane editor){
			// -1, -1 stands for "no pointer coordinates".
			activateLink(pos, editor, -1, -1);
		}

		/**
		 * Calls linkActivated if over a link.
		 */
		void activateLink(int pos, JEditorPane editor, int x, int y){
			Document doc = editor.getDocument();
			if (doc instanceof GNDocument) {
				GNDocument gndoc = (GNDocument) doc;
				Element e = gndoc.getCharacterElement(pos);
				AttributeSet a = e.getAttributes();
				AttributeSet anchor = (AttributeSet) a.getAttribute(HtmlTag.A);
				HyperlinkEvent linkEvent = null;

				// Allow image/href to both be active in the first pass
				if (anchor == null && editor.getCursor() == GNEditorKit.LinkCursor) {
					e = gndoc.getCharacterElement(Math.max(0, pos-1));
					a = e.getAttributes();
					AttributeSet image = (AttributeSet) a.getAttribute(HtmlTag.IMG);
					if (image == null) {
						e = gndoc.getCharacterElement(Math.min(gndoc.getLength()-1, pos+1));
						a = e.getAttributes();
						image = (AttributeSet) a.getAttribute(HtmlTag.IMG);
					}
					if (image != null) {
						// The anchor is taken from the element that holds the image.
						anchor = (AttributeSet) a.getAttribute(HtmlTag.A);
					}
				}

				if (anchor != null) {
					// When no anchor is found, the href recorded by mouseMoved stays in place.
					// This way a link found by held-key detection is activated as well.
					href = (String) anchor.getAttribute(HtmlTag.HtmlAttribute.HREF);
				}
				if (href != null) {
					linkEvent = createHyperlinkEvent(editor, gndoc, href, anchor, e,
							clickCount);
				}

				if (linkEvent != null) {
					editor.fireHyperlinkUpdate(linkEvent);
				} 
			}
		}
		

		/**
		 * An href whose scheme java.net.URL does not know, such as "gndb:", yields a null URL.
		 * Listeners must then use the description, which always carries the raw href.
		 */
		HyperlinkEvent createHyperlinkEvent(JEditorPane editor, GNDocument gndoc, String href,
				AttributeSet anchor, Element element, int mouseClickCount){
			HyperlinkEvent linkEvent;
			URL u;
			try {
				u = new URL(href);
			} catch (MalformedURLException m) {
				u = null;
			}
			linkEvent = new GNHyperlinkEvent(editor, HyperlinkEvent.EventType.ACTIVATED, u, href, element, mouseClickCount);
			return linkEvent;
		}
		

		/**
		 * EXITED for the old this.href is fired before ENTERED for the new one. The caller updates
		 * this.href only afterwards.
		 */
		void fireEvents(JEditorPane editor, GNDocument doc, String href, Element lastElem){
			if(this.href != null){
				URL u;
				try {
					u = new URL(this.href);
				} catch (MalformedURLException m) {
					u = null;
				}
				HyperlinkEvent exit = new GNHyperlinkEvent(editor, HyperlinkEvent.EventType.EXITED, u, this.href, lastElem);
				editor.fireHyperlinkUpdate(exit);
			}
			if(href != null){
				URL u;
				try {
					u = new URL(href);
				} catch (MalformedURLException m) {
					u = null;
				}
				HyperlinkEvent entered = new GNHyperlinkEvent(editor, HyperlinkEvent.EventType.ENTERED, u, href, curElem);
				editor.fireHyperlinkUpdate(entered);
			}
		}


		//KeyListener
		public void keyPressed(KeyEvent e)
		{
			// Only the first press switches detection on. Key auto-repeat presses are ignored.
			if(linkDetectionEnabled && !linkDetectionActivated && e.getKeyCode() == linkActivationKey){
				linkDetectionActivated = true;
				logger.trace("link detection activated.");
			}
		}

		public void keyReleased(KeyEvent e)
		{
			// Releasing the activation key ends detection even when detection is disabled
			// globally.
			if(e.getKeyCode() == linkActivationKey) {
				stopLinkDetection(e);
			}
		}

		public void keyTyped(KeyEvent e) {
		}

		// FocusListener
		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e){
			stopLinkDetection(e);
		}

		/**
		 * Fires EXITED for the current link, with a null new href. It then restores the text
		 * cursor and forgets the href, so the next move re-evaluates from scratch.
		 */
		private void stopLinkDetection(ComponentEvent e) {
			if(linkDetectionActivated){
				linkDetectionActivated = false;
				((GNTextPane)e.getSource()).setCursor(DefaultCursor);
				fireEvents((GNTextPane)e.getSource(), ((GNTextPane)e.getSource()).getGNDocument(), null, curElem);
				href = null;
				curElem = null;
			}
		}

	}
	
	/**
	 * Inner class so it can set the kit's removeAnchor flag and rebuild its input attributes. It
	 * decides whether text typed at the caret continues an anchor.
	 */
	class AnchorAttributeTracker implements CaretListener, PropertyChangeListener, Serializable {

		void updateInputAttributes(int dot, int mark, JTextComponent c) {
			boolean prevRemoveAnchor = removeAnchor;
			removeAnchor = false;
			
			Document aDoc = c.getDocument();
			
			if(!(aDoc instanceof StyledDocument))return;
			
			// Normalises the selection so start <= end, whatever direction it was made in.
			int start = mark;
			int end = dot;
			if(dot < mark) {
				start = dot;
				end = mark;
			}
			
			StyledDocument doc = (StyledDocument)aDoc;
			Element startElem = doc.getCharacterElement(start);
			AttributeSet startA = startElem.getAttributes();
			Object startAnchorAttr = startA.getAttribute(HtmlTag.A);
				
			// Collapsed caret: the character before it decides. If that character is in a link but
			// the one at the caret is not, the caret sits at the link's end and the anchor is
			// stripped. Typing strictly inside a link keeps the anchor.
			if(start == end){
				Element prevElem = doc.getCharacterElement(Math.max(start - 1,0));
				AttributeSet prevA = prevElem.getAttributes();
				Object value = prevA.getAttribute(HtmlTag.A);
				
				if(value != null){
					if(startAnchorAttr == null){
						removeAnchor = true;
						createInputAttributes(getCharacterAttributeRun(),getInputAttributes());
						logger.trace("Input attribute changed by tracker1");
					}
				} else {
					removeAnchor = true;
				}
			} else {
				Element endElem = doc.getCharacterElement(end);
				AttributeSet endA = endElem.getAttributes();
				Object endAnchorAttr = endA.getAttribute(HtmlTag.A);
				
				// A selection starting in a link and ending outside it does not carry the anchor
				// into replacement text.
				if(startAnchorAttr!=null && endAnchorAttr == null) {
					removeAnchor = true;
					createInputAttributes(getCharacterAttributeRun(),getInputAttributes());
					logger.trace("Input attribute changed by tracker2");
				}
			}
			
			// The flag has just turned off, so the input attributes are rebuilt so that A can come
			// back.
			if(prevRemoveAnchor && !removeAnchor) {
				createInputAttributes(getCharacterAttributeRun(),getInputAttributes());
				logger.trace("Input attribute changed by tracker3");
			}
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
			Object newValue = evt.getNewValue();
			Object source = evt.getSource();
			if(source instanceof JTextComponent &&
					newValue instanceof Document) {
				// The document was replaced. The new document is re-evaluated with the caret at
				// offset 0.
				updateInputAttributes(0, 0, (JTextComponent)source);
			}
		}

		public void caretUpdate(CaretEvent e) {
			updateInputAttributes(e.getDot(),e.getMark(),(JTextComponent)e.getSource());
		}
	}
	
	@Override
	protected void createInputAttributes(Element element, MutableAttributeSet set) {
		// The input attributes are left untouched only for an element with no attributes, at most
		// one character long, that reaches the end of the document.
		if(element.getAttributes().getAttributeCount()>0 || element.getEndOffset()- element.getStartOffset() > 1 || element.getEndOffset() < element.getDocument().getLength()){
			// Clears the set completely before copying in the element's attributes.
			set.removeAttributes(set);
		
			set.addAttributes(element.getAttributes());
			set.removeAttribute(StyleConstants.ComponentAttribute);
			set.removeAttribute(StyleConstants.IconAttribute);
			set.removeAttribute(AbstractDocument.ElementNameAttribute);
			set.removeAttribute(StyleConstants.ComposedTextAttribute);
			// Image attributes are never carried into typed text. The anchor is carried unless
			// removeAnchor is set.
			set.removeAttribute(HtmlTag.IMG);
			if(removeAnchor) {
				set.removeAttribute(HtmlTag.A);
			}
		} 
	}
	
	/**
	 * Called when this editor kit is being removed from the specified JEditorPane. 
	 */
	@Override
	public void deinstall(JEditorPane c) {
		super.deinstall(c);
		// The listeners are attached only to GNTextPane, because LinkController casts event
		// sources to that type.
		if(c instanceof GNTextPane) {
			c.removeMouseListener(linkHandler);
			c.removeMouseMotionListener(linkHandler);
			c.removeKeyListener(linkHandler);
			c.removeFocusListener(linkHandler);
			c.removeCaretListener(anchorAttributeUpdater);
			c.removePropertyChangeListener(anchorAttributeUpdater);
		}
	}
	
	/**
	 * Called when this editor kit is being set to the specified JEditorPane.
	 */
	@Override
	public void install(JEditorPane c) {
		super.install(c);
		if(c instanceof GNTextPane) {
			c.addMouseListener(linkHandler);
			c.addMouseMotionListener(linkHandler);
			c.addKeyListener(linkHandler);
			c.addFocusListener(linkHandler);
			c.addCaretListener(anchorAttributeUpdater);
			c.addPropertyChangeListener(anchorAttributeUpdater);
		}
	}
	
	/**
	 * @param out	Outputs to the writer, the content of the document as gnote format.
	 * @param doc	The document that represents a gnote note.
	 * @throws IOException			If an I/O error occurs.
	 */
	public void writeGNote(Writer out, Document doc) throws IOException{
		try {
			if(doc instanceof GNDocument) {
				// The whole document, from offset 0 to its length, is written in gnote format.
				NoteHtmlWriter w = new NoteHtmlWriter(out, (GNDocument)doc, 0, doc.getLength());
				w.write();
			}
			else {
				// treat as plain text
				logger.info("Not GNDocument instance, using default writer");
				write(out, doc, 0, doc.getLength());
			}
		} catch (BadLocationException e) {
			// A BadLocationException is logged and swallowed, so the writer may hold partial
			// output.
			logger.error(e);
		}
	}
	
	/**
	 * Reads gnote content from the given stream into the document.
	 * If the document is not a GNDocument, the superclass reader is
	 * used at offset 0.
	 *
	 * @param in the stream from which to read the content
	 * @param doc the destination for the insertion
	 * @return true if reading the gnote was successful.
	 * @exception IOException on any I/O error.
	 */
	public boolean readGNote(Reader in, Document doc) throws IOException{
		try {
			if(doc instanceof GNDocument) {
				GNDocument gdoc = (GNDocument) doc;
				// Parsed content is inserted starting at offset 0.
				ParserCallback receiver = new GNDocumentReader(gdoc, 0);
				
				Boolean ignoreCharset = (Boolean)doc.getProperty("IgnoreCharsetDirective");
				
				// An absent "IgnoreCharsetDirective" property counts as false.
				gnParser.parse(in, receiver, (ignoreCharset == null) ? false : ignoreCharset.booleanValue());
				// flush() pushes whatever the reader still buffers into the document, so it must
				// follow parse().
				receiver.flush();
				
				return !gnParser.hasError();
			} else {
				// treat as plain text
				logger.info("Not GNDocument instance, using default reader");
				read(in, doc, 0);
				return true;
			}
		} catch (BadLocationException e) {
			logger.error(e);
		}
		// Reached only after a BadLocationException.
		return false;
	}
	
	/**
	 * Static: applies to every pane, including ones already showing.
	 */
	public static void setLinkActivationKey(int keyCode){
		linkActivationKey = keyCode;
	}
	
	public static void setLinkDetectionEnabled(boolean b){
		linkDetectionEnabled = b;
	}
}
