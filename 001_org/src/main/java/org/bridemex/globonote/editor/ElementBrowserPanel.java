/*
 * Builds a scrollable Swing tree that mirrors a text component's document structure, from the
 * default root element down through every child element. The tree is built once in the
 * constructor, so later edits to the document do not show in it.
 */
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
 * Debug view of a text component's element tree: one node per element with its name, offsets and
 * attributes.
 */
public class ElementBrowserPanel extends JPanel {

    public ElementBrowserPanel(JTextComponent pane) {
        super(new BorderLayout());
        JTree tree = new JTree(createNode(pane.getDocument().getDefaultRootElement()));
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(360, 400));
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * Recurses depth-first. Each label joins the element's name, its start and end offsets and its
     * attribute set's string form.
     */
    private static DefaultMutableTreeNode createNode(Element e) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(e.getName() + " [" + e.getStartOffset()
                + "," + e.getEndOffset() + "] " + e.getAttributes());
        for (int i = 0; i < e.getElementCount(); i++) {
            node.add(createNode(e.getElement(i)));
        }
        return node;
    }
}
