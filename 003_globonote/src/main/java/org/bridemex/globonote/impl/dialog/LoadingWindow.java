package org.bridemex.globonote.impl.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Small frameless dialog showing a "Loading..." button with an animated icon. Clicking the button
 * calls stopAction, which subclasses override to stop the work.
 */
public class LoadingWindow extends JDialog {

    private static final long serialVersionUID = 1L;
    private JPanel    jContentPane = null;
    private JButton   loadingBtn   = null;

    /**
     * This constructor accepts a "Frame" object as an argument and uses the parent Frame's
     * constructor.
     */
    public LoadingWindow(Frame owner, Dialog.ModalityType modalityType) {
        super(owner, modalityType);
        initialize();
    }

    /**
     * This constructor accepts a "Dialog" object as an argument and uses the parent Dialog's
     * constructor.
     */
    public LoadingWindow(Dialog owner, Dialog.ModalityType modalityType) {
        super(owner, modalityType);
        initialize();
    }
    
    /**
     * This constructor accepts a "Window" object as an argument and uses the parent Dialog's
     * constructor.
     */
    public LoadingWindow(Window owner, Dialog.ModalityType modalityType) {
        super(owner, modalityType);
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setSize(141, 102);
        this.setResizable(false);
        // Without decorations there is no title bar or close button, so the button click is the
        // built-in way for the user to react. This must run before the dialog is first shown.
        this.setUndecorated(true);
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            BorderLayout borderLayout = new BorderLayout();
            jContentPane = new JPanel();
            jContentPane.setLayout(borderLayout);
            jContentPane.add(getLoadingBtn(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes loadingBtn
     * 
     * @return javax.swing.JButton
     */
    private JButton getLoadingBtn() {
        if (loadingBtn == null) {
            loadingBtn = new JButton();
            loadingBtn.setText("Loading...");
            loadingBtn.setToolTipText("Loading... Click to stop.");
            // With no focus, border, fill or rollover, the button looks like a plain label and
            // does not take focus from other components.
            loadingBtn.setFocusable(false);
            loadingBtn.setBorderPainted(false);
            loadingBtn.setIcon(new ImageIcon(getClass().getResource("/org/bridemex/globonote/resources/icons/loadingAnimation.gif")));
            loadingBtn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
            loadingBtn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            loadingBtn.setRolloverEnabled(false);
            loadingBtn.setContentAreaFilled(false);
            loadingBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                	// Passes the click event on unchanged. What stopping means is left to
                	// subclasses.
                	stopAction(e);
                }
            });
        }
        return loadingBtn;
    }
    
    protected void stopAction(ActionEvent e) {
    	// Does nothing by default; subclasses override it to stop loading
    }
	
	/**
	 * These setters go through getLoadingBtn, so they can be called at any time after construction
	 * to replace the default text, tooltip and icon.
	 */
	public void setLoadingTooltip(String tooltip) {
		getLoadingBtn().setToolTipText(tooltip);
	}
	public void setLoadingText(String text) {
		getLoadingBtn().setText(text);
	}
	public void setLoadingIcon(Icon icon) {
		getLoadingBtn().setIcon(icon);
	}

}
