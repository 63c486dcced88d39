/*
 * Static helpers for a note editor, plus a small instance-based painter that draws highlight
 * rectangles behind a JLabel's text. The static helpers do four jobs. They build Swing attribute
 * sets that mark images, to-do checkboxes and lists in a NoteDocument, and they scan a note's XML
 * for "gndb:" references to turn them into absolute paths. They pick a window decoration from user
 * preferences, and they climb component trees, including chains of popup menus, to find the
 * enclosing note window or text pane. They also show a stack-trace error dialog and show, hide,
 * enable or disable popup menu items by action command.
 */
package org.brisarex.editor.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.imgscalr.Scalr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.core.swing.SwingCompat;
import org.bridemex.globonote.core.swing.WindowStyle;
import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.editor.TodoCheckBox;
import org.bridemex.globonote.impl.core.decor.AlphaFadeDecorator;
import org.bridemex.globonote.impl.core.decor.NoteBorder;
import org.bridemex.globonote.impl.core.decor.RoundedBorder;
import org.bridemex.globonote.impl.core.decor.RoundedWindowBorder;
import org.bridemex.globonote.util.OptionPaneDialogs;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EditorUtil {
	private Color highlightColor = Color.YELLOW;
	/**
	 * Each Point is a character range in the label text, with x as start index and y as end index
	 * (exclusive); duplicates are kept and painted again.
	 */
	private List<Point> selections = new ArrayList<Point>();
	private final JLabel label;
	
	/**
	 * Headless mode has no screen device, so a plain ARGB image is made; otherwise the image
	 * matches the default screen configuration and supports translucency.
	 */
	public static BufferedImage createImage(int width, int height) {
        if (GraphicsEnvironment.isHeadless()) {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        } else {
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        }
    }
	
	public EditorUtil (JLabel label) {
		this.label = label;
	}
	public void addSelection (int start, int end) {
		selections.add(new Point(start, end));
	}
	public void clearSelections() {
		selections.clear();
	}
	public void setHighlightColor(Color color) {
		highlightColor = color;
	}
	/**
	 * For each range the rectangle starts at the pixel width of the text before the range, spans
	 * the width of the ranged text and the font height, always from y 0; e.g. "hello world" with
	 * (6,11) covers "world". Widths come from g's font, so it must match the label's font, and
	 * each range needs start <= end.
	 */
	public void paintHighlights(Graphics g) {
		g.setColor(highlightColor);
		StringBuffer sb = new StringBuffer(label.getText());
		Point p;
		FontMetrics fm = g.getFontMetrics();
		for (Iterator iterator = selections.iterator(); iterator.hasNext();) {
			p = (Point) iterator.next();
			// Ranges starting at or past the end of the current text, or ending beyond it, are
			// skipped.
			if (p.x >= sb.length() || p.y > sb.length()) continue;
			String prefix = sb.substring(0, p.x);
			String highlight = sb.substring(p.x, p.y);
			g.fillRect(fm.stringWidth(prefix), 0, fm.stringWidth(highlight), fm.getHeight());
		}
	}
	public static void insertImage (NoteDocument doc, MutableAttributeSet ma, String src, String alt) throws IOException {
		// Sizes of -1 mean the image is loaded at its natural size without scaling.
		insertImage(doc, ma, src, alt, -1, -1);
	}
	public static void insertImage (NoteDocument doc, MutableAttributeSet ma, String src, String alt, int width, int height) throws IOException {
		ImageIcon icon;
		if (src == null || src.trim().length()==0) throw new IllegalArgumentException ("src is empty");
		URL url;
		
		// A "gndb:" source is resolved by appending everything after those five characters to
		// doc.getDescription() and using that as a file path.
		if (src.startsWith("gndb:")) {
			File f = new File(new String(doc.getDescription() + src.substring(5)));
			url = f.toURI().toURL();
		} else {
			try {
				url = new URL (src);
			} catch (MalformedURLException e) {
				File f = new File (src);
				url = f.toURI().toURL();
			}
		}
		// Scaling happens only when both sizes are non-negative; ImageIO returns null when no
		// reader handles the data.
		if (height >= 0 && width >= 0) {
			BufferedImage bimg = ImageIO.read(url);
			if (bimg == null) throw new IOException("Unreadable image: " + src);
			// Landscape or square images fit the width, portrait ones the height; e.g. 800x600
			// asked for 400x400 fits width and becomes 400x300.
			Scalr.Mode scalrMode = Scalr.Mode.FIT_TO_WIDTH;
			if (bimg.getHeight() > bimg.getWidth()) {
				scalrMode = Scalr.Mode.FIT_TO_HEIGHT;
			}
			BufferedImage scaledBI = Scalr.resize(bimg, scalrMode, width, height);
			icon = new ImageIcon(scaledBI);
			// If the image already has the requested size, the sizes drop back to -1 so no size
			// attributes get stored; otherwise the scaled size (400x300 above) is kept.
			if (bimg.getWidth() == width && bimg.getHeight() == height) {
				height = -1;
				width = -1;
			} else {
				// re-set the size to the actual size
				// to be saved out later
				width = scaledBI.getWidth();
				height = scaledBI.getHeight();
			}
		} else {
			icon = new ImageIcon(url);
		}
		// The icon drives display, while the nested IMG set keeps src exactly as given, with any
		// "gndb:" prefix intact, for later saving.
		StyleConstants.setIcon (ma, icon);
		MutableAttributeSet imgAttrs = new SimpleAttributeSet();
		ma.addAttribute(HtmlTag.IMG, imgAttrs);
		imgAttrs.addAttribute(HtmlTag.HtmlAttribute.SRC, src);
		if (alt != null && alt.trim().length() != 0) 
			imgAttrs.addAttribute(HtmlTag.HtmlAttribute.ALT, alt);
		// After scaling, width and height are both either -1 or actual sizes, so they are written
		// as a pair.
		if (height >= 0 || width >= 0) {
			imgAttrs.addAttribute(HtmlTag.HtmlAttribute.HEIGHT, height);
			imgAttrs.addAttribute(HtmlTag.HtmlAttribute.WIDTH, width);
		}
	}
	/**
	 * The checkbox becomes the run's component; the GNTODO set carries CHECKED only when true, so
	 * a missing CHECKED means unchecked.
	 */
	public static void insertCheckBox(NoteDocument doc, MutableAttributeSet ma, boolean isChecked) {
		TodoCheckBox cb = new TodoCheckBox(doc);
		cb.setSelected(isChecked);
		MutableAttributeSet cbAttrs = new SimpleAttributeSet();
		StyleConstants.setComponent(ma, cb);
		ma.addAttribute(HtmlTag.GNTODO, cbAttrs);
		if (isChecked)
			cbAttrs.addAttribute(HtmlTag.HtmlAttribute.CHECKED, cb.isSelected());
	}
	/**
	 * The list id is stored under the plain string key "olid", and start only when positive. The
	 * nested set is returned so callers can add to it. Any element name beginning with "h" is
	 * removed from ma.
	 */
	public static MutableAttributeSet insertOrderedList(MutableAttributeSet ma, int start, int olid) {
		MutableAttributeSet olAttrs = new SimpleAttributeSet();
		ma.addAttribute(HtmlTag.OL, olAttrs);
		olAttrs.addAttribute("olid", olid);
		if (start > 0) 
			olAttrs.addAttribute(HtmlTag.HtmlAttribute.START, start);
		String tagName = (String) ma.getAttribute(StyleConstants.NameAttribute);
		if (tagName != null && tagName.startsWith("h")) ma.removeAttribute(StyleConstants.NameAttribute);
		return olAttrs;
	}
	/**
	 * Parsing via toString accepts a stored Integer or String; -1 means no start, and non-numeric
	 * text throws NumberFormatException.
	 */
	public static int getListStart (AttributeSet olAttrs) {
		Object start = olAttrs.getAttribute(HtmlTag.HtmlAttribute.START);
		if (start == null) return -1;
		return Integer.parseInt(start.toString());
	}
	/**
	 * Returns -1 when no "olid" was stored by insertOrderedList.
	 */
	public static int getListId (AttributeSet olAttrs) {
		Integer olid = (Integer) olAttrs.getAttribute("olid");
		if (olid == null) return -1;
		return olid.intValue();
	}
	/**
	 * An empty nested set marks the run as an unordered list item; an "h" element name is removed
	 * as for ordered lists.
	 */
	public static void insertUnorderedList(MutableAttributeSet ma) {
		AttributeSet ulAttrs = new SimpleAttributeSet();
		ma.addAttribute(HtmlTag.UL, ulAttrs);
		String tagName = (String) ma.getAttribute(StyleConstants.NameAttribute);
		if (tagName != null && tagName.startsWith("h")) ma.removeAttribute(StyleConstants.NameAttribute);
	}
	/**
	 * Parses the note content as XML and selects img elements whose src starts with "gndb:" and a
	 * elements whose href starts with "gndb:file:". It strips that prefix and appends the rest to
	 * the note's folder, e.g. "gndb:img/a.png" becomes notePath + separator + "img/a.png". Any
	 * failure prints a stack trace and returns the paths gathered so far.
	 */
	public static List<String> findLocalResources(Note note) {
		List<String> resources = new ArrayList<String>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    // external entities and DTDs are never loaded
		    db.setEntityResolver(new EntityResolver() {
		    	public InputSource resolveEntity(String publicId, String systemId) {
		    		return new InputSource(new StringReader(""));
		    	}
		    });
		    StringReader sr = new StringReader(note.getContent());
		    InputSource is = new InputSource(sr);
		    org.w3c.dom.Document document = db.parse(is);
		    XPathFactory factory = XPathFactory.newInstance();
		    XPath xpath = factory.newXPath();
		    XPathExpression expr = xpath.compile("//img[@src[starts-with(.,'gndb:')]]|//a[@href[starts-with(.,'gndb:file:')]]");
		    NodeList nodes = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
		    int len = nodes.getLength();
		    if (len == 0) return resources;
		    for (int i = 0; i < len; i++) {
		    	String startsWith = "gndb:";
		    	Node n = nodes.item(i);
		    	NamedNodeMap nnm = n.getAttributes();
		    	// src is checked first; only when absent is href used, with the longer
		    	// "gndb:file:" prefix to strip.
		    	Node namez = nnm.getNamedItem(HtmlTag.HtmlAttribute.SRC.toString());
		    	if (namez == null) {
		    		namez = n.getAttributes().getNamedItem(HtmlTag.HtmlAttribute.HREF.toString());
		    		startsWith = "gndb:file:";
		    		if (namez == null) continue;
		    	}
		    	String nodeValue = namez.getNodeValue();
		    	String absolutePath = new String(AppContext.getNotePath(note.getDescriptor().getId()) + File.separator + nodeValue.substring(startsWith.length()));
		    	resources.add(absolutePath);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resources;
	}
	/**
	 * Checks in order: native decoration preference gives NoteBorder; then shadow support plus the
	 * drop-shadow preference plus setAutoFocus(true) gives AlphaFadeDecorator. setAutoFocus runs
	 * only when the first two hold, because of short-circuiting. Otherwise a rounded border is
	 * built, falling back to NoteBorder if construction throws.
	 */
	public static WindowStyle createWindowDecorator() {
		Preferences prefs = Preferences.userRoot().node("/org/bridemex/globonote");
		boolean nativeDecor = prefs.getBoolean("General.showNativeDecoration", false);
		if (nativeDecor) {
			return new NoteBorder();
		} else if (AppContext.isShadowSupported() && prefs.getBoolean("Note.useSystemDropShadow", false)
				&& SwingCompat.getInstance().setAutoFocus(true)) {
			return new AlphaFadeDecorator();
		} else {
			try {
				if (AppContext.useRoundedBorder())
					return new RoundedBorder();
				else
					return new RoundedWindowBorder();
			} catch (Exception e) { 
				return new NoteBorder();
			}
		}
	}
	
	/**
	 * The point must lie more than 5 pixels right of and 3 below the rectangle's origin; it is
	 * then moved 3 pixels right in place, which changes the caller's Point, and tested. E.g. rect
	 * (0,0,100,50) with (10,10) tests (13,10) and returns true; (4,10) returns false.
	 */
	public static boolean isInsideWithOffset(Rectangle comp, Point comp2) {
		if (comp2.x - 5 > comp.x && comp2.y - 3 > comp.y) {
			comp2.setLocation(comp2.x + 3, comp2.y);
			return comp.contains(comp2);
		}
		return false;
	}
	/**
	 * comp must have a Window ancestor; the loop stops only at one.
	 */
	public static Window getContainingWindow(Container comp) {
		while (!(comp instanceof Window)) comp = comp.getParent();
		return (Window) comp;
	}
	public static Window getWindow(Component comp) {
		if (comp instanceof Window) return (Window) comp;
		return SwingUtilities.getWindowAncestor(comp);
	}
	/**
	 * Popup menu items are not children of the note window, so from a menu item the search climbs
	 * each popup's invoker to the outermost popup and searches from its invoker. Otherwise, or if
	 * nothing is found, it searches from comp's parent.
	 */
	public static FadingDialog getNoteWindow(Component comp) {
		if (comp instanceof FadingDialog) return (FadingDialog) comp;
		if (comp == null) return null;
		if (comp instanceof JMenuItem) {
			JPopupMenu firstpm =(JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, comp);
			JPopupMenu pm = null;
			while (firstpm != null) {
				pm = firstpm;
				firstpm =(JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, firstpm.getInvoker());
			}
			if (pm != null) {
				FadingDialog f = (FadingDialog) SwingUtilities.getAncestorOfClass(FadingDialog.class, pm.getInvoker());
				if (f != null) return f;
			}
		} 
		return (FadingDialog) SwingUtilities.getAncestorOfClass(FadingDialog.class, comp.getParent());
	}
	/**
	 * Same popup-climbing search as getNoteWindow, looking for the enclosing NoteTextPane instead.
	 */
	public static NoteTextPane getNoteEditor(Component comp) {
		if (comp instanceof NoteTextPane) return (NoteTextPane) comp;
		if (comp == null) return null;
		if (comp instanceof JMenuItem) {
			JPopupMenu firstpm =(JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, comp);
			JPopupMenu pm = null;
			while (firstpm != null) {
				pm = firstpm;
				firstpm =(JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, firstpm.getInvoker());
			}
			if (pm != null) {
				NoteTextPane f = (NoteTextPane) SwingUtilities.getAncestorOfClass(NoteTextPane.class, pm.getInvoker());
				if (f != null) return f;
			}
		} 
		return (NoteTextPane) SwingUtilities.getAncestorOfClass(NoteTextPane.class, comp.getParent());
	}
	public static NoteWindowController getNoteModel (Component comp) {
		// Yields null when no enclosing note window is found.
		FadingDialog f = EditorUtil.getNoteWindow(comp);
		if (f != null) {
			return f.getContext();
		} else
			return null;
	}
	/**
	 * The stack trace goes into a read-only 4x40 text area whose caret sits at 0 so the view opens
	 * at the top; the message and throwAppAway are passed on to OptionPaneDialogs.showError.
	 */
	public static void showErrorDialog(Component comp, String message, Exception e, boolean throwAppAway) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String message2 = sw.toString();
		JTextArea ta = new JTextArea(4, 40);
		ta.setFont(new Font("Sans-Serif", Font.PLAIN, 11));
		ta.setEditable(false);
		ta.setText(message2);
		ta.setCaretPosition(0);
		JScrollPane sp = new JScrollPane(ta);
		OptionPaneDialogs.showError(comp, sp, message, 0, throwAppAway);
	}
	/**
	 * actionCommands must be non-empty and listed in the order the items appear, because the match
	 * index only advances after a hit and the loop stops after the last command.
	 * includeBeforeMenuItem also changes the component just before the first match, which
	 * therefore must not be at index 0.
	 */
	public static void setMenuItemsVisible (JPopupMenu menu, boolean menuItemIsVisible, boolean includeBeforeMenuItem, boolean includeAfterMenuItem, String ...actionCommands) {
		int max = menu.getComponentCount();
		int ac = 0;
		for (int i = 0; i < max; i++) {
			Component c = menu.getComponent(i);
			if (c instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) c;
				if (item.getActionCommand().equals(actionCommands[ac])) {
					item.setVisible(menuItemIsVisible);
					if (ac == 0 && includeBeforeMenuItem) menu.getComponent(i-1).setVisible(menuItemIsVisible);
					ac++;
					if (ac == actionCommands.length) break; // finished.
				}
			}
		}
	}
	/**
	 * Commands may be in any order; the menuItemIsVisible flag sets each matching item's enabled
	 * state.
	 */
	public static void setMenuItemsEnabled (JPopupMenu menu, boolean menuItemIsVisible, String ...actionCommands) {
		int max = menu.getComponentCount();
		for (int i = 0; i < max; i++) {
			Component c = menu.getComponent(i);
			if (c instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) c;
				// Every item whose command equals one of the given commands is changed.
				for (String command : actionCommands) {
					if (item.getActionCommand().equals(command)) {
						item.setEnabled(menuItemIsVisible);
					}
				}
			}
		}
	}
}
