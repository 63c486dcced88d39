/*
 * A styled text pane that uses a GNEditorKit as its default kit and checks a shared pair of input
 * and action maps before its own key bindings while focused. Ctrl+Shift+F2 opens a dialog that
 * shows the element structure and can preview the gnote text the kit writes for the current
 * document. Replacing the selection inserts the new text first and then removes the selected
 * range.
 */
package org.bridemex.globonote.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class GNTextPane extends JTextPane {
	private static Logger logger = Logger.getLogger(GNTextPane.class);
	/**
	 * Checked on every focused key binding; opening the browser does not consume the keystroke.
	 */
	final KeyStroke viewElementHotkey = KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK);
	/**
	 * The JTextPane constructor asks for the default kit before this class's fields are set, so
	 * the kit is created on first request and the same instance is reused after that.
	 */
	private GNEditorKit kit;
	/**
	 * The action and input maps are used only when both are set and the pane is enabled, and they
	 * are looked at before the pane's own bindings.
	 */
	protected ActionMap sharedActionMap;
	protected InputMap sharedInputMap;

	public GNTextPane() {
		init();
	}

	private void init()
	{
	}

	@Override
	protected EditorKit createDefaultEditorKit() {
		if(kit == null){
			kit = new GNEditorKit();
		}
		return kit;
	}

	public GNDocument getGNDocument() {
		return (GNDocument) getDocument();
	}

	public GNEditorKit getGNEditorKit() {
		return (GNEditorKit) getEditorKit();
	}

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed) {
		// Only keystrokes arriving while this pane has focus reach the hotkey and the shared maps;
		// other conditions go straight to the normal bindings.
		if (condition == WHEN_FOCUSED) {
			if (viewElementHotkey.equals(ks)) {
				displayElementView();
			}

			if (sharedInputMap != null && sharedActionMap != null && isEnabled()) {
				Object binding = sharedInputMap.get(ks);
				Action action = (binding == null) ? null : sharedActionMap.get(binding);
				if (action != null) {
					// A match in the shared maps returns here and skips the superclass lookup.
					return SwingUtilities.notifyAction(action, ks, e, this,
							e.getModifiers());
				}
			}
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public void setSharedActionMap(ActionMap sharedActionMap) {
		this.sharedActionMap = sharedActionMap;
	}

	public void setSharedInputMap(InputMap sharedInputMap) {
		this.sharedInputMap = sharedInputMap;
	}

	/**
	 * Pops up a dialog describing the attributes and element structure
	 * surrounding the Caret.
	 */
	protected void displayElementView() {
		// pick up the element hierarchy
		Window w = SwingUtilities.windowForComponent(this);
		final JDialog d = new JDialog(w);

		JPanel botPanel = new JPanel(new FlowLayout());
		
		JPanel btnPanel = new JPanel(new GridLayout(1, 2, 8, 10));
		JButton viewGNoteBtn = new JButton("Preview Generated");
		JButton closeBtn = new JButton("Close");
		
		viewGNoteBtn.setToolTipText("Preview content that will be generated");
		closeBtn.setToolTipText("Close this window");
		
		btnPanel.add(viewGNoteBtn);
		btnPanel.add(closeBtn);
		
		botPanel.add(btnPanel);
		
		viewGNoteBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The writer collects the whole document as gnote text; an IOException is only
				// logged, so the preview still opens with whatever was written before it.
				StringWriter writer = new StringWriter();
				
				try {
					getGNEditorKit().writeGNote(writer, getGNDocument());
				} catch (IOException e1) {
					logger.warn("Display element window failed. ",e1);
				}
				JTextArea txt = new JTextArea();
				JScrollPane scroll = new JScrollPane(txt);
				JDialog dialog = new JDialog(d);
				dialog.setTitle("Preview GNote");
				
				txt.setEditable(false);
				txt.setText(writer.toString());
				
				dialog.getContentPane().add(scroll);
				dialog.setSize(360, 400);
				dialog.setLocationRelativeTo(d);
				dialog.setVisible(true);
			}
		});
		
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				d.dispose();
			}
		});
		
		d.setTitle("Element Browser");
		d.setLayout(new BorderLayout(5,5));
		
		d.getContentPane().add(new ElementBrowserPanel(this), BorderLayout.CENTER);
		d.getContentPane().add(botPanel,BorderLayout.SOUTH);
		d.pack();
		d.setLocationRelativeTo(this);
		// Showing the dialog is deferred, so the key event that opened it finishes first.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				d.setVisible(true);
			}
		});
	}
	
	public void replaceSelection(String text, AttributeSet attr) throws BadLocationException {
		
		// The selection bounds are read again after the insert, so the range removed depends on
		// how the caret moved in response to the inserted text.
		getDocument().insertString(getSelectionStart(), text, attr);
		
		int start = getSelectionStart();
		int end = getSelectionEnd();
		
		getDocument().remove(start, end - start);
		
	}
	
}
