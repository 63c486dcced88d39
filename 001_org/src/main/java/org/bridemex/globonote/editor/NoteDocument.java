/*
 * Styled Swing document for notes that adds list and indent editing on top of
 * DefaultStyledDocument and groups multi-step edits into single undo steps. The editing methods
 * open a batch with setBatching(true), rewrite text or paragraph attributes, and close it with
 * setBatching(false). While a batch is open, fireUndoableEditUpdate collects each edit into one
 * CompoundEdit, which flushCompoundEdit hands to the undo listeners once the outermost batch
 * closes. Ordered list items are tied together by an "olid" number inside their OL attribute set,
 * and the CSS left margin of a paragraph is used as its nesting level. A modified flag, changed
 * from outside through setModified, and a linked-file scan over the element tree complete the
 * state.
 */
package org.bridemex.globonote.editor;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleContext;
import javax.swing.text.html.CSS;
import javax.swing.undo.CompoundEdit;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.editor.HtmlTag.HtmlAttribute;

public class NoteDocument extends DefaultStyledDocument {
    /**
     * Changed only through setModified, for example by ModificationTracker on each insert or
     * remove; a new document starts unmodified.
     */
    private boolean modified = false;
    /**
     * One entry per open setBatching(true) call; the values are never read, only the depth
     * matters, and batching is active while the stack is non-empty.
     */
    private Stack<Boolean> batchStack = new Stack<Boolean>();
    /**
     * Collects the undoable edits of the current outermost batch; it is created on the first edit
     * and reset to null after flushing, so a batch that changes nothing fires no event.
     */
    private CompoundEdit compoundEdit;

    
    public NoteDocument() {
        super();
    }
    
    public NoteDocument(StyleContext context) {
        super(context);
    }
    
    /**
     * Replaces the selection from offset to selectionEnd with one space carrying aset, or just
     * inserts the space when the selection is empty or reversed. Only the remove-plus-insert case
     * is batched, so one undo both removes the space and restores the removed text.
     */
    public final void insertPlaceholder(int offset, int selectionEnd, AttributeSet aset)
    throws BadLocationException {
        if (selectionEnd > offset) {
            setBatching(true);
            remove(offset, selectionEnd - offset);
        }
        insertString(offset, " ", aset);
        if (selectionEnd > offset) { setBatching(false); }
    }
    
    /**
     * Inserts one space at offset whose attributes are first filled in by
     * EditorUtil.insertCheckBox from isCheck; nothing is removed and no batch is opened, so the
     * insert is its own undo step.
     */
    public final void insertSpace(int offset, boolean isCheck)
    throws BadLocationException {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        EditorUtil.insertCheckBox(this, attrs, isCheck);
        insertString(offset, " ", attrs);
    }
    
