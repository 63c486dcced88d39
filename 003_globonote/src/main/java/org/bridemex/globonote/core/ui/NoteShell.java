/*
 * Builds a modeless, by default undecorated dialog that frames one note: a header row of icon
 * labels and a title sits above a body pane holding the note component, both in a GridBagLayout.
 * The panes' paintBorder methods draw the borders and the header's separator line through a static
 * AbstractNoteShellShape shared by every shell. Colour and width follow the highlight,
 * always-on-top and border-visible state. A window focus listener highlights the shell on focus
 * and can roll it up to its minimum height when focus is lost. While rolled up,
 * originalShellHeight holds the full height and also serves as the rolled-up flag.
 */
package org.bridemex.globonote.core.ui;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.bridemex.globonote.impl.core.ui.DefaultNoteShellShape;
import org.bridemex.globonote.util.MoveWindowSupport;
import org.bridemex.globonote.util.ResizeWindowSupport;

public class NoteShell extends JDialog implements INoteShellController {

    public static final short AOT_BORDER_SIZE = 2;
    /**
     * Public, mutable and static: changing these sizes or colours affects the next repaint of
     * every shell.
     */
    public static short FOCUS_BORDER_SIZE = 1;
    public static Color AOT_BORDER_COLOR = Color.RED;
    public static Color FOCUS_BORDER_COLOR = Color.BLUE;
    public static final short TITLE_HEIGHT = 18;
    /**
     * Fixes the undecorated state only when a shell is built, but setResizable, setShellRollUp and
     * setBody read it on every call.
     */
    private static boolean nativeDecorationVisible = false;
    private static boolean highlightNoteWhenFocus = true;
    /**
     * Used for borders only when the shell is neither highlighted nor always on top.
     */
    private Color borderColor = AOT_BORDER_COLOR;
    /**
     * Painting reads the current value each time, but init registers the value current at
     * construction as the component listener.
     */
    private static AbstractNoteShellShape shellAppearance = new DefaultNoteShellShape();
    private boolean borderVisible;
    private String dateStr;
    private String titleStr;
    private boolean showDateCreated;
    private HeaderPane headerPane;
    private BodyPane bodyPane;
    private boolean rollUpWhenLoseFocus = false;
    private RolloverSupport rolloverSupport;
    /**
     * -1 means not rolled up; any other value is the height to restore.
     */
    private int originalShellHeight = -1;
    private boolean highlighted = false;
    private boolean resizable = false;
    private boolean ignoreRollupRequest = false;
    private boolean ignoreHighlightRequest = false;
    private final AbstractNoteWindow noteWindow;

    public NoteShell(Frame owner, AbstractNoteWindow nw) {
        super(owner, Dialog.ModalityType.MODELESS);
        noteWindow = nw;
        init();
    }

    public NoteShell(AbstractNoteWindow nw) {
        // Each call creates a new hidden JFrame to act as the owner.
        this(new JFrame(), nw);
    }

    private void init() {
        setLayout(new GridBagLayout());
        // Header and body must exist before initWindowDecoration, which attaches move support to
        // the header's title and icon panel.
        initTitle();
        initBody();
        addComponentListener(shellAppearance);
        rolloverSupport = new RolloverSupport();
        addWindowFocusListener(rolloverSupport);
        initWindowDecoration();
    }

    public static void setNativeDecorationVisible(boolean visible) {
        nativeDecorationVisible = visible;
    }

    public static boolean isNativeDecorationVisible() {
        return nativeDecorationVisible;
    }

    public static void setHighlightNoteWhenFocus(boolean highlight) {
        highlightNoteWhenFocus = highlight;
    }

    public static boolean isHighlightNoteWhenFocus() {
        return highlightNoteWhenFocus;
    }

    public static void setShellShape(AbstractNoteShellShape shellShape) {
        shellAppearance = shellShape;
    }

