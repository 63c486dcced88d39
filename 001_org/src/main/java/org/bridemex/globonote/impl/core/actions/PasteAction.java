/*
 * Pastes the system clipboard into a note's text pane. actionPerformed refuses locked notes and
 * then hands the active window to pasteClipboard, which other actions can also call with a window
 * of their choice. pasteClipboard runs the whole paste as one batched document edit. It picks
 * note-formatted content first, then plain text, then an image, and uses toBufferedImage so that
 * ImageIO can write the image as PNG.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;

import javax.imageio.ImageIO;
import javax.swing.KeyStroke;
import javax.swing.text.SimpleAttributeSet;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.editor.GNoteEditorKit;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.editor.PasteContent;
import org.brisarex.editor.util.EditorUtil;

/**
 * Pastes the clipboard into the active note.
 */
public final class PasteAction extends NoteAction {
	private static Logger logger = Logger.getLogger(PasteAction.class);

	public PasteAction() {
		super("paste");
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		NoteWindowController c = NoteWindowController.getActive();
		// A locked note takes no paste, and the beep is the only feedback.
		if (c.getNote().getDescriptor().isLocked()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		pasteClipboard(c);
	}

	/**
	 * Replaces the selection of the window's text pane by the clipboard. Note text copied from a
	 * note keeps its formatting, and its files are copied to this note; an image alone becomes a
	 * PNG file of the note; anything else is pasted as plain text.
	 */
	public static void pasteClipboard(final NoteWindowController window) {
		NoteTextPane textPane = (NoteTextPane) window.getTextComponent();
		// A read-only or disabled pane gets the same beep and no change.
		if (!textPane.isEditable() || !textPane.isEnabled()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		// An empty clipboard returns quietly, before batching is switched on.
		if (content == null) {
			return;
		}
		NoteDocument doc = (NoteDocument) textPane.getDocument();
		// Batching is switched off again in the finally block, so a failed read of the clipboard
		// still ends the batch.
		doc.setBatching(true);
		try {
			int start = textPane.getSelectionStart();
			// The selection is removed first, so every branch inserts at start. With no selection
			// the length is zero and nothing is removed.
			doc.remove(start, textPane.getSelectionEnd() - start);
			// The note flavor is tested before the string flavor, so content that offers both
			// keeps its formatting.
			if (content.isDataFlavorSupported(GNoteEditorKit.gnoteFlavor)) {
				PasteContent pc = (PasteContent) content.getTransferData(GNoteEditorKit.gnoteFlavor);
				// The copied references are rebased onto this note's id before the XML is read in
				// at start.
				String xml = pc.rebaseReferences(window.getNote().getDescriptor().getId());
				((GNoteEditorKit) textPane.getEditorKit()).readDocument(new StringReader(xml), doc, start);
			} else if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				textPane.replaceSelection((String) content.getTransferData(DataFlavor.stringFlavor));
			} else if (content.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				Image image = (Image) content.getTransferData(DataFlavor.imageFlavor);
				// The file name carries the current time in milliseconds, so pasting twice does
				// not reuse a name.
				File file = getNoteFile(window.getNote(), "clip_" + System.currentTimeMillis() + ".png");
				ImageIO.write(toBufferedImage(image), "png", file);
				SimpleAttributeSet attrs = new SimpleAttributeSet();
				EditorUtil.insertImage(doc, attrs, "gndb:" + file.getName(), file.getName());
				// A space with the image attributes is inserted at start, which places the image
				// where the selection was.
				doc.insertString(start, " ", attrs);
			}
			doc.setModified(true);
		} catch (Exception ex) {
			logger.warn("Cannot paste the clipboard", ex);
			Toolkit.getDefaultToolkit().beep();
		} finally {
			doc.setBatching(false);
		}
	}

	private static BufferedImage toBufferedImage(final Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		// The image is redrawn into an ARGB image of the same width and height, which keeps any
		// transparency.
		BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return bi;
	}

	@Override
	public final KeyStroke getDefaultKeyStroke() {
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS.
		return KeyStroke.getKeyStroke(KeyEvent.VK_V,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
}