    /**
     * Turns the paragraphs from the one holding start to the one holding end into ordered list
     * items, or, when every one of them already is one, removes the OL attribute from all of them.
     * indentList holds one list id per margin level reached so far, deepest on top, so items at
     * the same margin share an id and deeper items get ids of their own.
     */
    public final void toggleOrderedList(int start, int end) {
        // One batch for the whole toggle, so undo reverts every paragraph touched in a single
        // step.
        setBatching(true);

        Element rootElement = getDefaultRootElement();
        // Element indices of the first and last paragraph touched; start and end may fall anywhere
        // inside those paragraphs.
        int startDocPara = rootElement.getElementIndex(start);
        int endDocPara = rootElement.getElementIndex(end);
        // turnedOn becomes true as soon as any paragraph in the range lacked the list; if it stays
        // false the final loop turns the list off. reuse means the range continues the list
        // directly above it.
        boolean turnedOn = false;
        boolean reuse = false;
        Stack<Integer> indentList = new Stack<Integer>();
        // leftIndent stays -1 unless the item above has a style; listId -1 means no id has been
        // chosen yet.
        short leftIndent = -1;
        int listId = -1;

        Element child = rootElement.getElement(startDocPara);
        MutableAttributeSet attrs = new SimpleAttributeSet(child.getAttributes());
        // Already an ordered item: its id becomes the level-0 entry and the paragraph is left
        // unchanged here, so turnedOn stays false for it.
        if (attrs.isDefined(HtmlTag.OL)) {
            AttributeSet aset = (AttributeSet)attrs.getAttribute(HtmlTag.OL);
            listId = (Integer)aset.getAttribute("olid");
            indentList.push(listId);
        } else {
            int startNew = -1;
            // Join the paragraph directly above when it is an ordered item with an id, copying its
            // left margin so both sit at the same level.
            if (startDocPara > 0) {
                Element prev = rootElement.getElement(startDocPara - 1);
                AttributeSet prevaset = (AttributeSet)prev.getAttributes().getAttribute(HtmlTag.OL);
                if (prevaset != null && prevaset.isDefined("olid")) {
                    AttributeSet asPrev = prev.getAttributes();
                    CssStyle prevstyle = (CssStyle)asPrev.getAttribute(HtmlAttribute.STYLE);
                    if (prevstyle != null) {
                        leftIndent = prevstyle.getMarginLeft();
                    }
                    reuse = true;
                    listId = (Integer)prevaset.getAttribute("olid");
                    indentList.push(listId);
                }
            }
            // No list above to join: push a fresh id for each margin level below this paragraph
            // and one more for its own level, so indentList.size()-1 equals its margin. For
            // example a margin of 2 pushes three ids, and startNew = 1 is passed for the new list.
            if (listId == -1) {
                CssStyle style = (CssStyle)attrs.getAttribute(HtmlAttribute.STYLE);
                if (style != null) {
                    short depth = style.getMarginLeft();
                    for (int ii = 0; ii < depth; ++ii) {
                        indentList.push(newListId());
                    }
                }
                startNew = 1;
                listId = newListId();
                indentList.push(listId);
            }
            // An item is either ordered or unordered, so any UL is dropped before the OL
            // attributes are added.
            attrs.removeAttribute(HtmlTag.UL);
            EditorUtil.insertOrderedList(attrs, startNew, listId);
            // match the left margin of the preceding list item
            if (reuse) {
                CssStyle style = (CssStyle)attrs.getAttribute(HtmlAttribute.STYLE);
                // A margin of zero or no style on the item above (leftIndent is 0 or -1) means
                // this item gets no margin either.
                if (leftIndent > 0) {
                    if (style == null) {
                        style = new CssStyle();
                        attrs.addAttribute(HtmlAttribute.STYLE, style);
                    }
                    style.setAttribute(CSS.Attribute.MARGIN_LEFT, leftIndent);
                } else if (style != null) {
                    style.removeAttribute(CSS.Attribute.MARGIN_LEFT);
                }
            }
            // With replace set to true the paragraph's attributes become exactly attrs, which is
            // why attrs starts as a full copy of the old ones.
            setParagraphAttributes(child.getStartOffset(), 1, attrs, true);
            turnedOn = true;
        }

        // Every later paragraph is rewritten as an ordered item even when the first was already
        // one; the turn-off loop below undoes this when nothing was newly turned on.
        for (int ii = startDocPara + 1; ii <= endDocPara; ++ii) {
            child = rootElement.getElement(ii);
            attrs = new SimpleAttributeSet(child.getAttributes());

            // A paragraph that was not yet ordered marks the range as turning the list on.
            if (!attrs.isDefined(HtmlTag.OL)) {
                turnedOn = true;
                attrs.removeAttribute(HtmlTag.UL);
            }

            CssStyle style = (CssStyle)attrs.getAttribute(HtmlAttribute.STYLE);
            
            // When joining the list above, each paragraph is forced to that item's margin and
            // given the same id with startNew -1.
            if (reuse) {
                if (leftIndent > 0) {
                    if (style == null) {
                        style = new CssStyle();
                        attrs.addAttribute(HtmlAttribute.STYLE, style);
                    }
                    style.setAttribute(CSS.Attribute.MARGIN_LEFT, leftIndent);
                } else if (style != null) {
                    style.removeAttribute(CSS.Attribute.MARGIN_LEFT);
                }
                EditorUtil.insertOrderedList(attrs, -1, listId);
            } else {
                short depth = 0;
                int startNew = -1;
                if (style != null) {
                    depth = style.getMarginLeft();
                }
                // spared is the margin level of the id on top of indentList. A deeper paragraph
                // pushes fresh ids until the levels match and passes startNew 1; a shallower one
                // pops back and reuses the id kept for its level; an equal one keeps listId.
                // Example: with only id A (level 0), a margin of 2 pushes B and C and uses C; a
                // following margin of 1 pops C and uses B.
                short spared = (short)Math.max(0, indentList.size()-1);
                if (depth != spared) {
                    if (depth > spared) {
                        startNew = 1;
                        for (; depth > spared; ++spared) {
                            listId = newListId();
                            indentList.push(listId);
                        }
                    } else {
                        for (; depth < spared; --spared) {
                            indentList.pop();
                        }
                        listId = indentList.peek();
                    }
                }
                EditorUtil.insertOrderedList(attrs, startNew, listId);
            }
            setParagraphAttributes(child.getStartOffset(), 1, attrs, true);
        }

        // Every paragraph was already ordered, so the command turns the list off by removing OL
        // from each; margins and other attributes are kept.
        if (!turnedOn) {
            for (int ii = startDocPara; ii <= endDocPara; ++ii) {
                child = getDefaultRootElement().getElement(ii);
                attrs = new SimpleAttributeSet(child.getAttributes());
                attrs.removeAttribute(HtmlTag.OL);
                setParagraphAttributes(child.getStartOffset(), 1, attrs, true);
            }
        }

        // Closes the batch; if it is the outermost one, the collected edits go out as one undo
        // step.
        setBatching(false);
    }

