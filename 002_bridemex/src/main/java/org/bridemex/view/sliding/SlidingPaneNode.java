/*
 * Holds one header button and an ordered list of components for a section of a sliding pane. The
 * class only builds and stores these components, and placing them on screen is left to whoever
 * reads getHeader and getItems. Buttons given to the JButton overload are restyled and followed by
 * a label with their former text. Their border shows only while the pointer hovers over them.
 */
package org.bridemex.view.sliding;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Узел вкладки в области скользящих панелей
 */
public class SlidingPaneNode {
    private JButton headerButton;
    private ArrayList<JComponent> items;

    public SlidingPaneNode(String header) {
        this();
        this.setHeader(header);
    }

    /**
     * The header is not focusable and has a raised bevel border. It uses bold 12-point SansSerif
     * until setHeaderFont changes it.
     */
    public SlidingPaneNode() {
        this.headerButton = new JButton();
        this.items = new ArrayList<JComponent>();
        this.headerButton.setBorder(BorderFactory.createRaisedBevelBorder());
        this.headerButton.setFocusable(false);
        this.setHeaderFont(new Font("SansSerif", Font.BOLD, 12));
    }

    public void setHeader(String header) {
        this.headerButton.setText(header);
    }

    public void setHeaderFont(Font font) {
        this.headerButton.setFont(font);
    }

    public JComponent getHeader() {
        return this.headerButton;
    }

    public void addItem(JComponent inputItem) {
        this.items.add(inputItem);
    }

    /**
     * Chosen at compile time over addItem(JComponent) only for arguments typed as JButton. It
     * appends two entries, the button first and then its label.
     */
    public void addItem(final JButton button) {
        button.setUI(new BasicButtonUI());
        JLabel itemIcon = new JLabel(button.getText());
        itemIcon.setUI(new BasicLabelUI());

        // The text moves into the label, so the button itself shows only its icon, if any.
        button.setText("");
        button.setBorderPainted(false);

        button.addMouseListener(new MouseListener() {
            public final void mouseClicked(MouseEvent e) {}

            public final void mousePressed(MouseEvent e) {}

            // Release hides the border again even while the pointer is still over the button.
            public final void mouseReleased(MouseEvent e) {
                button.setBorderPainted(false);
                button.revalidate();
            }

            public final void mouseEntered(MouseEvent e) {
                button.setBorderPainted(true);
                button.revalidate();
            }

            public final void mouseExited(MouseEvent e) {
                button.setBorderPainted(false);
                button.revalidate();
            }
        });

        this.items.add(button);
        this.items.add(itemIcon);
    }

    /**
     * Returns the internal list itself, raw-typed, so callers see later additions and can change
     * it.
     */
    public ArrayList getItems() {
        return this.items;
    }
}
