/*
 * A Swing styled document that tracks an unsaved-changes flag and stores images as one-space runs.
 * Each run carries the icon plus a nested attribute set under HtmlTag.IMG. getImageElement finds
 * such a run by its SRC value. getIncludeFilenames walks every leaf and collects file names from
 * "gndb:" references in IMG or A attributes. Both lookups walk the element tree recursively from
 * the default root.
 */
package org.bridemex.globonote.editor;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * An image is stored as a single space whose attributes carry the icon and a nested attribute set
 * under HtmlTag.IMG. The lookups below rely on that layout.
 */
public class GNDocument extends DefaultStyledDocument {
    /**
     * Starts false; GNDocumentListener sets it on insert and remove, and only setModified clears
     * it.
     */
    private boolean modified = false;

    public GNDocument() {
        super();
    }

    public GNDocument(AbstractDocument.Content c, StyleContext styles) {
        super(c, styles);
    }

    public GNDocument(StyleContext styles) {
        super(styles);
    }

    /**
     * A negative width or height leaves that attribute out, so -1 means unspecified.
     */
    public void insertImage(int pos, Icon icon, String src, String alt,
            int width, int height) throws BadLocationException {
        if (icon == null) {
            throw new IllegalArgumentException("icon is null");
        }

        if (src == null || src.trim().length() == 0) {
            throw new IllegalArgumentException("src is empty");
        }

        // attr holds the icon for display; imgAttr is nested under HtmlTag.IMG and holds the HTML
        // attributes that the lookups below read.
        MutableAttributeSet attr = new SimpleAttributeSet();
        MutableAttributeSet imgAttr = new SimpleAttributeSet();

        StyleConstants.setIcon(attr, icon);
        attr.addAttribute(HtmlTag.IMG, imgAttr);
        imgAttr.addAttribute(HtmlTag.HtmlAttribute.SRC, src);

        // Blank or whitespace-only alt text is not stored.
        if (alt != null && alt.trim().length() != 0) {
            imgAttr.addAttribute(HtmlTag.HtmlAttribute.ALT, alt);
        }

        if (height > -1) {
            imgAttr.addAttribute(HtmlTag.HtmlAttribute.HEIGHT, height);
        }

        if (width > -1) {
            imgAttr.addAttribute(HtmlTag.HtmlAttribute.WIDTH, width);
        }

        // The image is the single space; its attributes carry the icon and the nested IMG set.
        insertString(pos, " ", attr);
    }

    public void insertImage(int pos, Icon icon, String src, String alt)
            throws BadLocationException {
        // -1 for both sizes leaves WIDTH and HEIGHT unset.
        insertImage(pos, icon, src, alt, -1, -1);
    }

    protected void create(DefaultStyledDocument.ElementSpec[] data) {
        super.create(data);
    }

    protected void insert(int offset, DefaultStyledDocument.ElementSpec[] data)
            throws BadLocationException {
        super.insert(offset, data);
    }

    protected String getStoragePath() {
        return "";
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * This is a depth-first search that returns the first leaf whose nested HtmlTag set contains
     * this SRC, or null if none matches.
     */
    public Element getImageElement(String imgSrc) {
        Element elem = null;

        // The query set holds only SRC, and containsAttributes checks a subset, so stored ALT,
        // WIDTH or HEIGHT don't stop a match.
        MutableAttributeSet imgAttr = new SimpleAttributeSet();

        imgAttr.addAttribute(HtmlTag.HtmlAttribute.SRC, imgSrc);

        elem = getElement(getDefaultRootElement(), HtmlTag.IMG, imgAttr);

        return elem;
    }

    /**
     * HashSet drops duplicates, so a file referenced by several images or links appears once.
     */
    public Set<String> getIncludeFilenames() {
        HashSet<String> filenames = new HashSet<String>();

        getIncludeFilenames(getDefaultRootElement(), filenames);

        return filenames;
    }

    /**
     * Branches recurse into every child, and only leaves are inspected, since the image and link
     * sets sit on leaf runs.
     */
    private void getIncludeFilenames(Element e, Set<String> filenames) {
        if (!e.isLeaf()) {
            int maxCounter = e.getElementCount();
            for (int counter = 0; counter < maxCounter; counter++) {
                getIncludeFilenames(e.getElement(counter), filenames);
            }
        } else if (e.getAttributes() != null) {
            AttributeSet attr = e.getAttributes();

            Enumeration<?> names = attr.getAttributeNames();

            if (names != null) {
                while (names.hasMoreElements()) {
                    Object name = names.nextElement();

                    // Only HtmlTag keys whose value is a nested attribute set, and only A or IMG,
                    // can hold a reference.
                    if (!(name instanceof HtmlTag))
                        continue;

                    if (!(attr.getAttribute(name) instanceof AttributeSet))
                        continue;

                    if (name != HtmlTag.A && name != HtmlTag.IMG)
                        continue;

                    AttributeSet check = (AttributeSet) attr.getAttribute(name);

                    // SRC is tried first and HREF second. An IMG gives its source, a link its
                    // target, and a set with neither is skipped.
                    String value = (String) check
                            .getAttribute(HtmlTag.HtmlAttribute.SRC);

                    if (value == null) {
                        value = (String) check
                                .getAttribute(HtmlTag.HtmlAttribute.HREF);
                    }

                    if (value == null)
                        continue;

                    // The longer prefix must be tested first because "gndb:file:a.png" also starts
                    // with "gndb:". In that order it yields "a.png" rather than "file:a.png".
                    // Values with neither prefix are ignored.
                    if (value.startsWith("gndb:file:")) {
                        filenames.add(value.substring("gndb:file:".length()));
                    } else if (value.startsWith("gndb:")) {
                        filenames.add(value.substring("gndb:".length()));
                    }
                }
            }
        }
    }

    /**
     * Depth-first in document order, returning the first leaf where any HtmlTag-keyed nested set
     * contains every attribute of the given set; null when no leaf matches.
     */
    private Element getElement(Element e, HtmlTag tag, AttributeSet attribute) {
        AttributeSet attr = e.getAttributes();

        if (!e.isLeaf()) {
            int maxCounter = e.getElementCount();
            for (int counter = 0; counter < maxCounter; counter++) {
                Element retValue = getElement(e.getElement(counter), tag,
                        attribute);

                if (retValue != null) {
                    return retValue;
                }
            }
        } else if (attr != null) {
            // Look for attribute
            Enumeration<?> names = attr.getAttributeNames();

            if (names != null) {
                while (names.hasMoreElements()) {
                    Object name = names.nextElement();

                    if (!(name instanceof HtmlTag))
                        continue;

                    if (!(attr.getAttribute(name) instanceof AttributeSet))
                        continue;

                    AttributeSet check = (AttributeSet) attr.getAttribute(name);

                    if (check.containsAttributes(attribute)) {
                        return e;
                    }
                }
            }
        }

        return null;
    }
}