    /**
     * Same toggle rule as toggleOrderedList for bullet lists, but without ids: paragraphs from
     * start's to end's become UL items, joining the margin of a UL item directly above the range,
     * unless all of them already are items, in which case UL is removed from each.
     */
    public final void toggleUnorderedList(int start, int end) {
        
        // Begin batch processing phase.
        setBatching(true);

        Element rootElement = getDefaultRootElement();
        int startDocPara = rootElement.getElementIndex(start);
        int endDocPara = rootElement.getElementIndex(end);
        boolean turnedOn = false;
        boolean reuse = false;
        short leftIndent = -1;

        // Check the starting element and determine if we are trying to
        // turn the list on or off.  If it is off, we turn it on.
        Element child = rootElement.getElement(startDocPara);
        MutableAttributeSet attrs = new SimpleAttributeSet(child.getAttributes());
        // A first paragraph that is already a bullet item is left untouched, and reuse stays
        // false.
        if (!attrs.isDefined(HtmlTag.UL)) {
            if (startDocPara > 0) {
                Element prev = rootElement.getElement(startDocPara - 1);
                AttributeSet prevaset = (AttributeSet)prev.getAttributes().getAttribute(HtmlTag.UL);
                if (prevaset != null) {
                    AttributeSet asPrev = prev.getAttributes();
                    CssStyle prevstyle = (CssStyle)asPrev.getAttribute(HtmlAttribute.STYLE);
                    if (prevstyle != null) {
                        leftIndent = prevstyle.getMarginLeft();
                    }
                    reuse = true;
                }
            }
            // OL is dropped so the paragraph is never both kinds of list at once.
            attrs.removeAttribute(HtmlTag.OL);
            EditorUtil.insertUnorderedList(attrs);
            // match the left margin of the preceding list item
            if (reuse) {
                CssStyle style = (CssStyle)attrs.getAttribute(HtmlAttribute.STYLE);
                if (leftIndent > 0) {
                    if (style == null) {
                        style = new CssStyle();
                        attrs.addAttribute(HtmlAttribute.STYLE, style);
                    }
                    style.setAttribute(CSS.Attribute.MARGIN_LEFT, Integer.valueOf(leftIndent));
                } else if (style != null) {
                    style.removeAttribute(CSS.Attribute.MARGIN_LEFT);
                }
            }
            setParagraphAttributes(child.getStartOffset(), 1, attrs, true);
            turnedOn = true;
        }

        // Process remaining elements.
        for (int ii=startDocPara+1; ii <= endDocPara; ++ii) {            
            child = rootElement.getElement(ii);
            attrs = new SimpleAttributeSet(child.getAttributes());

            if (!attrs.isDefined(HtmlTag.UL)) {
                turnedOn = true;
                attrs.removeAttribute(HtmlTag.OL);
            }

            CssStyle style = (CssStyle)attrs.getAttribute(HtmlAttribute.STYLE);
            // Both branches add UL; only the joined case also forces the margin of the item above,
            // so without reuse each paragraph keeps its own margin.
            if (reuse) {
                if (leftIndent > 0) {
                    if (style == null) {
                        style = new CssStyle();
                        attrs.addAttribute(HtmlAttribute.STYLE, style);
                    }
                    style.setAttribute(CSS.Attribute.MARGIN_LEFT, Integer.valueOf(leftIndent));
                } else if (style != null) {
                    style.removeAttribute(CSS.Attribute.MARGIN_LEFT);
                }
                EditorUtil.insertUnorderedList(attrs);
            } else {
                EditorUtil.insertUnorderedList(attrs);
            }
            setParagraphAttributes(child.getStartOffset(), 1, attrs, true);
        }

        // If nothing was turned on, turn the list off now.
        if (!turnedOn) {
            for (int ii=startDocPara; ii <= endDocPara; ++ii) {
                child = getDefaultRootElement().getElement(ii);
                attrs = new SimpleAttributeSet(child.getAttributes());
                attrs.removeAttribute(HtmlTag.UL);
                setParagraphAttributes(child.getStartOffset(), 1, attrs, true);
            }
        }

        // Finish off the batch processing. 
        setBatching(false);
    }
    
