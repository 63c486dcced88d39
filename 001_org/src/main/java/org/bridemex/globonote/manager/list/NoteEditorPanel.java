/*
 * Builds a read-only note view: a header with the title, group button, created and updated dates
 * and a hidden previous/next panel, above a scrolling text pane on a gradient background. Private
 * getters create each subcomponent lazily and cache it, so the constructor and showNote work on
 * the same instances. showNote is the single way content changes: it stores the note, applies
 * background preferences, parses the note's content into a fresh NoteDocument, installs it,
 * restores the caret and fills the header. A null note is stored but leaves the displayed content
 * as it was.
 */
package org.bridemex.globonote.manager.list;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.bridemex.globonote.core.dao.Note;
import org.bridemex.globonote.core.swing.GradientPanel;
import org.bridemex.globonote.core.swing.GradientPanel.BackgroundType;
import org.bridemex.globonote.impl.core.decor.HyperlinkPopupMenu;
import org.bridemex.globonote.impl.editor.BodyTextPane;
import org.bridemex.globonote.impl.editor.NoteDocument;
import org.bridemex.globonote.editor.GNoteEditorKit;
import org.bridemex.globonote.Messages;

/**
 * Editor panel from the main window. A component which contains information
 * about the current note:
 * <ul>
 * <li>Note title</li>
 * <li>Group name</li>
 * <li>Editor (Body)
 * <li>Footer (Created date, updated date)
 * </ul>
 * <p>
 * Title, group name, content and footer information are updated by
 * {@link #showNote(Note)}.
 * 
 * <h3>Tip</h3>
 * If the stored note is {@code null} nothing will change on the content editor
 * panel.
 */
@SuppressWarnings("serial")
public final class NoteEditorPanel extends JPanel {
	private JPanel topPanel;
	private JScrollPane scrollPane;
	private BodyTextPane editor;
	private GradientPanel bodyPanel;
	private JTextField titleField;
	private JButton groupButton;
	private JPanel datesPanel;
	private JLabel createdLabel;
	private JLabel createdDateLabel;
	private JLabel updatedLabel;
	private JLabel updatedDateLabel;
	private JPanel navPanel;
	private JButton prevButton;
	private JButton nextButton;
	private HyperlinkPopupMenu linkHandler;

	/**
	 * Last note passed to showNote, possibly null; getNote returns it.
	 */
	private Note note;

	public NoteEditorPanel() {
		// Assigned before the body panel and its editor are built, so the hyperlink listener
		// always finds a handler.
		this.linkHandler = new HyperlinkPopupMenu();

		setLayout(new BorderLayout(0, 0));
		{
			this.topPanel = new JPanel();
			// A one-pixel black line along the bottom separates the header from the body, with 5
			// pixels of padding inside.
			this.topPanel.setBorder(new CompoundBorder(new MatteBorder(0, 0, 1,
					0, new Color(0, 0, 0)),
					new EmptyBorder(5, 5, 5, 5)));

			{
				GridBagLayout gbl = new GridBagLayout();
				// Two equally weighted columns; only the second row, holding dates and navigation,
				// takes spare vertical space.
				gbl.columnWeights = new double[] { 1.0, 1.0 };
				gbl.rowWeights = new double[] { 0.0, 1.0 };
				this.topPanel.setLayout(gbl);
			}
			{
				// add title field
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(0, 0, 5, 5);
				gbc.anchor = GridBagConstraints.WEST;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.gridx = 0;
				gbc.gridy = 0;
				this.topPanel.add(this.getTitleField(), gbc);
			}
			{
				// add group field
				GridBagConstraints gbc = new GridBagConstraints();
				// Group button is right-aligned in the second column, opposite the title.
				gbc.anchor = GridBagConstraints.EAST;
				gbc.insets = new Insets(0, 0, 5, 0);
				gbc.gridx = 1;
				gbc.gridy = 0;
				this.topPanel.add(this.getGroupButton(), gbc);
			}
			{
				// add panel 'datesPanel'
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(0, 0, 0, 5);
				gbc.fill = GridBagConstraints.BOTH;
				gbc.gridx = 0;
				gbc.gridy = 1;
				{
					this.datesPanel = new JPanel();
					{
						GridBagLayout gbl = new GridBagLayout();
						// Extra width still reaches the last column, because GridBagLayout uses
						// the larger of these weights and the updated-date label's own weightx of
						// 1.0.
						gbl.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
						gbl.rowWeights = new double[] { 0.0 };
						this.datesPanel.setLayout(gbl);						
					}
					{
						// 'Created:' label
						GridBagConstraints gbc2 = new GridBagConstraints();
						gbc2.insets = new Insets(0, 0, 0, 5);
						gbc2.anchor = GridBagConstraints.WEST;
						gbc2.gridx = 0;
						gbc2.gridy = 0;
						this.datesPanel.add(this.getCreatedLabel(), gbc2);
					}
					{
						// Date created info
						GridBagConstraints gbc2 = new GridBagConstraints();
						// The wider right inset of 15 separates the created date from the Updated
						// label.
						gbc2.insets = new Insets(0, 0, 0, 15);
						gbc2.anchor = GridBagConstraints.WEST;
						gbc2.gridx = 1;
						gbc2.gridy = 0;
						this.datesPanel.add(this.getCreatedDateLabel(), gbc2);
					}
					{
						// 'Updated:' label
						GridBagConstraints gbc2 = new GridBagConstraints();
						gbc2.insets = new Insets(0, 0, 0, 5);
						gbc2.gridx = 2;
						gbc2.gridy = 0;
						this.datesPanel.add(this.getUpdatedLabel(), gbc2);
					}
					{
						// Date updated info
						GridBagConstraints gbc2 = new GridBagConstraints();
						// Only weighted cell in the dates row, so it absorbs spare width and keeps
						// the other three labels packed to the left.
						gbc2.weightx = 1.0;
						gbc2.fill = GridBagConstraints.HORIZONTAL;
						gbc2.gridx = 3;
						gbc2.gridy = 0;
						this.datesPanel.add(this.getUpdatedDateLabel(), gbc2);
					}
				}
				this.topPanel.add(this.datesPanel, gbc);
			}
			{
				// add panel 'navPanel'
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.anchor = GridBagConstraints.EAST;
				gbc.gridx = 1;
				gbc.gridy = 1;
				{
					this.navPanel = new JPanel();
					{
						// Navigation buttons are hidden when the panel is built.
						this.navPanel.setVisible(false);
					}
					{
						// Zero rows with two columns places the previous and next buttons side by
						// side in one row.
						this.navPanel.setLayout(new GridLayout(0, 2, 0, 0));					
						this.navPanel.add(this.getBtnPrevNote());
						this.navPanel.add(this.getBtnNextNote());
						
					}
				}
				this.topPanel.add(this.navPanel, gbc);
			}
		}
		add(this.topPanel, BorderLayout.NORTH);
		add(this.getBodyPanel(), BorderLayout.CENTER);
	}

