/*
 * Shows a live Swing preview of how a note will look: a background panel in a GridBagLayout
 * holding a header row (icon panel plus title label), a one-pixel border-line row and a read-only
 * text pane for the body. Every setter first writes into a private working NotePreference, then
 * pushes the value into the components through small updateX helpers, and update(pref) applies a
 * whole preference in one pass. Components are created lazily by the getX methods, and the
 * constructor builds the whole tree first, so setters that use prevTitleLbl or prevIconPanel
 * directly find them already created. Mouse presses on the title or the body are passed to an
 * optional PreviewListener tagged "title" or "body".
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.ui.CustomBgPanel;
import org.bridemex.globonote.core.ui.CustomBgPanel.BackgroundType;
import org.bridemex.globonote.core.ui.NoteShell;
import org.bridemex.globonote.editor.GNDocument;
import org.bridemex.globonote.impl.editor.GNTextPaneImpl;
import org.bridemex.globonote.util.GNFormatter;

/**
 * Preview panel of a note
 */
class NotePreviewPanel {

    //The initial partial state of this instance
    private String title;
    /**
     * Captured once in the constructor, so the title always shows the date the preview was built,
     * not the note's real creation date.
     */
    private String dateStr;

    //Panel containing all other components
    private CustomBgPanel previewPanel = null;
    private JPanel prevIconPanel = null;
    private JLabel prevTitleLbl = null;
    private JPanel prevBorderLine = null;
    private CustomBgPanel headerPanel = null;
    private PreviewListener prevLis = null;
    private JLabel lockLbl = null;

    /**
     * Working copy edited by every setter and read back by every getter; it is also handed to the
     * text pane, whose updateProperties calls style the body.
     */
    private NotePreference prevPreference = new NotePreference();

    private GNTextPaneImpl prevContent;


    //Constructor
    public NotePreviewPanel(NotePreference pref) {
        // Builds the components only; the preference is not applied until update is called.
        this(pref, false);
    }

    public NotePreviewPanel(NotePreference pref, boolean update) {
        // Formatted from the current time.
        dateStr = GNFormatter.getFormattedDate(new java.util.Date());
        // Must come before update, because the setters write straight into prevTitleLbl and the
        // other components and would fail on null fields.
        getPreviewPanel();
        if (update)
            update(pref);
    }

    public void update(NotePreference pref) {
        setAlwaysOnTop(pref.isAlwaysOnTop());
        setShowDateCreated(pref.isDateCreatedVisible());
        setBodyAttributeSet(pref.getBodyAttributeSet());
        // The drawn border is shown only when the shell has no native window decoration and the
        // preference asks for a border.
        setBorderVisible(!NoteShell.isNativeDecorationVisible() && pref.isBorderVisible());
        setBorderColor(pref.getBorderColor());
        setTitleAttributeSet(pref.getTitleAttributeSet());
        setTitleBarVisible(pref.isTitleBarVisible());
        
        // set preferences for custom background      
        setBodyBGType(BackgroundType.valueOf(pref.getExtraPreferenceInString("Note.bodyBackgroundType", BackgroundType.Plain.name())));
        setTitleBGType(BackgroundType.valueOf(pref.getExtraPreferenceInString("Note.titleBackgroundType", BackgroundType.Plain.name())));
        // Runs after the type setters on purpose: setting a Plain type clears the working copy's
        // second colour, and this line then copies the second colour back from pref, which would
        // be lost if the order were reversed.
        setBodyBG2(pref.getExtraPreferenceInColor("Note.bodyBgColor2"));
        setTitleBG2(pref.getExtraPreferenceInColor("Note.titleBgColor2"));
    }

    //This method initializes the preview panel
    public CustomBgPanel getPreviewPanel() {
        // Built only on the first call; later calls return the same panel.
        if (previewPanel == null) {

            // Body text pane: row 2, fills both ways and takes all extra width and height.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.weighty = 1.0D;
            gridBagConstraints.fill = GridBagConstraints.BOTH;

            // Header: row 0, stretches only horizontally.
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.weightx = 1d;
            gridBagConstraints3.insets = new Insets(0, 0, 0, 0);
            gridBagConstraints3.gridy = 0;

            // Border line: row 1, no weight, so it stays at its 1x1 preferred size as a thin
            // separator between header and body.
            GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
            gridBagConstraints18.gridx = 0;
            gridBagConstraints18.fill = GridBagConstraints.BOTH;
            gridBagConstraints18.gridwidth = 2;
            gridBagConstraints18.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints18.weightx = 0D;
            gridBagConstraints18.weighty = 0D;
            gridBagConstraints18.gridy = 1;

            // The title label is created here because getHeaderPanel, called below, adds
            // prevTitleLbl and expects it to exist.
            prevTitleLbl = new JLabel();
            prevTitleLbl.setText("JLabel");
            // A preferred width of 0 stops a long title from widening the layout; the height is
            // fixed at 18 pixels.
            prevTitleLbl.setPreferredSize(new Dimension(0, 18));
            prevTitleLbl.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(java.awt.event.MouseEvent e) {
                    if (prevLis != null)
                        prevLis.mouseSelected("title", e);
                }
            });

