package org.bridemex.globonote.impl.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.dao.PreferenceProfile;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.core.ui.NoteShell;
import org.bridemex.globonote.editor.GNTextPane;
import org.bridemex.globonote.search.FindReplace;
import org.bridemex.globonote.search.FindReplaceOption;
import org.bridemex.globonote.search.IFindReplaceHandler;
import org.bridemex.globonote.util.WindowUtilities;

/**
 * Enhanced editor for note window with Globo Note document specific features
 */
@SuppressWarnings("serial")
public class GNTextPaneImpl extends GNTextPane implements IFindReplaceHandler {

    /**
     * Temporarily turns off always-on-top of the owning note window while printing,
     * so that the print dialog is not hidden behind it.
     */
    @Override
    public boolean print() throws PrinterException {
        NoteShell shell = WindowUtilities.getNoteShell(this);
        boolean oldValue = shell.isAlwaysOnTop();
        shell.setAlwaysOnTop(false);
        try {
            return super.print();
        } finally {
            shell.setAlwaysOnTop(oldValue);
        }
    }
    
    private static Logger logger = Logger.getLogger(GNTextPaneImpl.class); 

    /** Preference used for this document - font and color */
    private NotePreference pref;
	
    /** Find and replace object */
    private FindReplace finder;

    /** Previous search text */
    private String prevFind = null;

    private FindReplaceOption prevFindOptions = null;

    /**
     * Shared event passed to the find action by the find hotkeys.
     */
    private final ActionEvent event = new ActionEvent(this, 0, ""); //$NON-NLS-1$

    private int caretMarkedPosition = 0;

	
	/**
	 * CTOR
	 */
	public GNTextPaneImpl () {
		this(null);
	}

	/**
	 * @param pref Preference
	 */
    public GNTextPaneImpl(NotePreference pref) {
		// Blink rate is in milliseconds.
		getCaret().setBlinkRate(650);
    	
        finder = new FindReplace();
        finder.setEditor(this);

        setPreference(pref);
    }

    /**
     * Set the preference for this editor (note)
     * @param pref Preference
     */
    public void setPreference(NotePreference pref) {
        this.pref = pref;
    }

    /**
     * Update the documnet properties based on underlying Preferene
     * @see java.awt.Component#setBackground(java.awt.Color)
     * @see java.awt.Component#setForeground(java.awt.Color)
     * @see javax.swing.text.JTextComponent#setFont(java.awt.Font)
     */
    public void updateProperties(boolean reformatDoc) {
		Color newFg = pref.getBodyFGColor();

    	setFont(pref.getBodyFont());
    	
		setForeground(newFg);
    	setBackground(pref.getBodyBGColor());
    }

    public void updateProperties() {
        updateProperties(true);
    }

