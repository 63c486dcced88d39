/*
 * Shows a modal font chooser built from installed font families, a size spinner, style boxes and a
 * colour button. Every control change redraws a preview label. OK writes the widget state over a
 * copy of the attributes the dialog last held, while Cancel leaves those attributes untouched.
 */
package org.bridemex.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A modal dialog that chooses a font family, size, style and colour as a set of text attributes.
 * After setVisible(true) returns, succeeded() tells whether the user confirmed the choice, and
 * getAttributes() returns the chosen attributes.
 */
public class FontDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Read once, at construction: one entry per font family installed on this machine.
	 */
	private final JList<String> familyList = new JList<String>(GraphicsEnvironment
			.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	/**
	 * The value starts at 12 and steps by 1 within 4..144. The values are Integer, which the casts
	 * in buildAttributes and updatePreview rely on.
	 */
	private final JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 4, 144, 1));
	private final JCheckBox boldBox = new JCheckBox("Bold");
	private final JCheckBox italicBox = new JCheckBox("Italic");
	private final JCheckBox underlineBox = new JCheckBox("Underline");
	private final JButton colorButton = new JButton("Color...");
	private final JLabel preview = new JLabel("AaBbYyZz", SwingConstants.CENTER);
	/**
	 * Replaced as a whole on OK or by setAttributes, never edited in place; empty until one of
	 * them runs.
	 */
	private MutableAttributeSet attributes = new SimpleAttributeSet();
	private Color color = Color.BLACK;
	private boolean succeeded;

	public FontDialog(Frame owner) {
		super(owner, "Font", true);
		init();
	}

	public FontDialog(Dialog owner) {
		super(owner, "Font", true);
		init();
	}

	private void init() {
		familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// underlineBox has no listener, because the preview Font carries only bold and italic.
		familyList.addListSelectionListener(e -> updatePreview());
		sizeSpinner.addChangeListener(e -> updatePreview());
		boldBox.addActionListener(e -> updatePreview());
		italicBox.addActionListener(e -> updatePreview());
		colorButton.addActionListener(e -> {
			// showDialog returns null on cancel, and the previous colour is kept.
			Color c = JColorChooser.showDialog(this, "Color", color);
			if (c != null) {
				color = c;
				updatePreview();
			}
		});

		JPanel options = new JPanel(new GridBagLayout());
		// The shared constraints keep gridx at 0 and leave gridy relative, so each control is
		// stacked below the previous one in a single column.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 4);
		options.add(sizeSpinner, c);
		options.add(boldBox, c);
		options.add(italicBox, c);
		options.add(underlineBox, c);
		options.add(colorButton, c);

		preview.setBorder(BorderFactory.createEtchedBorder());
		preview.setPreferredSize(new java.awt.Dimension(300, 60));
		preview.setOpaque(true);
		preview.setBackground(Color.WHITE);

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			succeeded = true;
			attributes = buildAttributes();
			// Hiding the modal dialog lets the blocked setVisible(true) call return to the caller.
			setVisible(false);
		});
		JButton cancel = new JButton("Cancel");
		// succeeded stays false, as setVisible(true) reset it.
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		JPanel south = new JPanel(new BorderLayout());
		south.add(preview, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout(4, 4));
		getContentPane().add(new JScrollPane(familyList), BorderLayout.CENTER);
		getContentPane().add(options, BorderLayout.EAST);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Enter confirms as OK.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** Shows the given attributes as the current choice. */
	public void setAttributes(AttributeSet attrs) {
		// The copy keeps later edits here out of the caller's set. Missing keys read as
		// StyleConstants defaults, for example size 12 and not bold.
		attributes = new SimpleAttributeSet(attrs);
		familyList.setSelectedValue(StyleConstants.getFontFamily(attrs), true);
		sizeSpinner.setValue(StyleConstants.getFontSize(attrs));
		boldBox.setSelected(StyleConstants.isBold(attrs));
		italicBox.setSelected(StyleConstants.isItalic(attrs));
		underlineBox.setSelected(StyleConstants.isUnderline(attrs));
		color = StyleConstants.getForeground(attrs);
		// Setting check boxes fires no action events, so the preview is redrawn here explicitly.
		updatePreview();
	}

	/** The attributes chosen when the dialog was confirmed, else the ones it was given. */
	public AttributeSet getAttributes() {
		return attributes;
	}

	public boolean succeeded() {
		return succeeded;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// A later cancel then reports false, even after an earlier OK.
			succeeded = false;
		}
		super.setVisible(visible);
	}

	private MutableAttributeSet buildAttributes() {
		// Starting from the held attributes keeps any keys this dialog does not edit.
		MutableAttributeSet attrs = new SimpleAttributeSet(attributes);
		// With no family selected, the family already held is kept.
		if (familyList.getSelectedValue() != null) {
			StyleConstants.setFontFamily(attrs, familyList.getSelectedValue());
		}
		StyleConstants.setFontSize(attrs, (Integer) sizeSpinner.getValue());
		StyleConstants.setBold(attrs, boldBox.isSelected());
		StyleConstants.setItalic(attrs, italicBox.isSelected());
		StyleConstants.setUnderline(attrs, underlineBox.isSelected());
		StyleConstants.setForeground(attrs, color);
		return attrs;
	}

	private void updatePreview() {
		// Bold and italic both give Font.BOLD | Font.ITALIC, that is 1 | 2 = 3.
		int style = (boldBox.isSelected() ? Font.BOLD : 0) | (italicBox.isSelected() ? Font.ITALIC : 0);
		// With no selection, the preview falls back to the logical Dialog font.
		String family = familyList.getSelectedValue() != null ? familyList.getSelectedValue() : Font.DIALOG;
		preview.setFont(new Font(family, style, (Integer) sizeSpinner.getValue()));
		preview.setForeground(color);
	}
}
