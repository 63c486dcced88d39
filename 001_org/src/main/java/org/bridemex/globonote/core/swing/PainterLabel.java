/*
 * Label that lets EditorUtil paint highlights first, so the label's own text is drawn over them;
 * the painter is created lazily on first use.
 */
package org.bridemex.globonote.core.swing;

import java.awt.Graphics;

import javax.swing.JLabel;

import org.brisarex.editor.util.EditorUtil;

/**
 * JLabel with overridden paint() method to draw Highlighter's.
 *
 */
public final class PainterLabel extends JLabel {

	private EditorUtil painter;

	public PainterLabel(String text) {
		super(text);
	}

	/**
	 * Creates the painter on first call and reuses it afterwards.
	 */
	public final EditorUtil getPainter() {
		return painter == null
				? painter = new EditorUtil(this)
				: painter;
	}

	@Override
	public final void paint(Graphics g) {
		getPainter().paintHighlights(g);
		super.paint(g);
	}
	
}
