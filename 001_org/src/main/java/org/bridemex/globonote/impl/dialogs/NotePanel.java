/*
 * Builds a Swing preview of a note's look and keeps it in step with a NotePreference that the
 * panel owns. The preview is a GradientPanel with a title row (start icon, end icon, title label),
 * a one-pixel border strip and a read-only body pane. Each setter first writes the value into the
 * preference and then re-applies it to the affected components. The constructor builds the whole
 * component tree eagerly, so setters that touch fields directly can be called at once. Mouse
 * presses on the title or body are reported to an optional ClickListener as "title" or "body".
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.dao.NotePreference;
import org.bridemex.globonote.core.swing.FadingDialog;
import org.bridemex.globonote.core.swing.GradientPanel;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.impl.editor.BodyTextPane;
import org.bridemex.globonote.util.Formats;

class NotePanel {

  /**
   * Called on a mouse press with "title" for the title label or "body" for the body pane.
   */
  static interface ClickListener {
    void onClick(String propertyName);
  }

  public NotePanel(NotePreference preference) {
    this(preference, false);
  }

  // The given preference is not used; the panel works on its own NotePreference instance.
  private NotePanel(NotePreference preference, boolean forDialog) {
    // The date is formatted once, at construction, so the title keeps the same date for the
    // panel's lifetime.
    dateText = Formats.formatDate(new Date());
    // Building the tree here creates titleLabel and iconPanel, which setTitle,
    // setDateCreatedVisible and setIconPanelVisible use without a null check.
    getPanel();
  }

  public final GradientPanel getPanel() {
    if(this.panel == null) {
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      // AWT constants: anchor 18 is NORTHWEST and fill 1 is BOTH; with weighty 1.0 the body row,
      // gridy 2, takes all spare vertical space.
      gridBagConstraints1.anchor = 18;
      gridBagConstraints1.gridwidth = 1;
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.weightx = 1.0D;
      gridBagConstraints1.weighty = 1.0D;
      gridBagConstraints1.fill = 1;
      GridBagConstraints gridBagConstraints;
      (gridBagConstraints = new GridBagConstraints()).gridx = 0;
      gridBagConstraints.fill = 1;
      // Row 0 holds the title row, anchored WEST (17) and stretched in both directions.
      gridBagConstraints.anchor = 17;
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.insets = new Insets(0, 0, 0, 0);
      gridBagConstraints.gridy = 0;
      GridBagConstraints gridBagConstraints2;
      (gridBagConstraints2 = new GridBagConstraints()).gridx = 0;
      gridBagConstraints2.fill = 1;
      // Row 1 is the thin border strip; its zero weights keep it at its preferred height under the
      // title.
      gridBagConstraints2.gridwidth = 2;
      gridBagConstraints2.anchor = 18;
      gridBagConstraints2.weightx = 0.0D;
      gridBagConstraints2.weighty = 0.0D;
      gridBagConstraints2.gridy = 1;
      titleLabel = new JLabel();
      titleLabel.setText("JLabel");
      // Width 0 leaves the width to the title row's horizontal fill, while the height stays fixed
      // at 18 pixels.
      titleLabel.setPreferredSize(new Dimension(0, 18));
      titleLabel.addMouseListener(new MouseAdapter() {
        public final void mousePressed(MouseEvent event) {
          if(clickListener != null) {
            clickListener.onClick("title");
          }
        }
      });
      this.panel = new GradientPanel();
      this.panel.setLayout(new GridBagLayout());
      // Only an initial size; the layout manager arranges the three rows inside it.
      this.panel.setSize(new Dimension(268, 116));
      this.panel.add(this.getBorderPanel(), gridBagConstraints2);
      this.panel.add(this.getTitleRow(), gridBagConstraints);
      this.panel.add(this.getBodyEditor(), gridBagConstraints1);
    }

    return this.panel;
  }

  private JPanel getIconPanel() {
    if(this.iconPanel == null) {
      this.iconPanel = new JPanel();
      // The field is already assigned, so this nested getIconPanel() call returns the new panel
      // rather than recursing. Axis 0 is BoxLayout.X_AXIS, so the two icons sit side by side.
      this.iconPanel.setLayout(new BoxLayout(this.getIconPanel(), 0));
      this.iconPanel.setOpaque(false);
      this.getIconPanel().add(this.getStartIcon(), 0);
      this.getIconPanel().add(this.getEndIcon(), 1);
    }

    return this.iconPanel;
  }

  private JPanel getBorderPanel() {
    if(this.borderPanel == null) {
      this.borderPanel = new JPanel();
      this.borderPanel.setLayout(new GridBagLayout());
      // A 1x1 preferred size turns this panel into a one-pixel line whose background colour
      // updateBorder sets.
      this.borderPanel.setPreferredSize(new Dimension(1, 1));
    }

    return this.borderPanel;
  }

  public final void setAlwaysOnTop(boolean alwaysOnTop) {
    // Returns early when nothing changes. Otherwise it redraws the border, because the
    // always-on-top flag chooses between the focus-colour border and the custom border.
    if(this.preference.isAlwaysOnTop() == alwaysOnTop) {
      return;
    }

    this.preference.setAlwaysOnTop(alwaysOnTop);
    this.updateBorder(this.preference.isBorderVisible());
  }

  public final void setTitle(String title) {
    // The title must not be null, because trim() is called on it.
    this.titleText = title.trim();
    this.titleLabel.setText(this.buildTitleText());
  }

  public final Color getTitleForeground() {
    return this.preference.getTitleFGColor();
  }

  public final Color getTitleBackground() {
    return this.preference.getTitleBGColor();
  }

  public final Font getTitleFont() {
    return this.preference.getTitleFont();
  }

  public final void setBodyForeground(Color color) {
    this.preference.setBodyFGColor(color);
    this.getBodyEditor().refreshStyle();
  }

  public final Color getBodyForeground() {
    return this.preference.getBodyFGColor();
  }

  public final void setBodyBackground(Color color) {
    this.preference.setBodyBGColor(color);
    // Only the stored colour and the panel's background change here; the body text is left alone.
    this.applyBodyBackground();
  }

  public final Color getBodyBackground() {
    return this.preference.getBodyBGColor();
  }

  public final Font getBodyFont() {
    return this.preference.getBodyFont();
  }

  public final void setIconPanelVisible(boolean visible) {
    this.iconPanel.setVisible(visible);
  }

  public final void setBorderColor(Color color) {
    this.preference.setBorderColor(color);
    // The border is only redrawn when it is visible and not in always-on-top mode, because that
    // mode paints with the focus colour and ignores this one.
    if(this.preference.isBorderVisible() && !this.preference.isAlwaysOnTop()) {
      this.updateBorder(this.preference.isBorderVisible());
    }
  }

  public final Color getBorderColor() {
    return this.preference.getBorderColor();
  }

  public final void setDateCreatedVisible(boolean visible) {
    this.preference.setDateCreatedVisible(visible);
    this.titleLabel.setText(this.buildTitleText());
  }

  public final void setEndIconVisible(boolean visible) {
    this.getEndIcon().setVisible(visible);
    // Validating the title row makes the layout account for the icon's changed visibility.
    this.getTitleRow().validate();
  }

  /**
   * Joins the title and the creation date with " - ", using the separator only when the title is
   * non-empty. For example, "Shopping" with the date shown gives "Shopping - " plus the date, and
   * an empty title gives only the date. When neither part is present, the result is a single
   * space, never an empty string.
   */
  private String buildTitleText() {
    StringBuffer buffer = new StringBuffer();
    int length = 0;
    if(this.titleText != null) {
      buffer.append(this.titleText);
      length = this.titleText.length();
    }

    if(this.preference.isDateCreatedVisible()) {
      if(length > 0) {
        buffer.append(" - ");
      }

      buffer.append(this.dateText);
    }

    if(buffer.length() == 0) {
      buffer.append(" ");
    }

    return buffer.toString();
  }

  private GradientPanel getTitleRow() {
    if(this.titleRow == null) {
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.anchor = 17;
      // gridx and gridy of -1 are GridBagConstraints.RELATIVE, so the icon panel and the label are
      // placed left to right in the order they are added. The label takes the extra width (weightx
      // 1, fill HORIZONTAL) and is inset 3 pixels from the icons.
      gridBagConstraints1.gridx = -1;
      gridBagConstraints1.gridy = -1;
      gridBagConstraints1.weightx = 1.0D;
      gridBagConstraints1.insets = new Insets(0, 3, 0, 0);
      gridBagConstraints1.fill = 2;
      GridBagConstraints gridBagConstraints;
      (gridBagConstraints = new GridBagConstraints()).anchor = 17;
      gridBagConstraints.gridy = -1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.gridx = -1;
      this.titleRow = new GradientPanel();
      this.titleRow.setLayout(new GridBagLayout());
      this.titleRow.add(this.getIconPanel(), gridBagConstraints);
      this.titleRow.add(this.titleLabel, gridBagConstraints1);
    }

    return this.titleRow;
  }

  private BodyTextPane getBodyEditor() {
    if(this.bodyEditor == null) {
      // The pane reads the same NotePreference instance through setPreference, so refreshStyle
      // picks up every change this class stores.
      this.bodyEditor = new BodyTextPane();
      bodyEditor.setEditable(false);
      this.bodyEditor.setPreference(this.preference);
      // Because the pane is not opaque, the outer panel's background shows through; this is why
      // applyBodyBackground colours the panel and not the pane.
      this.bodyEditor.setOpaque(false);
      // Sample text shown until applyBodyAttributes replaces it with a description of the font.
      this.bodyEditor.setText("A quick brown fox jumps over a lazy dog");
      this.bodyEditor.addMouseListener(new MouseAdapter() {
        public final void mousePressed(MouseEvent event) {
          if(clickListener != null) {
            clickListener.onClick("body");
          }
        }
      });
    }

    return this.bodyEditor;
  }

  final void setClickListener(ClickListener listener) {
    this.clickListener = listener;
  }

  final void updateBorder(boolean visible) {
    this.preference.setBorderVisible(visible);
    // The strip is shown only when the border is on and the header row is visible, matching the
    // rule in setHeaderVisible.
    this.getBorderPanel().setVisible(visible && this.getTitleRow().isVisible());
    if(!visible) {
      this.getPanel().setBorder(null);
    } else if(this.preference.isAlwaysOnTop()) {
      // In always-on-top mode the border is two pixels wide and always uses the focus colour.
      this.getPanel().setBorder(BorderFactory.createLineBorder(FadingDialog.focusColor, 2));
      this.getBorderPanel().setBackground(FadingDialog.focusColor);
    } else {
      // Falls back to the focus colour when no custom border colour is stored; this border is one
      // pixel wide.
      Color color = this.preference.getBorderColor() != null?this.preference.getBorderColor():FadingDialog.focusColor;
      this.getPanel().setBorder(BorderFactory.createLineBorder(color, 1));
      this.getBorderPanel().setBackground(color);
    }

  }

  public final void setHeaderVisible(boolean visible) {
    this.getTitleRow().setVisible(visible);
    this.getBorderPanel().setVisible(visible && this.preference.isBorderVisible());
  }

  private JLabel getEndIcon() {
    if(this.endIcon == null) {
      this.endIcon = new JLabel();
      this.endIcon.setIcon(AppContext.getTitleEndIcon());
    }

    return this.endIcon;
  }

  private JLabel getStartIcon() {
    if(this.startIcon == null) {
      this.startIcon = new JLabel();
      this.startIcon.setIcon(AppContext.getTitleStartIcon());
    }

    return this.startIcon;
  }

  public final MutableAttributeSet getBodyAttributes() {
    return this.preference.getBodyAttributeSet();
  }

  public final void setBodyAttributes(MutableAttributeSet set) {
    this.preference.setBodyAttributeSet(set);
    // StyleConstants.getForeground returns black when the set has no foreground attribute. In that
    // case, or when black is set explicitly, the separate body foreground colour is also stored as
    // black.
    if(StyleConstants.getForeground(set).equals(Color.BLACK)) {
      this.preference.setBodyFGColor(Color.BLACK);
    }

    this.applyBodyAttributes();
    this.getBodyEditor().refreshStyle();
  }

  public final MutableAttributeSet getTitleAttributes() {
    return this.preference.getTitleAttributeSet();
  }

  public final void setTitleAttributes(MutableAttributeSet set) {
    this.preference.setTitleAttributeSet(set);
    // Same rule as for the body: a missing or black foreground in the set stores black as the
    // title colour.
    if(StyleConstants.getForeground(set).equals(Color.BLACK)) {
      this.preference.setTitleFGColor(Color.BLACK);
    }

    this.titleLabel.setFont(this.preference.getTitleFont());
    this.applyTitleBackground();
    this.applyTitleForeground();
  }

  private void applyTitleBackground() {
    Color backgroundColor = this.preference.getTitleBGColor();
    this.getTitleRow().setBackground(backgroundColor);
    // The second gradient colour is read back from the extra preferences, so it stays in step with
    // setTitleBackgroundColor2.
    Color color = this.preference.getExtraPreferenceInColor("Note.titleBgColor2");
    this.getTitleRow().setGradientColor(color);
  }

  private void applyTitleForeground() {
    Color foreground = this.preference.getTitleFGColor();
    this.titleLabel.setForeground(foreground);
    // The icon panel takes the same foreground as the title label.
    this.getIconPanel().setForeground(foreground);
  }

  private void applyBodyAttributes() {
    Font font = this.preference.getBodyFont();
    BodyTextPane editor = this.getBodyEditor();
    NoteDocument doc = (NoteDocument)editor.getDocument();

    try {
      // Clears the whole document and inserts a text description of the body font, so the preview
      // names the font it is drawn in.
      doc.remove(0, doc.getLength());
      doc.insertString(0, Formats.describeFont(font), null);
    } catch (BadLocationException e) {
      // A bad offset is only logged at debug level, and the style and background are still applied
      // afterwards.
      Logger.getLogger(NotePanel.class).debug((Object)null, e);
    }

    this.getBodyEditor().refreshStyle();
    this.applyBodyBackground();
  }

  private void applyBodyBackground() {
    Color backgroundColor = this.preference.getBodyBGColor();
    this.getBodyEditor().refreshStyle();
    this.getPanel().setBackground(backgroundColor);
  }

  public final void setTitleBackground(Color background) {
    this.preference.setTitleBGColor(background);
    this.applyTitleBackground();
  }

  public final void setTitleForeground(Color foreground) {
    this.preference.setTitleFGColor(foreground);
    this.applyTitleForeground();
  }

  public final GradientPanel.BackgroundType getTitleBackgroundType() {
    String bgType = this.preference.getExtraPreferenceInString("Note.titleBackgroundType");
    // Enum.valueOf throws IllegalArgumentException if the stored string is not a BackgroundType
    // constant name, and NullPointerException if it is null.
    return Enum.valueOf(GradientPanel.BackgroundType.class, bgType);
  }

  public final GradientPanel.BackgroundType getBodyBackgroundType() {
    String bgType = this.preference.getExtraPreferenceInString("Note.bodyBackgroundType");
    return Enum.valueOf(GradientPanel.BackgroundType.class, bgType);
  }

  public final void setBodyBackgroundType(GradientPanel.BackgroundType type) {
    if(type == null) {
      throw new NullPointerException("Body background type cannot be null.");
    } else {
      this.preference.setExtraPreference("Note.bodyBackgroundType", type.name());
      // Switching to Plain also clears the stored second gradient colour.
      if(type == GradientPanel.BackgroundType.Plain) {
        this.setBodyBackgroundColor2((Color)null);
      }

      this.getPanel().setBackgroundType(type);
    }
  }

  public final void setTitleBackgroundType(GradientPanel.BackgroundType type) {
    if(type == null) {
      throw new NullPointerException("Title background type cannot be null.");
    } else {
      this.preference.setExtraPreference("Note.titleBackgroundType", type.name());
      if(type == GradientPanel.BackgroundType.Plain) {
        this.setTitleBackgroundColor2((Color)null);
      }

      this.getTitleRow().setBackgroundType(type);
    }
  }

  public final void setTitleBackgroundColor2(Color color) {
    if(color == null) {
      // A missing colour is stored as the literal string "null", not by removing the key.
      this.preference.setExtraPreference("Note.titleBgColor2", "null");
    } else {
      this.preference.setExtraPreference("Note.titleBgColor2", color);
    }

    // The title row gets its gradient colour by reading the stored value back in
    // applyTitleBackground. The body panel, below, is given the argument directly.
    this.applyTitleBackground();
  }

  public final Color getTitleBackgroundColor2() {
    return this.preference.getExtraPreferenceInColor("Note.titleBgColor2");
  }

  public final Color getBodyBackgroundColor2() {
    return this.preference.getExtraPreferenceInColor("Note.bodyBgColor2");
  }

  public final void setBodyBackgroundColor2(Color color) {
    if(color == null) {
      this.preference.setExtraPreference("Note.bodyBgColor2", "null");
    } else {
      this.preference.setExtraPreference("Note.bodyBgColor2", color);
    }

    this.getPanel().setGradientColor(color);
  }

  /**
   * Null until setTitle is called; buildTitleText then leaves out the title part.
   */
  private String titleText;
  private String dateText;
  private GradientPanel panel = null;
  private JPanel iconPanel = null;
  private JLabel titleLabel = null;
  private JPanel borderPanel = null;
  private GradientPanel titleRow = null;
  private ClickListener clickListener = null;
  private JLabel endIcon = null;
  private JLabel startIcon = null;
  /**
   * The panel's own preference store; every getter reads from it and every setter writes into it
   * before updating the components.
   */
  private NotePreference preference = new NotePreference();
  private BodyTextPane bodyEditor;

  public final void setStartIconVisible(boolean visible) {
    this.getStartIcon().setVisible(visible);
    // As with the end icon, validating recomputes the title row's layout after the visibility
    // change.
    this.getTitleRow().validate();
  }
}
