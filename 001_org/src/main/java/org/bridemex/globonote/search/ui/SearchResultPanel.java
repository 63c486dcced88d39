/*
 * Builds one reusable cell for the search result list. It has a grid with status icons and a bold
 * title on the first row, a three-row snippet under them, a group label below that, and a
 * thumbnail spanning all rows on the right. The constructor lays the children out once through
 * lazy getters and fixes the thumbnail request size from the view mode. showMatch then refills the
 * same widgets for each match, or blanks them when given null, and ends by calling
 * highlightMatches to mark title and content ranges. The highlight colour and painter are static,
 * so every panel shares them.
 */
package org.bridemex.globonote.search.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.AlarmScheduler;
import org.bridemex.globonote.core.swing.IconLoader;
import org.bridemex.globonote.core.swing.IconLoader.IconCallback;
import org.bridemex.globonote.core.swing.PainterLabel;
import org.bridemex.globonote.impl.core.decor.ThumbnailLoader.ListRepaintCallback;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.util.Formats;
import org.bridemex.globonote.util.ImageOptions;

/**
 * The panel that is displayed in the list of search results.
 * It displays the snippet text as JTextArea, the title label,
 * the group label and an optional thumbnail.
 */
public class SearchResultPanel extends JPanel {
    /**
     * The thumbnail view modes.
     */
    public static final class ViewMode {
        /**
         * Integer modes passed to the constructor and to showMatch; any value other than WIDE or
         * SQUARE takes the constructor's default sizing branch.
         */
        public static final int NORMAL = 1;
        public static final int WIDE = 2;
        public static final int SQUARE = 3;

        private static final int[] VALUES = {NORMAL, WIDE, SQUARE};

        /**
         * Returns a copy so callers cannot alter the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Shared by all panels; setHighlightColor replaces both this colour and the painter so they
     * stay in step.
     */
    private static Color highlightColor = Color.YELLOW;
    private static Highlighter.HighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(highlightColor);
    /**
     * Target thumbnail size handed to the icon loader, derived only from the panel's preferred
     * height in the constructor.
     */
    private Dimension baseSize;

    private SnippetTextArea snippetArea;
    private JLabel groupLabel;
    private JLabel passwordIcon;
    private JLabel lockIcon;
    private JLabel alarmIcon;
    /**
     * The components recoloured by setColors: the panel itself and the group label, but not the
     * snippet or title.
     */
    private final List<Component> components;
    private PainterLabel titleLabel;
    private JLabel thumbnailLabel;
    private JPanel iconPanel;
    /**
     * Callback built around the owning list and passed to every loadIcon call.
     */
    private final IconCallback<Integer> callback;
    private final IconLoader iconLoader;