    /**
	 * When a preference key is found corresponding to a profile, the profile is immediately
	 * applied to the note that owns this keystroke and the canvas is refreshed. 
     */
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Only keystrokes reaching the focused pane are checked, and preference profile keys win
        // over the find hotkeys. F3 and Ctrl+G search forward, and the Shift variants search
        // backward; returning true consumes the key.
        if (condition == JComponent.WHEN_FOCUSED) {
            PreferenceProfile profile = NoteResources.getPPKeyManager().getPreferenceProfile(ks);
            if (profile != null) {
                if (logger.isTraceEnabled())
                    logger.trace("Recieved keystroke for preference profile: " + ks); //$NON-NLS-1$
                
                AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
                profile.applyToNote(anw.updatedNote());
                anw.updateProperties("all", null, true); //$NON-NLS-1$
                return true;
            } else if (KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0).equals(ks) || 
                    KeyStroke.getKeyStroke(KeyEvent.VK_G,
                            KeyEvent.CTRL_DOWN_MASK).equals(ks)) {
                hotkeyFindAction(event, false); 
                return true;
            } else if (KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK).equals(ks) ||
                    KeyStroke.getKeyStroke(KeyEvent.VK_G,
                    KeyEvent.CTRL_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK).equals(ks)) {
                hotkeyFindAction(event, true); 
                return true;
            }
        }
        
        return super.processKeyBinding(ks, e, condition, pressed);
    }

	/**
	 * Check and preform the find
     * 
	 * @param word
	 * @param options
	 * @return First position of string found , -1 when it is not found, -3 when
	 * invalid input
	 */
	public int find(String word, FindReplaceOption options) {
        int start;

        // A successful find leaves the mark at the match start and the dot at its end. Repeat
        // searches skip the current match: forward from the dot, backward from the mark.
        // Incremental searches start at the match itself, so with a match at 10 of length 3 a
        // forward search resumes at 10 rather than 13, and a longer word can still match in place.
        if (options.isFromStart()) {
            if (options.isReverse()) {
	            start = getDocument().getLength();
	        } else {
	            start = 0;
	        }
		} else if (options.isIncremental()) {
			if (options.isReverse()) {
                start = getCaret().getDot();
            } else {
                start = getCaret().getMark();
            }
		} else {
            if (options.isReverse()) {
                start = getCaret().getMark();
            } else {
	            start = getCaret().getDot();
        }
        }
		
        // An empty word only collapses the caret to the start and leaves the previous search
        // unchanged.
        if (word.length() == 0) {
            getCaret().setDot(start);
            return -3;
        }

        finder.setMatchCase(options.isMatchCase());
        finder.setWholeWord(options.isWholeWord());

        int foundIndex = finder.find(word, start, options.isReverse());

        if (foundIndex > -1) {
            getCaret().setDot(foundIndex);
            getCaret().moveDot(foundIndex + word.length());
            getCaret().setSelectionVisible(true);
        } else {
            getCaret().setDot(start);
        }
        
        //Even though searching text is not found, if both search text and options for search are
        //different from the ones used for searching until now, it should be updated.
        prevFind = word;
        prevFindOptions = options;

		return foundIndex;
	}

	/**
     * Check and perform the replace
     * 
	 * @param find
	 * @param replace
	 * @param options
	 * 
	 * @return 0 when replacement was done, -1 when search word is not found, -4
	 * when document is not editable 
	 */
	public int replace(String find, String replace, FindReplaceOption options) {
		String selected = getSelectedText();
        
		if(!isEditable()) {
			return -4;
		}

		// Replacing only happens over a selection equal to the search word, ignoring case unless
		// match case is set, so a find must select it first.
		if ((selected == null)
				|| (options.isMatchCase() ? !selected.equals(find) : !selected
						.toLowerCase().equals(find.toLowerCase()))) { 
			return -1; // When 'find' and 'selected' doesn't match
		}

		// The selection start is the match start, so find.length() characters from there are
		// replaced.
		finder.replace(replace, getSelectionStart(), find.length());

		return 0;
	}

    /**
     * Find the next string
     * @return -1 when it is not found, -2 when initial find is not performed, 
     * more than 0 when found
     */

    public int findNext() {
        if (prevFind != null && prevFindOptions != null) {
            int index = -1;

            // These flags are changed on the options object kept from the last find, so they
            // persist into later searches.
            prevFindOptions.setIncremental(false);
            prevFindOptions.setFromStart(false);

            index = find(prevFind, prevFindOptions);

            // On a miss the search wraps to the document start, or to the end when reverse. The
            // caret is marked first so it can be put back if the wrapped search also misses.
            if (index < 0) {
                //Find from start-point when find till end-point is failed. 

                markCaretPosition();

                prevFindOptions.setFromStart(true);
                index = find(prevFind, prevFindOptions);

                if (index < 0) {
                    //If it is not found from start-point, then go back to initial
                    //position 
                    goToMarkedPosition();
                }
            }            

            return index;
        } else {
            return -2;
        }
    }

    /**
     * Replace all searched text by replaced text 
     * @param find
     * @param replace
     * @param option
     * @return -4: document is not editable, otherwise the result of the finder's replace
     */
    public int replaceAll(String find, String replace,
            FindReplaceOption option) {
        if (!isEditable()) {
            return -4;
        }

        finder.setMatchCase(option.isMatchCase());
        finder.setWholeWord(option.isWholeWord());

        return finder.replaceAll(find, replace);
    }
	
    /**
     * Go back go position where it was marked.
     */
    public void goToMarkedPosition() {
        getCaret().setDot(caretMarkedPosition);
    }

    /**
     * Mark current caret position
     */
    public void markCaretPosition() {
        if ( prevFindOptions != null && prevFindOptions.isReverse()) 
            caretMarkedPosition = getCaret().getDot();
        else
            caretMarkedPosition = getCaret().getMark(); 
    }
    
    private void hotkeyFindAction(ActionEvent e, boolean reverse) {
        if (prevFindOptions != null && prevFind != null) {
            // The direction is overridden only for this search and then restored, so the stored
            // options keep their own direction.
            boolean oReverse = prevFindOptions.isReverse();
            prevFindOptions.setReverse(reverse);

            findNext();

            prevFindOptions.setReverse(oReverse);
        }
        else {
            // Without a previous search the hotkey opens the find and replace action instead.
            Action findAction = sharedActionMap.get("findReplace"); //$NON-NLS-1$
            if (findAction != null) {
                findAction.actionPerformed(e);
            }
        }            
    }
}
