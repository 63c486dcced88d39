/*
 * Renders each search hit as a reusable Swing panel that shows the note's title, creation date,
 * lock and alarm icons, a one-pixel separator, its extracted text and its group name. The same
 * RendererPanel is refilled on every call: setNote loads the note's fields, then
 * getListCellRendererComponent sets the colours for selection and striping. Text is laid out into
 * the content labels by reflowText, which runs when a note is set and again from doLayout whenever
 * the panel width changes, because it needs a real label width to measure against. The separator
 * colour comes from the look and feel once, when the class loads.
 */
package org.bridemex.globonote.search.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.AbstractNoteScheduler;
import org.bridemex.globonote.core.dao.Note;

public class SearchListRenderer implements ListCellRenderer {

	/**
	 * Background for unselected rows at even indexes.
	 */
	static final Color STRIPE_COLOR = new Color(237, 242, 249);
	private static Color separatorColor;
	static {
		// Read once in a static initializer, so a later look-and-feel switch does not change the
		// separator colour.
		UIDefaults uid = UIManager.getLookAndFeel().getDefaults();
		separatorColor = uid.getColor("Separator.foreground");
	}
	
	private final RendererPanel panel;
	
	public SearchListRenderer() {
		panel = new RendererPanel();
	}
	
	/**
	 * JList paints the single returned panel like a stamp for each row, so every visible field
	 * must be set on each call or the previous row's values would show.
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof Note)
			panel.setNote((Note)value);
		else
			panel.setNote(null);			

		// adjustColors runs first because the panel itself is in toAdjust; the stripe below must
		// come after it to override the panel background.
		if (isSelected)
			adjustColors(list.getSelectionBackground(), list.getSelectionForeground());
		else {
			adjustColors(list.getBackground(), list.getForeground());

			// For example, rows 0, 2 and 4 get the stripe and odd rows keep the list background.
			if (index %2 == 0)
				panel.setBackground(STRIPE_COLOR);
			
			// Content labels are dimmed only when the row is not selected, so selected rows keep
			// the selection foreground.
			for (JLabel c : panel.labels)
				c.setForeground(Color.DARK_GRAY);
		}
		
		return panel;
	}

	private void adjustColors(Color bg, Color fg) {
		for (Component c : panel.toAdjust) {
			c.setForeground(fg);
			c.setBackground(bg);
		}
	}

	/**
	 * The count sizes the labels array; with 1, reflowText puts the whole text into one label
	 * instead of wrapping words.
	 */
	private int getRowCount() {
		int result = 1;

		return result;
	}
	
	private class RendererPanel extends JPanel {
		
		private final JLabel dateLabel, titleLabel, groupLabel, tagsLabel;
		private final JLabel lockLabel, alarmLabel;
		private final JLabel[] labels;
		private final List<Component> toAdjust;
		private final JPanel linePanel;
		/**
		 * Scratch buffer for wrapping, which limits wrapped text to its first 512 characters.
		 */
		private final char[] tmpChars = new char[512];
		private String text;
		/**
		 * Starts at 0, so the first layout with a real width triggers a reflow.
		 */
		private int layoutWidth;
		
		RendererPanel() {
			setBorder(new EmptyBorder(4,4,4,4));
			setOpaque(true);

			linePanel = createLinePanel();
			
			// A single space rather than an empty string keeps the label's height, so blank rows
			// keep the same size.
			groupLabel = new JLabel(" ");
			groupLabel.setFont(groupLabel.getFont().deriveFont(Font.PLAIN, 11f));

			tagsLabel = new JLabel(" ");
			tagsLabel.setFont(tagsLabel.getFont().deriveFont(Font.PLAIN, 10f));

			titleLabel = new JLabel("a");
			dateLabel = new JLabel("a");
			dateLabel.setFont(dateLabel.getFont().deriveFont(Font.BOLD, dateLabel.getFont().getSize()-1f));
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
			lockLabel = new JLabel(NoteResources.getLockImageIcon());
			alarmLabel = new JLabel(NoteResources.getAlarmImageIcon());
			
			labels = new JLabel[getRowCount()];

			GroupLayout layout = new GroupLayout(this);
			setLayout(layout);
			
			GroupLayout.ParallelGroup labelHG = layout.createParallelGroup();
			GroupLayout.SequentialGroup labelVG = layout.createSequentialGroup();

			for (int i = 0; i < getRowCount(); ++i) {
				labels[i] = new JLabel(" ");
				labels[i].setFont(labels[i].getFont().deriveFont(Font.PLAIN, 12f));

				labelVG.addGap(0);
				// Minimum and preferred width 0 lets long text be clipped instead of widening the
				// cell.
				labelHG.addComponent(labels[i], 0, 0, Integer.MAX_VALUE);
				labelVG.addComponent(labels[i]);
			}

			GroupLayout.SequentialGroup titleHG = layout.createSequentialGroup();
			// The title takes the spare width, which pushes the date to the right edge.
			titleHG
				.addComponent(lockLabel)
				.addGap(0)
				.addComponent(alarmLabel)
				.addGap(0)
				.addComponent(titleLabel, 0, 0, Integer.MAX_VALUE)
				.addComponent(dateLabel);

			GroupLayout.SequentialGroup catHG = layout.createSequentialGroup();
			catHG
				.addComponent(groupLabel, 0, 0, Integer.MAX_VALUE)
				.addComponent(tagsLabel, 0, 0, 80);
			
			GroupLayout.ParallelGroup hg = layout.createParallelGroup();
			hg
				.addGroup(titleHG)
				.addComponent(linePanel)
				.addGroup(labelHG)
				.addGroup(catHG);
			layout.setHorizontalGroup(hg);

			// Baseline alignment keeps the icons, title and date on one text line.
			GroupLayout.ParallelGroup titleVG = layout.createParallelGroup(Alignment.BASELINE);
			titleVG
				.addComponent(lockLabel)
				.addComponent(alarmLabel)
				.addComponent(titleLabel)
				.addComponent(dateLabel);

			GroupLayout.ParallelGroup catVG = layout.createParallelGroup();
			catVG
				.addComponent(groupLabel)
				.addComponent(tagsLabel, Alignment.TRAILING, 0, 0, 80);
				
			GroupLayout.SequentialGroup vg = layout.createSequentialGroup();
			vg
				.addGroup(titleVG)
				.addGap(0)
				.addComponent(linePanel,0 , 1, 1)
				.addGroup(labelVG)
				.addGap(0)
				.addGroup(catVG);
			layout.setVerticalGroup(vg);

			layout.setAutoCreateGaps(true);

			// Only these components follow the selection colours; the title, icons and separator
			// keep their own colours.
			toAdjust = new LinkedList<Component>();
			toAdjust.add(dateLabel);
			toAdjust.addAll(Arrays.asList(labels));
			toAdjust.add(this);
			toAdjust.add(groupLabel);
			toAdjust.add(tagsLabel);
		}
		