    public SearchResultPanel(JList list, IconLoader iconLoader, int mode) {
        super();

        callback = new ListRepaintCallback(list);
        this.iconLoader = iconLoader;
        components = new LinkedList<Component>();

        this.setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0, new Color(128, 128, 128)),
                new EmptyBorder(2, 4, 2, 0)));
        this.setOpaque(true);
        GridBagLayout gridBagLayout = new GridBagLayout();
        // All weights start at zero; only the title and snippet constraints set their own weights,
        // so they alone absorb extra space.
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
        gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0};
        this.setLayout(gridBagLayout);

        GridBagConstraints gbc_iconPanel = new GridBagConstraints();
        gbc_iconPanel.insets = new Insets(2, 0, 0, 0);
        gbc_iconPanel.anchor = GridBagConstraints.WEST;
        gbc_iconPanel.gridx = 0;
        gbc_iconPanel.gridy = 0;
        // Column 0 of the top row holds the icons; the title fills column 1 and takes the
        // horizontal slack through weightx 1.
        this.add(getIconPanel(), gbc_iconPanel);

        GridBagConstraints gbc_titleLabel = new GridBagConstraints();
        gbc_titleLabel.insets = new Insets(2, 0, 0, 4);
        gbc_titleLabel.weightx = 1.0;
        gbc_titleLabel.fill = GridBagConstraints.BOTH;
        gbc_titleLabel.anchor = GridBagConstraints.SOUTHWEST;
        gbc_titleLabel.gridx = 1;
        gbc_titleLabel.gridy = 0;
        this.add(getTitleLabel(), gbc_titleLabel);

        GridBagConstraints gbc_thumbnailLabel = new GridBagConstraints();
        // The thumbnail occupies column 2 across all three rows, to the right of the title,
        // snippet and group label.
        gbc_thumbnailLabel.gridheight = 3;
        gbc_thumbnailLabel.gridx = 2;
        gbc_thumbnailLabel.gridy = 0;

        this.add(getThumbnailLabel(), gbc_thumbnailLabel);

        GridBagConstraints gbc_snippetArea = new GridBagConstraints();
        gbc_snippetArea.insets = new Insets(1, 0, 0, 4);
        gbc_snippetArea.weighty = 1.0;
        gbc_snippetArea.weightx = 1.0;
        // The snippet spans columns 0 and 1, under both the icon panel and the title, and takes
        // the vertical slack through weighty 1.
        gbc_snippetArea.gridwidth = 2;
        gbc_snippetArea.fill = GridBagConstraints.HORIZONTAL;
        gbc_snippetArea.anchor = GridBagConstraints.NORTHWEST;
        gbc_snippetArea.gridx = 0;
        gbc_snippetArea.gridy = 1;

        this.add(getSnippetArea(), gbc_snippetArea);

        GridBagConstraints gbc_groupLabel = new GridBagConstraints();
        gbc_groupLabel.insets = new Insets(1, 0, 0, 4);
        gbc_groupLabel.fill = GridBagConstraints.BOTH;
        gbc_groupLabel.gridwidth = 2;
        gbc_groupLabel.anchor = GridBagConstraints.WEST;
        gbc_groupLabel.gridx = 0;
        gbc_groupLabel.gridy = 2;
        this.add(getGroupLabel(), gbc_groupLabel);

        // Only these two get the list colours; the snippet is coloured through setSnippetColor and
        // setSelectedSnippetColor.
        components.add(this);
        components.add(getGroupLabel());

        // The preferred size now reflects the laid-out children, but only its height is used. For
        // a height of 60, WIDE requests 102x60, SQUARE 60x60 and any other mode about 69x60;
        // Dimension.setSize rounds the double width up.
        baseSize = getPreferredSize();
        switch (mode) {
            case ViewMode.WIDE:
                baseSize.setSize(baseSize.height * 1.7, baseSize.height);
                break;
            case ViewMode.SQUARE:
                baseSize.setSize(baseSize.height, baseSize.height);
                break;
            default:
                baseSize.setSize(baseSize.height * 1.15, baseSize.height);
                break;
        }
    }

    /**
     * Set the highlight color to use in search results.
     * @param color the background color.
     */
    public static void setHighlightColor(Color color) {
        // A new painter is built because DefaultHighlightPainter keeps the colour it was
        // constructed with. Highlights added after this call use the new colour.
        SearchResultPanel.highlightColor = color;
        highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(highlightColor);
    }

    private SnippetTextArea getSnippetArea() {
        if (snippetArea == null) {
            snippetArea = new SnippetTextArea(3);
            // Zero preferred and minimum width let GridBag size the snippet from its column weight
            // instead of its text, while the height stays three rows.
            snippetArea.setPreferredSize(new Dimension(0, snippetArea.getPreferredSize().height));
            snippetArea.setMinimumSize(new Dimension(0, snippetArea.getPreferredSize().height));
        }
        return snippetArea;
    }

    private JLabel getGroupLabel() {
        if (groupLabel == null) {
            // Starts as a single space so the label measures one text line before the width is
            // zeroed; showMatch also resets it to a space rather than to an empty string.
            groupLabel = new JLabel(" ");
            groupLabel.setFont(groupLabel.getFont().deriveFont(11.0f));
            // Stops Swing from rendering a group name that starts with an HTML tag as HTML.
            groupLabel.putClientProperty("html.disable", Boolean.TRUE);
            // Zero width keeps a long group name from widening the cell; the label is clipped to
            // the column instead.
            groupLabel.setPreferredSize(new Dimension(0, groupLabel.getPreferredSize().height));
            groupLabel.setMinimumSize(new Dimension(0, groupLabel.getPreferredSize().height));
        }
        return groupLabel;
    }

    private JLabel getThumbnailLabel() {
        if (thumbnailLabel == null) {
            thumbnailLabel = new JLabel();
            thumbnailLabel.setVisible(true);
        }
        return thumbnailLabel;
    }

    private JPanel getIconPanel() {
        if (iconPanel == null) {
            iconPanel = new JPanel();
            iconPanel.setOpaque(false);
            // The three status icons sit side by side and are shown or hidden per match in
            // showMatch.
            iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
            iconPanel.add(getPasswordIcon());
            iconPanel.add(getLockIcon());
            iconPanel.add(getAlarmIcon());
        }
        return iconPanel;
    }

    private JLabel getPasswordIcon() {
        if (passwordIcon == null) {
            passwordIcon = new JLabel(AppContext.getPasswordIcon());
        }
        return passwordIcon;
    }

    private JLabel getLockIcon() {
        if (lockIcon == null) {
            lockIcon = new JLabel(AppContext.getLockIcon());
        }
        return lockIcon;
    }

    private JLabel getAlarmIcon() {
        if (alarmIcon == null) {
            alarmIcon = new JLabel(AppContext.getAlarmIcon());
        }
        return alarmIcon;
    }

    /**
     * Update the panel by showing the given note match.
     * @param match the note match that should be shown.
     * If null is provided, then the panel is cleaned for reuse.
     */
    protected final void showMatch(NoteMatch match, int viewMode) {
        // The null branch uses the fields directly; it relies on the constructor having already
        // created every child through the getters.
        if (match == null) {
            getTitleLabel().setText(" ");
            getTitleLabel().getPainter().clearSelections();
            groupLabel.setText(" ");
            lockIcon.setVisible(false);
            alarmIcon.setVisible(false);
            passwordIcon.setVisible(false);
            snippetArea.setText("");
            thumbnailLabel.setVisible(false);
            return;
        }

        // Each icon is shown only when the descriptor reports the matching state; the alarm icon
        // also depends on whether AlarmScheduler considers the alarm enabled.
        lockIcon.setVisible(match.getDescriptor().isLocked());
        alarmIcon.setVisible(AlarmScheduler.isAlarmEnabled(match.getDescriptor().getAlarmInfo()));
        passwordIcon.setVisible(match.getDescriptor().isPasswordProtected());

        getTitleLabel().setText(match.getDescriptor().getTitle());
        String label;
        // Activity matches get a label built from an optional message key plus a relative time;
        // other matches use the formatted creation date.
        if (match.isActivity()) {
            String key = (String) match.getAttribute("ACTIVITY_KEY");
            Date d = (Date) match.getAttribute("ACTIVITY_TMS");
            StringBuilder sb = new StringBuilder();
            if (key != null) {
                sb.append(Messages.getMessage(key));
                sb.append(' ');
            }
            if (d != null) {
                // Milliseconds in one day, used for the seven-day cut-off.
                long millis2days = 24 * 60 * 60 * 1000;
                Date currentDate = new Date();
                Date date = d;
                // A time equal to now is accepted and shows as the singular "second ago". A time
                // in the future, e.g. after clock skew, shows the same.
                if (!currentDate.before(date)) {
                    String tmsLabel;
                    long diff = currentDate.getTime() - date.getTime();
                    // Anything older than seven days is shown as an absolute date.
                    if (diff > 7 * millis2days) {
                        tmsLabel = Formats.formatDate(date);
                    } else {
                        // The difference is divided down through seconds, minutes, hours and days.
                        // For example, 90,000 ms gives 90 s, then 1 minute, which uses the
                        // singular "minute ago" key. 7,200,000 ms gives 120 minutes, then 2 hours,
                        // which uses the plural key with 2.
                        long ago = diff / 1000;
                        // An age of 0 or 1 in any unit takes the singular message; larger values
                        // pass the number to the plural message.
                        if (ago < 60) {
                            tmsLabel =
                                (ago > 1) ? Messages.getMessage(
                                        "SearchResult.secondsAgo", ago) : Messages
                                        .getMessage("SearchResult.secondAgo");
                        } else {
                            ago /= 60;
                            if (ago < 60) {
                                tmsLabel =
                                    (ago > 1) ? Messages.getMessage(
                                            "SearchResult.minutesAgo", ago) : Messages
                                            .getMessage("SearchResult.minuteAgo");
                            } else {
                                ago /= 60;
                                if (ago < 24) {
                                    tmsLabel =
                                        (ago > 1) ? Messages.getMessage(
                                                "SearchResult.hoursAgo", ago) : Messages
                                                .getMessage("SearchResult.hourAgo");
                                } else {
                                    ago /= 24;
                                    if (ago < 8) {
                                        tmsLabel =
                                            (ago > 1) ? Messages.getMessage(
                                                    "SearchResult.daysAgo", ago) : Messages
                                                    .getMessage("SearchResult.dayAgo");
                                    } else {
                                        tmsLabel = Formats.formatDate(date);
                                    }
                                }
                            }
                        }
                    }
                    sb.append(tmsLabel);
                } else {
                    sb.append(Messages.getMessage("SearchResult.secondAgo"));
                }
            }
            label = sb.toString();
        } else {
            label = match.getDescriptor().getFormattedDateCreated();
        }
        // The snippet becomes label, " - ", then the match text, which is why highlightMatches
        // shifts content ranges by the label length plus 3.
        snippetArea.setSnippet(label, match.getText());
        groupLabel.setText(match.getDescriptor().getGroup().getDescriptiveName());

        // A thumbnail is requested only when both a loader and an image source exist. The loader
        // receives the base size, the list callback and the view mode; otherwise the icon is
        // dropped so a reused cell shows no stale image.
        if (iconLoader != null && match.getImageSource() != null) {
            ImageIcon thumbnail =
                iconLoader.loadIcon(match.getImageSource(), match.getDescriptor().getId(),
                        baseSize.width, baseSize.height, ImageOptions.DEFAULT, callback, viewMode);
            thumbnailLabel.setIcon(thumbnail);
            thumbnailLabel.setVisible(true);
        } else {
            thumbnailLabel.setIcon(null);
            thumbnailLabel.setVisible(false);
        }

        highlightMatches(match.getMatches());
    }

    /**
     * Highlight all found queries in snippet text and the title.
     */
    private void highlightMatches(java.util.List<NoteMatch.MatchRange> ranges) {
        // Title highlights are drawn by the label's painter, not by a Swing Highlighter, so they
        // are cleared and recoloured here on every call.
        EditorUtil pr = getTitleLabel().getPainter();
        pr.clearSelections();
        pr.setHighlightColor(highlightColor);

        SnippetTextArea textArea = getSnippetArea();
        Highlighter highlighter = textArea.getHighlighter();
        // Earlier highlights are removed first because the panel is reused for different matches.
        highlighter.removeAllHighlights();

        // For example, with the label "Yesterday" (9 characters) the offset is 12. A content range
        // with start 5 and length 4 is then highlighted from 17 to 21 in the snippet.
        int offset = textArea.getFirstPart() == null ? 0 : textArea.getFirstPart().length() + 3;
        // same length as the separator between both parts is added

        for (NoteMatch.MatchRange range : ranges) {
            // Zero-length ranges are ignored in both passes.
            if (range.length != 0) {
                if (range.field == SearchOptions.Field.Content) {
                    try {
                        // A range outside the snippet text throws BadLocationException; only that
                        // range is dropped and the loop continues.
                        highlighter.addHighlight(offset + range.start, offset + range.start + range.length,
                            highlightPainter);
                    } catch (BadLocationException e) {
                        // the range is skipped
                    }
                }
            }
        }
        // Title ranges use their raw offsets because the title text is set unchanged from the
        // descriptor.
        for (NoteMatch.MatchRange range : ranges) {
            if (range.length != 0) {
                if (range.field == SearchOptions.Field.Title) {
                    pr.addSelection(range.start, range.start + range.length);
                }
            }
        }
    }

    /**
     * Set the background and foreground colors of the panel and the group label.
     * @param bgColor the background color
     * @param fgColor the foreground color
     */
    public final void setColors(Color bgColor, Color fgColor) {
        // The same colours are applied to every registered component; the loop does not reach the
        // snippet or title.
        for (Component c : components) {
            c.setForeground(fgColor);
            c.setBackground(bgColor);
        }
    }

    /**
     * Set the snippet text color.
     * @param color the color of the snippet
     */
    public final void setSnippetColor(Color color) {
        getSnippetArea().setForeground(color);
    }

    /**
     * Set the snippet selected text color
     * @param color the selected text color
     */
    public final void setSelectedSnippetColor(Color color) {
        SnippetTextArea snippetTextArea = getSnippetArea();
        // The colour used for text drawn as selected, which in this view includes the leading date
        // part.
        snippetTextArea.setSelectedTextColor(color);
    }

    private PainterLabel getTitleLabel() {
        if (titleLabel == null) {
            // The placeholder "a" gives a measurable one-line height before the preferred width is
            // forced to zero below.
            titleLabel = new PainterLabel("a");
            titleLabel.putClientProperty("html.disable", Boolean.TRUE);
            // Keeps any existing style bits and adds bold at 13 points.
            titleLabel.setFont(titleLabel.getFont().deriveFont(
                    titleLabel.getFont().getStyle() | Font.BOLD, 13.0f));
            titleLabel.setPreferredSize(new Dimension(0, titleLabel.getPreferredSize().height));
            titleLabel.setMinimumSize(new Dimension(0, titleLabel.getPreferredSize().height));
        }
        return titleLabel;
    }
}