    /**
     * This and the insert override only delegate to DefaultStyledDocument and add no behaviour.
     */
    @Override
    protected void create(DefaultStyledDocument.ElementSpec[] elementspecs) {
        super.create(elementspecs);
    }

    @Override
    protected void insert(int offset, DefaultStyledDocument.ElementSpec[] elementspecs)
    throws BadLocationException {
        super.insert(offset, elementspecs);
    }
    
    /**
     * Builds the initial tree: a section root tagged with a CONTENT string, holding one paragraph
     * whose single leaf spans offsets 0 to 1, the document's implicit end mark. The write lock is
     * held while the elements are wired together with replace.
     */
    @Override
    protected AbstractDocument.AbstractElement createDefaultRoot() {
        writeLock();
        AbstractDocument.BranchElement sectionElement = new DefaultStyledDocument.SectionElement();
        sectionElement.addAttribute(HtmlAttribute.CONTENT, "text/gnote; charset=UTF-8; version=1.0");
        AbstractDocument.BranchElement paragraphElement = new AbstractDocument.BranchElement(sectionElement, null);
        AbstractDocument.LeafElement leafElement = new AbstractDocument.LeafElement(paragraphElement, null, 0, 1);
        Element[] elements = new Element[] {
            leafElement
        };
        paragraphElement.replace(0, 0, elements);
        // The same one-slot array is reused to pass the paragraph as the section's only child.
        elements[0] = paragraphElement;
        sectionElement.replace(0, 0, elements);
        writeUnlock();
        return sectionElement;
    }
    
    public String getDescription() {
        return "";
    }
    
    public final boolean getModified() {
        return modified;
    }
    
    public final void setModified(boolean modified) {
        this.modified = modified;
    }
    
    /**
     * Returns file names of linked items in the document.
     * @return Set containing file names.
     */
    public final Set<String> getLinkedFiles() {
        // A HashSet, so a file linked several times is listed once.
        Set<String> result = new HashSet<String>();
        collectLinkedFiles(getDefaultRootElement(), result);
        return result;
    }
    
