/*
 * Shows a small borderless dialog with a loading animation and a caption beneath it, drawn as a
 * flat, unfocusable button so that a click can be caught. The click calls onCancel, which does
 * nothing here; a subclass overrides it to react to the click. The caption and tooltip can be
 * replaced through the two final setters, and the caller chooses the modality.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.bridemex.globonote.Messages;

public class LoadingDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private JPanel contentPanel = null;
    private JButton loadingButton = null;

    public LoadingDialog(Window owner, ModalityType modalityType) {
        super(owner, modalityType);
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        // The size is fixed and pack is never called, so the dialog stays 141 by 102 pixels
        // whatever the text length. setUndecorated has to run before the dialog is first made
        // displayable, as it does here in the constructor.
        this.setSize(141, 102);
        this.setResizable(false);
        this.setUndecorated(true);
        this.setContentPane(getContentPanel());
    }

    /**
     * This method initializes contentPanel   
     *  
     * @return javax.swing.JPanel   
     */
    private JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(getLoadingButton(), BorderLayout.CENTER);
        }
        return contentPanel;
    }

    /**
     * This method initializes loadingButton   
     *  
     * @return javax.swing.JButton  
     */
    private JButton getLoadingButton() {
        if (loadingButton == null) {
            loadingButton = new JButton();
            loadingButton.setText(Messages.getString("LoadingWindow.loadingMessage")); 
            loadingButton.setToolTipText(Messages.getString("LoadingWindow.loadingAllowStopMessage")); 
            // With no focus, border, rollover or filled content area, only the icon and the text
            // are drawn, while the action listener still receives clicks.
            loadingButton.setFocusable(false);
            loadingButton.setBorderPainted(false);
            loadingButton.setIcon(new ImageIcon(getClass().getResource("/org/bridemex/globonote/resources/icons/loadingAnimation.gif")));
            // Text below and centred under the icon gives the caption-under-animation layout.
            loadingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            loadingButton.setHorizontalTextPosition(SwingConstants.CENTER);
            loadingButton.setRolloverEnabled(false);
            loadingButton.setContentAreaFilled(false);
            loadingButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    onCancel();
                }
            });
        }
        return loadingButton;
    }

    /**
     * Called when the loading button is pressed; does nothing by default
     */
    protected void onCancel() {
        
    }

    /**
     * Both setters reach the button through the cached getter, so they change the same button that
     * initialize placed in the content pane.
     */
    public final void setTooltipText(String text){
        getLoadingButton().setToolTipText(text);
    }

    public final void setButtonText(String text){
        getLoadingButton().setText(text);
    }
    
}