		public void setNote(Note note) {
			// A null value blanks every field, because the shared panel would otherwise still show
			// the last note.
			if (note == null) {
				text = null;
				titleLabel.setText(" ");
				dateLabel.setText(" ");
				groupLabel.setText(" ");
				tagsLabel.setText(" ");
				lockLabel.setVisible(false);
				alarmLabel.setVisible(false);
				resetContentLabels();
			}
			else {
				lockLabel.setVisible(note.getDescriptor().isLocked());
				alarmLabel.setVisible(AbstractNoteScheduler.isAlarmEnabled(note.getDescriptor()));

				titleLabel.setText(note.getDescriptor().getTitle());
				text = note.getExtractedText();
				
				// This uses the label width from the last layout; on the first render that width
				// is 0, so doLayout fills the text in later.
				reflowText();
				dateLabel.setText(note.getDescriptor().getFormattedDateCreated());
				groupLabel.setText(note.getDescriptor().getGroup().getDescriptiveName());
			}
		}

		public void doLayout() {
			super.doLayout();
			
			if (layoutWidth != getWidth()) {
				layoutWidth = getWidth();
				reflowText();
			}
		}

		/**
		 * Whitespace is also overwritten with spaces, so tabs and newlines in the extracted text
		 * come out as plain gaps.
		 */
		private int nextNonWhitespace(int index, int length) {
			while (index < length && Character.isWhitespace(tmpChars[index]))
				tmpChars[index++] = ' ';
			
			return index;
		}

		private int nextWhitespace(int index, int length) {
			while (index < length && !Character.isWhitespace(tmpChars[index]))
				index++;
			
			return index;
		}

		private void resetContentLabels() {
			for (JLabel label : labels)
				label.setText(" ");
		}

		private void reflowText() {
			resetContentLabels();
			int availableWidth = labels[0].getWidth();
			
			if (availableWidth <= 0 || text == null)
				return;
			
			if (getRowCount() == 1)
				labels[0].setText(text);
			else {
				int charCount = Math.min(tmpChars.length, text.length());
				text.getChars(0, charCount, tmpChars, 0);

				FontMetrics fm = labels[0].getFontMetrics(labels[0].getFont());
				
				int lineStart = nextNonWhitespace(0, charCount);
				int lastChunkThatFits = lineStart;
				int lineIndex = 0;
				
				int index = lineStart;
				
				boolean tooLong = false;
				
				// Words are added one at a time. For example, if "alpha beta" fits but "alpha beta
				// gamma" does not, the line ends after "beta" and "gamma" starts the next line.
				while(!tooLong && index < charCount && lineIndex < labels.length) {
					index = nextWhitespace(index, charCount);
					int charWidth = fm.charsWidth(tmpChars, lineStart, index - lineStart);
					
					if (charWidth < availableWidth) {
						lastChunkThatFits = index;
						index = nextNonWhitespace(index, charCount);
					}
					else {
						// A first word that is wider than the label stops wrapping altogether, and
						// nothing more is placed.
						if (lastChunkThatFits == lineStart)
							tooLong = true;
						else {
							labels[lineIndex++].setText(new String(tmpChars, lineStart, lastChunkThatFits - lineStart));
							lineStart = nextNonWhitespace(lastChunkThatFits, charCount);
							lastChunkThatFits = lineStart;
						}
					}
				}

				// Text left after the loop goes into the next free label, if there is one.
				if (!tooLong && lineIndex < labels.length && lineStart != charCount)
					labels[lineIndex].setText(new String(tmpChars, lineStart, charCount - lineStart));
			}
		}
		
		private JPanel createLinePanel() {
			JPanel linePanel = new JPanel() {
				// Draws the separator along the top edge in the look-and-feel colour.
				public void paint(Graphics g) {
					super.paint(g);
					g.setColor(separatorColor);
					g.drawLine(0, 0, getWidth()-1, 0);
				}
			};
			linePanel.setBorder(BorderFactory.createLineBorder(Color.RED));
			// Keeps the width but caps the height at one pixel, so the vertical group cannot
			// stretch it.
			linePanel.setMaximumSize(new Dimension(linePanel.getMaximumSize().width,1));
			linePanel.setSize(1, 1);
			linePanel.setPreferredSize(new Dimension(1,1));
			return linePanel;
		}
	}
}