    /**
     * Depth-first walk: branch elements recurse into each child in order, and only the attributes
     * of leaf elements are inspected.
     */
    private void collectLinkedFiles(Element element, Set<String> result) {
        if (element.isLeaf()) {
            AttributeSet aset;
            if (element.getAttributes() != null) {
                aset = element.getAttributes();
                Enumeration<?> eee = aset.getAttributeNames();
                if (eee != null) {
                    while (eee.hasMoreElements()) {
                        Object attrName = eee.nextElement();
                        // Only A and IMG entries whose value is a nested attribute set count; SRC
                        // is preferred over HREF when both are present.
                        if (attrName instanceof HtmlTag &&
                                aset.getAttribute(attrName) instanceof AttributeSet &&
                                (attrName == HtmlTag.A || attrName == HtmlTag.IMG)) {
                            AttributeSet linkAttrs = (AttributeSet)aset.getAttribute(attrName);
                            String nameLink = (String)linkAttrs.getAttribute(HtmlAttribute.SRC);
                            if (nameLink == null) {
                                nameLink = (String)linkAttrs.getAttribute(HtmlAttribute.HREF);
                            }
                            if (nameLink != null) {
                                // The longer prefix must be tested first, since gndb:file: also
                                // starts with gndb:. For example gndb:file:pic.png and
                                // gndb:pic.png both yield pic.png; links with any other scheme are
                                // ignored.
                                if (nameLink.startsWith("gndb:file:")) {
                                    result.add(nameLink.substring(10));
                                } else if (nameLink.startsWith("gndb:")) {
                                    result.add(nameLink.substring(5));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            int cnt = element.getElementCount();
            for (int ii = 0; ii < cnt; ++ii) {
                collectLinkedFiles(element.getElement(ii), result);
            }
        }
    }
    
    /**
     * While a batch is open, edits are captured into compoundEdit instead of reaching undo
     * listeners; outside a batch they pass straight to the superclass.
     */
    @Override
    protected void fireUndoableEditUpdate(UndoableEditEvent aue) {
        if (isBatching()) {
            if (compoundEdit == null) { compoundEdit = new CompoundEdit(); }
            compoundEdit.addEdit(aue.getEdit());
        } else {
            super.fireUndoableEditUpdate(aue);
        }
    }
    
    /**
     * Calls must pair: true opens a nesting level, false closes one, and closing the outermost
     * level flushes the collected edit. A false with no open level makes Stack.pop throw
     * EmptyStackException. Nested batches, such as replaceText called inside another batch, fold
     * into the outer compound edit.
     */
    public final void setBatching(boolean val) {
        if (!val) {
            batchStack.pop();
            if (!isBatching()) {
                flushCompoundEdit();
            }
        } else { batchStack.push(val); }
    }
    
    private boolean isBatching() {
        if (batchStack == null || batchStack.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Clearing batchStack first makes isBatching false, so the fireUndoableEditUpdate call below
     * reaches the superclass instead of adding the compound to itself; a call while levels are
     * still open closes them all.
     */
    protected final void flushCompoundEdit() {
        if (compoundEdit != null) {
            batchStack.clear();
            // end() closes the compound so it accepts no further edits once published.
            compoundEdit.end();
            fireUndoableEditUpdate(new UndoableEditEvent(this, compoundEdit));
            compoundEdit = null;
        }
    }
    
    /**
     * Wraps AbstractDocument.replace, which removes and then inserts, in a batch so the
     * replacement is undone as one step.
     */
    public final void replaceText(int offset, int length, String value, AttributeSet aset, boolean attrchange)
    throws BadLocationException {
        setBatching(true);
        super.replace(offset, length, value, aset);
        setBatching(false);
    }
    
    /**
     * Moves every paragraph from start's to end's one margin level deeper (increase) or shallower,
     * and regroups ordered items so they join the list already present at their new level above
     * the range.
     */
    public final void changeIndent(int start, int end, boolean increase) {
        // Begin batch processing phase.
        setBatching(true);

        int startDocPara = getDefaultRootElement().getElementIndex(start);
        int endDocPara = getDefaultRootElement().getElementIndex(end);
        // Maps a margin level to the id of the nearest ordered list at that level above the range;
        // the keys are Short, so lookups must pass a short, as the (short) cast below does.
        Hashtable<Short, Integer> hashPara = new Hashtable<Short, Integer>();
        int para = increase ? 1 : -1;

        if (startDocPara > 0) {
            // walk backward to find first list
            for (int ii = startDocPara - 1; ii >= 0; --ii) {
                Element element = getDefaultRootElement().getElement(ii);
                short margin = 0;
                CssStyle style = (CssStyle)element.getAttributes().getAttribute(HtmlAttribute.STYLE);
                if (style != null) {
                    margin = style.getMarginLeft();
                    if (!element.getAttributes().isDefined(HtmlTag.OL)) {
                        if (margin == 0) { break; }
                        continue;
                    }
                    if (hashPara.containsKey(margin)) { continue; }
                } else if (!element.getAttributes().isDefined(HtmlTag.OL)) { break; }
                // Reached only for ordered items; a paragraph without style counts as margin 0.
                int num = (Integer)((AttributeSet)element.getAttributes().getAttribute(HtmlTag.OL)).getAttribute("olid");
                hashPara.put(margin, num);
                if (margin == 0) { break; }
            }
        }

        Hashtable<Integer, Integer> mapStylePara = new Hashtable<Integer, Integer>();
        for (int ii = startDocPara; ii <= endDocPara; ++ii) {
            Element element = getDefaultRootElement().getElement(ii);
            CssStyle style = (CssStyle)element.getAttributes().getAttribute(HtmlAttribute.STYLE);

            // A paragraph without style is at level 0: increasing gives it level 1, while
            // decreasing leaves it and its list id untouched.
            if (style == null) {
                if (increase) {
                    style = new CssStyle();
                    // The level is written as a number with a dp suffix, e.g. 1dp.
                    style.setAttribute(CSS.Attribute.MARGIN_LEFT, para +"dp");
                    SimpleAttributeSet newattrs = new SimpleAttributeSet(element.getAttributes());
                    newattrs.addAttribute(HtmlAttribute.STYLE, style);
                    assignListId(newattrs, mapStylePara, hashPara.get((short)para));
                    setParagraphAttributes(element.getStartOffset(), 1, newattrs, true);
                }
            } else {
                // Example: level 2 decreased gives 1; level 1 decreased gives 0, which removes the
                // margin, and the whole style too if nothing else is left in it.
                short margin = (short)(style.getMarginLeft() + para);
                MutableAttributeSet newattrs = new SimpleAttributeSet(element.getAttributes());
                style = new CssStyle(style);
                if (margin > 0) {
                    style.setAttribute(CSS.Attribute.MARGIN_LEFT, margin+"dp");
                    newattrs.addAttribute(HtmlAttribute.STYLE, style);
                } else {
                    style.removeAttribute(CSS.Attribute.MARGIN_LEFT);
                    if (style.getAttributeCount() > 0) {
                        newattrs.addAttribute(HtmlAttribute.STYLE, style);
                    } else {
                        newattrs.removeAttribute(HtmlAttribute.STYLE);
                    }
                }
                // The list found at the paragraph's new level, if any, is handed to assignListId
                // as the list to join.
                assignListId(newattrs, mapStylePara, hashPara.get(margin));

                setParagraphAttributes(element.getStartOffset(), 1, newattrs, true);
            }
        }

        // Finish off the batch processing. 
        setBatching(false);
    }

    /**
     * Rewrites the OL id of an ordered paragraph by mapping its old id through mapStylePara, so
     * items that shared a list before the move still share one after it. The first item seen with
     * a given old id takes num, the list at its new level, or else a fresh id with startNew 1;
     * later items with that old id reuse the mapping. Example: two items of list X moved onto a
     * level where list Y sits above both become Y items. Paragraphs without OL are left as they
     * are.
     */
    private void assignListId(
            MutableAttributeSet newattrs,
            Hashtable<Integer, Integer> mapStylePara,
            Integer num) {
        if (newattrs.isDefined(HtmlTag.OL)) {
            MutableAttributeSet attrsOL = (MutableAttributeSet)newattrs.getAttribute(HtmlTag.OL);
            int previd = (Integer)attrsOL.getAttribute("olid");
            int startNew = -1;
            int listId;
            if (!mapStylePara.containsKey(previd)) {
                if (num != null) {
                    listId = num;
                } else {
                    startNew = 1;
                    listId = newListId();
                }
                mapStylePara.put(previd, listId);
            } else { listId = mapStylePara.get(previd); }
            EditorUtil.insertOrderedList(newattrs, startNew, listId);
        }
    }
    
    private static int newListId() {
        // -1 marks a missing list id, so it is never handed out
        int result = AppContext.getRandom().nextInt();
        while (result == -1) {
            result = AppContext.getRandom().nextInt();
        }
        return result;
    }
}