	private GradientPanel getBodyPanel() {
		if (this.bodyPanel == null) {
			this.bodyPanel = new GradientPanel();
			this.bodyPanel.setLayout(new BorderLayout());
			this.bodyPanel.add(this.getScrollPane(), BorderLayout.CENTER);
		}
		return this.bodyPanel;
	}

	private JScrollPane getScrollPane() {
		if (this.scrollPane == null) {
			this.scrollPane = new JScrollPane(this.getEditor());
			// Scroll pane and viewport are made transparent so the gradient painted by the body
			// panel shows behind the text.
			this.scrollPane.setOpaque(false);
			this.scrollPane.getViewport().setOpaque(false);
			this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
			this.scrollPane.setViewportBorder(BorderFactory
					.createEmptyBorder());
		}
		return this.scrollPane;
	}

	private BodyTextPane getEditor() {
		if (this.editor == null) {
			this.editor = new BodyTextPane();
			this.editor.setOpaque(false);
			this.editor.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			this.editor.addHyperlinkListener(new HyperlinkListener() {
				@Override
				public final void hyperlinkUpdate(final HyperlinkEvent event) {
					// Only ACTIVATED events, a click on a link, reach the popup handler; entering
					// and leaving a link do nothing.
					if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						linkHandler.onLinkEntered(event);
					} else if (event.getEventType() == HyperlinkEvent.EventType.ENTERED) {
						// nothing to do when the pointer enters a link
					} else if (event.getEventType() == HyperlinkEvent.EventType.EXITED) {
						// nothing to do when the pointer leaves a link
					}
				}
			});
			// The pane only displays notes; the user cannot type into it.
			this.editor.setEditable(false);
		}
		return this.editor;
	}

	/**
	 * Updates content of the editor with specified note.
	 * 
	 * @param note
	 *            note from where will be loaded content options
	 */
	public final void showNote(final Note note) {
		// Stored before the null check, so after a null call getNote returns null while the
		// previous note stays on screen.
		this.note = note;
		if (this.note == null) {
			return;
		}
		{
			GradientPanel panel = this.getBodyPanel();
			panel.setBackground(note.getPreference().getBodyBGColor());
			panel.setGradientColor(note.getPreference().getExtraPreferenceInColor("Note.bodyBgColor2"));

			// The stored name must match a BackgroundType constant: a missing key falls back to
			// Plain, while an unknown name makes valueOf throw IllegalArgumentException.
			String type = note.getPreference().getExtraPreferenceInString("Note.bodyBackgroundType");
			panel.setBackgroundType(type == null ? BackgroundType.Plain : BackgroundType.valueOf(type));
		}		
		
		// A new document for every call, so no text or styles from the previous note carry over.
		final NoteDocument document = new NoteDocument(
				GNoteEditorKit.createStyles(), note);
		// Empty content skips parsing and leaves the new document empty.
		if (note.getContent().length() > 0) {
			try {
				// Parses the content with the editor's own kit, cast to GNoteEditorKit, starting
				// at offset 0; an IOException is swallowed and the document is shown as it stands.
				BodyTextPane bodyPane = getEditor();
				GNoteEditorKit editorKit = (GNoteEditorKit) bodyPane
						.getEditorKit();
				// insert the text into the editor
				editorKit.readDocument(new StringReader(note.getContent()),
						document, 0);
			} catch (IOException e) {
				// ignored
			}
		}
		// Installed first, so the preference and refresh calls that follow act on this note's
		// document.
		this.getEditor().setDocument(document);
		this.getEditor().applyPreference(note.getPreference());
		this.getEditor().refreshView();
		// restore caret position. caret '0' on default
		int caretPos = Integer.parseInt(note.getPreference().getExtraPreferenceInString("caret_pos", "0"));
		this.getEditor().setCaretPosition(caretPos);
		this.getEditor().getCaret().setDot(caretPos);
		// title
		this.getTitleField().setText(note.getDescriptor().getTitle());
		// Scrolls the title back to its start so a long title shows its beginning.
		this.getTitleField().setCaretPosition(0);
		// group
		this.getGroupButton().setText(note.getDescriptor().getGroup().getName());
		// date created		
		this.getCreatedDateLabel().setText(
				DateFormat.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.SHORT).format(
						note.getDescriptor().getDateCreated()));
		// date last modified 
		this.getUpdatedDateLabel().setText(
				DateFormat.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.SHORT).format(
						note.getDescriptor().getLastModified()));
	}

	public final Note getNote() {
		return note;
	}

	private JTextField getTitleField() {
		if (this.titleField == null) {
			this.titleField = new JTextField();
			this.titleField.setOpaque(false);
			this.titleField.setFocusTraversalKeysEnabled(false);
			// Not focusable and not editable, with no border, so the title field reads like a
			// label.
			this.titleField.setFocusable(false);
			this.titleField.setBackground(UIManager.getColor("Panel.background"));
			this.titleField.setEditable(false);
			this.titleField.setFont(new Font("Dialog", Font.PLAIN, 14));
			this.titleField.setBorder(BorderFactory
					.createEmptyBorder());
			this.titleField.putClientProperty("html", null);
		}
		return this.titleField;
	}

	private JButton getGroupButton() {
		if (this.groupButton == null) {
			// Placeholder text until showNote sets the note's group name.
			this.groupButton = new JButton("(No Group)");
			this.groupButton.setFocusPainted(false);
		}
		return this.groupButton;
	}

	private JLabel getUpdatedLabel() {
		if (this.updatedLabel == null) {
			this.updatedLabel = new JLabel(Messages.getString("ContentEditorPanel.updated"));
			this.updatedLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		}
		return this.updatedLabel;
	}

	private JLabel getCreatedLabel() {
		if (this.createdLabel == null) {
			this.createdLabel = new JLabel(Messages.getString("ContentEditorPanel.created"));
			this.createdLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		}
		return this.createdLabel;
	}

	private JLabel getCreatedDateLabel() {
		if (this.createdDateLabel == null) {
			// Placeholder text, replaced by the formatted creation date in showNote.
			this.createdDateLabel = new JLabel("MM/DD/YYYY HH:MM NN");
			this.createdDateLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		}
		return this.createdDateLabel;
	}

	private JLabel getUpdatedDateLabel() {
		if (this.updatedDateLabel == null) {
			this.updatedDateLabel = new JLabel("MM/DD/YYYY HH:MM NN");
			this.updatedDateLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		}
		return this.updatedDateLabel;
	}

	private JButton getBtnPrevNote() {
		if (this.prevButton == null) {
			// Short letter caption; the tooltip text comes from the message bundle.
			this.prevButton = new JButton("P");
			this.prevButton.setToolTipText(Messages.getString("ContentEditorPanel.btnPrevNote.toolTipText"));
		}
		return this.prevButton;
	}
	
	private JButton getBtnNextNote() {
		if (this.nextButton == null) {
			this.nextButton = new JButton("N");
			this.nextButton.setToolTipText(Messages.getString("ContentEditorPanel.btnNextNote.toolTipText"));
		}
		return this.nextButton;
	}
}