    void initWindowDecoration() {
        // Dialog.setUndecorated is only allowed before the dialog is displayable, which still
        // holds during construction.
        setUndecorated(!nativeDecorationVisible);
        // Goes through the overridden setResizable: without native decoration this installs
        // ResizeWindowSupport instead of using the native frame.
        setResizable(true);

        //Make the shell movable via mouse by dragging the header
        MoveWindowSupport.addMoveSupport(headerPane.title);
        MoveWindowSupport.addMoveSupport(headerPane.iconPanel);

        if (nativeDecorationVisible) {
            setDefaultCloseOperation(
                    WindowConstants.DO_NOTHING_ON_CLOSE);
        }
    }

    private void initTitle() {
        headerPane = new HeaderPane();

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0d;
        constraints.gridx = 0;
        constraints.gridy = 0;

        add(headerPane, constraints);
    }

    private void initBody() {
        bodyPane = new BodyPane();

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0d;
        constraints.weighty = 1.0d;
        constraints.gridx = 0;
        constraints.gridy = 1;

        add(bodyPane, constraints);
    }
    
    private String getFormattedTitle() {
        StringBuffer buff = new StringBuffer();
        int titleLen = 0;
        if (titleStr != null) {
            buff.append(titleStr);
            titleLen = titleStr.length();
        }
        if (isDateCreatedVisible()) {
            if (titleLen > 0) {
                buff.append(" - ");
            }
            buff.append(dateStr);
        }
        return buff.toString();
    }

    public void setShellTitle(String title) {
        titleStr = title;
        String displayTitle = getFormattedTitle();
        headerPane.title.setText(displayTitle);
        // Removes the HTML view that the label UI stores under this key after setText, so a title
        // starting with <html> is drawn as plain text.
        headerPane.title.putClientProperty("html", null);
        super.setTitle(displayTitle);
        
    }

    public void setTitleToolTip(String toolTip) {
        headerPane.title.setToolTipText(toolTip);
    }

    public void setBorderColor(Color color) {
        borderColor = color;
        // Re-applies the current visibility only to repaint both panes in the new colour.
        setBorderVisible(borderVisible);
    }

    public void setRollUpWhenLoseFocus(boolean rollUp) {
        rollUpWhenLoseFocus = rollUp;
    }