            previewPanel = new CustomBgPanel();
            previewPanel.setLayout(new GridBagLayout());
            previewPanel.setSize(new Dimension(268, 116));
            previewPanel.add(getPrevBorderLine(), gridBagConstraints18);
            // Creating the header here also creates the icon panel, which setGroupIconVisible
            // relies on.
            previewPanel.add(getHeaderPanel(), gridBagConstraints3);
            previewPanel.add(getPrevContent(), gridBagConstraints);

        }
        return previewPanel;
    }

    //This method initializes the icon panel
    private JPanel getPrevIconPanel() {
        if (prevIconPanel == null) {
            prevIconPanel = new JPanel();
            // prevIconPanel is already assigned at this point, so this getter call returns the new
            // panel instead of recursing.
            prevIconPanel.setLayout(new BoxLayout(getPrevIconPanel(), BoxLayout.X_AXIS));
            prevIconPanel.setOpaque(false);

        }
        return prevIconPanel;
    }

    //This method initializes the border line panel

    private JPanel getPrevBorderLine() {
        if (prevBorderLine == null) {
            prevBorderLine = new JPanel();
            prevBorderLine.setLayout(new GridBagLayout());
            prevBorderLine.setPreferredSize(new Dimension(1, 1));
        }
        return prevBorderLine;
    }

    public void setAlwaysOnTop(boolean onTop) {
        // No-op when unchanged; otherwise the border is redrawn because its width and colour
        // depend on the always-on-top flag.
        if (prevPreference.isAlwaysOnTop() == onTop)
            return;
        prevPreference.setAlwaysOnTop(onTop);
        setBorderVisible(prevPreference.isBorderVisible());
    }

    /**
     * Set note Title in string
     */
    public void setTitle(String title) {
        // A null title throws NullPointerException from trim.
        this.title = title.trim();
        prevTitleLbl.setText(getTitleString());

    }

    public Color getTitleFG() {
        return prevPreference.getTitleFGColor();
    }

    public Color getTitleBG() {
        return prevPreference.getTitleBGColor();
    }

    public Font getTitleFont() {
        return prevPreference.getTitleFont();
    }


    public void setBodyFG(Color color) {
        prevPreference.setBodyFGColor(color);
        // Body styling comes from the text pane re-reading the preference, not from setting a
        // colour on it here.
        updateBodyFG();
    }

    public Color getBodyFG() {
        return prevPreference.getBodyFGColor();
    }


    public void setBodyBG(Color color) {
        prevPreference.setBodyBGColor(color);
        updateBodyBG();
    }

    public Color getBodyBG() {
        return prevPreference.getBodyBGColor();
    }


    public Font getBodyFont() {
        return prevPreference.getBodyFont();
    }


    /**
     * Set visibility of group icon
     */
    public void setGroupIconVisible(boolean visible) {
        // Uses the field directly; it is non-null because the constructor builds the header, which
        // creates the icon panel.
        prevIconPanel.setVisible(visible);
    }

    public void setBorderColor(Color color) {
        prevPreference.setBorderColor(color);

        // The border is redrawn only when it is visible and not always-on-top, since the
        // always-on-top border ignores the custom colour.
        if (prevPreference.isBorderVisible() && !prevPreference.isAlwaysOnTop())
            setBorderVisible(prevPreference.isBorderVisible());
    }

    public Color getBorderColor() {
        return prevPreference.getBorderColor();
    }

    public void setShowDateCreated(boolean showDate) {
        prevPreference.setDateCreatedVisible(showDate);
        prevTitleLbl.setText(getTitleString());
    }

    /**
     * The lock icon goes in at index 0, so it sits left of any other icons; Container.remove
     * ignores a lock label that was never added.
     */
    public void setLocked(boolean locked) {
        if (locked)
            getPrevIconPanel().add(getLockLbl(), 0);
        else
            getPrevIconPanel().remove(getLockLbl());

        // Lays out the header again so the added or removed icon shows at once.
        getHeaderPanel().validate();
    }

    //Generate Title String according to the states.
    private String getTitleString() {
        StringBuffer buff = new StringBuffer();

        int titleLen = 0;

        if (title != null) {
            buff.append(title);
            titleLen = title.length();
        }

        if (prevPreference.isDateCreatedVisible()) {
            if (titleLen > 0)
                buff.append(" - ");
            buff.append(dateStr);
        }

        // Keeps the label text from ever being empty.
        if (buff.length() == 0)
            buff.append(" ");

        return buff.toString();
    }


    //This method initializes the header panel

    private CustomBgPanel getHeaderPanel() {
        if (headerPanel == null) {
            // Title label: grows to take the spare width, with a 3-pixel left gap after the icons.
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridx = GridBagConstraints.RELATIVE;
            gridBagConstraints2.gridy = GridBagConstraints.RELATIVE;
            gridBagConstraints2.weightx = 1.0D;
            gridBagConstraints2.insets = new Insets(0, 3, 0, 0);
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;

            // Icon panel: no weight, so it keeps its natural width at the left of the header.
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.gridy = GridBagConstraints.RELATIVE;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.gridx = GridBagConstraints.RELATIVE;
            headerPanel = new CustomBgPanel();
            headerPanel.setLayout(new GridBagLayout());
            headerPanel.add(getPrevIconPanel(), gridBagConstraints1);
            headerPanel.add(prevTitleLbl, gridBagConstraints2);
        }
        return headerPanel;
    }

    private GNTextPaneImpl getPrevContent() {
        if (prevContent == null) {
            prevContent = new GNTextPaneImpl();
            prevContent.setEditable(false);
            prevContent.setPreference(prevPreference);
            // Transparent, so the body colour set on previewPanel in updateBodyBG shows through
            // behind the text.
            prevContent.setOpaque(false);
            // Placeholder text; updateBodyFont replaces it with a description of the body font.
            prevContent.setText("A quick brown fox jumps over a lazy dog");
            prevContent.addMouseListener(
                    new java.awt.event.MouseAdapter() {
                        public void mousePressed(java.awt.event.MouseEvent e) {
                            if (prevLis != null)
                                prevLis.mouseSelected("body", e);
                        }
                    }
            );
        }
        return prevContent;
    }

    void setPreviewListener(PreviewListener lis) {
        prevLis = lis;
    }

    /**
     * Also used by setAlwaysOnTop and setBorderColor to redraw the border after related state
     * changes.
     */
    void setBorderVisible(boolean visible) {
        prevPreference.setBorderVisible(visible);

        // The inner border line is shown only together with the title bar, since it separates
        // header from body.
        getPrevBorderLine().setVisible(visible && getHeaderPanel().isVisible());

        if (!visible)
            getPreviewPanel().setBorder(null);
        else {
            if (prevPreference.isAlwaysOnTop()) {//Just use default color.
                // Always-on-top uses a fixed colour and a 2-pixel line, whatever border colour is
                // stored.
                getPreviewPanel().setBorder(BorderFactory.createLineBorder(NoteShell.AOT_BORDER_COLOR, 2));
                getPrevBorderLine().setBackground(NoteShell.AOT_BORDER_COLOR);
            } else {
                // Falls back to the always-on-top colour when no border colour is stored, drawn 1
                // pixel wide.
                Color useColor = (prevPreference.getBorderColor() != null) ?
                        prevPreference.getBorderColor() : NoteShell.AOT_BORDER_COLOR;
                getPreviewPanel().setBorder(BorderFactory.createLineBorder(useColor, 1));
                getPrevBorderLine().setBackground(useColor);
            }
        }
    }

    public void setTitleBarVisible(boolean b) {
        getHeaderPanel().setVisible(b);
        // Hides the separator with the title bar and shows it again only if the border is visible.
        getPrevBorderLine().setVisible(b && prevPreference.isBorderVisible());
    }

    private JLabel getLockLbl() {
        if (lockLbl == null) {
            lockLbl = new JLabel();
            lockLbl.setIcon(NoteResources.getLockImageIcon());
        }
        return lockLbl;
    }

    public MutableAttributeSet getBodyAttributeSet() {
        return prevPreference.getBodyAttributeSet();
    }

    public void setBodyAttributeSet(MutableAttributeSet bodyAttributeSet) {
        prevPreference.setBodyAttributeSet(bodyAttributeSet);
        // StyleConstants.getForeground returns black when the set has no foreground attribute, so
        // a set without one also resets the body foreground to black.
        if (StyleConstants.getForeground(bodyAttributeSet).equals(Color.BLACK))
            prevPreference.setBodyFGColor(Color.BLACK);

        // Font first, since it rewrites the document text; background and foreground then restyle
        // that new text.
        updateBodyFont();
        updateBodyBG();
        updateBodyFG();
    }

    public MutableAttributeSet getTitleAttributeSet() {
        return prevPreference.getTitleAttributeSet();
    }

    public void setTitleAttributeSet(MutableAttributeSet titleAttributeSet) {
        prevPreference.setTitleAttributeSet(titleAttributeSet);

        // Same black-foreground rule as the body attribute set, applied to the title colour.
        if (StyleConstants.getForeground(titleAttributeSet).equals(Color.BLACK))
            prevPreference.setTitleFGColor(Color.BLACK);

        updateTitleFont();
        updateTitleBG();
        updateTitleFG();
    }


    private void updateTitleFont() {
        prevTitleLbl.setFont(prevPreference.getTitleFont());
    }

    private void updateTitleBG() {
        final Color color = prevPreference.getTitleBGColor();
        getHeaderPanel().setBackground(color);
        // The second colour comes from the extra preferences and is handed to the header panel as
        // its second background colour.
        Color color2 = prevPreference.getExtraPreferenceInColor("Note.titleBgColor2");
        getHeaderPanel().setBackground2(color2);
    }

    private void updateTitleFG() {
        final Color color = prevPreference.getTitleFGColor();
        prevTitleLbl.setForeground(color);
        // Keeps the icon panel's foreground in step with the title text colour.
        getPrevIconPanel().setForeground(color);
    }

    private void updateBodyFont() {
        Font font = prevPreference.getBodyFont();
        GNDocument doc = getPrevContent().getGNDocument();

        try {
            // Clears the whole document and writes the font description, so the preview text names
            // the font it is shown in.
            doc.remove(0, doc.getLength());
            doc.insertString(0, GNFormatter.getFontDescription(font), null);
        } catch (BadLocationException e) {
            // A BadLocationException is only logged at debug level; updateProperties below still
            // runs.
            Logger.getLogger(NotePreviewPanel.class).debug(null, e);
        }
        getPrevContent().updateProperties();
    }

    private void updateBodyBG() {
        Color color = prevPreference.getBodyBGColor();
        getPrevContent().updateProperties();

        // Painted on the outer panel; the transparent text pane lets it show through.
        getPreviewPanel().setBackground(color);
    }

    private void updateBodyFG() {
        getPrevContent().updateProperties();
    }

    public void setTitleBG(Color color) {
        prevPreference.setTitleBGColor(color);
        updateTitleBG();
    }

    public void setTitleFG(Color color) {
        prevPreference.setTitleFGColor(color);
        updateTitleFG();
    }

    public BackgroundType getTitleBGType() {
        // Reads the stored name with no default, unlike update, which falls back to Plain.
        return BackgroundType.valueOf(
                prevPreference.getExtraPreferenceInString("Note.titleBackgroundType"));
    }

    public BackgroundType getBodyBGType() {
        return BackgroundType.valueOf(
                prevPreference.getExtraPreferenceInString("Note.bodyBackgroundType"));
    }

    public void setBodyBGType(BackgroundType bodyBGType) {
        if (bodyBGType == null) {
            // Null is rejected up front so nothing is stored when the type is missing.
            throw new NullPointerException("Body background type cannot be null.");
        }
        
        prevPreference.setExtraPreference("Note.bodyBackgroundType", bodyBGType.name());
        // A Plain background uses no second colour, so the stored one is cleared.
        if (bodyBGType == BackgroundType.Plain) {
            setBodyBG2(null);
        }
        this.getPreviewPanel().setBackgroundType(bodyBGType);
    }
    
    public void setTitleBGType(BackgroundType titleBGType) {
        if (titleBGType == null) {
            throw new NullPointerException("Title background type cannot be null.");
        }
        
        prevPreference.setExtraPreference("Note.titleBackgroundType", titleBGType.name());
        if (titleBGType == BackgroundType.Plain) {
            setTitleBG2(null);
        }
        this.getHeaderPanel().setBackgroundType(titleBGType);
    }
    
    public void setTitleBG2(Color c2) {
        if (c2 == null) {
            // Null is stored as the text "null"; updateTitleBG then reads the value back from the
            // preference rather than using c2 directly.
            prevPreference.setExtraPreference("Note.titleBgColor2", "null");
        } else {
            prevPreference.setExtraPreference("Note.titleBgColor2", c2);            
        }
        updateTitleBG();
    }
    
    public Color getTitleBG2() {
        return prevPreference.getExtraPreferenceInColor("Note.titleBgColor2");
    } 
    
    public Color getBodyBG2() {
        return prevPreference.getExtraPreferenceInColor("Note.bodyBgColor2");
    }     
    
    public void setBodyBG2(Color bodyBG2) {
        if (bodyBG2 == null) {
            prevPreference.setExtraPreference("Note.bodyBgColor2", "null");            
        } else {
            prevPreference.setExtraPreference("Note.bodyBgColor2", bodyBG2);            
        }        
        // Unlike the title path, the argument is passed straight to the panel, so null reaches it
        // as is.
        this.getPreviewPanel().setBackground2(bodyBG2);
    }       
    
    //Interface of all preview panel notify listener

    interface PreviewListener {
        /**
         * part is "title" for presses on the title label and "body" for presses on the text pane;
         * e is the original mouse event.
         */
        void mouseSelected(String part, java.awt.event.MouseEvent e);
    }

}
