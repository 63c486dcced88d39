package org.bridemex.globonote.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Debug view of a text component: the element tree of its document with each element's offsets
 * and attributes.
 */
public class ElementTreePanel extends JPanel {

	public ElementTreePanel(JTextComponent editor) {
		super(new BorderLayout());
		JTree tree = new JTree(node(editor.getDocument().getDefaultRootElement()));
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setPreferredSize(new Dimension(400, 300));
		add(scroll, BorderLayout.CENTER);
	}

	private static DefaultMutableTreeNode node(Element e) {
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(e.getName() + " [" + e.getStartOffset()
				+ "," + e.getEndOffset() + "] " + e.getAttributes());
		for (int i = 0; i < e.getElementCount(); i++) {
			n.add(node(e.getElement(i)));
		}
		return n;
	}
}