    public String getShellTitle() {
        return titleStr;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setTitleBG(Color color) {
        headerPane.setBackground(color);
    }
    
    public void setTitleBG2(Color color) {
        headerPane.setBackground2(color);
    }
    
    public void setTitleBGType(CustomBgPanel.BackgroundType type) {
        headerPane.setBackgroundType(type);
    }

    public void setTitleFG(Color color) {
        headerPane.title.setForeground(color);
    }

    public void setTitleFont(Font font) {
        headerPane.title.setFont(font);
    }

    public boolean isRollUpWhenLoseFocus() {
        return rollUpWhenLoseFocus;
    }
    
    public boolean isDateCreatedVisible() {
        return showDateCreated;
    }
    
    public void setDateCreatedVisible(boolean b) {
        // An unchanged flag skips rebuilding the title.
        if ( showDateCreated == b) return;
        showDateCreated = b;
        
        String displayTitle = getFormattedTitle();
        headerPane.title.setText(displayTitle);
        headerPane.title.putClientProperty("html", null);
        super.setTitle(displayTitle);
    }

    public void setDateCreated(String dateFormat) {
        dateStr = dateFormat;
        String displayTitle = getFormattedTitle();
        headerPane.title.setText(displayTitle);
        headerPane.title.putClientProperty("html", null);
        super.setTitle(displayTitle);
    }

    public void setShellAlwaysOnTop(boolean alwaysOnTop) {
        super.setAlwaysOnTop(alwaysOnTop);
        // The repaint is needed because the border colour and width depend on isAlwaysOnTop.
        setBorderVisible(borderVisible);
    }

    public void setTitleBarVisible(boolean visible) {
        headerPane.setVisible(visible);
    }

    public boolean isTitleBarVisible() {
        return headerPane.isVisible();
    }

    public void setBorderVisible(boolean visible) {
        borderVisible = visible;
        bodyPane.repaint();
        headerPane.repaint();
    }

    public void setBodyComponent(JComponent comp) {
        bodyPane.setBody(comp);
    }

    @Override
    public void dispose() {
        // Clearing the saved height makes a disposed shell report that it is not rolled up.
        originalShellHeight = -1;
        ResizeWindowSupport.removeResizeSupport(this);
        MoveWindowSupport.removeMoveSupport(headerPane.title);
        MoveWindowSupport.removeMoveSupport(headerPane.iconPanel);
        super.dispose();
    }

    public void addTitleIcon(JLabel iconLbl, int pos) {
        // A pos beyond the icon count is clamped: with two icons, pos 5 inserts at index 2, the
        // end.
        if (pos > headerPane.iconPanel.getComponentCount()) {
            pos = headerPane.iconPanel.getComponentCount();
        }
        headerPane.iconPanel.add(iconLbl, pos);
    }

    public void removeTitleIcon(JLabel iconLbl) {
        headerPane.iconPanel.remove(iconLbl);
    }

    public JLabel getTitleLabel() {
        return headerPane.title;
    }

    HeaderPane getHeaderPane() {
        return headerPane;
    }

    private class HeaderPane extends org.bridemex.globonote.core.ui.CustomBgPanel {

        JLabel title = null;
        JPanel iconPanel = null;

        public HeaderPane() {
            title = new JLabel();
            // A zero preferred width keeps long titles from widening the dialog, and the row gets
            // TITLE_HEIGHT pixels.
            title.setPreferredSize(new Dimension(0, TITLE_HEIGHT));

            setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 2, 1, 0);
            add(getIconPanel(), c);

            c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            // Only the title has horizontal weight, so the icon panel keeps its preferred width
            // and the title takes the rest.
            c.weightx = 1.0;
            c.insets = new Insets(2, 3, 1, 2);
            add(title, c);
        }

        private JPanel getIconPanel() {
            if (iconPanel == null) {
                iconPanel = new JPanel();
                iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
                iconPanel.setOpaque(false);
            }
            return iconPanel;
        }

        protected void paintBorder(Graphics g) {

            //Draw a line to seperate shell header with body
            if (highlighted || (borderVisible && (isAlwaysOnTop() || !isShellRolledUp()))) {
                g.setColor(highlighted ? FOCUS_BORDER_COLOR : (isAlwaysOnTop() ? AOT_BORDER_COLOR : getBorderColor()));
                g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
            }
            //Draw shell background border, this follows setBorderVisible();
            if (highlighted || (isAlwaysOnTop() && borderVisible)) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setColor(highlighted ? FOCUS_BORDER_COLOR : AOT_BORDER_COLOR);
                // Highlight wins over always-on-top: a highlighted always-on-top shell gets the
                // focus colour at FOCUS_BORDER_SIZE, not width 2.
                float width = highlighted ? FOCUS_BORDER_SIZE : AOT_BORDER_SIZE;
                shellAppearance.paintHeaderBorder(g2, this, width);

            } else if (borderVisible) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setColor(getBorderColor());
                shellAppearance.paintHeaderBorder(g2, this, 1);
            }
        }
    }

    private class BodyPane extends org.bridemex.globonote.core.ui.CustomBgPanel {

        BodyPane() {
            setLayout(new GridBagLayout());

        }

        public void setBody(JComponent comp) {
            // A 2-pixel inset leaves room for the drawn border when undecorated; with native
            // decoration the body fills the pane.
            int size = isNativeDecorationVisible() ? 0 : 2;
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.insets = new Insets(size, size, size, size);
            add(comp, c);
        }

        protected void paintBorder(Graphics g) {
            if (highlighted || (isAlwaysOnTop() && borderVisible)) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setColor(highlighted ? FOCUS_BORDER_COLOR : AOT_BORDER_COLOR);
                float width = highlighted ? FOCUS_BORDER_SIZE : AOT_BORDER_SIZE;
                // The last argument tells the shape whether the header is hidden.
                shellAppearance.paintBodyBorder(g2, this, width, !headerPane.isVisible());

            } else if (borderVisible) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setColor(getBorderColor());
                shellAppearance.paintBodyBorder(g2, this, 1, !headerPane.isVisible());
            }
        }
    }

    private class RolloverSupport implements WindowFocusListener {

        public void windowGainedFocus(WindowEvent e) {
            if (isHighlightNoteWhenFocus()) {
                setShellHighlight(true);
            }
            // With the title bar hidden, gaining focus unrolls the shell; with a header showing,
            // it stays rolled up on focus.
            if (!isTitleBarVisible()) {
                setShellRollUp(false);
            }
        }

        public void windowLostFocus(WindowEvent e) {
            // Clearing the highlight only when it is set avoids a needless repaint.
            if (highlighted) {
                setShellHighlight(false);
            }
            if (isRollUpWhenLoseFocus()) {
                setShellRollUp(true);
            }
        }
    }

    @Override
    public void setBackground(Color c) {
        super.setBackground(c);
        //Apparantly getContentPane is opaque, and needs to set background directly
        getContentPane().setBackground(c);
        // The body pane paints its own background over the content pane, so it needs the colour
        // too. JDialog's constructor already calls this, before the body pane exists.
        if (bodyPane != null) bodyPane.setBackground(c);
    }
    
    public void setBackground2(Color c) {
        // Only the body gets this colour; the header's second colour comes from setTitleBG2.
        bodyPane.setBackground2(c);
    }
    
    public void setBackgroundType(CustomBgPanel.BackgroundType type) {
        bodyPane.setBackgroundType(type);
    }

    public Rectangle getShellBounds() {
        // While rolled up, the height is replaced with the saved full height: a 300 x 200 shell
        // rolled to 300 x 40 still reports 200.
        Rectangle bounds = super.getBounds();
        if (isShellRolledUp()) {
            bounds.height = originalShellHeight;
        }
        return bounds;
    }

    public void setShellRollUp(boolean rollup) {
        if (isShellRolledUp() == rollup || ignoreRollupRequest) {
            return;
        }
        // Roll-up does nothing when native decoration is shown.
        if (isNativeDecorationVisible()) {
            return;
        }

        if (rollup) {
            // Resizing is switched off before shrinking, so the rolled shell cannot be dragged to
            // a new height.
            setResizable(false);
            int rollHeight = getMinimumSize().height;
            // Saving the height here also makes isShellRolledUp return true.
            originalShellHeight = getHeight();
            // Clamps a window top above y -18 down to -18: y -40 moves to -18, while y -10 or 50
            // stays.
            if (getY() < -18) {
                setLocation(getX(), -18);
            }
            setSize(getWidth(), rollHeight);
        } else if (isShellRolledUp()) {
            setResizable(true);
            // Restores the saved height, then resets it to -1 so the shell no longer counts as
            // rolled up.
            setSize(getWidth(), originalShellHeight); //Restore shell size
            originalShellHeight = -1;
        }
    }

    public boolean isShellRolledUp() {
        return originalShellHeight >= 0;
    }

    public void setShellHighlight(boolean highlight) {

        // While requests are ignored, focus changes through RolloverSupport leave the highlight as
        // it is.
        if (ignoreHighlightRequest) {
            return;
        }
        highlighted = highlight;
        // Both panes draw the highlight in paintBorder, so both must repaint.
        headerPane.repaint();
        bodyPane.repaint();
    }

    public void setResizable(boolean resizable) {
        // The field backs isResizable in both modes, because without native decoration super's
        // flag is not changed here.
        this.resizable = resizable;
        if (isNativeDecorationVisible()) {
            super.setResizable(resizable);
        } else {
            if (resizable) {
                ResizeWindowSupport.addResizeSupport(this);
            } else {
                ResizeWindowSupport.removeResizeSupport(this);
            }
        }
    }

    public boolean isResizable() {
        return resizable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setIgnoreRollUpRequest(boolean ignore) {
        ignoreRollupRequest = ignore;
    }

    public void setIgnoreHighlighRequest(boolean ignore) {
        ignoreHighlightRequest = ignore;
    }

    public AbstractNoteWindow getNoteWindow( ) { return noteWindow; }
}
