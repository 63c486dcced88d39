/*
 * Ctrl+V paste into the focused note's text editor. Clipboard content that offers an image but no
 * text is written as a PNG file and inserted as an embedded image. Anything else is read as a
 * string that replaces the selection. A read-only or disabled editor, and any exception while
 * pasting, give a beep instead.
 */
package org.bridemex.globonote.impl.core.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.editor.GNTextPane;

public class PasteTextNoteAction extends NoteAction {

	public PasteTextNoteAction() {
		super("paste", KeyStroke.getKeyStroke(KeyEvent.VK_V,
		        KeyEvent.CTRL_DOWN_MASK));
	}

	public void actionPerformed(ActionEvent e) {
	
		AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
		
		GNTextPane textCmp = (GNTextPane)anw.getEditor();
		
		// Returns before the clipboard is read, so nothing is written to disk for an editor that
		// cannot take input.
		if (!textCmp.isEditable() || !textCmp.isEnabled()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable content = clipboard.getContents(null);
		if (content != null) {
			try {
				// Content offering both image and text takes the text branch. Content offering
				// neither also lands there, where getTransferData throws and the catch beeps.
				if (content.isDataFlavorSupported(DataFlavor.imageFlavor)
				        && !content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					// Pure image content is stored as a PNG file next to the note and embedded.
					File dstFile = createIncludeFilePath(anw, "clip_" + System.currentTimeMillis() + ".png");
					// The cast expects a BufferedImage; any other image type throws and ends in
					// the beep below.
					BufferedImage dstData = (BufferedImage) content.getTransferData(DataFlavor.imageFlavor);
					ImageIO.write(dstData, "png", dstFile);

					Icon img = new ImageIcon(dstData);
					// The image source is "gndb:" plus the bare file name, for example
					// "gndb:clip_42.png" for a file named clip_42.png.
					String src = "gndb:" + dstFile.getName();
					textCmp.getGNDocument().insertImage(textCmp.getSelectionStart(), img, src, dstFile.getName());
					
                    // The selection is read again after the insert, and that range is removed.
                    int start = textCmp.getSelectionStart();
                    int end = textCmp.getSelectionEnd();
                    textCmp.getDocument().remove(start, end - start);
				} else {
					String dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
					textCmp.replaceSelection(dstData, null);
				}
			} catch (Exception ex) {
				// Every failure, including a write error for the PNG file or an unsupported
				// flavor, only beeps.
				Toolkit.getDefaultToolkit().beep();
			}
		}

	}
}
