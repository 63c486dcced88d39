/*
 * Extends the Swing text pane so that focused key presses drive list, checklist, indent and
 * heading formatting in a NoteDocument, and adds helpers for reading the selection in the note
 * format. processKeyBinding does three things in order: it runs checks that may handle the key
 * before the standard binding, then calls the standard binding, then tidies up the new or merged
 * paragraph. Edits made along the way are wrapped by setBatching(true) and a later
 * flushCompoundEdit on the document. Editor-specific input and action maps, when both are set,
 * take priority over all of the built-in handling. Ctrl+Shift+F2 opens an element browser dialog
 * that can preview the document as written by the editor kit.
 */
package org.bridemex.globonote.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

import org.apache.log4j.Logger;

import org.bridemex.globonote.editor.HtmlTag.HtmlAttribute;

/**
 * A specialized JTextPane for the GloboNote app. It adds functionality around key press events and auto-formatting.
 * It also allows for the setting of the editor specific action map.
 */
public class NoteTextPane extends JTextPane {
    /**
     * Shared logger for the failures that this class only reports and then continues past.
     */
    static Logger logger = Logger.getLogger(NoteTextPane.class);
    
    /**
     * Ctrl+Shift+F2, compared with equals against the incoming stroke to open the element browser.
     */
    private KeyStroke previewKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2,
            KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    /**
     * Handles a key in three phases: checks before the standard binding that can return early,
     * then the standard binding, then post-processing that uses state saved in the first phase
     * (styleToApply). Only WHEN_FOCUSED bindings get the extra handling. The key checks compare
     * with ==, which works because KeyStroke.getKeyStroke returns shared instances. For example,
     * Enter in an empty bullet row with no margin has its UL tag removed first, and the standard
     * binding then inserts the newline.
     */
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
            boolean pressed) {
        // Heading style to reapply after backspace/delete.
        String styleToApply = null;
        // Ancestor and window bindings skip all custom handling and go straight to the standard
        // binding.
        if (condition == WHEN_FOCUSED) {
        	// Ctrl+Shift+F2 opens the element browser.
        	if (previewKeyStroke.equals(ks)) {
        		// The dialog is owned by this pane's window, so it stays tied to the editor
        		// window.
        		Window window = SwingUtilities.windowForComponent(this);
        		// Declared final because the anonymous button listeners below refer to it.
        		final JDialog dialog1 = new JDialog(window);
                JPanel buttonPanel = new JPanel(new FlowLayout());
                JPanel ccButtonPanel = new JPanel(new GridLayout(1, 2, 8, 10));
                JButton previewButton = new JButton("Preview Generated");
                JButton closeButton = new JButton("Close");
                previewButton.setToolTipText("Preview content that will be generated");
                closeButton.setToolTipText("Close this window");
                ccButtonPanel.add(previewButton);
                ccButtonPanel.add(closeButton);
                buttonPanel.add(ccButtonPanel);
                // Preview writes the whole document through the kit's writeDocument into a string
                // and shows it read-only in a child dialog of the browser.
                previewButton.addActionListener(new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent event) {
                        // If writing fails, the failure is logged and the dialog still opens with
                        // whatever text reached the writer.
                        StringWriter sw = new StringWriter();
        				try {
        					((GNoteEditorKit) NoteTextPane.this.getEditorKit()).writeDocument(sw, (NoteDocument) NoteTextPane.this.getDocument());
        				} catch (IOException ioe) {
        					logger.warn("Display element window failed. ", ioe);
        				}
                        // Each click builds a new preview dialog; earlier previews are not reused.
                        JTextArea edit = new JTextArea();
                        JScrollPane jsp2 = new JScrollPane(edit);
                        // Owned by the browser dialog so the preview is parented to it rather than
                        // to the editor window.
                        JDialog dialog2 = new JDialog(dialog1);
                        dialog2.setTitle("Preview GNote");
                        edit.setEditable(false);
                        edit.setText(sw.toString());
                        dialog2.getContentPane().add(jsp2);
                        dialog2.setSize(360,400);
                        dialog2.setLocationRelativeTo(dialog1);
                        dialog2.setVisible(true);
                    }
                });
                // Close only disposes the browser; open preview dialogs are owned by it.
                closeButton.addActionListener(new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent event) {
                        dialog1.dispose();
                    }
                });
                dialog1.setTitle("Element Browser");
                dialog1.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                dialog1.setLayout(new BorderLayout(5,5));

            	// The panel receives this pane so it can read the pane's current document.
            	ElementBrowserPanel ebp = new ElementBrowserPanel(this);
                dialog1.getContentPane().add(ebp, BorderLayout.CENTER);

                dialog1.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
                // pack sizes the dialog from its panels before it is centred over the pane.
                dialog1.pack();
                dialog1.setLocationRelativeTo(this);
                // Showing is deferred to a later event, so the rest of this key binding finishes
                // first. Handling does not return here, so the same stroke still reaches the
                // action-map lookup and the standard binding.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {dialog1.setVisible(true);}
                });
        	}
        	
        	// Dispatch to the editor specific action map first.
        	if (inputMap != null && actionMap != null && isEnabled()) {
        		// A stroke bound in the editor input map is handled by its action, and the method
        		// returns at once. None of the formatting below runs for that stroke.
        		Object obj = inputMap.get(ks);
        		Action action = (obj == null) ? null : actionMap.get(obj);
        		if (action != null) {
        			return SwingUtilities.notifyAction(action, ks, e, this,
        					e.getModifiers());
        		}
        	}

        	
            // <tab> at start of list or non-formatted paragraph - indent
            // shift-<tab> at start of list or non-formatted paragraph - outdent
            // <backspace> - unformat 
            // <delete> - unformat
            // <enter> - unformat
            
            // At paragraph start: indent, outdent or unformat
            if (((ks == KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0))
            		|| (ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0))
            		|| (ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK)))
            		&& isAtParagraphStart()) {
                // A read-only pane gives error feedback and consumes the key without editing.
                if (rejectIfNotEditable()) return true;
                ((NoteDocument) getDocument()).setBatching(true);
                
                // Batching stays on if handleListKey declines the key, and the later steps and the
                // final flush still apply.
                if (handleListKey(ks)) {
                    ((NoteDocument) getDocument()).flushCompoundEdit();
                    // If this was a list key use it.
                    return true;
                } 
            } 
            
            // Tab or shift-Tab right after a checklist box: indent or outdent.
            if (((ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0))
            		|| (ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK)))
                    ) {
            	// Finds the paragraph that holds the selection start, using the root element's
            	// index of that offset.
            	Element paragraph = getDocument().getDefaultRootElement().getElement(getDocument().getDefaultRootElement().getElementIndex(getSelectionStart()));

            	// A checklist row keeps its checkbox as the first character, so "after the box"
            	// means one past the paragraph start. For example, a paragraph starting at 10
            	// matches only when the caret is at 11.
            	boolean atStart = (paragraph.getStartOffset() + 1 <= paragraph.getEndOffset() &&
            			paragraph.getStartOffset() + 1 == getSelectionStart());
            	
            	boolean isChecklist = false;
            	
            	if (atStart) {
            		// The row counts as a checklist only when its first child carries GNTODO.
            		AttributeSet attributes = paragraph.getElement(0).getAttributes();
            		if (attributes.isDefined(HtmlTag.GNTODO)) {
		            	isChecklist = true;
		            }
            	}
            	if (isChecklist) {
	            	if (rejectIfNotEditable()) return true;
	                ((NoteDocument) getDocument()).setBatching(true);
	                
	                if (handleListKey(ks)) {
	                    ((NoteDocument) getDocument()).flushCompoundEdit();
	                    // If this was a list key use it.
	                    return true;
	                } 
            	}
            } 

            // <ENTER> - maintain paragraph style, remove list
            if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)) {
                // When outdentOrUnlist returns true, the standard binding is never called, so no
                // newline is inserted. When it returns false, the standard Enter still runs after
                // any unformatting it did.
                if (rejectIfNotEditable()) return true;
                ((NoteDocument) getDocument()).setBatching(true);

                if (outdentOrUnlist()) {
                    ((NoteDocument) getDocument()).flushCompoundEdit();
                    return true;
                }
            }

            // Backspace
            if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0) && isEditable()
            		&& isAtParagraphStart()
            		&& isParagraphEmpty2(Math.max(0, getSelectionStart() - 1))) {
                ((NoteDocument) getDocument()).setBatching(true);
                
                // Remember the heading style to reapply it afterwards.
                Element p = ((NoteDocument) getDocument()).getParagraphElement(getSelectionStart());
                // Saves the current paragraph's style name so the merged paragraph can keep it
                // after the standard backspace deletes the empty line above. Only names starting
                // with "h" are kept.
                styleToApply = (String) p.getAttributes().getAttribute(StyleConstants.NameAttribute);
                if ((styleToApply != null) && !styleToApply.startsWith("h")) {
                    styleToApply = null;
                }
            }
            
            // Delete
            if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0) && isEditable()
                    && isParagraphEmpty2(getSelectionStart())) {
                ((NoteDocument) getDocument()).setBatching(true);
                
                // Remember the heading style of the next paragraph to reapply it afterwards.
                if (getSelectionEnd()+1 <= getDocument().getLength()) {
                    // The caller checked that the current paragraph is empty, so the paragraph
                    // after it, at selectionEnd+1, is the one whose heading survives the delete.
                    // The length check keeps that offset inside the document.
                    Element p = ((NoteDocument) getDocument()).getParagraphElement(getSelectionEnd()+1);
                    styleToApply = (String) p.getAttributes().getAttribute(StyleConstants.NameAttribute);
                    if ((styleToApply != null) && !styleToApply.startsWith("h")) {
                        styleToApply = null;
                    }
                }                
            }
        }
        // The standard binding performs the insertion or deletion for the key; its result becomes
        // this method's result.
        boolean retValue = super.processKeyBinding(ks, e, condition, pressed);
        // Post-processing runs only for focused bindings on an editable pane, and only after the
        // standard edit is in place.
        if (condition == WHEN_FOCUSED && isEditable()) {
            // <ENTER> - auto-formatting
            if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)) {
                ((NoteDocument) getDocument()).setBatching(true);

                // At this point the newline already exists, so the caret is in the new paragraph
                // and the paragraph just before it is the one that was ended.
                continueFormattingOnEnter();
            }
            
            // Shift-Enter - new line and clear auto formatting
            else if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK)) {
                ((NoteDocument) getDocument()).setBatching(true);

                // Shift-Enter inserts its own break here, in addition to whatever the standard
                // binding did for the stroke.
                JTextPane textPane = this;
                if (textPane.isEditable() && textPane.isEnabled()) {
                    GNoteEditorKit kit = (GNoteEditorKit)textPane.getEditorKit();

                    // Copies the input attributes before replaceSelection, then clears the live
                    // set and refills it from the copy. This restores the typing attributes that
                    // were in force before the break.
                    SimpleAttributeSet attr = new SimpleAttributeSet();
                    attr.addAttributes(kit.getInputAttributes());
                    textPane.replaceSelection("\n");
                    MutableAttributeSet inputAttributes = kit.getInputAttributes();
                    inputAttributes.removeAttributes(inputAttributes);
                    inputAttributes.addAttributes(attr);

                    NoteDocument doc = (NoteDocument) getDocument();
                    // We need to clear the paragraph attributes too...
                    Element el = doc.getParagraphElement(Math.max(0, getSelectionStart() - 1));
                    if (el != null) {
                        Element contentElement = el.getElement(0);
                        // type starts as OL; if OL is absent, the condition assigns UL and tests
                        // that. Whichever tag matched is left in type. For example, a bullet row
                        // fails the OL test, sets type to UL, and then matches.
                        HtmlTag type = HtmlTag.OL;
                        if (contentElement.isLeaf() &&
                        		contentElement.getAttributes().isDefined(HtmlTag.GNTODO)) {
                        	// The new line after a checklist row gets changeIndent with true, the
                        	// same call that Tab uses.
                        	doc.changeIndent(getSelectionStart(), getSelectionEnd(), true);
                        } else {
                        	if (el.getAttributes().isDefined(type) || 
                        			((type = HtmlTag.UL) == HtmlTag.UL &&
                                el.getAttributes().isDefined(type))) {
	                            // The list tag is removed from the new paragraph at the caret,
	                            // replacing all of its attributes, and the paragraph is then
	                            // indented the same way as Tab.
	                            el = doc.getParagraphElement(getSelectionStart());
	                            SimpleAttributeSet att = new SimpleAttributeSet(el.getAttributes());
	                            att.removeAttribute(type);
	                            
	                            doc.setParagraphAttributes(getSelectionStart(), 1, att, true);
	                            
	                            doc.changeIndent(getSelectionStart(), getSelectionEnd(), true);
                        	}
                        }
                    }
                } else {
                    // Reached only when the pane is disabled, because the enclosing branch already
                    // requires it to be editable.
                    UIManager.getLookAndFeel().
                    		provideErrorFeedback(textPane);
                }
            }

            // Reapply the heading style remembered for backspace/delete.
            else if (styleToApply != null) {
                // Puts the remembered heading style back on the paragraph now at the caret,
                // replacing its attributes.
                Style s = ((NoteDocument) getDocument()).getStyle(styleToApply);
                ((NoteDocument) getDocument()).setParagraphAttributes(
                        getCaretPosition(), 1, s, true);
            }
        }
        
        ((NoteDocument) getDocument()).flushCompoundEdit();
        
        // Returns the standard binding's result, so keys that only this class reacts to are
        // reported as the superclass decided.
        return retValue;
    }

    /*
     * All list keys require the same steps and update the document the same way.
     */
    private boolean handleListKey(KeyStroke ks) {
    	// Tab and Shift-Tab always indent or outdent the selection and report the key as handled.
    	// Backspace is handled only with no selection: a list paragraph loses its OL or UL tag,
    	// otherwise an indented paragraph is outdented. Returning false leaves the key to the
    	// later steps and the standard binding.
    	Element paragraph = getDocument().getDefaultRootElement().getElement(getDocument().getDefaultRootElement().getElementIndex(getSelectionStart()));
    	AttributeSet attr = paragraph.getAttributes();
        if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)) {
            ((NoteDocument) getDocument()).changeIndent(getSelectionStart(), getSelectionEnd(), true);
            return true;
        } else if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK)) {
           // Unindent
            ((NoteDocument) getDocument()).changeIndent(getSelectionStart(), getSelectionEnd(), false);
            return true;
        }
        
        // Unlist and remove paragraph margin
        if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0)) {
        	// With a selection, backspace is left to the standard deletion.
        	if (getSelectionStart() != getSelectionEnd()) {
        		// Don't bother
        		return false;
        	}
        	
        	// Removes both list tags and replaces the paragraph's attributes, so one press clears
        	// either kind of list without touching the text.
        	if ((attr.isDefined(HtmlTag.OL)) ||
        			(attr.isDefined(HtmlTag.UL))) {
                // Unformat.
                SimpleAttributeSet att = 
                		new SimpleAttributeSet(attr);
                att.removeAttribute(HtmlTag.UL);
                att.removeAttribute(HtmlTag.OL);
                ((NoteDocument) getDocument()).setParagraphAttributes(
                		paragraph.getStartOffset(), 1, att, true);
                
                return true;
            } 
        	
        	// A plain paragraph with a positive left margin is outdented instead; at margin 0 the
        	// key falls through to normal deletion.
        	CssStyle style = (CssStyle)attr.getAttribute(HtmlAttribute.STYLE);
        	if (style != null && style.getMarginLeft() > 0) {
	           	((NoteDocument) getDocument()).changeIndent(getSelectionStart(), getSelectionStart(), false);
	            return true;          		
        	}
        }
        
        return false;
    }
    
    /*
     * Unlists (bullet list or check list) and removes paragraph indent.
     */
    private boolean outdentOrUnlist() {
    	// If this is a checklist row then unindent it.
        NoteDocument doc = (NoteDocument) getDocument();
        // Enter on a checklist row: if the row holds only its checkbox (a second child that is
        // whitespace with no image or link also counts as empty), an indented row is outdented and
        // the newline is suppressed. An unindented row instead loses its checkbox, and false lets
        // the newline go in. On a list row whose paragraph is just its newline, a margin is
        // removed first; otherwise the list tag is removed and Enter continues.
        int caretPos = getSelectionStart();
        Element paragraph = doc.getParagraphElement(caretPos);
        Element el = paragraph.getElement(0);
        
        if (el.isLeaf() && el.getAttributes().isDefined(HtmlTag.GNTODO)) {
        	// If the only thing in the paragraph is a GNTODO then remove the check
        	// otherwise outdent.
        	Element insideParagraph = null;
        	// The checkbox is child 0, so any content sits from child 1 onward; only child 1 is
        	// examined.
        	if (paragraph.getElementCount() > 1) {
        		insideParagraph = paragraph.getElement(1);
        	} 
        	
        	try {
	        	// Checklist is empty
	        	boolean isEmpty = (insideParagraph == null || 
	        			((((insideParagraph.isLeaf()) &&
	        			!(insideParagraph.getAttributes().isDefined(HtmlTag.IMG)
	        			|| insideParagraph.getAttributes().isDefined(HtmlTag.A))) && 
	            		getText(insideParagraph.getStartOffset(), 
	            				insideParagraph.getEndOffset() - insideParagraph.getStartOffset()).trim().length() == 0)));
	        	
	        	// A row with content keeps normal Enter behaviour.
	        	if (!isEmpty) {
	        		return false;
	        	}
	        	// With no second child, the margin is read from the paragraph itself.
	        	if (insideParagraph == null) {
	        		insideParagraph = paragraph;
	        	}
	        	
        		// Empty checklist row: outdent or remove the checkbox.
        		CssStyle style = (CssStyle)insideParagraph.getAttributes().getAttribute(HtmlAttribute.STYLE);
        		if (style == null || style.getMarginLeft() <= 0) {
        			// Remove the checkbox
        			doc.remove(el.getStartOffset(), 1);
        			return false;
        		}
        		((NoteDocument) getDocument()).changeIndent(insideParagraph.getStartOffset(), insideParagraph.getEndOffset(), false);
        		return true;
        	} catch (BadLocationException ble) {
        		logger.warn("Fail to insert/remove checkbox.", ble);
        		return false;
        	}
        }

        // OL is preferred when both tags are present, so type names the tag that will be removed.
        if ((paragraph.getAttributes().isDefined(HtmlTag.OL)) ||
                (paragraph.getAttributes().isDefined(HtmlTag.UL))) {
        	HtmlTag type = HtmlTag.UL;
        	if (paragraph.getAttributes().isDefined(HtmlTag.OL)) {
        		type = HtmlTag.OL;
        	}
        	// If the document is empty on this line, remove formatting.
            if (paragraph.getEndOffset() - paragraph.getStartOffset() == 1) {
            	// See if theres a margin to remove first.
            	CssStyle style = (CssStyle)paragraph.getAttributes().getAttribute(HtmlAttribute.STYLE);
            	if (style != null && style.getMarginLeft() > 0) {
                	((NoteDocument) getDocument()).changeIndent(paragraph.getStartOffset(), paragraph.getEndOffset(), false);
                	return true;
            	} else {
	                // Unformat.
	                SimpleAttributeSet att = 
	                		new SimpleAttributeSet(paragraph.getAttributes());
	                // After the list tag is removed, false still lets the standard Enter run on
	                // the now plain paragraph.
	                att.removeAttribute(type);
	                ((NoteDocument) getDocument()).setParagraphAttributes(
	                		caretPos, 1, att, true);
	                return false;
            	}
            } 
        } 
        
        return false;
    }
    
    /**
     * Runs after the standard Enter has split the paragraph. It resets an empty heading line to
     * the default style and carries list or checklist formatting onto the new line. When the
     * previous line is only indented, it looks upward for the structure that the indented block
     * belongs to.
     */
    private void continueFormattingOnEnter() {
    	// This is where the auto-formatting occurs.          		
    	NoteDocument doc = (NoteDocument) getDocument();
        // max(0, …) keeps the lookup at offset 0 when the caret is at the very start.
        Element pPrevious = doc.getParagraphElement(
        			Math.max(0, getSelectionStart() -1));
        
        // If the current line is an empty Hx then change the new 
        // attributes to default paragraph text.
        Element pCurrent = doc.getParagraphElement(getSelectionStart());
        String s = (String) pCurrent.getAttributes()
        		.getAttribute(StyleConstants.NameAttribute);
        // An empty new paragraph, holding only its newline, that still carries an h* style has
        // those attributes replaced with a fresh unnamed style based on "default".
        if ((s != null) && s.startsWith("h") && 
        		(pCurrent.getEndOffset() - pCurrent.getStartOffset() <= 1)) {
	        Style currentStyle = doc.getStyle(s);
	        Style defaultStyle = doc.addStyle(null, doc.getStyle("default"));
	        MutableAttributeSet att =
	        		new SimpleAttributeSet(pCurrent.getAttributes());
	        att.removeAttributes(currentStyle);
	        att.addAttributes(defaultStyle);
	    	doc.setParagraphAttributes(getSelectionStart(), 1, 
	    			att, true);
        } 
        
        if (pPrevious != null) {
	        Element el = pPrevious.getElement(0);
	        // A checklist on the previous row makes insertSpace at the caret continue the
	        // checklist on the new row.
	        if (el.isLeaf() && el.getAttributes().isDefined(HtmlTag.GNTODO)) {
	    		try {
	    			// Add a GNTODO to this line as well.
	    			doc.insertSpace(getCaretPosition(), false);
	    		} catch (BadLocationException ble) {
	    			logger.warn("Fail to insert/remove checkbox.", ble);
	    		}
	        } else {
	        	// Set up the new line if we're in a list.
		        if (pPrevious.getAttributes().isDefined(HtmlTag.OL)) {
		            // If this is a numbered list increment.
		        	AttributeSet att = (AttributeSet)pCurrent.getAttributes().getAttribute(HtmlTag.OL);
		        	// Only the new row's OL set is changed: START is removed from it, so this row
		        	// does not restart the numbering at that value.
		        	if (att.isDefined(HtmlAttribute.START)) {
				        MutableAttributeSet atts = new SimpleAttributeSet(pCurrent.getAttributes());
				    	SimpleAttributeSet insideOl = new SimpleAttributeSet(att);
				    	insideOl.removeAttribute(HtmlAttribute.START);
				    	atts.addAttribute(HtmlTag.OL, insideOl);
				        doc.setParagraphAttributes(getSelectionStart(), 1, 
				        		atts, true);		        		
		        	}
		            
		        } else if (!pPrevious.getAttributes().isDefined(HtmlTag.UL)) {
		        	// If there's margin stuff then add the next line with the same margin.
		            CssStyle style = (CssStyle)pPrevious.getAttributes().getAttribute(HtmlAttribute.STYLE);
		            // An indented line that is not a list: walk back over paragraphs with the same
		            // left margin to the first one with a different margin, then copy its
		            // checklist, OL or UL form and its margin onto the new line. For example, a UL
		            // row at margin 20 followed by two plain rows at 40: Enter after the second
		            // skips the first 40 row, stops at the UL row, and gives the new line that UL
		            // set with margin-left "20dp".
		            if (style != null) {
		            	
		            	short margin = style.getMarginLeft();
		            	// The offset just before a paragraph's start lies in the paragraph above,
		            	// which is how the walk steps upward; it stops at offset 0 and then
		            	// changes nothing.
		            	int prev = pPrevious.getStartOffset() - 1;
		            	while (prev >= 0) {
		            		pPrevious = doc.getParagraphElement(prev);
		            		style = (CssStyle)pPrevious.getAttributes().getAttribute(HtmlAttribute.STYLE);
			            	
			            	if (style != null && style.getMarginLeft() == margin) {
			            		prev = pPrevious.getStartOffset() - 1;
			            		continue;
			            	}
			            	
		            		// This is no longer a margin offset, finish it up.
		    	            MutableAttributeSet att = null;
			            	Element contentElement = pPrevious.getElement(0);
			                if (contentElement.isLeaf() &&
			                		contentElement.getAttributes().isDefined(HtmlTag.GNTODO)) {
			            		try {
			            			att = new SimpleAttributeSet(pCurrent.getAttributes());
			            			// Add a GNTODO to this line as well.
					            	doc.insertSpace(getCaretPosition(), false);
			            		} catch (BadLocationException ble) {
			            			logger.warn("Fail to insert/remove checkbox.", ble);
			            		}
				            } else if (pPrevious.getAttributes().isDefined(HtmlTag.OL)) {
				                // If this is a numbered list increment.
				            	att = new SimpleAttributeSet(pCurrent.getAttributes());
					        	AttributeSet current = (AttributeSet)pPrevious.getAttributes().getAttribute(HtmlTag.OL);
						    	SimpleAttributeSet newAtt = new SimpleAttributeSet(current);
						    	// START is dropped so the copied numbered-list set does not
						    	// restart the count.
						    	if (newAtt.isDefined(HtmlAttribute.START)) {
						    		newAtt.removeAttribute(HtmlAttribute.START);
						    	}
						    	att.addAttribute(HtmlTag.OL, newAtt);
				            } else if (pPrevious.getAttributes().isDefined(HtmlTag.UL)) {
					        	att = new SimpleAttributeSet(pCurrent.getAttributes());
					        	AttributeSet current = (AttributeSet)pPrevious.getAttributes().getAttribute(HtmlTag.UL);
						    	SimpleAttributeSet newAtt = new SimpleAttributeSet(current);
					        	att.addAttribute(HtmlTag.UL, newAtt);
				            }		    	            	
			            	
			                if (att != null) {
			                	// style here belongs to the paragraph found by the walk; with no
			                	// margin there, the new line's STYLE is removed entirely.
			                	if ((style == null) || (style.getMarginLeft() == 0)) {
				                	att.removeAttribute(HtmlAttribute.STYLE);
			                	} else {
				    	            // The margin is written as "<n>dp" into a copy of the new
				    	            // line's own STYLE, so its other style settings are kept.
				    	            CssStyle newStyle = new CssStyle(
				        	        		(CssStyle)att.getAttribute(HtmlAttribute.STYLE));
				    	            newStyle.setAttribute(CSS.Attribute.MARGIN_LEFT, style.getMarginLeft() + "dp");
						        	att.addAttribute(HtmlAttribute.STYLE, newStyle);
			                	}
			        	        doc.setParagraphAttributes(getSelectionStart(), 1, 
			        	        		att, true);
			                }
			                // Only the first paragraph with a different margin is used; the walk
			                // ends here whether or not a form was copied.
			                break;
			            }
		            }
		        }
	        }
        }
    }
    
    /**
     * Editor-specific action map, used only together with inputMap and only while the pane is
     * enabled.
     */
    protected ActionMap actionMap;
    public final void setEditorActionMap(ActionMap map) {
    	actionMap = map;
    }
    /**
     * Maps strokes to keys of actionMap; when it is null, the editor maps are bypassed.
     */
    private InputMap inputMap;
    public final void setEditorInputMap(InputMap map) {
    	inputMap = map;
    }
	
    /**
     * Created once and returned on every later call, so the pane keeps a single GNoteEditorKit.
     */
    private GNoteEditorKit editorKit;
	@Override
	protected EditorKit createDefaultEditorKit() {
		if (editorKit == null) {
			editorKit = new GNoteEditorKit();
		}
		return editorKit;
	}
	
	/**
	 * True means the key was refused with look-and-feel error feedback; callers return true so the
	 * key counts as consumed.
	 */
	private boolean rejectIfNotEditable() {
		if (!this.isEditable()) {
        	UIManager.getLookAndFeel().provideErrorFeedback(this);
        	return true;
        }
		
		return false;
	}
	
	/**
	 * Compares the selection start with the start of its root-level paragraph; for example, a
	 * caret at 0 is always at a paragraph start.
	 */
	private boolean isAtParagraphStart() {
		if (getDocument().getDefaultRootElement().getElement(getDocument().getDefaultRootElement().getElementIndex(getSelectionStart())).getStartOffset() == getSelectionStart()) {
			return true;
		}
		return false;
	}
	
	/**
	 * A paragraph is empty when it is just its newline, or when its text trims to nothing and no
	 * leaf in it is an image or link. A read failure is logged and counted as not empty, so the
	 * callers then skip their special handling.
	 */
	private boolean isParagraphEmpty2(int pos) {
		Element p = ((NoteDocument) getDocument()).getParagraphElement(pos);
		int startOffset = p.getStartOffset();
		int endOffset = p.getEndOffset();
		int paragraphLength = endOffset - startOffset;
		
		// A length of 1 is the paragraph's own terminating newline.
		if (paragraphLength <= 1) {
			return true;
		}
		
		try {
			String paragraphText = getText(startOffset, paragraphLength).trim();
			if (paragraphText.length() > 0) {
				return false;
			}
		} catch(BadLocationException ble) {
			logger.warn("Failed to check for isParagraphEmpty()", ble);
			return false;
		}

		// Whitespace-only text can still hold an image or link element, which counts as content.
		for(int i=0; i < p.getElementCount(); i++) {
			Element  e = p.getElement(i);
			if (e.isLeaf()) {
				if (e.getAttributes().isDefined(HtmlTag.IMG) ||
						e.getAttributes().isDefined(HtmlTag.A)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Inserts at the selection start, then reads the selection again and removes that range. What
	 * gets removed therefore depends on where the caret moved in response to the insertion.
	 * Batching is switched on for both edits and switched off afterwards.
	 */
	public final void insertTemporaryText(String text, AttributeSet attributes) throws BadLocationException {
		((NoteDocument) getDocument()).setBatching(true);
		getDocument().insertString(getSelectionStart(), text, attributes);
        int startOffset = getSelectionStart();
        int endOffset = getSelectionEnd();
        getDocument().remove(startOffset, endOffset-startOffset);
        ((NoteDocument) getDocument()).setBatching(false);
	}
	
	/**
	 * Draws through the standard text pane painting, passing the same graphics on as Graphics2D.
	 */
	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		super.paint(g2d);
	}
	
    /**
     * With no selection this returns the kit's input attributes, which apply to the next typed
     * text. With a selection it returns the attributes of the last selected character, at
     * selectionEnd - 1 clamped to 0.
     */
    public final AttributeSet getCurrentAttributes() {
		AttributeSet attrs = null;
		if (getSelectedText() == null) {
			// Get the insert attrs.
			attrs = ((GNoteEditorKit) this.getEditorKit()).getInputAttributes();
		} else {
			attrs = ((NoteDocument)getDocument()).getCharacterElement(Math.max(0, getSelectionEnd() - 1)).getAttributes();
		}
		return attrs;
    }
	
	/**
	 * Writes only the selected range through the kit's writeRange. An empty selection writes a
	 * length of 0, and on failure the method logs and returns whatever was written so far.
	 */
	public final String getSelectedGloboNoteText() {
		
		StringWriter writer = new StringWriter();
	    try {
	    	((GNoteEditorKit)getEditorKit()).writeRange(writer, (NoteDocument)getDocument(), getSelectionStart(), getSelectionEnd() - getSelectionStart());
    	} catch (IOException ioe) {
    		logger.warn("Failed to get selected text in GloboNote format", ioe);
    	}
		return writer.toString();
	}
    
}
